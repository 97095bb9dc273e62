/*
 * Wraps a PlayFragment, attaching it to the activity's playview_layer container on construction,
 * and forwards playback calls to it. It also manages the control overlay: toggleControl, forward
 * and backward hide the overlay when it is visible. showControlLayout shows one of four sets of
 * sub-layouts chosen by the SHOW_ constants. The direction modes schedule an automatic hide 1500
 * ms later through a HIDE_CONTROL_LAYOUT message on mHandler, and hideControlLayout drops any
 * pending one.
 */
package com.belvilor.android.tv_vertical_babydance.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_babydance.R;

import java.util.List;

public class Player {
	
	private PlayFragment mPlayFragment;
	
	public static final int SHOW_DIRECTION_CONTROL_LAYER = 1;
	public static final int SHOW_DIRECTION_RELICTION_CONTROL_LAYER = 2;
	public static final int SHOW_MENU_CONTROL_LAYER = 3;
	public static final int SHOW_MENU_RELICTION_CONTROL_LAYER = 4;
	
	private int mControlLayoutStatus; 
	
	public static final int HIDE_CONTROL_LAYOUT = 100;
	
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * the Player; that thread must have a looper, normally the UI thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case HIDE_CONTROL_LAYOUT:
				hideControlLayout();
				break;
			}
		};
	};
	
	
	/**
	 * FragmentTransaction.commit is asynchronous, so the fragment's views may not exist yet when
	 * methods that reach into them are called right after construction.
	 */
	public Player(Activity activity){
		mPlayFragment = (PlayFragment) Fragment.instantiate(activity, PlayFragment.class.getName());
		FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.playview_layer, mPlayFragment);
		fragmentTransaction.commit();
	}
	
	public void play(List<Video> videos, int playIndex, boolean playListRelationVideo) {
		mPlayFragment.play(videos, playIndex, playListRelationVideo);
	}

	public void setPlayVideos(List<Video> videos) {
		mPlayFragment.setPlayVideos(videos);
	}
	
	public void setPlayListRelationVideos(List<Video> videos) {
		mPlayFragment.setPlayListRelationVideos(videos);
	}

	public boolean isPlayPlayListRelationVideo() {
		return mPlayFragment.isPlayPlayListRelationVideo();
	}
	
	public void resume() {
		mPlayFragment.onFragmentResume();
	}

	public void stopPlay() {
		mPlayFragment.stop(false);
	}

	public void pause() {
		mPlayFragment.onFragmentPause();
	}

	public void hiddenForwardBar() {
		mPlayFragment.getVideoView().hiddenForwardPw();
	}

	public void showLoadingData(boolean needShow) {
		mPlayFragment.showLoadData(needShow);
	}

	public Video getCurrentVideo() {
		return mPlayFragment.mCurVideo;
	}

	public void setDirectionControlIv(int resId) {
		mPlayFragment.getmDirectionControlIv().setImageResource(resId);
	}

	public void setTopicLayer(String preTopicTitle, String currentTopicTitle,String nextTopicTitle, String topicImageUrl) {
		mPlayFragment.initTopicLayer(preTopicTitle, currentTopicTitle,nextTopicTitle, topicImageUrl);
	}

	/**
	 * Hides a visible overlay first, which also cancels its pending timed hide, and then seeks
	 * forward through the video view.
	 */
	public void forward() {
		if(controlLayoutVisiable()) { // 隐藏控制布局
			hideControlLayout();
		}
		//进度前进
		mPlayFragment.getVideoView().forward();
	}

	public void backward() {
		if(controlLayoutVisiable()) { // 隐藏控制布局
			hideControlLayout();
		}
		//进度退后
		mPlayFragment.getVideoView().backward();
	}

	public void setControlStatus(int status) {
		mControlLayoutStatus = status;
	}
	
	public RelationVideosView getRelationVideosView() {
		return mPlayFragment.getRelationVideoView();
	}

	public LinearLayout getRelationVideosRlayout() {
		return mPlayFragment.getRelationViewRlayout();
	}

	public RelativeLayout getControlLayout() {
		return mPlayFragment.getControlLayout();
	}

	public PlayListRelationVideosView getPlayListRelationVideosView() {
		return mPlayFragment.getPlayListRelationVideoView();
	}

	/**
	 * 控制layout的显示隐藏
	 * 
	 * @param status 显示的layout的类型
	 */
	public void toggleControl(int status){
		// When the overlay is hidden, the media controller is hidden before the overlay is shown,
		// so this call never leaves both on screen.
		if(controlLayoutVisiable()) { // 隐藏控制布局
			hideControlLayout();
		} else {
			hiddenMc();
			showControlLayout(status);
		}
	}
	
	public int getCurrentPlayIndex() {
		return mPlayFragment.getCurrentPlayIndex();
	}

	public void hiddenMc() {
		mPlayFragment.getMediaController().hide();
	}

	/**
	 * Besides hiding the fragment's overlay, this resets the direction icon to ic_remote_default
	 * and removes any queued HIDE_CONTROL_LAYOUT message, so an earlier delayed hide cannot fire
	 * afterwards.
	 */
	public void hideControlLayout(){
		mPlayFragment.hideControlLayout();
		mPlayFragment.getmDirectionControlIv().setImageResource(R.drawable.ic_remote_default);
		mHandler.removeMessages(HIDE_CONTROL_LAYOUT);
	}
	
	public void hiddenPlayListRelation() {
		mPlayFragment.getPlayListRelationVideoView().setVisibility(View.INVISIBLE);
		mPlayFragment.getPlayListRelationVideoView().setSelection(0);
	}
	
	public void showControlLayout(int status){
		//是否存在当前播放的视频
		if(!mPlayFragment.isCurVideoExist()){
			mPlayFragment.hideControlLayout();
			return ;
		}
		
		mPlayFragment.getControlLayout().setVisibility(View.VISIBLE);
		// Statuses 1 and 2 hide the direction and action layouts and schedule the timed hide.
		// Statuses 3 and 4 show the action layout and move focus to play/pause, with no timed
		// hide. Statuses 2 and 4 show the related-video row, while 1 and 3 hide it. Any other
		// status leaves only the outer control layout visible.
		switch(status){
		case SHOW_DIRECTION_CONTROL_LAYER:
			
			//隐藏多余组件
			mPlayFragment.getDirectionControlLayout().setVisibility(View.GONE);
			mPlayFragment.getRelationViewRlayout().setVisibility(View.GONE);
			mPlayFragment.hideRelationViewRlayout();
			mPlayFragment.getVideoActionLayout().setVisibility(View.GONE);
			
			mPlayFragment.hideControlLayout();
			
			delayHideControlLayout();
			
			
			break;
		case SHOW_DIRECTION_RELICTION_CONTROL_LAYER:
			mPlayFragment.getRelationViewRlayout().setVisibility(View.VISIBLE);
			mPlayFragment.getDirectionControlLayout().setVisibility(View.GONE);
			mPlayFragment.getVideoActionLayout().setVisibility(View.GONE);
			
			mPlayFragment.hideControlLayout();
			
			delayHideControlLayout();
			
			break;
		case SHOW_MENU_CONTROL_LAYER:
			
			
			mPlayFragment.getDirectionControlLayout().setVisibility(View.GONE);
			mPlayFragment.hideRelationViewRlayout();
			mPlayFragment.getVideoActionLayout().setVisibility(View.VISIBLE);
			
			mPlayFragment.getControlLayout().setVisibility(View.VISIBLE);
			requestFocus(mPlayFragment.getPlayPauseIb());
			
			break;
		case SHOW_MENU_RELICTION_CONTROL_LAYER:
			mPlayFragment.getDirectionControlLayout().setVisibility(View.GONE);
			mPlayFragment.getRelationViewRlayout().setVisibility(View.VISIBLE);
			
			mPlayFragment.getVideoActionLayout().setVisibility(View.VISIBLE);
			mPlayFragment.getControlLayout().setVisibility(View.VISIBLE);
			requestFocus(mPlayFragment.getPlayPauseIb());
			break;
		}
	}
	
	/**
	 * The focus request is posted to the view's queue, so it runs after the visibility changes
	 * made in the same call have been handled.
	 */
	private void requestFocus(final View view){
		view.post(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
			}
		});
	}

	/**
	 * Earlier messages are not removed, so two calls within 1500 ms queue two hides; the first
	 * hideControlLayout to run removes the other.
	 */
	public void delayHideControlLayout() {
		mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_LAYOUT, 1500);
	}

	public boolean controlLayoutVisiable() {
		return mPlayFragment.getControlLayout().getVisibility() == View.VISIBLE;
	}

	public void setVideoViewFocusStatus(boolean isFocusable) {
		mPlayFragment.setVideoViewFocusStatus(isFocusable);
	}
	
	//显示 空白背景
	public void setEmptyBg(){
		mPlayFragment.showEmptyBg();
	}

	public boolean mcVisiable() {
		return mPlayFragment.getMediaController().isShowing();
	}

	public boolean isPlaying() {
		return mPlayFragment.getVideoView().isPlaying();
	}

	public void pausePlay() {
		mPlayFragment.getVideoView().pause();
	}
}
