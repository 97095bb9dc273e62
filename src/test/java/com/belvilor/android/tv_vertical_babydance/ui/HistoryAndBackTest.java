/*
 * Drives the main screen with a simulated remote under Robolectric at a 1280x720 landscape size.
 * It checks the manager's history and favourites tabs and the order in which Back acts. Every test
 * starts from a launched app with the update offer dismissed and a video playing, and tearDown
 * stops the remote afterwards. Results are read back from the app's stores: history from
 * HisVideoDao, favourites from FavVideoDao, and shown-video events from LdwEventDao, which are
 * compared with what the analytics endpoint receives after a relaunch.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_MENU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvilor.android.framework.net.NetworkService;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.Remote;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager's history and favourites tabs and Back on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HistoryAndBackTest {

	/**
	 * Replaced partway through the exit test, so tearDown always stops whichever instance is
	 * current.
	 */
	private Remote remote;

	/** Launched, the update dialog cancelled, w100201 playing, Back closes the manager. */
	@Before
	public void setUp() throws Exception {
		remote = Remote.launch();
		remote.cancelUpdate();
		// Waits until a current video exists and the player reports playing, so each test begins
		// from playback and not from a loading screen.
		remote.waitFor(() -> video() != null && remote.main().getPalyer().isPlaying());
		// Back must hide the topic manager before any test sends keys meant for the player.
		remote.key(KEYCODE_BACK);
		assertFalse(remote.main().isShowTopicManagerLayout());
	}

	@After
	public void tearDown() throws Exception {
		remote.stop();
	}

	/**
	 * Returns null until the main screen has chosen a video, which is why setUp's wait checks for
	 * null first.
	 */
	private Video video() {
		return remote.main().getCurrentVideo();
	}

	@Test
	public void playedVideosLandInHistoryAndFavouritesInTheirTabs() throws Exception {
		// Kept so its title and wid can be checked in both tabs after the second video has
		// started.
		Video first = video();
		remote.key(KEYCODE_DPAD_CENTER); // the controls: favourite it
		remote.key(KEYCODE_DPAD_RIGHT);
		remote.key(KEYCODE_DPAD_CENTER);
		remote.key(KEYCODE_BACK);
		remote.press(KEYCODE_DPAD_RIGHT); // a double Right: the next video
		remote.press(KEYCODE_DPAD_RIGHT);
		// The settle lets the switch finish, so second holds the new video and not first.
		remote.settle(1000);
		Video second = video();

		// 观看历史, left of 我的频道: newest first, and confirm plays the chosen one
		remote.key(KEYCODE_MENU);
		assertTrue(remote.main().isShowTopicManagerLayout());
		remote.key(KEYCODE_DPAD_LEFT);
		// Two videos have played, so the list shows the header and the clear entry, then the
		// second video, then the first.
		assertTrue(remote.texts().startsWith("观看历史 | 清除历史 | " + second.title + " | " + first.title));
		// Two Downs pass the clear entry and the newest video and land on the first one.
		remote.key(KEYCODE_DPAD_DOWN);
		remote.key(KEYCODE_DPAD_DOWN);
		remote.key(KEYCODE_DPAD_CENTER);
		assertFalse(remote.main().isShowTopicManagerLayout());
		// Compared by wid because playback switches asynchronously after the manager closes.
		remote.waitFor(() -> first.wid.equals(video().wid));

		// 清除历史 clears it once its dialog is confirmed
		remote.key(KEYCODE_MENU);
		// Two Ups and a confirm select the clear entry, which opens a confirmation dialog instead
		// of clearing at once.
		remote.key(KEYCODE_DPAD_UP);
		remote.key(KEYCODE_DPAD_UP);
		remote.key(KEYCODE_DPAD_CENTER);
		assertTrue(remote.screen().contains("dialog: 确认删除历史记录? | 取消 | 确认\n"));
		// Right moves from cancel to confirm, and confirming deletes every history row, leaving
		// only the header and the clear entry.
		remote.key(KEYCODE_DPAD_RIGHT);
		remote.key(KEYCODE_DPAD_CENTER);
		assertTrue(DaoManager.getDao(HisVideoDao.class).getVideos().isEmpty());
		assertEquals("观看历史 | 清除历史", remote.texts());

		// 我的收藏: 管理收藏 opens FavoriteActivity, where a click deletes; back, the tab shows it
		remote.key(KEYCODE_DPAD_LEFT);
		// Favourites hold only the first video, which was favourited before the second one played.
		assertEquals("我的收藏 | 管理收藏 | " + first.title, remote.texts());
		remote.key(KEYCODE_DPAD_CENTER);
		assertTrue(remote.top() instanceof FavoriteActivity);
		assertTrue(remote.texts().endsWith(first.title));
		// A click in FavoriteActivity removes the favourite at once, so the favourites table must
		// then be empty.
		remote.key(KEYCODE_DPAD_CENTER);
		assertTrue(DaoManager.getDao(FavVideoDao.class).getVideosForTitleLike("").isEmpty());
		remote.key(KEYCODE_BACK);
		// Coming back re-reads the favourites, so the tab no longer shows the removed title.
		assertTrue(remote.top() instanceof MainActivity);
		assertEquals("我的收藏 | 管理收藏", remote.texts());
	}

	@Test
	public void backClosesTheControlsThenWarnsThenExitsLoggingTheShownVideos() throws Exception {
		// Center shows the player controls, and the first Back only hides them without showing the
		// exit toast.
		remote.key(KEYCODE_DPAD_CENTER);
		assertTrue(remote.main().findViewById(R.id.rlayout_control_layout).isShown());
		remote.key(KEYCODE_BACK);
		assertFalse(remote.main().findViewById(R.id.rlayout_control_layout).isShown());
		assertFalse("再按一次退出".equals(ShadowToast.getTextOfLatestToast()));

		remote.press(KEYCODE_BACK); // Back twice within 2 s (of real time: the app reads the wall clock)
		// The second quick Back shows the exit warning toast and the scan image but does not exit
		// yet.
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertTrue(remote.main().findViewById(R.id.iv_scan).isShown());
		List<String> referCids = new ArrayList<String>();
		// Records the referCids of the stored shown-video events, in the order the DAO returns
		// them, so they can be compared with what is sent later.
		for (LdwEvent shown : DaoManager.getDao(LdwEventDao.class).getBySendGroupByReferCid()) {
			referCids.add(shown.referCid);
		}
		assertTrue(referCids.contains("1002"));

		// the second exits: one ldw event per referCid, then et, sent when the app starts again
		// as a new process
		remote.press(KEYCODE_BACK);
		// The next Back finishes MainActivity, so main() is null, and the stored events have been
		// consumed.
		assertNull(remote.main());
		assertTrue(DaoManager.getDao(LdwEventDao.class).getBySendGroupByReferCid().isEmpty());
		remote.stop();
		// Relaunching starts a new process, which sends the events that were saved at exit.
		remote = Remote.launch();
		String url = "http://analytics.example/v1/events";
		// Polls the endpoint until the et event has arrived, because sending happens
		// asynchronously after the launch.
		remote.waitFor(() -> NetworkService.getInstance().getSync(url).contains("\"et\""));
		List<String> logged = new ArrayList<String>();
		// Walks the sent events in order up to the first et and collects each ldw referCid. Every
		// wids value must be one or more groups of a w-number, the plid marker and a p-number,
		// each group ending in a tilde.
		for (JsonElement element : JsonParser.parseString(NetworkService.getInstance().getSync(url)).getAsJsonObject().getAsJsonArray("events")) {
			JsonObject event = element.getAsJsonObject();
			String name = event.get("event").getAsString();
			if ("et".equals(name)) {
				break;
			}
			if ("ldw".equals(name)) {
				JsonObject params = event.getAsJsonObject("params");
				logged.add(params.get("referCid").getAsString());
				assertTrue(params.get("wids").getAsString().matches("(w\\d+##plid:p\\d+~)+"));
			}
		}
		// Equal lists mean exactly one ldw per stored referCid, sent in the stored order and all
		// before et.
		assertEquals(referCids, logged);
	}
}
