/*
 * Runs a chat screen that sends text, photos and voice recordings and shows paged message history
 * in a pull-to-refresh list. It talks to one of three threads: a private chat with a user when
 * mFriendInfo is set, the repair-department thread when typeNum is "8", or the feedback thread
 * otherwise. onCreate reads the intent extras to pick the thread; a push entry first fetches the
 * other user and only then builds the list. Network calls report back through taskFinished, which
 * appends sent messages locally, merges fetched pages and schedules a 30-second refresh timer.
 * Voice playback shares one lazily created MediaPlayer and tracks which icon is animating.
 */
package com.zc.hsxy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.priledor.CustomCommentView;
import com.priledor.PhotoAlbumDialog;
import com.priledor.PullToRefreshListView;
import com.priledor.RecordPopWindow;
import com.priledor.emoji.EmojiUtils;
import com.priledor.photoalbum.ChooseImageHelper;
import com.priledor.record.RecordItem;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.ToastUtils;
import com.util.Utils;
import com.zc.hsxy.entity.EditImageEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private CustomCommentView mCustomCommentView;
	private PullToRefreshListView mListView;
	private ChatMsgViewAdapter mListAdapter;
	/**
	 * Messages shown by the adapter; set to null on a page-1 result and rebuilt by merging each
	 * page.
	 */
	private JSONArray mDataArr;
	/**
	 * Type of the message in flight ("1" text, "2" photo, "3" voice); taskFinished reads it back
	 * as the type of the locally appended entry.
	 */
	private String sendMsgType;
	/**
	 * Id of the other party, taken from the "data" extra, the "typeNum" extra (read as an int) or
	 * the fetched user.
	 */
	private long mFriendId;
	/**
	 * Non-null means private-chat mode; every send and list query branches on this first.
	 */
	private JSONObject mFriendInfo;
	PhotoAlbumDialog mPhotoAlbumDialog;
	
	private Context mContext;
	private int mPageSize=20;
	/**
	 * Next page to request; the timer resets it to 1, and it advances after each non-empty page.
	 */
	private int mPageNo=1;
	
	private Disposable mSubscribe;
	/**
	 * Voice icon whose background animation marks the message currently playing.
	 */
	private ImageView mIvCurrentAudio;
	private MediaPlayer mPlayer;
	private String mTypeNum;//消息类型
	private String mCampusCode;
	/**
	 * True between onStop and onRestart, so autoRefresh schedules nothing while the screen is
	 * hidden.
	 */
	private boolean mStopped;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_feedback);
		
		// The notification path shows the loading dialog and fetches the sender, because the
		// thread's user is not yet known.
		if(getIntent().hasExtra("isPush") && getIntent().getBooleanExtra("isPush", false)){
			//由通知进入的会话界面
			showDialogCustom(1001);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("otherUserId", getIntent().getStringExtra("id"));
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_UserGetUser, params, this);
			// The list is built only when TaskOrMethod_UserGetUser returns in taskFinished.
		}
		
		if(getIntent().hasExtra("isFeedback") && getIntent().getBooleanExtra("isFeedback", false)){
			setTitleText(getString(R.string.feedback_title));
		}
		if(getIntent().hasExtra("data")){
			try {
				mFriendInfo = new JSONObject(getIntent().getStringExtra("data"));
				if(mFriendInfo != null){
					// The payload is either a message holding a nested fromUser or the user object
					// itself; both yield the title and mFriendId.
					if(mFriendInfo.has("fromUser")){
						JSONObject itemJson = mFriendInfo.optJSONObject("fromUser");
						setTitleText(itemJson.optString("nickName"));//标题为对方昵称
						mFriendId = itemJson.optLong("id");
					}else{
						setTitleText(mFriendInfo.optString("nickName"));//标题为对方昵称
						mFriendId = mFriendInfo.optLong("id");
					}
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		
		
		// The typeNum path overrides mFriendId and stores the campus code in the global Configs,
		// which onDestroy clears; "咨询回复" is the title when xm is empty.
		if(getIntent().hasExtra("typeNum")){
			mTypeNum = getIntent().getStringExtra("typeNum");
			mFriendId = getIntent().getIntExtra("id", 0);
			mCampusCode = getIntent().getStringExtra("campusCode");
			String xm = getIntent().getStringExtra("xm");
			Configs.campusCode = mCampusCode;
			setTitleText(TextUtils.isEmpty(xm)?"咨询回复":xm);
		}
		
		mCustomCommentView = (CustomCommentView) findViewById(R.id.custom_commentview);
		mCustomCommentView.initView(this, getIntent().getBooleanExtra("isFeedback", false)?
				1:2);
		mCustomCommentView.setOnPhotoViewListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The helper is built once and reused; startChooseImage shows the dialog that
				// uploadPhoto later dismisses.
				if(imageHelper == null){
					imageHelper = new ChooseImageHelper(FeedbackActivity.this,1,true,false,false);
					imageHelper.setChooseedImage(new ChooseImageHelper.ChooseedImageListener() {
						
						@Override
						public void startChooseImage() {
							showDialogCustom(1001);
						}
						
						@Override
						public void operateIamges(ArrayList<EditImageEntity> images) {
							
						}
						
						@Override
						public void chooseImage(ArrayList<String> images) {
							//上传图片
							uploadPhotoQueue = images;
							uploadPhoto();
						}
					});
				
				}
				imageHelper.popPhotoAlbumDialog();
				
			}
		});
		mCustomCommentView.setRecordListener(new RecordPopWindow.RecordSaveListener() {
			
			@Override
			public void save(RecordItem item) {
				uplaodRecord(item.getPath(),item.getDuration());
			}
		});
		
		// The push path defers initView until taskFinished has the user info.
		if (!getIntent().getBooleanExtra("isPush", false))
			initView();
		
	}

	/**
	 * Sends the last path in the queue as a type-2 message with the path as content; an empty
	 * queue only closes the loading dialog.
	 */
	private void uploadPhoto(){
		if(uploadPhotoQueue.size() > 0){
			sendMsgType = "2";
			String path = uploadPhotoQueue.get(uploadPhotoQueue.size()-1);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("content", path);
			params.put("type", sendMsgType);
			// Routing shared by all sends: private chat uses toResource 1 with toId; typeNum "8"
			// adds typeNum to the same pair; otherwise toResource 14 with no toId.
			if(mFriendInfo != null){//私信
				params.put("toResource", "1");
				params.put("toId", mFriendId);
			}else{
				//咨询回复的
				//所属模块（1为私信，13为抢修部门，14为问题反馈）
				if(TextUtils.equals(mTypeNum, "8")){
					params.put("toResource", "1");
					params.put("toId", mFriendId);
					params.put("typeNum", mTypeNum);
				}else{
					params.put("toResource", "14");
				}
			}
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_MessageSendMsg, params, this);
		}else{
			removeDialogCustom();
		}
			
	}
	
	
	
	
	private ArrayList<String> uploadPhotoQueue;
	private ChooseImageHelper imageHelper;
	//发送语音
	private void uplaodRecord(String path,int seconds){
		
		try {
			sendMsgType = "3";
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The audio file is sent Base64-encoded; any failure here is logged and no request is
			// made.
			params.put("content", Utils.encodeBase64File(path));
			params.put("type", sendMsgType);
			// The recording length in seconds travels as a string in sendTime.
			params.put("sendTime", String.valueOf(seconds));
			if(mFriendInfo != null){//私信
				params.put("toResource", "1");
				params.put("toId", mFriendId);
			}else{
				//咨询回复的
				//所属模块（1为私信，13为抢修部门，14为问题反馈）
				if(TextUtils.equals(mTypeNum, "8")){
					params.put("toResource", "1");
					params.put("toId", mFriendId);
					params.put("typeNum", mTypeNum);
				}else{
					params.put("toResource", "14");
				}
			}
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_MessageSendMsg, params, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	protected void initView() {
		
		mListView = (PullToRefreshListView) findViewById(R.id.listView);

		// Each pull picks its query by mode: MessageListChat by fromId for private chat, or
		// MessageListAdminMsgs with resourceType 13 (typeNum "8") or 14.
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (mFriendInfo != null) { // 已有会话，则只进行刷新
					// 对方用户id 页码，每页显示的记录数
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("fromId", mFriendId);
					params.put("pageSize", mPageSize);
					params.put("pageNo", mPageNo);
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_MessageListChat, params,
							FeedbackActivity.this);
				}else{
					
					if(TextUtils.equals(mTypeNum, "8")){//抢修部门的
						// 对方用户id 页码，每页显示的记录数
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("pageSize", mPageSize);
						params.put("pageNo", mPageNo);
						params.put("typeNum", mTypeNum);
						params.put("fromId", mFriendId);
						params.put("resourceType",
								"13");
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_MessageListAdminMsgs, params,
								FeedbackActivity.this);
					}else{
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("pageSize", mPageSize);
						params.put("pageNo", mPageNo);
						params.put("resourceType", "14");//我的消息下问题反馈的
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_MessageListAdminMsgs, params,
								FeedbackActivity.this);
					}
					
				}
			}
		});
		
		
		// The current user's id and head image go to the adapter; both stay empty strings when no
		// user info is loaded.
		String userId = "";
		String headImage = "";
		JSONObject userInfo = DataLoader.getInstance().getUserInfoObj();
		if (userInfo != null) {
			userId = userInfo.optString("id");
			headImage = userInfo.optString("headImage");
		}
		
		mListAdapter = new ChatMsgViewAdapter(this, userId, headImage);
		// The adapter type (0, 13 or 14) mirrors the three modes, and only the two non-private
		// modes enable the photo button.
		if(mFriendInfo != null){
			mListAdapter.setMsgType(0);
		}else if(TextUtils.equals(mTypeNum, "8")){//抢修部门
			mListAdapter.setMsgType(13);
			if (mCustomCommentView != null)
				mCustomCommentView.setPhotoView(true);
		}else{
			mListAdapter.setMsgType(14);
			if (mCustomCommentView != null)
				mCustomCommentView.setPhotoView(true);
		}
		mListAdapter.setPlayAudioListener(new ChatMsgViewAdapter.PlayAudioListener() {
			@Override
			public void play(ImageView v, String url) {
				// Tapping a different voice message stops the old icon's animation; reSetView then
				// returns the player to idle so setDataSource can be called again.
				if (mIvCurrentAudio != null && mIvCurrentAudio != v) {
					stopAudioAnim(mIvCurrentAudio);
				}
				mIvCurrentAudio = v;
				// 初始化状态
				reSetView();
				// 播放音频
				mediaPlay(url);
			}
		});
		mListView.setAdapter(mListAdapter);
		
		// startRefresh fires onRefresh, which loads page 1 on first display.
		mListView.startRefresh();

	}

	private void stopAutoRefresh() {
		if (mSubscribe != null) {
			mSubscribe.dispose();
		}
	}

	private void autoRefresh() {
		// Cancelling first keeps at most one pending timer. None is set while the screen is stopped
		// (or destroyed); onRestart sets it again.
		stopAutoRefresh();
		if (mStopped)
			return;
		// After 30 seconds on the main thread it reloads page 1; the list result calls autoRefresh
		// again, so polling continues while the screen is visible.
		mSubscribe = Observable.timer(30, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept(Long aLong) throws Exception {
						mPageNo = 1;
						mListView.startRefresh();
					}
				});
	}

	@Override
	protected void onStop() {
		super.onStop();
		mStopped = true;
		if (mSubscribe != null && !mSubscribe.isDisposed()) {
			mSubscribe.dispose();
			mSubscribe = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mStopped = false;
		// The list may not exist yet on the push path before the user fetch returns, so the timer
		// needs mListView.
		if (mListView != null)
			autoRefresh();
	}

	/**
	 * 播放音频
	 * 
	 * @param fileUrl
	 */
	private void mediaPlay(String fileUrl) {
		// The player is created on first use and after onPause has released it.
		if (mPlayer == null)
			mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(fileUrl);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.prepareAsync();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					// Playback and the icon animation start only once asynchronous preparation
					// completes.
					mPlayer.start();
					startAudioAnim(mIvCurrentAudio);
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					reSetView();
					ToastUtils.showShort(getString(R.string.play_error));
					// Returning false makes MediaPlayer also call the completion listener, which
					// resets once more.
					return false;
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					reSetView();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			reSetView();
			ToastUtils.showShort(getString(R.string.play_error));
		}
	}

	/**
	 * Stops the current icon's animation and puts the player back in its idle state.
	 */
	private void reSetView() {
		stopAudioAnim(mIvCurrentAudio);
		if (mPlayer != null) {
			mPlayer.reset();
		}
	}

	/**
	 * 开始播放语音动画
	 * 
	 * @param iv
	 */
	private void startAudioAnim(ImageView iv) {
		if (iv == null)
			return;
		// Assumes every voice icon's background is an AnimationDrawable.
		AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
		if (!ad.isRunning())
			ad.start();
	}

	/**
	 * 停止播放语音动画
	 * 
	 * @param iv
	 */
	private void stopAudioAnim(ImageView iv) {
		if (iv == null)
			return;
		AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
		ad.selectDrawable(0); // 停止播放语音动画的时候，语音图标需要恢复到原始状态
		ad.stop();
	}

	public void onSendClick(View v) {
		// 先判断网络
		if (!Utils.isInternetAvaiable()) {
			Toast.makeText(
					FeedbackActivity.this,
					getResources().getString(
							R.string.internet_avaiable_false),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String strContent = mCustomCommentView.getEditView().getText()
				.toString();
		// Spaces are stripped only for this check: "   " becomes "" and shows the prompt, while "a
		// b" is sent unchanged.
		if (strContent != null && strContent.length() != 0
				&& strContent.replaceAll(" ", "").length() != 0) {// 不为空，且不全为空格
			showDialogCustom(1001);
			
			
			sendMsgType = "1";
			HashMap<String, Object> params = new HashMap<String, Object>();
			if(mFriendInfo != null){//私信
				params.put("toResource", "1");
				params.put("toId", mFriendId);
			}else{
				//咨询回复的
				//所属模块（1为私信，13为抢修部门，14为问题反馈）
				if(TextUtils.equals(mTypeNum, "8")){
					params.put("toResource", "1");
					params.put("toId", mFriendId);
					params.put("typeNum", mTypeNum);
				}else{
					params.put("toResource", "14");
				}
			}
			
			params.put("type", sendMsgType);
			// Emoji are converted before sending; results pass through EmojiUtils.replaceEmoji on
			// the way back.
			params.put("content", EmojiUtils.convertToUnicode(strContent));
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_MessageSendMsg, params,
					FeedbackActivity.this);
		} else {
			Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_please_input),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down the keyboard is hidden when the touch falls outside the focused edit
		// box; super still receives every event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (v != null && imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// The test uses the EditText's parent bounds, so taps next to the edit box inside the
			// same container keep the keyboard open.
			View view = (View) v.getParent();

			int[] leftTop = { 0, 0 };

			view.getLocationInWindow(leftTop);

			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			// Example: a parent at (0,1000) sized 720x100 keeps the keyboard for a touch at y=1050
			// and hides it at y=900; edge pixels count as outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 释放资源
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Configs.campusCode = "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only successful results reach the image helper; a cancelled pick does nothing.
		if (resultCode == RESULT_OK) {	
			if(imageHelper != null){
				imageHelper.iamgeHandle(requestCode, resultCode, intent);
			}
		}
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object data, boolean isNewData) {
		super.taskFinished(taskType, data, isNewData);
		// Every result, error or not, ends the pull indicator and closes the loading dialog.
		if (mListView != null) {
			mListView.onRefreshComplete();
		}
		removeDialogCustom();
		if (data == null)
			return;
		if (data instanceof Error) {
			Toast.makeText(FeedbackActivity.this, ((Error) data).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			switch (taskType) {
			case TaskOrMethod_MessageSendMsg:// 发送消息
				// A finished send restarts the polling timer.
				autoRefresh();
				if (data instanceof JSONObject) {
					JSONObject dataJson = (JSONObject) data;
					// On success the input is cleared and a local entry is built with the current
					// user as fromUser, appended at the end and scrolled to.
					if (dataJson.has("item")) {
						//发送成功后，直接加入到聊天列表
						if (mCustomCommentView != null)
							mCustomCommentView.resetCustomEditview(this);
						JSONObject itemObj = dataJson.optJSONObject("item");
						if(itemObj != null){
							EmojiUtils.replaceEmoji(itemObj);
							JSONObject json = new JSONObject();
							try {
								json.put("id", itemObj.optString("id"));
								json.put("createDate",
										itemObj.optString("createDate"));
								json.put("content", itemObj.optString("content"));
								json.put("type", sendMsgType);
								json.put("sendTime", itemObj.optString("sendTime"));

								String userId = "";
								String headImage = "";
								JSONObject userInfo = DataLoader.getInstance().getUserInfoObj();
								if (userInfo != null) {
									userId = userInfo.optString("id");
									headImage = userInfo.optString("headImage");
								}
								JSONObject fromUser = new JSONObject();
								fromUser.put("id", userId);
								fromUser.put("headImage", headImage);


								json.put("fromUser", fromUser);
								if (mDataArr == null)
									mDataArr = new JSONArray();
								mDataArr.put(json);

								mListAdapter.setData(mDataArr);
								mListAdapter.notifyDataSetChanged();
								mListView.setSelection(mDataArr.length() - 1);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}
				}
				break;
			case TaskOrMethod_UserGetUser:
				if (data instanceof JSONObject) {
					JSONObject jataJson = (JSONObject) data;
					if (jataJson.has("item")) {//获取用户信息
						// The push path now has its user, so initView builds the list and starts
						// loading page 1.
						mFriendInfo = jataJson.optJSONObject("item");
						setTitleText(mFriendInfo.optString("nickName"));//标题为对方昵称
						mFriendId = mFriendInfo.optLong("id");
						initView();
						mCustomCommentView = (CustomCommentView) findViewById(R.id.custom_commentview);
					}
				}
				break;
			case TaskOrMethod_MessageListAdminMsgs://留言咨询（意见反馈）
			case TaskOrMethod_MessageListChat:// 对话信息列表
				autoRefresh();
				if (data instanceof JSONObject) {
					JSONObject jataJson = (JSONObject) data;
					if (jataJson.has("items")) {
						// A page-1 result drops the old data so a refresh replaces the list
						// instead of adding to it.
						if (mPageNo == 1) {
							mDataArr = null;
						}
						JSONArray arr = jataJson.optJSONArray("items");
						if (arr != null && arr.length() > 0) {
							EmojiUtils.replaceEmoji(arr);
							int length = arr.length();
							mDataArr = DataLoader.getInstance().joinJSONArray(
									arr, mDataArr);
							mListAdapter.setData(mDataArr);
							mListAdapter.notifyDataSetChanged();
							// Page 1 scrolls to the last row; later pages select the new page's
							// size minus one, so a 20-item page selects row 19.
							if (mPageNo == 1)
								mListView.setSelection(mDataArr.length() - 1);
							else {
								mListView.setSelection(length - 1);
							}
							// An empty page leaves mPageNo unchanged, so the next pull requests
							// the same page again.
							mPageNo++;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

}
