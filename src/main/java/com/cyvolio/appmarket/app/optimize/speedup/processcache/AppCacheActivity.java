/*
 * Runs an app cache scan, then shows the results and clears cache either all at once or one app at
 * a time. A ScanAppCacheThread is started in initData and reports through mScanCacheListener:
 * timer callbacks drive the progress bar and scanning text, and completion or stop swaps the
 * rotating scan view for either the size-sorted list or the done view. mClearCacheList,
 * mCanCleanNum and mCanSaveMemory are shared between the listener, the adapter and
 * mCleanCacheHandler. The handler receives message 0 when a one-key clean finishes and message 1
 * when a single package's cache has been cleared.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.OptimizeController;
import com.cyvolio.appmarket.app.optimize.ScanThread.OnScanThreadListener;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileExaminationHomepageActivity;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.SimpleCleanThreadUtil.CleanCacheDoneListener;
import com.cyvolio.appmarket.app.ui.AmazingListView;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppCacheActivity extends BaseActivity {
	private static final String TAG = "AppCacheActivity";
	
	private View mProgressView;//缓存清理扫描View
	private View mCacheListView;//缓存清理列表View
	
	/**
	 * Sent by mCleanCacheDoneListener; the handler's other case, 1, carries a package name in
	 * msg.obj.
	 */
	private static final int ONEKEY_CLEAN_DONE = 0;//一键清理完成
	
	private TextView mCacheTitleText = null;//标题
	private Button mCacheBackBtn = null;//返回按钮
	private Button mCleanOneKey = null;//一键清理按钮
	
	/**
	 * Created and started in initData, then cancelled by the stop button and by handleFinishEvent.
	 */
	ScanAppCacheThread mScanCacheThread = null;
	/**
	 * Holds AppCacheInfo entries from the scan result. It is sorted in place and passed by
	 * reference to the adapter, so the handler's per-package marking also changes what the rows
	 * show.
	 */
	List mClearCacheList = null;//可以清理的列表
	
	ProgressBar mProgressBar = null;
	TextView mScanStateText = null;
	
	private AmazingListView mCacheAmazingListView = null;
	AppCacheAdapter mCacheAmazingAdapter = null;
	
	private boolean mIsFirst = true;//用来标识界面是否是第一次启动
	
	private TextView mCleanDoneText = null;//扫描完成后显示（是否存在缓存）
	private ImageView mCleanDoneImage = null;//扫描完成后显示图片（是否存在缓存）
	
	private ImageView mScanRodarView = null;
	private TextView mCacheListTitle = null;
	
	private Button mStopScanBtn = null;//停止扫描按钮
	
	/*
	 *  可以清理的缓存项数量
	 */
	int mCanCleanNum = 0;
	/**
	 * Sum of getmCacheSize over entries not yet cleaned. Together with mCanCleanNum it is set
	 * after a scan, recomputed after each single-package clean, and read by the one-key toast.
	 */
	long mCanSaveMemory = 0;
	
	/**
	 * Set before the scan is cancelled on exit, so the onStopped callback that the cancel triggers
	 * does not refresh views of a finishing activity.
	 */
	boolean mIsExist = false;
	/**
	 * True once a scan returns at least one entry. refreshClearDoneView uses it to choose between
	 * the "cleaned" and "nothing found" text and image.
	 */
	boolean hasCache = false;
	
	/*
	 * 一键清理按钮是否已经点击
	 */
	boolean mIsClick = false;

	/**
	 * The flag must be set before cancel(). Otherwise onStopped would still refresh the views
	 * while the activity is finishing.
	 */
	final void handleFinishEvent(){
		mIsExist = true;
		
	    if(mScanCacheThread!=null){
	    	mScanCacheThread.cancel();
	    }
	    
	    finish();
	    this.overridePendingTransition(2130968587, 2130968590);
	}
	
	/**
	 * onCompleted and onStopped route a result the same way: a null or empty list goes to the done
	 * view, and a non-empty list sets hasCache and goes to the list view.
	 */
	OnScanThreadListener mScanCacheListener = new OnScanThreadListener(){

		@Override
		public void onCompleted(Object arg1) {//用来展示显示列表
			ScanAppCacheThread.QueryCacheResult result = (ScanAppCacheThread.QueryCacheResult)arg1;
			if(arg1!=null){
				mClearCacheList = result.mCacheList;
				if(mClearCacheList==null||mClearCacheList.size()<1){
					refreshClearDoneView();
				}else{
					hasCache = true;
					refreshCacheListView();
				}
			}else{
				refreshClearDoneView();
			}
			
		}

		@Override
		public void onFindTarget(Object arg0) {
		}

		@Override
		public void onFindTargetByTimer(Object arg1) {//timer展示
			// If the target is null, an empty name is appended, so only the "scanning" prefix is
			// shown.
			ScanAppCacheThread.QueryCacheTarget cacheQueryTarget = (ScanAppCacheThread.QueryCacheTarget)arg1;
			String appName = "";
			if(cacheQueryTarget!=null){
				appName = cacheQueryTarget.mAppName;
			}
			mScanStateText.setText(getString(R.string.iexamination_cacheclean_scanning).concat(appName));
		}

		@Override
		public void onProgressByTimer(int arg1) {
			CommonUtil.log(TAG, "onProgressByTimer...."+arg1);
			// The timer's value goes directly to the bar, so it must already be in the bar's
			// range.
			mProgressBar.setProgress(arg1);
		}

		@Override
		public void onStopped(Object arg1) {//用来展示显示列表
			CommonUtil.log(TAG, "onStopped()....");
			// Skipped after handleFinishEvent, whose cancel() is what triggers this callback on
			// exit.
			if(!mIsExist){
				if(arg1!=null&&arg1 instanceof ScanAppCacheThread.QueryCacheResult){
					ScanAppCacheThread.QueryCacheResult result = (ScanAppCacheThread.QueryCacheResult)arg1;
					mClearCacheList = result.mCacheList;
					if(mClearCacheList==null||mClearCacheList.size()<1){
						refreshClearDoneView();
					}else{
						hasCache = true;
						refreshCacheListView();
					}
				}else{
					refreshClearDoneView();
				}
			}
		}
		
	};
	
	/*
	 * 扫描结束刷新View
	 */
	final void refreshCacheListView(){
		//将扫描View隐藏
		mScanRodarView.clearAnimation();
		mProgressView.setVisibility(View.GONE);
		
		// The sort runs before setListData so the rows appear largest first. With sizes 100, 300
		// and 200, the comparator orders them 300, 200, 100. mCacheListView stays visible here;
		// only the progress view is hidden.
		Collections.sort(mClearCacheList, mCacheSizeComparator);
		mCacheAmazingAdapter.setListData(mClearCacheList);
		
		// For entries of 300, 200 and 100, this gives mCanCleanNum 3 and mCanSaveMemory 600, which
		// also seed the one-key toast.
		long mTotalCacheSize = 0;
		if(mClearCacheList!=null){
			for(Object obj:mClearCacheList){
				AppCacheInfo info = (AppCacheInfo)obj;
				mTotalCacheSize = mTotalCacheSize + info.getmCacheSize();
			}
		}
		mCanCleanNum = mClearCacheList.size();
		mCanSaveMemory = mTotalCacheSize;
		
		refreshStateText(mClearCacheList.size(), mTotalCacheSize);
		
	}
	
	/*
	 * 扫描结束后后，清理完成View
	 */
	final void refreshClearDoneView(){
		//将扫描View和缓存列表View隐藏
		mScanRodarView.clearAnimation();
		mProgressView.setVisibility(View.GONE);
		mCacheListView.setVisibility(View.GONE);
		
		// After a clean, hasCache is already true, so this branch shows the cleaned state rather
		// than the empty one.
		if(hasCache){
			mCleanDoneText.setText(getString(R.string.iexamination_cacheclean_cleaning_ed));
			mCleanDoneImage.setImageResource(R.drawable.optimize_acc_cacheclean_ed);
		}else{
			mCleanDoneText.setText(getString(R.string.iexamination_cacheclean_cleaning_non));
			mCleanDoneImage.setImageResource(R.drawable.optimize_acc_cacheclean_non);
		}
		
	}
	
	/**
	 * Starts the rotation that both refresh methods clear when the scan ends.
	 */
	private void refreshScannningView(){
		Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.optimize_rotate);
		mScanRodarView.startAnimation(rotateAnim);
	}

	
	
	//重新更新状态栏文字的显示
	final void refreshStateText(int num,long cacheStorage)
	{
		mCleanOneKey.setText(String.format(getString(R.string.optimize_btn_clear_selectedcache), num));
		String cacheSize = CommonUtil.formatSize(cacheStorage,1);
		// size is the length of the prefix, so the first green span covers exactly the formatted
		// size that follows it. The second span colours the leading count: for num=12 it covers
		// characters 0 to 2.
		String scanResultText = String.format("%d个可清理项，节省", num);
		int size = scanResultText.length();
		SpannableString scanResultString = new SpannableString(scanResultText+cacheSize+"空间");
		scanResultString.setSpan(new ForegroundColorSpan(0xFF1EA600), size, size+cacheSize.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		scanResultString.setSpan(new ForegroundColorSpan(0xFF1EA600), 0, String.valueOf(num).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mCacheListTitle.setText(scanResultString);
	}

	/**
	 * context is cast to Activity for the transition, so the caller must pass an Activity.
	 */
	public static void showProcessManagerView(Context context){
		Intent intent = new Intent(context, AppCacheActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(2130968589, 2130968588);
	}
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		// Also cancels the scan and applies the exit transition, which the default back handling
		// does not do.
		handleFinishEvent();
    }
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The scan starts before the layout is inflated.
		initData();
		initUI();
	}
	
	public void initData(){
		//缓存清理线程调用执行
		mScanCacheThread = new ScanAppCacheThread(this,mScanCacheListener);
		// Gives the scan thread a way to post messages to mCleanCacheHandler.
		mScanCacheThread.setCleanHandler(mCleanCacheHandler);
		mScanCacheThread.execute();
		
		mIsFirst = true;
		
	}

	public void initUI(){
		setContentView(R.layout.optimize_acc_processmanager);
		
		mCacheTitleText = (TextView)this.findViewById(R.id.top_header_title_id);
		mCacheTitleText.setText(getString(R.string.optimize_title_cache));//初始化标题
		
		mCacheBackBtn = (Button)this.findViewById(R.id.top_header_left_btn_id);
		
		mCacheBackBtn.setOnClickListener(new OnClickListener() {//返回按钮监听
			
			@Override
			public void onClick(View arg0) {	
				handleFinishEvent();	
			}
		});
		
		mCleanOneKey = (Button)this.findViewById(R.id.acc_rightbtn);//一键清理按钮
		
		mCleanOneKey.setOnClickListener(new OnClickListener() {//设置一键清理按钮监听
			@Override
			public void onClick(View v) {
				// mIsClick ignores repeat taps for 2000 ms. The Timer clears the flag on its own
				// thread and then cancels itself so its thread ends.
				if(!mIsClick){
					mIsClick = true;
					
					CommonUtil.showProgressDialog(AppCacheActivity.this, getString(R.string.iexamination_cacheclean_cleaning), false);
					SimpleCleanThreadUtil.getInstance().cleanCacheOneKey(mCleanCacheDoneListener);
					
					StatEvents.reportClickOneKeyClean(AppCacheActivity.this,"cache");
					
					final Timer timer = new Timer(); 
					timer.schedule(new TimerTask(){ 
					    @Override 
					    public void run() { 
					    	mIsClick = false;
					    	timer.cancel();
					    } 
					}, 2000);
				}
			}
		});
		
		mProgressView = (View)this.findViewById(R.id.acc_cache_progress_id);
		mCacheListView = (View)this.findViewById(R.id.acc_cache_list);
		
		mProgressBar = (ProgressBar)this.findViewById(R.id.acc_cache_scan_progress);
		mScanStateText = (TextView)this.findViewById(R.id.acc_cache_state_text);
		
		mScanRodarView = (ImageView) findViewById(R.id.acc_scan_roller);
		
		mStopScanBtn = (Button) findViewById(R.id.acc_cache_scan_stop);
		mStopScanBtn.setOnClickListener(new OnClickListener() {/*停止扫描*/
			@Override
			public void onClick(View v) {
				// The scan's partial result then arrives through onStopped.
				mScanCacheThread.cancel();
			}
		});
		
		mCacheAmazingListView = (AmazingListView)this.findViewById(R.id.acc_cache_listview_id);//缓存列表
		mCacheAmazingAdapter = new AppCacheAdapter(this);
		mCacheAmazingListView.setAdapter(mCacheAmazingAdapter);
		
		//缓存可清理项列表头
		mCacheListTitle = (TextView)this.findViewById(R.id.acc_cache_cacheinfo_id);
		
		//扫描完成image
		mCleanDoneImage = (ImageView)this.findViewById(R.id.acc_cache_clean_done_img);
		//扫描完成text
		mCleanDoneText = (TextView)this.findViewById(R.id.acc_cache_clean_done_txt);
		
		refreshScannningView();//开启展示view动画
	}
	
	/**
	 * Orders entries by descending cache size and returns 0 for equal sizes, so the sort keeps
	 * ties in their original order.
	 */
	private Comparator mCacheSizeComparator = new Comparator<AppCacheInfo>(){

		@Override
		public int compare(AppCacheInfo cacheA, AppCacheInfo cacheB) {
			long sizeA = cacheA.getmCacheSize();
			long sizeLeft = cacheB.getmCacheSize();
			return sizeA==sizeLeft?0:(sizeA>sizeLeft?-1:1);
		}
	};
	
	CleanCacheDoneListener mCleanCacheDoneListener = new CleanCacheDoneListener(){

		@Override
		public void onCompleted(boolean isSuccess) {
			// Posting to the handler moves the UI work off the cleaning thread. The handler is
			// built during field initialisation, so it uses the activity's main looper.
			mCleanCacheHandler.sendEmptyMessage(ONEKEY_CLEAN_DONE);
		}
		
	};
	
	Handler mCleanCacheHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ONEKEY_CLEAN_DONE:
				CommonUtil.dismissProgressDialog();
				
				// Uses the totals from the last scan or the last single-package clean.
				String cacheSize = CommonUtil.formatSize(mCanSaveMemory,0);
				String toastMessage = String.format("%d项 %s缓存已被清理", mCanCleanNum,cacheSize);
				CustomToast.makeText(AppCacheActivity.this, toastMessage, 100).show();
				
				refreshClearDoneView();
				
				// A static flag that tells the examination homepage a cache clean happened on this
				// page.
				MobileExaminationHomepageActivity.hasCacheCleanFinishBySubPage = true;
				
				break;
				
			// msg.obj is a package name. The loop marks the matching entry cleaned and recounts
			// the entries still uncleaned. For entries A (300) and B (200), a match on B leaves
			// canCleanSum 1 and canSaveMemory 300.
			case 1:
				String pkgName = (String) msg.obj;
				long canSaveMemory = 0;
				int canCleanSum = 0;
				String appName = "";
				if(pkgName!=null){
					for(int i=0;i<mClearCacheList.size();i++){
						AppCacheInfo cacheInfo = (AppCacheInfo)mClearCacheList.get(i);
						if(cacheInfo.getmPkgName().equals(pkgName)){
							CommonUtil.log(TAG, "pkgName = "+pkgName);
							cacheInfo.setmIsClean(true);
							appName = cacheInfo.getmAppTitle();
						}
						
						if(!cacheInfo.ismIsClean()){
							canCleanSum ++;
							canSaveMemory = canSaveMemory + cacheInfo.getmCacheSize();
						}
					}
					
					// If no entry matched, appName stays empty and the toast shows no name.
					toastMessage = String.format("%s 缓存已被清理", appName);
					CustomToast.makeText(AppCacheActivity.this, toastMessage, 100).show();
					
					mCanCleanNum = canCleanSum;
					mCanSaveMemory = canSaveMemory;
					
					// When none are left, the done view is shown, and hasCache makes it show the
					// cleaned state.
					if(mCanCleanNum<=0){
						refreshClearDoneView();
					}else{
						refreshStateText(mCanCleanNum, mCanSaveMemory);
						mCacheAmazingAdapter.notifyDataSetChanged();
					}
					
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.log(TAG, "onResume().."+mIsFirst);
		//判断是否需要重新查询某个应用的缓存
		final String pkgName = OptimizeController.getInstance().getCacheClean(this);
		
		// The first resume follows onCreate, while the full scan is still running, so only later
		// resumes with a stored package re-query. The query runs off the main thread.
		if(!mIsFirst&&!"".equals(pkgName)){
			CommonUtil.log(TAG, "onResume().."+pkgName);
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(mScanCacheThread!=null){
						mScanCacheThread.queryCacheByPkg(pkgName);
					}
				}
			}).start();
		}
		
		mIsFirst = false;
	}

}
