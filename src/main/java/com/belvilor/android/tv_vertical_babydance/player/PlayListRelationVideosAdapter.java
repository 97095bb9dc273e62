/*
 * Binds videos to title-only rows for the playlist list. Each row reuses its ViewHolder, and the
 * title background is highlighted while the row has focus.
 */
package com.belvilor.android.tv_vertical_babydance.player;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.AbsListAdapter;

public class PlayListRelationVideosAdapter extends AbsListAdapter<Video> {
	public PlayListRelationVideosAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Video video = getList().get(i);
		ViewHolder holder;
		// A new row is inflated only when no recycled view is passed in. The holder stored in its
		// tag caches the title view, so later binds skip findViewById.
		if(view == null) {
			view = mInflater.inflate(R.layout.list_item_play_list_relation_video, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) view.findViewById(R.id.video_title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// When the video or its title is missing, the row shows no title.
		if(video != null && !StringUtil.isNull(video.title)) {
			holder.titleTv.setText(Html.fromHtml(video.title));
		} else {
			holder.titleTv.setText("");
		}
		final ViewHolder finalHolder = holder;
		// The listener is replaced on every bind. Focused rows use main_sub_color, and unfocused
		// rows use gray_blacktranslucent_background.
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
		private TextView titleTv;
	}
}
