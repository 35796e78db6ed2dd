/*
 * Builds a dialog from an inflated layout with a title, a message, an extra message line, and left
 * and right text buttons. The constructor runs initUI, so all view fields are found before any
 * setter is called. Both buttons start with a listener that dismisses the dialog. A caller's
 * listener is stored as the button's tag, and a view click handler reads that tag and calls it
 * with this dialog, so a later call replaces the earlier action. setSingleBtn hides the right
 * button together with its divider.
 */
package com.cyvolio.appmarket.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.R;

public class XLDialog extends Dialog {

    private static final String TAG = "XLDialog";
    
    /**
     * Holds the constructor's context; initUI inflates the layout with it and getActivityContext
     * returns it.
     */
    private Context mContext = null;
    
    /**
     * Button 分隔符
     */
    private ImageView mBtnSplit;
    
    TextView mLeftBtn;
    TextView mRightBtn;
    private TextView mMsg;
    private TextView mMsgEx;
    private TextView mTitle;


    public XLDialog(Context context) {
        super(context, R.style.XLDialog);

        mContext = context
         ;
        initUI();
    }
    
    private void initUI() {
        /** 初始化界面，加载布局*/
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent; setContentView at the end of initUI attaches it to the dialog.
        view = inflater.inflate(R.layout.common_dailog_layout_1, null);
        
        mTitle = (TextView) view.findViewById(R.id.title);
        mMsg = (TextView) view.findViewById(R.id.msg);
        mMsgEx = (TextView) view.findViewById(R.id.msg_ex);
        mLeftBtn = (TextView) view.findViewById(R.id.btn_left);
        mRightBtn = (TextView) view.findViewById(R.id.btn_right);
        mBtnSplit = (ImageView) view.findViewById(R.id.btn_right_split);
        
        /** 默认无扩展提示语，如果有，则调用setMessageEx接口*/
        mMsgEx.setVisibility(View.GONE);

        /** 默认两个按钮为取消*/
        OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            // Dismisses whichever dialog it is handed, so one instance serves both buttons.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // Both buttons get the dismiss action, so a button the caller never configures still
        // closes the dialog.
        setLeftBtnListener(cancelListener);
        setRightBtnListener(cancelListener);
        setContentView(view);
    }
    

    
    public Context getActivityContext() {
        return mContext;
    }

    /**
     * 设置左边按钮的文字
     * @param lebel
     */
    public void setLeftBtnText(String lebel) {
        if (mLeftBtn != null) {
            mLeftBtn.setText(lebel);
        }
    }

    public void setRightBtnText(String label) {
        if (mRightBtn != null) {
            mRightBtn.setText(label);
        }
    }
    
    public void setMessage(String text) {
        if (mMsg != null) {
            mMsg.setText(text);
        }
    }

    public void setSpannableMessage(SpannableString spannable) {
        if (mMsg != null) {
            mMsg.setText(spannable);
        }
    }
    
    /**
     * Sets the text and makes the line visible in one step; there is no call here that hides it
     * again.
     */
    public void setMessageEx(String text) {
        if (mMsgEx != null) {
            mMsgEx.setText(text);
            mMsgEx.setVisibility(View.VISIBLE);
        }
    }
    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }
    public void setLeftBtnListener(final OnClickListener listener){
        // A null listener is ignored, which keeps the current action, by default the dismiss.
        if (mLeftBtn != null && listener != null) {
            mLeftBtn.setTag(listener);
            // The handler reads the listener back from the tag at click time and passes 0 as the
            // which value, the same as the right button does.
            View.OnClickListener cancel = new View.OnClickListener() {
                public void onClick(View view) {
                    ((OnClickListener) mLeftBtn.getTag()).onClick(XLDialog.this, 0);
                }
            };
            mLeftBtn.setOnClickListener(cancel);
        }
    }
    
    public void setRightBtnListener(final OnClickListener listener){
        if (mRightBtn != null && listener != null) {
            mRightBtn.setTag(listener);
            View.OnClickListener cancel = new View.OnClickListener() {
                public void onClick(View view) {
                    ((OnClickListener) mRightBtn.getTag()).onClick(XLDialog.this, 0);
                }
            };
            mRightBtn.setOnClickListener(cancel);
        }
    }

    /**
     * True hides the right button and the divider between the buttons, leaving only the left one;
     * false shows both again.
     */
    public void setSingleBtn(boolean isSignle) {
        /**
         * 如果是确认, 则不显示取消
         */
        if (isSignle) {
            mRightBtn.setVisibility(View.GONE);
            mBtnSplit.setVisibility(View.GONE);

        } else {
            mRightBtn.setVisibility(View.VISIBLE);
            mBtnSplit.setVisibility(View.VISIBLE);
        }
    }
    
}
