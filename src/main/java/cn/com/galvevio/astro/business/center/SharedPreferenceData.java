/*
 * Reads and writes strings in one private preference file, resolving each key from its string
 * resource id at call time.
 */
package cn.com.galvevio.astro.business.center;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.galvevio.astro.R;

/**
 * 本地存储: the key names are string resources, in the preference file named by
 * sharedpreference_name.
 */
public class SharedPreferenceData {

	public static String getStringSp(Context context, int keyResId) {
		// A missing key reads as "", which callers such as WeiboCenter test for.
		return getSp(context).getString(context.getString(keyResId), "");
	}

	public static void writeStringSp(Context context, int keyResId, String value) {
		// commit writes synchronously, so a read right after sees the new value.
		getSp(context).edit().putString(context.getString(keyResId), value).commit();
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(context.getString(R.string.sharedpreference_name), Context.MODE_PRIVATE);
	}
}
