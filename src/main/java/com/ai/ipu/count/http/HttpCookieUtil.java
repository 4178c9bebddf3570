/*
 * Copies each cookie a request sends back onto the response as a Set-Cookie header, using Netty's
 * strict cookie decoder and encoder.
 */
package com.ai.ipu.count.http;

import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.cookie.Cookie;
import io.netty.handler.codec.http.cookie.ServerCookieDecoder;
import io.netty.handler.codec.http.cookie.ServerCookieEncoder;

/**
 * 请求cookie回写到响应
 */
public class HttpCookieUtil {

	private HttpCookieUtil() {}

	public static void setCookies(HttpRequest request, FullHttpResponse response) {
		String cookieHeader = request.headers().get("Cookie");
		if (cookieHeader == null) {
			return;
		}
		// There is one header per cookie, added rather than set so that none replaces another:
		// a=1; b=2 gives two Set-Cookie headers.
		for (Cookie cookie : ServerCookieDecoder.STRICT.decode(cookieHeader)) {
			response.headers().add("Set-Cookie", ServerCookieEncoder.STRICT.encode(cookie));
		}
	}

}
