/*
 * Binds watch-history entries into video rows showing a title, thumbnail, duration, play count and
 * favourite flag. For each row it formats the duration and count, then queries the favourites
 * table by the video's wid to decide whether the flag shows. That query runs on every bind,
 * including when recycled rows are bound again. A ViewHolder in the view tag keeps the view
 * lookups to the first inflation.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.tv_vertical_babydance.R;

import io.vov.vitamio.utils.StringUtils;

/**
 * 历史适配器
 * */
public class HistoryVideoAdapter extends AbsListAdapter<HisVideo>{
	
	public HistoryVideoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HisVideo sv = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_his_video, null);
			holder.favIv = (ImageView) convertView.findViewById(R.id.fav_flag_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
			holder.durationTv = (TextView) convertView.findViewById(R.id.duration_tv);
			holder.playCountTv = (TextView) convertView.findViewById(R.id.play_count_tv);
			holder.thumbnailIv =(ImageView) convertView
					.findViewById(R.id.video_list_thumbnail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(Html.fromHtml(sv.title));
		ImageUtil.loadVideoImg(sv, holder.thumbnailIv);
		// The duration is in seconds and becomes milliseconds through long multiplication; for
		// example, 125 becomes 125000 before formatting.
		holder.durationTv.setText(StringUtils.generateTime(sv.duration * 1000L));
		// The video_play_count format string receives watchCount as its single argument.
		holder.playCountTv.setText(String.format(mContext.getString(R.string.video_play_count), sv.watchCount));
		// The row counts as a favourite only when this lookup on the wid column returns a non-null
		// FavVideo.
		FavVideo fav = DaoManager.getDao(FavVideoDao.class).getForEq(
				FavVideo.class, "wid", sv.wid);
		// Both visibilities are set because a recycled row may still show the flag from another
		// video.
		holder.favIv.setVisibility((fav != null) ? View.VISIBLE : View.GONE);
		return convertView;
	}


	/**
	 * Holds the five row views found once when the row is inflated.
	 */
	class ViewHolder {
		private ImageView favIv;
		private TextView titleTv;
		private TextView durationTv;
		private TextView playCountTv;
		private ImageView thumbnailIv;
	}
}
