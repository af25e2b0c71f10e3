/*
 * Tests the settings screen and the screens its rows start: the reminder switch and its picture,
 * the sign list, the reminder day and time screen, three web pages, and the manual version check.
 * Values are read back through SharedPreferenceData and AppCenter, so each check covers both what
 * a screen shows and what it stored. Child screens are built from the exact intent the settings
 * screen started. Their result is handed back with returnResult before the settings screen is
 * checked again.
 */
package cn.com.galvevio.astro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.StubServers;
import cn.com.galvevio.astro.business.center.AppCenter;
import cn.com.galvevio.astro.business.center.SharedPreferenceData;
import cn.com.galvevio.astro.service.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the image's drawable was created from, for comparison with the on
	 * and off pictures.
	 */
	private static int picOf(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the screen the row's tap starts, and hands its result back to the settings page. */
	private static <T extends Activity> T follow(SettingActivity settings, int row, Class<T> screen) {
		// Asserts that the tap started the expected screen, then builds that screen from the same
		// intent so any extras set by the settings screen arrive.
		settings.findViewById(row).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void returnResult(SettingActivity settings, Activity screen) {
		// Only a finished screen has a final result code and data to hand back.
		assertTrue(screen.isFinishing());
		shadowOf(settings).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private static boolean marked(ListView list, int position) {
		// Builds a fresh row view from the adapter, so the result reflects the adapter's current
		// state.
		View row = list.getAdapter().getView(position, null, list);
		return row.findViewById(R.id.astro_item_pic).getVisibility() == View.VISIBLE;
	}

	@Test
	public void reminderSwitchIsStoredAndItsPictureFollows() {
		SettingActivity settings = open();
		// With nothing stored, the switch reads as "on".
		assertEquals("on", AppCenter.isWarningOpen(app));
		assertEquals(R.drawable.btn_on, picOf(settings, R.id.setting_warning_pic));
		settings.findViewById(R.id.setting_switch_layout).performClick();
		assertEquals("off", AppCenter.isWarningOpen(app));
		assertEquals(R.drawable.btn_off, picOf(settings, R.id.setting_warning_pic));
		settings.findViewById(R.id.setting_switch_layout).performClick();
		assertEquals("on", AppCenter.isWarningOpen(app));
		assertEquals(R.drawable.btn_on, picOf(settings, R.id.setting_warning_pic));
	}

	@Test
	public void signChoiceMarksTheStoredSignAndStoresTheTappedOne() {
		SettingActivity settings = open();
		AstroListActivity list = follow(settings, R.id.setting_astro_layout, AstroListActivity.class);
		// On the list screen this button confirms; with no sign tapped, it finishes with
		// RESULT_CANCELED and the stored sign stays an empty string.
		list.findViewById(R.id.app_share_btn).performClick();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		assertEquals("", SharedPreferenceData.getStringSp(app, R.string.key_astro_selected));

		// The stored value is display name, English name and id joined by underscores, and the
		// settings row shows the first part.
		SharedPreferenceData.writeStringSp(app, R.string.key_astro_selected, "狮子座_Leo_5");
		settings = open();
		assertEquals("狮子座", text(settings, R.id.setting_astro_selected));
		list = follow(settings, R.id.setting_astro_layout, AstroListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.astro_list);
		// Leo (id 5) sits at position 4, and position 8 gives Sagittarius (id 9), so list position
		// equals id minus one.
		assertTrue(marked(rows, 4));
		rows.performItemClick(null, 8, 8);
		// Only one row is marked at a time; tapping a new row moves the mark.
		assertTrue(marked(rows, 8) && !marked(rows, 4));
		list.findViewById(R.id.app_share_btn).performClick();
		assertEquals("射手座_Sagittarius_9", SharedPreferenceData.getStringSp(app, R.string.key_astro_selected));
		assertEquals("Sagittarius", AppCenter.getSelectedAstroName(app));
		// The settings label changes only after the list's result has been handed back.
		returnResult(settings, list);
		assertEquals("射手座", text(settings, R.id.setting_astro_selected));
	}

	@Test
	public void reminderTimesToggleDaysTakeThePickersTimeAndAreStored() {
		// Each entry holds the row that opens the time screen, the preference for its day-and-time
		// string, and that type's notice history.
		int[][] types = { { R.id.setting_supei_layout, R.string.key_supei_selected, R.string.key_warning_supei_history },
				{ R.id.setting_color_layout, R.string.key_color_selected, R.string.key_warning_color_history } };
		for (int[] type : types) {
			// Seeds a non-empty history, which saving must clear, so an earlier notice cannot
			// block the new time.
			SharedPreferenceData.writeStringSp(app, type[2], "2026-01-01_白羊座");
			SettingActivity settings = open();
			WarningTimeActivity times = follow(settings, type[0], WarningTimeActivity.class);
			ListView days = (ListView) times.findViewById(R.id.warning_list);
			// Tapping position 0 twice toggles it off again, leaving only position 2 selected.
			days.performItemClick(null, 0, 0);
			days.performItemClick(null, 2, 2);
			days.performItemClick(null, 0, 0);
			assertTrue(marked(days, 2) && !marked(days, 0));
			times.findViewById(R.id.warning_time_layout).performClick();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			// Hour 7 and minute 5 are shown zero-padded as "07:05".
			picker.updateTime(7, 5);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("07:05", text(times, R.id.warning_time_selected));
			times.findViewById(R.id.app_share_btn).performClick();
			// Saved as "4_07:05": position 2 becomes day value 4, followed by an underscore and
			// the time.
			assertEquals("4_07:05", SharedPreferenceData.getStringSp(app, type[1]));
			assertEquals("", SharedPreferenceData.getStringSp(app, type[2]));

			// Reopening from the same settings screen must restore both the marked day and the
			// time from preferences.
			WarningTimeActivity again = follow(settings, type[0], WarningTimeActivity.class);
			ListView reopened = (ListView) again.findViewById(R.id.warning_list);
			assertTrue(marked(reopened, 2) && !marked(reopened, 0));
			assertEquals("07:05", text(again, R.id.warning_time_selected));
		}
	}

	@Test
	public void feedbackPrivacyAndTermsOpenTheirWebPages() {
		SettingActivity settings = open();
		int[] rows = { R.id.setting_yijian_layout, R.id.setting_yinsi_layout, R.id.setting_xieyi_layout };
		// Each row pairs with the URL extra it passes and the title the web screen shows.
		String[][] pages = {
				{ "http://m.astro-portal.example/prog/wapsite/message/prog/userMesgList.php?titleId=19&pos=3&vt=4", "意见反馈" },
				{ "http://pro.astro-portal.example/?sa=t254d1921v150", "隐私政策" },
				{ "http://m.astro-portal.example/3g/pro/index.php?sa=t254d1919v150", "软件协议" } };
		for (int i = 0; i < rows.length; i++) {
			WebActivity web = follow(settings, rows[i], WebActivity.class);
			assertEquals(pages[i][0], web.getIntent().getStringExtra("url"));
			assertEquals(pages[i][1], text(web, R.id.app_title));
		}
	}

	@Test
	public void manualCheckOffersANewerVersionElseSaysThisIsTheLatest() throws Exception {
		SettingActivity settings = open();
		settings.findViewById(R.id.setting_update_layout).performClick();
		Dialog checking = ShadowDialog.getLatestDialog();
		// Waits until the checking dialog has closed and a different alert, the offer, has become
		// the latest one.
		StubServers.await(() -> !checking.isShowing() && ShadowAlertDialog.getLatestAlertDialog() != checking);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the offer starts UpdateService with the offered VersionInfo as a serializable
		// extra.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServers.await(() -> shadowOf(settings).peekNextStartedService() != null);
		Intent update = shadowOf(settings).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("2.0.0", ((cn.com.galvevio.astro.bean.VersionInfo) update.getSerializableExtra("versionInfo")).version);

		// Resetting makes sure any alert found below comes from the second check.
		ShadowAlertDialog.reset();
		// With the installed version equal to the server's, the check ends in a toast and no
		// offer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
		settings.findViewById(R.id.setting_update_layout).performClick();
		StubServers.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		// After the reset, the only alert recorded is the second check's progress dialog, which
		// shows that no offer dialog was opened.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}
}
