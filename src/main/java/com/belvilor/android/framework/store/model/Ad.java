package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Ad implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	/** 推广应用的包名后缀 **/
	@Expose
	public String app;
}
