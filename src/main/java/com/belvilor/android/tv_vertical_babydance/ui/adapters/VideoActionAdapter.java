/*
 * Gives a list of strings to an adapter view, showing each entry as the text of one inflated row.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;

public class VideoActionAdapter extends AbsListAdapter<String> {

	public VideoActionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is never reused; the position
		// indexes straight into getList().
		TextView item = (TextView) mInflater.inflate(R.layout.list_item_video_action, null);
		item.setText(getList().get(position));
		return item;
	}

}
