/*
 * Lists consultation replies, which are messages of typeNum "8", in pages of 20 gathered into
 * messageList, the list shared with ConsultationResponseAdapter. A refresh resets to page 1 and
 * clears the list when the result arrives; load-more increments the page and appends. Tapping a
 * row marks it read locally as status "10" and opens FeedbackActivity with that question's id,
 * campus code and name.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.JsonUtil;
import com.zc.hsxy.adapter.ConsultationResponseAdapter;
import com.zc.hsxy.entity.MessageListEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 咨询回复
 */
public class ConsultationResponseActivity extends ListViewPullActivity {

    /**
     * Page number of the next or latest request; it stays at 1 or above.
     */
    private int page = 1;
    /**
     * The adapter is given this same list instance, which is only cleared and added to, never
     * reassigned, so notifyDataSetChanged shows its changes.
     */
    private ArrayList<MessageListEntity.ListBean> messageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.consultation_response);
        // Load-more is on before the first load; taskFinished then sets it from each page's size.
        mListView.setRemoreable(true);
        mListView.startRefresh();
    }

    @Override
    public void getAdapter() {
        mListAdapter = new ConsultationResponseAdapter(this, messageList);
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // The list counts a header row first, so position minus one is the index into messageList.
        MessageListEntity.ListBean bean = messageList.get(position - 1);
        // Marking the row as status "10" here redraws it as read without waiting for the server.
        if (!TextUtils.equals(bean.getStatus(), "10")) {
            bean.setStatus("10");
            mListAdapter.notifyDataSetChanged();
        }
        Intent intent = new Intent(this, FeedbackActivity.class);
        intent.putExtra("typeNum", "8"); // 类型，查看问题详情
        intent.putExtra("id", bean.getFromId()); //问题Id
        intent.putExtra("campusCode", bean.getCampusCode()); //校区
        intent.putExtra("xm", bean.getXm()); //姓名
        startActivity(intent);
    }

    @Override
    public void OnRefreshListener() {
        page = 1;
        getMessageList();
    }

    @Override
    public void OnRemoreListener() {
        page++;
        getMessageList();
    }

    private void getMessageList(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("typeNum", "8");
        params.put("pageNo", page);
        params.put("pageSize", 20);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageGetMessageList, params, this);
    }

    @Override
    public void getHeaderView() {

    }

    @Override
    public void taskFinished(TaskType taskType, Object object, boolean success) {
        super.taskFinished(taskType, object, success);
        // An error shows a message but does not return. The switch below still runs, so the pull
        // indicator is still completed. A failed load-more gives its page back.
        if (object instanceof Error) {
            // The guard keeps the page at 1 or above, so an error on a refresh leaves it at 1 and
            // an error on page 3 returns it to 2.
            if (page > 1) page--;
            Toast.makeText(this, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
        }
        switch (taskType) {
            case TaskOrMethod_MessageGetMessageList: // 获取消息列表
                mListView.complete();
                if (object instanceof JSONObject) {
                    JSONObject json = (JSONObject) object;
                    MessageListEntity messageListEntity = JsonUtil.fromJson(json.toString(), MessageListEntity.class);
                    if (messageListEntity != null) {
                        List<MessageListEntity.ListBean> list = messageListEntity.getList();
                        // Page 1 clears the old rows only when its response arrives, so a refresh
                        // keeps showing the previous rows until then.
                        if (page == 1){
                            messageList.clear();
                        }
                        if (list != null && list.size() > 0) messageList.addAll(list);

                        // Only a full page of 20 suggests more may exist; for example 20 items
                        // enables load-more and 7 disables it.
                        if (list != null && list.size() >= 20) {
                            mListView.setRemoreable(true);
                        } else {
                            mListView.setRemoreable(false);
                        }
                        if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }
}
