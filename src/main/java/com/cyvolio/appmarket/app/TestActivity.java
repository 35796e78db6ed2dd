/*
 * Shows the accelerate layout and runs one AccelerateAnimation through its states with a fixed
 * 2-second delay. onCreate sets the content view, builds the animation, installs a listener and
 * then calls show(). When the animation asks to start, the listener schedules endAccelerate() on a
 * Handler 2000 ms later and returns true. getTitle appends 70 to the first builder and a caption
 * for INIT, START or END to the second.
 */
package com.cyvolio.appmarket.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.cyvolio.appmarket.R;

import com.cyvolio.appmarket.app.ui.AccelerateAnimation;
import com.cyvolio.appmarket.app.ui.AccelerateAnimation.AccelerateListener;
import com.cyvolio.appmarket.app.ui.AccelerateAnimation.AccelerateState;

public class TestActivity extends Activity {
    AccelerateAnimation mAccelerateAnimation;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.accelerate_view_layout);
        mAccelerateAnimation = new AccelerateAnimation(this);
        mAccelerateAnimation.setAccelerateListener(new AccelerateListener() {

            @Override
            public boolean startAccelerate() {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mAccelerateAnimation.endAccelerate();
                    }
                }, 2000);
                return true;
            }

            @Override
            public void getTitle(AccelerateState state, StringBuilder first,
                    StringBuilder second) {
                // Any other state leaves both builders untouched, so the caller gets back whatever
                // text they already held.
                switch (state) {
                case INIT:
                    first.append(70);
                    second.append("点击优化一下");
                    break;
                case START:
                    first.append(70);
                    second.append("优化中");
                    break;
                case END:
                    first.append(70);
                    second.append("分享你的成绩");
                    break;

                default:
                    break;
                }
            }

            @Override
            public void accelerateEnd() {
            }

        });
        mAccelerateAnimation.show();
    }
}
