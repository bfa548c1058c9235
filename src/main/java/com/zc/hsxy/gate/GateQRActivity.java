/*
 * Gate home screen: a QR code image above the five most recent entry records, with buttons to the
 * profile and the full record list. _getData fires the QR-code and records tasks together.
 * taskFinished tells the replies apart by type, loading the image URL for the first and filling
 * _items for the second. The progress dialog is closed by the records reply or by an error, never
 * by the QR reply.
 */
package com.zc.hsxy.gate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GateQRActivity extends BaseActivity{

    private ImageView qrView;
    private ContentAdapter tableAdapter;
    /**
     * Extra key for the screen title, written by startActivity and read in onCreate.
     */
    static final String kTitle = "title";
    public static void startActivity(Context context,String title){
        Intent intent = new Intent(context,GateQRActivity.class);
        intent.putExtra(kTitle,title);
        context.startActivity(intent);
    }

    private JSONArray _items;
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_qr);
        setTitleText(getIntent().getStringExtra(kTitle));
        ListView tableView = (ListView)findViewById(R.id.list_view_id);
        View header = View.inflate(mContext,R.layout.view_gate_header,null);
        tableView.addHeaderView(header);
        qrView = (ImageView)findViewById(R.id.recode_image_id);
        findViewById(R.id.open_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile screen without a userId extra, so GateInfoActivity reads a
                // null id.
                mContext.startActivity(new Intent(GateQRActivity.this,GateInfoActivity.class));
            }
        });
        findViewById(R.id.show_all_record_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(GateQRActivity.this,GateRecordActivity.class));
            }
        });
        tableView.setAdapter(tableAdapter = new ContentAdapter(){
            @Override
            public int getCount() {
                // Shows at most five records here; for example, 12 returned records give 5 rows,
                // and GateRecordActivity lists them all.
                return _items!=null?Math.min(_items.length(),5):0;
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
                // Each row reads date and time from its record; optString gives empty text for a
                // missing field.
                JSONObject obj = _items.optJSONObject(position);
                holder.dateTv.setText(obj.optString("date"));
                holder.timeTv.setText(obj.optString("time"));
                return convertView;
            }
        });
        _getData();
    }

    private void _getData(){
        showDialogCustom(1001);
        // Both requests are in flight at once and may finish in either order; only the records
        // reply dismisses the dialog.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GateGetQRCode,null,this);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GateRecords,null,this);
    }

    @Override
    public void taskFinished(TaskType type, Object data, boolean isSuccess) {
        // The base handling runs first, then the task type decides which reply this is. Any
        // JSONObject that does not come from GetQRCode is treated as the records reply.
        super.taskFinished(type,data,isSuccess);
        if (data instanceof  JSONObject){
            if (type == TaskType.TaskOrMethod_GateGetQRCode){
                // The "data" field holds the image URL, which ImageLoader loads into the QR view.
                String imageUrl = ((JSONObject)data).optString("data");
                ImageLoader.getInstance().displayImage(imageUrl,this.qrView);
            }else{
                removeDialogCustom();
                _items = ((JSONObject)data).optJSONArray("data");
                tableAdapter.notifyDataSetChanged();
            }
        }else if (data instanceof Error){
            // An error from either task closes the dialog and shows its message.
            removeDialogCustom();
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
