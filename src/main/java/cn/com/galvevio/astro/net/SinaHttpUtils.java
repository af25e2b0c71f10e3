/*
 * Sends plain HTTP GET and form POST requests with Apache's DefaultHttpClient, one new client per
 * request, shut down after use. httpGet and httpPost return an HttpResponseInfo holding the status
 * and body, or, on any failure, the user-facing NET_ERROR message. doGet returns raw bytes and
 * lets failures throw. SinaHttpsUtils shares failure.
 */
package cn.com.galvevio.astro.net;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * <p>
 * Http请求工具类
 * </p>
 */
public class SinaHttpUtils {

	public static final String NET_ERROR = "连接失败,请检查网络配置";

	public static HttpResponseInfo httpGet(Context context, String url) {
		return execute(new HttpGet(url));
	}

	public static HttpResponseInfo httpPost(Context context, String url, List<NameValuePair> params) {
		HttpPost post = new HttpPost(url);
		try {
			// Encoding the form can throw; that becomes the same failure result as a network
			// error.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (Exception e) {
			return failure(e);
		}
		return execute(post);
	}

	/**
	 * 下载url的内容
	 */
	public static byte[] doGet(String url) throws Exception {
		DefaultHttpClient client = newClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			return EntityUtils.toByteArray(response.getEntity());
		} finally {
			// In finally, so the client is released whether the download succeeds or throws.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Any status is returned with its body; a transport failure gives the message shown to the user.
	 */
	private static HttpResponseInfo execute(HttpUriRequest request) {
		DefaultHttpClient client = newClient();
		try {
			HttpResponse response = client.execute(request);
			// The whole entity is read here, before finally shuts the client down, so the body is
			// not lost.
			String json = EntityUtils.toString(response.getEntity(), "UTF-8");
			return new HttpResponseInfo(response.getStatusLine().getStatusCode(), json);
		} catch (Exception e) {
			return failure(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	static HttpResponseInfo failure(Throwable e) {
		// The cause is only logged; callers see NET_ERROR alone.
		Log.e(GlbsProp.TAG_GLBS_NET, "request failed: " + e);
		HttpResponseInfo info = new HttpResponseInfo();
		info.setExceptionInfo(NET_ERROR);
		return info;
	}

	private static DefaultHttpClient newClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		// Values are milliseconds: 10 s to connect and 20 s of silence while reading.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
		return client;
	}
}
