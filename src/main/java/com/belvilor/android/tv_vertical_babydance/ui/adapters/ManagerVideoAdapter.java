/*
 * Binds a list of HTML-formatted strings to topic-style rows with a fixed app icon, letting one
 * clicked row grow to a fixed height and tinting rows alternately. The host sets the clicked
 * position and the list's focus flag, and each getView call applies both to the row it binds.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;

public class ManagerVideoAdapter extends AbsListAdapter<String>{
	private boolean isFocused;
	/**
	 * Position of the expanded row; -1 matches no position, so every row starts at wrap-content
	 * height.
	 */
	private int clickPosition = -1;
	public ManagerVideoAdapter(Context context) {
		super(context);
	}

	public void setListViewFouse(boolean foucus){
		isFocused = foucus;
	}
	/**
	 * Only stores the value; row heights change when the list next calls getView, for example
	 * after notifyDataSetChanged.
	 */
	public void setOnClickPosition(int position){
		clickPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String content = getList().get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_topic, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.content_title);
			holder.thumbnailIv = (ImageView) convertView.findViewById(R.id.content_list_thumbnail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Layout params are set on every bind because a recycled row may still carry the 500px
		// height from an earlier clicked position.
		if(clickPosition == position){
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 500);
			convertView.setLayoutParams(params);
		}else{
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);
		}
		holder.titleTv.setText(Html.fromHtml(content));
		holder.thumbnailIv.setImageResource(R.drawable.app_icon);
		//变色
		if (position % 2 == 0) {
			if(isFocused){
				convertView.setBackgroundResource(R.drawable.bg_list_item_white);
			}else{
				convertView.setBackgroundResource(R.color.white);
			}
		} else {
			if(isFocused){
				convertView.setBackgroundResource(R.drawable.bg_list_item_gray_light);
			}else{
				convertView.setBackgroundResource(R.color.gray_light);
			}
		}
		return convertView;
	}

	class ViewHolder {
		private TextView titleTv;
		private ImageView thumbnailIv;
	}

}
