/*
 * Tests the home screen. A sign tapped in the grid opens its details, and back asks for
 * confirmation. A notice is posted only when the stub's version is newer than the installed one,
 * and "later" silences just that version. Resuming starts both reminder services. Each opening
 * waits until the stub has seen one more 36.json request, so the server has been reached before
 * any assertion runs.
 */
package cn.com.galvevio.astro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.StubServers;
import cn.com.galvevio.astro.business.center.AppCenter;
import cn.com.galvevio.astro.service.ColorTomorrowService;
import cn.com.galvevio.astro.service.SupeiTodayService;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);

	private HomeActivity openHome() {
		// Counting before setup lets awaitRequest wait for the request from this opening and not
		// from an earlier one.
		int before = StubServers.requests("36.json");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		StubServers.awaitRequest("36.json", before);
		return home;
	}

	@Test
	public void tapOpensThatSignsDetailsAndBackClosesOnlyOnOk() {
		HomeActivity home = openHome();
		GridView grid = (GridView) home.findViewById(R.id.home_gridview);
		// Grid position 8 yields Sagittarius with id "9", so ids count from 1 in grid order.
		grid.performItemClick(null, 8, 8);
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(AstroDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Sagittarius", details.getStringExtra("astroName"));
		assertEquals("9", details.getStringExtra("astId"));

		// Back opens a confirmation dialog: the negative button only dismisses it, and the
		// positive button finishes the screen.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StubServers.await(() -> !dialog.isShowing());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServers.await(home::isFinishing);
	}

	@Test
	public void newerVersionIsNotifiedAndTheNoticeLeadsToTheUpdateDialog() {
		openHome();
		// With the installed version name left unchanged, the stub's 2.0.0 counts as newer and a
		// notice is posted.
		Notification notice = shadowOf(notifications).getNotification(HomeActivity.UPDATE_NOTIFY_CODE);
		assertNotNull(notice);
		assertEquals("版本号： 2.0.0", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The notice's pending intent reopens the home screen, which starts the settings screen,
		// which then shows the update dialog at once.
		Intent fromNotice = shadowOf(notice.contentIntent).getSavedIntent();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, fromNotice).setup().get();
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		Robolectric.buildActivity(SettingActivity.class, settings).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// "later" from the notice postpones this version: the next start posts nothing
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Clearing the notices makes the null below reflect only the next opening.
		notifications.cancelAll();
		openHome();
		assertNull(shadowOf(notifications).getNotification(HomeActivity.UPDATE_NOTIFY_CODE));
		// The postponement applies per version: 2.0.0 stays silenced while 2.0.1 would still be
		// notified.
		assertFalse(AppCenter.needNotifyVersionUpdate(context, "2.0.0"));
		assertTrue(AppCenter.needNotifyVersionUpdate(context, "2.0.1"));
	}

	@Test
	public void installedVersionAsNewAsTheServersIsNotNotified() throws Exception {
		// Makes the installed version equal to the server's, which must not count as newer.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.0.0";
		openHome();
		assertNull(shadowOf(notifications).getNotification(HomeActivity.UPDATE_NOTIFY_CODE));
	}

	@Test
	public void resumeStartsBothReminderServicesThroughTheManifest() {
		HomeActivity home = openHome();
		PackageManager pm = home.getPackageManager();
		// The intents are checked in start order, SupeiTodayService first, and each one is matched
		// by resolving it through the package manager.
		Intent first = shadowOf(home).getNextStartedService();
		Intent second = shadowOf(home).getNextStartedService();
		assertEquals(SupeiTodayService.class.getName(), pm.resolveService(first, 0).serviceInfo.name);
		assertEquals(ColorTomorrowService.class.getName(), pm.resolveService(second, 0).serviceInfo.name);
	}
}
