/*
 * Shows a gallery of videos fetched for the value and tab passed to invoke, and opens the player
 * from it. onCreate reads the extras, builds the views, starts RequestDataTask and then registers
 * the listeners. The task's response either fills PreviewAdapter, which the gallery reads, or goes
 * straight to PlayActivity when exactly one video comes back. Selecting an item makes the gallery
 * play it, clicking opens PlayActivity with the adapter's whole list, and the menu key opens the
 * action dialog for the selected video.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.DataLoader;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.VideoContent;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.PreviewAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.widget.AutoPlayGallery;
import com.belvilor.android.tv_vertical_babydance.ui.widget.LoadStatusView;

/**
 * 预览界面
 */
@Deprecated
public class PreViewActivity extends ContainerActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{

	private AutoPlayGallery mGallery;
	private LoadStatusView mStatusView;
	private PreviewAdapter mAdapter;
	
	private String mValue;
	private String mContentType;
	private VideoContent mVideoContent;
	
	/**
	 * The extra keys "tab" and "value" must match the ones initExtra reads back.
	 */
	public static void invoke(Activity activity, String value,String type){
		Intent intent = new Intent(activity, PreViewActivity.class);
		intent.putExtra("tab", type);
		intent.putExtra("value", value);
		activity.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		initExtra();
		initView();
		loadData();
		registListener();
	}
	
	/**
	 * Both extras are required; if either is missing, the activity finishes.
	 */
	private void initExtra(){
		mValue = getIntent().getStringExtra("value");
		mContentType = getIntent().getStringExtra("tab");
		if(StringUtil.isNull(mValue) || StringUtil.isNull(mContentType))
			finish();
	}
	
	private void initView(){
		setTitleName(mValue);
		setMenuTip(getString(R.string.control_menu_fav_tip));
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mGallery = (AutoPlayGallery) findViewById(R.id.preview_gallery);
		mAdapter = new PreviewAdapter(this);
		mGallery.setAdapter(mAdapter);
	}
	
	private void registListener(){
		mGallery.setOnItemClickListener(this);
		mGallery.setOnItemSelectedListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key only acts when the adapter holds items, so getSelectedItem has a Video to
		// cast. The event is still passed to super rather than consumed.
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && mAdapter.getCount() > 0){
			mAction.showActionDialog((Video)mGallery.getSelectedItem(), mAdapter);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getRefer() {
		return "";
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// Every change of selection starts playback at that position, including the
		// setSelection(1) made after loading.
		mGallery.playCurrentVideo(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The player gets the adapter's own list and the gallery's current selection, not the
		// clicked position argument.
		PlayActivity.invoke(mContext,mAdapter.getList(),mGallery.getSelectedItemPosition());
	}
	
	private void loadData() {
		new RequestDataTask().execute();
	}
	
	/**
	 * Requests one page of up to 40 videos; onCreate starts it once per activity.
	 */
	class RequestDataTask extends DataLoader<Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading status stays shown until onDataResponse replaces it.
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}

		@Override
		public String getRequestUrl(Void... params) {
			ParamBuilder pb = new ParamBuilder();
			pb.append("value", mValue);
			pb.append("tab", mContentType);
			pb.append("size", 40);
			return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.HOTS_TAB_VIDEO);
		}

		@Override
		public void onDataResponse(String result) {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			mVideoContent = JsonUtil.fromJson(result, VideoContent.class);
			if(null != mVideoContent && !CommonUtil.isEmpty(mVideoContent.videos)){
				// A single video skips the gallery: the player opens at index 0 and this activity
				// closes.
				if(mVideoContent.videos.size() == 1){
					PlayActivity.invoke(mContext, mVideoContent.videos, 0);
					finish();
					return;
				}
				// setList keeps this list by reference, so the adapter and mVideoContent share it.
				// Selection 1 is the second video, which is valid here because the list holds at
				// least two.
				mAdapter.setList(mVideoContent.videos);
				mAdapter.notifyDataSetChanged();
				mGallery.setSelection(1);
			}else{
				// On a null parse or an empty video list, the view shows an empty state when the
				// network is up and a network error otherwise.
				mStatusView.setStatus((NetworkUtil.isConnected(mContext)) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
			}
		}
	}

}
