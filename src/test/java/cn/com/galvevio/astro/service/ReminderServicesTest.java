/*
 * Drives the two reminder services the way the home screen starts them and reads the notice each
 * one posts. Shared preferences hold the selected sign, a day-and-hour string and a per-type
 * history entry. The tests expect a notice only when the stored day and hour match now, the
 * history lacks the target date, and the switch is not off. Stub requests are counted by their
 * constell and datetype query, and the expected text is built from the same stub response.
 */
package cn.com.galvevio.astro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.time.LocalDate;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.StubServers;
import cn.com.galvevio.astro.business.center.SharedPreferenceData;
import cn.com.galvevio.astro.ui.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ReminderServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private final Calendar now = Calendar.getInstance();
	/**
	 * Day of week and hour in stored form; for example, Calendar day 3 at hour 14 gives "3_14:00".
	 */
	private final String today = now.get(Calendar.DAY_OF_WEEK) + "_" + now.get(Calendar.HOUR_OF_DAY) + ":00";

	/** Runs the service from the intent HomeActivity starts it with; returns its notice's text. */
	private String remind(Class<? extends Service> service, int id, String datetype) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent intent = null;
		// Drains every started-service intent and keeps the last one that resolves to the
		// requested class, so the service receives exactly what HomeActivity put in the intent.
		for (Intent started; (started = shadowOf(home).getNextStartedService()) != null;) {
			String name = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
			intent = name.equals(service.getName()) ? started : intent;
		}
		// Clearing the notices here means a null notice below shows that this run posted nothing.
		notifications.cancelAll();
		int before = StubServers.requests("constell=Leo&datetype=" + datetype);
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		// When the switch is on, the helper waits for the fortune request; when it is off, it
		// gives the service one second and asserts that the request count has not changed.
		if (switchedOn()) {
			StubServers.awaitRequest("constell=Leo&datetype=" + datetype, before);
		} else {
			long end = System.currentTimeMillis() + 1000;
			StubServers.await(() -> System.currentTimeMillis() > end);
			assertEquals("no request when off", before, StubServers.requests("constell=Leo&datetype=" + datetype));
		}
		Notification notice = shadowOf(notifications).getNotification(id);
		// Returns null when no notice with this id exists, which is how callers assert that a
		// reminder was not due.
		return notice == null ? null : notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private boolean switchedOn() {
		// Any stored value other than "off", including no value at all, counts as switched on.
		return !"off".equals(SharedPreferenceData.getStringSp(app, R.string.key_warning_open));
	}

	private static JSONObject fortune(String datetype) throws Exception {
		return StubServers.getJson("http://platform.astro.example/vip_astro/yunshi?app_key=YOUR_APP_KEY&constell=Leo&datetype="
				+ datetype).getJSONObject("result").getJSONObject("data");
	}

	private void check(Class<? extends Service> service, int id, String datetype, int timesKey, int historyKey,
			String expected, String day) {
		// The stored sign has three parts joined by underscores: display name, the English name
		// used in the query, and the id.
		SharedPreferenceData.writeStringSp(app, R.string.key_astro_selected, "狮子座_Leo_5");
		SharedPreferenceData.writeStringSp(app, timesKey, today);
		assertEquals(expected, remind(service, id, datetype));
		// After posting, the history records the target date and sign; that record is what blocks
		// the second notice asserted on the next line.
		assertEquals(day + "_狮子座", SharedPreferenceData.getStringSp(app, historyKey));
		assertNull("once a day", remind(service, id, datetype));

		// Moves to the next weekday and wraps 7 to 1: Saturday (7) gives 1 and Tuesday (3) gives
		// 4.
		int other = now.get(Calendar.DAY_OF_WEEK) % 7 + 1;
		// Two stored times that are not due: another weekday at midnight, and today at the next
		// hour; at hour 23 the second becomes "_24:", which still differs from the current hour.
		String[] notDue = { other + "_00:00", today.replaceAll("_\\d+:", "_" + (now.get(Calendar.HOUR_OF_DAY) + 1) + ":") };
		for (String times : notDue) {
			SharedPreferenceData.writeStringSp(app, timesKey, times);
			// The history is cleared so that only the time can hold the notice back.
			SharedPreferenceData.writeStringSp(app, historyKey, "");
			assertNull(times, remind(service, id, datetype));
		}
		SharedPreferenceData.writeStringSp(app, timesKey, today);
		SharedPreferenceData.writeStringSp(app, R.string.key_warning_open, "off");
		assertNull("switched off", remind(service, id, datetype));
	}

	@Test
	public void todaysMatchIsNotifiedOnceAtTheChosenDayAndHour() throws Exception {
		check(SupeiTodayService.class, HomeActivity.SUPEI_NOTIFY_CODE, "today", R.string.key_supei_selected,
				R.string.key_warning_supei_history, "狮子座今日的速配星座是" + fortune("today").getString("supei"),
				LocalDate.now().toString());
	}

	@Test
	public void tomorrowsColourIsNotifiedOnceAtTheChosenDayAndHour() throws Exception {
		check(ColorTomorrowService.class, HomeActivity.COLOR_NOTIFY_CODE, "tomorrow", R.string.key_color_selected,
				R.string.key_warning_color_history, "别忘记狮子座明天的开运颜色是" + fortune("tomorrow").getString("yanse") + "哦",
				LocalDate.now().plusDays(1).toString());
	}
}
