/*
 * Static helpers report whether a PC link exists and open the PC-connect screen or a confirm
 * dialog. isPCConnecting combines two checks into bit flags: the HTTP server's connection state
 * and the charging plug state. The plug state comes from the sticky battery broadcast.
 */
package com.cyvolio.appmarket.app.PCConnect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.httpserver.HttpServerService;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.util.CommonUtil;

public class PCConnectUtil
{
    static boolean isConnect = true;//PC是否连接
    
    /**
     * Bit 1 is set when HttpServerService reports no PC connection. Bit 2 is set when isUSBConnect
     * is false. For example, a server that is connected with no plug gives 2, and neither present
     * gives 3. Only 0 means both are present.
     */
    public static  int isPCConnecting()
    {
    	int networkAvailable=0;
    	if(!HttpServerService.isPcConnecting())
    	{
    		networkAvailable=1;
    	}
        if (!isUSBConnect())
        {
        	networkAvailable=networkAvailable|2;
        }
        return networkAvailable;
    }
    
    public static boolean isUSBConnect() {  
    	boolean isConnect=false;
    	IntentFilter ifilter = new IntentFilter();  
    	ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);  
    	// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
    	// battery broadcast without listening further. Any nonzero "plugged" extra counts as
    	// connected.
    	Intent batteryStatus = XLMarketApplication.getInstance().registerReceiver(null, ifilter);  
    	if(batteryStatus!=null && batteryStatus.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED))
    	{
    		Bundle bundle = batteryStatus.getExtras();  
    		int plugType = bundle.getInt("plugged",0);
    		isConnect=(plugType != 0);
    	}
    	else
    	{
    		CommonUtil.logInfo("test", "intent is null");
    	}
		return isConnect;
    }  
    
    public static boolean isUSBConnectByManager()
    {
    	return isConnect;
    }
    
    public static void showPCConnectActvity(Activity context, boolean bAnim)
    {
        context.startActivity(new Intent(context, PCConnectActivity.class));
        if (bAnim)
        {
            context.overridePendingTransition(R.anim.activity_show_from_bottom_to_top,
                    R.anim.activity_hide_from_bottom_to_top);
        }
    }
    
    /**
     * Cancel only dismisses. OK dismisses first and then calls the listener, if one was given, so
     * the listener runs with the dialog closed.
     */
    public static void showPCConnectAlarm(Context context, final ConfirmBtnClickListener listener){
    	final XLDialog dialog = new XLDialog(context);
    	dialog.setTitle(CommonUtil.getStringRes(R.string.sure_download));
    	dialog.setMessage(CommonUtil.getStringRes(R.string.connect_pc_ahead));
    	dialog.setLeftBtnText(CommonUtil.getStringRes(R.string.cancel));
    	dialog.setLeftBtnListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.dismiss();
			}
		});  
    	dialog.setRightBtnText(CommonUtil.getStringRes(R.string.ok));
    	dialog.setRightBtnListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.dismiss();
	            if (listener != null)
	            {
	            	listener.onConfirmBtnClick();
	            }
			}
		});
    	dialog.show();

    }

    public interface ConfirmBtnClickListener
    {
    	void onConfirmBtnClick();
    }
}
