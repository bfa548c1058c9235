package com.zc.hsxy.repair_moudel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.Fragment.RepairListFragment;
import com.zc.hsxy.repair_moudel.adapter.RepairListAdapter;

import org.json.JSONObject;

/**
 * 学生的报修记录：RepairListFragment（学生身份），点击进入报修单详情
 */
public class RepairListStudentActivity extends BaseActivity {

	public static void startRepairListStudentActivity(Context context) {
		context.startActivity(new Intent(context, RepairListStudentActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_list_student);
		setTitleText(R.string.repair_record);
		String type = getIntent().getStringExtra("type");
		RepairListFragment fragment = new RepairListFragment();
		fragment.setupListParams(TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type), null, null,
				getResources().getStringArray(R.array.repair_order_status), 1);
		fragment.initStudentData(true);
		fragment.setListListener(new RepairListAdapter.RepairListListener() {
			@Override
			public void onRepairListItem(JSONObject object) {
				RepairOrderStudentActivity.StartRepairOrderStudentActivity(mContext, object.optString("id"));
			}

			@Override
			public void onMasterPress(JSONObject object) {
			}
		});
		getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
	}
}
