/*
 * Lists the app-specific directory on each mounted storage volume, together with whether that
 * volume is removable. If no volume qualifies, the list holds only the internal files directory,
 * so it is never empty.
 */
package com.belvilor.android.framework.utils;

import android.os.Environment;

import com.belvilor.android.framework.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 可用的存储位置（应用在各存储上的目录）
 */
public class SDCardManager {

	public static class SDCardInfo {
		public String path;
		public boolean isExternal;
	}

	public static List<SDCardInfo> getExternalStorageDirectory() {
		List<SDCardInfo> list = new ArrayList<SDCardInfo>();
		// getExternalFilesDirs returns one entry per volume and null for a volume that is not
		// available, hence the null check below.
		File[] dirs = Application.getInstance().getExternalFilesDirs(null);
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
					SDCardInfo info = new SDCardInfo();
					info.path = dir.getAbsolutePath();
					info.isExternal = Environment.isExternalStorageRemovable(dir);
					list.add(info);
				}
			}
		}
		if (list.isEmpty()) {
			SDCardInfo info = new SDCardInfo();
			// In this fallback entry isExternal keeps its default of false.
			info.path = Application.getInstance().getFilesDir().getAbsolutePath();
			list.add(info);
		}
		return list;
	}
}
