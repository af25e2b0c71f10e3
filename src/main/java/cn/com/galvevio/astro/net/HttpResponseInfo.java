/*
 * Carries a request's status code, raw body or exception text, and turns the body into UIData
 * through an adapter supplied later.
 */
package cn.com.galvevio.astro.net;

import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.UIDataAdapter;
import cn.com.galvevio.astro.business.UIDataConvertible;

public class HttpResponseInfo implements UIDataConvertible {
	/**
	 * -100 marks a response that was built without a status code.
	 */
	public int statusCode = -100;
	public String json;
	/**
	 * Public, and read directly by the tasks when they show a toast.
	 */
	public String exceptionInfo;
	public UIDataAdapter adapter;

	public HttpResponseInfo() {
		super();
	}

	public HttpResponseInfo(int statusCode, String json) {
		super();
		this.statusCode = statusCode;
		this.json = json;
	}

	@Override
	public void setUIDataAdapter(UIDataAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public UIData getUIData() {
		// Parses anew on each call and returns null until setUIDataAdapter is called, so the tasks
		// set the adapter first.
		return this.adapter != null ? this.adapter.parseRawDataToUIData(this.json) : null;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return this.statusCode;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getJson() {
		return this.json;
	}

	public String getExceptionInfo() {
		return exceptionInfo;
	}

	public void setExceptionInfo(String exceptionInfo) {
		this.exceptionInfo = exceptionInfo;
	}

}
