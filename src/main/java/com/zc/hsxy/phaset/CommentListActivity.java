/*
 * Shows a paged list of comments on one resource and lets the user post a comment, reply to one,
 * or delete their own. Pull-to-refresh and load-more send the same list task with a page number.
 * taskFinished then replaces or appends the list depending on mIsReadMore. Tapping a comment
 * either arms a reply target, which onSendClick reads, or records mCommentDeleteIndex and sends a
 * delete task whose result removes that row. Sends and deletes move mDiscussionNum, which is shown
 * in the title and broadcast through NewPhaseMessageManager; onGlobalChange shows or hides the
 * input panel.
 */
package com.zc.hsxy.phaset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CommentSpecialView;
import com.priledor.ConsumeTextView;
import com.priledor.PullToRefreshListView;
import com.priledor.TouchableSpan;
import com.priledor.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.MyAccountActivity;
import com.zc.hsxy.PersonPageActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity{
	
	/**
	 * Input panel whose edit text onSendClick sends; it is reset after a send result and from the
	 * nav overlay.
	 */
	CommentSpecialView mCommentSpecialView;
	
	PullToRefreshListView mListView;
	ContentAdapter mListAdapter;
	
	/**
	 * Reply target: both null means a top-level comment on the resource. OnListCommentClick sets
	 * both together; they are cleared by a panel reset or by any send result that reaches the
	 * switch.
	 */
	String mCommentReplyUserId = null;
	String mCommentReplyId = null;
	
	/**
	 * Last page requested: a refresh sets it to 1, load-more adds 1, and a failed load-more takes
	 * the 1 back.
	 */
	int mPageNo = 1;
	/**
	 * Rows the adapter reads directly; null until the first list result arrives.
	 */
	JSONArray mCommentList;
	
	/**
	 * Row chosen for deletion, recorded when the delete dialog opens and read when the delete task
	 * returns; a later choice overwrites it.
	 */
	int mCommentDeleteIndex = 0;
	/**
	 * True while a load-more request is outstanding, so that taskFinished appends the page instead
	 * of replacing the list.
	 */
	boolean mIsReadMore = false;
	/**
	 * Count shown in the title, seeded from the "discussionNum" extra (0 if absent) and moved by
	 * one per send or delete.
	 */
	int mDiscussionNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newphase_commentlist);
		mDiscussionNum = getIntent().getIntExtra("discussionNum", 0);
		
		setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), getIntent().getIntExtra("discussionNum", 0)+""));
		
		initCommentView();
		initListview();
	}
	
	private void initCommentView(){
		
		mCommentSpecialView = (CommentSpecialView) findViewById(R.id.view_comment_special);
		// The "allowComment" extra decides whether the default comment bar shows; if the extra is
		// absent, the bar is hidden.
		if(getIntent().getBooleanExtra("allowComment", false)){
			findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.group_comment_default).setVisibility(View.GONE);
		}
		
		// Once the panel resets, the reply target is cleared, so the next send goes to the
		// resource itself.
		mCommentSpecialView.setOnResetViewListener(new CommentSpecialView.OnResetViewListener() {
			@Override
			public void onResetView() {
				mCommentReplyUserId = null;
				mCommentReplyId = null;
			}
		});
		
		findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCommentSpecialView != null){
					mCommentSpecialView.requestFouce();
				}
			}
		});
	}
	
	private void initListview(){
		mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview);
		mListView.setAdapter(mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// Returns zero for a null or empty array, so getView is not reached before the
				// first list result.
				return (mCommentList != null && mCommentList.length() > 0) ? mCommentList.length() : 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				View useView = convertView;
				// Rows are recycled; a new row is inflated only when there is none to reuse.
				if (useView == null) {
					useView = View.inflate(mContext, R.layout.listcell_postdetails, null);
					useView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				}
				
				JSONObject item = mCommentList.optJSONObject(position);
				if(item != null){
					JSONObject fromUser = null,toUser = null;
					String formUserNike = null,toUserNike = null;
					if(item.has("fromUser")){
						fromUser = item.optJSONObject("fromUser");
						formUserNike = fromUser.optString("nickName");
					}
					// Without a sender object there is nothing to draw, so the row is returned
					// without being bound.
					if(fromUser == null){
						return useView;
					}
					if(item.has("toUser")){
						toUser = item.optJSONObject("toUser");
						toUserNike = toUser.optString("nickName");
					}
					SpannableString textSpanned = null;
					// With a recipient, comment_reply_more is filled with sender, recipient and
					// content; without one, comment_reply gets sender and content. Each nickname
					// gets a TouchableSpan that carries that user's id.
					if(toUser != null){
						String contentString = String.format(getResources().getString(R.string.comment_reply_more), formUserNike, toUserNike, item.optString("content"));
						textSpanned = new SpannableString(EmojiUtils.getEmojiCharSequence(contentString));
						
						TouchableSpan spanAuthor = new TouchableSpan(mContext, Color.argb(255, 82, 107, 146),
								Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						spanAuthor.setPressString(formUserNike);
						spanAuthor.setPressUserId(fromUser.optString("id"));
						textSpanned.setSpan(spanAuthor, contentString.toString().indexOf(formUserNike), formUserNike.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						TouchableSpan spanAuthor2 = new TouchableSpan(mContext, Color.argb(255, 82, 107, 146),
								Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						spanAuthor2.setPressString(toUserNike);
						spanAuthor2.setPressUserId(toUser.optString("id"));
						// The search for the recipient name starts at the sender name's length, so
						// a recipient nickname equal to the sender's is not matched at offset 0.
						textSpanned.setSpan(spanAuthor2, contentString.toString().indexOf(toUserNike, formUserNike.length()),contentString.toString().indexOf(toUserNike, formUserNike.length()) + toUserNike.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						String contentString = String.format(getResources().getString(R.string.comment_reply), formUserNike, item.optString("content"));
						textSpanned = new SpannableString(EmojiUtils.getEmojiCharSequence(contentString));
						
						TouchableSpan spanAuthor = new TouchableSpan(mContext, Color.argb(255, 82, 107, 146),
								Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						spanAuthor.setPressString(formUserNike);
						spanAuthor.setPressUserId(fromUser.optString("id"));
						textSpanned.setSpan(spanAuthor, contentString.toString().indexOf(formUserNike), formUserNike.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					((ConsumeTextView)useView.findViewById(R.id.textview_title)).setText(textSpanned, TextView.BufferType.SPANNABLE);
					((ConsumeTextView)useView.findViewById(R.id.textview_title)).setMovementMethod(ConsumeTextView.LocalLinkMovementMethod.getInstance());
					
					((TextView)useView.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(mContext, item.optLong("createDate")));
					
					ImageLoader.getInstance().displayImage(fromUser.optString("headImage"), (ImageView)useView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);
					
					// Final copy so the anonymous avatar listener can read this row's item.
					final JSONObject obj = item;
					// Avatar tap: guests are sent to login; the user's own id opens
					// MyAccountActivity, and any other id opens PersonPageActivity with "id".
					useView.findViewById(R.id.group_imageview).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!DataLoader.getInstance().isLogin()){
								UIHelper.presentLoginActivity(CommentListActivity.this);
								return;
							}
							String formUserAuthor = null;
							try {
								formUserAuthor = obj.optJSONObject("fromUser").optString("id");
							} catch (Exception e) {}
							if(formUserAuthor == null){
								return;
							}
							Intent intent = null;
							// The sender id is compared case-insensitively against the logged-in
							// user's id.
							if(formUserAuthor.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId())){
								intent = new Intent(mContext,MyAccountActivity.class);
							}else{
								intent = new Intent(mContext,PersonPageActivity.class);
								intent.putExtra("id", formUserAuthor);
							}
							startActivity(intent);
						}
					});
					
					// The listener gets the sender object, the comment's own id and the row
					// position, which it uses to decide between replying and deleting.
					useView.findViewById(R.id.group_content).setOnClickListener(new OnListCommentClick(fromUser, item.optString("id"), position));
				}
				return useView;
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1. mIsReadMore is cleared, so the result
				// replaces the list.
				mPageNo = 1;
				mIsReadMore = false;
				HashMap<String, Object> parms = new HashMap<String, Object>();
				// Reads the "resouceType" extra (default 4) and the "id" extra as the resource
				// being listed.
				parms.put("resourceType", getIntent().getIntExtra("resouceType", 4));
				parms.put("resourceId", getIntent().getStringExtra("id"));
				parms.put("pageNo", mPageNo);
				parms.put("pageSize", "20");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, parms, CommentListActivity.this);
			}
		});
		
		// Load-more stays off until a list result shows enough items.
		mListView.setRemoreable(false);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				// Moves to the next page and sets mIsReadMore, so the result is appended.
				mPageNo = mPageNo + 1;
				mIsReadMore = true;
				HashMap<String, Object> parms = new HashMap<String, Object>();
				parms.put("resourceType", getIntent().getIntExtra("resouceType", 4));
				parms.put("resourceId", getIntent().getStringExtra("id"));
				parms.put("pageNo", mPageNo);
				parms.put("pageSize", "20");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, parms, CommentListActivity.this);
			}
		});
			
		// Triggers onRefresh, which loads page 1.
		mListView.startRefresh();
	}
	
	/**
	 * Checks run in order: a guest gets a non-cancelable login dialog, no network shows a toast,
	 * and text over 300 chars shows a toast. Only then does the dialog go up and the request go
	 * out.
	 */
	public void onSendClick(View v){
		if(!DataLoader.getInstance().isLogin()){
			/**
			 * 是游客则弹出对话框登陆
			 */
			new AlertDialog.Builder(mContext)
			.setCancelable(false)
			.setMessage(getResources().getString(R.string.login_notify))
			.setPositiveButton(getResources().getString(R.string.confirm), (dialog,which) -> {
				UIHelper.presentLoginActivity(this);
			}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
			return;
		}
		if(!Utils.isInternetAvaiable()){
			Toast.makeText(mContext, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
			return;
		}
		String contentString = mCommentSpecialView.getEditView().getText().toString();
		if(contentString.length() > 300){
			Toast.makeText(mContext, getResources().getString(R.string.publish_content_up), Toast.LENGTH_SHORT).show();
			return;
		}
		// Dialog 1001 stays up until taskFinished calls removeDialogCustom for the result.
		showDialogCustom(1001);
		
		HashMap<String, Object> parms = new HashMap<String, Object>();
		// A reply sends resourceType "6" with the target comment's id as resourceId. A top-level
		// comment uses the "resouceType" extra (default 9 here) and the "id" extra.
		if(mCommentReplyUserId != null){
			/**
			 * 回复某个人，评论
			 */
			parms.put("toUserId", mCommentReplyUserId);
			parms.put("resourceType", "6");
			parms.put("resourceId", mCommentReplyId);
		}else{
			/**
			 * 回复讨论
			 */
			parms.put("resourceType", getIntent().getIntExtra("resouceType", 9));
			parms.put("resourceId", getIntent().getStringExtra("id"));
		}
		// Emoji are converted with convertToUnicode before sending; the length check above counted
		// the raw text.
		parms.put("content", EmojiUtils.convertToUnicode(contentString));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussSendDiscussion, parms, CommentListActivity.this);
	}
	
	public void onNavBuffleClick(View v){
		if(mCommentSpecialView != null){
			// Tapping the nav overlay resets the editor, which also fires onResetView and clears
			// the reply target.
			mCommentSpecialView.resetCustomEditview(mContext);
		}
	}
	
	@Override
	protected void onGlobalChange(boolean isOpen) {
		super.onGlobalChange(isOpen);
		// When isOpen is true, the panel and the view_nav_buffle overlay are made visible. When it
		// is false, they stay only while the emoji picker shows; otherwise the panel is reset and
		// both are hidden.
		if(isOpen){
			if(mCommentSpecialView != null && mCommentSpecialView.getVisibility() != View.VISIBLE){
				mCommentSpecialView.setVisibility(View.VISIBLE);
				findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
			}
		}else{
			if(mCommentSpecialView != null){
				if(mCommentSpecialView.isEmojiShow()){
					if(mCommentSpecialView.getVisibility() == View.GONE){
						mCommentSpecialView.setVisibility(View.VISIBLE);
						findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
					}
				}else{
					if(mCommentSpecialView.getVisibility() == View.VISIBLE){
						// A failed reset is printed and swallowed so the panel still gets hidden.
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
	public void taskFinished(TaskType taskType, Object objResult, boolean isLocal) {
		super.taskFinished(taskType, objResult, isLocal);
		if(mListView != null){
			// Called for every task type, not only list loads.
			mListView.complete();
		}
		// A failed load-more gives its page back, so the next one asks for the same page.
		if(mIsReadMore && taskType == TaskType.TaskOrMethod_DiscussListDiscussions && !(objResult instanceof JSONObject)){
			mIsReadMore = false;
			mPageNo--;
		}
		// Null, Exception, Error and String results all dismiss the dialog and skip the switch;
		// all but null show their message as a toast.
		if(objResult == null){
			removeDialogCustom();
			return;
		}else if(objResult instanceof Exception){
			removeDialogCustom();
			Toast.makeText(mContext, ((Exception)objResult).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}else if(objResult instanceof Error){
			removeDialogCustom();
			Toast.makeText(mContext, ((Error)objResult).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}else if(objResult instanceof String){
			removeDialogCustom();
			Toast.makeText(mContext, (String)objResult, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_DiscussListDiscussions:
			removeDialogCustom();
			if(objResult instanceof JSONObject){
				JSONObject jsonobj = (JSONObject) objResult;
				if(jsonobj.has("items")){
					JSONArray array = jsonobj.optJSONArray("items");
					// Load-more is enabled only when a page has more than 5 items: 20 items turns
					// it on, 4 turns it off. A missing "items" key or a non-object result also
					// turns it off.
					if(array != null && array.length() > 5){
						mListView.setRemoreable(true);
					}else{
						mListView.setRemoreable(false);
					}
					// Emoji in the page are replaced before the page is stored, so getView renders
					// them as they come.
					EmojiUtils.replaceEmoji(array);
					if(mIsReadMore){
						mIsReadMore = false;
						// Appends the new page after the rows already loaded.
						mCommentList = DataLoader.getInstance().joinJSONArray(mCommentList, array);
					}else{
						mCommentList = array;
					}
				}else{
					mListView.setRemoreable(false);
				}
			}else{
				mListView.setRemoreable(false);
			}
			if(mListAdapter != null){
				mListAdapter.notifyDataSetChanged();
			}
			break;
		case TaskOrMethod_DiscussSendDiscussion:
			// The reply target is cleared whatever the send result, so a later send goes to the
			// resource unless a comment is tapped again.
			mCommentReplyUserId = null;
			mCommentReplyId = null;
			removeDialogCustom();
			if(objResult instanceof JSONObject){
				JSONObject temp = (JSONObject) objResult;
				if(temp.has("item")){
					JSONObject obj = temp.optJSONObject("item");
					EmojiUtils.replaceEmoji(obj);
					// The new comment is put at the top of the list. The count goes up by one, is
					// broadcast with code 2 and shown in the title.
					mCommentList = DataLoader.getInstance().insertStacktop(mCommentList, obj);
					NewPhaseMessageManager.getInstance().sendMessage(2, ++mDiscussionNum);
					
					setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), mDiscussionNum+""));
				}
			}
			if(mCommentSpecialView != null){
				mCommentSpecialView.resetCustomEditview(mContext);
			}
			if(mListAdapter != null){
				mListAdapter.notifyDataSetChanged();
			}
			break;
		case TaskOrMethod_DiscussDeleteDiscussion:
			removeDialogCustom();
			if(mCommentList != null){
				// Removes the row recorded when the delete dialog opened, then lowers the count by
				// one and broadcasts it the same way.
				Utils.removeIndex(mCommentList, mCommentDeleteIndex);
				NewPhaseMessageManager.getInstance().sendMessage(2, --mDiscussionNum);
				
				setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), mDiscussionNum+""));
			}
			if(mListAdapter != null){
				mListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	//点击评论，回复或删除
	class OnListCommentClick implements View.OnClickListener{
		/**
		 * obj holds the comment's sender object (fromUser), not the comment itself; postId is the
		 * comment's own id.
		 */
		JSONObject obj;
		String postId;
		int position;
		public OnListCommentClick(JSONObject json, String itemId, int position) {
			this.obj = json;
			this.postId = itemId;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			if(obj == null){
				return;
			}
			String headerUsetId = DataLoader.getInstance().getHeaderUsetId();
			// Guest status is judged here by an empty or null header user id rather than by
			// isLogin.
			if(headerUsetId == null || headerUsetId.length() == 0){
				/**
				 * 是游客则弹出对话框登陆
				 */
				new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setMessage(getResources().getString(R.string.login_notify))
				.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UIHelper.presentLoginActivity(CommentListActivity.this);
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
				return;
			}
			
			// A sender id equal to the logged-in id means the comment is the user's own, so it can
			// be deleted; any other sender becomes the reply target.
			if(obj.optString("id").equalsIgnoreCase(headerUsetId)){
				/**
				 * 是自己则弹出删除评论
				 */
				mCommentDeleteIndex = position;
				new AlertDialog.Builder(mContext)
				.setMessage(R.string.comment_detele)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDialogCustom(1001);
						HashMap<String, Object> parms = new HashMap<String, Object>();
						parms.put("discussionId", postId);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussDeleteDiscussion, parms, CommentListActivity.this);
					}
				})
				.setNegativeButton(R.string.cancel, null).show();
				if(mCommentSpecialView != null){
					// The keyboard is hidden while the delete dialog is shown.
					mCommentSpecialView.hideKeyBoard(CommentListActivity.this.mContext);
				}
			}else{
				/**
				 * 不是自己则赋值回复帖子
				 */
				mCommentReplyUserId = obj.optString("id");
				mCommentReplyId = postId;
				if(mCommentSpecialView != null){
					mCommentSpecialView.requestFouce();
					mCommentSpecialView.setEditViewHint(String.format(getResources().getString(R.string.custom_reply_user), obj.optString("nickName")));
					// Clears any draft so earlier text is not sent as the reply, while the hint
					// names the user being answered.
					mCommentSpecialView.setEditViewText("");
				}
			}
		}
	};
}
