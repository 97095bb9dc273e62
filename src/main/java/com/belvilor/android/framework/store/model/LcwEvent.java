package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "lcw")
public class LcwEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@DatabaseField(canBeNull = false, id = true)
	public String id;

	@DatabaseField
	public String lid;

	@DatabaseField
	public String otherinfo;

	@DatabaseField
	public String refer;

	@DatabaseField
	public int isSend;
	
	@DatabaseField
	public int position;

	public LcwEvent() {
		super();
	}

	public LcwEvent(String lid, int position, String refer) {
		this.lid = lid;
		this.refer = refer;
		// The id is lid + refer + position with no separator, e.g. "a" + "b" + 12 gives "ab12".
		this.id = this.lid + refer + position;
	}
}
