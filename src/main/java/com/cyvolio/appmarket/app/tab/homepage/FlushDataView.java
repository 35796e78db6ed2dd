/*
 * A status strip inflated from load_state_view with an animated icon, a message text and a reload
 * button. showLoading, showLoadFail and showNoMore each switch the visibility of those three
 * views. isLoading records whether the loading animation is meant to be running, and stopLoading
 * resets it while hiding the icon and the button. The reload button reports RELOAD to a single
 * FlushStateChangeListener, which either of the two setters replaces.
 */
package com.cyvolio.appmarket.app.tab.homepage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

public class FlushDataView extends LinearLayout {

    /*
     *更新页面状态的接口
     */
    public interface FlushStateChangeListener{
        /*
         *点击重新加载时调用
         */
        public void onFlushStateChange(int state);
    }
    
    /**
     * True from showLoading until the next stopLoading. It is read by isLoading(), showNoMore and
     * the handler's message 100.
     */
    boolean isLoading = false;
    /**
     * Of these codes, this class itself passes only RELOAD, from the reload button.
     */
    public static final int LOADDATE =0 ;
    public static final int LOADFAIL=1 ;
    public static final int RELOAD =2;
    private Button mReloadingBtn;
    private TextView mTextView;
    ImageView mProgressBar;    
    /**
     * Grows by one per message 100, and only its value mod 4 is used as the image level.
     */
    int level;
    FlushStateChangeListener mChangeListener;
    
    /**
     * Taken lazily from the icon's drawable. stopLoading nulls it, so the next showLoading fetches
     * the freshly set drawable.
     */
    AnimationDrawable mAnimationDrawable;
    
    public FlushDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public FlushDataView(Context context) {
        super(context);
        initUI();
    }
    
    private void initUI(){
        View progressBar = LayoutInflater.from(getContext()).inflate(
                R.layout.load_state_view, this);
        
        mProgressBar=(ImageView)progressBar.findViewById(R.id.loading_icon);
        mTextView=(TextView)progressBar.findViewById(R.id.loading_text);
        mReloadingBtn=(Button)progressBar.findViewById(R.id.click_hint);
        // The click changes nothing in this view itself. The listener has to call showLoading or
        // another state method.
        mReloadingBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mChangeListener != null){
                    mChangeListener.onFlushStateChange(RELOAD);
                }
            }
        });
        mProgressBar.setImageResource(R.anim.pull_to_refresh_anim_list);
    }
    
    @Override
    protected void finalize() throws Throwable {
        mChangeListener = null;
        super.finalize();
    }
    
    public boolean isLoading(){
        return isLoading;
    }
    
    /**
     * This and setStateChangeListener write the same field, so whichever is called last wins.
     */
    public void setFlushStateChangeListener(FlushStateChangeListener loadStateChangeListener){
        mChangeListener=loadStateChangeListener;
    }
    
    /**
     * 设置加载提示信息
     */
    public void setLoadingMessage(String message){
        mTextView.setText(message);
    }
    
    /*
     * 设置界面状态变化的监听
     */
    public void setStateChangeListener(FlushStateChangeListener changeListener){
        mChangeListener=changeListener;
    }
    public void showBigLoading(){
    }
    
    /*
     *显示加载失败提示及重新加载按钮
     */
    public void showLoadFail(){
        showLoadFail(getResources().getString(R.string.flush_data_failed));
    }
    /**
     * stopLoading must come first because it hides the reload button. The button is made visible
     * again only after it, along with the message.
     */
    public void showLoadFail(String str){
        stopLoading();
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(str);
        mReloadingBtn.setVisibility(View.VISIBLE);        
    }
    
    /**
     * The text is hidden again after being set, so the default loading state shows only the
     * animated icon while the text still holds refreshing_data.
     */
    public void showLoading(){
        showLoading(getResources().getString(R.string.refreshing_data));
        mTextView.setVisibility(View.GONE);
    }
    public void showLoading(String str){
        // stopLoading sets isLoading to false, so the block below runs on every call. For example,
        // two calls in a row stop and restart the animation.
        stopLoading();
        if (!isLoading){
            mProgressBar.setVisibility(View.VISIBLE);
            // Setting 0 first makes the next call load the animation list afresh even though the
            // same id was set before.
            mProgressBar.setImageResource(0);
            mProgressBar.setImageResource(R.anim.pull_to_refresh_anim_list);
            mReloadingBtn.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(str);
            isLoading = true;
            
            // Getting and starting the drawable is deferred to the view's message queue, after the
            // drawable change above.
            mProgressBar.post(new Runnable() {
                
                @Override
                public void run() {
                    if (mAnimationDrawable == null){
                        mAnimationDrawable = (AnimationDrawable) mProgressBar.getDrawable();
                        mAnimationDrawable.setOneShot(false);
                    }
                    mAnimationDrawable.start();
                }
            });
        }
    }
    
    /**
     * The animation is stopped only if it is running. The button is hidden in either case and the
     * fixed text is shown.
     */
    public void showNoMore(){
        mReloadingBtn.setVisibility(View.GONE);
        if (isLoading){
            stopLoading();
        }
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText("暂无更多");
    }
    
    /**
     * While isLoading is true, message 100 sets the icon level to the incremented level mod 4 and
     * reschedules itself after 200 ms. The levels cycle 1, 2, 3, 0, and the loop stops
     * rescheduling once loading ends.
     */
    private MessageCallback mListener = new MessageCallback() {
        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 100:
                    if (isLoading){
                        mProgressBar.setImageLevel(++level%4);
                        mHandler.sendEmptyMessageDelayed(100, 200);
                    }
                    break;
            }
        }
    };
    /**
     * Delivers its messages to mListener.
     */
    WeakMessageHandler mHandler = new WeakMessageHandler(mListener);

    /**
     * Hides the icon and the button but leaves the text's visibility and content unchanged.
     */
    public void stopLoading() {
        isLoading=false;
        if (mAnimationDrawable != null){
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
        mReloadingBtn.setVisibility(View.GONE);
        this.mProgressBar.setVisibility(View.GONE);
    }
}
