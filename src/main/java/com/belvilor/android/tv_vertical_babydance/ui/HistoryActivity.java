/*
 * Deprecated framed screen listing watch history from HisVideoDao in a two-way grid. A click plays
 * the whole list starting at that position. The Menu key opens the VideoAction dialog for the
 * selected video, handing over the adapter. setContentView in ContainerActivity creates the frame
 * and mAction, so it must run before initView's title calls and before any key press.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.HistoryVideoAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.widget.LoadStatusView;
import com.belvilor.android.tv_vertical_babydance.ui.widget.twowaygridview.TwoWayAdapterView;
import com.belvilor.android.tv_vertical_babydance.ui.widget.twowaygridview.TwoWayGridView;

/**
 * 观看历史记录：菜单键对选中的视频弹出操作
 *
 */
@Deprecated
public class HistoryActivity extends ContainerActivity implements TwoWayAdapterView.OnItemClickListener{

	private LoadStatusView mStatusView;
	private TwoWayGridView mGridView;
	private HistoryVideoAdapter mAdapter;
	
	public static void invoke(Activity activity){
		activity.startActivity(new Intent(activity, HistoryActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		initView();
		loadData();
		registListener();
	}

	private void initView() {
		setTitleName(getString(R.string.app_my_his));
		setMenuTip("遥控器“菜单”键可删除选中的历史记录");
		mGridView = (TwoWayGridView) findViewById(R.id.video_gv);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mAdapter = new HistoryVideoAdapter(this);
		mGridView.setAdapter(mAdapter);
	}
	
	private void registListener() {
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only when items are present; getSelectedItem is cast to Video, and the key still
		// goes on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_MENU && mAdapter.getCount() > 0){
			mAction.showActionDialog((Video)mGridView.getSelectedItem(), mAdapter);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void loadData() {
		mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		// The synchronous DAO read replaces the adapter list; the loading status lasts only for
		// this call.
		mAdapter.setList(DaoManager.getDao(HisVideoDao.class).getVideosForTitleLike("", false));
		mAdapter.notifyDataSetChanged();
		mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
	}

	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
		// The full list is passed with the clicked index rather than a single video.
		PlayActivity.invoke(this, mAdapter.getList(), position);
	}

	@Override
	public String getRefer() {
		return "phis";
	}
}
