/*
 * Loads a survey by the intent's "id", shows each question as a title followed by a RadioGroup,
 * and submits the chosen option ids as one comma-separated string. setupLayoutSubview, called from
 * TaskActivity.onCreate, requests the topic. taskSucceed then fills mQuestions and mGroups in the
 * same order, which onSubmitClick relies on to name an unanswered question. After a successful
 * submit it posts event 10 with the survey id and closes.
 */
package com.zc.hsxy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问卷调查（extra "id" 问卷 id，"resouceType" 3）：每题选一项，提交后列表标为已完成（EventManager 10）
 */
public class SurveyTopicActivity extends TaskActivity {
	/**
	 * The question array from the server, indexed in step with mGroups.
	 */
	private JSONArray mQuestions;
	/**
	 * One group per question, at the same index as its question in mQuestions.
	 */
	private ArrayList<RadioGroup> mGroups = new ArrayList<RadioGroup>();

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_surveytopic);
		setTitleText(R.string.surveytopic_title);
		findViewById(R.id.textview_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClick();
			}
		});
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("topicId", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_TopicGetTopic, params, this);
	}

	private void onSubmitClick() {
		StringBuilder optionIds = new StringBuilder();
		// Stops at the first unanswered question, so at most one toast is shown and nothing is
		// sent.
		for (int i = 0; i < mGroups.size(); i++) {
			// With no choice made, the checked id is -1 and the lookup returns null.
			View checked = mGroups.get(i).findViewById(mGroups.get(i).getCheckedRadioButtonId());
			if (checked == null) {
				Toast.makeText(mContext, getString(R.string.surveytopic_unanswered, mQuestions.optJSONObject(i).optString("title")), Toast.LENGTH_SHORT).show();
				return;
			}
			// The option id stored as each button's tag is joined, e.g. tags "4", "9", "12" give
			// "4,9,12".
			optionIds.append(i == 0 ? "" : ",").append(checked.getTag());
		}
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("topicId", getIntent().getStringExtra("id"));
		params.put("optionIds", optionIds.toString());
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_TopicSubmitAnswers, params, this);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		// A reply that is not a JSONObject reaches here as null and is ignored after the dialog
		// closes.
		if (result == null)
			return;
		switch (type) {
		case TaskOrMethod_TopicGetTopic:
			JSONObject item = result.optJSONObject("item");
			((TextView) findViewById(R.id.textview_title)).setText(item.optString("description"));
			ViewGroup layout = (ViewGroup) findViewById(R.id.layout_questions);
			mQuestions = item.optJSONArray("questions");
			for (int i = 0; i < mQuestions.length(); i++) {
				TextView title = new TextView(mContext);
				title.setText(mQuestions.optJSONObject(i).optString("title"));
				layout.addView(title);
				RadioGroup group = new RadioGroup(mContext);
				JSONArray options = mQuestions.optJSONObject(i).optJSONArray("options");
				for (int j = 0; j < options.length(); j++) {
					RadioButton option = new RadioButton(mContext);
					option.setText(options.optJSONObject(j).optString("name"));
					// The option id is kept as the tag so onSubmitClick can read it back from the
					// checked button.
					option.setTag(options.optJSONObject(j).optString("id"));
					group.addView(option);
				}
				layout.addView(group);
				mGroups.add(group);
			}
			// The submit button is made visible only once the question groups exist.
			findViewById(R.id.textview_submit).setVisibility(View.VISIBLE);
			break;
		case TaskOrMethod_TopicSubmitAnswers:
			Toast.makeText(mContext, R.string.vote_commit_success, Toast.LENGTH_SHORT).show();
			// finish follows the event, so the screen closes only on success; errors are toasted
			// by TaskActivity and keep it open.
			EventManager.getInstance().sendMessage(10, getIntent().getStringExtra("id"));
			finish();
			break;
		}
	}
}
