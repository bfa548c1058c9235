/*
 * Lets the user choose repair items and quantities for the order named by the "id" extra, shows
 * the resulting total, and submits it for a result. Item lists arrive in taskSucceed after search
 * sends a GetItems request. In edit mode each such load is followed by a GetRepairOrder request,
 * whose items are matched by name and marked in the list. The adapter calls modifyTotalMoney when
 * the user changes a row, and setParams then rebuilds the total, the remark text and the item JSON
 * that submitMoney sends. A successful submit returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.zc.hsxy.repair_moudel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;
import com.zc.hsxy.repair_moudel.adapter.AddRepairCostAdapter;
import com.zc.hsxy.repair_moudel.model.GetRepairItemsResultBean;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;
import com.zc.hsxy.repair_moudel.view.ScrollViewListView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRepairCostActivity extends TaskActivity implements AddRepairCostAdapter.IModifyMoneyCallback {

    /**
     * StartAddRepairCostActivity passes this code to startActivityForResult, so callers match it
     * in onActivityResult.
     */
    public static final int ADD_REPAIR_COST_ACT_REQUEST_CODE = 0x3e9;
    private ScrollViewListView mListView;
    /**
     * Shared with the adapter, so later loads refill this same list instead of replacing it.
     */
    private List<GetRepairItemsResultBean.ItemsBean> mDataList;
    private AddRepairCostAdapter mAdapter;
    private Button mBtnSubmit;
    private String mId;
    /**
     * Sum over selected fare items, recomputed in setParams; submitMoney sends it as "money".
     */
    private double mTotalAmount = 0;
    private GetRepairItemsResultBean mResultBean;
    private TextView mTvTotalMoney;
    private List<GetRepairOrderResultBean.ItemsBean> mEditItems;
    private String mDesc = "";
    private JSONArray mItemsJsonArray;
    private TextView mTvSearch;
    private EditText mEtSearch;
    private ImageView mIvClose;
    private Boolean mIsFree;

    /**
     * isEdit decides whether the existing order is fetched and its items pre-selected after the
     * item list loads.
     */
    public static void StartAddRepairCostActivity(Activity at, String id,String desc, boolean isFree,boolean isEdit) {
        Intent intent = new Intent(at, AddRepairCostActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("desc", desc);
        intent.putExtra("isFree", isFree);
        intent.putExtra("isEdit", isEdit);
        at.startActivityForResult(intent, ADD_REPAIR_COST_ACT_REQUEST_CODE);
    }

    @Override
    protected void taskSucceed(TaskType taskType, JSONObject jsonObject) {
        removeDialogCustom();
        switch (taskType) {
            case TaskOrMethod_GetItems:
                mListView.setDividerHeight(0);
                mResultBean = new Gson().fromJson(String.valueOf(jsonObject), GetRepairItemsResultBean.class);
                // The first load keeps the parsed list itself; later loads clear and refill it, so
                // the adapter, which holds this list, sees the new items after
                // notifyDataSetChanged.
                if (mDataList == null) {
                    mDataList = mResultBean.getItems();
                } else {
                    mDataList.clear();
                    mDataList.addAll(mResultBean.getItems());
                }

                if (mAdapter == null) {
                    mAdapter = new AddRepairCostAdapter(mContext, mDataList);
                    mAdapter.setCallback(this);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                // The label is reset to zero for the freshly loaded list; in edit mode the order
                // response later overwrites it with the order's money.
                mTvTotalMoney.setText(String.format(mContext.getString(R.string.money_format), "0.00"));

                // Enables the submit button only if some loaded item is already selected or marked
                // fare.
                isNull();

                boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
                // This runs on every item load, including later keyword searches, so in edit mode
                // the order's selections are reapplied to each new list.
                if (isEdit) {
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetRepairOrder,
                            DataLoader.getInstance().getRepairOrderParams(mId), this);
                }
                break;
            case TaskOrMethod_SubmitMoney:
                // Only a non-null response closes the screen with RESULT_OK.
                if (jsonObject != null) {
                    Toast.makeText(mContext, mContext.getString(R.string.submit_success), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case TaskOrMethod_GetRepairOrder:
                GetRepairOrderResultBean resultBean = new Gson().fromJson(String.valueOf(jsonObject), GetRepairOrderResultBean.class);
                GetRepairOrderResultBean.RepairOrderBean repairOrder = resultBean.getRepairOrder();
                DecimalFormat df = new DecimalFormat("######0.00");
                // The order's money string must parse as a double, or NumberFormatException is
                // thrown; the pattern prints two decimals, so 12.5 shows as "12.50".
                mTotalAmount = Double.parseDouble(repairOrder.getMoney());
                mTvTotalMoney.setText(String.format(mContext.getString(R.string.money_format), df.format(mTotalAmount)));
                mEditItems = resultBean.getItems();

                setEditList(mEditItems);

                mAdapter.notifyDataSetChanged();

                // setParams recomputes mTotalAmount, mDesc and mItemsJsonArray from the rows just
                // marked, so a submit without further edits sends values derived from the list
                // rather than the order's stored money.
                setParams();
                break;
        }
    }

    /**
     * Every order item is compared with every row by exact name, so an order item with no
     * same-named row is ignored. Duplicate row names all get marked, and a later order item with
     * the same name overwrites earlier values.
     */
    private void setEditList(List<GetRepairOrderResultBean.ItemsBean> editItems) {
        if (editItems != null && editItems.size() > 0) {
            for (GetRepairOrderResultBean.ItemsBean editItem : editItems) {
                for (GetRepairItemsResultBean.ItemsBean itemsBean : mDataList) {
                    if (editItem.getName().equals(itemsBean.getName())) {
                        // The order reports the flag as text, and only the exact string "true"
                        // sets fare.
                        itemsBean.setFare(editItem.getFree().equals("true") ? true : false );
                        itemsBean.setSelected(true);
                        // The quantity arrives as text and must be an integer string, or parseInt
                        // throws.
                        itemsBean.setCount(Integer.parseInt(editItem.getNum()));
                    }
                }
            }
        }
    }

    /**
     * 提交金额到服务器
     * @param id 单号
     */
    private void submitMoney(String id) {
        HashMap<String, Object> param = new HashMap<>();

        param.put("id", id);
        param.put("money", mTotalAmount);
        param.put("moneyRemark", mDesc);

        // The array is wrapped as {"itemsRecord": [...]} and sent as a string under the same key,
        // alongside id, money and moneyRemark.
        JSONObject tempObject = new JSONObject();
        try {
            tempObject.put("itemsRecord", mItemsJsonArray);
            String string = tempObject.toString();
            param.put("itemsRecord", string);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shows the progress dialog; taskSucceed removes it when the response arrives.
        showDialogCustom(0x3e9);

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SubmitMoney, param, this);
    }

    @Override
    protected void setupLayoutSubview() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before initData, because initData starts a load whose result writes
        // into them; listeners are attached last.
        setContentView(R.layout.activity_add_repair_cost);

        // -- initView
        initView();

        // -- initData
        initData();

        // -- setListener
        setListener();
    }

    private void initView() {
        mListView = (ScrollViewListView) findViewById(R.id.lv);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mTvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
    }

    private void setListener() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMoney(mId);
            }
        });

        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trim = mEtSearch.getText().toString().trim();
                search(trim);
            }
        });

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the keyboard's search action is consumed and runs a search; other actions
                // return false, so their default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String trim = mEtSearch.getText().toString().trim();
                    search(trim);
                    flag = true;
                }
                return flag;
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the trimmed text is non-empty, so whitespace
                // alone keeps it hidden.
                if(mEtSearch.getText().toString().trim().isEmpty()){
                    mIvClose.setVisibility(View.GONE);
                }else {
                    mIvClose.setVisibility(View.VISIBLE);
                }
            }
        });

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text hides the clear icon through the watcher above, but it does
                // not run a new search.
                mEtSearch.setText("");
            }
        });
    }

    private void initData() {
        setTitleText(getString(R.string.add_repair_fare));

        Intent intent = getIntent();
        if (intent != null) {
            mId = intent.getStringExtra("id");
            mIsFree = intent.getBooleanExtra("isFree",false);
        }

        // The first load uses an empty keyword.
        search("");
    }

    /**
     * 进入网络请求
     * @param trim 关键词
     */
    private void search(String trim) {
        showDialogCustom(0x3e9);

        HashMap<String, Object> param = new HashMap<>();
        // The keyword is sent as "name"; the dialog shown above stays up until taskSucceed calls
        // removeDialogCustom.
        param.put("name",trim);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetItems,param , AddRepairCostActivity.this);
    }

    /**
     * 判断输入不能都为空,并关联提交
     */
    private void isNull() {
        // flag1 records a selected item and flag2 a fare item; either one is enough to enable
        // submit.
        boolean flag1 = false, flag2 = false;

        for (GetRepairItemsResultBean.ItemsBean itemsBean : mDataList) {
            if (itemsBean.isSelected()) {
                flag1 = true;
            }
            if (itemsBean.isFare()) {
                flag2 = true;
            }
        }

        if (flag1 || flag2) {
            mBtnSubmit.setBackground(mContext.getResources().getDrawable(R.drawable.red_de504f_radius_5));
            mBtnSubmit.setEnabled(true);
        } else {
            mBtnSubmit.setBackground(mContext.getResources().getDrawable(R.drawable.gray_radius_5));
            mBtnSubmit.setEnabled(false);
        }
    }

    /**
     * 设置参数
     */
    private void setParams() {
        isNull();

        // All three outputs are rebuilt from scratch on each call, so deselected rows drop out.
        mTotalAmount = 0;
        mDesc = "";
        mItemsJsonArray = new JSONArray();
        for (GetRepairItemsResultBean.ItemsBean itemsBean : mDataList) {
            if (itemsBean.isSelected()) {
                // Only rows that are both selected and marked fare add count times unit money. For
                // rows A (2 × 15.0, fare) and B (1 × 8.0, not fare), the total is 30.0, while both
                // rows still appear in the remark and the JSON.
                if (itemsBean.isFare()) {
                    mTotalAmount = mTotalAmount + (itemsBean.getCount() * itemsBean.getMoney());
                }

                // Entries are joined with no separator, so the example above gives the remark
                // "A(2)B(1)".
                String tempDesc = itemsBean.getName() + "(" + itemsBean.getCount() + ")";
                mDesc += tempDesc;

                JSONObject tempObj = new JSONObject();
                try {
                    tempObj.put("name", itemsBean.getName());
                    tempObj.put("money", itemsBean.getMoney());
                    tempObj.put("num", itemsBean.getCount());
                    // The fare flag is sent under the key "isFree".
                    tempObj.put("isFree", itemsBean.isFare());
                    mItemsJsonArray.put(tempObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void modifyTotalMoney() {
        // The adapter calls this after a row changes; the total is recomputed and shown with two
        // decimals, so 30.0 appears as "30.00".
        setParams();

        DecimalFormat df = new DecimalFormat("######0.00");
        mTvTotalMoney.setText(String.format(mContext.getString(R.string.money_format), df.format(mTotalAmount)));
    }
}
