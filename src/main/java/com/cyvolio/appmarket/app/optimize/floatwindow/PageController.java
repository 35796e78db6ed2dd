/*
 * Shows a list of Program items in a ScrollLayout as pages of NUMPERPAGE cells, keeping only the
 * current page and its neighbours attached. TOTALPAGEVIEWS page layouts are built up front, and
 * those not attached wait in pages as a pool for reuse. When the scroll settles on another page,
 * OnScrollPageChanged returns the view that fell out of reach to the pool and fills one for the
 * new neighbour through the listener's getView. setData must come before setScrollLayout, and the
 * listener must be set first too or the cells stay empty.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvolio.appmarket.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页控制器
 */
public class PageController implements ScrollLayout.OnScrollPageChangeListener {
	
	public static int NUMPERPAGE = 4;
	public static int TOTALPAGEVIEWS = 3;
	
	private Context context;
	
	PageControllerListener pageControllerListener;
	
	private List datas;
	
	private ScrollLayout srollLayout;
	
	private int currentPage = 0;
	/**
	 * Index of the on-screen child within the ScrollLayout: 0 on the first page, 1 once a previous
	 * page sits at index 0.
	 */
	private int currentPageView = 0;
	/**
	 * Detached page layouts waiting to be reused.
	 */
	private List pages = new ArrayList();
	
	public PageController(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < TOTALPAGEVIEWS; i++) {
			LinearLayout linearLayout = createPage(inflater);
			pages.add(linearLayout);
		}
	}
	
	public static LinearLayout createPage(LayoutInflater inflater) {
		return (LinearLayout)inflater.inflate(R.layout.pagelayout, null);
	}
	

	private LinearLayout getCurrentPageView() {
		return (LinearLayout)srollLayout.getChildAt(currentPageView);
	}

	/**
	 * For each cell, asks the listener for item page*NUMPERPAGE+i (page 2, cell 1 gives item 9)
	 * and passes the cell's existing child for reuse. Cells past the end of datas get null with
	 * position -1 and are hidden. A returned view is attached only when the cell was empty, so on
	 * later fills the listener must update convertView in place.
	 */
	private void inflateView(LinearLayout linearLayout, int page) {
		for (int i = 0; i < NUMPERPAGE; i++) {
			RelativeLayout insideLayout = (RelativeLayout)linearLayout.getChildAt(i);
			if (pageControllerListener != null) {
				View oldConvertView = insideLayout.getChildAt(0);
				
				int index = page * NUMPERPAGE + i;
				insideLayout.setVisibility(View.VISIBLE);
				View newConvertView = null;
				if (index >= datas.size()) {
					newConvertView = pageControllerListener.getView(oldConvertView, null, -1);
					insideLayout.setVisibility(View.INVISIBLE);
				} else {
					Program data = (Program)datas.get(index);
					newConvertView = pageControllerListener.getView(oldConvertView, data, index);
				}
				if (oldConvertView == null) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
					insideLayout.addView(newConvertView);
				}
			}
		}
	}
	
	public void setPageControllerListener(PageControllerListener pageControllerListener) {
		this.pageControllerListener = pageControllerListener;
	}

	public void setData(List datas) {
		this.datas = datas;
	}
	
	public int getTotalPages() {
		// Ceiling division: 9 items at 4 per page give (9+3)/4 = 3 pages, and 0 items give 0.
		return (datas.size() + NUMPERPAGE - 1) / NUMPERPAGE;
	}

	public int getCurrentPage() {
		return currentPage;
	}
	
	public void setDefaultCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	/**
	 * Attaches page 0, plus page 1 when there is more than one page, and resets the position to
	 * the first page.
	 */
	public void setScrollLayout(ScrollLayout srollLayout) {
		this.srollLayout = srollLayout;
		
		LinearLayout firstPageGrid = (LinearLayout)pages.remove(0);
		inflateView(firstPageGrid, 0);
		srollLayout.addView(firstPageGrid);
		currentPageView = 0;
		currentPage = 0;

		if (getTotalPages() > 1) {
			LinearLayout secondPageGrid = (LinearLayout)pages.remove(0);
			inflateView(secondPageGrid, 1);
			srollLayout.addView(secondPageGrid);
		}
		
		this.srollLayout.setOnScrollPageChangeListener(this);
	}

	@Override
	public void OnScrollPageChanged(int toPageView) {
		// Nothing to do when the scroll settled on the same child or when there are no items.
		if (toPageView == currentPageView) {
			return;
		} else if (getTotalPages() == 0) {
			return;
		}
		
		// The page moves by the difference in child index, which is ±1 after a snap.
		currentPage = currentPage + toPageView - currentPageView;
		if (toPageView > currentPageView) {
			// Coming from the middle child, the leftmost page is now two pages behind, so it goes
			// back to the pool.
			if (currentPageView == 1) {
				LinearLayout p0 = (LinearLayout) srollLayout.getChildAt(0);
				pages.add(p0);

				srollLayout.removeViewAt(0);
			}
			
			// The next neighbour is prepared only if a further page exists.
			if (getTotalPages() > currentPage + 1) {
				LinearLayout sp = (LinearLayout)pages.remove(0);
				inflateView(sp, currentPage + 1);
				srollLayout.addView(sp);
			}
			// After a forward move the current page is always child 1, either because nothing was
			// removed or because child 0 was dropped.
			currentPageView = 1;
		} else {
			// Index of the last child. A trailing page is dropped only when three children are
			// attached.
			int childCount = srollLayout.getChildCount() - 1;
			if (childCount > 1) {
				LinearLayout p2 = (LinearLayout)srollLayout.getChildAt(childCount);
				pages.add(p2);
				
				srollLayout.removeViewAt(childCount);
			}
			// Inserting the previous page at index 0 pushes the current page to index 1.
			if (currentPage > 0) {
				LinearLayout sp = (LinearLayout)pages.remove(0);
				inflateView(sp, currentPage - 1);
				srollLayout.addView(sp, 0);
				currentPageView = 1;
			} else {
				currentPageView = 0;
			}
		}
		
		// Child indices have shifted, so the ScrollLayout is told which child is current. Its
		// setter updates both of its indices, so no extra page change is reported.
		srollLayout.setCurrentScreen(currentPageView);
	}
	
	/**
	 * Removes data and refreshes the attached pages. position is taken modulo NUMPERPAGE to find
	 * the item's cell on the current page.
	 */
	public void deleteDataFromCurrentPage(int position, Program data) {
		int preTotalPageViews = getTotalPages();
		datas.remove(data);
		
		LinearLayout currentPageView = getCurrentPageView();
		
		// On the last page, either the page became empty and is dropped, or only this page needs
		// redrawing.
		if (currentPage == preTotalPageViews - 1) {
			// For example, 5 items on 2 pages: deleting the fifth leaves 4 items on 1 page.
			if (getTotalPages() < preTotalPageViews) {
				// The last child is the now-empty current page. It goes back to the pool and the
				// position steps back one page.
				int childCount = srollLayout.getChildCount() - 1;
				LinearLayout pv = (LinearLayout)srollLayout.getChildAt(childCount);
				srollLayout.removeView(pv);
				
				pages.add(pv);
				
				currentPage --;
				if (currentPage >= 0) {
					// If a page exists before the new current one, it is loaded at index 0 so the
					// previous neighbour stays ready.
					if (currentPage > 0) {
						LinearLayout sp = (LinearLayout)pages.remove(0);
						inflateView(sp, currentPage - 1);
						srollLayout.addView(sp, 0);
					} else {
						// Only one page is left, and it sits at child 0.
						this.currentPageView = 0;
						srollLayout.setCurrentScreen(this.currentPageView);
					}
				}
			} else {
				// If the new last item equals the removed one, only that cell is hidden. Otherwise
				// the page is rebuilt so that later items move into the freed cell.
				Program lastData = (Program)datas.get(datas.size() - 1);
				if (lastData.equals(data)) {
					View convertView = currentPageView.getChildAt(position % NUMPERPAGE);
					convertView.setVisibility(View.INVISIBLE);
				} else {
					inflateView(currentPageView, currentPage);
				}
			}
		} else {
			// Items shift left across pages: refill the current page, then refill the next or
			// detach it if it no longer holds items.
			inflateView(currentPageView, currentPage);
			int childCount = srollLayout.getChildCount() - 1;
			LinearLayout nextPage = (LinearLayout)srollLayout.getChildAt(childCount);
			// For example, with 8 items on pages 0–1, deleting from page 0 leaves 7 items, still 2
			// pages, so page 1 is refilled rather than dropped.
			if (getTotalPages() <= currentPage + 1) {
				srollLayout.removeView(nextPage);
				pages.add(nextPage);
			} else {
				inflateView(nextPage, currentPage + 1);
			}
		}
	}

	/**
	 * getView receives the cell's current view (null on the first fill), the item or null, and its
	 * index or -1 for an empty cell.
	 */
	public interface PageControllerListener {
		public View getView(View convertView, Program data, int position);
	}
}
