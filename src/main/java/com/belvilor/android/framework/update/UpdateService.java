package com.belvilor.android.framework.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.NetworkService;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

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

	private File download(String url, final Handler handler) {
		File file = new File(FileHelper.getAppDir(), Uri.parse(url).getLastPathSegment());
		FileHelper.mkDirs(FileHelper.getAppDir());
		final int[] lastPercent = { -1 };
		boolean done = ServiceManager.getNetworkService().download(url, file, new NetworkService.DownloadProgress() {
			@Override
			public void onProgress(long done, long total) {
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != lastPercent[0]) {
					lastPercent[0] = percent;
					handler.obtainMessage(WHAT_PROGRESS, percent, 0).sendToTarget();
				}
			}
		});
		return done ? file : null;
	}
}
