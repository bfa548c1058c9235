/*
 * Builds and submits a repair request. On start it fills the name and phone from the stored user
 * info and the room from the intent, then sends two requests: one for the repair classes and one
 * for the time slots. The first repair class is selected automatically and its id is used to
 * request that class's fault classes. Replies arrive in taskSucceed, where the shared field mType
 * decides which list a fault-type reply fills; onClick also writes mType to choose which picker
 * opens. After the form is checked, images may be uploaded through the base class, and then
 * startSend posts a JSON order built from the labels the user picked.
 */
package com.zc.hsxy.repair_moudel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.google.gson.Gson;
import com.priledor.photoalbum.Bimp;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.StaticGridView;
import com.util.ToastUtils;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.model.GetFaultTypeInfoResultBean;
import com.zc.hsxy.repair_moudel.model.GetRepairHomeResultBean;
import com.zc.hsxy.repair_moudel.model.GetSubmitOnlineRepairResultBean;
import com.zc.hsxy.repair_moudel.model.GetTimeResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求数据分两次的，(1) 先根据type获取维修分类（mRepairClassificationList），
 * 再将第一个分类的id传入获取故障分类（mFaultClassificationList）；
 * (2) 获取可选的维修时间段
 */
public class RepairApplyActivity extends UpLoadingImgActivity implements
		View.OnClickListener {
	/**
	 * 1 is dormitory repair and 2 is public (campus) repair.
	 */
	private int mSort;// 1 宿舍报修 2 校园报修
	/**
	 * Rebuilt from scratch on every startSend call, so no value from an earlier attempt is carried
	 * over.
	 */
	private JSONObject mSubmitObj;
	// View
	private TextView mTvName, mTvAddress, mTvRepairClassification,
			mTvFaultClassification, mTvTimeSelector,mTvExplain;
	private Button mBtnSubmit;
	private EditText mFaultTitle,mEtTel, mEtFaultDescription;
	private LinearLayout mLlAddress,mLlExplain;
	// 提交字段
	private String mDormitoryId, mAddress, mHandlerTime;
	/**
	 * Row containers for the three pickers; the visibility of mLlTimeSelection also decides
	 * whether a time is checked on submit and sent with the order.
	 */
	private RelativeLayout mLlRepairClassification,mLlFaultClassification,mLlTimeSelection;

	/**
	 * The bean is read back with getSerializableExtra and dereferenced in initData without a null
	 * check, so callers must pass a non-null, serializable GetRepairHomeResultBean.
	 */
	public static void StartRepairApplyActivity(Context mContext, int sort,
			GetRepairHomeResultBean repairHomeResultBean) {
		Intent intent = new Intent(mContext, RepairApplyActivity.class);
		intent.putExtra("sort", sort);
		intent.putExtra("repairHomeResultBean", repairHomeResultBean);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_apply);
		initView();
		initData();
	}

	@Override
	protected void setupLayoutSubview() {
	}

	/**
	 * 提交报修单
	 */
	@Override
	public void startSend() {
		mSubmitObj = new JSONObject();
		try {
			if (mUpLoadPathList != null && mUpLoadPathList.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < mUpLoadPathList.size(); i++) {
					array.put(mUpLoadPathList.get(i));
				}
				mSubmitObj.putOpt("imgs", array);
			}
			mSubmitObj.putOpt("phone", mEtTel.getText().toString().trim());
			mSubmitObj.putOpt("dormitoryId", mDormitoryId);
			mSubmitObj.putOpt("address", mAddress);
			mSubmitObj.putOpt("faultTitle", mFaultTitle.getText().toString().trim());
			mSubmitObj.putOpt("faultRemark", mEtFaultDescription.getText().toString().trim());
			mSubmitObj.putOpt("type", mSort);

			for (GetFaultTypeInfoResultBean.ItemsBean itemsBean: mFaultClassificationList) {
				if(itemsBean.getName().equals(mTvFaultClassification.getText().toString().trim())){
					mSubmitObj.putOpt("faultTypeId", itemsBean.getId());
					break;
				}
			}

			for (GetFaultTypeInfoResultBean.ItemsBean itemsBean2:mRepairClassificationList) {
				if(itemsBean2.getName().equals(mTvRepairClassification.getText().toString().trim())){
					mSubmitObj.putOpt("exigency",itemsBean2.getExigency() );
					break;
				}
			}

			if (mLlTimeSelection.getVisibility()==View.VISIBLE){
				mSubmitObj.putOpt("timeInterval", mTvTimeSelector.getText().toString().trim());
				mSubmitObj.putOpt("handlerTime", mHandlerTime);
			}

			mSubmitObj.putOpt("isFree", true);// 标识是否是免费的

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 提交反馈单
		showDialogCustom(1001);

		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_Submit_Online_Repair,
				DataLoader.getInstance().repairSubmitOnlineRepair(
						mSubmitObj.toString()), this);
	}

	private void initView() {
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mLlAddress = (LinearLayout) findViewById(R.id.ll_address);
		mEtTel = (EditText) findViewById(R.id.et_tel);

		mLlRepairClassification = (RelativeLayout) findViewById(R.id.ll_repair_classification);
		mLlFaultClassification = (RelativeLayout) findViewById(R.id.ll_fault_classification);
		mLlTimeSelection = (RelativeLayout) findViewById(R.id.ll_time_selection);

		mLlExplain = (LinearLayout) findViewById(R.id.ll_explain);
		mTvExplain = (TextView) findViewById(R.id.tv_explain);

		mTvRepairClassification = (TextView) findViewById(R.id.tv_repair_classification_value_id);
		mTvFaultClassification = (TextView) findViewById(R.id.tv_fault_classification_value_id);
		mTvTimeSelector = (TextView) findViewById(R.id.tv_time_selector_value_id);

		mFaultTitle = (EditText) findViewById(R.id.et_fault_title);
		mEtFaultDescription = (EditText) findViewById(R.id.et_fault_description);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);

		mGridView = (StaticGridView) findViewById(R.id.gv_Pics);

		mLlRepairClassification.setOnClickListener(this);
		mLlFaultClassification.setOnClickListener(this);
		mLlTimeSelection.setOnClickListener(this);

		mLlAddress.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	private void initData() {
		showDialogCustom(1001);
		setTitleText(getString(R.string.repair_apply));
		// Falls back to -1 when the extra is missing; the value is sent unchanged as "sort" and
		// "type" in later requests.
		mSort = getIntent().getIntExtra("sort", -1);// 1 宿舍报修 2 校园报修
		JSONObject userInfo = DataLoader.getInstance().getUserInfoObj();
		mTvName.setText(userInfo.optString("xm"));
		mEtTel.setText(userInfo.optString("phone"));
		GetRepairHomeResultBean homeResult = (GetRepairHomeResultBean) getIntent()
				.getSerializableExtra("repairHomeResultBean");
		// Only dormitory repair fills in the address here; for other sorts the address text stays
		// as laid out until a room is picked through ll_address and onActivityResult.
		if (mSort == 1) {
			mTvAddress.setText(homeResult.getRoom());
		}
		// Default room id for the order, replaced when the user picks a room in
		// RepairSelectDormActivity.
		mDormitoryId = homeResult.getRoomId();
		// 上传图片
		mLlExplain.setVisibility(View.GONE);
		mUploadingResourceType = "105";// 上传对象类型
		mAdapter = new GridAdapter(mContext);
		// The image grid accepts at most three pictures, shown in three columns.
		mAdapter.setImgMaxSize(3);
		mAdapter.setColums(3);
		mAdapter.update();
		initStaticGridView();
		// The two requests run in parallel; each shows dialog 1001, and whichever reply arrives
		// takes the dialog down.
		loadRepairClassType(null);
		getTime();
	}

	private List<GetFaultTypeInfoResultBean.ItemsBean> mFaultClassificationList,
			mRepairClassificationList;
	/**
	 * Also works as routing state: a fault-type reply is stored as repair classes only while this
	 * is 1; with any other value it is stored as fault classes.
	 */
	private int mType = 1;// 1为修理分类 2为故障分类 3为故障时段 默认为1
	private List<GetTimeResultBean.ItemsBean> mTimeList;
	private OptionsPopupWindow mOptionsPopup;

	/**
	 * 获取维修分类；传入classId时获取该维修分类下的故障分类
	 *
	 * @param classId
	 */
	private void loadRepairClassType(String classId) {
		// Request parameters are type (mType), sort (mSort), and id only when classId is given, so
		// a null classId asks for the top-level repair classes.
		HashMap<String, Object> ps = new HashMap<String, Object>();
		ps.put("type", mType);
		ps.put("sort", mSort);// 维修类型 1 宿舍 2 公共
		if (classId != null) {
			ps.put("id", classId);
		}
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_Fault_Type_Info, ps, this);
	}

	private void getTime() {
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_Get_Time,
						null ,this);
	}

	/**
	 * 成功返回
	 */
	@Override
	protected void taskSucceed(TaskType taskType, JSONObject object) {
		if (object != null) {
			switch (taskType) {
				case TaskOrMethod_Fault_Type_Info:
					// The JSONObject is turned back into a string so that Gson can map it onto the
					// bean.
					GetFaultTypeInfoResultBean faultTypeInfoResultBean = new Gson().fromJson(String.valueOf(object), GetFaultTypeInfoResultBean.class);
					if (mType == 1) {// 获取修理分类
						if (mRepairClassificationList == null) {
							mRepairClassificationList = new ArrayList<GetFaultTypeInfoResultBean.ItemsBean>();
						}
						mRepairClassificationList.clear();
						mRepairClassificationList.addAll(faultTypeInfoResultBean.getItems());
						if (mRepairClassificationList.size() > 0) {
							// Switched before the chained request so that its reply goes to the
							// fault branch. Example: items [A(id "7"), B] sets the label to A and
							// requests faults with id "7".
							mType = 2;
							GetFaultTypeInfoResultBean.ItemsBean itemsBean = mRepairClassificationList.get(0);
							mTvRepairClassification.setText(itemsBean.getName());
							// An exigency of "2" hides the time row, which both skips the time
							// check in onClick and leaves timeInterval and handlerTime out of the
							// order.
							mLlTimeSelection.setVisibility(itemsBean.getExigency().equals("2") ? View.GONE : View.VISIBLE);
							loadRepairClassType(itemsBean.getId());
						} else {
							removeDialogCustom();
						}
					} else {// fault
						removeDialogCustom();
						if (mFaultClassificationList == null) {
							mFaultClassificationList = new ArrayList<GetFaultTypeInfoResultBean.ItemsBean>();
						}
						mFaultClassificationList.clear();
						mFaultClassificationList.addAll(faultTypeInfoResultBean.getItems());
						// The first fault is chosen only once the repair label no longer shows the
						// placeholder, so picking a new repair class also resets the fault label
						// to that class's first fault.
						if (!mTvRepairClassification.getText().toString()
								.equals(getString(R.string.repair_classification))) {// 如果选择过维修类型，则刷新故障类型
							if (mFaultClassificationList != null && mFaultClassificationList.size() > 0)
								mTvFaultClassification.setText(mFaultClassificationList.get(0).getName());
						}
					}
					break;
				case TaskOrMethod_Get_Time:
					removeDialogCustom();
					GetTimeResultBean getTimeResultBean = new Gson().fromJson(String.valueOf(object), GetTimeResultBean.class);
				// Stored from the time reply and sent with the order only while the time row is
				// visible.
				mHandlerTime=		getTimeResultBean.getHandlerTime();
					if (mTimeList == null) {
						mTimeList = new ArrayList<GetTimeResultBean.ItemsBean>();
					}
					mTimeList.clear();
					mTimeList.addAll(getTimeResultBean.getItems());
					break;
				case TaskOrMethod_Submit_Online_Repair:
					removeDialogCustom();
					GetSubmitOnlineRepairResultBean submitOnlineRepairResultBean = new Gson().fromJson(String.valueOf(object),
							GetSubmitOnlineRepairResultBean.class);
					// Only a result of "1" counts as success: it shows a toast, opens the new
					// order's detail screen by its id, and closes this form. Any other result
					// leaves the form open.
					if(submitOnlineRepairResultBean.getResult().equals("1")){
						Toast.makeText(RepairApplyActivity.this, R.string.vote_commit_success, Toast.LENGTH_SHORT).show();
						RepairOrderStudentActivity.StartRepairOrderStudentActivity(mContext,String.valueOf(submitOnlineRepairResultBean.getId()));
						finish();
					}
					break;
			}
		} else {
			// A null reply only takes down the loading dialog; no list is touched.
			removeDialogCustom();
		}
	}

	/**
	 * 弹出选择窗口：1 维修分类 2 故障分类 3 时间段
	 */
	private void showDormSelectWindow(final int type) {
		// All three lists must be loaded before any picker can open, whatever the type. They are
		// checked in the order repair, fault, time; the first empty one is requested again and the
		// method returns without a popup, so the user has to tap again.
		final List<String> repairPlistValue = new ArrayList<String>();// 维修分类名称
		if (mRepairClassificationList != null
				&& mRepairClassificationList.size() > 0) {
			for (GetFaultTypeInfoResultBean.ItemsBean bean: mRepairClassificationList) {
				repairPlistValue.add(bean.getName());
			}
		} else { // 如果还没有获取到前面的数据，则再次获取
			// Reset so that the reloaded reply is stored as repair classes rather than fault
			// classes.
			mType = 1;
			loadRepairClassType(null);
			return;
		}

		final List<String> plistValue = new ArrayList<String>();// 故障分类名称
		if (mFaultClassificationList != null
				&& mFaultClassificationList.size() > 0) {
			for (GetFaultTypeInfoResultBean.ItemsBean bean: mFaultClassificationList) {
				plistValue.add(bean.getName());
			}
		} else { // 如果还没有获取到前面的数据，则再次获取
			// Fault classes are requested again for the first repair class, not for the one
			// currently shown.
			GetFaultTypeInfoResultBean.ItemsBean itemsBean = mRepairClassificationList.get(0);
			showDialogCustom(1001);
			loadRepairClassType(itemsBean.getId());
			return;
		}

		final List<String> timeValue = new ArrayList<String>();// 时间
		if (mTimeList != null
				&& mTimeList.size() > 0) {
			for (GetTimeResultBean.ItemsBean bean: mTimeList) {
				timeValue.add(bean.getTime());
			}
		} else { // 如果还没有获取到前面的数据，则再次获取
			getTime();
			return;
		}
		
		// One popup is reused, but its picker data and listeners are replaced on each call, so
		// they always refer to this call's type and name lists.
		if (mOptionsPopup == null) {
			mOptionsPopup = new OptionsPopupWindow(mContext);
		}
		if (type == 1) {// 获取维修详细分类
			if(repairPlistValue.size() ==0){
				ToastUtils.showShort("数据为空");
				return;
			}
			mOptionsPopup.setPicker(repairPlistValue);
		} else if (type == 2) {
			if(plistValue.size() ==0){
				ToastUtils.showShort("数据为空");
				return;
			}
			mOptionsPopup.setPicker(plistValue);
		} else  {
			if(timeValue.size() ==0){
				ToastUtils.showShort("数据为空");
				return;
			}
			mOptionsPopup.setPicker(timeValue);
		} 
		// Each time the popup opens, the wheel starts at the first entry, not at the current
		// choice.
		mOptionsPopup.setSelectOptions(0);// 滚动至第一个
		mOptionsPopup.setOnoptionsSelectListener((options1, option2, options3) -> {
				if (type == 1) {// 获取维修详细分类
					// options1 indexes both the bean list and the name list, which were built in
					// the same order.
					GetFaultTypeInfoResultBean.ItemsBean repairClass = mRepairClassificationList.get(options1);
					mTvRepairClassification.setText(repairPlistValue.get(options1));
					// A new repair class reloads its fault classes; when the reply arrives, the
					// fault label is set to the new class's first fault.
					if (repairClass.getId() != null) {
						mType = 2;
						showDialogCustom(1001);
						loadRepairClassType(repairClass.getId());
					}
					mLlTimeSelection.setVisibility(repairClass.getExigency().equals("2") ? View.GONE : View.VISIBLE);

				} else if (type == 2) {
					mTvFaultClassification.setText(plistValue.get(options1));
				} else {
					mTvTimeSelector.setText(timeValue.get(options1));
				}
				mOptionsPopup.dismiss();
		});
		mOptionsPopup.setOnOptionsCancelListener(() -> mOptionsPopup.dismiss());
		mOptionsPopup.showAtLocation(
				((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
				Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a successful result from the room picker that carries data. The picked room
		// replaces the default mDormitoryId, and mAddress is set only here.
		if (resultCode == Activity.RESULT_OK && requestCode == RepairSelectDormActivity.SELECT_DORM && data != null) {
			mAddress = data.getStringExtra("address");
			mTvAddress.setText(data.getStringExtra("totalAddress"));
			mDormitoryId = data.getStringExtra("roomID");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_address:
				RepairSelectDormActivity.StartRepairSelectDormActivity(this,mSort);
				break;
			case R.id.ll_repair_classification://选择维修类型的同时变换故障类型
				// mType is set before the picker opens both to tell showDormSelectWindow which
				// list to show and so that any reload it starts goes to the right branch.
				mType = 1;
				showDormSelectWindow(mType);
				break;
			case R.id.ll_fault_classification:
				mType = 2;
				showDormSelectWindow(mType);
				break;
			case R.id.ll_time_selection:
				mType = 3;
				showDormSelectWindow(mType);
				break;
			case R.id.btn_submit:// 提交
				// Checks run in this order: phone, address, repair class, fault class, time (only
				// if its row is visible), description, images. The first one that fails shows a
				// toast and stops.
				if (TextUtils.isEmpty(mEtTel.getText().toString().trim())) {
					Toast.makeText(mContext, R.string.please_input_tel,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(mTvAddress.getText().toString().trim())) {
					Toast.makeText(mContext, R.string.please_select_address,
							Toast.LENGTH_SHORT).show();
					return;
				}
					// The two class labels count as unset while they still equal their placeholder
					// strings.
					if (mTvRepairClassification.getText().toString().equals(getString(R.string.repair_classification))){
					Toast.makeText(mContext,R.string.pelase_choose_repair_classification,Toast.LENGTH_SHORT).show();
						return;
						}
				if (mTvFaultClassification.getText().toString().equals(getString(R.string.fault_classification))){
					Toast.makeText(mContext,R.string.pelase_choose_fault_classification,Toast.LENGTH_SHORT).show();
						return;
				}
				if (TextUtils.isEmpty(mTvTimeSelector.getText().toString().trim())
						&& mLlTimeSelection.getVisibility()==View.VISIBLE) {
					Toast.makeText(mContext, R.string.please_selector_time,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(mEtFaultDescription.getText().toString()
						.trim())) {
					Toast.makeText(mContext, R.string.please_input_fault_message,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 上传
				if (Bimp.base64Arr == null || Bimp.base64Arr.size() == 0) {
					Toast.makeText(mContext, R.string.please_upload_pic,
							Toast.LENGTH_SHORT).show();
					return;
				}else if (Bimp.base64Arr != null
						&& Bimp.base64Arr.size() > mUpLoadPathList.size()) {
					// There are more selected images than uploaded paths, so after the user
					// confirms, the images go through startUpload instead of straight to
					// startSend.
					Utils.showTipsDialog(mContext,getString(R.string.friendly_tip),getString(R.string.repair_friendly_tip_content),
							getString(R.string.cancel), getString(R.string.yes),
							null, () -> {
									showDialogCustom(1001);
									startUpload();
							});
				} else {
					// Every selected image already has an uploaded path, so after the user
					// confirms, the order is sent directly.
					Utils.showTipsDialog(mContext,getString(R.string.friendly_tip),getString(R.string.repair_friendly_tip_content),
							getString(R.string.cancel), getString(R.string.yes),
							null, () -> {
									showDialogCustom(1001);
									startSend();
							});
				}
				break;
		}
	}


}
