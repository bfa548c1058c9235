/*
 * Drop-down list popup shown under a view and sized to that view's width. The list is filled
 * either from plain strings or from JSON objects; an object shows its organization name when it
 * has one and its department name otherwise. A tap sends the position to the listener and then
 * closes the popup. Positions follow the order of the most recent data set.
 */
package com.priledor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drop-down list under a form row: plain labels, or the organizations / departments of the org tree.
 * A tap hands the position to the listener and closes the list.
 */
public class OrgDepartPopupView extends PopupWindow
{
	private ArrayAdapter<String> mAdapter;
	private AdapterView.OnItemClickListener mListener;

	public OrgDepartPopupView(Context context)
	{
		super(context);
		ListView listView = new ListView(context);
		mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (mListener != null)
				{
					mListener.onItemClick(parent, view, position, id);
				}
				dismiss();
			}
		});
		setContentView(listView);
		// Only the height is fixed here; the width is set from the anchor each time the popup is
		// shown.
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		// A tap outside the list closes it.
		setOutsideTouchable(true);
	}

	public void setDataStrList(String[] list)
	{
		// Each call replaces all rows; the adapter refreshes the list on every add.
		mAdapter.clear();
		for (String s : list)
		{
			mAdapter.add(s);
		}
	}

	public void setDataList(JSONArray list)
	{
		mAdapter.clear();
		// A null array leaves the list empty.
		for (int i = 0; list != null && i < list.length(); i++)
		{
			JSONObject obj = list.optJSONObject(i);
			// Each element must be a JSON object. An entry with an "organization" key shows that
			// value even when it is empty. Otherwise it shows "department", or an empty string
			// when neither key is present.
			mAdapter.add(obj.has("organization") ? obj.optString("organization") : obj.optString("department"));
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		mListener = listener;
	}

	public void showPopup(View anchor)
	{
		// Uses the anchor's current width, so the anchor must already be laid out, or the width is
		// 0.
		setWidth(anchor.getWidth());
		showAsDropDown(anchor);
	}
}
