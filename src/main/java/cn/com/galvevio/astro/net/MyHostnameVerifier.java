/*
 * Delegates each hostname check to HttpsURLConnection's default verifier, so matching follows that
 * default exactly.
 */
package cn.com.galvevio.astro.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * <p>
 * 使用系统默认的主机名校验
 * </p>
 */
public class MyHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
