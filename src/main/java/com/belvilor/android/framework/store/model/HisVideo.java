package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;

@DatabaseTable(tableName = "v_his")
public class HisVideo extends Video{

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	@DatabaseField
	public long favtime;
	  
	@Expose
	@DatabaseField
	public long msec;
	
	/**
	 * Through useGetSet, ORMLite stores getLocalWatch(), so the saved value reflects the download
	 * state of wid rather than this field.
	 */
	@DatabaseField(useGetSet = true)
	public int localWatch;
	
	@DatabaseField
	public long maxWatchDuration;
	
	public HisVideo() {
		super();
	}
	
	/**
	 * Copies the source video's fields. cid and updateTime are derived rather than copied.
	 */
	public HisVideo(Video video) {
		this.wid = video.wid;
		this.title = video.title;
		this.imgUrl = video.imgUrl;
		this.bigImgUrl = video.bigImgUrl;
		this.watchCount = video.watchCount;
		this.createTime = video.createTime;
		this.uploadTime = video.uploadTime;
		this.favCount = video.favCount;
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
		this.updateTime = System.currentTimeMillis();
	}
	
	/**
	 * Returns 1 only when FileHelper.downloadVideo(wid) is true, otherwise 0.
	 */
	public int getLocalWatch() {
		return FileHelper.downloadVideo(wid) ? 1 : 0;
	}

	public void setLocalWatch(int localWatch) {
		this.localWatch = localWatch;
	}
	
}
