/*
 * Shows search results as video rows with a title, thumbnail, duration, localized play count and
 * favorite marker. Each bind reuses the ViewHolder of a recycled row, fills it from the ScanVideo
 * at that position, and queries FavVideoDao by the video's wid to decide whether the marker shows.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.tv_vertical_babydance.R;

import io.vov.vitamio.utils.StringUtils;

public class SearchVideoAdapter extends AbsListAdapter<ScanVideo>{

	public SearchVideoAdapter(Context context) {
		super(context);
	}

	class ViewHolder {
		private ImageView favIv;
		private TextView titleTv;
		private TextView durationTv;
		private TextView playCountTv;
		private ImageView thumbnailIv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanVideo sv = getList().get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_his_video, null);
			holder.favIv = (ImageView) convertView.findViewById(R.id.fav_flag_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
			holder.durationTv = (TextView) convertView.findViewById(R.id.duration_tv);
			holder.playCountTv = (TextView) convertView.findViewById(R.id.play_count_tv);
			holder.thumbnailIv = (ImageView) convertView.findViewById(R.id.video_list_thumbnail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleTv.setText(Html.fromHtml(sv.title));
		ImageUtil.loadVideoImg(sv, holder.thumbnailIv);
		// Multiplying by 1000L is done as a long and gives milliseconds, so 125 becomes 125000.
		holder.durationTv.setText(StringUtils.generateTime(sv.duration * 1000L));
		// The video_play_count string supplies the format pattern, with watchCount as its
		// argument.
		holder.playCountTv.setText(String.format(mContext.getString(R.string.video_play_count),sv.watchCount));
		
		FavVideoDao fvDao = DaoManager.getDao(FavVideoDao.class);
		FavVideo favVideo = fvDao.getForEq(FavVideo.class, "wid", sv.wid);
		
		// GONE removes the marker's space when the video is not a favorite; a FavVideo matching
		// the wid shows it.
		holder.favIv.setVisibility(favVideo != null ? View.VISIBLE : View.GONE);
		return convertView;
	}

}
