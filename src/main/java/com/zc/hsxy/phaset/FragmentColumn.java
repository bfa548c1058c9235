/*
 * Shows one menu column's items in a grid through ServicesGridAdapter and opens a tapped item with
 * openNativeOrThirdWeb. The column may be set before or after onCreate. Subclasses change the item
 * source by overriding getItems, or the click by overriding onItemClick.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.model.DataLoader;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.adapter.ServicesGridAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/** 应用菜单的一个栏目：列出栏目的 items（{"name","image","url"|"nativeCode"...}），点击用 openNativeOrThirdWeb 打开 */
public class FragmentColumn extends BaseFragment {
	protected JSONObject mColumn;
	ServicesGridAdapter mAdapter;

	public void setColumn(JSONObject column) {
		mColumn = column;
		// Before onCreate there is no adapter yet; onCreate then loads the items from mColumn
		// itself.
		if (mAdapter != null)
			mAdapter.setList(getItems());
	}

	protected JSONArray getItems() {
		return mColumn == null ? null : mColumn.optJSONArray("items");
	}

	protected void onItemClick(View view) {
		// The cell's tag must be the item JSONObject, otherwise the cast throws.
		DataLoader.getInstance().openNativeOrThirdWeb(mActivity, (JSONObject) view.getTag(), false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_phaset_column);
		GridView gridView = (GridView) mMainLayout.findViewById(R.id.gridview);
		gridView.setAdapter(mAdapter = new ServicesGridAdapter(mActivity));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentColumn.this.onItemClick(view);
			}
		});
		mAdapter.setList(getItems());
	}
}
