/*
 * Title bar that swaps between a title row and a search row. Tapping the search key hides the
 * title row, shows and focuses the search input, and 10 ms later toggles the soft keyboard and
 * opens a drop-down list popup. While that list exists, each text change switches it between the
 * history adapter (empty text) and the match adapter (non-empty text). Submitting a non-blank
 * query records history, reports a stat event and starts SearchActivity with the text under
 * "searchKey", then dismisses the popup and keyboard and restores the title row. The host passed
 * to updateTitle decides whether the back and edit buttons show and receives their clicks.
 */
package com.cyvolio.appmarket.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.member.login.LoginStaticUtil;
import com.cyvolio.appmarket.app.search.HistoryHelper;
import com.cyvolio.appmarket.app.search.SearchActivity;
import com.cyvolio.appmarket.app.search.SearchHistoryAdapter;
import com.cyvolio.appmarket.app.search.SearchMatchAdapter;
import com.cyvolio.appmarket.app.search.Searcher;
import com.cyvolio.appmarket.app.tab.homepage.HomepageView;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.stat.StatEvents;

/**
 * 公用的暂时控件 不止一个界面使用
 */
public class CommonTitleView extends FrameLayout implements Searcher {

	/**
	 * Host set by updateTitle; may be null. Several listeners compare its class exactly, not with
	 * instanceof, so subclasses of the named classes are not matched.
	 */
	CommonTitleRecycle mRecyle;
	/**
	 * Values passed to onEditBackButtonClick and stored as mEdit's tag to track which value the
	 * next edit click reports.
	 */
	public static final int EDIT_BUTTON_STATE_NORMAL = 0;
	public static final int EDIT_BUTTON_STATE_EDIT = 1;
	
	private TextView mTitle;
	private Button mBack;
	Button mEdit;
	private Button mMenu;
	private ImageView mLeftTextView;
	ViewGroup mTitleBar;
	ViewGroup mSearchBar;
	EditText mCondition;
	Button mSearch;
	ImageButton mClearCondition;
	
	SearchHistoryAdapter mHistoryAdapter;
	SearchMatchAdapter mMatchAdapter;
	
	Button mBackSearch;
	private PopupWindow mPopup;
	private Button mPopSearch;
	ListView mPopList;
	
	boolean mSoftKeyboardFlag = false;
	private LayoutInflater mInflater;
	
	/**
	 * Handled 10 ms after the search row is shown and focused: toggles the soft keyboard and then
	 * opens the popup.
	 */
	MessageCallback mPopupMessageListener; 
	
	/**
	 * Defaults to this view; setmSearcher lets another Searcher receive the performSearch calls
	 * made by doSearch.
	 */
	private Searcher mSearcher = this;
	
	public CommonTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CommonTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CommonTitleView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Hides the keyboard and popup and restores the title row before starting SearchActivity with
	 * the key; the cast requires an Activity context, otherwise ClassCastException. No history is
	 * written here.
	 */
	public void performSearch(String key) {
		// 启动Search Activity, 显示搜索结果
		Intent sr = new Intent(getContext(), SearchActivity.class);
		sr.putExtra("searchKey", key);
		dismissSoftKeyborad();
		dismissPopup();
		resetTitle();
		getContext().startActivity(sr);
		((Activity) getContext()).overridePendingTransition(
				R.anim.open_next_in, R.anim.open_next_out);
	}
	
	/**
	 * The search runs through mSearcher first, then the key goes to HistoryHelper.putHistory, so a
	 * replacement Searcher still gets the history entry.
	 */
	public void doSearch(String key)
	{
		mSearcher.performSearch(key);
		HistoryHelper.putHistory(getContext(), key);
	}
	
	/**
	 * Called by all three constructors; every id looked up here must exist in the inflated layout,
	 * or the listener setup below throws NullPointerException.
	 */
	private void initView(){
		mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.common_title_view, this);
		mSearchBar = (ViewGroup) findViewById(R.id.searchbar);
		mTitleBar = (ViewGroup) findViewById(R.id.titlebar);
		mTitleBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mRecyle != null && mRecyle.getClass().equals(HomepageView.class)){
					((HomepageView)mRecyle).hideOverflowMenu();
				}
			}
		});
		mPopSearch = (Button) mTitleBar.findViewById(R.id.searchKey);
		mBackSearch = (Button) mSearchBar.findViewById(R.id.backSearch);
		mCondition = (EditText) mSearchBar.findViewById(R.id.searchCondition);
		mSearch = (Button) mSearchBar.findViewById(R.id.searchDo);
		mClearCondition = (ImageButton) mSearchBar.findViewById(R.id.searchClear);
		mTitle = (TextView) mTitleBar.findViewById(R.id.textView1);
		mBack = (Button) mTitleBar.findViewById(R.id.back);
		mEdit = (Button) mTitleBar.findViewById(R.id.operation);
		mMenu = (Button) mTitleBar.findViewById(R.id.menu);
		mMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only for a host whose class is exactly HomepageView or AppDetailActivity: sends
				// mode 0 to the host, sets the login flag to true, then re-evaluates the login tip
				// anchored on this button.
				if(mRecyle!=null && (mRecyle.getClass().equals(HomepageView.class)||mRecyle.getClass().equals(AppDetailActivity.class))) {
					mRecyle.onEditBackButtonClick(0);
					LoginStaticUtil.setUserLogin(true);
					freshLeftOperationImage();
				}
			}
		});
		mLeftTextView = (ImageView) mTitleBar.findViewById(R.id.leftTextView);
		
		mPopupMessageListener = new MessageCallback(){
			@Override
			public void handleMessage(Message msg) {
				InputMethodManager imm = (InputMethodManager) mCondition.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// HIDE_NOT_ALWAYS with toggleSoftInput toggles, so a keyboard that is already open
				// gets closed instead.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				showPopup();
			}
		};

		mPopSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mRecyle != null && mRecyle.getClass().equals(HomepageView.class)){
					((HomepageView)mRecyle).hideOverflowMenu();
				}
				// The search row is shown and focused before the delayed message fires, so
				// showPopup anchors below a visible search bar.
				mSearchBar.setVisibility(VISIBLE);
				mTitleBar.setVisibility(GONE);
				mCondition.requestFocus();
				
				// 延迟弹出软键盘和下拉列表
				new WeakMessageHandler(mPopupMessageListener).sendEmptyMessageDelayed(0, 10);
			}
		});

		mBackSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				dismissSoftKeyborad();
				resetTitle();
			}
		});

		// 记录是否打开软键盘
		mCondition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSoftKeyboardFlag = true;
			}
		});

		// 监听输入框的内容并更新下拉列表
		mCondition.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When ListView is not visible, then don't process
				if (mPopList == null) return;

				// The clear button follows the raw text, so whitespace-only input still shows it.
				if(s.toString().equals("")){
					mClearCondition.setVisibility(View.GONE);
				}
				else{
					mClearCondition.setVisibility(View.VISIBLE);
				}
					
				// Empty text swaps in history, refreshed first, unless it is already showing.
				// Non-empty text creates the match adapter on first use, swaps it in only when
				// history was showing, and refreshes matches on every change. Example: typing "a"
				// shows matches for "a"; deleting it brings history back.
				if(s.toString().equals("")&&!(mPopList.getAdapter() instanceof SearchHistoryAdapter)){
					mHistoryAdapter.updateData();
					mPopList.setAdapter(mHistoryAdapter);
				}else{
					if (mMatchAdapter == null) {
						mMatchAdapter = new SearchMatchAdapter(getContext(),
								mCondition, mSearch, CommonTitleView.this);
					}
					if(mPopList.getAdapter() instanceof SearchHistoryAdapter){
						mPopList.setAdapter(mMatchAdapter);
					}
					mMatchAdapter.updateData(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// 事件 返回，监听搜索键
		mCondition.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Back is handled on key up and search on key down, each consumed; other keys
				// return false and reach the editor.
				if(KeyEvent.KEYCODE_BACK == keyCode 
						&& event.getAction() == KeyEvent.ACTION_UP){
					mBackSearch.performClick();
					result = true;
				}
				else if(KeyEvent.KEYCODE_SEARCH == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					mSearch.performClick();
					result = true;
				}
				return  result;
			}
		});
		
		mCondition.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL covers Enter from a hardware keyboard, which acts on ACTION_DOWN only.
				// Both are consumed; other actions keep the editor's default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)
				{
					if(event == null || event.getAction() == KeyEvent.ACTION_DOWN)
						mSearch.performClick();
					return true;
				}
				return false;
			}
		});

		// 点击搜索按钮或ENTER键处理
		mSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input only shows a toast; otherwise the untrimmed text
				// is the key. This path does not go through mSearcher.
				if (mCondition.getText().toString().trim().equals("")) {
					CustomToast.makeText(getContext(),CommonUtil.getString(R.string.search_null_text),Toast.LENGTH_LONG).show();
				} else {
					String key = mCondition.getText().toString();
					
					StatEvents.reportClickDoSearch(getContext(),key);
					
					HistoryHelper.putHistory(getContext(), key);
					
					Intent sr = new Intent(getContext(), SearchActivity.class);
					sr.putExtra("searchKey", key);
					
					// resetTitle clears the input, which is why the key is read above before this
					// sequence.
					dismissPopup();
					dismissSoftKeyborad();
					resetTitle();
					getContext().startActivity(sr);
					((Activity) getContext()).overridePendingTransition(
							R.anim.open_next_in, R.anim.open_next_out);
				}
			}
		});
		
		mClearCondition.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mClearCondition.setVisibility(View.GONE);
				mCondition.getText().clear();
			}
		});

		// Handles text already present at inflation; empty text leaves the clear button as the
		// layout sets it.
		if(mCondition.getText().toString().length() > 0){
			mClearCondition.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A null host shows the left image and hides back and edit. Otherwise showBackButton picks
	 * between the back button and the left image, and showEditBackButton shows or hides edit. A
	 * null title keeps the current text.
	 */
	public void updateTitle(String t,CommonTitleRecycle viewR) {
		mRecyle = viewR;
		// Runs after mRecyle is assigned, so the login tip decision uses the new host.
		freshLeftOperationImage();
		if(t != null) {
			updateTitle(t);
		}
		if (viewR == null) {
			mLeftTextView.setVisibility(View.VISIBLE);
			mBack.setVisibility(View.GONE);
			mEdit.setVisibility(View.GONE);
		} else {
			if(viewR.showBackButton()) {
				mLeftTextView.setVisibility(View.GONE);
				mBack.setVisibility(View.VISIBLE);
				mBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads mRecyle at click time, so a later updateTitle redirects this
						// listener.
						mRecyle.onBackButtonClick();
					}
				});
			}
			else {
				mBack.setVisibility(View.GONE);
				mLeftTextView.setVisibility(View.VISIBLE);
			}
			if(viewR.showEditBackButton()) {
				mEdit.setVisibility(View.VISIBLE);
				mEdit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null tag (first click) takes the else branch: host gets EDIT, tag
						// becomes NORMAL, background green. The next click sees NORMAL, reports
						// NORMAL, stores EDIT and turns red, so clicks alternate.
						if(v.getTag()!=null&&!v.getTag().equals(EDIT_BUTTON_STATE_EDIT)){
							mRecyle.onEditBackButtonClick(EDIT_BUTTON_STATE_NORMAL);
							v.setTag(EDIT_BUTTON_STATE_EDIT);
							mEdit.setBackgroundResource(R.drawable.bg_title_red);
						}else{
							mRecyle.onEditBackButtonClick(EDIT_BUTTON_STATE_EDIT);
							v.setTag(EDIT_BUTTON_STATE_NORMAL);
							mEdit.setBackgroundResource(R.drawable.bg_title_green);
						}
					}
				});
			}
			else
				mEdit.setVisibility(GONE);
		}
	}
	
	/**
	 * Shows the login tip on the menu button only when the host is exactly HomepageView, the user
	 * has never logged in and MainActivity.bootFigureView is null; every other case removes it.
	 */
	public void freshLeftOperationImage(){
		
		if(mRecyle!=null && mRecyle.getClass().equals(HomepageView.class)){
			if(LoginStaticUtil.getIsUserNeverLogin() && MainActivity.bootFigureView == null){
				LoginStaticUtil.showLoginTipsPopWindow(mMenu);
			}else{
				LoginStaticUtil.removeLoginTipsPopWindow();
			}
		}else{
			LoginStaticUtil.removeLoginTipsPopWindow();
		}
	}

	/**
	 * From the title row this repeats the search-key tap without hiding the homepage overflow
	 * menu. With the search row already up it only refocuses the input. If neither row is visible
	 * nothing happens.
	 */
	public void onSearchKeyClick(){
		if(mTitleBar.getVisibility() == View.VISIBLE){
			mSearchBar.setVisibility(VISIBLE);
			mTitleBar.setVisibility(GONE);
			mCondition.requestFocus();
				new WeakMessageHandler(mPopupMessageListener).sendEmptyMessageDelayed(0, 10);
		} else if (mSearchBar.getVisibility() == View.VISIBLE) {
			mCondition.requestFocus();
		}
	}
	
	/**
	 * Same path as the search row's back button: dismiss the popup, hide the keyboard, restore the
	 * title row and clear the input.
	 */
	public void performBack()
	{
		mBackSearch.performClick();
	}
	
	/**
	 * Uses the focused view's window token; with nothing focused it does nothing. Requires an
	 * Activity context.
	 */
	public void dismissSoftKeyborad(){
		Activity a = (Activity) getContext(); 
		if(a.getCurrentFocus() != null)
		((InputMethodManager)a.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Clearing the text fires the text watcher, which hides the clear button and, once the popup
	 * list exists, swaps history back in.
	 */
	public void resetTitle(){
		if(mSearchBar != null){
			mSearchBar.setVisibility(View.GONE);
		}
		if(mTitleBar != null){
			mTitleBar.setVisibility(View.VISIBLE);
		}
		if(mCondition != null){ // 清空上次搜索的内容
			mCondition.getText().clear();
		}
	}
	
	/**
	 * Syncs tag and background without notifying the host. NORMAL stores EDIT with red, so the
	 * next click reports EDIT; EDIT stores NORMAL with green, so the next click reports NORMAL.
	 * Other values change nothing.
	 */
	public void switchEditBtnMode(int mode){
		if(mode == EDIT_BUTTON_STATE_NORMAL){
			mEdit.setTag(EDIT_BUTTON_STATE_EDIT);
			mEdit.setBackgroundResource(R.drawable.bg_title_red);
		}else if(mode == EDIT_BUTTON_STATE_EDIT){
			mEdit.setTag(EDIT_BUTTON_STATE_NORMAL);
			mEdit.setBackgroundResource(R.drawable.bg_title_green);
		}
	}
	
	/**
	 * Installs the same alternating listener as updateTitle without consulting showEditBackButton;
	 * mRecyle must be set before the button is clicked.
	 */
	public void showEditBtn(){
		mEdit.setVisibility(View.VISIBLE);
		mEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getTag()!=null&&!v.getTag().equals(EDIT_BUTTON_STATE_EDIT)){
					mRecyle.onEditBackButtonClick(EDIT_BUTTON_STATE_NORMAL);
					v.setTag(EDIT_BUTTON_STATE_EDIT);
					mEdit.setBackgroundResource(R.drawable.bg_title_red);
				}else{
					mRecyle.onEditBackButtonClick(EDIT_BUTTON_STATE_EDIT);
					v.setTag(EDIT_BUTTON_STATE_NORMAL);
					mEdit.setBackgroundResource(R.drawable.bg_title_green);
				}
			}
		});
	}
	
	public void hideEditBtn(){
		mEdit.setVisibility(View.GONE);
	}
	
	/**
	 * INVISIBLE keeps the button's space in the layout, unlike GONE.
	 */
	public void hideSearchButton(){
		mPopSearch.setVisibility(INVISIBLE);
	}
	
	public void enableEditBtn(boolean b){
		mEdit.setEnabled(b);
	}
	
	public void showOverflowMenu(){
		if(mMenu.getVisibility()!=View.VISIBLE){
			mMenu.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideOverflowMenu(){
		if(mMenu.getVisibility()!=View.GONE){
			mMenu.setVisibility(View.GONE);
		}
	}
	
	private void updateTitle(String title){
		if(mTitle != null){
			mTitle.setText(title);
		}
	}

	/**
	 * Sets the clear button from the current text length; does nothing before both views are
	 * bound.
	 */
	public void updateClearBtn(){
		if (null != mCondition && null != mClearCondition) {
			if (mCondition.getText().toString().length() > 0) {
				mClearCondition.setVisibility(View.VISIBLE);
			}
			else {
				mClearCondition.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the popup once and reuses it. Tapping the mask acts as the search row's back button.
	 * The list starts with history and spans the display width and full height, with input method
	 * mode NEEDED and ADJUST_RESIZE. Each later show refreshes history and anchors below the
	 * search bar; a popup already showing is left alone.
	 */
	public void showPopup() {
		if (mPopup == null) {
			View v = mInflater.inflate(R.layout.pop_list_view, null);
			v.findViewById(R.id.pop_mask).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mBackSearch.performClick();
				}
			});
			// Assigning mPopList activates the text watcher, which returns early while it is null.
			mPopList = (ListView) v.findViewById(R.id.pop_list_view);
			mHistoryAdapter = new SearchHistoryAdapter(getContext(), mCondition,
					mSearch, this);
			mPopList.setAdapter(mHistoryAdapter);
			int[] loc = new int[2];
			mCondition.getLocationInWindow(loc);

			DisplayMetrics dm = getContext().getApplicationContext().getResources()
					.getDisplayMetrics();
			int w = dm.widthPixels;
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			mPopList.setLayoutParams(p);

			mPopup = new PopupWindow(v, w, LayoutParams.FILL_PARENT);
			mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		if(!mPopup.isShowing()){
			mHistoryAdapter.updateData();
			mPopup.showAsDropDown(mSearchBar);
			mSoftKeyboardFlag = true;
		}
	}

	public void dismissPopup() {
		if (mPopup != null) {
			mPopup.dismiss();
		}
	}
	
	public boolean isPopupShown(){
		return mPopup != null && mPopup.isShowing();
	}
	
	/**
	 * Implemented by the host given to updateTitle: the booleans decide back and edit visibility,
	 * and the click methods receive back taps and edit mode values 0 or 1 (the overflow menu also
	 * sends 0).
	 */
	public interface CommonTitleRecycle {
		boolean showBackButton();
		boolean showEditBackButton();
		void onBackButtonClick();
		void onEditBackButtonClick(int mode);
	}

	
	public Button getEditBtn() {
		return mEdit;
	}

	public Button getMenu() {
		return mMenu;
	}

	
	@Override
	protected void finalize() throws Throwable {
		mRecyle = null;
		super.finalize();
	}

	public Searcher getmSearcher() {
		return mSearcher;
	}

	/**
	 * Affects doSearch only; the search button and this view's own performSearch do not consult
	 * it.
	 */
	public void setmSearcher(Searcher mSearcher) {
		this.mSearcher = mSearcher;
	}

}
