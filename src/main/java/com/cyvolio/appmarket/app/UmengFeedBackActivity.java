/*
 * Static helpers that each build a fresh c_2 from the given Context and call one of its methods,
 * or pass a fixed 60000L to a_2.a.
 */
package com.cyvolio.appmarket.app;

import android.app.Activity;
import android.content.Context;

import com.cyvolio.appmarket.R;

import com.umeng.a.a_2;
import com.umeng.fb.c_2;

/**
 * 
 * 用户反馈
 *
 */
public class UmengFeedBackActivity {
	
	/**
	 * 打开用户反馈Activity
	 */
    public static void start(Context c) {
    	 // The cast below requires c to be an Activity; any other Context throws
    	 // ClassCastException.
    	 c_2 agent=new c_2(c);
    	 agent.f();
    	 ((Activity)c).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    /**
     * 刷新会话
     */
    public static void fresh(Context c){
        c_2 agent=new c_2(c);
        agent.c();
    }
    
    /**
     * 修改会话间隔时间。
     */
    public static void setSessionContinueInterval(){
    	a_2.a(60000L);
    }

}
