/*
 * Shows the large files found by a background scan, lets the user tick some and deletes the ticked
 * ones after a confirmation dialog. onCreate starts the scan and then builds the views. The scan
 * listener collects each found file into mBigFileList, and when the scan completes or stops it
 * sorts the list and switches to the list page or the empty page. Ticking a row updates
 * mChooseFileList and posts REFRESH_VIEW_TEXT through mBigFileHandler so the button and summary
 * text are redrawn. A confirmed delete hands mChooseFileList to SimpleDeleteThreadUtil, whose
 * result returns as REFRESH_DELETE_RESULT to prune the list or show the done page.
 */
package com.cyvolio.appmarket.app.optimize.clean.uselessfile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.OptimizeController;
import com.cyvolio.appmarket.app.optimize.ScanThread.OnScanThreadListener;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.BigFileAdapter.BigFileItem;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.BigFileAdapter.SelectBigFileListener;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.ScanUselessFileThread.Target;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.ScanUselessFileThread.UselessFileInfo;
import com.cyvolio.appmarket.app.ui.AmazingListView;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.app.ui.dialog.XLDialogWithCheckbox;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BigFileActivity extends BaseActivity {
	
	/**
	 * Message codes for mBigFileHandler: the first redraws the selection text and the second
	 * applies a finished delete.
	 */
	private static final int REFRESH_VIEW_TEXT = 0;
	private static final int REFRESH_DELETE_RESULT = 1;
	
	/**
	 * Page codes accepted by switchView; any other value falls through the switch and changes
	 * nothing.
	 */
	private static final int PAGE_LOADING = 0;
	private static final int PAGE_LIST = 1;
	private static final int PAGE_NONE = 2;
	private static final int PAGE_DONE = 3;
	
	private static final String TAG = BigFileActivity.class.getName();
	
	ScanUselessFileThread mScanBigFileThread ;
	/**
	 * Every file the scan reports, kept in arrival order until a finish callback sorts it; handed
	 * to the adapter and pruned after each delete.
	 */
	List<BigFileItem> mBigFileList = new ArrayList<BigFileItem>();
	
	private Button mTitleBackBtn = null;
	private TextView mTitleText = null;
	
	ProgressBar mProgressBar = null;
	TextView mScanStateText = null;
	private Button mStopScan = null;
	private ImageView mScanRodarView = null;
	
	private AmazingListView mBigFileListView = null;
	BigFileAdapter mBigFileAdapter = null;
	private Button mBigFileCleanBtn = null;
	private TextView mBigFileDescribute = null;
	private View mScanProgressView = null;
	private View mScanResultList = null;
	
	XLDialog mAlertDialog = null;
	XLDialogWithCheckbox mAlertDialogWithCheckBox = null;
	
	private ImageView mCleanDoneIcon = null;
	private TextView mCleanDoneText = null;
	
	/**
	 * The files the user has ticked, in tick order; its size drives the clean button text, and
	 * this list is what the delete helper receives.
	 */
	List<BigFileItem> mChooseFileList = new ArrayList<BigFileItem>();
	
	/**
	 * Stays true for two seconds after a clean button press, so taps in that window start no
	 * second delete request.
	 */
	boolean mIsClick = false;
	/**
	 * Set on back and in onDestroy; the scan listener checks it and drops results once the screen
	 * is leaving.
	 */
	boolean mIsQuit = false;
	
	/**
	 * 处理返回事件
	 */
	final void handleBackEvent(){
		// Marked first so scan callbacks arriving from here on are ignored by the listener.
		mIsQuit =true;
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		if (mScanRodarView!=null) {
			mScanRodarView.clearAnimation();
		}
		if(mScanBigFileThread!=null){
			mScanBigFileThread.cancel();
			mScanBigFileThread= null;
		}
		// Dropping the dialog references lets a later call to either show method build a fresh
		// dialog.
		mAlertDialog = null;
		mAlertDialogWithCheckBox = null;
	}
	
	/**
	 * 处理删除事件
	 */
	final void handleDeleteEvent(){
		// With nothing ticked only a toast appears; otherwise the confirmation dialog quotes the
		// ticked count.
		if (mChooseFileList==null || mChooseFileList.size() <=0 ) {
			CustomToast.makeText(BigFileActivity.this, "请选择要清理的内容", 1).show();
		} else {
			ShowDeleteAlertDialog(mChooseFileList.size());
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		handleBackEvent();
	}
	/**
	 *  初始化数据
	 */
	private void initData() {
		// The scan is started before initUI has looked up any views; the progress and path
		// callbacks null-check their views for that reason.
		mScanBigFileThread = new ScanUselessFileThread(3, mScanBigFileListener,true);
		mScanBigFileThread.execute();
	}
	
	/**
	 *  初始化UI
	 */
	private void initUI() {
		
		mTitleText = (TextView)findViewById(R.id.title_center_textview);
		mTitleText.setText(getString(R.string.title_big_file));
		
		mTitleBackBtn = (Button)findViewById(R.id.title_left_button);
		mTitleBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleBackEvent();
			}
		});
		
		mStopScan = (Button)findViewById(R.id.clean_use_less_file_stop);
		mStopScan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling keeps the results found so far, since onStopped sorts and shows them
				// exactly as onCompleted does.
				mScanBigFileThread.cancel();
			}
		});
		
		mScanStateText = (TextView)findViewById(R.id.scan_use_less_file_state);
		mProgressBar = (ProgressBar)findViewById(R.id.scan_use_less_file_progress);
		mScanRodarView = (ImageView)findViewById(R.id.scan_use_less_file_rotate);
		mBigFileListView = (AmazingListView)findViewById(R.id.use_less_file_list_app);
		mBigFileAdapter = new BigFileAdapter(this);
		mBigFileListView.setAdapter(mBigFileAdapter);
		mBigFileAdapter.addClickSlipBtnListener(mClickSlipBtnListener);
		
		mBigFileCleanBtn = (Button)findViewById(R.id.clean_button);
		mBigFileCleanBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Timer thread clears mIsClick after 2000 ms and then cancels itself, so a
				// burst of taps opens at most one delete request.
				if (!mIsClick) {
					mIsClick = true;
					handleDeleteEvent();
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							mIsClick = false;
							timer.cancel();
						}
					}, 2000);
				}
				
			}
		});
		mBigFileDescribute = (TextView)findViewById(R.id.describe);
		mCleanDoneIcon =(ImageView)findViewById(R.id.clean_done_icon);
		mCleanDoneText = (TextView)findViewById(R.id.clean_done_text);
		mScanProgressView = findViewById(R.id.page_scan);
		mScanResultList = findViewById(R.id.page);
		
		// Only starts the radar rotation; the list, empty and done pages are chosen later by the
		// scan listener and the delete result.
		switchView(PAGE_LOADING);
	}
	
	/**
	 * 刷新界面文字
	 * @param isAll 是否显示已选中项的统计
	 */
	final void refreshTextState(boolean isAll){
		// With 0 ticked the button shows the fixed text; with 3 ticked the string "3" is formatted
		// into btn_quick_clean.
		int choseCount = (mChooseFileList!=null) ? mChooseFileList.size() :0;
		String cleanBtnFormatString = getString(R.string.btn_quick_clean);
		String btnText = (choseCount==0) ? "一键清理" : String.format(cleanBtnFormatString, String.valueOf(choseCount));
		mBigFileCleanBtn.setText(btnText);
		
		
		// isAll false, or an empty selection, shows totals over all found files; otherwise only
		// the ticked files are summed.
		if (!isAll || mChooseFileList.size() <= 0) {
			// 未选中状态
			long totalSize = 0;
			for (BigFileItem bigFileItem : mBigFileList) {
				totalSize+=bigFileItem.mFileInfo.fileSize;
			}
			//占用空间大小
			String size = CommonUtil.formatSize(totalSize,1);
			String dataSize = String.valueOf(mBigFileList.size());
			String text = "共" + dataSize + "项大文件，占用"+ size +"存储空间";
			
			SpannableString spanString = new SpannableString(text);
	
			// Both the count and the size are drawn in the same green.
			ForegroundColorSpan span = new ForegroundColorSpan(0xff1ea600);
	
			//开始位置和结束位置
			int startIndex = "共".length();
			// With 12 files the count "12" spans characters 1 to 3, right after the one-character
			// prefix.
			int endIndex = startIndex + dataSize.length();
			spanString.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// The seven-character middle text follows, so with 12 files the size starts at 10; a
			// five-character size string then spans 10 to 15.
			int startIndex2 = "项大文件，占用".length() + endIndex;
			int endIndex2 = size.length() + startIndex2;
			spanString.setSpan(new ForegroundColorSpan(0xff1ea600), startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			mBigFileDescribute.setText(spanString);
		} else {
			if (mChooseFileList!=null) {
				long selectTotalSize = 0;
				for (BigFileItem f : mChooseFileList) {
					selectTotalSize +=f.mFileInfo.fileSize;
				}
				//可节省空间大小
				String savedSize = CommonUtil.formatSize(selectTotalSize, 1);
				//一键清理大垃圾的个数
				String itemNumber = String.valueOf(mChooseFileList.size());
				String describeText ="已选择"+itemNumber+"项，清理后可节省" + savedSize +"空间";
				
				SpannableString spanString = new SpannableString(describeText);
				
				// 已选择   *  ，清理后可节省  *   空间
				//   0000  1111 222222222222222 3333  44444
				ForegroundColorSpan span = new ForegroundColorSpan(0xff1ea600);
				
				//开始位置和结束位置
				int startIndex1 = "已选择".length();
				// With 5 ticked files the count spans 3 to 4, after the three-character prefix.
				int endIndex1 = startIndex1 + itemNumber.length();
				spanString.setSpan(span, startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// The eight-character middle text follows, so the saved size starts at 4 + 8 = 12.
				int startIndex2 = "项，清理后可节省".length() + endIndex1;
				int endIndex2 = savedSize.length() + startIndex2;
				spanString.setSpan(new ForegroundColorSpan(0xff1ea600), startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mBigFileDescribute.setText(spanString);
			} 
		}
	}
	
	/**
	 * Both finish callbacks do the same work: sort what was found, then show the list page, or the
	 * empty page when nothing was found.
	 */
	private OnScanThreadListener mScanBigFileListener = new OnScanThreadListener() {
		
		@Override
		public void onStopped(Object obj) {
			if (!mIsQuit) {
				if(mBigFileList != null && mBigFileList.size() > 0)	{
					Collections.sort(mBigFileList,mBigFileComparator);
					switchView(PAGE_LIST);
				} else {
					switchView(PAGE_NONE);
				}
			}
		}
		
		@Override
		public void onProgressByTimer(int progress) {
			if (mProgressBar!=null) {
				mProgressBar.setProgress(progress);
			}
			
		}
		
		@Override
		public void onFindTargetByTimer(Object obj) {
			if (mScanStateText!=null && obj instanceof String) {
				mScanStateText.setText("正在扫描："+(String)obj);
			}
		}
		
		@Override
		public void onFindTarget(Object obj) {
			// Each Target carries one file's info, which becomes a new unticked row; rows only
			// reach the adapter when a finish callback switches to the list page.
			if (!mIsQuit && obj instanceof Target) {
				Target t = (Target)obj;
				BigFileItem item = new BigFileItem();
				if (t!=null) {
					item.mFileInfo = t.uselessFileInfo;
					item.isSelect = false;
					mBigFileList.add(item);
				} 
			}
		}
		
		@Override
		public void onCompleted(Object obj) {
			if (!mIsQuit) {
				if(mBigFileList != null && mBigFileList.size() > 0) {
					Collections.sort(mBigFileList,mBigFileComparator);
					switchView(PAGE_LIST);
				} else {
					switchView(PAGE_NONE);
				}
			}
		}
	};
	
	/**
	 * 勾选被点击
	 */
	private SelectBigFileListener mClickSlipBtnListener = new SelectBigFileListener() {

		@Override
		public void onSelectBigFile(BigFileItem fileItem, boolean isChoose) { 
			// Unticking removes the first equal entry; the text redraw is posted as a message
			// rather than done inside the adapter callback.
			if (isChoose) {
				mChooseFileList.add(fileItem);
			} else {
				mChooseFileList.remove(fileItem);
			}
			mBigFileHandler.obtainMessage(REFRESH_VIEW_TEXT).sendToTarget();
		}
	};
	
	/**
	 * 大文件列表排序算法
	 */
	Comparator<BigFileItem> mBigFileComparator = new Comparator<BigFileItem>() {

		@Override
		public int compare(BigFileItem fileInfo1, BigFileItem fileInfo2) {
			UselessFileInfo fileItem1 = fileInfo1.mFileInfo;
			UselessFileInfo fileItem2 = fileInfo2.mFileInfo;
			// Lower BigFileType ordinal sorts first; within one type larger files come first.
			// Example: type 0 before type 1 whatever the sizes; same type with sizes 500 and 200
			// returns -1, so 500 leads; equal sizes return 0.
			int flag = -1;
			if (fileItem1.BigFileType.ordinal() <= fileItem2.BigFileType.ordinal()) {
				if (fileItem1.BigFileType.ordinal() == fileItem2.BigFileType.ordinal()) {
					if (fileItem1.fileSize > fileItem2.fileSize) {
						flag = -1;
					} else if(fileItem1.fileSize >= fileItem2.fileSize) {
						flag = 0;
					} else {
						flag = 1;
					}
				} else {
					flag = -1;
				}
			} else {
				flag = 1;
			}
			return flag;
		}
	};
	
	/**
	 * 切换UI界面
	 * @param page page为要切换到的页面
	 */
	final void switchView(int page) {
		// The empty and done pages hide both the scan and list views, leaving only the done icon
		// and text set here.
		switch(page) {
		case PAGE_NONE:	 		//没发现大垃圾
			mScanRodarView.clearAnimation();
			mScanResultList.setVisibility(View.GONE);
			mScanProgressView.setVisibility(View.GONE);
			mCleanDoneText.setText(getString(R.string.clean_big_file_none));
			mCleanDoneIcon.setImageResource(R.drawable.clean_done_none_icon);
			break;
		case PAGE_LIST:		//发现大垃圾
			mScanRodarView.clearAnimation();
			mScanProgressView.setVisibility(View.GONE);
			mBigFileAdapter.setDataAndNotify(mBigFileList);
			refreshTextState(false);
			// The tip dialog appears only while the controller's notification flag is on; ticking
			// its checkbox turns the flag off.
			if (OptimizeController.getInstance().getNotification()) {
				showDeleteFileTipsDialog();
			}
			break;
		case PAGE_DONE:		//清理完成
			mScanRodarView.clearAnimation();
			mScanResultList.setVisibility(View.GONE);
			mScanProgressView.setVisibility(View.GONE);
			mCleanDoneText.setText(getString(R.string.clean_big_file_done));
			mCleanDoneIcon.setImageResource(R.drawable.clean_done_icon);
			break;
		case PAGE_LOADING:
			Animation rotateAnimation = AnimationUtils.loadAnimation(BigFileActivity.this, R.anim.anim_rotate_clear);
			mScanRodarView.startAnimation(rotateAnimation);
			break;
		}
	}
	
	/**
	 * 删除弹窗
	 */
	private void ShowDeleteAlertDialog(int count) {
		// Only one delete dialog shows at a time. Both buttons reset the field to null, and a
		// dialog closed with back is no longer showing, so the next click builds a fresh dialog
		// with the current count.
		if (mAlertDialog == null || !mAlertDialog.isShowing()) {
			mAlertDialog = new XLDialog(this);
			
			DialogInterface.OnClickListener leftDialogBtnListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mAlertDialog!=null && mAlertDialog.isShowing()){
						mAlertDialog.dismiss();
					}
					mAlertDialog = null;
				}
			};
			
			DialogInterface.OnClickListener rightDialogBtnListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mAlertDialog!=null && mAlertDialog.isShowing()){
						mAlertDialog.dismiss();
					}
					mAlertDialog = null;
					// The progress dialog stays up until REFRESH_DELETE_RESULT dismisses it.
					CommonUtil.showProgressDialog(BigFileActivity.this, getString(R.string.cleaning), false);
					new SimpleDeleteThreadUtil(mDeleteFileListener).deleteBigFiles(mChooseFileList);
				}
			};
			
			String alertTitle = getString(R.string.alert_title);
			String alertMessageTemplate = getString(R.string.price_bigfile_delete_dialog_msg);
			
			// The count passed in is the selection size at the time of the click, formatted into
			// the dialog message.
			String alertMessage = String.format(alertMessageTemplate, count);
			mAlertDialog.setTitle(alertTitle);
			mAlertDialog.setMessage(alertMessage);
			mAlertDialog.setLeftBtnText(getString(R.string.btn_cancle));
			mAlertDialog.setLeftBtnListener(leftDialogBtnListener);
			mAlertDialog.setRightBtnText(getString(R.string.btn_clear));
			mAlertDialog.setRightBtnListener(rightDialogBtnListener);
			mAlertDialog.show();
		}
	}
	
	/**
	 * 删除回调监听
	 */
	SimpleDeleteThreadUtil.DeleteFileListener mDeleteFileListener = new SimpleDeleteThreadUtil.DeleteFileListener() {
		
		@Override
		public void deleteBigFileResult(boolean isSucc, List delList) {
			// Hands the deleted items on to the handler, which drops them from the full list and
			// updates the views on the UI thread.
			mBigFileHandler.obtainMessage(REFRESH_DELETE_RESULT, delList).sendToTarget();
		}
		
		@Override
		public void deleteAPKFileResult(boolean isSucc, List delList) {
		}
	};
	
	/**
	 * 删除后更新UI消息监听
	 */
	private MessageCallback mBigFileListener = new MessageCallback() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW_TEXT:
				refreshTextState(true);
				break;
			case REFRESH_DELETE_RESULT:
				CommonUtil.dismissProgressDialog();
				CustomToast.makeText(BigFileActivity.this, "清理完成", 1).show();
				// The deleted items leave the full list and the selection is emptied after every
				// delete. If no files remain, the done page replaces the list.
				for (Object item : (List) msg.obj) {
					mBigFileList.remove(item);
				}
				mChooseFileList.clear();
				if (mBigFileList.size() > 0) {
					mBigFileAdapter.setDataAndNotify(mBigFileList);
					refreshTextState(false);
				} else {
					switchView(PAGE_DONE);
				}
				break;
			}
		}
	};

	
	/**
	 * Field initializers run in textual order, so mBigFileListener is already set when this
	 * handler is built; declared above it, the handler would receive null.
	 */
	WeakMessageHandler mBigFileHandler = new WeakMessageHandler(mBigFileListener);
	
	private void showDeleteFileTipsDialog()	{
		// Built only while the field is null; the field is cleared only by this dialog's own
		// button, so the tip is not stacked.
		if (mAlertDialogWithCheckBox == null) {			
			mAlertDialogWithCheckBox = new XLDialogWithCheckbox(this);
			mAlertDialogWithCheckBox.setSingleBtn(true);
			
			DialogInterface.OnClickListener singleBtnListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if(mAlertDialogWithCheckBox!=null && mAlertDialogWithCheckBox.isShowing()){
						mAlertDialogWithCheckBox.dismiss();
						boolean state = mAlertDialogWithCheckBox.getCheckboxState();
						// A ticked checkbox stores false for the notification flag, so later list
						// pages skip this tip.
						if(state){
							OptimizeController.getInstance().setNotification(!state);
						}
						
						mAlertDialogWithCheckBox = null;
					}
				}
			};
			
			String alertTitle = getString(R.string.space_secrets_warm_tip_title);
			mAlertDialogWithCheckBox.setTitle(alertTitle);
			mAlertDialogWithCheckBox.setMessage(CommonUtil.getString(R.string.space_secrets_warm_tip_content));
			mAlertDialogWithCheckBox.setCheckboxText(CommonUtil.getString(R.string.space_secrets_warm_tip_msg));
			mAlertDialogWithCheckBox.setCheckboxState(false);
			mAlertDialogWithCheckBox.setLeftBtnText(CommonUtil.getString(R.string.btn_clear));
			mAlertDialogWithCheckBox.setLeftBtnListener(singleBtnListener);
			mAlertDialogWithCheckBox.show();
		}
	}
	
	/**
	 * 生命周期数据初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.log(TAG, "onCreate()...");
		setContentView(R.layout.activity_use_less_file);
		// The scan listener is a field initialized before onCreate runs, so it is ready to pass to
		// the scan thread here.
		initData();
		initUI();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the lists are nulled so scan callbacks, which check mIsQuit first, do not
		// touch the null list.
		mIsQuit = true;
		if(mScanBigFileThread != null) {
			mScanBigFileThread.cancel();
			mScanBigFileThread = null;
		}
		if(mBigFileList != null) {
			mBigFileList.clear();
			mBigFileList = null;
		}
		if(mChooseFileList != null) {
			mChooseFileList.clear();
			mChooseFileList = null;
		}
	}
}
