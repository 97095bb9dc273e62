/*
 * Overlays one of three load states: a progress bar, an empty-data text or a network-error image
 * button. setStatus first hides all three through loadCompletion and then shows at most one, so
 * the states never stack. Tapping the empty text or the error image notifies the
 * OnLoadErrorListener, if one is set, so the caller can react.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;

/**
 * 加载状态提示
 */
public class LoadStatusView extends RelativeLayout implements View.OnClickListener {

    private TextView mEmptyTv;
    private ImageButton mErrorIv;
    private ProgressBar mLoadingBar;
    private OnLoadErrorListener mLoadErrorListener;

    public LoadStatusView(Context context) {
        super(context);
        init(context);
    }

    public LoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.include_load_status, this);
        mEmptyTv = (TextView) findViewById(R.id.tv_no_data);
        mErrorIv = (ImageButton) findViewById(R.id.iv_error_view);
        mLoadingBar = (ProgressBar) findViewById(R.id.pb_loading);

        // The empty view and the error view share this class's onClick, so a tap on either reaches
        // onError.
        mEmptyTv.setOnClickListener(this);
        mErrorIv.setOnClickListener(this);
    }

    /**
     * 加载状态
     */
    public static enum Status {
        STATUS_LOADING,
        STATUS_EMPTY,
        STATUS_NET_ERROR,
        STATUS_COMPLETION;
    }

    /**
     * 设置状态
     *
     * @param status
     */
    public void setStatus(Status status) {
        // Clearing every indicator first means a new status replaces the old one;
        // STATUS_COMPLETION leaves all three hidden.
        loadCompletion();
        switch (status) {
            case STATUS_LOADING:
                mLoadingBar.setVisibility(View.VISIBLE);
                break;
            case STATUS_EMPTY:
                mEmptyTv.setVisibility(View.VISIBLE);
                break;
            case STATUS_NET_ERROR:
                mErrorIv.setVisibility(View.VISIBLE);
                break;
            case STATUS_COMPLETION:
                loadCompletion();
                break;
            default:
                break;
        }
    }

    /**
     * 完成状态
     */
    public void loadCompletion() {
        // Uses GONE, so the hidden indicators take no layout space.
        mEmptyTv.setVisibility(View.GONE);
        mErrorIv.setVisibility(View.GONE);
        mLoadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Taps made before a listener is set are ignored.
        if (mLoadErrorListener != null) {
            mLoadErrorListener.onError();
        }
    }

    /**
     * 设置加载错误监听
     *
     * @param listener
     */
    public void setLoadErrorListener(OnLoadErrorListener listener) {
        this.mLoadErrorListener = listener;
    }

    public interface OnLoadErrorListener {
        void onError();
    }
}
