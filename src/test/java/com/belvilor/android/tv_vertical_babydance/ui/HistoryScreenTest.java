/*
 * Checks HistoryActivity against the history that the main screen's player records, under
 * Robolectric at the TV size. The test launches the app, waits until enough history rows exist,
 * opens the activity over the main screen and works its video grid through the rows of the
 * Menu-key dialog. Results are read back through HisVideoDao and FavVideoDao. The remote is
 * created inside the test, so tearDown skips stopping it when the launch never ran.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.Remote;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.HistoryVideoAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.widget.twowaygridview.TwoWayGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The deprecated HistoryActivity over the history the main screen's player records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HistoryScreenTest {

	private Remote remote;

	@After
	public void tearDown() throws Exception {
		if (remote != null) {
			remote.stop();
		}
	}

	/**
	 * Read fresh on every call, so it reflects deletions made by the grid.
	 */
	private static List<HisVideo> history() {
		return DaoManager.getDao(HisVideoDao.class).getVideos();
	}

	/** The main screen plays until it has recorded videos, then HistoryActivity opens. */
	private TwoWayGridView openHistory(int videos) throws Exception {
		// For one video the wait alone is enough; more than one needs the 40 s settle so that a
		// second video starts and is recorded.
		remote = Remote.launch();
		remote.cancelUpdate();
		if (videos > 1) {
			remote.settle(40000); // the first video ends at 30 s, the next starts 3 s later
		}
		remote.waitFor(() -> history().size() >= videos);
		// Opened from the main activity; after half a second of layout the grid is taken from the
		// new top activity.
		HistoryActivity.invoke(remote.main());
		remote.settle(500);
		return remote.top().findViewById(R.id.video_gv);
	}

	/**
	 * Opens the grid's menu, checks its three rows (favourite, unfavourite, delete), moves Down
	 * row times and confirms. Row 0 confirms the first row without moving.
	 */
	private void menuRow(int row) throws Exception {
		remote.key(KeyEvent.KEYCODE_MENU);
		assertTrue(remote.screen().contains("dialog: 收藏 | 取消收藏 | 删除\n"));
		for (int i = 0; i < row; i++) {
			remote.press(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		remote.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/**
	 * Returns null when the wid has no favourite row, which the unfavourite assertions rely on.
	 */
	private static FavVideo fav(Video video) {
		return DaoManager.getDao(FavVideoDao.class).getForEq(FavVideo.class, "wid", video.wid);
	}

	@Test
	public void historyGridMenuFavouritesUnfavouritesAndDeletes() throws Exception {
		TwoWayGridView grid = openHistory(2);
		// newest first: the video now playing leads
		List<HisVideo> shown = ((HistoryVideoAdapter) grid.getAdapter()).getList();
		assertEquals(history().size(), shown.size());
		// The first cell holds the main screen's current video, which shows the grid is ordered
		// newest first.
		assertEquals(remote.main().getCurrentVideo().wid, shown.get(0).wid);
		assertTrue(remote.texts().startsWith("观看历史 | 遥控器“菜单”键可删除选中的历史记录 | "));
		// Comparing text positions checks that the first two cells render in list order.
		assertTrue(remote.texts().indexOf(shown.get(0).title) < remote.texts().indexOf(shown.get(1).title));

		// row 0 favourites the selected video: stored, and its cell shows the flag
		View flag = grid.findViewById(R.id.fav_flag_iv);
		// findViewById returns the first cell's flag, which is hidden before favouriting.
		assertFalse(flag.isShown());
		menuRow(0);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(fav(shown.get(0)));
		assertTrue(grid.findViewById(R.id.fav_flag_iv).isShown());
		// row 1 unfavourites it
		menuRow(1);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertNull(fav(shown.get(0)));
		assertFalse(grid.findViewById(R.id.fav_flag_iv).isShown());

		// row 2 deletes the selected (second) video from the grid and the history
		remote.press(KeyEvent.KEYCODE_DPAD_DOWN);
		// Down moves the selection to the second cell, so the delete applies to it and not to the
		// playing video.
		HisVideo second = (HisVideo) grid.getSelectedItem();
		// The same instance means the grid hands out the objects of the adapter's own list.
		assertSame(shown.get(1), second);
		int count = shown.size();
		menuRow(2);
		assertEquals("已删除该观看记录", ShadowToast.getTextOfLatestToast());
		// One delete shrinks the adapter by one, removes the title from the screen and removes the
		// wid from every stored history row.
		assertEquals(count - 1, grid.getAdapter().getCount());
		assertFalse(remote.texts().contains(second.title));
		for (HisVideo video : history()) {
			assertFalse(video.wid.equals(second.wid));
		}
	}
}
