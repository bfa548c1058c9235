/*
 * Shows the repair service home screen. It requests the home data once the layout is set up, turns
 * the JSON into a GetRepairHomeResultBean in taskSucceed, and showSubViewData fills in the current
 * work-order card with its progress bar plus a numbered FAQ list. mResultBean is passed on when
 * the user opens a dormitory or public repair form. The loading dialog opened in taskStarted is
 * closed in taskSucceed.
 */
package com.zc.hsxy.repair_moudel;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.InformationDetailsActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;
import com.zc.hsxy.repair_moudel.model.GetRepairHomeResultBean;
import com.zc.hsxy.repair_moudel.view.RepairStepView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修服务大厅
 */
public class RepairServiceActivity extends TaskActivity implements
		View.OnClickListener {
	private RepairStepView stepBar_v;
	
	private TextView currentOrderTitle_tv;
	private TextView currentOrderRoom_tv;
	private TextView currentOrderContent_tv;
	private RelativeLayout currentOrder_rl;
	private RelativeLayout noData_rl;
	private LinearLayout faq_ll;
	/**
	 * Assigned only in taskSucceed, so it stays null until a home request succeeds.
	 */
	private GetRepairHomeResultBean mResultBean;
	
	
	public static void StartRepairServiceActivity(Context mContext) {
		mContext.startActivity(new Intent(mContext, RepairServiceActivity.class));
	}
	
	
	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_repair_service);
		setTitleText(getString(R.string.repair_service));

		setupSubView();
		
		// 请求数据
		loadData();
	}
	
	private void loadData(){
		// Sent with no parameters. The response arrives in taskSucceed.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_Repair_Home, null, this);
	}
	
	private void setupSubView(){
		// 基础控件
		findViewById(R.id.rl_dormitory_repair).setOnClickListener(this);
		findViewById(R.id.rl_publish_repair).setOnClickListener(this);
		findViewById(R.id.fl_more).setOnClickListener(this);
		findViewById(R.id.fl_problem_more).setOnClickListener(this);
		
		// 当前工单Layout
		currentOrder_rl = (RelativeLayout) findViewById(R.id.ll_recordInfo);
		currentOrderTitle_tv = (TextView) findViewById(R.id.tvRepairTitle);
		currentOrderRoom_tv = (TextView) findViewById(R.id.tvRepairRoom);
		currentOrderContent_tv = (TextView) findViewById(R.id.tvRepairContent);
		stepBar_v = (RepairStepView) findViewById(R.id.stepBar);
		
		noData_rl = (RelativeLayout) findViewById(R.id.rl_noData);
		faq_ll = (LinearLayout) findViewById(R.id.faq_ll);
		
		
		String stepBar[] = getResources().getStringArray(R.array.repair_status);
		stepBar_v = (RepairStepView)findViewById(R.id.stepBar);
		getResources();
		// Green drawable and color mark the steps already reached, and gray and space color mark
		// the rest. The labels come from the repair_status array.
		stepBar_v.setStatusView(
				mContext,
				stepBar,
				mContext.getResources().getDrawable(
						R.drawable.shape_circle_green),
				mContext.getResources().getDrawable(
						R.drawable.shape_circle_gray),
				mContext.getResources().getColor(R.color.green),
				mContext.getResources().getColor(R.color.space_color),
				mContext.getResources().getColor(R.color.gray_333),
				mContext.getResources().getColor(R.color.space_color));
		// Placeholder step before data arrives. showSubViewData hides the bar and sets the real
		// step.
		stepBar_v.refreshStatus(2);
	}
	
	
	private void showSubViewData(GetRepairHomeResultBean resultBean){
		
		// 当前工单信息   
		currentOrder_rl.setVisibility(View.GONE);
		noData_rl.setVisibility(View.GONE);
		stepBar_v.setVisibility(View.GONE);
		final GetRepairHomeResultBean.RecordsBean recordsBean = resultBean.getRecords();
		if (recordsBean != null) {
			currentOrder_rl.setVisibility(View.VISIBLE);
			stepBar_v.setVisibility(View.VISIBLE);
			currentOrderTitle_tv.setText(Utils.noNullString(recordsBean.getFaultTitle()));
			currentOrderRoom_tv.setText(Utils.noNullString(recordsBean.getRoom()));
			currentOrderContent_tv.setText(String.format(getString(R.string.repair_question), Utils.noNullString(recordsBean.getFaultRemark())));
			// A non-numeric repair status makes parseInt throw NumberFormatException.
			int status = Integer.parseInt(recordsBean.getRepairStatus());
			int progerss =0;
			// Status maps to step as follows: 0–4 → 1, 5 → 2, 6 or 9 → 3. Status 8 shows the undo
			// marker and falls through to default, giving step 0 like any other value. For
			// example, status 5 refreshes the bar to step 2.
			switch(status){
			  case 0:
			  case 1:
			  case 2:
			  case 3:
			  case 4:progerss =1;break;
			  case 5:progerss =2;break;
			  case 6:
			  case 9:progerss =3;break;
			  case 8:
				  findViewById(R.id.undo_marker_tv).setVisibility(View.VISIBLE);			  
			  default:progerss =0;
			}
			
			stepBar_v.refreshStatus(progerss);

			// The card and the step bar both open the detail screen with the same record id.
			currentOrder_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//发送当前工单id进入报修工单详情         
					RepairOrderStudentActivity.StartRepairOrderStudentActivity(mContext, recordsBean.getId());
				}
			});
			
			stepBar_v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//发送当前工单id进入报修工单详情
					RepairOrderStudentActivity.StartRepairOrderStudentActivity(mContext, recordsBean.getId());
				}
			});
			
		}else{
			noData_rl.setVisibility(View.VISIBLE);
		}
		
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Leaves a 5 dp gap below each FAQ row. The same params object is reused for every row.
		params.bottomMargin = Utils.dipToPixels(mContext, 5);
		// 常见问题
		if (resultBean.getQa() != null && resultBean.getQa().size() > 0) {
			faq_ll.setVisibility(View.VISIBLE);
			for (int i = 0; i < resultBean.getQa().size(); i++) {
				final GetRepairHomeResultBean.QaBean qaBean = resultBean.getQa().get(i);
				TextView tv = new TextView(mContext);
				// Numbering starts at 1, so the third item shows "3." followed by its name.
				tv.setText((i + 1) + "."
						+ resultBean.getQa().get(i).getName());
				tv.setEnabled(true);
				tv.setTextColor(getResources().getColor(R.color.gray_333));
				tv.setTextSize(16);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								InformationDetailsActivity.class);
						intent.putExtra("id", qaBean.getId());
						// The value 4 is passed under this key name as written.
						intent.putExtra("resouceType", 4);
						startActivity(intent);
					}
				});
				faq_ll.addView(tv, params);
			}
		}
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_dormitory_repair:
			// 1 selects dormitory repair and 2 selects public repair. mResultBean may still be
			// null here.
			RepairApplyActivity.StartRepairApplyActivity(mContext, 1, mResultBean);
			break;
		case R.id.rl_publish_repair:
			RepairApplyActivity.StartRepairApplyActivity(mContext, 2,mResultBean);
			break;
		case R.id.fl_more:
			RepairListStudentActivity.startRepairListStudentActivity(mContext);
			break;
		case R.id.fl_problem_more:
			Intent intent2 = new Intent(RepairServiceActivity.this, OnlineConsultActivity.class);
			intent2.putExtra("resourceType", 14);
			intent2.putExtra("typeNum", DefineHandler.QAType_ZXBX);
			startActivity(intent2);
			break;
		}
	}

	@Override
	public void taskStarted(TaskType taskType) {
		super.taskStarted(taskType);
		showDialogCustom(1001);
	}

	@Override
	protected void taskSucceed(TaskType taskType, JSONObject result) {
		removeDialogCustom();
		// A response without "records" is not shown, so showSubViewData does not run for it.
		if(result!=null&&result.has("records")){
			// optJSONObject returns null when "records" is not an object, and String.valueOf turns
			// that into "null", which takes the Gson branch. Only an empty object takes the manual
			// branch.
			if(!String.valueOf(result.optJSONObject("records")).equals("{}")){
				mResultBean = new Gson().fromJson(String.valueOf(result),GetRepairHomeResultBean.class);
			}else{
				
				try {
					// Built by hand when records is empty. Only qa, timeInfo, room and roomId are
					// copied, and records is left unset.
					mResultBean =new GetRepairHomeResultBean();
					List<GetRepairHomeResultBean.QaBean> qaList = new ArrayList<GetRepairHomeResultBean.QaBean>();
					// A missing "qa", or one that is not an array, leaves the list empty.
					JSONArray qaArray = result.optJSONArray("qa");
					for (int i = 0; qaArray != null && i < qaArray.length(); i++) {
						// getJSONObject throws when an element is not an object. That skips setQa
						// and the three setters after it, yet showSubViewData still runs with the
						// partly built bean.
						JSONObject qaObject =qaArray.getJSONObject(i);
						GetRepairHomeResultBean.QaBean qaBean = new GetRepairHomeResultBean.QaBean();
						qaBean.setId(qaObject.optString("id"));
						qaBean.setName(qaObject.optString("name"));
						qaList.add(qaBean);
					}
					
					mResultBean.setQa(qaList);
					
					mResultBean.setTimeInfo(result.optString("timeInfo"));
					mResultBean.setRoom(result.optString("room"));
					mResultBean.setRoomId(result.optString("roomId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			showSubViewData(mResultBean);
		}
	}

}
