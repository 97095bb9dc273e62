/*
 * Adds remote-style scrubbing to the Vitamio video view: each forward or backward call seeks by a
 * fixed step, shows the media controller and places a small popup above its seek bar with the time
 * and a direction icon. setMediaController must run first, because it stores the controller and
 * links it back to this view, and both scrub methods use it. The popup is built once by initPw on
 * the first scrub and reused after that. hiddenForwardPw closes it at once, and hideForwordPw
 * closes it three seconds later.
 */
package com.belvilor.android.tv_vertical_babydance.player;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.tv_vertical_babydance.R;

import io.vov.vitamio.utils.StringUtils;

public class VideoView extends io.vov.vitamio.widget.VideoView{
	
	/**
	 * Set only in setMediaController; forward and backward dereference it, so calling them earlier
	 * throws a NullPointerException.
	 */
	private MediaController mMediaController;
	private PopupWindow mForwordPw;
	/**
	 * Lower bound for one scrub step, in milliseconds.
	 */
	private static final int MIN_SCRUB_TIME = 3 * 1000;
    /**
     * One step is the duration divided by this; for a 60-minute video (3,600,000 ms) each press
     * moves 120,000 ms.
     */
    private static final int SCRUB_SEGMENT_DIVISOR = 30;

	public VideoView(Context context) {
		super(context);
	}
	
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setMediaController(io.vov.vitamio.widget.MediaController controller) {
		super.setMediaController(controller);
		// The controller passed in must be this package's MediaController, or the cast throws
		// ClassCastException.
		mMediaController = (MediaController) controller;
		mMediaController.setVideoView(this);
	}

	private void initPw(){
		if(mForwordPw == null){
			View view = LayoutInflater.from(getContext()).inflate(R.layout.include_play_forward, null);
			// The popup is not focusable, so it does not take key focus from the window holding
			// the video.
			mForwordPw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			// The popup gets a background drawable together with outside touchability, so a touch
			// outside it can close it.
			mForwordPw.setBackgroundDrawable(new ColorDrawable());
			mForwordPw.setOutsideTouchable(true);
		}
	}
	
	public void hiddenForwardPw(){
		if(mForwordPw != null && mForwordPw.isShowing()){
			mForwordPw.dismiss();
		}
	}
	
	/**
	 * Example: a 60-second clip gives 60,000 / 30 = 2,000 ms, which is below 3,000, so the step
	 * becomes 3,000 ms.
	 */
	private int getSeekDelta(){
		int delta = (int)(getDuration() / SCRUB_SEGMENT_DIVISOR);
		if (delta < MIN_SCRUB_TIME) {
            // Make sure there is always some minimum time the remote will scrub
			delta = MIN_SCRUB_TIME;
		}
		return delta;
	}
	
	public void forward(){
		initPw();
		mMediaController.show();
		long seekDelta = getCurrentPosition() + getSeekDelta();
		// The seek happens only if the target is before the end; otherwise the position stays put,
		// but the popup is still shown.
		if(seekDelta < getDuration()){
			seekTo(seekDelta);
		}
    	
    	// The seek bar progress is scaled across the screen width minus 33 dp and divided by 1000
    	// after multiplying, so integer division loses little; e.g. progress 500, a 1920 px width
    	// and 33 dp = 50 px give 500 * 1870 / 1000 = 935.
    	int marginLeft = (int) (mMediaController.getSeekBar().getProgress() * (ScreenUtil.getRtScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 33)) / 1000);
    	LogUtil.d("--------forward: "+ marginLeft);
    	ImageView iv = (ImageView) mForwordPw.getContentView().findViewById(R.id.play_forward_iv);
		iv.setImageResource(R.drawable.play_speedup_icon);
		TextView tv =  (TextView) mForwordPw.getContentView().findViewById(R.id.play_forward_tv);
		tv.setText(StringUtils.generateTime(getCurrentPosition()));
		// The popup is anchored bottom-left at the computed x offset and raised 40 dp from the
		// bottom.
		mForwordPw.showAtLocation(mMediaController.getSeekBar(), Gravity.BOTTOM | Gravity.LEFT, marginLeft, ScreenUtil.dip2px(getContext(), 40));
	}
	
	public void backward(){
		initPw();
		mMediaController.show();
		long seekDelta = getCurrentPosition() - getSeekDelta();
		// Inside the first step of the video the target would be zero or negative, so no seek is
		// made there.
		if(seekDelta > 0){
			seekTo(seekDelta);
		}

		int marginLeft = (int) (mMediaController.getSeekBar().getProgress() * (ScreenUtil.getRtScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 33)) / 1000);
		LogUtil.d("--------forward: "+ marginLeft);
		TextView tv =  (TextView) mForwordPw.getContentView().findViewById(R.id.play_forward_tv);
		tv.setText(StringUtils.generateTime(getCurrentPosition()));
		ImageView iv = (ImageView) mForwordPw.getContentView().findViewById(R.id.play_forward_iv);
		iv.setImageResource(R.drawable.play_rewinddown_icon);
		mForwordPw.showAtLocation(mMediaController.getSeekBar(), Gravity.BOTTOM | Gravity.LEFT, marginLeft, ScreenUtil.dip2px(getContext(), 40));
	}
	
	/**
	 * The dismissal runs three seconds later, so the runnable checks again whether the popup
	 * exists and is still showing.
	 */
	public void hideForwordPw(){
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mForwordPw != null && mForwordPw.isShowing()){
					mForwordPw.dismiss();
				}
			}
		}, 3 * 1000);
	}
	
}
