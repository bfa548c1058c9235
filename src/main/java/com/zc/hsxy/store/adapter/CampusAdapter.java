/*
 * Binds a JSON array of campus objects to a RecyclerView, one row per element, showing each
 * object's "name" value in the tv_campus text of item_campus. The array is kept by reference, so
 * the count and the rows follow whatever it holds when the list asks.
 */
package com.zc.hsxy.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampusAdapter extends RecyclerView.Adapter<CampusAdapter.ViewHolder> {
    private Context mContext;
    private JSONArray mCampusArray;

    public CampusAdapter(Context context, JSONArray campusArray) {
        this.mContext = context;
        this.mCampusArray = campusArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_ attributes on the root of item_campus are not
        // applied and RecyclerView gives the row its default layout params.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_campus, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject campusJb = mCampusArray.optJSONObject(position);
        holder.mTvCampus.setText(campusJb.optString("name"));
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        return mCampusArray == null ? 0 : mCampusArray.length();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvCampus;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvCampus = (TextView) itemView.findViewById(R.id.tv_campus);
        }
    }
}
