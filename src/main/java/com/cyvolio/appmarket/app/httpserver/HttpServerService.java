/*
 * Serves a local HTTP interface for a PC client. When HttpServerConfig enables it, onCreate builds
 * an HttpServer around an HttpRequestHandler that is given this service as its HttpTaskHandler,
 * and runs the server on a thread of its own. Each GET or POST lands in handleGetRequest, which
 * stamps sLastRequestTime for isPcConnecting. It then picks an answer by path: the optimize and
 * examination helper, device facts, the installed-app list or a single app, or an app icon. JSON
 * answers go out through setJson and icons as PNG bytes. onDestroy stops the server.
 */
package com.cyvolio.appmarket.app.httpserver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.cyvolio.appmarket.app.optimize.MobileExaminationOptimizePCHelper;
import com.cyvolio.appmarket.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.nio.entity.NByteArrayEntity;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为PC端提供http接口的服务<br>
 * 在自己的线程上启动HttpServer，使用5151到5159中第一个可用端口；每个请求按HttpServerConfig中的路径应答JSON
 * （图标为PNG）。"&"结尾的路径后面跟以"&"分隔的参数，其它路径的参数放在查询串中（?packageName=）。
 */
public class HttpServerService extends Service implements HttpTaskHandler, Runnable {
	public static final String TAG = "HttpServerService";

	/** 最近一次PC请求之后多长时间内视为PC连接中 */
	private static final long PC_CONNECTING_INTERVAL = 60 * 1000;

	/**
	 * The server thread writes this and isPcConnecting may read it on any thread, hence volatile;
	 * 0 means no request yet, so isPcConnecting stays false until the first one.
	 */
	private static volatile long sLastRequestTime = 0;

	/**
	 * Stays null when the server is disabled, which is why onDestroy checks it.
	 */
	private HttpServer mHttpServer;

	/** 最近60秒内收到过PC的请求 */
	public static boolean isPcConnecting() {
		return sLastRequestTime != 0 && System.currentTimeMillis() - sLastRequestTime <= PC_CONNECTING_INTERVAL;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// When disabled, neither the server nor its thread exists and every later request path is
		// dead.
		if (HttpServerConfig.enableHttpServer()) {
			mHttpServer = new HttpServer(new HttpRequestHandler(this));
			new Thread(this, TAG).start();
		}
	}

	/** startServer在服务停止前不返回，所以在自己的线程上运行 */
	@Override
	public void run() {
		// startServer is only tried after initServer succeeds; its result is logged once the
		// server loop ends.
		if (mHttpServer.initServer()) {
			boolean ret = mHttpServer.startServer(HttpServerConfig.SERVER_PORT_START, HttpServerConfig.SERVER_PORT_END);
			CommonUtil.log(TAG, "http server finished, ret = " + ret);
		}
	}

	@Override
	public void onDestroy() {
		if (mHttpServer != null) {
			// Called on the main thread while startServer may still be running on the server
			// thread.
			mHttpServer.stopServer();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	@Override
	public void handleGetRequest(HttpRequest request, HttpResponse response, String uri, HttpContext context) {
		// Stamped before routing, so unknown or failing requests also count as PC contact.
		sLastRequestTime = System.currentTimeMillis();
		String path = uri;
		String query = "";
		// The path and query split at the first '?', e.g. "/x?packageName=a.b" gives path "/x" and
		// query "packageName=a.b"; with no '?' the query stays "".
		int q = uri.indexOf('?');
		if (q >= 0) {
			path = uri.substring(0, q);
			query = uri.substring(q + 1);
		}
		MobileExaminationOptimizePCHelper pcHelper = MobileExaminationOptimizePCHelper.getInstance();
		try {
			// Prefix paths hand whatever follows the prefix to the helper as its argument string;
			// fixed paths use equals. Earlier prefix tests win over later ones for any path that
			// starts with both.
			if (path.startsWith(HttpServerConfig.REQUEST_URI_START_MOBILE_OPTIMIZE)) {
				setJson(response, pcHelper.startMobileOptimize(path.substring(HttpServerConfig.REQUEST_URI_START_MOBILE_OPTIMIZE.length())));
			} else if (path.startsWith(HttpServerConfig.REQUEST_URI_GET_OPTIMIZE_STATE)) {
				setJson(response, pcHelper.getMobileOptimizeState(path.substring(HttpServerConfig.REQUEST_URI_GET_OPTIMIZE_STATE.length())));
			} else if (path.equals(HttpServerConfig.REQUEST_URI_STOP_MOBILE_OPTIMIZE)) {
				setJson(response, pcHelper.stopMobileOptimize());
			} else if (path.startsWith(HttpServerConfig.REQUEST_URI_START_MOBILE_EXAMINATION)) {
				setJson(response, pcHelper.startMobileExamination(path.substring(HttpServerConfig.REQUEST_URI_START_MOBILE_EXAMINATION.length())));
			} else if (path.startsWith(HttpServerConfig.REQUEST_URI_GET_EXAMINATION_STATE)) {
				setJson(response, pcHelper.getMobileExaminationState(path.substring(HttpServerConfig.REQUEST_URI_GET_EXAMINATION_STATE.length())));
			} else if (path.equals(HttpServerConfig.REQUEST_URI_STOP_MOBILE_EXAMINATION)) {
				setJson(response, pcHelper.stopMobileExamination());
			} else if (path.equals(HttpServerConfig.REQUEST_URI_GET_MOBILE_EXAMINATION_ITEM)) {
				setJson(response, pcHelper.getMobileExaminationItem());
			} else if (path.equals(HttpServerConfig.REQUEST_URI_GET_MOBILE_STATE)) {
				setJson(response, pcHelper.getCurMobileState());
			} else if (path.equals(HttpServerConfig.REQUEST_URI_PING)) {
				setJson(response, new JSONObject().put("status", 0).toString());
			} else if (path.equals(HttpServerConfig.REQUEST_URI_GET_SUPPORT)) {
				setJson(response, new JSONObject().put("version", HttpServerConfig.SUPPORT_VERSION).toString());
			} else if (path.equals(HttpServerConfig.REQUEST_URI_GET_GENERAL)) {
				JSONObject obj = new JSONObject();
				obj.put("version", HttpServerConfig.SUPPORT_VERSION);
				obj.put("brand", Build.BRAND);
				obj.put("model", Build.MODEL);
				obj.put("sdkVersion", Build.VERSION.SDK_INT);
				obj.put("packageName", getPackageName());
				setJson(response, obj.toString());
			} else if (path.equals(HttpServerConfig.REQUEST_URI_GET_APP_LIST)
					|| path.equals(HttpServerConfig.REQUEST_URI_GET_APP_LIST_WITHOUT_GCID)
					|| path.equals(HttpServerConfig.REQUEST_URI_GET_APP_LIST_LAST_MODIFIED)) {
				List<InstalledAppInfoUtil.InstalledAppInfo> list = new ArrayList<InstalledAppInfoUtil.InstalledAppInfo>();
				// Only the plain app-list path calls getAppList; the without-gcid and
				// last-modified paths both use getAppListWithoutGcid.
				int status = path.equals(HttpServerConfig.REQUEST_URI_GET_APP_LIST) ? InstalledAppInfoUtil.getAppList(list)
						: InstalledAppInfoUtil.getAppListWithoutGcid(list);
				JSONObject obj = new JSONObject();
				obj.put("status", status);
				if (path.equals(HttpServerConfig.REQUEST_URI_GET_APP_LIST_LAST_MODIFIED)) {
					// This is the newest lastModified of all apps, e.g. 100 and 250 give 250; an
					// empty list gives 0.
					long lastModified = 0;
					for (InstalledAppInfoUtil.InstalledAppInfo info : list) {
						lastModified = Math.max(lastModified, info.lastModified);
					}
					obj.put("lastModified", lastModified);
				} else {
					JSONArray array = new JSONArray();
					for (InstalledAppInfoUtil.InstalledAppInfo info : list) {
						array.put(toJson(info));
					}
					obj.put("appList", array);
				}
				setJson(response, obj.toString());
			} else if (path.equals(HttpServerConfig.REQUEST_URI_GET_APP_INFO)) {
				// A missing packageName reaches getAppInfo as "".
				InstalledAppInfoUtil.InstalledAppInfo info = InstalledAppInfoUtil.getAppInfo(getParam(query, "packageName"));
				JSONObject obj = new JSONObject();
				// Reuses the app-list status constants for the single-app answer.
				obj.put("status", info != null ? InstalledAppInfoUtil.GET_APP_LIST_STATUS_SUCCESS : InstalledAppInfoUtil.GET_APP_LIST_STATUS_FAILED);
				if (info != null) {
					obj.put("appInfo", toJson(info));
				}
				setJson(response, obj.toString());
			} else if (path.equals(HttpServerConfig.REQUEST_URI_GET_APP_ICON)) {
				byte[] icon = InstalledAppInfoUtil.getAppIconBuffer(getParam(query, "packageName"));
				if (icon == null) {
					// A missing icon gets 404 with no body.
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				} else {
					NByteArrayEntity entity = new NByteArrayEntity(icon);
					entity.setContentType("image/png");
					response.setEntity(entity);
				}
			} else {
				// Unknown paths get 400 and no body.
				response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			}
		} catch (JSONException e) {
			CommonUtil.log(TAG, "handleGetRequest, JSONException: " + e.getMessage());
			// Any failing put lands here; the status becomes 500 and no entity is set.
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/** POST的请求体不被读取，按GET应答 */
	@Override
	public void handlePostRequest(HttpRequest request, HttpResponse response, String uri, HttpContext context) {
		handleGetRequest(request, response, uri, context);
	}

	private static String getParam(String query, String name) {
		// The first pair starting with "name=" wins, e.g. "a=1&packageName=x.y" gives "x.y". The
		// value is returned as it stands, and "" means absent.
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	/**
	 * Shared by the app-list and app-info answers, so both carry the same keys.
	 */
	private static JSONObject toJson(InstalledAppInfoUtil.InstalledAppInfo info) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("title", info.title);
		obj.put("packageName", info.packageName);
		obj.put("version", info.version);
		obj.put("versionCode", info.versionCode);
		obj.put("size", info.size);
		obj.put("isSystemApp", info.isSystemApp);
		obj.put("isInSDCard", info.isInSDCard);
		obj.put("lastModified", info.lastModified);
		obj.put("gcid", info.gcid);
		obj.put("runCount", info.runCount);
		obj.put("signatureMD5", info.signatureMD5);
		return obj;
	}

	/** 助手返回null表示组装应答失败 */
	private static void setJson(HttpResponse response, String json) {
		if (json == null) {
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		try {
			NStringEntity entity = new NStringEntity(json, "UTF-8");
			entity.setContentType("application/json; charset=UTF-8");
			response.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
