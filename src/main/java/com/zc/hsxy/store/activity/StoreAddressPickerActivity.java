/*
 * Lists the user's saved delivery addresses for the current campus and lets one be picked. The
 * address array arrives in taskSucceed and backs the list adapter. A tap broadcasts the choice
 * through EventManager and closes the screen. The handler registered during setup reloads the list
 * when event 19 arrives, and onDestroy removes it. The "index" extra marks which row shows the
 * check icon.
 */
package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 选择收货地址：点选的地址先发事件 30 (id)，再以事件 18 (姓名, 电话, 地址, 序号, id, 楼栋) 交给确认订单页
 */
public class StoreAddressPickerActivity extends TaskActivity {
	/**
	 * Null until the first load returns; getCount treats null as an empty list.
	 */
	private JSONArray mAddressList;
	/**
	 * Row position of the currently chosen address, taken from the "index" intent extra, default
	 * 0.
	 */
	private int mIndex;
	private ContentAdapter mAdapter;
	private Handler mEventHandler;

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.store_address_picker);
		setTitleText(R.string.store_address_picker_title);
		mIndex = getIntent().getIntExtra("index", 0);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mAddressList == null ? 0 : mAddressList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(mContext, R.layout.listcell_store_address, null);
				// The address line adds the building in parentheses when one is set. For example,
				// "North Road" with building "5" shows "North Road(5)".
				JSONObject obj = mAddressList.optJSONObject(position);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(obj.optString("name"));
				((TextView) convertView.findViewById(R.id.tv_phone)).setText(obj.optString("phone"));
				((TextView) convertView.findViewById(R.id.tv_address)).setText(Utils.isTextEmpty(obj.optString("building"))
						? obj.optString("address") : obj.optString("address") + "(" + obj.optString("building") + ")");
				// Only the row whose position equals mIndex shows the check. The others use
				// INVISIBLE, which keeps the icon's space so rows stay aligned.
				convertView.findViewById(R.id.iv_check).setVisibility(position == mIndex ? View.VISIBLE : View.INVISIBLE);
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj = mAddressList.optJSONObject(position);
				// Event 30, carrying only the address id, goes out before event 18. Event 18
				// carries name, phone, address, list position, id and building, in that order.
				EventManager.getInstance().sendMessage(30, obj.optString("id"));
				EventManager.getInstance().sendMessage(18, obj.optString("name"), obj.optString("phone"), obj.optString("address"),
						position, obj.optString("id"), obj.optString("building"));
				finish();
			}
		});
		findViewById(R.id.tv_add_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, StoreAddAddressActivity.class));
			}
		});
		// Registered here so that event 19 (a new address) reloads this list while the screen is
		// alive; onDestroy unregisters it.
		EventManager.getInstance().setHandlerListenner(mEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 19：新增了地址
				if (msg.what == 19)
					loadAddress();
			}
		});
		loadAddress();
	}

	private void loadAddress() {
		// Shows the loading dialog; taskSucceed removes it.
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<>();
		params.put("campusCode", SharedPreferenceHandler.getCampusCode(mContext));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress, params, this);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		// A null result only closes the dialog, and the previous list stays on screen.
		if (result != null) {
			mAddressList = result.optJSONArray("items");
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().removeHandlerListenner(mEventHandler);
	}
}
