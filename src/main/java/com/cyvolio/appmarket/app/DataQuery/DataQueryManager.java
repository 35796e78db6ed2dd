package com.cyvolio.appmarket.app.DataQuery;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.query.AppListListener;
import com.cyvolio.appmarket.query.AppListPage;
import com.cyvolio.appmarket.query.AppListQuery;
import com.cyvolio.appmarket.query.AppListRequest;
import com.cyvolio.appmarket.query.AppListResult;
import com.cyvolio.appmarket.query.AppListResult2;
import com.cyvolio.appmarket.query.ClassifyAppQuery;
import com.cyvolio.appmarket.query.ClassifyListener2;
import com.cyvolio.appmarket.query.ClassifyRequest;
import com.cyvolio.appmarket.query.KeywordQuery2;
import com.cyvolio.appmarket.query.KeywordQueryAppListener;
import com.cyvolio.appmarket.query.KeywordQueryAppParams;
import com.cyvolio.appmarket.query.MuzhiwanListener;
import com.cyvolio.appmarket.query.MuzhiwanQuery;
import com.cyvolio.appmarket.query.MuzhiwanRequestParams;
import com.cyvolio.appmarket.query.MuzhiwanResult;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the app list of one ListLayoutEx, chosen by its view id: 110-112 (game), 120-122
 * (software) and 140-142 (read) page queryAppList with the tabs choice, rank and hot; 210/220 page a
 * category's queryUrl (ClassifyAppQuery) with the tabs hot and new; 700/710 page a GPK list URL
 * (MuzhiwanQuery) with hot and new; 510 pages the search results of the keyword (KeywordQuery2).
 * One query is in flight at a time; the offset advances by what each successful page holds, and
 * isEnd=1 ends the paging. queryMoreData returns the id the answer will carry; a failed page is
 * answered with id -1. Answers come on the query's thread.
 */
public class DataQueryManager implements AppListListener, ClassifyListener2,
		MuzhiwanListener, KeywordQueryAppListener {

	public interface OnQueryDataResponseListener {
		public void OnResponse(int id, List dataList);
	}

	public static final String TAG = "DataQueryManager";

	private static final int EACH_QUERY_COUNT = 20;

	private int mViewId;

	private OnQueryDataResponseListener mListener;

	private int mCurQueryItemIndex = 0;

	private boolean hasMoreData = true;

	/** id of the query in flight, -1 when none */
	private int mRequestId = -1;

	private String mSearchKeyWord = null;

	private String mClassifyQueryURL = null;

	public DataQueryManager(int viewId, OnQueryDataResponseListener listener) {
		this.mViewId = viewId;
		this.mListener = listener;
	}

	public boolean hasMoreData() {
		return hasMoreData;
	}

	/**
	 * A new keyword starts the paging again from the first page; an answer still due for the
	 * previous keyword is dropped.
	 */
	public synchronized void setSearchKeyWord(String keyWord) {
		mSearchKeyWord = (keyWord == null) ? "" : keyWord;
		mCurQueryItemIndex = 0;
		hasMoreData = true;
		mRequestId = -1;
	}

	public void setClassifyQueryURL(String url) {
		mClassifyQueryURL = url;
	}

	/**
	 * Sends the query for the next page, or returns the id of the one still in flight. The search
	 * list sends nothing (-1) until a keyword is set.
	 */
	public synchronized int queryMoreData() {
		if (mRequestId >= 0) {
			return mRequestId;
		}

		int id = -1;
		int group = mViewId / 10;
		if (group == 11 || group == 12 || group == 14) {
			AppListRequest request = new AppListRequest();
			request.category = (group == 11) ? "game" : ((group == 12) ? "software" : "read");
			request.tab = getTopicTab(mViewId % 10);
			request.zipInfoVersion = 1;
			request.listOffset = mCurQueryItemIndex;
			request.listCount = EACH_QUERY_COUNT;
			id = new AppListQuery(request, this).execute();
		} else if (mViewId == 210 || mViewId == 220) {
			ClassifyRequest request = new ClassifyRequest();
			request.queryUrl = mClassifyQueryURL;
			request.tab = (mViewId == 210) ? "hot" : "new";
			request.zipInfo = 1;
			request.listOffset = mCurQueryItemIndex;
			request.listCount = EACH_QUERY_COUNT;
			id = new ClassifyAppQuery(request, this).execute();
		} else if (mViewId == 700 || mViewId == 710) {
			MuzhiwanRequestParams params = new MuzhiwanRequestParams();
			params.query = mClassifyQueryURL;
			params.tab = (mViewId == 700) ? "hot" : "new";
			params.zipInfo = 1;
			params.listOffset = mCurQueryItemIndex;
			params.listCount = EACH_QUERY_COUNT;
			id = new MuzhiwanQuery(params, this).execute();
		} else if (mViewId == 510) {
			if (mSearchKeyWord == null) {
				return -1;
			}
			KeywordQueryAppParams params = new KeywordQueryAppParams();
			params.keyword = mSearchKeyWord;
			params.category = "all";
			params.zipInfo = 1;
			params.listOffset = mCurQueryItemIndex;
			params.listCount = EACH_QUERY_COUNT;
			id = new KeywordQuery2(params, this).execute();
		} else {
			CommonUtil.logInfo(TAG, "queryMoreData, unknown viewId = " + mViewId);
		}

		if (id < 0) {
			mListener.OnResponse(-1, null);
			return -1;
		}
		mRequestId = id;
		return id;
	}

	private static String getTopicTab(int index) {
		if (index == 1) {
			return "rank";
		} else if (index == 2) {
			return "hot";
		}
		return "choice";
	}

	/**
	 * Takes the answer of the query in flight: a success advances the offset (and isEnd=1 ends
	 * the paging) and hands on the id with the page's apps, a failure hands on -1. Returns false
	 * for an answer no longer awaited.
	 */
	private boolean onPage(int requestId, boolean success, int isEnd, List items, List rows) {
		synchronized (this) {
			if (requestId != mRequestId) {
				return false;
			}
			mRequestId = -1;
			if (success) {
				mCurQueryItemIndex += items.size();
				if (isEnd == 1) {
					hasMoreData = false;
				}
			}
		}
		mListener.OnResponse(success ? requestId : -1, rows);
		return true;
	}

	@Override
	public void OnResponse(int requestID, int responseCode, AppListResult result) {
		boolean success = (responseCode == 200 && result.returnCode == 0);
		onPage(requestID, success, result.isEnd, result.items, result.items);
	}

	@Override
	public void OnResponse(int requestId, int errorCode, AppListPage result) {
		boolean success = (errorCode == 200 && result.returnCode == 0);
		onPage(requestId, success, result.isEnd, result.items, result.items);
	}

	@Override
	public void OnResponse(int requestID, int responseCode, MuzhiwanResult result) {
		boolean success = (responseCode == 200 && result.returnCode == 0);
		onPage(requestID, success, result.isEnd, result.appInfoList, result.appInfoList);
	}

	/**
	 * When the keyword found nothing (isRecommend=1) the first page starts with two text rows
	 * (apps without a title): "no result" and the line over the recommended apps.
	 */
	@Override
	public void OnResponse(int requestID, int responseCode, AppListResult2 result) {
		boolean success = (responseCode == 200 && result.rtn == 0);
		List rows = result.apps;
		if (success && result.isRecommend == 1 && result.listOffset == 0) {
			rows = new ArrayList();
			AppInfo noResult = new AppInfo();
			noResult.feature = CommonUtil.getAppContext().getString(R.string.search_no_result,
					result.keyword);
			rows.add(noResult);
			AppInfo others = new AppInfo();
			others.feature = CommonUtil.getStringRes(result.apps.size() > 0
					? R.string.search_recommend_no_result : R.string.search_no_result_find_others);
			rows.add(others);
			rows.addAll(result.apps);
		}
		onPage(requestID, success, result.isEnd, result.apps, rows);
	}
}
