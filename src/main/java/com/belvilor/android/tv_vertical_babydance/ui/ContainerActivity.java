/*
 * Deprecated base that wraps every layout in a ContainerLayout frame and forwards title, logo,
 * menu tip, message, website and clock settings to it. setContentView(int) must run before any
 * setter, since mLayout is null until then.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import android.os.Bundle;

import com.belvilor.android.tv_vertical_babydance.components.VideoAction;
import com.belvilor.android.tv_vertical_babydance.ui.widget.ContainerLayout;

/**
 * 使用容器布局的基类
 *
 */
@Deprecated
public abstract class ContainerActivity extends BaseActivity{

	protected ContainerLayout mLayout;
	protected VideoAction mAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutId) {
		mLayout = new ContainerLayout(this, layoutId);
		// Calls the View overload, not this method, so there is no recursion.
		setContentView(mLayout);
		// Needs mContext, which BaseActivity.onCreate sets, so layouts are set after
		// super.onCreate.
		mAction = new VideoAction(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The frame's clock and date show the time the screen comes (back) to the front.
		setDateTime(System.currentTimeMillis());
	}

	public void setTitleName(String title){
		mLayout.setTitle(title);
	}
	/** 设置右上角logo可见*/
	public void setLogoVisiable(){
		mLayout.setLogoVisiable();
	}
	/** 设置底部操作提示 */
	public void setMenuTip(String tip){
		mLayout.setMenuTip(tip);
	}
	/** 设置右上角消息：如：未读消息*/
	public void setMessage(String msg){
		mLayout.setMessage(msg);
	}
	/** 设置域名*/
	public void setWebSite(String msg){
		mLayout.setWebSite(msg);
	}
	/** 设置系统时间*/
	public void setDateTime(long timestamp){
		mLayout.setDateTime(timestamp);
	}
}
