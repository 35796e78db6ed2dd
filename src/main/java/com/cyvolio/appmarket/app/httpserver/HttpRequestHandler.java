/*
 * Handles every request the non-blocking HTTP server resolves to it and forwards GET and POST
 * calls to an injected HttpTaskHandler. entityRequest runs for requests that carry a body. It
 * drains non-POST bodies and checks that the URI decodes, and every path through it returns null.
 * handle then answers other methods and undecodable URIs with 400, passes the decoded URL to the
 * task handler, and submits the response through the trigger. When
 * HttpServerConfig.enableHttpServer() is false, both methods return without touching the response.
 */
package com.cyvolio.appmarket.app.httpserver;

import com.cyvolio.appmarket.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.nio.entity.ConsumingNHttpEntity;
import org.apache.http.nio.protocol.NHttpRequestHandler;
import org.apache.http.nio.protocol.NHttpResponseTrigger;
import org.apache.http.protocol.HttpContext;

/**
 * http请求处理器
 */
public class HttpRequestHandler implements NHttpRequestHandler {
	public static final String TAG = "HttpRequestHandler";

	/**
	 * When this is null, handle still submits the response, unchanged by any task code.
	 */
	HttpTaskHandler mHttpTaskHandle;

	public HttpRequestHandler(HttpTaskHandler handler) {
		mHttpTaskHandle = handler;
	}

	// 该方法在检索请求实体的内容之前被调用
	@Override
	public ConsumingNHttpEntity entityRequest(HttpEntityEnclosingRequest request, HttpContext context) {
		if (!HttpServerConfig.enableHttpServer()) {
			return null;
		}

		// Locale.ENGLISH keeps the upper-casing independent of the device locale, so "post" always
		// becomes "POST".
		String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
		if (!method.equals("POST")) {
			CommonUtil.log(TAG, "entityRequest, ignore method = " + method);
			HttpEntity entity;
			try {
				entity = request.getEntity();
				// A missing entity makes this throw, and the catch below only logs it.
				entity.consumeContent();
			} catch (Exception e) {
				CommonUtil.log(TAG, "entityRequest, consumeEntityContent  :" + e.getMessage());
			}
			return null;
		}

		String uri = request.getRequestLine().getUri();
		CommonUtil.log(TAG, "entityRequest, request uri : " + uri);
		try {
			// The decoded result is discarded, so this is only a validity check. A malformed
			// escape such as "%zz" throws IllegalArgumentException and ends the method here.
			java.net.URLDecoder.decode(uri, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			CommonUtil.log(TAG, "entityRequest, " + e.getClass().getSimpleName());
			CommonUtil.log(TAG, "entityRequest, finish");
			return null;
		}

		try {
			CommonUtil.log(TAG, "entityRequest finish");
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.log(TAG, "entityRequest Exception:" + e.getMessage());
		}

		return null;
	}

	// 处理http请求
	@Override
	public void handle(HttpRequest request, HttpResponse response, NHttpResponseTrigger trigger, HttpContext context)
			throws MethodNotSupportedException {
		if (!HttpServerConfig.enableHttpServer()) {
			return;
		}

		String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
		// Only GET and POST get past this point. PUT, for example, gets 400 before any task code
		// runs.
		if (!method.equals("GET") && !method.equals("POST")) {
			// 未知http请求
			CommonUtil.log(TAG, "entityRequest, ignore method = " + method);
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			trigger.submitResponse(response);
			return;
		}

		String uri = request.getRequestLine().getUri();
		CommonUtil.log(TAG, "handle, request uri : " + uri);
		String url;
		try {
			// The handlers receive this decoded form, not the raw URI. For example,
			// "/GetAppInfo%20x" becomes "/GetAppInfo x".
			url = java.net.URLDecoder.decode(uri, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			CommonUtil.log(TAG, "handle, " + e.getClass().getSimpleName());
			CommonUtil.log(TAG, "handle, finish");
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			trigger.submitResponse(response);
			return;
		}

		// By this point method is already limited to GET or POST.
		if (mHttpTaskHandle != null) {
			if (method.equals("GET")) {
				mHttpTaskHandle.handleGetRequest(request, response, url, context);
			} else if (method.equals("POST")) {
				mHttpTaskHandle.handlePostRequest(request, response, url, context);
			} else {
				throw new MethodNotSupportedException(method + " method not supported");
			}
		}
		// The response is submitted as soon as the task handler returns, so the handler must fill
		// it before returning.
		trigger.submitResponse(response);
		CommonUtil.log(TAG, "handle, finish");
	}

}
