/*
 * Searches the service entries configured in the settings by name. onCreate flattens homeServices,
 * hallServices and every appMenu column's items into mAllList once. Each edit of the search box
 * reruns search, which filters mAllList and hands the matches to the grid adapter.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.model.DataLoader;
import com.zc.hsxy.adapter.ServicesGridAdapter;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/** 搜索：按名称查找设置里的服务项（首页服务、服务大厅、应用菜单各栏目的项） */
public class SearchActivity extends BaseActivity {
	JSONArray mAllList = new JSONArray();
	ServicesGridAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setTitleText(R.string.search_title);
		JSONObject settings = DataLoader.getInstance().getSettings();
		JSONObject appMenu = settings.optJSONObject("appMenu");
		JSONArray columns = appMenu == null ? null : appMenu.optJSONArray("columns");
		addAll(settings.optJSONArray("homeServices"));
		addAll(settings.optJSONArray("hallServices"));
		// addAll skips missing arrays, so absent sections add nothing.
		for (int i = 0; columns != null && i < columns.length(); i++)
			addAll(columns.optJSONObject(i).optJSONArray("items"));

		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(mAdapter = new ServicesGridAdapter(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each cell's tag must hold its service JSON, which is handed to
				// openNativeOrThirdWeb.
				DataLoader.getInstance().openNativeOrThirdWeb(mContext, (JSONObject) view.getTag(), false);
			}
		});
		((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
	}

	private void addAll(JSONArray list) {
		for (int i = 0; list != null && i < list.length(); i++)
			mAllList.put(list.opt(i));
	}

	/** 名称含关键字的服务项（同名的只列一次）；关键字为空时不列 */
	private void search(String keyword) {
		JSONArray result = new JSONArray();
		HashSet<String> names = new HashSet<String>();
		// An empty keyword skips the loop, so clearing the box clears the grid.
		for (int i = 0; keyword.length() > 0 && i < mAllList.length(); i++) {
			JSONObject item = mAllList.optJSONObject(i);
			String name = item.optString("name");
			// Matching is case-sensitive. For duplicate names only the first entry in flattening
			// order is kept, since HashSet.add returns false for the later ones.
			if (name.contains(keyword) && names.add(name))
				result.put(item);
		}
		mAdapter.setList(result);
	}
}
