package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.OfflineVideo;

public class OfflineVideoDao extends AbstractDao<OfflineVideo> {

	public OfflineVideoDao() {
		super(OfflineVideo.class);
	}
}
