package com.belvilor.android.framework.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用更新：解析版本信息，下载安装包并请求系统安装。
 * startUpdate的Handler收到：what 0开始/1进度（arg1为百分比），2完成，3失败
 */
public class UpdateService {

	public static final int WHAT_START = 0;
	public static final int WHAT_PROGRESS = 1;
	public static final int WHAT_DONE = 2;
	public static final int WHAT_FAILED = 3;

	private static UpdateService instance;

	private PartnerVertion mPartner;

	public static synchronized UpdateService getInstance() {
		if (instance == null) {
			instance = new UpdateService();
		}
		return instance;
	}

	/**
	 * 有比当前更新的版本时返回它并记住，否则返回null
	 */
	public PartnerVertion checkVersionSync(String json) {
		PartnerVertion partner = StringUtil.isNull(json) ? null : JsonUtil.fromJson(json, PartnerVertion.class);
		if (partner == null || StringUtil.isNull(partner.url)
				|| partner.versionCode <= Application.getInstance().getVersionCode()) {
			return null;
		}
		if (partner.description == null) {
			partner.description = "";
		}
		mPartner = partner;
		return partner;
	}

	public void startUpdate(final Handler handler) {
		final PartnerVertion partner = mPartner;
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.obtainMessage(WHAT_START, 0, 0).sendToTarget();
				File apk = partner == null ? null : download(partner.url, handler);
				if (apk == null) {
					handler.obtainMessage(WHAT_FAILED).sendToTarget();
					return;
				}
				handler.obtainMessage(WHAT_DONE).sendToTarget();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), FileHelper.getMIMEType(apk));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Application.getInstance().startActivity(intent);
			}
		}).start();
	}

	private File download(String url, Handler handler) {
		HttpURLConnection conn = null;
		File file = new File(FileHelper.getAppDir(), Uri.parse(url).getLastPathSegment());
		try {
			FileHelper.mkDirs(FileHelper.getAppDir());
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					handler.obtainMessage(WHAT_PROGRESS, percent, 0).sendToTarget();
				}
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			LogUtil.e(e);
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
