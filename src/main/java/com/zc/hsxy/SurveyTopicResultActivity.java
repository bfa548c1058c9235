/*
 * Shows a survey's results in the survey layout. It fetches the topic by the intent's "id", then
 * lists each question title followed by one text line per option with its count. No submit
 * listener is set, and this class never makes the submit view visible.
 */
package com.zc.hsxy;

import android.view.ViewGroup;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 问卷结果（extra "id" 问卷 id，"resouceType" 3）：每题每个选项的人数
 */
public class SurveyTopicResultActivity extends TaskActivity {

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_surveytopic);
		setTitleText(R.string.surveytopic_result_title);
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("topicId", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_TopicGetTopic, params, this);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		// The dialog is removed before the null check, so it closes even when the reply is not a
		// JSONObject.
		removeDialogCustom();
		if (result == null)
			return;
		JSONObject item = result.optJSONObject("item");
		((TextView) findViewById(R.id.textview_title)).setText(item.optString("description"));
		ViewGroup layout = (ViewGroup) findViewById(R.id.layout_questions);
		JSONArray questions = item.optJSONArray("questions");
		// Titles and option lines go straight into layout_questions in order, e.g. a question with
		// two options adds three views.
		for (int i = 0; i < questions.length(); i++) {
			TextView title = new TextView(mContext);
			title.setText(questions.optJSONObject(i).optString("title"));
			layout.addView(title);
			JSONArray options = questions.optJSONObject(i).optJSONArray("options");
			for (int j = 0; j < options.length(); j++) {
				TextView option = new TextView(mContext);
				// An option without "count" shows 0, since optInt falls back to 0.
				option.setText(getString(R.string.surveytopic_option_count, options.optJSONObject(j).optString("name"), options.optJSONObject(j).optInt("count")));
				layout.addView(option);
			}
		}
	}
}
