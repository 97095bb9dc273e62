/*
 * Holds a row of management actions and shows only those that fit the current section.
 * showManagerView hides all five text views, then makes visible the set chosen by one of the
 * MANAGER_ codes. For example, the channel code shows the add-channel and scan-video views, while
 * the favourites code shows only the favourites view. The getters hand out the text views so that
 * callers can work with them directly.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;

public class ManagerItemLayout extends LinearLayout {
    /**
     * Section codes accepted by showManagerView; the scan-video view is shown for both the channel
     * code and the topic-category code.
     */
    public static final int MANAGER_MY_CHANNEL = 0X01;
    public static final int MANAGER_MY_FAVOR = 0X02;
    public static final int MANAGER_MY_HISTORY = 0X03;
    public static final int MANAGER_MY_TOPIC_CATEGORY = 0X04;
    private TextView mAddChannelTv;
    private TextView mManagerFavTv;
    private TextView mClearHistoryTv;
    private TextView mPlayListTv;
    private TextView mScanVideoTV;
    private Context mContext;

    public ManagerItemLayout(Context context) {
        super(context);
        init(context);
    }

    public ManagerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating into this view attaches the layout's children, which the lookups below depend
        // on.
        LayoutInflater.from(getContext()).inflate(
                R.layout.list_item_manager, this);
        mAddChannelTv = (TextView) findViewById(R.id.tv_add_channle);
        mManagerFavTv = (TextView) findViewById(R.id.tv_manager_fav);
        mClearHistoryTv = (TextView) findViewById(R.id.tv_clear_history);
        mPlayListTv = (TextView) findViewById(R.id.tv_play_list);
        mScanVideoTV = (TextView) findViewById(R.id.tv_scan_video);
    }

    public void showManagerView(int statusCode) {
        // Hiding everything first means switching sections never leaves an earlier action visible;
        // a code outside the four constants leaves all five views hidden.
        hideAllView();
        switch (statusCode) {
            case MANAGER_MY_CHANNEL:
                mAddChannelTv.setVisibility(View.VISIBLE);
                mScanVideoTV.setVisibility(View.VISIBLE);
                break;
            case MANAGER_MY_FAVOR:
                mManagerFavTv.setVisibility(View.VISIBLE);
                break;
            case MANAGER_MY_HISTORY:
                mClearHistoryTv.setVisibility(View.VISIBLE);
                break;
            case MANAGER_MY_TOPIC_CATEGORY:
                mPlayListTv.setVisibility(View.VISIBLE);
                mScanVideoTV.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void hideAllView() {
        // Uses GONE rather than INVISIBLE, so hidden actions free their space in the row.
        mAddChannelTv.setVisibility(View.GONE);
        mManagerFavTv.setVisibility(View.GONE);
        mClearHistoryTv.setVisibility(View.GONE);
        mPlayListTv.setVisibility(View.GONE);
        mScanVideoTV.setVisibility(View.GONE);
    }

    public TextView getmAddChannelTv() {
        return mAddChannelTv;
    }

    public TextView getmManagerFavTv() {
        return mManagerFavTv;
    }

    public TextView getmClearHistoryTv() {
        return mClearHistoryTv;
    }

    public TextView getmPlayListTv() {
        return mPlayListTv;
    }

    public TextView getmScanVideoTV() {
        return mScanVideoTV;
    }
}
