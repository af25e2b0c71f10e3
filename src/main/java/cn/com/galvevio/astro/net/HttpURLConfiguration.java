/*
 * URL constants for the app's HTTP requests.
 */
package cn.com.galvevio.astro.net;

/**
 * <p>
 * Http URL路径类。放置所有Http请求相关的URL路径
 * </p>
 */
public class HttpURLConfiguration {
	/* 星座运势请求 */
	public final static String ASTRO_YUNSHI = "http://platform.portal.example/vip_astro/yunshi?s=astro&a=get_fate&format=json";
	/**
	 * Ends in "?" so callers append their query parameters directly; UPDATE_URL,
	 * WEIBO_ACCESS_TOKEN and WEIBO_SIGN_UP follow the same form.
	 */
	public final static String ASTRO_YUNSHI_WEB = "http://dp.portal-mobile.example/dpool/astro/starent/cstarent.php?";

	/* 升级更新请求URL */
	public static final String UPDATE_URL = "http://m.portal.example/js/5/20120515/36.json?";

	public static final String WEIBO_ACCESS_TOKEN = "https://api.weibo.com/oauth2/access_token?";
	/**
	 * Already carries a query, so any further parameters need "&".
	 */
	public final static String WEIBO_ACCOUNT_INFO_GET = "https://api.weibo.com/2/users/show.json?app=sinaent";
	public final static String WEIBO_SIGN_UP = "http://weibo.com/signup/signup.php?";
	/**
	 * Has no query; the POST body carries the text and image as a form.
	 */
	public final static String WEIBO_POST_URL = "https://api.weibo.com/2/statuses/upload.json";// 以form的方式发送微博,带图片。
	public final static String WEIBO_CREATE_FRIENDSHIP = "https://api.weibo.com/2/friendships/create.json";// 加关注。

	// 意见反馈请求URL
	public static final String FEEDBACK_URL = "http://3g.portal.example/prog/wapsite/message/prog/userMesgList.php?titleId=19&pos=3&vt=4";
	// 软件声明
	public static final String SOFT_URL = "http://3g.portal.example/3g/pro/index.php?sa=t254d1919v150";
	// 隐私声明
	public static final String PRIVATE_URL = "http://pro.portal-mobile.example/?sa=t254d1921v150";

}
