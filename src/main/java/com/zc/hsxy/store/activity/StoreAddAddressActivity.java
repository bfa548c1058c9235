/*
 * Collects a new delivery address and saves it through DataLoader. onCreate binds the form and
 * requests the building list; whether the stored campus code is sent depends on the "fromAccount"
 * extra. taskFinished fills data_list from the reply's "list" array, and the building picker
 * offers those names. The save button checks the name, the phone and the building in turn before
 * sending the save task. On success it sends event 19 and closes. mark holds "1" or "0" from the
 * default-address checkbox and goes out with the save.
 */
package com.zc.hsxy.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.ToastUtils;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增收货地址页面
 *
 */
public class StoreAddAddressActivity extends BaseActivity {
    private EditText contacter_name; //联系人姓名
    private EditText contacter_phone; //联系人电话
    private EditText contacter_code; //联系人邮政编码
    private EditText contacter_detail_address; //联系人详细地址
    private String city;
    private String province;
    private String mark;
    private CheckBox mAddDefaultAddress;
    /**
     * Building names taken from the building-list reply; both the build row and the picker need it
     * to be non-empty.
     */
    private List<String> data_list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_add_new_address);
        setTitleText(getResources().getString(
                R.string.add_new_address));
        initView();
        // The dialog opens before the building request, and taskFinished removes it when the reply
        // arrives.
        showDialogCustom(1001);
        // Only an explicit fromAccount of true sends the request with no parameters; a false value
        // or a missing extra sends the campus code.
        if (getIntent() != null && getIntent().hasExtra("fromAccount")) {
            if (getIntent().getBooleanExtra("fromAccount", false)) {
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressGetBuildingList, null, StoreAddAddressActivity.this);
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("campusCode", SharedPreferenceHandler.getCampusCode(mContext));
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressGetBuildingList, map, StoreAddAddressActivity.this);
            }
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("campusCode", SharedPreferenceHandler.getCampusCode(mContext));
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressGetBuildingList, map, StoreAddAddressActivity.this);
        }
    }

    private void initView() {
        // mark starts as "1" because the checkbox is checked below, and the listener keeps the two
        // in step after that.
        mark = "1";
        findViewById(R.id.build).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow shows ico_arrows_s while the picker is open; both the select and the
                // cancel listeners set it back to ico_arrows_x.
                findViewById(R.id.image_build).setBackgroundResource(
                        R.drawable.ico_arrows_s);
                // data_list is empty until the building reply has arrived, so an early tap only
                // shows a toast.
                if (data_list.size() > 0) {
                    showPopUpWindows();
                } else {
                    ToastUtils.showShort("楼栋数据为空");
                }
            }
        });
        contacter_name = (EditText) findViewById(R.id.address_contacter_name);
        contacter_phone = (EditText) findViewById(R.id.address_contacter_phone);
        contacter_detail_address = (EditText) findViewById(R.id.address_contacter_detail_address);
        mAddDefaultAddress = (CheckBox) findViewById(R.id.address_check);
        mAddDefaultAddress.setChecked(true);
        mAddDefaultAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mark = (isChecked) ? "1" : "0";
            }
        });
        findViewById(R.id.store_save_address).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The checks run in order and stop at the first failure: name, phone
                        // present, phone format, then building text. The detail address may be
                        // empty.
                        if (Utils.isTextEmpty(contacter_name.getText().toString())) {
                            Toast.makeText(
                                    mContext,
                                    "请输入收货人姓名",
                                    Toast.LENGTH_SHORT).show();
                        } else if (Utils.isTextEmpty(contacter_phone.getText()
                                .toString())) {
                            Toast.makeText(mContext, "请输入联系电话",
                                    Toast.LENGTH_SHORT).show();
                        } else if (!Utils.isMobileNO(contacter_phone.getText().toString())) {
                            Toast.makeText(mContext, R.string.login_register_phone_valid, Toast.LENGTH_SHORT).show();
                        } else if (Utils.isTextEmpty(((TextView) findViewById(R.id.tv_build)).getText().toString())) {
                            Toast.makeText(mContext, "请输入楼栋", Toast.LENGTH_SHORT).show();
                        } else {
                            showDialogCustom(1001);
                            // The building is sent as the text in tv_build, which only the picker
                            // sets from data_list.
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressSaveUserAddress, DataLoader.getInstance().setSaveUserAddressTypeParams(
                                    contacter_name.getText().toString(), contacter_phone.getText().toString(), contacter_detail_address.getText().toString(), mark, ((TextView) findViewById(R.id.tv_build)).getText().toString()), StoreAddAddressActivity.this);
                        }
                    }
                });
    }

    private OptionsPopupWindow mOptionsPopup;

    private void showPopUpWindows() {
        if (data_list == null || data_list.size() == 0) {
            ToastUtils.showShort("数据为空");
            return;
        }
        // The popup is created once and reused, but its listeners and picker data are set again
        // every time it is shown.
        if (mOptionsPopup == null) {
            mOptionsPopup = new OptionsPopupWindow(mContext);
        }
        mOptionsPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the index into data_list, the only column given to the picker.
                findViewById(R.id.image_build).setBackgroundResource(
                        R.drawable.ico_arrows_x);
                ((TextView) findViewById(R.id.tv_build))
                        .setText(data_list.get(options1));
            }
        });
        mOptionsPopup.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {
            @Override
            public void onOptionsCancel() {
                findViewById(R.id.image_build).setBackgroundResource(
                        R.drawable.ico_arrows_x);
            }
        });
        mOptionsPopup.setPicker(data_list);
        // Each time the picker opens it starts at the first building, not at the last one chosen.
        mOptionsPopup.setSelectOptions(0);
        mOptionsPopup.showAtLocation((View) findViewById(R.id.tv_build), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // city and province change only on an OK result that carries data.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                city = data.getStringExtra("city").toString();
                province = data.getStringExtra("province").toString();
            }
        }
    }

    @Override
    public void taskFinished(TaskType type, Object result,
                             boolean isRefreshState) {
        super.taskFinished(type, result, isRefreshState);
        // The dialog is removed before any check, so it also closes on a null or Error result.
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(mContext, ((Error) result).getMessage(),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        switch (type) {
            case TaskOrMethod_UserAddressSaveUserAddress:
                if (result instanceof JSONObject) {
                    // Event 19 is sent with an empty Object payload before the success toast and
                    // finish.
                    EventManager.getInstance().sendMessage(19, new Object());
                    Toast.makeText(mContext, getResources().getString(R.string.personal_page_save_success), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case TaskOrMethod_UserAddressGetBuildingList: {
                // Starts empty, so a response without a "list" array adds no buildings.
                JSONArray array = new JSONArray();
                // This cast relies on the reply being a JSONObject; null and Error results have
                // already returned above.
                JSONObject obj = (JSONObject) result;
                if (obj.optJSONArray("list") != null) {
                    array = obj.optJSONArray("list");
                }

                // optString stores each entry as text, so a list ["A1", 3] gives the names "A1"
                // and "3".
                for (int i = 0; i < array.length(); i++) {
                    data_list.add(array.optString(i));
                }
                break;
            }
            default:
                break;
        }
    }
}
