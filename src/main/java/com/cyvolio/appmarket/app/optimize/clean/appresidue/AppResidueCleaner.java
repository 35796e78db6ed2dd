/*
 * Deletes the residue folders of a given list one by one, each deletion started from the
 * completion callback of the one before. File counts and sizes add up over all folders; the
 * listener gets onClean after each folder, then onCompleted after the last, or onStopped after the
 * current folder if stopClean was called.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import com.cyvolio.appmarket.app.optimize.SimpleThreadUtil;

import java.util.ArrayList;

public class AppResidueCleaner {
	private static final String TAG = "AppResidueCleaner";
	
	public interface OnCleanListener {
		public void onClean(AppResidueInfo appResidueInfo);

		public void onCompleted(int cleanFileCnt, long cleanFileSize);
		
		public void onStopped(int cleanFileCnt, long cleanFileSize);
	};
	
	ArrayList mAppResidueInfoList = null;
	OnCleanListener mListener;
	
	int mCleanFileCnt = 0;
	long mCleanFileSize = 0;
	
	int mCleanIndex = 0;
	
	boolean mStopFlag = false;
	
	public AppResidueCleaner(ArrayList appResidueInfoList, OnCleanListener listener) {
		mAppResidueInfoList = appResidueInfoList;
	    mListener = listener;
	}
	
	public void doClean() {
		if (mAppResidueInfoList == null) {
			return;
		}
		
	    // A null list or an index past the end does nothing, so an empty list never calls
	    // onCompleted.
	    if (mCleanIndex >= mAppResidueInfoList.size()) {
	    	return;
	    }
        AppResidueInfo residueInfo = (AppResidueInfo) mAppResidueInfoList.get(mCleanIndex);
        SimpleThreadUtil.deleteFolder(residueInfo.residueDir, new SimpleThreadUtil.OnDeleteFolderListener(){

			@Override
			public void onCompleted(int totalCnt, long totalSize) {
				mCleanFileCnt += totalCnt;
				mCleanFileSize += totalSize;
				
				if (mStopFlag) {
					if (mListener != null) {
						mListener.onStopped(mCleanFileCnt, mCleanFileSize);
					}
					return;
				}
				
				if (mListener != null) {
					AppResidueInfo residueInfo = (AppResidueInfo) mAppResidueInfoList.get(mCleanIndex);
					mListener.onClean(residueInfo);
				}
				
	    		if (mCleanIndex == (mAppResidueInfoList.size() - 1)) {
	    			if (mListener != null) {
					    mListener.onCompleted(mCleanFileCnt, mCleanFileSize);
	    			}
	    		} else {
	    		    mCleanIndex++;
	    			doClean();
	    		}
			}
		});
	}
	
	/**
	 * Takes effect only when the folder being deleted finishes.
	 */
	public void stopClean() {
		mStopFlag = true;
	}

}
