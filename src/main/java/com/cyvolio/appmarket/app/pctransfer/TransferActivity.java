/*
 * Shows the files received by the PC transfer service and lets the user open, inspect or delete
 * them. The activity owns a TransferFileListAdapter whose notifyDataSetChanged rescans the receive
 * folders. So refreshes come from onResume, onNewIntent, mode changes, deletions and the end of
 * each transfer task reported by the registered callback. deleteMode is shared state: the adapter
 * reads it to bind each row for opening or deleting, and the back button, back key and toolbar
 * button toggle it through changeToMode. The callback is added in onCreate and removed in
 * onDestroy.
 */
package com.cyvolio.appmarket.app.pctransfer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.ui.dialog.XLDialogWithCheckbox;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.stat.StatEvents;
import com.cyvolio.thundermp.filetrans.FileTransferCallback;
import com.cyvolio.thundermp.filetrans.FileTransferManagerHelper;

import java.io.File;
import java.util.List;

public class TransferActivity extends BaseActivity {
	public final static String TAG = "TransferActivity";
	
	
	private ListView transferFileListView;
	private DetailsDialog details;
	RelativeLayout emptyView;
	/**
	 * Shared singleton; cb is added to it in onCreate and removed in onDestroy, so this activity's
	 * callback stays registered for the activity's lifetime.
	 */
	FileTransferManagerHelper helper =FileTransferManagerHelper.getInstance();

	LayoutInflater inflater;
	TransferFileListAdapter adapter;
	Button delete;
	/**
	 * Read by the adapter on every row bind; the adapter also forces it back to false when the
	 * list becomes empty.
	 */
	boolean deleteMode = false;
	
	//----------------------------------- 文件删除动画 -----------------------------
	private ImageView mMaskView;
	
	
	//----------------------------------- 文件删除动画 -----------------------------
	
	private FileTransferCallback cb = new FileTransferCallback(){

		@Override
		public void onFileTransferTaskCreate(int taskId, long fileSize,
				String name, String targetPath) {
			
		}

		// A finished task may have written a new file, so the list is rescanned; the error code is
		// not checked.
		@Override
		public void onFileTransferTaskEnd(int taskId, int errorcode) {
			adapter.notifyDataSetChanged();
			
		}

		@Override
		public void onFileTransferTaskProgressChanged(int taskId,
				long totalsizeDown, int progress) {
			
		}
		
	};

	/**
	 * 删除文件任务
	 * 1：文件存在：删除
	 */
	final void deleteTaskFile(File file) {
		// The commit is reported before the existence check, so the event is sent even when the
		// file is already gone; the result of delete is not checked.
		StatEvents.reportFileTransferDeleteCommit(XLMarketApplication.getInstance().getApplicationContext()); 
		
		if (file.exists()) {
			file.delete();
		}
	}

	private void initUI() {
		// Go back button
		View back = findViewById(R.id.ibtn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In delete mode the back button only leaves delete mode instead of closing the
				// screen.
				if (deleteMode) {
					changeToMode();
				} else {
					finish();
				}
			}
		});

		delete = (Button) findViewById(R.id.rlt_delete_btn);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
					// Toggles between open mode and delete mode on every press.
					changeToMode();
				
			}
		});

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		transferFileListView = (ListView) findViewById(R.id.lv_file_filelist);
		emptyView = (RelativeLayout) findViewById(R.id.ll_none_pin);
		adapter = new TransferFileListAdapter(this);
		transferFileListView.setAdapter(adapter);
	}

	// 是否在最顶端
	public static boolean isTopActivity() {
		// Asks the system for only the single top running task and matches by substring, so any
		// top activity whose class name contains TransferActivity counts; an empty task list gives
		// false.
		ActivityManager am = (ActivityManager) XLMarketApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (runningTaskInfos.isEmpty())
			return false;
		String topTaskName = runningTaskInfos.get(0).topActivity
				.getClassName();
		if (topTaskName.contains("TransferActivity"))
			return true;
		else
			return false;
	}
	
	// 是否在最顶端于自身
	public static boolean isTopActivityToSelf() {
		// Unlike isTopActivity, this makes no system call: it checks BaseActivity's own record of
		// the top activity by type, and null gives false.
		Activity topActivity = BaseActivity.getTopActivity();
		if (topActivity == null)
			return false;
		if (topActivity instanceof TransferActivity)
			return true;
		else
			return false;
	}

	/**
	 * APK files go to the package installer; any other file is handed to OpenFileUtil, whose
	 * IllegalArgumentException and ActivityNotFoundException both end in the same toast. The open
	 * statistic is reported only when the file exists.
	 */
	final void openFile(File file) {
		// 文件存在
		if (file.exists()) {
			// 是apk文件，直接安装
			if (FileHelper.isApkFile(file.getName())) {
				PackageHelper.installApk(this, file.getPath());
			}
			// 可以其他打开
			else {
				try {
					OpenFileUtil.openFile(this, file);
				} catch (IllegalArgumentException ex) {
					Toast.makeText(this, "找不到适合的应用打开文件",
							Toast.LENGTH_LONG).show();
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this, "找不到适合的应用打开文件",
							Toast.LENGTH_LONG).show();
				}
			}
			
			StatEvents.reportFileTransferOpen(XLMarketApplication.getInstance().getApplicationContext());
		}
		else {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The delete statistic is reported on every call, before the user decides; deletion, animation
	 * and refresh run only from the right button, while the left button just dismisses.
	 */
	final void showDeleteFileTipsDialog(final File file,
			final View iconImage, final View btnDelete, final Bitmap bitmap) {
		StatEvents.reportFileTransferDelete(XLMarketApplication.getInstance()
				.getApplicationContext());

		final XLDialogWithCheckbox checkbox = new XLDialogWithCheckbox(
				TransferActivity.this);
		checkbox.setTitle(CommonUtil.getString(R.string.delete_file_tip_title));
		checkbox.setMessage(CommonUtil
				.getString(R.string.delete_file_tip_content));
		checkbox.setCheckboxText(CommonUtil
				.getString(R.string.delete_file_tip_checkbox_text));
		// The checkbox always starts unchecked, whatever value the stored flag has.
		checkbox.setCheckboxState(false);
		checkbox.setLeftBtnText(CommonUtil.getString(R.string.update_mgr_auto_yes));
		checkbox.setRightBtnText(CommonUtil.getString(R.string.update_mgr_auto_no));
		checkbox.setLeftBtnListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (checkbox != null && checkbox.isShowing()) {
					checkbox.dismiss();
				}
			}
		});
		checkbox.setRightBtnListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deleting before notifyDataSetChanged makes the rescan miss the file; the
				// animation uses the bitmap captured when the row was clicked, since the refresh
				// rebinds that row.
				if (checkbox != null && checkbox.isShowing()) {
					checkbox.dismiss();
					deleteTaskFile(file);
					showDeleteAnimation(iconImage, btnDelete, bitmap);
					adapter.notifyDataSetChanged();
				}
			}
		});
		checkbox.setCheckboxListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves whether which equals 1 as the flag the adapter reads to choose between
				// this dialog and direct deletion.
				SettingController.getInstance().setFileTransferDeleteFileFlag(
						TransferActivity.this, which == 1);
			}
		});
		checkbox.show();
	}
	
	/**
	 * 显示文件详情
	 */
	final void showFileDetails(File file) {
		// 显示详情
		if (details == null)
			details = new DetailsDialog(this);
		// One DetailsDialog is created on first use and reused, refilled with the chosen file each
		// time.
		details.setFileDetailsView(file);
		details.show();

		StatEvents.reportFileTransferDetail(XLMarketApplication.getInstance()
				.getApplicationContext()); 
	}
    
	public static void startTransferActivity(Context context, int fileCount) {
		CommonUtil.log("XLog", "TransferActivity startTransferActivity");
		Intent intent = new Intent(context, TransferActivity.class);
		intent.putExtra("fileCount", fileCount);
		// The context is cast to Activity for the transition below, so callers must pass an
		// Activity.
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.popup_slide_up, R.anim.main_fade_out);
	}
	
	public static void startTransferActivityByApplication(Context context, int fileCount) {
		CommonUtil.log("XLog", "TransferActivity startTransferActivityByApplication");
		Intent intent = new Intent(context, TransferActivity.class);
		intent.putExtra("fileCount", fileCount);
		// NEW_TASK lets a non-activity context such as the application start the screen; no
		// transition is applied here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Flips deleteMode, swaps the toolbar icon to match, and rescans and rebinds every row so the
	 * operate buttons switch between open and delete.
	 */
	public void changeToMode() {
		deleteMode = !deleteMode;
		if (deleteMode) {
			delete.setBackgroundResource(R.drawable.ic_btn_top_ok);
			adapter.notifyDataSetChanged();
		} else {
			delete.setBackgroundResource(R.drawable.ic_top_del);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Plays the reverse of the slide-up transition used by startTransferActivity.
		overridePendingTransition(R.anim.main_fade_in, R.anim.popup_slide_down);		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_main);
		initUI();
		// Registered after initUI, so the adapter exists before any task-end callback calls it.
		helper.addFileTransferCallback(cb);
	}

	@Override
	protected void onDestroy() {
		helper.removeFileTransferCallback(cb);
		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// In delete mode every key press, not just back, leaves delete mode and is consumed by
    	// returning true.
    	boolean result = true;
    	
    	if (deleteMode) {
    		changeToMode();
    	} else {
    		result = super.onKeyDown(keyCode, event);
    	}

        return result;
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A repeat launch reuses this instance, so the list is rescanned for newly received files.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示删除文件动画
	 * 
	 * @param copyView
	 *            要做删除动画的view（传整个layout则会有多余空间没有有效内容）
	 * @param destView
	 *            动画终点view
	 * @param bitmap
	 *            要做动画的图像
	 */
	public void showDeleteAnimation(View copyView, View destView, Bitmap bitmap) {
		// Places the mask ImageView over the tapped icon and shrinks it to 20% toward destView, so
		// the file seems to fly into the delete button.
		Rect viewTo = new Rect();
		Rect viewFrom = new Rect();
		Rect frameRect = new Rect();

		copyView.getGlobalVisibleRect(viewFrom);
		copyView.getWindowVisibleDisplayFrame(frameRect);
		// Both rectangles are shifted up by the top of the visible display frame, so the mask's
		// top margin is measured below that offset rather than from the screen top; left and right
		// are unchanged.
		viewFrom.bottom -= frameRect.top; // 状态栏高
		viewFrom.top -= frameRect.top;

		destView.getGlobalVisibleRect(viewTo);
		viewTo.bottom -= frameRect.top; // 状态栏高
		viewTo.top -= frameRect.top;

		CommonUtil.log("TransferActivity", "viewFrom(" + viewFrom.left + ","
				+ viewFrom.top + "," + viewFrom.right + "," + viewFrom.bottom
				+ ")");
		CommonUtil.log("TransferActivity", "viewTo(" + viewTo.left + ","
				+ viewTo.top + "," + viewTo.right + "," + viewTo.bottom + ")");

		// The mask takes the source icon's exact position and size through its margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
		params.topMargin = viewFrom.top;
		params.leftMargin = viewFrom.left;
		params.width = viewFrom.right - viewFrom.left;
		params.height = viewFrom.bottom - viewFrom.top;
		CommonUtil.log("TransferActivity", "(" + params.leftMargin + ","
				+ params.topMargin + ");width:" + params.width + ";height:"
				+ params.height);

		// Looked up once and cached; every animation shares this one view.
		if (mMaskView == null) {
			mMaskView = (ImageView) findViewById(R.id.mask_view);
		}
		// Falls back to the default file icon when no bitmap is given.
		if (bitmap == null) {
			mMaskView.setImageResource(R.drawable.ic_file_def);
		} else {
			mMaskView.setImageBitmap(bitmap);
		}
		mMaskView.setLayoutParams(params);
		mMaskView.requestLayout();
		mMaskView.setVisibility(View.VISIBLE);

		// The pivot is in pixels relative to the mask's top-left corner. A point x ends at pivot +
		// 0.2·(x − pivot), so that corner ends at 0.8 × pivot, which is the destination center.
		// Example: source left 20, top 300; destination 600–680 by 40–100 has center (640, 70).
		// Then pivotX = 620 × 1.25 = 775 and pivotY = −230 × 1.25 = −287.5.
		float pivotX = (float) (((viewTo.left + viewTo.right) / 2 - viewFrom.left) * 1.25);
		float pivotY = (float) (((viewTo.top + viewTo.bottom) / 2 - viewFrom.top) * 1.25);
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f,
				pivotX, pivotY);
		animation.setDuration(1000);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		// setParams returns the listener itself so the mask can be handed in within the same
		// expression; onAnimationEnd then hides it.
		animation.setAnimationListener(new Animation.AnimationListener() {
			private View hostView;

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hostView.setVisibility(View.GONE);
			}

			public Animation.AnimationListener setParams(View hostView) {
				this.hostView = hostView;
				return this;
			}
		}.setParams(mMaskView));
		mMaskView.startAnimation(animation);
	}

	@Override
	protected void onResume() {
		// Rescans before resuming so files received while paused appear, and clears the
		// transfer-finished notification.
		adapter.notifyDataSetChanged();
		PushFileTransferFinishMessageNotification.cancelFileTransferFinishMessage();
		super.onResume();
	}

}
