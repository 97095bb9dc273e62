package com.belvilor.android.framework.local;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * 上报本机的音乐（标题），在后台线程查询媒体库
 */
public class LocalSongs {

	public static void uploadLocalSongs(Context context) {
		final ContentResolver resolver = context.getApplicationContext().getContentResolver();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				try {
					StringBuilder songs = new StringBuilder();
					cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Audio.Media.TITLE }, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
					while (cursor != null && cursor.moveToNext()) {
						songs.append(cursor.getString(0)).append("~");
					}
					Analytics.getInstance().event("lsongs", "songs:" + songs);
				} catch (Exception e) {
					LogUtil.e(e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}).start();
	}
}
