/*
 * Clips an ImageView's drawing to a circle in onDraw, reusing one Path on every draw; if the
 * content area has no positive size, it draws without clipping.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：绘制时把内容裁成内切圆（去掉 padding 后取宽高较小者为直径）
 */
public class CircularImage extends ImageView {

	private final Path mClipPath = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		// 圆心在内容区中央
		mClipPath.reset();
		// Scroll offsets are added because the canvas is translated by the scroll. Example: a 200
		// x 120 content area with 10 px padding gets centre (110, 70) and radius 60.
		mClipPath.addCircle(getScrollX() + getPaddingLeft() + w / 2f, getScrollY() + getPaddingTop() + h / 2f,
				Math.min(w, h) / 2f, Path.Direction.CW);
		// Saving and restoring limits the clip to the image drawing, so it does not affect
		// anything drawn after onDraw.
		int saveCount = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
