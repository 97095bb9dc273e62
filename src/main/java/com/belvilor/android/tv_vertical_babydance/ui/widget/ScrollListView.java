/*
 * A ScrollView for D-pad navigation down a vertical list. It inflates a layout holding a
 * LinearListView, fills that view from an adapter, and keeps its own selected index instead of
 * using view focus. Up and down key-downs move the index by one, scroll by a fixed margin50 step
 * after 50 ms, and report (old, new) positions to an OnKeyChangedListener, while the matching
 * key-ups report completion. Left, right and confirm keys report the current index. Key handling
 * is left to the ScrollView while MainActivity shows its video layer, so the context must be a
 * MainActivity.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ScrollView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.MainActivity;

public class ScrollListView extends ScrollView {

    private Context mContext;
    private BaseAdapter mBaseAdapter;
    /**
     * Selected row, kept within 0 to count-1 by the key handling; reset to 0 by setAdapter,
     * initCurrentPosition and initScrollListView.
     */
    private int mCurrentItemposition;
    /**
     * Scroll distance per move, the margin50 dimension.
     */
    private int strollY;
    /**
     * Top padding of the inflated content. It stays 0 with the one-argument constructor, because
     * init runs before anything sets it.
     */
    private int layoutTop;
    private LinearListView mLinearListView;
    private OnKeyChangedListener mListener;
    /**
     * Cleared on each accepted key-down and set back 300 ms later.
     */
    private boolean isEnablePress = true;
    // Whether a key-down moved the position since the last key-up; only a move is completed.
    private boolean isMoved;

    public ScrollListView(Context context) {
        super(context);
        init(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read before init(), because init applies layoutTop as padding.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.ScrollLayoutTop);
        // Index 0 of the ScrollLayoutTop styleable, defaulting to margin50.
        layoutTop = (int) array.getDimension(
                0, context
                        .getResources()
                        .getDimension(R.dimen.margin50));
        array.recycle();
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        strollY = (int) mContext.getResources().getDimension(R.dimen.margin50);
        View view = LayoutInflater.from(context).inflate(
                R.layout.include_list_topic_item, null);
        view.setPadding(0, layoutTop, 0, 0);
        addView(view);
        // Found inside the child just added.
        mLinearListView = (LinearListView) findViewById(R.id.linear_list_view);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Resetting first keeps a shorter new list from leaving the index past its end.
        initCurrentPosition();
        mBaseAdapter = adapter;
        mLinearListView.setAdapter(mBaseAdapter);
    }

    public void initCurrentPosition() {
        mCurrentItemposition = 0;
    }

    public void removeListView() {
        mLinearListView.removeAllViews();
    }

    public void initScrollListView() {
        // Scrolls to the top, clears the rows and resets the index, but keeps the adapter, so key
        // handling still uses its count.
        scrollTo(0, 0);
        removeListView();
        initCurrentPosition();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Casts the context to MainActivity, which throws for any other context.
        if (((MainActivity) mContext).isShowPlayVideoLayer()) {
            return super.onKeyDown(keyCode, event);
        }

        // throttle key presses to one every 300 ms
        if (!isEnablePress) {
            return true;
        }

        isEnablePress = false;
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                isEnablePress = true;
            }
        }, 300);


        LogUtil.d("------keycode = " + keyCode);
        // With no rows, keys go to ScrollView handling, after the throttle has already been
        // applied.
        if (mBaseAdapter == null || mBaseAdapter.getCount() == 0) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // At the top, up goes to the ScrollView. At the bottom, down is consumed: with
                // count 5 and index 4, nothing moves and nothing is reported.
                if (mCurrentItemposition == 0) {
                    return super.onKeyDown(keyCode, event);
                }
                // The index and callback change now, while the scroll itself runs 50 ms later.
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollBy(0, -strollY);
                    }
                }, 50);
                mCurrentItemposition--;
                isMoved = true;
                if (mListener != null) {
                    // Example: index 3 becomes 2 and the listener gets (3, 2).
                    mListener.onKeyUpListener(mCurrentItemposition + 1, mCurrentItemposition);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mCurrentItemposition == mBaseAdapter.getCount() - 1) {
                    return true;
                }
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollBy(0, strollY);
                    }
                }, 50);
                mCurrentItemposition++;
                isMoved = true;
                if (mListener != null) {
                    mListener.onKeyDownListener(mCurrentItemposition - 1, mCurrentItemposition);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mListener != null) {
                    mListener.onKeyLeftListener(mCurrentItemposition);
                }
                // Left, right and confirm also fall through to ScrollView handling after
                // notifying.
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mListener != null) {
                    mListener.onKeyRightListener(mCurrentItemposition);
                }
                break;
            // 确认键
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            // Media pause and close count as confirm.
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_CLOSE:
                if (mListener != null) {
                    mListener.onKeyConfirmListener(mCurrentItemposition);
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (((MainActivity) mContext).isShowPlayVideoLayer()) {
            return super.onKeyUp(keyCode, event);
        }

        // Key-up is not throttled. The old position is derived from the current one, so it is
        // reported only when a key-down moved since the last key-up (not at the top or bottom, not
        // throttled).
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mListener != null && isMoved) {
                    mListener.onKeyUpCompleteListener(mCurrentItemposition + 1, mCurrentItemposition);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mListener != null && isMoved) {
                    mListener.onKeyDownCompleteListener(mCurrentItemposition - 1, mCurrentItemposition);
                }
                break;
            default:
                break;
        }
        // Cleared on every key-up, including keys that report nothing.
        isMoved = false;
        LogUtil.d("------------upup--------------");
        return super.onKeyUp(keyCode, event);
    }

    public int getmCurrentItemposition() {
        return mCurrentItemposition;
    }

    public View getItemView(int position) {
        // Returns the LinearListView's child at that index, null when it is out of range.
        return mLinearListView.getChildAt(position);
    }

    public void setOnKeyChangedListener(OnKeyChangedListener listener) {
        mListener = listener;
    }

    public interface OnKeyChangedListener {
        /**
         * The Complete callbacks fire on key-up after a move. The others fire on key-down with
         * (old, new) positions.
         */
        void onKeyUpCompleteListener(int oldPosition, int newPosition);

        void onKeyDownCompleteListener(int oldPosition, int newPosition);

        void onKeyUpListener(int oldPosition, int newPosition);

        void onKeyDownListener(int oldPosition, int newPosition);

        void onKeyLeftListener(int position);

        void onKeyRightListener(int position);

        void onKeyConfirmListener(int position);
    }
}
