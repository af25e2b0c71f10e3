package cn.com.galvevio.astro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.StubServers;
import cn.com.galvevio.astro.business.center.SharedPreferenceData;
import cn.com.galvevio.astro.business.center.WeiboCenter;

@RunWith(RobolectricTestRunner.class)
public class WeiboLoginActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills in the login page and taps login; returns the toast shown, if any, once done. */
	static String login(WeiboLoginActivity page, String name, String password) {
		ShadowToast.reset();
		((EditText) page.findViewById(R.id.login_id)).setText(name);
		((EditText) page.findViewById(R.id.login_password)).setText(password);
		page.findViewById(R.id.app_share_btn).performClick();
		StubServers.await(() -> page.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private WeiboLoginActivity openFrom(SettingActivity settings) {
		settings.findViewById(R.id.setting_weibo_layout).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(WeiboLoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WeiboLoginActivity.class, intent).setup().get();
	}

	@Test
	public void loginStoresTheAccountAndSettingsShowsItThenLogoutClearsIt() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		WeiboLoginActivity page = openFrom(settings);
		assertTrue(((EditText) page.findViewById(R.id.login_password))
				.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(null, login(page, "astro_fan", "starlight7"));
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(WeiboCenter.isWeiboAccountValid(app));
		assertEquals("1862040031", SharedPreferenceData.getStringSp(app, R.string.key_uid));
		assertEquals("星语小仙女Fiona", SharedPreferenceData.getStringSp(app, R.string.key_screen_name));
		shadowOf(settings).receiveResult(page.getIntent(), Activity.RESULT_OK, null);
		assertEquals("星语小仙女...", text(settings, R.id.setting_weibo_name));

		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("注销微博", text(settings, R.id.setting_weibo_label));
		settings.findViewById(R.id.setting_weibo_layout).performClick();
		AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
		logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServers.await(() -> !logout.isShowing());
		assertFalse(WeiboCenter.isWeiboAccountValid(app));
		assertEquals("", SharedPreferenceData.getStringSp(app, R.string.key_screen_name));
		assertEquals("登录微博", text(settings, R.id.setting_weibo_label));
		assertEquals("", text(settings, R.id.setting_weibo_name));
		assertEquals("astro_fan", text(openFrom(settings), R.id.login_id));
	}

	@Test
	public void emptyFieldsWrongPasswordAndAnAccountWithoutMicroblogAreRefused() {
		WeiboLoginActivity page = openFrom(Robolectric.buildActivity(SettingActivity.class).setup().get());
		assertEquals("请输入帐号", login(page, "", "x"));
		assertEquals("请输入密码", login(page, "astro_fan", ""));
		assertEquals("密码错误", login(page, "astro_fan", "wrong"));
		assertEquals("登录失败，此帐号尚未开通微博", login(page, "new_user", "hello2012"));
		assertFalse(page.isFinishing());
		assertFalse(WeiboCenter.isWeiboAccountValid(app));
	}
}
