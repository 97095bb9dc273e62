/*
 * Hosts the home screen as two fragment containers, a video player and a topic manager, and uses
 * the manager container's visibility as the state for which one is in front: VISIBLE means the
 * manager, GONE means the player. When prepareOk is called, the handler starts playing the liked
 * topics after 2 seconds and slides the manager away after 8 seconds. Every key event that
 * dispatchKeyEvent does not consume restarts that 8-second timer. All five play methods put the
 * player in front and set isFirstLoadVideo, which lets dispatchKeyEvent drop the next confirm key.
 * Back closes the manager, then the controller, and exits only on a second press within 2 seconds.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.player.Player;
import com.belvilor.android.tv_vertical_babydance.ui.fragments.ManagerTopicFragment;
import com.belvilor.android.tv_vertical_babydance.ui.fragments.PlayVideoFragment;
import com.belvilor.android.tv_vertical_babydance.update.UpdateUtil;

import java.util.List;

/**
 * 主入口
 */
public class MainActivity extends BaseActivity {

	/**
	 * Sent 2 seconds after prepareOk and handled by starting playback of the liked topics.
	 */
	private static final int VIEW_PREPARE_OK = 100;

	/**
	 * Sent 8 seconds after prepareOk and re-armed by dispatchKeyEvent on each key it passes on;
	 * handled by sliding the manager out.
	 */
	private static final int HIDE_TOPIC_MANAGER_VIEW = 101;

	private static final int TOPIC_LAYOUT_REQUEST_FOCUS = 102;

	/**
	 * Sent 10 seconds after a back press shows the scan image, to hide it again.
	 */
	private static final int HIDE_SCAN_IMAGE_VIEW = 103;

	//话题编辑界面
	private FrameLayout mManagerTopicLayout;

	//播放界面
	private FrameLayout mPlayVideoLayout;

	private PlayVideoFragment mPlayVideoFragment;

	private ManagerTopicFragment mManagerTopicFragment;

	/**
	 * Wall-clock time in ms of the back press that last showed the exit prompt; 0 until the first
	 * such press.
	 */
	private long onBackPressTime;

	private ImageView mScanImageView;

	/**
	 * Created while the activity is being constructed, so it runs on the main thread and may touch
	 * views directly; onDestroy drops any messages still queued.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIEW_PREPARE_OK:
				startPlayVideo();
				break;
			case HIDE_TOPIC_MANAGER_VIEW:
				animationHideTopicLayout();
				break;
			case HIDE_SCAN_IMAGE_VIEW:
				mScanImageView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		enableAnalytics(false);
		initView();
		// Both fragments are added here; the null checks in the two init methods make a later call
		// add nothing.
		initPlayVideoFragment();
		initManagerTopicFragment();
		UpdateUtil.checkBackgroundDate(this);
	}

	@Override
	protected void onDestroy() {
		// Queued hide and play messages would run on the destroyed views and fragments.
		mHandler.removeCallbacksAndMessages(null);
		analyticsScanedWids();
		Analytics.getInstance().event("et");
		super.onDestroy();
	}

	private void initView() {
		mPlayVideoLayout = (FrameLayout) findViewById(R.id.fragment_play);
		mManagerTopicLayout = (FrameLayout) findViewById(R.id.fragment_topic_manager);
		mScanImageView = (ImageView) findViewById(R.id.iv_scan);
	}

	private void initManagerTopicFragment() {
		if (mManagerTopicFragment == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			mManagerTopicFragment = ManagerTopicFragment.getInstance();
			ft.add(R.id.fragment_topic_manager, mManagerTopicFragment);
			ft.commit();
		}
	}

	private void initPlayVideoFragment() {
		if (mPlayVideoFragment == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			mPlayVideoFragment = PlayVideoFragment.getInstance();
			ft.add(R.id.fragment_play, mPlayVideoFragment);
			ft.commit();
		}
	}

	/**
	 * Shows the container first, so the manager is visible while pull_left_out runs on the
	 * fragment's topic layout; does nothing if it is already shown.
	 */
	public void animationShowTopicLayout() {
		if (!isShowTopicManagerLayout()) {
			toggleManagerLayout();
			Animation animaiton = AnimationUtils.loadAnimation(mContext, R.anim.pull_left_out);
			mManagerTopicFragment.animationBigTopicLayout(animaiton);
		}
	}

	/**
	 * The container is hidden only in onAnimationEnd, so while pull_left_in runs the manager still
	 * counts as shown.
	 */
	private void animationHideTopicLayout() {
		if (isShowTopicManagerLayout()) {
			mManagerTopicFragment.initTopicView();
			Animation animaiton = AnimationUtils.loadAnimation(mContext, R.anim.pull_left_in);
			animaiton.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					toggleManagerLayout();
				}
			});
			mManagerTopicFragment.animationBigTopicLayout(animaiton);
		}
	}

	public void setTopicLayoutFocus() {
		if (mManagerTopicLayout.getVisibility() == View.VISIBLE) {
			// Posted rather than called at once, so focus is requested on a later turn of the UI
			// thread's queue; nothing happens while the manager is hidden.
			mManagerTopicLayout.post(new Runnable() {
				@Override
				public void run() {
					mManagerTopicLayout.requestFocus();
				}
			});
		}
	}

	/**
	 * Both messages are scheduled from this moment: playback at 2 s, manager hide at 8 s unless a
	 * key re-arms it first.
	 */
	public void prepareOk() {
		mHandler.sendEmptyMessageDelayed(VIEW_PREPARE_OK, 2000);
		mHandler.sendEmptyMessageDelayed(HIDE_TOPIC_MANAGER_VIEW, 8000);
		setTopicLayoutFocus();
	}

	/**
	 * With no liked topics nothing plays and the manager stays up; otherwise playback starts at
	 * topic 0 with refer pme and the start-play flag is saved.
	 */
	private void startPlayVideo() {
		List<Topic> mTopicList = DaoManager.getDao(TopicDao.class).getLikedTopics();
		if (!CommonUtil.isEmpty(mTopicList)) {
			PrefsUtil.saveBooleanPrefs("flag_start_play_first", true);
			isFirstLoadVideo = true;
			mPlayVideoLayout.setFocusable(false);
			mPlayVideoFragment.playTopicVideo(mTopicList, 0, "pme");
		}
	}

	/**
	 * Only the manager container is flipped; the player container is made visible either way, and
	 * its controller layer is hidden on every toggle.
	 */
	public void toggleManagerLayout() {
		if (isShowTopicManagerLayout()) {
			mManagerTopicLayout.setVisibility(View.GONE);
		} else {
			mManagerTopicLayout.setVisibility(View.VISIBLE);
			mManagerTopicLayout.requestFocus();
		}
		mPlayVideoLayout.setVisibility(View.VISIBLE);
		mPlayVideoFragment.hideControllerLayer();
	}

	/**
	 * Each play entry creates the player fragment if it is missing, puts the player in front,
	 * takes focus off the player container and arms isFirstLoadVideo before handing the list and
	 * start index to the fragment.
	 */
	public void playfavorVideo(List<FavVideo> videos, int startNum) {
		if (mPlayVideoFragment == null) {
			initPlayVideoFragment();
		}
		isFirstLoadVideo = true;
		mPlayVideoLayout.setVisibility(View.VISIBLE);
		mManagerTopicLayout.setVisibility(View.GONE);
		mPlayVideoLayout.setFocusable(false);
		mPlayVideoFragment.playFavorVideo(videos, startNum);

	}

	public void playHisVideo(List<HisVideo> videos, int startNum) {
		if (mPlayVideoFragment == null) {
			initPlayVideoFragment();
		}
		isFirstLoadVideo = true;
		mPlayVideoLayout.setVisibility(View.VISIBLE);
		mManagerTopicLayout.setVisibility(View.GONE);
		mPlayVideoLayout.setFocusable(false);
		mPlayVideoFragment.playHisVideo(videos, startNum);

	}

	public void playTopicVideo(List<Topic> mTopicList, int mCurPosition, String refer) {
		if (mPlayVideoFragment == null) {
			initPlayVideoFragment();
		}
		isFirstLoadVideo = true;
		mPlayVideoLayout.setVisibility(View.VISIBLE);
		// Topic and playlist playback also reset the manager's topic view before hiding it.
		mManagerTopicFragment.initTopicView();
		mManagerTopicLayout.setVisibility(View.GONE);
		mPlayVideoLayout.setFocusable(false);
		mPlayVideoFragment.playTopicVideo(mTopicList, mCurPosition, refer);
	}

	public void playPlayListVideo(List<PlayList> mPlayLists, int mCurPosition) {
		if (mPlayVideoFragment == null) {
			initPlayVideoFragment();
		}
		isFirstLoadVideo = true;
		mPlayVideoLayout.setVisibility(View.VISIBLE);
		mManagerTopicFragment.initTopicView();
		mManagerTopicLayout.setVisibility(View.GONE);
		mPlayVideoLayout.setFocusable(false);
		String refer = mManagerTopicFragment.getRefer();
		mPlayVideoFragment.playPlayListVideo(mPlayLists, mCurPosition, refer);
	}

	/**
	 * Does nothing while no player fragment exists. After delegating, it stamps the chosen video's
	 * sequenceId with the current time and logs an ldwc event, but only for a non-empty list and a
	 * non-null entry at mCurPosition.
	 */
	public void playRelationVideo(List<? extends Video> mRelationVideos, int mCurPosition) {
		if (mPlayVideoFragment != null) {
			mPlayVideoFragment.playRelationVideo(mRelationVideos, mCurPosition);
			if (!CommonUtil.isEmpty(mRelationVideos)) {
				Video video = mRelationVideos.get(mCurPosition);
				if (video != null) {
					video.sequenceId = System.currentTimeMillis();
					Analytics.getInstance().event("ldwc", "wid:" + video.wid, "refer:" + mManagerTopicFragment.getRefer(), "referCid:", "referWid:" + mPlayVideoFragment.getCurrentVideo().wid, "seq:" + video.sequenceId, "plid:" + (StringUtil.isNull(video.playlist) ? "" : video.playlist));
				}
			}
		}
	}

	/**
	 * Same as playRelationVideo except for the fragment method it delegates to.
	 */
	public void playPlayListRelationVideo(List<? extends Video> mRelationVideos, int mCurPosition) {
		if (mPlayVideoFragment != null) {
			mPlayVideoFragment.playPlayListRelationVideo(mRelationVideos, mCurPosition);
			if (!CommonUtil.isEmpty(mRelationVideos)) {
				Video video = mRelationVideos.get(mCurPosition);
				if (video != null) {
					video.sequenceId = System.currentTimeMillis();
					Analytics.getInstance().event("ldwc", "wid:" + video.wid, "refer:" + mManagerTopicFragment.getRefer(), "referCid:", "referWid:" + mPlayVideoFragment.getCurrentVideo().wid, "seq:" + video.sequenceId, "plid:" + (StringUtil.isNull(video.playlist) ? "" : video.playlist));
				}
			}
		}
	}

	/**
	 * Null until the player fragment exists.
	 */
	public Player getPalyer() {
		return mPlayVideoFragment != null ? mPlayVideoFragment.mPlayer : null;
	}

	public void selectItemVideo(AdapterView<?> parent, View view, int position) {
		if (mPlayVideoFragment != null) {
			mPlayVideoFragment.selectItemVideo(parent, view, position);
		}
	}

	/**
	 * The two checks test different constants, so an INVISIBLE manager would count as neither
	 * shown nor hidden.
	 */
	public boolean isShowPlayVideoLayer() {
		return mManagerTopicLayout.getVisibility() == View.GONE;
	}

	public boolean isShowTopicManagerLayout() {
		return mManagerTopicLayout.getVisibility() == View.VISIBLE;
	}

	public void updateShowVideoList() {
		if (mManagerTopicFragment != null) {
			mManagerTopicFragment.updateShowVideoList();
		}
	}

	public Video getCurrentVideo() {
		return mPlayVideoFragment != null ? mPlayVideoFragment.getCurrentVideo() : null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is refreshed whenever the result code matches the favorites edit code, whatever
		// the request code was.
		if (resultCode == FavoriteActivity.EDIT_FAVOR_VIDEO_CODE) {
			if (mManagerTopicFragment != null) {
				mManagerTopicFragment.updateShowVideoList();
			}
		}
	}

	/** 是否刚开进来，首次播放视频 **/
	private boolean isFirstLoadVideo;

	/**
	 * ENTER and DPAD_CENTER, while the player is in front and its controller is hidden, are
	 * consumed here and never reach onKeyDown or onKeyUp. Both the down and the up event pass
	 * through here, so after a play start the down of the first press only clears
	 * isFirstLoadVideo, and its up already goes to the fragment's onKeyDown.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LogUtil.d("-------fouseId = " + getCurrentFocus());
		boolean ret = false;
		if (!isShowTopicManagerLayout() && !mPlayVideoFragment.isControllayoutVisiable() && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
			if (isFirstLoadVideo) {
				isFirstLoadVideo = false;
			} else {
				mPlayVideoFragment.onKeyDown(event.getKeyCode(), event);
			}
			ret = true;
		} else {
			// Removed first so only one hide is pending, and it fires 8 seconds after the latest
			// key.
			mHandler.removeMessages(HIDE_TOPIC_MANAGER_VIEW);
			mHandler.sendEmptyMessageDelayed(HIDE_TOPIC_MANAGER_VIEW, 8000);
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only while the player is in front: the forward bar is hidden for every key, and the
		// seven navigation and confirm keys go to the fragment. The fragment's return value is
		// ignored and super's result is returned.
		if (!isShowTopicManagerLayout()) {
			LogUtil.d("-------fouse_up = " + getCurrentFocus() + " keycode = " + keyCode);
			boolean supportKey = keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
			getPalyer().hiddenForwardBar();
			if (!supportKey) {
				return super.onKeyUp(keyCode, event);
			} else {
				if (mPlayVideoFragment != null) {
					mPlayVideoFragment.onKeyUp(keyCode, event);
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Each press does exactly one thing: close the manager, else hide the controller, else run
		// the two-press exit check.
		if (isShowTopicManagerLayout()) {
			animationHideTopicLayout();
		} else if (mPlayVideoFragment.isControllayoutVisiable()) {
			mPlayVideoFragment.hideControllerLayer();
		} else {
			// Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms show the
			// prompt twice, and the second press starts a new 2-second window.
			if (onBackPressTime == 0 || System.currentTimeMillis() - onBackPressTime > 2000) {
				onBackPressTime = System.currentTimeMillis();
				CommonUtil.showToast(this, "再按一次退出", Toast.LENGTH_SHORT);
				// Cleared first so a repeated press keeps the scan image up for a full 10 seconds
				// from that press.
				mHandler.removeMessages(HIDE_SCAN_IMAGE_VIEW);
				mScanImageView.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(HIDE_SCAN_IMAGE_VIEW, 10000);
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public String getRefer() {
		// Fixed refer tag for this screen.
		return "phome";
	}
}
