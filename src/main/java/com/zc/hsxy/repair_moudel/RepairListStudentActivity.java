/*
 * Hosts RepairListFragment and adapts it to the user's role, read from the userType extra. The
 * role sets the title, the tab labels and statuses passed to setupListParams, whether
 * initStudentData runs, and which detail screen an item tap opens. The optional type extra picks
 * the starting list.
 */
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
 * 报修单列表：RepairListFragment，extra userType 为身份（1 学生，默认；2 维修人员；3 报修管理员），
 * 点击进入该身份的报修单详情
 */
public class RepairListStudentActivity extends BaseActivity {

	/**
	 * No extras are set, so the screen opens with userType 1 and type 0.
	 */
	public static void startRepairListStudentActivity(Context context) {
		context.startActivity(new Intent(context, RepairListStudentActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_list_student);
		final int userType = getIntent().getIntExtra("userType", 1);
		// Any userType other than 1 or 2 gets the manager title, matching the manager branches
		// below.
		setTitleText(userType == 1 ? R.string.repair_record : userType == 2 ? R.string.repair_worker_orders : R.string.repair_manage_orders);
		String type = getIntent().getStringExtra("type");
		RepairListFragment fragment = new RepairListFragment();
		// The type extra is a string parsed to an int. Missing or empty gives 0, and non-numeric
		// text makes parseInt throw. Students get null tab arrays, and only staff and managers get
		// tab names and statuses.
		fragment.setupListParams(TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type),
				userType == 1 ? null : getResources().getStringArray(userType == 2 ? R.array.repair_worker_tabs : R.array.repair_manager_tabs),
				userType == 1 ? null : getResources().getStringArray(userType == 2 ? R.array.repair_worker_tab_status : R.array.repair_manager_tab_status),
				getResources().getStringArray(R.array.repair_order_status), userType);
		// Managers skip initStudentData. It receives true only for students and false for repair
		// staff.
		if (userType != 3) {
			fragment.initStudentData(userType == 1);
		}
		fragment.setListListener(new RepairListAdapter.RepairListListener() {
			@Override
			public void onRepairListItem(JSONObject object) {
				// Every role uses the item's id string, and managers also pass subType.
				String id = object.optString("id");
				if (userType == 2) {
					RepairOrderStaffActivity.StartRepairOrderStaffActivity(id, mContext);
				} else if (userType == 3) {
					RepairOrderManageActivity.StartRepairOrderManageActivity(id, object.optString("subType"), mContext);
				} else {
					RepairOrderStudentActivity.StartRepairOrderStudentActivity(mContext, id);
				}
			}

			@Override
			public void onMasterPress(JSONObject object) {
			}
		});
		// The fragment is added in onCreate, so the list parameters and listener are set before
		// the transaction runs.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
	}
}
