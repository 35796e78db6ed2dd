/*
 * Footer row showing the load-more state at the bottom of a list. Every show and hide method, and
 * the flush listener setter, forwards one call to a FlushDataView found in the inflated layout.
 * moreItemState is a public field that none of the code here ever changes, so callers must keep it
 * in step with whichever show method they call.
 */
package com.cyvolio.appmarket.app.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.app.ui.FlushDataView.FlushStateChangeListener;

/**
 * 列表底部“查看更多”
 * 
 * ListItem to load more data
 * 
 */
public class ListViewItemForMore extends LinearLayout {
	
	public enum MoreItemState {
		LOADING, NORMAL, NOMORE, ERROR;
	}
	
	/**
	 * Starts as NORMAL and is changed only by outside code.
	 */
	public MoreItemState moreItemState = MoreItemState.NORMAL;
	private FlushDataView itemMoreRefresh = null;

	public ListViewItemForMore(Context context) {
		super(context);
		
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View v = inflate.inflate(R.layout.list_element_include_more, this);
		itemMoreRefresh = (FlushDataView) v.findViewById(R.id.item_more_layout);
	}
	
	/**
	 * With isSearchRequest true nothing is inflated and itemMoreRefresh stays null, so the
	 * forwarding methods cannot be used on that instance.
	 */
	public ListViewItemForMore(Context context, boolean isSearchRequest) {
		super(context);
		
		if (!isSearchRequest) {
			LayoutInflater inflate = LayoutInflater.from(getContext());
			View v = inflate.inflate(R.layout.list_element_include_more, this);
			itemMoreRefresh = (FlushDataView) v.findViewById(R.id.item_more_layout);
		}
	}
	
	public ListViewItemForMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View v = inflate.inflate(R.layout.list_element_include_more, this);
		itemMoreRefresh = (FlushDataView) v.findViewById(R.id.item_more_layout);
	}
	
	/**
	 * Ends the loading animation on the inner view without choosing a new state.
	 */
	public void hiddenLoading() {
		itemMoreRefresh.stopLoading();
	}
	
	/**
	 * The listener is attached to the inner view, so it is notified of that view's flush state
	 * changes.
	 */
	public void setFlushStateChangeListener(FlushStateChangeListener listener) {
		itemMoreRefresh.setFlushStateChangeListener(listener);
	}
	
	public void showLoadFail() {
		itemMoreRefresh.showLoadFail();
	}
	
	public void showLoading() {
		itemMoreRefresh.showLoading();
	}
	
	public void showNoMore() {
		itemMoreRefresh.showNoMore();
	}
}
