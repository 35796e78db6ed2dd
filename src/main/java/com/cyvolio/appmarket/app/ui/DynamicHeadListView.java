/*
 * A ListView that draws a pinned title view over its rows without adding it as a child:
 * setMyAdapter inflates it, onMeasure measures it, onLayout pins it at the top, and dispatchDraw
 * paints it after the rows while isTitleShow is set. Callers push the current row's AppInfo
 * through updateTitle or updateHead, which set the title text and then let moveTitle slide the
 * title up as the next row's header approaches. checkTitleShouldShow and setIsTitleShowing switch
 * it on or off. Most methods dereference mTitle directly, so setMyAdapter with a nonzero layout id
 * must run first.
 */
package com.cyvolio.appmarket.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.tab.homepage.AppItemViewNew;
import com.cyvolio.appmarket.classify.model.AppInfo;

public class DynamicHeadListView extends ListView {
	private View mTitle;
	private TextView mTextView;
	private volatile boolean isTitleShow = true;

	public DynamicHeadListView(Context context) {
		super(context);
	}

	public DynamicHeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicHeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 检查是否需要显示title
	 */
	public void checkTitleShouldShow() {
		// The title counts as shown when the first row's top is at or above the title's bottom,
		// e.g. title height 48 and row top 30 gives shown, row top 60 gives hidden; with no
		// children the flag is left as it was.
		final View firstChildView = getChildAt(0);
		if (firstChildView != null) {
			if (firstChildView.getTop() <= mTitle.getHeight()) {
				isTitleShow = true;
			} else {
				isTitleShow = false;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mTitle != null && isTitleShow) {
			// drawChild is called by hand because mTitle is not a real child; drawing after super
			// keeps it above the rows.
			drawChild(canvas, mTitle, getDrawingTime());
		}
	}

	/**
	 * 获取title
	 */
	public View getHead() {
		return mTitle;
	}

	/**
	 * 获取title的显示内容
	 */
	public String getHeadTag() {
		String type = null;
		if (mTitle != null) {
			// The TextView is looked up once and cached; setMyAdapter clears it when it inflates a
			// new title.
			if (mTextView == null)
				mTextView = (TextView) mTitle
						.findViewById(R.id.app_item_version);
			type = mTextView.getText().toString();
		}
		return type;
	}

	/**
	 * 由二级item更改,计算二级item屏幕上可见top和title的相对移动量,
	 */
	public void moveTitle() {
		// The second on-screen child is cast to AppItemViewNew, so every row must be that type.
		// Example: title height 48, row top 30 with its head showing gives moveY -18, and the
		// title spans -18 to 30 so its bottom touches the row's top; otherwise it stays at 0.
		final View firstVisibleChild = getChildAt(1);
		if (firstVisibleChild != null) {
			int top = firstVisibleChild.getTop();
			int titleHeight = mTitle.getMeasuredHeight();
			int moveY = 0;
			if (((AppItemViewNew) firstVisibleChild).isHeadShowing()
					&& top < titleHeight) {
				// the top of mTitle should be top-titleHeight.
				moveY = top - titleHeight;
			}
			mTitle.layout(0, moveY, mTitle.getMeasuredWidth(), moveY
					+ mTitle.getMeasuredHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mTitle != null && isTitleShow) {
			// Each layout pass puts a shown title back at 0, dropping any offset moveTitle
			// applied.
			mTitle.layout(0, 0, mTitle.getMeasuredWidth(),
					mTitle.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mTitle != null) {
			// The list's own specs are used because the title has no layout slot of its own.
			measureChild(mTitle, widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 设置是否显示title
	 * 
	 * @param isTitleShow
	 */
	public void setIsTitleShowing(boolean isTitleShow) {
		this.isTitleShow = isTitleShow;
		if (isTitleShow) {
			mTitle.layout(0, 0, mTitle.getMeasuredWidth(),
					mTitle.getMeasuredHeight());
		} else {
			// When hidden, dispatchDraw already skips the title; this layout also moves its top
			// above the list.
			mTitle.layout(0, -mTitle.getMeasuredHeight(),
					mTitle.getMeasuredWidth(), mTitle.getMeasuredHeight());
		}
	}

	/**
	 * 设置适配器
	 * 
	 * @param adapter
	 * @param resId
	 */
	public void setMyAdapter(ListAdapter adapter, int resId) {
		super.setAdapter(adapter);
		// A resId of 0 keeps any title inflated earlier.
		if (resId != 0) {
			LayoutInflater inflate = LayoutInflater.from(getContext());
			// Passing this with attachToRoot false gives the title ListView layout params while
			// keeping it out of the child list.
			mTitle = inflate.inflate(resId, this, false);
			mTextView = null;
		}
	}

	/**
	 * 更新当前title的内容
	 * 
	 * @param info
	 */
	public void updateHead(AppInfo info) {
		if (mTitle != null) {
			if (mTextView == null)
				mTextView = (TextView) mTitle
						.findViewById(R.id.app_item_version);
			mTextView.setText(info.type);
		}
		
		moveTitle();
	}

	/**
	 * 更新title的移动量
	 * 
	 * @param child
	 */
	public void updateTitle(AppInfo child) {
		if (child != null) {
			updateHead(child);
		} else {
			// With no current row the title is shifted up by its full height.
			int titleHeight = mTitle.getMeasuredHeight();
			mTitle.layout(0, -titleHeight, mTitle.getMeasuredWidth(),
					titleHeight);
		}
	}
}
