/*
 * Backs the search suggestion list by merging saved search history with keyword tips fetched over
 * the network. updateData(String) clears the shared keys list, adds matching history at once, then
 * starts a KeywordQuery for the remaining slots and appends its tips when the reply arrives. A
 * per-query sequence number makes replies to older queries get dropped. getView binds each row:
 * history rows get a delete button that removes the entry from storage and from keys, and a row
 * click hands the item's title to the title view's search.
 */
package com.cyvolio.appmarket.app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.query.KeywordQuery;
import com.cyvolio.appmarket.query.CommonRequestParams;
import com.cyvolio.appmarket.query.KeywordQueryListener;
import com.cyvolio.appmarket.query.KeywordQueryResult;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.util.ArrayList;
import java.util.List;

public class SearchMatchAdapter extends BaseAdapter {
	/**
	 * Caches a row's title, icon and delete button so a recycled row can be rebound without
	 * calling findViewById again.
	 */
	class ViewHolder {
		TextView title;
		ImageView icon;
		ImageButton delete;

		public ImageButton getDelete() {
			return delete;
		}

		public ImageView getIcon() {
			return icon;
		}

		public TextView getTitle() {
			return title;
		}

		public void setDelete(ImageButton delete) {
			this.delete = delete;
		}

		public void setIcon(ImageView icon) {
			this.icon = icon;
		}

		public void setTitle(TextView title) {
			this.title = title;
		}
	}

	Context mContext;
	/**
	 * Holds AppInfo items: SearchHistory entries first, then plain AppInfo tips whose only field
	 * set is title.
	 */
	List keys = new ArrayList();
	/**
	 * Counts queries started by updateData(String); each listener keeps its own number and
	 * compares it with this one.
	 */
	private int mQuerySeq;
	private LayoutInflater inflater;
	private EditText mCondition;
	private Button mSearch;
	CommonTitleView mTitle;

	public SearchMatchAdapter(Context context, EditText et, Button b,
			CommonTitleView ct) {
		mContext = context;
		mCondition = et;
		mSearch = b;
		mTitle = ct;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Takes the given list as the adapter's data and refreshes the view; both callers pass the
	 * keys list itself, so in practice this only forces the refresh.
	 */
	private void updateData(List keys) {
		this.keys = keys;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when a history row is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		final AppInfo appInfo = (AppInfo) keys.get(position);
		String title = appInfo.title;
		View root = null;
		ViewHolder holder = null;
		ImageView icon;
		ImageButton delbtn;
		if (convertView == null) {
			// Inflated with no parent, so the row's height is set explicitly as list layout
			// params: 48 dp converted to pixels, full width.
			root = inflater.inflate(R.layout.search_match_item, null);
			root.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, CommonUtil.dipToPx(mContext, 48.0F)));

			TextView keytext = (TextView) root
					.findViewById(R.id.searchMatchItemKeyword);
			keytext.setText(title);

			icon = (ImageView) root.findViewById(R.id.searchMatchItemIcon);
			delbtn = (ImageButton) root
					.findViewById(R.id.searchMatchItemDelbtn);
			delbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (position >= 0 && position < keys.size()) {
						AppInfo key = (AppInfo) keys
								.get(position);
						// Removes the entry from stored history first, then from the visible list,
						// so the row stays gone after the next updateData.
						HistoryHelper.removeHistory(mContext, key.title);
						keys.remove(position);
						SearchMatchAdapter.this.notifyDataSetChanged();
					}
				}
			});
			holder = new ViewHolder();
			holder.setTitle(keytext);
			holder.setDelete(delbtn);
			holder.setIcon(icon);
			root.setTag(holder);
		} else {
			root = convertView;
			holder = (ViewHolder) root.getTag();
			holder.getTitle().setText(title);
			delbtn = holder.getDelete();
			icon = holder.getIcon();
		}
		// Runs on both the new-row and recycled-row paths, so the delete listener always sees this
		// row's current position.
		delbtn.setTag(position);

		// A new listener is attached on every bind because it captures this position's appInfo;
		// keeping the old one on a recycled row would search for the wrong title.
		root.findViewById(2131361986)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mTitle.doSearch(appInfo.title);
						StatEvents.reportClickSearchAssociation(
								BaseActivity.getTopActivity(), appInfo.title);
					}
				});
		// Only history entries can be deleted, so tips hide the button with GONE and show the tips
		// icon instead.
		if (appInfo instanceof SearchHistory) {
			delbtn.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.ic_lstitem_history);
		} else {
			delbtn.setVisibility(View.GONE);
			icon.setImageResource(R.drawable.ic_lstitem_tips);
		}
		return root;
	}

	public void updateData(String firstWord) {
		keys.clear();
		List history = HistoryHelper.getHistory(mContext,
				firstWord);
		keys.addAll(history);
		CommonRequestParams queryParams = new CommonRequestParams();
		queryParams.extraInfo = firstWord;
		// Asks the server only for what fills the list up to 10 items; with 3 history matches, 7
		// tips are requested.
		queryParams.extraCode = 10 - keys.size();
		final int seq = ++mQuerySeq;

		KeywordQueryListener listener = new KeywordQueryListener() {

			@Override
			public void OnResponse(int statusCode, int reason,
					KeywordQueryResult keywordInfo) {
				// A newer updateData call has already raised mQuerySeq, so this reply belongs to
				// an outdated prefix and is ignored.
				if (seq != mQuerySeq) {
					return;
				}
				for (String key : (List<String>) keywordInfo.keywords) {
					AppInfo tip = new AppInfo();
					tip.title = key;
					keys.add(tip);
				}
				updateData(keys);

			}

		};
		// Shows the history matches at once, before the keyword query replies.
		updateData(keys);
		KeywordQuery keyword = new KeywordQuery(queryParams, listener);
		keyword.execute();
	}
}
