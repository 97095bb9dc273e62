/*
 * Gson model for a list of strings plus a numeric last_post value.
 */
package com.belvilor.android.tv_vertical_babydance.provider.content;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ContentSearchContent {

	@Expose
	public ArrayList<String> datas;
	@Expose
	public long last_post;

}
