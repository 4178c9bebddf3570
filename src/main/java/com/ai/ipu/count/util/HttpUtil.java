/*
 * Copies the headers and the query parameters of a Netty HTTP request into plain name-to-value
 * maps.
 */
package com.ai.ipu.count.util;

import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * http请求解析
 */
public class HttpUtil {

	private HttpUtil() {}

	/**
	 * 请求头：名称-值
	 */
	public static Map<String, String> parseHeaders(HttpRequest request) {
		Map<String, String> headers = new HashMap<String, String>();
		for (Map.Entry<String, String> header : request.headers()) {
			// A header sent twice keeps the value iterated last, since put overwrites.
			headers.put(header.getKey(), header.getValue());
		}
		return headers;
	}

	/**
	 * 请求参数：名称-首个值
	 */
	public static Map<String, String> parseQuery(HttpRequest request) {
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> param : new QueryStringDecoder(request.getUri()).parameters().entrySet()) {
			// Only the first value is kept, e.g. ?a=1&a=2 gives a=1.
			params.put(param.getKey(), param.getValue().get(0));
		}
		return params;
	}

}
