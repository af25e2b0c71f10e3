/*
 * Holds one request's settings for the task that sends it: url, callback, response format, method
 * and parameters, plus two flags. params starts as an empty list, so callers may add to getParams
 * without setting it first, as ShareActivity does. setParams replaces the list rather than merging
 * into it.
 */
package cn.com.galvevio.astro.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * <p>
 * Http请求的设置:地址、回调、格式、方式和参数
 * </p>
 */
public class HttpSetting {

	public enum HttpFormat {
		JSON, XML
	}

	public enum HttpMethod {
		GET, POST
	}

	private String url;
	private HttpRequestCallback callback;
	private HttpFormat format;
	private HttpMethod method;
	/** true: the url is requested as it is, without the format query */
	private boolean linkDirectory;
	/**
	 * Initialised here so getParams returns a usable list before any setParams call.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	/** 以form的方式发送微博,带图片 */
	private boolean sharePicWithForm;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HttpRequestCallback getCallback() {
		return callback;
	}

	public void setCallback(HttpRequestCallback callback) {
		this.callback = callback;
	}

	public HttpFormat getFormat() {
		return format;
	}

	public void setFormat(HttpFormat format) {
		this.format = format;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public boolean isLinkDirectly() {
		return linkDirectory;
	}

	public void setLinkDirectory(boolean linkDirectory) {
		this.linkDirectory = linkDirectory;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public boolean isSharePicWithForm() {
		return sharePicWithForm;
	}

	public void setSharePicWithForm(boolean sharePicWithForm) {
		this.sharePicWithForm = sharePicWithForm;
	}
}
