/*
 * Lists keyword suggestions, coloring as many leading characters as the typed keyword has in the
 * main color and the rest in white. setKeyword must be called before the list binds, since getView
 * reads the keyword's length.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;

public class SearchGuessAdapter extends AbsListAdapter<String>{

	private CharSequence mKeyword;
	
	public SearchGuessAdapter(Context context) {
		super(context);
	}

	public void setKeyword(CharSequence keyword) {
		this.mKeyword = keyword;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String guessKeyword = getList().get(position);
			// A new view is inflated on every call and its root is cast to TextView, so the
			// layout's root must be a TextView.
			View guessKeywordView = mInflater
					.inflate(R.layout.list_item_search_keyword, null);

		int normalColor = mContext.getResources().getColor(R.color.white);
		int focusColor = mContext.getResources().getColor(R.color.main_color);

		// With keyword "ba", the suggestion "baby" shows "ba" in the focus color and "by" in the
		// normal color; a suggestion no longer than the keyword is all in the focus color.
		if (guessKeyword.length() <= mKeyword.length()) {
			((TextView) guessKeywordView).setText(Html.fromHtml("<font color='"
					+ focusColor + "'>" + guessKeyword + "</font>"));
		} else {
			((TextView) guessKeywordView).setText(Html.fromHtml("<font color='"
					+ focusColor + "'>" + guessKeyword.substring(0, mKeyword.length()) + "</font>"
							+ "<font color='" + normalColor + "'>"
							+ guessKeyword.substring(mKeyword.length(), guessKeyword.length())
							+ "</font>"));
		}

		return guessKeywordView;
	}
}
