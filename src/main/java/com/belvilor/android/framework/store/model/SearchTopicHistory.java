package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "search_topic_history")
public class SearchTopicHistory implements Comparable<SearchTopicHistory>,Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	@DatabaseField(canBeNull = false, id = true)
	public String keyword;
	
	@DatabaseField
	public Integer frequency;
	
	@DatabaseField
	public long updateTime;
	
	public SearchTopicHistory() {
		super();
	}
	
	/**
	 * keyword is the row id, so there is one row per keyword. The count starts at 0.
	 */
	public SearchTopicHistory(String keyword) {
		this.keyword = keyword;
		this.frequency = new Integer(0);
		this.updateTime = System.currentTimeMillis();
	}

	/**
	 * Requires both frequencies to be non-null. The keyword constructor guarantees this for its
	 * own instances.
	 */
	@Override
	public int compareTo(SearchTopicHistory c) {
		return c.frequency.compareTo(this.frequency);// 按照成员变量frequency降序排列
	}
	
}
