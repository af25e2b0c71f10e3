/*
 * The tasks in this package call this from onPostExecute, passing null uiData after errors.
 */
package cn.com.galvevio.astro.net;

import cn.com.galvevio.astro.business.UIData;

/**
 * <p>
 * Http请求的回调接口。任何一个Http请求必须实现这个接口。
 * </p>
 */
public interface HttpRequestCallback {
	void onDataReturned(UIData uiData);

}
