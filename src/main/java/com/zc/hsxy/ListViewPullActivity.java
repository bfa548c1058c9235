/*
 * Base for pull-to-refresh list screens. onCreate places the list under the navigation bar and
 * asks the subclass for its header and adapter. Refresh, load-more and item-click events are
 * routed to the subclass's abstract methods.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.priledor.PullToRefreshListView;

/**
 * 下拉刷新、上拉加载更多的列表界面基类
 */
public abstract class ListViewPullActivity extends BaseActivity {
	protected PullToRefreshListView mListView;
	protected BaseAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_pull);
		// Subclasses can use mListView only after calling super.onCreate, which finds it here.
		mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview);
		// 头部须在 setAdapter 之前加入
		getHeaderView();
		// getAdapter must assign mListAdapter here, or the list is given null.
		getAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				OnRefreshListener();
			}
		});
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				OnRemoreListener();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions passed on are the list's own, with header rows included.
				OnItemClickListener(parent, view, position, id);
			}
		});
	}

	/** 给 mListAdapter 赋值 */
	public abstract void getAdapter();

	/** 用 mListView.addHeaderView 加入列表头部 */
	public abstract void getHeaderView();

	public abstract void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);

	public abstract void OnRefreshListener();

	public abstract void OnRemoreListener();
}
