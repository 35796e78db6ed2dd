/*
 * Stand-in for the member (billing) service's diamond trial query, which is not rebuilt here: it
 * answers on its own thread that no trial is offered.
 */
package com.cyvolio.appmarket.app.member.userinfo;

/**
 * Asks for the signed-in member's diamond (VIP) trial.
 */
public class DiamondQueryRunnable implements Runnable {

	public interface DiamondQueryListener {
		void OnDiamondQueryCompleted(int errorCode, DiamondTasteInfo info);
	}

	/** The answer when the member service offers no trial. */
	public static final int NO_TRIAL = -1;

	private DiamondQueryListener mListener;

	public void queryTasteDiamond(DiamondQueryListener listener) {
		mListener = listener;
		new Thread(this).start();
	}

	@Override
	public void run() {
		if (mListener != null) {
			mListener.OnDiamondQueryCompleted(NO_TRIAL, null);
		}
	}
}
