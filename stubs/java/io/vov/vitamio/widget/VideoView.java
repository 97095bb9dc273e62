/*
 * Stand-in for the Vitamio library's io.vov.vitamio.widget.VideoView. The real view decodes and
 * renders video through Vitamio's native code, which can't be had here. This one draws nothing and
 * simulates a player on the main looper:
 * - setVideoURI / setVideoSegments with urls prepare on the main looper: onPrepared, then it plays
 *   by itself; right after it reports the start-up buffering (onInfo BUFFERING_START,
 *   onBufferingUpdate 25..100 % every 100 ms, onInfo BUFFERING_END).
 * - Every source lasts SIMULATED_DURATION. The position follows SystemClock.uptimeMillis() (the
 *   main looper's clock) while playing and not buffering, times the playback speed; pause, seek
 *   and speed changes carry it on from where it is.
 * - At the end onCompletion is posted for the time the clock reaches the duration.
 * - An empty segment list, or a local file (a path or file: URI) that doesn't exist, reports
 *   onError instead of preparing; network URLs are not fetched.
 * Callbacks run on the main thread.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.io.File;

public class VideoView extends View {

	/** Length of every simulated source. */
	private static final long SIMULATED_DURATION = 30 * 1000L;
	private static final int BUFFERING_STEP_MS = 100;
	private static final int BUFFERING_STEP_PERCENT = 25;
	/** onError what for a source that can't be opened. */
	private static final int ERROR_UNKNOWN = 1;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final MediaPlayer mMediaPlayer = new MediaPlayer() {
		@Override
		public void setPlaybackSpeed(float speed) {
			setSpeed(speed);
		}
	};

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaController mMediaController;

	private int mBufferSize;
	private int mVideoChroma;

	private String[] mUrls;
	private boolean mPreparing;
	private boolean mPrepared;
	private boolean mStartWhenPrepared;
	private boolean mPlaying;
	private boolean mBuffering;
	private int mBufferPercent;
	private float mSpeed = 1.0f;
	/** Position at mBaseTime; the clock runs on from there while playing and not buffering. */
	private long mBasePosition;
	private long mBaseTime;

	private final Runnable mPrepareTask = new Runnable() {
		@Override
		public void run() {
			prepare();
		}
	};

	private final Runnable mBufferingTask = new Runnable() {
		@Override
		public void run() {
			bufferingStep();
		}
	};

	private final Runnable mCompletionTask = new Runnable() {
		@Override
		public void run() {
			complete();
		}
	};

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVideoURI(Uri uri) {
		setSource(uri == null ? null : new String[] { uri.toString() });
	}

	/**
	 * Plays the urls one after another as one video; null clears the source.
	 *
	 * @param cacheDir where the real library keeps the segments; the simulation reads nothing
	 */
	public void setVideoSegments(String[] urls, String cacheDir) {
		setSource(urls);
	}

	private void setSource(String[] urls) {
		release();
		if (urls == null) {
			return;
		}
		mUrls = urls;
		mPreparing = true;
		mStartWhenPrepared = true;
		mHandler.post(mPrepareTask);
	}

	private void prepare() {
		mPreparing = false;
		if (!canOpen(mUrls)) {
			mUrls = null;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mMediaPlayer, ERROR_UNKNOWN, 0);
			}
			return;
		}
		mPrepared = true;
		// the clock stands still through the start-up buffering
		mBuffering = true;
		mBufferPercent = 0;
		mBasePosition = 0;
		mBaseTime = SystemClock.uptimeMillis();
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mMediaPlayer);
		}
		if (!mPrepared) {
			return; // the listener stopped the player or set another source
		}
		if (mStartWhenPrepared) {
			start();
		}
		info(MediaPlayer.MEDIA_INFO_BUFFERING_START);
		if (mPrepared && mBuffering) {
			mHandler.postDelayed(mBufferingTask, BUFFERING_STEP_MS);
		}
		updateController();
	}

	private static boolean canOpen(String[] urls) {
		if (urls.length == 0) {
			return false;
		}
		for (String url : urls) {
			String path = null;
			if (url == null) {
				return false;
			} else if (url.startsWith("/")) {
				path = url;
			} else if (url.startsWith("file:")) {
				path = Uri.parse(url).getPath();
			}
			if (path != null && !new File(path).isFile()) {
				return false;
			}
		}
		return true;
	}

	private void bufferingStep() {
		mBufferPercent = Math.min(100, mBufferPercent + BUFFERING_STEP_PERCENT);
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, mBufferPercent);
		}
		if (!mBuffering) {
			return; // the listener stopped the player
		}
		if (mBufferPercent < 100) {
			mHandler.postDelayed(mBufferingTask, BUFFERING_STEP_MS);
			return;
		}
		rebase();
		mBuffering = false;
		scheduleCompletion();
		info(MediaPlayer.MEDIA_INFO_BUFFERING_END);
		updateController();
	}

	private void info(int what) {
		if (mOnInfoListener != null) {
			mOnInfoListener.onInfo(mMediaPlayer, what, 0);
		}
	}

	private void complete() {
		mPlaying = false;
		mBasePosition = SIMULATED_DURATION;
		mBaseTime = SystemClock.uptimeMillis();
		updateController();
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mMediaPlayer);
		}
	}

	private boolean isAdvancing() {
		return mPrepared && mPlaying && !mBuffering;
	}

	/** Fixes the clock's current position as the new base, before a change of state. */
	private void rebase() {
		mBasePosition = getCurrentPosition();
		mBaseTime = SystemClock.uptimeMillis();
	}

	private void scheduleCompletion() {
		mHandler.removeCallbacks(mCompletionTask);
		if (isAdvancing()) {
			long left = (long) Math.ceil((SIMULATED_DURATION - mBasePosition) / mSpeed);
			mHandler.postDelayed(mCompletionTask, Math.max(0, left));
		}
	}

	private void setSpeed(float speed) {
		if (speed <= 0) {
			return;
		}
		rebase();
		mSpeed = speed;
		scheduleCompletion();
	}

	private void updateController() {
		if (mMediaController != null) {
			mMediaController.refresh();
		}
	}

	/** Drops the source and every pending callback; the player is empty afterwards. */
	private void release() {
		mHandler.removeCallbacksAndMessages(null);
		mUrls = null;
		mPreparing = false;
		mPrepared = false;
		mStartWhenPrepared = false;
		mPlaying = false;
		mBuffering = false;
		mSpeed = 1.0f;
		mBasePosition = 0;
		mBaseTime = 0;
	}

	public void start() {
		if (mUrls == null) {
			return;
		}
		mStartWhenPrepared = true;
		if (!mPrepared || mPlaying) {
			return;
		}
		rebase();
		if (mBasePosition >= SIMULATED_DURATION) {
			mBasePosition = 0; // starting a finished video plays it again
		}
		mPlaying = true;
		scheduleCompletion();
		updateController();
	}

	public void pause() {
		mStartWhenPrepared = false;
		if (!mPrepared || !mPlaying) {
			return;
		}
		rebase();
		mPlaying = false;
		scheduleCompletion();
		updateController();
	}

	public boolean isPlaying() {
		return mPrepared && mPlaying;
	}

	/** True while the source is being prepared or the start-up buffering runs. */
	public boolean isBuffering() {
		return mPreparing || (mPrepared && mBuffering);
	}

	public void seekTo(long msec) {
		if (!mPrepared) {
			return;
		}
		mBasePosition = Math.max(0, Math.min(msec, SIMULATED_DURATION));
		mBaseTime = SystemClock.uptimeMillis();
		scheduleCompletion();
		updateController();
	}

	public long getCurrentPosition() {
		if (!mPrepared) {
			return 0;
		}
		if (!isAdvancing()) {
			return mBasePosition;
		}
		long played = (long) ((SystemClock.uptimeMillis() - mBaseTime) * mSpeed);
		return Math.min(SIMULATED_DURATION, mBasePosition + played);
	}

	/** The source's length, 0 while nothing is prepared. */
	public long getDuration() {
		return mPrepared ? SIMULATED_DURATION : 0;
	}

	public void stopPlayback() {
		release();
		updateController();
	}

	public void setBufferSize(int bufSize) {
		mBufferSize = bufSize;
	}

	public void setVideoChroma(int chroma) {
		mVideoChroma = chroma;
	}

	public void setMediaController(MediaController controller) {
		if (mMediaController != null && mMediaController != controller) {
			mMediaController.setMediaPlayer(null);
		}
		mMediaController = controller;
		if (controller != null) {
			controller.setMediaPlayer(this);
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	/** Like the real view losing its surface: the player is released. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}
}
