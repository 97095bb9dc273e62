/*
 * Builds rows for Content items: each row shows the item's value, parsed as HTML, as its title and
 * loads its img into a thumbnail. Rows keep a ViewHolder in the view's tag, so findViewById runs
 * only when a row is first inflated. Row backgrounds alternate by position.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.store.model.Content;

public class ContentAdapter extends AbsListAdapter<Content> {

	public ContentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Content content = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_content, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.content_title);
			holder.thumbnailIv =(ImageView) convertView.findViewById(R.id.content_list_thumbnail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(Html.fromHtml(content.value));
		ImageUtil.loadImage(content.img, holder.thumbnailIv);
		// Both branches set a background because a recycled view may still carry the other one;
		// positions 0, 2, 4 get white and 1, 3 get light gray.
		if(position % 2 == 0){
			convertView.setBackgroundResource(R.drawable.bg_list_item_white);
		}else{
			convertView.setBackgroundResource(R.drawable.bg_list_item_gray_light);
		}
		return convertView;
	}

	/**
	 * Caches the row's title and thumbnail views so a recycled row skips the lookups.
	 */
	class ViewHolder {
		private TextView titleTv;
		private ImageView thumbnailIv;
	}
}
