/*
 * Holds scale parameters and builds a new ScaleAnimation from them on each call, so one effect can
 * serve several views. Before setAttributs the scales are 1 and the duration 0, so the animation
 * changes nothing.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget.scrollselect;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 缩放动画：先 setAttributs 设定起止比例和时长，再 createAnimation 取一个新动画
 */
public class ScaleAnimEffect {

	private float fromXScale = 1f;
	private float toXScale = 1f;
	private float fromYScale = 1f;
	private float toYScale = 1f;
	private long duration;

	public void setAttributs(float fromXScale, float toXScale, float fromYScale, float toYScale, long duration) {
		this.fromXScale = fromXScale;
		this.toXScale = toXScale;
		this.fromYScale = fromYScale;
		this.toYScale = toYScale;
		this.duration = duration;
	}

	/**
	 * 以 view 中心为轴缩放，结束后停在最终比例（fillAfter）
	 */
	public ScaleAnimation createAnimation() {
		ScaleAnimation anim = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// fillAfter keeps the final scale once the animation ends; only the drawing is scaled, not
		// the view's layout bounds.
		anim.setFillAfter(true);
		anim.setDuration(duration);
		return anim;
	}
}
