/*
 * Keeps raw response text on disk, one file per url. addUIDataToCache writes the expiry in
 * milliseconds on the first line and the text after it. getCachedData reads that back, drops
 * expired entries and hands the text to the caller's adapter to parse. Writing names the file by
 * TextCacheData's uid and reading by AppUtils.getMD5String(url), so the two must agree for a
 * stored entry to be found.
 */
package cn.com.galvevio.astro.cache;

import android.content.Context;
import android.util.Log;

import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.UIDataAdapter;
import cn.com.galvevio.astro.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;

/**
 * 文本缓存: one file per url, named by its uid, holding the expiry time and the raw json.
 */
public class CacheManager {

	/**
	 * Keeps the raw json until the end of the day it was stored: each fortune is a day's.
	 */
	public static void addUIDataToCache(Context context, String url, UIData uiData) {
		TextCacheData data = new TextCacheData(url, uiData.getOrigString());
		Calendar end = Calendar.getInstance();
		// An entry stored at 14:05 expires at 23:59:59.999 the same day, so the first read after
		// midnight misses.
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		data.setExpireDate(end.getTime());
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(getCacheFile(context, data.uid)), "UTF-8");
			// Only the expiry line is split off on reading; the text after it may span any number
			// of lines.
			writer.write(data.getExpireDate().getTime() + "\n" + data.getUiData());
			writer.close();
		} catch (Exception e) {
			Log.e("CacheManager", "addUIDataToCache error: " + e.getMessage());
		}
	}

	/**
	 * @return the adapter's parse of an unexpired entry, else null
	 */
	public static UIData getCachedData(Context context, String url, UIDataAdapter adapter) {
		File file = getCacheFile(context, AppUtils.getMD5String(url));
		if (!file.exists()) {
			return null;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			TextCacheData data = new TextCacheData(url, null);
			data.setExpireDate(new Date(Long.parseLong(reader.readLine())));
			StringBuffer json = new StringBuffer();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Each line gets "\n" back, the last one included, so text stored without a
				// trailing newline reads back with one.
				json.append(line).append("\n");
			}
			reader.close();
			data.setUiData(json.toString());
			// An expired file stays on disk; the next addUIDataToCache for that url overwrites it.
			if (data.getExpireDate().before(new Date())) {
				return null;
			}
			return adapter.parseRawDataToUIData((String) data.getUiData());
		} catch (Exception e) {
			Log.e("CacheManager", "getCachedData error: " + e.getMessage());
			// Any read or parse failure, the adapter's included, counts as a miss.
			return null;
		}
	}

	private static File getCacheFile(Context context, String uid) {
		return new File(new LocalCacheManager(context).getDestDir(), uid);
	}
}
