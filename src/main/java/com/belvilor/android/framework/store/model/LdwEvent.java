package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ldw")
public class LdwEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@DatabaseField(canBeNull = false, id = true)
	public String id;

	@DatabaseField
	public String wid;

	@DatabaseField
	public String cid;

	@DatabaseField
	public String ctag;

	@DatabaseField
	public String plid;

	@DatabaseField
	public String refer;

	@DatabaseField
	public long rseq;

	@DatabaseField
	public String referWid;
	
	@DatabaseField
	public String referCid;
	
	@DatabaseField
	public String query;

	@DatabaseField
	public int autoOffline;

	@DatabaseField
	public int position;

	@DatabaseField
	public int isSend;

	@DatabaseField
	public int keepable;

	@DatabaseField
	public int offlineable;

	public LdwEvent() {
		super();
	}

	/**
	 * All three constructors key the row on wid, refer and position only, so cid, ctag, query and
	 * referWid never change the id.
	 */
	public LdwEvent(String wid, String cid, String ctag, int position,
			String refer) {
		this.wid = wid;
		this.cid = cid;
		this.ctag = ctag;
		this.refer = refer;
		// For example, "w9" + "feed" + 0 gives "w9feed0". A second event with the same triple
		// shares that id.
		this.id = this.wid + refer + position;
	}

	public LdwEvent(String wid, String cid, String ctag, int position,
			String refer, String referWid) {
		this.wid = wid;
		this.cid = cid;
		this.ctag = ctag;
		this.refer = refer;
		this.referWid = referWid;
		this.id = this.wid + refer + position;
	}
	
	public LdwEvent(String wid, String cid, String ctag, String query, int position,
			String refer) {
		this.wid = wid;
		this.cid = cid;
		this.ctag = ctag;
		this.refer = refer;
		this.query = query;
		this.id = this.wid + refer + position;
	}
}
