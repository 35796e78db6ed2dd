/*
 * An on/off switch view that draws one of four drawables chosen by its state and enabled flag. A
 * click or setSwitchState updates switchState and repaints through updateCurrentStateBg. The
 * OnChangedListener is called only when the state actually changed, and for setSwitchState only
 * when notify is true. setEnabled also repaints, so the disabled look follows the flag.
 */
package com.cyvolio.appmarket.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.cyvolio.appmarket.R;

public class SlipButton extends View implements View.OnClickListener{

    private boolean switchState = false;
    private Bitmap bgOnBitmap, bgOffBitmap,bgOnBitmapDis,bgOffBitmapDis;
    private int mBitmapOn;
    private int mBitmapOff;
    private int mBitmapOnDis;
    private int mBitmapOffDis;
    
    /**
     * 改变时的监听器
     */
    private SlipButton$OnChangedListener changeListener = null;

    public SlipButton(Context context) {
        // No attributes: the default drawables apply.
        this(context, null);
    }
    
    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.mySlipButtonAttrs);
        
        // Reads the drawable ids from styled attributes, using default resources when they are
        // absent.
        mBitmapOn = ta.getResourceId(0, 2130837717);
        mBitmapOff = ta.getResourceId(1, 2130837715);
        bgOnBitmap = BitmapFactory.decodeResource(getResources(),mBitmapOn);
        bgOffBitmap = BitmapFactory.decodeResource(getResources(), mBitmapOff);
        
        mBitmapOnDis = ta.getResourceId(0, 2130837718);
        mBitmapOffDis = ta.getResourceId(1, 2130837716);
        bgOnBitmapDis = BitmapFactory.decodeResource(getResources(), mBitmapOnDis);
        bgOffBitmapDis = BitmapFactory.decodeResource(getResources(), mBitmapOffDis);
        init();
        // The TypedArray must be recycled after its last read.
        ta.recycle();
    }
    
    private void init() {
        bgOnBitmap = BitmapFactory.decodeResource(getResources(),mBitmapOn);
        bgOffBitmap = BitmapFactory.decodeResource(getResources(), mBitmapOff);
    }

    /**
     * 设置当期switch的开关状态，并且导致监听器的回调方法执行
     */
    private void switchSwitch() {
        // 更新switch状态
    	boolean old = switchState;
        // A toggle always changes the state, so a set listener is always notified.
        switchState = !switchState;

        //  更新图片
        updateCurrentStateBg();
        // 回调监听器
        if (changeListener != null && old != switchState) {
            changeListener.OnChanged(this, switchState);
        }
    }
    
    private void updateCurrentStateBg(){
    	// The drawable is chosen by state, then by enabled flag: on/enabled mBitmapOn, on/disabled
    	// mBitmapOnDis, off/enabled mBitmapOff, off/disabled mBitmapOffDis.
    	setBackgroundDrawable(switchState ? (isEnabled() ? getResources().getDrawable(mBitmapOn):getResources().getDrawable(mBitmapOnDis)):(isEnabled() ?getResources().getDrawable(mBitmapOff) : getResources().getDrawable(mBitmapOffDis)));
        invalidate();
    }

    public void SetOnChangedListener(SlipButton$OnChangedListener listener) {
        // Replaces any earlier listener; null turns callbacks off.
        changeListener = listener;
    }
    
    public boolean getSwitchState(){
    	return switchState;
    }

    /*
     * 点击的回调方法，做切换效果
     * @param v
     */
    @Override
    public void onClick(View v) {
        switchSwitch();
    }
    
    @Override
    protected void onFinishInflate () {
      super.onFinishInflate();
      invalidate();
    }
    
    @Override
    public void setEnabled(boolean enabled) {
    	// super runs first so that isEnabled() already returns the new value when the drawable is
    	// chosen.
    	super.setEnabled(enabled);
    	updateCurrentStateBg();
    }
    
    /**
	 * 设置开关状态
	 * @param state
	 * @param notify 是否调用监听器方法
	 */
	public void setSwitchState(boolean state, boolean notify) {
		// Setting the same state still repaints but never notifies the listener.
		boolean old = switchState;
		switchState = state;

		updateCurrentStateBg();

		if (notify && changeListener != null && old != state) {
			changeListener.OnChanged(this, switchState);
		}
	}
}
