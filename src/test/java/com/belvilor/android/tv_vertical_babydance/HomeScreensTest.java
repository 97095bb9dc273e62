/*
 * Drives ContentFilterActivity, HomeFragment, PreViewActivity and PlayActivity under Robolectric
 * in a 1280x720 landscape configuration, each against a ContentServer whose data a test can edit
 * before it starts. A screen is opened the way the app opens it: a plain activity calls the
 * screen's invoke method, the Intent it started is taken from the shadow application and checked
 * for its class, and the screen is then built from that Intent. Keys go through Remote.press, and
 * TestUtil.waitFor polls for loads that finish later. tearDown stops the server, resets the
 * framework singletons and clears the spinner property that one test sets.
 */
package com.belvilor.android.tv_vertical_babydance;

import static com.belvilor.android.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.Statics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.tv_vertical_babydance.store.model.ContentType;
import com.belvilor.android.tv_vertical_babydance.ui.ContentFilterActivity;
import com.belvilor.android.tv_vertical_babydance.ui.FavoriteActivity;
import com.belvilor.android.tv_vertical_babydance.ui.HistoryActivity;
import com.belvilor.android.tv_vertical_babydance.ui.PlayActivity;
import com.belvilor.android.tv_vertical_babydance.ui.PreViewActivity;
import com.belvilor.android.tv_vertical_babydance.ui.fragments.HomeFragment;
import com.belvilor.android.tv_vertical_babydance.ui.widget.PreVideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import stubserver.ContentServer;

/**
 * The deprecated home screens, each opened from its own public entry against the stand-in server;
 * the home screen's lists page through ScrollOverListView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeScreensTest {

	/**
	 * Stays null until a test calls server, which is why tearDown checks it.
	 */
	private ContentServer server;

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		Statics.reset();
		// The single-video test sets this property; clearing it keeps it out of the tests that run
		// after it in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void containerFrameShowsTitleClockDateAndMenuTip() throws Exception {
		server(null);
		// Read before the screen opens. If the clock shown differs, the minute changed while the
		// screen opened, so now is read again and the HH:mm check compares the minute the screen
		// used.
		long now = System.currentTimeMillis();
		Activity a = open(ContentFilterActivity.class, h -> ContentFilterActivity.invoke(h, type("舞曲", "热门舞曲")));
		if (!text(a, R.id.top_time_tv).equals(DateUtil.formatDate(now, "HH:mm"))) {
			now = System.currentTimeMillis(); // a minute began meanwhile
		}
		assertEquals("热门舞曲", text(a, R.id.top_name_tv));
		assertEquals(a.getString(R.string.control_menu_search_tip), text(a, R.id.top_menu_tip_tv));
		assertEquals(DateUtil.formatDate(now, "HH:mm"), text(a, R.id.top_time_tv));
		// The date field holds month and day, a line break, then the weekday name in Locale.CHINA.
		assertEquals(DateUtil.formatDate(now, "MM月dd日") + "\n" + new SimpleDateFormat("EEEE", Locale.CHINA).format(now),
				text(a, R.id.top_date_week_tv));
	}

	@Test
	public void homeFragmentRetriesLoadsPagesAndOpensScreens() throws Exception {
		server(null);
		// a host that keeps the focus where the remote puts it (MainActivity's player takes it)
		Activity host = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		// offline: the request fails and the error view offers a retry
		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the network can be restored after the offline phase.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The socket is closed as soon as its free port is read, so nothing listens on that port
		// and requests through the proxy fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		HomeFragment home = HomeFragment.getInstance();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
		// The error view showing is the sign that the failed load has finished.
		waitFor(() -> home.getView() != null && home.getView().findViewById(R.id.iv_error_view).isShown());
		// The network and proxy are restored before the retry click, so the retry reaches the
		// server.
		shadowOf(cm).setActiveNetworkInfo(network);
		ContentServer.useAsProxy(server);
		View v = home.getView();
		v.findViewById(R.id.iv_error_view).performClick();
		ListView dance = v.findViewById(R.id.hot_dance_list), team = v.findViewById(R.id.hot_dance_team_list);
		// First pages: 20 dance rows and 14 team rows, with headers and footers not counted.
		waitFor(() -> items(dance) == 20 && items(team) == 14);
		assertEquals("热门舞曲", text(v, R.id.hot_dance_tv));
		assertEquals("热门舞队", text(v, R.id.hot_dance_team_tv));

		// D-pad down to the end of the dance list loads its next page (28 values), then nothing more
		dance.requestFocus();
		downUntil(host, () -> items(dance) == 28);
		// Removing the footer marks that no page is left; the empty-load toast appears, and the
		// count stays at 28.
		downUntil(host, () -> dance.getFooterViewsCount() == 0);
		assertEquals(host.getString(R.string.load_more_empty_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(28, items(dance));

		v.findViewById(R.id.hot_dance_team_btn).performClick();
		// The team button opens ContentFilterActivity for the ContentType whose tid is 舞队.
		assertEquals("舞队", ((ContentType) started(ContentFilterActivity.class).getSerializableExtra("contentType")).tid);
		v.findViewById(R.id.my_his_tv).performClick();
		started(HistoryActivity.class);
		// Positions include header views, so getHeaderViewsCount() is the first data row; its
		// preview Intent carries the value and the tab.
		dance.performItemClick(null, dance.getHeaderViewsCount(), 0);
		Intent preview = started(PreViewActivity.class);
		assertEquals("小苹果", preview.getStringExtra("value"));
		assertEquals("舞曲", preview.getStringExtra("tab"));
	}

	@Test
	public void homeFragmentWithOneContentTypeFillsTheDanceSideAlone() throws Exception {
		server(j -> j.getAsJsonArray("tabs").remove(1)); // 舞曲 alone
		Activity host = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		HomeFragment home = HomeFragment.getInstance();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
		waitFor(() -> home.getView() != null && items(home.getView().findViewById(R.id.hot_dance_list)) == 20);
		View v = home.getView();
		assertEquals("热门舞曲", text(v, R.id.hot_dance_tv));
		// With no second content type, the team list stays empty and its button starts nothing.
		assertEquals(0, items(v.findViewById(R.id.hot_dance_team_list)));
		v.findViewById(R.id.hot_dance_team_btn).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** D-pad down (at most 40 times) until cond holds. */
	private static void downUntil(Activity a, Callable<Boolean> cond) throws Exception {
		// The limit of 40 presses stops a condition that never holds from looping forever. waitFor
		// afterwards gives a page still loading time to arrive, and throws an AssertionError if
		// the condition is still false.
		for (int i = 0; i < 40 && !cond.call(); i++) {
			Remote.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		waitFor(cond);
	}

	@Test
	public void contentFilterQueriesByWordCountAndLetterPagesAndOpensPreview() throws Exception {
		// 40 more dance names of 8 characters (45 names of 6 and more), and a third tab whose letter
		// button shows (the code hides it for 舞曲 and 舞队)
		server(j -> {
			JsonArray tabs = j.getAsJsonArray("tabs");
			// n runs from 0 to 39 and takes character n % 10 and character n / 10 from the two
			// strings. For example, n = 13 gives 新编儿童舞曲丁二:xbetwq13. Each pair of characters occurs
			// once, so all forty names are distinct and eight characters long.
			for (int n = 0; n < 40; n++) {
				tabs.get(0).getAsJsonObject().getAsJsonArray("values")
						.add("新编儿童舞曲" + "甲乙丙丁戊己庚辛壬癸".charAt(n % 10) + "一二三四".charAt(n / 10) + ":xbetwq" + n);
			}
			// Gson's parser accepts this lenient form with unquoted keys and single quotes.
			tabs.add(JsonParser.parseString("{tid:'舞种',title:'热门舞种',values:['拉丁舞:ldw','芭蕾舞:blw','街舞:jw']}"));
		});
		Activity a = open(ContentFilterActivity.class, h -> ContentFilterActivity.invoke(h, type("舞曲", "热门舞曲")));
		AdapterView<?> grid = a.findViewById(R.id.type_key_gv);
		waitFor(() -> grid.getCount() == 40); // 全部: the first 40 of 68
		View six = a.findViewById(R.id.type_rb_filter_6);
		assertEquals("6个字及以上", ((TextView) six).getText().toString());
		// The first filter button is hidden for this type.
		assertEquals(View.GONE, a.findViewById(R.id.type_rb_filter_1).getVisibility());
		six.requestFocus();
		Remote.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		// The six-characters-and-more filter again fills a first page of 40, this time with only
		// long names.
		waitFor(() -> grid.getCount() == 40 && grid.getItemAtPosition(0).toString().length() >= 6);
		// the last item selected asks for the next page of the same filter
		Remote.press(a, KeyEvent.KEYCODE_DPAD_RIGHT); // into the grid
		// Moves down while the selection is below 36 and right after that, with at most 20
		// presses, to reach position 39, the last item of the page.
		for (int i = 0; i < 20 && grid.getSelectedItemPosition() < 39; i++) {
			Remote.press(a, grid.getSelectedItemPosition() < 36 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		assertEquals(39, grid.getSelectedItemPosition());
		// Selecting the last item loads the rest: 45 names in all.
		waitFor(() -> grid.getCount() == 45);
		for (int i = 0; i < 45; i++) {
			assertTrue(grid.getItemAtPosition(i) + "", grid.getItemAtPosition(i).toString().length() >= 6);
		}
		// OK on item 39 starts the preview with that item's value.
		Remote.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent preview = started(PreViewActivity.class);
		assertEquals(grid.getItemAtPosition(39), preview.getStringExtra("value"));
		assertEquals("舞曲", preview.getStringExtra("tab"));

		// the letter picker: down picks B, the grid fills a second later
		Activity b = open(ContentFilterActivity.class, h -> ContentFilterActivity.invoke(h, type("舞种", "热门舞种")));
		AdapterView<?> letters = b.findViewById(R.id.type_key_gv);
		// 舞种 has three values.
		waitFor(() -> letters.getCount() == 3);
		View letter = b.findViewById(R.id.type_rb_filter_leter);
		letter.requestFocus();
		Remote.press(b, KeyEvent.KEYCODE_DPAD_CENTER);
		// The letter chooser exists only after its button is pressed.
		assertNotNull(b.findViewById(R.id.letter_choose_v));
		Remote.press(b, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("首字母：B", text(b, R.id.choose_tip));
		// The grid refills only after the main looper has run one more second, leaving 芭蕾舞 alone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> letters.getCount() == 1 && "芭蕾舞".equals(letters.getItemAtPosition(0)));
	}

	@Test
	public void preViewPreviewsTheSelectedVideoAndFavoursFromTheMenu() throws Exception {
		server(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the second of 小苹果's videos is selected; the device's decoder knows its preview file
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.fromFile(new File(FileHelper.getPreviewDir() + "w120103")), null), new ShadowMediaPlayer.MediaInfo(6000, 0));
		Activity a = open(PreViewActivity.class, h -> PreViewActivity.invoke(h, "小苹果", "舞曲"));
		AdapterView<?> gallery = a.findViewById(R.id.preview_gallery);
		// Seven videos, with the second one (w120103) selected, which is why the play Intent later
		// carries position 1.
		waitFor(() -> gallery.getCount() == 7);
		assertEquals("小苹果", text(a, R.id.top_name_tv));
		assertEquals("w120103", ((Video) gallery.getSelectedItem()).wid);
		View item = gallery.getSelectedView();
		waitFor(() -> item.findViewById(R.id.tv_time_count).isShown());
		// The preview file exists at the path whose media info was registered above.
		assertTrue(new File(FileHelper.getPreviewDir() + "w120103").exists());
		// a device's drawing hands the player its surface; garbage collection leaves it playing
		PreVideoView preview = (PreVideoView) ((ViewGroup) item.findViewById(R.id.v_video_container)).getChildAt(0);
		preview.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		System.gc();
		System.runFinalization();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the preview's length
		// When the preview ends, the play area shows the full video's length.
		assertTrue(item.findViewById(R.id.v_play_area).isShown());
		assertEquals("观看完整视频 03:44", text(item, R.id.tv_play_video));

		Remote.press(a, KeyEvent.KEYCODE_MENU);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		Remote.press(a, KeyEvent.KEYCODE_DPAD_CENTER); // 收藏, the first action
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is stored in FavVideoDao, and the flag appears on the selected gallery
		// item.
		assertNotNull(DaoManager.getDao(FavVideoDao.class).getForEq(FavVideo.class, "wid", "w120103"));
		assertTrue(gallery.getSelectedView().findViewById(R.id.fav_flag_iv).isShown());
		// OK plays the whole list from the selected video
		gallery.requestFocus();
		Remote.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		// The play screen starts only after the looper has advanced a second; its Intent carries
		// all seven videos.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent play = started(PlayActivity.class);
		assertEquals(7, ((List<?>) play.getSerializableExtra("videos")).size());
		assertEquals(1, play.getIntExtra("position", -1));
	}

	@Test
	public void preViewGoesStraightToPlayForASingleVideo() throws Exception {
		// only topic 1001 keeps a video, w100101, whose dance is 两只老虎
		server(j -> {
			// Sets every topic's count to 0 and removes its children, then gives the first topic a
			// count of 1 and empties the playlists, so one video is left.
			for (JsonElement t : j.getAsJsonArray("topics")) {
				t.getAsJsonObject().addProperty("count", 0);
				t.getAsJsonObject().remove("children");
			}
			j.getAsJsonArray("topics").get(0).getAsJsonObject().addProperty("count", 1);
			j.add("playlists", new JsonArray());
		});
		Activity a = open(PreViewActivity.class, h -> PreViewActivity.invoke(h, "两只老虎", "舞曲"));
		// With a single video, the preview screen finishes itself instead of showing a gallery.
		waitFor(a::isFinishing);
		Intent play = started(PlayActivity.class);
		List<?> videos = (List<?>) play.getSerializableExtra("videos");
		assertEquals(1, videos.size());
		assertEquals("w100101", ((Video) videos.get(0)).wid);
		assertEquals(0, play.getIntExtra("position", -1));
		// PlayActivity's PlayFragment plays it, and Back closes it; its hidden related row tells no
		// selection, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		PlayActivity p = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Polls until the player has started the video from the Intent.
		waitFor(() -> p.mPlayer.isPlaying());
		assertEquals("w100101", p.mPlayer.getCurrentVideo().wid);
		Remote.press(p, KeyEvent.KEYCODE_BACK);
		// Back finishes the play screen.
		assertTrue(p.isFinishing());
	}

	/** The stand-in server over its data, or over a copy of it changed by edit. */
	private void server(Consumer<JsonObject> edit) throws Exception {
		// With an edit, the three fixed files and the edited content.json go into a new temporary
		// directory under target, and contentserver.dir points at it.
		if (edit != null) {
			Path from = Paths.get("stubs/server"), dir = Files.createTempDirectory(Paths.get("target"), "content");
			for (String name : new String[] {"placeholder.png", "placeholder.mp4", "babydance-1.1.apk"}) {
				Files.copy(from.resolve(name), dir.resolve(name));
			}
			JsonObject data = JsonParser.parseString(Files.readString(from.resolve("content.json"))).getAsJsonObject();
			edit.accept(data);
			Files.writeString(dir.resolve("content.json"), data.toString());
			System.setProperty("contentserver.dir", dir.toString());
		}
		try {
			server = ContentServer.start(0);
		} finally {
			// Cleared in finally, so only this start sees the copy, even if start throws; a later
			// server(null) uses stubs/server again.
			System.clearProperty("contentserver.dir");
		}
		ContentServer.useAsProxy(server);
	}

	private static ContentType type(String tid, String title) {
		ContentType type = new ContentType();
		type.tid = tid;
		type.title = title;
		return type;
	}

	/** Opens a screen through its invoke(...), called from a plain activity. */
	private static <T extends Activity> T open(Class<T> screen, Consumer<Activity> invoke) {
		// The plain activity only needs to be created so that invoke can start the screen; the
		// recorded Intent then builds the screen, so extras pass the same way as in the app.
		invoke.accept(Robolectric.buildActivity(Activity.class).create().get());
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	/**
	 * Each call removes one Intent from the queue, so the calls must follow the order in which
	 * screens were started; with none queued, the call fails.
	 */
	private static Intent started(Class<? extends Activity> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Counts data rows only: a list with one header, 20 rows and one footer reports 22 from
	 * getCount and 20 here.
	 */
	private static int items(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
