/*
 * Loads a single vote by the intent's "id" and shows its options with vote counts. The options are
 * selectable only when favoriteStatus is not 6. setVote rebuilds the option group on every call.
 * After a successful vote, the reply's item redraws the options as plain text and the submit
 * button is hidden. onVoteClick sends the checked option's tag as optionIds.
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

import java.util.HashMap;

/**
 * 投票（extra "id"、"resouceType" 3、"favoriteStatus" 6 为已投票）：选项和票数，未投票时选一项投票，投后列表标为已投（EventManager 15）
 */
public class VoteActivity extends TaskActivity {
	/**
	 * The current option group; setVote removes it from the layout before making a new one.
	 */
	private RadioGroup mGroup;

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_surveytopic);
		setTitleText(R.string.vote_title);
		findViewById(R.id.textview_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onVoteClick();
			}
		});
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("topicId", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_TopicGetTopic, params, this);
	}

	private void onVoteClick() {
		// The checked id is -1 when nothing is chosen, which makes the lookup return null.
		View checked = mGroup.findViewById(mGroup.getCheckedRadioButtonId());
		if (checked == null) {
			Toast.makeText(mContext, R.string.vote_unselected, Toast.LENGTH_SHORT).show();
			return;
		}
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("topicId", getIntent().getStringExtra("id"));
		// A single option id is sent, with no joining as in the survey screen.
		params.put("optionIds", checked.getTag());
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_TopicSubmitAnswers, params, this);
	}

	/** 选项和票数：未投票时每项可选，投过则只显示 */
	private void setVote(JSONObject item, boolean isVoted) {
		((TextView) findViewById(R.id.textview_title)).setText(item.optString("description"));
		ViewGroup layout = (ViewGroup) findViewById(R.id.layout_questions);
		// Removing the previous group keeps only one group on screen across calls; on the first
		// call mGroup is null and nothing is removed.
		layout.removeView(mGroup);
		mGroup = new RadioGroup(mContext);
		JSONArray options = item.optJSONArray("options");
		for (int i = 0; i < options.length(); i++) {
			// RadioButton extends TextView, so both kinds share the same text and tag code; plain
			// TextViews cannot be checked.
			TextView option = isVoted ? new TextView(mContext) : new RadioButton(mContext);
			option.setText(getString(R.string.surveytopic_option_count, options.optJSONObject(i).optString("name"), options.optJSONObject(i).optInt("count")));
			option.setTag(options.optJSONObject(i).optString("id"));
			mGroup.addView(option);
		}
		layout.addView(mGroup);
		findViewById(R.id.textview_submit).setVisibility(isVoted ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		if (result == null)
			return;
		switch (type) {
		case TaskOrMethod_TopicGetTopic:
			// A missing favoriteStatus defaults to 0, which means the user has not voted.
			setVote(result.optJSONObject("item"), getIntent().getIntExtra("favoriteStatus", 0) == 6);
			break;
		case TaskOrMethod_TopicSubmitAnswers:
			Toast.makeText(mContext, R.string.vote_commit_success, Toast.LENGTH_SHORT).show();
			EventManager.getInstance().sendMessage(15, getIntent().getStringExtra("id"));
			// The vote reply's item is drawn as already voted, so the counts shown are the ones
			// the server returned.
			setVote(result.optJSONObject("item"), true);
			break;
		}
	}
}
