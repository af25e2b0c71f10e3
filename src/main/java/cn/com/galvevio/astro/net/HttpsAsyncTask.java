/*
 * Runs one HTTPS request through SinaHttpsUtils on a background thread, and can also POST text
 * with an image file as a form. It logs the request details before starting. On the UI thread it
 * parses the reply through the adapter, toasts any exception text and passes the data, or null
 * after a failure, to the setting's callback.
 */
package cn.com.galvevio.astro.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.UIDataAdapter;
import cn.com.galvevio.astro.util.AppUtils;

/**
 * <p>
 * Http连接任务的实现。调用界面只需传递HttpSetting的实例
 * </p>
 */
public class HttpsAsyncTask extends AsyncTask<Void, Integer, HttpResponseInfo> {

	private HttpSetting setting;
	private HttpRequestCallback callback;
	private Context context;
	private UIDataAdapter uiDataAdapter;

	public HttpsAsyncTask(Context context, HttpSetting setting, UIDataAdapter adapter) {
		super();
		this.context = context;
		this.setting = setting;
		this.callback = setting.getCallback();
		this.uiDataAdapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		StringBuffer buffer = new StringBuffer();
		// getParams() is dereferenced here, so it must return a list even for GET requests.
		buffer.append("url: " + setting.getUrl() + "\nmethod: " + setting.getMethod().toString() + "\n params: "
				+ setting.getParams().toArray().toString());
		Log.i("net connector", "###request details###: "
				+ buffer.toString());
	}

	@Override
	protected HttpResponseInfo doInBackground(Void... params) {

		HttpResponseInfo response = null;
		try {
			// Exceptions and Errors, such as running out of memory during an image upload, give a
			// failed response.
			try {
				if (this.setting.getMethod() == HttpSetting.HttpMethod.GET) {

					// Both branches send the URL unchanged, so linkDirectly has no effect and no
					// format query is added.
					if (setting.isLinkDirectly()) {
						response = new SinaHttpsUtils().httpsGet(this.setting.getUrl());
					} else {
						response = new SinaHttpsUtils().httpsGet(this.setting.getUrl());
					}

				} else if (this.setting.getMethod() == HttpSetting.HttpMethod.POST) {
					if (setting.isSharePicWithForm()) {
						// Index 0 holds the text content and index 1 the file path, so the list
						// needs at least two entries in that order.
						String content = setting.getParams().get(0).getValue();
						String filePath = setting.getParams().get(1).getValue();

						response = new SinaHttpsUtils().httpsPostWithPic(context, this.setting.getUrl(), content, filePath);
					} else {
						response = new SinaHttpsUtils().httpsPost(this.setting.getUrl(), this.setting.getParams());
					}
				}

			} catch (Exception e) {
				response = SinaHttpUtils.failure(e);
				Log.e("HttpsAsyncTask", e.getMessage());
			}
		} catch (Throwable e) {
			// 其余错误也作为失败返回
			response = SinaHttpUtils.failure(e);
		}

		return response;
	}


	@Override
	protected void onPostExecute(HttpResponseInfo response) {

		if (response != null) {
			response.setUIDataAdapter(uiDataAdapter);
			UIData uiData = response.getUIData();

			// After a transport error the user sees a toast and the callback receives null; a
			// uiData error message reaches the callback unchanged.
			if (response.getExceptionInfo() != null) {

				AppUtils.toast(context, response.exceptionInfo);

				uiData = null;
			}

			if (callback != null) {
				this.callback.onDataReturned(uiData);
			}
		}
	}

	/**
	 * Appends "?format=json" for JSON and "?format=xml" otherwise; the setting's own URL is not
	 * changed.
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
