/*
 * Exercises the search screens under Robolectric: SearchFragment's on-screen keyboard, suggestions
 * and history; SearchResultActivity's paged grid, menu and keyword store; SearchConstantView's
 * rendering; and TabFragment's focus handling. Tests that need the running app launch it through
 * Remote and wait on the rendered text. The widget and tab tests build bare activities with
 * Robolectric instead and run the main looper by hand. Keyword history is read back through
 * SearchUtil and favourites through FavVideoDao, so later steps in a test see what earlier steps
 * stored.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.Remote;
import com.belvilor.android.tv_vertical_babydance.ui.fragments.SearchFragment;
import com.belvilor.android.tv_vertical_babydance.ui.fragments.TabFragment;
import com.belvilor.android.tv_vertical_babydance.ui.widget.SearchConstantView;
import com.belvilor.android.tv_vertical_babydance.ui.widget.twowaygridview.TwoWayGridView;
import com.belvilor.android.tv_vertical_babydance.utils.SearchUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The deprecated search screens: SearchFragment (hosted by an app activity, as a host would),
 * SearchResultActivity and TabFragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SearchScreensTest {

	private Remote remote;

	@After
	public void tearDown() throws Exception {
		if (remote != null) {
			remote.stop();
		}
	}

	/** The app on its main screen, the update offer cancelled. */
	private void launch() throws Exception {
		remote = Remote.launch();
		remote.cancelUpdate();
	}

	/**
	 * Searches depth-first for the first TextView whose text matches exactly and returns null when
	 * none does. Callers pass the result straight to ok, so a missing key fails there.
	 */
	private static TextView text(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = text(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Focus moved to view, then the remote's OK key. */
	private void ok(View view) throws Exception {
		// requestFocus must succeed, or the OK key would go to whatever view held focus before.
		assertTrue(view.requestFocus());
		remote.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void searchFragmentTypesSuggestsAndOpensResults() throws Exception {
		launch();
		// The fragment needs some app activity as its host, so FavoriteActivity is opened to serve
		// as the top activity.
		FavoriteActivity.invoke(remote.main());
		remote.settle(500);
		SearchFragment search = SearchFragment.getInstance();
		// Added into the content frame; commit runs asynchronously, so the next step waits on the
		// rendered text.
		remote.top().getFragmentManager().beginTransaction().add(android.R.id.content, search).commit();
		// empty field: hot words (hq.json) and the (empty) history
		remote.waitFor(() -> remote.texts().endsWith("热门搜索 | 小苹果 | 儿童舞 | 两只老虎 | 彩虹舞蹈队 | 亲子 | 恰恰 | 民族舞 | 健康歌 | 手指操 | 小星光艺术团 | 搜索历史"));
		View view = search.getView();
		View keys = view.findViewById(R.id.keyboard_gv);
		TextView field = view.findViewById(R.id.search_keyboard_tv);
		View constants = view.findViewById(R.id.search_his_key_ll);
		ListView suggestions = view.findViewById(R.id.search_result_key_lv);

		// Typing X replaces the hot words and history with seven suggestions and hides that panel.
		ok(text(keys, "X"));
		remote.waitFor(() -> remote.texts().endsWith("搜索建议 | 小苹果 | 小星星 | 小兔子乖乖 | 小燕子 | 小星光艺术团 | 小荷花舞蹈团 | 小精灵"));
		assertFalse(constants.isShown());
		ok(text(keys, "P"));
		// Adding P narrows the suggestions down to one.
		remote.waitFor(() -> remote.texts().endsWith("搜索建议 | 小苹果"));
		assertEquals("XP", field.getText().toString());
		// delete removes only the last character. clean then empties the field, brings back the
		// hot-words panel and empties the suggestion list.
		ok(view.findViewById(R.id.delete_btn));
		assertEquals("X", field.getText().toString());
		ok(view.findViewById(R.id.clean_btn));
		assertEquals("", field.getText().toString());
		assertTrue(constants.isShown());
		assertEquals(0, suggestions.getCount());

		// the search key opens the results for the typed text; none has a menu
		ok(text(keys, "X"));
		// Searching for X opens the results screen, and no video matches, so it ends with the
		// no-data text.
		ok(view.findViewById(R.id.search_confirm_btn));
		assertTrue(remote.top() instanceof SearchResultActivity);
		remote.waitFor(() -> remote.texts().startsWith("X | 遥控器“菜单”键可收藏选中的视频 | ") && remote.texts().endsWith(" | 暂无相关数据"));
		remote.key(KeyEvent.KEYCODE_MENU);
		// Menu must show no dialog here: either none was ever created or the latest one is closed.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		remote.key(KeyEvent.KEYCODE_BACK);
		// back on the search screen: field cleared, the search in the history
		assertEquals("", field.getText().toString());
		// Back returns to the fragment, which has cleared its field and added X to the search
		// history.
		assertTrue(remote.texts().endsWith("搜索历史 | X"));

		// a suggestion opens its results
		ok(text(keys, "X"));
		// Waits for X's seven suggestions before moving focus into the list.
		remote.waitFor(() -> suggestions.getCount() == 7);
		assertTrue(suggestions.requestFocus());
		// Down selects the second suggestion, 小星星, whose results hold nine videos.
		remote.press(KeyEvent.KEYCODE_DPAD_DOWN);
		remote.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(remote.top() instanceof SearchResultActivity);
		remote.waitFor(() -> remote.texts().startsWith("小星星 | 遥控器“菜单”键可收藏选中的视频 | "));
		assertEquals(9, ((TwoWayGridView) remote.top().findViewById(R.id.video_gv)).getAdapter().getCount());
	}

	@Test
	public void searchWordsRenderAgainFromTheSameList() throws Exception {
		// A bare activity is enough, because the view builds its own children.
		SearchConstantView words = new SearchConstantView(Robolectric.buildActivity(Activity.class).setup().get());
		words.setLine(2);
		words.setList(Arrays.asList("小苹果", "恰恰"));
		words.render();
		// Rendering twice from the same list must not append a second copy: the first child group
		// still holds two children, not four.
		words.render(); // again, without a new list
		assertEquals(2, ((ViewGroup) words.getChildAt(0)).getChildCount());
	}

	@Test
	public void searchResultsSaveKeywordPageAtLastItemAndOfferMenu() throws Exception {
		launch();
		// Opened directly with a keyword. The first page is twenty videos, and the keyword is
		// saved as soon as the screen opens.
		SearchResultActivity.invoke(remote.main(), "亲子");
		remote.settle(500);
		TwoWayGridView grid = remote.top().findViewById(R.id.video_gv);
		remote.waitFor(() -> grid.getAdapter().getCount() == 20);
		assertTrue(remote.texts().startsWith("亲子 | 遥控器“菜单”键可收藏选中的视频 | "));
		assertEquals(Arrays.asList("亲子"), SearchUtil.loadKeyWord());

		// two rows: down then nine times right reaches the last item (19), which loads the next page
		assertTrue(grid.isFocused());
		// Down moves from item 0 to the second row. Eight Rights stop one short of the end, so no
		// further page is loaded yet.
		remote.press(KeyEvent.KEYCODE_DPAD_DOWN);
		for (int i = 0; i < 8; i++) {
			remote.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		remote.settle(1000);
		assertEquals(20, grid.getAdapter().getCount());
		Video selected = (Video) grid.getAdapter().getItem(19);
		// The ninth Right reaches item 19, the last one loaded, which fetches six more videos
		// while the selection stays on the same video.
		remote.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		remote.waitFor(() -> grid.getAdapter().getCount() == 26);
		assertEquals(selected, grid.getSelectedItem());

		// Menu: favourite or unfavourite the selected video
		remote.key(KeyEvent.KEYCODE_MENU);
		// The results menu offers only favourite and unfavourite, with no delete; Center confirms
		// the first row.
		assertTrue(remote.screen().contains("dialog: 收藏 | 取消收藏\n"));
		remote.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(DaoManager.getDao(FavVideoDao.class).getForEq(FavVideo.class, "wid", selected.wid));

		// an empty keyword closes the screen and is not saved; the history keeps 10, newest first
		SearchResultActivity.invoke(remote.top(), "");
		// An empty keyword leaves the stored history as it was.
		remote.settle(500);
		assertEquals(Arrays.asList("亲子"), SearchUtil.loadKeyWord());
		// a keyword as an input field holds it (editable text) searches as well
		SearchResultActivity.invoke(remote.top(), new SpannableStringBuilder("恰恰"));
		// An editable-text keyword is searched as well and saved ahead of the older keyword.
		remote.waitFor(() -> remote.texts().startsWith("恰恰 | "));
		assertEquals(Arrays.asList("恰恰", "亲子"), SearchUtil.loadKeyWord());
		List<String> expected = new ArrayList<String>();
		// Saves k0 to k10 after the two earlier keywords, while expected mirrors the newest-first
		// order.
		for (int i = 0; i <= 10; i++) {
			SearchUtil.saveKeyWord("k" + i);
			expected.add(0, "k" + i);
		}
		// Saving k3 again moves it to the front instead of adding a duplicate. With the cap of ten
		// the list reads k3, k10 down to k4, k2, k1, and k0 and the older keywords drop out.
		SearchUtil.saveKeyWord("k3");
		expected.remove("k3");
		expected.add(0, "k3");
		assertEquals(expected.subList(0, 10), SearchUtil.loadKeyWord());
	}

	/** TabFragment's host must implement OnArticleSelectedListener; no app activity does. */
	public static class TabHost extends Activity implements TabFragment.OnArticleSelectedListener {
		/**
		 * Positions reported through onArticleSelected, in the order of the calls.
		 */
		final List<Integer> selected = new ArrayList<Integer>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			// Gives the frame the id that the test adds TabFragment into.
			frame.setId(R.id.container_rl);
			setContentView(frame);
		}

		@Override
		public void onArticleSelected(int position) {
			selected.add(position);
		}
	}

	@Test
	public void tabFocusChecksTabAndTellsHost() throws Exception {
		TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
		host.getFragmentManager().beginTransaction().add(R.id.container_rl, new TabFragment()).commit();
		// Runs the pending commit so the tab views exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		RadioButton home = host.findViewById(R.id.rb_home);
		RadioButton search = host.findViewById(R.id.rb_search);
		assertEquals("首页", home.getText().toString());
		assertTrue(home.isChecked());

		// Focusing the search tab reports ARTICLE_SEARCH, checks that tab, unchecks home and
		// enlarges its text.
		assertTrue(search.requestFocus());
		assertEquals(Arrays.asList(TabFragment.ARTICLE_SEARCH), host.selected);
		assertTrue(search.isChecked());
		assertFalse(home.isChecked());
		assertEquals(host.getResources().getDimension(R.dimen.text_size_large_big), search.getTextSize(), 0.01);
		// Focusing home reports ARTICLE_HOME and shrinks the search tab's text back to the normal
		// size.
		assertTrue(home.requestFocus());
		assertEquals(Arrays.asList(TabFragment.ARTICLE_SEARCH, TabFragment.ARTICLE_HOME), host.selected);
		assertTrue(home.isChecked());
		assertFalse(search.isChecked());
		assertEquals(host.getResources().getDimension(R.dimen.text_size_big), search.getTextSize(), 0.01);

		// any other host is refused by name
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		other.setContentView(new FrameLayout(other));
		try {
			// commitNow attaches the fragment synchronously, so the ClassCastException from the
			// listener check surfaces inside this try. Reaching the throw means the check did not
			// run.
			other.getFragmentManager().beginTransaction().add(new TabFragment(), "tab").commitNow();
			throw new AssertionError("attached to a host without the listener");
		} catch (ClassCastException e) {
			// The message begins with the host activity's toString.
			assertEquals(other + " must implement OnArticleSelectedListener", e.getMessage());
		}
	}
}
