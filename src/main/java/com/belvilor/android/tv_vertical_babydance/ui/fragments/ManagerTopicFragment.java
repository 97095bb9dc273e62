/*
 * Hosts one root view with four topic layouts (big topics, a big topic's child topics, topic
 * creation and a topic's play list) and hands itself to each so they can call back to switch
 * views. The show methods hide the other overlay layouts and ask the target layout to show itself.
 * mTopicStatus is written only by initTopicView and setTopicStatus, and it tells
 * showAddTopicLayout and showPlayListLayout whether their view is already current. Play requests
 * are forwarded to the host activity, which must be a MainActivity for the cast to succeed.
 */
package com.belvilor.android.tv_vertical_babydance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.MainActivity;
import com.belvilor.android.tv_vertical_babydance.ui.widget.AddTopicLayout;
import com.belvilor.android.tv_vertical_babydance.ui.widget.BigTopicLayout;
import com.belvilor.android.tv_vertical_babydance.ui.widget.ChildTopicLayout;
import com.belvilor.android.tv_vertical_babydance.ui.widget.PlayListLayout;

import java.util.List;

public class ManagerTopicFragment extends BaseFragment {

	/**
	 * Values held in mTopicStatus; initTopicView resets it to 0.
	 */
	public static final int BIG_TOPIC_SHOW_STATUS = 0;// 大话题显示
	public static final int CHILD_TOPIC_SHOW_STATUS = 1;// 大话题下的小话题显示
	public static final int ADD_TOPIC_SHOW_STATUS = 2;// 新增话题显示
	public static final int PLAY_LIST_SHOW_STATUS = 3;// 话题选集显示
	
	private int mTopicStatus;

	private View mRootView;

	private BigTopicLayout mBigTopicLayout;
	private ChildTopicLayout mChildTopicLayout;
	private AddTopicLayout mAddTopicLayout;
	private PlayListLayout mPlayListLayout;


	public static ManagerTopicFragment getInstance() {
		return new ManagerTopicFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root view is built once and reused across onCreateView calls, so the layouts keep
		// their state. A view can have only one parent, so it is detached from its old container
		// before it is returned again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_manager_topic, null);
			initView();
		}
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if (parentView != null) {// 如果该视图有父视图，说明它已经被加载
			parentView.removeView(mRootView);
		}
		return mRootView;
	}

	private void initView() {
		mChildTopicLayout = (ChildTopicLayout) mRootView
				.findViewById(R.id.rlayout_child_topic);
		mBigTopicLayout = (BigTopicLayout) mRootView
				.findViewById(R.id.rlayout_big_topic);
		mAddTopicLayout = (AddTopicLayout) mRootView
				.findViewById(R.id.rlayout_add_topic_layout);
		mPlayListLayout = (PlayListLayout) mRootView
				.findViewById(R.id.rlayout_play_list_layout);
		// 将fragment传递给各子布局
		mBigTopicLayout.setManagerFragment(this);
		mChildTopicLayout.setManagerFragment(this);
		mAddTopicLayout.setManagerFragment(this);
		mPlayListLayout.setManagerFragment(this);
	}

	@Override
	public void onDestroyView() {
		// 清除话题缓存
		if (mBigTopicLayout != null) {
			// Runs before super.onDestroyView; the root view and the layout fields are kept for
			// the next onCreateView.
			mBigTopicLayout.clearTopicMap();
		}
		super.onDestroyView();
	}

	/**
	 * 隐藏新增话题、选集和小话题视图
	 */
	public void showScanVideoLayout() {
		// Of the four layouts, only the big topic one is not hidden here.
		mAddTopicLayout.setVisibility(View.GONE);
		mPlayListLayout.setVisibility(View.GONE);
		mChildTopicLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示点击的大话题下的小话题
	 * 
	 * @param topic
	 *            大话题
	 */
	public void showChildTopicLayout(Topic topic) {

		// Unlike showAddTopicLayout and showPlayListLayout, this runs whatever mTopicStatus holds.
		mAddTopicLayout.setVisibility(View.GONE);
		mPlayListLayout.setVisibility(View.GONE);
		mChildTopicLayout.showChildTopicLayout(topic);
	}

	/**
	 * 显示新建大话题视图
	 */
	public void showAddTopicLayout() {
		// Does nothing while the add view is marked current; this method itself never changes
		// mTopicStatus.
		if (mTopicStatus != ADD_TOPIC_SHOW_STATUS) {
			mChildTopicLayout.setVisibility(View.GONE);
			mPlayListLayout.setVisibility(View.GONE);
			mAddTopicLayout.showAddTopicLayout();
		}
	}

	/**
	 * 缓存话题选集列表
	 * @param topicId
	 */
	public void cashPlayListTopicData(String topicId) {
		// Passes the id to the play list layout without changing any visibility.
		mPlayListLayout.cashPlayListTopicData(topicId);
	}

	/**
	 * 显示播单布局
	 * @param topicId
	 */
	public void showPlayListLayout(String topicId) {
		if (mTopicStatus != PLAY_LIST_SHOW_STATUS) {
			mAddTopicLayout.setVisibility(View.GONE);
			mChildTopicLayout.setVisibility(View.GONE);
			mPlayListLayout.showPlayListLayout(topicId);
		}
	}

	/**
	 * 初始化视图
	 */
	public void initTopicView() {
		// Resets the status to big topics and hides each overlay that is visible; the add and play
		// list layouts hide their own children first.
		mTopicStatus = BIG_TOPIC_SHOW_STATUS;
		if(mChildTopicLayout.getVisibility() == View.VISIBLE){
			mChildTopicLayout.setVisibility(View.GONE);
		}
		if(mAddTopicLayout.getVisibility() == View.VISIBLE){
			mAddTopicLayout.hideChildeView();
			mAddTopicLayout.setVisibility(View.GONE);
		}
		if(mPlayListLayout.getVisibility() == View.VISIBLE){
			mPlayListLayout.hideChildeView();
			mPlayListLayout.setVisibility(View.GONE);
		}
	}

	
	/**
	 * 获取大话题列表当前话题标识
	 * @return
	 */
	public String getRefer() {
		return mBigTopicLayout.getCurrentRefer();
	}

	/**
	 * 执行动画
	 * @param animation 动画
	 */
	public void animationBigTopicLayout(Animation animation) {
		// Clearing first cancels any running animation, so the new one starts from its beginning.
		mBigTopicLayout.clearAnimation();
		mBigTopicLayout.startAnimation(animation);
	}

	/**
	 * 播放话题视频
	 * @param topicList 话题视频列表
	 * @param currentPosition 当前点击位置
	 * @param refer 来源标识
	 */

	public void playTopicVideo(List<Topic> topicList, int currentPosition,
			String refer) {
		((MainActivity) mContext).playTopicVideo(topicList, currentPosition, refer);
	}

	/**
	 * 播放话题选集
	 * @param playList 话题选集
	 * @param currentPosition 当前位置
	 */
	public void playPlayListVideo(List<PlayList> playList, int currentPosition) {
		((MainActivity) mContext).playPlayListVideo(playList, currentPosition);
	}
	
	public void updateShowVideoList() {
		mBigTopicLayout.updateShowVideoList();
	}
	
	
	public int getTopicStatus() {
		return mTopicStatus;
	}

	/**
	 * Stores any int; only showAddTopicLayout and showPlayListLayout compare against it in this
	 * class.
	 */
	public void setTopicStatus(int topicStatus) {
		this.mTopicStatus = topicStatus;
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
	}
}
