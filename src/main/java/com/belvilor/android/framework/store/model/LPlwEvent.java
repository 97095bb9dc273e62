package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "lplw")
public class LPlwEvent implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	@DatabaseField(canBeNull = false, id = true)
	public String id;

	@DatabaseField
	public String plid;

	@DatabaseField
	public String wids;

	@DatabaseField
	public long rseq;

	@DatabaseField
	public String referWid;
	
	@DatabaseField
	public String referCid;

	@DatabaseField
	public String refer;

	@DatabaseField
	public String query;

	@DatabaseField
	public String cid;

	@DatabaseField
	public long syb;

	@DatabaseField
	public int position;

	@DatabaseField
	public int isSend;

	public LPlwEvent(){
		super();
	}

	public LPlwEvent(String plid, int position, String refer){
		this.plid = plid;
		this.refer = refer;
		// The id joins plid, refer and position with no separator, e.g. "p1" + "home" + 3 gives
		// "p1home3", so the same triple maps to one row.
		this.id = this.plid + refer + position;
	}
}
