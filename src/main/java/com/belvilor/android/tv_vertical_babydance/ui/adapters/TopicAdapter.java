/*
 * Lists topic channels, including built-in entries marked by reserved cid values that use bundled
 * icons instead of downloaded ones. Each row gets a title from getTopicTitle, a small and a big
 * circular icon, and focus styling from fouseItem, while the like marker is hidden on every row.
 * The host sets the focused position with setItemFousePosition and refreshes the list to restyle
 * the rows.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.widget.roundimage.CircularImage;

public class TopicAdapter extends AbsListAdapter<Topic> {

	private boolean isFocused;
	/**
	 * The default of 0 makes the first row appear focused before the host sets anything.
	 */
	private int fouseItem = 0;

	public TopicAdapter(Context context) {
		super(context);
	}

	public void setListViewFouse(boolean foucus) {
		isFocused = foucus;
	}

	public void setItemFousePosition(int item) {
		fouseItem = item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Topic mTopic = getList().get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_topic, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.content_title);
			holder.topicPic = (CircularImage) convertView.findViewById(R.id.img_topic);
			holder.topicBigPic = (CircularImage) convertView.findViewById(R.id.img_big_topic);
			holder.topicLikePic = (CircularImage) convertView.findViewById(R.id.img_like_topic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(Html.fromHtml(getTopicTitle(mTopic)));
		// The app icon goes in first so a recycled row never keeps a previous topic's image; the
		// branches below then replace it.
		holder.topicPic.setImageResource(R.drawable.app_icon);
		holder.topicBigPic.setImageResource(R.drawable.app_icon);
		holder.topicLikePic.setVisibility(View.GONE);

		// The reserved cids "add_channel", "qudan_heji" and "scan_video" take local drawables.
		// Since equals is called on the literal, any other cid, including a null one, falls
		// through to the remote load.
		if ("add_channel".equals(mTopic.cid)) {
			holder.topicPic.setImageResource(R.drawable.ic_add_channel);
			holder.topicBigPic.setImageResource(R.drawable.ic_add_channel);
		} else if ("qudan_heji".equals(mTopic.cid)) {
			holder.topicPic.setImageResource(R.drawable.ic_play_album);
			holder.topicBigPic.setImageResource(R.drawable.ic_play_album);
		} else if ("scan_video".equals(mTopic.cid)) {
			holder.topicPic.setImageResource(R.drawable.ic_scan_video);
			holder.topicBigPic.setImageResource(R.drawable.ic_scan_video);
		}else {
			ImageUtil.loadImage(String.format("http://img.media.example/topics/icon/%s.jpg", mTopic.cid),
					holder.topicPic);
			ImageUtil.loadImage(String.format("http://img.media.example/topics/icon/%s.jpg", mTopic.cid),
					holder.topicBigPic);
		}

		// Both branches set the text size, the color and the big icon's visibility, so nothing
		// from a recycled row's earlier position survives; INVISIBLE keeps the big icon's space
		// reserved.
		if (position == fouseItem) {
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0f);
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.topicBigPic.setVisibility(View.VISIBLE);
		} else {
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.0f);
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.milk_light));
			holder.topicBigPic.setVisibility(View.INVISIBLE);
		}

		holder.titleTv.setTag("tv_title" + position);
		LogUtil.d("-------notify position = " + position);

		return convertView;
	}

	/**
	 * Parent topics show their child count, so "Songs" with 12 children becomes "Songs(12)"; the
	 * string is then rendered through Html.fromHtml.
	 */
	private String getTopicTitle(Topic topic) {
		String title;
		if (topic.hasChildren) {
			title = topic.name + "(" + topic.childrenCount + ")";
		} else {
			title = topic.name;
		}
		return title;
	}

	class ViewHolder {
		private TextView titleTv;
		private CircularImage topicPic;
		private CircularImage topicBigPic;
		private CircularImage topicLikePic;
	}
}
