package cn.com.galvevio.astro.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.StubServers;
import cn.com.galvevio.astro.business.center.SharedPreferenceData;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	private ShareActivity openFromDetails() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AstroDetailsActivity.class);
		intent.putExtra("astroName", "Virgo");
		intent.putExtra("astId", "6");
		AstroDetailsActivity details = Robolectric.buildActivity(AstroDetailsActivity.class, intent).setup().get();
		StubServers.await(() -> !((android.widget.TextView) details.findViewById(R.id.astro_name)).getText().toString().isEmpty());
		details.findViewById(R.id.app_share_btn).performClick();
		Intent share = shadowOf(details).getNextStartedActivity();
		assertTrue(share.getStringExtra("uri").endsWith("weibo_share.jpg"));
		return Robolectric.buildActivity(ShareActivity.class, share).setup().get();
	}

	private static void tapSend(ShareActivity page, String text) {
		ShadowToast.reset();
		((EditText) page.findViewById(R.id.share_content)).setText(text);
		page.findViewById(R.id.app_share_btn).performClick();
	}

	private static String send(ShareActivity page, String text) {
		tapSend(page, text);
		StubServers.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sharesTheScreenshotAfterLoginAndTellsTheOutcome() throws Exception {
		ShareActivity page = openFromDetails();
		String pic = page.getIntent().getStringExtra("uri");
		assertTrue(((ImageView) page.findViewById(R.id.share_pic)).getDrawable() != null);
		assertEquals("分享内容不能为空", send(page, "  "));

		tapSend(page, "今天的运势不错");
		Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(WeiboLoginActivity.class.getName(), login.getComponent().getClassName());
		WeiboLoginActivity loginPage = Robolectric.buildActivity(WeiboLoginActivity.class, login).setup().get();
		WeiboLoginActivityTest.login(loginPage, "astro_fan", "starlight7");

		int before = StubServers.requests("statuses/upload.json");
		assertEquals("分享成功", send(page, "今天的运势不错"));
		assertTrue(page.isFinishing());
		File[] posted = new File(StubServers.RUN, "weibo").listFiles((d, n) -> n.endsWith(".txt"));
		File last = posted[0];
		for (File f : posted) {
			last = f.getName().compareTo(last.getName()) > 0 ? f : last;
		}
		assertEquals(before + 1, StubServers.requests("statuses/upload.json"));
		assertEquals("今天的运势不错", new String(Files.readAllBytes(last.toPath()), "UTF-8"));
		assertArrayEquals(Files.readAllBytes(new File(pic).toPath()),
				Files.readAllBytes(new File(last.getPath().replace(".txt", ".jpg")).toPath()));

		SharedPreferenceData.writeStringSp(RuntimeEnvironment.getApplication(), R.string.key_ac, "refused-token");
		assertEquals("分享失败", send(openFromDetails(), "再来一次"));
	}
}
