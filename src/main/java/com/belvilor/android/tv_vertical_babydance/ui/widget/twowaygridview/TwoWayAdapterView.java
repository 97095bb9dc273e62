/*
 * Abstract base that holds the selection and listener plumbing. Subclasses own the adapter, update
 * mSelectedPosition, and call performItemClick and fireOnSelected. getSelectedItem and
 * fireOnSelected both check the position against the adapter's current count before using it.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget.twowaygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 类似 AdapterView 的容器：保存选中位置和点击/选中监听，子类负责布局和按键
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends ViewGroup {

	protected static final int INVALID_POSITION = -1;

	/** 当前选中的位置，没有数据时为 INVALID_POSITION */
	protected int mSelectedPosition = INVALID_POSITION;

	private OnItemClickListener mOnItemClickListener;
	private OnItemSelectedListener mOnItemSelectedListener;

	public interface OnItemClickListener {
		void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(TwoWayAdapterView<?> parent, View view, int position, long id);
		void onNothingSelected(TwoWayAdapterView<?> parent);
	}

	public TwoWayAdapterView(Context context) {
		super(context);
	}

	public TwoWayAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	/** 选中位置对应的数据项，没有选中时为 null */
	public Object getSelectedItem() {
		T adapter = getAdapter();
		// A position left past the end of an adapter that shrank gives null instead of throwing.
		if (adapter == null || mSelectedPosition < 0 || mSelectedPosition >= adapter.getCount()) {
			return null;
		}
		return adapter.getItem(mSelectedPosition);
	}

	/**
	 * Returns false and plays no click sound when no listener is set, so a subclass can tell
	 * whether the click was handled.
	 */
	protected boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	/** 通知选中变化：有选中项报 onItemSelected，否则报 onNothingSelected */
	protected void fireOnSelected(View view) {
		if (mOnItemSelectedListener == null) {
			return;
		}
		T adapter = getAdapter();
		// A position outside the adapter reports onNothingSelected even when it is not
		// INVALID_POSITION; the view passed may be null if no child is bound for it.
		if (adapter != null && mSelectedPosition >= 0 && mSelectedPosition < adapter.getCount()) {
			mOnItemSelectedListener.onItemSelected(this, view, mSelectedPosition, adapter.getItemId(mSelectedPosition));
		} else {
			mOnItemSelectedListener.onNothingSelected(this);
		}
	}
}
