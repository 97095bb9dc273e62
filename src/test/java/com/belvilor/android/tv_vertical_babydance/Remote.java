/*
 * Drives the app under Robolectric the way a TV and its remote would. launch builds a Remote,
 * whose constructor sets frame timing and starts a ContentServer used as proxy. It then pushes
 * LaunchActivity and waits for MainActivity to come up. A stack of Screen records tracks the
 * activities: follow runs after every press and every 50 ms step of settle, turning intents the
 * app started into new screens and removing finished ones, passing results down. App time moves
 * only through runFor and runDue on the main looper's clock, and waitFor repeats settle until a
 * condition holds. Each test must call stop afterwards to undo the global property and the server
 * and to reset Statics.
 */
package com.belvilor.android.tv_vertical_babydance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import com.belvilor.android.framework.Statics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_babydance.player.Player;
import com.belvilor.android.tv_vertical_babydance.ui.LaunchActivity;
import com.belvilor.android.tv_vertical_babydance.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ContentServer;

/**
 * The TV remote's stand-in: starts the app as the launcher would (stand-in server behind it),
 * follows the activities it starts and finishes, sends remote keys to the focused window and
 * tells what the screen shows.
 */
public class Remote {

	/**
	 * One entry of the activity stack: the controller that drives its lifecycle, with the intent
	 * and request code it was started with. requestCode stays -1 unless it was started for a
	 * result, and follow only hands a result down when it is 0 or more.
	 */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		int requestCode = -1;
		Intent intent;
	}

	/**
	 * Started in the constructor and installed as proxy before any activity is built; stop shuts
	 * it down.
	 */
	public final ContentServer server;

	/**
	 * Ordered bottom to top; top() reads the last element, so it throws while the list is empty.
	 */
	private final List<Screen> screens = new ArrayList<Screen>();

	/** What the app started that is none of its screens (e.g. the system installer), in order. */
	public final List<Intent> others = new ArrayList<Intent>();

	/**
	 * Private, so these global settings are always made by launch before the first activity
	 * exists.
	 */
	private Remote() {
		// a Gallery/Spinner tells its selection after layout, as on a device (Robolectric's shadow
		// would tell it at once, even while the view is hidden)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// frames (layout, animations) come every 50 ms of the app's time as it passes, instead of
		// moving the clock on by themselves (a running animation would let it run with real time)
		ShadowChoreographer.setPaused(true);
		// The frame delay equals settle's step, so each settle step lets one frame come.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
		server = ContentServer.start(0);
		ContentServer.useAsProxy(server);
	}

	/**
	 * Starts LaunchActivity and runs the app past the splash until MainActivity is on top.
	 */
	public static Remote launch() throws Exception {
		Remote remote = new Remote();
		// LaunchActivity becomes the bottom screen, with no intent and request code -1.
		remote.push(Robolectric.buildActivity(LaunchActivity.class), null, -1);
		// MainActivity only appears once follow pushes what LaunchActivity started; this fails
		// after waitFor's 1200 steps.
		remote.waitFor(() -> remote.top() instanceof MainActivity);
		return remote;
	}

	/**
	 * Undoes what the constructor set and resets Statics, so the next test's launch starts from
	 * scratch.
	 */
	public void stop() throws Exception {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
		Statics.reset();
	}

	public Activity top() {
		return screens.get(screens.size() - 1).controller.get();
	}

	/**
	 * Searches from the bottom, so the lowest MainActivity is returned; null when none is on the
	 * stack, which screen() checks before reading the player.
	 */
	public MainActivity main() {
		for (Screen screen : screens) {
			if (screen.controller.get() instanceof MainActivity) {
				return (MainActivity) screen.controller.get();
			}
		}
		return null;
	}

	/**
	 * The current top is paused and stopped unless it is already finishing, since follow will
	 * destroy it anyway. setup() then takes the new activity through create to resume and makes it
	 * visible.
	 */
	private void push(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
		if (!screens.isEmpty()) {
			ActivityController<? extends Activity> below = screens.get(screens.size() - 1).controller;
			if (!below.get().isFinishing()) {
				below.pause().stop();
			}
		}
		Screen screen = new Screen();
		screen.controller = controller;
		screen.intent = intent;
		screen.requestCode = requestCode;
		screens.add(screen);
		controller.setup();
	}

	/**
	 * Opens what the app started and closes what it finished, as the system would.
	 */
	private void follow() {
		Intent started;
		// getNextStartedActivity removes each intent it returns, so every start is handled exactly
		// once.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			int requestCode = -1;
			if (!screens.isEmpty()) {
				// A start for result recorded on the current top gives the new screen its request
				// code, so its result can later be delivered back.
				org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
				if (forResult != null) {
					requestCode = forResult.requestCode;
				}
			}
			Class<? extends Activity> clazz;
			try {
				// An intent without a component throws a NullPointerException here, and a class
				// that is missing or not an Activity fails too; all of them end up in others.
				clazz = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (Exception e) {
				others.add(started); // not one of the app's screens (e.g. the system installer)
				continue;
			}
			push(Robolectric.buildActivity(clazz, started), started, requestCode);
		}
		// Walks top to bottom so a removal never shifts an index still to be visited.
		for (int i = screens.size() - 1; i >= 0; i--) {
			Screen screen = screens.get(i);
			if (screen.controller.get().isFinishing()) {
				boolean wasTop = i == screens.size() - 1;
				Activity finished = screen.controller.get();
				screen.controller.pause().stop().destroy();
				screens.remove(i);
				// Only when the removed screen was the top does the one below come back: restart,
				// the result if one was asked for, then resume.
				if (wasTop && !screens.isEmpty()) {
					ActivityController<? extends Activity> below = screens.get(screens.size() - 1).controller;
					below.restart();
					if (screen.requestCode >= 0) {
						shadowOf(below.get()).receiveResult(screen.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
					}
					below.resume();
				}
			}
		}
	}

	/**
	 * Lets ms of the app's time pass, giving background work real time to finish meanwhile.
	 */
	public void settle(long ms) throws Exception {
		// Example: settle(1000) runs 20 steps of 50 ms, each with 5 ms of real sleep and a follow;
		// settle(120) runs 3 steps, so 150 ms; settle(0) only runs what is already due.
		for (long t = 0; t < ms; t += 50) {
			runFor(50);
			Thread.sleep(5);
			follow();
		}
		runDue();
		follow();
	}

	/**
	 * Runs what is due on the main looper, but no more than 100 tasks: a view that animates by
	 * posting itself again at once (a Gallery's fling) would run for ever while the clock stands
	 * still; it goes on when runFor lets the next frame's time come.
	 */
	private static void runDue() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Stops after 100 tasks even if more are due, so a task that reposts itself with no delay
		// cannot loop for ever.
		for (int n = 0; n < 100 && !looper.isIdle(); n++) {
			looper.runOneTask();
		}
	}

	/**
	 * Lets ms of the main looper's time pass, running each task at its time; while tasks are still
	 * due the clock moves on by frames of 16 ms.
	 */
	private static void runFor(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The end is fixed before any task runs, so tasks that advance the clock themselves do not
		// lengthen the wait.
		long end = SystemClock.uptimeMillis() + ms;
		while (true) {
			runDue();
			long now = SystemClock.uptimeMillis();
			// When the looper is idle, next is the next delayed task's time; when tasks are still
			// due after runDue's 100, the clock steps one 16 ms frame. A result of 0 is treated as
			// nothing scheduled.
			long next = looper.isIdle() ? looper.getNextScheduledTaskTime().toMillis() : now + 16;
			if (next == 0 || next > end) {
				break;
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, next - now)));
		}
		// Example: runFor(50) at uptime 1000 with a task due at 1020 moves the clock to 1020 and
		// runs it; with nothing else before 1050, the clock is then set to 1050 and whatever is
		// due then runs.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
		runDue();
	}

	/**
	 * Runs the app until condition holds (or fails after about a minute of the app's time).
	 */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		// 1200 steps of settle(50) give 60 s of app time. The condition is checked before the
		// first step, so one that already holds returns without moving time.
		for (int i = 0; i < 1200; i++) {
			if (condition.call()) {
				return;
			}
			settle(50);
		}
		throw new AssertionError("the screen never got there:\n" + screen());
	}

	/**
	 * Only the latest dialog is considered; if it is dismissed this gives null, even when an
	 * earlier dialog is still showing.
	 */
	private static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * A press of a remote key (down then up) on the focused window, without waiting after it.
	 */
	public void press(int keyCode) throws Exception {
		// follow runs after the key, so any screen the key started or finished is already on the
		// stack when the caller looks.
		press(top(), keyCode);
		follow();
	}

	/**
	 * A press of a remote key on activity's focused window (a dialog showing on it first).
	 */
	public static void press(Activity activity, int keyCode) {
		// Only due tasks run between down and up and the clock never moves, so a press takes no
		// app time.
		long now = SystemClock.uptimeMillis();
		send(activity, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		runDue();
		send(activity, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
		runDue();
	}

	/**
	 * Through the focused window's view root, as the system delivers input: the window leaves touch
	 * mode, and a key nothing handles moves the focus.
	 */
	private static void send(Activity activity, KeyEvent event) {
		Dialog dialog = dialog();
		View decor = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
		ViewRootImpl root = decor.getViewRootImpl();
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || root == null) {
			// this host's view root keeps Back for its own back dispatcher, and a window the key
			// just opened has no view root before its first frame: the window gets the key itself
			Activity backed = dialog == null && event.getKeyCode() == KeyEvent.KEYCODE_BACK ? activity : null;
			// Records whether the activity was already finishing, so finish() below is only called
			// when this key is what began it.
			boolean finishing = backed != null && backed.isFinishing();
			decor.dispatchKeyEvent(event);
			if (backed != null && !finishing && backed.isFinishing()) {
				// the host's Activity.onBackPressed finishes without the activity's own finish(),
				// which the system's finishAfterTransition calls
				backed.finish();
			}
			return;
		}
		((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
		root.dispatchInputEvent(event);
	}

	/**
	 * The update dialog the server's newer version brings up at every start: OK on its focused
	 * 取消 closes it.
	 */
	public void cancelUpdate() throws Exception {
		// its first frame gives 取消 the focus
		waitFor(() -> dialog() != null && dialog().getWindow().getDecorView().findFocus() != null);
		// Two more frames pass before OK is pressed.
		settle(100);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		// press does not settle, so the dialog must close from what runs during the press itself.
		if (dialog() != null) {
			throw new AssertionError("the update dialog stays:\n" + screen());
		}
	}

	/**
	 * A press, then a second of the app's time for what it starts. The app tells a double press
	 * (300 ms) by the wall clock, so a key takes at least as long as a person's press does.
	 */
	public void key(int keyCode) throws Exception {
		// Wall-clock nanoseconds. settle(1000) already sleeps at least 20 × 5 = 100 ms; the rest
		// up to 400 ms is slept, e.g. 150 ms used leaves 250 ms.
		long start = System.nanoTime();
		press(keyCode);
		settle(1000);
		long left = 400 - (System.nanoTime() - start) / 1000000;
		if (left > 0) {
			Thread.sleep(left);
		}
	}

	/**
	 * What the screen shows: the top activity, a dialog on it, the visible texts, the focused
	 * view, the player and the latest toast.
	 */
	public String screen() {
		// Used in the failure messages of waitFor and cancelUpdate. Texts always come from the top
		// activity's window; focus comes from a showing dialog when there is one.
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		sb.append("screen: ").append(top.getClass().getSimpleName()).append('\n');
		Dialog dialog = dialog();
		List<String> texts = new ArrayList<String>();
		texts(top.getWindow().getDecorView(), texts);
		sb.append("texts: ").append(String.join(" | ", texts)).append('\n');
		if (dialog != null) {
			List<String> dialogTexts = new ArrayList<String>();
			texts(dialog.getWindow().getDecorView(), dialogTexts);
			sb.append("dialog: ").append(String.join(" | ", dialogTexts)).append('\n');
		}
		View focus = (dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView().findFocus();
		sb.append("focus: ").append(describe(focus)).append('\n');
		MainActivity main = main();
		if (main != null) {
			Video video = main.getCurrentVideo();
			Player player = main.getPalyer();
			sb.append("player: ").append(video == null ? "-" : video.title + " (" + video.wid + ")")
					.append(player != null && player.isPlaying() ? " playing" : " not playing").append('\n');
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			sb.append("toast: ").append(toast).append('\n');
		}
		return sb.toString();
	}

	/**
	 * The visible texts under view, in layout order.
	 */
	public static void texts(View view, List<String> texts) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped whole. Each text is trimmed with newlines turned to spaces, and blank texts are
		// dropped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), texts);
			}
		}
	}

	/**
	 * Reads only the top activity's window, never a dialog over it.
	 */
	public String texts() {
		List<String> texts = new ArrayList<String>();
		texts(top().getWindow().getDecorView(), texts);
		return String.join(" | ", texts);
	}

	private static String describe(View view) {
		if (view == null) {
			return "-";
		}
		// Gives e.g. "ImageButton#play_pause_iv"; a view without an id gives only its class name.
		String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
		return view.getClass().getSimpleName() + id;
	}
}
