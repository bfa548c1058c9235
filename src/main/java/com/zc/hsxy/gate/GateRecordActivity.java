/*
 * Full paged list of gate records built on ListViewPullActivity, which calls back into getAdapter,
 * OnRefreshListener and OnRemoreListener. Refresh resets page to 1 and replaces _items. Load-more
 * advances page and appends the new page. Each request asks for 20 records.
 */
package com.zc.hsxy.gate;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GateRecordActivity extends ListViewPullActivity{

    private JSONArray _items;
    /**
     * 1-based page number sent as "pageNumber". It is changed before each request and read again
     * when the reply arrives to choose between replacing and appending.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.gate_record_list_title);
        mListView.startRefresh();
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void getHeaderView() {
    }

    @Override
    public void getAdapter() {
        mListAdapter = new ContentAdapter(){
            @Override
            public int getCount() {
                // One row per record loaded so far.
                return _items!=null?_items.length():0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null){
                    convertView = View.inflate(mContext,R.layout.listcell_gate_record,null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
                holder = (ViewHolder)convertView.getTag();
                JSONObject obj = _items.optJSONObject(position);
                holder.dateTv.setText(obj.optString("date"));
                holder.timeTv.setText(obj.optString("time"));
                return convertView;
            }
        };

    }

    @Override
    public void OnRefreshListener() {
        page = 1;
        loadData();
    }

    @Override
    public void OnRemoreListener() {
        page++;
        loadData();
    }

    private void loadData(){
        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("pageSize",20);
        param.put("pageNumber",page);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GateRecords,param,this);
    }

    @Override
    public void taskFinished(TaskType type, Object data, boolean isSuccess) {
        // The pull indicator is completed for every reply, success or error.
        mListView.complete();
        if (data instanceof JSONObject ){
            if (type == TaskType.TaskOrMethod_GateRecords){
                JSONArray _arrData = ((JSONObject)data).optJSONArray("data");
                // Load-more stays enabled only when a full page came back. A page of 20 records
                // (more than 19) allows another page, while 7 means the end was reached. A missing
                // array also disables it.
                mListView.setRemoreable(_arrData!=null && _arrData.length()>19);
                // Page 1 replaces the list and later pages are joined onto it; for example, 20
                // then 7 records give 27 rows.
                if (page==1){
                    _items = _arrData;
                }else{
                    _items = DataLoader.getInstance().joinJSONArray(_items,_arrData);
                }
                mListAdapter.notifyDataSetChanged();
            }
        }else if (data instanceof Error){
            // A failed load-more gives its page back, so the next one asks for the same page.
            if (page > 1) page--;
            Toast.makeText(mContext,((Error)data).getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    class ViewHolder{
        TextView dateTv;
        TextView timeTv;
        ViewHolder(View parent){
            dateTv = (TextView)parent.findViewById(R.id.data_id);
            timeTv = (TextView)parent.findViewById(R.id.time_id);
        }
    }
}
