/*
 * Manages the list of child topics for the selected big topic and the liking of those topics.
 * loadChildTopicData hides the panel for a big topic without a cid or without children. Otherwise
 * it resets the list and requests that topic's hot child topics from the network, filling the
 * adapter only if the reply belongs to the latest request. Moving through the list restyles the
 * focused row and the previous row and records the focused topic. Acting on a leaf topic toggles
 * its liked state in the TopicDao store, updates the like badge, refreshes the main activity's
 * video list and logs an analytics event.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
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
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.components.Keeper;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.TopicContent;
import com.belvilor.android.tv_vertical_babydance.ui.MainActivity;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.SelectTopicAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.widget.roundimage.CircularImage;
import com.belvilor.android.tv_vertical_babydance.utils.TopicLike;

import java.util.List;

/**
 * 选中主题的时候，对右边的大主题和哥哥小主题roupue进行管理
 */
public class SelectTopicLayout extends RelativeLayout {
	/**
	 * Background shown while the list lacks focus and hidden while the list has focus.
	 */
	private RelativeLayout mSelectTopiBgLayout;
	private ScrollListView mSelectTopicListView;

	private Context mContext;
	/**
	 * Topic of the last row that gained focus in notifyItemAdapter; null until then.
	 */
	private Topic mCurrentTopic;

	private SelectTopicAdapter mSelectTopicAdapter;
	/**
	 * Last parsed reply, replaced by each successful request.
	 */
	private TopicContent mSelectTopicContent;
	/** The big topic last asked for; a reply for any other topic is late and dropped. */
	private Topic mLoadingTopic;

	public SelectTopicLayout(Context context) {
		super(context);
		init(context);
	}

	public SelectTopicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.include_select_topic_layout, this);
		mSelectTopicListView = (ScrollListView) findViewById(R.id.select_topic_list_view);
		mSelectTopiBgLayout = (RelativeLayout) findViewById(R.id.rlayout_select_topic_bg);
		
		initAdapter();

	}
	
	public void setOnKeyChangedListener(ScrollListView.OnKeyChangedListener listener) {
		if (listener != null) {
			mSelectTopicListView.setOnKeyChangedListener(listener);
		}
	}
	
	public Topic getCurrentTopic() {
		return mCurrentTopic;
	}

	private void initAdapter() {
		mSelectTopicAdapter = new SelectTopicAdapter(mContext);

		mSelectTopicListView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mSelectTopiBgLayout.setVisibility(View.GONE);
				}else {
					mSelectTopiBgLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
	}
	
	public boolean isListViewFoused() {
		return mSelectTopicListView.isFocused();
	}
	
	public void listViewRequestFouse() {
		LogUtil.d("----id---- = "+mSelectTopicListView.getId());
		mSelectTopicListView.requestFocus();
	}
	
	/**
	 *  加载子类别的view
	 * @param isFouse 是否会自动移动子类别的第一个选项
	 */
	public void initChildTopicLayout(boolean isFouse) {

		
		// Runs before each load and on each hide, so the list starts at the top with its position
		// state reset before focus is chosen.
		mSelectTopicListView.scrollTo(0, 0);
		mSelectTopicListView.removeListView();
		mSelectTopicListView.initCurrentPosition();
		if (isFouse) {
			mSelectTopicListView.requestFocus();
		}else {
			mSelectTopicListView.clearFocus();
		}
	}
	
	public ScrollListView getSelectScrollListView() {
		return mSelectTopicListView;
	}
	
	

	/**
	 * 加载小主题的数据
	 */
	public void loadChildTopicData(final Topic currentBigTopic) {
		// Recorded before the request; the reply compares its own topic with this field by
		// reference, so after a quick switch from topic A to topic B, A's late reply leaves the
		// list alone.
		mLoadingTopic = currentBigTopic;
		// A null big topic falls through to the request branch, which then sends no parent
		// parameter.
		if (currentBigTopic != null && (StringUtil.isNull(currentBigTopic.cid) || !currentBigTopic.hasChildren)) {
			setVisibility(GONE);
			// 重置
			initChildTopicLayout(false);
		} else {
			setVisibility(VISIBLE);
			initChildTopicLayout(false);
		
			ParamBuilder pb = new ParamBuilder();
			if (currentBigTopic != null) {
				pb.append("parent", currentBigTopic.cid);
			}
			
			LogUtil.d("---url = "+WaquAPI.parseGetUrl(pb.getParamList(), "http://videos.example/v3/topic/hotTopics.json"));
			NetworkService.getInstance().get(WaquAPI.parseGetUrl(pb.getParamList(),  "http://videos.example/v3/topic/hotTopics.json"), new RequestListener() {
						@Override
						public void onComplete(int status, String response) {
							// The response is used only on status 200 with a non-empty body, and the
							// list is filled only for the big topic last asked for.
							if (status == 200) {
								if (!StringUtil.isNull(response)) {
									mSelectTopicContent = JsonUtil.fromJson(response,TopicContent.class);
									if (mSelectTopicContent != null
											&& !CommonUtil.isEmpty(mSelectTopicContent.topics) && currentBigTopic == mLoadingTopic) {
										mSelectTopicAdapter.setList(mSelectTopicContent.topics);
										mSelectTopicListView.setAdapter(mSelectTopicAdapter);
									}
									// Topics from the reply are saved through Keeper even when the
									// list was not filled because the request was stale.
									if (mSelectTopicContent != null
											&& !CommonUtil.isEmpty(mSelectTopicContent.topics)) {
										Keeper.saveTopic(mSelectTopicContent.topics,
												false);
									}
								}
							}
						}
					});
		}
	}
	
	
	/**
	 * Acts only while the list has focus. It sets mCurrentTopic, then styles the current row at 40
	 * px in white with its topic image shown, and the previous row at 25 px in milk_light with its
	 * image hidden. The previous row is restyled only if the current row's title and image were
	 * found.
	 */
	public void notifyItemAdapter(int prePosition, int currentPosition) {
		
		if (mSelectTopicListView.isFocused()) {
			setCurrentTopic(currentPosition);
			TextView titleTv = (TextView) mSelectTopicListView.getItemView(currentPosition).findViewById(R.id.content_title);
			CircularImage topicImg=(CircularImage) mSelectTopicListView.getItemView(currentPosition).findViewById(R.id.img_big_topic);
			if (titleTv!=null&&topicImg!=null) {
				titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
				titleTv.setTextColor(mContext.getResources().getColor(R.color.white));
				topicImg.setVisibility(VISIBLE);
				
				TextView titleTv1 = (TextView) mSelectTopicListView.getItemView(prePosition).findViewById(R.id.content_title);
				CircularImage topicImg1=(CircularImage) mSelectTopicListView.getItemView(prePosition).findViewById(R.id.img_big_topic);
				if (titleTv1!=null&&topicImg1!=null) {
					titleTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
					titleTv1.setTextColor(mContext.getResources().getColor(R.color.milk_light));
					topicImg1.setVisibility(INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Shows or hides the like badge on the row at position; nothing changes if the row has no such
	 * view.
	 */
	private void notifyLikeItem(boolean isLiked,int position) {
		CircularImage likeImg=(CircularImage) mSelectTopicListView.getItemView(position).findViewById(R.id.img_like_topic);
		if (likeImg!=null) {
			if (isLiked) {
				likeImg.setVisibility(VISIBLE);
			}else {
				likeImg.setVisibility(GONE);
			}
		}
	}
	
	private void setCurrentTopic(int currentPosition){
		if (mSelectTopicAdapter != null
				&& mSelectTopicAdapter.getCount() > 0 && currentPosition < mSelectTopicAdapter.getCount()) {
			mCurrentTopic = mSelectTopicAdapter.getList().get(currentPosition);
		}
	}
	
	
	/**
	 * 操作当前likeitem
	 * @param position
	 */
	public void doActionLikeTopic(int position) {
		// Rows with children are skipped; only leaf topics toggle here.
		if (mSelectTopicAdapter != null && position<mSelectTopicAdapter.getCount()) {
			Topic topic = mSelectTopicAdapter.getList().get(position);
			
			if (topic != null && !topic.hasChildren) {
				// Both branches call MainActivity through a cast of the context, so this layout
				// must be created with a MainActivity context.
				if (DaoManager.getDao(TopicDao.class).liked(topic.cid)) {
					List<Topic> mList = DaoManager.getDao(TopicDao.class).getLikedTopics();
					// The last liked topic cannot be unliked; a toast is shown instead, so at
					// least one topic stays liked.
					if (mList.size() == 1) {
						CommonUtil.showToast(mContext, mContext.getString(R.string.keep_one_topic_tip),Toast.LENGTH_SHORT);
					}else {
						doUnLikeTopic(topic);
						notifyLikeItem(false, position);
						((MainActivity)mContext).updateShowVideoList();
						Analytics.getInstance().event("ultc", "tid:"+topic.cid, "refer:pme");
					}
				}else {
					doLikeTopic(topic);
					notifyLikeItem(true, position);
					((MainActivity)mContext).updateShowVideoList();
					Analytics.getInstance().event("ltc", "tid:"+topic.cid, "refer:pme");
				}
			}
			
		}
	}

	private void doUnLikeTopic(Topic topic) {
		topic.liked = false;
		topic.status = 2;
		// The version is the stored row's ver plus one, and status 2 marks the topic unliked; the
		// stored row must exist, since its ver is read directly.
		topic.ver = DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", topic.cid).ver + 1;
		DaoManager.getDao(TopicDao.class).saveOrUpdate(topic);
		 TopicLike.doLikeAction(topic, TopicLike.ACTION_UNLIKE);
	}
	
	private void doLikeTopic(Topic topic) {
		Topic t = DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", topic.cid);
		List<Topic> topics = DaoManager.getDao(TopicDao.class).getLikedTopics();
		// A topic not yet stored starts at ver 1 and is inserted; a stored one gets the stored ver
		// plus one and is updated.
		if (t == null) {
			topic.liked = true;
			topic.status = 1;
			topic.ver = 1;
			// seq is one less than the seq of the first topic getLikedTopics returns, or 0 when
			// none are liked; with a first seq of 5 the new topic gets 4.
			topic.seq = CommonUtil.isEmpty(topics) ? 0 : (topics.get(0).seq -1);
			DaoManager.getDao(TopicDao.class).save(topic);
		} else {
			topic.liked = true;
			topic.status = 1;
			topic.ver = t.ver + 1;
			topic.seq = CommonUtil.isEmpty(topics) ? 0 : (topics.get(0).seq -1);
			DaoManager.getDao(TopicDao.class).saveOrUpdate(topic);
		}
		if (topic != null) {
			TopicLike.doLikeAction(topic, TopicLike.ACTION_LIKE);
		}
	}

}
