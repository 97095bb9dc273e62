/*
 * Gson model for search results: topics, videos, a numeric last_pos and ads. The ads are private
 * and are read only through getAds, which removes ads whose app is installed.
 */
package com.belvilor.android.tv_vertical_babydance.provider.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Ad;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.tv_vertical_babydance.WaquTvApplication;
import com.belvilor.android.tv_vertical_babydance.ad.SystemUtil;

import java.util.ArrayList;

public class SearchContent {

	@Expose
	public ArrayList<Topic> topics;
	
	@Expose
	public ArrayList<ScanVideo> datas;
	
	@Expose
	public long last_pos;
	
	@Expose
	private ArrayList<Ad> ads;

	/**
	 * Returns null when the response had no ads. Otherwise it returns a new list, in the original
	 * order, keeping only the ads whose package checkApkExist does not find. The stored list is
	 * left unchanged.
	 */
	public ArrayList<Ad> getAds() {
		ArrayList<Ad> validAds = null;
		if(ads == null){
			return null;
		}else{
			validAds = new ArrayList<Ad>();
			String pkgName = null;
			for(Ad ad : ads){
				// Only ad.app is read from the response; the package checked is
				// "com.belvilor.android." followed by it.
				pkgName = "com.belvilor.android."+ ad.app;
				if(!SystemUtil.checkApkExist(WaquTvApplication.getInstance(),pkgName)){
					validAds.add(ad);
				}
			}
		}
		return validAds;
	}
	
}
