package com.cyvolio.appmarket.app.httpserver;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * http调用业务对象<br>
 * 通过GET或POST命令应答
 */
public interface HttpTaskHandler {
	/**
	 * http get
	 * @param response 应答内容，需要服务器填充内部内容<br>
	 */
	void handleGetRequest(final HttpRequest request, final HttpResponse response, final String uri,
							  final HttpContext context);

	/**
	 * http post
	 * @param response 应答内容，需要服务器填充内部内容<br>
	 */
	void handlePostRequest(final HttpRequest request, final HttpResponse response, final String uri,
							   final HttpContext context);
}
