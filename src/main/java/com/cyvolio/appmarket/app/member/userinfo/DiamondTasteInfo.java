package com.cyvolio.appmarket.app.member.userinfo;

/**
 * The diamond (VIP) trial state of a signed-in member, as LoginHelper reads it.
 */
public class DiamondTasteInfo {
	public String mMessage = null;
	public int mTrailState = 0;
	public String mTrailMessage = null;
	public int mTrialDay = 0;
	public String mTrialEndDay = null;
	public boolean mIsOldTasteDiamond = false;
	public int mMemberDay = 0;
	public int mActiveDay = 0;
}
