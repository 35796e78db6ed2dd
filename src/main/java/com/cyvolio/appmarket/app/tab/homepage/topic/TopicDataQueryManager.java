/*
 * Pages through an app list for one of six game or software tabs. queryMoreData builds a request
 * from the current offset and page size, runs an AppListQuery with this object as its callback,
 * and then refuses further calls until a reply has been forwarded. OnResponse advances the offset
 * by the number of items in a successful reply and clears hasMoreData when the server marks the
 * end. Every reply is then passed on to mListener. mIsReceiverResponse is the shared gate between
 * the two methods.
 */
package com.cyvolio.appmarket.app.tab.homepage.topic;

import com.cyvolio.appmarket.query.AppListQuery;
import com.cyvolio.appmarket.query.AppListListener;
import com.cyvolio.appmarket.query.AppListRequest;
import com.cyvolio.appmarket.query.AppListResult;
import com.cyvolio.appmarket.util.CommonUtil;

public class TopicDataQueryManager implements AppListListener {
	
	public static final String TAG = "TopicDataQueryManager";
	
	/**
	 * Type codes 0 to 5: 0 to 2 select the game category and 3 to 5 the software category.
	 * queryMoreData maps each code to one of the three tab strings below.
	 */
	public static final int QUERYGAMECHOICE = 0;
	
	public static final int QUERYGAMERANKING = 1;
	
	public static final int QUERYGAMEHOT = 2;
	
	public static final int QUERYSOFTCHOICE = 3;
	
	public static final int QUERYSOFTRANKING = 4;
	
	public static final int QUERYSOFTHOT = 5;
	
	/**
	 * Tab values sent in request.tab.
	 */
	public static final String QUERYCHOICE = "choice";
	
	/** 排行 */
	public static final String QUERYRANKING = "rank";
	
	/** 热门 */
	public static final String QUERYHOT = "hot";
	
	private int mQueryType = QUERYGAMECHOICE;
	
	/**
	 * Offset of the next page, starting at 0. For example, with 20 items per page, two successful
	 * replies move it to 20 and then to 40.
	 */
	private int mCurQueryItemIndex = 0;
	
	private AppListListener mListener;
	
	/**
	 * Page size, 20 unless setQueryCountEveryTime changes it.
	 */
	private int mEachQueryCount;
	
	/**
	 * True when no query is outstanding. queryMoreData clears it after starting a query, and
	 * OnResponse sets it again, so repeated calls cannot start overlapping page requests.
	 */
	private boolean mIsReceiverResponse = true;
	
	/**
	 * Cleared when a reply has isEnd == 1. Nothing in this class sets it back to true.
	 */
	private boolean hasMoreData = true;
	
	
	public TopicDataQueryManager(int mQueryType, AppListListener mListener) {
		this.mQueryType = mQueryType;
		this.mCurQueryItemIndex = 0;
		this.mEachQueryCount = 20;
		this.mListener = mListener;
	}
	
	/**
	 * 填充专题游戏的参数
	 */
	private void fillTopicGameGenericParam(AppListRequest request) {
		request.category = "game";
		request.listCount = mEachQueryCount;
		request.listOffset = mCurQueryItemIndex;
	}
	
	private void fillTopicSoftGenericParam(AppListRequest request) {
		request.category = "software";
		request.listCount = mEachQueryCount;
		request.listOffset = mCurQueryItemIndex;
	}
	
	@Override
	public void OnResponse(int rst, int httpcode, AppListResult result) {
		if (null != mListener) {
			// Only HTTP 200 with returnCode 0 moves the offset. A failed reply is still forwarded
			// but leaves the offset unchanged, so the next queryMoreData asks for the same page
			// again.
			if (httpcode == 200 && result.returnCode == 0) { //查询成功
				/** 记录当前查询的位置 */
				this.mCurQueryItemIndex += result.items.size();
				
				if (result.isEnd == 1) {
					hasMoreData = false;
				}
			}
			
			mListener.OnResponse(rst, httpcode, result);
			// This line sits inside the listener check, so with a null mListener the reply is
			// dropped and the gate stays closed.
			mIsReceiverResponse = true;
		}
	}
	
	/**
	 * 是否还有更多的数据
	 * @return true,表示还有更多数据
	 */
	public boolean hasMoreData() {
		return hasMoreData;
	}
	
	/**
	 * 查询更多数据
	 */
	public void queryMoreData() {
		if (mIsReceiverResponse) {
			AppListRequest request = new AppListRequest();
			// A type outside 0 to 5 matches no case, so the request is sent without category,
			// count, offset or tab.
			switch (this.mQueryType) {
			case QUERYGAMECHOICE:
				fillTopicGameGenericParam(request);
				request.tab = QUERYCHOICE;
				break;
			case QUERYGAMERANKING:
				fillTopicGameGenericParam(request);
				request.tab = QUERYRANKING;
				break;
				
			case QUERYGAMEHOT:
				fillTopicGameGenericParam(request);
				request.tab = QUERYHOT;
				break;
			
			case QUERYSOFTCHOICE:
				fillTopicSoftGenericParam(request);
				request.tab = QUERYCHOICE;
				break;
			case QUERYSOFTRANKING:
				fillTopicSoftGenericParam(request);
				request.tab = QUERYRANKING;
				break;
			case QUERYSOFTHOT:
				fillTopicSoftGenericParam(request);
				request.tab = QUERYHOT;
				break;
			}
			
			AppListQuery query = new AppListQuery(request, this);
			query.execute();
			
			CommonUtil.log("$$$$$$$$$$$$$$$", "type = " + request.tab);
			
			mIsReceiverResponse = false;
		}
	}
	
	/**
	 * 设置每次查询的项数
	 */
	public void setQueryCountEveryTime(int count) {
		// Takes effect on the next request; the current offset is kept.
		this.mEachQueryCount = count;
	}
	
	/**
	 * 查询的类型
	 * @return {@link #QUERYGAMECHOICE} {@link #QUERYGAMEHOT} {@link #QUERYGAMERANKING} {@link #QUERYSOFTCHOICE} {@link #QUERYSOFTHOT} {@link #QUERYSOFTRANKING} 
	 */
	public int queryType() {
		return this.mQueryType;
	}
	
	/**
	 * 设置响应监听
	 * @param listen 响应监听
	 */
	public void setResponListen(AppListListener listen) {
		this.mListener = listen;
	}
}
