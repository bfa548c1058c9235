/*
 * Shows the user's quality credit totals (earned, missing and a percentage on a wave progress
 * view) plus tiles that open related screens. onCreate sizes the wave and tile groups from the
 * screen width, requests the totals behind a loading dialog and registers a handler with
 * EventManager. taskFinished stores the returned item, and setData fills the views from it.
 * Message 23 on that handler sends the same request again, and onDestroy unregisters the handler.
 */
package com.zc.hsxy.qualitycredit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class QualityCreditHomepageActivity extends BaseActivity {

    WaveLoadingView mWaveLoadingView;
    JSONObject mDataObj;
    /**
     * Kept so that onDestroy can unregister the same handler instance from EventManager.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualitycredit_homepage);
        setTitleText(R.string.credit_homepage_title);
        resetViews();

        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_QualityCountCredits, null, this);

        // The refresh on message 23 opens no loading dialog, though taskFinished still calls
        // removeDialogCustom for it.
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 23) {
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_QualityCountCredits, null, QualityCreditHomepageActivity.this);
                }
            }
        });
    }

    private void resetViews() {
        // The wave group is square: two fifths of the screen width plus 20 dp, with the integer
        // division done first. A 1080 px screen gives 1080/5*2 = 432 px plus the pixel value of 20
        // dp.
        int groupwaterwave = mScreenWidth / 5 * 2 + Utils.dipToPixels(this, 20);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) findViewById(R.id.group_waterwave).getLayoutParams();
        params1.width = groupwaterwave;
        params1.height = groupwaterwave;

        // The module group height is half of the width left after 45 dp, plus 25 dp.
        int groupmoduleheight = (mScreenWidth - Utils.dipToPixels(this, 45)) / 2 + Utils.dipToPixels(this, 25);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) findViewById(R.id.group_module).getLayoutParams();
        params2.height = groupmoduleheight;

        mWaveLoadingView = (WaveLoadingView) findViewById(R.id.view_waterwave);
    }

    private void setData() {
        if (mDataObj != null) {
            int total = mDataObj.optInt("totalCredits", 0);
            // A zero or missing total returns before the division, so the views keep their earlier
            // values.
            if (total == 0) return;
            int ready = mDataObj.optInt("credits", 0);
            int not = total - ready;
            // Missing credits are clamped to 0 when the earned credits exceed the total.
            if (not < 0) not = 0;
            DecimalFormat df = new DecimalFormat("0");
            // The pattern "0" rounds the percentage to a whole number with DecimalFormat's default
            // half-even rounding: 7 of 9 gives 77.78, which formats as "78" and parses back to 78.
            // The result is then clamped to 0..100, so 12 of 10 shows 100%.
            int progress = Integer.parseInt(df.format(((double) ready / total) * 100));
            if (progress < 0) progress = 0;
            if (progress > 100) progress = 100;
            ((TextView) findViewById(R.id.textview_credit_all)).setText(getResources().getString(R.string.credit_homepage_all) + total);
            ((TextView) findViewById(R.id.textview_credit_allready)).setText(ready + "");
            ((TextView) findViewById(R.id.textview_credit_not)).setText(not + "");
            ((TextView) findViewById(R.id.textview_waterwave_progress)).setText(progress + "%");
            mWaveLoadingView.setPercent(progress);
        }
    }

    public void onModuleClick(View view) {
        // An activity starts only for tiles that set an intent. The wave and all-activity tiles
        // open the same screen with type 1 or 2, and the apply tile only shows a toast.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.group_waterwave:
                intent = new Intent(this, QualityCreditAllActivityAndInformationActivity.class);
                intent.putExtra("type", 1);
                break;
            case R.id.group_signin:
                intent = new Intent(this, QualityCreditApplyActivity.class);
                break;
            case R.id.group_allactivity:
                intent = new Intent(this, QualityCreditAllActivityAndInformationActivity.class);
                intent.putExtra("type", 2);
                break;
            case R.id.group_apply:
                Toast.makeText(QualityCreditHomepageActivity.this, R.string.credit_building, Toast.LENGTH_SHORT).show();
                break;
        }
        if (intent != null) startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWaveLoadingView != null) {
            // Asks the wave view to redraw each time the screen comes back to the foreground.
            mWaveLoadingView.postInvalidate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().removeHandlerListenner(mHandler);
    }

    @Override
    public void taskFinished(TaskType what, Object obj, boolean error) {
        super.taskFinished(what, obj, error);
        removeDialogCustom();
        // A null result ends here once the loading dialog is closed, and an error shows its
        // message.
        if (null == obj) return;
        if (obj instanceof Error) {
            Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (what) {
            case TaskOrMethod_QualityCountCredits:
                if (obj instanceof JSONObject) {
                    JSONObject jobj = ((JSONObject) obj);
                    // Only a response with an item replaces mDataObj and refreshes the views;
                    // otherwise the values shown before stay.
                    if (jobj.has("item")) {
                        mDataObj = jobj.optJSONObject("item");
                        setData();
                    }
                }
                break;
        }
    }

}
