/*
 * Shows FavVideo titles in a list where one row, chosen through setItemFousePosition, is enlarged
 * and drawn in white. Each bind sets the size and colour in both branches, so a recycled row drops
 * an earlier highlight. It also tags the title view by position and logs the position.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.tv_vertical_babydance.R;

/**
 * 收藏适配器
 * */
public class FavorManagerVideoAdapter extends AbsListAdapter<FavVideo>{
	/**
	 * Position of the highlighted row; it starts at 0, so the first row is highlighted until a
	 * position is set.
	 */
	private int fouseItem = 0;
	
	/**
	 * This only stores the position; the caller must refresh the list for the highlight to move.
	 */
	public void setItemFousePosition(int position) {
		fouseItem = position;
	}
	
	public FavorManagerVideoAdapter(Context context) {
		super(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavVideo sv = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_title_favor_video, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.content_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(Html.fromHtml(sv.title));
		if (position == fouseItem) {
			// Sizes are raw pixels, 40 for the highlighted row and 25 for the others, regardless
			// of screen density.
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.white));
		}else {
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.milk_light));
		}
		// For example, row 3 gets the tag "tv_title3", so the title view for a given position can
		// be found by its tag.
		holder.titleTv.setTag("tv_title"+position);
		LogUtil.d("-------notify position = "+ position);
		return convertView;
	}


	class ViewHolder {
		private TextView titleTv;
	}
}
