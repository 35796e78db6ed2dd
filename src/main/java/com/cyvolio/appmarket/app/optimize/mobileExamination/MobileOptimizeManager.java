/*
 * Runs an ordered list of cleanup tasks one at a time and reports to a MobileOptimizeObserver.
 * startOptimize launches the first task directly. Each recognised task hands its work to
 * SimpleCleanThreadUtil or AppResidueCleaner, whose done listener posts mCurStep to mHandler; the
 * handler then notifies the observer and starts the next task until finish is posted. A stop sets
 * mInterrupt, after which the completion listeners post nothing and the chain halts. The provider
 * supplies the process and residue lists at the moment each task starts.
 */
package com.cyvolio.appmarket.app.optimize.mobileExamination;

import android.os.Message;

import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueCleaner;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueCleaner.OnCleanListener;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueInfo;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.SimpleCleanThreadUtil;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.SimpleCleanThreadUtil.CleanCacheDoneListener;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.SimpleCleanThreadUtil.CleanProcessDoneListener;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class MobileOptimizeManager{
	
	public static final int STEP_UNDO                    = 0;
	public static final int STEP_OPTIMIZE_PROCESS        = 1;
    public static final int STEP_OPTIMIZE_CACHE          = 2;
    public static final int STEP_OPTIMIZE_SYSTEM_GARBAGE = 3;
    public static final int STEP_OPTIMIZE_RESIDUE        = 4;  
    public static final int STEP_OPTIMIZE_FINISH         = 5;  
	
	
	private static final int MSG_OPTIMIZE_START            = 20;
	private static final int MSG_OPTIMIZE_STATE_CHANGE     = 21;
	private static final int MSG_OPTIMIZE_STOP             = 22;
	private static final int MSG_OPTIMIZE_FINISH           = 23;
	
	
	/**
	 * mInterrupt is set by a stop and cleared by startOptimize. While it is set, the completion
	 * listeners post nothing.
	 */
	boolean mIsRunning = false;
	boolean mInterrupt = false;
	int      mCurStep  = 0;
	
	private int   mCurTask ;
	private List  mTaskList ;
	
	MobileOptimizeObserver mMobileOptimizeObserver;
	private MobileOptimizeDataProvider mMobileOptimizeDataProvider;
	private MessageCallback mListener = new MessageCallback() {
		public void handleMessage(Message msg){
	    	switch(msg.what){
	    	case MSG_OPTIMIZE_START:
	    		CommonUtil.log("ME", "MSG_OPTIMIZE_START");
	    		if(mMobileOptimizeObserver!=null)
	    			mMobileOptimizeObserver.onOptimizeStart();
	    		break;
	    	// Notifies the observer with the step just completed, then starts the next task
	    	// whether or not an observer exists.
	    	case MSG_OPTIMIZE_STATE_CHANGE:
	    		Integer step =(Integer) msg.obj;
	    		CommonUtil.log("ME", "MSG_OPTIMIZE_STATE_CHANGE:"+step);
	    		if(mMobileOptimizeObserver!=null)
	    			mMobileOptimizeObserver.onOptimizeStateChange( step);
	    		
	    		startNextTask();
	    		break;
	    	case MSG_OPTIMIZE_FINISH:
	    		// Sets the step to STEP_OPTIMIZE_FINISH, so getCurStep reports 5 after a normal
	    		// end.
	    		mIsRunning = false;
	    		setCurStep(STEP_OPTIMIZE_FINISH);
	    		
	    		CommonUtil.log("ME", "MSG_OPTIMIZE_FINISH");
	    		if(mMobileOptimizeObserver!=null){
	    			CommonUtil.log("ME", "MSG_OPTIMIZE_FINISH mMobileOptimizeObserver");
	    			mMobileOptimizeObserver.onOptimizeFinish();
	    		}
	    		CommonUtil.log("ME", "MSG_OPTIMIZE_FINISH end");
	    		break;
	    	case MSG_OPTIMIZE_STOP:
	    		
	    		doStopOptimize();
	    		
	    		break;
	    	

	    	}
	    	

	    }
	};

	WeakMessageHandler mHandler = new WeakMessageHandler(mListener);
	
	public MobileOptimizeManager(MobileOptimizeObserver listener,MobileOptimizeDataProvider provider){
		mMobileOptimizeObserver = listener;
		mMobileOptimizeDataProvider = provider;
	}
	
	
	/**
	 * Sets mInterrupt first so pending cleaner callbacks stop advancing the run. The observer is
	 * told and mIsRunning cleared only when an observer exists and a run is active.
	 */
	final void doStopOptimize() {
		mInterrupt = true;
		CommonUtil.log("ME", "MSG_OPTIMIZE_FINISH");
		if(mMobileOptimizeObserver!=null && mIsRunning){
			mMobileOptimizeObserver.onOptimizeStop();
			mIsRunning = false;
		}
	}
    
    final  synchronized void setCurStep(int step){
    	mCurStep = step;
    }
	
	/**
	 * Moves to the next list entry and posts finish once past the end. Example: with [0, 2], the
	 * run finishes after the entry at index 1 completes.
	 */
	final void startNextTask(){
		mCurTask++;
		if(mTaskList!=null && mTaskList.size() > mCurTask){
			startTask((Integer) mTaskList.get(mCurTask));
		}else{
			mHandler.sendEmptyMessage(MSG_OPTIMIZE_FINISH);
		}
		
	}
	
	/**
	 * mCurStep is set here
	 * @param curTask
	 */
	private void startTask(final int curTask) {
	
		// The case is the step before the one started. Id 0 cleans the provider's process list at
		// step 1, id 1 cleans cache at step 2, and id 2 cleans residues at step 4. The step is set
		// before the clean starts, so the listener posts the new value. Other ids start nothing
		// and post nothing, so the run stays on that task.
		CommonUtil.log("ME", "MobileOptimizeManager:startTask  " + curTask);
		switch (curTask) {
		case STEP_UNDO:
			setCurStep(STEP_OPTIMIZE_PROCESS);	
			SimpleCleanThreadUtil.getInstance().cleanProcessOneKey(mMobileOptimizeDataProvider.getNeedClearProcessList(),  mCleanProcessDoneListener);
			break;
		case STEP_OPTIMIZE_PROCESS:
			setCurStep(STEP_OPTIMIZE_CACHE);	
			SimpleCleanThreadUtil.getInstance().cleanCacheOneKey(mCleanCacheDoneListener);
			
			break;
		case STEP_OPTIMIZE_CACHE:
			setCurStep(STEP_OPTIMIZE_RESIDUE);	
			
			// With no provider or a null residue list, the listener is called directly with zero
			// counts, so the sequence still advances.
			if (mMobileOptimizeDataProvider != null) {
				ArrayList<AppResidueInfo> residues = mMobileOptimizeDataProvider.getNeedClearResidueList();
				if (residues != null) {
					new AppResidueCleaner(residues, mOnCleanListener).doClean();
					break;
				}
			}
			mOnCleanListener.onCompleted(0, 0);
			break;
		
		}

	}
	
	private CleanProcessDoneListener mCleanProcessDoneListener = new CleanProcessDoneListener() {
		// A failed process clean is only logged; unless interrupted, the sequence still advances.
		public void onCompleted(boolean completed) {
			if(!completed){
				CommonUtil.log("ME", "CleanProcess fail");
			}
			if (!mInterrupt){
				// mCurStep is boxed to Integer here and unboxed by the handler's cast.
				mHandler.obtainMessage(MSG_OPTIMIZE_STATE_CHANGE, mCurStep).sendToTarget();
			}
		}
	};

	
	private CleanCacheDoneListener mCleanCacheDoneListener =  new CleanCacheDoneListener() {

		public void onCompleted(boolean completed) {
			if (!mInterrupt) {

				mHandler.obtainMessage(MSG_OPTIMIZE_STATE_CHANGE, mCurStep).sendToTarget();
			}
			CommonUtil.log("ME", "CleanCache fail");
		}
	};
	
	//残留文件清理回调
	private OnCleanListener mOnCleanListener = new OnCleanListener() {
		@Override
		public void onClean(AppResidueInfo info) {

		}

		@Override
		public void onCompleted(int cleanCount, long totalSize) {
			if (!mInterrupt) {
				mHandler.obtainMessage(MSG_OPTIMIZE_STATE_CHANGE, mCurStep).sendToTarget();
			}
		}

		@Override
		public void onStopped(int cleanedCount, long totalsize) {
		}
	};

	public int getCurStep(){
		return mCurStep;
	}
	/**
	 * Returns STEP_UNDO when no list was given or mCurTask is past its end.
	 */
	public int getCurTask(){
		if(mTaskList!=null && mTaskList.size() > mCurTask )
			return (Integer) mTaskList.get(mCurTask);
		return STEP_UNDO;
	}
	
    /**
     * The current index gives 1 whether or not a run is active. Example: list [0, 2], mCurTask 1:
     * 0 gives 2, 2 gives 1, 1 gives 4.
     */
    public int getTaskState(int step) {
        if (!mTaskList.contains(step)) {
            return 4;
        } else {
            int index = mTaskList.indexOf(step);
            if (index == mCurTask) {
                return 1;
            } else if (index < mCurTask) {
                return 2;
            } else {
                return 0;
            }
        }
    }
    
	public interface MobileOptimizeObserver{
		void onOptimizeStart();
		void onOptimizeStateChange( int step);
		void onOptimizeStop();
		void onOptimizeFinish();		
	}
	
	public interface MobileOptimizeDataProvider {
		public List getNeedClearProcessList();
		public ArrayList<AppResidueInfo> getNeedClearResidueList();
	}

    /**
     * Returns false while running. A non-empty list starts its first task here on the caller's
     * thread, before start is posted. A null or empty list posts start and then finish 10 ms
     * later, so start is handled first.
     */
    public boolean startOptimize(List needExamList) {
        boolean result = false;
        if (!mIsRunning) {
            mIsRunning = true;
            mInterrupt = false;
            mTaskList = needExamList;
            mCurTask = 0;
            if (mTaskList != null && mTaskList.size() != 0) {
                startTask((Integer) mTaskList.get(mCurTask));
                mHandler.sendEmptyMessage(MSG_OPTIMIZE_START);
            } else {
                mHandler.sendEmptyMessage(MSG_OPTIMIZE_START);
                mHandler.sendEmptyMessageDelayed(MSG_OPTIMIZE_FINISH,10);
            }
            result = true;
        }
        return result;
    }

    /**
     * Posts the stop; stopOptimizeInUI applies it immediately on the caller's thread.
     */
    public void stopOptimize() {
		mHandler.sendEmptyMessage(MSG_OPTIMIZE_STOP);		
	}

    public void stopOptimizeInUI() {
    	doStopOptimize();
    }

}
