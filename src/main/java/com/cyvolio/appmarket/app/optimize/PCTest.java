/*
 * Runs a phone examination and then an optimization through MobileExaminationOptimizePCHelper,
 * which answers with JSON strings. requestMobileType collects the item types into mTaskList, joins
 * them into one "&"-separated command and starts the examination. The state of each type is then
 * polled every second through mHandler until it reports 2, and polling moves on to the next type.
 * After the last type, startOptimize sends the same command and polls optimization states in the
 * same way. Both phases share mTaskList, and a JSON error ends the sequence without a report.
 */
package com.cyvolio.appmarket.app.optimize;

import android.os.Message;

import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCTest {
	/**
	 * Type strings in the order the helper listed them; this order decides the polling order in
	 * both phases.
	 */
	private List mTaskList = new ArrayList();
	
	private static final int MSG_QUERY_STATE = 0;
	private static final int MSG_QUERY_ITEM = 1;
	
	private static final int MSG_START_EXAMINATION = 2;
	private static final int MSG_GET_EXAMINATION_STATE = 3;
	
	private static final int MSG_START_OPT = 4;
	private static final int MSG_GET_OPT_STATE = 5;
	
	public static final String TAG = "PCTest";
	
	/**
	 * Joins the types with "&", for example ["a","b","c"] gives "a&b&c"; an empty list gives an
	 * empty command.
	 */
	private String getCommand()
	{
		StringBuilder build = new StringBuilder();
		
		for (int i = 0 ; i < mTaskList.size(); ++i)
		{
			if (0 == i)
			{
				build.append((String)mTaskList.get(0));
			}
			else
			{
				build.append("&" + (String)mTaskList.get(i));
			}
		}
		CommonUtil.log(TAG, "getCommand:" + build.toString());
		return build.toString();
	}
	
	/**
	 * Runs the delayed polls: code 3 re-polls examination state and code 5 re-polls optimization
	 * state for the type in msg.obj.
	 */
	private MessageCallback mListener = new MessageCallback() {
		
		@Override
		public void handleMessage(Message msg) {
			CommonUtil.log(TAG, "handle");
			switch (msg.what) {
			case MSG_GET_EXAMINATION_STATE:
				{
					String param = (String)msg.obj;
					requestExaminationState(param);
				}
				break;
			case MSG_GET_OPT_STATE:
				{
					String param = (String)msg.obj;
					requestOptimizeState(param);
				}
			default:
				break;
			}
		}
	};
	
	/**
	 * Delayed poll messages are posted here; it is built around mListener, whose handleMessage
	 * runs the polls.
	 */
	private WeakMessageHandler mHandler = new WeakMessageHandler(mListener);
	
	/**
	 * Only logs the current state; it does not start anything.
	 */
	public void requestMobileState()
	{
		CommonUtil.log(TAG, "requestMobileState:" + MobileExaminationOptimizePCHelper.getInstance().getCurMobileState());
	}
	
	public void requestMobileType()
	{
		String backStr = MobileExaminationOptimizePCHelper.getInstance().getMobileExaminationItem();
		CommonUtil.log(TAG, "requestMobileType:" + backStr);
		// Cleared first so a repeated call rebuilds the list instead of appending to it.
		mTaskList.clear();
		try {
			JSONObject jboj = new JSONObject(backStr);
			JSONArray jarray = jboj.getJSONArray("itemList");
			
			for (int i = 0 ; i < jarray.length(); ++i)
			{
				JSONObject item = jarray.getJSONObject(i);
				String type = item.getString("type");
				mTaskList.add(type);
			}
			// An empty item list ends here without starting an examination.
			if (mTaskList.size() > 0)
			{
				startExamination();
			}
		} catch (JSONException e) {
			
		}
	}
	
	private void startExamination()
	{
		String command = getCommand();
		String backStr = MobileExaminationOptimizePCHelper.getInstance().startMobileExamination(command);
		CommonUtil.log(TAG, "startExamination:" + backStr);
		try {
			JSONObject jboj = new JSONObject(backStr);
			int state = jboj.getInt("state");
			// Only state 0 starts polling, from the first type; any other value ends the sequence.
			if (0 == state)
			{
				requestExaminationState((String)mTaskList.get(0));
			}
		} catch (JSONException e) {
			
		}
	}
	
	final void requestExaminationState(String type)
	{
		String backStr = MobileExaminationOptimizePCHelper.getInstance().getMobileExaminationState(type);
		CommonUtil.log(TAG, "requestMobileState type = " + type + "|backStr = " + backStr);
		try {
			JSONObject jboj = new JSONObject(backStr);
			int state = jboj.getInt("checkTypeState");
			CommonUtil.log(TAG, "requestMobileState state = " + state);
			// States 0 and 1 re-poll the same type after 1000 ms, state 2 advances, and any other
			// value stops polling.
			if (1 == state || 0 == state)
			{
				Message msg = mHandler.obtainMessage(MSG_GET_EXAMINATION_STATE, type);
				mHandler.sendMessageDelayed(msg, 1000);
			}
			else if (2 == state)
			{
				// With ["a","b"], a finished "a" gives i = 0 < 1 and polls "b", while a finished
				// "b" gives i = 1, which is not < 1, so optimization starts.
				int i = mTaskList.indexOf(type);
				if (i < (mTaskList.size() - 1))
				{
					Message msg = mHandler.obtainMessage(MSG_GET_EXAMINATION_STATE, mTaskList.get(i + 1));
					mHandler.sendMessageDelayed(msg, 1000);
				}
				else
				{
					startOptimize();
				}
			}
		} catch (JSONException e) {
			CommonUtil.log(TAG, "requestMobileState JSONException");
		}
	}
	
	private void startOptimize()
	{
		String command = getCommand();
		String backStr = MobileExaminationOptimizePCHelper.getInstance().startMobileOptimize(command);
		CommonUtil.log(TAG, "startOptimize:" + backStr);
		try {
			JSONObject jboj = new JSONObject(backStr);
			int state = jboj.getInt("state");
			if (0 == state)
			{
				requestOptimizeState((String)mTaskList.get(0));
			}
		} catch (JSONException e) {
			
		}
	}
	
	final void requestOptimizeState(String type)
	{
		String backStr = MobileExaminationOptimizePCHelper.getInstance().getMobileOptimizeState(type);
		CommonUtil.log(TAG, "startOptimize:" + backStr);
		try {
			JSONObject jboj = new JSONObject(backStr);
			int state = jboj.getInt("checkTypeState");
			// Unlike the examination poll, only state 1 re-polls here; 0 or any other non-2 value
			// stops.
			if (1 == state)
			{
				Message msg = mHandler.obtainMessage(MSG_GET_OPT_STATE, type);
				mHandler.sendMessageDelayed(msg, 1000);
			}
			else if (2 == state)
			{
				int i = mTaskList.indexOf(type);
				// When the last type finishes, nothing further is scheduled and the sequence ends.
				if (i < (mTaskList.size() - 1))
				{
					Message msg = mHandler.obtainMessage(MSG_GET_OPT_STATE, mTaskList.get(i + 1));
					mHandler.sendMessageDelayed(msg, 1000);
				}
			}
		} catch (JSONException e) {
			
		}
	}
}
