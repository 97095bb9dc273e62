/*
 * Two-button tab bar (home, search) for a focus-driven TV screen, in which moving focus, rather
 * than clicking, selects a tab. When a button gains focus, the host activity receives its index
 * through OnArticleSelectedListener, and that button is checked and shown in the larger text size
 * while the other is unchecked and made smaller. The host activity must implement the listener or
 * onAttach throws. After the view is built, home is checked and focused.
 */
package com.belvilor.android.tv_vertical_babydance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belvilor.android.tv_vertical_babydance.R;

@Deprecated
public class TabFragment extends BaseFragment implements View.OnKeyListener,View.OnFocusChangeListener{

	/**
	 * The order of these ids defines the tab indices, matching ARTICLE_HOME = 0 and ARTICLE_SEARCH
	 * = 1. It also pairs each button with the entry of the same index in the main_fragment_name
	 * string array, which needs at least two entries.
	 */
	private int[] ids = {R.id.rb_home,R.id.rb_search};
	private RadioButton[] mRadioButtons;

	public static final int ARTICLE_HOME = 0;
	public static final int ARTICLE_SEARCH = 1;

	private OnArticleSelectedListener mListener;

	public interface OnArticleSelectedListener {
		public void onArticleSelected(int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		try {
			mListener = (OnArticleSelectedListener) activity;
		} catch (ClassCastException e) {
			// A host that does not implement the listener fails here at attach time, with a
			// message naming the activity.
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab, container, false);
		initRadioButton(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
	
	private void initRadioButton(View view){
		mRadioButtons = new RadioButton[ids.length];
		String[] names = getResources().getStringArray(R.array.main_fragment_name);
		for(int i = 0; i < mRadioButtons.length; i++){
			mRadioButtons[i] = (RadioButton) view.findViewById(ids[i]);
			mRadioButtons[i].setText(names[i]);
			mRadioButtons[i].setOnFocusChangeListener(this);
		}
		setCheckButton(ARTICLE_HOME);
	}
	
	/**
	 * The position must be 0 or 1, and mRadioButtons only exists after onCreateView. When
	 * requestFocus moves focus, onFocusChange runs and reports the tab to the listener.
	 */
	public void setCheckButton(int position){
		mRadioButtons[position].setChecked(true);
		mRadioButtons[position].requestFocus();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus loss is ignored, so the last focused tab stays checked and enlarged while focus is
		// elsewhere, for example in the search fragment.
		if (hasFocus) {
			for (int i = 0; i < mRadioButtons.length; i++) {
				if (v == mRadioButtons[i]) {
					mListener.onArticleSelected(i);
					mRadioButtons[i].setChecked(true);
					mRadioButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_large_big));
				}else
				{
					mRadioButtons[i].setChecked(false);
					mRadioButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_big));
				}
			}
		}
	}
	
}
