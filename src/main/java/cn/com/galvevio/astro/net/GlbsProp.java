/*
 * Constants for the network code: a debug switch and log tags.
 */
package cn.com.galvevio.astro.net;

/**
 * 和项目相关的静态变量存放类
 * 
 */
public final class GlbsProp {

    /*debug模式开关*/
	public static final boolean DEBUG = true;
	/**
	 * Every tag shares the GLBS prefix, so filtering logcat on it catches all of them.
	 */
	public static final String TAG_GLBS = "GLBS";
	public static final String TAG_GLBS_JSON = "GLBS.json";
	public static final String TAG_GLBS_ERROR = "GLBS.error";
	public static final String TAG_GLBS_LOGIN = "GLBS.login";
	public static final String TAG_GLBS_TOAST = "GLBS.toast";
	public static final String TAG_GLBS_NET= "GLBS.net";
	public static final String TAG_GLBS_REDPACKAGE= "GLBS.redpackage";// 红包调试接口入参记录
	public static final String TAG_GLBS_TASK= "GLBS.task";// 后台耗时处理任务


}
