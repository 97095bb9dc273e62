/*
 * Lists topics for selection: the focused row is enlarged and gets a big circular picture, and
 * leaf topics get a like marker. getView builds the title with getTopicTitle, loads both icons
 * from the cid-based remote image and styles the row against fouseItem. For topics without
 * children it also asks TopicDao whether the cid is liked. The host changes the focused row with
 * setItemFousePosition and must refresh the list before the change appears.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.widget.roundimage.CircularImage;

public class SelectTopicAdapter extends AbsListAdapter<Topic>{
	
	private boolean isFocused;
	/**
	 * Starts at 0, so the first row is styled as focused until the host sets another position.
	 */
	private int fouseItem = 0;
	
	public SelectTopicAdapter(Context context) {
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
			holder.topicLikePic = (CircularImage) convertView.findViewById(R.id.img_like_topic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(Html.fromHtml(getTopicTitle(mTopic)));
		// Placeholders go in first, so a recycled row does not show the previous topic's icon
		// while the new image loads.
		holder.topicPic.setImageResource(R.drawable.app_icon);
		holder.topicBigPic.setImageResource(R.drawable.app_icon);
		
		ImageUtil.loadImage(String.format("http://img.media.example/topics/icon/%s.jpg", mTopic.cid), holder.topicPic);
		ImageUtil.loadImage(String.format("http://img.media.example/topics/icon/%s.jpg", mTopic.cid), holder.topicBigPic);
		
		if(position == fouseItem){
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0f);
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.topicBigPic.setVisibility(View.VISIBLE);
		}else{
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.0f);
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.milk_light));
			holder.topicBigPic.setVisibility(View.INVISIBLE);
		}
		// Topics with children never show the like marker; only leaf topics query TopicDao, once
		// per bind, and the marker shows only when liked returns true.
		if(mTopic.hasChildren){
			holder.topicLikePic.setVisibility(View.GONE);
		}else{
			TopicDao tDao = DaoManager.getDao(TopicDao.class);
			if(tDao.liked(mTopic.cid)){
				holder.topicLikePic.setVisibility(View.VISIBLE);
			}else{
				holder.topicLikePic.setVisibility(View.GONE);
			}
		}
		holder.titleTv.setTag("tv_title"+position);
		LogUtil.d("-------notify position = " + position);
		return convertView;
	}

	/**
	 * Parent topics get their child count in parentheses, so "Songs" with 12 children becomes
	 * "Songs(12)"; leaf topics keep the bare name. The result is then parsed as HTML.
	 */
	private String getTopicTitle(Topic topic){
		String title;
		if(topic.hasChildren){
			title = topic.name + "(" + topic.childrenCount +")";
		}else{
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
