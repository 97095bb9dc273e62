/*
 * Launches the app through Remote and presses D-pad keys on the main screen and its topic manager.
 * It then checks the views, the TopicDao rows and what the server's synclike endpoint has stored
 * for the device. Remote.settle advances time and TestUtil.waitFor polls for loads that finish
 * later; the row and play helpers retry until a view shows the expected text. On a timeout they
 * assert once more, so the failure shows the actual value. tearDown stops the Remote when a test
 * made one and otherwise resets the framework singletons itself.
 */
package com.belvilor.android.tv_vertical_babydance;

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
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.TestUtil;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.Statics;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.TopicContent;
import com.belvilor.android.tv_vertical_babydance.ui.LaunchActivity;
import com.belvilor.android.tv_vertical_babydance.ui.MainActivity;
import com.belvilor.android.tv_vertical_babydance.ui.widget.ChildTopicLayout;
import com.belvilor.android.tv_vertical_babydance.ui.widget.ScrollListView;
import com.belvilor.android.tv_vertical_babydance.ui.widget.SelectTopicLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launch, the main screen and its topic manager (tabs, child topics, add channel, playlists),
 * driven with remote keys against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainScreenTest {

	private Remote remote;

	@After
	public void tearDown() throws Exception {
		if (remote != null) {
			remote.stop();
		} else {
			Statics.reset();
		}
	}

	@Test
	public void launchLikesDefaultTopicsAndCountsIt() throws Exception {
		// Measured on the uptime clock across the launch: the splash must stay at least 2000 ms
		// and under 2300 ms.
		long start = SystemClock.uptimeMillis();
		remote = Remote.launch();
		long shown = SystemClock.uptimeMillis() - start;
		assertTrue("splash stayed " + shown + " ms", shown >= 2000 && shown < 2300);
		// The first launch sets the count to 1, likes the default topics and records the like
		// flag; the server then holds 1002 and 1001, both at status 1 and version 1.
		TestUtil.waitFor(() -> PrefsUtil.getIntPrefs("flag_app_launch_count", 0) == 1);
		assertTrue(PrefsUtil.getBooleanPrefs("has_topic_liked", false));
		assertEquals("1002:1:1 1001:1:1", serverLikes());
	}

	@Test
	public void laterLaunchLikesNothing() throws Exception {
		// Stored as after earlier launches; the count goes from 4 to 5, and no like reaches the
		// server.
		PrefsUtil.saveBooleanPrefs("has_topic_liked", true);
		PrefsUtil.saveIntPrefs("flag_app_launch_count", 4);
		remote = Remote.launch();
		TestUtil.waitFor(() -> PrefsUtil.getIntPrefs("flag_app_launch_count", 0) == 5);
		assertEquals("", serverLikes());
		remote.cancelUpdate();
		remote.settle(3000);
		// Only the two fixed rows are shown, so there is no topic to play.
		assertRows(R.id.list_big_topic, "添加频道 | 趣单合集");
		assertNull(remote.main().getCurrentVideo());
	}

	@Test
	public void launchScreenRunsOnWhileTheLikeWaits() throws Exception {
		LaunchActivity launch;
		// The backlog lets the system accept the connection while nothing ever reads it, so the
		// like request waits without an answer.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// a server that takes the like and never answers
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			// 2100 ms is past the splash time checked above, yet the launch screen stays up while
			// the like is pending.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			assertFalse(launch.isFinishing());
		}
		// the like fails once the server is gone; then the main screen opens
		TestUtil.waitFor(launch::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		// A failed like leaves the flag unset.
		assertFalse(PrefsUtil.getBooleanPrefs("has_topic_liked", false));
	}

	@Test
	public void mainScreenPlaysLikedTopicsThenHidesManager() throws Exception {
		remote = Remote.launch();
		// Taken right after launch, so the timing checks below count from this point.
		long ready = SystemClock.uptimeMillis();
		remote.cancelUpdate();
		MainActivity main = remote.main();
		remote.settle(1800);
		assertNull(main.getCurrentVideo());
		assertEquals("我的频道", text(R.id.tv_topic_title));
		// Liked topics are listed after the two fixed rows, with 亲子舞蹈 (1002) before 儿童舞蹈 (1001).
		assertEquals("添加频道 | 趣单合集 | 亲子舞蹈 | 儿童舞蹈", rows(R.id.list_big_topic));
		// Settles only for the time remaining, so the check lands 100 ms before 8 s after ready,
		// however long the steps above took; if 1850 ms have passed, it settles 6050.
		remote.settle(ready + 7900 - SystemClock.uptimeMillis());
		assertTrue(main.isShowTopicManagerLayout());
		remote.settle(600); // 8 s after the player was ready, then its 300 ms slide
		assertFalse(main.isShowTopicManagerLayout());
		assertPlays("w100201");
		assertEquals(main.getCurrentVideo().title, text(R.id.tv_video_title_name));
		// No previous topic, 亲子舞蹈 current and 儿童舞蹈 next.
		assertEquals("/亲子舞蹈/儿童舞蹈", layer());
	}

	@Test
	public void managerSwitchesTabsAndPlaysTopics() throws Exception {
		remote = startMainScreen(true);
		MainActivity main = remote.main();
		remote.waitFor(() -> !main.isShowTopicManagerLayout());
		remote.key(KEYCODE_MENU);
		// MENU brings the hidden manager back.
		assertTrue(main.isShowTopicManagerLayout());
		List<String> tabs = new ArrayList<String>();
		// Eight presses to the right pass the seven other tabs and wrap to 我的频道, the starting tab.
		for (int i = 0; i < 8; i++) {
			tabKey(KEYCODE_DPAD_RIGHT);
			tabs.add(text(R.id.tv_topic_title));
		}
		assertEquals("[儿童舞蹈, 亲子舞蹈, 少儿拉丁, 少儿街舞, 中国舞, 我的收藏, 观看历史, 我的频道]", tabs.toString());
		// Left from 我的频道 wraps to 观看历史, and four more reach 少儿拉丁.
		tabKey(KEYCODE_DPAD_LEFT);
		assertEquals("观看历史", text(R.id.tv_topic_title));
		for (int i = 0; i < 4; i++) {
			tabKey(KEYCODE_DPAD_LEFT);
		}
		assertEquals("少儿拉丁", text(R.id.tv_topic_title));
		assertEquals("趣单合集 | 恰恰 | 伦巴(2) | 牛仔舞", rows(R.id.list_big_topic));
		// Down, down, up leaves row 1 (恰恰) focused; the focused row is drawn at 40 and the next
		// row at 25.
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_UP);
		assertEquals(40f, row(R.id.list_big_topic, 1).getTextSize(), 0);
		assertEquals(25f, row(R.id.list_big_topic, 2).getTextSize(), 0);
		remote.key(KEYCODE_DPAD_CENTER);
		assertFalse(main.isShowTopicManagerLayout());
		assertPlays("w130101");
		assertEquals("/恰恰/伦巴", layer());

		// a topic with children opens them beside it; confirm on it plays nothing
		keys(KEYCODE_MENU, KEYCODE_DPAD_DOWN);
		// MENU reopens the manager on 恰恰, and one step down reaches 伦巴, whose children appear
		// beside it.
		assertRows(R.id.child_topic_list_view, "伦巴基本步 | 伦巴组合");
		remote.key(KEYCODE_DPAD_CENTER);
		assertTrue(main.isShowTopicManagerLayout());
		// Right into the child list, down to 伦巴组合, then OK plays its video; 伦巴组合 has no next
		// topic.
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertFalse(main.isShowTopicManagerLayout());
		assertPlays("w13020201");
		assertEquals("伦巴基本步/伦巴组合/", layer());
	}

	@Test
	public void aLateReplyForAnEarlierTopicLeavesTheHiddenChildPanelEmpty() throws Exception {
		remote = startMainScreen(false);
		ChildTopicLayout panel = (ChildTopicLayout) remote.main().findViewById(R.id.rlayout_child_topic);
		// The earlier request for 伦巴's children is still answered, as the stored 130201 row shows,
		// but the panel keeps no row because the later topic has no children.
		panel.loadChildTopicData(topic("1302", true)); // 伦巴, then at once 牛仔舞, which has no children
		panel.loadChildTopicData(topic("1303", false));
		remote.waitFor(() -> DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", "130201") != null);
		assertNull(((ScrollListView) remote.main().findViewById(R.id.child_topic_list_view)).getItemView(0));
	}

	@Test
	public void addChannelLikesAndUnlikesLeafTopics() throws Exception {
		remote = startMainScreen(true);
		// OK on 添加频道, then right into the first column; the count in brackets is each topic's
		// number of children.
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT);
		assertRows(R.id.rlayout_first_select_topic, "儿童舞蹈(3) | 亲子舞蹈(2) | 少儿拉丁(3) | 少儿街舞(2) | 中国舞(3)");
		remote.key(KEYCODE_DPAD_DOWN);
		assertRows(R.id.rlayout_second_select_topic, "亲子健身操 | 宝宝手指操");
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
		assertRows(R.id.rlayout_second_select_topic, "恰恰 | 伦巴(2) | 牛仔舞");
		// Down moves to 伦巴.
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER); // 伦巴 has children: not liked
		assertFalse(DaoManager.getDao(TopicDao.class).liked("1302"));
		remote.key(KEYCODE_DPAD_RIGHT);
		assertRows(R.id.rlayout_third_select_topic, "伦巴基本步 | 伦巴组合");

		remote.key(KEYCODE_DPAD_CENTER);
		assertTrue(DaoManager.getDao(TopicDao.class).liked("130201"));
		// The new like is listed right after the fixed rows, ahead of the topics liked earlier.
		assertRows(R.id.list_big_topic, "添加频道 | 趣单合集 | 伦巴基本步 | 亲子舞蹈 | 儿童舞蹈");
		// The server lists the new like first, with status 1 and version 1.
		TestUtil.waitFor(() -> serverLikes().startsWith("130201:1:1 "));

		// A second OK on the same topic unlikes it; the server keeps it with status 0 and version
		// 2, now last.
		remote.key(KEYCODE_DPAD_CENTER);
		assertFalse(DaoManager.getDao(TopicDao.class).liked("130201"));
		assertRows(R.id.list_big_topic, "添加频道 | 趣单合集 | 亲子舞蹈 | 儿童舞蹈");
		TestUtil.waitFor(() -> serverLikes().endsWith(" 130201:0:2"));
	}

	@Test
	public void lastLikedTopicCannotBeUnliked() throws Exception {
		// The flag suppresses the default likes, so 1201, liked below, is the only liked topic.
		PrefsUtil.saveBooleanPrefs("has_topic_liked", true);
		remote = startMainScreen(false);
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT);
		assertRows(R.id.rlayout_first_select_topic, "儿童舞蹈(3) | 亲子舞蹈(2) | 少儿拉丁(3) | 少儿街舞(2) | 中国舞(3)");
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
		assertRows(R.id.rlayout_second_select_topic, "亲子健身操 | 宝宝手指操");
		remote.key(KEYCODE_DPAD_CENTER);
		TestUtil.waitFor(() -> serverLikes().equals("1201:1:1"));
		// Unliking the only liked topic is refused with a toast; the local row, the row list and
		// the server all stay unchanged.
		remote.key(KEYCODE_DPAD_CENTER);
		assertEquals(remote.main().getString(R.string.keep_one_topic_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(DaoManager.getDao(TopicDao.class).liked("1201"));
		assertEquals("添加频道 | 趣单合集 | 亲子健身操", rows(R.id.list_big_topic));
		// Gives any refused unlike time to reach the server, so the unchanged answer means nothing
		// was sent.
		remote.settle(500);
		assertEquals("1201:1:1", serverLikes());
	}

	@Test
	public void aLateReplyForAnEarlierTopicLeavesTheHiddenColumnEmpty() throws Exception {
		remote = startMainScreen(false);
		SelectTopicLayout column = (SelectTopicLayout) remote.main().findViewById(R.id.rlayout_third_select_topic);
		// Same race as in the child panel: the 伦巴 reply arrives, but the column stays empty for
		// 牛仔舞.
		column.loadChildTopicData(topic("1302", true)); // 伦巴, then at once 牛仔舞, which has no children
		column.loadChildTopicData(topic("1303", false));
		remote.waitFor(() -> DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", "130201") != null);
		assertNull(column.getSelectScrollListView().getItemView(0));
	}

	@Test
	public void playListPanelPlaysPlayListsAndTopics() throws Exception {
		remote = startMainScreen(true);
		MainActivity main = remote.main();
		// Down to 趣单合集, OK, then right into its list of categories.
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT);
		assertRows(R.id.play_list_video_list, "亲子舞蹈 | 亲子健身操 | 宝宝手指操 | 儿童舞蹈 | 幼儿律动 | 儿歌舞蹈");
		remote.key(KEYCODE_DPAD_DOWN);
		// Down to 亲子健身操 shows its one playlist.
		assertRows(R.id.play_list_category_list, "亲子健身操全集");
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertFalse(main.isShowTopicManagerLayout());
		assertPlays("w120101");
		assertEquals("/亲子健身操全集/", layer());

		// Opening the panel again and pressing down twice reaches 宝宝手指操, which is played as a
		// topic, with its neighbours in the category list as previous and next.
		keys(KEYCODE_MENU, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT);
		assertRows(R.id.play_list_video_list, "亲子舞蹈 | 亲子健身操 | 宝宝手指操 | 儿童舞蹈 | 幼儿律动 | 儿歌舞蹈");
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertFalse(main.isShowTopicManagerLayout());
		assertPlays("w120201");
		assertEquals("亲子健身操/宝宝手指操/儿童舞蹈", layer());
	}

	/** Launches, cancels the update dialog and lets the liked topics (if any) start playing. */
	private static Remote startMainScreen(boolean plays) throws Exception {
		Remote remote = Remote.launch();
		remote.cancelUpdate();
		// Lets the main screen and its first loads run before the test presses keys.
		remote.settle(2000);
		if (plays) {
			TestUtil.waitFor(() -> remote.main().getCurrentVideo() != null);
		}
		return remote;
	}

	private static Topic topic(String cid, boolean hasChildren) {
		Topic topic = new Topic();
		topic.cid = cid;
		topic.hasChildren = hasChildren;
		return topic;
	}

	/** A tab switch, then the wait for a hot topic's children (the manager refuses to switch while loading). */
	private void tabKey(int code) throws Exception {
		remote.key(code);
		// For every tab, a hot list beyond 趣单合集 shows that loading has finished; the extra 100 ms
		// lets a frame draw.
		TestUtil.waitFor(() -> !rows(R.id.list_big_topic).equals("趣单合集"));
		remote.settle(100);
	}

	private void assertPlays(String wid) throws Exception {
		try {
			TestUtil.waitFor(() -> remote.main().getCurrentVideo() != null && wid.equals(remote.main().getCurrentVideo().wid));
		} catch (AssertionError e) {
			assertEquals(wid, remote.main().getCurrentVideo() == null ? null : remote.main().getCurrentVideo().wid);
		}
	}

	private void keys(int... codes) throws Exception {
		for (int code : codes) {
			remote.key(code);
		}
	}

	private String text(int id) {
		return ((TextView) remote.main().findViewById(id)).getText().toString();
	}

	/** Waits for a list (loaded from the server) to show these rows, then for a frame to draw them. */
	private void assertRows(int id, String expected) throws Exception {
		try {
			TestUtil.waitFor(() -> rows(id).equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, rows(id));
		}
		remote.settle(100);
	}

	/** The shown texts under a view, e.g. a list's rows. */
	private String rows(int id) {
		List<String> texts = new ArrayList<String>();
		Remote.texts(remote.main().findViewById(id), texts);
		return String.join(" | ", texts);
	}

	private TextView row(int listId, int position) {
		ScrollListView list = (ScrollListView) remote.main().findViewById(listId);
		// Reads the title view of the item at that position in the list.
		return (TextView) list.getItemView(position).findViewById(R.id.content_title);
	}

	/** The topic layer: previous/current/next names, a hidden one as "". */
	private String layer() {
		return shown(R.id.tv_pre_topic) + "/" + shown(R.id.tv_current_topic_title) + "/" + shown(R.id.tv_next_topic);
	}

	private String shown(int id) {
		// A hidden view counts as empty, so "/恰恰/伦巴" means there is no previous topic.
		return remote.main().findViewById(id).getVisibility() == View.VISIBLE ? text(id) : "";
	}

	/** What the server keeps for this device, "cid:status:ver" liked first (its synclike answer, nothing sent). */
	private static String serverLikes() {
		Map<String, String> form = new HashMap<String, String>();
		form.put("list", "");
		HttpRequester requester = new HttpRequester();
		requester.setParams(form);
		String body = ServiceManager.getNetworkService().post(WaquAPI.parseGetUrl(new ParamBuilder().getParamList(),
				"http://service.example/v3/user/synclike.json"), requester);
		List<String> likes = new ArrayList<String>();
		for (Topic t : JsonUtil.fromJson(body, TopicContent.class).topics) {
			likes.add(t.cid + ":" + t.status + ":" + t.ver);
		}
		// Joined with spaces, e.g. "1002:1:1 1001:1:1" after a first launch, or "" when the server
		// holds nothing.
		return String.join(" ", likes);
	}
}
