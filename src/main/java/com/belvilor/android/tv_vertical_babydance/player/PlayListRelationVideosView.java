/*
 * A Gallery backed by its own PlayListRelationVideosAdapter. setList replaces the adapter's data
 * and moves the selection. The Gallery's click and selection callbacks go to the hosting
 * MainActivity, with the adapter list or the AdapterView and the position.
 */
package com.belvilor.android.tv_vertical_babydance.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.MainActivity;

import java.util.List;

/**
 * A Gallery of the related playlist's videos. A click plays that playlist from the clicked
 * position and a selection is passed on to MainActivity, so the context must be a MainActivity.
 */
public class PlayListRelationVideosView extends Gallery implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private PlayListRelationVideosAdapter mAdapter;

	public PlayListRelationVideosView(Context context) {
		super(context);
		init();
	}

	public PlayListRelationVideosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayListRelationVideosView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The margin5 dimension is truncated to whole pixels for the item spacing.
		setSpacing((int) getContext().getResources().getDimension(R.dimen.margin5));
		mAdapter = new PlayListRelationVideosAdapter(getContext());
		setAdapter(mAdapter);
		// The view listens to itself, so setting another listener from outside stops the
		// forwarding to MainActivity.
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
	}

	/**
	 * 先换数据再 setSelection，位置按新列表算；焦点留在原处（合辑随相关视频的选中而加载）
	 */
	public void setList(List<Video> videoList, int selectionPosition) {
		mAdapter.setDataList(videoList);
		mAdapter.notifyDataSetChanged();
		setSelection(selectionPosition);
	}

	public List<Video> getAdapterList() {
		return mAdapter.getList();
	}

	/**
	 * Passes the adapter's list and the clicked index, so MainActivity receives both the playlist
	 * and the starting point.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		((MainActivity) getContext()).playPlayListRelationVideo(mAdapter.getList(), position);
	}

	/**
	 * Selection changes arrive here from D-pad moves and also from the setSelection call in
	 * setList.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		((MainActivity) getContext()).selectItemVideo(adapterView, view, position);
	}

	/**
	 * A lost selection is not passed on; MainActivity only hears about selected items.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
