/*
 * Enrolment column: when it is opened alone without a column, getItems finds the enrol column in
 * the settings' appMenu. Clicks go through onEnrolClick to the base handler.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.view.View;

import com.model.DataLoader;
import com.zc.hsxy.phaset.FragmentColumn;
import com.zc.hsxy.phaset.data.Definds;

import org.json.JSONArray;
import org.json.JSONObject;

/** 新生迎新：栏目的 items；单独打开时（NewEnrolActivity）用应用菜单里的迎新栏目 */
public class FragmentEnrol extends FragmentColumn {

	@Override
	protected JSONArray getItems() {
		if (mColumn == null) {
			JSONObject appMenu = DataLoader.getInstance().getSettings().optJSONObject("appMenu");
			JSONArray columns = appMenu == null ? null : appMenu.optJSONArray("columns");
			for (int i = 0; columns != null && i < columns.length(); i++) {
				JSONObject column = columns.optJSONObject(i);
				// The first column whose code maps to ColumnCode_enrol wins; when there is none,
				// super returns null because mColumn is null.
				if (Definds.getColumnEnumType(column.optString("code")) == Definds.ColumnEnum.ColumnCode_enrol)
					return column.optJSONArray("items");
			}
		}
		return super.getItems();
	}

	/** 点击迎新服务项 */
	public void onEnrolClick(View view) {
		// Calling super keeps this from looping back into the override below.
		super.onItemClick(view);
	}

	@Override
	protected void onItemClick(View view) {
		onEnrolClick(view);
	}
}
