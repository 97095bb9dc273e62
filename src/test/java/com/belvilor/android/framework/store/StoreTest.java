/*
 * Checks the DAOs over the app's local database inside Robolectric: which topics count as liked
 * and in what order, save against saveOrUpdate, newest-first favourites and history with title
 * filters, grouping and cleanup of LdwEvent rows, the round trip of play URLs through their
 * column, and the upgrade listener. Every test writes rows straight through DaoManager's DAOs and
 * reads them back. tearDown resets the framework singletons, so the next test does not inherit
 * this test's database manager.
 */
package com.belvilor.android.framework.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.Statics;
import com.belvilor.android.framework.store.db.Database;
import com.j256.ormlite.support.ConnectionSource;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.PlayUrl;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.JsonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@After
	public void tearDown() throws Exception {
		Statics.reset();
	}

	/**
	 * The name is derived from the cid, so a row read back always has a non-null name.
	 */
	private static Topic topic(String cid, int status, int seq) {
		Topic topic = new Topic();
		topic.cid = cid;
		topic.name = "t" + cid;
		topic.status = status;
		topic.seq = seq;
		return topic;
	}

	@Test
	public void likedTopicsComeBySeqAndOnlyStatusOne() {
		TopicDao dao = DaoManager.getDao(TopicDao.class);
		// a is liked at seq 5, b has status 2, c is liked at seq -3, and d is untouched with
		// status 0.
		dao.save(Arrays.asList(topic("a", 1, 5), topic("b", 2, 1), topic("c", 1, -3), topic("d", 0, 0)));

		// Only status 1 counts as liked, ordered by seq ascending, so c (-3) comes before a (5)
		// and b and d are left out.
		List<Topic> liked = dao.getLikedTopics();
		assertEquals("c", liked.get(0).cid);
		assertEquals("a", liked.get(1).cid);
		assertEquals(2, liked.size());
		assertTrue(dao.liked("a"));
		assertFalse(dao.liked("b"));
		// An unknown cid gives false, not an error.
		assertFalse(dao.liked("zz"));

		// pending likes and unlikes, never the untouched topic
		List<String> actions = new ArrayList<String>();
		for (Topic t : dao.getActionTopics()) {
			actions.add(t.cid);
		}
		// The action list is also ordered by seq ascending across statuses: c (-3), b (1), a (5).
		assertEquals(Arrays.asList("c", "b", "a"), actions);
	}

	@Test
	public void saveKeepsAnExistingRowAndSaveOrUpdateReplacesIt() {
		TopicDao dao = DaoManager.getDao(TopicDao.class);
		// A second save for an existing cid keeps the first row, so status 1 survives the save
		// with status 0; saveOrUpdate then writes status 2 over it, and liked becomes false.
		dao.save(topic("a", 1, 0));
		dao.save(topic("a", 0, 0));
		assertTrue(dao.liked("a"));
		dao.saveOrUpdate(topic("a", 2, 0));
		assertFalse(dao.liked("a"));
	}

	private static ScanVideo video(String wid, String title) {
		ScanVideo video = new ScanVideo();
		video.wid = wid;
		video.title = title;
		return video;
	}

	@Test
	public void favouritesAndHistoryComeNewestFirstAndFilterByTitle() {
		FavVideoDao favDao = DaoManager.getDao(FavVideoDao.class);
		HisVideoDao hisDao = DaoManager.getDao(HisVideoDao.class);
		String[][] videos = { { "w1", "宝宝舞蹈一" }, { "w2", "儿歌二" }, { "w3", "宝宝舞蹈三" } };
		// updateTime runs 1000, 2000 and 3000 for w1 to w3, so newest-first order is w3, w2, w1.
		long time = 1000;
		for (String[] v : videos) {
			FavVideo fv = new FavVideo(video(v[0], v[1]));
			fv.updateTime = time;
			favDao.save(fv);
			HisVideo hv = new HisVideo(video(v[0], v[1]));
			hv.updateTime = time;
			hisDao.save(hv);
			time += 1000;
		}

		// An empty pattern matches every title.
		assertEquals(Arrays.asList("w3", "w2", "w1"), wids(favDao.getVideosForTitleLike("")));
		// The pattern matches anywhere in the title: only w1 and w3 contain 舞蹈.
		assertEquals(Arrays.asList("w3", "w1"), wids(favDao.getVideosForTitleLike("舞蹈")));
		assertEquals(Arrays.asList("w3", "w2", "w1"), wids(hisDao.getVideos()));
		assertEquals(Arrays.asList("w2"), wids(hisDao.getVideosForTitleLike("儿歌", false)));
		// The history query with its flag set to true and an empty pattern returns none of these
		// rows.
		assertTrue(hisDao.getVideosForTitleLike("", true).isEmpty());

		hisDao.deleteAll(HisVideo.class);
		assertTrue(hisDao.getVideos().isEmpty());
	}

	/**
	 * Keeps list order, so the assertions check order as well as contents.
	 */
	private static List<String> wids(List<? extends com.belvilor.android.framework.store.model.Video> list) {
		List<String> wids = new ArrayList<String>();
		for (com.belvilor.android.framework.store.model.Video v : list) {
			wids.add(v.wid);
		}
		return wids;
	}

	@Test
	public void ldwEventsGroupByReferCidAndCleanBySendDropsTheUnsent() {
		LdwEventDao dao = DaoManager.getDao(LdwEventDao.class);
		// Four events, two for each referCid: w1 and w2 under c1, w3 and w4 under c2.
		String[][] events = { { "w1", "c1" }, { "w2", "c1" }, { "w3", "c2" }, { "w4", "c2" } };
		for (String[] e : events) {
			LdwEvent le = new LdwEvent(e[0], e[1], "", 0, "pplays");
			le.referCid = e[1];
			dao.saveOrUpdate(le);
		}
		// Marking w4 as sent leaves c2 with one unsent row.
		LdwEvent sent = dao.getForEq(LdwEvent.class, "wid", "w4");
		sent.isSend = 1;
		dao.update(sent);

		// One row per referCid among unsent events, c1 before c2. The per-referCid query also
		// skips sent rows, so c2 yields one row although it stores two.
		List<LdwEvent> groups = dao.getBySendGroupByReferCid();
		assertEquals(2, groups.size());
		assertEquals("c1", groups.get(0).referCid);
		assertEquals("c2", groups.get(1).referCid);
		assertEquals(2, dao.getBySendReferCid("c1").size());
		assertEquals(1, dao.getBySendReferCid("c2").size());

		// cleanBySend deletes the unsent rows, so w1 is gone and only the sent w4 remains.
		dao.cleanBySend();
		assertTrue(dao.getBySendGroupByReferCid().isEmpty());
		assertEquals("w4", dao.getForEq(LdwEvent.class, "wid", "w4").wid);
		assertNull(dao.getForEq(LdwEvent.class, "wid", "w1"));
	}

	@Test
	public void playUrlsRoundTripThroughTheirColumn() {
		// The urls are stored in one column of the FavVideo row; reading the row back must rebuild
		// each PlayUrl with its type and segments.
		ScanVideo video = JsonUtil.fromJson("{\"wid\":\"w9\",\"title\":\"t\",\"urls\":[{\"type\":\"normal\","
				+ "\"segments\":[\"http://videos.example/media/w9.mp4\"]}]}", ScanVideo.class);
		DaoManager.getDao(FavVideoDao.class).save(new FavVideo(video));

		FavVideo stored = DaoManager.getDao(FavVideoDao.class).getForEq(FavVideo.class, "wid", "w9");
		List<PlayUrl> urls = stored.getUrls();
		assertEquals(1, urls.size());
		assertEquals("normal", urls.get(0).type);
		assertEquals("http://videos.example/media/w9.mp4", urls.get(0).segments.get(0));
	}

	@Test
	public void upgradeListenerRunsWithTheOldVersionBeforeTablesAreRecreated() {
		Application app = Application.getInstance();
		java.io.File file = app.getDatabasePath(Config.DEFAULT_DATABASE);
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE v_topic (cid VARCHAR PRIMARY KEY, name VARCHAR)");
		old.setVersion(2);
		old.close();

		// An array so the anonymous listener can write to it; -1 would show that the listener
		// never ran.
		final int[] seen = { -1 };
		ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE)
				.setOnUpgradeListener(new Database.DatabaseOnUpgradeListener() {
					@Override
					public void onUpgrade(ConnectionSource connectionSource, SQLiteDatabase db) {
						// The version is read inside the listener, so 2 proves the listener runs
						// before the version is raised.
						seen[0] = db.getVersion();
						// Dropping the old table lets the tables be recreated with Topic's full
						// columns, which the save and liked check below depend on.
						db.execSQL("DROP TABLE v_topic");
					}
				});
		// The listener is set before the first DAO call, and this save is the first use of the
		// database after it.
		TopicDao dao = DaoManager.getDao(TopicDao.class);
		dao.save(topic("a", 1, 0));

		assertEquals(2, seen[0]);
		assertTrue(dao.liked("a"));
	}
}
