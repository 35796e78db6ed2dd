/*
 * Shows a list of three tool rows: downloads, mobile examination and transfer. Tapping a row opens
 * the matching screen. The adapter binds each row, keeps a ViewHandle in the row's tag and records
 * it in mViewHandles by position; onClick, refresh and the entry animation all read those handles
 * back. After construction, a chain of handler messages slides the rows in one after another.
 * refresh() rewrites only the download row's counts in place, or makes the adapter rebind the rows
 * if that row isn't recorded.
 */
package com.cyvolio.appmarket.app.tab.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileExaminationHomepageActivity;
import com.cyvolio.appmarket.app.pctransfer.TransferActivity;
import com.cyvolio.appmarket.app.tab.download.DownloadActivity;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

public class ToolPageView extends RelativeLayout implements View.OnClickListener {

	public static final String TAG = "ToolPageView";

	private static final int MSG_START_ANIMATION = 0;
	private static final int MSG_SHOW_VIEW = 1;
	private static final int ITEM_DOWNLOAD = 0;
	private static final int ITEM_MOBILE_EXAMINATION = 1;
	private static final int ITEM_TRANSMISSION = 2;
	private static final int ANIMATION_DURATION_TIME = 800;

	/**
	 * The length of this array fixes the row count at three. Its indices match the ITEM_*
	 * constants, and mViewHandles has one slot per entry.
	 */
	final static String[] TOOL_ITEM = { "ITEM_DOWNLOAD", "ITEM_MOBILE_EXAMINATION", "ITEM_TRANSMISSION" };

	private ListView mListView;
	private ToolItemAdapter mAdapter;

	/**
	 * Slot i holds the handle last bound at position i. A slot stays null until getView has run
	 * for that position.
	 */
	ViewHandle[] mViewHandles = new ViewHandle[TOOL_ITEM.length];

	private MessageCallback mListener = new MessageCallback() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_ANIMATION:
				Integer index = (Integer) msg.obj;
				CommonUtil.log(TAG, "MSG_START_ANIMATION:" + index);
				// The chain stops at index 3, or at the first row whose handle isn't bound yet. If
				// the list hasn't bound row 0 when the first message arrives, nothing animates and
				// no further message is sent.
				if (index < TOOL_ITEM.length
						&& mViewHandles[index] != null
						&& mViewHandles[index].mRLView != null) {
					startTranslateLeftAnima(mViewHandles[index].mRLView);
					// The row is set visible 50 ms after its slide starts, and the next row's
					// slide follows 100 ms later. With all handles bound, rows start at 50, 150
					// and 250 ms after construction.
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SHOW_VIEW,
									mViewHandles[index].mRLView), 50);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(
							MSG_START_ANIMATION, index + 1), 100);
					CommonUtil.log(TAG, "MSG_START_ANIMATION:end" + index);
				}
				break;
			case MSG_SHOW_VIEW:
				View v = (View) msg.obj;
				v.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	WeakMessageHandler mHandler = new WeakMessageHandler(mListener);

	public ToolPageView(Context context) {
		super(context);
		initUI();
		// Starts the entry chain at row 0, 50 ms after the list has been set up.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_START_ANIMATION,
				Integer.valueOf(0)), 50);
	}

	private void initUI() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.tool_page, null);
		// -1 is MATCH_PARENT, so the inflated page fills this layout in both directions.
		addView(view, new LayoutParams(-1, -1));

		mListView = (ListView) view.findViewById(R.id.tool_page_list);

		mAdapter = new ToolItemAdapter();
		mListView.setAdapter(mAdapter);

	}

	/**
	 * The counts are updated in place only when the stored download handle is still bound to
	 * position 0. Views are recycled and getView resets mType, so a handle can end up belonging to
	 * another row. Otherwise the whole list is rebound, and getView reads the count again.
	 */
	private void refreshDownloadItemText() {
		int unfinshedCount = DownloadServiceHelper
				.getInstance(getContext()).getUnfinishedTaskCount();

		if (mViewHandles[ITEM_DOWNLOAD] != null
				&& mViewHandles[ITEM_DOWNLOAD].mType == ITEM_DOWNLOAD) {
			String text = String.format(
					CommonUtil.getString(R.string.download_ing_hint), unfinshedCount);
			((ViewHandle)mViewHandles[ITEM_DOWNLOAD]).mStateTextView.setText(text);
			// A count of zero leaves the badge empty rather than showing "0".
			if (unfinshedCount != 0){
				((ViewHandle)mViewHandles[ITEM_DOWNLOAD]).mNumTextView.setText(String.valueOf(unfinshedCount));
			} else {
				((ViewHandle)mViewHandles[ITEM_DOWNLOAD]).mNumTextView.setText("");
			}
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	final void startTranslateLeftAnima(View view) {
		// The view starts shifted right by a third of its measured width and slides back to its
		// place. For example, a width of 300 gives a start offset of 100 px. Fill-after keeps the
		// final position, and the interpolator factor of 3 gives a strong ease-out.
		Animation a = new TranslateAnimation(
				view.getMeasuredWidth() / 3, 0, 0f, 0);
		a.setDuration(ANIMATION_DURATION_TIME);
		a.setInterpolator(new DecelerateInterpolator(3));
		a.setFillAfter(true);
		view.startAnimation(a);
		CommonUtil.log(TAG, "startTranslateLeftAnima");
	}

	class ToolItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return TOOL_ITEM.length;
		}

		@Override
		public String getItem(int position) {
			return TOOL_ITEM[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHandle viewHandle;
			// A new row gets this page as its click listener and a fresh handle in its tag. A
			// recycled row reuses the handle already stored in its tag.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.tool_page_item, null);
				view.setOnClickListener(ToolPageView.this);
				viewHandle = new ViewHandle();
				viewHandle.mType = position;
				viewHandle.mRLView = view
						.findViewById(R.id.tool_page_item_rl);
				viewHandle.mImageView = (ImageView) view
						.findViewById(R.id.tool_page_item_img);
				viewHandle.mTitleTextView = (TextView) view
						.findViewById(R.id.tool_page_item_text);
				
				viewHandle.mStateTextView = (TextView) view
						.findViewById(R.id.tool_page_item_text_state);
				viewHandle.mNumTextView = (TextView) view
						.findViewById(R.id.tool_page_item_num);
				
				view.setTag(viewHandle);
			} else {
				view = convertView;
				viewHandle = (ViewHandle) convertView.getTag();
			}
			// The position is reset on every bind because a recycled view may have shown another
			// row. onClick picks its target from this value.
			viewHandle.mType = position;

			switch (position) {
			case ITEM_DOWNLOAD:
				viewHandle.mRLView
						.setBackgroundResource(R.drawable.tool_bt_bk_1);
				viewHandle.mImageView
						.setBackgroundResource(R.drawable.download_bt_ic);
				viewHandle.mTitleTextView.setText(CommonUtil.getString(R.string.tool_download_title));
				int unfinshedCount = DownloadServiceHelper.getInstance(getContext())
				.getUnfinishedTaskCount();
		            String text = String.format(
		                    CommonUtil.getString(R.string.download_ing_hint), unfinshedCount);
				viewHandle.mStateTextView.setText(text);
				viewHandle.mNumTextView.setVisibility(View.VISIBLE);
                if (unfinshedCount != 0){
                    viewHandle.mNumTextView.setText(String.valueOf(unfinshedCount));
                } else {
                    viewHandle.mNumTextView.setText("");
                }
				// This record is what refreshDownloadItemText updates later without a full rebind.
				mViewHandles[ITEM_DOWNLOAD] = viewHandle;
				break;
			case ITEM_MOBILE_EXAMINATION:
				viewHandle.mRLView
						.setBackgroundResource(R.drawable.tool_bt_bk_2);
				viewHandle.mImageView
						.setBackgroundResource(R.drawable.mobile_examination_bt_ic);
				viewHandle.mTitleTextView
						.setText(CommonUtil.getString(R.string.tool_mobile_examination_title));
				viewHandle.mStateTextView
						.setText(CommonUtil.getString(R.string.tool_mobile_examination_state));
				// The examine count is written even though the badge is hidden for this row.
				viewHandle.mNumTextView.setVisibility(View.INVISIBLE);
				viewHandle.mNumTextView.setText(String.valueOf(CommonUtil.getExamineCount()));
				mViewHandles[ITEM_MOBILE_EXAMINATION] = viewHandle;
				break;
			case ITEM_TRANSMISSION:
				viewHandle.mRLView
						.setBackgroundResource(R.drawable.tool_bt_bk_3);
				viewHandle.mImageView
						.setBackgroundResource(R.drawable.transmission_bt_ic);
				viewHandle.mTitleTextView.setText(CommonUtil.getString(R.string.tool_transmission_title));
				viewHandle.mStateTextView.setText(CommonUtil.getString(R.string.tool_transmission_state));
				viewHandle.mNumTextView.setVisibility(View.INVISIBLE);
				mViewHandles[ITEM_TRANSMISSION] = viewHandle;
				break;
			}
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is always the ViewHandle set in getView, because only rows inflated there get
		// this listener.
		ViewHandle tag = (ViewHandle) v.getTag();
		switch (tag.mType) {
		case ITEM_DOWNLOAD: {
			StatEvents.reportClickToolItem(getContext(), "download");
			Intent intent = new Intent(getContext(), DownloadActivity.class);
			getContext().startActivity(intent);
			((Activity) getContext()).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_none);
			break;
		}
		case ITEM_MOBILE_EXAMINATION: {
			StatEvents.reportClickToolItem(getContext(), "mobileExamination");
			Intent intent = new Intent(getContext(),
					MobileExaminationHomepageActivity.class);
			getContext().startActivity(intent);
			((Activity) getContext()).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_none);
			break;
		}
		case ITEM_TRANSMISSION: {
			StatEvents.reportClickToolItem(getContext(), "transmission");
			TransferActivity.startTransferActivity((Activity)getContext(), 0);
			break;
		}
		}
	}

	/**
	 * Only the download row has data that changes, so refreshing means updating its counts.
	 */
	public void refresh() {
		refreshDownloadItemText();
	}

	/**
	 * Caches a row's child views together with the list position it was last bound to.
	 */
	class ViewHandle {
		View mRLView;
		ImageView mImageView;
		TextView mTitleTextView;
		TextView mStateTextView;
		TextView mNumTextView;
		int mType;
	}
}
