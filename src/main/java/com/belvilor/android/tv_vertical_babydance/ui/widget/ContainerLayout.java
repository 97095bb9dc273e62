/*
 * Wraps a caller-supplied layout in a shared screen frame with a title, menu tip, bottom message,
 * website text, logo and clock. The constructor inflates the frame and then places the given
 * layout, full size and centered, in container_rl. The setters only fill these views, and
 * setDateTime writes the time and a two-line date-and-weekday label.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.tv_vertical_babydance.R;

import java.util.Calendar;

public class ContainerLayout extends RelativeLayout {
	
	private TextView mTopNameTv;
	private TextView mTopTimeTv;
	private TextView mTopDateWeekTv;
	private TextView mTopMenuTipTv;
	private TextView mBotteomMsgTv;
	private TextView mWebSiteTv;
	private ImageView mLogoIv;

	public ContainerLayout(Context context,int resId) {
		super(context);
		this.init(resId);
	}
	
	private void init(int resId){
		LayoutInflater.from(getContext()).inflate(
				R.layout.activity_container, this);
		mTopNameTv = (TextView) findViewById(R.id.top_name_tv);
		mTopMenuTipTv = (TextView) findViewById(R.id.top_menu_tip_tv);
		mBotteomMsgTv = (TextView) findViewById(R.id.bottom_message_tv);
		mTopTimeTv = (TextView) findViewById(R.id.top_time_tv);
		mTopDateWeekTv = (TextView) findViewById(R.id.top_date_week_tv);
		mWebSiteTv = (TextView) findViewById(R.id.bottom_website_tv);
		mLogoIv = (ImageView) findViewById(R.id.top_logo_iv);
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Inflated with no parent, so the root's own layout params are dropped and replaced by the
		// full-size, centered lp.
		View view = LayoutInflater.from(getContext()).inflate(resId,
				null);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout mainRl = (RelativeLayout) findViewById(R.id.container_rl);
		mainRl.addView(view, lp);
	}
	
	public void setTitle(String title){
		mTopNameTv.setText(title);
	}
	
	/**
	 * Only shows the logo; nothing here hides it again.
	 */
	public void setLogoVisiable(){
		mLogoIv.setVisibility(View.VISIBLE);
	}
	
	public void setMenuTip(String menuTip){
		mTopMenuTipTv.setText(menuTip);
	}
	
	public void setMessage(String msg){
		mBotteomMsgTv.setText(msg);
	}
	
	public void setWebSite(String msg){
		mWebSiteTv.setText(msg);
	}
	
	/**
	 * actTime is in epoch milliseconds and read in the default time zone; the first label gets
	 * "HH:mm", the second the month-day text, a newline and "星期".
	 */
	public void setDateTime(long actTime){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(actTime);
		mTopTimeTv.setText(DateUtil.formatDate(actTime, "HH:mm"));
		mTopDateWeekTv.setText(DateUtil.formatDate(actTime, "MM月dd日") + "\n星期");
		// The weekday character is appended to the "星期" line, Monday to Sunday mapping to 一
		// through 日.
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			mTopDateWeekTv.append("一");
			break;
		case Calendar.TUESDAY:
			mTopDateWeekTv.append("二");
			break;
		case Calendar.WEDNESDAY:
			mTopDateWeekTv.append("三");
			break;
		case Calendar.THURSDAY:
			mTopDateWeekTv.append("四");
			break;
		case Calendar.FRIDAY:
			mTopDateWeekTv.append("五");
			break;
		case Calendar.SATURDAY:
			mTopDateWeekTv.append("六");
			break;
		case Calendar.SUNDAY:
			mTopDateWeekTv.append("日");
			break;
		}
	}

}
