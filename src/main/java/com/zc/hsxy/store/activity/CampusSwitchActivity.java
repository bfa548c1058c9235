/*
 * Lets the user pick a campus from a JSON array string passed in by the launcher. The screen shows
 * the saved campus name and lists the array entries. A tap saves the chosen entry's name and code
 * to shared preferences and finishes with RESULT_OK. The launcher starts it for result with
 * request code 10027.
 */
package com.zc.hsxy.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.model.SharedPreferenceHandler;
import com.util.OnRecyclerViewItemClickListener;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.store.adapter.CampusAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusSwitchActivity extends BaseActivity {

    private TextView mTvCurrentCampus;
    private RecyclerView mRvCampus;
    private JSONArray mCampusArray;
    private CampusAdapter mAdapter;


    /**
     * context must be a BaseActivity or the cast throws. That activity receives the result under
     * request code 10027.
     */
    public static void StartAct(Context context, String campusArrayStr) {
        Intent intent = new Intent(context, CampusSwitchActivity.class);
        intent.putExtra("campusArrayStr", campusArrayStr);
        ((BaseActivity) context).startActivityForResult(intent, 10027);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_switch);
        initView();
    }

    private void initView() {
        setTitleText(mContext.getString(R.string.campus_switch));
        mTvCurrentCampus = (TextView) findViewById(R.id.tv_current_campus);
        mRvCampus = (RecyclerView) findViewById(R.id.rv_campus);

        // initData needs mTvCurrentCampus and mRvCampus, so it runs only after the views are
        // found.
        initData();

        mRvCampus.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, RecyclerView.ViewHolder vh) {
                // The tapped position indexes the same array the adapter displays, so row order
                // and saved entry match.
                JSONObject object = mCampusArray.optJSONObject(position);
                //保存校区
                SharedPreferenceHandler.saveCampusName(mContext, object.optString("name"));
                SharedPreferenceHandler.saveCampusCode(mContext, object.optString("code"));

                // The result carries no data; the caller has to read the new campus from shared
                // preferences.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initData() {
        String currentCampusStr = "示例大学" + SharedPreferenceHandler.getCampusName(mContext);
        mTvCurrentCampus.setText(currentCampusStr);
        String campusStr = getIntent().getStringExtra("campusArrayStr");
        // If the string does not parse, the exception is only logged. mCampusArray stays null, no
        // adapter is set, and the list shows nothing to tap.
        try {
            mCampusArray = new JSONArray(campusStr);
            mAdapter = new CampusAdapter(mContext, mCampusArray);
            mRvCampus.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mRvCampus.setAdapter(mAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
