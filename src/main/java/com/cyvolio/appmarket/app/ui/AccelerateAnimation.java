/*
 * Drives the network-accelerate widget in the activity's layout: an idle "breathing" image that
 * fades in and out, a spinner shown while accelerating, and a points counter that steps toward
 * each new value through delayed handler posts. show, startAccelerate (also run from a click when
 * the listener returns true) and endAccelerate each set the state, pull title and content text
 * from the listener, and swap the two animations. Points from getText or setText are animated by
 * setPoints with AddPointRunnable posts, while setPoint sends messages that
 * AccelerateHandlerCallback turns into text updates. The constructor looks up views at once, so
 * the activity must already hold accelerate_view.
 */
package com.cyvolio.appmarket.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

/**
 * 网络加速的点击效果类
 */
public class AccelerateAnimation {

    /**
     * 动画的时长
     */
    public final static int ANIM_DURATION_TIME = 500;

    /**
     * 最大步骤
     */
    public final static int MAX_POINT = 10;

    /**
     * 更新分值的Message ID
     */
    private static final int MSG_SET_POINT = 1;

    /**
     * 更新文本色的Message ID
     */
    private static final int MSG_SET_TEXT_COLOR = 2;

    /**
     * 控件的View
     */
    private View view;

    /**
     * 加速的控件
     */
    private View accel;

    /**
     * 呼吸的动画
     */
    ImageView breath;

    /**
     * 转圈的控件
     */
    private ImageView rotate;

    /**
     * 显示分值的TextView
     */
    TextView pointsView;

    /**
     * 提示的View
     */
    TextView tipsView;

    /**
     * 初始的提示View
     */
    private TextView initTipsView;

    /**
     * 呼吸的Aplha变化
     */
    AlphaAnimation alphaAnimation;
    /**
     * 呼吸的Aplha变化
     */
    AlphaAnimation alphaAnimation2;

    /**
     * 呼吸的动画是否停止了
     */
    boolean breathStop;

    /**
     * RotateAnimation
     */
    RotateAnimation rotateAnimation;

    /**
     * Checked at each repeat of the spinner; once true, the next repeat cancels the otherwise
     * infinite rotation.
     */
    boolean rotateStop = false;

    /**
     * 当前的分值
     */
    private int currentPoints = 0;

    /**
     * 记录当前状态的时间
     */
    private long currentTimeMillis;

    /**
     * 当前的状态机
     */
    private AccelerateState state;

    /**
     * 外部的上下文
     */
    private Activity context;

    /**
     * 布局加载器
     */
    private LayoutInflater inflater;

    /**
     * 这里用实际的功能回调
     */
    AccelerateListener listener;

    /**
     * Field initializers run before the constructor body, so the callback and handler exist before
     * initUI wires the click listener.
     */
    private MessageCallback mListener = new AccelerateHandlerCallback(AccelerateAnimation.this);

    /**
     * Carries both the MSG_SET_POINT/MSG_SET_TEXT_COLOR messages and the AddPointRunnable posts;
     * only the messages can be dropped by id, as setPoint does.
     */
    private WeakMessageHandler handler = new WeakMessageHandler(mListener);

    /**
     * 传入外部的上下文
     * 
     * @param context
     */
    public AccelerateAnimation(Activity context) {
        this.context = context;
        // initUI relies on context already being set, because it looks its views up in the
        // activity.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initUI();
    }

    /**
     * 从回调中获取文字
     * 
     * @param state
     */
    private void getText(AccelerateState state) {
        // Stored before setPoints runs so that its END check sees the new state.
        this.state = state;
        if (listener != null) {
            StringBuilder title = new StringBuilder();
            StringBuilder content = new StringBuilder();
            // The listener fills both builders in place; title is expected to hold a decimal
            // integer, content the tip text.
            listener.getTitle(state, title, content);

            // An empty title leaves the points untouched; any other text goes through
            // Integer.parseInt, so non-numeric text throws NumberFormatException out of show,
            // startAccelerate or endAccelerate.
            if (!title.toString().equals("")) {
                int titlePoints = Integer.parseInt(title.toString());
                setPoints(titlePoints);
                // Resets the timestamp after setPoints has already used and updated it, so the
                // next setPoints measures its interval from here.
                currentTimeMillis = System.currentTimeMillis();
            }
            if (content!=null && !content.toString().equals("")) {
                setTipsText(content.toString());
            }
        }
    }

    /**
     * The two fades chain through their end callbacks: 1.0 to 0.0 over 1.5 s, then 0.0 to 1.0 over
     * 1.5 s, looping every 3 s until breathStop is set.
     */
    private void initBreathAnimation() {
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        // 设置动画持续时间
        alphaAnimation.setDuration(1500);

        alphaAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this check the two listeners would keep restarting each other
                // indefinitely.
                if (!breathStop) {
                    breath.startAnimation(alphaAnimation2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Keeps the final alpha so the image does not snap back to full opacity before the next
        // fade starts.
        alphaAnimation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态

        alphaAnimation2 = new AlphaAnimation(0.0f, 1.0f);
        // 设置动画持续时间
        alphaAnimation2.setDuration(1500);

        alphaAnimation2.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!breathStop) {
                    breath.startAnimation(alphaAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        alphaAnimation2.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
    }

    private void initRotateAnimation() {
        // One full turn around the image center every 1.5 s; the linear interpolator keeps the
        // speed constant and INFINITE repeats keep it spinning until cancelled.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // A stop requested by flag alone takes effect at the next repeat boundary, after
                // the current 1.5 s turn.
                if (rotateStop) {
                    rotateAnimation.cancel();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        // Views come from the activity's current content, so a missing id yields null and the
        // calls below fail.
        view = context.findViewById(R.id.accelerate_view);
        accel = view.findViewById(R.id.accelerate);
        accel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, or when it returns false, the click does nothing.
                if (listener != null) {
                    if (listener.startAccelerate()) {
                        startAccelerate();
                    }
                }
            }
        });
        breath = (ImageView) view.findViewById(R.id.breath);
        rotate = (ImageView) view.findViewById(R.id.rotate);
        pointsView = (TextView) view.findViewById(R.id.point);
        tipsView = (TextView) view.findViewById(R.id.title);
        initTipsView = (TextView) view.findViewById(R.id.title_simple);
        initBreathAnimation();
        initRotateAnimation();
    }

    private void startBreathAnimation() {
        breath.setVisibility(View.VISIBLE);
        // Reset before starting, otherwise the first end callback would still see true and the
        // loop would stop after one fade.
        breathStop = false;
        breath.startAnimation(alphaAnimation);
    }

    private void startRotateAnimation() {
        rotateStop = false;
        rotate.setVisibility(View.VISIBLE);
        rotate.startAnimation(rotateAnimation);
    }

    private void stopBreathAnimation() {
        // Set before clearing so that no end callback can restart the fade chain.
        breathStop = true;
        breath.clearAnimation();
        breath.setVisibility(View.INVISIBLE);
    }

    private void stopRotateAnimation() {
        rotateStop = true;
        rotate.clearAnimation();
        rotate.setVisibility(View.INVISIBLE);
    }

    /**
     * Animates the counter from currentPoints to points in at most MAX_POINT messages spread over
     * ANIM_DURATION_TIME. Example: from 0 to 25 the difference 25 is capped to 10 steps; step i
     * shows 25*i/10 (2, 5, 7, ... 25) at 50*i ms.
     */
    public void setPoint(int points) {
        if (points != currentPoints) {
            // If an earlier run is still pending, its remaining messages are dropped and the
            // display jumps to that run's target, which currentPoints already holds, before the
            // new run begins.
            if (handler.hasMessages(MSG_SET_POINT)) {
                handler.removeMessages(MSG_SET_POINT);
                setPointsText(String.valueOf(currentPoints));
            }
            int steps = 0;
            if (points > currentPoints) {
                steps = points - currentPoints;
            } else {
                steps = currentPoints - points;
            }
            if (steps > MAX_POINT) {
                steps = MAX_POINT;
            }
            for (int i = 1; i <= steps; i++) {
                // Integer math on the signed difference works in both directions: from 30 to 27
                // gives 3 steps showing 29, 28, 27.
                int curpoint = currentPoints + i * (points - currentPoints) / steps;
                // Delays grow evenly so the last message, the target, lands at 500 ms; with 3
                // steps they are 166, 333 and 500 ms.
                long delay = ANIM_DURATION_TIME * i / steps;
                Message msg = handler.obtainMessage(MSG_SET_POINT, curpoint);
                handler.sendMessageDelayed(msg, delay);
            }
            // Updated at once rather than when the messages arrive, so the next call starts from
            // the target, not from the value on screen.
            currentPoints = points;
        }
    }

    /**
     * 跳点
     * 
     * @param points
     */
    public void setPoints(final int points) {
        // Animates with runnables whose total time depends on the gap since the last change:
        // within 1 s it is 100 ms, within 5 s a tenth of the gap (3000 ms gives 300 ms), beyond
        // that 500 ms.
        if (points != currentPoints) {
            // 每一步跳分的延迟
            long delay = 0;
            // 上次增加分值的时间
            long lastTimeMillis = currentTimeMillis;
            // 这次增加分值的时间
            currentTimeMillis = System.currentTimeMillis();
            // 分值增加的延迟时间
            long delayUnit = 0;
            // 两次增加分值的间隔时间
            long delayTime = currentTimeMillis - lastTimeMillis;
            // 如果间格在1秒之内
            if (delayTime <= 1000) {
                // 定100毫秒没跳秒
                delayUnit = 100;
            }
            // 如果在5s之内
            else if (delayTime <= 5000) {
                // 延时时间为请求返回两次的间隔时间的十分之一
                delayUnit = delayTime / 10;
            }
            // 如果超出5s
            else {
                // Also taken on the first call, when currentTimeMillis is still 0 and the gap is
                // the whole epoch time.
                delayUnit = 500;
            }
            int stepNum;
            if (points > currentPoints) {
                stepNum = points - currentPoints;
            } else {
                stepNum = currentPoints - points;
            }
            // Up to 6 points change in one step, up to 30 in stepNum/6 steps (20 gives 3), more in
            // 5 steps.
            int steps = 1;
            if (stepNum <= 6) {
                steps = 1;
            }
            else if (stepNum <= 30) {
                steps = stepNum / 6;
            }
            else {
                // 最多分5次跳分
                steps = MAX_POINT / 2;
            }
            // currentPoints is not advanced inside the loop, so each earlier step shows
            // currentPoints plus or minus stepNum/steps and the last shows the target. From 0 to
            // 20 with a 300 ms unit: 6 at 100 ms, 6 at 200 ms, 20 at 300 ms.
            for (int i = 1; i <= steps; i++) {
                int curpoint = 0;
                if (points > currentPoints) {
                    if (i == steps) {
                        curpoint = points;
                        delay = delayUnit;
                    } else {
                        curpoint = currentPoints + stepNum / steps;
                        delay += delayUnit / steps;
                    }

                } else {
                    if (i == steps) {
                        curpoint = points;
                        delay = delayUnit;
                    } else {
                        curpoint = currentPoints - stepNum / steps;
                        delay += delayUnit / steps;
                    }
                }
                AddPointRunnable runPointRunnable = new AddPointRunnable(this);
                runPointRunnable.setPoints(curpoint);
                handler.postDelayed(runPointRunnable, delay);
            }
            // Scheduled only when the value changed; the last step's delay equals delayUnit, so
            // posting at delay + 1 reports the end just after the final number is shown.
            if (state == AccelerateState.END) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.accelerateEnd();
                        }

                    }
                }, delay + 1);
            }
            currentPoints = points;
        }
    }

    /**
     * 设置显示分值的TextView的值
     * 
     * @param points
     */
    public void setPointsText(String points) {
        pointsView.setText(points);
    }

    /**
     * 设置分值和提示
     * 
     * @param points
     * @param content
     */
    public void setText(int points, String content) {
        setPoints(points);
        setTipsText(content);
    }

    /**
     * 设置文本颜色
     * 
     * @param color
     */
    public void setTextColor(int color) {
        // The 500 ms delay matches a full setPoint run, so a color set together with setPoint
        // changes as the counter reaches its last step.
        Message msg = handler.obtainMessage(MSG_SET_TEXT_COLOR, color);
        handler.sendMessageDelayed(msg, ANIM_DURATION_TIME);
    }

    /**
     * 设置提示
     * 
     * @param content
     */
    public void setTipsText(String content) {
        tipsView.setText(content);
    }

    /**
     * 加载界面之后显示的动画
     */
    public void show() {
        // Idle state: fetch INIT texts, start breathing and hide the spinner.
        getText(AccelerateState.INIT);
        startBreathAnimation();
        stopRotateAnimation();
    }

    /**
     * Swaps the single initial tip for the points and tips lines; showSimpleLine does the reverse.
     */
    public void showMulLine() {
        initTipsView.setVisibility(View.INVISIBLE);
        pointsView.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.VISIBLE);
    }

    public void showSimpleLine() {
        initTipsView.setVisibility(View.VISIBLE);
        pointsView.setVisibility(View.INVISIBLE);
        tipsView.setVisibility(View.INVISIBLE);
    }

    /**
     * 开始加速的动画
     */
    public void startAccelerate() {
        // Reached from the click once the listener approves, and callable directly without that
        // check.
        getText(AccelerateState.START);
        stopBreathAnimation();
        startRotateAnimation();
    }

    /**
     * 设置加速响应类
     * 
     * @param listener
     */
    public void setAccelerateListener(AccelerateListener listener) {
        this.listener = listener;
    }

    /**
     * Because state becomes END before setPoints runs, a changed point value here also schedules
     * accelerateEnd.
     */
    public void endAccelerate() {
        getText(AccelerateState.END);
        stopRotateAnimation();
        startBreathAnimation();
    }

    /**
     * Only stops and hides the animations; point and color updates already posted to the handler
     * still run.
     */
    public void stop() {
        stopBreathAnimation();
        stopRotateAnimation();
    }

    /**
     * 点击按钮后的响应
     * 
     */
    public interface AccelerateListener {

        /**
         * 点击按钮以后是否加速
         * 
         * @return 是否开始加速
         */
        public boolean startAccelerate();

        /**
         * 提供显示的文字
         * 
         * @param state
         * @param title
         * @param content
         */
        public void getTitle(AccelerateState state, StringBuilder title, StringBuilder content);

        /**
         * 加速结束了
         */
        public void accelerateEnd();
    }

    /**
     * 加速动画的状态机
     * 
     */
    public enum AccelerateState {
        /**
         * 初始状态
         */
        INIT,
        /**
         * 开始加速了
         */
        START,
        /**
         * 结束加速了
         */
        END;
    }
}
