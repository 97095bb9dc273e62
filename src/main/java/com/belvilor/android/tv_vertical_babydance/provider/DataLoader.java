/*
 * Base for one-shot network fetches. On the background thread, the subclass builds a URL from the
 * task parameters and the URL is fetched synchronously. onPostExecute then passes the response
 * string to onDataResponse on the UI thread; that string is null when the URL is empty.
 */
package com.belvilor.android.tv_vertical_babydance.provider;

import android.os.AsyncTask;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

public abstract class DataLoader<Param> extends AsyncTask<Param, Void, String> {
	
	public abstract String getRequestUrl(Param...params);
	
	public abstract void onDataResponse(String response);

	@Override
	protected String doInBackground(Param... params) {
		// getRequestUrl runs off the UI thread, so it must not touch views.
		String url = getRequestUrl(params);
		String response = null;
		if(!StringUtil.isNull(url)){
			LogUtil.d("-------loader :"+ url);
			response = ServiceManager.getNetworkService().getSync(url);
		}
		return response;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		onDataResponse(result);
	}
	
}
