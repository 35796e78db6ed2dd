/*
 * Handles the messages from TopicForInstalledDataQueryManager: 11 runs the query, and 10 sets a
 * preference flag and may show the install-more dialog.
 */
package com.cyvolio.appmarket.app.tab.homepage.topic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.CommonUtil;

import java.lang.ref.WeakReference;

class TopicForInstalledDataQueryManagerMessageListener implements MessageCallback {

	final TopicForInstalledDataQueryManager manager;
	
	TopicForInstalledDataQueryManagerMessageListener(
			TopicForInstalledDataQueryManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		Context mContext = null;
		switch (msg.what) {
		// The literals 11 and 10 mirror the manager's private MSG_GET_DATA and
		// MSG_SHOW_INSALL_APP_ALARM.
		case 11: // 请求数据
			manager.queryData();
			break;
			
		case 10: // 显示提醒对话框
			mContext = (Context) ((WeakReference)manager.mContextReference).get();
			// If the context has been collected, message 10 does nothing.
			if (mContext != null) {
				// The flag is committed before the top-activity check, so it is set even when no
				// dialog appears.
				SharedPreferences sp = mContext.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		    	SharedPreferences.Editor ed = sp.edit();
		    	ed.putBoolean("isFirstLoading", true);
		    	ed.commit();
		    	
		    	// The dialog is shown only when MainActivity is the top activity and on its
		    	// homepage tab.
		    	if (BaseActivity.getTopActivity().equals(MainActivity.getInstance()) && MainActivity.getInstance().isHomepageTab()) {
		    		XLDialog dialog = new XLDialog(mContext);
		    		dialog.setTitle(CommonUtil.getString(R.string.dialog_title_topic_installed_more));
		    		dialog.setMessage(CommonUtil.getString(R.string.dialog_topic_installed_more));
		    		dialog.setLeftBtnText(CommonUtil.getString(R.string.btn_txt_topic_installed_more_cancel));
		    		dialog.setRightBtnText(CommonUtil.getString(R.string.btn_txt_topic_installed_more_ok));
		    		// Only the right button gets a listener, which opens
		    		// TopicForInstalledActivity.
		    		dialog.setRightBtnListener(new TopicForInstalledDataQueryDialogListener(this, mContext));
		    		dialog.show();
		    	}
			}
			break;
		}
	}
}
