/*
 * Lets the user pick a building, then a floor or public location inside it, then type a room
 * number or a detail address, and returns the chosen id and address text to the caller as an
 * activity result. Each picker tap resets the lower selections, puts a request type into params
 * and calls loadDatas. taskFinished reads that same type back from params to decide which picker
 * to open, and the picker's confirm callback stores buildingID or floorID/roomID. The floor picker
 * opens only after a building id exists, and confirmClick accepts only once roomID is set.
 */
package com.zc.hsxy.repair_moudel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.OptionsPopWin;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.ToastUtils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 * 报修系统选择所在宿舍  
 */
public class RepairSelectDormActivity extends BaseActivity {

	/**
	 * Request code passed to startActivityForResult, and also reused as the loading dialog id in
	 * loadDatas.
	 */
	public static final int SELECT_DORM = 1001;
	// 这三个参数:表示选择宿舍楼栋的ID,宿舍宿舍楼栋层数ID,最终宿舍ID
	private String floorID = null;// 楼栋层数id
	private TextView tvBuilding, tvFloor;
	private EditText mEtAddress;
	private OptionsPopWin mOptionsPopup;
	/**
	 * Read from the "sort" extra with default 1. 1 means room repair and any other value means a
	 * public area, which changes the titles, the floor request type and the address rules.
	 */
	private int mSort;// 除了宿舍报修 都是宿舍公共区域类型
	private String buildingID = null;// 楼栋ID
	private String roomID = null;// 寝室ID
	/**
	 * Request parameters shared between the click handlers and taskFinished, which reads "type"
	 * back to learn which level was requested.
	 */
	private HashMap<String, Object> params;
	/**
	 * Becomes false only for a non-1 sort whose chosen floor option text contains "备注". It decides
	 * the hint, the keyboard type and the length check.
	 */
	private boolean isHouse = true;// 是否为寝室

	/**
	 * Opens the screen for a result under SELECT_DORM. The caller receives the roomID, address and
	 * totalAddress extras.
	 */
	public static void StartRepairSelectDormActivity(Activity mActivity, int sort) {
		Intent intent = new Intent(mActivity, RepairSelectDormActivity.class);
		intent.putExtra("sort", sort);
		mActivity.startActivityForResult(intent, SELECT_DORM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_select_dorm);
		mSort = getIntent().getIntExtra("sort", 1);
		init();

		initEvent();
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		params = new HashMap<String, Object>();
		tvBuilding = (TextView) findViewById(R.id.tv_dorm_building);
		tvFloor = (TextView) findViewById(R.id.tv_dorm_floor);
		mEtAddress = (EditText) findViewById(R.id.et_repair_address);
		if (mSort == 1) {
			setTitleText(R.string.dormSelectTitle);
			tvFloor.setHint("楼栋选择");
		} else {
			setTitleText(R.string.dormSelectPublicTitle);
			tvFloor.setHint("公共位置选择");
		}

	}

	/**
	 * 监听事件
	 */
	private void initEvent() {
		findViewById(R.id.ll_dorm_building).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Level 3 clears params and every id, so a building request carries only type "1".
				resetParamsAndUI(3);
				params.put("type", "1");
				findViewById(R.id.view_dorm_select_loudong).setBackgroundResource(R.drawable.loudong_ico_sanjiao_p);
				loadDatas();
			}
		});

		findViewById(R.id.ll_dorm_checkin_floor).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Floor options depend on the chosen building id.
				if (buildingID == null) {
					Toast.makeText(RepairSelectDormActivity.this, "请先选校区", Toast.LENGTH_SHORT).show();
					return;
				}
				resetParamsAndUI(2);
				// Room repair requests type "3" and public areas request "2". The picker treats
				// both as the final level.
				params.put("type", mSort == 1 ? "3" : "2");
				params.put("id", buildingID);
				findViewById(R.id.view_dorm_select_louceng).setBackgroundResource(R.drawable.loudong_ico_sanjiao_p);
				loadDatas();
			}
		});

	}

	/**
	 * 确定点击事件
	 * 
	 * @param view
	 */
	public void confirmClick(View view) {
		// roomID is set only after the second-level picker is confirmed.
		if (roomID == null) {
			Toast.makeText(this, "请先选择", Toast.LENGTH_SHORT).show();
			return;
		}
		String address = mEtAddress.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			ToastUtils.showShort(isHouse ? R.string.pls_input_house_number : R.string.pls_input_details_address);
			return;
		} else if (isHouse && (address.length() < 4 || address.length() > 7)) {
			ToastUtils.showShort(R.string.pls_input_right_house_number);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("roomID", roomID);
		// Built from the untrimmed text, so it can differ from the trimmed address extra.
		String totalAddress = tvBuilding.getText().toString() + tvFloor.getText().toString() + mEtAddress.getText().toString();
		intent.putExtra("address", address);
		intent.putExtra("totalAddress", totalAddress);

		setResult(RESULT_OK, intent);
		// The result is set before onBackPressed, so the caller sees RESULT_OK.
		onBackPressed();
	}

	/**
	 * 复位 参数重置 控件
	 * 
	 * @param index
	 */
	private void resetParamsAndUI(int index) {

		// Index 3 resets the building and every level below it. Index 2, which 3 also enters,
		// resets only the floor level and the room id. Params are cleared only for 3.
		if (index == 3) {
			tvBuilding.setText("");
			findViewById(R.id.view_dorm_select_loudong).setBackgroundResource(R.drawable.loudong_ico_sanjiao);

			params.clear();
			buildingID = null;
			floorID = null;
			roomID = null;
		}

		if (index >= 2) {
			tvFloor.setText("");
			findViewById(R.id.view_dorm_select_louceng).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
			floorID = null;
			roomID = null;
		}
	}

	/**
	 * 请求数据
	 */
	private void loadDatas() {
		showDialogCustom(SELECT_DORM);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DormitoryInfo, params, this);
	}

	// 弹出宿舍选择框
	private void showDormSelectWindow(List<String> list, int position, final String type, final JSONArray jsonArray) {
		mOptionsPopup = new OptionsPopWin(RepairSelectDormActivity.this, list, position);
		mOptionsPopup.setOnOptionsPopWinListener(new OptionsPopWin.OnOptionsPopWinListener() {

			@Override
			public void onSureClicke(String optionsResultString, int select1) {
				switch (type) {
				case "1":// 楼栋
					tvBuilding.setText(optionsResultString);

					JSONObject obj = jsonArray.optJSONObject(select1);
					buildingID = obj.optString("id");// 楼栋id
					findViewById(R.id.view_dorm_select_loudong).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
					break;

				case "2":// 层
				case "3":
					tvFloor.setText(optionsResultString);
					obj = jsonArray.optJSONObject(select1);
					floorID = obj.optString("id");// 楼栋层id

					// The second-level item id is the final id returned to the caller.
					roomID = floorID;
					findViewById(R.id.view_dorm_select_louceng).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
					if (mSort != 1 && optionsResultString.contains("备注")) {
						isHouse = false;
					} else {
						isHouse = true;
					}

					// 选择寝室需要限制输入
					if (isHouse) {
						mEtAddress.setHint(R.string.pls_input_house_number);
						mEtAddress.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else {
						mEtAddress.setHint(R.string.pls_input_details_address);
						mEtAddress.setInputType(InputType.TYPE_CLASS_TEXT);
					}

					// For public areas the address is cleared on each new choice, while room
					// repair keeps the typed text.
					if (mSort != 1) {// 公共位置只保留一次输入
						mEtAddress.setText("");
					}

					break;
				}
			}

			@Override
			public void onSelectListener(int isPlayingPosition) {

			}
		});
		mOptionsPopup.setOnCancelClickListener(new OptionsPopWin.CancelClickListener() {

			@Override
			public void onCancelClick() {
				// Cancel only restores the arrow icon, because the selections were already cleared
				// when the picker was requested.
				switch (type) {
				case "1":// 楼栋
					findViewById(R.id.view_dorm_select_loudong).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
					break;
				case "2":// 楼栋层数
				case "3":
					findViewById(R.id.view_dorm_select_louceng).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
					break;
				}
			}
		});
		mOptionsPopup.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 包装下json数据，使其适配
	 * 
	 * @param jsonArray
	 * @return
	 */
	private List<String> transfromJson(JSONArray jsonArray) {
		// Returns null for empty input. An element that is not an object yields an empty name, so
		// positions still line up with jsonArray.
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		JSONObject obj;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				obj = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				obj = new JSONObject();
			}
			list.add(obj.optString("name"));
		}
		return list;
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean success) {
		super.taskFinished(taskType, result, success);
		// The dialog is removed before any early return, so it does not stay up after a null or
		// Error result.
		removeDialogCustom();
		if (result == null) {
			return;
		} else if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_DormitoryInfo:
			JSONObject dataJSON = (JSONObject) result;
			if (dataJSON.has("items")) {
				JSONArray jsonArray = dataJSON.optJSONArray("items");
				if (jsonArray.length() == 0) {
					ToastUtils.showShort("数据为空");
				}
				List<String> list = transfromJson(jsonArray);
				int index = -1;
				// Maps the request type to a level: "1" → 0, "2" → 1, "3" → 2.
				switch ((String) params.get("type")) {
				case "1":// 楼栋

					index = 0;
					break;
				case "2":// 楼栋层数

					index = 1;
					break;
				case "3":// 寝室

					index = 2;

					break;
				}
				// 无数据时复位对应的选项
				switch (index) {
				case 0:
					// With no items the matching level is reset and no picker opens, so the null
					// list from transfromJson never reaches OptionsPopWin.
					if (jsonArray.length() == 0) {
						resetParamsAndUI(3);
						return;
					}
					break;
				case 1:
				case 2:
					if (jsonArray.length() == 0) {
						resetParamsAndUI(2);
						return;
					}
					break;
				}
				showDormSelectWindow(list, 0, (String) params.get("type"), jsonArray);
			}
			break;
		}
	}
}
