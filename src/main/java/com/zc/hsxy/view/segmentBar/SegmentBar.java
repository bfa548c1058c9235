/*
 * A horizontal bar that lays out one equal-width child view per adapter item and tracks a single
 * selected position. setAdapter rebuilds the children and highlights position 0. A click on a
 * child calls chooseBarItem, which has the adapter restyle the old and new views and then notifies
 * the listener. setAdapter must run before any click or chooseBarItem call, since both use the
 * adapter.
 */
package com.zc.hsxy.view.segmentBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 分段标签栏
 */

public class SegmentBar extends LinearLayout {

    private int currentPosition = 0;
    private SegmentBarAdapter adapter; // 子 View 适配器
    private SegmentBarItemClickListeners segmentBarItemClickListeners; // 子控件的点击事件

    public SegmentBar(Context context) {
        super(context);
    }

    public SegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSegmentBarItemClickListeners(SegmentBarItemClickListeners segmentBarItemClickListeners) {
        this.segmentBarItemClickListeners = segmentBarItemClickListeners;
    }

    /**
     * 设置适配器，同时自动渲染子布局
     *
     * @param adapter 适配器
     */
    public void setAdapter(SegmentBarAdapter adapter) {
        this.adapter = adapter;
        setupSubView();
    }

    /**
     * 点击某个子控件之后，选中这个标签
     *
     * @param index 要选中的位置
     */
    public void chooseBarItem(int index) {
        // Choosing the index that is already selected does nothing, and the listener is not
        // called.
        if (currentPosition != index) {
            if (currentPosition >= 0)
                adapter.getNormalItemView(currentPosition, getChildAt(currentPosition));
            // The adapter restyles the existing child in place, and the View it returns is
            // ignored.
            adapter.getHighlightItemView(index, getChildAt(index));
            currentPosition = index;

            if (segmentBarItemClickListeners != null)
                segmentBarItemClickListeners.onItemClick(index);
        }
    }

    /**
     * 渲染子控件
     */
    private void setupSubView() {
        // After a rebuild, item 0 is selected without notifying the listener.
        currentPosition = 0;
        removeAllViewsInLayout();
        setOrientation(HORIZONTAL);

        for (int i = 0; i < adapter.getCount(); i++) {
            View itemView = adapter.getNormalItemView(i, null);
            // A width and height of -1 (MATCH_PARENT) with weight 1 give every item an equal share
            // of the width.
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(-1, -1, 1.0f);
            addView(itemView, itemParam);
            // The id equals the item's index, which lets the click handler recover its position.
            itemView.setId(i);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseBarItem(view.getId());
                }
            });
        }
        // With zero items, getChildAt(0) returns null, so the adapter receives null here.
        adapter.getHighlightItemView(currentPosition, getChildAt(currentPosition));
    }

    public interface SegmentBarAdapter {

        View getNormalItemView(int position, View convertView);

        View getHighlightItemView(int position, View convertView);

        int getCount();
    }

    public interface SegmentBarItemClickListeners {
        void onItemClick(int index);
    }
}
