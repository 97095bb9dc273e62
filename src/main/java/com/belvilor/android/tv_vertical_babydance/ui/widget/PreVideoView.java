/*
 * Plays a preview video on a TextureView with a MediaPlayer, from a URL or file path that is set
 * directly, or from a stored preview file that it downloads first when needed. openVideo(Video)
 * either points the Uri at the stored file or starts a background download, and a successful
 * download sets that path and builds the player. The private openVideo() builds a new player each
 * time, attaches a Surface made from the current SurfaceTexture, and prepares it asynchronously.
 * onSurfaceTextureAvailable also calls openVideo(), so a player with video output needs both a Uri
 * and an available texture. Player callbacks go to internal listeners that forward to the ones the
 * caller registers.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.belvilor.android.framework.download.PreviewDownloader;
import com.belvilor.android.framework.image.ImageWorkerAsyncTask;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.util.Map;

/**
 * 视频播放控件。目前有只播放、下载且播放两种。
 * 
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PreVideoView extends TextureView implements TextureView.SurfaceTextureListener{

	private Uri mUri;//视频播放地址
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Set to -1 each time a player is built; getDuration returns it whenever no player is playing.
	 */
	private int mDuration;//媒体文件播放时长

	private Map<String, String> mHeaders;

	private ScaleType mScaleType = ScaleType.CENTER_CROP;//视频的缩放大小

	private SurfaceTexture mSurfaceTexture = null;
	private Surface mSurface = null;
	/**
	 * Null before the first openVideo() and after release; each openVideo() replaces it with a new
	 * player.
	 */
	private MediaPlayer mMediaPlayer = null;

	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private PreviewDownloader.OnRreviewDownloadProgress mOnRreviewDownloadProgress;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnVideoSizeChangedListener mOnSizeChangedListener;

	/**
	 * These internal listeners are registered on every new player and forward to the caller's
	 * listener only if one is set, so the caller may register before or after a player exists.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(mOnCompletionListener != null){
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call the
	 * completion listener. openVideo() also calls this directly with MEDIA_ERROR_UNKNOWN when
	 * setup throws.
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if(mOnErrorListener != null){
				mOnErrorListener.onError(mp, what, extra);
			}
			return true;
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
			new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					// Stored so getVideoWidth and getVideoHeight report the latest size from the
					// player.
					mVideoWidth = width;
					mVideoHeight = height;
					LogUtil.d("-----video w:" + mVideoWidth + " -----video h: " + mVideoHeight);
					updateTextureViewSize();
					if (mOnSizeChangedListener != null) {
						mOnSizeChangedListener.onVideoSizeChanged(mp, width, height);
					}
				}
			};

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if(mOnPreparedListener != null){
				mOnPreparedListener.onPrepared(mp);
			}
		}
	};

	private DownloadAsyncTask mDownloadTask;

	public enum ScaleType {
		CENTER_CROP,
		TOP,
		BOTTOM
	};

	public PreVideoView(Context context) {
		super(context);
		init(context);
	}

	public PreVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PreVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public int getVideoHeight(){
		return mVideoHeight;
	}

	public int getVideoWidth(){
		return mVideoWidth;
	}

	public int getDuration() {
		// While playing, the player's own duration is used; otherwise the stored value, which is
		// -1 after openVideo() and 0 before any.
		return !isPlaying() ? mDuration : mMediaPlayer.getDuration();
	}

	public int getCurrentPosition() {
		// Reports 0 whenever the player is paused or absent, not the paused position.
		return !isPlaying() ? 0 : mMediaPlayer.getCurrentPosition();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void init(Context context){
		// Registering this view as its own listener lets texture availability and destruction
		// build and release the player.
		setSurfaceTextureListener(this);
	}

	/**
	 * mSurface keeps the current player's Surface reachable. When a Surface is garbage-collected,
	 * its finalizer releases it, and the current player too only when it is still mSurface, that is
	 * when the view itself has gone.
	 */
	private class VideoSurface extends Surface{

		public VideoSurface(SurfaceTexture surfaceTexture) {
			super(surfaceTexture);
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			onSurfaceFinalize(this);
		}
	}

	private class DownloadAsyncTask extends ImageWorkerAsyncTask<Void, Integer, Boolean>{
		private Video downloadVideo;
		public DownloadAsyncTask(Video video){
			downloadVideo = video;
		}

		public String getDownloadUrl() {
			return downloadVideo.preview;
		}

		public boolean isRunning() {
			return this.getStatus() == Status.RUNNING;
		}

		@Override
		protected void onPreExecute() {
			// Cancels the task when there is no video or no preview URL to download.
			if(downloadVideo == null || StringUtil.isNull(downloadVideo.preview)){
				cancel(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs in the background. The progress listener is read here, when the background work
			// begins, and true means the preview was stored.
			return PreviewDownloader.getInstance().downloadPreview(downloadVideo, mOnRreviewDownloadProgress);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				// On success the stored file, preview dir plus wid, becomes the source and a
				// player is built at once.
				setVideoPath(FileHelper.getPreviewDir() + downloadVideo.wid);
				openVideo();
			}
		}
	}

	/**
	 * If a download for a different preview is running, this call only cancels it. A later call
	 * starts the new one. While the same preview downloads, nothing more is started.
	 */
	private void downloadVideo(Video video) {
		if(isDownloading() && !mDownloadTask.getDownloadUrl().equals(video.preview)){
			mDownloadTask.cancel(true);
		}else if(!isDownloading()){
			mDownloadTask = new DownloadAsyncTask(video);
			mDownloadTask.executeOnExecutor(DownloadAsyncTask.DUAL_THREAD_EXECUTOR);
		}
	}

	public void setVideoUrl(String videoUri){
		// Only stores the Uri; nothing plays until openVideo() runs.
		mUri = Uri.parse(videoUri);
	}
	public void setVideoPath(String videoPath){
		mUri = Uri.fromFile(new File(videoPath));
	}

	public void openVideo(Video video){
		// When this returns true, only the Uri is set, and the player is built by the next
		// openVideo() call, such as the one from onSurfaceTextureAvailable.
		if(FileHelper.downloadPreviewVideo(video.wid)){
			setVideoPath(FileHelper.getPreviewDir() + video.wid);
		}else{
			downloadVideo(video);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void openVideo() {
		if (mUri == null) {
			// not ready for playback yet
			return;
		}

		mDuration = -1;
		// Drops any previous player, so the view holds at most one.
		release(false);
		try {

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(getContext(), mUri, mHeaders);

			// With no texture yet, the player is prepared without video output. A later
			// onSurfaceTextureAvailable calls openVideo() again and builds a new player with the
			// surface.
			VideoSurface surface = mSurfaceTexture == null ? null : new VideoSurface(mSurfaceTexture);
			// Replacing mSurface means the finalizer of an older VideoSurface no longer releases
			// the current player.
			mSurface = surface;
			if(surface != null && surface.isValid()){
				mMediaPlayer.setSurface(surface);
			}
			// prepareAsync returns at once, and its callbacks arrive through the calling thread's
			// looper, so the listeners set below still receive them.
			mMediaPlayer.prepareAsync();
			// Playback is muted unless the pref is stored as false; mute(false) later sets volume
			// 0.5.
			if(PrefsUtil.getBooleanPrefs("flag_pre_view_mute", true)){
				mMediaPlayer.setVolume(0, 0);
			}
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			LogUtil.e(e);
			// Any setup failure is reported through the caller's error listener.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public boolean isPlaying() {
		return (mMediaPlayer != null && mMediaPlayer.isPlaying());
	}

	public void start() {
		try{
			mMediaPlayer.start();
			// The screen stays on while playing; pause and stopPlayback clear it.
			setKeepScreenOn(true);
		}catch(Exception e){
			LogUtil.e(e);
			// After a failure the player is gone, so playing again needs a new openVideo().
			release(true);
		}
	}

	public void pause() {
		try {
			mMediaPlayer.pause();
			setKeepScreenOn(false);
		} catch (IllegalStateException e) {
			LogUtil.e(e);
			release(true);
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			setKeepScreenOn(false);
			release(true);
		}
	}

	public boolean isDownloading(){
		return mDownloadTask != null && mDownloadTask.isRunning();
	}

	public void stopDownload(){
		if(isDownloading()){
			mDownloadTask.cancel(true);
		}
	}

	/*
	 * release the media player in any state
	 */
	public void release(boolean clearTargetState) {
		try{
			if (mMediaPlayer != null) {
				// Reset before release. Nulling the field makes isPlaying false and
				// getCurrentPosition 0.
				mMediaPlayer.reset();
				mMediaPlayer.release();
			}
			mMediaPlayer = null;
		}catch(Exception e){
			LogUtil.e(e);
		}
	}

	protected void onSurfaceFinalize(Surface surface){
		try{
			// The player is released only when this surface is still the current one, while the
			// surface itself is always released.
			if(surface == mSurface){
				release(false);
			}
			surface.release();
		}catch(Exception e){
			LogUtil.e(e);
		}
	}

	public void mute(boolean mute){
		if(mMediaPlayer != null){
			// mute true gives volume 0 on both channels, false gives 0.5.
			float v = mute?0:0.5f;
			mMediaPlayer.setVolume(v, v);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mSurfaceTexture = surface;
		// Does nothing beyond storing the texture if no Uri has been set yet.
		openVideo();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		mSurfaceTexture = null;
		// Returning true lets TextureView release the SurfaceTexture itself.
		release(true);
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener){
		mOnCompletionListener = onCompletionListener;
	}

	public void setOnSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener onSizeChangedListener){
		mOnSizeChangedListener = onSizeChangedListener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener){
		mOnErrorListener = onErrorListener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
		mOnPreparedListener = onPreparedListener;
	}

	private void updateTextureViewSize() {

		float viewWidth = getWidth();
		float viewHeight = getHeight();
		LogUtil.d("---view w: " + viewWidth + " ----view h: " + viewHeight);
	}

	/**
	 * Read when a download's background work begins, so it applies to downloads that start after
	 * this call.
	 */
	public void setOnReceiveProgress(PreviewDownloader.OnRreviewDownloadProgress listener) {
		mOnRreviewDownloadProgress = listener;
	}

}
