/*
 * Tests the sign details screen, opened with a sign name and id. The screen loads the day's
 * fortune from the stub API behind a progress dialog and fills its text fields and four five-star
 * rows from the response. Buttons switch it to tomorrow and back, and a second opening for the
 * same day is filled without a new request. A network failure shows a toast and closes the dialog,
 * and the four period buttons each start a web page for the sign id.
 */
package cn.com.galvevio.astro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AstroDetailsActivityTest {

	/**
	 * This is the same query the screen should send; fortune() reads the stub's answer to it, so
	 * assertions compare against exactly what the screen received.
	 */
	private static final String API = "http://platform.astro-api.example/vip_astro/yunshi?app_key=YOUR_APP_KEY&constell=Leo&datetype=";

	private AstroDetailsActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AstroDetailsActivity.class);
		intent.putExtra("astroName", "Leo");
		// Id 5 selects the picture and the web page parameter, while the name is what goes into
		// the API query.
		intent.putExtra("astId", "5");
		return Robolectric.buildActivity(AstroDetailsActivity.class, intent).setup().get();
	}

	private static String text(AstroDetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the row's children whose drawable was created from the given resource; every child is
	 * cast to ImageView, so a child of another type throws ClassCastException.
	 */
	private static int stars(AstroDetailsActivity a, int id, int drawable) {
		LinearLayout row = (LinearLayout) a.findViewById(id);
		int n = 0;
		for (int i = 0; i < row.getChildCount(); i++) {
			n += shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId() == drawable ? 1 : 0;
		}
		return n;
	}

	private static void assertShows(AstroDetailsActivity a, JSONObject d) throws Exception {
		assertEquals(d.getString("constell"), text(a, R.id.astro_name));
		assertEquals("作者" + d.getString("zuozhe"), text(a, R.id.astro_author));
		assertEquals("有效日期 " + d.getString("day_of_info"), text(a, R.id.astro_time_valid));
		// Each pair is a star row and its score from the response; a score of 3 must show 3
		// selected and 2 unselected stars, so the two kinds always add up to five.
		int[][] rows = { { R.id.astro_zhys, d.getInt("zonghe") }, { R.id.astro_aqys, d.getInt("aiqing") },
				{ R.id.astro_gzzk, d.getInt("gongzuo") }, { R.id.astro_lctz, d.getInt("licai") } };
		for (int[] row : rows) {
			assertEquals(row[1], stars(a, row[0], R.drawable.star_selected));
			assertEquals(5 - row[1], stars(a, row[0], R.drawable.star_unselected));
		}
		assertEquals(d.getString("jiankang"), text(a, R.id.astro_health_rate));
		assertEquals(d.getString("shangtan"), text(a, R.id.astro_talking_rate));
		assertEquals(d.getString("yanse"), text(a, R.id.astro_xingyun_color));
		assertEquals(d.getString("shuzi"), text(a, R.id.astro_xingyun_number));
		assertEquals(d.getString("supei"), text(a, R.id.astro_match_name));
		assertEquals(d.getString("lotconts"), text(a, R.id.astro_description));
	}

	private static JSONObject fortune(String day) throws Exception {
		return StubServers.getJson(API + day).getJSONObject("result").getJSONObject("data");
	}

	@Test
	public void showsTodaysFortuneThenTomorrowsAndServesTheSameDayFromTheCache() throws Exception {
		AstroDetailsActivity details = open();
		// The dialog is captured right after setup so the later reopen can show that no newer
		// dialog appeared.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("数据加载中…", shadowOf((ProgressDialog) loading).getMessage().toString());
		StubServers.await(() -> !loading.isShowing());
		JSONObject today = fortune("today");
		// Confirms that the stub's "today" answer is dated today, because the later waits match on
		// the validity date text.
		assertEquals(LocalDate.now().toString(), today.getString("day_of_info"));
		assertShows(details, today);
		// The date range and the picture follow from the sign id, not from the response.
		assertEquals("07/23 - 08/23", text(details, R.id.astro_time_range));
		assertEquals(R.drawable.pic_5,
				shadowOf(((ImageView) details.findViewById(R.id.astro_pic)).getDrawable()).getCreatedFromResId());

		details.findViewById(R.id.astro_tomorrow_btn).performClick();
		// Tomorrow's data counts as loaded once the validity text ends with tomorrow's date.
		StubServers.await(() -> text(details, R.id.astro_time_valid).endsWith(LocalDate.now().plusDays(1).toString()));
		assertShows(details, fortune("tomorrow"));
		details.findViewById(R.id.astro_today_btn).performClick();
		// The screen switches back to today before the reopen, so the last data it showed is
		// today's.
		StubServers.await(() -> text(details, R.id.astro_time_valid).endsWith(LocalDate.now().toString()));

		// A new instance for the same sign must fill in at once: its fields match, no new loading
		// dialog is created, and the request count for today stays the same.
		int before = StubServers.requests("constell=Leo&datetype=today");
		AstroDetailsActivity again = open();
		assertShows(again, today);
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertEquals(before, StubServers.requests("constell=Leo&datetype=today"));
	}

	@Test
	public void withoutNetworkTellsSoAndClosesTheLoadingDialog() throws Exception {
		StubServers.withoutNetwork(() -> {
			open();
			Dialog loading = ShadowDialog.getLatestDialog();
			StubServers.await(() -> !loading.isShowing());
			assertEquals("连接失败,请检查网络配置", ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void periodButtonsOpenTheirWebPage() {
		AstroDetailsActivity details = open();
		int[] buttons = { R.id.astro_week_btn, R.id.astro_month_btn, R.id.astro_year_btn, R.id.astro_love_btn };
		// Each button pairs with its type query value and the title the web screen shows.
		String[][] pages = { { "week", "本周运" }, { "month", "本月运" }, { "year", "本年运" }, { "loveyear", "年度爱情运" } };
		for (int i = 0; i < buttons.length; i++) {
			details.findViewById(buttons[i]).performClick();
			Intent page = shadowOf(details).getNextStartedActivity();
			assertEquals("http://dp.astro-web.example/dpool/astro/starent/cstarent.php?type=" + pages[i][0] + "&ast=5",
					page.getStringExtra("url"));
			WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
			assertEquals(pages[i][1], ((TextView) web.findViewById(R.id.app_title)).getText().toString());
			assertEquals(page.getStringExtra("url"),
					shadowOf((WebView) web.findViewById(R.id.app_webview)).getLastLoadedUrl());
			// The web screen's back button finishes only that screen; the details screen stays
			// open, as checked after the loop.
			web.findViewById(R.id.app_back_btn).performClick();
			assertTrue(web.isFinishing());
		}
		assertFalse(details.isFinishing());
	}
}
