/*
 * Stand-in for the Vitamio library's io.vov.vitamio.MediaPlayer (the real one drives Vitamio's
 * native decoder). Here it is only the player handle that the stand-in
 * io.vov.vitamio.widget.VideoView hands to its listeners, with the constants and listener
 * interfaces the app uses. The VideoView supplies the implementation: its simulated clock runs at
 * the speed set here.
 */
package io.vov.vitamio;

public abstract class MediaPlayer {

	/** Video output chroma for VideoView.setVideoChroma: 16-bit RGB. */
	public static final int VIDEOCHROMA_RGB565 = 0;
	/** onInfo what: playback waits for data. */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	/** onInfo what: enough data is buffered to go on. */
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	protected MediaPlayer() {
	}

	/**
	 * Playback rate, 1.0 is normal, 0.5 half speed.
	 */
	public abstract void setPlaybackSpeed(float speed);

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		/** @return true when the error was handled */
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		/** @param percent 0 to 100 */
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		/** @return true when the info was handled */
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}
}
