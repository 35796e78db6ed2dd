/*
 * Performs one HTTP request on a background thread, stores the outcome in the shared HttpRequest2
 * fields, then calls dispatchResult with 0 on success or 1 on failure. Cacheable requests first
 * consult HttpProtocolCache. A fresh entry answers at once with code 200. Otherwise the entry's
 * content hash is sent, and a 304 reply reuses the cached body. GET and POST differ in timeouts
 * and headers, and with gzip enabled the POST body is compressed. A 200 reply is read, gunzipped
 * if marked, and may update or drop the cache entry; any exception ends with code -1.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

class HttpRequestThread extends Thread {

	final HttpRequest2 request;

	HttpRequestThread(HttpRequest2 httpRequest) {
		super();
		request = httpRequest;
	}

	/**
	 * Joins lines with their line breaks dropped, so newlines in the body are lost; bytes are
	 * decoded with the platform default charset. A read failure is rethrown unchecked, and run's
	 * catch turns it into code -1.
	 */
	private String readStream(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return sb.toString();
	}

	@Override
	public void run() {
		HttpURLConnection http = null;
		try {
			// ce stays null unless the request is cacheable; both the hash header and the 304
			// branch below rely on it.
			CacheEntry ce = null;

			// Answer from a fresh cache entry if there is one
			if (request.cacheable) {
				ce = HttpProtocolCache.getCached(request.url);
				// A fresh hit skips the network entirely, so startTime and elapsedTime are never
				// set on this path.
				if (null != ce && HttpProtocolCache.isFresh(ce)) {
					request.responseCode = 200;
					request.responseBody = ce.content;
					CommonUtil.log("HttpProtocol",
							"ResponseCode == 200, query success!");
					request.dispatchResult(0);
					return;
				}
			}

			request.startTime = CommonUtil.getNowMillis();

			URL url = new URL(request.url);
			http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(10 * 1000);
			http.setReadTimeout(10 * 1000);
			http.setDoInput(true);
			http.setUseCaches(false);// 为了禁用request缓存.

			// Every other request takes the else branch and is sent as POST with output enabled.
			if (request.method == "GET") {
				http.setRequestMethod("GET");

				// add gzip header
				if (HttpRequest2.enabled) {
					http.setRequestProperty("Accept-Encoding", "gzip");
				}

				// Sending the stored hash is what lets a 304 reply below be answered from the
				// cached body.
				if (request.cacheable) {
					if (null != ce) {
						if (null != ce.contentHash
								&& !ce.contentHash.equals("")) {
							http.setRequestProperty("Xl-Content-Hash",
									ce.contentHash);
						}
					}
				}

			} else {
				http.setDoOutput(true);
				// POST replaces the 10-second read timeout set above with 30 seconds.
				http.setReadTimeout(30 * 1000);

				// gzip for post request
				if (HttpRequest2.enabled && request.isPost) {
					// The URL-encoded form overwrites request.postBody before compression, and
					// Content-Length is the compressed byte count.
					request.postBody = URLEncoder.encode(request.postBody,
							"UTF-8");

					byte[] postBytes = CommonUtil.compress(request.postBody);
					http.setRequestMethod("POST");
					http.setRequestProperty("Charset", "UTF-8");// 设定请求属性
					http.setRequestProperty("User-Agent", "Mozilla/4.0");
					http.setRequestProperty("Keep-alive", "true");
					http.setRequestProperty("Accept-Encoding", "gzip");
					http.setRequestProperty("Content-Type",
							"application/octet-stream");
					http.setRequestProperty("Content-Encoding", "gzip");
					http.setRequestProperty("Content-Length",
							String.valueOf(postBytes.length));// 设定消息的长度
					DataOutputStream dos = new DataOutputStream(
							http.getOutputStream());
					dos.write(postBytes, 0, postBytes.length);// 输入参数
					dos.flush();
					dos.close();
				} else {

					// Used when gzip is disabled or isPost is false; the body is sent
					// uncompressed, and tag becomes a Cookie header unless it is empty.
					byte[] postBytes = request.postBody.getBytes("UTF-8");
					http.setRequestMethod("POST");
					http.setRequestProperty("Charset", "UTF-8");// 设定请求属性
					http.setRequestProperty("User-Agent", "Mozilla/4.0");
					http.setRequestProperty("Keep-alive", "true");
					http.setRequestProperty("Content-Length",
							String.valueOf(postBytes.length));// 设定消息的长度
					CommonUtil.log("HttpProtocol", "Cookie .. ");
					if (!"".equals(request.tag)) {

						CommonUtil.log("HttpProtocol", "to set Cookie .. ");
						http.setRequestProperty("Cookie", request.tag);
					}
					DataOutputStream dos = new DataOutputStream(
							http.getOutputStream());
					dos.write(postBytes, 0,
							postBytes.length);// 输入参数
					dos.flush();
					dos.close();
				}
			}

			// Get the response code
			request.responseCode = http.getResponseCode();
			// endTime is taken once the status code arrives, before the body is read; the log
			// prints startTime and the difference.
			request.endTime = CommonUtil.getNowMillis();

			CommonUtil.log(
					"HttpProtocol",
					String.format(
							"requestTime(from app start) = %d ms, useTime = %d ms, url = %s",
							request.startTime, request.endTime
									- request.startTime, request.url));

			// Read response by response code
			if (request.responseCode == 200) {
				InputStream is = http.getInputStream();

				// decompress
				if (HttpRequest2.enabled) {
					// The stream is wrapped for decompression only if a Content-Encoding header is
					// present and contains "gzip" in any letter case.
					String ce_tag = http.getHeaderField("Content-Encoding");
					if (null != ce_tag) {
						ce_tag = ce_tag.toLowerCase();
						if (ce_tag.indexOf("gzip") > -1) {
							is = new GZIPInputStream(is);
						}
					}
				}

				request.responseBody = readStream(is);

				is.close();

				// process for cache
				if (request.cacheable) {
					// A 200 reply with a non-empty hash header stores a new entry stamped now.
					// Without that header the entry is removed, so an outdated body is not reused
					// later.
					String content_hash = http
							.getHeaderField("Xl-Content-Hash");
					if (null != content_hash && !content_hash.equals("")) {
						CacheEntry ce2 = new CacheEntry();
						ce2.url = request.url;
						ce2.content = request.responseBody;
						ce2.contentHash = content_hash;
						ce2.generatedTime = System.currentTimeMillis();
						// Cache content
						HttpProtocolCache.put(ce2);
					} else {
						HttpProtocolCache.remove(request.url);
					}
				}

				CommonUtil.log("HttpProtocol",
						"ResponseCode == 200, query success!");
				request.dispatchResult(0);
			} else if (request.responseCode == 304) {
				// Read response from cache

				CommonUtil.log("HttpProtocol",
						"ResponseCode == 304, query success with cache!");
				// A 304 reply with no non-empty cached body is failure with code -1. Otherwise it
				// becomes a 200 carrying the cached body, and the entry is stored again with a new
				// time.
				if ((null != ce) && (null != ce.content)
						&& !ce.content.equals("")) {
					request.responseCode = 200;
					request.responseBody = ce.content;
					ce.generatedTime = System.currentTimeMillis();
					HttpProtocolCache.put(ce);
					request.dispatchResult(0);
				} else {
					request.responseCode = -1;
					request.dispatchResult(1);
				}
			} else {
				CommonUtil.log("HttpProtocol", String.format(
						"ResponseCode == %d, query failed!",
						request.responseCode));
				request.dispatchResult(1);
			}

			// elapsedTime holds a timestamp, not a duration; the log subtracts startTime to get
			// the time taken.
			request.elapsedTime = CommonUtil.getNowMillis();

			CommonUtil.log(
					"HttpProtocol",
					String.format("ReadTime = %d ms, url = %s",
							request.elapsedTime - request.startTime,
							request.url));

			http.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			// http is still null if the failure happened before the connection was opened, for
			// example when the URL is malformed.
			if (null != http) {
				http.disconnect();
			}
			// Unknown error
			request.responseCode = -1;
			request.dispatchResult(1);
		}
	}
}
