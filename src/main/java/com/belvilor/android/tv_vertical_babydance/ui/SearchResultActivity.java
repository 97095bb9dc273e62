/*
 * Searches videos for a keyword and shows the results in a paged two-way grid. invoke passes the
 * keyword, and initExtra saves it to search history through SearchUtil. onCreate then builds the
 * grid, starts the first RequestDataTask and registers the listeners. Each response with results
 * is appended to SearchVideoAdapter. Selecting the last cell of a grid that holds at least 20
 * items starts the next request. Clicking a cell opens PlayActivity on the adapter's list at that
 * position, and the menu key opens the action dialog for the selected video.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.DataLoader;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.SearchContent;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.SearchVideoAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.widget.LoadStatusView;
import com.belvilor.android.tv_vertical_babydance.ui.widget.twowaygridview.TwoWayAdapterView;
import com.belvilor.android.tv_vertical_babydance.ui.widget.twowaygridview.TwoWayGridView;
import com.belvilor.android.tv_vertical_babydance.utils.SearchUtil;

/**
 * 搜索结果界面
 */
@Deprecated
public class SearchResultActivity extends ContainerActivity implements TwoWayAdapterView.OnItemClickListener, TwoWayAdapterView.OnItemSelectedListener{
	
	private TwoWayGridView mGridView;
	private LoadStatusView mStatusView;
	private SearchVideoAdapter mAdapter;
	
	private String mKeyword;
	/**
	 * Holds the latest page that brought results; while it is null, the next request starts at 0.
	 */
	private SearchContent mSearchContent;
	
	public static void invoke(Activity activity, CharSequence keyword) {
		Intent intent = new Intent(activity, SearchResultActivity.class);
		// toString stores the extra as a String so getStringExtra in initExtra can read it; a null
		// keyword stays null, and the activity then finishes.
		intent.putExtra("keyword", keyword == null ? null : keyword.toString());
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		initExtra();
		initView();
		loadData();
		registListener();
	}

	private void initView() {
		setTitleName(mKeyword);
		setMenuTip(getString(R.string.control_menu_fav_tip));
		mGridView = (TwoWayGridView) findViewById(R.id.video_gv);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mAdapter = new SearchVideoAdapter(this);
		mGridView.setAdapter(mAdapter);
	}
	
	private void loadData() {
		new RequestDataTask().execute();
	}
	
	private void registListener() {
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemSelectedListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key only acts when the grid has items to cast to Video; the key is still passed
		// on to super.
		if(keyCode == KeyEvent.KEYCODE_MENU && mAdapter.getCount() > 0){
			mAction.showActionDialog((Video)mGridView.getSelectedItem(),mAdapter);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
		// The clicked position is used directly as the index into the adapter's list.
		PlayActivity.invoke(this,mAdapter.getList(),position);
	}

	@Override
	public void onItemSelected(TwoWayAdapterView<?> parent, View view, int position, long id) {
		// For example, after the first page the adapter holds 20 items, so selecting position 19
		// loads the next page. With fewer than 20 items, nothing more is requested.
		if(mAdapter.getCount() >= 20 && position == mAdapter.getCount() - 1) {
			loadData();
		}
	}

	@Override
	public void onNothingSelected(TwoWayAdapterView<?> parent) {
		
	}
	
	private void initExtra(){
		mKeyword = getIntent().getStringExtra("keyword");
		// Only a non-empty keyword is saved to history.
		if(StringUtil.isNull(mKeyword))
			finish();
		else
			SearchUtil.saveKeyWord(mKeyword);
	}

	@Override
	public String getRefer() {
		return "";
	}
	
	/**
	 * Each request asks for 20 results. The first request starts at 0, and later ones start at the
	 * last_pos of the last response that brought results.
	 */
	class RequestDataTask extends DataLoader<Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading status shows during every request, paging ones included, until the
			// response replaces it.
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}

		@Override
		public String getRequestUrl(Void... params) {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			pb.append("start", mSearchContent == null ? 0L : mSearchContent.last_pos);
			pb.append("q", mKeyword);
			return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.SEARCH_VIDEOS);
		}

		@Override
		public void onDataResponse(String result) {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			// A page with results replaces mSearchContent, so the next start offset comes from the
			// latest such page; a failed or empty one keeps it.
			SearchContent content = JsonUtil.fromJson(result, SearchContent.class);
			if(null != content && !CommonUtil.isEmpty(content.datas)){
				mSearchContent = content;
				// addAll appends, so pages build up in the grid in the order their responses
				// arrive.
				mAdapter.addAll(mSearchContent.datas);
				mAdapter.notifyDataSetChanged();
			}else{
				// An empty page shows an empty state when the network is up and a network error
				// otherwise.
				mStatusView.setStatus((NetworkUtil.isConnected(mContext)) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
			}
		}
	}
}
