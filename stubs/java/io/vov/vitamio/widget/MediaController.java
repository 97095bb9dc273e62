/*
 * Stand-in for the Vitamio library's io.vov.vitamio.widget.MediaController, the playback control
 * bar. Here it is a FrameLayout placed in a layout with its controls as children (the ids of
 * io.vov.vitamio.R.id: mediacontroller_play_pause, mediacontroller_seekbar,
 * mediacontroller_time_current, mediacontroller_time_total, mediacontroller_file_name; each may
 * be absent). It starts hidden; show() makes it visible for DEFAULT_TIMEOUT, hide() makes it
 * GONE. While shown the seek bar (out of 1000) and the time texts follow the VideoView that
 * VideoView.setMediaController handed it. A click on the play/pause button pauses or starts that
 * player and then tells the OnPauseStartClickListener.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.vov.vitamio.R;
import io.vov.vitamio.utils.StringUtils;

public class MediaController extends FrameLayout {

	/** How long show() keeps the controller up. */
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int UPDATE_INTERVAL = 1000;
	private static final int PROGRESS_MAX = 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VideoView mPlayer;
	private boolean mShowing;
	private String mFileName;

	private View mPauseButton;
	private ProgressBar mProgress;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private TextView mFileNameView;

	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;
	private OnPauseStartClickListener mPauseStartClickListener;

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable mUpdater = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	public MediaController(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPauseButton = findViewById(R.id.mediacontroller_play_pause);
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doPauseResume();
				}
			});
		}
		mProgress = (ProgressBar) findViewById(R.id.mediacontroller_seekbar);
		if (mProgress != null) {
			mProgress.setMax(PROGRESS_MAX);
		}
		mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mFileNameView = (TextView) findViewById(R.id.mediacontroller_file_name);
		if (mFileNameView != null && mFileName != null) {
			mFileNameView.setText(mFileName);
		}
	}

	/** Called by VideoView.setMediaController; null detaches. */
	void setMediaPlayer(VideoView player) {
		mPlayer = player;
		refresh();
	}

	public void show() {
		if (!mShowing) {
			mShowing = true;
			setVisibility(View.VISIBLE);
			if (mShownListener != null) {
				mShownListener.onShown();
			}
		}
		refresh();
		mHandler.removeCallbacks(mFadeOut);
		mHandler.postDelayed(mFadeOut, DEFAULT_TIMEOUT);
	}

	public void hide() {
		mHandler.removeCallbacks(mFadeOut);
		mHandler.removeCallbacks(mUpdater);
		if (mShowing) {
			mShowing = false;
			setVisibility(View.GONE);
			if (mHiddenListener != null) {
				mHiddenListener.onHidden();
			}
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void setFileName(String name) {
		mFileName = name;
		if (mFileNameView != null) {
			mFileNameView.setText(name);
		}
	}

	/**
	 * Brings the controls up to date with the player now and, while shown and playing, again every
	 * second. The player calls it on every change of state.
	 */
	void refresh() {
		mHandler.removeCallbacks(mUpdater);
		updateProgress();
		updatePausePlay();
		if (mShowing && mPlayer != null && mPlayer.isPlaying()) {
			mHandler.postDelayed(mUpdater, UPDATE_INTERVAL);
		}
	}

	/**
	 * Sets the seek bar (position out of 1000) and the time texts from the player; leaves them as
	 * they are while the player has nothing prepared.
	 */
	protected void updateProgress() {
		if (mPlayer == null) {
			return;
		}
		long duration = mPlayer.getDuration();
		if (duration <= 0) {
			return;
		}
		long position = mPlayer.getCurrentPosition();
		if (mProgress != null) {
			mProgress.setProgress((int) (PROGRESS_MAX * position / duration));
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(StringUtils.generateTime(position));
		}
		if (mEndTime != null) {
			mEndTime.setText(StringUtils.generateTime(duration));
		}
	}

	/** Image level 0 while playing, 1 while paused (for a level-list drawable). */
	private void updatePausePlay() {
		if (mPauseButton instanceof ImageView && mPlayer != null) {
			((ImageView) mPauseButton).setImageLevel(mPlayer.isPlaying() ? 0 : 1);
		}
	}

	private void doPauseResume() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
		}
		if (mPauseStartClickListener != null) {
			mPauseStartClickListener.onPauseStartClick();
		}
		if (mShowing) {
			show(); // a click keeps the controller up for another timeout
		}
	}

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	public void setOnPauseStartClickListener(OnPauseStartClickListener l) {
		mPauseStartClickListener = l;
	}

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	public interface OnPauseStartClickListener {
		void onPauseStartClick();
	}
}
