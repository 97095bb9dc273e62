/*
 * Builds a fixed grid inside a vertical LinearLayout by asking a BaseAdapter for every item view
 * and packing the views into horizontal row layouts, one child per row. Column count, spacing and
 * item size are plain fields that are read only while rows are built, so their setters must be
 * called before setAdapter. setAdapter clears the old rows and calls layoutViews, which hands each
 * full row, and the final row, to addLine.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格布局
 */
public class LinearGridView extends LinearLayout {
    private BaseAdapter mAdapter;
    private int mCountColumns;
    private int mVerticalSpacing;
    private int mHorizontalSpacing;
    private int mItemWidth;
    private int mItemHeight;
    private OnItemClickListener mOnItemClickListener;


    public interface OnItemClickListener {
        void onItemClick(View itemView, View view, int position);
    }

    public LinearGridView(Context context) {
        super(context);
        init();
    }

    public LinearGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinearGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void layoutViews() {
        // Reused buffer for the current row; it is cleared after addLine has added its views to a
        // new row layout.
        List<View> lineView = new ArrayList<View>(mCountColumns);
        for (int index = 0; index < mAdapter.getCount(); index++) {
            // Each item view is created fresh, with no convertView, and stays in the hierarchy, so
            // the whole adapter is inflated at once.
            View view = mAdapter.getView(index, null, null);
            LayoutParams lp = new LayoutParams(mItemWidth, mItemHeight);
            // Horizontal spacing is a right margin on every item, including the last one in a row.
            lp.setMargins(0, 0, mHorizontalSpacing, 0);
            view.setLayoutParams(lp);
            lineView.add(view);

            // A row closes when it holds mCountColumns views or at the last item. With 3 columns
            // and 7 items, rows close at indexes 2, 5 and 6, giving rows of 3, 3 and 1.
            // mCountColumns must be positive because it is used as the modulus.
            if ((index + 1) % mCountColumns == 0 || index == mAdapter.getCount() - 1) {
                addLine(lineView);
                lineView.clear();
            }
        }
    }

    private void addLine(List<View> line) {
        if (!CommonUtil.isEmpty(line)) {
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Vertical spacing is a bottom margin on each row, so the last row gets it too.
            lp.setMargins(0, 0, 0, mVerticalSpacing);
            lineLayout.setLayoutParams(lp);
            for (View tv : line) {
                lineLayout.addView(tv);
            }
            addView(lineLayout);
        }
    }

    /**
     * 设置 适配器
     *
     * @param adapter
     */
    public void setAdapter(BaseAdapter adapter) {
        // Old rows are removed before the count check, so setting an empty adapter leaves the grid
        // blank.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        this.mAdapter = adapter;
        if (mAdapter.getCount() == 0) {
            return;
        }
        layoutViews();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setNumColumns(int count) {
        this.mCountColumns = count;
    }

    public void setVerticalSpacing(int spacing) {
        this.mVerticalSpacing = spacing;
    }

    public void setHorizontalSpacing(int spacing) {
        this.mHorizontalSpacing = spacing;
    }

    public void setItemWidth(int width) {
        this.mItemWidth = width;
    }

    public void setItemHeight(int height) {
        this.mItemHeight = height;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
