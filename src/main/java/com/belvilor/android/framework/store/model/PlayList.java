package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

@DatabaseTable(tableName = "playlist")
public class PlayList implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	@DatabaseField(canBeNull = false, id = true)
	public String id;

	@Expose
	@DatabaseField
	public String name;

	@Expose
	@DatabaseField
	public String image;

	@Expose
	@DatabaseField
	public int total;
	
	@Expose
	@DatabaseField
	public int favCount;

	@Expose
	@DatabaseField
	public int status;

	@Expose
	@DatabaseField
	public long watchCount;

	@Expose
	@DatabaseField
	public long favtime;

	@Expose
	@DatabaseField
	public long update;

	@Expose
	@DatabaseField
	public long update_count;

	@Expose
	@DatabaseField
	public String lastVideoWid;

	@Expose
	public long scan_time;

	@DatabaseField(defaultValue="1")
	public String orderby;

	@DatabaseField
	public String wids;
	
	@DatabaseField(useGetSet = true)
	public long createTime;

	@DatabaseField
	public String cid;

	public Topic topic;
	
	@Expose
	public String[] topicids;

	public PlayList() {
		super();
	}
	
	/**
	 * Prefers a non-zero liketime. Otherwise returns createTime, or the current time while
	 * createTime is 0. Through useGetSet, this is also what ORMLite stores.
	 */
	public long getCreateTime() {
		if (liketime != 0) {
			return liketime;
		}
		return (createTime == 0 ? System.currentTimeMillis() : createTime);
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	/**
	 * Resolves the topic once and caches it, using the first topic id, else the first
	 * comma-separated entry of cid. For example, "c1,c2" looks up "c1". Returns null when both are
	 * empty.
	 */
	public Topic getTopic() {
		if (topic != null) {
			return topic;
		}
		String[] cs = topicids;
		if (CommonUtil.isEmpty(cs)) {
			if (StringUtil.isNull(cid)) {
				return null;
			}
			cs = cid.split(",");
		}
		topic = DaoManager.getDao(TopicDao.class).getForEq(Topic.class,
				"cid", cs[0]);
		return topic;
	}
	
	@Expose
	public ArrayList<ScanVideo> videos;

	@Expose
	public long liketime;

	/**
	 * Hash and equality use only id, the table key.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		result = prime * result + ((StringUtil.isNull(id)) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj instanceof PlayList) && Objects.equals(this.id, ((PlayList)obj).id)) {
			return true;
		}
		return false;
	}

}
