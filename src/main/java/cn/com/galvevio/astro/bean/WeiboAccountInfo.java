package cn.com.galvevio.astro.bean;

import java.io.Serializable;

/**
 * Profile of the logged-in weibo user; public, unchecked fields.
 */
public class WeiboAccountInfo implements Serializable {
	public boolean isSuccess;
	public String id;
	public String name;
	public String screen_name;
	public String description;
	public String profile_image_url;
}
