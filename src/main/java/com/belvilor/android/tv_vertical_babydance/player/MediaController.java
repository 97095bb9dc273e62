/*
 * Extends the Vitamio MediaController with two flags that override its timing. While sliping is
 * set, updateProgress is skipped, and clearing the flag triggers one catch-up refresh. While
 * alongShow is set, hide() is ignored. show() also asks the linked VideoView to hide its forward
 * popup.
 */
package com.belvilor.android.tv_vertical_babydance.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.belvilor.android.tv_vertical_babydance.R;

/**
 * 播放控制条: the Vitamio controller placed in fragment_play (video_controller), with the
 * include_mediacontroller controls as its children. Adds what PlayFragment and VideoView need:
 * the seek bar and pause button, the "sliping" state and the always-shown state.
 */
public class MediaController extends io.vov.vitamio.widget.MediaController {

	/**
	 * Both flags start false, so the controller behaves like the base class until a caller sets
	 * them.
	 */
	private boolean isSliping = false;
	private boolean isAlongShow = false;
	private VideoView mVideoView;

	public MediaController(Context context) {
		super(context);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 进度条, progress out of 1000.
	 *
	 * @return
	 */
	public SeekBar getSeekBar() {
		return (SeekBar) findViewById(R.id.mediacontroller_seekbar);
	}

	/**
	 * 播放/暂停按钮
	 *
	 * @return
	 */
	public View getPauseButton() {
		return findViewById(R.id.mediacontroller_play_pause);
	}

	/**
	 * While sliping the seek bar and the time texts stay where they are instead of following the
	 * player.
	 *
	 * @param sliping
	 */
	public void setSliping(boolean sliping) {
		this.isSliping = sliping;
		if (!sliping) {
			// Called after the flag is cleared, because updateProgress skips its work while the
			// flag is set; this moves the seek bar back to the player's position at once.
			updateProgress();
		}
	}

	/**
	 * 一直显示: while true the controller is shown and hide() does nothing.
	 *
	 * @param alongShow
	 */
	public void setAlongShow(boolean alongShow) {
		this.isAlongShow = alongShow;
		if (alongShow) {
			// Clearing the flag later does not hide the controller; a separate hide() call is
			// needed for that.
			show();
		}
	}

	/**
	 * The app's VideoView that drives this controller (set by VideoView.setMediaController).
	 *
	 * @param videoView
	 */
	public void setVideoView(VideoView videoView) {
		this.mVideoView = videoView;
	}

	/**
	 * Shown for its timeout; the seek popup of the VideoView (forward/backward) goes with it.
	 */
	@Override
	public void show() {
		super.show();
		// mVideoView stays null until setVideoView, so show() also works without a VideoView.
		if (mVideoView != null) {
			mVideoView.hideForwordPw();
		}
	}

	@Override
	public void hide() {
		if (!isAlongShow) {
			super.hide();
		}
	}

	@Override
	protected void updateProgress() {
		if (!isSliping) {
			super.updateProgress();
		}
	}
}
