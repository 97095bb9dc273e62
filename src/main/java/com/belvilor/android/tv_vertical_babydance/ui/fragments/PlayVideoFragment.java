/*
 * Plays videos on a TV screen and maps remote-control keys to seeking, stepping between videos and
 * switching topics. The list to play comes from a topic, a playlist, favourites or history. Topic
 * and playlist videos are fetched over the network and paged as the user moves through the lists,
 * and each reply is checked against mLoadCount so only the latest choice is applied. Playback is
 * started only from mHandler, which also turns key releases into single or double clicks.
 * onCreateView must run first, because it creates the Player that the other methods use.
 */
package com.belvilor.android.tv_vertical_babydance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.net.NetworkService;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.components.Keeper;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.player.Player;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.PlayListVideoContent;
import com.belvilor.android.tv_vertical_babydance.provider.content.VideoContent;
import com.belvilor.android.tv_vertical_babydance.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PlayVideoFragment extends BaseFragment{

	/**
	 * Message codes for mHandler. The first two choose which list is handed to the Player, and the
	 * rest carry key clicks from onKeyUp.
	 */
	public static final int PLAY_VIDEO = 1;
	public static final int PLAY_RELATION_PLAY_LIST_VIDEO = 2;
	/**
	 * Number of videos asked for per page when loading topic videos and playlist videos.
	 */
	public static final int VIDEO_SIZE = 10;
	/**
	 * Window in milliseconds within which a second release of the same key counts as a double
	 * click; single clicks are also delayed by this amount.
	 */
	public static final int DELAY_TIME = 300;
	public static final int SINGLE_CLICK = 3;
	public static final int DOUBLE_LEFT_CLICK = 4;
	public static final int DOUBLE_RIGHT_CLICK = 5;
	/**
	 * Page size for the relation list of a playlist, which is loaded one tab per request.
	 */
	public static final int PLAY_LIST_RELATION_VIDEO_SIZE = 50;

	/**
	 * Sent as the "refer:" value in the analytics event for the first video of a topic or
	 * playlist.
	 */
	public String playRefer = "";

	/**
	 * Last topic page received; its hasNext and last_pos drive the next page request. null means
	 * no page has been loaded yet for the current topic.
	 */
	private VideoContent mVideoContent;
	/**
	 * Written by the responses of both loadPlayListRelationVideos and loadPlayListVideo; its tabs
	 * and currentTab decide which relation page is asked for next.
	 */
	private PlayListVideoContent mPlayListVideoContent;

	/**
	 * 0 means topic, 1 playlist, 2 favourites, 3 history; setTopicLayer and the up/down keys
	 * branch on it, and relation paging runs only for 0.
	 */
	private int mVideoType;

	/**
	 * Index read when a PLAY message is handled, not when it is sent, so any write before the
	 * handler runs changes which video plays.
	 */
	private int mCurPosition;
	public List<Video> mCurVideos;
	public List<Video> mPlayListRelationVideos;
	/**
	 * Set at once by the two play...RelationVideo methods, so the double-click analytics can name
	 * the target video before the handler has started it.
	 */
	private Video mCurVideo;
	public Player mPlayer;
	public List<Topic> mTopicList;
	public List<PlayList> mPlayList;
	/**
	 * Index into mTopicList when mVideoType is 0, or into mPlayList when it is 1; the up and down
	 * keys move it.
	 */
	public int mCurrentPlayPosition;
	/**
	 * Keeps at most one topic page request in flight, so fast scrolling does not fetch the same
	 * start position twice.
	 */
	private boolean isLoadingTopicVideo;
	/**
	 * Raised each time another topic, playlist, favourites or history is chosen. A topic or
	 * playlist response that comes back after that is dropped.
	 */
	private int mLoadCount;
	/**
	 * Id of the playlist whose relation videos were last loaded successfully as a new list; later
	 * pages are requested for this id.
	 */
	private String mRelationPlayListId;

	/**
	 * Last released key and its time, compared by onKeyUp. The initial -1 matches no key code, and
	 * the zero time means the first release is never a double click.
	 */
	private int currentKeyCode = -1;
	private long currentClickTime;

	/**
	 * Created with no Looper, so it posts to the thread that built the fragment; playback and
	 * click actions run after the current call returns.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_VIDEO:
				// The Player reads mCurPosition and the list at handling time; the relation case
				// below passes the other list with the last argument true.
				mPlayer.play(mCurVideos, mCurPosition, false);
				break;
			case PLAY_RELATION_PLAY_LIST_VIDEO:
				mPlayer.play(mPlayListRelationVideos, mCurPosition, true);
				break;
			// Replays the released key and its event, carried by the message, through onKeyDown, so
			// single presses act DELAY_TIME ms after release, not at key-down.
			case SINGLE_CLICK:
				onKeyDown(msg.arg1, (KeyEvent) msg.obj);
				break;
			case DOUBLE_LEFT_CLICK:
				doubleLeftClick();
				break;
			case DOUBLE_RIGHT_CLICK:
				doubleRightClick();
				break;
			}
		};
	};

	/**
	 * Returns a new fragment on each call, with no argument bundle.
	 */
	public static PlayVideoFragment getInstance(){
		return new PlayVideoFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for toasts and resources; onKeyDown also casts it to MainActivity for the Menu key.
		this.mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with a null parent, so the root layout's own layout parameters are not applied
		// against the container.
		View view = inflater.inflate(R.layout.activity_play, null);
		mPlayer = new Player(mContext);
		return view;
	}

	public Video getCurrentVideo() {
		return mPlayer.getCurrentVideo();
	}

	/**
	 * Fields are assigned before the list lookup, so a bad position or null list leaves mCurVideos
	 * and mCurPosition updated while the exception is only logged and nothing plays.
	 */
	public void playRelationVideo(List<? extends Video> videos, int position) {
		try {
			this.mCurVideos = (List<Video>) videos;
			this.mCurPosition = position;
			this.mCurVideo = mCurVideos.get(mCurPosition);
			mHandler.sendEmptyMessage(PLAY_VIDEO);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Same as playRelationVideo but for the playlist relation list, posting the message that plays
	 * it with the relation flag set.
	 */
	public void playPlayListRelationVideo(List<? extends Video> videos, int position) {
		try {
			this.mPlayListRelationVideos = (List<Video>) videos;
			this.mCurPosition = position;
			this.mCurVideo = mPlayListRelationVideos.get(mCurPosition);
			mHandler.sendEmptyMessage(PLAY_RELATION_PLAY_LIST_VIDEO);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Called when an item becomes selected. In the main list in topic mode with 10 items,
	 * selecting position 8 asks for the next topic page; lists of 9 or fewer never page from here.
	 * A selected video with a playlist id loads that playlist as a new relation list, otherwise
	 * the relation panel is hidden.
	 */
	public void selectItemVideo(AdapterView<?> parent, View view, int position) {
		if (parent == mPlayer.getRelationVideosView()) {
			if (mPlayer.getRelationVideosView().getAdapterList().size() > 9 && position == mPlayer.getRelationVideosView().getAdapterList().size() - 2 && mVideoType == 0){
				loadTopicVideo(false);
			}
			if (mVideoType == 0 && !StringUtil.isNull(mPlayer.getRelationVideosView().getAdapterList().get(position).playlist)) {
				loadPlayListRelationVideos(mPlayer.getRelationVideosView().getAdapterList().get(position).playlist, true);
			} else {
				mPlayer.hiddenPlayListRelation();
			}
		} else if (parent == mPlayer.getPlayListRelationVideosView()
				&& position == mPlayer.getPlayListRelationVideosView().getAdapterList().size() - 2 && mVideoType == 0) {
			// Selecting the second-to-last relation item asks for the next tab of the playlist
			// already shown.
			loadPlayListRelationVideos(mRelationPlayListId, false);
		}
	}

	private void loadPlayListRelationVideos(final String playlistId, final boolean isNewLoad) {
		// An empty id returns before the panel or the paging state is touched.
		if (StringUtil.isNull(playlistId)) {
			return;
		}
		if (isNewLoad) {
			mPlayer.hiddenPlayListRelation();
			mPlayListVideoContent = null;
		}
		ParamBuilder param = new ParamBuilder();
		param.append("playlist", playlistId);
		param.append("size", PLAY_LIST_RELATION_VIDEO_SIZE);
		// Tabs are paged one at a time. With 3 tabs and currentTab 2 nothing is requested;
		// otherwise tab currentTab+1 is asked for. A list without tabs has only the page already
		// shown. A new load clears the content first, so its first request carries no tab.
		if (mPlayListVideoContent != null && !CommonUtil.isEmpty(mPlayListVideoContent.tabs)) {
			if (mPlayListVideoContent.currentTab == mPlayListVideoContent.tabs.size() - 1) {
				return;
			}
			param.append("tab", mPlayListVideoContent.currentTab + 1);
		} else if (!isNewLoad) {
			return;
		}
		NetworkService.getInstance().get(
				WaquAPI.parseGetUrl(param.getParamList(), "http://video-service.example/v3/playlist/videos.json"),
				new RequestListener() {
					@Override
					public void onComplete(int statusCode, String response) {
						// The reply replaces mPlayListVideoContent even when it has no videos, so
						// its tabs still set the next page.
						if (statusCode == 200 && !StringUtil.isNull(response)) {
							mPlayListVideoContent = JsonUtil.fromJson(response,
									PlayListVideoContent.class);
							if (mPlayListVideoContent != null && !CommonUtil.isEmpty(mPlayListVideoContent.videos)) {
								if (isNewLoad) {
									// Appending below relies on mPlayListRelationVideos from an
									// earlier new load; that holds because mRelationPlayListId,
									// the only id paged with, is set only together with that list.
									mRelationPlayListId = playlistId;
									mPlayListRelationVideos = getVideoList(mPlayListVideoContent.videos);
									mPlayer.setPlayListRelationVideos(mPlayListRelationVideos);
									mCurPosition = 0;
								} else {
									mPlayListRelationVideos.addAll(mPlayListVideoContent.videos);
									mPlayer.setPlayListRelationVideos(mPlayListRelationVideos);
								}
							}
							if (mPlayListVideoContent != null && !CommonUtil.isEmpty(mPlayListVideoContent.topics)) {
								Keeper.saveTopic(mPlayListVideoContent.topics, false);
							}
						}
					}
				});
	}


	/**
	 * Topic mode shows names plus an icon built from the topic cid; playlist mode shows names
	 * only; favourites and history clear all four slots. An empty list in modes 0 or 1 leaves the
	 * layer as it was.
	 */
	private void setTopicLayer() {
		if (mVideoType == 0) {
			if (!CommonUtil.isEmpty(mTopicList)) {
				setLayerByTopic();
			}
		} else if (mVideoType == 1) {
			if (!CommonUtil.isEmpty(mPlayList)) {
				setLayerByPlayList();
			}
		} else {
			mPlayer.setTopicLayer("", "", "", "");
		}
	}

	/**
	 * Shows previous, current and next names. With 3 playlists, position 1 shows names 0, 1, 2 and
	 * position 2 shows names 1, 2 and a blank. The position must lie within the list.
	 */
	private void setLayerByPlayList() {
		if (mPlayList.size() == 1){
			mPlayer.setTopicLayer("", mPlayList.get(0).name, "", "");
		} else if (mCurrentPlayPosition == 0) {
			mPlayer.setTopicLayer("", mPlayList.get(mCurrentPlayPosition).name,
					mPlayList.get(mCurrentPlayPosition + 1).name, "");
		} else if (mCurrentPlayPosition == mPlayList.size() - 1) {
			mPlayer.setTopicLayer(mPlayList.get(mCurrentPlayPosition - 1).name,
					mPlayList.get(mCurrentPlayPosition).name, "", "");
		} else {
			mPlayer.setTopicLayer(mPlayList.get(mCurrentPlayPosition - 1).name,
					mPlayList.get(mCurrentPlayPosition).name,
					mPlayList.get(mCurrentPlayPosition + 1).name, "");
		}
	}

	/**
	 * Same neighbour layout as for playlists, with the icon of the current topic's cid as the
	 * fourth value; a single topic shows only the centre name and its icon.
	 */
	private void setLayerByTopic() {
		if (mTopicList.size() == 1){
			mPlayer.setTopicLayer("", mTopicList.get(0).name, "", String.format(
					"http://img.video-service.example/topics/icon/%s.jpg",
					mTopicList.get(0).cid));
		} else if (mCurrentPlayPosition == 0) {
			mPlayer.setTopicLayer("", mTopicList.get(mCurrentPlayPosition).name,
					mTopicList.get(mCurrentPlayPosition + 1).name, String.format(
					"http://img.video-service.example/topics/icon/%s.jpg",
					mTopicList.get(mCurrentPlayPosition).cid));
		} else if (mCurrentPlayPosition == mTopicList.size() - 1) {
			mPlayer.setTopicLayer(mTopicList.get(mCurrentPlayPosition - 1).name,
					mTopicList.get(mCurrentPlayPosition).name, "", String.format(
					"http://img.video-service.example/topics/icon/%s.jpg",
					mTopicList.get(mCurrentPlayPosition).cid));
		} else {
			mPlayer.setTopicLayer(mTopicList.get(mCurrentPlayPosition - 1).name,
					mTopicList.get(mCurrentPlayPosition).name,
					mTopicList.get(mCurrentPlayPosition + 1).name, String.format(
					"http://img.video-service.example/topics/icon/%s.jpg",
					mTopicList.get(mCurrentPlayPosition).cid));
		}
	}

	/**
	 * Raising mLoadCount drops any topic or playlist reply still pending, so it cannot replace
	 * this list. Playback is queued 100 ms later with mCurPosition already set.
	 */
	public void playFavorVideo(List<FavVideo> favVideos, int index) {
		if (CommonUtil.isEmpty(favVideos) || favVideos.get(index) == null) {
			return;
		}
		mVideoType = 2;
		mLoadCount++;
		mCurPosition = index;
		mCurVideos = getVideoList(favVideos);
		mHandler.sendEmptyMessageDelayed(PLAY_VIDEO, 100);
		setTopicLayer();
		if (!CommonUtil.isEmpty(mCurVideos)) {
			Video video = mCurVideos.get(mCurPosition);
			if (video != null) {
				// Stamps the video with the current time as its sequence id and reports it; later
				// click events for the playing video report that sequence id as seq.
				video.sequenceId = System.currentTimeMillis();
				Analytics.getInstance().event("ldwc", "wid:" + video.wid,
						"refer:pmyv", "referCid:",
						"referWid:", "seq:" + video.sequenceId);
			}
		}
	}

	/**
	 * Same flow as playFavorVideo for history items, reported with a different refer value.
	 */
	public void playHisVideo(List<HisVideo> hisVideos, int index) {
		if (CommonUtil.isEmpty(hisVideos) || hisVideos.get(index) == null) {
			return;
		}
		mVideoType = 3;
		mLoadCount++;
		mCurPosition = index;
		mCurVideos = getVideoList(hisVideos);
		mHandler.sendEmptyMessageDelayed(PLAY_VIDEO, 100);
		setTopicLayer();
		if (!CommonUtil.isEmpty(mCurVideos)) {
			Video video = mCurVideos.get(mCurPosition);
			if (video != null) {
				video.sequenceId = System.currentTimeMillis();
				Analytics.getInstance().event("ldwc", "wid:" + video.wid,
						"refer:phis", "referCid:",
						"referWid:", "seq:" + video.sequenceId);
			}
		}
	}

	/**
	 * Rejects an empty list or an index at or past its end, then sets topic mode and loads the
	 * first page, which also raises mLoadCount.
	 */
	public void playTopicVideo(List<Topic> topics, int initTopicIndex, String refer) {
		if (CommonUtil.isEmpty(topics)
				|| initTopicIndex >= topics.size()
				|| topics.get(initTopicIndex) == null) {
			return;
		}
		mVideoType = 0;
		mTopicList = topics;
		mCurrentPlayPosition = initTopicIndex;
		this.playRefer = refer;
		loadTopicVideo(true);
	}

	private void loadTopicVideo(final boolean isNewLoadVideo) {
		// A new topic drops the previous paging state and clears the in-flight flag, so a request
		// still pending for the old topic cannot block this one; its response is dropped.
		if (isNewLoadVideo) {
			mVideoContent = null;
			setTopicLayer();
			isLoadingTopicVideo = false;
			mLoadCount++;
		}
		if (CommonUtil.isEmpty(mTopicList) || isLoadingTopicVideo){
			return;
		}

		// hasNext false stops paging; an empty page also sets it below.
		if (mVideoContent != null && !mVideoContent.hasNext){
			return;
		}
		if (isNewLoadVideo){
			// The loading indicator is shown only for a new topic; later pages load silently.
			mPlayer.showLoadingData(true);
		}
		isLoadingTopicVideo = true;
		// Captured so the analytics event in the reply names the topic that was requested, even if
		// the position moves meanwhile.
		final Topic mCurrentTopic = mTopicList.get(mCurrentPlayPosition);

		ParamBuilder param = new ParamBuilder();
		param.append("cid", mCurrentTopic.cid);
		param.append("size", VIDEO_SIZE);
		if (!StringUtil.isNull(PrefsUtil.getStringPrefs("flag_scanned_id", ""))) {
			param.append("scanned", PrefsUtil.getStringPrefs("flag_scanned_id", ""));
		}
		// Later pages continue from last_pos of the previous page; the first page sends no start.
		if (!isNewLoadVideo && mVideoContent != null) {
			param.append("start", mVideoContent.last_pos);
		}
		// Snapshot compared in the reply; a newer selection raises mLoadCount and makes this reply
		// stale.
		final int loadCount = mLoadCount;

		NetworkService.getInstance().get(
				WaquAPI.parseGetUrl(param.getParamList(),
						"http://video-service.example/v3/video/pv.json"),
				new RequestListener() {

					@Override
					public void onComplete(int statusCode, String response) {
						// A stale reply leaves the in-flight flag and loading indicator to the
						// newer load, which already reset the flag.
						if (loadCount != mLoadCount) {
							return;
						}
						mPlayer.showLoadingData(false);
						isLoadingTopicVideo = false;
						if (statusCode == 200 && !StringUtil.isNull(response)) {
							mVideoContent = JsonUtil.fromJson(response,
									VideoContent.class);
							if (mVideoContent != null) {
								// An empty page ends paging and shows the empty background; the
								// toast appears only for the first page of a topic.
								if (CommonUtil.isEmpty(mVideoContent.videos)) {
									mVideoContent.hasNext = false;
									mPlayer.setEmptyBg();
									if (isNewLoadVideo){
										CommonUtil.showToast(mContext, "暂无相关数据", Toast.LENGTH_SHORT);
									}
								} else {
									// First page replaces the list and queues playback from the
									// start.
									if (isNewLoadVideo) {
										mCurVideos = getVideoList(mVideoContent.videos);
										mHandler.sendEmptyMessage(PLAY_VIDEO);
										mCurPosition = 0;
										if (!CommonUtil.isEmpty(mCurVideos)) {
											Video video = mCurVideos.get(mCurPosition);
											if (video != null) {
												video.sequenceId = System.currentTimeMillis();
												Analytics.getInstance().event("ldwc", "wid:" + video.wid, "refer:" + PlayVideoFragment.this.playRefer, "referCid:" + mCurrentTopic.cid, "referWid:", "seq:" + video.sequenceId);
											}
										}
									} else {
										// Later pages are appended to the playing list and handed
										// to the Player without restarting playback.
										mCurVideos.addAll(getVideoList(mVideoContent.videos));
										mPlayer.setPlayVideos(mCurVideos);
									}
								}
								if (mVideoContent != null && !CommonUtil.isEmpty(mVideoContent.topics)) {
									Keeper.saveTopic(mVideoContent.topics, false);
								}
							}
						}
					}
				});
	}

	/**
	 * Sets playlist mode and position, then loads the first page of that playlist.
	 */
	public void playPlayListVideo(List<PlayList> playlist, int index, String refer){
		if (CommonUtil.isEmpty(playlist) || playlist.get(index) == null) {
			return;
		}
		mVideoType = 1;
		mPlayList = playlist;
		mCurrentPlayPosition = index;
		this.playRefer = refer;
		loadPlayListVideo(true);
	}

	/**
	 * Has no in-flight guard or paging; each caller passes true, so only the first page of a
	 * playlist is requested.
	 */
	private void loadPlayListVideo(final boolean isNewLoadVideo) {
		if (isNewLoadVideo) {
			setTopicLayer();
			mLoadCount++;
		}
		if (CommonUtil.isEmpty(mPlayList)){
			return;
		}
		if (isNewLoadVideo){
			mPlayer.showLoadingData(true);
		}
		ParamBuilder param = new ParamBuilder();
		param.append("playlist", mPlayList.get(mCurrentPlayPosition).id);
		param.append("size", VIDEO_SIZE);
		final int loadCount = mLoadCount;

		NetworkService.getInstance().get(
				WaquAPI.parseGetUrl(param.getParamList(),"http://video-service.example/v3/playlist/videos.json"),
				new RequestListener() {

					@Override
					public void onComplete(int statusCode, String response) {
						if (loadCount != mLoadCount) {
							return;
						}
						mPlayer.showLoadingData(false);
						if (statusCode == 200 && !StringUtil.isNull(response)) {
							// Overwrites the content also used for relation-tab paging, so its
							// tabs decide the next relation request.
							mPlayListVideoContent = JsonUtil.fromJson(response, PlayListVideoContent.class);
							if (mPlayListVideoContent != null && !CommonUtil.isEmpty(mPlayListVideoContent.videos)){
								if (isNewLoadVideo) {
									mCurVideos = getVideoList(mPlayListVideoContent.videos);
									mHandler.sendEmptyMessage(PLAY_VIDEO);
									mCurPosition = 0;
									if (!CommonUtil.isEmpty(mCurVideos)) {
										Video video = mCurVideos.get(mCurPosition);
										if (video != null) {
											video.sequenceId = System.currentTimeMillis();
											Analytics.getInstance().event("ldwc", "wid:" + video.wid,
													"refer:" + PlayVideoFragment.this.playRefer,
													"referCid:",
													"referWid:", "seq:" + video.sequenceId,  "plid:" + (mPlayListVideoContent.playlist == null ? "" : mPlayListVideoContent.playlist.id));
										}
									}
								}
							} else {
								if (isNewLoadVideo) {
									CommonUtil.showToast(mContext, "暂无相关数据", Toast.LENGTH_SHORT);
								}
							}
							if (mPlayListVideoContent != null && !CommonUtil.isEmpty(mPlayListVideoContent.topics)){
								Keeper.saveTopic(mPlayListVideoContent.topics,false);
							}
						}
					}
				});
	}

	/**
	 * Copies into a new ArrayList of Video so that pages can be appended without touching the
	 * caller's list. Returns null for a null or empty input, so callers check emptiness first.
	 */
	private List<Video> getVideoList(List<? extends Video> mList) {
		List<Video> videos = null;
		if (CommonUtil.isEmpty(mList)) {
			videos = null;
		} else {
			videos = new ArrayList<Video>();
			for (Video mVideo : mList) {
				videos.add(mVideo);
			}
		}
		return videos;
	}

	/**
	 * Acts only in topic or playlist mode while the control layer is hidden; at position 0 nothing
	 * happens. The position is moved before loading, so the layer shows the new neighbours, then
	 * playback stops and an up indicator appears.
	 */
	private void setPreTopic(){
		if ((mVideoType == 0 || mVideoType == 1) && mPlayer.getControlLayout().getVisibility() != View.VISIBLE){
			if (mCurrentPlayPosition != 0){
				mCurrentPlayPosition--;
				if (mVideoType == 0){
					loadTopicVideo(true);
				} else {
					loadPlayListVideo(true);
				}
				mPlayer.stopPlay();
				mPlayer.setDirectionControlIv(R.drawable.ic_remote_up);
				mPlayer.showControlLayout(Player.SHOW_DIRECTION_CONTROL_LAYER);
			}
		}
	}

	/**
	 * Mirror of setPreTopic: with 5 topics, position 4 does nothing and position 3 moves to 4 and
	 * loads it.
	 */
	private void setNexttopic(){
		if ((mVideoType == 0 || mVideoType == 1) && mPlayer.getControlLayout().getVisibility() != View.VISIBLE){
			if (mVideoType == 0 ? mCurrentPlayPosition != mTopicList.size() - 1 :
					(mVideoType == 1 ? mCurrentPlayPosition != mPlayList.size() - 1 : true)){
				mCurrentPlayPosition++;
				if (mVideoType == 0){
					loadTopicVideo(true);
				} else {
					loadPlayListVideo(true);
				}
				mPlayer.stopPlay();
				mPlayer.setDirectionControlIv(R.drawable.ic_remote_down);
				mPlayer.showControlLayout(Player.SHOW_DIRECTION_CONTROL_LAYER);
			}
		}
	}

	/**
	 * Logs the given event for the video playing before the switch, with its stored sequence id.
	 */
	private void analyticsClickPlay(String key) {
		if (mPlayer.getCurrentVideo() != null) {
			Analytics.getInstance().event(key, "refer:pplays", "wid:" + mPlayer.getCurrentVideo().wid, "seq:"+mPlayer.getCurrentVideo().sequenceId);
		}
	}

	/**
	 * Steps back from the Player's own index, not mCurPosition: index 3 plays 2, index 0 does
	 * nothing after the click event. The list stepped through depends on whether the Player
	 * reports relation-playlist playback.
	 */
	private void doubleLeftClick() {
		analyticsClickPlay("ppc");
		if (mPlayer.getControlLayout().getVisibility() != View.VISIBLE && mPlayer.getCurrentPlayIndex() != 0){
			mCurPosition = mPlayer.getCurrentPlayIndex() - 1;
			if (this.mPlayer.isPlayPlayListRelationVideo()) {
				playPlayListRelationVideo(mPlayListRelationVideos, mCurPosition);
			} else {
				playRelationVideo(mCurVideos, mCurPosition);
			}
			mPlayer.setDirectionControlIv(R.drawable.ic_remote_left);
			mPlayer.showControlLayout(Player.SHOW_DIRECTION_RELICTION_CONTROL_LAYER);
			if (mCurVideo != null) {
				mCurVideo.sequenceId = System.currentTimeMillis();
				Analytics.getInstance().event("pp", "refer:pplays", "wid:" + mCurVideo.wid, "seq:"+mCurVideo.sequenceId);
			}
		}
	}
	/**
	 * At the last index of the active list, for example index 9 of 10, only a toast is shown;
	 * otherwise the next video is queued with a right indicator.
	 */
	private void doubleRightClick() {
		analyticsClickPlay("pnc");
		if (mPlayer.getControlLayout().getVisibility() != View.VISIBLE){
			if (mPlayer.getCurrentPlayIndex() == (mPlayer.isPlayPlayListRelationVideo() ? mPlayListRelationVideos : mCurVideos).size() - 1){
				CommonUtil.showToast(mContext, mContext.getResources().getString(R.string.video_scan_finish_tip), Toast.LENGTH_SHORT);
			} else {
				mCurPosition = mPlayer.getCurrentPlayIndex() + 1;
				if (this.mPlayer.isPlayPlayListRelationVideo()) {
					playPlayListRelationVideo(mPlayListRelationVideos, mCurPosition);
				} else {
					playRelationVideo(mCurVideos, mCurPosition);
				}
				mPlayer.setDirectionControlIv(R.drawable.ic_remote_right);
				mPlayer.showControlLayout(Player.SHOW_DIRECTION_RELICTION_CONTROL_LAYER);
				if (mCurVideo != null) {
					mCurVideo.sequenceId = System.currentTimeMillis();
					Analytics.getInstance().event("pn", "refer:pplays", "wid:" + mCurVideo.wid, "seq:"+mCurVideo.sequenceId);
				}
			}
		}
	}

	public void setVideoViewFocusStatus(boolean isFocus){
		mPlayer.setVideoViewFocusStatus(isFocus);
	}

	/**
	 * Both checks read the Player's layouts directly, so they reflect the state at call time.
	 */
	public boolean isRelationVideoVisiable(){
		return mPlayer.getRelationVideosRlayout().getVisibility() == View.VISIBLE;
	}

	public boolean isControllayoutVisiable(){
		return mPlayer.getControlLayout().getVisibility() == View.VISIBLE;
	}

	public void hideControllerLayer() {
		mPlayer.hideControlLayout();
	}

	/**
	 * Called from mHandler for delayed single clicks. Left and right seek only while the control
	 * layer is hidden; up and down switch topic or playlist; Menu needs the host to be
	 * MainActivity.
	 */
	public void onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!mPlayer.controlLayoutVisiable()){
					mPlayer.forward();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (!mPlayer.controlLayoutVisiable()){
					mPlayer.backward();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				mPlayer.showControlLayout(Player.SHOW_MENU_RELICTION_CONTROL_LAYER);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				setNexttopic();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				setPreTopic();
				break;
			case KeyEvent.KEYCODE_MENU:
				((MainActivity)mContext).animationShowTopicLayout();
				break;
		}
	}

	// The same key released again within DELAY_TIME is a double click; otherwise it is handled as a single click after the delay.
	public void onKeyUp(int keyCode, KeyEvent event){
		// Left released at 1000 ms and again at 1200 ms gives 200 < 300, so the pending single
		// click is removed and a double click is sent. Up released twice quickly takes neither
		// branch, so only the first press acts.
		if (System.currentTimeMillis() - currentClickTime < DELAY_TIME && keyCode == currentKeyCode){
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				mHandler.removeMessages(SINGLE_CLICK);
				mHandler.sendEmptyMessage(DOUBLE_LEFT_CLICK);
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				mHandler.removeMessages(SINGLE_CLICK);
				mHandler.sendEmptyMessage(DOUBLE_RIGHT_CLICK);
			}
		} else {
			// The key and its event travel in the message so onKeyDown gets them back unchanged.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SINGLE_CLICK, keyCode, 0, event), DELAY_TIME);
		}
		// Updated on every release, so with left released at 0, 200 and 400 ms, the third release
		// counts as another double click.
		currentClickTime = System.currentTimeMillis();
		currentKeyCode = keyCode;
	}
}
