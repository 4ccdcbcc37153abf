/*
 * httpGet builds a fresh Apache HttpClient for each call and passes its URL through serviceUrl
 * first, so config and thumbnail requests alike follow the adservice.root property.
 */
package j2me.sample;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * HTTP requests to the config and thumbnail service. The system property "adservice.root" (for
 * example http://localhost:8080/) takes the place of the roots of WEB_SERVICE_PKG_INFO and
 * SUGGESTGAME_ROOT; without it their own addresses are used.
 */
public class NetworkApis {

	/**
	 * GETs url and returns the response, or null when the request fails. The service's addresses
	 * are plain http; the client is given only that scheme, which also keeps it off the platform's
	 * own older copies of the SSL classes.
	 */
	public static HttpResponse httpGet(String url) {
		try {
			return HttpClients.custom()
					.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
							.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
					.build().execute(new HttpGet(serviceUrl(url)));
		} catch (Exception e) {
			// Any failure, from building the client to the network, comes back as null, so callers
			// must check for it.
			return null;
		}
	}

	/**
	 * Rewrites url only when the property is set and url starts with one of the two service roots;
	 * any other url comes back unchanged.
	 */
	static String serviceUrl(String url) {
		String root = System.getProperty("adservice.root");
		if (root == null) {
			return url;
		}
		String[] own = { J2MESampleActivity.WEB_SERVICE_PKG_INFO, J2MESampleActivity.SUGGESTGAME_ROOT };
		for (int i = 0; i < own.length; i++) {
			String ownRoot = own[i].substring(0, own[i].indexOf('/', own[i].indexOf("//") + 2) + 1);
			if (url.startsWith(ownRoot)) {
				return root + url.substring(ownRoot.length());
			}
		}
		return url;
	}
}
