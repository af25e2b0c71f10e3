/*
 * Fetches horoscope details cache first. A usable cached UIData returns its AstroBean at once.
 * Otherwise a GET is started, its result reaches the caller only through the callback, and the
 * method returns null.
 */
package cn.com.galvevio.astro.business.center;

import android.content.Context;

import cn.com.galvevio.astro.bean.AstroBean;
import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.adapter.AstroDetailsUIDataAdapter;
import cn.com.galvevio.astro.cache.CacheManager;
import cn.com.galvevio.astro.net.HttpAsyncTask;
import cn.com.galvevio.astro.net.HttpRequestCallback;
import cn.com.galvevio.astro.net.HttpSetting;

/**
 * 星座业务类
 * 组织覆盖星座相关的业务逻辑
 */
public class AstroCenter {
	//微博接入的的appkey
	public static final String appkey = "YOUR_APP_KEY";
	public static final String appSecr = "0123456789012345";

	/**
	 * 获取单人星座运势的具体信息
	 * @param uri 必传 : 请求地址
	 * @param callback 必传 : 回调接口,处理网络访问的返回结果
	 * @return
	 */
	public static AstroBean getAstroDetails(Context context,String uri,HttpRequestCallback callback){
		//UI数据解析转换类
		AstroDetailsUIDataAdapter uiDataAdapter = new AstroDetailsUIDataAdapter();
		//从缓存中获取有效数据
		UIData uiData = CacheManager.getCachedData(context,uri, uiDataAdapter);
		//验证数据有效,然后赋值给界面;
		if(uiData != null){
			
			// The cast relies on the adapter handed to the cache producing an AstroBean data set.
			return (AstroBean) uiData.getDataSet();
		}else{
			//缓存中没有可用数据(可能是过期,可能是本身为空),需要进行网络请求
			if(callback != null){
				// Without a callback no request is made and the caller just gets null.
				HttpSetting httpSetting = new HttpSetting();
				httpSetting.setUrl(uri);
				httpSetting.setMethod(HttpSetting.HttpMethod.GET);
				httpSetting.setFormat(HttpSetting.HttpFormat.JSON);
				httpSetting.setCallback(callback);
				// Link directory is on here, unlike the update check in AppCenter.
				httpSetting.setLinkDirectory(true);
				
				HttpAsyncTask httpTask = new HttpAsyncTask(context, httpSetting, uiDataAdapter);
				httpTask.execute();
			}
		}
		return null;
	}

}
