/*
 * Adds every view from a BaseAdapter as a direct child of this LinearLayout, with no recycling.
 * Clicks on those views are reported to an OnItemClickListener together with the item's position.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 线性列表
 */
public class LinearListView extends LinearLayout implements View.OnClickListener {

    private BaseAdapter mAdapter;
    private int mSpacing;
    private OnItemClickListener mItemListener;

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpacing(int spacing) {
        mSpacing = spacing;
    }

    /**
     * 设置适配器
     */
    public void setAdapter(BaseAdapter adapter) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        this.mAdapter = adapter;
        // Spacing and the listener are read here, so setSpacing and setOnItemClickListener must be
        // called before setAdapter to take effect.
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(mSpacing, 0, 0, 0);
            view.setLayoutParams(lp);
            if (mItemListener != null) {
                // The position is stored as the view's tag so that onClick can recover it; views
                // built while no listener is set get no click handler.
                view.setTag(i);
                view.setOnClickListener(this);
            }
            addView(view);
        }
    }

    /**
     * 列表监听
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View adapterView, View view, int position);
    }

    @Override
    public void onClick(View view) {
        // Passes this list as the adapter view and the tag stored in setAdapter as the position.
        mItemListener.onItemClick(this, view, (Integer) view.getTag());
    }
}
