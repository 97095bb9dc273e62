/*
 * Horizontally scrolling row of focusable item views built from a BaseAdapter. init places a
 * single horizontal LinearLayout as the scroll view's only child, and setAdapter fills it with one
 * view per adapter position. Every item sends its focus changes through this class to the
 * registered OnItemFocusListener. Spacing must be set before setAdapter, because margins are
 * applied only while the item views are created.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget.scrollselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ScrollSelectView extends HorizontalScrollView implements View.OnFocusChangeListener {

	private LinearLayout mLinearlayout;
	
	private BaseAdapter mAdapter;
	
	private List<View> mItemViews;
	
	private int mSpacing;
	
	private ScaleAnimEffect animEffect;
	
	private OnItemFocusListener onItemFocusListener;

	public ScrollSelectView(Context context) {
		super(context);
		init();
	}

	public ScrollSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		animEffect = new ScaleAnimEffect();
		mLinearlayout = new LinearLayout(getContext());
		mLinearlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		mLinearlayout.setOrientation(LinearLayout.HORIZONTAL);
		// HorizontalScrollView hosts a single direct child, so all items go into this inner
		// layout.
		addView(mLinearlayout);
	}
	
	public void setSpacing(int spacing) {
		this.mSpacing = spacing;
	}

	/**
	 * Each call rebuilds the row completely: old children and the cached list are discarded, and
	 * getView is called with no convertView, so no view is recycled. An adapter with zero items
	 * leaves the row empty.
	 */
	public void setAdapter(BaseAdapter adapter){
		// The list is created only once, sized by the first adapter; later adapters reuse it after
		// it is cleared.
		if(mItemViews == null){
			mItemViews = new ArrayList<View>(adapter.getCount());
		}
		if(mLinearlayout.getChildCount() > 0){
			mLinearlayout.removeAllViews();
			mItemViews.clear();
		}
		
		this.mAdapter = adapter;
		for(int i = 0 ; i < mAdapter.getCount(); i++){
			 View view = mAdapter.getView(i, null, null);
			 FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			 // Only a right margin is set, so with spacing 10 every item, including the last, is
			 // followed by 10 pixels.
			 lp.setMargins(0, 0, mSpacing, 0);
			 view.setLayoutParams(lp);
			 // The tag holds the adapter position, for example 2 for the third item, so a focus
			 // listener can map the view back to its data.
			 view.setTag(i);
			 mItemViews.add(view);
			 view.setOnFocusChangeListener(this);
			 mLinearlayout.addView(view);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus events are forwarded unchanged; they are dropped when no listener is registered.
		if(onItemFocusListener != null){
			onItemFocusListener.onItemFocused(v, hasFocus);
		}
	}
	
	/** 失去焦点的动画 */
	private void showLooseFocusAinimation(View v) {
		// Uses the values of showOnFocusAnimation in reverse order, with the same duration.
		animEffect.setAttributs(1.105f, 1f, 1.105f, 1f, 100);
		Animation anim = animEffect.createAnimation();
		v.startAnimation(anim);
	}

	/** 获得焦点的动画 */
	private void showOnFocusAnimation(View v) {
		animEffect.setAttributs(1f, 1.105f, 1f, 1.105f, 100);
		Animation anim = animEffect.createAnimation();
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		v.startAnimation(anim);
	}

	public void setOnItemFocusListener(OnItemFocusListener onItemFocusListener) {
		this.onItemFocusListener = onItemFocusListener;
	}

	public interface OnItemFocusListener{
		public void onItemFocused(View v, boolean hasFocus);
	}
}
