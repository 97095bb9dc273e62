/*
 * Binds related videos to rows with a title, thumbnail and duration for the RelationVideosView
 * gallery. Each row is reused through a ViewHolder, and the title background switches colour on
 * focus.
 */
package com.belvilor.android.tv_vertical_babydance.player;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.AbsListAdapter;

import io.vov.vitamio.utils.StringUtils;

public class RelationVideosAdapter extends AbsListAdapter<Video> {

	private RelationVideosView mRelationVideosView;
	
	public void setRelationView(RelationVideosView relationView) {
		mRelationVideosView = relationView;
	}
	
	public RelationVideosAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Video video = getList().get(i);
		ViewHolder holder;
		// A fresh row is inflated only when no view is recycled; the holder kept in the tag caches
		// the three child views.
		if(view == null) {
			view = mInflater.inflate(R.layout.list_item_relation_video, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) view.findViewById(R.id.video_title);
			holder.videoIv = (ImageView) view.findViewById(R.id.video_list_thumbnail);
			holder.durationTv = (TextView) view.findViewById(R.id.tv_duration); 
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every position needs a non-null video with a non-null title, since neither is checked
		// before use.
		holder.titleTv.setText(Html.fromHtml(video.title));
		ImageUtil.loadVideoImg(video, holder.videoIv);
		// duration is read as seconds: 125 becomes 125000 ms before formatting. The long literal
		// keeps large durations from overflowing int arithmetic.
		holder.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		final ViewHolder finalHolder = holder;
		// Focused rows get main_sub_color behind the title, and unfocused rows get
		// gray_blacktranslucent_background.
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					finalHolder.titleTv.setBackgroundColor(mContext.getResources().getColor(R.color.main_sub_color));
				} else {
					finalHolder.titleTv.setBackgroundColor(mContext.getResources().getColor(R.color.gray_blacktranslucent_background));
				}
			}
		});
		
		return view;
	}

	class ViewHolder {
		private ImageView videoIv;
		private TextView titleTv;
		private TextView durationTv;
	}
}
