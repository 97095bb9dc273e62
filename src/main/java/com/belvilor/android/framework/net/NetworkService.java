package com.belvilor.android.framework.net;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.utils.LogUtil;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP请求：异步GET（回调在主线程）、同步GET、同步表单POST、文件下载
 */
public class NetworkService {

	private static final int TIMEOUT = 15 * 1000;

	private static NetworkService instance;

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized NetworkService getInstance() {
		if (instance == null) {
			instance = new NetworkService();
		}
		return instance;
	}

	public void get(final String url, final RequestListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Response response = request(url, null);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onComplete(response.status, response.body);
						}
					}
				});
			}
		});
	}

	/**
	 * 阻塞请求，返回200时的响应体，否则null
	 */
	public String getSync(String url) {
		Response response = request(url, null);
		return response.status == 200 ? response.body : null;
	}

	public String post(String url, HttpRequester requester) {
		try {
			Response response = request(url, requester.getFormBody());
			return response.status == 200 ? response.body : null;
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	public interface DownloadProgress {
		void onProgress(long done, long total);
	}

	/**
	 * 阻塞下载url到file，每读一段报一次进度（total未知时为-1）；失败时删除不完整的文件
	 */
	public boolean download(String url, File file, DownloadProgress progress) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200) {
				return false;
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				progress.onProgress(done, total);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			LogUtil.e(e);
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Response request(String url, String formBody) {
		Response response = new Response();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (formBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(formBody.getBytes("UTF-8"));
				out.close();
			}
			response.status = conn.getResponseCode();
			InputStream in = response.status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				response.body = IOUtils.toString(in, "UTF-8");
				in.close();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	private static class Response {
		int status;
		String body;
	}
}
