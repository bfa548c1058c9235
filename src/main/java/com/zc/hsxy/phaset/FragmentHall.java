/*
 * Service hall grid: without a column it lists the settings' hallServices, otherwise the column's
 * items.
 */
package com.zc.hsxy.phaset;

import com.model.DataLoader;

import org.json.JSONArray;

/** 服务大厅：栏目的 items，作为主界面标签时是设置里的 hallServices */
public class FragmentHall extends FragmentColumn {

	@Override
	protected JSONArray getItems() {
		return mColumn == null ? DataLoader.getInstance().getSettings().optJSONArray("hallServices") : super.getItems();
	}
}
