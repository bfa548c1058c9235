/*
 * Lets the user pick an order cancellation reason from a JSON array shown as a list, then sends
 * the cancel request for the given order number. Opening the popup dims the host activity, and
 * dismiss restores it. A tap on the list updates the chosen reason and index, and the adapter
 * redraws so the chosen row is highlighted. The confirm button shows a progress dialog and starts
 * the cancel task with this popup as the callback. taskFinished then hides the progress dialog
 * and, unless the result is an Error, posts an event and closes the popup.
 */
package com.priledor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskListener;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.gdlg.R;

import org.json.JSONArray;

/**
 * Desc: (取消订单原因列表)
 *
 */

public class CancleOrderPopwindow extends PopupWindow implements TaskListener {

    private View mView;
    private Context mContext;
    private String mOrderNum;
    private String mReason;
    private ListView listview;
    /**
     * Index of the selected reason; it starts at 0, so the first reason is preselected and
     * highlighted before any tap.
     */
    private int mPosition;
    private ProgressDialog mProgressDialog;
    private final JSONArray mCancleReason;
    private MyContentAdapter mAdapter;


    public CancleOrderPopwindow(Context context, String orderNum, JSONArray cancle) {
        super(context);
        mContext = context;
        mOrderNum = orderNum;
        mCancleReason = cancle;
        // The array must be non-null at this point; optString yields an empty string for an index
        // past the end, so an empty array leaves an empty reason.
        mReason = mCancleReason.optString(mPosition);
        backgroundAlpha(0.5f);
        initView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        backgroundAlpha(1f);
    }

    private void initView() {
        // 加载布局文件
        mView = View.inflate(mContext, R.layout.store_order_cancle_orders, null);
        setContentView(mView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup height is 1.8 fifths of the screen height, with the integer division done
        // first; a 1920 px screen gives 384, then 691.
        int height = Utils.getScreenHeight(mContext) / 5;
        height = (int) (height * 1.8);
        setHeight(height);
        setFocusable(true);

        // A non-null background is what lets outside touches and the back key dismiss a
        // PopupWindow.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        //设置动画
        setAnimationStyle(R.style.popupwindow_animation_store_car);

        listview = (ListView) mView.findViewById(R.id.cancleOrderListview);
        mAdapter = new MyContentAdapter();
        listview.setAdapter(mAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mReason = mCancleReason.optString(position);
                mPosition = position;

                mAdapter.notifyDataSetChanged();
            }
        });


        mView.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mView.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用取消订单接口
                showDialog();
                // mReason is read at tap time, so the request carries whichever reason was last
                // selected.
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CancelOrders,
                        DataLoader.getInstance().shopAndOrdersCancelOrders(mOrderNum, mReason),
                        CancleOrderPopwindow.this);
            }
        });

    }

    class MyContentAdapter extends ContentAdapter {

        @Override
        public int getCount() {
            // A null or empty array yields zero rows.
            return (mCancleReason != null && mCancleReason.length() > 0) ? mCancleReason.length() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.listcell_store_cancle_orders, null);
            }

            // Both branches set the size and the color, so a recycled row does not keep the
            // highlight of the row it showed before.
            if (mPosition == position) {
                ((TextView)convertView.findViewById(R.id.cancle_reason)).setTextSize(20);
                ((TextView)convertView.findViewById(R.id.cancle_reason))
                        .setTextColor(mContext.getResources().getColor(R.color.black));
            } else {
                ((TextView)convertView.findViewById(R.id.cancle_reason)).setTextSize(15);
                ((TextView)convertView.findViewById(R.id.cancle_reason))
                        .setTextColor(mContext.getResources().getColor(R.color.space_color));
            }
            ((TextView)convertView.findViewById(R.id.cancle_reason)).
                    setText(mCancleReason.optString(position));
            return convertView;
        }
    }
    protected void showDialog() {
        // Created on first use and reused for every later request.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(final DialogInterface dialog) {
                }
            });
        }
        mProgressDialog.show();
    }
    public void removeDialogCustom() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }
    /**
     * 背景透明
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        try {
            // Assumes the context is an Activity; any exception or error here, including a failed
            // cast, is printed and otherwise ignored, so the popup still opens without dimming.
            WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                    .getAttributes();
            lp.alpha = bgAlpha;
            ((Activity) mContext).getWindow().setAttributes(lp);
            ((Activity) mContext).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    @Override
    public void taskStarted(TaskType type) {

    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean success) {
        // The progress dialog is removed first so that it goes away for every outcome.
        removeDialogCustom();
        // The outcome is judged by the result's type: an Error shows its message and leaves the
        // popup open so the user can try again.
        if(result instanceof Error) {
            Toast.makeText(mContext,((Error) result).getMessage(),Toast.LENGTH_SHORT).show();
            return;
        }

        switch (type){
            case TaskOrMethod_CancelOrders:
                EventManager.getInstance().sendMessage(58);
                dismiss();
                break;

            default:
                break;
        }

    }

    @Override
    public void taskIsCanceled(TaskType type) {

    }
}
