/*
 * Checks that a click on an item of the player's playlist row plays that item through
 * MainActivity. setUp launches with Remote, cancels the update dialog and waits for a first video
 * to be current. The test fills the view with three bare videos, clicks the third and waits for it
 * to become current.
 */
package com.belvilor.android.tv_vertical_babydance.player;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_babydance.Remote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayListRelationVideosViewTest {

	private Remote remote;

	@Before
	public void setUp() throws Exception {
		remote = Remote.launch();
		remote.cancelUpdate();
		remote.waitFor(() -> remote.main().getCurrentVideo() != null);
	}

	@After
	public void tearDown() throws Exception {
		remote.stop();
	}

	@Test
	public void aClickPlaysThatVideoOfItsListThroughMainActivity() throws Exception {
		List<Video> videos = new ArrayList<Video>();
		for (String wid : new String[] { "w110101", "w110102", "w110103" }) {
			ScanVideo video = new ScanVideo();
			video.wid = wid;
			video.title = wid;
			videos.add(video);
		}
		// Three videos with only wid and title set, each titled by its wid.
		PlayListRelationVideosView view = remote.main().getPalyer().getPlayListRelationVideosView();
		view.setList(videos, 0);
		remote.settle(100);

		// The position passed is 2 while the view passed is child 0, so the wait below shows which
		// of them picks the video: w110103 is the third.
		view.performItemClick(view.getChildAt(0), 2, 2);
		remote.waitFor(() -> "w110103".equals(remote.main().getCurrentVideo().wid));
		// The click leaves the adapter's list equal to the one given.
		assertEquals(videos, view.getAdapterList());
		assertEquals(true, remote.main().getPalyer().isPlayPlayListRelationVideo());
	}
}
