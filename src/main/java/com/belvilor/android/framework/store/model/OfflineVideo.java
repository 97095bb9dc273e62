package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

@Deprecated
@DatabaseTable(tableName = "ol_video")
public class OfflineVideo extends DownloadableVideo{

	private static final long serialVersionUID = -1227939717518142102L;
	
	public OfflineVideo() {
		super();
	}
	
	/**
	 * Copies the source video's fields. favCount is not copied here.
	 */
	public OfflineVideo(Video video) {
		this.wid = video.wid;
		this.title = video.title;
		this.imgUrl = video.imgUrl;
		this.bigImgUrl = video.bigImgUrl;
		this.watchCount = video.watchCount;
		this.createTime = video.createTime;
		this.uploadTime = video.uploadTime;
		this.fileSize = video.fileSize;
		this.urls = video.urls;
		this.topic = video.topic;
		this.duration = video.duration;
		this.sourceType = video.sourceType;
		this.preview = video.preview;
		this.videoSize = video.videoSize;
		this.ctag = video.ctag;
		this.slow = video.slow;
		this.loop = video.loop;
		this.playlist = video.playlist;
		this.playUrls = video.getPlayUrls();
		// An empty cid falls back to the joined topic ids, or to empty when there are none.
		this.cid = TextUtils.isEmpty(video.cid) ? (CommonUtil.isEmpty(video.topicids) ? 
				"" : StringUtil.getString(video.topicids)) : video.cid;
		// Stamped with the copy time, not taken from the source video.
		this.updateTime = System.currentTimeMillis();
	}
}
