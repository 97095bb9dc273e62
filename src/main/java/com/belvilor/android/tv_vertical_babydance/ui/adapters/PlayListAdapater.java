/*
 * Shows playlist names as HTML-parsed text and enlarges the row at the focus position. The host
 * calls setItemFousePosition and refreshes the list, and getView compares each position with that
 * value.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.tv_vertical_babydance.R;

public class PlayListAdapater extends AbsListAdapter<PlayList> {

	/**
	 * Starts at 0, so the first row is highlighted until the host sets another position.
	 */
	private int fouseItem = 0;

	public PlayListAdapater(Context context) {
		super(context);
	}

	public void setItemFousePosition(int item) {
		fouseItem = item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayList mPlaylist = getList().get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_play_list_category, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.content_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(Html.fromHtml(mPlaylist.name));
		// The focused row gets 40px white text and every other row 25px milk_light text; both
		// branches set size and color, so a recycled row loses its earlier styling.
		if(position == fouseItem){
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0f);
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.white));
		}else{
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.0f);
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.milk_light));
		}
		// The tag is rebuilt on each bind, so row 2 gets "tv_title2" even when its view was
		// recycled from another position.
		holder.titleTv.setTag("tv_title"+position);
		LogUtil.d("-------notify position = " + position);
		return convertView;
	}

	class ViewHolder {
		private TextView titleTv;
	}
}
