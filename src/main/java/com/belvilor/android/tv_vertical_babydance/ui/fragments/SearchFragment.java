/*
 * Drives a TV search screen in which an on-screen keyboard reports each text change and the screen
 * switches between two states. Empty text shows the hot and history keyword panels; any other text
 * starts a suggestion request whose result fills a list. Hot keywords are fetched once when the
 * view is built, while history is reloaded from SearchUtil each time the panels are shown. A click
 * on a suggestion, a hot or history keyword, or the keyboard's search action opens
 * SearchResultActivity with that keyword. At most one suggestion task is tracked, and it is
 * cancelled before a new one is started.
 */
package com.belvilor.android.tv_vertical_babydance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.DataLoader;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.ui.SearchResultActivity;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.SearchGuessAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.widget.LoadStatusView;
import com.belvilor.android.tv_vertical_babydance.ui.widget.SearchConstantView;
import com.belvilor.android.tv_vertical_babydance.ui.widget.SearchKeyboardView;
import com.belvilor.android.tv_vertical_babydance.utils.SearchUtil;

import java.util.List;
import java.util.Map;

@Deprecated
public class SearchFragment extends BaseFragment implements SearchKeyboardView.OnSearchChangeListener, AdapterView.OnItemClickListener, SearchConstantView.OnItemClickListener{

    private ListView mSearchKeyLv;
    private SearchGuessAdapter mKeywordAdapter;
    /**
     * The latest suggestion task; it is replaced on every non-empty change and cancelled before
     * replacement or when the text becomes empty.
     */
    private RequestDataTask mRequestTask;
    private LoadStatusView mStatusView;
    private SearchConstantView mSearchHotView;
    private SearchConstantView mSearchHisView;
    private LinearLayout mSearchResultKeyLl;
    private LinearLayout mSearchResultConstantLl;
    private SearchKeyboardView mKeyboardView;

    public static SearchFragment getInstance(){
        return new SearchFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, null);
        mSearchKeyLv = (ListView) view.findViewById(R.id.search_result_key_lv);
        mStatusView = (LoadStatusView) view.findViewById(R.id.lsv_context);
        mKeyboardView = (SearchKeyboardView) view.findViewById(R.id.keyboard_view);
        mSearchHotView = (SearchConstantView) view.findViewById(R.id.search_hot_scv);
        mSearchHisView = (SearchConstantView) view.findViewById(R.id.search_history_scv);
        mSearchResultKeyLl =(LinearLayout) view.findViewById(R.id.search_result_key_ll);
        mSearchResultConstantLl = (LinearLayout) view.findViewById(R.id.search_his_key_ll);
        mSearchHotView.setLine(4);
        mSearchHisView.setLine(2);
        mKeywordAdapter = new SearchGuessAdapter(mContext);
        mSearchKeyLv.setAdapter(mKeywordAdapter);
        // The panels are shown first so the screen has content at once; the hot panel is filled
        // later, when the asynchronous request in loadHotsData returns.
        showConstants();
        loadHotsData();
        registListener();
        registViewNextFocus();
        return view;
    }

    private void registListener(){
        mSearchKeyLv.setOnItemClickListener(this);
        mSearchHotView.setOnItemClickListener(this);
        mSearchHisView.setOnItemClickListener(this);
        mKeyboardView.setOnSearchChangeListener(this);
    }

    private void registViewNextFocus(){
        // D-pad routing: up from the suggestion list or the keyboard goes to the rb_search tab
        // button, and left from the list returns to the keyboard.
        mSearchKeyLv.setNextFocusUpId(R.id.rb_search);
        mSearchKeyLv.setNextFocusLeftId(mKeyboardView.getId());
        mKeyboardView.setNextFocusUpId(R.id.rb_search);
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        clearHisEdit();
    }

    @Override
    public void onFragmentPause() {

    }

    /**
     * Clears the keyboard text on every resume; the null check matters because onFragmentResume is
     * public and mKeyboardView is only set in onCreateView.
     */
    private void clearHisEdit() {
        if (mKeyboardView != null)
            mKeyboardView.changeSearch("");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onChange(CharSequence keyword) {
        loadData(keyword);
    }

    @Override
    public void onSearch(CharSequence keyword) {
        // The keyword is passed exactly as typed, without the lowercasing applied to suggestion
        // requests.
        SearchResultActivity.invoke(mContext, keyword);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the adapter's list directly, so the list must still match the
        // rows shown when the click arrives.
        SearchResultActivity.invoke(mContext, mKeywordAdapter.getList().get(position));
    }

    private void showConstants(){
        mSearchResultConstantLl.setVisibility(View.VISIBLE);
        mSearchResultKeyLl.setVisibility(View.GONE);
        mSearchHisView.setList(SearchUtil.loadKeyWord());
        mSearchHisView.render();
    }

    /**
     * Any earlier task is cancelled first, so an older request is asked to stop before the panels
     * or a newer keyword take over. With empty text the panels come back and the adapter is
     * emptied; otherwise the suggestion area is swapped in and a new task is started for this
     * keyword.
     */
    private void loadData(CharSequence keyword) {
        if (mRequestTask != null) {
            mRequestTask.cancel(true);
        }
        if (TextUtils.isEmpty(keyword)) {
            showConstants();
            mKeywordAdapter.clean();
            mKeywordAdapter.notifyDataSetChanged();
        } else {
            mSearchResultConstantLl.setVisibility(View.GONE);
            mSearchResultKeyLl.setVisibility(View.VISIBLE);
            mRequestTask = new RequestDataTask();
            mRequestTask.execute(keyword);
        }
    }

    /**
     * Requests the hot keywords with the default ParamBuilder parameters only; the panel is filled
     * in the network callback.
     */
    private void loadHotsData(){
        ParamBuilder pb = new ParamBuilder();
        String url = WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.HOTS_QUERY);
        ServiceManager.getNetworkService().get(url, new RequestListener() {
            @Override
            public void onComplete(int status, String result) {
                // Only a 200 status with a non-null body is parsed, as a JSON object whose
                // "queryList" holds strings. If that list is missing or empty, the hot panel keeps
                // whatever it already had.
                if (status == 200 && !StringUtil.isNull(result)) {
                    Map<String, List<String>> map = JsonUtil.fromJson(result, new TypeToken<Map<String, List<String>>>(){}.getType());
                    if (map != null && !CommonUtil.isEmpty(map.get("queryList"))) {
                        mSearchHotView.setList(map.get("queryList"));
                        mSearchHotView.render();
                    }
                }
            }
        });
    }

    /**
     * Both keyword panels share this listener, so the panel is told apart by identity and the
     * keyword is read from that panel's own list.
     */
    @Override
    public void onItemClick(View parentView, View itemView, int position) {
        if(parentView == mSearchHotView){
            SearchResultActivity.invoke(mContext, mSearchHotView.getList().get(position));
        }else if(parentView == mSearchHisView){
            SearchResultActivity.invoke(mContext, mSearchHisView.getList().get(position));
        }
    }

    /**
     * A non-static inner class, so it updates the fragment's status view and adapter directly. It
     * keeps the keyword it sent so the response can be matched against it.
     */
    class RequestDataTask extends DataLoader<CharSequence> {
        private String keyword;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
        }

        @Override
        public String getRequestUrl(CharSequence... params) {
            // The keyword is lowercased before sending, so "ABC" is sent as q=abc, together with
            // size=40. The same lowercased value is later given to the adapter.
            keyword = params[0].toString().toLowerCase();
            ParamBuilder pb = new ParamBuilder();
            pb.append("q", keyword);
            pb.append("size", 40);
            return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.SEARCH_TIPS);
        }

        @Override
        public void onDataResponse(String data) {
            // The status is set to completion whatever the body holds, before parsing.
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
            Map<String, List<String>> map = JsonUtil.fromJson(data, new TypeToken<Map<String, List<String>>>() {
            }.getType());
            // A missing or empty "suggestion" list leaves the adapter's previous contents on
            // screen; only a non-empty list replaces them.
            if (map != null && map.get("suggestion") != null) {
                List<String> results = map.get("suggestion");
                if (!CommonUtil.isEmpty(results)) {
                    mKeywordAdapter.setList(results);
                    mKeywordAdapter.setKeyword(keyword);
                    mKeywordAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
