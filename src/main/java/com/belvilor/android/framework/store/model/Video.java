package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Base for the stored video rows. Subclasses pick the table, and wid is the key both in the
 * database and for equals and hashCode.
 */
public abstract class Video implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@DatabaseField(useGetSet = true)
	public long updateTime;

	/** 视频id **/
	@Expose
	@DatabaseField(canBeNull = false, id = true)
	public String wid;
	/** 视频标题 **/
	@Expose
	@DatabaseField
	public String title;
	/** 视频缩略图地址 **/
	@Expose
	@DatabaseField
	public String imgUrl;
	/** 视频大图地址 **/
	@Expose
	@DatabaseField
	public String bigImgUrl;
	@DatabaseField
	@Deprecated
	public String url;
	@Expose
	@DatabaseField
	public String preview;

	/** 点赞数 **/
	@Expose
	@DatabaseField
	public int favCount;
	/** 视频播放次数 **/
	@Expose
	@DatabaseField
	public int watchCount;
	@DatabaseField
	@Deprecated
	public String tags;
	@Expose
	@DatabaseField
	public String createTime;
	/** 视频上传时间 **/
	@Expose
	@DatabaseField
	public String uploadTime;
	@Expose
	@DatabaseField
	public String videoSize;
	/** 视频时长 **/
	@Expose
	@DatabaseField
	public long duration;
	@Expose
	@DatabaseField
	public String ctag;
	/** 视频大小 **/
	@Expose
	@DatabaseField
	public long fileSize;
	/** true为慢视频，false为普通视频 **/
	@Expose
	@DatabaseField
	public boolean slow;
	@Expose
	@DatabaseField
	public boolean loop;
	/** 视频内容提供方 **/
	@Expose
	@DatabaseField
	public int sourceType;
	/** 是否为新视频 **/
	@Expose
	public boolean isNew;
	@Deprecated
	@DatabaseField
	public String flashUrl;
	/** 下载地址 **/
	@Deprecated
	@DatabaseField
	public String download_url;
	/** 视频对应的广告地址 **/
	public String adUrl;

	@Deprecated
	@DatabaseField
	public boolean predl;

	@Deprecated
	@DatabaseField
	public float imdbScore;

	/** 视频热度 **/
	@Deprecated
	@DatabaseField
	public float hotness;

	/** 视频的话题cid **/
	@DatabaseField
	public String cid;

	public Topic topic;

	@Expose
	public String[] topicids;

	@Expose
	protected List<PlayUrl> urls;

	@DatabaseField(useGetSet = true)
	protected String playUrls;

	@Expose
	@DatabaseField
	public String playlist;

	public long sequenceId;

	public Video() {
		super();
	}

	/**
	 * Through useGetSet, a zero updateTime is written as the current time, so a row is never saved
	 * with 0 here.
	 */
	public long getUpdateTime() {
		return updateTime == 0 ? System.currentTimeMillis() : updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Caches the JSON form of urls. Once non-empty, it is returned as is even if urls changes
	 * later.
	 */
	public String getPlayUrls() {
		if (!TextUtils.isEmpty(playUrls)) {
			return playUrls;
		}
		playUrls = JsonUtil.toJson(urls);
		return playUrls;
	}

	public void setPlayUrls(String playUrls) {
		this.playUrls = playUrls;
	}

	/**
	 * Uses the first topic id, else the first comma-separated cid, e.g. "c1,c2" looks up "c1". The
	 * result is cached in topic.
	 */
	public Topic getTopic() {
		if (topic != null) {
			return topic;
		}
		String[] cs = topicids;
		if (CommonUtil.isEmpty(cs)) {
			if (TextUtils.isEmpty(cid)) {
				return null;
			}
			cs = cid.split(",");
		}
		topic = DaoManager.getDao(TopicDao.class).getForEq(Topic.class,"cid", cs[0]);
		return topic;
	}

	/**
	 * Parses the stored JSON into urls on first use. Returns an empty list when neither urls nor
	 * playUrls is set.
	 */
	public List<PlayUrl> getUrls() {
		if (!CommonUtil.isEmpty(urls)) {
			return urls;
		}

		if (TextUtils.isEmpty(playUrls)) {
			return Collections.emptyList();
		}
		urls = JsonUtil.fromJson(playUrls,new TypeToken<List<PlayUrl>>() {}.getType());
		return urls;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		final String wid = this.wid;
		result = prime * result + ((StringUtil.isNull(wid)) ? 0 : wid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj instanceof Video) && this.wid.equals(((Video) obj).wid)) {
			return true;
		}
		return false;
	}
}
