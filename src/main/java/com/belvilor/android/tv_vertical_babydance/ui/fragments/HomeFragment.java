/*
 * Shows two paged content lists on a TV home screen, next to favorite and history buttons.
 * onCreateView binds an adapter to each list and calls loadContentType, which fetches the content
 * types; when they arrive, the handler starts one RequestDataTask per type and sets the list
 * titles. Each task asks for a page of 20 after the last post already received, and appends the
 * result to the list chosen by the type's index in mContentTypes. Pulling a list past its end runs
 * another task for that list, and the load-error view starts the whole load again.
 */
package com.belvilor.android.tv_vertical_babydance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.DataLoader;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.ContentContent;
import com.belvilor.android.tv_vertical_babydance.store.model.ContentType;
import com.belvilor.android.tv_vertical_babydance.ui.ContentFilterActivity;
import com.belvilor.android.tv_vertical_babydance.ui.FavoriteActivity;
import com.belvilor.android.tv_vertical_babydance.ui.HistoryActivity;
import com.belvilor.android.tv_vertical_babydance.ui.PreViewActivity;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.ContentAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.widget.LoadStatusView;
import com.belvilor.android.tv_vertical_babydance.ui.widget.ScrollOverListView;

import java.util.List;
import java.util.Map;

/**
 * Lists 0 and 1 of mContentTypes feed the dance and dance-team lists. Index 1 is read only where a
 * second type has loaded.
 */
@Deprecated
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener {

	/**
	 * Null until the tab request returns a non-empty "datas" list; the two title-button handlers
	 * check for this before reading it.
	 */
	private List<ContentType> mContentTypes;
	private ContentAdapter mDanceAdapter, mDanceTeamAdapter;
	private ScrollOverListView mHotDanceLv, mHotDanceTeamLv;
	/**
	 * Last parsed page for each list; its last_post is the start value of that list's next
	 * request, and null means start from "0".
	 */
	private ContentContent mDanceContent, mDanceTeamContent;
	private TextView mHotDanceTv, mHotDanceTeamTv;
	private RelativeLayout mHotDanceBtn, mHotDanceTeamBtn, mHomeFavBtn, mHomeHisBtn;
	private ImageView  mRecomTcodeIv;
	private LoadStatusView mStatusView;
	
	/**
	 * Message 999 is sent only after mContentTypes has been set, so index 0 is read without a
	 * check. A no-argument Handler uses the looper of the thread that creates the fragment, so the
	 * tasks and title updates run there, whatever thread the network callback uses.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 999) {
				loadData();
				mHotDanceTv.setText(mContentTypes.get(0).title);
				// With a single content type the dance-team title stays as it is.
				if (mContentTypes.size() > 1) {
					mHotDanceTeamTv.setText(mContentTypes.get(1).title);
				}
			}
		}
	};

	public static HomeFragment getInstance() {
		return new HomeFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		mHomeFavBtn = (RelativeLayout) view.findViewById(R.id.my_fav_tv);
		mHomeHisBtn = (RelativeLayout) view.findViewById(R.id.my_his_tv);
		mHotDanceTv = (TextView) view.findViewById(R.id.hot_dance_tv);
		mHotDanceBtn = (RelativeLayout) view.findViewById(R.id.hot_dance_btn);
		mHotDanceTeamTv = (TextView) view.findViewById(R.id.hot_dance_team_tv);
		mHotDanceTeamBtn = (RelativeLayout) view.findViewById(R.id.hot_dance_team_btn);
		mRecomTcodeIv = (ImageView) view.findViewById(R.id.recom_tcode_iv);
		
		mHotDanceLv = (ScrollOverListView) view.findViewById(R.id.hot_dance_list);
		mHotDanceTeamLv = (ScrollOverListView) view.findViewById(R.id.hot_dance_team_list);
		
		mStatusView = (LoadStatusView)view.findViewById(R.id.lsv_context);
		
		// The dance list and the dance-team list each get their own adapter, and the parse methods
		// append to one or the other.
		mDanceAdapter = new ContentAdapter(mContext);
		mDanceAdapter.setAbsView(mHotDanceLv);
		mHotDanceLv.setAdapter(mDanceAdapter);
		mDanceTeamAdapter = new ContentAdapter(mContext);
		mDanceTeamAdapter.setAbsView(mHotDanceTeamLv);
		mHotDanceTeamLv.setAdapter(mDanceTeamAdapter);
		
		// Must follow the findViewById calls, because loadContentType sets mStatusView to loading
		// at once and its callback writes to the status view.
		loadContentType();
		registListener();
		registViewNextFocus();
		
		return view;
	}
	
	private void registListener() {
		mHotDanceLv.setOnPullDownListener(this);
		mHotDanceTeamLv.setOnPullDownListener(this);
		mHotDanceLv.setOnItemClickListener(this);
		mStatusView.setLoadErrorListener(this);
		mHotDanceTeamLv.setOnItemClickListener(this);
		mHomeFavBtn.setOnClickListener(this);
		mHomeHisBtn.setOnClickListener(this);
		mHotDanceBtn.setOnClickListener(this);
		mHotDanceTeamBtn.setOnClickListener(this);
	}
	
	/**
	 * Wires D-pad focus between the favorite and history buttons, the two title buttons and the
	 * two lists; moving up from the favorite and title buttons goes to R.id.rb_home.
	 */
	private void registViewNextFocus() {
		//focus
		mHomeHisBtn.setNextFocusDownId(0);
		mHomeHisBtn.setNextFocusLeftId(0);
		mHomeHisBtn.setNextFocusRightId(mHotDanceBtn.getId());
		
		mHomeFavBtn.setNextFocusLeftId(0);
		mHomeFavBtn.setNextFocusUpId(R.id.rb_home);
		mHomeFavBtn.setNextFocusRightId(mHotDanceBtn.getId());
		
		mHotDanceBtn.setNextFocusUpId(R.id.rb_home);
		mHotDanceBtn.setNextFocusLeftId(mHomeFavBtn.getId());
		mHotDanceBtn.setNextFocusRightId(mHotDanceTeamBtn.getId());
		mHotDanceBtn.setNextFocusDownId(mHotDanceLv.getId());
		
		mHotDanceTeamBtn.setNextFocusUpId(R.id.rb_home);
		mHotDanceTeamBtn.setNextFocusLeftId(mHotDanceBtn.getId());
		mHotDanceTeamBtn.setNextFocusDownId(mHotDanceTeamLv.getId());
		
		mHotDanceLv.setNextFocusLeftId(mHomeFavBtn.getId());
		mHotDanceLv.setNextFocusRightId(mHotDanceTeamBtn.getId());
		mHotDanceLv.setNextFocusUpId(mHotDanceBtn.getId());
		
		mHotDanceTeamLv.setNextFocusLeftId(mHotDanceBtn.getId());
		mHotDanceTeamLv.setNextFocusUpId(mHotDanceTeamBtn.getId());
	}

	@Override
	public void onFragmentResume() {
	}

	@Override
	public void onFragmentPause() {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Positions count the list's header rows, so the header count is subtracted; with one
			// header, position 3 opens the item at index 2. A failing lookup is caught and logged,
			// so the click does nothing.
			if(parent == mHotDanceLv) {
				PreViewActivity.invoke(mContext, mDanceAdapter.getList().get(position - mHotDanceLv.getHeaderViewsCount()).value, mContentTypes.get(0).tid);
			}else if(parent == mHotDanceTeamLv){
				PreViewActivity.invoke(mContext, mDanceTeamAdapter.getList().get(position - mHotDanceTeamLv.getHeaderViewsCount()).value, mContentTypes.get(1).tid);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}	
	}

	@Override
	public void onClick(View v) {
		if(v == mHomeFavBtn) {
			FavoriteActivity.invoke(mContext);
		}else if(v == mHomeHisBtn) {
			HistoryActivity.invoke(mContext);
		}else if(v == mHotDanceBtn) {
			// Both buttons stay inert until the content types have arrived, the dance-team one
			// until a second type has.
			if(!CommonUtil.isEmpty(mContentTypes)) {
				ContentFilterActivity.invoke(mContext, mContentTypes.get(0));
			}
		}else if(v == mHotDanceTeamBtn) {
			if(mContentTypes != null && mContentTypes.size() > 1) {
				ContentFilterActivity.invoke(mContext, mContentTypes.get(1));
			}
		}		
	}
	
	@Override
	public void onError() {
		// Retrying starts again from the tab request, which first puts the status view back to
		// loading.
		loadContentType();
	}

	@Override
	public void onRefresh(View listView) {
	}

	@Override
	public void onMore(View listView) {
		LogUtil.d("--------------- onMore " + (listView == mHotDanceLv));
		// Each list asks for its next page with its own type: index 0 for the dance list, index 1
		// for the dance-team list.
		if(listView == mHotDanceLv) {
			new RequestDataTask().execute(mContentTypes.get(0));
		}else if(listView == mHotDanceTeamLv){
			new RequestDataTask().execute(mContentTypes.get(1));
		}
	}
	
	private void loadContentType() {
		ParamBuilder pb = new ParamBuilder();
		mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		// If the status is not 200, the body is empty, or "datas" is missing or empty, the status
		// view shows empty when connected and a network error otherwise.
		ServiceManager.getNetworkService().get(WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.HOTS_TABS), new RequestListener(){
			@Override
			public void onComplete(int status, String response) {
				if(status == 200 && !StringUtil.isNull(response)) {
					Map<String, List<ContentType>> map = JsonUtil.fromJson(response, new TypeToken<Map<String, List<ContentType>>>(){}.getType());
					if(map != null && !CommonUtil.isEmpty(map.get("datas"))) {
						mContentTypes = map.get("datas");
						mHandler.sendEmptyMessage(999);
					}else {
						mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
					}
				}else {
					mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
				}
			}
		});
	}
	
	private void loadData() {
		// One task per type, in list order. Responses are routed by index, so with three types,
		// types 1 and 2 both feed the dance-team list.
		for (ContentType ct : mContentTypes) {
			new RequestDataTask().execute(ct);
		}
	}
	
	/**
	 * Builds the page request for the type passed to execute and handles its response. The type is
	 * kept in mContentType so onDataResponse can route the body, and a new instance is made for
	 * every request.
	 */
	class RequestDataTask extends DataLoader<ContentType> {
		private ContentType mContentType;
		
		@Override
		public String getRequestUrl(ContentType... types) {
			mContentType = types[0];
			ParamBuilder pb = new ParamBuilder();
			pb.append("tab", mContentType.tid);
			// Page size.
			pb.append("size", 20);
			// start is the previous page's last_post for that list, or "0" before any page has
			// parsed. Index 0 reads mDanceContent and any other index reads mDanceTeamContent,
			// matching the routing in onDataResponse.
			pb.append("start", mContentTypes.indexOf(mContentType) == 0 ? (mDanceContent == null ? "0" : mDanceContent.last_post) : (mDanceTeamContent == null ? "0" : mDanceTeamContent.last_post));
			return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.HOTS_TAB_VALUES);
		}

		@Override
		public void onDataResponse(String json) {
			// Completion is set before parsing. loadDataAble may then replace it with empty or
			// network error when the page has no rows and neither list has any.
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			if(mContentTypes.indexOf(mContentType) == 0) {
				parseDance(json);
			}else{
				parseDanceTeam(json);
			}
		}
		
		private void parseDance(String json) {
			// Overwritten even when the page is empty or fails to parse; in the parse-failure case
			// it becomes null, so the next start for this list goes back to "0".
			mDanceContent = JsonUtil.fromJson(json, ContentContent.class);
			if(loadDataAble(mDanceContent)){
				mDanceAdapter.addAll(mDanceContent.datas);
				mDanceAdapter.notifyDataSetChanged();
				// Jumps to the first new row: with 20 rows already shown and 20 added, the count
				// is 40 and the selection is 40 - 20 = 20.
				mHotDanceLv.setSelection(mDanceAdapter.getCount()-mDanceContent.datas.size());
				mHotDanceLv.loadMoreComplete();
				mHotDanceLv.setShowFooter();
			}else{
				// An empty or unparsed page hides the footer; a page with rows shows it again.
				mHotDanceLv.setHideFooter();
			}
		}
		
		private void parseDanceTeam(String json) {
			// Same steps as parseDance, applied to the dance-team field, adapter and list.
			mDanceTeamContent = JsonUtil.fromJson(json, ContentContent.class);
			if(loadDataAble(mDanceTeamContent)) {
				mDanceTeamAdapter.addAll(mDanceTeamContent.datas);
				mDanceTeamAdapter.notifyDataSetChanged();
				mHotDanceTeamLv.setSelection(mDanceTeamAdapter.getCount()-mDanceTeamContent.datas.size());
				mHotDanceTeamLv.loadMoreComplete();
				mHotDanceTeamLv.setShowFooter();
			}else{
				mHotDanceTeamLv.setHideFooter();
			}
		}
		
		/**
		 * Returns false for a null page or one without datas. In that case a toast says nothing
		 * more came if either list already has rows; otherwise the status view shows empty or
		 * network error, depending on connectivity. Both adapters are counted, so an empty first
		 * page for one list only toasts when the other list has already loaded.
		 */
		private boolean loadDataAble(ContentContent contentContent) {
			boolean flag = true;
			if(contentContent == null || CommonUtil.isEmpty(contentContent.datas)){
				flag = false;
				if(mDanceTeamAdapter.getCount() > 0 || mDanceAdapter.getCount()>0){
					CommonUtil.showToast(mContext, R.string.load_more_empty_tip, Toast.LENGTH_SHORT);
				}else {
					mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
				}
			}
			return flag;
		}
		
	}

}
