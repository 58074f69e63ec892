/*
 * Fetches a URL with GET and returns the body decoded as UTF-8.
 */
package com.libVigame.base;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	/**
	 * HTTP GET，返回内容；请求失败时为 ""
	 */
	public static String get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading get ten seconds each. A timeout, or an HTTP error status that
			// makes getInputStream throw, is an IOException and so gives "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try (Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
				StringBuilder body = new StringBuilder();
				char[] buffer = new char[4096];
				for (int n; (n = in.read(buffer)) > 0; )
					body.append(buffer, 0, n);
				return body.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
