/*
 * Loads remote images into ImageView asynchronously. loadImage records the URL as the view's
 * latest request and starts a task on DUAL_THREAD_EXECUTOR. The task downloads the image into the
 * FileHelper images directory under a Config.generalPbKey name, or reuses the file already there,
 * and decodes it. onPostExecute sets the bitmap only if the view still wants that URL.
 * loadVideoImg only chooses which of a video's URLs to load.
 */
package com.belvilor.android.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.image.ImageWorkerAsyncTask;
import com.belvilor.android.framework.store.model.Video;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步加载图片到ImageView，下载的图片缓存在FileHelper的图片目录
 */
public class ImageUtil {

	/** 每个ImageView最后一次请求的地址（只在主线程读写） **/
	private static final Map<ImageView, String> REQUESTS = new WeakHashMap<ImageView, String>();

	public static void loadVideoImg(Video video, ImageView imageView) {
		if (video != null) {
			// imgUrl is used unless StringUtil.isNull rejects it, in which case bigImgUrl is used.
			loadImage(StringUtil.isNull(video.imgUrl) ? video.bigImgUrl : video.imgUrl, imageView);
		}
	}

	public static void loadImage(final String url, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// 复用的View只显示最后一次请求的图片
		REQUESTS.put(imageView, url);
		// The URL was recorded even when blank, so an older load still running for this view is
		// dropped when it finishes.
		if (StringUtil.isNull(url)) {
			return;
		}
		new ImageWorkerAsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					File file = new File(FileHelper.getImagesDir(), Config.generalPbKey(url));
					// An existing file skips the download; the two 15000 values are the connect
					// and read timeouts in milliseconds for copyURLToFile.
					if (!file.exists()) {
						FileHelper.mkDirs(FileHelper.getImagesDir());
						FileUtils.copyURLToFile(new URL(url), file, 15000, 15000);
					}
					return BitmapFactory.decodeFile(file.getAbsolutePath());
				} catch (Exception e) {
					LogUtil.e(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A null bitmap from a failed download or decode leaves the view unchanged.
				if (bitmap != null && url.equals(REQUESTS.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(ImageWorkerAsyncTask.DUAL_THREAD_EXECUTOR);
	}
}
