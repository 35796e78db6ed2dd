/*
 * Runs an ordered list of scan tasks one at a time and relays their reports to a
 * MobileExaminationObserver through messages on mHandler. startExamination stores the list and
 * posts a start message; the handler then launches the first task, whose scan thread reports back
 * through the OnScanThreadListener callbacks. Each callback posts a Param tagged with mCurStep,
 * and a part-complete report starts the next task until the list runs out and finish is posted. A
 * failed launch, a thread stop or a stop request ends the run; mIsRunning, mCurTask and mCurStep
 * are shared between callers, callbacks and the handler.
 */
package com.cyvolio.appmarket.app.optimize.mobileExamination;

import com.cyvolio.appmarket.app.optimize.ScanThread;
import com.cyvolio.appmarket.app.optimize.ScanThread.OnScanThreadListener;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.ScanAppResidueThread;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppCacheThread;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.ScanAppProcessThread;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class MobileExaminationManager implements OnScanThreadListener {

	public static final String TAG = "MobileExaminationManager";
	
	
	
	public static final int CALLBACK_TYPE_TIMER_PROGRESS = 40;
	public static final int CALLBACK_TYPE_TIMER_TARGET = 41;
	public static final int CALLBACK_TYPE_FIND_TARGET = 42;
	public static final int CALLBACK_TYPE_PART_COMPLETE = 43;
	public static final int CALLBACK_TYPE_STOP = 44;
	
	
	private static final int MSG_EXAMINATION_START = 100;
	private static final int MSG_EXAMINATION_STATE_CHANGE = 101;
	private static final int MSG_EXAMINATION_STOP = 102;
	private static final int MSG_EXAMINATION_PART_COMPLETE = 103;
	private static final int MSG_EXAMINATION_FINISH = 104;
	private static final int MSG_DO_EXAMINATION_STOP = 105;
	
	
	public static final int STEP_UNDO = 0;
	public static final int STEP_SCAN_PROCESS = 1;
    public static final int STEP_SCAN_CACHE = 2;
    public static final int STEP_SCAN_SYSTEM_GARBAGE = 4;
    public static final int STEP_SCAN_RESIDUE = 7;     
    
    /**
     * Raw list of Integer task ids. It starts empty so getTaskState works before any run, and
     * startExamination replaces it with the caller's list.
     */
    List  mTaskList = new ArrayList();
    
	
	private ScanThread mCurThread;
	private int mCurStep  = 0;
	
	int   mCurTask ;
	boolean mIsRunning = false;
	private boolean mIsScanFailed = false;
	
	
	
	MobileExaminationObserver mObserver;

	private MessageCallback messageListener = new MessageCallback() {
		public void handleMessage(android.os.Message msg){
	    	switch(msg.what){
	    	case MSG_EXAMINATION_START:
	    		CommonUtil.log("ME", "MSG_EXAMINATION_START");
	    		if(mObserver!=null)
	    			mObserver.onExaminationStart();
	    		// mCurTask is 0 here. The mIsRunning check avoids a second stop message, because
	    		// startTask already posts one when not running. A task id that starts nothing
	    		// while running ends the run with a stop.
	    		if(!startTask((Integer) mTaskList.get(mCurTask)) && mIsRunning){
	    			mHandler.obtainMessage(MSG_EXAMINATION_STOP,new Param(mCurStep,CALLBACK_TYPE_STOP,null)).sendToTarget();
	    		}
	    		break;
	    	case MSG_EXAMINATION_STATE_CHANGE:
	    		final Param param = (Param)msg.obj;
	    		CommonUtil.log("ME", "MSG_EXAMINATION_STATE_CHANGE:"+param.mStep);
	    		if(mObserver!=null)
	    			mObserver.onExaminationStateChange(param.mStep, param.mOpera, param.mObject);
	    		// Only a part-complete report advances the sequence; progress and target reports
	    		// are just forwarded to the observer.
	    		if(param.mOpera == CALLBACK_TYPE_PART_COMPLETE){
	    			startNextTask();
	    		}
	    		break;
	    	case MSG_EXAMINATION_PART_COMPLETE:
	    		final Param params = (Param)msg.obj;
	    		CommonUtil.log(TAG, "MSG_EXAMINATION_PART_COMPLETE"+params.mStep);
	    		if(mObserver!=null)
	    			mObserver.onExaminationStateChange(params.mStep, params.mOpera, params.mObject);
	    		break;
	    	case MSG_EXAMINATION_FINISH:
	    		CommonUtil.log(TAG, "MSG_EXAMINATION_FINISH");
	    		mIsRunning = false;
	    		if(mObserver!=null)
	    			mObserver.onExaminationFinish();
	    		break;
	    	case MSG_EXAMINATION_STOP:
	    		CommonUtil.log(TAG, "MSG_EXAMINATION_STOP");
	    		mIsRunning = false;
	    		final Param paramStop = (Param)msg.obj;
	    		if(mObserver!=null){
	    			mObserver.onExaminationStop(paramStop.mStep, paramStop.mObject);
	    			// The step returns to STEP_UNDO only when an observer is present.
	    			setCurStep(STEP_UNDO);
	    		}
	    		break;
	    	case MSG_DO_EXAMINATION_STOP:
	    		CommonUtil.log("ME", "MSG_DO_EXAMINATION_STOP");
	    		doStopExamination();
	    		break;
	    		
	    	}
	    	

	    }
	};

	private WeakMessageHandler mHandler = new WeakMessageHandler(messageListener);
	
	public MobileExaminationManager(MobileExaminationObserver listener){
		mObserver = listener;
		
	}
	
	/**
	 * Cancels the current scan thread only while running, then clears the running flag and the
	 * thread reference. It posts no message and calls no observer method itself.
	 */
	final  void doStopExamination(){
		CommonUtil.log("ME", "doStopExamination");
		if(mIsRunning && mCurThread!=null){
			mCurThread.cancelImmediately();
		}
		mIsRunning = false;
		mCurThread = null;
		CommonUtil.log("ME", "doStopExamination end");
		
	}
	
	public interface MobileExaminationObserver{
		void onExaminationStart();
		void onExaminationStateChange(int step, int arg,Object obj);
		void onExaminationStop(int step,Object obj);
		void onExaminationFinish();
		
	}
	
	
	 /**
	  * Each listener callback tags its payload with mCurStep as read at call time, and posts it to
	  * mHandler instead of calling the observer directly.
	  */
	 public void onFindTargetByTimer(Object obj) {
		
		 mHandler.obtainMessage(MSG_EXAMINATION_STATE_CHANGE, new Param(mCurStep, CALLBACK_TYPE_TIMER_TARGET, obj)).sendToTarget();
		
	}

	
   public void onFindTarget(Object obj) {
	   mHandler.obtainMessage(MSG_EXAMINATION_STATE_CHANGE, new Param(mCurStep, CALLBACK_TYPE_FIND_TARGET, obj)).sendToTarget();
	}


    /**
     * The handler answers this message by starting the next task in the list.
     */
    public void onCompleted(Object obj) {
    	 mHandler.obtainMessage(MSG_EXAMINATION_STATE_CHANGE, new Param(mCurStep, CALLBACK_TYPE_PART_COMPLETE, obj)).sendToTarget();
	}
    
    /**
     * A stop reported by the thread ends the run through the same message as a failed launch.
     */
    public void onStopped(Object obj) {
    	mHandler.obtainMessage(MSG_EXAMINATION_STOP, new Param(mCurStep, CALLBACK_TYPE_STOP, obj)).sendToTarget();
	}


    public void onProgressByTimer(int visiSize) {
    	mHandler.obtainMessage(MSG_EXAMINATION_STATE_CHANGE, new Param(mCurStep, CALLBACK_TYPE_TIMER_PROGRESS, visiSize)).sendToTarget();
	}
    
    
   
    /**
     * Posts the stop so it runs after messages already queued; stopExaminationInUI stops at once
     * on the caller's thread.
     */
    public void stopExamination(){
    	mHandler.sendEmptyMessage(MSG_DO_EXAMINATION_STOP);
    }
    
    public void stopExaminationInUI(){
    	doStopExamination();
    }
    
    final synchronized void setCurStep(int step){
    	mCurStep = step;
    }
    /**
     * Message payload holding the step when posted, one of the CALLBACK_TYPE codes, and the
     * thread's object (an Integer for timer progress).
     */
    public static class Param{
    	int mStep;
    	int mOpera;
    	Object mObject;
    	
		public Param(int step, int opera, Object obj) {
			super();
			mStep = step;
			mOpera = opera;
			mObject = obj;
		}
    	
    }
    

	/**
	 * Returns false and changes nothing while a run is active. The caller's list object is kept as
	 * is, and the first task starts only when the start message is handled.
	 */
	public boolean startExamination(List taskList) {
		boolean result = false;
		if(!mIsRunning){
			mIsRunning = true;
			mTaskList = taskList;
			mCurTask = 0;
			mIsScanFailed = false;
			mHandler.sendEmptyMessage(MSG_EXAMINATION_START);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Moves to the next list entry and posts finish once past the end. Example: with [0, 1],
	 * completing task 1 makes mCurTask 2, which is not below size 2, so finish is posted.
	 */
	final void startNextTask(){
		mCurTask++;
		if(mTaskList!=null && mTaskList.size() > mCurTask){
			if(!startTask((Integer) mTaskList.get(mCurTask)) && mIsRunning){
				mHandler.obtainMessage(MSG_EXAMINATION_STOP,new Param(mCurStep,CALLBACK_TYPE_STOP,null)).sendToTarget();
			}
		}else{
			mHandler.sendEmptyMessage(MSG_EXAMINATION_FINISH);
		}
		
	}
	
	/**
	 * The switch keys on the step before the one launched. Id 0 starts the process scan and sets
	 * step 1, id 1 starts the cache scan with step 2, and id 2 starts the residue scan with step
	 * 7. Any other id, or an execute result other than 0, returns false. When called while not
	 * running, it marks the scan failed and posts a stop itself.
	 */
	final boolean startTask(int curTask){
		CommonUtil.log("ME", "MobileExaminationManager  startTask: " + curTask);
		if(mIsRunning){
			switch(curTask){
				case STEP_UNDO:
					ScanAppProcessThread appProcessThread = new ScanAppProcessThread(CommonUtil.getContext(), this);
					if(appProcessThread.execute()==0){
						mCurThread = appProcessThread;
						setCurStep(STEP_SCAN_PROCESS);
						return true;
					}
					
					
				break;
				case STEP_SCAN_PROCESS:
					ScanAppCacheThread cacheThread = new ScanAppCacheThread(CommonUtil.getContext(),this);
					if(cacheThread.execute() == 0   ){
						mCurThread = cacheThread;
						setCurStep(STEP_SCAN_CACHE);
						return true;
					}
					
				break;
				case STEP_SCAN_CACHE:
					ScanAppResidueThread ar = new ScanAppResidueThread(this);
					if(ar.execute() == 0){
						mCurThread = ar;
						setCurStep(STEP_SCAN_RESIDUE);
						return true;
					}
					
				break;
				
						
			}
		}else{
			mIsScanFailed = true;
			mHandler.obtainMessage(MSG_EXAMINATION_STOP,new Param(mCurStep,CALLBACK_TYPE_STOP,null)).sendToTarget();
		}
		return false;
	}
	
	/**
	 * Returns STEP_UNDO once mCurTask is past the end of the list, as after finishing.
	 */
	public int getCurTask(){
		if(mCurTask >= 0 &&mTaskList!=null && mTaskList.size() > mCurTask )
			return (Integer) mTaskList.get(mCurTask);
		return STEP_UNDO;
	}
	
    /**
     * Compares the step's list position with mCurTask. An absent step gives 4, an earlier one 2
     * and a later one 0; the current one gives 1 while running and 2 otherwise. Example: list [0,
     * 1, 2], mCurTask 1, running: 0 gives 2, 1 gives 1, 2 gives 0, 7 gives 4. contains and indexOf
     * box the int, so list entries must be Integers.
     */
    public int getTaskState(int step) {
        if (!mTaskList.contains(step)) {
            return 4;
        } else {
            int index = mTaskList.indexOf(step);
            if (index < mCurTask) {
                return 2;
            } else if (index == mCurTask) {
                return mIsRunning ? 1 : 2;
            } else {
                return 0;
            }
        }
    }
    
    

    public boolean isRunning() {
        return mIsRunning;
    }
    
    public boolean isScanFailed() {
        return mIsScanFailed;
    }

}
