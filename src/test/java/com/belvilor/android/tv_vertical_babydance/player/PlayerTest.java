/*
 * Tests the player's remote keys on MainActivity once the topic manager is closed. Every test
 * starts from setUp: the app is launched, the update dialog cancelled, the first video playing and
 * Back pressed. Helpers read MainActivity's player and views directly. key() lets a second pass
 * and keeps at least 400 ms of wall clock per key, so two keys count as two single presses; press
 * and twice send keys back to back, so the app sees a double press. The ids, titles and topics
 * asserted are the ones the app loads at launch.
 */
package com.belvilor.android.tv_vertical_babydance.player;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.Remote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player's remote keys on the main screen once the manager is closed.
 * Single presses act 300 ms after the release; a double press is two releases within 300 ms of
 * the wall clock the app reads (back to back here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayerTest {

	private Remote remote;

	/** Launched, the update dialog cancelled, the first liked topic (1002) playing, Back closes the manager. */
	@Before
	public void setUp() throws Exception {
		remote = Remote.launch();
		remote.cancelUpdate();
		remote.waitFor(() -> video() != null && playing());
		remote.key(KEYCODE_BACK);
		assertFalse(remote.main().isShowTopicManagerLayout());
	}

	@After
	public void tearDown() throws Exception {
		remote.stop();
	}

	/**
	 * Always searches MainActivity, even when another activity is on top.
	 */
	private View view(int id) {
		return remote.main().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Only MainActivity's window, never a dialog's.
	 */
	private View focus() {
		return remote.main().getWindow().getDecorView().findFocus();
	}

	private Video video() {
		return remote.main().getCurrentVideo();
	}

	private boolean playing() {
		return remote.main().getPalyer().isPlaying();
	}

	private long position() {
		return ((VideoView) view(R.id.video_view)).getCurrentPosition();
	}

	private int index() {
		return remote.main().getPalyer().getCurrentPlayIndex();
	}

	private List<Video> row() {
		return remote.main().getPalyer().getRelationVideosView().getAdapterList();
	}

	/**
	 * Two presses with no time between them, then a second for the double press to act; two key()
	 * calls would instead give two single presses.
	 */
	private void twice(int keyCode) throws Exception {
		remote.press(keyCode);
		remote.press(keyCode);
		remote.settle(1000);
	}

	private static Topic topic(String cid) {
		return DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", cid);
	}

	/** A video with only its id and title: no size, no play address. */
	private static Video bare(String wid) {
		ScanVideo video = new ScanVideo();
		video.wid = wid;
		video.title = wid;
		return video;
	}

	@Test
	public void okShowsTheControlLayerWhoseButtonsActOnTheVideo() throws Exception {
		Video first = video();
		// The first video of the first liked topic.
		assertEquals("w100201", first.wid);
		remote.key(KEYCODE_DPAD_CENTER);
		assertTrue(view(R.id.rl_fragment_actionbar).isShown());
		assertTrue(view(R.id.rlayout_relatio_video).isShown());
		assertSame(view(R.id.play_pause_iv), focus());
		// w100201 has neither slow nor loop
		assertFalse(view(R.id.slow_video_tv).isShown());
		assertFalse(view(R.id.loop_video_tv).isShown());

		remote.key(KEYCODE_DPAD_CENTER);
		assertFalse(playing());
		// After the pause the button's drawable is at level 1.
		assertEquals(1, ((ImageButton) view(R.id.play_pause_iv)).getDrawable().getLevel());
		remote.key(KEYCODE_DPAD_CENTER);
		assertTrue(playing());

		remote.key(KEYCODE_DPAD_RIGHT);
		assertSame(view(R.id.fav_video_tv), focus());
		remote.key(KEYCODE_DPAD_CENTER);
		assertNotNull(DaoManager.getDao(FavVideoDao.class).getForEq(FavVideo.class, "wid", first.wid));
		assertEquals("取消收藏", text(R.id.fav_video_tv));
		remote.key(KEYCODE_DPAD_CENTER);
		assertNull(DaoManager.getDao(FavVideoDao.class).getForEq(FavVideo.class, "wid", first.wid));
		assertEquals("收藏", text(R.id.fav_video_tv));

		// its topic 1002 is liked from the start
		remote.key(KEYCODE_DPAD_RIGHT);
		remote.key(KEYCODE_DPAD_CENTER);
		// The first OK changes the topic's status from 1 to 2 and the label to 订阅频道; the second
		// restores status 1 and 取消订阅.
		assertEquals(2, topic("1002").status);
		assertEquals("订阅频道", text(R.id.like_topic_tv));
		remote.key(KEYCODE_DPAD_CENTER);
		assertEquals(1, topic("1002").status);
		assertEquals("取消订阅", text(R.id.like_topic_tv));

		// the next video, w120101, has slow: it plays on from where it was at half speed
		remote.key(KEYCODE_BACK);
		twice(KEYCODE_DPAD_RIGHT);
		assertEquals("w120101", video().wid);
		remote.settle(1000);
		remote.key(KEYCODE_DPAD_CENTER);
		assertTrue(view(R.id.slow_video_tv).isShown());
		// From play/pause the focus moves through fav and like to slow, three Rights.
		for (int i = 0; i < 3; i++) {
			remote.key(KEYCODE_DPAD_RIGHT);
		}
		assertSame(view(R.id.slow_video_tv), focus());
		long before = position();
		remote.key(KEYCODE_DPAD_CENTER);
		assertEquals("正常速度", text(R.id.slow_video_tv));
		remote.waitFor(() -> playing());
		long from = position();
		assertTrue(from >= before);
		remote.settle(4000);
		// 4000 ms of app time at half speed gives 2000 ms of position, give or take 100.
		assertEquals(2000, position() - from, 100);
	}

	@Test
	public void aVideoWithoutItsSizeTakesTheDefaultRatio() throws Exception {
		remote.main().playRelationVideo(Arrays.asList(bare("w110103")), 0);
		remote.waitFor(() -> "w110103".equals(video().wid));
		View view = view(R.id.video_view);
		// The width follows from the height: e.g. a height of 720 gives (int)(720 / 0.5625) =
		// 1280.
		assertEquals((int) (view.getLayoutParams().height / 0.5625f), view.getLayoutParams().width);
	}

	@Test
	public void theRelatedRowPlaysTheClickedVideoAndLoadsMoreNearItsEnd() throws Exception {
		remote.key(KEYCODE_DPAD_CENTER);
		RelationVideosView related = remote.main().getPalyer().getRelationVideosView();
		// The number of Downs depends on the layout, so keys are sent until the row has focus.
		while (!related.hasFocus()) { // down from the buttons, past the playlist's row
			remote.key(KEYCODE_DPAD_DOWN);
		}
		// The first page of the topic holds 10 videos.
		assertEquals(10, row().size());
		for (int i = 0; i < 8; i++) {
			remote.key(KEYCODE_DPAD_RIGHT);
		}
		// at the second-to-last video the topic's next page is added
		assertEquals(8, related.getSelectedItemPosition());
		remote.waitFor(() -> row().size() > 10);
		Video clicked = row().get(8);
		remote.key(KEYCODE_DPAD_CENTER);
		// The same object from the row becomes current, not a copy.
		assertSame(clicked, video());
		assertEquals("w120203", clicked.wid);

		// it has loop: at its end it plays again instead of the next one
		remote.settle(1000);
		// OK opens the control layer again; three Rights reach loop as they reached slow in the
		// first test.
		remote.key(KEYCODE_DPAD_CENTER);
		for (int i = 0; i < 3; i++) {
			remote.key(KEYCODE_DPAD_RIGHT);
		}
		assertSame(view(R.id.loop_video_tv), focus());
		remote.key(KEYCODE_DPAD_CENTER);
		assertEquals("取消循环", text(R.id.loop_video_tv));
		remote.key(KEYCODE_BACK);
		// Past 29 s it must come back near 0 and play, while the index stays at the clicked 8.
		remote.waitFor(() -> position() > 29000);
		remote.waitFor(() -> position() < 1000 && playing());
		assertSame(clicked, video());
		assertEquals(8, index());
	}

	@Test
	public void aDoubleRightOnTheLastVideoOfThePlayListRowSaysItIsDone() throws Exception {
		List<Video> playList = new ArrayList<Video>(row().subList(0, 3)); // shorter than the topic's row
		remote.main().playPlayListRelationVideo(playList, 2);
		remote.waitFor(() -> playList.get(2) == video() && playing());
		twice(KEYCODE_DPAD_RIGHT);
		// The toast is the only sign; the current video stays the last one.
		assertEquals(remote.main().getString(R.string.video_scan_finish_tip), ShadowToast.getTextOfLatestToast());
		assertSame(playList.get(2), video());
	}

	@Test
	public void aDownloadedVideoPlaysItsSegmentsInNumberOrder() throws Exception {
		// Eleven empty files named wid.0 to wid.10, so text order would differ from number order
		// ("wid.10" sorts before "wid.2"); the expected array runs 0 to 10.
		Video next = row().get(1);
		String[] segments = new String[11];
		for (int i = 0; i < segments.length; i++) {
			File file = new File(FileHelper.getOfflineDir() + next.wid + "." + i);
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
			segments[i] = file.getAbsolutePath();
		}
		twice(KEYCODE_DPAD_RIGHT);
		assertSame(next, video());
		// mUrls is declared in Vitamio's VideoView, the class the app's VideoView is read through
		// here, so reflection reads it from that class.
		Field field = io.vov.vitamio.widget.VideoView.class.getDeclaredField("mUrls");
		field.setAccessible(true);
		assertArrayEquals(segments, (String[]) field.get(view(R.id.video_view)));
	}

	@Test
	public void keysWithoutTheControlLayerSeekStepAndSwitchTopics() throws Exception {
		// a single Right seeks 3 s forward 300 ms after its release, showing the time in the popup
		long start = position();
		remote.press(KEYCODE_DPAD_RIGHT);
		// Nothing moves yet: a single press acts 300 ms after its release.
		assertEquals(start, position());
		remote.settle(300);
		long seeked = position();
		// 3300 is the 3000 ms seek plus 300 ms of playback during settle, within 50.
		assertEquals(start + 3300, seeked, 50);
		Field field = com.belvilor.android.tv_vertical_babydance.player.VideoView.class.getDeclaredField("mForwordPw");
		field.setAccessible(true);
		PopupWindow popup = (PopupWindow) field.get(view(R.id.video_view));
		assertTrue(popup.isShowing());
		assertEquals(io.vov.vitamio.utils.StringUtils.generateTime(seeked),
				((TextView) popup.getContentView().findViewById(R.id.play_forward_tv)).getText().toString());
		remote.settle(3000); // it goes with the controller
		assertFalse(popup.isShowing());
		remote.key(KEYCODE_DPAD_LEFT);
		// After seeked, 3000 ms of playback during settle, then key's 1000 ms of playback minus
		// the 3000 ms seek back.
		assertEquals(seeked + 4000 - 3000, position(), 50);

		// a double Right plays the next video of the list, a double Left the one before
		List<Video> list = row();
		twice(KEYCODE_DPAD_RIGHT);
		assertEquals(1, index());
		assertSame(list.get(1), video());
		twice(KEYCODE_DPAD_LEFT);
		assertSame(list.get(0), video());
		remote.settle(1000);
		remote.key(KEYCODE_DPAD_UP); // the first topic: nothing before it
		assertSame(list.get(0), video());

		// Down plays the next liked topic, Up the one before
		remote.key(KEYCODE_DPAD_DOWN);
		remote.waitFor(() -> "w100101".equals(video().wid));
		assertEquals("儿童舞蹈", text(R.id.tv_current_topic_title));
		assertEquals("亲子舞蹈", text(R.id.tv_pre_topic));
		remote.settle(2000);
		remote.key(KEYCODE_DPAD_UP);
		remote.waitFor(() -> "w100201".equals(video().wid));

		// at its end the next one plays after 3 s
		remote.waitFor(() -> position() > 29000);
		remote.waitFor(() -> !playing());
		remote.settle(2500);
		assertEquals(0, index());
		remote.settle(1000);
		assertEquals(1, index());
		assertEquals(row().get(1).wid, video().wid);

		// for playlists, Down plays the next playlist
		PlayList first = new PlayList();
		first.id = "p201";
		first.name = "亲子一起跳";
		PlayList second = new PlayList();
		second.id = "p202";
		second.name = "亲子健身操全集";
		// Two playlists, the first one played from index 0; its first video is w100201 and the
		// second list's is w120101.
		remote.main().playPlayListVideo(Arrays.asList(first, second), 0);
		remote.waitFor(() -> "w100201".equals(video().wid) && playing() && !view(R.id.rlayout_control_layout).isShown());
		remote.key(KEYCODE_DPAD_DOWN);
		remote.waitFor(() -> "w120101".equals(video().wid));
		assertEquals("亲子健身操全集", text(R.id.tv_current_topic_title));
		// The second playlist is the last one, so no next title is shown.
		assertNotEquals(View.VISIBLE, view(R.id.tv_next_topic).getVisibility());
	}

	@Test
	public void twoKeysReleasedWithin300MsActEachOnce() throws Exception {
		remote.settle(3000);
		long start = position();
		remote.press(KEYCODE_DPAD_RIGHT);
		remote.press(KEYCODE_DPAD_LEFT);
		remote.settle(300);
		// Each key acts exactly once: +3000 ms, then -3000 ms, plus 300 ms of playback.
		assertEquals(start + 300, position(), 50); // 3 s forward, then 3 s back
	}

	@Test
	public void aFailedParseOfTheVideoLeftDoesNotSkipTheOneChosenAfter() throws Exception {
		List<Video> list = new ArrayList<Video>(row());
		list.add(1, bare("w0")); // no address: its parse fails
		remote.main().getPalyer().play(list, 1, false);
		Thread.sleep(500); // the worker reports the failure while the app's looper waits
		remote.main().getPalyer().play(list, 2, false);
		remote.settle(2000);
		// The later choice, index 2, stays current after the failure of index 1 arrives.
		assertEquals(2, index());
		assertSame(list.get(2), video());
	}

	@Test
	public void aTopicLeftWhileItsVideosLoadPlaysNothing() throws Exception {
		List<Topic> topics = DaoManager.getDao(TopicDao.class).getLikedTopics(); // 1002, 1001
		// Topic index 1 is requested first, then index 0; its videos must neither play nor enter
		// the history, so w100101 has no HisVideo row.
		remote.main().playTopicVideo(topics, 1, "pme");
		Thread.sleep(1000); // its videos come back while the app's looper waits
		remote.main().playTopicVideo(topics, 0, "pme");
		remote.settle(2000);
		assertEquals("w100201", video().wid);
		assertNull(DaoManager.getDao(HisVideoDao.class).getForEq(HisVideo.class, "wid", "w100101"));
	}
}
