/*
 * Displays a vertical list of HTML-formatted title strings with the app icon as thumbnail,
 * enlarging the title at the focus position and alternating row backgrounds. The host sets the
 * focused position through setItemFousePosition, and getView compares each position with it on the
 * next bind.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.tv_vertical_babydance.R;

 public class VerticalGalleryAdapter extends AbsListAdapter<String>{ private boolean isFocused;
	 /**
	  * As an int field with no initializer it starts at 0, so the first row is enlarged first.
	  */
	 private int fouseItem;
	 public VerticalGalleryAdapter(Context context) { 
		 super(context); 
	 } 
	 
	 public void setListViewFouse(boolean foucus){ 
		 isFocused = foucus; 
	 } 
	 
	 public void setItemFousePosition(int item){
		 fouseItem = item;
		 } 
	 
	 @Override public View getView(int position, View convertView, ViewGroup parent) {
		 String title = getList().get(position); 
		 ViewHolder holder = null; 
		 if (convertView == null) { 
			 holder = new ViewHolder(); 
			 convertView = mInflater.inflate(R.layout.list_item_topic, null); 
			 holder.titleTv = (TextView) convertView.findViewById(R.id.content_title); 
			 holder.thumbnailIv = (ImageView) convertView.findViewById(R.id.content_list_thumbnail);
			 convertView.setTag(holder); 
			 } 
		 else 
		 { 
			 holder = (ViewHolder) convertView.getTag(); 
			 } 
		 holder.titleTv.setText(Html.fromHtml(title)); 
		 // The focused title uses 40px and all others 20px; setting both sizes stops a recycled
		 // row from keeping the larger text.
		 if(position == fouseItem)
		 {
			
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0f);
		 }else
		 { 
			 holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f); 
			 } 
		 	holder.thumbnailIv.setImageResource(R.drawable.app_icon);
		 
		 holder.titleTv.setTag("tv_title"+position); 
		 LogUtil.d("-------notify position = " + position);
		 
		 //变色
		 if (position % 2 == 0) { 
			 // Even rows take the white drawable and odd rows the light gray one, whatever the
			 // focus state.
			 convertView.setBackgroundResource(R.drawable.bg_list_item_white);
			 } else {
				 convertView.setBackgroundResource(R.drawable.bg_list_item_gray_light);
				 } 
		 return convertView; 
		 } 
		class ViewHolder { 
			private TextView titleTv; 
			private ImageView thumbnailIv; 
			} 
	}
