/*
 * An Activity that shows a video homepage fetched over the network and adds a search mode on top
 * of it. onCreate shows the loading view and posts MSG_GETDATA to mHandler, whose switch runs
 * queryData. The query callback only stores the result and posts a success or fail message, so
 * every view change happens inside the message switch. Search mode swaps the title and history
 * button for a search input and a suggestion popup, and the popup is refreshed on every text
 * change. The hardware back key is routed through the back button, which first leaves search mode
 * and otherwise finishes the activity.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanHomepageInfo;
import com.cyvolio.appmarket.app.kankanVideo.protocol.QueryKankanHomepageData;
import com.cyvolio.appmarket.app.kankanVideo.protocol.QueryKankanHomepageData$QueryKankanHomePageDataListener;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

public class KankanVideoHomepageActivity extends BaseActivity
{
	/**
	 * Search mode is not stored in a field; it is read from the visibility of the search input
	 * layout, so setSearchInputVisible alone decides the mode.
	 */
	final boolean isSearchInputMode()
	{
		return mSearchInputRL.getVisibility() == View.VISIBLE;
	}
	final void onFinish()
	{		
	    finish();
	    // Called right after finish() so the fade animations replace the default close transition.
	    overridePendingTransition(R.anim.fade_out_activity, R.anim.fade_in_activity_reverse);			
	}
	
	/**
	 * Message codes chain by one: MSG_GETDATA is 1, SUCCESS 2, FAIL 3, POP_KEYBOARD 4 and
	 * SETSEARCHINPUTMODE 5, so they never collide.
	 */
	public final static int MSG_GETDATA = 1;
	public final static int MSG_GETDATA_SUCCESS = MSG_GETDATA + 1;
	public final static int MSG_GETDATA_FAIL = MSG_GETDATA_SUCCESS + 1;
	public final static int MSG_POP_KEYBOARD = MSG_GETDATA_FAIL + 1;
	public final static int MSG_SETSEARCHINPUTMODE = MSG_POP_KEYBOARD + 1;
	MessageCallback mListener = new MessageCallback()
	{		
		@Override
		public void handleMessage(Message msg)
		{			
			switch (msg.what)
			{
			case MSG_GETDATA:
				queryData();
				break;
			case MSG_GETDATA_SUCCESS:
				// The list is filled before the loading view is stopped and the list is shown, so
				// it never appears empty.
				mScrollView.freshView(mHomePageInfo);
				stopLoading();
				mScrollView.setVisibility(View.VISIBLE);
				break;
			case MSG_GETDATA_FAIL:
				showLoadingFail();
				break;
			case MSG_POP_KEYBOARD:
		    	InputMethodManager inputMethodManager = (InputMethodManager) mSearchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		    	// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown,
		    	// so the result depends on the current keyboard state.
		    	inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		    	break;
			case MSG_SETSEARCHINPUTMODE:
				// Posted 300 ms after a keyword search is launched, so the input is closed and
				// cleared only after the other screen starts.
				setSearchInputMode(false);
				break;
			}
		}
	};
	
	WeakMessageHandler mHandler = new WeakMessageHandler(mListener);
	
	final void queryData()
	{		
		new QueryKankanHomepageData(new QueryKankanHomepageData$QueryKankanHomePageDataListener()
		{				
			@Override
			public void OnQueryKankanHomePageDataResponse(int statusCode, KankanHomepageInfo info)
			{
				// Only status 200 with a parsed page counts as success; anything else (a failed
				// parse gives null info) shows the failure view.
				if (statusCode == 200 && info != null)
				{
					// Stored before the message is posted because the SUCCESS case reads
					// mHomePageInfo.
					mHomePageInfo = info;
					mHandler.sendEmptyMessage(MSG_GETDATA_SUCCESS);
				}
				else
					mHandler.sendEmptyMessage(MSG_GETDATA_FAIL);
			}
		}).execute();
	}

	final void setSearchInputMode(boolean isSearch)
	{
		if (isSearch)
		{
			// Entering search mode hides the title, shows the input and toggles the keyboard.
			// performClick then runs the edit text's click listener, which requests focus and
			// opens the popup with an empty key.
			setTitleVisible(false);
			setSearchInputVisible(true);
			InputMethodManager inputMethodManager = (InputMethodManager) mSearchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			mSearchEditText.setText("");
			mSearchEditText.performClick();
		}
		else
		{
			// Leaving search mode clears the text, hides the popup and hides the keyboard, in the
			// reverse order of entering it.
			setTitleVisible(true);
			setSearchInputVisible(false);
			mSearchEditText.setText("");
			hidePopWindow();
			dismissSoftKeyborad();
		}
	}
	
	private ListView mSearchAssociationListView;
	private PopupWindow mSearchAssociationPopupWindow;
	private TextView mTitleText;
	private Button mHistoryBtn;
	private Button mSearchBtn;
	private RelativeLayout mLoadingRL;
	private FlushDataView mLoadingView;
	private RelativeLayout mLoadingFailView;
	KankanHomepageListView mScrollView;
	KankanSearchAssociationAdapter mAdapter;
	ImageButton mSearchDeleteBtn;
	EditText mSearchEditText;
	private View mSearchInputRL;
	private Button mBackBtn;
	KankanHomepageInfo mHomePageInfo;
	/**
	 * True while the fail layout is inflated inside mLoadingFailView. addLoadingFailView sets it
	 * and hideLoadingFail resets it.
	 */
	private boolean isLoadingFailViewAdd = false;
	private Button mLoadingRetryBtn;

	/**
	 * Inflates the fail layout only once per failure. Its retry button hides the layout, shows
	 * loading and posts MSG_GETDATA, so a retry takes the same path as onCreate.
	 */
	private void addLoadingFailView()
	{
		if (!isLoadingFailViewAdd)
		{
			LayoutInflater mInflater = LayoutInflater.from(this);
			RelativeLayout loadingFailRL = (RelativeLayout) mInflater.inflate(R.layout.view_loadingfail_layout, null);
			mLoadingRetryBtn = (Button) loadingFailRL.findViewById(R.id.loadingfail_reload_btn);
			mLoadingRetryBtn.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					hideLoadingFail();
					showLoading();
					mHandler.sendEmptyMessageDelayed(MSG_GETDATA, 0);
				}
			});
			TextView loadingFailTipET = (TextView) loadingFailRL.findViewById(R.id.loadingfail_text);			
			loadingFailTipET.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tip_net_work, 0, 0);
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			mLoadingFailView.addView(loadingFailRL, param);
			
			isLoadingFailViewAdd = true;
		}
	}
	
	private void removeLoadingFailView()
	{
		if (isLoadingFailViewAdd)
		{
			// Only empties the container; the flag is reset by hideLoadingFail.
			mLoadingFailView.removeAllViews();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initUI();
        showLoading();
        // A zero delay still queues the query through the handler, after initUI and showLoading
        // have finished.
        mHandler.sendEmptyMessageDelayed(MSG_GETDATA, 0);
    }
    
    @Override
    protected void onDestroy()
    {
    	// The list is released before super.onDestroy.
    	mScrollView.onDestory();
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the down action of the back key is consumed here. It goes through the back button,
        // so the key and the on-screen button behave the same.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
        {   
        	mBackBtn.performClick();
        	return true;
        }
            
        return super.onKeyDown(keyCode, event);
    }

    public void dismissSoftKeyborad()
    {  	
    	// Without a focused view there is no window token to hide the keyboard from, so nothing is
    	// done.
    	if(getCurrentFocus()!=null)
    		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	
    }
    
    final void showPopWindow(String searchKey)
    {
        // The popup and mAdapter are created together in initPopWindow, so a non-null popup means
        // a non-null adapter. hidePopWindow relies on this.
        if (mSearchAssociationPopupWindow == null)
        {
        	initPopWindow();
        }
		mAdapter.updateData(searchKey);
		// The popup is anchored below the back button.
		mSearchAssociationPopupWindow.showAsDropDown(mBackBtn);
    }
    
    private void hidePopWindow()
    {
    	if (mSearchAssociationPopupWindow != null)
    	{
    		mAdapter.clear();
			mSearchAssociationPopupWindow.dismiss();
    	}
    }
    
    private void initPopWindow()
    {
        if (mSearchAssociationPopupWindow == null)
        {
    		LayoutInflater lay = LayoutInflater.from(this);
    		View v = lay.inflate(R.layout.kankan_search_association_layout, null);
    		mSearchAssociationListView = (ListView) v.findViewById(R.id.kankansearchassociation_listview);
    		mAdapter = new KankanSearchAssociationAdapter(this);
    		
    		mSearchAssociationListView.setAdapter(mAdapter);
			// A full-size popup that still works with the keyboard: INPUT_METHOD_NEEDED keeps the
			// keyboard usable, and ADJUST_RESIZE shrinks the window for it.
			mSearchAssociationPopupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);		
			mSearchAssociationPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			mSearchAssociationPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private void initUI()
    {
    	setContentView(R.layout.kakan_homepage_layout);

    	mBackBtn = (Button) findViewById(R.id.kankan_homepage_goback_btn);
    	mBackBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (isSearchInputMode())
				{
					setSearchInputMode(false);
				}
				else
				{
					onFinish();
				}
			}
		});
    	mTitleText = (TextView) findViewById(R.id.kankan_homepage_title);
    	mHistoryBtn = (Button) findViewById(R.id.kankan_homepage_history_btn);
    	mHistoryBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				KankanUtil.swapToKankan(KankanVideoHomepageActivity.this, 0, null);
			}
		});
    	mSearchBtn = (Button) findViewById(R.id.kankan_homepage_search_btn);
    	mSearchBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// In search mode, a non-empty keyword is passed to swapToKankan with 1, and an
				// empty one only shows a toast. Outside search mode, search mode is entered only
				// if isInstallKankan is true; otherwise swapToKankan gets 1 and an empty string.
				if (isSearchInputMode())
    			{
					String keyword = mSearchEditText.getText().toString();
					if (keyword.length() > 0)
					{
						KankanUtil.swapToKankan(KankanVideoHomepageActivity.this, 1, keyword);
						mHandler.sendEmptyMessageDelayed(MSG_SETSEARCHINPUTMODE, 300);
					}
					else
						CustomToast.makeText(KankanVideoHomepageActivity.this, CommonUtil.getString(R.string.app_kankan_search_string_null), android.widget.Toast.LENGTH_SHORT).show();
    			}
				else
				{
					boolean isInstallKankan = KankanUtil.isInstallKankan(KankanVideoHomepageActivity.this);
					if (isInstallKankan)
						setSearchInputMode(true);
					else
					{
						KankanUtil.swapToKankan(KankanVideoHomepageActivity.this, 1, "");					
					}
				}
			}
		});
    	mSearchInputRL = (View) findViewById(R.id.kankan_homepage_searchinput_layout);
    	mSearchDeleteBtn = (ImageButton) mSearchInputRL.findViewById(R.id.kankan_homepage_search_delete);
    	// Clears the input and hides the delete button itself; the text watcher would also hide it
    	// when the text becomes empty.
    	mSearchDeleteBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mSearchEditText.setText("");
				mSearchDeleteBtn.setVisibility(View.GONE);
			}
		});
    	mSearchEditText = (EditText) mSearchInputRL.findViewById(R.id.kankan_homepage_search_edittext);
    	// Each tap focuses the field and reopens the popup with an empty key.
    	mSearchEditText.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
		    	mSearchEditText.requestFocus();
				showPopWindow("");
			}
		});
    	
    	mScrollView = (KankanHomepageListView) findViewById(R.id.kankan_homepage_scrollview);
    	
    	mLoadingRL = (RelativeLayout) findViewById(R.id.kankan_homepage_loadingview_layout);
    	mLoadingView = (FlushDataView) findViewById(R.id.kankan_homepage_loadingview);
    	mLoadingFailView = (RelativeLayout) findViewById(R.id.kankan_homepage_loadingfailview_layout);
    }

    /**
     * Sets the text, then clicks search. In search mode a non-empty text launches the search;
     * outside it, the click enters search mode, which clears the text again.
     */
    public void updateSearchEditText(String searchText)
    {
    	mSearchEditText.setText(searchText);
    	mSearchBtn.performClick();
    }
    
    public void showLoading()
    {
    	// Visibility is changed only when it differs, so repeated calls just restart the loading
    	// animation.
    	if (mLoadingRL.getVisibility() != View.VISIBLE)
    		mLoadingRL.setVisibility(View.VISIBLE);
    	mLoadingView.showLoading();
    }
    
    final void stopLoading()
    {
    	mLoadingView.stopLoading();
    	if (mLoadingRL.getVisibility() != View.GONE)
    		mLoadingRL.setVisibility(View.GONE);
    }
    
    final void showLoadingFail()
    {
    	// Inflates the fail layout on first use, then shows its container.
    	if (!isLoadingFailViewAdd)
    		addLoadingFailView();
    	if (mLoadingFailView.getVisibility() != View.VISIBLE)
    		mLoadingFailView.setVisibility(View.VISIBLE);
    }
    
    final void hideLoadingFail()
    {
    	// Hides the container and drops the inflated layout, so the next failure inflates a fresh
    	// one through addLoadingFailView.
    	if (isLoadingFailViewAdd && mLoadingFailView.getVisibility() != View.GONE)
    	{
        	mLoadingFailView.setVisibility(View.GONE);
        	removeLoadingFailView();
        	isLoadingFailViewAdd = false;
    	}
    }

    private void setSearchInputVisible(boolean visible)
    {
    	if (visible)
    		mSearchInputRL.setVisibility(View.VISIBLE);
    	else
    		mSearchInputRL.setVisibility(View.GONE);
    }
    
    private void setTitleVisible(boolean visible)
    {
    	if (visible)
    	{
        	mTitleText.setVisibility(View.VISIBLE);
        	mHistoryBtn.setVisibility(View.VISIBLE);
    	}
    	else
    	{
        	mTitleText.setVisibility(View.GONE);
        	mHistoryBtn.setVisibility(View.GONE);    		
    	}
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
		// The list is resumed only if initUI has assigned it.
		if (mScrollView != null)
			mScrollView.onResume();
    	// The listener is registered on each onResume call.
    	mSearchEditText.addTextChangedListener(new TextWatcher()
		{			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count)
			{
				// Each change shows the delete button for non-empty text. Empty text hides the
				// button and clears the adapter, if it exists yet. The popup is then shown with
				// the current text either way, so deleting every character still leaves the popup
				// open with no key.
				if (text.length() > 0)
					mSearchDeleteBtn.setVisibility(View.VISIBLE);
				else
	    		{
					mSearchDeleteBtn.setVisibility(View.GONE);
					if (mAdapter != null)
					{
						mAdapter.clear();
					}
	    		}
				showPopWindow(text.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
    }
    
	@Override
	protected void onPause()
	{
		// The list is paused before super.onPause, the mirror of onResume.
		if (mScrollView != null)
			mScrollView.onPause();
		super.onPause();
	}
}
