package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.KeepVideo;

public class KeepVideoDao extends AbstractDao<KeepVideo> {

	public KeepVideoDao() {
		super(KeepVideo.class);
	}
}
