package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * 可下载的视频，downloadStatus为其下载状态（0为未下载）
 */
public abstract class DownloadableVideo extends Video {

	private static final long serialVersionUID = -1227939717518142102L;

	@DatabaseField
	public int downloadStatus;
}
