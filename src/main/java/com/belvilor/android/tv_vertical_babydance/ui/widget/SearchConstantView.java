/*
 * Lays out search keyword chips, one focusable TextView per word, in wrapped rows inside a
 * vertical LinearLayout. A caller sets the words with setList and the row limit with setLine, then
 * calls render. render drops the old rows, builds the chips and lets layoutViews pack them into
 * horizontal rows. Focus turns a chip's text white, and a click reports the chip's index to the
 * OnItemClickListener.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.tv_vertical_babydance.R;

import java.util.ArrayList;
import java.util.List;

public class SearchConstantView extends LinearLayout {

	private List<String> mConstants;
	private List<TextView> mConstantViews;
	private OnItemClickListener mOnItemClickListener;
	private float mTextSize;
	private int mPaddingH,mPaddingV,mScreenWidth;
	/**
	 * Row limit, 0 until setLine is called; at 0, layoutViews returns before adding any row.
	 */
	private int mCountLine;

	public SearchConstantView(Context context) {
		super(context);
		init();
	}

	public SearchConstantView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchConstantView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTextSize = getContext().getResources().getDimension(R.dimen.text_size_mid);
		mPaddingH = (int) getContext().getResources().getDimension(R.dimen.margin10);
		mPaddingV = (int) getContext().getResources().getDimension(R.dimen.margin5);
		// Row width budget: the search_constant_key size less one horizontal padding.
		mScreenWidth = (int) getContext().getResources().getDimension(R.dimen.search_constant_key) - mPaddingH;
	}

	private TextView createView(final String keyword, final int position) {
		LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pm.setMargins(0, 0, mPaddingH , mPaddingH);
		final TextView tv = new TextView(getContext());
		tv.setText(keyword);
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		tv.setTextColor(getContext().getResources().getColor(R.color.gray));
		tv.setBackgroundResource(R.drawable.bg_search_constant_key);
		tv.setLayoutParams(pm);
		tv.setPadding(mPaddingH , mPaddingV ,mPaddingH , mPaddingV);
		tv.setFocusable(true);
		tv.setClickable(true);
		tv.setFocusableInTouchMode(true);
		tv.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				int color = hasFocus ? R.color.white : R.color.gray;
				((TextView)view).setTextColor(getContext().getResources().getColor(color));
			}
		});
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(SearchConstantView.this, tv, position);
				}
			}
		});
		return tv;
	}

	/**
	 * Packs chips greedily: a chip joins the current row while the running width stays within
	 * mScreenWidth; otherwise the row is flushed and the chip is retried on a new row. Once
	 * countLine reaches mCountLine the method returns, and later chips are not shown.
	 */
	public void layoutViews() {
		List<TextView> lineView = new ArrayList<>();
		int countLine = 0,currentwidth = 0;
		for (int i = 0; i < mConstantViews.size(); i++) {
			if(mCountLine == countLine) {
				return;
			}
			TextView tv = mConstantViews.get(i);
			// The width estimate is the text width plus both side paddings plus the right margin;
			// text of 100 px with mPaddingH of 10 px gives 130 px.
			int width = (int) tv.getPaint().measureText(tv.getText().toString())+mPaddingH*2+mPaddingH;
			currentwidth += width;
			if(currentwidth <= mScreenWidth) {
				lineView.add(mConstantViews.get(i));
			}else{
				addLine(lineView);
				// Stepping back retries this chip at the start of the new row; addLine ignores an
				// empty list, yet countLine still rises.
				i--;
				countLine ++;
				currentwidth = 0;
				lineView.clear();
			}
			// The last row is flushed only after the last chip is placed; after a wrap, i is one
			// lower, so this check waits for the retry.
			if(i == mConstantViews.size()-1) {
				if(!lineView.isEmpty()) {
					addLine(lineView);
					countLine ++;
				}
			}
		}

	}

	private void addLine(List<TextView> list) {
		if(!CommonUtil.isEmpty(list)) {
			LinearLayout lvs = new LinearLayout(getContext());
			lvs.setOrientation(LinearLayout.HORIZONTAL);
			lvs.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			for (TextView tv : list) {
				lvs.addView(tv);
			}
			addView(lvs);
		}
	}

	public void setList(List<String> list){
		mConstants = list;
		// render fills this list, so setList must come before render.
		mConstantViews = new ArrayList<>(list.size());
	}

	public List<String> getList() {
		return mConstants;
	}

	public void setLine(int line){
		mCountLine = line;
	}
	
	public void render() {
		removeAllViews();
		if (mConstants == null || mConstants.size() == 0) return;
		// The chips of an earlier render stay in the removed rows, so they are made anew.
		mConstantViews.clear();
		for (int i = 0; i < mConstants.size(); i++) {
			// Each chip reports its own position, also for a repeated keyword.
			mConstantViews.add(createView(mConstants.get(i), i));
		}
		layoutViews();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		void onItemClick(View parent, View v, int position);
	}
}
