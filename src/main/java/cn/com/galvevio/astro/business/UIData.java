/*
 * Carries one parsed response: the raw text, a status code, an error message and an untyped
 * result. Each caller must know that result's type; ShareActivity, for example, tests it for
 * Boolean.TRUE.
 */
package cn.com.galvevio.astro.business;

/**
 * 接口数据解析后的实用数据
 */
public class UIData {

	private String origString;
	private int statusCode;
	private String errorMsg;
	private Object dataSet;

	public String getOrigString() {
		return origString;
	}

	public void setOrigString(String origString) {
		this.origString = origString;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public Object getDataSet() {
		return dataSet;
	}

	public void setDataSet(Object dataSet) {
		this.dataSet = dataSet;
	}
}
