/*
 * Lists saved keyword strings and colours the start of each, up to the length of the keyword being
 * typed. setKeyword stores that keyword. getView splits each record using only the keyword's
 * length, without comparing characters, and wraps the parts in HTML font tags with two resource
 * colours.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;

public class ContextTypeFileterResultAdapter extends AbsListAdapter<String>{

	private CharSequence mKeyword;
	public ContextTypeFileterResultAdapter(Context context) {
		super(context);
	}
	
	/**
	 * This only stores the keyword; the list must be refreshed for rows to pick it up.
	 */
	public void setKeyword(CharSequence keyword) {
		mKeyword = keyword;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String searchKeywordRecord = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_search_keyword, null);
			// The inflated layout's root is itself the TextView, so it is cast directly.
			holder.titleTv = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both colours are read from resources again for every row bound.
		int mFilterReslutTextNormalColor = mContext.getResources().getColor(R.color.white);
		int mFilterReslutTextFocusColor = mContext.getResources().getColor(R.color.main_color);
		
		if (!TextUtils.isEmpty(mKeyword)) {
			// With keyword "ab", a record "a" or "ab" is drawn wholly in the focus colour, while
			// "abcd" gets "ab" in the focus colour and "cd" in the normal colour.
			if (searchKeywordRecord.length() <= mKeyword.length()) {
				holder.titleTv.setText(Html.fromHtml("<font color='" + mFilterReslutTextFocusColor + "'>" + searchKeywordRecord + "</font>"));
			} else {
				holder.titleTv.setText(Html.fromHtml("<font color='" + mFilterReslutTextFocusColor + "'>" + searchKeywordRecord.substring(0,mKeyword.length())
						+ "</font>" + "<font color='" + mFilterReslutTextNormalColor + "'>"
						+ searchKeywordRecord.substring(mKeyword.length(),searchKeywordRecord.length()) + "</font>"));
			}
		} else {
			// With a null or empty keyword, the record is shown as plain text with no markup.
			holder.titleTv.setText(searchKeywordRecord);
		}
		return convertView;
	}

	class ViewHolder {
		TextView titleTv;
	}
}
