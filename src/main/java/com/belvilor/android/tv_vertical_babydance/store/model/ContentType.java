/*
 * Serializable pair of tid and title, passed between screens as an Intent extra; @Expose fields go
 * through Gson.
 */
package com.belvilor.android.tv_vertical_babydance.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ContentType implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
    public String tid;
	
	@Expose
    public String title;
}
