/*
 * Lays out adapter items column by column and scrolls horizontally, binding views only for the
 * columns in view. ensureVisible picks a scroll that shows the selected column, and scrollToX
 * clamps it to maxScrollX and calls fillChildren. fillChildren moves off-screen children into
 * mScrapViews and binds new ones from the adapter. setAdapter and adapter notifications go through
 * dataChanged, which clamps the selection and rebinds everything. onLayout repeats ensureVisible,
 * so no child exists until the grid has a width.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget.twowaygridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.belvilor.android.tv_vertical_babydance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的网格（电视用）。
 * 数据按列排列：第 p 项在第 p / numRows 列、第 p % numRows 行，一列排满再排下一列。
 * 属性（R.styleable.TwoWayGridView）：numRows（默认 1）、rowHeight（默认按高度均分）、
 * columnWidth（默认取第 0 项的测量宽度）、horizontalSpacing、verticalSpacing。
 * 只为可见的列创建子 view，移出的 view 回收给 adapter 复用。
 * 遥控器上下左右移动选中项并滚动到可见处，走不动时返回 false 让焦点移走；确认键（抬起时）报 onItemClick。
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};

	/**
	 * mNumRows is at least 1 after the constructor, so dividing by it never fails; a rowHeight or
	 * columnWidth of 0 means the value is computed instead.
	 */
	private int mNumRows;
	private int mRowHeight;
	private int mColumnWidth;
	private int mMeasuredColumnWidth;
	private int mHorizontalSpacing;
	private int mVerticalSpacing;

	/** 当前在界面上的子 view，按位置存放 */
	private final SparseArray<View> mActiveViews = new SparseArray<View>();
	/**
	 * Detached views offered back to the adapter as convertView; obtainView takes from the end and
	 * recycleAll refills the list.
	 */
	private final List<View> mScrapViews = new ArrayList<View>();

	/** 确认键按下是否发生在本控件上，避免上个界面的按键抬起触发点击 */
	private boolean mCenterDown;

	public TwoWayGridView(Context context) {
		this(context, null);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoWayGridView);
		mNumRows = Math.max(1, a.getInt(R.styleable.TwoWayGridView_numRows, 1));
		mRowHeight = a.getDimensionPixelSize(R.styleable.TwoWayGridView_rowHeight, 0);
		mColumnWidth = a.getDimensionPixelSize(R.styleable.TwoWayGridView_columnWidth, 0);
		mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.TwoWayGridView_horizontalSpacing, 0);
		mVerticalSpacing = a.getDimensionPixelSize(R.styleable.TwoWayGridView_verticalSpacing, 0);
		a.recycle();
		// 焦点停在网格本身，子项不抢焦点
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		// Children move to scrap and the scrap is then cleared, so no view built by the previous
		// adapter reaches the new one.
		recycleAll();
		mScrapViews.clear();
		// Drops the width measured from the old adapter's item 0, so columnWidth measures the new
		// adapter's item.
		mMeasuredColumnWidth = 0;
		mSelectedPosition = INVALID_POSITION;
		scrollTo(0, 0);
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// With a non-empty adapter this selects position 0, and that change from INVALID_POSITION
		// fires onItemSelected.
		dataChanged();
	}

	private int itemCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/**
	 * 数据变化：选中位置收进 [0, count-1]（没有数据为无选中），全部子 view 重新绑定；
	 * 选中位置变了就通知监听
	 */
	private void dataChanged() {
		int count = itemCount();
		// Example: with 7 selected and the adapter shrinking to 5 items, the selection becomes 4
		// and the listener is told; an unchanged position fires nothing even if the content
		// changed.
		int oldSelected = mSelectedPosition;
		if (count == 0) {
			mSelectedPosition = INVALID_POSITION;
		} else if (mSelectedPosition < 0) {
			mSelectedPosition = 0;
		} else if (mSelectedPosition >= count) {
			mSelectedPosition = count - 1;
		}
		recycleAll();
		ensureVisible(mSelectedPosition);
		requestLayout();
		invalidate();
		if (mSelectedPosition != oldSelected) {
			// The view may be null while the grid has no width, because ensureVisible binds
			// nothing then.
			fireOnSelected(mActiveViews.get(mSelectedPosition));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height;
		// Example: 2 rows of 100 px with 10 px vertical spacing and no padding ask for 210 px;
		// without rowHeight the parent's size is taken as given.
		if (mRowHeight > 0) {
			int wanted = getPaddingTop() + getPaddingBottom() + mNumRows * mRowHeight + (mNumRows - 1) * mVerticalSpacing;
			height = resolveSize(wanted, heightMeasureSpec);
		} else {
			height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			// 尺寸变了，子项大小和位置都要重算
			recycleAll();
		}
		ensureVisible(mSelectedPosition);
	}

	private int rowHeight() {
		if (mRowHeight > 0) {
			return mRowHeight;
		}
		// Example: height 230, no padding, 2 rows and 10 px spacing give (230 - 10) / 2 = 110 px
		// per row.
		int space = getHeight() - getPaddingTop() - getPaddingBottom() - (mNumRows - 1) * mVerticalSpacing;
		return Math.max(1, space / mNumRows);
	}

	/** 没设 columnWidth 时，按行高量一次第 0 项的宽度 */
	private int columnWidth(int rowHeight) {
		if (mColumnWidth > 0) {
			return mColumnWidth;
		}
		// Measured once with unlimited width and the exact row height; the view then goes to scrap
		// so fillChildren can reuse it.
		if (mMeasuredColumnWidth <= 0 && itemCount() > 0) {
			View child = obtainView(0);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
			mMeasuredColumnWidth = child.getMeasuredWidth();
			mScrapViews.add(child);
		}
		// Never below 1, so the column step used in fillChildren's divisions is never zero.
		return Math.max(1, mMeasuredColumnWidth);
	}

	private View obtainView(int position) {
		View scrap = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
		View child = mAdapter.getView(position, scrap, this);
		if (scrap != null && child != scrap) {
			mScrapViews.add(scrap);
		}
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(generateDefaultLayoutParams());
		}
		return child;
	}

	private void recycleAll() {
		for (int i = 0; i < mActiveViews.size(); i++) {
			mScrapViews.add(mActiveViews.valueAt(i));
		}
		mActiveViews.clear();
		removeAllViewsInLayout();
	}

	/**
	 * 按当前滚动位置摆放可见列的子项：移出可见范围的回收，新进入的向 adapter 取 view
	 */
	private void fillChildren() {
		int count = itemCount();
		if (count == 0 || getWidth() <= 0 || getHeight() <= 0) {
			recycleAll();
			return;
		}
		int rowHeight = rowHeight();
		int colWidth = columnWidth(rowHeight);
		int step = colWidth + mHorizontalSpacing;
		// Example: no padding, scroll 0, width 500, column 150 and spacing 10 give step 160 and
		// columns 0 to 3. With 2 rows that is positions 0 to 7, capped at count - 1. The last
		// column may be only partly in view.
		int x = getScrollX() - getPaddingLeft();
		int firstCol = Math.max(0, x / step);
		int lastCol = Math.max(0, (x + getWidth()) / step);
		int first = firstCol * mNumRows;
		int last = Math.min(count - 1, (lastCol + 1) * mNumRows - 1);

		for (int i = mActiveViews.size() - 1; i >= 0; i--) {
			int position = mActiveViews.keyAt(i);
			if (position < first || position > last) {
				View child = mActiveViews.valueAt(i);
				mActiveViews.removeAt(i);
				removeViewInLayout(child);
				mScrapViews.add(child);
			}
		}
		for (int position = first; position <= last; position++) {
			View child = mActiveViews.get(position);
			boolean needLayout = false;
			if (child == null) {
				child = obtainView(position);
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				mActiveViews.put(position, child);
				needLayout = true;
			}
			// A child's box depends only on its position, not on the scroll, because scrolling
			// moves the canvas; kept children are measured again only when they request layout.
			if (needLayout || child.isLayoutRequested()) {
				child.measure(MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
				// Example: position 5 in 2 rows with step 160, row height 110 and spacing 10 is
				// column 2, row 1, so left is 320 and top is 120, plus padding.
				int left = getPaddingLeft() + (position / mNumRows) * step;
				int top = getPaddingTop() + (position % mNumRows) * (rowHeight + mVerticalSpacing);
				child.layout(left, top, left + colWidth, top + rowHeight);
			}
		}
		// Re-applied on every pass because reused views may still carry a selected state from
		// another position.
		refreshSelectedState(isFocused());
		invalidate();
	}

	/** 只有网格有焦点时，选中项才显示为 selected 状态 */
	private void refreshSelectedState(boolean focused) {
		for (int i = 0; i < mActiveViews.size(); i++) {
			mActiveViews.valueAt(i).setSelected(focused && mActiveViews.keyAt(i) == mSelectedPosition);
		}
	}

	private int maxScrollX() {
		int count = itemCount();
		if (count == 0 || getWidth() <= 0) {
			return 0;
		}
		// Ceiling division: 7 items in 2 rows need 4 columns. With 150 px columns and 10 px
		// spacing the content is 630 px, so in a 500 px view the scroll stops at 130.
		int cols = (count + mNumRows - 1) / mNumRows;
		int content = getPaddingLeft() + cols * columnWidth(rowHeight()) + (cols - 1) * mHorizontalSpacing + getPaddingRight();
		return Math.max(0, content - getWidth());
	}

	private void scrollToX(int x) {
		// fillChildren runs even when the scroll does not change; dataChanged and onLayout rely on
		// this to bind children.
		x = Math.max(0, Math.min(x, maxScrollX()));
		if (x != getScrollX()) {
			scrollTo(x, 0);
		}
		fillChildren();
	}

	/** 滚动到能看见该位置所在的整列 */
	private void ensureVisible(int position) {
		if (getWidth() <= 0) {
			return;
		}
		int x = getScrollX();
		if (position >= 0 && position < itemCount()) {
			int colWidth = columnWidth(rowHeight());
			int left = getPaddingLeft() + (position / mNumRows) * (colWidth + mHorizontalSpacing);
			int right = left + colWidth;
			// Moves as little as possible: a column cut off on the left is aligned to the left
			// padding, and one cut off on the right to the right padding. An invalid position
			// keeps the scroll but still refills.
			if (left - getPaddingLeft() < x) {
				x = left - getPaddingLeft();
			} else if (right + getPaddingRight() > x + getWidth()) {
				x = right + getPaddingRight() - getWidth();
			}
		}
		scrollToX(x);
	}

	private void selectPosition(int position) {
		if (position == mSelectedPosition) {
			return;
		}
		// Assigned before ensureVisible, so fillChildren binds and marks the new item and
		// fireOnSelected then receives its view.
		mSelectedPosition = position;
		ensureVisible(position);
		fireOnSelected(mActiveViews.get(position));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int count = itemCount();
		// With no items or no selection, every key, including confirm, gets the default View
		// handling.
		if (count == 0 || mSelectedPosition < 0) {
			return super.onKeyDown(keyCode, event);
		}
		int position = mSelectedPosition;
		int next = INVALID_POSITION;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// UP and DOWN step within a column; LEFT and RIGHT jump by mNumRows. With 3 rows,
			// position 4 goes up to 3, down to 5, left to 1, and right to 7 if it exists.
			if (position % mNumRows > 0) {
				next = position - 1;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (position % mNumRows < mNumRows - 1 && position + 1 < count) {
				next = position + 1;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (position - mNumRows >= 0) {
				next = position - mNumRows;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Example: 8 items in 3 rows, so the last column holds 6 and 7. From 5, 5 + 3 is not
			// below 8, but column 2 lies past column 1, so 7 is selected.
			if (position + mNumRows < count) {
				next = position + mNumRows;
			} else if ((count - 1) / mNumRows > position / mNumRows) {
				// 最后一列没排满时落到最后一项
				next = count - 1;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			mCenterDown = true;
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
		if (next == INVALID_POSITION) {
			// 到边了，交给系统移动焦点
			return false;
		}
		selectPosition(next);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && mCenterDown) {
			mCenterDown = false;
			// Checked again because the data may have shrunk between key down and key up.
			if (mSelectedPosition >= 0 && mSelectedPosition < itemCount()) {
				performItemClick(mActiveViews.get(mSelectedPosition), mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (!gainFocus) {
			// A confirm key released after focus has left can no longer click here.
			mCenterDown = false;
		}
		refreshSelectedState(gainFocus);
	}
}
