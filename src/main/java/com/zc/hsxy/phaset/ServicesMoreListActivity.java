/*
 * Grid of all home services, built once in onCreate from the settings; a tap opens the tapped
 * service through DataLoader.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.model.DataLoader;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.adapter.ServicesGridAdapter;

import org.json.JSONObject;

/** 全部服务：首页的校园服务（设置里的 homeServices）全部列出；标题是 extra "title"（字符串资源 id） */
public class ServicesMoreListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_services_more_list);
		setTitleText(getIntent().getIntExtra("title", R.string.unlinkage_homeservice_all));
		ServicesGridAdapter adapter = new ServicesGridAdapter(this);
		// The list is read once at creation, so later changes to the settings show only when the
		// screen is reopened.
		adapter.setList(DataLoader.getInstance().getSettings().optJSONArray("homeServices"));
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped cell's tag is cast to the service JSONObject, so the adapter's cells
				// must carry it.
				DataLoader.getInstance().openNativeOrThirdWeb(mContext, (JSONObject) view.getTag(), false);
			}
		});
	}
}
