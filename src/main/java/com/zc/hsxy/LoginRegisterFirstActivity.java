/*
 * First registration step: the user picks an identity tab and enters a name and a card or phone
 * number, and the pair is sent as a register request with sign 1. The tab adapter draws selected
 * and unselected tabs from the identity string array. The selection listener keeps mType, the
 * number field's hint and the QA link in step with the chosen tab. onTipBtnClick validates the
 * input, shows the custom dialog and starts the task; taskFinished removes that dialog, reports
 * errors and, on a JSON reply, opens the second step with the returned id and, for type 2, the
 * entered phone.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.TabBarView;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRegisterFirstActivity extends BaseActivity {
    /**
     * Request code used when taskFinished launches the second step through startActivityForResult.
     */
    public static int REQUEST_CODE_STEP = 1001;
    /**
     * Identity type sent as the "type" parameter: the tab position plus one, so 1 for the first
     * tab and 2 for the second. A value of 2 also switches the number field to phone validation.
     */
    int mType = 1;
    TabBarView mTabBarView;
    /**
     * Tab labels from R.array.identity; the array length sets the tab count and each index labels
     * one tab.
     */
    String[] mTabNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PlatformApp) getApplication()).addActivity(this);
        setContentView(R.layout.activity_login_register_first);
        setTitleText(R.string.login_welcome);

        mTabNames = getResources().getStringArray(R.array.identity);
        mTabBarView = (TabBarView) findViewById(R.id.layout_tabbar);
        mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
            @Override
            public View getSeletedView(int position, View convertView) {
                // A tab item is inflated only when no view is passed in for reuse. The selected
                // and unselected builders share one layout, so either can restyle a view the other
                // built.
                if (convertView == null) {
                    convertView = View.inflate(mContext,
                            R.layout.view_register_tab_item, null);
                }
                // Position 0 gets the first pressed background and every later position gets the
                // second, with white text over it.
                convertView
                        .setBackgroundResource(position == 0 ? R.drawable.bg_register_first_tab1_p
                                : R.drawable.bg_register_first_tab2_p);
                ((TextView) convertView.findViewById(R.id.textview_identity))
                        .setText(mTabNames[position]);
                ((TextView) convertView.findViewById(R.id.textview_identity))
                        .setTextColor(Color.parseColor("#ffffff"));
                return convertView;
            }

            @Override
            public View getNOSeletedView(int position, View convertView) {
                if (convertView == null) {
                    convertView = View.inflate(mContext,
                            R.layout.view_register_tab_item, null);
                }
                // Setting background resource 0 clears any pressed drawable that a reused selected
                // view may still carry; the label then takes the red text color.
                convertView.setBackgroundResource(0);
                ((TextView) convertView.findViewById(R.id.textview_identity))
                        .setText(mTabNames[position]);
                ((TextView) convertView.findViewById(R.id.textview_identity))
                        .setTextColor(Color.parseColor("#de504f"));
                return convertView;
            }

            @Override
            public int getCount() {
                return mTabNames.length;
            }
        });
        mTabBarView
                .setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

                    @Override
                    public void onItemSelected(int position) {
                        // Example: tapping the second tab (position 1) sets mType to 2, changes
                        // the hint to the teacher phone prompt and shows the QA link; tapping the
                        // first tab hides the link.
                        mType = position + 1;
                        ((EditText) findViewById(R.id.editview_card))
                                .setHint(position == 0 ? R.string.login_welcome_hint2_null
                                        : R.string.login_register_phone_teacher);
                        findViewById(R.id.textview_qa).setVisibility(
                                position == 0 ? View.GONE : View.VISIBLE);
                    }
                });
        // Starts on the first tab, matching the default mType of 1.
        mTabBarView.selectItem(0);
    }

    /**
     * Click handler for the next button and the QA link, dispatched by view id.
     */
    public void onTipBtnClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
        case R.id.textview_loginwelcome_next:
            String name = ((EditText) findViewById(R.id.editview_name))
                    .getText().toString();
            String cardNO = ((EditText) findViewById(R.id.editview_card))
                    .getText().toString();
            // A name made only of spaces, such as "   ", is rejected because it is empty once the
            // spaces are removed.
            if (name == null || name.length() == 0
                    || name.replaceAll(" ", "").length() == 0) {
                Toast.makeText(mContext,
                        getResources().getString(R.string.login_welcome_hint1),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // For type 2 the number must pass the mobile format check. This runs before the
            // emptiness check below, so for type 1 any non-blank text is accepted.
            if(!Utils.isMobileNO(cardNO) && mType == 2){
                Toast.makeText(mContext,
                        getResources().getString(R.string.login_register_is_mobile_phone),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (cardNO == null || cardNO.length() == 0
                    || cardNO.replaceAll(" ", "").length() == 0) {
                // The empty-number message follows the current type: the card prompt for 1 and the
                // teacher phone prompt for 2.
                Toast.makeText(
                        mContext,
                        getResources()
                                .getString(
                                        mType == 1 ? R.string.login_welcome_hint2_null
                                                : R.string.login_register_phone_teacher),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Dialog 1001 stays up until taskFinished calls removeDialogCustom, which it does for
            // every result.
            showDialogCustom(1001);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("name", name);
            params.put("number", cardNO);
            // sign 1 marks this first step; the second screen sends the same task with sign 2.
            params.put("sign", 1);
            params.put("type", mType);

            DataLoader.getInstance().startTaskForResult(
                    TaskType.TaskOrMethod_UserRegister, params, this);
            break;
        case R.id.textview_qa:
            intent = new Intent(mContext, WebViewActivity.class);
            // The QA page URL comes from the "registerQA" setting key and opens in
            // WebViewActivity.
            intent.putExtra("url", DataLoader.getInstance().getSettingKey(
                    "registerQA"));
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Pairs with addActivity in onCreate, so the application list no longer holds this screen once
     * it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((PlatformApp) getApplication()).removeActivity(this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object obj, boolean isCache) {
        super.taskFinished(taskType, obj, isCache);
        // The dialog is removed before the null and error checks, so it does not stay on screen
        // after a null or error reply.
        removeDialogCustom();
        if (obj == null)
            return;
        // Server errors arrive as an Error object and are shown in a non-cancelable alert with a
        // single confirm button.
        if (obj instanceof Error) {
            new AlertDialog.Builder(mContext)
                    .setMessage(((Error) obj).getMessage()).setCancelable(false)
                    .setPositiveButton(R.string.confirm, null).show();
            return;
        }
        switch (taskType) {
        case TaskOrMethod_UserRegister:
            if (obj instanceof JSONObject) {
                Intent intent = new Intent(mContext,
                        LoginRegisterSecondActivity.class);
                // The id from the reply ties the second step's request to this registration. For
                // type 2 the phone entered here is also passed along, so the second screen
                // prefills it and locks it.
                intent.putExtra("id", ((JSONObject) obj).optString("id"));
                if(mType == 2)
                    intent.putExtra("phone",((EditText) findViewById(R.id.editview_card)).getText().toString());
                startActivityForResult(intent, REQUEST_CODE_STEP);
            }
            break;
        default:
            break;
        }
    }

}
