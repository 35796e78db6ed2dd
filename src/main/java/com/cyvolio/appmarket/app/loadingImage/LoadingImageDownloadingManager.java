/*
 * Keeps a launch-image record current in the SharedPreferences file named by TAG, with checks
 * driven by handler messages every 30 minutes. The singleton's constructor posts the first
 * MSG_UPDATE after 3 seconds. doUpdate queries only when the stored last-update time is more than
 * 30 minutes old, and otherwise reschedules itself. A successful response is kept in mResult and
 * starts a thumbnail fetch. When the fetched URL matches, saveData writes the record and the next
 * check is scheduled, while failures retry the fetch with growing delays.
 */
package com.cyvolio.appmarket.app.loadingImage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;

import com.cyvolio.appmarket.query.QueryResult;
import com.cyvolio.appmarket.query.StartFigureQuery;
import com.cyvolio.appmarket.query.StartFigureQueryListener;
import com.cyvolio.appmarket.query.StartFigureQueryParams;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.OnThumbnailListener;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.WeakMessageHandler;

/**
 * 启动图后台自动后台下载管理类 下载启动图，并且解析启动图相关数据 然后放入sharedpreference中
 */
public class LoadingImageDownloadingManager implements
		StartFigureQueryListener, OnThumbnailListener {
	public static final String TAG = "LoadingImageDownloadingManager";
	/** 保存在sharedpreference中的 开始时间之key值 */
	public static final String STARTTIME = "start_time";

	/** 保存在sharedpreference中的 结束时间之key值 */
	public static final String ENDTIME = "end_time";

	/** 保存在sharedpreference中的 图片地址之key值 */
	public static final String PICURL = "picture_url";

	/** 保存在sharedpreference中的 标题之key值 */
	public static final String TITLE = "title";

	/** 保存在sharedpreference中的 描述之key值 */
	public static final String DESCRIPTION = "description";

	/** 保存在sharedpreference中的 最后更新时间之key值 */
	public static final String LASTESTUPDATETIME = "lastest_update_time";

	/** 保存在sharedpreference中的 描述位置之key值 */
	public static final String DES_POS = "description_pos";

	/** 保存在sharedpreference中的 描述颜色之key值 */
	public static final String DES_COLOR = "des_color";

	/** 保存在sharedpreference中的 标题位置之key值 */
	public static final String TITLE_POS = "title_pos";

	/** 保存在sharedpreference中的 标题颜色之key值 */
	public static final String TITLE_COLOR = "title_color";

	/** 30分钟的时间毫秒数 */
	public static final long DEFAULTUPDATEINTERVAL = 30 * 60 * 1000;

	/**
	 * Counts consecutive thumbnail failures and resets on success or when retrying stops.
	 */
	private int curFailTime = 0;

	/**
	 * Double-checked locking in getInstance relies on this field being volatile, so other threads
	 * see a fully built instance.
	 */
	private static volatile LoadingImageDownloadingManager mInstance;

	private static final int THUMBNAILTOLERATEFIALTIME = 10;

	private static final int MSG_GET_THUMBNAIL = 0;

	/** 触发重新检查并获取启动图数据 */
	private static final int MSG_UPDATE = 1;

	/**
	 * The latest successful query result. OnResponse sets it, the thumbnail step and saveData read
	 * it, and saveData clears it after writing.
	 */
	QueryResult mResult;

	/** 
	 * 消息响应
	 */
	private MessageCallback messageListener = new MessageCallback() {

		/**
		 * 处理具体消息
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_THUMBNAIL:
				
				if (mResult != null && mResult.picUrl != null) {
					ThumbnailManager.getThumbnail(mResult.picUrl,
							LoadingImageDownloadingManager.this);
				}
				break;

			case MSG_UPDATE:
				doUpdate();
				break;
			}

		}
		
	};

	/** 
	 * 消息处理Handler
	 */
	private WeakMessageHandler mHandler = new WeakMessageHandler(messageListener);

	private LoadingImageDownloadingManager() {

		mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 3000);

	}

	private boolean checkIsNeedUpdate() {

		SharedPreferences sf = CommonUtil.getContext().getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		// A missing key defaults to 0, so the first run counts as stale and queries.
		long lastesttime = sf.getLong(LASTESTUPDATETIME, 0);

		long interval = System.currentTimeMillis() - lastesttime;

		if (interval > DEFAULTUPDATEINTERVAL) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 检查是否需要更新数据
	 */
	final void doUpdate() {
		// The query path does not reschedule here; its next MSG_UPDATE is posted from
		// onGetThumbnail.
		if (checkIsNeedUpdate()) {
			queryData();
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE,
					DEFAULTUPDATEINTERVAL);
		}
	}

	public static LoadingImageDownloadingManager getInstance() {

		if (mInstance == null) {
			synchronized (LoadingImageDownloadingManager.class) {
				if (mInstance == null) {
					mInstance = new LoadingImageDownloadingManager();
				}

			}
		}

		return mInstance;
	}

	/**
	 * 开始下载启动图数据而已
	 */
	private void queryData() {

		StartFigureQueryParams params = new StartFigureQueryParams();

		StartFigureQuery sq = new StartFigureQuery(params, this);
		sq.execute();
	}

	/**
	 * 当缩略图下载完毕之后,保存数据
	 */
	private void saveData() {
		if (mResult == null) {
			return;
		}

		SharedPreferences sf = CommonUtil.getContext().getSharedPreferences(
				TAG, Context.MODE_PRIVATE);

		// 新启动图即将开始或原有启动图已过期时才替换
		long originEndTime = sf.getLong(ENDTIME, 0);

		long curTimeStamp = System.currentTimeMillis();
		// Keeps the stored image when the new one starts at least 30 minutes from now and the
		// stored end time has not passed. startTime and endTime arrive in seconds, hence the
		// multiplication by 1000. Example: a new start two hours ahead with a stored end tomorrow
		// returns here without updating LASTESTUPDATETIME.
		if ((mResult.startTime * 1000L - curTimeStamp) >= (DEFAULTUPDATEINTERVAL)
				&& originEndTime >= curTimeStamp) {
			return;
		}

		SharedPreferences.Editor eo = sf.edit();
		eo.putLong(STARTTIME, mResult.startTime * 1000L);
		eo.putLong(ENDTIME, mResult.endTime * 1000L);
		eo.putString(PICURL, mResult.picUrl);
		eo.putString(TITLE, mResult.title);
		eo.putString(TITLE_COLOR, mResult.titleColor);
		eo.putString(DESCRIPTION, mResult.description);
		eo.putString(DES_COLOR, mResult.desColor);
		eo.putLong(LASTESTUPDATETIME, curTimeStamp);
		eo.commit();

		// Clearing the result makes MSG_GET_THUMBNAIL do nothing until the next successful query.
		mResult = null;

	}

	/**
	 * 网络请求的监听处理
	 */
	@Override
	public void OnResponse(int context, int statusCode, QueryResult queryResult) {

		// Any other status, or a nonzero rtn, is ignored, and nothing is rescheduled from here.
		if (statusCode == 200 && queryResult.rtn == 0) {
			mResult = queryResult;
			// A zero delay defers the thumbnail fetch to the handler instead of starting it inside
			// this callback.
			mHandler.sendEmptyMessageDelayed(MSG_GET_THUMBNAIL, 0);
		} 

	}

	/**
	 * 缩略图下载成功后保存数据，失败则延时重试
	 */
	@Override
	public void onGetThumbnail(int context, boolean succeed, String url,
			Bitmap thumbnailBitmap) {

		// The URL check ties the callback to the current mResult.
		if (succeed && url.equalsIgnoreCase(mResult.picUrl)) {
			curFailTime = 0;
			saveData();
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE,
					DEFAULTUPDATEINTERVAL);
		} else {

			// The post-increment compares the old count. Failures 1 through 10 retry after 10 s,
			// 20 s and so on up to 100 s. The eleventh failure resets the count and falls back to
			// the 30-minute check.
			if (curFailTime++ < THUMBNAILTOLERATEFIALTIME) {
				mHandler.sendEmptyMessageDelayed(MSG_GET_THUMBNAIL,
						curFailTime * 10 * 1000);
			} else {
				curFailTime = 0;
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE,
						DEFAULTUPDATEINTERVAL);
			}
		}

	}

}
