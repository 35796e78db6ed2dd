/*
 * Runs one screen that scans the phone for running processes and app cache, scores the result, and
 * then cleans what was found; it also links to separate residue, big-file and APK-file screens.
 * All scan and clean work goes through the shared MobileExaminationOptimizeProxy singleton. This
 * activity registers as its examination and optimize observer, and the proxy reports progress back
 * through the onExamination* and onOptimize* callbacks, which update each item's state text,
 * progress icon, the score and the background tint. startAccelerate, the AccelerateListener entry
 * point, reads the proxy's current step to decide whether to start a scan, stop it, start cleaning
 * or stop cleaning. Task lists hold the internal indexes 0 (process) and 1 (cache), while the
 * proxy callbacks use their own task IDs, which are mapped onto those indexes.
 */
package com.cyvolio.appmarket.app.optimize.mobileExamination;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.MobileExaminationOptimizePCHelper;
import com.cyvolio.appmarket.app.optimize.MobileExaminationOptimizeProxy;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueActivity;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueInfo;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.ScanAppResidueThread;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.APKFileActivity;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.BigFileActivity;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.AppCacheActivity;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.AppCacheInfo;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.AppProcessActivity;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.AppWhiteListDataBase;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.RunningAppInfo;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppCacheThread;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppCacheThread.QueryCacheResult;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppCacheThread.QueryCacheTarget;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppProcessThread;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppProcessThread.QueryProcessResult;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppProcessThread.QueryProcessTarget;
import com.cyvolio.appmarket.app.ui.AccelerateAnimation;
import com.cyvolio.appmarket.app.ui.AccelerateAnimation.AccelerateState;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * One object receives scan progress, clean progress and animation requests; addObserver and
 * removerObserver attach and detach the first two together.
 */
public class MobileExaminationHomepageActivity extends BaseActivity implements MobileExaminationManager.MobileExaminationObserver, MobileOptimizeManager.MobileOptimizeObserver, AccelerateAnimation.AccelerateListener {
    /**
     * Created lazily in setBackground and reused for every tint change; both fade over one second
     * and keep their final alpha because of setFillAfter(true).
     */
    private AlphaAnimation mAlphaAddAnimation;
    private AlphaAnimation mAlphaDecreaseAnimation;
    /**
     * Owns the score display and tips text; it is created in initUI, so every callback that
     * touches it relies on onCreate having run initUI first.
     */
    private AccelerateAnimation mAccelerateAnimation;
    private TextView mBackText;
    private TextView mScanStateText;
    private TextView mScanProgressText;
    private TextView mScanCleanSize;
    
    /**
     * These detail lists and progress images are read from the click handlers in initUI; they stay
     * GONE or INVISIBLE until a scan result with entries makes them expandable.
     */
    ListView mProcessCleanupDetailList;
    ImageView mProcessCleanupProgressImage;
    ListView mAppCacheCleanupDetailList;
    ImageView mAppCacheCleanupProgressImage;
    private ImageView mProcessCleanupIcon;
    private TextView mProcessCleanupTitleText;
    private TextView mProcessCleanupStateText;
    private ImageView mAppCacheCleanupIcon;
    private TextView mAppCacheCleanupTitleText;
    private TextView mAppCacheCleanupStateText;
    private ImageView mResidueCleanupIcon;
    private TextView mResidueCleanupTitleText;
    private TextView mResidueCleanupStateText;
    private ImageView mResidueCleanupProgressImage;
    private ImageView mBigFileCleanupIcon;
    private TextView mBigFileCleanupTitleText;
    private TextView mBigFileCleanupStateText;
    private ImageView mBigFileCleanupProgressImage;
    private ImageView mAPKFileCleanupIcon;
    private TextView mAPKFileCleanupTitleText;
    private TextView mAPKFileCleanupStateText;
    private ImageView mAPKFileCleanupProgressImage;

    
    /**
     * Re-entry guard for startAccelerate. It is set to false when a request is accepted, so
     * repeated taps are ignored. It is set back to true by onExaminationStart, onExaminationStop,
     * onOptimizeStart, onOptimizeStop, a failed start or an unknown step.
     */
    private boolean mIsAnimationable = true;
    
    private View mGoodView;
    private View mCommonView;
    private View mBadView;
    
    /**
     * Tint categories chosen by getColorType; the values only need to differ from each other.
     */
    private static final int POINT_COLOR_GOOD = 100;
    private static final int POINT_COLOR_COMMON = 101;
    private static final int POINT_COLOR_BAD = 102;
    /**
     * Starts as good, which matches the initial point of 100 that getTitle supplies for the INIT
     * state, so no fade runs before the first score.
     */
    private int mCurPointColor = POINT_COLOR_GOOD;
    
    /**
     * Singleton whose state outlives this activity, which is why doFinish decides whether to reset
     * it.
     */
    MobileExaminationOptimizeProxy mMobileExaminationOptimizeProxy = MobileExaminationOptimizeProxy.getInstance();
    /**
     * Total size read at the end of a scan; kept so doOptimizeFinish can show the same figure
     * after cleaning.
     */
    private long mRabbishUseSize = 0;
    
    /**
     * Internal task indexes to scan, filled once in initExaminationTask; their order is the order
     * in which items are marked as cleaning.
     */
    private List mScanTaskList = new ArrayList();
    /**
     * Tasks chosen for cleaning by getOptimizableTask. refreshOptimize looks up the finished task
     * here to start the next one, so this list must be refilled before each clean run.
     */
    private List mOptTaskList = new ArrayList();
    
    //used for flush ui when back from SubPage
    public static boolean hasCacheCleanFinishBySubPage = false;
    /**
     * Static, so another screen can set them without a reference to this activity. initData and a
     * new scan clear both, and onResume reads the cache flag to mark the cache item as cleaned.
     */
    public static boolean hasResidueCleanFinishBySubPage = false;
    
    /**
     * Registers this activity for both examination and optimize callbacks in one call;
     * removerObserver passes nulls to undo it.
     */
    private void addObserver()
    {
        mMobileExaminationOptimizeProxy.setMobileExaminationOptimizeObserver(this, this);
    }
    private void initUI()
    {
        mBackText = (TextView) findViewById(R.id.back);
        mBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFinish();
            }
        });
        TextView comTitle = (TextView) findViewById(R.id.comTitle);
        comTitle.setText(CommonUtil.getString(R.string.mobile_examination_optimize));
        
        // Three tint layers; setBackground fades only the good and common layers, and the bad
        // layer is never animated.
        mGoodView = findViewById(R.id.good_area);
        mCommonView = findViewById(R.id.common_area);
        mBadView = findViewById(R.id.bad_area);
        
        mScanStateText = (TextView) findViewById(R.id.scan_state_text);
        mScanProgressText = (TextView) findViewById(R.id.scan_progress_text);
        mScanCleanSize = (TextView) findViewById(R.id.rabbish_total_size);
        
        // show followed by showSimpleLine sets the idle look; onExaminationStart switches it to
        // showMulLine.
        mAccelerateAnimation = new AccelerateAnimation(this);
        mAccelerateAnimation.setAccelerateListener(this);
        mAccelerateAnimation.show();
        mAccelerateAnimation.showSimpleLine();

        // The fast items share child ids, so each view is looked up inside its own item layout
        // rather than on the activity.
        View fastProcessConcludeItemLayout = findViewById(R.id.examination_fast_process_conclude_item);
        mProcessCleanupIcon = (ImageView) fastProcessConcludeItemLayout.findViewById(R.id.icon);
        mProcessCleanupTitleText = (TextView) fastProcessConcludeItemLayout.findViewById(R.id.title);
        mProcessCleanupStateText = (TextView) fastProcessConcludeItemLayout.findViewById(R.id.state);
        mProcessCleanupProgressImage = (ImageView) fastProcessConcludeItemLayout.findViewById(R.id.progess);
        mProcessCleanupDetailList = (ListView) fastProcessConcludeItemLayout.findViewById(R.id.detail_list);
        mProcessCleanupIcon.setBackgroundResource(R.drawable.rabbish_examination_process_icon);
        mProcessCleanupDetailList.setAdapter(new MyAdapter(MyAdapter.TYPE_PROCESS));
        fastProcessConcludeItemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A PC-launched session must be released first; if the PC is still examining, the
                // tap does nothing beyond the toast.
                if (!checkMobileExaminationable()) {
                    return;
                }
                
                // Outside steps 200 and 204 the item toggles its inline list of found processes.
                // At those two steps, from which startAccelerate begins a fresh scan, the tap
                // opens the full process page instead.
                if (mMobileExaminationOptimizeProxy.getCurOperaStep() != 200 && mMobileExaminationOptimizeProxy.getCurOperaStep() != 204) {
                    QueryProcessResult res = mMobileExaminationOptimizeProxy.getProcessResult();
                    // Expands only when collapsed and the last result has entries; every other tap
                    // collapses. The arrow is turned back down only if there is something to
                    // expand later, so an empty or missing result leaves the icon untouched.
                    if (mProcessCleanupDetailList.getVisibility()!=View.VISIBLE && res!=null&& res.mRunningAppList.size()>0) {
                        mProcessCleanupDetailList.setVisibility(View.VISIBLE);
                        mProcessCleanupProgressImage.setBackgroundResource(R.drawable.rabbish_examination_arrow_up);
                        StatEvents.reportClickScanItem(MobileExaminationHomepageActivity.this, "process");
                    }else {
                        mProcessCleanupDetailList.setVisibility(View.GONE);
                        if (res!= null && res.mRunningAppList.size()>0) {
                            mProcessCleanupProgressImage.setBackgroundResource(R.drawable.rabbish_examination_arrow_down);
                        }
                    }
                }else{
                    StatEvents.reportClickViewScanSubpage(MobileExaminationHomepageActivity.this, "process");
                    AppProcessActivity.showProcessManagerView(MobileExaminationHomepageActivity.this);
                }
            }
        });
        
        View fastCacheConcludeItemLayout = findViewById(R.id.examination_fast_cache_conclude_item);
        mAppCacheCleanupIcon = (ImageView) fastCacheConcludeItemLayout.findViewById(R.id.icon);
        mAppCacheCleanupTitleText = (TextView) fastCacheConcludeItemLayout.findViewById(R.id.title);
        mAppCacheCleanupStateText = (TextView) fastCacheConcludeItemLayout.findViewById(R.id.state);
        mAppCacheCleanupProgressImage = (ImageView) fastCacheConcludeItemLayout.findViewById(R.id.progess);
        mAppCacheCleanupDetailList = (ListView) fastCacheConcludeItemLayout.findViewById(R.id.detail_list);
        mAppCacheCleanupIcon.setBackgroundResource(R.drawable.rabbish_examination_cache_icon);
        mAppCacheCleanupDetailList.setAdapter(new MyAdapter(MyAdapter.TYPE_CACHE));
        fastCacheConcludeItemLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            if (!checkMobileExaminationable()) {
                return;
            }

            // Same toggle-or-open rule as the process item, using the cache result and the cache
            // page.
            if (mMobileExaminationOptimizeProxy.getCurOperaStep() != 200 && mMobileExaminationOptimizeProxy.getCurOperaStep() != 204) {
                QueryCacheResult res = mMobileExaminationOptimizeProxy.getCacheResult();
                if (mAppCacheCleanupDetailList.getVisibility() != View.VISIBLE && res != null && res.mCacheList.size() > 0) {
                    mAppCacheCleanupDetailList.setVisibility(View.VISIBLE);
                    mAppCacheCleanupProgressImage.setBackgroundResource(R.drawable.rabbish_examination_arrow_up);
                    StatEvents.reportClickScanItem(MobileExaminationHomepageActivity.this, "cache");
                }else {
                    mAppCacheCleanupDetailList.setVisibility(View.GONE);
                    if (res != null && res.mCacheList.size() > 0) {
                        mAppCacheCleanupProgressImage.setBackgroundResource(R.drawable.rabbish_examination_arrow_down);
                    }
                }
            } else {
                StatEvents.reportClickViewScanSubpage(MobileExaminationHomepageActivity.this, "cache");
                AppCacheActivity.showProcessManagerView(MobileExaminationHomepageActivity.this);
            }
            }
        });
        
        // The residue, big-file and APK items always open their own screens, regardless of scan
        // state or PC launch.
        View connectResidueItemLayout = findViewById(R.id.connect_residue_item);
        mResidueCleanupIcon = (ImageView) connectResidueItemLayout.findViewById(R.id.connect_item_icon);
        mResidueCleanupTitleText = (TextView) connectResidueItemLayout.findViewById(R.id.connect_item_title);
        mResidueCleanupStateText = (TextView) connectResidueItemLayout.findViewById(R.id.connect_item_state);
        mResidueCleanupProgressImage = (ImageView) connectResidueItemLayout.findViewById(R.id.connect_item_progress);
        mResidueCleanupIcon.setBackgroundResource(R.drawable.rabbish_examination_resicedue_icon);
        mResidueCleanupTitleText.setText(R.string.examination_residue_title);
        mResidueCleanupStateText.setText(CommonUtil.getString(R.string.examination_residue_default_state));
        connectResidueItemLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MobileExaminationHomepageActivity.this, AppResidueActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.replace_right_in, R.anim.replace_left_out);
            }
        });
        
        View connectBigFileLayout = findViewById(R.id.connect_big_file_item);
        mBigFileCleanupIcon = (ImageView) connectBigFileLayout.findViewById(R.id.connect_item_icon);
        mBigFileCleanupTitleText = (TextView) connectBigFileLayout.findViewById(R.id.connect_item_title);
        mBigFileCleanupStateText = (TextView) connectBigFileLayout.findViewById(R.id.connect_item_state);
        mBigFileCleanupProgressImage = (ImageView) connectBigFileLayout.findViewById(R.id.connect_item_progress);
        mBigFileCleanupIcon.setBackgroundResource(R.drawable.rabbish_examination_bigfile_icon);
        mBigFileCleanupTitleText.setText(CommonUtil.getString(R.string.examination_big_file_title));
        mBigFileCleanupStateText.setText(CommonUtil.getString(R.string.examination_big_file_default_state));
        connectBigFileLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MobileExaminationHomepageActivity.this, BigFileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.replace_right_in, R.anim.replace_left_out);
            }
        });
        
        View connectAPKFileLayout = findViewById(R.id.connect_apk_file_item);
        mAPKFileCleanupIcon = (ImageView) connectAPKFileLayout.findViewById(R.id.connect_item_icon);
        mAPKFileCleanupTitleText = (TextView) connectAPKFileLayout.findViewById(R.id.connect_item_title);
        mAPKFileCleanupStateText = (TextView) connectAPKFileLayout.findViewById(R.id.connect_item_state);
        mAPKFileCleanupProgressImage = (ImageView) connectAPKFileLayout.findViewById(R.id.connect_item_progress);
        mAPKFileCleanupIcon.setBackgroundResource(R.drawable.rabbish_examination_apkfile_icon);
        mAPKFileCleanupTitleText.setText(CommonUtil.getString(R.string.examination_apk_title));
        mAPKFileCleanupStateText.setText(CommonUtil.getString(R.string.examination_apk_default_state));
        connectAPKFileLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MobileExaminationHomepageActivity.this, APKFileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.replace_right_in, R.anim.replace_left_out);
            }
        });
        
        // Puts the two scanned items into their pre-scan state; startAccelerate reuses this when a
        // new scan starts.
        initFastScanItemText();
    }
    
    private void initFastScanItemText(){
        mProcessCleanupTitleText.setText(CommonUtil.getString(R.string.examination_process_title));
        mProcessCleanupStateText.setText(CommonUtil.getString(R.string.examination_process_default_state));
        // Collapsing the lists and making the images INVISIBLE matters for setItemAnimation, which
        // only starts the spinner on an image that is not already VISIBLE.
        mProcessCleanupDetailList.setVisibility(View.GONE);
        mProcessCleanupProgressImage.setVisibility(View.INVISIBLE);
        
        mAppCacheCleanupTitleText.setText(CommonUtil.getString(R.string.examination_cache_title));
        mAppCacheCleanupStateText.setText(CommonUtil.getString(R.string.examination_cache_default_state));
        mAppCacheCleanupDetailList.setVisibility(View.GONE);
        mAppCacheCleanupProgressImage.setVisibility(View.INVISIBLE);
    }
   
    private void initData() {
        // Creates the white-list database instance with this activity as context before any scan
        // can start.
        AppWhiteListDataBase.createInstance(this);
        // Clears the static flags so a stale value from an earlier visit does not mark the cache
        // item cleaned in onResume.
        hasCacheCleanFinishBySubPage = false;
        hasResidueCleanFinishBySubPage = false;
    }
    /**
     * Index 0 is the process task and 1 the cache task, matching the cases in isTaskOptimizable,
     * setItemOptimizeStart and setItemOptimizeFinish.
     */
    private void initExaminationTask() {
        // process clean
        mScanTaskList.add(0);
        // cache clean
        mScanTaskList.add(1);
    }
    private void removerObserver()
    {
        mMobileExaminationOptimizeProxy.setMobileExaminationOptimizeObserver(null,null);
    }
    /**
     * A task counts as cleanable only if the proxy holds a result for it; an index outside 0 to 2
     * yields false.
     */
    private boolean isTaskOptimizable(int task)
    {
    	boolean isOptimizable = false;
    	switch (task) {
			case 0:
				QueryProcessResult pRes = MobileExaminationOptimizeProxy.getInstance().getProcessResult();
				isOptimizable = (pRes!= null);
				break;
				
			case 1:
				QueryCacheResult cRes = MobileExaminationOptimizeProxy.getInstance().getCacheResult();
				isOptimizable = (cRes!= null);
				break;
				
			case 2:
				ScanAppResidueThread.Result rRes = MobileExaminationOptimizeProxy.getInstance().getResidueResult();
				isOptimizable = (rRes!= null);
				break;

			default:
				break;
		}
    	return isOptimizable;
    }
    /**
     * When isScanStopped is false, every scanned task is offered; when it is true, only tasks that
     * already have a result are kept. For example, with scan list [0,1], a process result present
     * and a null cache result, the list becomes [0].
     */
    private List getOptimizableTask()
    {
    	// Clearing first means repeated calls do not duplicate entries; the same list object is
    	// returned and kept for refreshOptimize.
    	mOptTaskList.clear();
        if (!mMobileExaminationOptimizeProxy.isScanStopped() ) {
            mOptTaskList.addAll(mScanTaskList);
        }else {
            for (int i = 0; i < mScanTaskList.size(); i++) {
                if (isTaskOptimizable((Integer) mScanTaskList.get(i)))  {
                	mOptTaskList.add(((Integer)mScanTaskList.get(i)));
				}
			}
        }
        return mOptTaskList;
    }
    /**
     * Detaches the animation listener and both observers before finishing so no further callbacks
     * reach a closing activity.
     */
    final void doFinish() {
        mAccelerateAnimation.stop();
        mAccelerateAnimation.setAccelerateListener(null);
        removerObserver();
        // The proxy is reset only for a session not launched by the PC and not at step 204;
        // otherwise its state is kept.
        if (!MobileExaminationOptimizeProxy.isLaunchByPC &&
        	  mMobileExaminationOptimizeProxy.getCurOperaStep() != 204) {
        	mMobileExaminationOptimizeProxy.resetInUI();
		}
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must come first because the callbacks enabled by addObserver write to the views
        // it looks up; addObserver therefore runs last.
        setContentView(R.layout.mobile_examination_optimize_homepage);
        initUI();
        initData();
        initExaminationTask();
        addObserver();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A cache clean finished on the sub-page is shown here as a finished cache item, which is
        // task index 1.
        if (hasCacheCleanFinishBySubPage) {
            setItemOptimizeFinish(1);
        }
    }
    
    //****************************** Examination ******************************//
    @Override
    public void onExaminationStart() {
        // Switches the animation to its scanning look and swaps the size label for the per-app
        // progress label.
        mAccelerateAnimation.showMulLine();
        mScanStateText.setText(CommonUtil.getString(R.string.examination_state_scanning));
        mScanProgressText.setVisibility(View.VISIBLE);
        mScanCleanSize.setVisibility(View.INVISIBLE);
        mIsAnimationable = true;
    }
    
    @Override
    public void onExaminationStop(int taskID, Object result) {
        // A stop is passed on as result 44 for the task that was running, so that item ends the
        // same way as a finished one before the overall finish display.
        onExaminationStateChange(taskID, 44, result);
        doExaminationFinish();
        mIsAnimationable = true;
    }
    
    @Override
    public void onExaminationFinish() {
        doExaminationFinish();
    }
    /**
     * Shared end-of-scan display for both finish and stop; it reads the total size once and caches
     * it in mRabbishUseSize.
     */
    private void doExaminationFinish() {
    	mAccelerateAnimation.setTipsText(CommonUtil.getString(R.string.examination_tip_finished));
        mAccelerateAnimation.endAccelerate();
        mScanStateText.setText(CommonUtil.getString(R.string.examination_state_scan_finish));
        
        mRabbishUseSize = mMobileExaminationOptimizeProxy.getRabbishTotalSize();
        mScanProgressText.setVisibility(View.INVISIBLE);
        mScanCleanSize.setVisibility(View.VISIBLE);
        mScanCleanSize.setText(CommonUtil.formatSize(mRabbishUseSize));
    }
    
    /**
     * Maps the proxy's task IDs to items: 1 is the process scan, 2 the cache scan and 7 the
     * residue scan, and other IDs are ignored. These IDs differ from the internal indexes in
     * mScanTaskList.
     */
    @Override
    public void onExaminationStateChange(int taskID, int result, Object stateInfo) {
        switch (taskID) {
            case 1:
                refreshProcessScan(result, stateInfo);
                break;

            case 2:
                refreshCacheScan(result, stateInfo);
                break;

            case 7:
                refreshResidueScan(result, stateInfo);
                break;

            default:
                break;
        }
    }
    private void refreshResidueScan(int result, Object stateInfo)
    {
    	
    }
    
    private long getProcessUseSize()
    {
        return mMobileExaminationOptimizeProxy.getProcessUseSize();
    }
    
    /**
     * With no result, both count and size stay 0 and the default text is used. Otherwise the HTML
     * text is the highlighted count followed by the process-state resource, formatted with an
     * empty first argument and the highlighted size as the second.
     */
    private void setProcessStateText(){
        ScanAppProcessThread.QueryProcessResult r = mMobileExaminationOptimizeProxy.getProcessResult();
        int count = 0;
        long mem = 0;
        if (r != null) {
            count = r.mRunningAppList.size();
            mem = getProcessUseSize();
        }
        
        if (count == 0) {
            mProcessCleanupStateText.setText(CommonUtil.getString(R.string.mobile_examination_process_default_state));
        }else {
            String stateText = "<font color=#f98d35>" + count + "</font>"+ String.format(CommonUtil.getString(R.string.mobile_examination_process_state), "", "<font color=#f98d35>"+CommonUtil.formatSize(mem)+"</font>");
            mProcessCleanupStateText.setText(Html.fromHtml(stateText)); 
        }
    }
    
    /**
     * For 41, stateInfo must be a QueryProcessTarget, whose app name goes to the shared progress
     * label. 43 and 44 both end the item: the text shows the final count and size, the spinner
     * becomes a down arrow if there are processes to list or disappears otherwise, and the score
     * is refreshed.
     */
    private void refreshProcessScan(int result, Object stateInfo) {
        switch (result) {
            // an app is being scanned
            case 41:
                QueryProcessTarget ptgt = (QueryProcessTarget) stateInfo;
                mProcessCleanupStateText.setText(CommonUtil.getString(R.string.mobile_examination_item_scanning));
                mScanProgressText.setText(ptgt.mAppName);
                // After the first app this call has no effect, because setItemAnimation skips an
                // image that is already VISIBLE.
                setItemAnimation(mProcessCleanupProgressImage, true, false);
                break;

            case 43:
            case 44:
                setProcessStateText();
                QueryProcessResult res = mMobileExaminationOptimizeProxy.getProcessResult();
                boolean hasView = (res == null ? false : res.mRunningAppList.size() > 0);
                setItemAnimation(mProcessCleanupProgressImage, false, hasView);
                

                updatePoint(getPoint());
                break;

            default:
                break;
        }
    }
    
    private long getCacheSize() {
        return mMobileExaminationOptimizeProxy.getCacheSize();
    }
    
    /**
     * Same layout as setProcessStateText, but it counts cache entries and uses the residue-state
     * string for the non-empty case.
     */
    private void setCacheStateText(){
        ScanAppCacheThread.QueryCacheResult r = mMobileExaminationOptimizeProxy.getCacheResult();
        int count = 0;
        long mem = 0;
        if (r != null) {
            count = r.mCacheList.size();
            mem = getCacheSize();
        }
        
        if (count == 0) {
            mAppCacheCleanupStateText.setText(CommonUtil.getString(R.string.mobile_examination_cache_default_state));
        }else {
            String stateText = "<font color=#f98d35>" + count + "</font>"+ String.format(CommonUtil.getString(R.string.examination_residue_state), "", "<font color=#f98d35>"+CommonUtil.formatSize(mem)+"</font>");
            mAppCacheCleanupStateText.setText(Html.fromHtml(stateText)); 
        }
    }
    
    /**
     * Mirrors refreshProcessScan for the cache item; for 41, stateInfo must be a QueryCacheTarget.
     */
    private void refreshCacheScan(int result, Object stateInfo) {
        switch (result) {
            // an app is being scanned
            case 41:
                QueryCacheTarget tgt = (QueryCacheTarget) stateInfo;
                mAppCacheCleanupStateText.setText(CommonUtil.getString(R.string.mobile_examination_item_scanning));
                mScanProgressText.setText(tgt.mAppName);
                setItemAnimation(mAppCacheCleanupProgressImage, true, false);
                break;

            case 43:
            case 44:
                setCacheStateText();
                QueryCacheResult res = mMobileExaminationOptimizeProxy.getCacheResult();
                boolean hasView = (res == null ? false : res.mCacheList.size() > 0);
                setItemAnimation(mAppCacheCleanupProgressImage, false, hasView);

                updatePoint(getPoint());
                break;
                
            default:
                break;
        }
    }
    
    private void setResidueStateText(){
        ScanAppResidueThread.Result r = mMobileExaminationOptimizeProxy.getResidueResult();
        int count = 0;
        long mem = 0;
        if (r != null) {
            count = r.list.size();
            mem = getResideUseSize();
        }
        
        if (count == 0) {
            mResidueCleanupStateText.setText(CommonUtil.getString(R.string.mobile_examination_residue_default_state));
        }else {
            String stateText = "<font color=#f98d35>" + count + "</font>"+ String.format(CommonUtil.getString(R.string.examination_residue_state), "", "<font color=#f98d35>"+CommonUtil.formatSize(mem)+"</font>");
            mResidueCleanupStateText.setText(Html.fromHtml(stateText)); 
        }
    }
    
    private long getResideUseSize(){
        return mMobileExaminationOptimizeProxy.getResideUseSize();
    }
    
    /**
     * Both thresholds are exclusive: 71 and above is good, 41 to 70 is common, and 40 and below is
     * bad. For example, 70 gives common and 40 gives bad.
     */
    private int getColorType(int point){
        if (point > 70) {
            return POINT_COLOR_GOOD;
        }else if (point > 40) {
            return POINT_COLOR_COMMON;
        }
        return POINT_COLOR_BAD;
    }
    
    private int getPoint(){
        return mMobileExaminationOptimizeProxy.getPoint();
    }
    
    /**
     * Pushes the score to the display and fades the background to the matching tint; setBackground
     * does nothing if the category is unchanged.
     */
    private void updatePoint(int point){
        mAccelerateAnimation.setPoint(point);       
        setBackground(getColorType(point));
    }
    //****************************** optimize ******************************//
    
    @Override
    public void onOptimizeStart() {
        mAccelerateAnimation.setTipsText(CommonUtil.getString(R.string.mobile_optimize_process_detail));
        mScanStateText.setText(CommonUtil.getString(R.string.mobile_examination_state_optimize));
        mScanProgressText.setVisibility(View.VISIBLE);
        mScanCleanSize.setVisibility(View.INVISIBLE);
        
        // Rebuilds mOptTaskList and marks only its first task as cleaning; refreshOptimize
        // advances through the rest as each task reports completion.
        List taskList = getOptimizableTask();
        if (taskList != null && taskList.size() != 0) {
        	setItemOptimizeStart((Integer)taskList.get(0));
		}
        mIsAnimationable = true;
    }
    @Override
    public void onOptimizeStop() {
        doOptimizeFinish();
        mIsAnimationable = true;
    }
    
    @Override
    public void onOptimizeFinish() {
        doOptimizeFinish();
    }
    /**
     * If the scan had been stopped, the score is shown unchanged with the examination tip.
     * Otherwise the cleaning tip is shown with a score raised by getOptimizePoint. The size shown
     * is the one recorded at scan end, not a recount.
     */
    private void doOptimizeFinish() {
    	CommonUtil.log("ME", "onOptimizeFinish");
        mAccelerateAnimation.endAccelerate();
        
        mScanStateText.setText(CommonUtil.getString(R.string.examination_state_optimize_finish));
        int point;
        String resultTip;
        if (mMobileExaminationOptimizeProxy.isScanStopped()) {
            resultTip = CommonUtil.getString(R.string.mobile_examination_point_result);
            point = getPoint();
        }else {
            resultTip = CommonUtil.getString(R.string.mobile_optimize_point_result);
            point = getOptimizePoint(getPoint());
        }
        mScanProgressText.setVisibility(View.INVISIBLE);
        mScanCleanSize.setVisibility(View.VISIBLE);
        mScanCleanSize.setText(CommonUtil.formatSize(mRabbishUseSize));
        mAccelerateAnimation.setPoint(point);
        mAccelerateAnimation.setTipsText(resultTip);
        updatePoint(point);
    }
    
    /**
     * When cleaning was not stopped, any score below 85 is raised to 85: for example, 62 becomes
     * 85 while 91 stays 91. A stopped clean keeps the raw score.
     */
    private int getOptimizePoint(int point){
        if (!mMobileExaminationOptimizeProxy.isOptimizeStopped()) {
            if (point < 85) {
                return 85;
            }
        }
        return point;
    }
    
    /**
     * Clean callbacks use their own IDs: 1 maps to task index 0 (process), 2 to 1 (cache) and 4 to
     * 2 (residue); others are ignored.
     */
    @Override
    public void onOptimizeStateChange(int taskID) {
        switch (taskID) {

            case 1:
                refreshOptimize(0);
                break;

            case 2:
                refreshOptimize(1);
                break;

            case 4:
                refreshOptimize(2);
                break;

            default:
                break;
        }
    }
    

    
    /**
     * Shows the loading animation while an item is scanned; afterwards shows the arrow or hides the image.
     */
    private void setItemAnimation(ImageView imageView, boolean isStartScan, boolean hasView) {
		// Both branches check the current visibility, so repeated start calls do not restart the
		// rotation, and an end call on an image that was never shown leaves it alone.
		if (imageView != null) {
			if (isStartScan && imageView.getVisibility() != View.VISIBLE) {
				imageView.setBackgroundResource(R.drawable.mobile_float_loading);
				imageView.setVisibility(View.VISIBLE);
				imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.refreshing_rotate));
			}else if (!isStartScan && imageView.getVisibility() == View.VISIBLE) {
				imageView.clearAnimation();
				if(hasView){
					imageView.setBackgroundResource(R.drawable.rabbish_examination_arrow_down);
				}else{
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}
    
    /**
     * Marks one task as cleaning and names it on the shared progress label; unknown indexes are
     * ignored.
     */
    private void setItemOptimizeStart(int task)
    {
    	switch (task) {
		case 0:
			mProcessCleanupStateText.setText(CommonUtil.getString(R.string.mobile_optimize_state_optimizing));
			mScanProgressText.setText(CommonUtil.getString(R.string.mobile_examination_process_scanning));
			break;
			
		case 1:
			mAppCacheCleanupStateText.setText(CommonUtil.getString(R.string.mobile_optimize_state_optimizing));
			mScanProgressText.setText(CommonUtil.getString(R.string.mobile_examination_cache_scanning));
			break;
			
		case 2:
			mResidueCleanupStateText.setText(CommonUtil.getString(R.string.mobile_optimize_state_optimizing));
			mScanProgressText.setText(CommonUtil.getString(R.string.mobile_examination_residue_scanning));
			break;

		default:
			break;
		}
    }
    /**
     * Finds the finished task in mOptTaskList by value (the int is boxed, so indexOf compares
     * Integers), marks it done, rescores, then starts the next task if there is one. With [0,1],
     * finishing 0 starts 1 and finishing 1 starts nothing. An index not in the list gives -1, so
     * the first listed task is started.
     */
    private void refreshOptimize(int index) {
    	int currIndex = mOptTaskList.indexOf(index); 
    	setItemOptimizeFinish(index);
        updatePoint(getPoint());
        
        if (currIndex+1 < mOptTaskList.size()) {
        	setItemOptimizeStart((Integer)mOptTaskList.get(currIndex+1));
		}
    }
    /**
     * Sets the finished text for the task and shows its finished icon; unknown indexes are
     * ignored.
     */
    private void setItemOptimizeFinish(int task) {

    	switch (task) {
    		case 0:
    			mProcessCleanupStateText.setText(CommonUtil.getString(R.string.mobile_optimize_process_finish));
    			setItemOptimizeFinishIcon(mProcessCleanupProgressImage, true);
    			break;
    			
    		case 1:
    			mAppCacheCleanupStateText.setText(CommonUtil.getString(R.string.mobile_optimize_cache_finish));
    			setItemOptimizeFinishIcon(mAppCacheCleanupProgressImage, true);
    			break;
    			
    		case 2:
    			mResidueCleanupStateText.setText(CommonUtil.getString(R.string.mobile_optimize_residue_finish));
    			setItemOptimizeFinishIcon(mResidueCleanupProgressImage, true);
    			break;

    		default:
    			break;
		}
        
    }
    /**
     * With true, the icon is forced VISIBLE with the finished drawable; with false, it is hidden
     * only if not already INVISIBLE.
     */
    private void setItemOptimizeFinishIcon(ImageView imageView, boolean isOptimizeFinish)
    {
    	if (imageView != null) {
    		if (isOptimizeFinish) {
    			imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.rabbish_examination_arrow_finish);
			}else if(!isOptimizeFinish && imageView.getVisibility() != View.INVISIBLE){
				imageView.setVisibility(View.INVISIBLE);
			}
		}
    }
    
    
    /**
     * Fades the good and common layers so their visibility matches the new category: good needs
     * both shown, common only the common layer, bad neither. For example, bad to good fades both
     * in, while good to common fades only the good layer out. Running animations on both layers
     * are cancelled first.
     */
    private void setBackground(int newPointColor){
        if (newPointColor != mCurPointColor) {
            mGoodView.clearAnimation();
            mCommonView.clearAnimation();
            
            // The two animations are built once and shared by both layers.
            if (mAlphaAddAnimation == null) {
                mAlphaAddAnimation = new AlphaAnimation(0, 1);
                mAlphaAddAnimation.setDuration(1000);
                mAlphaAddAnimation.setFillAfter(true);
            }
            if (mAlphaDecreaseAnimation == null) {
                mAlphaDecreaseAnimation = new AlphaAnimation(1, 0);
                mAlphaDecreaseAnimation.setDuration(1000);
                mAlphaDecreaseAnimation.setFillAfter(true);
                
            }
            
            switch (newPointColor) {
                case POINT_COLOR_GOOD:
                    if (mCurPointColor == POINT_COLOR_BAD) {
                        mCommonView.startAnimation(mAlphaAddAnimation);
                        mGoodView.startAnimation(mAlphaAddAnimation);
                    }else if(mCurPointColor == POINT_COLOR_COMMON) {
                        mGoodView.startAnimation(mAlphaAddAnimation);
                    }
                    break;

                case POINT_COLOR_COMMON:
                    if (mCurPointColor == POINT_COLOR_BAD) {
                        mCommonView.startAnimation(mAlphaAddAnimation);
                    }else if (mCurPointColor == POINT_COLOR_GOOD) {
                        mGoodView.startAnimation(mAlphaDecreaseAnimation);
                    }
                    break;

                case POINT_COLOR_BAD:
                    if (mCurPointColor == POINT_COLOR_COMMON) {
                        mCommonView.startAnimation(mAlphaDecreaseAnimation);
                    }else if (mCurPointColor == POINT_COLOR_GOOD) {
                        mGoodView.startAnimation(mAlphaDecreaseAnimation);
                        mCommonView.startAnimation(mAlphaDecreaseAnimation);
                    }
                    break;

                default:
                    break;
            }
            // Recorded only after a real change, so the comparisons above always start from the
            // last applied tint.
            mCurPointColor = newPointColor;
            setTextColorResource(newPointColor);
        }
    }
    
    /**
     * Text color follows the same three categories; an unknown value leaves it unchanged.
     */
    private void setTextColorResource(int newPointColor){
        switch (newPointColor) {
            case POINT_COLOR_GOOD:
                mAccelerateAnimation.setTextColor(getResources().getColor(R.color.mobile_optimize_text_blue));
                break;

            case POINT_COLOR_COMMON:
                mAccelerateAnimation.setTextColor(getResources().getColor(R.color.mobile_optimize_text_orange));
                break;

            case POINT_COLOR_BAD:
                mAccelerateAnimation.setTextColor(getResources().getColor(R.color.mobile_optimize_text_red));
                break;

            default:
                break;
        }
    }
    /**
     * Returns true only when a scan or clean was actually started. The guard flag and the PC check
     * come first, so a repeated request or a PC-held session never reaches the proxy.
     */
    @Override
    public boolean startAccelerate() {
        if (!mIsAnimationable) {
            return false;
        }
        if (!checkMobileExaminationable()) {
        	return false;
		}
        mIsAnimationable = false;
        
        // Steps 200 and 204 start a scan, 201 stops the running scan, 202 starts cleaning the
        // cleanable tasks, and 203 stops cleaning; any other step restores the guard and does
        // nothing.
        switch (mMobileExaminationOptimizeProxy.getCurOperaStep()) {
            case 200:
            case 204:
            	CommonUtil.log("ME", "OPER_UNDO");
                // On success, the items go back to their pre-scan text and the static flags are
                // cleared, since their cleaned state belongs to the previous run. On failure, the
                // guard is released and a toast is shown.
                if (mMobileExaminationOptimizeProxy.startMobileExamination(mScanTaskList)) {
                	initFastScanItemText();
                    hasCacheCleanFinishBySubPage = false;
                    hasResidueCleanFinishBySubPage = false;
                    mAccelerateAnimation.setTipsText(CommonUtil.getString(R.string.mobile_examination_process_wait));
                    StatEvents.reportClickMobileExamination(this);
                    return true;
                }else {
                    mIsAnimationable = true;
                    // A duration of 0 is the value of Toast.LENGTH_SHORT.
                    Toast.makeText(this, CommonUtil.getString(R.string.mobile_examination_optimize_exit), 0).show();
                    return false;
                }

            case 201:
            	CommonUtil.log("ME", "OPER_SCAN_START");
                // The display moves to its end state immediately with the current score; the guard
                // stays false until a callback such as onExaminationStop sets it back.
                mMobileExaminationOptimizeProxy.stopMobileExamination();
                mAccelerateAnimation.setText(getPoint(), CommonUtil.getString(R.string.examination_tip_finished));
                mAccelerateAnimation.endAccelerate();
                break;

            case 202:
            	CommonUtil.log("ME", "OPER_SCAN_FINISH");
                // getOptimizableTask refills mOptTaskList here, which refreshOptimize later walks;
                // if the proxy refuses to start, the guard is released.
                if (!mMobileExaminationOptimizeProxy.startMobileOptimize(getOptimizableTask())) {
                	CommonUtil.log("ME", "MobileExaminationHomepageActivity: OPER_SCAN_FINISH error");
                	mIsAnimationable = true;
					return false;
				}
                return true;

            case 203:
            	CommonUtil.log("ME", "OPER_OPTIMIZE_START");
                mAccelerateAnimation.endAccelerate();
                mMobileExaminationOptimizeProxy.stopMobileOptimize();
                break;

            default:
            	mIsAnimationable = true;
            	CommonUtil.log("ME", "OPER_Unknow");
                break;
        }
        // The stop paths also return false, since nothing new was started.
        return false;
    }
    
    /**
     * Takes local control back from a PC-launched session. It is blocked with a toast while the PC
     * helper reports an examination running; otherwise the proxy is reset and the PC flag cleared,
     * so later calls return true at once.
     */
    final boolean checkMobileExaminationable()
    {
        if (MobileExaminationOptimizeProxy.isLaunchByPC) {
            if (MobileExaminationOptimizePCHelper.getInstance().isPCExcutingExamination()) {
                Toast.makeText(this, CommonUtil.getString(R.string.mobile_examination_pc_running), Toast.LENGTH_SHORT).show();               
                return false;
            }
            //reset Examination in UI  
            mMobileExaminationOptimizeProxy.resetInUI();
            MobileExaminationOptimizeProxy.isLaunchByPC = false;
		}
		return true;
    }
    @Override
    public void accelerateEnd() {
        
    }

    /**
     * Appends to the caller's builders for the requested state: INIT gives point 100 with the
     * opening tip, START only sets the tip and leaves the point empty, and END gives the current
     * score.
     */
    @Override
    public void getTitle(AccelerateState state, StringBuilder point, StringBuilder tips) {
        switch (state) {
            case INIT:
                point.append(100);
                tips.append(CommonUtil.getString(R.string.rabbish_examination_opter));
                break;

            case START:
                tips.append(CommonUtil.getString(R.string.mobile_optimize_process_detail));
                break;

            case END:
                point.append(getPoint());
                tips.append(CommonUtil.getString(R.string.mobile_examination_point_result));
                break;

            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Back goes through doFinish so observers and the animation are detached the same way as with
     * the back text.
     */
    @Override
    public void onBackPressed() {
        doFinish();
    }
    
    
    /**
     * Holder stored in each row's tag so getView looks up the two text views once per inflated
     * row.
     */
    public static class ViewHandle{
        TextView mLeftText;
        TextView mRightText;
    }
    
    /**
     * Detail-list adapter that reads the proxy on every call, so it shows whichever result the
     * proxy holds now and reports zero rows when there is none.
     */
    public class MyAdapter extends BaseAdapter{
        /**
         * These values are compared only with mType; the equal numbers used as steps in
         * startAccelerate are a separate set.
         */
        public static final int TYPE_PROCESS = 200;
        public static final int TYPE_CACHE = 201;
        public static final int TYPE_RESIDUE = 202;
        
        int mType;
        
        public MyAdapter(int type) {
            mType = type;
        }
        
        @Override
        public int getCount() {
            switch (mType) {
                case TYPE_PROCESS:
                    QueryProcessResult result = mMobileExaminationOptimizeProxy.getProcessResult();
                    if (result != null) {
                        return result.mRunningAppList.size();
                    }
                    return 0;

                case TYPE_CACHE:
                    QueryCacheResult cacheResult = mMobileExaminationOptimizeProxy.getCacheResult();
                    if (cacheResult != null) {
                        return cacheResult.mCacheList.size();
                    }
                    return 0;

                case TYPE_RESIDUE:
                    ScanAppResidueThread.Result residueResult = mMobileExaminationOptimizeProxy.getResidueResult();
                    if (residueResult != null) {
                        return residueResult.list.size();
                    }
                    return 0;
                    
                default:
                    break;
            }
            return 0;
        }

        /**
         * Returns null when the matching result is missing or the type is unknown; the position
         * must be below getCount, since List.get throws otherwise.
         */
        @Override
        public Object getItem(int position) {
            switch (mType) {
                case TYPE_PROCESS:
                    QueryProcessResult result = mMobileExaminationOptimizeProxy.getProcessResult();
                    if (result != null) {
                        return result.mRunningAppList.get(position);
                    }
                    break;
                    
                case TYPE_CACHE:
                    QueryCacheResult cacheResult = mMobileExaminationOptimizeProxy.getCacheResult();
                    if (cacheResult != null) {
                        return cacheResult.mCacheList.get(position);
                    }
                    break;
                    
                case TYPE_RESIDUE:
                    ScanAppResidueThread.Result residueResult = mMobileExaminationOptimizeProxy.getResidueResult();
                    if (residueResult != null) {
                        return residueResult.list.get(position);
                    }
                    break;

                default:
                    break;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered; the holder is attached once
            // and then reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(MobileExaminationHomepageActivity.this).inflate(R.layout.mobile_examination_homepage_detail_list_item, null);
                ViewHandle vHandle = new ViewHandle();
                vHandle.mLeftText = (TextView) convertView.findViewById(R.id.left_text);
                vHandle.mRightText = (TextView) convertView.findViewById(R.id.right_text);
                convertView.setTag(vHandle);
            }
            ViewHandle vHandle = (ViewHandle) convertView.getTag();
            // Left column is the app title and right column the formatted size: private dirty
            // memory for processes, cache size for cache, residue directory size for residue.
            switch (mType) {
                case TYPE_PROCESS:
                    RunningAppInfo pInfo = (RunningAppInfo) getItem(position);
                    vHandle.mLeftText.setText(pInfo.getmAppTitle());
                    vHandle.mRightText.setText(CommonUtil.formatSize(pInfo.getmPrivateDirty()));
                    break;

                case TYPE_CACHE:
                    AppCacheInfo cInfo = (AppCacheInfo) getItem(position);
                    vHandle.mLeftText.setText(cInfo.getmAppTitle());
                    vHandle.mRightText.setText(CommonUtil.formatSize(cInfo.getmCacheSize()));
                    break;
                
                case TYPE_RESIDUE:
                    AppResidueInfo rInfo = (AppResidueInfo) getItem(position);
                    vHandle.mLeftText.setText(rInfo.appTitle);
                    vHandle.mRightText.setText(CommonUtil.formatSize(rInfo.residueDirFileSize));
                    break;
                    
                default:
                    break;
            }
            
            return convertView;
        }
        
    }

}
