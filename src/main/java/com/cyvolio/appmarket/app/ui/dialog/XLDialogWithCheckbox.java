/*
 * Builds a two-button dialog like the plain version, plus a checkbox drawn as an image with a text
 * label beside it. mCheckboxState holds the checked flag. A tap on either the image or the label
 * flips the flag, swaps the image, and then calls the listener kept in the checkbox's tag, passing
 * 0 when now checked and 1 when now unchecked. Button listeners live in the button tags and are
 * called with 0, and both buttons start with a dismiss action. setCheckboxState by itself changes
 * the flag and image without calling the listener.
 */
package com.cyvolio.appmarket.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.R;

public class XLDialogWithCheckbox extends Dialog {
	
	public static final String TAG = "XLDialogWithCheckbox";

	private Context mContext = null;
	
    /**
     * Button 分隔符
     */
	private ImageView mBtnSplit;
	
	TextView mLeftBtn;
	TextView mRightBtn;
	
	private TextView mMsg;
	private TextView mTitle;
	
	private ImageView mCheckbox;
	private TextView mCheckboxText;
	
	/** Checkbox 是否勾选*/
	boolean mCheckboxState;
	
	public XLDialogWithCheckbox(Context context) {
        super(context, R.style.XLDialog);
        
        mContext = context;
        // Starts unchecked; the image shown at first comes from the layout until setCheckboxState
        // is called.
        mCheckboxState = false;
        initUI();
    }
	
    private void initUI() {
        /** 初始化界面，加载布局*/
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.common_dailog_layout_3, null);
        
        mTitle = (TextView) view.findViewById(R.id.title);
        mMsg = (TextView) view.findViewById(R.id.msg);
        mCheckbox = (ImageView)view.findViewById(R.id.checkbox);
        mCheckboxText = (TextView)view.findViewById(R.id.checkbox_text);
        mLeftBtn = (TextView) view.findViewById(R.id.btn_left);
        mRightBtn = (TextView) view.findViewById(R.id.btn_right);
        mBtnSplit = (ImageView) view.findViewById(R.id.btn_right_split);

        /** 默认两个按钮为取消*/
        OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            // Dismisses whichever dialog it is handed, so one instance serves both buttons.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        setLeftBtnListener(cancelListener);
        setRightBtnListener(cancelListener);
        setContentView(view);
        
        /**
         * 选项点击事件
         */
        mCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag flips before the callback, so the listener sees the new state; going
				// from unchecked to checked passes 0.
				setCheckboxState(!mCheckboxState);
				callbackCheckboxListener();
			}
		});
        
        mCheckboxText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setCheckboxState(!mCheckboxState);
				callbackCheckboxListener();
			}
		});
    }
    
    public void callbackCheckboxListener() {
    	// The listener comes from the checkbox tag; if none was set the tag is null and nothing is
    	// called.
    	OnClickListener listener = (OnClickListener)mCheckbox.getTag();
    	if (listener != null){
    		// Checked maps to 0 and unchecked to 1, unlike the buttons, which always pass 0.
    		listener.onClick(this, mCheckboxState?0:1);
    	}
    }
    
    public Context getActivityContext() {
        return mContext;
    }

    public boolean getCheckboxState() {
    	return mCheckboxState;
    }
    
    /** 复选框事件*/
    public void setCheckboxListener(final OnClickListener listener) {
    	// Only stores the listener; it is not called here, and a null listener leaves the earlier
    	// one in place.
    	if(mCheckbox != null && listener != null) {
    		mCheckbox.setTag(listener);
    	}
    }
    
    /** 设置复选菜单状态*/
	public void setCheckboxState(boolean state) {
		// Changes the flag and the image but does not call the checkbox listener, so a change made
		// this way is silent.
		mCheckboxState = state;
		
		if(mCheckboxState) { // checked state
			if(mCheckbox != null) {
				mCheckbox.setImageResource(R.drawable.checkbox_selected);
			}
		} else {
			if(mCheckbox != null) {
				mCheckbox.setImageResource(R.drawable.checkbox_non_select);
			}
		}
	}
	
	public void setCheckboxText(String text) {
		if(mCheckboxText != null) {
			mCheckboxText.setText(text);
			// Makes the label visible as well as setting its text.
			mCheckboxText.setVisibility(View.VISIBLE);
		}
	}
	
	/** 设置左边按钮的文字*/
    public void setLeftBtnText(String lebel) {
        if (mLeftBtn != null) {
            mLeftBtn.setText(lebel);
        }
    }

    /** 设置右边按钮的文字*/
    public void setRightBtnText(String label) {
        if (mRightBtn != null) {
            mRightBtn.setText(label);
        }
    }
    
    /** 设置显示消息*/
    public void setMessage(String text) {
        if (mMsg != null) {
            mMsg.setText(text);
        }
    }

    /** 设置显示标题*/
    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }
    
    /** 设置左边按钮事件*/
    public void setLeftBtnListener(final OnClickListener listener){
        // A null listener is ignored, which keeps the current action, by default the dismiss.
        if (mLeftBtn != null && listener != null) {
            mLeftBtn.setTag(listener);
            // The handler reads the listener back from the tag at click time and passes 0 as the
            // which value.
            View.OnClickListener cancel = new View.OnClickListener() {
                public void onClick(View view) {
                    ((OnClickListener) mLeftBtn.getTag()).onClick(XLDialogWithCheckbox.this, 0);
                }
            };
            mLeftBtn.setOnClickListener(cancel);
        }
    }
    
    /** 设置右边按钮事件*/
    public void setRightBtnListener(final OnClickListener listener){
        if (mRightBtn != null && listener != null) {
            mRightBtn.setTag(listener);
            View.OnClickListener cancel = new View.OnClickListener() {
                public void onClick(View view) {
                    ((OnClickListener) mRightBtn.getTag()).onClick(XLDialogWithCheckbox.this, 0);
                }
            };
            mRightBtn.setOnClickListener(cancel);
        }
    }

    /**
     * 单键响应方式
     */
    public void setSingleBtn(boolean isSignle) {
        /**
         * 如果是确认, 则不显示取消
         */
        if (isSignle) {
            // True hides the right button and the divider, leaving only the left button; false
            // shows both again.
            mRightBtn.setVisibility(View.GONE);
            mBtnSplit.setVisibility(View.GONE);

        } else {
            mRightBtn.setVisibility(View.VISIBLE);
            mBtnSplit.setVisibility(View.VISIBLE);
        }
    }
	
}
