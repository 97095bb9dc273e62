/*
 * A ListView with a non-selectable footer that acts as a load-more trigger for D-pad users.
 * onKeyDown lets the list move first. If DOWN then leaves the selection on the last data row,
 * checkMore calls onMore once and shows the loading text and spinner. mLoadingMore blocks further
 * calls until loadMoreComplete restores the footer. This class never calls onRefresh.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;

/**
 * 带"加载更多"尾的 ListView。
 * 尾：在最后一项上按遥控器"下"时回调 onMore，之后直到 loadMoreComplete 之前不再回调；
 * setHideFooter 后不再回调，直到 setShowFooter。
 */
public class ScrollOverListView extends ListView {

	public interface OnPullDownListener {
		void onRefresh(View v);
		void onMore(View v);
	}

	private OnPullDownListener mOnPullDownListener;

	private View mFooterView;
	private TextView mFooterText;
	private View mFooterLoading;
	/**
	 * True while the footer is attached; it keeps add and remove to one call each and lets
	 * checkMore ignore a hidden footer.
	 */
	private boolean mFooterShown;
	private boolean mLoadingMore;

	public ScrollOverListView(Context context) {
		super(context);
		init();
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// 尾部不可选，D-pad 只在数据项之间移动
		mFooterView = inflater.inflate(R.layout.pull_down_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = mFooterView.findViewById(R.id.pulldown_footer_loading);
		addFooterView(mFooterView, null, false);
		mFooterShown = true;
		showFooterNormal();
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/**
	 * 本次加载结束，尾部恢复提示，可再次触发 onMore
	 */
	public void loadMoreComplete() {
		mLoadingMore = false;
		showFooterNormal();
	}

	public void setShowFooter() {
		if (!mFooterShown) {
			// mLoadingMore is left as it is, so a load still in progress keeps blocking onMore
			// until loadMoreComplete.
			addFooterView(mFooterView, null, false);
			mFooterShown = true;
		}
	}

	/** 没有更多数据：去掉尾部，不再触发 onMore */
	public void setHideFooter() {
		if (mFooterShown) {
			removeFooterView(mFooterView);
			mFooterShown = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Header and footer rows are excluded from the count: with 1 header, 10 items and the
		// footer shown, getCount is 12 and dataCount is 10.
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		boolean handled = super.onKeyDown(keyCode, event);
		// Checked after super has moved the selection, so onMore fires when DOWN lands on the last
		// data row (position 10 in the example) or is pressed again there.
		if (dataCount > 0 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				&& getSelectedItemPosition() >= getHeaderViewsCount() + dataCount - 1) {
			checkMore();
		}
		return handled;
	}

	/** 到达尾部：有数据、尾部显示、且不在加载中时才回调 onMore */
	private void checkMore() {
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (mOnPullDownListener == null || !mFooterShown || mLoadingMore || dataCount <= 0) {
			return;
		}
		// The flag is set before onMore is called, so a listener that calls loadMoreComplete
		// synchronously leaves the footer in its normal state.
		mLoadingMore = true;
		mFooterText.setText(R.string.load_data_tip);
		mFooterLoading.setVisibility(View.VISIBLE);
		mOnPullDownListener.onMore(this);
	}

	private void showFooterNormal() {
		mFooterText.setText(R.string.pull_or_click_load_more);
		mFooterLoading.setVisibility(View.GONE);
	}
}
