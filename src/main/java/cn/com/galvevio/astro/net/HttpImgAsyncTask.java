/*
 * Downloads the raw bytes at the setting's URL in the background, wraps them in a new UIData and
 * passes that to the setting's callback.
 */
package cn.com.galvevio.astro.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.util.AppUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * <p>
 * 下载图片Task的实现
 * </p>
 */
public class HttpImgAsyncTask extends AsyncTask<Void, Integer, byte[]> {

	private HttpSetting setting;
	private HttpRequestCallback callback;

	public HttpImgAsyncTask(Context context, HttpSetting setting) {
		super();
		this.setting = setting;
		this.callback = setting.getCallback();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();// 在 doInBackground() 方法前调用
	}

	/**
	 * Shared by all tasks and keyed by the MD5 of the URL. A second task for a URL that is still
	 * downloading skips the download and returns null.
	 */
	private static ConcurrentMap<String, String> urls = new ConcurrentHashMap<String, String>();

	@Override
	protected byte[] doInBackground(Void... params) {

		byte[] data = null;
		String urlMD5 = AppUtils.getMD5String(setting.getUrl());
		// Only the task that marked the url downloads it and removes the mark.
		boolean marked = false;
		try {
			if (urls.putIfAbsent(urlMD5, setting.getUrl()) == null) {
				marked = true;
				data = SinaHttpUtils.doGet(setting.getUrl());
			}
		} catch (Exception e) {
			Log.e("http error", "" + e.getMessage());
		} finally {
			if (marked)
				urls.remove(urlMD5);
		}

		return data;
	}

	@Override
	protected void onPostExecute(byte[] data) {
		// A UIData is always made, so the callback receives a non-null object whose data set is
		// null after a failure or a skipped download.
		UIData uiData = new UIData();
		uiData.setDataSet(data);

		if (callback != null) {
			callback.onDataReturned(uiData);
		}
	}

}
