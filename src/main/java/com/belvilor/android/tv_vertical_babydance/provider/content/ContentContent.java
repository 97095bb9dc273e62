/*
 * Gson model for a list of Content items plus the response's last_post string; fields marked
 * @Expose are mapped.
 */
package com.belvilor.android.tv_vertical_babydance.provider.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.tv_vertical_babydance.store.model.Content;

import java.util.ArrayList;

public class ContentContent {

	@Expose
	public ArrayList<Content> datas;
	@Expose
	public String last_post;

}
