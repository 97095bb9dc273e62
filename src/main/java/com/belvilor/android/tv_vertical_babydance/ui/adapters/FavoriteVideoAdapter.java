/*
 * Binds FavVideo items into rows of the history video layout, showing an HTML-parsed title, a
 * thumbnail loaded by ImageUtil.loadVideoImg and a formatted duration. Rows keep a ViewHolder in
 * the view tag, so the view lookups run only on first inflation.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.tv_vertical_babydance.R;

import io.vov.vitamio.utils.StringUtils;

/**
 * 收藏适配器
 * */
public class FavoriteVideoAdapter extends AbsListAdapter<FavVideo>{
	
	public FavoriteVideoAdapter(Context context) {
		super(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavVideo sv = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// This layout is shared with HistoryVideoAdapter, but only the title, duration and
			// thumbnail are filled here; its other views keep their layout defaults.
			convertView = mInflater.inflate(R.layout.list_item_his_video, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
			holder.durationTv = (TextView) convertView.findViewById(R.id.duration_tv);
			holder.thumbnailIv =(ImageView) convertView
					.findViewById(R.id.video_list_thumbnail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(Html.fromHtml(sv.title));
		ImageUtil.loadVideoImg(sv, holder.thumbnailIv);
		// The duration is taken as seconds and multiplied by 1000L into milliseconds using long
		// arithmetic; for example, 90 becomes 90000.
		holder.durationTv.setText(StringUtils.generateTime(sv.duration * 1000L));
		return convertView;
	}


	class ViewHolder {
		private TextView titleTv;
		private TextView durationTv;
		private ImageView thumbnailIv;
	}
}
