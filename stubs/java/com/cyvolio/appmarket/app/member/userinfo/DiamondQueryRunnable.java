package com.cyvolio.appmarket.app.member.userinfo;

/**
 * Asks for the signed-in member's diamond (VIP) trial. The member and pay services are not rebuilt
 * here (stand-in): the query answers on its own thread that no trial is offered.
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
