/*
 * Lets a student rate a finished repair order. StartAct opens the screen for a result, carrying
 * the order id. The submit button checks the stars and the text, builds a JSON body with status 6,
 * and sends it through DataLoader. taskSucceed then returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.zc.hsxy.repair_moudel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生评价已完成的报修单（1~5 星和评价内容），成功后返回 RESULT_OK
 */
public class RepairCommentActivity extends TaskActivity {

	/**
	 * The context is cast to Activity, so it must be one. The caller gets its result under request
	 * code 102.
	 */
	public static void StartAct(Context context, long orderId) {
		((Activity) context).startActivityForResult(new Intent(context, RepairCommentActivity.class).putExtra("orderId", orderId), 102);
	}

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_repair_comment);
		setTitleText(R.string.repair_evaluate);
		findViewById(R.id.btn_submit).setOnClickListener(v -> {
			// The rating is truncated to an int, so 3.5 stars becomes 3. Zero stars blocks
			// submission.
			int evaluate = (int) ((RatingBar) findViewById(R.id.rb_evaluate)).getRating();
			String content = ((EditText) findViewById(R.id.et_evaluate)).getText().toString().trim();
			// The rating is checked before the text, so only one toast shows per tap.
			if (evaluate == 0) {
				Toast.makeText(mContext, R.string.repair_evaluate_grade, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(content)) {
				Toast.makeText(mContext, R.string.repair_evaluate_content, Toast.LENGTH_SHORT).show();
			} else {
				JSONObject submit = new JSONObject();
				try {
					// The id is sent as a string. A missing extra sends "0".
					submit.put("orderId", String.valueOf(getIntent().getLongExtra("orderId", 0)));
					// The status sent is always 6, whatever the order's current status is.
					submit.put("repairStatus", 6);
					submit.put("evaluate", evaluate);
					submit.put("evaluateContext", content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showDialogCustom(1001);
				// The JSON text is turned into request parameters by repairSubmitOnlineRepair
				// before the task starts.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SubmitRepairStatus, DataLoader.getInstance().repairSubmitOnlineRepair(submit.toString()), this);
			}
		});
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		// A null result keeps the screen open for another try, with the dialog already removed.
		if (result != null) {
			Toast.makeText(mContext, R.string.submit_success, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	}
}
