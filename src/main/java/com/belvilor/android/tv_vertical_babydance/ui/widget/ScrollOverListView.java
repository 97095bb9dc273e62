package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;

/**
 * 带下拉头和"加载更多"尾的 ListView。
 * 头：在顶部往下拉（触屏）超过 pull_refresh_view_height 后松手，或在第一项上按遥控器"上"，回调 onRefresh。
 * 尾：选中最后一项（遥控器）、手动滚动到尾部可见或点击尾部时回调 onMore，之后直到 loadMoreComplete 之前不再回调；
 * setHideFooter 后不再回调，直到 setShowFooter。
 */
public class ScrollOverListView extends ListView {

	public interface OnPullDownListener {
		void onRefresh(View v);
		void onMore(View v);
	}

	private OnPullDownListener mOnPullDownListener;

	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private TextView mHeaderTips;
	private int mRefreshDistance;
	private float mPullStartY = -1;
	private boolean mReadyToRefresh;

	private View mFooterView;
	private TextView mFooterText;
	private View mFooterLoading;
	private boolean mFooterShown;
	private boolean mLoadingMore;

	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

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
		// 头、尾都不可选，D-pad 只在数据项之间移动
		mHeaderView = inflater.inflate(R.layout.pull_down_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.head_contentLayout);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.head_arrowImageView);
		mHeaderTips = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
		mHeaderContent.setVisibility(View.GONE);
		mRefreshDistance = getResources().getDimensionPixelSize(R.dimen.pull_refresh_view_height);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.pull_down_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = mFooterView.findViewById(R.id.pulldown_footer_loading);
		addFooterView(mFooterView, null, false);
		mFooterShown = true;
		showFooterNormal();
		// 触屏点击尾部也加载更多
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMore();
			}
		});

		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 只在用户滚动时判断，布局时不自动加载
				if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
					checkMore();
				}
			}
		});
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
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (dataCount > 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP
				&& getSelectedItemPosition() == getHeaderViewsCount()) {
			// 第一项上按"上"当作下拉刷新；按键不吃掉，焦点照常移出
			if (mOnPullDownListener != null) {
				mOnPullDownListener.onRefresh(this);
			}
			return super.onKeyDown(keyCode, event);
		}
		boolean handled = super.onKeyDown(keyCode, event);
		if (dataCount > 0 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				&& getSelectedItemPosition() >= getHeaderViewsCount() + dataCount - 1) {
			checkMore();
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPullStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullStartY < 0 && isAtTop()) {
				mPullStartY = ev.getY();
			}
			if (mPullStartY >= 0) {
				updatePull(ev.getY() - mPullStartY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mReadyToRefresh && mOnPullDownListener != null) {
				mOnPullDownListener.onRefresh(this);
			}
			resetHeader();
			break;
		case MotionEvent.ACTION_CANCEL:
			resetHeader();
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/** 下拉过程中：显示头部，拉够距离后提示松开刷新 */
	private void updatePull(float distance) {
		if (distance <= 0) {
			mHeaderContent.setVisibility(View.GONE);
			mReadyToRefresh = false;
			return;
		}
		mHeaderContent.setVisibility(View.VISIBLE);
		mReadyToRefresh = distance >= mRefreshDistance;
		mHeaderTips.setText(mReadyToRefresh ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		mHeaderArrow.setRotation(mReadyToRefresh ? 180f : 0f);
	}

	private void resetHeader() {
		mPullStartY = -1;
		mReadyToRefresh = false;
		mHeaderContent.setVisibility(View.GONE);
	}

	/** 到达尾部：有数据、尾部显示、且不在加载中时才回调 onMore */
	private void checkMore() {
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (mOnPullDownListener == null || !mFooterShown || mLoadingMore || dataCount <= 0) {
			return;
		}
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
