/*
 * Shows locally stored favourite videos in a grid where each selected cell reveals its delete
 * label and a click deletes that favourite. Items come synchronously from FavVideoDao. After each
 * delete the list is reloaded and isEditEd is set, so finish reports the change to the caller with
 * EDIT_FAVOR_VIDEO_CODE.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.FavoriteVideoAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.widget.LoadStatusView;

import java.util.List;

public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private LoadStatusView mStatusView;
	private GridView mFavorGridView;
	private FavoriteVideoAdapter mAdapter;
	/**
	 * The delete label shown last; it is hidden when another cell is selected, so only the newest
	 * one stays visible.
	 */
	private View mPreView;
	private boolean isEditEd;
	/**
	 * Used both as the request code in invoke and as the result code in finish.
	 */
	public static final int EDIT_FAVOR_VIDEO_CODE = 100;

	/**
	 * The context must be a MainActivity, which receives the result.
	 */
	public static void invoke(Context activty) {
		((MainActivity)activty).startActivityForResult(new Intent(activty, FavoriteActivity.class), EDIT_FAVOR_VIDEO_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		initView();
		loadData();
		registListener();
	}

	private void initView() {
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mFavorGridView = (GridView) findViewById(R.id.favor_gridview);
		mAdapter = new FavoriteVideoAdapter(this);
		mFavorGridView.setAdapter(mAdapter);
	}

	private void registListener() {
		mFavorGridView.setOnItemClickListener(this);
		mFavorGridView.setOnItemSelectedListener(this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && mAdapter.getCount() > 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadData() {
		mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		// The query is synchronous, so the loading status lasts only for this call.
		List<FavVideo> mList = DaoManager.getDao(FavVideoDao.class).getVideosForTitleLike("");
		// On an empty result the adapter's own list is cleared in place, so a deleted last item
		// disappears from the grid.
		if (CommonUtil.isEmpty(mList)) {
			mAdapter.getList().clear();
		} else {
			mAdapter.setList(mList);
		}
		mAdapter.notifyDataSetChanged();
		mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
	}

	public void showDeleteView(View view) {
		// A null view is ignored and the current label stays as it is.
		if (view != null) {
			TextView delFavorTv = (TextView) view.findViewById(R.id.tv_del_favor_video);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
			// Clearing first restarts the slide-in animation each time a cell is selected.
			delFavorTv.clearAnimation();
			delFavorTv.startAnimation(animation);
			delFavorTv.setVisibility(View.VISIBLE);
			if (mPreView != null && mPreView != delFavorTv) {
				mPreView.setVisibility(View.GONE);
			}
			mPreView = delFavorTv;
		}
	}

	@Override
	public void finish() {
		// The result is set only if something was deleted; otherwise the caller gets the default
		// result.
		if(isEditEd){
			setResult(EDIT_FAVOR_VIDEO_CODE);
		}
		super.finish();
	}

	@Override
	public String getRefer() {
		return "pfav";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions beyond the list are ignored; a valid one is deleted from storage, then the
		// grid is reloaded from the DAO.
		if (position < mAdapter.getList().size()) {
			DaoManager.getDao(FavVideoDao.class).delete(mAdapter.getList().get(position));
			loadData();
			isEditEd = true;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		showDeleteView(view);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
