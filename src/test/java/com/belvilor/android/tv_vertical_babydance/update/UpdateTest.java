/*
 * Checks the update offer that MainActivity shows at launch when the server reports a newer
 * version, driven by Remote's keys under Robolectric. setUp waits until the dialog's first frame
 * has focused its first button, so one Right reaches confirm and Center without moving cancels.
 * Download progress is read from the latest ProgressDialog. The install request is taken from the
 * intents that Remote collects in others.
 */
package com.belvilor.android.tv_vertical_babydance.update;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;

import com.belvilor.android.tv_vertical_babydance.Remote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The update MainActivity offers when the server has a newer version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class UpdateTest {

	private Remote remote;

	@Before
	public void setUp() throws Exception {
		// The offer is left open for each test to act on.
		remote = Remote.launch();
		// its first frame gives 取消 the focus
		remote.waitFor(() -> remote.screen().contains("dialog: 发现新版本 | 1. 新增中国舞频道 2. 修复播放卡顿 | 取消 | 确定\nfocus: Button"));
		// The short settle lets the focus change finish before any keys arrive.
		remote.settle(100);
	}

	@After
	public void tearDown() throws Exception {
		remote.stop();
	}

	@Test
	public void confirmDownloadsWithProgressThenAsksTheSystemToInstall() throws Exception {
		remote.key(KEYCODE_DPAD_RIGHT);
		remote.press(KEYCODE_DPAD_CENTER);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download has ended once the install intent is captured and the progress dialog has
		// closed; progress must then read 100.
		remote.waitFor(() -> !remote.others.isEmpty() && !progress.isShowing());
		assertEquals(100, progress.getProgress());
		Intent install = remote.others.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file that the install intent points to must match the served APK byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/babydance-1.1.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertNotNull(remote.main()); // not a must-update: the app goes on
	}

	@Test
	public void aSecondUpdateShowsItsOwnProgress() throws Exception {
		remote.key(KEYCODE_DPAD_RIGHT);
		remote.press(KEYCODE_DPAD_CENTER);
		// Kept so the test can wait for the first download to end before checking again.
		ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
		remote.waitFor(() -> !remote.others.isEmpty() && !first.isShowing());
		UpdateUtil.checkBackgroundDate(remote.main()); // asks the server again, as the next start does
		remote.waitFor(() -> remote.screen().contains("dialog: 发现新版本"));
		remote.settle(100);
		remote.key(KEYCODE_DPAD_RIGHT);
		remote.press(KEYCODE_DPAD_CENTER);
		// The second download shows a new progress dialog that is open, not the closed first one.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Each finished download adds one install intent.
		remote.waitFor(() -> remote.others.size() == 2);
	}

	@Test
	public void aMustUpdateThatIsCancelledClosesTheApp() throws Exception {
		remote.cancelUpdate(); // the server's update is not a must: the app goes on
		assertNotNull(remote.main());
		// A reply with mustUpdate true; Center on the focused cancel button then finishes the app,
		// so main() becomes null.
		UpdateUtil.checkUpdate(remote.main(), "{\"versionCode\":2,\"versionName\":\"1.1\",\"url\":\"http://appupdate.example/apk/babydance-1.1.apk\","
				+ "\"description\":\"必须更新\",\"mustUpdate\":true}");
		remote.settle(100);
		assertTrue(remote.screen().contains("dialog: 发现新版本 | 必须更新 | 取消 | 确定\n"));
		remote.key(KEYCODE_DPAD_CENTER);
		assertNull(remote.main());
	}
}
