/*
 * Renders topics as rows with a title, a small circular icon and a larger circular icon that only
 * the focused row shows. Both icons first get the app icon as a placeholder, then ImageUtil loads
 * the topic's remote picture by its cid. The host moves the highlight with setItemFousePosition
 * and refreshes the list, and getView styles each row by comparing its position with that value.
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

public class PlayListTopicAdapter extends AbsListAdapter<Topic>{
	private boolean isFocused;
	/**
	 * Defaults to 0, so the first topic is highlighted until the host picks another.
	 */
	private int fouseItem = 0;
	
	public PlayListTopicAdapter(Context context) {
		super(context);
	}

	public void setListViewFouse(boolean foucus){
		isFocused = foucus;
	}
	
	public void setItemFousePosition(int item){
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(Html.fromHtml(getTopicTitle(mTopic)));
		// Resetting to the placeholder before loading keeps a recycled row from showing the
		// previous topic's picture while the new one loads.
		holder.topicPic.setImageResource(R.drawable.app_icon);
		holder.topicBigPic.setImageResource(R.drawable.app_icon);
		
		// Both icon views receive the same address, built from the topic's cid.
		ImageUtil.loadImage(String.format("http://img.media.example/topics/icon/%s.jpg", mTopic.cid), holder.topicPic);
		ImageUtil.loadImage(String.format("http://img.media.example/topics/icon/%s.jpg", mTopic.cid), holder.topicBigPic);
		
		if(position == fouseItem){
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0f);
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.topicBigPic.setVisibility(View.VISIBLE);
		}else{
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.0f);
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.milk_light));
			// INVISIBLE rather than GONE keeps the big picture's space, so a row keeps the same
			// layout whether it is focused or not.
			holder.topicBigPic.setVisibility(View.INVISIBLE);
		}
		holder.titleTv.setTag("tv_title"+position);
		LogUtil.d("-------notify position = " + position);
		return convertView;
	}

	/**
	 * Returns the plain name; unlike the other topic adapters, no child count is appended.
	 */
	private String getTopicTitle(Topic topic){
		return topic.name;
	}
	
	class ViewHolder {
		private TextView titleTv;
		private CircularImage topicPic;
		private CircularImage topicBigPic;
	}


}
