/*
 * Shows the student repair home screen: a status step bar and entries for the latest record and
 * the full record list. Tapping the latest-record row opens its order detail only when mRecords
 * holds an "id". The "more" entry opens the record list, and both screens are passed the "type"
 * extra this screen received. Task callbacks show the loading dialog when any task starts and,
 * when it ends, hide the dialog and toast any error or message result.
 */
package com.zc.hsxy.repair_moudel;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.view.RepairStepView;

import org.json.JSONObject;

/**
 * 报修主页面
 */
public class RepairHomeStudentActivity extends BaseActivity implements View.OnClickListener  {
	public String mType;//获取类型
	private RepairStepView mStepBar;
	private JSONObject mRecords;
	private  String roomId = "";
	private String room = "";
	/**
	 * Starts this screen without extras, so getStringExtra("type") in setupSubView returns null
	 * and that null is what gets passed on.
	 */
	public static void  repairHomeStudentActivity(BaseActivity baseActivity){
		baseActivity.startActivity(new Intent(baseActivity,RepairHomeStudentActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.repair_column));
		setContentView(R.layout.activity_repair_home_student);
		setupSubView();
		loadData();
	}

	private void setupSubView(){
		mType = getIntent().getStringExtra("type");
		findViewById(R.id.fl_more).setOnClickListener(this);
		findViewById(R.id.ll_recordInfo).setOnClickListener(this);
		//公共问题
		findViewById(R.id.fl_commonProble).setOnClickListener(this);
		// The step bar takes its labels from the repair_status array, green and gray circles for
		// reached and pending steps, and four colors.
		String[] strings = getResources().getStringArray(R.array.repair_status);
		mStepBar = (RepairStepView) findViewById(R.id.stepBar);
		Resources resources = getResources();
		mStepBar.setStatusView(RepairHomeStudentActivity.this, strings,
				resources.getDrawable(R.drawable.shape_circle_green),
				resources.getDrawable(R.drawable.shape_circle_gray),
				getResources().getColor(R.color.green2c),
				getResources().getColor(R.color.space_color),
				getResources().getColor(R.color.color33),
				getResources().getColor(R.color.space_color));
		// The step index is fixed here rather than taken from an order's data.
		mStepBar.refreshStatus(2);
		findViewById(R.id.all_view).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	switch (v.getId()){
		case R.id.ll_recordInfo:// 最新的一条记录
			// The row does nothing unless a record with an "id" has been stored; the detail screen
			// gets that id as "orderId" along with mType.
			if (mRecords != null && mRecords.has("id")) {
				Intent intent = new Intent(this,
						RepairOrderStudentActivity.class);
				intent.putExtra("orderId", mRecords.optString("id"));
				intent.putExtra("type", mType);
				startActivity(intent);
			}
			break;
		case R.id.fl_more:
			startActivity(new Intent(this,
					RepairListStudentActivity.class).putExtra("type", mType));
			break;
	}

	}

	@Override
	public void taskStarted(TaskType taskType) {
		super.taskStarted(taskType);
		// The same loading dialog is shown for every task this screen starts.
		showDialogCustom(1001);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result,
			boolean errorProgressDialog) {
		super.taskFinished(taskType, result, errorProgressDialog);
		removeDialogCustom();
		// A null result only hides the dialog. Error and Exception results show their message, a
		// String is shown as it is, and any other result type is ignored.
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
		} else if (result instanceof Exception) {
			Toast.makeText(this, ((Exception) result).getMessage(),
					Toast.LENGTH_SHORT).show();
		} else if (result instanceof String) {
			Toast.makeText(this, ((String) result), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void loadData() {
	}




}
