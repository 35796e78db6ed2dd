/*
 * Main tabbed screen of the market app, built around a TabHost whose four tabs get their content
 * lazily from createTabContent. onCreate records the launch intent and sets the static instance,
 * then builds the layout through initContent, findTitleViews and initTabs, and registers the
 * download and login observers. Later intents reach onNewIntent and pick a tab through showTab.
 * onTabChanged keeps currentTabIndex, the title bar and the tab highlighting in step, and the back
 * key walks a fixed chain of overlays before it leaves. Delayed work goes through mainHandler to
 * MainMessageCallback, and static helpers reach this screen through instance.
 */
package com.cyvolio.appmarket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.app.PCConnect.PCConnectUtil;
import com.cyvolio.appmarket.app.UpdateDialog;
import com.cyvolio.appmarket.app.member.login.LoginHelper;
import com.cyvolio.appmarket.app.member.login.LoginStaticUtil;
import com.cyvolio.appmarket.app.pushupdatemessage.PushUpdateMessageHelper;
import com.cyvolio.appmarket.app.tab.classify.ClassifyView;
import com.cyvolio.appmarket.app.tab.download.DefaultTaskHandler;
import com.cyvolio.appmarket.app.tab.download.DownloadActivity;
import com.cyvolio.appmarket.app.tab.homepage.HomepageView;
import com.cyvolio.appmarket.app.tab.homepage.topic.TopicForInstalledDataQueryManager;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.tab.manager.ManagerView;
import com.cyvolio.appmarket.app.tab.manager.ManagerViewHelper;
import com.cyvolio.appmarket.app.tab.tool.ToolPageView;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.query.VersionParams;
import com.cyvolio.appmarket.query.VersionQuery;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener,
		TabHost.TabContentFactory, LoginHelper.LoginCompletedObserver, LoginHelper.LogoutObserver {

	CommonTitleView titleView;
	ManagerView managerView;
	ToolPageView toolPageView;

	public ManagerView getManagerView() {
		return managerView;
	}

	/**
	 * Set in onCreate and cleared in onDestroy; the static helpers selectTab and switchToHomepage
	 * use it without a null check, so they may only run while the activity exists.
	 */
	private static MainActivity instance = null;		

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Maps a logical target to a tab. Cases 2 and 3 both select tab index 2 and differ only in the
	 * argument of message 101 (0 or 1), which MainMessageCallback handles. Case 4 also opens
	 * DownloadActivity with a slide transition. Case 5 selects tab 3, and any other index does
	 * nothing.
	 */
	public static void selectTab(int index) {
		switch (index) {		
		case 0: {// HomePage
			instance.tabHost.setCurrentTab(0);
		}
			break;
		case 1: {// Classify
			instance.tabHost.setCurrentTab(1);
		}
			break;
		case 2: {// Updatable
			instance.tabHost.setCurrentTab(2);
			instance.mainHandler
					.obtainMessage(101, 0).sendToTarget();
		}
			break;
		case 3: {// Uninstall
			instance.tabHost.setCurrentTab(2);
			instance.mainHandler
					.obtainMessage(101, 1).sendToTarget();
		}
			break;
		case 4: {// Download
			instance.tabHost.setCurrentTab(3);
			Intent intent = new Intent(instance, DownloadActivity.class);				
			instance.startActivity(intent);
			instance.overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);									
		}
			break;
		case 5: {// OpenDefaultTab
			instance.tabHost.setCurrentTab(3);
		}
		default:
			break;
		}
	}

	/**
	 * Overlay added to rootLayout by showBootFigure. It is static so it can be cleared in
	 * onDestroy, and onKeyDown only treats it as visible while it is still a child of rootLayout.
	 */
	public static RelativeLayout bootFigureView;

	private HomepageView homepageView;

	/**
	 * Lets onResume report the residue dialog statistic only on the first resume of this instance.
	 */
	private boolean firstResume = true;

	TopicForInstalledDataQueryManager topicQueryManager;

	private ManagerViewHelper managerViewHelper = null;

	private TabHost tabHost = null;

	private TabWidget tabWidget = null;
	/**
	 * Tab tags, tabIcons and tabViews are parallel arrays, so an index means the same tab in all
	 * three and in TabHost order.
	 */
	private static final String tabTags[] = { "HOMEPAGE", "CLASSIFY", "MANAGER",
			"TOOL" };

	private static final int tabIcons[] = { R.drawable.tab_homepage,
			R.drawable.tab_classify, R.drawable.tab_manage, R.drawable.tab_tool };

	public static boolean isActive = false;

	/**
	 * Set when the intent type is application/browseDownloadList. While it is set, initTabs skips
	 * its initial tab selection and onNewIntent skips tab switching.
	 */
	private boolean browseDownloadListRequested = false;

	/**
	 * Indicator views for the four tabs. Entries 2 and 3 also hold the bottom_text badges updated
	 * by setManagerBadge and setDownloadBadge.
	 */
	private View[] tabViews = new View[4];		

	PopupWindow overflowMenuWindow;
	PopupWindow overflowMenuMask;
	/**
	 * MIME type of the last launch or new intent; the tab-selection code reads it and then clears
	 * it to null.
	 */
	private String pendingIntentType; 
	public static boolean isLaunchFromPC = false;
	/**
	 * Updated only by onTabChanged, and read by onPause, onResume, onKeyDown and isHomepageTab.
	 */
	int currentTabIndex = 0;
	
	RelativeLayout rootLayout;

	/**
	 * setContentView must run before findTitleViews looks up views. managerViewHelper is created
	 * before initTabs because initTabs may open the manager tab at once, and its content needs the
	 * helper.
	 */
	private void initContent() {
		setContentView(R.layout.main_activity);
		
		managerViewHelper = new ManagerViewHelper(this);
		
		managerViewHelper.getInstalledApp(); 
		findTitleViews();

		showNetworkTipIfNeeded();

		scheduleDelayedTask();

		// preload
		ClassifyView.preLoadClassifyData();

		XLMarketApplication.setPushProcessRunning(true);
	}

	/**
	 * Seeds the download badge with the current unfinished task count, then registers mainHandler
	 * so later list-size and state changes update it.
	 */
	final void initDownloadObservers() {
		setDownloadBadge(DownloadServiceHelper.getInstance(this)
				.getUnfinishedTaskCount());
		DownloadServiceHelper.getInstance(this).addTaskListSizeChangedObserver(
				mainHandler);
		DownloadServiceHelper.getInstance(this).addTaskStateChangedObserver(
				mainHandler);
	}

	private void findTitleViews() {
		titleView = (CommonTitleView) findViewById(R.id.view_title);	
		rootLayout = (RelativeLayout)findViewById(R.id.root_layout);	
		initTabs();
	}

	/**
	 * Builds four indicators from the same layout, and only tab 0 starts with white text. The
	 * tab-change listener is attached at the very end, so the setCurrentTab calls here do not fire
	 * it, and onTabChanged is called directly instead. onTabChanged dereferences homepageView, so
	 * tab 0's content must already exist when it runs.
	 */
	private void initTabs() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		// create tab indicator
		// tab0
		tabViews[0] = LayoutInflater.from(this).inflate(
				R.layout.indicator_main, null);
		((ImageView) tabViews[0].findViewById(R.id.main_tab_icon))
				.setImageResource(tabIcons[0]);
		TextView textView = (TextView) tabViews[0]
				.findViewById(R.id.main_tab_text);
		textView.setText(getResources().getString(R.string.main_title_homepage));
		textView.setTextColor(Color.WHITE);// default show tab 0;
		tabHost.addTab(tabHost.newTabSpec(tabTags[0]).setIndicator(tabViews[0])
				.setContent(this));

		// tab1
		tabViews[1] = LayoutInflater.from(this).inflate(
				R.layout.indicator_main, null);
		((ImageView) tabViews[1].findViewById(R.id.main_tab_icon))
				.setImageResource(tabIcons[1]);
		((TextView) tabViews[1].findViewById(R.id.main_tab_text))
				.setText(getResources().getString(R.string.main_title_classify));
		tabHost.addTab(tabHost.newTabSpec(tabTags[1]).setIndicator(tabViews[1])
				.setContent(this));

		// tab2
		tabViews[2] = LayoutInflater.from(this).inflate(
				R.layout.indicator_main, null);
		((ImageView) tabViews[2].findViewById(R.id.main_tab_icon))
				.setImageResource(tabIcons[2]);
		((TextView) tabViews[2].findViewById(R.id.main_tab_text))
				.setText(getResources().getString(R.string.main_title_manager));
		tabHost.addTab(tabHost.newTabSpec(tabTags[2]).setIndicator(tabViews[2])
				.setContent(this));

		// tab3
		tabViews[3] = LayoutInflater.from(this).inflate(
				R.layout.indicator_main, null);
		((ImageView) tabViews[3].findViewById(R.id.main_tab_icon))
				.setImageResource(tabIcons[3]);
		((TextView) tabViews[3].findViewById(R.id.main_tab_text))
				.setText(getResources().getString(R.string.main_title_tool));
		tabHost.addTab(tabHost.newTabSpec(tabTags[3]).setIndicator(tabViews[3])
				.setContent(this));

		for (int i = 0; i < tabTags.length; i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.tab_indicator);
		}

		if (!browseDownloadListRequested) {
			// Any type other than the three openTab types falls back to the homepage, and the type
			// is consumed so onNewIntent will not act on it again.
			if (pendingIntentType != null){
				if (pendingIntentType
						.equals("application/openTabHomepage")) {
					tabHost.setCurrentTab(0);
					onTabChanged(tabTags[0]);
				} else if (pendingIntentType
						.equals("application/openTabClassify")) {
					tabHost.setCurrentTab(1);
					onTabChanged(tabTags[1]);
				} else if (pendingIntentType
						.equals("application/openTabManager")) {
					tabHost.setCurrentTab(2);				
					onTabChanged(tabTags[2]);				
				} else {
					tabHost.setCurrentTab(0);
					onTabChanged(tabTags[0]);
				}
				pendingIntentType = null;
			}else{
				tabHost.setCurrentTab(0);
				onTabChanged(tabTags[0]);
			}
		}
		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * With no network, message 0 is sent to a fresh MainRefreshHandler; with a network, nothing is
	 * scheduled.
	 */
	private void showNetworkTipIfNeeded() {
		boolean hasNetwork = NetworkUtil.isNetworkAvailable(this);
		if (!hasNetwork) {
			MainRefreshHandler refreshHandler = new MainRefreshHandler(this);
			refreshHandler.sendEmptyMessage(0);
		}
	}

	final void showToast() {
		CustomToast.makeText(this, getString(R.string.common_msg_network_invalid),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * If the main process is ready, the first press finishes at once. Otherwise a second press
	 * within 2000 ms is needed. Example: with lastBackPressTime 0, a press at t=10000 gives 10000
	 * > 2000 and shows the exit toast. A press at t=11500 gives 1500 and goes to
	 * handleBackWithDownloads. The toast warns instead when downloads are running.
	 */
	private void handleBackPress() {
		if (XLMarketApplication.isMainProcessReady()) {
			finishAndReturnHome();
		} else {
			long currentTime = System.currentTimeMillis();
			long timeBetween = currentTime - lastBackPressTime;
			lastBackPressTime = currentTime;
			if (timeBetween > 2000) {
				if (DownloadServiceHelper.getInstance(this)
						.getRunningTaskCount() > 0) {
					exitToast = CustomToast.makeText(this,
							getString(R.string.common_download_alert_cantquit),
							Toast.LENGTH_SHORT);
				} else {
					exitToast = CustomToast.makeText(this,
							getString(R.string.common_msg_activity_exit),
							Toast.LENGTH_SHORT);
				}
				exitToast.show();
			} else {
				handleBackWithDownloads();
			}
		}
	}

	/**
	 * Finishes only when no download is running; otherwise the task is sent to the background so
	 * running downloads keep going.
	 */
	private void handleBackWithDownloads() {
		if (DownloadServiceHelper.getInstance(this).getRunningTaskCount() == 0) {
			finishAndReturnHome();
		} else {
			moveToBackground();
		}
	}

	UpdateDialog updateDialog;

	/**
	 * A new dialog is built only when none exists or the previous one is no longer showing, so
	 * repeated calls while it is visible show nothing extra.
	 */
	final void showUpdateDialog() {
		if (updateDialog == null || !updateDialog.isShowing()) {

			updateDialog = new UpdateDialog(this);
			updateDialog.show();
		}
	}

	/**
	 * Sends message 0 to a MainSecondHandler after 2000 ms, keeping that work off the startup
	 * path.
	 */
	private void scheduleDelayedTask() {
		MainSecondHandler mainSecondHandler = new MainSecondHandler(this);
		mainSecondHandler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * Sends a version query with default VersionParams, and MainUpdateResponseListener receives
	 * the response.
	 */
	final void startDataCheck() {
		MainUpdateResponseListener listener = new MainUpdateResponseListener(
				this);

		VersionParams params = new VersionParams();
		VersionQuery query = new VersionQuery(params, listener);
		query.execute();
	}

	private void moveToBackground() {
		if (exitToast != null) {
			exitToast.cancel();
		}
		moveTaskToBack(true);
	}

	private Toast exitToast = null;
	/**
	 * Cancels any pending exit toast so it does not outlive the activity, tears down AppManager,
	 * finishes, then runs MainStartupRunnable 50 ms (10 * 5) later on a new main-thread Handler.
	 */
	final void exitApp() {

		if (exitToast != null) {
			exitToast.cancel();
		}
		AppManager.getInstance().destroy();
		finish();
		Handler mHandler = new Handler();
		mHandler.postDelayed(new MainStartupRunnable(this), 10 * 5);
	}

	/**
	 * Paired with unregisterLoginObservers in onDestroy, so each instance registers once and
	 * removes itself before it goes away.
	 */
	private void registerLoginObservers() {
		LoginHelper.getInstance().addLoginCompletedObserver(this);
		LoginHelper.getInstance().addLogoutObserver(this);
	}

	private void unregisterLoginObservers() {
		LoginHelper.getInstance().removeLoginCompletedObserver(this);
		LoginHelper.getInstance().removeLogoutObserver(this);
	}

	// show the boot figure if it has not been shown yet
	final void showBootFigure() {
		// The flag lives in the "MainActivity" preferences file and is written true by
		// saveBootFigureShown when the overlay is dismissed with the back key. The overlay fills
		// rootLayout and shows CommonUtil.getLeftPercent with a percent sign, for example 37
		// becomes "37%". rootLayout must already be found, so this needs initContent to have run.
		SharedPreferences settings = getSharedPreferences("MainActivity", 0);
		boolean hasShowBootFigure = settings.getBoolean("hasShowBootFigure", false);
		if (hasShowBootFigure == false) {
			bootFigureView = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.bootfigure, null);
			bootFigureView.setOnClickListener(new MainRemoveViewClickListener(
					this));
			final TextView percentView = (TextView) bootFigureView
					.findViewById(R.id.text_left_percent);
			int persen = CommonUtil.getLeftPercent();
			percentView.setText(String.valueOf(persen) + "%");
			final Button buttonTab = (Button) bootFigureView
					.findViewById(R.id.self_defined);
			buttonTab.setOnClickListener(new MainRemoveViewTabClickListener(
					this));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			rootLayout.addView(bootFigureView, params);
		}
	}

	/**
	 * Changes the tab only when another one is selected, so the tab-change listener is not
	 * triggered for the homepage it already shows.
	 */
	public static void switchToHomepage() {
		if (instance.tabHost.getCurrentTab() != 0) {
			instance.tabHost.setCurrentTab(0);
		}
	}

	/**
	 * Acts only on a successful event with source 0 or 2, and only source 0 reports the statistic
	 * and shows toasts. An empty nickname falls back to the user id, so user 42 sees "42" followed
	 * by the login_success text. The earn-point toast needs a positive point count and no flag
	 * stored for that user, and it then stores the flag so it is not shown again while the flag
	 * holds.
	 */
	@Override
	public void OnLoginCompleted(int fromWhere, int errorCode,
			boolean autoLogin) {
		CommonUtil.logDebug("login", "event=" + fromWhere + " | errcode:"
				+ errorCode);
		if ((fromWhere == 2 || fromWhere == 0)
				&& errorCode == 0) {
			if (fromWhere == 0) {
				String userId = String.valueOf(LoginHelper.getInstance().getUserId());
				StatEvents.reportLoginSuccess(this, userId);
				
				String nickName = LoginHelper.getInstance().getUserNickName();
				if (nickName == null || nickName.length() == 0) {
					nickName = "" + LoginHelper.getInstance().getUserId();
				}
				String loginTip = nickName + CommonUtil.getString(R.string.login_success);
				CustomToast.makeText(CommonUtil.getContext(),
						loginTip,
						Toast.LENGTH_SHORT).show();

				if (!LoginStaticUtil.hasToastEarnPointToday(LoginHelper.getInstance().getUserId())
						&& LoginStaticUtil.getLoginUserEarnPoint() > 0) {
					CustomToast.showSmileIconToast(CommonUtil.getContext(), 
							CommonUtil.getString(R.string.common_msg_earn)
							+ String.valueOf(LoginStaticUtil
									.getLoginUserEarnPoint()),
							Toast.LENGTH_SHORT);
					LoginStaticUtil.setToastEarnPoint(LoginHelper.getInstance().getUserId());
				}
			}
			LoginStaticUtil.setUserLogin(false);
		}
	}

	@Override
	public void OnLogout(boolean autoLogout) {
	}

	/**
	 * A count of 0 hides the badge; any other value, negative included, is shown as plain text.
	 */
	public void setManagerBadge(int count) {
		if (count == 0) {
			tabViews[2].findViewById(R.id.bottom_text).setVisibility(View.GONE);
		} else {
			TextView view = (TextView) tabViews[2]
					.findViewById(R.id.bottom_text);
			view.setText("" + count);
			view.setVisibility(View.VISIBLE);
		}
	}

	public ManagerViewHelper getManagerViewHelper() {
		return managerViewHelper;
	}
	
	/**
	 * Same rule as setManagerBadge, on tabViews[3], plus a 500 ms pulse from 1.2x to 1.0x around
	 * the badge centre each time a nonzero count is set.
	 */
	public void setDownloadBadge(int count) {
		if (count == 0) {
			tabViews[3].findViewById(R.id.bottom_text).setVisibility(View.GONE);
		} else {
			TextView view = (TextView) tabViews[3]
					.findViewById(R.id.bottom_text);
			view.setText("" + count);
			view.setVisibility(View.VISIBLE);
			ScaleAnimation scaleAnim = new ScaleAnimation(1.2f, 1.0f, 1.2f,
					1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(500);
			view.startAnimation(scaleAnim);
		}
	}

	/**
	 * The homepage and tool views are built once and reused. Classify and manager get a new view
	 * on every call, and the manager view's helper is initialised only after managerView is
	 * assigned. An unknown tag returns null.
	 */
	@Override
	public View createTabContent(String tag) {
		View content = null;
		if (tag.equals(tabTags[0])) {
			if (homepageView == null) {
				homepageView = new HomepageView(this, null);
			}
			content = homepageView;
		} else if (tag.equals(tabTags[1])) {
			content = new ClassifyView(this, null);
		} else if (tag.equals(tabTags[2])) {
			managerView = new ManagerView(this, managerViewHelper);
			managerViewHelper.initManagerView();
			content = managerView;
		} else if (tag.equals(tabTags[3])) {
			if (toolPageView == null) {
				toolPageView = new ToolPageView(this);
			}
			content = toolPageView;
		}

		return content;
	}

	/**
	 * Builds the bottom overflow menu and wires its entries to their listener classes. Touching
	 * cancel_view closes it, and outside touches are allowed.
	 */
	public PopupWindow createOverflowMenu() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View menu = inflater.inflate(R.layout.main_menu, null);
		PopupWindow pw = new PopupWindow(menu,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setAnimationStyle(R.style.main_menu);		
		
		menu.findViewById(R.id.cancel_view).setOnTouchListener(
				new MainPopupDismissTouchListener(this));
		((TextView) menu.findViewById(R.id.main_menu_settings))
				.setOnClickListener(new MainSettingsClickListener(this));
		((TextView) menu.findViewById(R.id.main_menu_exit))
				.setOnClickListener(new MainMenuActionClickListener(this));
		((TextView) menu.findViewById(R.id.main_menu_feedback))
				.setOnClickListener(new MainFeedbackClickListener(this));
		((TextView) menu.findViewById(R.id.main_menu_about))
				.setOnClickListener(new MainAboutClickListener(this));
		((TextView) menu.findViewById(R.id.main_menu_pcconnect))
				.setOnClickListener(new MainPCConnectClickListener(this));		
		pw.setOutsideTouchable(true);
		return pw;
	}	
	
	/**
	 * Saves the homepage list state before anything else, then clears the top bar and updates the
	 * stored setup time. The rest is left to MainTaskHandler, which gets message 0 after 100 ms.
	 */
	public void finishAndReturnHome() {
		if(homepageView != null && homepageView.getListView() != null) {
			homepageView.getListView().saveStateCache();
		}
		DefaultTaskHandler.clearTopBar();
		PushUpdateMessageHelper.updateLastestSetupTime();
		MainTaskHandler taskHandler = new MainTaskHandler(this);
		taskHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	public boolean isHomepageTab(){
		return currentTabIndex == 0;
	}
	/**
	 * instance is assigned before initContent so static helpers work during setup. mainHandler is
	 * already usable here because field initialisers run before onCreate, and it gets message 105
	 * after 100 ms.
	 */
	@Override
	public void onCreate(Bundle arg0) {
	CommonUtil.logDebug("ab","getcpu:" +CommonUtil.getCpuInfo() +"\ngetCpuType:" + CommonUtil.getCpuType());
		
		CommonUtil.logTrace(CommonUtil.TAG, "MainActivity.onCreate");
		super.onCreate(arg0);

		Intent intent = getIntent();
		if (intent != null) {
			pendingIntentType = intent.getType();
			isLaunchFromPC = intent.getBooleanExtra("isLaunchFromPC", false);
		} 
		
		if ((intent != null) && (intent.getType() != null) && 
				(intent.getType().equals("application/browseDownloadList"))) {
			browseDownloadListRequested = true;
		}
		instance = this;
		initContent();
		MainServiceStartListener serviceStartListener = new MainServiceStartListener(this);
		DownloadServiceHelper.getInstance(this)
				.addServiceStartFinishObserver(serviceStartListener);		
		registerLoginObservers();	
		mainHandler.sendEmptyMessageDelayed(
				105, 
				100);			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Gives the options menu an entry so that it opens. The item itself never appears, because
		// onMenuOpened returns false and shows the popup menu instead.
		menu.add(R.string.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Clears the static references so instance and bootFigureView do not point at this destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		ThumbnailManager.getInstance().release();
		instance = null;
		bootFigureView = null;
		unregisterLoginObservers();
		super.onDestroy();
	}

	/**
	 * The back key closes the first thing that applies, in this order: the boot overlay
	 * (remembered as shown), the overflow menu and its mask, the homepage overflow menu, a
	 * title-bar popup, then any non-home tab. Only on the homepage with nothing open does it exit:
	 * through handleBackPress when PCConnectUtil reports a nonzero state, otherwise to the
	 * background. The key counts as handled unless the super call decides otherwise.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bootFigureView != null
					&& (rootLayout.indexOfChild(bootFigureView) != -1)) {
				rootLayout.removeView(bootFigureView);
				saveBootFigureShown(true);
			} else if(overflowMenuWindow != null && overflowMenuWindow.isShowing()) {
				overflowMenuWindow.dismiss();
				overflowMenuMask.dismiss();
			}else if(currentTabIndex == 0 && homepageView.isOverflowMenuShow()) {
				homepageView.hideOverflowMenu();
			}else if(titleView != null && titleView.isPopupShown()) {
				titleView.performBack();
			}else if (tabHost.getCurrentTab() != 0) {
				tabHost.setCurrentTab(0);
			} 	else {
				if (PCConnectUtil.isPCConnecting() != 0) {
					handleBackPress();					
				} else {
					moveToBackground();
					ret = super.onKeyDown(keyCode, event);
				}
			}
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
			titleView.onSearchKeyClick();
		} 
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * The popup and its full-screen mask are created together on first use, then each call toggles
	 * both. The mask is shown first so the menu stacks above it.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		homepageView.hideOverflowMenu();
		if (overflowMenuWindow == null) {
			overflowMenuWindow = createOverflowMenu();
		
		View popupBackView = new View(this);
		
		popupBackView.setOnTouchListener(new MainPopupTouchListener(this));
		overflowMenuMask = new PopupWindow(popupBackView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
		}
		
		if (overflowMenuWindow.isShowing()) {
			overflowMenuWindow.dismiss();
			overflowMenuMask.dismiss();
		} else {
			View v = findViewById(R.id.root_layout);
			overflowMenuMask.showAtLocation(v, Gravity.BOTTOM, 0, 0); 
			overflowMenuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
		
		return false;
	}

	/**
	 * Selects the tab. setCurrentTab calls onTabChanged through the listener only when the tab
	 * changes, so for the current tab it is called here directly.
	 */
	private void showTab(int index) {
		if (tabHost.getCurrentTab() == index) {
			onTabChanged(tabTags[index]);
		} else {
			tabHost.setCurrentTab(index);
		}
	}

	/**
	 * A browseDownloadList intent sets the flag, and the flag is cleared here only while isActive
	 * is true. Otherwise the type picks a tab. The manager type also sends message 101 with
	 * argument 0 at once. browseUninstallList selects tab 2 and sends 101 with argument 1 after
	 * 100 ms. Unknown types go to the homepage.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (intent != null) {
			pendingIntentType = intent.getType();
			CommonUtil.logDebug("notify","mCreateIntentType :" + pendingIntentType);
			isLaunchFromPC = intent.getBooleanExtra("isLaunchFromPC", false);
		}		
		
		if ((intent != null) && (intent.getType() != null) && 
				(intent.getType().equals("application/browseDownloadList"))) {
			browseDownloadListRequested = true;
			DownloadServiceHelper.sShouldSound = true;
 		}
		
		if (browseDownloadListRequested) {	
			if (isActive) {
				browseDownloadListRequested = false;
			}
		} else if (pendingIntentType != null){
			if (pendingIntentType
					.equals("application/openTabHomepage")) {
				showTab(0);
			} else if (pendingIntentType
					.equals("application/openTabClassify")) {
				showTab(1);
			} else if (pendingIntentType
					.equals("application/openTabManager")) {
				showTab(2);
				instance.mainHandler.obtainMessage(101, 0).sendToTarget();
			} else if (pendingIntentType
					.equals("application/browseUninstallList")) {
				tabHost.setCurrentTab(2);
				Message message = mainHandler
						.obtainMessage(
								101, 1);
				mainHandler.sendMessageDelayed(message, 100);
			} else {
				showTab(0);
			}
			pendingIntentType = null;
		}
	}

	/**
	 * The homepage view and the login tips popup are paused only when the homepage tab is current,
	 * mirroring onResume.
	 */
	@Override
	protected void onPause() {
		if(currentTabIndex == 0) {
			homepageView.onPause();	
			LoginStaticUtil.removeLoginTipsPopWindow();
		}	
		
		super.onPause();
	}

	/**
	 * Each resume schedules message 104 after 1000 ms, plus 103 after 2000 ms once per PC launch,
	 * since the flag is then cleared. lastBackPressTime is reset so the first back press after
	 * resuming always shows the exit toast. The push statistic reads the original launch intent
	 * from getIntent, not the latest one passed to onNewIntent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		managerViewHelper.refreshupdatableAppAmount();
		if (managerView != null) {
			managerView.onResume();
		}	
		
		if (isLaunchFromPC) {
			CommonUtil.logDebug("test","Mainactivity get Type data:");
			isLaunchFromPC = false;
			mainHandler.sendEmptyMessageDelayed(
					103, 2000);
		} 	
		
		mainHandler.sendEmptyMessageDelayed(104, 1000);
		
		lastBackPressTime = 0;
		if (currentTabIndex == 3 && toolPageView != null) {
		    toolPageView.refresh();
		} else if (currentTabIndex == 0) {
			homepageView.onResume();
			titleView.freshLeftOperationImage(); 
		}
		
		if (getIntent().getStringExtra("push_msg_type") != null) {
			StatEvents.reportPushMsgClick(this, 
					"push_msg_to_manager_update_by_update", CommonUtil.getString(R.string.main_title_manager));
		}
		
		if(firstResume) {
			StatEvents.reportResidueDialogShow(this);
			firstResume = false;
		}
	}

	private long lastBackPressTime = 0;

	/**
	 * Greys every label with 0xff7D7D7D, closes the menus and pauses the homepage, then records
	 * the new index, sets the title, reports a browse statistic and whites the selected label.
	 * Manager page 0 or a missing managerView reports 320, page 1 reports 300, and other pages
	 * report nothing. Entering the manager tab adds a MainServiceListener observer each time;
	 * leaving to another tab unregisters the manager view's download listener.
	 */
	@Override
	public void onTabChanged(String tabId) {		
		TextView view = null;
		for (int i = 0; i < tabTags.length; i++) { // switch tab text color
			view = (TextView) tabViews[i].findViewById(R.id.main_tab_text);
			view.setTextColor(0xff7D7D7D);
		}
		titleView.hideOverflowMenu();
		homepageView.hideOverflowMenu();
		homepageView.onPause();
		if (tabId.equals(tabTags[0])) {
			currentTabIndex = 0;
			view = (TextView) tabViews[0].findViewById(R.id.main_tab_text);
			titleView.updateTitle(getResources()
					.getString(R.string.main_title_indicator_homepage),
					homepageView);
			titleView.showOverflowMenu();
			StatReporter.getInstance().reportBrowseView(
					100, null);
			if (homepageView != null && homepageView.getListView() != null) {
				homepageView.getListView().AdapterNotify();
			}
			homepageView.onResume();
		} else if (tabId.equals(tabTags[1])) {
			currentTabIndex = 1;
			view = (TextView) tabViews[1].findViewById(R.id.main_tab_text);
			titleView.updateTitle(
					getResources().getString(R.string.main_title_classify),
					titleRecycleListener);

			StatReporter.getInstance()
					.reportBrowseView(200, null);

			StatEvents.reportClickCategoryButton(this);
		} else if (tabId.equals(tabTags[2])) {
			currentTabIndex = 2;
			view = (TextView) tabViews[2].findViewById(R.id.main_tab_text);
			titleView.updateTitle(
					getResources().getString(R.string.main_title_manager),
					titleRecycleListener);
			if (managerView == null) {
				StatReporter.getInstance().reportBrowseView(
						320, null);
			} else {
				switch (managerView.getCurPage()) {
				case 0:
					StatReporter.getInstance().reportBrowseView(
							320, null);
					break;

				case 1:
					StatReporter.getInstance().reportBrowseView(
							300,
							null);
					break;
				}
			}

		} else if (tabId.equals(tabTags[3])) {
			DownloadServiceHelper.sShouldSound = true;
			currentTabIndex = 3;
			view = (TextView) tabViews[3].findViewById(R.id.main_tab_text);
			titleView.updateTitle(
					getResources().getString(R.string.main_title_tool),
					titleRecycleListener);
			toolPageView.refresh();
			StatReporter.getInstance().reportBrowseView(
					1000, null);

		}

		view.setTextColor(Color.WHITE);
		if (tabId.equals(tabTags[2])) {
			MainServiceListener serviceListener = new MainServiceListener(this);
			DownloadServiceHelper.getInstance(this).addServiceStartFinishObserver(serviceListener);
		}else {
			if(managerView != null) {
				managerView.unregisterDownlaodListener();
			}
		}
	}

	/**
	 * Title-bar callback shared by the classify, manager and tool tabs; the homepage passes
	 * homepageView itself.
	 */
	CommonTitleView.CommonTitleRecycle titleRecycleListener = new MainTitleCallback(this);	

	MessageCallback observerCallback = new MainMessageCallback(this);

	/**
	 * Receives the delayed and observer messages (101, 103, 104, 105 and the download updates) and
	 * hands them to observerCallback.
	 */
	WeakMessageHandler mainHandler = new WeakMessageHandler(observerCallback);
	
	/**
	 * Uses commit, which writes synchronously, so the flag is stored before the next
	 * showBootFigure check.
	 */
	final void saveBootFigureShown(boolean isShown) {
		SharedPreferences settings = getSharedPreferences("MainActivity", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("hasShowBootFigure", isShown);
		editor.commit();
	}
}
