/*
 * Compound view for a video preview slot: it inflates its child layout once, then switches which
 * children are visible as playback moves between states. Callers drive it through the preview
 * methods, usually begin, then prepared, then completion or stop. Each of those methods sets the
 * visibility of every child it touches itself, so the outcome does not depend on the previous
 * state. Loading progress can be pushed from any thread through updateLoadingProgress. The time
 * and play-button texts are built as HTML so the inserted value is drawn in the theme color.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;

public class VideoCtrlAttribute extends LinearLayout {

	public ImageView mVideoImage;

	public TextView mVideoTimeCount;

	public TextView mDurationTv;

	//正在加载
	public ImageView mLoadingBar;

	private TextView mLoadrate;

	public ViewGroup mPlayArea;

	public TextView mVideoPlay;

	private Animation mLoadingAnim;


	public VideoCtrlAttribute(Context context) {
		super(context);
		init();
	}

	public VideoCtrlAttribute(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors call this, and every field stays null until it has run. The loading
	 * animation is loaded once here and reused by every later previewBegin.
	 */
	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_video_ctrl_attr, this);

		mVideoImage = (ImageView) findViewById(R.id.img_video);

		mVideoTimeCount = (TextView) findViewById(R.id.tv_time_count);

		mLoadingBar = (ImageView) findViewById(R.id.iv_loading);
		mLoadrate = (TextView) findViewById(R.id.load_rate);

		mLoadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_animation);
		// A linear interpolator keeps the animation at a constant rate with no easing at its start
		// or end.
		mLoadingAnim.setInterpolator(new LinearInterpolator());

		mPlayArea = (ViewGroup) findViewById(R.id.v_play_area);
		mVideoPlay = (TextView) findViewById(R.id.tv_play_video);

		mDurationTv = (TextView) findViewById(R.id.tv_duration);
	}

	public void previewPrepared() {
		mVideoImage.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		// Detaching the animation as well as hiding the spinner lets a later previewBegin attach
		// it again from the start.
		mLoadingBar.setAnimation(null);
		mLoadrate.setVisibility(View.GONE);
		mPlayArea.setVisibility(View.GONE);
		mVideoTimeCount.setVisibility(View.VISIBLE);
	}

	public void previewCompletion() {
		mVideoImage.setVisibility(View.VISIBLE);
		mPlayArea.setVisibility(View.VISIBLE);
		mVideoTimeCount.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mLoadingBar.setAnimation(null);
		mLoadrate.setVisibility(View.GONE);
	}

	public void previewStop() {
		mVideoImage.setVisibility(View.VISIBLE);
		mLoadingBar.setVisibility(View.GONE);
		mLoadingBar.setAnimation(null);
		mLoadrate.setVisibility(View.GONE);
		// Resetting the text here means the next load starts at 0% rather than at the last
		// percentage reached.
		mLoadrate.setText("0%");
		mVideoTimeCount.setVisibility(View.GONE);
		mPlayArea.setVisibility(View.GONE);
	}

	public void previewBegin() {
		mVideoImage.setVisibility(View.VISIBLE);
		mLoadingBar.setVisibility(View.VISIBLE);
		mLoadingBar.setAnimation(mLoadingAnim);
		mLoadrate.setText("0%");
		mLoadrate.setVisibility(View.VISIBLE);
		mVideoTimeCount.setVisibility(View.GONE);
		mPlayArea.setVisibility(View.GONE);
	}

	/**
	 * The cast requires this view to have been created with an Activity context. Posting through
	 * runOnUiThread lets callbacks on worker threads report progress; for example, percent 42 is
	 * shown as 42%.
	 */
	public void updateLoadingProgress(final int percent) {
		((Activity) getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mLoadrate.setText(percent + "%");
			}
		});
	}

	public void setPreviewTimeCount(String time) {

		// The theme color int is written straight into the font tag, and the string resource
		// receives the whole tagged value as its format argument.
		int themeColor = getResources().getColor(R.color.main_color);
		String message = getContext().getString(R.string.video_time_count,
				"<font color='" + themeColor + "'>" + time + "</font>");

		mVideoTimeCount.setText(Html.fromHtml(message));
	}

	public void setPreviewCompletion() {

	}

	/**
	 * Uses the same formatting as setPreviewTimeCount, but targets the play button text.
	 */
	public void setPlayBtnText(String time) {

		int themeColor = getResources().getColor(R.color.main_color);
		String message = getContext().getString(R.string.video_play_video,
				"<font color='" + themeColor + "'>" + time + "</font>");

		mVideoPlay.setText(Html.fromHtml(message));
	}
}
