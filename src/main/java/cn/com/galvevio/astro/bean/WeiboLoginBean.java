package cn.com.galvevio.astro.bean;

import java.io.Serializable;

/**
 * Result of the weibo access_token request; public, unchecked fields.
 */
public class WeiboLoginBean implements Serializable {
	public boolean isSuccess;
	public int errorCode;
	public String error;
	public String error_description;
	public String access_token;
	public long expires_in;
	public String uid;
	public String refresh_token;
	public long remind_in;
}
