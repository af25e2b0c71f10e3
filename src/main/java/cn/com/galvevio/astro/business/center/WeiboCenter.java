/*
 * Wraps the weibo login and profile requests and the account kept in preferences. Both requests go
 * through request, which sends a JSON-format HttpSetting on an HttpsAsyncTask; a per-request
 * adapter parses the reply and the callback receives the result. saveLoginInfo and saveAccountInfo
 * store the two replies. isWeiboAccountValid reads the token and expiry back, and logoutWeibo
 * blanks every key the two saves wrote.
 */
package cn.com.galvevio.astro.business.center;

import android.content.Context;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.bean.WeiboAccountInfo;
import cn.com.galvevio.astro.bean.WeiboLoginBean;
import cn.com.galvevio.astro.business.UIDataAdapter;
import cn.com.galvevio.astro.business.adapter.WeiboAccountUIDataAdapter;
import cn.com.galvevio.astro.business.adapter.WeiboLoginUIDataAdapter;
import cn.com.galvevio.astro.net.HttpRequestCallback;
import cn.com.galvevio.astro.net.HttpSetting;
import cn.com.galvevio.astro.net.HttpURLConfiguration;
import cn.com.galvevio.astro.net.HttpsAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微博业务类: login, profile, and the stored account
 */
public class WeiboCenter {

	/** What saveLoginInfo and saveAccountInfo write. */
	private static final int[] SAVED_KEYS = { R.string.key_ac, R.string.key_uid, R.string.key_expires_in,
			R.string.key_screen_name, R.string.key_name, R.string.key_desc, R.string.key_avatar_url };

	/**
	 * 用户名密码登录,获取access_token
	 */
	public static void loginWeibo(Context context, String name, String password, HttpRequestCallback callback) {
		// Password grant: the account's name and password are sent along with AstroCenter.appkey
		// and AstroCenter.appSecr, and WeiboLoginUIDataAdapter parses the reply.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("grant_type", "password"));
		params.add(new BasicNameValuePair("username", name));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("client_id", AstroCenter.appkey));
		params.add(new BasicNameValuePair("client_secret", AstroCenter.appSecr));
		request(context, HttpURLConfiguration.WEIBO_ACCESS_TOKEN, HttpSetting.HttpMethod.POST, params, callback,
				new WeiboLoginUIDataAdapter());
	}

	/**
	 * 获取微博用户信息
	 */
	public static void getWeiboAccountInfo(Context context, String url, HttpRequestCallback callback) {
		// The url is used whole, so the caller supplies any query the profile request needs; the
		// parameter list is empty.
		request(context, url, HttpSetting.HttpMethod.GET, new ArrayList<NameValuePair>(), callback,
				new WeiboAccountUIDataAdapter());
	}

	private static void request(Context context, String url, HttpSetting.HttpMethod method,
			List<NameValuePair> params, HttpRequestCallback callback, UIDataAdapter adapter) {
		HttpSetting setting = new HttpSetting();
		setting.setUrl(url);
		setting.setMethod(method);
		setting.setFormat(HttpSetting.HttpFormat.JSON);
		setting.setParams(params);
		setting.setCallback(callback);
		// execute runs the request off the main thread, so this method returns before the reply
		// and the result reaches the caller only through the callback.
		new HttpsAsyncTask(context, setting, adapter).execute();
	}

	/**
	 * Stores the token, the uid and the time the token expires at.
	 */
	public static void saveLoginInfo(Context context, WeiboLoginBean loginBean) {
		SharedPreferenceData.writeStringSp(context, R.string.key_ac, loginBean.access_token);
		SharedPreferenceData.writeStringSp(context, R.string.key_uid, loginBean.uid);
		// expires_in is taken as seconds and stored as an absolute time in milliseconds. Logging
		// in at 1,000,000 ms with expires_in 3600 stores 4,600,000.
		SharedPreferenceData.writeStringSp(context, R.string.key_expires_in,
				String.valueOf(System.currentTimeMillis() + loginBean.expires_in * 1000));
	}

	public static void saveAccountInfo(Context context, WeiboAccountInfo accountInfo) {
		SharedPreferenceData.writeStringSp(context, R.string.key_screen_name, accountInfo.screen_name);
		SharedPreferenceData.writeStringSp(context, R.string.key_name, accountInfo.name);
		SharedPreferenceData.writeStringSp(context, R.string.key_desc, accountInfo.description);
		SharedPreferenceData.writeStringSp(context, R.string.key_avatar_url, accountInfo.profile_image_url);
	}

	/**
	 * @return true for a stored token that has not expired
	 */
	public static boolean isWeiboAccountValid(Context context) {
		String ac = SharedPreferenceData.getStringSp(context, R.string.key_ac);
		String expires = SharedPreferenceData.getStringSp(context, R.string.key_expires_in);
		// A key never set or cleared by logout reads as "", and both checks catch that before
		// parseLong runs. The token counts as valid only while the current time is strictly before
		// the stored one.
		return !ac.equals("") && !expires.equals("") && Long.parseLong(expires) > System.currentTimeMillis();
	}

	/**
	 * Clears what the two saves wrote; key_weibo_account stays to pre-fill the next login.
	 */
	public static void logoutWeibo(Context context) {
		// Writing "" instead of removing the keys makes each later read return the same value as a
		// key never set.
		for (int key : SAVED_KEYS) {
			SharedPreferenceData.writeStringSp(context, key, "");
		}
	}
}
