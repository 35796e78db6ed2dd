/*
 * Answers a connected PC's requests about the phone's examination (scan) and optimize runs by
 * turning the state of the MobileExaminationOptimizeProxy singleton into JSON strings. Each
 * request handler first stamps the time of the request. It then checks task names against
 * OptimizeDefine.OptimizeType, asks the proxy for its current step, task indexes, score and
 * per-task results, and maps these to numeric state and errorCode fields. Task names become
 * indexes by their position in that array, and the proxy takes and returns those indexes. An
 * exception caught while building a reply makes the handler return null. The stamped request time
 * and the externally set last-run time drive the 60 s checks in isPCExcutingExamination and
 * getCurMobileState.
 */
package com.cyvolio.appmarket.app.optimize;

import com.cyvolio.appmarket.app.PCConnect.PCConnectUtil;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileExaminationOptimizePCHelper
{
	private static final String TAG = "MobileExaminationOptimizePCHelper";
	
	//手机端体检的时间间隔
	private static final int PC_EXAMINAITON_INTERVAL = 60 * 1000; //60s
	//PC端体检僵尸超时时间
	private static final long PC_EXAMINATION_NO_REQUEST_INTERVAL = PC_EXAMINAITON_INTERVAL;
	//有效的体检名称
	private static ArrayList validTasks = null;
	//单例变量
	private static volatile MobileExaminationOptimizePCHelper mInstance = null;
	//上一次成功对PC的体检或修复请求的时间
	private long mLastExaminationOptimizeTime;
	/**
	 * Score last read from the proxy; each handler that reports the proxy's score overwrites it
	 * just before putting it in the reply.
	 */
	private int mPoint = 0;
	//最近一次收到PC请求的时间
	private long mLastTimeReceiverRequestFromPC = 0;
	
	//单例函数
	public static MobileExaminationOptimizePCHelper getInstance()
	{
		if (null == mInstance)
		{
			// Double-checked locking: the outer check skips the lock once the instance exists. The
			// inner check, under the lock on the TAG constant, stops two threads that both saw
			// null from building two instances. Volatile makes the finished object visible to
			// other threads.
			synchronized (TAG)
			{
				if (null == mInstance)
				{
					mInstance = new MobileExaminationOptimizePCHelper();
				}
			}
		}
		return mInstance;
	}
	
	//构造函数
	private MobileExaminationOptimizePCHelper()
	{
	}
	
	//获得下次体检或修复可进行的剩余时间
	private int getNextExaminationAbleTime()
	{
		// Milliseconds left in the 60 s window after the last run. For example, a last run at
		// 1,000,000 and now at 1,045,000 gives 1,000,000 + 60,000 - 1,045,000 = 15,000. With the
		// time never set, the field is 0, so the result is negative.
		long nextExaminationInterval = mLastExaminationOptimizeTime + PC_EXAMINAITON_INTERVAL - System.currentTimeMillis();
		if (nextExaminationInterval <= 0)
		{
			// Clamped to 0 so callers can treat any value above 0 as still waiting and 0 as
			// examination allowed now.
			nextExaminationInterval = 0;
		}
		return (int) nextExaminationInterval;
	}
	
	//判断名称为name的体检修复任务是否有效，如不存在的体检修复项目
	private boolean isTaskValid(String name)
	{
		boolean ret = true;
		// Null or empty names are rejected without touching the list, for example the single empty
		// piece that splitting an empty string on "&" yields.
		if (name == null || name.length() == 0)
		{
			//没有指定名称的任务视为无效
			ret = false;
		}
		else
		{
			// Filled once, on first use, in the same order as OptimizeDefine.OptimizeType, so
			// validTasks.indexOf(name) in other methods gives the index the proxy uses. Those
			// methods read validTasks only after isTaskValid has returned true, so the list is
			// built by then.
			if (null == validTasks)
			{
				validTasks = new ArrayList();
				for (int i = 0; i < OptimizeDefine.OptimizeType.length; i++)
				{
					validTasks.add(OptimizeDefine.OptimizeType[i]);
				}
			}
			
			ret = validTasks.contains(name) ? true : false;
		}
		
		return ret;
	}
	
	//设置任务无效时返回给PC端的状态和错误码
	private void setExaminationStateJsonObj(JSONObject jsonObj) throws JSONException
	{
		// State 4 with errorCode 2 is the reply for an unknown task name or a missing current
		// task; getMobileOptimizeState writes the same pair inline.
		jsonObj.put("state", 4);
		jsonObj.put("errorCode", 2);
	}
	
	//处理pc发送的“获取手机状态”请求
	public String getCurMobileState()
	{
		String retString = null;
		
		// Stamped before anything else, so even a failed reply counts as PC activity for
		// isPCExcutingExamination; each of the eight request handlers does the same.
		mLastTimeReceiverRequestFromPC = System.currentTimeMillis();
		
		JSONObject jsonObj = new JSONObject();
		
		//距离下次可以体检的时间间隔
		int nextExaminationInterval = getNextExaminationAbleTime();
		
		try
		{
			// Only a run the phone started itself is reported as running. A run in progress that
			// the PC launched is reset on the proxy, has isLaunchByPC cleared and is reported as
			// 0.
			if (isRunnning() && !MobileExaminationOptimizeProxy.isLaunchByPC)
			{
				//手机端正在进行体检或修复
				//是否正在进行体检操作，1是，0不是
				jsonObj.put("isRunning", 1);
				
			}
			else
			{
				//有可能是PC挂了，本地还在主动执行体检并且体检完成，需要复位
				if (isRunnning())
				{
					//复位
					MobileExaminationOptimizeProxy.getInstance().reset();
					MobileExaminationOptimizeProxy.isLaunchByPC = false;
				}
				//手机端没有在体检或修复
				//是否正在进行体检操作，1是，0不是
				jsonObj.put("isRunning", 0);
			}
			// While the 60 s window is still open, the PC is told not to examine yet and gets the
			// remaining milliseconds and the current score. Once it has passed, isNeedExamination
			// is 1 and point is sent as 0.
			if (nextExaminationInterval > 0)
			{
				//是否必须发起启动体检,返回0不是，1是
				jsonObj.put("isNeedExamination", 0);
				//距离能发起启动体检的时间间隔
				jsonObj.put("nextExaminationInterval", nextExaminationInterval);
				//获取给出评分
				mPoint = MobileExaminationOptimizeProxy.getInstance().getPoint();
				jsonObj.put("point", mPoint);
			}
			else
			{
				//是否必须发起启动体检,返回0不是，1是
				jsonObj.put("isNeedExamination", 1);
				//距离能发起启动体检的时间间隔
				jsonObj.put("nextExaminationInterval", 0);
				jsonObj.put("point", 0);
			}
		}
		catch (Exception e)
		{
			// Any failure while building yields null, which is what is then logged and returned.
			jsonObj = null;
		}
		
		retString = jsonObj != null ? jsonObj.toString() : null;
		CommonUtil.log(TAG, "getCurMobileState:"+retString);
		return retString;
	}
	
	//获取手机体检项目
	public String getMobileExaminationItem()
	{
		String retString = null;
		
		mLastTimeReceiverRequestFromPC = System.currentTimeMillis();
		
		JSONObject jsonObj = new JSONObject();
		JSONArray itemList = new JSONArray();
		
		try
		{
			// Every entry of OptimizeDefine.OptimizeType becomes one item. Its type and name are
			// both the entry itself and its order is its array index; these names are exactly what
			// isTaskValid accepts.
			for (int i = 0; i < OptimizeDefine.OptimizeType.length; i++)
			{
				//单个体检项目
				JSONObject item = new JSONObject();
				//体检项目标识
				item.put("type", OptimizeDefine.OptimizeType[i]);
				//体检项目名称
				item.put("name", OptimizeDefine.OptimizeType[i]);
				//体检项目的顺序
				item.put("order", i);
				itemList.put(item);
			}
			jsonObj.put("itemList", itemList);
		}
		catch (Exception e)
		{
			jsonObj = null;
		}
		
		retString = jsonObj != null ? jsonObj.toString() : null;
		CommonUtil.log(TAG, "getMobileExaminationItem:"+retString);
		return retString;
	}
	
	//获取手机体检任务状态
	public String getMobileExaminationState(String name)
	{
		String retString = null;
		
		mLastTimeReceiverRequestFromPC = System.currentTimeMillis();
		
		JSONObject jsonObj = new JSONObject();
		
		try
		{
			//向PC端发送手机端扫描状态,包括state（状态）和errorCode（错误码）
			if (!isTaskValid(name))
			{
				//任务名称是不存在的体检修复项目
				setExaminationStateJsonObj(jsonObj);
			}
			else
			{
				try
				{
					// Step codes map to states: 200 and 204 give 0 and 201 gives 1. 202 gives 4
					// with errorCode 1 if the scan failed, 3 if it was stopped, and 2 otherwise.
					// Any other step gives 4 with errorCode 1.
					int state = 0;
					int errorCode = 0;
					//根据当前操作步骤确定状态和错误码
					switch (MobileExaminationOptimizeProxy.getInstance().getCurOperaStep())
					{
						case 200:
						case 204:
							state = 0;
							errorCode = 0;
							break;
						case 201:
							state = 1;
							errorCode = 0;
							break;
						case 202:
							if (MobileExaminationOptimizeProxy.getInstance().isScanFailed())
							{
								state = 4;
								errorCode = 1;
							}
							else if (MobileExaminationOptimizeProxy.getInstance().isScanStopped())
							{
								state = 3;
								errorCode = 0;
							}
							else
							{
								state = 2;
								errorCode = 0;
							}
							break;
						default:
							state = 4;
							errorCode = 1;
							break;
					}
					mPoint = MobileExaminationOptimizeProxy.getInstance().getPoint();
					//当前扫描的类型，研发给出的体检项目类型命名
					int taskIndex = MobileExaminationOptimizeProxy.getInstance().getCurExaminationTask();
					// With no current examination task, the inner exception is thrown so the reply
					// falls back to state 4, errorCode 2 instead of indexing the array with -1.
					if (taskIndex == -1)
					{
						throw new ExaminationStateException();
					}
					String curScanType = OptimizeDefine.OptimizeType[taskIndex];
					//状态
					jsonObj.put("state", state);
					//错误码
					jsonObj.put("errorCode", errorCode);
					//获取给出评分
					jsonObj.put("point", mPoint);
					jsonObj.put("curScanType", curScanType);
					//请求的体检项目的扫描状态
					taskIndex = validTasks.indexOf(name);
					// taskIndex now holds the requested name's position in validTasks, which
					// equals its index in OptimizeDefine.OptimizeType. Per-task state and results
					// therefore describe the requested item, not the one being scanned.
					int checkTypeState = MobileExaminationOptimizeProxy.getInstance().getScanState(taskIndex);
					jsonObj.put("checkTypeState", checkTypeState);
					//当前扫描的项目名称
					String curScanName = "";
					// curScanName is filled only when the requested item's scan state is 1;
					// otherwise it is sent as an empty string.
					if (checkTypeState == 1)
					{
						curScanName = MobileExaminationOptimizeProxy.getInstance().getCurOperObj();
					}				
					jsonObj.put("curScanName", curScanName);
					MobileExaminationOptimizeProxy.ScanStateParam scanResultState = MobileExaminationOptimizeProxy.getInstance().getScanResultState(taskIndex);
					// totalNum, totalSize and progress are left out of the reply when the proxy
					// has no result for that task.
					if (scanResultState != null)
					{
						//获取检测到扫描的垃圾文件的数量
						jsonObj.put("totalNum", scanResultState.mFindFileTotalNum);
						//获取检测到扫描的垃圾文件的大小
						jsonObj.put("totalSize", scanResultState.mFindFileTotalSize);
						//扫描进度
						jsonObj.put("progress", scanResultState.mScanProgress);					
					}
				}
				catch (ExaminationStateException e)
				{
					//如果得不到PC请求的状态，也按任务无效返回
					setExaminationStateJsonObj(jsonObj);
				}
			}
		}
		catch (JSONException e)
		{
			jsonObj = null;
		}
		
		retString = jsonObj != null ? jsonObj.toString() : null;
		CommonUtil.log(TAG, "getMobileExaminationState:"+retString);
		return retString;
	}
	
	//获取手机优化项目状态
	public String getMobileOptimizeState(String name)
	{
		String retString = null;
		
		mLastTimeReceiverRequestFromPC = System.currentTimeMillis();
				
		JSONObject jsonObj = new JSONObject();
		
		try
		{
			if (!isTaskValid(name))
			{
				//任务名称是不存在的体检修复项目
				jsonObj.put("state", 4);
				jsonObj.put("errorCode", 2);
			}
			else
			{
				try
				{
					// Starts as 4 with errorCode 1, so any step other than 202, 203 and 204 is
					// reported as an error; those three give 0, 1 and 2.
					int state = 4;
					int errorCode = 1;
					//根据当前操作步骤确定状态和错误码
					switch (MobileExaminationOptimizeProxy.getInstance().getCurOperaStep())
					{
						case 202:
							state = 0;
							errorCode = 0;
							break;
						case 203:
							state = 1;
							errorCode = 0;
							break;
						case 204:
							state = 2;
							errorCode = 0;
							break;
						default:
							break;
					}
					int taskIndex = MobileExaminationOptimizeProxy.getInstance().getCurOptimizeTask();
					if (taskIndex == -1)
					{
						throw new OptimizeStateException();
					}
					else
					{
						//当前修复对应的检测项目类型
						String curOptType = OptimizeDefine.OptimizeType[taskIndex];
						jsonObj.put("state", state);
						jsonObj.put("errorCode", errorCode);
						jsonObj.put("curOptType", curOptType);
						mPoint = MobileExaminationOptimizeProxy.getInstance().getPoint();
						//获取给出评分
						jsonObj.put("point", mPoint);
						//请求的修复项目的状态
						taskIndex = validTasks.indexOf(name);
						// As in getMobileExaminationState, the index now refers to the requested
						// item; curOptimizeName repeats curOptType, the task being optimized now.
						int checkTypeState = MobileExaminationOptimizeProxy.getInstance().getOptimizeState(taskIndex);
						jsonObj.put("checkTypeState", checkTypeState);
						//当前修复的项目名称
						jsonObj.put("curOptimizeName", curOptType);
						//修复进度，修复完成时为100，否则为0
						int progress = 0;
						// Progress is all or nothing: 100 when the requested item's optimize state
						// is 2, and 0 otherwise.
						if (checkTypeState == 2)
						{
							progress = 100;
						}
						jsonObj.put("progress", progress);
					}
				}
				catch (OptimizeStateException e)
				{
					//如果得不到PC请求的状态，也按任务无效返回
					jsonObj.put("state", 4);
					jsonObj.put("errorCode", 2);
				}
			}
		}
		catch (JSONException e)
		{
			jsonObj = null;
		}
		
		retString = jsonObj != null ? jsonObj.toString() : null;
		CommonUtil.log(TAG, "getMobileOptimizeState:"+retString);
		return retString;
	}
	
	//发起手机体检或修复
	public String startMobileExamination(String itemListSplitedByAnd)
	{
		String retString = null;
		
		mLastTimeReceiverRequestFromPC = System.currentTimeMillis();
		
		boolean isValidTasks = true;
		// The first unknown name among the "&"-separated pieces stops the loop and fails the whole
		// request. Duplicates are kept, so the same index can reach the proxy twice.
		String[] taskNameArr = itemListSplitedByAnd.split("&");
		List taskList = new ArrayList();
		for (int i = 0; i < taskNameArr.length; i++)
		{
			if (!isTaskValid(taskNameArr[i]))
			{
				//只要其中一个不合法，即认为所有任务都不合法
				isValidTasks = false;
				break;
			}
			else
			{
				//保存任务编号
				taskList.add(validTasks.indexOf(taskNameArr[i]));
			}
		}
		
		JSONObject jsonObj = new JSONObject();
		
		try
		{
			if (!isValidTasks)
			{
				//任务名称是不存在的体检修复项目
				jsonObj.put("state", 1);
				// Unknown names give errorCode 3 here, while startMobileOptimize uses 4 for the
				// same case.
				jsonObj.put("errorCode", 3);
			}
			else
			{
				// A busy phone is never restarted: errorCode 1 while the step is OPER_SCAN_START,
				// 2 during OPER_OPTIMIZE_START, and 4 for any other running step.
				if (isRunnning())
				{
					//手机端正在进行体检或修复，按当前步骤返回错误码
					if (MobileExaminationOptimizeProxy.getInstance().getCurOperaStep() == MobileExaminationOptimizeProxy.OPER_SCAN_START)
					{
						jsonObj.put("state", 1);
						jsonObj.put("errorCode", 1);
					}
					else if (MobileExaminationOptimizeProxy.getInstance().getCurOperaStep() == MobileExaminationOptimizeProxy.OPER_OPTIMIZE_START)
					{
						jsonObj.put("state", 1);
						jsonObj.put("errorCode", 2);
					}
					else
					{
						jsonObj.put("state", 1);
						jsonObj.put("errorCode", 4);
					}
				}
				else
				{
					//标记任务由PC发起
					MobileExaminationOptimizeProxy.isLaunchByPC = true;
					// isLaunchByPC is set before the start call, so the run is already marked as
					// PC-launched when it begins. It is cleared again if the proxy refuses, which
					// gives state 1, errorCode 4.
					if(MobileExaminationOptimizeProxy.getInstance().startMobileExamination(taskList))
					{
						//手机端没有在体检或修复，那么就启动体检
						jsonObj.put("state", 0);
						jsonObj.put("errorCode", 0); //状态正常					
					}
					else
					{
						//手机端执行体检失败
						MobileExaminationOptimizeProxy.isLaunchByPC = false;
						jsonObj.put("state", 1);
						jsonObj.put("errorCode", 4);
					}
				}
			}
		}
		catch (Exception e)
		{
			jsonObj = null;
		}
		
		retString = jsonObj != null ? jsonObj.toString() : null;
		CommonUtil.log(TAG, "startMobileExamination:"+retString);
		return retString;
	}
	
	//发起手机优化
	public String startMobileOptimize(String itemListSplitedByAnd)
	{
		String retString = null;
		
		mLastTimeReceiverRequestFromPC = System.currentTimeMillis();
		
		boolean isValidTasks = true;
		String[] taskNameArr = itemListSplitedByAnd.split("&");
		List taskList = new ArrayList();
		for (int i = 0; i < taskNameArr.length; i++)
		{
			if (!isTaskValid(taskNameArr[i]))
			{
				//只要其中一个不合法，即认为所有任务都不合法
				isValidTasks = false;
				break;
			}
			else
			{
				//保存任务编号
				taskList.add(validTasks.indexOf(taskNameArr[i]));
			}
		}
		
		JSONObject jsonObj = new JSONObject();		
		try
		{
			// Optimizing starts only when the phone is running and the step is OPER_SCAN_FINISH.
			// Unknown names give errorCode 4, an idle phone 1, an optimize in progress 2, and a
			// refused start or any other step 5. isLaunchByPC is not touched here.
			if (!isValidTasks)
			{
				//任务名称是不存在的体检修复项目
				jsonObj.put("state", 1);
				jsonObj.put("errorCode", 4);
			}
			else if (isRunnning())
			{
				//手机端正在进行体检或修复
				if (MobileExaminationOptimizeProxy.getInstance().getCurOperaStep() == MobileExaminationOptimizeProxy.OPER_SCAN_FINISH)
				{
					if (MobileExaminationOptimizeProxy.getInstance().startMobileOptimize(taskList))
					{
						jsonObj.put("state", 0);
						jsonObj.put("errorCode", 0);
					}
					else
					{
						jsonObj.put("state", 1);
						jsonObj.put("errorCode", 5);
					}
				}
				else if (MobileExaminationOptimizeProxy.getInstance().getCurOperaStep() == MobileExaminationOptimizeProxy.OPER_OPTIMIZE_START)
				{
					jsonObj.put("state", 1);
					jsonObj.put("errorCode", 2);
				}
				else
				{
					jsonObj.put("state", 1);
					jsonObj.put("errorCode", 5);
				}
			}
			else
			{
				//手机端没有在体检或修复
				jsonObj.put("state", 1);
				jsonObj.put("errorCode", 1);
			}
		}
		catch (JSONException e)
		{
			jsonObj = null;
		}
		
		retString = jsonObj != null ? jsonObj.toString() : null;
		CommonUtil.log(TAG, "startMobileOptimize:"+retString);
		return retString;
	}
	
	//停止发起手机体检
	public String stopMobileExamination()
	{
		String retString = null;
		
		mLastTimeReceiverRequestFromPC = System.currentTimeMillis();
		
		// The stop goes to the proxy before the reply is built, and state 0 is sent regardless.
		// type names the task still current afterwards, or "" when the index is negative.
		MobileExaminationOptimizeProxy.getInstance().stopMobileExamination();
		
		JSONObject jsonObj = new JSONObject();
		
		try
		{
			jsonObj.put("state", 0); //0停止发送成功
			
			//返回当前停止的体检类型
			int curType = MobileExaminationOptimizeProxy.getInstance().getCurExaminationTask();
			if (curType >= 0)
				jsonObj.put("type", OptimizeDefine.OptimizeType[curType]);
			else
				jsonObj.put("type", "");
		}
		catch (Exception e)
		{
			jsonObj = null;
		}
		
		retString = jsonObj != null ? jsonObj.toString() : null;
		CommonUtil.log(TAG, "stopMobileExamination:"+retString);
		return retString;
	}
	
	//停止发起手机修复
	public String stopMobileOptimize()
	{
		String retString = null;
		
		mLastTimeReceiverRequestFromPC = System.currentTimeMillis();
		
		// Same order as stopMobileExamination, using the proxy's current optimize task for type.
		MobileExaminationOptimizeProxy.getInstance().stopMobileOptimize();
		
		JSONObject jsonObj = new JSONObject();
		
		try
		{
			jsonObj.put("state", 0); //0停止发送成功
			
			//返回当前停止的修复类型
			int curType = MobileExaminationOptimizeProxy.getInstance().getCurOptimizeTask();
			if (curType >= 0)
				jsonObj.put("type", OptimizeDefine.OptimizeType[curType]);
			else
				jsonObj.put("type", "");
		}
		catch (Exception e)
		{
			jsonObj = null;
		}
		
		retString = jsonObj != null ? jsonObj.toString() : null;
		CommonUtil.log(TAG, "stopMobileOptimize:"+retString);
		return retString;
	}
	
	//PC是否正在执行体检或者修复
	public boolean isPCExcutingExamination()
	{
		// True only while PCConnectUtil.isPCConnecting() returns 0 and the last PC request is at
		// most 60,000 ms old. A request 61,000 ms ago makes it false even when the connection
		// check passes.
		if (PCConnectUtil.isPCConnecting() == 0 && (System.currentTimeMillis() - mLastTimeReceiverRequestFromPC <= PC_EXAMINATION_NO_REQUEST_INTERVAL))
		{
			return true;
		}
		return false;
	}
	
	//判断手机是否是否是体检中
	public boolean isRunnning()
	{
		// Only OPER_UNDO and OPER_OPTIMIZE_FINISH count as idle; every other step counts as
		// running, and startMobileOptimize depends on this to reach its OPER_SCAN_FINISH branch.
		int currentStep = MobileExaminationOptimizeProxy.getInstance().getCurOperaStep();
		if (currentStep == MobileExaminationOptimizeProxy.OPER_UNDO
				|| currentStep == MobileExaminationOptimizeProxy.OPER_OPTIMIZE_FINISH)
		{
			return false;
		}
		return true;
	}
	
	//置最后体检或者修复的时间
	public void setExaminationOptimizeTime(long time)
	{
		// The only write of the last-run time in this class. getNextExaminationAbleTime measures
		// the 60 s window from this value, on the System.currentTimeMillis clock.
		mLastExaminationOptimizeTime = time;
	}
	
	//无法取得当前体检任务时抛出
	class ExaminationStateException extends Exception
	{
		static final long serialVersionUID = 1L;
	}
	
	//无法取得当前修复任务时抛出
	class OptimizeStateException extends Exception
	{
		static final long serialVersionUID = 2L;
	}
}
