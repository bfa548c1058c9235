/*
 * Shows a person's gate profile as a list of title/value rows under a header. onCreate builds the
 * adapter, then shows a progress dialog and starts one of two loads: with an empty userId extra it
 * requests the gate info task, otherwise it sends the userId to the QR-scan task. taskFinished
 * stores the reply's "data" object in _userInfo and refreshes the list. The adapter reports no
 * rows until that object is set, so getView never reads a null _userInfo.
 */
package com.zc.hsxy.gate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskError;

import java.util.HashMap;

import org.json.JSONObject;

public class GateInfoActivity extends BaseActivity{
    /**
     * Intent extra key that startActivity writes and onCreate reads back.
     */
    static String kUserIdKey = "userId";

    TextView titleView;
    ContentAdapter tableAdapter;
    private JSONObject _userInfo;
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_info);
        setTitleText(R.string.gate_title_info);
        final String[] titls = getResources().getStringArray(R.array.gate_info_items);
        // keys is index-aligned with the gate_info_items titles: row i shows titls[i] beside
        // _userInfo's keys[i] value. Both arrays must keep the same order, and keys needs at least
        // as many entries as there are titles. Index 2 is the userType field, which is handled
        // specially below.
        final String[] keys ={"name","xh","userType","dept","office"};
        ListView tableView = (ListView)findViewById(R.id.list_view_id);
        View header = View.inflate(mContext,R.layout.view_gate_info_header,null);
        tableView.addHeaderView(header);
        titleView = (TextView)findViewById(R.id.top_title_id);
        tableView.setAdapter(tableAdapter = new ContentAdapter(){
            @Override
            public int getCount() {
                // Zero rows until a successful reply sets _userInfo; after that, one row per
                // title.
                return GateInfoActivity.this._userInfo!=null?titls.length:0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(mContext,R.layout.listcell_gateinfo,null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
                holder  = (ViewHolder)convertView.getTag();
                String title = titls[position];
                String subtitle = Utils.noNullString(GateInfoActivity.this._userInfo.optString(keys[position]));
                // Row 2 (userType) is numeric. A value of 1 picks the first label, and any other
                // value picks the second, including a missing field, which optInt reads as 0.
                if (position == 2){
                    subtitle = GateInfoActivity.this._userInfo.optInt(keys[position])==1?"学生":"教职工";
                }
                holder.titleView.setText(title);
                holder.subTitleView.setText(subtitle);

                return convertView;
            }
        });

        final String userId = getIntent().getStringExtra(kUserIdKey);
        showDialogCustom(1001);
        // An empty userId requests GateInfo with no parameters; otherwise the id is sent as
        // "userId" to the GateScanQrCode task. Both tasks report back to taskFinished.
        if (Utils.isTextEmpty(userId)){
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GateInfo,null,this);
        }else{
            HashMap<String,Object> param = new HashMap<String, Object>();
            param.put("userId",userId);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GateScanQrCode,param,this);
        }

    }
    public static void startActivity(Context context,String userId){
        Intent intent = new Intent(context,GateInfoActivity.class);
        intent.putExtra(kUserIdKey,userId);
        context.startActivity(intent);
    }


    @Override
    public void taskFinished(TaskType type, Object data, boolean isSuccess) {
        // The dialog is dismissed for every outcome. Only a JSONObject whose "result" is 1 fills
        // the list; any other result code leaves it empty without a message.
        removeDialogCustom();
        if (data instanceof JSONObject){
            JSONObject obj = (JSONObject)data;
            if (obj.optInt("result") == 1){
                this._userInfo = obj.optJSONObject("data");
                tableAdapter.notifyDataSetChanged();
            }
        }else if (data instanceof TaskError){
            TaskError error = (TaskError)data;
            // TaskError codes 10 and 11 put their message in the header title view; other codes
            // are ignored.
            if (error.getCode() == 10 || error.getCode()==11){
                titleView.setText(error.getMessage());
            }
        }else if (data instanceof Error){
            Toast.makeText(mContext,((Error)data).getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    class ViewHolder{
        TextView titleView;
        TextView subTitleView;
        ViewHolder(View parent){
            titleView = (TextView)parent.findViewById(R.id.title_id);
            subTitleView = (TextView)parent.findViewById(R.id.subtitle_id);
        }
    }

}
