/*
 * Deprecated grid screen that lists items of one ContentType, filtered either by a word-count
 * radio option or by letters picked in a pop-up chooser. Each filter change resets paging and
 * starts a RequestDataTask, which builds a query URL from the filter and adds the parsed results
 * to the adapter. Selecting the last item of a full page asks for the next page, using mFilter and
 * the last_post cursor kept in mContent. Letter picks are debounced through mHandler, and while
 * the chooser is attached to the content view it takes the arrow and back keys.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.DataLoader;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.ContentSearchContent;
import com.belvilor.android.tv_vertical_babydance.store.model.ContentType;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.ContextTypeFileterResultAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.widget.LetterChooseView;
import com.belvilor.android.tv_vertical_babydance.ui.widget.LoadStatusView;

/**
 * 按类型过滤展示数据
 *
 */
@Deprecated
public class ContentFilterActivity extends ContainerActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, LetterChooseView.OnLetterChangeListener, AdapterView.OnItemSelectedListener{

	/**
	 * Message code for the debounced letter search; at most one such message is kept pending.
	 */
	private static final int WHAT_DELAYED_LOAD_DATA = 999;
	private LoadStatusView mStatusView;
	private GridView mGridView;
	private RadioButton[] mRadioButtons;
	/**
	 * Eight options: index 0 is all, 1 to 6 are word-count options, and the last opens the letter
	 * chooser, which loadData(int) recognises by its index.
	 */
	private int[] ids = new int[]{R.id.type_rb_filter_all, R.id.type_rb_filter_1, R.id.type_rb_filter_2, R.id.type_rb_filter_3, R.id.type_rb_filter_4, R.id.type_rb_filter_5, R.id.type_rb_filter_6
		,R.id.type_rb_filter_leter};
	private LetterChooseView mLetterChose;
	private TextView mLetterTip;
	private ViewGroup mContentView;
	/**
	 * Read from the Intent in initExtra; initView and every request read its tid, so it must be
	 * set first.
	 */
	private ContentType mContentType;
	/**
	 * Last parsed page; null means the next response starts a fresh list and the request carries
	 * no start cursor.
	 */
	private ContentSearchContent mContent;
	private ContextTypeFileterResultAdapter mAdapter;
	/**
	 * The filter the grid shows (a radio index or the letters); its next page is asked for with it.
	 */
	private Object mFilter;

	public static void invoke(Activity context, ContentType ct){
		Intent intent = new Intent(context, ContentFilterActivity.class);
		intent.putExtra("contentType", ct);
		context.startActivity(intent);
	}

	/**
	 * Runs on the main thread; msg.obj is the letter string, used both as the query and as the
	 * adapter's highlight keyword.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == WHAT_DELAYED_LOAD_DATA){
				loadData(msg.obj + "");
				mAdapter.setKeyword(msg.obj + "");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come first so ContainerLayout exists for findViewById and
		// setTitleName; initExtra must precede initView, which reads mContentType.
		setContentView(R.layout.activity_content_filter);
		initExtra();
		initView();
		registListener();
		registNextFocuse();
	}


	private void initExtra(){
		mContentType = (ContentType) getIntent().getSerializableExtra("contentType");
	}

	private void registListener() {
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemSelectedListener(this);
		mLetterChose.setOnLetterChangeListener(this);
	}

	private void registNextFocuse() {
		mRadioButtons[0].setNextFocusUpId(0);
	}

	private void initView() {
		// Inflated without a parent; it is attached to the window's content view only when the
		// letter option is chosen.
		mLetterChose = (LetterChooseView) LayoutInflater.from(this).inflate(R.layout.include_content_filter_letter_choose, null);
		mContentView = (ViewGroup) getWindow().findViewById(android.R.id.content);

		mLetterTip = (TextView) findViewById(R.id.choose_tip);

		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mGridView = (GridView) findViewById(R.id.type_key_gv);
		mAdapter = new ContextTypeFileterResultAdapter(this);
		mGridView.setAdapter(mAdapter);

		mRadioButtons = new RadioButton[ids.length];
		// Labels come from a per-tid string array indexed like ids.
		String[] namens = getResources().getStringArray(mContentType.tid.equals("舞曲") ?
									R.array.name_num_dance: R.array.name_num_danceteam);
		for (int i = 0; i < mRadioButtons.length; i++) {
			mRadioButtons[i] = (RadioButton) findViewById(ids[i]);
			//舞队1234 7隐藏 舞曲12 7隐藏
			if((mContentType.tid.equals("舞队") && (i == 1 || i== 2 || i == 3 || i == 4 || i == 7))
					|| (mContentType.tid.equals("舞曲") && ( i == 1 || i== 2 || i == 7))){
				// Hidden buttons get no label and no listener, so they can never start a load;
				// index 0 is never hidden.
				mRadioButtons[i].setVisibility(View.GONE);
			}else{
				mRadioButtons[i].setText(namens[i]);
				mRadioButtons[i].setOnCheckedChangeListener(this);
			}
		}
		// Index 0 already has its listener, so checking it here runs onCheckedChanged and loads
		// the unfiltered list during onCreate.
		mRadioButtons[0].setChecked(true);

		setTitleName(mContentType.title);
		setMenuTip(getString(R.string.control_menu_search_tip));

		((TextView)findViewById(R.id.type_title_tv)).setText(mContentType.tid + "名称字数");
	}

	@Override
	public void onLetterChange(String letter) {
		int white = getResources().getColor(R.color.white);
		int mainColor = getResources().getColor(R.color.main_color);
		mLetterTip.setText(Html.fromHtml("<font color='"+ white + "'>" + getString(R.string.letter_num_tip) + "</font>" + "<font color='"+ mainColor + "'>" + letter + "</font>" ));
		// Dropping the pending message restarts the one-second wait, so only a letter left in
		// place for a full second is searched.
		mHandler.removeMessages(WHAT_DELAYED_LOAD_DATA);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_DELAYED_LOAD_DATA, letter), 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes the adapter's list directly; tid tells the preview which kind of item
		// it is.
		PreViewActivity.invoke(mContext, mAdapter.getList().get(position), mContentType.tid);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// The buttons are kept mutually exclusive by hand: the chosen one loads and stays checked,
		// all others are unchecked. Unchecking fires this listener with isChecked false, which is
		// ignored, and rechecking a checked button fires nothing.
		if(isChecked){
			for (int i = 0; i < mRadioButtons.length; i++) {
				if(compoundButton == mRadioButtons[i]){
					loadData(i);
					mRadioButtons[i].setChecked(true);
				}else{
					mRadioButtons[i].setChecked(false);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSwitch = keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN 
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_BACK;

		// A parent means the letter chooser is showing; then arrow and back keys drive it.
		if(mLetterChose.getParent() != null && isSwitch){
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				mLetterChose.switchLeft();
				// Left and right also go on to the default handling after moving the chooser.
				return super.onKeyDown(keyCode, event);
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				mLetterChose.switchRight();
				return super.onKeyDown(keyCode, event);
			case KeyEvent.KEYCODE_DPAD_UP:
				mLetterChose.pickerUp();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				mLetterChose.pickerDown();
				break;
			// Back closes the chooser and returns true below, so the screen stays open.
			case KeyEvent.KEYCODE_BACK:
				mLetterChose.setVisibility(View.GONE);
				mContentView.removeView(mLetterChose);
				break;
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 根据关键字搜索
	 * @param keyword
	 */
	private void loadData(String keyword) {
		// Clearing mContent makes this a first page: no start cursor, and the adapter is cleaned
		// when the response arrives.
		mContent = null;
		mFilter = keyword;
		// The task for the old filter is cancelled before the new one is started.
		if(mRequestDataTask != null){
			mRequestDataTask.cancel(true);
		}
		mRequestDataTask = new RequestDataTask();
		mRequestDataTask.execute(keyword);

	}

	/**
	 * 根据选中的筛选项加载数据，最后一项显示字母选择
	 * @param param
	 */
	private void loadData(int param){
		// The last option only attaches the chooser, once; its letter changes start the search
		// through mHandler, so mFilter and the list stay as they were until then.
		if(param == mRadioButtons.length - 1){
			if(mContentView.findViewById(mLetterChose.getId()) == null){
				mContentView.addView(mLetterChose);
				mLetterChose.setVisibility(View.VISIBLE);
			}
		}else{
			mContent = null;
			mFilter = param;
			// Clearing the tip and keyword drops any earlier letter search from the screen.
			mLetterTip.setText("");
			mAdapter.setKeyword("");
			if(mRequestDataTask != null){
				mRequestDataTask.cancel(true);
			}
			mRequestDataTask = new RequestDataTask();
			mRequestDataTask.execute(param);
		}
	}

	/**
	 * 加载分页数据
	 * @param param
	 */
	private void loadNextData(Object param){
		// mContent is kept, so the URL gets start set to last_post and the response is appended
		// rather than replacing the list.
		if(mRequestDataTask != null){
			mRequestDataTask.cancel(true);
		}
		mRequestDataTask = new RequestDataTask();
		mRequestDataTask.execute(param);
	}

	@Override
	public String getRefer() {
		return "";
	}
	class RequestDataTask extends DataLoader<Object>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}

		/**
		 * Maps the filter to the q parameter: a String goes as is; Integer 0 gives "*", 5 for 舞队
		 * gives "<=5", 3 for 舞曲 gives "<=3", 6 gives ">=6", and any other index its own digits,
		 * e.g. 4 for 舞曲 gives "4". Other types give an empty string.
		 */
		private String generalQuery(Object obj) {
			String query = "";
			if(obj instanceof String){
				query = String.valueOf(obj);
			}else if(obj instanceof Integer){
				if("0".equals(String.valueOf(obj))){
					query = "*";
				}else{
					if(mContentType.tid.equals("舞队") && "5".equals(String.valueOf(obj))){
						query = "<=5";
					}else if(mContentType.tid.equals("舞曲") && "3".equals(String.valueOf(obj))){
						query = "<=3";
					}else if("6".equals(String.valueOf(obj))){
						query = ">=6";
					}else{
						query = String.valueOf(obj);
					}
				}
			}
			return query;
		}

		@Override
		public String getRequestUrl(Object... params) {
			ParamBuilder pb = new ParamBuilder();
			pb.append("attrs", mContentType.tid);
			pb.append("q", generalQuery(params[0]));
			pb.append("size", 40);
			// Letters are searched by pinyin and radio indexes by word count; the page size of 40
			// matches the threshold in onItemSelected.
			pb.append("method", params[0] instanceof String ? "pinyin" : "wordcount");
			if(mContent != null) {
				pb.append("start", mContent.last_post);
			}
			return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.HOST_SA);
		}

		@Override
		public void onDataResponse(String response) {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			// A null mContent marks a first page, so old results are dropped before the new ones
			// are added.
			if(mContent == null){
				mAdapter.clean();
			}
			mContent = JsonUtil.fromJson(response, ContentSearchContent.class);
			// An empty page after existing results means no more data and only shows a toast; with
			// no results at all, the status tells an empty result from a lost network.
			if (mContent == null || CommonUtil.isEmpty(mContent.datas)){
				if(mAdapter.getCount() > 0){
					CommonUtil.showToast(mContext, R.string.load_more_empty_tip, Toast.LENGTH_SHORT);
				}else{
					mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 
							LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
				}
			}else{
				mAdapter.addAll(mContent.datas);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The task in flight, replaced on each load and cancelled before a new one starts.
	 */
	private RequestDataTask mRequestDataTask;

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Paging starts only when at least one full page of 40 is loaded and the last cell is
		// selected; e.g. with 40 items, selecting position 39 asks for the page after last_post.
		if(mAdapter.getCount() >= 40 && position == mAdapter.getCount() -1){
			loadNextData(mFilter);
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		
	}

}
