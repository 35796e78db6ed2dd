/*
 * Base class for background scans: subclasses do the work in threadFun and supply progress, found
 * targets and final results on request. run reports completion or stop through mReportHandler, so
 * listener callbacks run on the thread whose looper that handler uses, not on the worker. execute
 * starts the thread and, when getReportTimer() is positive, starts a repeating timer message that
 * reports progress while the thread is alive. cancel only interrupts, whereas cancelImmediately
 * also reports the stop at once and detaches the listener.
 */
package com.cyvolio.appmarket.app.optimize;

import android.os.Handler;
import android.os.Message;

import com.cyvolio.appmarket.util.CommonUtil;

public abstract class ScanThread extends Thread {

    private static final String TAG = "ScanThread";

    private static final int MESSAGE_COMPLETED = 0;
    private static final int MESSAGE_STOPPED = 1;
    private static final int MESSAGE_FIND_TARGET = 2;
    private static final int MESSAGE_REPORT_TIMER = 3;

    /**
     * Set by cancelImmediately so that run skips its final report, because the stop has already
     * been delivered.
     */
    private boolean mCancelImmediately = false;

    OnScanThreadListener mListener;

    @Override
    public void run() {
        // Any exception, not only an interrupt, leaves this true, so failures are reported as
        // stopped rather than completed.
        boolean interrupted = false;
        try {
            threadFun();
        } catch (final InterruptedException e) {
            CommonUtil.log(TAG, "interrupt!");
            interrupted = true;
        } catch (final Exception e) {
            e.printStackTrace();
            interrupted = true;
        }

        if (mCancelImmediately) {
            CommonUtil.log(TAG, "skip, as mCancelImmediately is true!");
            return;
        }

        if (interrupted) {
            CommonUtil.log(TAG, "stopped!");
            mReportHandler.sendEmptyMessage(MESSAGE_STOPPED);
        } else {
            CommonUtil.log(TAG, "completed!");
            mReportHandler.sendEmptyMessage(MESSAGE_COMPLETED);
        }
    }

    protected abstract int getProgressByTimer();

    protected abstract Object getTargerByTimer();

    protected abstract Object getCompleteResult();

    protected abstract Object getStopResult();

    protected abstract void threadFun() throws InterruptedException;

    protected abstract long getReportTimer(); // 小于或等于0点表示不进行定时上报

    public void setListener(OnScanThreadListener listener) {
        mListener = listener;
    }

    public interface OnScanThreadListener {
        void onProgressByTimer(int progress);

        void onFindTargetByTimer(Object target);

        void onCompleted(Object result);

        void onStopped(Object result);

        void onFindTarget(Object target);
    }

    /**
     * Meant to be called from threadFun on the worker; the handler delivers onFindTarget on its
     * own thread.
     */
    public void sendMessageToFindTarget(Object target) {
        Message msg = new Message();
        msg.what = MESSAGE_FIND_TARGET;
        msg.obj = target;
        mReportHandler.sendMessage(msg);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the ScanThread,
     * and that thread must have a looper.
     */
    Handler mReportHandler = new Handler() {

        @SuppressWarnings("unused")
        public void handleMessage(Message msg0) {
            Message msg = msg0;
            switch (msg.what) {
                case MESSAGE_FIND_TARGET: {
                    if (mListener != null) {
                        Object target = msg.obj;
                        mListener.onFindTarget(target);
                    }

                    break;
                }

                case MESSAGE_COMPLETED: {
                    if (mListener != null) {
                        // Progress is forced to 100 before the result is delivered, whatever the
                        // timer last reported.
                        mListener.onProgressByTimer(100);

                        Object result = getCompleteResult();
                        mListener.onCompleted(result);
                    }

                    break;
                }

                case MESSAGE_STOPPED: {
                    if (mListener != null) {
                        Object result = getStopResult();
                        mListener.onStopped(result);
                    }

                    break;
                }

                case MESSAGE_REPORT_TIMER: {
                    // Once the worker has finished, the timer is not rescheduled, so periodic
                    // reports end by themselves.
                    if (!isAlive()) {
                        break;
                    }

                    if (mListener != null) {

                        int progress = getProgressByTimer();
                        mListener.onProgressByTimer(progress);

                        Object target = getTargerByTimer();
                        if (null != target)
                            mListener.onFindTargetByTimer(target);
                    }

                    // The delay is read again each time, so a subclass that starts returning 0 or
                    // less stops the timer.
                    if (getReportTimer() > 0) {
                        mReportHandler.sendEmptyMessageDelayed(
                                MESSAGE_REPORT_TIMER, getReportTimer());
                    }

                    break;
                }
            }
        }
    };

    /**
     * Works only if threadFun reacts to the interrupt; if it finishes normally anyway, onCompleted
     * is reported instead of onStopped.
     */
    public void cancel() {
        if (isAlive() && !isInterrupted()) {
            interrupt();
        }
    }

    /**
     * onStopped is called here on the caller's thread, before the worker has actually ended.
     */
    public void cancelImmediately() {
        mCancelImmediately = true;
        if (isAlive() && !isInterrupted()) {
            interrupt();
        }
        if (mListener != null) {
            Object result = getStopResult();
            mListener.onStopped(result);
        }
        // Dropping the listener makes any timer or find-target message still queued reach no one.
        mListener = null;
    }

    /**
     * Returns -1 while running; a finished thread is not alive either, but Java lets a Thread
     * start only once, so each instance can be executed only once.
     */
    public int execute() {
        int iRet = -1;

        if (isAlive()) {
            return iRet;
        }
        iRet = 0;
        start();

        if (getReportTimer() > 0) {
            // The first progress report goes out at once, and later ones follow at the timer
            // interval.
            mReportHandler.sendEmptyMessage(MESSAGE_REPORT_TIMER);
        }

        return iRet;
    }
}
