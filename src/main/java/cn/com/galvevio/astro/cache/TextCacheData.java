/*
 * Cache entry holding a parsed UI object for a URL; its uid is the MD5 of the URL, so entries for
 * the same URL share an id.
 */
package cn.com.galvevio.astro.cache;

import cn.com.galvevio.astro.util.AppUtils;

import java.util.Date;

public class TextCacheData extends CacheData {

	public Object uiData;
	/**
	 * Not set by the constructor; it stays null until setExpireDate is called.
	 */
	public Date expireDate;
	
	/** 
	 * <p>Constructor of TextCacheData.java.</p>
	 * @param url
	 * @param uiData
	 */
	public TextCacheData(String url,Object uiData) {
		
		super();
		this.uid = AppUtils.getMD5String(url);
		this.url = url;
		this.uiData = uiData;
	}
	
	/** get UiData */
	public Object getUiData() {
		return uiData;
	}
	
	/** set UiData */
	public void setUiData(Object uiData) {
		this.uiData = uiData;
	}

	@Override
	public Date getExpireDate() {
		
		return expireDate;
	}

	@Override
	public void setExpireDate(Date date) {
		
		this.expireDate = date;
	}

	
}
