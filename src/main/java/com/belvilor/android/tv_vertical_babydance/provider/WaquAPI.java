/*
 * Holds the service's endpoint URLs, most of them built from HOST and Config.CLIENT_TAG when the
 * class loads. parseGetUrl appends encoded query parameters to any of them.
 */
package com.belvilor.android.tv_vertical_babydance.provider;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class WaquAPI {

	public static final String HOST = "http://video.example/";
	//===============================================================URL
	public static final String UPDATE_URL = "http://appupdate.video.example/m/and";
	
    public static final String HOST_SA = HOST + "v2.1/m/tv/" +Config.CLIENT_TAG + "/sa.json";

	public static final String HOTS_TABS = HOST + "v2.1/m/tv/v/" + Config.CLIENT_TAG +"/tabs.json";

	public static final String HOTS_TAB_VALUES = HOST + "v2.1/m/tv/v/" + Config.CLIENT_TAG +"/tabvalues.json";
	
	public static final String HOTS_TAB_VIDEO = HOST + "v2.1/m/tv/v/" + Config.CLIENT_TAG +"/tabvideos.json";
	
	public static final String HOTS_TOPICS = HOST + "v3/topic/hotTopics.json";
	
	public static final String HOTS_QUERY = HOST + "v2/m/tv/" +Config.CLIENT_TAG + "/hq.json";
	
	public static final String SEARCH_TIPS = HOST + "v2/m/tv/" +Config.CLIENT_TAG + "/ss.json";
	
	public static final String SEARCH_VIDEOS = HOST + "v2/m/tv/" +Config.CLIENT_TAG + "/s.json";
	
	public static final String TOPIC_LIKE = HOST + "v3/user/like.json";
	
	public static final String TOPIC_SYNC = HOST + "v3/user/synclike.json";
	
	/**
	 * The %s placeholder is filled in with String.format.
	 */
	public static final String TOPIC_IMG_URL = "http://img.video.example/topics/icon/%s.jpg";
	
	public static final String PLAY_LIST = HOST + "v3/playlist/bytopics.json";
	
	public static final String PLAY_LIST_VIDEO = HOST + "v3/playlist/videos.json";
	
	public static final String TOPIC_VIDEO = HOST + "v3/video/pv.json";
	
	/**
	 * Example: "a.json" with (id, 5) and (q, "x y") gives "a.json?id=5&q=x+y". A null or empty
	 * base leaves only the query part. An empty parameter list returns the base without logging.
	 */
	public static String parseGetUrl(List<NameValuePair> params, String requestUrl){
		String url = null;
		StringBuilder sBuffer = new StringBuilder();
		if(!StringUtil.isNull(requestUrl)){
			sBuffer.append(requestUrl);
		}
		if(CommonUtil.isEmpty(params)){
			return sBuffer.toString();
		}
		int len = params.size();
		for (int i = 0; i < len; i++) {
			NameValuePair n = params.get(i);
			// The first pair always gets "?", so requestUrl must not already contain a query
			// string.
			if(i ==0){
				sBuffer.append("?");
			}else{
				sBuffer.append("&");
			}
			// Only values are URL-encoded, with form encoding that turns spaces into "+". Names
			// are appended as given.
			sBuffer.append(n.getName()).append("=").append(URLEncoder.encode(n.getValue()));
		}
		url = sBuffer.toString();
		LogUtil.d("----api_url = " + url);
		return url;
	}
}
