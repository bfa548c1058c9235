/*
 * Runs parent verification: the user enters a parent name, picks a relation from a popup list, and
 * enters a student name and student number. The inputs are checked in that order. They are then
 * sent as one Gson JSON string under "data" with userType 3 and the stored user id. taskFinished
 * closes the loading dialog for every reply. On success it shows the server message, and Confirm
 * returns RESULT_OK.
 */
package com.zc.hsxy.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priledor.OrgDepartPopupView;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 家长认证
 */

public class IdentifyParentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_parent);
        setTitleText(R.string.identify_parent);

        // The relation labels come from R.array.relation. The popup shows them, and its position
        // indexes this same array.
        mRelationStrList = getResources().getStringArray(R.array.relation);
    }

    String[] mRelationStrList;
    /**
     * 0 means no relation has been picked yet; otherwise it holds the popup position plus 1.
     */
    int mRelationType = 0;

    public void onPopupClcik(View v) {

        OrgDepartPopupView popupView = new OrgDepartPopupView(mContext);
        popupView.setDataStrList(mRelationStrList);
        popupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The value is set before the label lookup, so choosing the first entry
                    // (position 0) stores 1 even if the lookup throws.
                    mRelationType = position + 1;
                    ((TextView) findViewById(R.id.tv_relation)).setText(mRelationStrList[position]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The popup is anchored to the view that was tapped.
        popupView.showPopup(v);
    }

    /**
     * 认证
     *
     * @param v
     */
    public void onIdentifyClick(View v) {
        String xmParent = ((EditText) findViewById(R.id.edt_xm_parent)).getText().toString();
        if (Utils.isTextEmpty(xmParent)) {
            Toast.makeText(mContext, R.string.identify_xm_parent_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        // A relation counts as missing until an item has been picked from the popup.
        if (mRelationType == 0) {
            Toast.makeText(mContext, R.string.identify_relation_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        String xmStudent = ((EditText) findViewById(R.id.edt_xm_student)).getText().toString();
        if (Utils.isTextEmpty(xmStudent)) {
            Toast.makeText(mContext, R.string.identify_xm_student_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        String xh = ((EditText) findViewById(R.id.edt_xh)).getText().toString();
        if (Utils.isTextEmpty(xh)) {
            Toast.makeText(mContext, R.string.identify_student_xh_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog stays open until taskFinished removes it.
        showDialogCustom(1001);

        HashMap<String, Object> params = new HashMap<>();
        params.put("userType", 3);
        params.put("name", xmParent);
        params.put("relation", mRelationType);
        params.put("childName", xmStudent);
        params.put("xh", xh);

        params.put("userId", SharedPreferenceHandler.getXPSUserId(mContext));

        HashMap<String, Object> params2 = new HashMap<>();
        params2.put("data", new Gson().toJson(params));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyUserType, params2, this);

    }


    @Override
    public void taskFinished(TaskType caller, Object object, boolean previousRequestSuccess) {
        super.taskFinished(caller, object, previousRequestSuccess);
        // Removed first, so the dialog closes on null, on an error and on success alike.
        removeDialogCustom();

        if (object == null)
            return;

        // Errors only show their message, and the entered values stay in place for another try.
        if (object instanceof Error) {
            Toast.makeText(mContext, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (caller) {
            case TaskOrMethod_UserVerifyUserType:
                //更新用户信息
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
                // Confirm sets RESULT_OK before finishing, which lets IdentifySelectActivity2
                // close itself too.
                new AlertDialog.Builder(mContext)
                        .setMessage(((JSONObject) object).optString("msg"))
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .show();
                break;
        }

    }
}
