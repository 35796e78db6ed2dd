/*
 * Adapts the activity's mInfoList and mListStates, which must stay aligned index by index, into
 * AppItemViewNew rows. Each row shows its section head only when its type differs from the row
 * above. Scrolling keeps the list view's floating head in step with the type of the first visible
 * item.
 */
package com.cyvolio.appmarket.app.tab.homepage.topic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cyvolio.appmarket.app.tab.homepage.AppItemViewNew;
import com.cyvolio.appmarket.classify.model.AppInfo;

public class TopicForInstallAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	
	final TopicForInstalledActivity activity;
	
	public TopicForInstallAdapter(TopicForInstalledActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.mInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return (AppInfo)activity.mInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Seven view types; type 6 is the fallback for a position that has no state entry.
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		return (position < getCount() && position < activity.mListStates.size()) ? activity.mListStates.get(position).type : 6;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItemViewNew view = null;
        if (convertView == null) {
            // A new view takes its type from the row's state, while a recycled convertView is
            // reused as it is.
            convertView = new AppItemViewNew(activity, activity.mListStates.get(position).type);
        }
        view = (AppItemViewNew) convertView;
        
        AppInfo info = (AppInfo) getItem(position);
        view.updateUI(info, activity.mListStates.get(position));
        
        // For example, rows with types A, A, B show heads at positions 0 and 2 and hide the head
        // at 1.
        if (position != 0 && ((AppInfo)getItem(position - 1)).type.equals(info.type)) {
            view.hideHead();
        } else {
            view.showHead();
        }
        return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (activity.mInfoList.size() == 0) {
			return;
		}
		
    	// When the first visible item's type matches the current head, the head is only moved;
    	// otherwise updateHead replaces it with that item's section.
    	if (activity.mListView.getHeadTag().equals(((AppInfo) getItem(firstVisibleItem)).type)) {
            activity.mListView.moveTitle();
        } else {
            activity.mListView.updateHead((AppInfo) getItem(firstVisibleItem));
        }
	}
}
