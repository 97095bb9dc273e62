/*
 * On-screen keyboard that builds a search query from key presses and passes it on through
 * OnSearchChangeListener. The TextView mSearchKeyTv holds the query: every key reads its current
 * text, appends or trims it, and writes the result back through changeSearch, which also reports
 * onChange. One grid shows either the letter adapter or the number adapter, both filled once from
 * string arrays. The switch button swaps them along with the column count, key size and the labels
 * of the switch and end keys. The search button reports the current text through onSearch.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.AbsListAdapter;

public class SearchKeyboardView extends RelativeLayout implements View.OnClickListener{

	private TextView mSearchBtn,mSwitchBtn,mEndLetterBtn,mClearBtn,mDeleteBtn;
	private TextView mSearchKeyTv;
	private LinearGridView mKeyboardGv;
	private KeyboardAdapter mNumAdapter,mLetterAdapter;
	/**
	 * True while the number keys are showing; it picks the character the end key appends.
	 */
	private boolean isNum;
	private OnSearchChangeListener onSearchChangeListener;

	public SearchKeyboardView(Context context) {
		super(context);
		init();
	}

	public SearchKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setOnSearchChangeListener(OnSearchChangeListener l) {
		onSearchChangeListener = l;
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_search_keyboard, this);
		mSearchBtn = (TextView) findViewById(R.id.search_confirm_btn);
		mSwitchBtn = (TextView) findViewById(R.id.switch_btn);
		mEndLetterBtn = (TextView) findViewById(R.id.end_letter_btn);
		mClearBtn = (TextView) findViewById(R.id.clean_btn);
		mDeleteBtn = (TextView) findViewById(R.id.delete_btn);
		mSearchKeyTv = (TextView) findViewById(R.id.search_keyboard_tv);
		mKeyboardGv = (LinearGridView) findViewById(R.id.keyboard_gv);
		mKeyboardGv.setHorizontalSpacing((int) getContext().getResources().getDimension(R.dimen.margin3));
		mKeyboardGv.setVerticalSpacing((int) getContext().getResources().getDimension(R.dimen.margin3));
		mNumAdapter = new KeyboardAdapter(getContext());
		mLetterAdapter = new KeyboardAdapter(getContext());
		mNumAdapter.setList(getContext().getResources().getStringArray(R.array.number));
		mLetterAdapter.setList(getContext().getResources().getStringArray(R.array.letters));
		mSearchBtn.setOnClickListener(this);
		mSwitchBtn.setOnClickListener(this);
		mEndLetterBtn.setOnClickListener(this);
		mClearBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		// Starts in letter mode, so isNum is false after construction.
		showLetterKeyboard();
	}

	private void showLetterKeyboard() {
		isNum = false;
		// The end key sits outside the grid and appends this character, "Z" in letter mode and "0"
		// in number mode.
		mEndLetterBtn.setText("Z");
		mSwitchBtn.setText("123");
		mKeyboardGv.setNumColumns(5);
		mKeyboardGv.setItemWidth((int) getContext().getResources().getDimension(R.dimen.margin48));					
		mKeyboardGv.setItemHeight((int) getContext().getResources().getDimension(R.dimen.margin40));
		mKeyboardGv.setAdapter(mLetterAdapter);
	}

	private void showNumKeyboard() {
		isNum = true;
		mEndLetterBtn.setText("0");
		mSwitchBtn.setText("ABC");
		mKeyboardGv.setNumColumns(3);
		mKeyboardGv.setItemWidth((int) getContext().getResources().getDimension(R.dimen.margin80));					
		mKeyboardGv.setItemHeight((int) getContext().getResources().getDimension(R.dimen.margin50));					
		mKeyboardGv.setAdapter(mNumAdapter);
	}

	private void switchMode() {
		if(isNum) showLetterKeyboard();
		else showNumKeyboard();
	}

	/**
	 * Every edit passes through here, so the shown text and the onChange callback stay in step; a
	 * missing listener only skips the callback.
	 */
	public void changeSearch(CharSequence cs) {
		mSearchKeyTv.setText(cs);
		if(onSearchChangeListener != null) {
			onSearchChangeListener.onChange(cs);
		}
	}

	public interface OnSearchChangeListener {
		void onChange(CharSequence cs);
		void onSearch(CharSequence cs);
	}

	class KeyboardAdapter extends AbsListAdapter<String>{

		public KeyboardAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			final String letter = getList().get(position);
			TextView btn = new TextView(SearchKeyboardView.this.getContext());
			btn.setText(letter);
			btn.setFocusable(true);		
			btn.setClickable(true);	
			btn.setFocusableInTouchMode(true);
			btn.setGravity(Gravity.CENTER);
			btn.setBackgroundResource(R.drawable.bg_btn_foc_transport);
			btn.setTextColor(mContext.getResources().getColor(R.color.white));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_mid));
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeSearch(mSearchKeyTv.getText() + letter);
				}
			});
			return btn;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mEndLetterBtn) {
			changeSearch(mSearchKeyTv.getText()+(isNum ? "0":"Z"));
		}else if(v == mClearBtn) {
			// Clearing also goes through changeSearch, so listeners see the empty query.
			changeSearch("");
		}else if(v == mDeleteBtn) {
			CharSequence cs = mSearchKeyTv.getText();
			// Delete trims one character and does nothing on empty text, so subSequence never gets
			// a negative end; "AB" becomes "A".
			if(!TextUtils.isEmpty(cs)) {
				changeSearch(cs.subSequence(0, cs.length()-1));
			}
		}else if(v == mSwitchBtn) {
			switchMode();
		} else if (v == mSearchBtn) {
			if (onSearchChangeListener != null) {
				onSearchChangeListener.onSearch(mSearchKeyTv.getText());
			}
		}
	}

}
