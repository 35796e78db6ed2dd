/*
 * Sends a user ping through DownloadEngine every five minutes on the shared login thread until
 * stopped.
 */
package com.cyvolio.appmarket.app.member.login;

import com.cyvolio.appmarket.downloadengine.DownloadEngine;

public class PulseRunnable implements Runnable
{
	private MemberThread loginThread;

	public PulseRunnable()
	{
		loginThread = LoginHelper.getLoginThread();
	}

	@Override
	public void run()
	{
		DownloadEngine.userPing();
		// Reposting itself after 300,000 ms keeps the ping repeating.
		loginThread.postRunnableDelay(this, 5 * 60 * 1000);
	}

	public void startPulseRunnable()
	{
		// The first ping comes after the delay, not immediately.
		loginThread.postRunnableDelay(this, 5 * 60 * 1000);
	}

	public void stopPulseRunnable()
	{
		loginThread.removeRunnable(this);
	}
}
