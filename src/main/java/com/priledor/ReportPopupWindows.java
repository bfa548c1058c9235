/*
 * Shows a 250-pixel-wide dropdown list of text rows, each with an icon, that closes on an outside
 * touch and reports the tapped row index to a listener. The list and the icon array start empty.
 * changeData appends labels and replaces the icons, and the inner adapter reads both from the
 * popup's fields in getView, so notifyDataSetChanged is enough to show the new rows.
 */
package com.priledor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.gdlg.R;

import java.util.ArrayList;
import java.util.List;

public class ReportPopupWindows extends PopupWindow {
    private List<String> list = new ArrayList<>();
    /**
     * Sized from the still-empty list, so it has no entries until changeData replaces it.
     */
    private int[] image = new int[list.size()];
    private MyBaseAdapter mAdapter;
    private ArrayAdapter adapter;
    private Context mcontext;
    private int width = 0;
    private OnPopupWindowsClickListen listen;

    public ReportPopupWindows(Context mContext) {
        this.mcontext = mContext;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow_view = inflater.inflate(R.layout.popupwindow_listview,null);
        //设置弹出窗体的View
        this.setContentView(popupWindow_view);
        //设置弹出窗体的宽
        this.setWidth(250);
        //设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体背景，点击外部可关闭
        this.setBackgroundDrawable(new BitmapDrawable());
        // Set together with the background drawable above so that touches outside the popup
        // dismiss it.
        this.setOutsideTouchable(true);

        ListView listView = popupWindow_view.findViewById(R.id.popupwindow_listview);

        mAdapter = new MyBaseAdapter(image,list,mcontext);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The popup is dismissed before the listener runs; the index passed on is the
                // row's position in list.
                dismiss();
                if (listen != null){
                    listen.onPopupWindowItemClick(i);
                }
            }
        });
    }

    public void setOnPopupWindowClickListener(OnPopupWindowsClickListen listen){
        this.listen = listen;
    }

    public interface OnPopupWindowsClickListen{
        void onPopupWindowItemClick(int position);
    }

    /**
     * Appends to the existing rows, so calling it twice repeats labels. image needs at least one
     * entry, since image[0] is logged, and an entry for each row position, since getView indexes
     * it by position.
     */
    public void changeData(List<String> messID, int[] image) {
        list.addAll(messID);
        this.image = image;
        Log.d("Ruse",""+image[0]);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Inner class: getView reads the outer image field rather than the constructor's image
     * argument, and messID is the popup's own list, so changes from changeData show up without
     * building a new adapter.
     */
    class MyBaseAdapter extends BaseAdapter{
        List<String> messID;
        Context mContext;

        public MyBaseAdapter(int[] image, List<String> messID, Context mContext) {
            this.messID = messID;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return messID.size();
        }

        @Override
        public Object getItem(int i) {
            return messID.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call; the recycled view argument is ignored.
            View v = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_list_item,null);
            TextView tv = v.findViewById(R.id.popup_item);
            ImageView im = v.findViewById(R.id.popup_image);
            tv.setText(messID.get(i));
            im.setImageResource(image[i]);
            return v;
        }
    }
}
