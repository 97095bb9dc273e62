/*
 * ListView for a remote control that keeps its own current item index and reports D-pad and
 * confirm keys to an OnKeyChangedListener with that index. Up and down change the index by one
 * after selecting the old index, then scroll smoothly by 100 px after a short delay. Other keys
 * are reported and then passed on to ListView.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belvilor.android.framework.utils.LogUtil;

public class VerticalGallery extends ListView {
	/**
     * 当前位置
     */
	private int mCurrentItemposition;
    private BaseAdapter mBaseAdapter;
    
    private OnKeyChangedListener mListener;

	public VerticalGallery(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public VerticalGallery(Context context) {
		super(context);

	}


	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		LogUtil.d("------keycode = "+keyCode);
		// With no adapter or no items, every key goes straight to ListView and the index stays as
		// it is.
		if (getAdapter() == null || getAdapter().getCount() == 0) {
			return super.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_MEDIA_CLOSE:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (mListener != null) {
				// Confirm keys report the index and still fall through to ListView handling.
				mListener.onKeyConfirmListener(mCurrentItemposition);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// At index 0, Up goes to ListView handling and the index does not change.
			if (mCurrentItemposition == 0) {
				return super.onKeyDown(keyCode, event);
			}else {
				setSelection(mCurrentItemposition);
				mCurrentItemposition--;	
				if (mListener != null) {
					mListener.onKeyUpListener(mCurrentItemposition);
				}
				// Scrolls 100 px up over 300 ms, starting 100 ms after the key.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						smoothScrollBy(-100, 300);
					}
				}, 100);
				return true;
			}
			
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Down stops when the position reaches count - 3 (7 for 10 items), and does not move
			// with fewer than four items. Down is consumed either way, so it never leaves the list.
			if (mCurrentItemposition < getAdapter().getCount() - 3) {
				setSelection(mCurrentItemposition);
				mCurrentItemposition++;
				if (mListener != null) {
					mListener.onKeyDownListener(mCurrentItemposition);
				}
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						smoothScrollBy(100, 300);
					}
				}, 100);
			}
			return true;
		// Left and right only report the index; it never changes on these keys.
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mListener != null) {
				mListener.onKeyRightListener(mCurrentItemposition);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (mListener != null) {
				mListener.onKeyLeftListener(mCurrentItemposition);
			}
			break;
		default:
			break;

		}
		return super.onKeyDown(keyCode, event);
	}
	public int getmCurrentItemposition() {
		return mCurrentItemposition;
	}

	public interface OnKeyChangedListener {
		void onKeyConfirmListener(int position);
		void onKeyUpListener(int position);
		void onKeyDownListener(int position);
		void onKeyLeftListener(int position);
		void onKeyRightListener(int position);
	}
	
	public void setOnKeyChangedListener(OnKeyChangedListener listener) {
		mListener = listener;
	}

}
