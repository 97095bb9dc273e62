package com.belvilor.android.tv_vertical_babydance.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.local.LocalApps;
import com.belvilor.android.framework.local.LocalSongs;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.config.Settings;
import com.belvilor.android.tv_vertical_babydance.utils.TopicLike;

import io.vov.vitamio.Vitamio;

/**
 * 启动页
 */
public class LaunchActivity extends BaseActivity {

	private static final int INIT_STOP_TIMED_MSG_ID = 1;  //时间达到了
	private static final int INIT_STOP_INITED_MSG_ID = 2; //初始化结束了

	private static final int INIT_TIME = 2000; //初始化时间2秒
	private boolean inited = false;

	/**
	 * Handles both messages the same way: the first to arrive only sets inited and the second
	 * finishes the launch, so the screen stays until the 2-second timer has fired and onCreate's
	 * setup (with the like of the default topics, when one is due) has run, in either order.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			stopMsg();
		}

		private void stopMsg() {
			if (inited) {
				stopActivity();
			} else {
				inited = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PrefsUtil.saveProfile(Config.DEFAULT_PROFILES);
		setContentView(R.layout.activity_launch);

		//保证初始化时间大于2秒
		mHandler.sendEmptyMessageDelayed(INIT_STOP_TIMED_MSG_ID, INIT_TIME);
		init();
		Settings.sysInit();
		// Sent only after sysInit returns; when the default topics are to be liked, by the like's
		// thread once the like has finished, so MainActivity opens after it. It does not wait for
		// the thread started in init, so Vitamio setup may still be running when the launch ends.
		// Topics are liked at most once per install, only while has_topic_liked is false and
		// DEFAULT_TOPICIDS is not empty.
		if (!StringUtil.isNull(Config.DEFAULT_TOPICIDS) && !PrefsUtil.getBooleanPrefs("has_topic_liked", false)) {
			likeTopics();
		} else {
			mHandler.sendEmptyMessage(INIT_STOP_INITED_MSG_ID);
		}
		Analytics.getInstance().event("lh");
		Analytics.getInstance().flush();
	}

	private void init() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				Vitamio.initialize(LaunchActivity.this.getApplicationContext());
				// The launch count is read and written on the background thread, and each launch
				// adds 1.
				PrefsUtil.saveIntPrefs("flag_app_launch_count", PrefsUtil.getIntPrefs ("flag_app_launch_count", 0) + 1);
			}
		}).start();

		LocalApps.uploadLocalApps(this);
		LocalSongs.uploadLocalSongs(this);
		MobclickAgent.onResume(this, getString(R.string.umeng_appid), Config.PARTNER_ID);
	}

	private void stopActivity() {
		MainActivity.invoke(this);
		finish();
	}

	private void likeTopics() {
		if (!PrefsUtil.getBooleanPrefs("has_topic_liked", false)) {
			final String[] topoics = Config.DEFAULT_TOPICIDS.split(",");
			if (topoics.length != 0) {
				try {
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							String result = TopicLike.doAction(TopicLike.ACTION_LIKE, Config.DEFAULT_TOPICIDS);
							// Counts as liked only if the response is non-null and contains
							// "true". Otherwise the flag stays false and the like is tried again
							// on the next launch.
							boolean liked = !StringUtil.isNull(result) && result.contains("true") ? true : false;
							if (liked) {
								PrefsUtil.saveBooleanPrefs("has_topic_liked", true);
								// Commas become "~" for the tids field, e.g. "12,34" is logged as
								// "12~34".
								Analytics.getInstance().event("llt", "refer:" + getRefer(), "tids:" + Config.DEFAULT_TOPICIDS.replaceAll("[\\,]", "~"));
								for (String cid : topoics) {
									Analytics.getInstance().event("ltc", "tid:" + cid, "refer:" + getRefer());
								}
							}
							// Not after the user has left the launch screen.
							if (!isFinishing()) {
								mHandler.sendEmptyMessage(INIT_STOP_INITED_MSG_ID);
							}
						}
					});
					thread.start();
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A launch left before its timer fired opens nothing.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		return "plaunch";
	}
}
