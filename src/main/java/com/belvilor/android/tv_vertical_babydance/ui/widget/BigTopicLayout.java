/*
 * Shows one category of a TV-remote-driven vertical list at a time, taken from a 1-based position
 * map where keys 1–3 hold fixed local entries (favorites, history, my channel) and server
 * categories are appended after them when the hot-topics response arrives. Left and right keys
 * move the position with wrap-around and rebuild the list. Up and down keys restyle the focused
 * row, and once the move completes they tell the manager fragment what to show beside the list.
 * Confirm plays, opens management or opens the collection view. Each list starts with synthetic
 * action rows, so play indexes are shifted by one or two. Most actions need a fragment passed to
 * setManagerFragment, and server child lists are cached per parent cid until clearTopicMap.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.net.NetworkService;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.components.Keeper;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.TopicContent;
import com.belvilor.android.tv_vertical_babydance.ui.FavoriteActivity;
import com.belvilor.android.tv_vertical_babydance.ui.MainActivity;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.FavorManagerVideoAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.HisManagerVideoAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.TopicAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.fragments.ManagerTopicFragment;
import com.belvilor.android.tv_vertical_babydance.ui.widget.roundimage.CircularImage;
import com.belvilor.android.tv_vertical_babydance.utils.TopicLike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每个页面的分类展现
 * 
 */
public class BigTopicLayout extends RelativeLayout implements ScrollListView.OnKeyChangedListener {

	private TextView mTopicTitleTv;
	private ScrollListView mBigTopicListView;
	private TopicAdapter mBigTopicAdapter;

	/**
	 * mCurrentTitleTopic is the category whose title is shown; mCurrentBigTopic is the row last
	 * selected in a topic list and stays unchanged when a new position is out of range.
	 */
	private Topic mCurrentTitleTopic,mCurrentBigTopic;

	/**
	 * Rows of the topic adapter; loadTopicData replaces it with a new list and setTopicListManager
	 * and notifyTopicList fill it.
	 */
	private List<Topic> mCurrentTopicList;

	private Context mContext;
	private TopicContent mTitleTopicContent,mBigTopicContent;
	/**
	 * Category position to topic: 1–3 are fixed, server topics go at size()+1, so keys stay
	 * contiguous and size() is the highest key.
	 */
	private Map<Integer,Topic> mTopicMap;
	/**
	 * Child lists of server categories keyed by parent cid; only non-empty responses are stored,
	 * so an empty or failed load is retried on the next visit.
	 */
	private Map<String,List<Topic>> mTopicListMap = new HashMap<String, List<Topic>>();
	/**
	 * Starts at 3, so the first category shown is my channel.
	 */
	private int mCurrentTopicPosition = 3;
	private RelativeLayout mLayoutBg;
	/**
	 * True while a child-list request is in flight; key-driven category switching is refused
	 * during that time, so the cid used in the callback still matches the request.
	 */
	private boolean isLoadingTopic;
	/**我的收藏*/
	private static final String MY_FAVOR = "my_favor";
	/**我的历史*/
	private static final String MY_HISTORY = "my_history";
	/**我的频道*/
	private static final String MY_CHANNEL = "my_channel";
	
	/**添加频道*/
	public static final String ADD_CHANNEL = "add_channel";
	
	/**搜罗视频*/
	public static final String SCAN_VIDEO = "scan_video";
	/**趣单合集*/
	public static final String QUDAN_HEJI = "qudan_heji";
	/**清空历史*/
	public static final String CLEAR_HISTORY = "clear_history";
	/**管理收藏*/
	public static final String MANAGER_FAVOR = "manager_favor";
	
	private FavorManagerVideoAdapter mFavorVideoAdapter;
	private HisManagerVideoAdapter mHistoryVideoAdapter;
	private List<FavVideo> mFavorVideoList;
	private List<HisVideo> mHistoryVideoList;
	
	/**
	 * Written both by the blocking online fetch in getLikeTopic and by the local DAO read in
	 * setTopicListManager.
	 */
	private List<Topic> mChannelTopicList;  //自定义频道中的频道
	/**
	 * Limits the online liked-topic fetch to the first time my channel is built.
	 */
	private boolean isFirstLoadMyChannel = true;//是否第一次加载我的频道数据
	private FavVideo mCurrentFavorVideo;
	private HisVideo mCurrentHisVideo;
	private ManagerTopicFragment managerTopicFragment;
	/**
	 * Codes for setTopicListManager that choose which data source and which leading action rows a
	 * list gets.
	 */
	public static final int MANAGER_MY_CHANNEL = 1;
	public static final int MANAGER_MY_FAVOR = 2;
	public static final int MANAGER_MY_HISTORY = 3;
	public static final int MANAGER_MY_TOPIC_CATEGORY = 4;
	
	
	public BigTopicLayout(Context context) {
		super(context);
		init(context);
	}
	
	public BigTopicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Order matters: the fixed map entries and the views must exist before initTopicTitle reads
	 * the map, and the adapters must exist before loadTopicData binds them; the category request
	 * finishes later, on its own schedule.
	 */
	private void init(Context context) {
		mContext = context;
		initTopicMap();
		LayoutInflater.from(mContext).inflate(R.layout.include_big_topic_layout, this);
		mBigTopicListView = (ScrollListView)findViewById(R.id.list_big_topic);
		mTopicTitleTv = (TextView)findViewById(R.id.tv_topic_title);
		mLayoutBg = (RelativeLayout)findViewById(R.id.rlayout_big_topic_bg);
		if(mCurrentTopicList == null){
			mCurrentTopicList = new ArrayList<Topic>();
		}
		initTopicCategory();
		initAdapter();
		initTopicTitle();
	}
	
	/**
	 * 获取头部分类的tabView
	 * 
	 */
	private void initTopicCategory() {
		ParamBuilder pb = new ParamBuilder();
		// The callback appends the server topics after the fixed keys, so the first one becomes
		// position 4; until it arrives, moving past position 3 wraps straight back to 1.
		NetworkService.getInstance().get(WaquAPI.parseGetUrl(pb.getParamList(),"http://api.example/v3/topic/hotTopics.json"),new RequestListener() {
			@Override
			public void onComplete(int status, String response) {
				if (status == 200 && !StringUtil.isNull(response)){
					mTitleTopicContent = JsonUtil.fromJson(response, TopicContent.class);
					if (mTitleTopicContent != null){
						if(!CommonUtil.isEmpty(mTitleTopicContent.topics)){
							addTopicMapData(mTitleTopicContent.topics);
						}
					}
					//缓存topic
					if (mTitleTopicContent != null){
						if(!CommonUtil.isEmpty(mTitleTopicContent.topics)){
							// The same topic list is also persisted through Keeper.
							Keeper.saveTopic(mTitleTopicContent.topics,false);
						}
					}
				}
			}
		});
	}
	
	/**
	 * 设置管理分类的fragment
	 */
	public void setManagerFragment(ManagerTopicFragment fragment) {
		managerTopicFragment = fragment;
	}
	
	/**
	 * 视频聚合播放的来源参数：我的频道为pme，其他分类为tnsc
	 * @return
	 */
	public String getCurrentRefer(){
		// Favorites and history also report tnsc; only my channel reports pme.
		if(MY_CHANNEL.equals(mCurrentTitleTopic.cid)){
			return "pme";
		}else{
			return "tnsc";
		}
	}

	
	/**
	 * 创建头部的Tab
	 */
	private void initTopicTitle() {
		// A position without a map entry leaves the title and the list unchanged, because
		// loadTopicData does nothing for a null topic.
		mCurrentTitleTopic = mTopicMap.get(mCurrentTopicPosition);
		if(mCurrentTitleTopic != null){
			mTopicTitleTv.setText(mCurrentTitleTopic.name);
		}
		loadTopicData(false);
	}
	
	/**
	 * 加载分类视频列表数据
	 */
	private void loadTopicData(boolean isUpdateData) {
		// isUpdateData true means a refresh of the current category, so the page-show analytics
		// event is skipped.
		if (mCurrentTitleTopic != null){
			mBigTopicListView.initScrollListView();
			if(MY_CHANNEL.equals(mCurrentTitleTopic.cid)){
				// A fresh list is needed first because setTopicListManager appends the action rows
				// to mCurrentTopicList.
				mCurrentTopicList = new ArrayList<Topic>();
				setTopicListManager(MANAGER_MY_CHANNEL);
				mBigTopicAdapter.setDataList(mCurrentTopicList);
				mBigTopicListView.setAdapter(mBigTopicAdapter);
				cashPlayListTopicData();
				if(!isUpdateData){
					Analytics.getInstance().event("ps", "refer:pme");
				}
			}else if(MY_FAVOR.equals(mCurrentTitleTopic.cid)){
				if(mFavorVideoList == null){
					mFavorVideoList = new ArrayList<FavVideo>();
				}
				// setTopicListManager then replaces mFavorVideoList with the DAO result plus the
				// manage row, and that new list is what the adapter receives.
				mFavorVideoList.clear();
				setTopicListManager(MANAGER_MY_FAVOR);
				mFavorVideoAdapter.setDataList(mFavorVideoList);
				mBigTopicListView.setAdapter(mFavorVideoAdapter);
				if(!isUpdateData){
					Analytics.getInstance().event("ps", "refer:pmyv");
				}
			}else if(MY_HISTORY.equals(mCurrentTitleTopic.cid)){
				if(mHistoryVideoList == null){
					mHistoryVideoList = new ArrayList<HisVideo>();
				}
				// As with favorites, the list bound on the next line is the new one built by
				// setTopicListManager.
				mHistoryVideoList.clear();
				setTopicListManager(MANAGER_MY_HISTORY);
				mHistoryVideoAdapter.setDataList(mHistoryVideoList);
				mBigTopicListView.setAdapter(mHistoryVideoAdapter);
				if(!isUpdateData){
					Analytics.getInstance().event("ps", "refer:phis");
				}
			}else{
				// Playlist data is cached for this cid before the rows are rebuilt; the children
				// are then appended by loadTopicById, from the cache or asynchronously.
				cashPlayListTopicData();
				mCurrentTopicList = new ArrayList<Topic>();
				setTopicListManager(MANAGER_MY_TOPIC_CATEGORY);
				mBigTopicAdapter.setDataList(mCurrentTopicList);
				mBigTopicListView.setAdapter(mBigTopicAdapter);
				loadTopicById();
				if(!isUpdateData){
					Analytics.getInstance().event("ps", "refer:tnsc" , "info:" + (mCurrentTitleTopic != null ? mCurrentTitleTopic.cid : ""));
				}
			}
		}
	}
	
	/**
	 * 获取当前分类下的内容，已缓存时直接使用缓存
	 */
	private void loadTopicById() {
		// A cache hit needs a non-empty stored list for this cid; otherwise the list is fetched,
		// or a toast is shown when offline and the list keeps only its collection row.
		if(mCurrentTitleTopic != null && !StringUtil.isNull(mCurrentTitleTopic.cid) && mTopicListMap.containsKey(mCurrentTitleTopic.cid) && !CommonUtil.isEmpty(mTopicListMap.get(mCurrentTitleTopic.cid))){
			notifyTopicList(mTopicListMap.get(mCurrentTitleTopic.cid));
		}else{
			if(!NetworkUtil.isConnected(mContext)){
				CommonUtil.showToast(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_SHORT);
			}else{
				isLoadingTopic = true;
				ParamBuilder pb = new ParamBuilder();
				pb.append("parent", mCurrentTitleTopic == null ? "":mCurrentTitleTopic.cid);
				LogUtil.d("---url = " + WaquAPI.parseGetUrl(pb.getParamList(),"http://api.example/v3/topic/hotTopics.json"));
				NetworkService.getInstance().get(WaquAPI.parseGetUrl(pb.getParamList(),"http://api.example/v3/topic/hotTopics.json"),new RequestListener() {
					@Override
					public void onComplete(int status, String response) {
						// Cleared before the status check, so a failed request also allows
						// switching again.
						isLoadingTopic = false;
						if (status == 200 && !StringUtil.isNull(response)){
							mBigTopicContent = JsonUtil.fromJson(response, TopicContent.class);
							if (mBigTopicContent != null && !CommonUtil.isEmpty(mBigTopicContent.topics)){
								// Cached under the cid current when the response arrives, which
								// matches the request because switching is blocked while
								// isLoadingTopic is set.
								mTopicListMap.put(mCurrentTitleTopic.cid, mBigTopicContent.topics);
								notifyTopicList(mBigTopicContent.topics);
							}else{
								// An empty or unparsable body only shows a tip, and nothing is
								// cached.
								CommonUtil.showToast(mContext, mContext.getString(R.string.load_empty_tip), Toast.LENGTH_SHORT);
							}
							//缓存topic
							if (mBigTopicContent != null){
								if(!CommonUtil.isEmpty(mBigTopicContent.topics)){
									Keeper.saveTopic(mBigTopicContent.topics,false);
								}
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * 通知当前视频列表
	 */
	private void notifyTopicList(List<Topic> topicList) {
		// Appends after the rows setTopicListManager already added; e.g. 5 children after the
		// collection row give 6 rows.
		mCurrentTopicList.addAll(topicList);
		mBigTopicAdapter.setDataList(mCurrentTopicList);
		mBigTopicListView.setAdapter(mBigTopicAdapter);
	}
	
	
	/**
	 * 设置下一个频道的视频列表
	 */
	public void setNextTopic(){
		//数据加载中，不能切换频道快捷键
		if(isLoadingTopic){
			CommonUtil.showToast(mContext, mContext.getString(R.string.load_data_tip), Toast.LENGTH_SHORT);
		//分类选择频道范围时
		}else if(managerTopicFragment ==null || managerTopicFragment.getTopicStatus() == ManagerTopicFragment.BIG_TOPIC_SHOW_STATUS){
			mBigTopicListView.scrollTo(0, 0);
			// Wraps at the highest key; e.g. with 3 fixed and 5 server topics, next from 8 goes to
			// 1.
			if(mCurrentTopicPosition == mTopicMap.size()){
				mCurrentTopicPosition = 1;
			}else{
				mCurrentTopicPosition ++;
			}
			initTopicTitle();
		}
	}
	
	/**
	 * 设置前一个频道的视频列表
	 */
	public void setPreTopic(){
	 
		//数据加载中，不能切换频道快捷键
		if(isLoadingTopic){
			CommonUtil.showToast(mContext, mContext.getString(R.string.load_data_tip), Toast.LENGTH_SHORT);
		}else if(!isLoadingTopic){
			mBigTopicListView.scrollTo(0, 0);
			// Wraps from 1 to the highest key, e.g. 8 with five server topics.
			if(mCurrentTopicPosition == 1){
				mCurrentTopicPosition = mTopicMap.size();
			}else{
				mCurrentTopicPosition --;
			}
			initTopicTitle();
		}
	}
	
	/**
	 * 添加
	 */
	private void addTopicMapData(List<Topic> mtopicList) {
		if(mTopicMap == null){
			mTopicMap = new HashMap<Integer, Topic>();
		}
		// Keys continue from the current size, so a call with four topics after the fixed three
		// fills keys 4–7.
		if(mTitleTopicContent != null && mtopicList.size() > 0){
			int size = mtopicList.size();
			for(int i = 0;i< size ; i++){
				mTopicMap.put(mTopicMap.size() + 1, mtopicList.get(i));
			}
		}
	}
	
	/**
	 * 1.我的收藏 2.观看历史  3.我的频道
	 */
	private void initTopicMap(){
		// The fixed entries take keys 1–3 first so server topics always start at 4.
		if(mTopicMap == null){
			mTopicMap = new HashMap<Integer, Topic>();
		}
		//第一个固定显示我的收藏
		Topic mTopic = new Topic();
		mTopic.cid = MY_FAVOR;
		mTopic.name = "我的收藏";
		mTopicMap.put(1, mTopic);
		
		Topic mTopic1 = new Topic();
		mTopic1.cid = MY_HISTORY;
		mTopic1.name = "观看历史";
		mTopicMap.put(2, mTopic1);
		
		Topic mTopic2 = new Topic();
		mTopic2.cid = MY_CHANNEL;
		mTopic2.name = "我的频道";
		mTopicMap.put(3, mTopic2);
	}
	
	/**
	 * 根据分类的不同设置列表顶部管理的分类的对象
	 */
	public void setTopicListManager(int statusCode){
		// Clears the shared topic rows in every case; for favorites and history they stay empty,
		// since those lists are kept elsewhere.
		if(!CommonUtil.isEmpty(mCurrentTopicList)){
			mCurrentTopicList.clear();
		}
		Topic mTopic = new Topic();
		switch (statusCode) {
		case MANAGER_MY_CHANNEL:
			//我的频道
			mTopic.cid = ADD_CHANNEL;
			mTopic.name = "添加频道";
			mCurrentTopicList.add(mTopic);
			Topic mTopic1 = new Topic();
			mTopic1.cid = QUDAN_HEJI;
			mTopic1.name = "趣单合集";
			mCurrentTopicList.add(mTopic1);
			// getLikeTopic blocks on its own thread, and the value it stores is then overwritten
			// by the local liked-topic read below.
			if(isFirstLoadMyChannel){
				getLikeTopic();
				isFirstLoadMyChannel = false;
			}
			mChannelTopicList = DaoManager.getDao(TopicDao.class).getLikedTopics();
			if(!CommonUtil.isEmpty(mChannelTopicList)){
				mCurrentTopicList.addAll(mChannelTopicList);
			}
			
			break;
		case MANAGER_MY_FAVOR:
			// The manage row is inserted at index 0, so stored favorite i sits at row i+1.
			mFavorVideoList = DaoManager.getDao(FavVideoDao.class).getVideosForTitleLike("");
			FavVideo favVideo = new FavVideo();
			favVideo.wid = MANAGER_FAVOR;
			favVideo.title = "管理收藏";
			mFavorVideoList.add(0, favVideo);
			break;
		case MANAGER_MY_HISTORY:
			mHistoryVideoList = DaoManager.getDao(HisVideoDao.class).getVideos();
			// Caps history at 30 entries, e.g. 45 stored become 30, then 31 rows with the clear
			// row at index 0.
			if(!CommonUtil.isEmpty(mHistoryVideoList) && mHistoryVideoList.size() >= 30){
				mHistoryVideoList = mHistoryVideoList.subList(0, 30);
			}
			HisVideo hisVideo = new HisVideo();
			hisVideo.wid = CLEAR_HISTORY;
			hisVideo.title = "清除历史";
			mHistoryVideoList.add(0, hisVideo);
			break;
		case MANAGER_MY_TOPIC_CATEGORY:
			//趣单合集
			mTopic1 = new Topic();
			mTopic1.cid = QUDAN_HEJI;
			mTopic1.name = "趣单合集";
			mCurrentTopicList.add(mTopic1);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 获取我的频道栏目列表
	 */
	private List<Topic> getLikeTopic() {
		try{
			// The thread is joined at once, so the caller waits for the online fetch; any
			// exception is logged and the field's current value is returned.
			Thread thread = new Thread(new Runnable() {
			public void run() {
					mChannelTopicList = TopicLike.getOnlineLikedTopics();
				}
			});
			thread.start();
			thread.join();
		}catch(Exception e){
			LogUtil.e(e);
		}
		return mChannelTopicList;
	}
	
	/**
	 * Rebuilds only favorites or my channel, passing true so no analytics event is sent.
	 */
	public void updateShowVideoList() {
		if(mCurrentTitleTopic != null && (MY_FAVOR.equals(mCurrentTitleTopic.cid) || MY_CHANNEL.equals(mCurrentTitleTopic.cid))){
			loadTopicData(true);
		}
	}
	
	/**
	 * 创建适配器
	 */
	private void initAdapter() {
		mFavorVideoAdapter = new FavorManagerVideoAdapter(mContext);
		mHistoryVideoAdapter = new HisManagerVideoAdapter(mContext);
		mBigTopicAdapter = new TopicAdapter(mContext);
		mBigTopicListView.setOnKeyChangedListener(this);
		// The background layout is hidden while the list has focus and shown again when it loses
		// focus.
		mBigTopicListView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mLayoutBg.setVisibility(View.GONE);
				}else{
					mLayoutBg.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * 通知各自adpater的刷新
	 * @param prePosition
	 * @param currentPosition
	 */
	private void notifyItemAdapter(int prePosition,int currentPosition){
		// Restyling happens only while the list has focus.
		if(mBigTopicListView.isFocused()){
			if(MY_FAVOR.equals(mCurrentTitleTopic.cid)){
				notifyFavorVideo(prePosition, currentPosition);
			}else if(MY_HISTORY.equals(mCurrentTitleTopic.cid)){
				notifyHisVideo(prePosition, currentPosition);
			}else{
				if (mBigTopicAdapter != null && mBigTopicAdapter.getCount() != 0){
					// For topic lists, mCurrentBigTopic is updated first, then the current row
					// gets 40px white text with its image visible, the previous row 25px
					// milk_light text with its image hidden, and all other rows are left as they
					// are.
					setCurrentBigTopic(currentPosition);
					int size = mBigTopicAdapter.getCount();
					for(int i = 0 ; i < size ; i++){
						TextView titleTv = (TextView)mBigTopicListView.getItemView(i).findViewById(R.id.content_title);
						CircularImage topicImg = (CircularImage)mBigTopicListView.getItemView(i).findViewById(R.id.img_big_topic);
						if(titleTv != null &&  topicImg!= null){
							if(i == currentPosition){
								titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,40);
								titleTv.setTextColor(mContext.getResources().getColor(R.color.white));
								topicImg.setVisibility(View.VISIBLE);
							}else if(i == prePosition){
								titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,25);
								titleTv.setTextColor(mContext.getResources().getColor(R.color.milk_light));
								topicImg.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			}
		}
	}
	
	
	private void notifyFavorVideo(int prePosition,int currentPosition){
		setCurrentFavorVideo(currentPosition);
		notifyVideoTitleView(prePosition, currentPosition);
		
	}
	
	private void notifyHisVideo(int prePosition,int currentPosition){
		setCurrentHisVideo(currentPosition);
		notifyVideoTitleView(prePosition, currentPosition);
	}
	
	/**
	 * 高亮当前焦点视频标题，恢复前一个视频标题样式
	 * @param prePosition
	 * @param currentPosition
	 */
	private void notifyVideoTitleView(int prePosition,int currentPosition){
		// Video rows only restyle their title; they have no image to toggle.
		TextView titleTv = (TextView)mBigTopicListView.getItemView(currentPosition).findViewById(R.id.content_title);
		if(titleTv != null){
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,40);
			titleTv.setTextColor(mContext.getResources().getColor(R.color.white));
			
			TextView titleTv1 = (TextView)mBigTopicListView.getItemView(prePosition).findViewById(R.id.content_title);
			titleTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,25);
			titleTv1.setTextColor(mContext.getResources().getColor(R.color.milk_light));
		}
	}

	/**
	 * 当前焦点item收藏视频对象
	 */
	private void setCurrentFavorVideo(int currentPosition) {
		if(!CommonUtil.isEmpty(mFavorVideoList)){
			mCurrentFavorVideo = mFavorVideoList.get(currentPosition);
		}
	}
	
	/**
	 * 当前焦点item历史视频对象
	 */
	private void setCurrentHisVideo(int currentPosition) {
		if(!CommonUtil.isEmpty(mHistoryVideoList)){
			mCurrentHisVideo = mHistoryVideoList.get(currentPosition);
		}
	}
	
	
	/**
	 * 当前焦点item切换的对象
	 * @param currentPosition
	 */
	private void setCurrentBigTopic(int currentPosition){
		// Keeps the previous selection when the position is past the adapter's list.
		if (mBigTopicAdapter != null && !CommonUtil.isEmpty(mBigTopicAdapter.getList()) 
				&& currentPosition < mBigTopicAdapter.getList().size()){
			mCurrentBigTopic = mBigTopicAdapter.getList().get(currentPosition);
		}
	}
	
	
	private void showAddTopicLayout(){
		if(managerTopicFragment != null){
			managerTopicFragment.showAddTopicLayout();
		}
	}
	
	
	private void showChildLayout(){
		if(managerTopicFragment != null){
			managerTopicFragment.showChildTopicLayout(mCurrentBigTopic);
		}
	}
	
	
	private void showScanVideoLayout(){
		if(managerTopicFragment != null){
			managerTopicFragment.showScanVideoLayout();
		}
	}
	
	/**
	 * 显示保存的播单内容
	 */
	private void showPLayListLayout() {
		if(mCurrentTitleTopic != null && managerTopicFragment !=null){
			if(MY_CHANNEL.equals(mCurrentTitleTopic.cid)){
				// For my channel the collection view gets all liked cids joined by commas; with
				// none liked, a toast is shown instead.
				String topicIds = getMyChannelTopicIds();
				if(StringUtil.isNull(topicIds)){
					CommonUtil.showToast(mContext, "暂时没有趣单", Toast.LENGTH_SHORT);
				}else{
					managerTopicFragment.showPlayListLayout(topicIds);
				}
				Analytics.getInstance().event("btncli", "refer:pme","info:pl_total","cid:");
			}else{
				managerTopicFragment.showPlayListLayout(mCurrentTitleTopic.cid);
				Analytics.getInstance().event("btncli", "refer:tnsc" ,"info:pl_total","cid:" + mCurrentTitleTopic.cid);
			}
		}
	}
	
	
	private void cashPlayListTopicData(){
		if(mCurrentTitleTopic != null && managerTopicFragment != null){
			if(MY_CHANNEL.equals(mCurrentTitleTopic.cid)){
				String topicIds = getMyChannelTopicIds();
				managerTopicFragment.cashPlayListTopicData(topicIds);
			}else{
				managerTopicFragment.cashPlayListTopicData(mCurrentTitleTopic.cid);
			}
		}
	}
	
	
	/**
	 * Joins liked cids with commas, e.g. a, b, c gives "a,b,c", one gives "a", none gives an empty
	 * string.
	 */
	private  String getMyChannelTopicIds(){
		StringBuffer topicIds = new StringBuffer("");
		List<Topic> mList = DaoManager.getDao(TopicDao.class).getLikedTopics();
		if(CommonUtil.isEmpty(mList)){
			return topicIds.toString();
		}else if(mList.size() == 1){
			return mList.get(0).cid;
		}else{
			int length = mList.size();
			for(int i=0;i< length ;i++){
				if(i==0){
					topicIds.append(mList.get(i).cid);
				}else{
					topicIds.append(",").append(mList.get(i).cid);
				}
			}
		}
		return topicIds.toString();
	}
	
	/**
	 * 通知各自列表上下键切换之后的回调
	 */
	private void notifyChildTopic(){
		// Runs after an up/down move completes: add-channel and collection rows reset the fragment
		// view, scan-video shows the scan view, and any other topic shows its children.
		if(!MY_HISTORY.equals(mCurrentTitleTopic.cid) && !MY_FAVOR.equals(mCurrentTitleTopic.cid) && mBigTopicListView.isFocused()){
			if(mCurrentBigTopic != null){
				 if(ADD_CHANNEL.equals(mCurrentBigTopic.cid)){
					if(managerTopicFragment != null){
						managerTopicFragment.initTopicView();
					}
				}else if(SCAN_VIDEO.equals(mCurrentBigTopic.cid)){
					showScanVideoLayout();
				}else if(QUDAN_HEJI.equals(mCurrentBigTopic.cid)){
					if(managerTopicFragment != null){
						managerTopicFragment.initTopicView();
					}
				}else{
					showChildLayout();
				}
			}
		}
	}
	
	/**
	 * 播放视频列表
	 */
	private void  playTopicVideo(int currentPosition){
		//我的频道
		if(MY_CHANNEL.equals(mCurrentTitleTopic.cid)){
			if(!CommonUtil.isEmpty(mCurrentTopicList)){
				// Subtracts 2 for the add-channel and collection rows, since getPlayTopicList
				// returns only liked topics; e.g. row 2 plays index 0.
				managerTopicFragment.playTopicVideo(getPlayTopicList(),currentPosition - 2,"pme");
			}
		}else{
			//其他分类
			if(!CommonUtil.isEmpty(mCurrentTopicList)){
				// Only topics without children are played; subtracting 1 skips the collection row,
				// matching getPlayTopicList, e.g. row 3 plays index 2.
				Topic topic = mCurrentTopicList.get(currentPosition);
				if(topic != null && !topic.hasChildren && managerTopicFragment != null){
					managerTopicFragment.playTopicVideo(getPlayTopicList(),currentPosition - 1,"tnsc");
				}
			}
		}
	}
	
	/**
	 * 播放列表的视频
	 * @return
	 */
	private List<Topic> getPlayTopicList(){
		List<Topic> mList = null;
		if(MY_CHANNEL.equals(mCurrentTitleTopic.cid)){
			mList = DaoManager.getDao(TopicDao.class).getLikedTopics();
		}else{
			mList = new ArrayList<Topic>();
			if(!CommonUtil.isEmpty(mCurrentTopicList)){
				int size = mCurrentTopicList.size();
				// Starts at 1 to leave out the collection row at index 0.
				for(int i = 1; i< size;i++){
					mList.add(mCurrentTopicList.get(i));
				}
			}
		}
		return mList;
	}
	
	/**
	 * 清空历史弹框
	 */
	private void clearHistoryVideo() {
		// Checks the stored history rather than the displayed rows, so with no history a toast
		// appears instead of the dialog.
		List<HisVideo> mList = DaoManager.getDao(HisVideoDao.class).getVideos();
		if(CommonUtil.isEmpty(mList)){
			CommonUtil.showToast(mContext, "暂无历史记录，赶快去观看视频吧", Toast.LENGTH_SHORT);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("确认删除历史记录?");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					clearHistory();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}
	
	private void clearHistory() {
		DaoManager.getDao(HisVideoDao.class).deleteAll(HisVideo.class);
		// Reloads with isUpdateData true; the rebuilt list holds only the clear row.
		loadTopicData(true);
	}
	
	/**
	 * Emptying the cache makes the next visit to each server category fetch its children again.
	 */
	public void clearTopicMap(){
		if(mTopicListMap.size() > 0){
			mTopicListMap.clear();
		}
	}
	
	@Override
	public void onKeyLeftListener(int currentPosition) {
		if (mBigTopicListView.isFocused()){
			// When the fragment is in any state other than the big-topic one, left returns it to
			// its base view instead of switching category.
			if(managerTopicFragment !=null && managerTopicFragment.getTopicStatus() != ManagerTopicFragment.BIG_TOPIC_SHOW_STATUS){
				managerTopicFragment.initTopicView();
			}else{
				setPreTopic();
			}
		}
	}

	@Override
	public void onKeyRightListener(int currentPosition) {
		if (mBigTopicListView.isFocused()){
			setNextTopic();
		}
	}

	@Override
	public void onKeyUpListener(int prePosition,int currentPosition) {
		notifyItemAdapter(prePosition,currentPosition);
	}

	@Override
	public void onKeyDownListener(int prePosition,int currentPosition) {
		notifyItemAdapter(prePosition,currentPosition);
	}

	/**
	 * 确认键：收藏和历史列表进入管理或播放视频，
	 * 频道列表添加频道、打开趣单合集或播放视频列表
	 */
	@Override
	public void onKeyConfirmListener(int currentPosition) {
		if(MY_FAVOR.equals(mCurrentTitleTopic.cid)){
			// Picks the item by the list view's own position; playback passes currentPosition - 1
			// into a fresh DAO list to skip the manage row, and the context must be a
			// MainActivity.
			mCurrentFavorVideo = mFavorVideoList.get(mBigTopicListView.getmCurrentItemposition());
			if(mCurrentFavorVideo != null){
				if(MANAGER_FAVOR.equals(mCurrentFavorVideo.wid)){
					FavoriteActivity.invoke(mContext);
				}else{
					((MainActivity)mContext).playfavorVideo(DaoManager.getDao(FavVideoDao.class).getVideosForTitleLike(""), currentPosition - 1);
				}
			}
		}else if(MY_HISTORY.equals(mCurrentTitleTopic.cid)){
			// The same offset of one skips the clear row when history is played.
			mCurrentHisVideo = mHistoryVideoList.get(mBigTopicListView.getmCurrentItemposition());
			if(mCurrentHisVideo != null){
				if(CLEAR_HISTORY.equals(mCurrentHisVideo.wid)){
					clearHistoryVideo();
				}else{
					((MainActivity)mContext).playHisVideo(DaoManager.getDao(HisVideoDao.class).getVideos(), currentPosition - 1);
				}
			}
		}else if(MY_CHANNEL.equals(mCurrentTitleTopic.cid)){
			// An out-of-range position leaves the previous mCurrentBigTopic in use.
			if (!CommonUtil.isEmpty(mCurrentTopicList) && currentPosition < mCurrentTopicList.size()){
				mCurrentBigTopic  = mCurrentTopicList.get(currentPosition);
			}
			if (mCurrentBigTopic != null){
				 if(ADD_CHANNEL.equals(mCurrentBigTopic.cid)){
					showAddTopicLayout();
					Analytics.getInstance().event("btncli", "refer:pme","info:add_topic","cid:");
				}else if(QUDAN_HEJI.equals(mCurrentBigTopic.cid)){
					showPLayListLayout();
				}else {
					//播放视频列表
					playTopicVideo(currentPosition);
				}
			}
		}else{
			// Other categories have only the collection row, so confirm either opens the
			// collection or plays.
			if (!CommonUtil.isEmpty(mCurrentTopicList) && currentPosition < mCurrentTopicList.size()){
				mCurrentBigTopic  = mCurrentTopicList.get(currentPosition);
			}
			if (mCurrentBigTopic != null){
				 if(QUDAN_HEJI.equals(mCurrentBigTopic.cid)){
					showPLayListLayout();
				}else {
					//播放视频列表
					playTopicVideo(currentPosition);
				}
			}
		}
		
	}

	@Override
	public void onKeyUpCompleteListener(int prePosition,int currentPosition) {
		// Up and down keys already restyle rows as they move; the side panel is updated only here,
		// once the move has completed.
		notifyChildTopic();
	}

	@Override
	public void onKeyDownCompleteListener(int prePosition,int currentPosition) {
		notifyChildTopic();
	}
}
