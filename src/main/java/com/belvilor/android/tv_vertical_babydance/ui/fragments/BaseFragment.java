/*
 * Gives fragments a shared activity reference and empty resume, pause, refresh and release hooks
 * that subclasses may override.
 */
package com.belvilor.android.tv_vertical_babydance.ui.fragments;

import android.app.Activity;
import android.app.Fragment;

/**
 * fragment 基类
 */
public abstract class BaseFragment  extends Fragment {

	/**
	 * Set by the subclasses in their onAttach.
	 */
	protected Activity mContext;

	public void onFragmentResume() {
		
	}

	public void onFragmentPause() {
		
	}
	
	public void refreshData(){
		
	}
	
	/**
	 * 释放资源
	 */
	public void destroy(){
		
	}

}
