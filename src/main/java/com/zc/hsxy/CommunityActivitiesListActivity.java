/*
 * Shows one community's activities, surveys and votes as a paged list, with the community id taken
 * from the launching Intent. OnRefreshListener and OnRemoreListener send page requests through
 * DataLoader. taskFinished either replaces mListArr or appends the new page to it, then redraws
 * through the adapter, which reads mListArr on every call. A Handler registered with EventManager
 * in onCreate, and removed in onDestroy, marks one item as favourited when message 10 or 15
 * arrives. Row taps open the survey, vote or activity screen, and surveys and votes ask for login
 * first.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.UmengStatHandler;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区活动列表
 * 
 */
public class CommunityActivitiesListActivity extends ListViewPullActivity {

	/** 列表页数 */
	private int mPageNo = 1;
	/** 消息监听器 */
	private Handler mHandler;
	/** 列表数据 */
	private JSONArray mListArr;
	/**
	 * True while a load-more request is outstanding; taskFinished reads it to decide between
	 * appending and replacing, and to give the page number back on error.
	 */
	private boolean mIsReadMore =false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.activitylist_title);
        mListView.setBackgroundColor(Color.TRANSPARENT);
		mListView.startRefresh();
		//消息监听器
		 mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what){
				//更新问卷等收藏状态
                case 10:
                case 15:
                    //刷新列表数据
                	if (null != mListArr && mListArr.length() != 0){
                		for(int i = 0; i <mListArr.length(); i++){
                			JSONObject json = mListArr.optJSONObject(i);//取得所数据
                			// Any exception here, such as msg.obj not being an Object[] or its
                			// first element not a String, is caught and the loop moves on to the
                			// next item.
                			try {
	                			// The id match ignores case, and the break means only the first
	                			// matching item is changed.
	                			if (json.optString("id").equalsIgnoreCase((String) ((Object[]) msg.obj)[0])) {
	                				json.put("favoriteStatus", "6");
	                				break;
								}
                			} catch (Exception e) {
							}
                		}
                		if (null != mListAdapter){
                			mListAdapter.notifyDataSetChanged();
                		}
                	}
						break;
					}
			};
		};
		// This registration must be paired with the removal in onDestroy so the Handler is not
		// left registered after the Activity is gone.
		EventManager.getInstance().setHandlerListenner(mHandler);
	 }
	 
	@Override
	public void getAdapter() {
		// The adapter holds no copy of the data; every method reads mListArr, so reassigning it in
		// taskFinished and calling notifyDataSetChanged is enough to redraw.
		mListAdapter = new ContentAdapter(){

			@Override
			public int getViewTypeCount() {
				// Type 0 is an activity row and type 1 a survey or vote row; declaring both lets
				// the list recycle a convertView only into a row of the same type.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// A row is type 1 when isSurveyTopic or isVoteTopic is true, otherwise 0; for
				// example {"isVoteTopic":true} gives 1 and {"name":"x"} gives 0.
				JSONObject data = mListArr.optJSONObject(position);
				if (null != mListArr && data.has("isSurveyTopic") && data.optBoolean("isSurveyTopic")) {
					return 1;
				}else if(null != mListArr && data.has("isVoteTopic") && data.optBoolean("isVoteTopic")){
					return 1;
				}else{
					return 0;
				}
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int type = getItemViewType(position);
				ViewHolderActivity holdActivity = null;
				ViewHolderSurveyTopic holdSurvey = null;
				if(null == convertView){
					if (type == 0) {
						convertView = View.inflate(CommunityActivitiesListActivity.this, R.layout.listcell_activities, null);
						// The cell is inflated with no parent, so list layout params are set here
						// to give it full width and content height.
						android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
						convertView.setLayoutParams(params);
						holdActivity = new ViewHolderActivity();
						holdActivity.converView = convertView;
						convertView.setTag(holdActivity);
					}else if(type == 1){
						convertView = LayoutInflater.from(CommunityActivitiesListActivity.this).inflate(R.layout.listcell_surveytopic, null);
						holdSurvey = new ViewHolderSurveyTopic();
						holdSurvey.converView = convertView;
						convertView.setTag(holdSurvey);
					}
				}else{
					if (type == 0) {
						holdActivity = (ViewHolderActivity) convertView.getTag();
					}else if (type == 1) {
						holdSurvey = (ViewHolderSurveyTopic) convertView.getTag();
					}
				}
				// If the item is null, the view comes back unbound and keeps whatever a recycled
				// row last showed.
				JSONObject data = mListArr.optJSONObject(position);
				if (null != data) {
					switch (type) {
					case 0://活动
						TextView activities_title = (TextView) holdActivity.converView.findViewById(R.id.textview_title);
						activities_title.setText(data.optString("name"));
						TextView address  = (TextView) holdActivity.converView.findViewById(R.id.tv_address);
						address.setText(data.optString("address"));
						TextView date  = (TextView) holdActivity.converView.findViewById(R.id.tv_time);
						date.setText(Utils.getTimeQuantum(CommunityActivitiesListActivity.this,data.optLong("startTime",0), data.optLong("endTime", 0)));
						TextView date2 = (TextView) holdActivity.converView.findViewById(R.id.textview_date);
						date2.setText(Utils.getAlmostTimeDay(CommunityActivitiesListActivity.this, data.optLong("createDate")));
						
						// Fills the activitylist_personcount format with the applicants and
						// maxNumber strings, each "0" when absent, and Utils.getActivityNum then
						// receives the applicants count separately.
						String personcount = String.format(getResources().getString(R.string.activitylist_personcount), data.optString("applicants","0"),data.optString("maxNumber", "0"));
						TextView personcount2 = (TextView) holdActivity.converView.findViewById(R.id.textview_personcount);
						personcount2.setText(Utils.getActivityNum(personcount,data.optString("applicants","0") ));
						//活动进行状态判断
						switch (data.optInt("startStatus", 0)) {
						case 0://未开始
							holdActivity.converView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_going);
							((TextView) holdActivity.converView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 233, 78, 81));
							((TextView) holdActivity.converView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_unstart));
							break;

						case 1:
							holdActivity.converView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_going);
							((TextView) holdActivity.converView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 233, 78, 81));
							((TextView) holdActivity.converView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_going));
							break;
						case 2:
							holdActivity.converView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_finish);
							((TextView) holdActivity.converView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 190, 190, 190));
							((TextView) holdActivity.converView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_finish));
							break;
						case 8://被终止
							holdActivity.converView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_finish);
							((TextView) holdActivity.converView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 190, 190, 190));
							((TextView) holdActivity.converView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_aborted));
							break;
						}
						break;
					case 1://问卷/投票
						TextView descrip = (TextView)holdSurvey.converView.findViewById(R.id.textview);
						descrip.setText(data.optString("description"));
						break;
					}
				}
				return convertView;
			}
		
			@Override
			public int getCount() {
				// Gives 0 rows before the first page has loaded or when it came back empty.
				if (null != mListArr && mListArr.length() > 0) {
					return mListArr.length();
				}else{
					return 0;
				}
			}
		};
	}

	@Override
	public void getHeaderView() {
		
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the list header, so the data index is one less. For the header, index -1
		// gives null and the tap does nothing, as it does before any rows have loaded.
		JSONObject  data = mListArr == null ? null : mListArr.optJSONObject(position -1);
		if (null != data) {
			// Surveys and votes need a logged-in user; without one the login screen opens and the
			// tap goes no further.
			if (data.has("isSurveyTopic") && data.optBoolean("isSurveyTopic")) {
				if (!(DataLoader.getInstance().isLogin())) {
					UIHelper.presentLoginActivity(this);
					return;
				}
				Intent intent = null;
				// A favoriteStatus of "6", as set by the Handler or sent by the server, routes to
				// the result screen.
				if (data.has("favoriteStatus") && data.optString("favoriteStatus").equalsIgnoreCase("6")) {
					//已收藏
					intent = new Intent(CommunityActivitiesListActivity.this, SurveyTopicResultActivity.class);
				}else{
					//未收藏
					intent = new Intent(CommunityActivitiesListActivity.this, SurveyTopicActivity.class);
				}
				intent.putExtra("id", data.optString("id"));
				intent.putExtra("resouceType", 3);
				startActivity(intent);
				UmengStatHandler.getInstance().statEventVisit(this, "Survey_",data.optString("id"));//友盟问卷调查访问统计
			}else if (data.has("isVoteTopic") && data.optBoolean("isVoteTopic")) {
				if (!(DataLoader.getInstance().isLogin())) {
					UIHelper.presentLoginActivity(this);
					return;
				}
				Intent intent = new Intent(this, VoteActivity.class);
				// The vote screen gets favoriteStatus as an int, 0 when absent, while the survey
				// branch compares it as a string.
				intent.putExtra("favoriteStatus", data.optInt("favoriteStatus",0));
				intent.putExtra("id", data.optString("id"));
				intent.putExtra("resouceType", 3);
				startActivity(intent);
			}else{
				// Any row that is neither a survey nor a vote opens the activity detail screen.
				Intent intent = new Intent(CommunityActivitiesListActivity.this, ActivityDetailsActivity.class);
				intent.putExtra("id", data.optString("id"));
				startActivity(intent);
			}
		}
	}
	@Override
	public void OnRefreshListener() {
		// A refresh starts again at page 1. mIsReadMore is cleared, so the result replaces the
		// list.
		mPageNo = 1;
		mIsReadMore = false;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("communityId", getIntent().getStringExtra("id"));
		params.put("pageNo", mPageNo);
		// Pages hold 20 items; the same parameters are sent by OnRemoreListener with only pageNo
		// differing.
		params.put("pageSize", 20);
		params.put("name", "");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ActivityListActivities, params, this);
	}

	@Override
	public void OnRemoreListener() {
		// The page number rises before the request is sent; taskFinished lowers it again if the
		// request fails.
		mPageNo++;
		mIsReadMore  = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("communityId", getIntent().getStringExtra("id"));
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		params.put("name", "");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ActivityListActivities, params, this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the Handler added in onCreate.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}
	@Override
    public void taskFinished(TaskType taskType, Object result,
            boolean onCache) {
        // The pull indicator is completed before any early return, so it stops even on a null or
        // error result.
        super.taskFinished(taskType, result, onCache);
        if (null !=  mListView) {
			 mListView.complete();
		}
        // A null result leaves the list and the load-more state unchanged.
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
        	// A failed load-more gives its page back, so the next one asks for the same page.
        	if (mIsReadMore) {
        		mIsReadMore = false;
        		mPageNo--;
        	}
        	Toast.makeText(this,
					((Error) result).getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
        }
        
        switch (taskType) {
	        case TaskOrMethod_ActivityListActivities:
	        	if (result instanceof JSONObject) {
					JSONObject object = (JSONObject) result;
					if (object.has("items")) {
						JSONArray arr  = object.optJSONArray("items");
						// Load-more is enabled only when the page returned more than 10 items; for
						// example 15 items enables it and 10 disables it.
						if (null != arr && arr.length() > 10) {
							mListView.setRemoreable(true);
						}else{
							mListView.setRemoreable(false);
						}
						if(mIsReadMore){
							mIsReadMore = false;
							// Appends the new page to the rows already shown and clears the flag
							// so the next result is treated as a refresh.
							mListArr = DataLoader.getInstance().joinJSONArray(mListArr,arr);
							}else{
								mListArr = arr;
							}
					}else{
						// A response without items turns off load-more but keeps the current rows.
						mListView.setRemoreable(false);
					}
				}else{
					mListView.setRemoreable(false);
				}
	        	if (null != mListAdapter) {
					mListAdapter.notifyDataSetChanged();
				}
	        	break;
        }
    }
	
	/**
	 * The holders keep only the row's root view, so every bind looks up its child views again with
	 * findViewById.
	 */
	class ViewHolderActivity{
		View converView;
	}
	
	class ViewHolderSurveyTopic{
		View converView;
	}
}
