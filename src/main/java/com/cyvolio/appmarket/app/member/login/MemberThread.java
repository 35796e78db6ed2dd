/*
 * Runs posted tasks one at a time on a single background looper thread named "LoginThread".
 */
package com.cyvolio.appmarket.app.member.login;

import android.os.Handler;
import android.os.HandlerThread;

public class MemberThread extends HandlerThread
{
	private Handler handler;

	MemberThread()
	{
		super("LoginThread");
	}

	public void postRunnable(Runnable runnable)
	{
		handler.post(runnable);
	}

	public void postRunnableDelay(Runnable runnable, long delayMillis)
	{
		handler.postDelayed(runnable, delayMillis);
	}

	public void removeRunnable(Runnable runnable)
	{
		handler.removeCallbacks(runnable);
	}

	@Override
	public synchronized void start()
	{
		super.start();
		// The handler exists only after start, so posting or removing before start fails with a
		// null handler; getLooper waits until the thread's looper is ready.
		handler = new Handler(getLooper());
	}
}
