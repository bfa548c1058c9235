/*
 * Shows one activity's details and lets the user sign up, add it to favorites, share it, and read,
 * post, reply to or delete its comments. onCreate requests the detail for the intent's "id". The
 * first detail response makes taskFinished build the list, header and footer through initListView,
 * which then asks for the first comment page. mHeaderObj holds the activity JSON and
 * mCommentListArr the comments; header, footer and adapter all read them, and send and delete
 * results update them locally. mIsJoin and mIsFavorite tell taskFinished which purpose a shared
 * task type served, and a handler on NewPhaseMessageManager pushes comment counts and marks the
 * list for reload on resume.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ActivityJoinDialog;
import com.priledor.CommentSpecialView;
import com.priledor.ConsumeTextView;
import com.priledor.CustomWebView;
import com.priledor.PullToRefreshListView;
import com.priledor.TouchableSpan;
import com.priledor.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.UMShareBuilder;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.umeng.socialize.UMShareAPI;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.phaset_unlinkage.CommentFooterView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityDetailsActivity extends BaseActivity {

	PullToRefreshListView mListView;
	ContentAdapter mListAdapter;

	CustomWebView mCustomWebView;
	/**
	 * Comments from the last list response, with a new comment inserted after a send; the adapter
	 * shows at most the first three.
	 */
	JSONArray mCommentListArr;
	View mHeaderView;

	private CommentFooterView mFooterView;
	/**
	 * Activity JSON taken from the "item" key of a detail response; it stays null until the first
	 * detail response arrives and keeps its old value if a later response lacks "item".
	 */
	JSONObject mHeaderObj;

	CommentSpecialView mCommentSpecialView;
	String mimeType = "text/html";
	String encoding = "UTF-8";

	/**
	 * Reply target. While non-null, onSendClick posts a reply with resourceType "6" against
	 * mCommentReplyId instead of a comment on the activity. The reset listener, a tap on the
	 * header and every send response clear both fields.
	 */
	String mCommentReplyUserId = null;
	String mCommentReplyId = null;
	/**
	 * Row position captured when the delete dialog opens; the delete response removes the entry at
	 * this index.
	 */
	int mCommentDeleteIndex = 0;
	int mPageNo = 1;
	boolean mIsReadMore = false;
	/**
	 * Set before a sign-up or cancel request, so the detail reload that follows only refreshes the
	 * header and closes the progress dialog instead of building the list again.
	 */
	boolean mIsJoin = false;
	/**
	 * Separates a favorite request from a sign-up in the shared FavoriteApply response; every
	 * failed result clears it.
	 */
	boolean mIsFavorite = false;
	boolean mIsNotifyToFriends = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitydetails);
		setTitleText(R.string.activitydetails_title);
		mMainLayout.findViewById(R.id.ico_share).setVisibility(View.VISIBLE);

		// This progress dialog stays up through the detail load and closes on the comment-list
		// response, or in initListView when comments are disabled.
		showDialogCustom(1001);
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("activityId", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ActivityGetActivity, parameters, this);

		// The handler registered here is removed again in onDestroy.
		NewPhaseMessageManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object[] objs = (Object[]) msg.obj;
				if (null == objs || objs.length == 0) {
					return;
				}

				int type = msg.what;

				// Type 2 carries the new comment count as an Integer in objs[0]. Writing it into
				// mHeaderObj lets setCommentNum show it now, and the flag makes onResume reload
				// the comment list.
				if (type == 2) {
					// 通知刷新评论
					mIsNeedRefreshComment = true;
					int num = (Integer) objs[0];
					if (mHeaderObj != null) {
						try {
							mHeaderObj.put("discussionNum", num);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					setCommentNum();
				}
			}
		});
	}

	/**
	 * Called from initListView before setAdapter, since ListView header views must be added before
	 * the adapter on older platform versions.
	 */
	private void initHeaderView() {
		mHeaderView = View.inflate(mContext, R.layout.listcell_activitydetails_header, null);
		mListView.addHeaderView(mHeaderView);

		// The input bar lives in the activity layout, not in the header, so it is looked up with
		// the activity's findViewById.
		mCommentSpecialView = (CommentSpecialView) findViewById(R.id.view_comment_special);
		// Resetting the input bar drops any pending reply target, so the next send comments on the
		// activity itself.
		mCommentSpecialView.setOnResetViewListener(new CommentSpecialView.OnResetViewListener() {
			@Override
			public void onResetView() {
				mCommentReplyUserId = null;
				mCommentReplyId = null;
			}
		});

	}

	/**
	 * Runs after every detail response, so calling it again after a sign-up refreshes the count,
	 * the dates and the join button.
	 */
	private void setHeaderData() {
		if (mHeaderObj == null) {
			return;
		}
		// startTime and endTime are epoch milliseconds; a missing value falls back to 0 and is
		// formatted as the epoch start.
		SimpleDateFormat formatter = new SimpleDateFormat(getResources().getString(R.string.time_format1));
		((TextView) mHeaderView.findViewById(R.id.textview_title)).setText(mHeaderObj.optString("name"));
		((TextView) mHeaderView.findViewById(R.id.textview_count)).setText(String.format(getString(R.string.activity_apply_number), mHeaderObj.optString("applicants")));
		((TextView) mHeaderView.findViewById(R.id.textview_date)).setText(String.format(getResources().getString(R.string.activitydetails_addresstimeend),
				mHeaderObj.optString("address"), formatter.format(new Date(mHeaderObj.optLong("startTime", 0))), formatter.format(new Date(mHeaderObj.optLong("endTime", 0)))));

		setCommentNum();
		((TextView) mHeaderView.findViewById(R.id.textview_title)).setText(mHeaderObj.optString("name"));
		mCustomWebView = (CustomWebView) mHeaderView.findViewById(R.id.webview);
		// The introduction is HTML and is reloaded into the web view on each call.
		mCustomWebView.loadUrlHtml(mContext, mHeaderObj.optString("introduction"));

		// 按活动状态设置报名按钮
		int activityStatu = mHeaderObj.optInt("startStatus", 0);
		// Re-enabled first because an earlier call may have disabled it; each branch that disables
		// it below overrides this.
		mHeaderView.findViewById(R.id.textview_join).setEnabled(true);
		// startStatus 0 means sign-up is open, and the label then depends on applyStatus. 1 (in
		// progress), 2 (ended) and 8 (aborted) disable the button. Any other value leaves it
		// enabled with its previous styling.
		switch (activityStatu) {
		case 0:
			mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.btn_red_button_selector);
			((TextView) mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(255, 240, 240, 240));
			((TextView) mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitydetails_join));

			// 按报名状态设置报名按钮
			if (mHeaderObj.has("applyStatus")) {
				// applyStatus 2 keeps the button enabled with the auditing label, and a tap then
				// cancels in onJoinClick. Statuses 4, 5 and 6 grey it out and disable it, and
				// other values keep the join label.
				int applyStatu = mHeaderObj.optInt("applyStatus", 0);
				switch (applyStatu) {
				case 2:
					((TextView) mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitydetails_auditing));
					break;
				case 4:
					mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_finish);
					((TextView) mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(255, 190, 190, 190));
					((TextView) mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitydetails_join_already));
					mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
					break;
				case 5:
					mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_finish);
					((TextView) mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(255, 190, 190, 190));
					((TextView) mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitydetails_refuse));
					mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
					break;
				case 6:
					mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_finish);
					((TextView) mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(255, 190, 190, 190));
					((TextView) mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitydetails_join_partin));
					mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
					break;
				default:
					break;
				}
			}
			break;
		case 1:// 1表示进行中
			mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
			mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_going);
			((TextView) mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(255, 233, 78, 81));
			((TextView) mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitylist_going));
			break;
		case 2:// 2表示结束
			mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
			mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_finish);
			((TextView) mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(255, 190, 190, 190));
			((TextView) mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitylist_finish));
			break;
		case 8:// 8中止
			mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
			mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_finish);
			((TextView) mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(255, 190, 190, 190));
			((TextView) mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitylist_aborted));
			break;
		default:
			break;
		}

		// Comments count as allowed unless "allowComment" is present and false.
		if (mHeaderObj != null && mHeaderObj.has("allowComment") && !mHeaderObj.optBoolean("allowComment")) {
			findViewById(R.id.group_comment_default).setVisibility(View.GONE);
		}else {
			findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
		}
		// Tapping the comment bar puts focus on the input.
		findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mCommentSpecialView != null) {
					mCommentSpecialView.requestFouce();
				}
			}
		});
		// Tapping the header leaves reply mode, so later sends target the activity.
		mHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCommentSpecialView != null) {
					mCommentSpecialView.resetCustomEditview(mContext);

					mCommentReplyUserId = null;
					mCommentReplyId = null;
				}
			}
		});
	}

	/**
	 * Builds the list once the detail has arrived. The header is added before the adapter, and the
	 * footer after it.
	 */
	private void initListView() {
		mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview);
		initHeaderView();
		mListView.setAdapter(mListAdapter = new ContentAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				// Recycled rows are reused, and new rows get full-width layout params.
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.listcell_postdetails, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}

				JSONObject obj = mCommentListArr.optJSONObject(position);
				if (obj != null) {

					String toUserName = null;
					String fromUserName = null;
					JSONObject fromObj = null;
					JSONObject toObj = null;

					if (obj.has("fromUser")) {
						fromObj = obj.optJSONObject("fromUser");
						fromUserName = fromObj.optString("nickName");
					}

					// A comment without a "fromUser" object keeps the view unchanged and gets no
					// click handlers.
					if (fromObj == null) {
						return convertView;
					}

					if (obj.has("toUser")) {
						toObj = obj.optJSONObject("toUser");
						toUserName = toObj.optString("nickName");
					}

					SpannableString style = null;
					// With a "toUser", the text uses comment_reply_more (sender, recipient,
					// content); otherwise it uses comment_reply (sender, content). Each name gets
					// a TouchableSpan carrying that user's id.
					if (toObj != null) {
						String contentStr = String.format(getResources().getString(R.string.comment_reply_more), fromUserName, toUserName, obj.optString("content"));
						style = new SpannableString(EmojiUtils.getEmojiCharSequence(contentStr));
						TouchableSpan touchableSpan = new TouchableSpan(mContext, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						touchableSpan.setPressString(fromUserName);
						touchableSpan.setPressUserId(fromObj.optString("id"));
						style.setSpan(touchableSpan, contentStr.toString().indexOf(fromUserName), fromUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						TouchableSpan touchableSpan1 = new TouchableSpan(mContext, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						touchableSpan1.setPressString(toUserName);
						touchableSpan1.setPressUserId(toObj.optString("id"));
						// The search for the recipient's name starts at fromUserName.length(), so
						// a match at the very start is skipped. If both names are "Li" and the
						// sender comes first, the span goes on the second "Li".
						style.setSpan(touchableSpan1, contentStr.toString().indexOf(toUserName, fromUserName.length()), contentStr.toString().indexOf(toUserName, fromUserName.length()) + toUserName.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					} else {
						String contentStr = String.format(getResources().getString(R.string.comment_reply), fromUserName, obj.optString("content"));
						style = new SpannableString(EmojiUtils.getEmojiCharSequence(contentStr));

						TouchableSpan touchableSpan = new TouchableSpan(mContext, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						touchableSpan.setPressString(fromUserName);
						touchableSpan.setPressUserId(fromObj.optString("id"));
						style.setSpan(touchableSpan, contentStr.toString().indexOf(fromUserName), fromUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					((ConsumeTextView) convertView.findViewById(R.id.textview_title)).setText(style, TextView.BufferType.SPANNABLE);
					((ConsumeTextView) convertView.findViewById(R.id.textview_title)).setMovementMethod(ConsumeTextView.LocalLinkMovementMethod.getInstance());

					((TextView) convertView.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(mContext, obj.optLong("createDate")));
					// The avatar comes from the sender's "headImage" and is drawn with the round
					// display options.
					ImageLoader.getInstance().displayImage(fromObj.optString("headImage"), ((ImageView) convertView.findViewById(R.id.imageview)), ImageLoaderConfigs.displayImageOptionsRound);
					// Avatar taps need a login. The sender's own id opens MyAccountActivity, and
					// any other id opens PersonPageActivity with that id.
					convertView.findViewById(R.id.group_imageview).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 判定是否登录
							if (DataLoader.getInstance().isLogin() == false) {
								ActivityDetailsActivity.this.presentLoginActivity();
								return;
							}

							// 0.获取点击用户id
							String headerUserId = null;
							try {
								headerUserId = obj.optJSONObject("fromUser").optString("id");
							} catch (Exception e) {
							}
							if (headerUserId == null) {
								return;
							}

							// 1.判定是否当前登录用户
							if (headerUserId.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId())) {
								Intent intent = new Intent(mContext, MyAccountActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(mContext, PersonPageActivity.class);
								intent.putExtra("id", headerUserId);
								startActivity(intent);
							}
						}
					});
					// Content taps go to OnListCommentClick with the sender object, the comment's
					// own id and the row position.
					convertView.findViewById(R.id.group_content).setOnClickListener(new OnListCommentClick(fromObj, obj.optString("id"), position));
				}

				return convertView;
			}

			@Override
			public int getCount() {
				if (mCommentListArr != null && mCommentListArr.length() > 0) {
					return mCommentListArr.length() > 3 ? 3 : mCommentListArr.length();
				}
				return 0;
			}
		});
		// Creates the footer on first use and always hands it the current mHeaderObj.
		addFooterView();
		mListView.setRemoreable(false);

		// 获取评论列表
		if (mHeaderObj != null && mHeaderObj.has("allowComment") && !mHeaderObj.optBoolean("allowComment")) {
			removeDialogCustom();
			return;
		}

		// Requests the first page of 20 comments with resourceType "3" for this activity. onResume
		// sends the same request on reload.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("resourceType", "3");
		parameters.put("resourceId", getIntent().getStringExtra("id"));
		parameters.put("pageNo", 1);
		parameters.put("pageSize", "20");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, parameters, this);
	}

	/**
	 * Does nothing until the detail has loaded. Otherwise it opens the share panel with extra
	 * favorite and friend actions.
	 */
	public void onShareClick(View v) {
		if (mHeaderObj != null) {
			new UMShareBuilder(ActivityDetailsActivity.this).customSharePlatform(mHeaderObj, 1, 1).setOnFavoriteClick(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Favorites need a logged-in user id; an empty or null id opens login instead.
					String headerUsetId = DataLoader.getInstance().getHeaderUsetId();
					if (headerUsetId == null || headerUsetId.length() == 0) {
						ActivityDetailsActivity.this.presentLoginActivity();
						return;
					}

					// 收藏，具备状态表示已经收藏，不在进行请求
					if (mHeaderObj.has("favoriteStatus") && mHeaderObj.optString("favoriteStatus").equalsIgnoreCase("0")) {
						Toast.makeText(mContext, getResources().getString(R.string.favorite_already), Toast.LENGTH_SHORT).show();
						return;
					}

					// Favorite requests use statuses "0". mIsFavorite routes the response to the
					// favorite branch of taskFinished.
					mIsFavorite = true;
					showDialogCustom(1001);
					HashMap<String, Object> obj = new HashMap<String, Object>();
					obj.put("resourceType", "3");
					obj.put("resourceIds", mHeaderObj.optString("id"));
					obj.put("statuses", "0");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, obj, ActivityDetailsActivity.this);
				}
			}).setOnFriendClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The friend action also needs a login before it opens ContactListActivity.
					String headerUsetId = DataLoader.getInstance().getHeaderUsetId();
					if (headerUsetId == null || headerUsetId.length() == 0) {
						ActivityDetailsActivity.this.presentLoginActivity();
						return;
					}

					Intent intent = new Intent(mContext, ContactListActivity.class);
					startActivity(intent);
				}
			});
		}
		return;
	}

	// 参加活动
	public void onJoinClick(View v) {
		String headerUsetId = DataLoader.getInstance().getHeaderUsetId();
		if (headerUsetId == null || headerUsetId.length() == 0) {
			ActivityDetailsActivity.this.presentLoginActivity();
			return;
		}

		if (mHeaderObj == null) {
			return;
		}

		// 报名人数不能超出最大值
		int applicants = mHeaderObj.optInt("applicants", 0);
		int maxApplicants = mHeaderObj.optInt("maxNumber", 1000);

		// The limit falls back to 1000 when absent. For example, 1000 applicants with no maxNumber
		// blocks joining.
		if (applicants >= maxApplicants) {
			// The toast shows the raw "maxNumber" string, which is empty when the key is absent.
			Toast.makeText(mContext, String.format(getResources().getString(R.string.activitydetails_joincount_max), mHeaderObj.optString("maxNumber")), Toast.LENGTH_SHORT).show();
			return;
		}

		// 报名状态为2时，直接取消报名
		if (mHeaderObj.has("applyStatus") && mHeaderObj.optString("applyStatus").equalsIgnoreCase("2")) {
			// Cancelling sends statuses "3", because the inner check repeats the outer applyStatus
			// test. The success response reloads the detail, and mIsJoin keeps that reload to a
			// header refresh.
			v.setEnabled(false);// 1.取消掉此按钮的可操作行
			mIsJoin = true;
			showDialogCustom(1001);

			HashMap<String, Object> obj = new HashMap<String, Object>();
			obj.put("resourceType", "3");
			obj.put("resourceIds", mHeaderObj.optString("id"));

			if (mHeaderObj.has("applyStatus") && mHeaderObj.optString("applyStatus").equalsIgnoreCase("2")) {
				obj.put("statuses", "3");
			} else {
				obj.put("statuses", "2");
			}

			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, obj, ActivityDetailsActivity.this);

			// The button is disabled during the call and re-enabled 20 ms later through a new
			// main-thread Handler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					v.setEnabled(true);
				}
			}, 20);
			return;
		}

		// 弹框确认报名
		final ActivityJoinDialog dialog = new ActivityJoinDialog(mContext, mHeaderObj.optString("name"));
		dialog.setOnCheckListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.btn_confirm) {
					mIsJoin = true;
					showDialogCustom(1001);
					HashMap<String, Object> obj = new HashMap<String, Object>();
					obj.put("resourceType", "3");
					obj.put("resourceIds", mHeaderObj.optString("id"));
					obj.put("statuses", "2");
					obj.put("isInform", dialog.getIsCheck());
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, obj, ActivityDetailsActivity.this);
				}
			}
		});
		dialog.show();
	}

	private void presentLoginActivity() {
		UIHelper.presentLoginActivity(ActivityDetailsActivity.this);
	}

	/**
	 * Checks run in order: login (with a prompt), network, then length. Content over 300
	 * characters is refused with a toast before any request is made.
	 */
	public void onSendClick(View view) {

		// 0.判定是否登录
		if (DataLoader.getInstance().isLogin() == false) {
			new AlertDialog.Builder(mContext).setCancelable(false).setMessage(getResources().getString(R.string.login_notify))
					.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							presentLoginActivity();
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
			return;
		}

		// 2.判定是否有网络
		if (Utils.isInternetAvaiable() == false) {
			Toast.makeText(mContext, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
			return;
		}

		// 3.获取输入信息
		String contentStr = mCommentSpecialView.getEditView().getText().toString();
		if (contentStr.length() > 300) {
			Toast.makeText(mContext, getResources().getString(R.string.publish_content_up), Toast.LENGTH_SHORT).show();
			return;
		}

		// 4.发送评论
		showDialogCustom(1001);
		HashMap<String, Object> map = new HashMap<String, Object>();

		// In reply mode the target is the tapped comment (resourceType "6"), and toUserId names
		// its sender. Otherwise the comment targets the activity (resourceType "3").
		if (mCommentReplyUserId != null) {
			map.put("toUserId", mCommentReplyUserId);
			map.put("resourceType", "6");
			map.put("resourceId", mCommentReplyId);
		} else {
			map.put("resourceType", "3");
			map.put("resourceId", getIntent().getStringExtra("id"));
		}

		// Emoji in the input are converted with EmojiUtils.convertToUnicode before sending; the
		// response is handled under DiscussSendDiscussion.
		map.put("content", EmojiUtils.convertToUnicode(contentStr));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussSendDiscussion, map, this);
	}

	/**
	 * The footer starts hidden and is added as a non-selectable footer. It is created once, and
	 * later calls only refresh its data.
	 */
	private void addFooterView() {
		// 防止nullpointer
		if (mFooterView == null) {
			mFooterView = new CommentFooterView(mContext);
			Utils.setViewStatus(mFooterView, View.GONE);
			if (mListView != null) {
				mListView.addFooterView(mFooterView, null, false);
			}
		}
		mFooterView.setData(mHeaderObj, 3);
	}

	/**
	 * The footer is shown only when more than three comments are loaded, that is when the list
	 * hides some.
	 */
	private void setFooterViewStatu() {
		// 防止nullpointer
		if (mFooterView == null) {
			return;
		}
		if (mCommentListArr != null && mCommentListArr.length() > 3) {
			Utils.setViewStatus(mFooterView, View.VISIBLE);
		} else {
			Utils.setViewStatus(mFooterView, View.GONE);
		}
	}

	/**
	 * Exceptions are caught because the handler can call this before the detail or the header view
	 * exists. A missing count shows as 0.
	 */
	private void setCommentNum() {
		try {
			((TextView) mHeaderView.findViewById(R.id.tv_comment_num)).setText(String.format(getResources().getString(R.string.unlinkage_info_comment_title), mHeaderObj.optInt("discussionNum", 0) + ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tapping the overlay view resets the input bar.
	 */
	public void onNavBuffleClick(View view) {
		if (mCommentSpecialView != null) {
			mCommentSpecialView.resetCustomEditview(mContext);
		}
	}

	@Override
	protected void onGlobalChange(boolean isOpen) {
		super.onGlobalChange(isOpen);
		if (isOpen) {
			if (mCommentSpecialView != null && (mCommentSpecialView.getVisibility() != View.VISIBLE)) {
				mCommentSpecialView.setVisibility(View.VISIBLE);
				findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
			}
		} else {
			if (mCommentSpecialView != null) {
				if (mCommentSpecialView.isEmojiShow()) {
					if (mCommentSpecialView.getVisibility() == View.GONE) {
						mCommentSpecialView.setVisibility(View.VISIBLE);
						findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
					}
				} else {
					if (mCommentSpecialView.getVisibility() == View.VISIBLE) {
						try {
							mCommentSpecialView.resetCustomEditview(mContext);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mCommentSpecialView.setVisibility(View.GONE);
						findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCustomWebView != null) {
			mCustomWebView.setVisibility(View.GONE);
			if (mMainLayout != null) {
				mMainLayout.removeView(mCustomWebView);
			}
			mCustomWebView.removeAllViews();
			mCustomWebView.destroy();
		}
		NewPhaseMessageManager.getInstance().removeHandlerListenner(mHandler);
		UMShareAPI.get(this).release();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mCustomWebView != null) {
			mCustomWebView.onCusResume();
		}

		// 重新刷新国评论
		if (mIsNeedRefreshComment) {
			mIsNeedRefreshComment = false;
			showDialogCustom(1001);
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("resourceType", "3");
			parameters.put("resourceId", getIntent().getStringExtra("id"));
			parameters.put("pageNo", 1);
			parameters.put("pageSize", "20");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, parameters, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mCustomWebView != null) {
			mCustomWebView.onCusPause(mContext);
		}
	}

	@Override
	public void taskFinished(TaskType taskOrMethod, Object result, boolean isConnected) {
		super.taskFinished(taskOrMethod, result, isConnected);

		if (mListView != null) {
			mListView.complete();
		}

		if (result == null) {
			mIsFavorite = false;
			removeDialogCustom();
			return;
		} else if (result instanceof Error) {
			mIsFavorite = false;
			removeDialogCustom();
			Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		} else if (result instanceof Exception) {
			mIsFavorite = false;
			removeDialogCustom();
			Toast.makeText(mContext, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskOrMethod) {
		case TaskOrMethod_FavoriteApply:// 收藏/报名
		{
			// After a favorite, only the local status and a toast change. After a sign-up or
			// cancel, the detail is fetched again, and the progress dialog stays up until that
			// response arrives.
			if (mIsFavorite) {
				mIsFavorite = false;
				if (mHeaderObj != null) {
					try {
						mHeaderObj.put("favoriteStatus", "0");
					} catch (Exception e) {
					}
				}
				removeDialogCustom();
				Toast.makeText(mContext, getResources().getString(R.string.umeng_favorite_success), Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("activityId", getIntent().getStringExtra("id"));
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ActivityGetActivity, parameters, this);
			}

		}
			break;
		case TaskOrMethod_ActivityGetActivity:// 活动详情
		{
			// A response without "item" keeps the previous mHeaderObj.
			if (result instanceof JSONObject) {
				JSONObject json = (JSONObject) result;
				if (json.has("item")) {
					mHeaderObj = json.optJSONObject("item");
				}
			}
			// After a sign-up or cancel, only the dialog is closed. Otherwise initListView builds
			// the list and its comment request later closes the dialog.
			if (mIsJoin) {
				mIsJoin = false;
				removeDialogCustom();
			} else {
				initListView();
			}
			// Runs after initListView, because the header view it fills is created there.
			setHeaderData();
		}
			break;
		case TaskOrMethod_DiscussListDiscussions:// 评论列表
		{
			removeDialogCustom();
			if (result instanceof JSONObject) {
				JSONObject json = (JSONObject) result;
				if (json.has("items")) {
					// The first page replaces the whole array, and the footer and rows are
					// refreshed to match.
					mCommentListArr = json.optJSONArray("items");
					EmojiUtils.replaceEmoji(mCommentListArr);
				}
			}
			setFooterViewStatu();
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
			break;
		case TaskOrMethod_DiscussSendDiscussion:// 发送评论
		{
			// The reply target is cleared whether or not the response holds the new comment.
			mCommentReplyUserId = null;
			mCommentReplyId = null;

			removeDialogCustom();
			if (result instanceof JSONObject) {
				JSONObject json = (JSONObject) result;
				if (json.has("item")) {
					JSONObject obj = json.optJSONObject("item");
					EmojiUtils.replaceEmoji(obj);
					// The array returned by insertStacktop replaces mCommentListArr, and the local
					// count goes up by one, for example from 5 to 6.
					mCommentListArr = DataLoader.getInstance().insertStacktop(mCommentListArr, obj);

					try {
						mHeaderObj.put("discussionNum", mHeaderObj.optInt("discussionNum", 0) + 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setCommentNum();
				}
			}

			// 重置评论状态
			setFooterViewStatu();
			if (mCommentSpecialView != null)
				mCommentSpecialView.resetCustomEditview(mContext);
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
			break;
		case TaskOrMethod_DiscussDeleteDiscussion:// 删除评论
		{
			removeDialogCustom();
			if (mCommentListArr != null) {
				// Removes the row chosen in the delete dialog and lowers the count, for example
				// from 5 to 4.
				Utils.removeIndex(mCommentListArr, mCommentDeleteIndex);
				try {
					mHeaderObj.put("discussionNum", mHeaderObj.optInt("discussionNum", 0) - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setCommentNum();
			}

			// 重置评论状态
			setFooterViewStatu();
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Captures the comment's sender object, the comment's id and the row position for one content
	 * tap.
	 */
	class OnListCommentClick implements View.OnClickListener {
		JSONObject obj;
		String postId;
		int position;

		public OnListCommentClick(JSONObject obj, String postId, int position) {
			this.obj = obj;
			this.postId = postId;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if (obj == null) {
				return;
			}

			// A user who is not logged in gets a prompt that leads to login.
			String headerUserId = DataLoader.getInstance().getHeaderUsetId();
			if (headerUserId == null || headerUserId.length() == 0) {
				new AlertDialog.Builder(mContext).setCancelable(false).setMessage(getResources().getString(R.string.login_notify))
						.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								presentLoginActivity();
							}
						}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
				return;
			}

			// 如果为当前登录用户评论回复，包含删除
			if (obj.optString("id").equalsIgnoreCase(headerUserId)) {
				mCommentDeleteIndex = position;
				new AlertDialog.Builder(mContext).setMessage(R.string.comment_detele).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialogCustom(1001);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("discussionId", postId);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussDeleteDiscussion, map, ActivityDetailsActivity.this);
					}
				}).setNegativeButton(R.string.cancel, null).show();

				// 关闭键盘
				if (mCommentSpecialView != null) {
					mCommentSpecialView.hideKeyBoard(mContext);
				}
				return;
			} else {
				// 评论回复
				mCommentReplyUserId = obj.optString("id");
				mCommentReplyId = postId;
				if (mCommentSpecialView != null) {
					mCommentSpecialView.requestFouce();
					mCommentSpecialView.setEditViewHint(String.format(getResources().getString(R.string.custom_reply_user), obj.optString("nickName")));
					mCommentSpecialView.setEditViewText("");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(ActivityDetailsActivity.this).onActivityResult(requestCode, resultCode, data);
	}

}
