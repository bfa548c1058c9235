/*
 * Shows a paged, pull-to-refresh list of repair orders, filtered by a status segment and,
 * depending on the user type, by campus, repair type, building, room, date or repair person.
 * Callers configure it through setupListParams, and initStudentData for non-managers, before
 * onCreate, because setupSubView reads those fields once while it builds the views. Each filter
 * change resets loadPage to 1 and calls loadData, which builds the request from the current field
 * state; the shared callback taskSucceed then replaces or appends the rows. Type 3 users on main
 * type 0 can tick several orders and dispatch them to one repair person, and an EventManager
 * message flags a reload for the next onResume.
 */
package com.zc.hsxy.repair_moudel.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.google.gson.Gson;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskListener;
import com.model.TaskType;
import com.util.ToastUtils;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskFragment;
import com.zc.hsxy.repair_moudel.adapter.RepairListAdapter;
import com.zc.hsxy.repair_moudel.model.GetOnlineRepairPeopleResultBean;
import com.zc.hsxy.repair_moudel.view.CalendarPopupWindow;
import com.zc.hsxy.view.segmentBar.SegmentBar;
import com.zc.hsxy.view.segmentBar.TopChooseViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//维修记录在线报修记
public class RepairListFragment extends TaskFragment {
    /**
     * One-based page index sent as pageNumber. It is reset to 1 on each refresh or filter change
     * and incremented only by load-more.
     */
    private int loadPage = 1;
    /**
     * Page size. A response with exactly this many items is taken to mean that more pages may
     * exist.
     */
    private static final int repariPageNumber = 20;

    private PullToRefreshListView listView;
    private RepairListAdapter listAdapter;
    /**
     * Rows currently shown; replaced on page 1 and appended to on later pages. Multi-dispatch
     * selection is kept as an "isSelected" flag inside these row objects.
     */
    private JSONArray listData;
    private boolean hasDialog = false;

    /**
     * Status value sent with each list request. It starts as the first entry of subTypes and then
     * follows the segment bar.
     */
    private String subType;
    /**
     * subTypeTitls and subTypes are parallel by index: the bar shows the titles, and changeType
     * maps the tapped position to the value at the same index.
     */
    private String[] subTypes, subTypeTitls, orderStatuTexts;
    private SegmentBar subTypeBar;
    private RepairListAdapter.RepairListListener listListener;
    /**
     * Chooses between the manager request and the personal order list in loadData. setupSubView
     * passes it to the adapter at creation, so initStudentData must run before onCreate.
     */
    private boolean isManage = true;  //默认管理员身份
    private boolean isStudent = false;

    private int mainType = 0;
    /**
     * Must be called before onCreate, because setupSubView and setupByUserType read mainType, the
     * title arrays and mUserType only then. A null or empty subTypes leaves subType null, so no
     * status is sent.
     */
    public void setupListParams(int mainType, String[] subTypeTitls, String[] subTypes, String[] orderStatuTexts, int mUserType) {
        this.mainType = mainType;
        this.subTypeTitls = subTypeTitls;
        this.subTypes = subTypes;
        this.orderStatuTexts = orderStatuTexts;
        this.mUserType = mUserType;
        if (subTypes != null && subTypes.length > 0)
            subType = subTypes[0];
    }

    /**
     * Switches to the personal order list. isStudent then picks the userType value and turns off
     * the room and date filters in loadData.
     */
    public void initStudentData(boolean isStudent) {
        this.isManage = false;
        this.isStudent = isStudent;
    }

    /**
     * Only onRepairListItem is forwarded to this listener; reminder presses are handled here by
     * masterPress.
     */
    public void setListListener(RepairListAdapter.RepairListListener listListener) {
        this.listListener = listListener;
    }

    /**
     * The argument is ignored. This reloads from the first page.
     */
    public void refreshListData(JSONObject object) {
        loadPage = 1;
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated in onCreate, so the views, adapter and listeners exist as soon as the fragment
        // is created.
        mMainLayout = (ViewGroup) ViewGroup.inflate(mActivity, R.layout.repair_list_fragment, null);
        setupSubView();
    }

    private void setupSubView() {
        subTypeBar = (SegmentBar) mMainLayout.findViewById(R.id.top_segmentbar_id);
        listView = (PullToRefreshListView) mMainLayout.findViewById(R.id.listview_page);
        listAdapter = new RepairListAdapter(mActivity);
        listAdapter.setManage(isManage);
        listAdapter.setOrderStatus(orderStatuTexts);
        listView.setAdapter(listAdapter);
        // Load-more starts enabled; taskSucceed then toggles it from the size of each returned
        // page.
        listView.setRemoreable(true);
        setupByUserType();

        // Wraps the caller's listener: reminder presses start the reminder task here, while item
        // taps go to the caller.
        listAdapter.setListListener(new RepairListAdapter.RepairListListener() {
            @Override
            public void onMasterPress(JSONObject obj) {
                masterPress(obj);
            }

            @Override
            public void onRepairListItem(JSONObject obj) {
                listListener.onRepairListItem(obj);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClickListener(parent, view, position, id);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage = 1;
                loadData();
            }
        });
        listView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
            @Override
            public void onRemore() {
                loadPage++;
                loadData();
            }
        });

        // The segment bar is set up only when there are at least two status titles. With one or
        // none, subType keeps its initial value.
        if (subTypeTitls != null && subTypeTitls.length > 1) {
            subTypeBar.setVisibility(View.VISIBLE);
            final TopChooseViewAdapter adapter = new TopChooseViewAdapter(mActivity, subTypeTitls);
            adapter.setTextSize(14);        // 设置字体大小
            adapter.setChooseColor(R.color.white);        // 设置选中字体颜色
            adapter.setNormalColor(R.color.gray_333);    // 设置未选中的字体颜色
            adapter.setChooseBgColor(R.drawable.repair_choose_button_bg);    // 设置选中时的背景色
            subTypeBar.setAdapter(adapter);
            subTypeBar.setSegmentBarItemClickListeners(new SegmentBar.SegmentBarItemClickListeners() {
                @Override
                public void onItemClick(int position) {
                    changeType(position);
                }
            });
        }
        // Triggers the first load through the refresh listener, which resets loadPage to 1.
        listView.startRefresh();

        // The handler only sets isReLoad. The reload itself waits for onResume, so it runs when
        // the fragment is visible again.
        mReLoadHandler = new ReLoadHandler(this);
        EventManager.getInstance().setHandlerListenner(mReLoadHandler);
    }

    /**
     * Empty hook that is called for each row tap; subclasses can override it.
     */
    public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * A position past the end of subTypes keeps the previous status. Clearing the adapter and the
     * pull view before loading keeps rows of the old status off screen while the dialog shows.
     */
    private void changeType(int position) {
        if (subTypes.length > position)
            subType = subTypes[position];
        listAdapter.setOrderSubType(subType);
        hasDialog = true;
        listAdapter.setListData(new JSONArray());
        listView.complete();
        showDialogCustom();
        loadPage = 1;
        loadData();
    }

    /**
     * Sends the order owner's userId and the order's id as orderId. taskStarted shows the dialog
     * for this task; taskSucceed hides it and confirms with a toast.
     */
    private void masterPress(JSONObject obj) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", obj.optString("userId"));
        hashMap.put("orderId", obj.optString("id"));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RepairReminder, hashMap, this);
    }

    /**
     * Empty campus or dormitory ids are left out, so clearing mSelectedDormitoryId to "" drops the
     * building filter. Example: page 2 with mainType 0 and subType "1" sends pageNumber 2,
     * pageSize 20, type 0 and status "1".
     */
    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNumber", loadPage);
        params.put("pageSize", repariPageNumber);
        params.put("type", mainType);
        if (subType != null) {
            params.put("status", subType);
        }
        if (!TextUtils.isEmpty(mCampusId)) {
            params.put("campusId", mCampusId);
        }
        if (!TextUtils.isEmpty(mSelectedDormitoryId)) {
            params.put("dormitoryId", mSelectedDormitoryId);
        }
        // isFree is sent only after a repair type has been picked, which shows as non-empty label
        // text. repairUserId 0 stands for the leading all entry and is left out.
        if (mUserType == 3) {
            if(!TextUtils.isEmpty(mTvRepairType.getText().toString().trim())){
                params.put("isFree", isFree);
            }
            if (mainType == 1 && mRepairUserId != 0) {
                params.put("repairUserId", mRepairUserId);
            }
        }
        // Type 2 users pick the repair type through the mTvStaffRepairType row, so that label is
        // what shows a choice was made.
        if (mUserType == 2) {
            if(!TextUtils.isEmpty(mTvStaffRepairType.getText().toString().trim())){
                params.put("isFree", isFree);
            }
        }

        TaskType type = TaskType.TaskOrMethod_RepairOnlineGovernor;
        if (!isManage) {
            type = TaskType.TaskOrMethod_RepairRepairOrdersList;
            params.put("userType", isStudent ? "1" : "0");//用户类型 0教工 1学生
        }
        // Room and date apply only to the non-student personal list. The date is sent only after
        // the calendar popup has been dismissed at least once.
        if (!isStudent&&!isManage) {
            if (!TextUtils.isEmpty(mEtRoom.getText().toString().trim())) {
                params.put("address", mEtRoom.getText().toString().trim());
            }
            if (isSelectTime) {
                params.put("date", mSelectTime);
            }
        }
        // Unlike the building lookup, list results come back through this fragment's own task
        // callbacks.
        DataLoader.getInstance().startTaskForResult(type, params, this);
    }

    @Override
    public void taskStarted(TaskType taskType) {
        super.taskStarted(taskType);
        // Only the reminder shows the dialog from here. For status changes, changeType shows it
        // before loading.
        if (taskType == TaskType.TaskOrMethod_RepairReminder) {
            showDialogCustom();
        }
    }

    @Override
    protected void taskSucceed(TaskType taskType, JSONObject result) {
        // Handles every task started with this fragment as listener. The building lookup uses its
        // own listener and never arrives here.
        switch (taskType) {
            case TaskOrMethod_RepairRepairOrdersList:
            case TaskOrMethod_RepairOnlineGovernor:
                removeDialogCustom();
                // A missing result or missing "items" counts as an empty page, which also turns
                // load-more off.
                JSONArray items = new JSONArray();
                if (result != null)
                    if (result.optJSONArray("items") != null) {
                        items = result.optJSONArray("items");
                    }
                // Example: 20 items keeps load-more on, and 7 items turns it off.
                listView.setRemoreable(items.length() == repariPageNumber);
                if (loadPage == 1) {
                    // For type 3, a page-1 reload keeps ticked rows ticked by copying "isSelected"
                    // from the earlier row with the same id. Rows with no earlier match keep
                    // whatever the server sent. The match is a nested loop over both arrays.
                    if (mUserType == 3) {
                        if (listData != null && listData.length() > 0) {
                            for (int i = 0, j = items.length(); i < j; i++) {
                                for (int k = 0; k < listData.length(); k++) {
                                    try {
                                        if (items.getJSONObject(i).optString("id").equals(listData.getJSONObject(k).optString("id"))) {
                                            items.getJSONObject(i).put("isSelected", listData.getJSONObject(k).optBoolean("isSelected"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            listData = items;
                        } else {
                            listData = items;
                        }
                    } else {
                        listData = items;
                    }
                } else {
                    // Later pages are appended to the rows already held.
                    listData = DataLoader.getInstance().joinJSONArray(listData, items);
                }
                listAdapter.setListData(listData);
                listView.complete();
                break;
            case TaskOrMethod_RepairReminder:
                removeDialogCustom();
                Toast.makeText(mActivity, "催办成功", Toast.LENGTH_SHORT).show();
                break;

                //处理多选中的数据
            case TaskOrMethod_SendOrders:
                // On success, multi-select mode is turned off, the select-all icon and dispatch
                // bar are reset, and a refresh reloads page 1.
                removeDialogCustom();
                if (result != null) {
                    Toast.makeText(mActivity, R.string.send_order_success, Toast.LENGTH_SHORT).show();
                    listAdapter.setSelectMore(false);
                    mMainLayout.findViewById(R.id.iv_selected_all).setSelected(false);
                    mMainLayout.findViewById(R.id.ll_distribute).setVisibility(View.GONE);
                    listView.startRefresh();
                } else {
                    Toast.makeText(mActivity, R.string.send_order_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            // Campus list read by showSelectWindow(1), fetched with type 1 in setupByUserType. A
            // result without items keeps the previous list.
            case TaskOrMethod_DormitoryInfo://一级宿舍列表
                if (result != null)
                    if (result.optJSONArray("items") != null) {
                        mAreaList = result.optJSONArray("items");
                    }
                break;
            case TaskOrMethod_GetOnlineRepairPeople:
                if(result!=null){
                    // The whole result is parsed through Gson into the bean and its items kept.
                    // The staff picker indexes into this list.
                    mRepairStaffList =new Gson().fromJson(String.valueOf(result),GetOnlineRepairPeopleResultBean.class).getItems();
                }
            break;
            default:
                break;
        }
    }

    //以下是关于Repair的选择逻辑
    private JSONArray mAreaList;//校区列表
    /**
     * Set together with mSelectedAreaId when a campus is picked. A non-empty value is required
     * before the building picker opens.
     */
    private String mCampusId;//校区id
    private String mSelectedAreaId;//选择的一级宿舍id
    private TextView mTvArea, mTvRepairType, mTvStaffCampus,mTvStaffArea, mTvStaffRepairType,mTvStaffBuilding, mTvRepairBuilding, mTvRepairStaff;
    private EditText mEtRoom;
    private OptionsPopupWindow mOptionsPopup;
    /**
     * Holds -1 until setupListParams runs. Only 1, 2 and 3 match a case in setupByUserType.
     */
    private int mUserType = -1;
    private boolean isSelectTime = false;
    private CalendarPopupWindow mCalendarPopupWindow;
    private String mSelectTime;
    private ReLoadHandler mReLoadHandler;
    private boolean isReLoad = false;
    /**
     * 0 means no repair person filter.
     */
    private int mRepairUserId = 0;//维修人员的id
    private List<GetOnlineRepairPeopleResultBean.ItemsBean> mRepairStaffList;//维修人员Bean类
    /**
     * Set false by the first repair-type option and true by the second. It also picks the
     * dormitory info type for the building list.
     */
    private boolean isFree;//维修类型
    /**
     * Cleared to "" whenever the campus or repair type changes, so a building from an earlier
     * choice is not sent.
     */
    private String mSelectedDormitoryId;
    /**
     * Set once a repair type has been picked; the building rows refuse to open until then.
     */
    private boolean mSelectArea;
    /**
     * Shows and wires filter rows by mUserType. Type 1 gets no filters. Type 2 gets the staff
     * filter row, room search and date picker. Type 3 gets campus, type and building filters, plus
     * multi-dispatch when mainType is 0 or a repair person filter otherwise.
     */
    private void setupByUserType() {
        LinearLayout ll_filter = (LinearLayout) mMainLayout.findViewById(R.id.ll_filter);
        //报修人员的校区布局
        LinearLayout ll_area = (LinearLayout) mMainLayout.findViewById(R.id.ll_area);
        LinearLayout llStaffCampus = (LinearLayout) mMainLayout.findViewById(R.id.ll_staff_campus);
        //公共/宿舍
        LinearLayout ll_repair_type = (LinearLayout) mMainLayout.findViewById(R.id.ll_repair_type);
        LinearLayout llStaffFilter = (LinearLayout) mMainLayout.findViewById(R.id.ll_staff_filter);
        //报修楼栋布局
        LinearLayout ll_repair_building = (LinearLayout) mMainLayout.findViewById(R.id.ll_repair_building);
        LinearLayout ll_staff_building = (LinearLayout) mMainLayout.findViewById(R.id.ll_staff_building);
        //报修人员布局
        LinearLayout ll_repair_staff = (LinearLayout) mMainLayout.findViewById(R.id.ll_repair_staff);
        LinearLayout ll_staff_area = (LinearLayout) mMainLayout.findViewById(R.id.ll_staff_area);
        LinearLayout ll_staff_repair_type = (LinearLayout) mMainLayout.findViewById(R.id.ll_repair_staff_type);
        LinearLayout ll_select_more = (LinearLayout) mMainLayout.findViewById(R.id.ll_select_more);
        LinearLayout ll_distribute = (LinearLayout) mMainLayout.findViewById(R.id.ll_distribute);
        final ImageView ivSelectMore = (ImageView) mMainLayout.findViewById(R.id.iv_selected_all);
        Button btn_cancel = (Button) mMainLayout.findViewById(R.id.btn_cancel);
        Button btn_distribute = (Button) mMainLayout.findViewById(R.id.btn_distribute);
        mTvArea = (TextView) mMainLayout.findViewById(R.id.tv_area);
        mTvRepairType = (TextView) mMainLayout.findViewById(R.id.tv_repair_type);
        mTvStaffCampus = (TextView) mMainLayout.findViewById(R.id.tv_staff_campus);
        mTvStaffArea = (TextView) mMainLayout.findViewById(R.id.tv_staff_area);
        mTvStaffBuilding = (TextView) mMainLayout.findViewById(R.id.tv_staff_building);
        mTvStaffRepairType = (TextView) mMainLayout.findViewById(R.id.tv_repair_staff_type);
        mTvRepairBuilding = (TextView) mMainLayout.findViewById(R.id.tv_repair_building);
        mTvRepairStaff = (TextView) mMainLayout.findViewById(R.id.tv_repair_staff);
        mEtRoom = (EditText) mMainLayout.findViewById(R.id.et_room_num);
        ImageView iv_calendar = (ImageView) mMainLayout.findViewById(R.id.iv_calendar);
        ivSelectMore.setSelected(false);
        HashMap<String, Object> params = new HashMap<>();
        switch (mUserType) {
            case 1:
                ll_filter.setVisibility(View.GONE);
                llStaffFilter.setVisibility(View.GONE);
                ll_distribute.setVisibility(View.GONE);
                break;
            case 2:
                ll_filter.setVisibility(View.GONE);
                llStaffFilter.setVisibility(View.VISIBLE);
                ll_repair_type.setVisibility(View.GONE);
                ll_select_more.setVisibility(View.GONE);
                ll_distribute.setVisibility(View.GONE);
                // For mainType 2 the calendar icon is hidden and mSelectTime is not preset.
                // Otherwise it starts as today in yyyy-MM-dd form, but isSelectTime stays false,
                // so no date is sent until the popup closes.
                if (mainType==2){
                    iv_calendar.setVisibility(View.GONE);
                }else {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    mSelectTime = f.format(calendar.getTime());
                    iv_calendar.setVisibility(View.VISIBLE);
                }
                iv_calendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCalendarPop(llStaffFilter);
                    }
                });
                llStaffCampus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectWindow(1);
                    }
                });
                // The area row opens the same two-option picker as the repair-type row, so a pick
                // from either sets mSelectArea and isFree.
                ll_staff_area.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectWindow(2);
                    }
                });
                // The building lookup needs a campus id and a repair type, because both feed the
                // request in showSelectWindowForBuilding.
                ll_staff_building.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(mCampusId)) {
                            ToastUtils.showShort("请选择校区");
                            return;
                        }
                        if (!mSelectArea) {
                            ToastUtils.showShort("请选择区域");
                            return;
                        }
                        showSelectWindowForBuilding();
                    }
                });
                ll_staff_repair_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectWindow(2);
                    }
                });
                // Enter on key-down reloads page 1 with the typed room and hides the keyboard.
                // Returning true consumes the key.
                mEtRoom.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (KeyEvent.KEYCODE_ENTER == i && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            loadPage=1;
                            loadData();
                            view.clearFocus();
                            //隐藏软键盘
                            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            return true;
                        }
                        return false;
                    }
                });
                showDialogCustom();
                params.put("type", 1);
                // Type 1 request for the top-level dormitory list. The result lands in taskSucceed
                // and fills mAreaList.
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DormitoryInfo, params, this);
                break;
            case 3:
                llStaffFilter.setVisibility(View.GONE);
                showDialogCustom();
                params.put("type", 1);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DormitoryInfo, params, RepairListFragment.this);
                // Staff list used both by the repair person picker and for dispatching.
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetOnlineRepairPeople, null, RepairListFragment.this);
                ll_filter.setVisibility(View.VISIBLE);
                if (mainType == 0) {
                    ll_repair_staff.setVisibility(View.GONE);
                    ll_select_more.setVisibility(View.VISIBLE);
                } else {
                    ll_repair_staff.setVisibility(View.VISIBLE);
                    ll_select_more.setVisibility(View.GONE);
                }
                ll_distribute.setVisibility(View.GONE);
                // Toggles multi-select mode in the adapter, and shows the dispatch bar only while
                // the mode is on.
                ivSelectMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ivSelectMore.isSelected()) {
                            ivSelectMore.setSelected(false);
                            listAdapter.setSelectMore(false);
                            ll_distribute.setVisibility(View.GONE);
                        } else {
                            ivSelectMore.setSelected(true);
                            listAdapter.setSelectMore(true);
                            ll_distribute.setVisibility(View.VISIBLE);
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                });
                ll_area.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectWindow(1);
                    }
                });
                ll_repair_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectWindow(2);
                    }
                });
                ll_repair_building.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(mCampusId)) {
                            ToastUtils.showShort("请选择校区");
                            return;
                        }
                        if (!mSelectArea) {
                            ToastUtils.showShort("请选择区域");
                            return;
                        }
                        showSelectWindowForBuilding();
                    }
                });
                ll_repair_staff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectWindow(3);
                    }
                });
                // Clears each row's selection flag before leaving multi-select mode, so the id
                // matching in taskSucceed does not carry old ticks into a later page-1 load.
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < listData.length(); i++) {
                            try {
                                listData.getJSONObject(i).put("isSelected", false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        listAdapter.setSelectMore(false);
                        listAdapter.notifyDataSetChanged();
                        ivSelectMore.setSelected(false);
                        ll_distribute.setVisibility(View.GONE);
                    }
                });
                btn_distribute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the staff picker. With mainType 0, picking a person sends the
                        // ticked orders to them.
                        showSelectWindow(3);
                    }
                });
                break;
        }
    }

    /**
     * Reuses one calendar popup and seeds it with the current date string. The window is dimmed to
     * 0.4 alpha while the popup shows and restored to 1 on dismiss.
     */
    private void showCalendarPop(View parent) {
        if (mCalendarPopupWindow == null) {
            mCalendarPopupWindow = new CalendarPopupWindow(mActivity);
        }
        mCalendarPopupWindow.setSelectTime(mSelectTime);
        mCalendarPopupWindow.showAsDropDown(parent);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
        mCalendarPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismiss, even one without a new pick, marks the date as chosen and reloads
                // page 1 with the popup's current date.
                isSelectTime = true;
                mSelectTime = mCalendarPopupWindow.getSelectTime();
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
                loadPage = 1;
                loadData();
            }
        });
    }

    /**
     * 选择楼栋
     */
    private void showSelectWindowForBuilding() {
        // Requests buildings for the chosen campus. The type is "3" when isFree is true and "2"
        // otherwise, and the id is mCampusId.
        showDialogCustom();
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", isFree ? "3" : "2");
        map.put("id", mCampusId);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DormitoryInfo, map, new TaskListener() {
            @Override
            public void taskStarted(TaskType type) {

            }

            @Override
            public void taskFinished(TaskType type, Object result, boolean canceled) {
                removeDialogCustom();

                // Error, Exception and String results become toasts; only a JSONObject goes on to
                // the picker.
                if (result instanceof Error) {
                    Error error = (Error) result;
                    Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (result instanceof Exception) {
                    Exception exception = (Exception) result;
                    Toast.makeText(mActivity, exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (result instanceof String) {
                    String error = (String) result;
                    Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                }
                JSONObject object = null;
                if (result instanceof JSONObject) {
                    object = (JSONObject) result;
                }

                final List<String> pickList = new ArrayList<>();

                // This local list shadows the campus field, so loading buildings leaves mAreaList
                // intact.
                JSONArray mAreaList = null;
                // 失败结果已在上面提示，只有JSON结果才弹出楼栋选择
                if (object != null) {
                    if (object.optJSONArray("items") != null) {
                        mAreaList = object.optJSONArray("items");
                        if (mAreaList != null && mAreaList.length() > 0) {
                            for (int i = 0; i < mAreaList.length(); i++) {
                                try {
                                    pickList.add(mAreaList.getJSONObject(i).optString("name"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // An empty building list ends with a toast and no popup.
                    if (pickList.size() == 0) {
                        ToastUtils.showShort("楼栋列表为空");
                        return;
                    }
                    // One popup is shared by all pickers. Each show replaces its items and select
                    // listener, so the latest caller decides what a pick means.
                    if (mOptionsPopup == null) {
                        mOptionsPopup = new OptionsPopupWindow(mActivity);
                    }
                    mOptionsPopup.setPicker(pickList);
                    // Each show starts at the first entry.
                    mOptionsPopup.setSelectOptions(0);
                    final JSONArray finalMAreaList = mAreaList;
                    mOptionsPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            try {
                                if (mUserType == 3) {
                                    mTvRepairBuilding.setText(pickList.get(options1));
                                } else {
                                    mTvStaffBuilding.setText(pickList.get(options1));
                                }
                                // The picked index is also used to index finalMAreaList, because
                                // names were added in array order.
                                mSelectedDormitoryId = finalMAreaList.getJSONObject(options1).optString("id");
                                loadPage=1;
                                loadData();
                                mOptionsPopup.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mOptionsPopup.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {
                        @Override
                        public void onOptionsCancel() {
                            mOptionsPopup.dismiss();
                        }
                    });
                    mOptionsPopup.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
                }
            }

            @Override
            public void taskIsCanceled(TaskType type) {
                removeDialogCustom();
            }
        });

    }

    /**
     * Fills the shared picker by selectType: 1 gives campus names from mAreaList, 2 the fixed
     * two-entry repair-type pair, and 3 staff names. An empty list ends with a toast.
     */
    private void showSelectWindow(final int selectType) {
        final List<String> pickList = new ArrayList<String>();
        //类型 1：校区、2：维修类型、3：处理人员
        switch (selectType) {
            case 3:
                //处理人员
                if (mainType==1){
                    pickList.add("所有");
                }
                if (mRepairStaffList != null) {
                    for (GetOnlineRepairPeopleResultBean.ItemsBean itemsBean : mRepairStaffList) {
                        pickList.add(itemsBean.getXm());
                    }
                }
                break;
            case 2:
                pickList.add("公共");
                pickList.add("宿舍");

                break;
            case 1:
                if (mAreaList != null && mAreaList.length() > 0) {
                    for (int i = 0; i < mAreaList.length(); i++) {
                        try {
                            pickList.add(mAreaList.getJSONObject(i).optString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
        if (pickList.size() == 0) {
            ToastUtils.showShort("数据为空～～");
            return;
        }
        if (mOptionsPopup == null) {
            mOptionsPopup = new OptionsPopupWindow(mActivity);
        }
        mOptionsPopup.setPicker(pickList);
        mOptionsPopup.setSelectOptions(0);
        mOptionsPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                switch (selectType) {
                    case 1://校区
                        if (mUserType == 3) {
                            mTvArea.setText(pickList.get(options1));
                            mTvRepairBuilding.setText("");
                        } else {
                            mTvStaffCampus.setText(pickList.get(options1));
                            mTvStaffBuilding.setText("");
                        }
                        // Changing campus clears the building label and id, because a building
                        // belongs to one campus.
                        mSelectedDormitoryId = "";
                        try {
                            mSelectedAreaId = mAreaList.getJSONObject(options1).optString("id");
                            mCampusId = mSelectedAreaId;
                            loadPage = 1;
                            loadData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://维修类型
                        //公共    宿舍
                        mSelectArea = true;
                        if (mUserType == 3) {
                            mTvRepairType.setText(pickList.get(options1));
                            mTvRepairBuilding.setText("");
                        } else {
                            mTvStaffRepairType.setText(pickList.get(options1));
                            mTvStaffBuilding.setText("");
                        }
                        mSelectedDormitoryId = "";
                        // Index 0 sets isFree false and index 1 sets it true. Example: picking the
                        // second entry makes the next building request use type "3".
                        if(options1==0){
                            isFree=false;
                        }else if(options1==1){
                            isFree=true;
                        }
                        loadPage = 1;
                        loadData();
                        break;
                    case 3://处理人员
                        // Main type 0 dispatches the ticked rows to the picked person. This picker
                        // has no leading entry, so options1 indexes mRepairStaffList directly.
                        if (mainType == 0) {
                            //筛选出选中的数据
                            String selectedIds = "";
                            for (int i = 0, j = listData.length(); i < j; i++) {
                                try {
                                    JSONObject obj = listData.getJSONObject(i);
                                    if (obj.optBoolean("isSelected")) {
                                        selectedIds += obj.getString("id") + ",";
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Example: ticked ids 5 and 9 give "5,9," and then "5,9". With nothing
                            // ticked the string stays empty.
                            if (selectedIds.contains(",")) {
                                selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
                            }

                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("userId", mRepairStaffList.get(options1).getId());
                            hashMap.put("ids", selectedIds);
                            hashMap.put("status", 0);

                            showDialogCustom();
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SendOrders, hashMap, RepairListFragment.this);

                        } else {
                            // Example: options1 2 picks mRepairStaffList index 1, and options1 0
                            // clears the filter.
                            if (options1 != 0) {//"所有"选项添加在list的首位 相关的条件判断不计算在内。
                                mRepairUserId = mRepairStaffList.get(options1 - 1).getId();
                            } else {
                                //在加载数据时如果检测到此值为0则不传参。
                                mRepairUserId = 0;
                            }
                            mTvRepairStaff.setText(pickList.get(options1));
                            mPageNo = 1;
                            loadPage = 1;
                            loadData();
                        }
                        break;
                }
                mOptionsPopup.dismiss();
            }
        });
        mOptionsPopup.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {
            @Override
            public void onOptionsCancel() {
                mOptionsPopup.dismiss();
            }
        });
        mOptionsPopup.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by ReLoadHandler. The adapter is re-attached and page 1 reloaded once, then the flag
        // is cleared.
        if (isReLoad) {
            listView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            loadPage = 1;
            loadData();
            isReLoad = false;
        }
    }

    /**
     * Receives EventManager messages. A what of 64 or 66 marks the fragment for a reload on its
     * next resume; other codes are ignored.
     */
    private static class ReLoadHandler extends Handler {
        private RepairListFragment mFragment;

        ReLoadHandler(RepairListFragment fragment) {
            this.mFragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 64:
                case 66:
                    mFragment.isReLoad = true;
                    break;
            }
        }
    }
}
