/*
 * Base for the list adapters: it keeps items in mList, answers count, item and id lookups from it,
 * and leaves row building to subclasses. Callers change mList through setList, setDataList, addAll
 * or clean and then call notifyDataSetChanged themselves, since none of these methods notify.
 */
package com.belvilor.android.tv_vertical_babydance.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List 列表适配器
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mList;
	protected AbsListView mView;

	public AbsListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Starting with an empty ArrayList lets getCount return 0 and addAll work before any
		// setList.
		mList = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? 0 : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Clears the current items, then adopts the caller's list by reference when it is non-empty;
	 * otherwise the adapter keeps its own list, now empty. Because the list is shared, the next
	 * setList's clear also empties the list the caller passed earlier.
	 */
	public void setList(List<T> list) {
		if(mList != null)
			mList.clear();
		if(!CommonUtil.isEmpty(list))
			mList = list;
	}
	
	/**
	 * Unlike setList, a null or empty argument leaves the current items in place, and nothing is
	 * cleared first.
	 */
	public void setDataList(List<T> list) {
			if(!CommonUtil.isEmpty(list))
				mList = list;
	}
	
	public void setList(T[] data) {
		// Copied into an ArrayList: Arrays.asList alone is fixed-size, and a later setList, clean or
		// addAll would throw on it.
		setList(new ArrayList<T>(Arrays.asList(data)));
	}

	public void setAbsView(AbsListView view) {
		mView = view;
	}

	public AbsListView getAbsView() {
		return mView;
	}

	public List<T> getList() {
		return mList;
	}

	public void addAll(List<T> list) {
		if(!CommonUtil.isEmpty(list))
			mList.addAll(list);
	}
	
	/**
	 * pos must lie between 0 and the current size, as List.addAll requires.
	 */
	public void addAll(int pos,List<T> list) {
		if(!CommonUtil.isEmpty(list))
			mList.addAll(pos, list);
	}
	
	public void clean(){
		if(getCount() != 0)
			mList.clear();
	}
}
