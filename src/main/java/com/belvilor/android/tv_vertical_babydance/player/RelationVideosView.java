/*
 * Shows related videos in a horizontal Gallery backed by a RelationVideosAdapter, which every
 * constructor creates and wires to this view. Clicking an item hands the whole list and the
 * position to the hosting MainActivity to play. Selecting an item notifies the activity and
 * records an LdwEvent marking that video as shown, with refer "pplays". saveDisplayVideos records
 * every visible item the same way.
 */
package com.belvilor.android.tv_vertical_babydance.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.MainActivity;

import java.util.List;

public class RelationVideosView extends Gallery implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private RelationVideosAdapter mAdapter;
	
	private PlayFragment mFragment;
	
	public void setFragment(PlayFragment fragment) {
		mFragment = fragment;
	}

	public RelationVideosView(Context context) {
		super(context);
		init();
	}

	public RelationVideosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RelationVideosView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSpacing((int) getContext().getResources().getDimension(R.dimen.margin5));
		mAdapter = new RelationVideosAdapter(getContext());
		mAdapter.setRelationView(this);
		setAdapter(mAdapter);
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
	}

	/**
	 * Replaces the adapter data and selects selectionPosition, then posts requestFocus so focus is
	 * taken after the new selection is applied.
	 */
	public void setList(List<Video> videoList, int selectionPosition) {
		mAdapter.setDataList(videoList);
		mAdapter.notifyDataSetChanged();
		setSelection(selectionPosition);
		post(new Runnable() {
			@Override
			public void run() {
				requestFocus();
			}
		});
	}

	public List<Video> getAdapterList() {
		return mAdapter.getList();
	}
	
	/**
	 * The casts here and in onItemSelected require the view's context to be a MainActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		((MainActivity)getContext()).playRelationVideo(mAdapter.getList(), position);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		((MainActivity)getContext()).selectItemVideo(adapterView, view, position);
		saveDisplayVideo(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * position must lie within the adapter list, since it is read with get; an empty list or a
	 * null entry records nothing. A missing topic gives an empty cid, and a playlist that
	 * StringUtil.isNull reports gives an empty plid.
	 */
	public void saveDisplayVideo(int position) {
		//保存相关视频为出现
		if(mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())) {
			return;
		}
		Video relationVideo = mAdapter.getList().get(position);
		if(relationVideo == null) {
			return;
		}
		
		String cid = relationVideo.getTopic() == null ? "" : relationVideo.getTopic().cid;
		String plid = StringUtil.isNull(relationVideo.playlist) ? "" : relationVideo.playlist;
		LdwEvent le = new LdwEvent(relationVideo.wid, cid, relationVideo.ctag, relationVideo.hashCode(), "pplays");
		le.referWid = relationVideo.wid;
		le.referCid = cid;
		le.plid = plid;
		le.refer = "pplays";
		DaoManager.getDao(LdwEventDao.class).saveOrUpdate(le);
	}

	public void saveDisplayVideos() {
		//保存相关视频为出现
		if(mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())) {
			return;
		}
		int firstPosition = getFirstVisiblePosition();
		int lastPosition = getLastVisiblePosition();
		// With a single item, position 0 is recorded directly. Otherwise each position from the
		// first to the last visible one is recorded, so visible positions 3 through 6 give four
		// saveDisplayVideo calls.
		if(mAdapter.getCount() == 1) {
			saveDisplayVideo(0);
		} else {
			for (int i=firstPosition;i<=lastPosition;i++) {
				saveDisplayVideo(i);
			}
		}

	}
}
