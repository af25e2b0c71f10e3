/*
 * Base for a cached entry: uid names the entry, url is its source, and subclasses keep the expiry.
 */
package cn.com.galvevio.astro.cache;

import java.util.Date;

/**
 * 缓存数据基类
 */
public abstract class CacheData {

	public String uid;
	public String url;

	public abstract Date getExpireDate();

	public abstract void setExpireDate(Date date);
}
