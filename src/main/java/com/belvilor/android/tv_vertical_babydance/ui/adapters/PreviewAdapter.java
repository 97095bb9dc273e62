/*
 * Builds preview rows for scanned videos: a thumbnail box sized to the video's aspect ratio, a
 * title, play count, creation time, duration and a favorite marker. getView sizes the box with
 * layoutVideoWrap, tags the video views with the position, loads the thumbnail, fills the text
 * fields and asks FavVideoDao whether the video is a favorite.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.widget.VideoCtrlAttribute;
import com.belvilor.android.tv_vertical_babydance.utils.DateHelper;

import io.vov.vitamio.utils.StringUtils;

public class PreviewAdapter extends AbsListAdapter<ScanVideo>{
	private int mSelectItem; //预览页选中的视频

	public PreviewAdapter(Context context) {
		super(context);
	}

	/**
	 * Calls notifyDataSetChanged only when the value changes, so repeated calls with the same
	 * index cause no redraw.
	 */
	public void setSelectItem(int selectItem) {
		if (mSelectItem != selectItem) {
			mSelectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		private ImageView favIv;
		private TextView titleTv;
		private TextView playCountTv;
		private TextView playTimeTv;
		VideoCtrlAttribute mCtrlAttr;
		RelativeLayout mVideoWrap;
		RelativeLayout mVideoContainer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Video sv = getList().get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_pre_video, null);
			holder.favIv = (ImageView) convertView.findViewById(R.id.fav_flag_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
			holder.playCountTv = (TextView) convertView.findViewById(R.id.play_count_tv);
			holder.playTimeTv = (TextView) convertView.findViewById(R.id.play_time_tv);
			holder.mVideoWrap = (RelativeLayout) convertView.findViewById(R.id.v_video_wrap);
			holder.mCtrlAttr = (VideoCtrlAttribute) convertView.findViewById(R.id.v_ctrl_attr);
			holder.mVideoContainer = (RelativeLayout) convertView.findViewById(R.id.v_video_container);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		layoutVideoWrap(holder.mVideoWrap, sv);
		holder.titleTv.setText(Html.fromHtml(sv.title));
		
		// Position-based tags such as "vd_wrap_tag4" for row 4 are rewritten on every bind, so a
		// recycled row's views always name the position they now show.
		holder.mVideoContainer.setTag("vd_container_tag" + position);
		holder.mVideoWrap.setTag("vd_wrap_tag" + position);
		holder.mCtrlAttr.setTag("vd_ctrl_attr_tag" + position);

		ImageUtil.loadVideoImg(sv, holder.mCtrlAttr.mVideoImage);
		
		holder.playCountTv.setText(String.valueOf(sv.watchCount));
		holder.playTimeTv.setText(DateHelper.transTimeToString(sv.createTime));
		// The multiplication is done in long arithmetic to pass milliseconds, so 95 becomes 95000.
		holder.mCtrlAttr.mDurationTv.setText(StringUtils.generateTime(sv.duration * 1000L));
		FavVideoDao fvDao = DaoManager.getDao(FavVideoDao.class);
		// The favorite icon shows only when a FavVideo row with the same wid exists; this lookup
		// runs on every bind.
		FavVideo favVideo = fvDao.getForEq(FavVideo.class, "wid", sv.wid);
		
		holder.favIv.setVisibility(favVideo != null ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * The wrapper gets a fixed width from margin320 and a height of that width times the
	 * height/width ratio parsed from videoSize written as "W*H". For example, "1280*720" gives
	 * 0.5625, "640*480" gives 0.75, and "480*640" gives 1.33, which is clamped to 1. An empty
	 * value, or one without "*", keeps the 0.75 default.
	 */
	protected void layoutVideoWrap(RelativeLayout wrapView,Video video){
		float h = 0.75f;
		if(!TextUtils.isEmpty(video.videoSize)){
			// The star is escaped because split takes a regular expression; a part that is not a
			// number makes parseFloat throw NumberFormatException.
			String[] s = video.videoSize.split("\\*");
			if(s.length>1){
				h = Float.parseFloat(s[1]) / Float.parseFloat(s[0]);
				if(h > 1){
					h = 1;
				} else if (h < 0.5625f) { //720P
					h = 0.5625f;
				}
			}
		}

		int w = (int) mContext.getResources().getDimension(R.dimen.margin320);
		wrapView.setLayoutParams(new RelativeLayout.LayoutParams(w, (int)(w * h)));
	}
}
