/*
 * Lists users returned by the TaskOrMethod_MessageListFriends task. Opening the screen starts a
 * refresh, and the refresh fires the task. taskFinished ends the pull animation, then either
 * toasts the error or swaps in the response's items array and redraws.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 站内好友（分享给好友时打开，不带 extra）：有私信往来的用户，点一个进入与其私信（FeedbackActivity "data"）
 */
public class ContactListActivity extends ListViewPullActivity {
	private JSONArray mListArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.contactlist_title);
		mListView.startRefresh();
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mListArr == null ? 0 : mListArr.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The cell layout's root must be a TextView, since the recycled view is cast to
				// one.
				if (convertView == null)
					convertView = View.inflate(mContext, R.layout.listcell_contact, null);
				((TextView) convertView).setText(mListArr.optJSONObject(position).optString("nickName"));
				return convertView;
			}
		};
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// 位置含列表头部，数据下标少一
		JSONObject user = mListArr == null ? null : mListArr.optJSONObject(position - 1);
		// optJSONObject returns null for an index out of range, so taps outside the data open
		// nothing; otherwise the whole user JSON goes out as the data extra.
		if (user != null)
			startActivity(new Intent(mContext, FeedbackActivity.class).putExtra("data", user.toString()));
	}

	@Override
	public void OnRefreshListener() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageListFriends, null, this);
	}

	@Override
	public void OnRemoreListener() {
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean onCache) {
		super.taskFinished(type, result, onCache);
		mListView.complete();
		if (result instanceof Error) {
			Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof JSONObject) {
			// A response without items sets the list to null, which getCount shows as empty.
			mListArr = ((JSONObject) result).optJSONArray("items");
			mListAdapter.notifyDataSetChanged();
		}
	}
}
