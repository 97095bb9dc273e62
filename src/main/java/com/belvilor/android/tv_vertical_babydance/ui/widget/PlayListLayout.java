/*
 * Drives a two-list TV panel: one ScrollListView holds the topics for a given topic id, the other
 * holds the playlists of whichever topic is highlighted. showPlayListLayout posts a delayed
 * message that fills the topic list, from the shared cache map or from the network. Up and down
 * keys restyle rows and record the current topic. The key-completion callbacks then post a
 * debounced message that fetches that topic's playlists and opens the inner playlist pane. Loads
 * and hides all run through one Handler, so hiding the layout via setVisibility(GONE) can drop
 * every queued load at once. Left steps back one level, and confirm hands the list and position to
 * ManagerTopicFragment to play.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.components.Keeper;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.PlayListContent;
import com.belvilor.android.tv_vertical_babydance.provider.content.TopicContent;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.PlayListAdapater;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.PlayListTopicAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.fragments.ManagerTopicFragment;
import com.belvilor.android.tv_vertical_babydance.ui.widget.roundimage.CircularImage;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Both ScrollListViews report keys to this same listener, so every callback first asks which list
 * has focus to decide what the key means.
 */
public class PlayListLayout extends RelativeLayout implements ScrollListView.OnKeyChangedListener {

	private RelativeLayout mPlayListCategoryBg;

	private RelativeLayout mPlayListVideoBg;

	private RelativeLayout mPlayListRlayout;

	private ManagerTopicFragment managerTopicFragment;

	private ScrollListView mPlayListLv;

	private ScrollListView mPlayListTopicLv;

	private Context mContext;

	private TopicContent mPlayListTopicContent;

	private static final int LOAD_PLAY_LIST_TOPIC = 1;

	private static final int LOAD_PLAY_LIST = 2;

	/**
	 * Maps a topic id to its non-empty topic list. It is concurrent because cashPlayListTopicData
	 * writes from its own thread while loadPlayListTopicData reads on the Handler's thread.
	 */
	private ConcurrentHashMap<String, ArrayList<Topic>> mPlayListTopicMap = new ConcurrentHashMap<String, ArrayList<Topic>>();

	private static final int HIDE_PLAY_LIST_TOPIC_VIEW = 3;

	private static final int HIDE_PLAY_LIST_VIEW = 4;

	/**
	 * The delay, in milliseconds, before the topic load and the debounced playlist load run.
	 */
	private static final int DELAY_TIME = 100;

	/**
	 * Set by setCurrentTopic as the highlight moves in the topic list and read by
	 * loadPlayListData. It is also compared by identity against a captured copy to detect stale
	 * responses.
	 */
	private Topic mCurrentPlayListTopic;

	private PlayListTopicAdapter mPlayListTopicAdapter;

	private PlayListAdapater mPlayListAdapter;

	/**
	 * Loads and hides go through messages rather than direct calls, so removeMessages and
	 * removeCallbacksAndMessages can cancel any that are still pending.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_PLAY_LIST_TOPIC:
				if (msg.obj != null) {
					loadPlayListTopicData(msg.obj.toString());
				}
				break;
			case LOAD_PLAY_LIST:
				loadPlayListData();
				break;
			// This hide goes through the overridden setVisibility, so it also resets both lists
			// and empties this Handler's queue.
			case HIDE_PLAY_LIST_TOPIC_VIEW:
				setVisibility(View.GONE);
				break;
			// Only the inner playlist pane is hidden and its list reset; the topic list stays on
			// screen with its rows.
			case HIDE_PLAY_LIST_VIEW:
				initPlayListLv();
				mPlayListRlayout.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public PlayListLayout(Context context) {
		super(context);
		init(context);
	}

	public PlayListLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	/**
	 * The views must be looked up before registerListener runs, because it attaches listeners to
	 * them.
	 */
	private void init(Context context) {
		this.mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.include_play_list_layout, PlayListLayout.this);
		mPlayListLv = (ScrollListView) findViewById(R.id.play_list_category_list);
		mPlayListTopicLv = (ScrollListView) findViewById(R.id.play_list_video_list);
		mPlayListCategoryBg = (RelativeLayout) findViewById(R.id.rlayout_play_list_category_bg);
		mPlayListVideoBg = (RelativeLayout) findViewById(R.id.rlayout_play_list_video_bg);
		mPlayListRlayout = (RelativeLayout) findViewById(R.id.rlayout_play_list);
		initAdapter();
		registerListener();
	}

	private void initAdapter() {
		mPlayListTopicAdapter = new PlayListTopicAdapter(mContext);
		mPlayListAdapter = new PlayListAdapater(mContext);
	}

	private void registerListener() {
		mPlayListLv.setOnKeyChangedListener(this);
		mPlayListTopicLv.setOnKeyChangedListener(this);
		// The background view of each list is shown while that list lacks focus and removed once
		// it gains focus.
		mPlayListLv.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPlayListCategoryBg.setVisibility(View.GONE);
				} else {
					mPlayListCategoryBg.setVisibility(View.VISIBLE);
				}
			}
		});
		mPlayListTopicLv.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPlayListVideoBg.setVisibility(View.GONE);
				} else {
					mPlayListVideoBg.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void setManagerFragment(ManagerTopicFragment fragment) {
		this.managerTopicFragment = fragment;
	}

	/**
	 * Posts only while the playlist pane is visible, so calls made after it is hidden do nothing.
	 */
	public void hideChildeView() {
		if (mPlayListRlayout.getVisibility() == View.VISIBLE) {
			mHandler.sendEmptyMessage(HIDE_PLAY_LIST_VIEW);
		}
	}

	/**
	 * A null or empty id hides the whole layout, which also resets it. Any other id marks the
	 * fragment status, shows the layout and queues the topic load with the id as the message
	 * object.
	 */
	public void showPlayListLayout(String topicId) {
		if (StringUtil.isNull(topicId)) {
			setVisibility(View.GONE);
		} else {
			setPlayListStatus();
			setVisibility(View.VISIBLE);
			Message message = new Message();
			message.what = LOAD_PLAY_LIST_TOPIC;
			message.obj = topicId;
			mHandler.sendMessageDelayed(message, DELAY_TIME);
		}
	}

	/**
	 * Resets the playlist list first, then asks for up to 20 playlists for the current topic's
	 * cid. The topic is captured so the callback can tell whether the highlight moved on while the
	 * request was in flight.
	 */
	private void loadPlayListData() {
		initPlayListLv();
		if (mCurrentPlayListTopic != null) {
			final Topic topic = mCurrentPlayListTopic;
			final ParamBuilder pb = new ParamBuilder();
			pb.append("topics", mCurrentPlayListTopic.cid);
			pb.append("size", 20);
			String url = WaquAPI.parseGetUrl(pb.getParamList(), "http://api.example/v3/playlist/bytopics.json");
			NetworkService.getInstance().get(url, new RequestListener() {
				@Override
				public void onComplete(int status, String response) {
					if (status == 200 && !StringUtil.isNull(response)) {
						PlayListContent mPlayListContent = JsonUtil.fromJson(response, PlayListContent.class);
						if (mPlayListContent != null && !CommonUtil.isEmpty(mPlayListContent.playlists)) {
							// The layout may have been hidden, or another topic picked, while the
							// request was in flight. Returning here keeps a late response from
							// reopening the playlist panel, and it also skips saving the topics.
							if (getVisibility() == View.GONE || topic != mCurrentPlayListTopic) {
								return;
							}
							mPlayListRlayout.setVisibility(View.VISIBLE);
							mPlayListAdapter.setDataList(mPlayListContent.playlists);
							mPlayListLv.setAdapter(mPlayListAdapter);
							// Logs the loaded ids with their positions, the topic's cid and the
							// current time in milliseconds.
							Analytics.getInstance().event("ldpl", "plids" + getPlIds(mPlayListContent.playlists), "referCid:" + mCurrentPlayListTopic.cid, "rseq:" + System.currentTimeMillis());
						}
						// If the playlist list came back empty, the stale check above is never
						// reached, so the topics are saved even for a superseded request.
						if (mPlayListContent != null && !CommonUtil.isEmpty(mPlayListContent.topics)) {
							Keeper.saveTopic(mPlayListContent.topics, false);
						}
					}
				}
			});
		}
	}

	
	/**
	 * Joins ids with their positions. One item "a" gives "a#pos:0" with no separator. Items
	 * "a","b" give "a#pos:0~b#pos:1~", where every entry ends with a tilde. A null or empty list
	 * gives "".
	 */
	private String getPlIds(ArrayList<PlayList> playList){
		String idStr = "";
		if(!CommonUtil.isEmpty(playList)){
			if(playList.size() == 1){
				idStr = playList.get(0).id.concat("#pos:0");
			}else{
				StringBuffer sbuffer = new StringBuffer();
				for(int i = 0 , len = playList.size() ; i < len ; i++){
					sbuffer.append(playList.get(i).id).append("#pos:").append(i).append("~");
				}
				idStr = sbuffer.toString();
			}
		}
		return idStr;
	}
	
	/**
	 * Each call cancels the pending playlist load and posts a new one. Several key moves within
	 * 100 ms therefore cause one request, for the topic highlighted last.
	 */
	private void notifyPlayListData() {
		mHandler.removeMessages(LOAD_PLAY_LIST);
		mHandler.sendEmptyMessageDelayed(LOAD_PLAY_LIST, DELAY_TIME);
	}

	/**
	 * 缓存数据
	 */
	public void cashPlayListTopicData(final String topicId) {
		if (StringUtil.isNull(topicId)) {
			return;
		}
		if (mPlayListTopicMap.size() > 0 && mPlayListTopicMap.containsKey(topicId)) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ParamBuilder pb = new ParamBuilder();
				pb.append("topics", topicId);
				String url = WaquAPI.parseGetUrl(pb.getParamList(), "http://api.example/v3/playlist/bytopics.json");
				String response = NetworkService.getInstance().getSync(url);
				if (!StringUtil.isNull(response)) {
					TopicContent mTopicContent = JsonUtil.fromJson(response, TopicContent.class);
					if (mTopicContent != null && !CommonUtil.isEmpty(mTopicContent.topics)) {
						mPlayListTopicMap.put(topicId, mTopicContent.topics);
						Keeper.saveTopicSync(mTopicContent.topics);
					}
				}
			}
		}).start();
	}

	/**
	 * 拉数据
	 */
	public void loadPlayListTopicData(final String topicId) {
		initListTopicList();
		if (mPlayListTopicMap.size() > 0 && mPlayListTopicMap.containsKey(topicId) && mPlayListTopicMap.get(topicId) != null
				&& mPlayListTopicMap.get(topicId).size() > 0) {
			mPlayListTopicAdapter.setDataList(mPlayListTopicMap.get(topicId));
			mPlayListTopicLv.setAdapter(mPlayListTopicAdapter);
		} else {
			final ParamBuilder pb = new ParamBuilder();
			pb.append("topics", topicId);
			String url = WaquAPI.parseGetUrl(pb.getParamList(), "http://api.example/v3/playlist/bytopics.json");
			NetworkService.getInstance().get(url, new RequestListener() {
				@Override
				public void onComplete(int status, String response) {
					if (status == 200 && !StringUtil.isNull(response)) {
						// A non-200 status or empty body leaves the list cleared and the layout
						// visible. An empty topic list instead shows a toast and hides the whole
						// layout.
						mPlayListTopicContent = JsonUtil.fromJson(response, TopicContent.class);
						if (mPlayListTopicContent != null && !CommonUtil.isEmpty(mPlayListTopicContent.topics)) {
							mPlayListTopicAdapter.setDataList(mPlayListTopicContent.topics);
							mPlayListTopicLv.setAdapter(mPlayListTopicAdapter);
							mPlayListTopicMap.put(topicId, mPlayListTopicContent.topics);
						} else {
							CommonUtil.showToast(mContext, "暂无趣单", Toast.LENGTH_LONG);
							setVisibility(View.GONE);
							return;
						}
						// This point is reached only after the non-empty branch, since the other
						// branch returns, so the fetched topics are always cached and saved here.
						if (mPlayListTopicContent != null && !CommonUtil.isEmpty(mPlayListTopicContent.topics)) {
							Keeper.saveTopic(mPlayListTopicContent.topics, false);
						}
					}
				}
			});
		}
	}

	private void loadPlayListByTopic() {
	}

	/**
	 * Tells the fragment the playlist panel is showing. setVisibility(GONE) restores the other
	 * status.
	 */
	private void setPlayListStatus() {
		if (managerTopicFragment != null) {
			managerTopicFragment.setTopicStatus(ManagerTopicFragment.PLAY_LIST_SHOW_STATUS);
		}
	}

	private void initPlayListLv() {
		mPlayListLv.initScrollListView();
	}

	/**
	 * Scrolls to the top, removes the item views and resets the position, so a new list starts at
	 * row 0.
	 */
	private void initListTopicList() {
		mPlayListTopicLv.scrollTo(0, 0);
		mPlayListTopicLv.removeListView();
		mPlayListTopicLv.initCurrentPosition();
	}

	private void initPlayListLayout() {
		initPlayListLv();
		initListTopicList();
	}

	/**
	 * Every hide, from a key, from showPlayListLayout or from outside, restores the fragment
	 * status, resets both lists and drops all queued messages, including pending loads. Network
	 * callbacks already in flight are not cancelled by this.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.GONE) {
			if (managerTopicFragment != null) {
				managerTopicFragment.setTopicStatus(ManagerTopicFragment.BIG_TOPIC_SHOW_STATUS);
			}
			initPlayListLayout();
			mHandler.removeCallbacksAndMessages(null);
		}
		super.setVisibility(visibility);
	}

	/**
	 * A position at or past the adapter's count, or an empty adapter, leaves the current topic
	 * unchanged.
	 */
	private void setCurrentTopic(int currentPosition) {
		if (mPlayListTopicAdapter != null && mPlayListTopicAdapter.getCount() > 0 && currentPosition < mPlayListTopicAdapter.getCount()) {
			mCurrentPlayListTopic = mPlayListTopicAdapter.getList().get(currentPosition);
		}
	}

	/**
	 * Text sizes are in pixels, so the current row is drawn at 40 px in white and the previous
	 * row at 25 px in milk_light. Topic rows also show the image on the current row and set it
	 * INVISIBLE on the previous row, so the row keeps its space.
	 */
	private void notifyItemAdapter(int prePosition, int currentPosition) {
		// In the topic list the current topic is updated too; the key-completion callback later
		// loads that topic's playlists. Moving down from row 2 to row 3, for example, enlarges row
		// 3 and shrinks row 2.
		if (mPlayListTopicLv.isFocused()) {
			setCurrentTopic(currentPosition);
			TextView titleTv = (TextView) mPlayListTopicLv.getItemView(currentPosition).findViewById(R.id.content_title);
			CircularImage topicImg = (CircularImage) mPlayListTopicLv.getItemView(currentPosition).findViewById(R.id.img_big_topic);
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
			titleTv.setTextColor(mContext.getResources().getColor(R.color.white));
			topicImg.setVisibility(View.VISIBLE);

			TextView titleTv1 = (TextView) mPlayListTopicLv.getItemView(prePosition).findViewById(R.id.content_title);
			CircularImage topicImg1 = (CircularImage) mPlayListTopicLv.getItemView(prePosition).findViewById(R.id.img_big_topic);
			titleTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
			titleTv1.setTextColor(mContext.getResources().getColor(R.color.milk_light));
			topicImg1.setVisibility(View.INVISIBLE);
		} else if (mPlayListLv.isFocused()) {
			TextView titleTv = (TextView) mPlayListLv.getItemView(currentPosition).findViewById(R.id.content_title);
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
			titleTv.setTextColor(mContext.getResources().getColor(R.color.white));

			TextView titleTv1 = (TextView) mPlayListLv.getItemView(prePosition).findViewById(R.id.content_title);
			titleTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
			titleTv1.setTextColor(mContext.getResources().getColor(R.color.milk_light));
		}
	}

	/**
	 * Passes the whole topic list, the position and the fragment's refer value. It only checks
	 * that the item at that position is non-null.
	 */
	private void playTopicVideo(int currentPosition) {
		if (mPlayListTopicAdapter != null && mPlayListTopicAdapter.getCount() > 0) {
			Topic topic = mPlayListTopicAdapter.getList().get(currentPosition);
			if (topic != null && managerTopicFragment != null) {
				managerTopicFragment.playTopicVideo(mPlayListTopicAdapter.getList(), currentPosition, managerTopicFragment.getRefer());
			}
		}
	}

	/**
	 * Passes the whole playlist list and the chosen position; nothing happens if the list is empty
	 * or no fragment is set.
	 */
	private void playPlayListVideo(int currentPosition) {
		if (mPlayListAdapter != null && mPlayListAdapter.getCount() > 0) {
			if (managerTopicFragment != null) {
				managerTopicFragment.playPlayListVideo(mPlayListAdapter.getList(), currentPosition);
			}
		}
	}

	/**
	 * Left in the topic list closes the playlist pane if it is open, and otherwise hides the whole
	 * layout. Left in the playlist list closes only its pane. The position is not used.
	 */
	@Override
	public void onKeyLeftListener(int currentPosition) {
		if (mPlayListTopicLv.isFocused()) {
			if (mPlayListRlayout.getVisibility() == View.VISIBLE) {
				mHandler.sendEmptyMessage(HIDE_PLAY_LIST_VIEW);
			} else {
				mHandler.sendEmptyMessage(HIDE_PLAY_LIST_TOPIC_VIEW);
			}
		} else if (mPlayListLv.isFocused()) {
			mHandler.sendEmptyMessage(HIDE_PLAY_LIST_VIEW);
		}
	}

	@Override
	public void onKeyRightListener(int currentPosition) {
	}

	@Override
	public void onKeyUpListener(int prePosition, int currentPosition) {
		notifyItemAdapter(prePosition, currentPosition);
	}

	@Override
	public void onKeyDownListener(int prePosition, int currentPosition) {
		notifyItemAdapter(prePosition, currentPosition);
	}

	@Override
	public void onKeyConfirmListener(int currentPosition) {
		if (mPlayListTopicLv.isFocused()) {
			playTopicVideo(currentPosition);
		} else if (mPlayListLv.isFocused()) {
			playPlayListVideo(currentPosition);
		}
	}

	/**
	 * Only completions in the topic list trigger the debounced playlist load; completions in the
	 * playlist list do nothing.
	 */
	@Override
	public void onKeyUpCompleteListener(int prePosition, int currentPosition) {
		if (mPlayListTopicLv.isFocused()) {
			notifyPlayListData();
		} else if (mPlayListLv.isFocused()) {
		}
	}

	@Override
	public void onKeyDownCompleteListener(int prePosition, int currentPosition) {
		if (mPlayListTopicLv.isFocused()) {
			notifyPlayListData();
		} else if (mPlayListLv.isFocused()) {
		}
	}
}
