package com.belvilor.android.framework.download;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 试播文件下载到 FileHelper.getPreviewDir() + wid
 */
public class PreviewDownloader {

	public interface OnRreviewDownloadProgress {
		void onProgress(int cpos);
	}

	private static PreviewDownloader instance;

	public static synchronized PreviewDownloader getInstance() {
		if (instance == null) {
			instance = new PreviewDownloader();
		}
		return instance;
	}

	/**
	 * 阻塞下载，progress收到0-100的百分比；先写临时文件，完成后改名
	 */
	public boolean downloadPreview(Video video, OnRreviewDownloadProgress progress) {
		if (video == null || StringUtil.isNull(video.preview)) {
			return false;
		}
		FileHelper.mkDirs(FileHelper.getPreviewDir());
		File target = new File(FileHelper.getPreviewDir() + video.wid);
		File temp = new File(target.getAbsolutePath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(video.preview).openConnection();
			if (conn.getResponseCode() != 200) {
				return false;
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (progress != null && total > 0) {
					progress.onProgress((int) (done * 100 / total));
				}
			}
			out.close();
			in.close();
			return temp.renameTo(target);
		} catch (Exception e) {
			LogUtil.e(e);
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
