/*
 * Three-column topic picker: each SelectTopicLayout column is loaded from the current topic of the
 * column to its left, and the first column is loaded with a null parent. Key events from the
 * columns arrive through OnKeyChangedListener. Up/down refresh the focused column's item views at
 * once, and when the move completes a delayed load of the next column is scheduled. Left hides the
 * deepest visible column, or the whole panel from the first column; confirm acts on the focused
 * column. Loads and hides go through mHandler. setManagerFragment must be called before
 * showAddTopicLayout or setVisibility(GONE), since both report status to that fragment.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.fragments.ManagerTopicFragment;

public class AddTopicLayout extends RelativeLayout implements ScrollListView.OnKeyChangedListener {

	private Context mContext;
	private SelectTopicLayout mFirstTopicLayout;
	private SelectTopicLayout mSecondTopicLayout;
	private SelectTopicLayout mThirdTopicLayout;
	private ManagerTopicFragment managerTopicFragment;
	/**
	 * Delay in milliseconds before a column is loaded after the panel opens or a vertical move
	 * completes.
	 */
	private static final int DELAY_TIME = 200;

	private static final int LOAD_FIRST_TOPIC = 0X001;
	private static final int LOAD_SECOND_TOPIC = 0X002;
	private static final int LOAD_THIRD_TOPIC = 0X003;
	private static final int HIDE_FIRST_TOPIC = 0X004;
	private static final int HIDE_SECOND_TOPIC = 0X005;
	private static final int HIDE_THIRD_TOPIC = 0X006;

	/**
	 * Created without a Looper argument, so messages run on the thread that built the view, the UI
	 * thread for inflated views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FIRST_TOPIC:
				loadFirstTopic();
				break;

			case LOAD_SECOND_TOPIC:
				loadSeondTopic();
				break;

			case LOAD_THIRD_TOPIC:
				loadThirdTopic();
				break;

			case HIDE_FIRST_TOPIC:
				mFirstTopicLayout.setVisibility(View.GONE);
				mFirstTopicLayout.initChildTopicLayout(false);
				// Hiding the first column closes the whole panel, through the overridden
				// setVisibility below.
				setVisibility(View.GONE);
				break;

			case HIDE_SECOND_TOPIC:
				mSecondTopicLayout.setVisibility(View.GONE);
				mSecondTopicLayout.initChildTopicLayout(false);
				break;

			case HIDE_THIRD_TOPIC:
				mThirdTopicLayout.setVisibility(View.GONE);
				mThirdTopicLayout.initChildTopicLayout(false);
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	public AddTopicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AddTopicLayout(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void setVisibility(int visibility) {
		// Going GONE reports BIG_TOPIC_SHOW_STATUS and drops every pending message, so a delayed
		// LOAD_* cannot fill a column after the panel has closed.
		if (visibility == View.GONE) {
			// 通知Fragment的状态
			managerTopicFragment
					.setTopicStatus(ManagerTopicFragment.BIG_TOPIC_SHOW_STATUS);
			mHandler.removeCallbacksAndMessages(null);
		}
		super.setVisibility(visibility);
	}

	private void init(Context context) {
		this.mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.include_add_topic_layout,
				this);
		mFirstTopicLayout = (SelectTopicLayout) findViewById(R.id.rlayout_first_select_topic);
		mSecondTopicLayout = (SelectTopicLayout) findViewById(R.id.rlayout_second_select_topic);
		mThirdTopicLayout = (SelectTopicLayout) findViewById(R.id.rlayout_third_select_topic);
		registerListener();
	}

	/**
	 * Resets the first column's list and hides the other two directly, without using the handler
	 * or changing this panel's visibility.
	 */
	public void hideChildeView() {
		mFirstTopicLayout.getSelectScrollListView().initScrollListView();
		mSecondTopicLayout.setVisibility(View.GONE);
		mThirdTopicLayout.setVisibility(View.GONE);
	}

	/**
	 * The focused column is checked first, then second; if neither has focus, the third column is
	 * refreshed.
	 */
	private void notifyTopicView(int prePosition, int currentPosition) {
		// 主题adapter 布局刷新
		if (mFirstTopicLayout.isListViewFoused()) {
			mFirstTopicLayout.notifyItemAdapter(prePosition, currentPosition);
		} else if (mSecondTopicLayout.isListViewFoused()) {
			mSecondTopicLayout.notifyItemAdapter(prePosition, currentPosition);
		} else {
			mThirdTopicLayout.notifyItemAdapter(prePosition, currentPosition);
		}
	}

	/**
	 * Only the first and second columns schedule a load, since the third has no column after it. A
	 * null current topic schedules nothing.
	 */
	private void notifyTopicData() {
		// 主题adapter 数据刷新
		if (mFirstTopicLayout.isListViewFoused()) {
			// 加载第二层布局数据
			if (mFirstTopicLayout.getCurrentTopic() != null) {
				mHandler.sendEmptyMessageDelayed(LOAD_SECOND_TOPIC, DELAY_TIME);
			}
		} else if (mSecondTopicLayout.isListViewFoused()) {
			if (mSecondTopicLayout.getCurrentTopic() != null) {
				// 加载第三层布局数据
				mHandler.sendEmptyMessageDelayed(LOAD_THIRD_TOPIC, DELAY_TIME);
			}
		}
	}

	public void setManagerFragment(ManagerTopicFragment fragment) {
		managerTopicFragment = fragment;
	}

	private void registerListener() {
		mFirstTopicLayout.setOnKeyChangedListener(this);
		mSecondTopicLayout.setOnKeyChangedListener(this);
		mThirdTopicLayout.setOnKeyChangedListener(this);
	}

	/**
	 * The status is reported before the panel becomes visible. The top-level column is loaded 200
	 * ms later with a null parent topic.
	 */
	public void showAddTopicLayout() {
		managerTopicFragment.setTopicStatus(ManagerTopicFragment.ADD_TOPIC_SHOW_STATUS);
		setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(LOAD_FIRST_TOPIC, DELAY_TIME);
	}

	private void loadFirstTopic() {
		mFirstTopicLayout.loadChildTopicData(null);
	}

	private void loadSeondTopic() {
		mSecondTopicLayout.loadChildTopicData(mFirstTopicLayout.getCurrentTopic());
	}

	private void loadThirdTopic() {
		mThirdTopicLayout.loadChildTopicData(mSecondTopicLayout.getCurrentTopic());
	}

	@Override
	public void onKeyLeftListener(int currentPosition) {
		// Example: with focus in the second column and the third visible, left hides the third;
		// with the third already gone, it hides the second.
		if (mThirdTopicLayout.isListViewFoused()) {
			mHandler.sendEmptyMessage(HIDE_THIRD_TOPIC);
		} else if (mSecondTopicLayout.isListViewFoused()) {
			if (mThirdTopicLayout.getVisibility() == View.VISIBLE) {
				mHandler.sendEmptyMessage(HIDE_THIRD_TOPIC);
			} else {
				mHandler.sendEmptyMessage(HIDE_SECOND_TOPIC);
			}
		} else if (mFirstTopicLayout.isListViewFoused()) {
			if (mSecondTopicLayout.getVisibility() == View.VISIBLE) {
				mHandler.sendEmptyMessage(HIDE_SECOND_TOPIC);
			} else {
				mHandler.sendEmptyMessage(HIDE_FIRST_TOPIC);
			}
		}
	}

	/**
	 * The right key has no action here; deeper columns are loaded by the completion callbacks for
	 * up and down.
	 */
	@Override
	public void onKeyRightListener(int currentPosition) {
	}

	@Override
	public void onKeyUpListener(int prePosition, int currentPosition) {
		notifyTopicView(prePosition, currentPosition);
	}

	@Override
	public void onKeyDownListener(int prePosition, int currentPosition) {
		notifyTopicView(prePosition, currentPosition);
	}

	@Override
	public void onKeyConfirmListener(int currentPosition) {
		doActionLikeTopic(currentPosition);
	}

	@Override
	public void onKeyUpCompleteListener(int prePosition, int currentPosition) {
		notifyTopicData();
	}

	@Override
	public void onKeyDownCompleteListener(int prePosition, int currentPosition) {
		notifyTopicData();
	}

	/**
	 * The columns are checked third, second, first, and only the focused one acts; if none has
	 * focus, nothing happens.
	 */
	private void doActionLikeTopic(int position) {
		if (mThirdTopicLayout.isListViewFoused()) {
			mThirdTopicLayout.doActionLikeTopic(position);
		} else if (mSecondTopicLayout.isListViewFoused()) {
			mSecondTopicLayout.doActionLikeTopic(position);
		} else if (mFirstTopicLayout.isListViewFoused()) {
			mFirstTopicLayout.doActionLikeTopic(position);
		}
	}

}
