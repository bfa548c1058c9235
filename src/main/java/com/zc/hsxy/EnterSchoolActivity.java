/*
 * Shows the user's enrolment steps: onCreate shows a loading dialog and sends a single progress
 * request. When the items arrive, initListView builds a header with a progress bar and a
 * completed-of-total count, plus a list of steps that expand and collapse. mStatus stores each
 * row's expanded state by index so recycled rows keep what the user chose. When there are no
 * items, the online consult button is hidden.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 入学事宜
 * 
 */
public class EnterSchoolActivity extends BaseActivity {

	/** 入学事宜数据列表数据 */
	private JSONArray mDataArr = null;
	/** 入学事宜列表显示组件 */
	private PullToRefreshListView mListView = null;
	/** 列表适配器 */
	private ContentAdapter mAdapter = null;
	/** header 布局 */
	private RelativeLayout mHeaderLayout = null;
	/** 列表打开状态 */
	private HashMap<String, Boolean> mStatus = new HashMap<String, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_school);
		setTitleText(R.string.enter_school_title);
		// Dialog 1001 stays up until taskFinished removes it on a null result, an error or the
		// progress result.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolProgress, null, this);
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// With no items the list is not built and the online consult button is hidden instead.
		if (null != mDataArr && mDataArr.length() > 0) {
			mListView = (PullToRefreshListView) findViewById(R.id.enter_school_listview);
			// Counting in doubles makes the ratio below a floating-point division.
			double completed = 0;
			for (int i = 0; i < mDataArr.length(); i++) {
				if (mDataArr.optJSONObject(i).optBoolean("isComplete")) {
					completed++;
				}
			}
			double count = mDataArr.length();
			mHeaderLayout = (RelativeLayout) LayoutInflater.from(EnterSchoolActivity.this).inflate(R.layout.listcell_enter_school_header,null);
			View headerViewRed  = mHeaderLayout.findViewById(R.id.header_view_red);
			// The bar width is the percentage done, used as dp; for example 3 of 4 complete gives
			// 75, so the red bar is 75 dp wide and 4 of 4 gives 100 dp.
			int colorViewWidth = (int) (completed / count * 100);					
			int redWidth = Utils.dipToPixels(EnterSchoolActivity.this,colorViewWidth);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(redWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			headerViewRed.setLayoutParams(params);
			((TextView) mHeaderLayout.findViewById(R.id.header_text1)).setText((int) completed + "");
			((TextView) mHeaderLayout.findViewById(R.id.header_text3)).setText(mDataArr.length() + "");

			mListView.addHeaderView(mHeaderLayout);
			// The adapter reads mDataArr on each call instead of keeping a copy.
			mListView.setAdapter(mAdapter = new ContentAdapter() {
			
				@Override
				public int getCount() {
					if (null != mDataArr && mDataArr.length() > 0) {
						return mDataArr.length();
					}
					return 0;
				}
				
				@Override
				public View getView(final int index, View convertView, ViewGroup parent) {
					if (null == convertView) {
						convertView = View.inflate(EnterSchoolActivity.this,R.layout.listcell_enter_school_content, null);
					}
					final JSONObject item = mDataArr.optJSONObject(index);
					final LinearLayout contentTextView =(LinearLayout) convertView.findViewById(R.id.ist_item_content_layout);
					final View arrowView = convertView.findViewById(R.id.list_item_up_down);
					if (null != item) {
						// Completed steps start collapsed with the pack-up arrow, and pending
						// steps start expanded with the unfold arrow.
						if (item.optBoolean("isComplete")) {
							convertView.findViewById(R.id.list_item_status).setBackgroundResource(R.drawable.bg_list_item_statu_done);
							((TextView) convertView.findViewById(R.id.list_item_completed_text)).setText(R.string.enter_school_content_text1);
							((TextView) convertView.findViewById(R.id.list_item_completed_text)).setTextColor(Color.parseColor("#7fbf36"));
							contentTextView.setVisibility(View.GONE);
							arrowView.setBackgroundResource(R.drawable.arrow_pack_up2);
						}else{
							convertView.findViewById(R.id.list_item_status).setBackgroundResource(R.drawable.bg_list_item_statu);
							((TextView) convertView.findViewById(R.id.list_item_completed_text)).setText(R.string.enter_school_content_text2);
							((TextView) convertView.findViewById(R.id.list_item_completed_text)).setTextColor(Color.parseColor("#b6b6b6"));
							contentTextView.setVisibility(View.VISIBLE);
							arrowView.setBackgroundResource(R.drawable.arrow_unfold2);
						}
						((TextView) convertView.findViewById(R.id.list_item_text)).setText(item.optString("name"));
						((TextView) convertView.findViewById(R.id.list_item_content_text)).setText(item.optString("intro"));
					}
					// A state the user chose for this index, keyed by the index as a string,
					// overrides the default set above by completion.
					if (null != mStatus && mStatus.size() > 0 && mStatus.containsKey(index + "")) {
						if (mStatus.get(index + "") == true) {
							//展开
							contentTextView.setVisibility(View.VISIBLE);
							arrowView.setBackgroundResource(R.drawable.arrow_unfold2);//箭头
						}else{
							contentTextView.setVisibility(View.GONE);
							arrowView.setBackgroundResource(R.drawable.arrow_pack_up2);
						}
					}
					// The listener is set again on every bind so it holds this row's index and
					// views, not those from the row's last use.
					convertView.findViewById(R.id.list_item_layout).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Toggling goes by the content's current visibility, and the new state
							// is saved in mStatus so it survives recycling.
							switch (contentTextView.getVisibility()) {
							case View.VISIBLE:
								//折叠
								arrowView.setBackgroundResource(R.drawable.arrow_pack_up2);//箭头
								contentTextView.setVisibility(View.GONE);
								mStatus.put(index+"", false);
								break;
							case View.GONE:
								arrowView.setBackgroundResource(R.drawable.arrow_unfold2);
								contentTextView.setVisibility(View.VISIBLE);
								mStatus.put(index+"", true);
								break;
							}
						}
					});
					return convertView;
				}
			});
		}else{
			//隐藏咨询老师按钮
			((TextView) findViewById(R.id.enter_school_question_online_button)).setVisibility(View.GONE);
		}
	}

	/**
	 * 在线咨询
	 */
	public void onClickOnlineButton(View view) {
		Intent intent = new Intent(this, OnlineConsultActivity.class);
		startActivity(intent);
	}

	@Override
	public void taskFinished(TaskType taskType, Object object, boolean success) {
		super.taskFinished(taskType, object, success);
		// A null result only dismisses the dialog; nothing is shown.
		if (object == null) {
			removeDialogCustom(); 
			return;
		}
		if (object instanceof Error) {
			removeDialogCustom(); 
			Toast.makeText(this, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_EnrolProgress://入学事宜
			removeDialogCustom(); 
			if (object instanceof JSONObject) {
				JSONObject json = (JSONObject) object;
				if (json.has("items")) {
					mDataArr = json.optJSONArray("items");
					// The list is built from the new items first, then the adapter is told to
					// redraw.
					initListView();
					if (null != mAdapter) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}

}
