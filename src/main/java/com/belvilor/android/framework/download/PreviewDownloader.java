package com.belvilor.android.framework.download;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.NetworkService;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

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
	public boolean downloadPreview(Video video, final OnRreviewDownloadProgress progress) {
		if (video == null || StringUtil.isNull(video.preview)) {
			return false;
		}
		FileHelper.mkDirs(FileHelper.getPreviewDir());
		File target = new File(FileHelper.getPreviewDir() + video.wid);
		File temp = new File(target.getAbsolutePath() + ".tmp");
		boolean done = ServiceManager.getNetworkService().download(video.preview, temp, new NetworkService.DownloadProgress() {
			@Override
			public void onProgress(long done, long total) {
				if (progress != null && total > 0) {
					progress.onProgress((int) (done * 100 / total));
				}
			}
		});
		return done && temp.renameTo(target);
	}
}
