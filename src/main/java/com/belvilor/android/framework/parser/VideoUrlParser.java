package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.store.model.PlayUrl;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

/**
 * 由视频的播放地址得到可播放的分段地址；失败时urls为空
 */
public class VideoUrlParser {

	/**
	 * 选取与清晰度类型相同的PlayUrl，没有时取第一个
	 */
	public void parse(Video video, VideoResolu resolu, boolean clearUrls) {
		List<PlayUrl> playUrls = video.getUrls();
		resolu.playUrl = null;
		resolu.index = -1;
		if (!CommonUtil.isEmpty(playUrls)) {
			for (int i = 0; i < playUrls.size(); i++) {
				if (resolu.resolu.name().equalsIgnoreCase(playUrls.get(i).type)) {
					resolu.index = i;
					break;
				}
			}
			if (resolu.index < 0) {
				resolu.index = 0;
			}
			resolu.playUrl = playUrls.get(resolu.index);
		}
		parseByType(video, resolu, clearUrls);
	}

	/**
	 * 使用已选定的resolu.playUrl
	 */
	public void parseByType(Video video, VideoResolu resolu, boolean clearUrls) {
		if (clearUrls) {
			resolu.urls.clear();
		}
		if (resolu.playUrl == null || CommonUtil.isEmpty(resolu.playUrl.segments)) {
			return;
		}
		for (String segment : resolu.playUrl.segments) {
			if (!StringUtil.isNull(segment)) {
				resolu.urls.add(segment);
			}
		}
	}
}
