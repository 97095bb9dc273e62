/*
 * Shows the child topics of a selected parent topic in a ScrollListView and reacts to
 * remote-control keys from that list. showChildTopicLayout waits 200 ms and then calls
 * loadChildTopicData. When the topic has a cid and children, the fragment is switched to child
 * status, the list is reset and a network request asks for the children by parent id. Otherwise
 * the panel is hidden and the fragment goes back to big-topic status. Up and down keys restyle the
 * highlighted row, left hides the panel, and confirm asks the fragment to play the listed topics
 * from the chosen position.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.net.NetworkService;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.components.Keeper;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.TopicContent;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.TopicAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.fragments.ManagerTopicFragment;
import com.belvilor.android.tv_vertical_babydance.ui.widget.roundimage.CircularImage;

public class ChildTopicLayout extends RelativeLayout implements ScrollListView.OnKeyChangedListener{
	private ScrollListView mChildTopicListView;
	private TopicAdapter mChildTopicAdapter;
	private TopicContent mChildTopicContent;
	private RelativeLayout mChildTopiBgLayout;
	private Context mContext;
	private ManagerTopicFragment managerTopicFragment;
	/** The topic last asked for; a reply for any other topic is late and dropped. */
	private Topic mLoadingTopic;
	
	public ChildTopicLayout(Context context) {
		super(context);
		this.init(context);
	}
	
	public ChildTopicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	private void init(Context context){
		this.mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.include_child_topic_layout, this);
		mChildTopicListView = (ScrollListView) findViewById(R.id.child_topic_list_view);
		mChildTopiBgLayout = (RelativeLayout) findViewById(R.id.rlayout_child_topic_bg);
		mChildTopicListView.setOnKeyChangedListener(this);
		initAdapter();
	}
	
	private void initAdapter(){
		mChildTopicAdapter = new TopicAdapter(mContext);
		// The background layout is hidden while the list has focus and shown again once it loses
		// focus.
		mChildTopicListView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mChildTopiBgLayout.setVisibility(View.GONE);
				}else{
					mChildTopiBgLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	public void setManagerFragment(ManagerTopicFragment managerTopicFragment){
		this.managerTopicFragment = managerTopicFragment;
	}
	
	public void showChildTopicLayout(final Topic topic){
		// Each call posts its own delayed load; if calls overlap, mLoadingTopic lets only the
		// newest topic's reply fill the list.
		this.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadChildTopicData(topic);
			}
		}, 200);
	}
	
	private void initChildTopicLayout(boolean needFocus){
		// Resets the list to its first row with no item views; every caller here passes false, so
		// focus is cleared.
		mChildTopicListView.scrollTo(0, 0);
		mChildTopicListView.removeListView();
		mChildTopicListView.initCurrentPosition();
		if(needFocus){
			mChildTopicListView.requestFocus();
		}else{
			mChildTopicListView.clearFocus();
		}
	}
	
	public void loadChildTopicData(final Topic currentBigTopic){
		// Set before the checks, so even a null or childless topic makes any pending reply count
		// as late.
		mLoadingTopic = currentBigTopic;
		if(currentBigTopic != null && !StringUtil.isNull(currentBigTopic.cid) && currentBigTopic.hasChildren){
			if(managerTopicFragment != null){
				managerTopicFragment.setTopicStatus(ManagerTopicFragment.CHILD_TOPIC_SHOW_STATUS);
			}
			setVisibility(View.VISIBLE);
			initChildTopicLayout(false);
			ParamBuilder pb = new ParamBuilder();
			if(currentBigTopic != null) {
				pb.append("parent", currentBigTopic.cid);
			}
			// The reply arrives later. A non-200 code, an empty body, an empty topic list or a reply
			// for an earlier topic leaves the cleared list empty.
			NetworkService.getInstance().get(WaquAPI.parseGetUrl(pb.getParamList(), "http://videos.example/v3/topic/hotTopics.json"), new RequestListener() {
				
				@Override
				public void onComplete(int stCode, String response) {
					if(stCode == 200 && !StringUtil.isNull(response)){
						mChildTopicContent = JsonUtil.fromJson(response, TopicContent.class);
						// The match uses object identity, so the reply is shown only if this exact
						// Topic instance is still the one being loaded.
						if(mChildTopicContent != null && !CommonUtil.isEmpty(mChildTopicContent.topics) && currentBigTopic == mLoadingTopic){
							mChildTopicAdapter.setList(mChildTopicContent.topics);
							mChildTopicListView.setAdapter(mChildTopicAdapter);
						}
						if(mChildTopicContent != null && !CommonUtil.isEmpty(mChildTopicContent.topics)) {
							// The topics are saved through Keeper whenever the reply holds any,
							// even when the reply is late and not shown.
							Keeper.saveTopic(mChildTopicContent.topics, false);
						}
					}
				}
		});
		} else {
			if(managerTopicFragment != null){
				managerTopicFragment.setTopicStatus(ManagerTopicFragment.BIG_TOPIC_SHOW_STATUS);
			}
			setVisibility(View.GONE);
			initChildTopicLayout(false);
		}
	}
	
	private void playTopicVideo(int currentPosition){
		// Needs a non-empty adapter and a fragment; the whole list is passed with the chosen
		// position and the source tag "tnsc".
		if(mChildTopicAdapter != null && mChildTopicAdapter.getCount()>0 && managerTopicFragment != null) {
			managerTopicFragment.playTopicVideo(mChildTopicAdapter.getList(), currentPosition, "tnsc");
		}
	}
	
	private void notifyItemAdapter(int prePosition, int currentPosition){
		// Only restyles while the list itself has focus.
		if(mChildTopicAdapter == null || mChildTopicAdapter.getCount() == 0 || !mChildTopicListView.isFocused()){
			return;
		}
		
		int size = mChildTopicAdapter.getCount();
		
		// Only two rows change: the current one gets 40 px white text and a visible image, the
		// previous one 25 px milk_light text and a hidden image. For example, moving from 2 to 3
		// enlarges row 3 and shrinks row 2.
		for(int i=0; i<size; i++){
			TextView titleTv = (TextView) mChildTopicListView.getItemView(i).findViewById(R.id.content_title);
			CircularImage topicImg = (CircularImage) mChildTopicListView.getItemView(i).findViewById(R.id.img_big_topic);
			if(i == currentPosition){
				titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0F);
				titleTv.setTextColor(mContext.getResources().getColor(R.color.white));
				topicImg.setVisibility(View.VISIBLE);
			} else if(i == prePosition){
				titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.0F);
				titleTv.setTextColor(mContext.getResources().getColor(R.color.milk_light));
				topicImg.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onKeyLeftListener(int currentPosition) {
		// Left is handled only while the list is focused; the fragment status changes at once,
		// while hiding is posted to run after the current key event.
		if(mChildTopicListView.isFocused()){
			if(managerTopicFragment != null){
				managerTopicFragment.setTopicStatus(ManagerTopicFragment.BIG_TOPIC_SHOW_STATUS);
			}
			post(new Runnable() {
				
				@Override
				public void run() {
					setVisibility(View.GONE);
				}
			});

		}
	}

	/**
	 * Right and the two completion callbacks have nothing to do in this panel.
	 */
	@Override
	public void onKeyRightListener(int currentPosition) {}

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
		playTopicVideo(currentPosition);
	}

	@Override
	public void onKeyUpCompleteListener(int prePosition, int currentPosition) {}

	@Override
	public void onKeyDownCompleteListener(int prePosition, int currentPosition) {}
}
