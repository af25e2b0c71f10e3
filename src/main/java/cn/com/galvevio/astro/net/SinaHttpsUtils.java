/*
 * Sends the weibo requests over HttpsURLConnection: a plain GET, a URL-encoded form POST, and a
 * multipart POST carrying text and a picture file. All three end in request, which writes any
 * body, reads the reply for every status and returns an HttpResponseInfo. Any exception becomes
 * SinaHttpUtils.failure's NET_ERROR result. The multipart call reads the access token from
 * preferences, so a login must have been saved first.
 */
package cn.com.galvevio.astro.net;

import android.content.Context;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.business.center.SharedPreferenceData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * <p>
 * Https请求工具类(微博接口)
 * </p>
 */
public class SinaHttpsUtils {

	/**
	 * Separates the parts of the multipart body, so it must not occur inside any part, the
	 * picture's bytes included.
	 */
	private static final String BOUNDARY = "----SinaAstroFormBoundary7MA4YWxk";

	public HttpResponseInfo httpsGet(String url) {
		// A null body skips the POST setup, leaving the connection's default method, GET.
		return request(url, null, null);
	}

	public HttpResponseInfo httpsPost(String url, List<NameValuePair> params) {
		try {
			// The same encoding a GET query would use, sent as the body instead.
			return request(url, "application/x-www-form-urlencoded",
					URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
		} catch (Exception e) {
			return SinaHttpUtils.failure(e);
		}
	}

	/**
	 * 以form的方式发送微博,带图片:access_token, status and the picture as pic.
	 */
	public HttpResponseInfo httpsPostWithPic(Context context, String url, String content, String filePath) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String token = SharedPreferenceData.getStringSp(context, R.string.key_ac);
			// Parts go in order: access_token, status, then pic under the file's own name. Each
			// part's headers end in a blank line before its value, and all text is written as
			// UTF-8.
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"access_token\"\r\n\r\n"
					+ token + "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"status\"\r\n\r\n"
					+ content + "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
					+ new File(filePath).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			copy(new FileInputStream(filePath), body);
			// The file bytes are followed by CRLF, then the boundary with a trailing "--", which
			// ends the body.
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			// The content type carries the same boundary the body uses, so the server can split
			// the parts.
			return request(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
		} catch (Exception e) {
			return SinaHttpUtils.failure(e);
		}
	}

	/**
	 * The body is read for error statuses too: the weibo API answers its errors as JSON.
	 */
	private HttpResponseInfo request(String url, String contentType, byte[] body) {
		try {
			HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
			conn.setHostnameVerifier(new MyHostnameVerifier());
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				// setDoOutput must come before getOutputStream; writing the body is what sends the
				// POST.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int status = conn.getResponseCode();
			// Statuses of 400 and above must be read from getErrorStream, since getInputStream
			// throws for them. getErrorStream can return null, which gives an empty body.
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (is != null) {
				copy(is, out);
			}
			conn.disconnect();
			return new HttpResponseInfo(status, out.toString("UTF-8"));
		} catch (Exception e) {
			return SinaHttpUtils.failure(e);
		}
	}

	private static void copy(InputStream is, OutputStream os) throws java.io.IOException {
		byte[] buffer = new byte[4096];
		int len;
		// Stops at end of stream, when read returns -1. Only the input is closed here; the output
		// stays with the caller.
		while ((len = is.read(buffer)) > 0) {
			os.write(buffer, 0, len);
		}
		is.close();
	}
}
