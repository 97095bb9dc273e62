/*
 * Runs NetworkService, TopicLike syncing, Analytics flushing and VideoUrlParser inside Robolectric
 * against a ContentServer. setUp starts the server and makes it the proxy before any request;
 * tearDown stops it and then resets the framework singletons through Statics, so no test sees
 * another's database or analytics state. The analytics test replaces the server partway through,
 * so the field always holds the instance that tearDown must stop. Requests go out with full URLs
 * on the service hosts, and the proxy setting routes them to this server.
 */
package com.belvilor.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belvilor.android.TestUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.net.NetworkService;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoUrlParser;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.VideoContent;
import com.belvilor.android.tv_vertical_babydance.utils.TopicLike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubserver.ContentServer;

/**
 * The framework's network, analytics and URL parts against the stand-in server, reached
 * through the proxy setting as the app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	/**
	 * Reassigned by the analytics test after its restart, so tearDown stops whichever server is
	 * running at the end.
	 */
	private ContentServer server;

	@Before
	public void setUp() {
		server = ContentServer.start(0);
		// Must follow start, because useAsProxy is handed the started instance; requests made
		// before this line would not reach the server.
		ContentServer.useAsProxy(server);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		// Runs after stop, so the analytics singleton cannot start a flush against a server that
		// is still up once it has been reset.
		Statics.reset();
	}

	/**
	 * Builds the pv.json query for cid 1001. A negative start leaves out the start parameter,
	 * which yields the first page: pvUrl(-1, 10) sends only cid and size, while
	 * pvUrl(first.last_pos, 10) adds start to continue from the first page.
	 */
	private static String pvUrl(long start, int size) {
		ParamBuilder pb = new ParamBuilder();
		pb.append("cid", "1001");
		pb.append("size", size);
		if (start >= 0) {
			pb.append("start", start);
		}
		return WaquAPI.parseGetUrl(pb.getParamList(), "http://video-service.example/v3/video/pv.json");
	}

	@Test
	public void asyncGetAnswersOnTheMainThreadAndTheSecondPageStartsWhereTheFirstEnded() throws Exception {
		// Plain lists let the callback hand its results back to the test; TestUtil.waitFor polls
		// until the first entry appears.
		final List<String> bodies = new ArrayList<String>();
		final List<Boolean> onMain = new ArrayList<Boolean>();
		NetworkService.getInstance().get(pvUrl(-1, 10), new RequestListener() {
			@Override
			public void onComplete(int status, String body) {
				onMain.add(Looper.myLooper() == Looper.getMainLooper());
				// A non-200 status is stored as null, so only a successful body is parsed as
				// VideoContent below.
				bodies.add(status == 200 ? body : null);
			}
		});
		TestUtil.waitFor(() -> !bodies.isEmpty());
		assertTrue(onMain.get(0));
		VideoContent first = JsonUtil.fromJson(bodies.get(0), VideoContent.class);
		assertEquals(10, first.videos.size());

		// The second page starts at the first page's last_pos. A single 20-item request must
		// therefore hold the same videos at positions 10 to 19, for example both[10] == second[0]
		// and both[19] == second[9].
		VideoContent second = JsonUtil.fromJson(NetworkService.getInstance().getSync(pvUrl(first.last_pos, 10)), VideoContent.class);
		VideoContent both = JsonUtil.fromJson(NetworkService.getInstance().getSync(pvUrl(-1, 20)), VideoContent.class);
		assertEquals(both.videos.get(10).wid, second.videos.get(0).wid);
		assertEquals(both.videos.get(19).wid, second.videos.get(9).wid);

		// An unknown path makes getSync return null rather than throw.
		assertNull(NetworkService.getInstance().getSync("http://video-service.example/no/such.json"));
	}

	@Test
	public void aLikeThenASyncBringsBackTheLikedTopic() {
		// Likes 1003 on the server only; the local store learns of it through the sync below.
		assertTrue(TopicLike.doAction(TopicLike.ACTION_LIKE, "1003").contains("true"));
		// A locally pending like (status 1, ver 1, negative seq) that the server has not been told
		// about; after the sync it must still count as liked.
		Topic pending = new Topic();
		pending.cid = "1101";
		pending.status = 1;
		pending.ver = 1;
		pending.seq = -5;
		DaoManager.getDao(TopicDao.class).save(pending);

		assertTrue(TopicLike.syncLikeTopics());

		TopicDao dao = DaoManager.getDao(TopicDao.class);
		assertTrue(dao.liked("1003"));
		assertTrue(dao.liked("1101"));
		// A non-null name shows that the row for 1003 was filled from the server's reply, since
		// nothing local ever stored that topic.
		assertNotNull(dao.getForEq(Topic.class, "cid", "1003").name);
	}

	@Test
	public void eventsOfAFailedFlushAreSentByTheNextProcess() throws Exception {
		// With the server down, the flush fails and the event stays stored for a later process.
		server.stop();
		Analytics.getInstance().event("lh", "refer:test", "tids:1~2");
		Analytics.getInstance().flush();
		// The log line under the tag belvilor is the only sign that the failed flush has finished;
		// resetting before it appears could race with the flush.
		TestUtil.waitFor(() -> ShadowLog.getLogsForTag("belvilor").stream().anyMatch(log -> log.msg.startsWith("analytics flush failed")));
		Statics.reset(); // a new process: only the stored events remain
		// The new server may listen on another port, so the proxy is pointed at it again.
		server = ContentServer.start(0);
		ContentServer.useAsProxy(server);
		Analytics.getInstance().flush();
		final String url = "http://analytics.example/v1/events";
		// A GET on the events URL returns what the server has received, so polling it shows when
		// the stored event arrived.
		TestUtil.waitFor(() -> NetworkService.getInstance().getSync(url).contains("\"lh\""));
		// The extra "tids:1~2" arrives as the JSON field "tids":"1~2", because the text before the
		// first colon becomes the key.
		assertTrue(NetworkService.getInstance().getSync(url).contains("\"tids\":\"1~2\""));
	}

	@Test
	public void theParserFillsUrlsFromThePlayUrlAndLeavesThemEmptyWithoutOne() {
		VideoUrlParser parser = new VideoUrlParser();
		// Two play URLs: "high" with one segment, and "normal" with two.
		ScanVideo twoParts = JsonUtil.fromJson("{\"wid\":\"w1\",\"urls\":[{\"type\":\"high\",\"segments\":[\"h\"]},"
				+ "{\"type\":\"normal\",\"segments\":[\"a\",\"b\"]}]}", ScanVideo.class);
		VideoResolu resolu = new VideoResolu(twoParts.wid, VideoResolu.Resolu.NORMAL);
		// Asking for NORMAL selects index 1, the normal entry, and copies its segments into urls
		// in order, so "a" comes first.
		parser.parse(twoParts, resolu, true);
		assertEquals(1, resolu.index);
		assertEquals(2, resolu.urls.size());
		assertEquals("a", resolu.urls.get(0));

		// With playUrl set to the high entry, parseByType replaces the list with that entry's
		// single segment "h".
		resolu.index = 0;
		resolu.playUrl = twoParts.getUrls().get(0);
		parser.parseByType(twoParts, resolu, true);
		assertEquals("h", resolu.urls.get(0));
		assertEquals(1, resolu.urls.size());

		// A video with no urls key leaves the list empty instead of failing the parse.
		ScanVideo none = JsonUtil.fromJson("{\"wid\":\"w2\"}", ScanVideo.class);
		VideoResolu empty = new VideoResolu(none.wid, VideoResolu.Resolu.NORMAL);
		parser.parse(none, empty, true);
		assertTrue(empty.urls.isEmpty());
	}
}
