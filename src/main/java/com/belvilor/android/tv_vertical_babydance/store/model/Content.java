/*
 * Serializable record of a value string and an image string; @Expose marks both fields for Gson.
 */
package com.belvilor.android.tv_vertical_babydance.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Content implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
    public String value;
	
	@Expose
    public String img;
	
}
