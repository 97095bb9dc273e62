/*
 * Plays a list of videos in a Vitamio-based video view, using local segment files when a video is
 * downloaded and otherwise URLs that are parsed on a single background thread. play() stores the
 * list and index and calls startPlay(), which refreshes the overlays, records history and starts
 * local or online playback. Parse results return to the main thread through mHandler, which also
 * drives the load-rate text, title hiding and auto-advance. Player callbacks move the state along:
 * completion schedules the next video, and an error on a local file switches to online play and
 * resets the download records. playEnd() runs before each switch or stop, so play-time analytics
 * and watch history still see the old video's position and timestamps.
 */
package com.belvilor.android.tv_vertical_babydance.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoUrlParser;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.MainActivity;
import com.belvilor.android.tv_vertical_babydance.ui.fragments.BaseFragment;
import com.belvilor.android.tv_vertical_babydance.ui.widget.roundimage.CircularImage;
import com.belvilor.android.tv_vertical_babydance.utils.TopicLike;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.MediaController.OnHiddenListener;
import io.vov.vitamio.widget.MediaController.OnPauseStartClickListener;
import io.vov.vitamio.widget.MediaController.OnShownListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the listener for every player, controller and click callback it registers in
 * registListener(), so one instance holds all playback state for the screen.
 */
@SuppressLint("HandlerLeak")
public class PlayFragment extends BaseFragment implements OnPreparedListener, OnCompletionListener, OnErrorListener, OnHiddenListener, OnShownListener, OnPauseStartClickListener, OnBufferingUpdateListener, OnInfoListener, OnClickListener {

	/**
	 * Handler message codes; PLAY_BUFFER and PLAY_ERROR may carry the VideoResolu of the parse
	 * that produced them, which mHandler compares against mVideoResolu.
	 */
	private static final int PLAY_WHAT_UPDATE = 106;
	private static final int PLAY_WHAT_TIMEOUT = 104;
	private static final int PLAY_BUFFER = 101;
	private static final int PLAY_ERROR = 100;
	private static final int HIDE_VIDEO_TITLE_NAME = 107;
	private static final int PLAY_NEXT_VIDEO = 108;

	/**
	 * Screen on and off broadcasts feed ScreenReceiver, whose screenOn flag decides whether
	 * onFragmentResume may restart playback.
	 */
	private static final IntentFilter SCREEN_FILTER = new IntentFilter(Intent.ACTION_SCREEN_ON);
	static {
		SCREEN_FILTER.addAction(Intent.ACTION_SCREEN_OFF);
	}

	/**
	 * Default height-to-width ratio (9/16), used when the video has no usable videoSize.
	 */
	private float mAspectRatio = 0.5625f;
	public Video mCurVideo;
	private ImageView mLoadingPb;
	private TextView mLoadRateView;
	private Animation mLoadingAnim;
	private VideoView mVideoView;
	private ImageButton mPlayPauseIb;
	private ImageView mDirectionControlIv;
	private TextView mVideoViewBg, mVideoTitlename;
	private TextView mActionFavTv, mActionFavTopicTv, mCurrentTopicNameTv, mNextTopicNameTv, mPreTopicNameTv;
	private TextView mPlayActionLoopTv, mPlayActionSlowTv;
	private RelationVideosView mRelationViews;
	private PlayListRelationVideosView mPlayListRelationViews;
	private LinearLayout mVideoActionLayout, mRelationViewsLayout, mDirectionControlLayout;
	private RelativeLayout mControlLayout;
	private MediaController mMediaController;
	private ScreenReceiver mScreenReceiver;
	private VideoUrlParser parser;
	private Activity mContext;
	private MainActivity mMainActivity;
	private ExecutorService executorService;
	private AlertDialog mPlayErrorDialog;
	private ImageView mTopicLogoIv;
	/**
	 * Playback position in ms saved on pause or at playEnd; a non-zero value lets onFragmentResume
	 * seek back to it.
	 */
	private long mStopDuration;
	/**
	 * Position in ms to restore after a slow-mode restart; onPrepared seeks to it once and then
	 * clears it.
	 */
	private long mSlowPosition = 0;
	/**
	 * Holds the start timestamp while playing, and playEnd briefly turns it into the elapsed play
	 * time before resetting it to 0.
	 */
	private long mPlayStartTime;
	/**
	 * Holds the pause timestamp after onFragmentPause and the pause length after onFragmentResume;
	 * 0 marks a fresh start for onPrepared.
	 */
	private long mPauseTime;
	private long loadingTime;
	private List<Video> mPlayVideos;
	private List<Video> mRelativeVideos;
	private List<Video> mPlayListRelativeVideos;
	private int mCurPlayIndex;
	/**
	 * Set only by onCompletion and cleared by startPlay; while set, play() does not treat the view
	 * as busy and the play/pause controls restart the video.
	 */
	private boolean isCompletion;
	private boolean isPlayListRelation;
	private boolean enableLoop = false;
	private boolean enableSlow = false;
	/**
	 * Parse target of the current video; its object identity serves as a token so mHandler can
	 * drop results of an earlier parse.
	 */
	private VideoResolu mVideoResolu;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
		// mMainActivity stays null for other hosts, so every use of it is null-checked.
		if (activity instanceof MainActivity)
			this.mMainActivity = (MainActivity) activity;
	}

	/**
	 * 获取播放控制layout
	 *
	 * @return
	 */
	public RelativeLayout getControlLayout() {
		return mControlLayout;
	}

	/**
	 * 隐藏视频控制layout
	 */
	public void hideControlLayout() {
		// The relation list saves its displayed videos only when it is visible inside a visible
		// control layout, before both are hidden.
		if (mControlLayout.getVisibility() == View.VISIBLE && mRelationViewsLayout.getVisibility() == View.VISIBLE) {
			mRelationViews.saveDisplayVideos();
		}
		mControlLayout.setVisibility(View.GONE);
	}

	public LinearLayout getVideoActionLayout() {
		return mVideoActionLayout;
	}

	/**
	 * mRelationViewsLayout
	 *
	 * @return
	 */
	public LinearLayout getRelationViewRlayout() {
		return mRelationViewsLayout;
	}

	/**
	 * 隐藏关联视频控件
	 */
	public void hideRelationViewRlayout() {
		// Saves the displayed relation videos only if the list was actually showing.
		if (mRelationViewsLayout.getVisibility() == View.VISIBLE) {
			mRelationViews.saveDisplayVideos();
		}
		mRelationViewsLayout.setVisibility(View.GONE);
	}

	public RelationVideosView getRelationVideoView() {
		return mRelationViews;
	}

	public PlayListRelationVideosView getPlayListRelationVideoView() {
		return mPlayListRelationViews;
	}

	/**
	 * mPlayPauseIb
	 *
	 * @return
	 */
	public ImageButton getPlayPauseIb() {
		return mPlayPauseIb;
	}

	public ImageView getmDirectionControlIv() {
		return mDirectionControlIv;
	}

	public LinearLayout getDirectionControlLayout() {
		return mDirectionControlLayout;
	}

	/**
	 * 获取视频控件
	 *
	 * @return
	 */
	public VideoView getVideoView() {
		return mVideoView;
	}

	/**
	 * 获取视频播放控制layout
	 *
	 * @return
	 */
	public MediaController getMediaController() {
		return mMediaController;
	}

	public void showEmptyBg() {
		mVideoViewBg.setVisibility(View.VISIBLE);
	}

	public boolean isCurVideoExist() {
		return mCurVideo != null;
	}

	/**
	 * 播放视频
	 *
	 * @param videos
	 * @param playIndex
	 * @param isPlayListRelation
	 * 是否是合辑关联
	 */
	public void play(List<Video> videos, int playIndex, boolean isPlayListRelation) {
		this.isPlayListRelation = isPlayListRelation;
		// While a different video is playing or buffering, playEnd closes its analytics and
		// history first; the same wid only shows a toast and keeps playing. After completion this
		// check is skipped so the same video can start again.
		if ((mVideoView.isPlaying() || mVideoView.isBuffering()) && !isCompletion) {
			if (mCurVideo != null && videos.get(playIndex) != null && mCurVideo.wid.equals(videos.get(playIndex).wid)) {
				CommonUtil.showToast(mContext, "正在播放中...", Toast.LENGTH_SHORT);
				return;
			}
			playEnd();
		}
		// A new play request always drops loop and slow mode, so they never carry over to another
		// video.
		cleanPlayStatus();
		this.mPlayVideos = videos;
		this.mCurPlayIndex = playIndex;
		// The list is also kept as the source for whichever relation view startPlay highlights at
		// mCurPlayIndex.
		if (isPlayListRelation)
			mPlayListRelativeVideos = videos;
		else
			mRelativeVideos = videos;
		startPlay();
		mMediaController.setSliping(false);
		mContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// 视频播放过程中，不允许手机待机或休眠
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 重置播放列表数据
	 *
	 * @param videos
	 */
	public void setPlayVideos(List<Video> videos) {
		// Empty or null lists are ignored, so the current list stays; the relation view keeps its
		// current selection.
		if (!CommonUtil.isEmpty(videos)) {
			this.mPlayVideos = videos;
			this.mRelationViews.setList(videos, mRelationViews.getSelectedItemPosition());

		}
	}

	public void setPlayListRelationVideos(List<Video> videos) {
		if (!CommonUtil.isEmpty(videos)) {
			// The play list is replaced only while the play-list relation is the active source;
			// otherwise only the view is refreshed.
			if (isPlayListRelation)
				this.mPlayVideos = videos;
			this.mPlayListRelationViews.setVisibility(View.VISIBLE);
			this.mPlayListRelationViews.setList(videos, mPlayListRelationViews.getSelectedItemPosition());
		}
	}

	/**
	 * 取消单曲循环以及慢速播放状态
	 */
	public void cleanPlayStatus() {
		this.enableLoop = false;
		this.enableSlow = false;
	}

	/**
	 * 重新播放当前视频
	 */
	private void replay() {
		// playEnd must come first so history and analytics are recorded before startPlay resets
		// the timestamps.
		playEnd();
		startPlay();
	}

	/**
	 * 停止播放
	 *
	 * @param force
	 */
	public void stop(boolean force) {
		// Does nothing when no video was ever started, because playEnd needs mCurVideo.
		if (mCurVideo != null) {
			playEnd();
			mVideoView.stopPlayback();
			mVideoView.setVideoSegments(null, null);
			mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Leaves the controller showing with its pause button hidden, and sets the play/pause
			// icon from the now stopped view.
			mMediaController.setAlongShow(true);
			mMediaController.getPauseButton().setVisibility(View.GONE);
			updatePlayPauseBtn();
			// With force set the host activity is closed as well; startPlay uses this for an
			// invalid index or a null entry.
			if (force) {
				mContext.finish();
			}
		}
	}

	/**
	 * 设置videoView的焦点状态
	 *
	 * @param focusable
	 */
	public void setVideoViewFocusStatus(boolean focusable) {
		if (!focusable)
			mVideoView.clearFocus();
		mVideoView.setFocusable(focusable);
	}

	/**
	 * 结束播放时
	 */
	private void playEnd() {
		// Order matters: the position is read before handleHistory uses it, and all three fields
		// are reset afterwards so a second call records nothing.
		mStopDuration = mVideoView.getCurrentPosition();
		// Turns the start timestamp into elapsed play time minus pause time, e.g. start 10,000,
		// now 70,000, paused 5,000 gives 55,000 ms; 0 stays 0 when play never started.
		mPlayStartTime = mPlayStartTime == 0 ? 0L : (System.currentTimeMillis() - mPlayStartTime - mPauseTime);
		if (mPlayStartTime > 0) {
			Analytics.getInstance().event("st", "wid:" + mCurVideo.wid, "sd:" + mPlayStartTime, "seq:" + mCurVideo.sequenceId);
		}
		handleHistory();
		mPauseTime = 0;
		mPlayStartTime = 0;
		mStopDuration = 0;
	}

	/**
	 * 初始化专题Layer层
	 *
	 * @param preTitle
	 * @param currentTitle
	 * @param nextTitle
	 * @param topicImg
	 */
	public void initTopicLayer(String preTitle,String currentTitle, String nextTitle,String topicImg) {
		// Previous and next titles become INVISIBLE and keep their space, while the current title
		// becomes GONE and collapses.
		if(StringUtil.isNull(preTitle)){
			mPreTopicNameTv.setVisibility(View.INVISIBLE);
		}else{
			mPreTopicNameTv.setVisibility(View.VISIBLE);
			mPreTopicNameTv.setText(preTitle);
		}
		if(StringUtil.isNull(currentTitle)){
			mCurrentTopicNameTv.setVisibility(View.GONE);
		}else{
			mCurrentTopicNameTv.setVisibility(View.VISIBLE);
			mCurrentTopicNameTv.setText(currentTitle);
		}
		if(StringUtil.isNull(nextTitle)){
			mNextTopicNameTv.setVisibility(View.INVISIBLE);
		}else{
			mNextTopicNameTv.setVisibility(View.VISIBLE);
			mNextTopicNameTv.setText(nextTitle);
		}
		// Without an image URL the app icon is shown instead.
		if(StringUtil.isNull(topicImg)){
			mTopicLogoIv.setImageResource(R.drawable.app_icon);
		}else{
			ImageUtil.loadImage(topicImg,mTopicLogoIv);
		}
	}

	/**
	 * 初始化Tip层
	 */
	private void initTipLayer() {
		mMediaController.setFileName(Html.fromHtml(mCurVideo.title).toString());
		// The favourite button text reflects whether a FavVideo row exists for this wid.
		mActionFavTv.setText(DaoManager.getDao(FavVideoDao.class).getForEq(FavVideo.class, "wid", mCurVideo.wid) != null ? R.string.action_un_fav : R.string.action_fav);
		// The topic field is preferred; getTopic() is used only when the field is null, and with
		// neither the subscribe button is hidden and cannot be focused.
		if (mCurVideo.topic == null) {
			if (mCurVideo.getTopic() == null) {
				mActionFavTopicTv.setVisibility(View.INVISIBLE);
				mActionFavTopicTv.setClickable(false);
				mActionFavTopicTv.setFocusable(false);
			} else {
				setFavorTopicTv(mCurVideo.getTopic());
			}
		} else {
			LogUtil.d("------topic_id = " + mCurVideo.getTopic().cid);
			setFavorTopicTv(mCurVideo.topic);
		}

		// Slow and loop buttons appear only for videos flagged as supporting them, and their text
		// shows the current toggle state.
		if (mCurVideo.slow) {
			mPlayActionSlowTv.setVisibility(View.VISIBLE);
			mPlayActionSlowTv.setText(enableSlow ? R.string.action_un_slow : R.string.action_slow);
		} else {
			mPlayActionSlowTv.setVisibility(View.GONE);
		}

		if (mCurVideo.loop) {
			mPlayActionLoopTv.setVisibility(View.VISIBLE);
			mPlayActionLoopTv.setText(enableLoop ? R.string.action_un_loop : R.string.action_loop);
		} else {
			mPlayActionLoopTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置添加频道状态
	 * @param topic
	 */
	private void setFavorTopicTv(Topic topic){
		// A topic without a cid hides the button. Status 1 in the stored row means subscribed; a
		// missing row or any other status offers subscribing.
		if(topic == null  || StringUtil.isNull(topic.cid)){
			mActionFavTopicTv.setVisibility(View.INVISIBLE);
		}else{
			mActionFavTopicTv.setVisibility(View.VISIBLE);
			mActionFavTopicTv.setClickable(true);
			mActionFavTopicTv.setFocusable(true);
			if (DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", topic.cid) == null || DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", topic.cid).status != 1) {
				mActionFavTopicTv.setText(mContext.getResources().getString(R.string.action_like_channel_tip));
			} else {
				mActionFavTopicTv.setText(mContext.getResources().getString(R.string.action_del_like_channel_tip));
			}
		}

	}

	/**
	 * 初始化播放控制Layer
	 *
	 * @param view
	 */
	private void initMediaController(View view) {
		mMediaController = (MediaController) view.findViewById(R.id.video_controller);
		mVideoView.setMediaController(mMediaController);
		// Buffer size is 512 KB.
		mVideoView.setBufferSize(512 * 1024);
	}

	/**
	 * 显示加载框
	 */
	private void showLoading(boolean show) {
		// The pause button is hidden in both cases; BUFFERING_END and onPrepared do not bring it
		// back here.
		mLoadingPb.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoadRateView.setVisibility(show ? View.VISIBLE : View.GONE);
		mVideoViewBg.setVisibility(show ? View.VISIBLE : View.GONE);
		mMediaController.getPauseButton().setVisibility(View.GONE);
		mLoadingPb.setAnimation(show ? mLoadingAnim : null);
	}

	public void showLoadData(boolean showLoading) {
		mLoadingPb.setVisibility(showLoading ? View.VISIBLE : View.GONE);
		mLoadingPb.setAnimation(showLoading ? mLoadingAnim : null);
	}

	/**
	 * 保存观看记录
	 */
	private void recordHistory() {
		// Each start saves a history row; localWatch is 1 when the video is downloaded and 0
		// otherwise.
		HisVideo hv = new HisVideo(mCurVideo);
		hv.localWatch = FileHelper.downloadVideo(mCurVideo.wid) ? 1 : 0;
		DaoManager.getDao(HisVideoDao.class).save(hv);
	}

	/**
	 * 保存已播放的视频ID
	 */
	private void saveScannedId() {
		if (mCurVideo != null) {
			// On the first play after the flag is set, the stored id list is cleared once, and the
			// flag is then turned off.
			if (PrefsUtil.getBooleanPrefs("flag_start_play_first", true)) {
				PrefsUtil.saveStringPrefs("flag_scanned_id", "");
				PrefsUtil.saveBooleanPrefs("flag_start_play_first", false);
			}
			String scannedId = PrefsUtil.getStringPrefs("flag_scanned_id", "");
			// Ids are joined with "~", e.g. "a" then "a~b" after a second video.
			if (StringUtil.isNull(scannedId)) {
				scannedId = mCurVideo.wid;
			} else {
				scannedId += "~" + mCurVideo.wid;
			}
			PrefsUtil.saveStringPrefs("flag_scanned_id", scannedId);
		}
	}

	/**
	 * 开始播放
	 */
	private void startPlay() {
		// Resetting mPauseTime makes onPrepared treat this as a first start and begin a new
		// play-time clock.
		mPauseTime = 0;
		showLoading(true);
		// The previous stream and its segments are released before anything else so the old video
		// cannot keep playing behind the loading view.
		mVideoView.stopPlayback();
		mVideoView.setVideoSegments(null, null);
		mMediaController.setAlongShow(false);
		mMediaController.hide();
		if(mMainActivity != null && mMainActivity.getPalyer() != null) {

			mMainActivity.getPalyer().delayHideControlLayout();
		}
		// An index past the list end, or a null entry, stops playback and closes the activity with
		// a toast.
		if (mCurPlayIndex >= mPlayVideos.size()) {
			stop(true);
			CommonUtil.showToast(mContext, "视频有误...", Toast.LENGTH_SHORT);
			return;
		}
		mCurVideo = mPlayVideos.get(mCurPlayIndex);
		if (null == mCurVideo) {
			stop(true);
			CommonUtil.showToast(mContext, "视频有误...", Toast.LENGTH_SHORT);
			return;
		}
		mVideoResolu = new VideoResolu(mCurVideo.wid, VideoResolu.Resolu.NORMAL);
		if(mCurVideo != null){
			LogUtil.d("--------------mCurVideoname = "+mCurVideo.title);
			mVideoTitlename.setVisibility(View.VISIBLE);
			mVideoTitlename.setText(mCurVideo.title);
			// The title overlay is hidden again by HIDE_VIDEO_TITLE_NAME after 2 seconds.
			mHandler.sendEmptyMessageDelayed(HIDE_VIDEO_TITLE_NAME,2000);
		}
		LogUtil.d("------startPlay.wid " + mCurVideo.wid);
		// The sequence id groups this play's analytics events; it is set once, from the current
		// time, and kept on replays.
		if (mCurVideo.sequenceId <= 0) {
			mCurVideo.sequenceId = System.currentTimeMillis();
		}
		initTipLayer();
		mPlayPauseIb.setImageLevel(0);
		recordHistory();
		saveScannedId();
		changeVerticalAspectRatio();
		isCompletion = false;
		// Downloaded videos play from local segments at once; others go through network check and
		// background parsing.
		if (FileHelper.downloadVideo(mCurVideo.wid)) {
			startLocalPlay();
		} else {
			startDownloadPlay();
		}
		// Highlights the current index in whichever relation list supplied the play list.
		if (isPlayListRelation)
			mPlayListRelationViews.setList(mPlayListRelativeVideos, mCurPlayIndex);
		else
			mRelationViews.setList(mRelativeVideos, mCurPlayIndex);
		if (mMainActivity != null)
			mMainActivity.setTopicLayoutFocus();
	}

	/**
	 * 开始播放本地文件
	 */
	private void startLocalPlay() {
		// Each segment file becomes an absolute path, in the order FileHelper returns them, and
		// the folder is passed along with them.
		String localPath = FileHelper.getVideoExistsDir(mCurVideo.wid);
		List<File> fileSegments = FileHelper.getVideoSegments(mCurVideo.wid, localPath);
		String[] localPaths = new String[fileSegments.size()];
		for(int i=0; i < fileSegments.size(); i++) {
			localPaths[i] = fileSegments.get(i).getAbsolutePath();
		}
		mVideoView.setVideoSegments(localPaths, localPath);
	}

	/**
	 * 下载播放
	 */
	private void startDownloadPlay() {
		if(!NetworkUtil.isConnected(mContext)) {
			// With no network the error goes straight to the handler with a string resource as
			// obj, so the stale-parse filter never drops it.
			mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR, R.string.net_error));
		} else {
			downloadPlay();
		}
	}

	private void downloadPlay() {
		if(NetworkUtil.isConnected(mContext)) {
			// Starts the load-rate ticker after 500 ms and queues a timeout message after 5 s;
			// onPrepared removes both.
			mHandler.sendEmptyMessageDelayed(PLAY_WHAT_UPDATE, 500);
			mHandler.sendEmptyMessageDelayed(PLAY_WHAT_TIMEOUT, 5000);
		}
		syncParse(false);
	}

	private void downloadPlayNext() {
		// Moves to the first URL index above the current one and parses it by type, e.g. index 0
		// with three URLs tries index 1; with no higher index nothing happens.
		if (!CommonUtil.isEmpty(mCurVideo.getUrls())) {
			for (int i = 0; i < mCurVideo.getUrls().size(); i++) {
				if (i > mVideoResolu.index) {
					mVideoResolu.index = i;
					mVideoResolu.playUrl = mCurVideo.getUrls().get(i);
					syncParse(true);
					return;
				}
			}
		}
	}

	/**
	 * Parsing runs on a single-thread executor, so parses run one at a time and off the main
	 * thread. The worker parses the video and resolution of this call, which the main thread may
	 * replace meanwhile. playBuffer therefore runs on the worker and reports back only through
	 * mHandler messages carrying that resolution; mHandler drops those of a video no longer
	 * played.
	 */
	private void syncParse(final boolean byType) {
		// Captured before the task is queued, so the worker parses the video that was current when
		// the call was made.
		final Video video = mCurVideo;
		final VideoResolu videoResolu = mVideoResolu;
		executorService.execute(new Runnable() {
			public void run() {
				if(byType) {
					parser.parseByType(video, videoResolu, true);
				} else {
					parser.parse(video, videoResolu, true);
				}
				playBuffer(videoResolu);
			}
		});
	}

	private void playBuffer(VideoResolu videoResolu) {
		// Runs on the worker thread: no URLs cancels the timeout and posts PLAY_ERROR carrying
		// this resolution, so a result from an older parse is ignored.
		if(CommonUtil.isEmpty(videoResolu.urls)) {
			mHandler.removeMessages(PLAY_WHAT_TIMEOUT);
			mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR, videoResolu));
		} else {
			LogUtil.d("------online url: " + TextUtils.join(";", videoResolu.urls));
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The URL list goes in the bundle and the resolution in obj, which the handler checks
			// before using the list.
			bundle.putStringArrayList("online_url", videoResolu.urls);
			message.setData(bundle);
			message.what = PLAY_BUFFER;
			message.obj = videoResolu;
			mHandler.sendMessage(message);
		}
	}

	private void registReceivers() {
		mScreenReceiver = new ScreenReceiver();
		mContext.registerReceiver(mScreenReceiver, SCREEN_FILTER);
	}
	
	private void unRegistReceivers() {
		// Skipped when registration never ran, i.e. when onCreateView did not run.
		if(mScreenReceiver != null) {
			mContext.unregisterReceiver(mScreenReceiver);
		}
	}

	/**
	 * 是否播放合辑
	 * @return
	 */
	public boolean isPlayPlayListRelationVideo(){
		return isPlayListRelation;
	}

	/**
	 * 播放列表中第几个视频
	 * @return
     */
	public int getCurrentPlayIndex(){
		return mCurPlayIndex;
	}

	@SuppressWarnings("deprecation")
	private void registListener() {
		// Every listener points at this fragment; onClick then tells the buttons apart by view
		// identity.
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnErrorListener(this);
		mActionFavTv.setOnClickListener(this);

		mActionFavTopicTv.setOnClickListener(this);//订阅频道
		mPlayActionSlowTv.setOnClickListener(this);
		mPlayActionLoopTv.setOnClickListener(this);
		mPlayPauseIb.setOnClickListener(this);

		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mMediaController.setOnShownListener(this);
		mMediaController.setOnHiddenListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mMediaController.setOnPauseStartClickListener(this);
	}

	/**
	 * Description: initView
	 *
	 * @param view
	 */
	private void initView(View view) {
		mLoadRateView = (TextView) view.findViewById(R.id.load_rate);
		mLoadingPb = (ImageView) view.findViewById(R.id.iv_loading);
		mDirectionControlIv = (ImageView) view.findViewById(R.id.iv_direction_control);
		mVideoViewBg = (TextView) view.findViewById(R.id.tv_videoview_bg);
		mVideoTitlename = (TextView) view.findViewById(R.id.tv_video_title_name);
		mActionFavTv = (TextView) view.findViewById(R.id.fav_video_tv);
		mActionFavTopicTv = (TextView) view.findViewById(R.id.like_topic_tv);//订阅频道
		mPlayActionSlowTv = (TextView) view.findViewById(R.id.slow_video_tv);
		mPlayActionLoopTv = (TextView) view.findViewById(R.id.loop_video_tv);
		mPlayPauseIb = (ImageButton) view.findViewById(R.id.play_pause_iv);
		mCurrentTopicNameTv = (TextView) view.findViewById(R.id.tv_current_topic_title);
		mPreTopicNameTv = (TextView) view.findViewById(R.id.tv_pre_topic);
		mNextTopicNameTv = (TextView) view.findViewById(R.id.tv_next_topic);
		// The topic logo is a CircularImage but is kept as an ImageView.
		mTopicLogoIv = (CircularImage) view.findViewById(R.id.img_topic_logo);
		mRelationViewsLayout = (LinearLayout) view.findViewById(R.id.rlayout_relatio_video);
		mControlLayout = (RelativeLayout) view.findViewById(R.id.rlayout_control_layout);
		mRelationViews = (RelationVideosView) view.findViewById(R.id.relation_videos);
		mPlayListRelationViews = (PlayListRelationVideosView) view.findViewById(R.id.relation_play_list_videos);
		mVideoActionLayout = (LinearLayout) view.findViewById(R.id.rl_fragment_actionbar);
		mDirectionControlLayout = (LinearLayout) view.findViewById(R.id.rlayout_direction_control);

		mLoadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_animation);
		mLoadingAnim.setInterpolator(new LinearInterpolator());

		mVideoView = (VideoView) view.findViewById(R.id.video_view);
		// RGB565 output from the Vitamio player.
		mVideoView.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGB565);
		mVideoView.clearFocus();
		// The video view starts unfocusable so remote focus lands on the overlay controls;
		// setVideoViewFocusStatus changes this later.
		mVideoView.setFocusable(false);
		initMediaController(view);

		parser = new VideoUrlParser();
		// One worker thread, so parses queue and never run in parallel.
		executorService = Executors.newFixedThreadPool(1);
		mVideoActionLayout.setVisibility(View.GONE);
		mRelationViews.setFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; views, listeners and the screen receiver are set up in this
		// order because the listeners need the views.
		View view = inflater.inflate(R.layout.fragment_play, null);
		initView(view);
		registListener();
		registReceivers();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tells the host activity the view exists, so it can start calling play().
		if (mMainActivity != null)
			mMainActivity.prepareOk();
	}

	@Override
	public void onFragmentResume() {
		// Resumes only with the screen on, playback stopped and a saved position; mPauseTime
		// becomes the pause length, e.g. paused at 100,000 and resumed at 130,000 gives 30,000.
		if (mScreenReceiver.screenOn && !mVideoView.isPlaying() && mStopDuration != 0L) {
			mPauseTime = System.currentTimeMillis() - mPauseTime;
			mVideoView.start();
			mVideoView.seekTo(mStopDuration);
		}
	}

	@Override
	public void onFragmentPause() {
		// Saves the pause moment and position for onFragmentResume and playEnd.
		mPauseTime = System.currentTimeMillis();
		mStopDuration = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver is registered in onCreateView and unregistered here, so the two calls stay
		// paired per view.
		unRegistReceivers();
	}

	/**
	 * 获取视频比例
	 *
	 * @return
	 */
	private float getCurAspectRatio() {
		float aspectRatio = mAspectRatio;
		if (mCurVideo != null && !TextUtils.isEmpty(mCurVideo.videoSize)) {
			// videoSize is read as width*height and the ratio is height over width, clamped to
			// 9/16..1: "1280*720" gives 0.5625, "720*1280" gives 1, "1920*800" gives 0.5625.
			String[] wh = mCurVideo.videoSize.split("\\*");
			if (wh != null && wh.length > 1) {
				aspectRatio = Float.parseFloat(wh[1]) / Float.parseFloat(wh[0]);
				if (aspectRatio > 1) {
					aspectRatio = 1;
				}else if(aspectRatio < 9.0f/16.0f) {
					aspectRatio = 9.0f/16.0f;
				}
			}
		}
		return aspectRatio;
	}

	/**
	 * 竖屏是比例改变
	 */
	private void changeVerticalAspectRatio() {
			// Height is set to the screen width and width to screen width divided by the ratio,
			// e.g. 1080 / 0.5625 = 1920.
			mVideoView.getLayoutParams().height = ScreenUtil.getScreenWidth(mContext);
			mVideoView.getLayoutParams().width = (int) (ScreenUtil.getScreenWidth(mContext) / getCurAspectRatio());


	}

	/**
	 * 处理历史记录
	 */
	private void handleHistory() {
		// Only downloaded videos keep a maximum watch time, in whole seconds, and it only grows,
		// e.g. 95,400 ms gives 95, which replaces a stored 80.
		if (FileHelper.downloadVideo(mCurVideo.wid)) {
			HisVideo hv = DaoManager.getDao(HisVideoDao.class).getForEq(HisVideo.class, "wid", mCurVideo.wid);
			if (hv != null && mStopDuration / 1000 > hv.maxWatchDuration) {
				hv.maxWatchDuration = mStopDuration / 1000;
				DaoManager.getDao(HisVideoDao.class).update(hv);
			}
		}
	}

	/**
	 * playNextVideo
	 */
	public void playNextVideo() {
		if (mCurVideo != null) {
			// Logs with mPlayStartTime as it is at this moment, before play() ends the current
			// video.
			Analytics.getInstance().event("pn", "wid:" + mCurVideo.wid, "sd:" + mPlayStartTime, "seq:" + mCurVideo.sequenceId);
		}
		// On the last video nothing is played, so the list does not wrap around.
		if (mCurPlayIndex < mPlayVideos.size() - 1) {
			mCurPlayIndex += 1;
			// 自动播放
			play(mPlayVideos, mCurPlayIndex,isPlayListRelation);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Loop mode replays the same video without leaving the playing state.
		if(enableLoop) {
			replay();
		} else {
			isCompletion = true;
			mVideoViewBg.setVisibility(View.VISIBLE);
			// Marks the seek bar as finished, shows the relation menu if the host allows, then
			// stops without closing the activity and plays the next video after 3 seconds.
			getMediaController().getSeekBar().setProgress(1000);
			if (mMainActivity != null && mMainActivity.isShowPlayVideoLayer()) {
				mMainActivity.getPalyer().showControlLayout(Player.SHOW_MENU_RELICTION_CONTROL_LAYER);
			}


			stop(false);
			mHandler.sendEmptyMessageDelayed(PLAY_NEXT_VIDEO, 3000);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Slow mode plays at half speed; the rate is applied on every prepare because startPlay
		// recreates playback.
		mp.setPlaybackSpeed(enableSlow ? 0.5f : 1.0f);
		mHandler.removeMessages(PLAY_WHAT_UPDATE);
		mHandler.removeMessages(PLAY_WHAT_TIMEOUT);
		// A successful prepare also clears the pending ticker and timeout and any error dialog
		// still showing.
		if(mPlayErrorDialog != null && mPlayErrorDialog.isShowing()) {
			mPlayErrorDialog.dismiss();
		}
		// Restores the position saved by switchPlaySlowAction, so toggling speed does not restart
		// the video from the beginning.
		if(mSlowPosition > 0) {
			mVideoView.seekTo(mSlowPosition);
			mSlowPosition = 0;
		}
		// 如果是第一次播放
		if(mPauseTime == 0) {
			mPlayStartTime = System.currentTimeMillis();
			Analytics.getInstance().event("stp", "wid:" + mCurVideo.wid, "seq:" + mCurVideo.sequenceId);
		}
	}

	@Override
	public void onHidden() {

	}

	@Override
	public void onShown() {

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Buffer percent replaces the random rate text once real progress arrives.
		mLoadRateView.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		switch (what) {
		// 开始缓存，暂停播放
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Buffering start pauses playback and shows the loading view; buffering end
                // restarts playback and clears the rate text.
                loadingTime = System.currentTimeMillis();
                showLoading(true);
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                break;

            // 缓存完成，继续播放
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mVideoView.start();
                showLoading(false);
                mLoadRateView.setText("");
                break;
        }
		// Every info event is reported as handled.
		return true;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A parse result of a video that is no longer played is dropped.
			if (msg.obj instanceof VideoResolu && msg.obj != mVideoResolu) {
				return;
			}
			switch (msg.what) {
			case PLAY_BUFFER:
				// One URL plays as a single stream; two or more play as segments, cached in the
				// offline folder when an offline copy is marked downloaded and in the root folder
				// otherwise.
				ArrayList<String> urls = msg.getData().getStringArrayList("online_url");
                if (urls.size() < 2) {
                    mVideoView.setVideoURI(Uri.parse(urls.get(0)));
                } else {
                	String localPath = FileHelper.getRootDirectory();
    				if(FileHelper.downloadOfflineVideo(mCurVideo.wid)) {
    					localPath = FileHelper.getOfflineDir();
    				}
                    mVideoView.setVideoSegments(urls.toArray(new String[urls.size()]), localPath);
                }
                break;
			case PLAY_ERROR:
				// Stops the load-rate ticker before showing the error tip.
				removeMessages(PLAY_WHAT_UPDATE);
				showErrorTip();
				break;
			case PLAY_WHAT_UPDATE:
				// Shows a random 0–9 "k/s" rate every second until the video plays or the activity
				// finishes.
				if(!mVideoView.isPlaying() && !mContext.isFinishing()) {
					mLoadRateView.setText(new Random().nextInt(10) + "k/s");
					sendEmptyMessageDelayed(PLAY_WHAT_UPDATE, 1000);
				} else {
					removeMessages(PLAY_WHAT_UPDATE);
				}
				break;
			case HIDE_VIDEO_TITLE_NAME:
				mVideoTitlename.setVisibility(View.GONE);
				removeMessages(HIDE_VIDEO_TITLE_NAME);
				break;
            case PLAY_NEXT_VIDEO:
                // Advances to the next video; duplicate queued PLAY_NEXT_VIDEO messages are
                // removed so only one advance happens.
                playNextVideo();
                removeMessages(PLAY_NEXT_VIDEO);
                break;
			default:
				break;
			}
		}
	};

	/**
	 * 提示播放错误信息
	 */
	private void showErrorTip() {
		// Only when a later video exists: shows a toast and moves on after 1 second; on the last
		// video the error shows nothing.
		if(mCurPlayIndex < mPlayVideos.size() -1) {
			CommonUtil.showToast(mContext, "此视频播放异常，将给您播放下一个视频", Toast.LENGTH_SHORT);
			mHandler.sendEmptyMessageDelayed(PLAY_NEXT_VIDEO, 1000);
		}
	}

	/**
	 * 显示播放错误提示框
	 */
	private void showErrorDialog(int message) {
		// Built once and reused afterwards, so later calls reshow the first dialog with the
		// message it was built with.
		if(mPlayErrorDialog != null) {
			if(!mPlayErrorDialog.isShowing() && !mContext.isFinishing()) {
				mPlayErrorDialog.show();
			}
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(message);
			builder.setPositiveButton("重新播放", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Retry restarts the current index from the beginning through startPlay.
					startPlay();
				}
			});
			builder.setNegativeButton("停止播放", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					mPlayErrorDialog.dismiss();
					stop(false);
				}
			});
			if (!mContext.isFinishing()) {
				mPlayErrorDialog = builder.show();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// A failing local file switches to online playback first, then its local copy and download
		// state are reset.
		if (FileHelper.downloadVideo(mCurVideo.wid)) {
			startDownloadPlay();
			// 本地文件播放出错：改为在线播放，删除本地文件并重置下载状态
			if(FileHelper.downloadRealDownVideo(mCurVideo.wid)) {
				// A real download resets its KeepVideo row to keepDownload 2 and downloadStatus 0
				// and deletes files from the real-downloads folder; other local videos are deleted
				// from the offline folder with downloadStatus reset to 0.
				KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).getForEq(KeepVideo.class, "wid", mCurVideo.wid);
				kv.keepDownload = 2;
				kv.downloadStatus = 0;
				DaoManager.getDao(KeepVideoDao.class).update(kv);
				FileHelper.deleteVideoForDir(mCurVideo.wid, FileHelper.getRealDownloadsDir());
			} else {
				FileHelper.deleteVideoForDir(mCurVideo.wid, FileHelper.getOfflineDir());
                OfflineVideo ov = DaoManager.getDao(OfflineVideoDao.class).getForEq(OfflineVideo.class, "wid", mCurVideo.wid);
                if(ov != null) {
                    ov.downloadStatus = 0;
                    DaoManager.getDao(OfflineVideoDao.class).update(ov);
                }
			}
		} else {
			// Online failures go through the PLAY_ERROR path, which may advance to the next video.
			mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR, R.string.VideoView_error_text_unknown));
		}
		// Returning true reports the error as handled to the player.
		return true;
	}

	@Override
	public void onPauseStartClick() {

		// The controller's play button restarts playback only after completion; normal pause and
		// resume are handled elsewhere.
		if (!mVideoView.isPlaying() && isCompletion)
			startPlay();
	}

	@Override
	public void onClick(View v) {
		if (v == mActionFavTv) {
			favVideo();
		} else if (v == mPlayActionSlowTv) { // 慢速播放
			switchPlaySlowAction();
		} else if (v == mPlayActionLoopTv) { // 单曲循环播放
			switchPlayLoopAction();
		} else if (v == mActionFavTopicTv) { // 订阅频道
			likeTopicAction();
		} else if (v == mPlayPauseIb) {
			doPlayPauseAction();
		}
	}

	/**
	 * 收藏视频操作
	 */
	private void favVideo() {
		// Toggles the favourite row for this wid and logs type 1 for add and 0 for remove, then
		// refreshes the button text and the host's list.
		FavVideo fv = DaoManager.getDao(FavVideoDao.class).getForEq(FavVideo.class, "wid", mCurVideo.wid);
		if (fv == null) {
			DaoManager.getDao(FavVideoDao.class).save(new FavVideo(mCurVideo));
			//日志注册.
			Analytics.getInstance().event("likev", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid), "refer:pplays", "type:1");
		} else {
			DaoManager.getDao(FavVideoDao.class).delete(fv);
			Analytics.getInstance().event("likev", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid), "refer:pplays", "type:0");
		}
		initTipLayer();
		if (mMainActivity != null)
			mMainActivity.updateShowVideoList();
	}

	/**
	 * 订阅该频道操作
	 */
	private void likeTopicAction() {
		// The topic field is preferred over getTopic(); without either the action does nothing.
		if (mCurVideo.topic != null || mCurVideo.getTopic() != null) {
			TopicDao dao = DaoManager.getDao(TopicDao.class);
			Topic topic = dao.getForEq(Topic.class, "cid", mCurVideo.topic == null ? mCurVideo.getTopic().cid : mCurVideo.topic.cid);
			List<Topic> topics = DaoManager.getDao(TopicDao.class).getLikedTopics();
			if (topic == null) {
				Topic mTopic = null;
				if (mCurVideo.topic == null) {
					mTopic = mCurVideo.getTopic();
				} else {
					mTopic = mCurVideo.topic;
				}
					mTopic.liked = true;
					mTopic.status = 1;
					mTopic.ver = 1;
					// The new seq is one less than that of the first liked topic, e.g. 5 gives 4,
					// or 0 when none are liked; ver starts at 1.
					mTopic.seq = CommonUtil.isEmpty(topics) ? 0 : topics.get(0).seq - 1;
					DaoManager.getDao(TopicDao.class).save(mTopic);
					TopicLike.doLikeAction(mTopic, TopicLike.ACTION_LIKE);
				//频道订阅.
				Analytics.getInstance().event("ltc", "tid:" + mTopic.cid, "refer:pplays", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid), "type:1");
			} else if (topic.status == 1) {
				// The last remaining subscribed topic cannot be removed; a toast explains and
				// nothing changes.
				if (!CommonUtil.isEmpty(topics) && topics.size() == 1) {
					CommonUtil.showToast(mContext, mContext.getString(R.string.keep_one_topic_tip), Toast.LENGTH_SHORT);
					return;
				}
					topic.liked = false;
					// Unsubscribing keeps the row with status 2 and bumps ver instead of deleting
					// it, so a later subscribe takes the last branch.
					topic.status = 2;
					topic.ver = topic.ver + 1;
					DaoManager.getDao(TopicDao.class).saveOrUpdate(topic);
				TopicLike.doLikeAction(topic, TopicLike.ACTION_UNLIKE);
				//频道取消订阅.
				Analytics.getInstance().event("ultc", "tid:" + topic.cid, "refer:pplays", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid), "type:0");
			} else {
					topic.liked = true;
					// Resubscribing a stored topic sets status 1 again, bumps ver and gives it the
					// same front seq as a new topic.
					topic.status = 1;
					topic.ver = topic.ver + 1;
					topic.seq = CommonUtil.isEmpty(topics) ? 0 : topics.get(0).seq - 1;
					DaoManager.getDao(TopicDao.class).saveOrUpdate(topic);
					TopicLike.doLikeAction(topic, TopicLike.ACTION_LIKE);
				//频道订阅.
				Analytics.getInstance().event("ltc", "tid:" + topic.cid, "refer:pplays", "wid:" + (mCurVideo == null ? "" : mCurVideo.wid), "type:1");
			}
			initTipLayer();
			if (mMainActivity != null)
				mMainActivity.updateShowVideoList();
		}
	}

	private void doPlayPauseAction() {
		if(mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		// After completion the toggle has no effect of its own and startPlay restarts the video
		// from the beginning.
		if (isCompletion) {
			startPlay();
		}
		updatePlayPauseBtn();
	}

	private void updatePlayPauseBtn() {
		if (mVideoView != null) {
			// Image level 0 while playing and 1 otherwise; focus moves back to the button after
			// 100 ms.
			if(mVideoView.isPlaying()) {
				mPlayPauseIb.setImageLevel(0);
			} else {
				mPlayPauseIb.setImageLevel(1);
			}
			mPlayPauseIb.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPlayPauseIb.requestFocus();
				}
			}, 100);

		}
	}

	/**
	 * 添加单曲循环操作
	 */
	private void switchPlayLoopAction() {
		// Only for videos that allow looping; the flag is read by onCompletion and cleared by the
		// next play().
		if (mCurVideo.loop) {
			enableLoop = !enableLoop;
			initTipLayer();
			Analytics.getInstance().event("pal", "wid:" + mCurVideo.wid, 
					"refer:pplays", "type:" + (enableLoop?"1" : "0"));
		}
	}

	/**
	 * 添加慢速播放操作
	 */
	private void switchPlaySlowAction() {
		if (mCurVideo.slow) {
			// Switching speed saves the position, stops and restarts the same video; onPrepared
			// then applies the new rate and seeks back.
			enableSlow = !enableSlow;
			mSlowPosition = mVideoView.getCurrentPosition();
			stop(false);
			startPlay();
			Analytics.getInstance().event("pas", "wid:" + mCurVideo.wid, 
					"refer:pplays", "type:" + (enableSlow?"1" : "0"));
		}
	}

	class ScreenReceiver extends BroadcastReceiver {
		/**
		 * Starts true; screen off pauses playback and blocks onFragmentResume until the screen is
		 * on again.
		 */
		private boolean screenOn = true;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOn = false;
				mVideoView.pause();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				screenOn = true;
			}
		}
	}
}
