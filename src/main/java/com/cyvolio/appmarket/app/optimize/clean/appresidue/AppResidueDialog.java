/*
 * Shows a confirmation dialog for one app's residue directory and, when confirmed, deletes it with
 * progress. initUI inflates the layout, builds the message with the size highlighted and attaches
 * the three button listener classes, which call back into clickShowMore, clickCancle and
 * clickClear. clickClear turns the dialog into a progress view and starts a DeleteFolderThread.
 * That thread's listener updates mMsg and mProgressBar and dismisses the dialog when deletion
 * ends; a back press cancels the thread.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.fileexplorer.FileListActivity;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

public class AppResidueDialog extends Dialog
{
    public static final String TAG = "AppResidueDialog";
    
    /** 保存传入的参数信息 */
    private AppResidueDialog$InitParam mInitParam = null;
    
    /**
     * Package-visible, like mMsg and mProgressBar, so AppResidueDeleteProgressListener can reach
     * it.
     */
    Context mContext = null;
    
    /** 标题 */
    private TextView mTitle = null;
    /** 内容 */
    TextView mMsg = null;
    /** 更多 */
    private TextView mMsgEx = null;
    /** 左边的按钮 */
    private TextView mLeftBtn = null;
    /** 右边的按钮 */
    private TextView mRightBtn = null;
    /** 进度条 */
    ProgressBar mProgressBar = null;
    
    /** 删除目录的线程 */
    private DeleteFolderThread mDeleteFolderThread = null;
    
    public AppResidueDialog(Context context, final AppResidueDialog$InitParam param)
    {
        super(context, 2131230725);
        
        mContext = context;
        mInitParam = param;
        
        initUI();
    }
    
    /** 点击“清理”按钮 */
    final void clickClear()
    {
        // The same views serve the progress state: the title changes, and the message is blanked
        // and limited to two lines with an end ellipsis so long file paths fit.
        mTitle.setText(CommonUtil.getString(2131165594));
        mMsg.setText("  ");
        mMsg.setLines(2);
        mMsg.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        
        mMsgEx.setVisibility(View.GONE);
        
        mProgressBar.setVisibility(View.VISIBLE);
        
        findViewById(2131362227).setVisibility(View.GONE);
        findViewById(2131362228).setVisibility(View.GONE);
        
        final AppResidueDeleteProgressListener listener = new AppResidueDeleteProgressListener(AppResidueDialog.this);
        // The thread gets the directory and the expected file count from InitParam, and reports to
        // the listener built just above.
        mDeleteFolderThread = new DeleteFolderThread(mInitParam.residueDir, mInitParam.residueDirFileCnt, listener);
        mDeleteFolderThread.execute();
        
        // Counted once per press of clear, before the deletion has finished.
        StatEvents.incrementResidueCleanTime();
    }
    
    /** 点击“取消”按钮 */
    final void clickCancle()
    {
        this.dismiss();
    }
    
    /** 点击“查看”按钮 */
    final void clickShowMore()
    {
        // Opens the file list on the residue directory, titled with the app name, while the dialog
        // stays open.
        FileListActivity.start(mContext, mInitParam.residueDir, mInitParam.appTitle);
    }
    
    private void initUI()
    {
        setContentView(2130903183);
        
        mTitle = (TextView)findViewById(R.id.update_title);
        mMsg = (TextView)findViewById(R.id.update_msg);
        mMsgEx = (TextView)findViewById(R.id.opt_opt_more);
        
        mLeftBtn = (TextView)findViewById(R.id.cancel);
        mRightBtn = (TextView)findViewById(R.id.opt_clear);
        
        mProgressBar = (ProgressBar)findViewById(R.id.dialog_progress);
        
        // 消息中的残留大小用高亮颜色显示
        final String residueDirSize = CommonUtil.formatSize(mInitParam.residueDirSize);
        // The message is prefix + size + suffix, and the span covers only the size; for example, a
        // 12-character prefix with size "3.4MB" gives a span from 12 to 17 in colour 0xFF288CE4.
        final String residueDirSizeStrBeg = String.format(CommonUtil.getString(2131165589), mInitParam.appTitle);
        final String residueDirSizeStrEnd = CommonUtil.getString(2131165590);
        final int residueDirSizeStrBegLen = residueDirSizeStrBeg.length();
        final int residueDirSizeStrLen = residueDirSize.length();
        final SpannableString ss = new SpannableString(new StringBuilder(residueDirSizeStrBeg).append(residueDirSize).append(residueDirSizeStrEnd).toString());
        ss.setSpan(new ForegroundColorSpan(0xFF288CE4), residueDirSizeStrBegLen, residueDirSizeStrBegLen+residueDirSizeStrLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        mMsg.setText(ss);
        
        mMsgEx.setOnClickListener(new AppResidueDialogShowMoreListener(this));
        mLeftBtn.setOnClickListener(new AppResidueDialogCancelListener(this));
        mRightBtn.setOnClickListener(new AppResidueDialogClearListener(this));
    }

    @Override
    public void onBackPressed()
    {
        // super cancels the dialog if it is cancelable; the running deletion is then cancelled
        // too, and mDeleteFolderThread is still null if clear was never pressed.
        super.onBackPressed();
        
        if (mDeleteFolderThread != null) { mDeleteFolderThread.cancel(); }
    }
}
