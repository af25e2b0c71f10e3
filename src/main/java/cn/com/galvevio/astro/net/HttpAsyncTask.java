/*
 * Runs one HTTP request described by an HttpSetting on a background thread, using GET or POST. On
 * the UI thread it then parses the reply through the adapter and shows error text as a toast.
 * Finally it hands the parsed data, or null after an error, to the setting's callback.
 */
package cn.com.galvevio.astro.net;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.UIDataAdapter;
import cn.com.galvevio.astro.util.AppUtils;

/**
 * <p>
 * Http连接任务的实现。调用界面只需传递HttpSetting的实例
 * </p>
 */
public class HttpAsyncTask extends AsyncTask<Void, Integer, HttpResponseInfo> {

	private HttpSetting setting;
	private HttpRequestCallback callback;
	private Context context;
	private UIDataAdapter uiDataAdapter;

	public HttpAsyncTask(Context context, HttpSetting setting, UIDataAdapter adapter) {
		super();
		this.context = context;
		this.setting = setting;
		// The callback is captured once here, so later changes to the setting's callback are not
		// seen by this task.
		this.callback = setting.getCallback();
		this.uiDataAdapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * An exception gives a failed response, so the user is told and the callback hears null.
	 */
	@Override
	protected HttpResponseInfo doInBackground(Void... params) {

		HttpResponseInfo response = null;
		try {
			// A method that is neither GET nor POST leaves the response null, and onPostExecute
			// then skips the callback entirely.
			if (this.setting.getMethod() == HttpSetting.HttpMethod.GET) {

				// With linkDirectly the URL is used as given; otherwise a format query is
				// appended. POST URLs are never formatted.
				if (setting.isLinkDirectly()) {
					response = SinaHttpUtils.httpGet(null, this.setting.getUrl());
				} else {
					response = SinaHttpUtils.httpGet(null, getFormatedUrl(this.setting));
				}

			} else if (this.setting.getMethod() == HttpSetting.HttpMethod.POST) {

				response = SinaHttpUtils.httpPost(null, this.setting.getUrl(), this.setting.getParams());
			}

		} catch (Exception e) {
			response = SinaHttpUtils.failure(e);
		}

		return response;
	}

	@Override
	protected void onPostExecute(HttpResponseInfo response) {

		if (response != null) {
			response.setUIDataAdapter(uiDataAdapter);
			UIData uiData = response.getUIData();

			// Exception text takes precedence over a UIData error message; either one nulls the
			// data before the callback.
			if (response.getExceptionInfo() != null) {

				AppUtils.toast(context, response.exceptionInfo);

				uiData = null;
			} else if (uiData != null && uiData.getErrorMsg() != null) {

				AppUtils.toast(context, uiData.getErrorMsg());

				uiData = null;
			}

			if (callback != null) {
				this.callback.onDataReturned(uiData);
			}
		}
	}

	/**
	 * With a JSON format, "x" becomes "x?format=json"; any other format, including null, gets
	 * "?format=xml".
	 */
	public String getFormatedUrl(HttpSetting setting) {
		String url = setting.getUrl();

		if (setting.getFormat() == HttpSetting.HttpFormat.JSON) {
			url += "?format=json";
		} else {
			url += "?format=xml";
		}

		return url;
	}

}
