package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "v_topic")
public class Topic implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	@DatabaseField(canBeNull = false, id = true)
	@Expose
	public String cid;

	@DatabaseField
	@Expose
	public String name;

	@DatabaseField
	@Expose
	public long lastUpdate;

	@DatabaseField
	@Expose
	public int videoCount;

	@DatabaseField
	@Expose
	public int likeCount;

	@Deprecated
	@DatabaseField
	@Expose
	public boolean liked;

	@DatabaseField
	@Expose
	public boolean headline;

	@Expose
	public List<Topic> childrens;

	@Expose
	public boolean hasChildren;

	@Expose
	public boolean defaultLike;

	@Expose
	public long totalLike;

	@Expose
	public int childrenCount;

	@DatabaseField
	@Expose
	public int status;

	@DatabaseField
	@Expose
	public int ver;

	@DatabaseField
	@Expose
	public int seq;

	@DatabaseField
	public String cf;

	public boolean hasRecommd;
	public String ctag;

	public Topic() {
		super();
	}

	/**
	 * Copies the listed fields only. cf, hasRecommd and ctag keep their defaults, and childrens
	 * refers to the same list.
	 */
	public Topic(Topic topic){
		this.cid = topic.cid;
		this.name = topic.name;
		this.lastUpdate = topic.lastUpdate;
		this.videoCount = topic.videoCount;
		this.likeCount = topic.likeCount;
		this.liked = topic.liked;
		this.headline = topic.headline;
		this.childrens = topic.childrens;
		this.hasChildren = topic.hasChildren;
		this.defaultLike = topic.defaultLike;
		this.totalLike = topic.totalLike;
		this.childrenCount = topic.childrenCount;
		this.status = topic.status;
		this.ver = topic.ver;
		this.seq = topic.seq;
	}

	/**
	 * Hash and equality use only cid, the table key, so two copies of one topic are equal and land
	 * in the same hash bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		final String id = this.cid;
		result = prime * result + ((StringUtil.isNull(id)) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj instanceof Topic) && this.cid.equals(((Topic) obj).cid)) {
			return true;
		}
		return false;
	}

}
