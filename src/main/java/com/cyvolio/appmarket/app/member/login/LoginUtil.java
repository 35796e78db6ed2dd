/*
 * Holds, in one lazily created instance, the state of the most recent login reported by
 * LoginHelper. The constructor registers a completion observer and a no-GUI login listener, so
 * results are captured only after getInstance has first been called. A failed login sets
 * mIsShowFailedTip and notifies the registered ShowFailedTipListener with true. clearData resets
 * everything and notifies with false, while clearData2 resets the same fields without notifying.
 */
package com.cyvolio.appmarket.app.member.login;

public class LoginUtil {
	public static final String TAG = "LoginUtil";
	private static LoginUtil sInstance = null;
	
	public static int sExpiredDate = 0;
	
	public String mUserName = null;
	public String mUserPwd = null;
	public int mErrCode = -1;//最近一次登陆的结果
	public boolean mIsAutoLog = false;//是否是自动登录
	public boolean mIsShowFailedTip = false;//若登录失败，是否需要弹出提示
	public boolean mIsMd5 = false;//是否是md5编码
	ShowFailedTipListener mShowFailedTipListener;
	
	private LoginUtil(){
		LoginHelper helper = LoginHelper.getInstance();
		//自动登录过程没有登录界面，只有登录错误提示
		helper.addLoginCompletedObserver(new LoginHelper.LoginCompletedObserver(){

			@Override
			public void OnLoginCompleted(int loginType, int errorCode, boolean isAutoLogin) {
				
				// Completions with login type 5 or 2 leave the stored state untouched.
				if(5 == loginType || 2 == loginType){
					return;
				}
				
				mIsAutoLog = isAutoLogin;
				mErrCode = errorCode;
				// Any non-zero error code counts as a failure; the listener is told only about
				// failures, not about success.
				if(mErrCode != 0){
					mIsShowFailedTip = true;
					if(mShowFailedTipListener != null){
						mShowFailedTipListener.isNeedShowFailedTip(true);
					}
				}else{
					mIsShowFailedTip = false;
				}
			}
			
		});
		helper.setLoginWithoutGuiListener(new LoginWithoutGuiListener(){

			@Override
			public void onLoginWithoutGui(String name, String pwd) {
				mUserName = name;
				mUserPwd = pwd;
				// Credentials arriving this way are recorded as an automatic login with an
				// MD5-encoded password.
				mIsAutoLog = true;
				mIsMd5 = true;
			}
			
		});
	}
	
	public static LoginUtil getInstance(){
		if(sInstance == null){
			sInstance = new LoginUtil();
		}
		return sInstance;
	}
	
	public void clearData(){
		mUserName = null;
		mUserPwd = null;
		mErrCode = -1;
		mIsAutoLog = false;
		mIsMd5 = false;
		mIsShowFailedTip = false;
		if(mShowFailedTipListener != null){
			mShowFailedTipListener.isNeedShowFailedTip(false);
		}		
	}
	
	public void clearData2() {
		mUserName = null;
		mUserPwd = null;
		mErrCode = -1;
		mIsAutoLog = false;
		mIsMd5 = false;
		mIsShowFailedTip = false;		
	}
	
	
	
	public void setShowFailedTipListener(ShowFailedTipListener listener){
		mShowFailedTipListener = listener;
	}
	
	public interface ShowFailedTipListener{
		public void isNeedShowFailedTip(boolean isNeedShow);
	}
	public interface LoginWithoutGuiListener{
		public void onLoginWithoutGui(String userName, String userPwd);
	}
}
