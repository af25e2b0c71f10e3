/*
 * Small helpers used across the app: device id, toasts, appending a query, logging through
 * LogManager, dialog text colours, hiding the keyboard and MD5 names.
 */
package cn.com.galvevio.astro.util;

import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galvevio.astro.cache.LogManager;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 应用工具类
 */
public class AppUtils {

	/**
	 * 设备id(IMEI)
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Appends the URL-encoded params: directly after a trailing "?", with "&" after an existing
	 * query, else after "?".
	 */
	public static String getURLWithParams(String url, List<NameValuePair> params) {
		// For the params status="a b" and x=1 the query is status=a+b&x=1.
		String query = URLEncodedUtils.format(params, "UTF-8");
		// "/p?" gives "/p?x=1", "/p?a=1" gives "/p?a=1&x=1", and "/p" gives "/p?x=1". An empty
		// list still appends "?" or "&" with nothing after it.
		if (url.endsWith("?")) {
			return url + query;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	public static void writeLog(Context context, String funid) {
		LogManager.getInstance(context).writeLog(funid);
	}

	/**
	 * 对话框文字: dark text on a white background.
	 */
	public static void setDialogText(View view) {
		// Only the view passed in gets the white background; the recursion below changes text
		// colour alone.
		view.setBackgroundColor(Color.WHITE);
		setTextColor(view);
	}

	private static void setTextColor(View view) {
		// Checked before ViewGroup, so a TextView is coloured rather than searched. Subclasses
		// such as Button and EditText are TextViews too and also turn black.
		if (view instanceof TextView) {
			((TextView) view).setTextColor(Color.BLACK);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTextColor(group.getChildAt(i));
			}
		}
	}

	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard however it was shown; the view only supplies the window token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static String getMD5String(String str) {
		// Gives the 32-character lowercase hex names CacheManager reads cache files by.
		return MD5.EncoderByMD5(str);
	}
}
