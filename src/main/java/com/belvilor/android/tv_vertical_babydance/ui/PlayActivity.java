/*
 * Plays a list of videos full screen through a Player built on this activity, starting at the
 * position given in the launch intent. Every handler message, whatever its code, plays mCurVideos
 * from mCurPosition. So onCreate's delayed message starts playback, and playRelationVideo swaps
 * the list and replays at once. Pause and resume are passed to the player. The D-pad seeks or
 * hides player overlays only while the control layout is hidden.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.player.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放入口
 */
@Deprecated
public class PlayActivity extends BaseActivity {
	public int mCurPosition;
	public List<Video> mCurVideos;
	public Video mCurVideo;

	public Player mPlayer;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mPlayer.play(mCurVideos, mCurPosition, false);
		}

	};

	/**
	 * videos must really be an ArrayList, since the cast throws ClassCastException otherwise; it
	 * travels as a Serializable extra.
	 */
	public static void invoke(Activity context, List<? extends Video> videos, int position) {
		Intent intent = new Intent(context, PlayActivity.class);
		intent.putExtra("videos", (ArrayList<? extends Video>) videos);
		intent.putExtra("position", position);
		context.startActivity(intent);
	}

	public void playRelationVideo(List<? extends Video> mRelationVideos, int mCurPosition) {
		try {
			// The list and position are replaced before get runs, so an out-of-range position
			// leaves them replaced, only logs the exception and posts no play message.
			mCurVideos = (List<Video>) mRelationVideos;
			this.mCurPosition = mCurPosition;
			mCurVideo = mCurVideos.get(this.mCurPosition);
			mHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_play);
		initExtra();
		mPlayer = new Player(this);
		// Delayed by 100 ms, so the first play runs after onCreate has returned.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	private void initExtra() {
		Intent intent = getIntent();
		// Position defaults to 0; a missing videos extra makes get throw during onCreate.
		mCurPosition = intent.getIntExtra("position", 0);
		mCurVideos = (List<Video>) intent.getSerializableExtra("videos");
		mCurVideo = mCurVideos.get(mCurPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlayer.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayer.pause();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while the player's control layout is visible.
		if (!mPlayer.controlLayoutVisiable()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// MENU is accepted but falls to the default branch; every branch still calls
		// super.onKeyDown.
		boolean supportKey = keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
		if (!supportKey) {
			return super.onKeyDown(keyCode, event);
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (!mPlayer.controlLayoutVisiable()) {
					mPlayer.backward();
				}
				ret = super.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!mPlayer.controlLayoutVisiable()) {
					mPlayer.forward();
				}
				ret = super.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (!mPlayer.controlLayoutVisiable()) {
					mPlayer.hiddenMc();
				}
				ret = super.onKeyDown(keyCode, event);
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
			}
			return ret;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing left or right hides the player's forward bar before the usual handling.
		boolean supportKey = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
		if (!supportKey) {
			return super.onKeyUp(keyCode, event);
		} else {
			mPlayer.hiddenForwardBar();
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public String getRefer() {
		return "";
	}
}
