/*
 * Shows a popup of running programs over the desktop float window and lets the user clean them.
 * Data arrives from Loader through onFirstPage and onDone. Up to four items slide in one after
 * another, and the paged ScrollLayout replaces them once both the data (done) and the animation
 * chain (animateEnd) have finished. Tapping an icon opens the system app details page, and
 * onResume removes that program from the page if it has stopped. CleanAniamtion's cleanStart runs
 * onekeySpeedup, which scans processes off the main thread, hands them to MobileOptimizeManager,
 * then shows the freed memory and closes.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileOptimizeManager;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileOptimizeManager.MobileOptimizeDataProvider;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileOptimizeManager.MobileOptimizeObserver;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowPopup extends Activity implements
        Loader.LoaderListener {

    private final static String TAG = "FloatWindowPopup";
    private Loader loader;
    private ScrollLayout scl;
    private LinearLayout loadingAnimate;
    private PageController pageController;
    private View bg;
    /**
     * Set when Loader delivers the full list; showBottomBar needs this and animateEnd both true
     * before it builds the pages.
     */
    private boolean done;
    /**
     * Lets onResume send the statistics event only once per Activity instance.
     */
    private boolean isFirstTime = true;

    /**
     * Created while the Activity is constructed, so it posts to the main thread; loader callbacks
     * and the worker thread use it to reach the views.
     */
    Handler handler = new Handler();
    /**
     * Full program list from onDone, later handed to PageController.
     */
    List datas;

    private boolean animateEnd;

    LayoutInflater inflater;
    Helper helper;
    /**
     * Program whose details page was last opened; onResume checks it and then clears it.
     */
    Program currentProgram;
    /**
     * Holds the location passed to the most recent getView call.
     */
    int currentLocation;
    CleanAniamtion mAccelerateAnimation;
    /**
     * FIFO queue of pending slide-ins; playAnimate removes from index 0.
     */
    private List moveAnimations = new ArrayList();
    /**
     * True between onOptimizeStart and onOptimizeFinish; onDestroy stops the manager only while
     * this is set.
     */
    boolean optimizeStart;
    MobileOptimizeManager manager;

    public static void createFloatWindowPopup(Context context) {

        Intent intent = new Intent(context, FloatWindowPopup.class);
        // Needed because the caller's context may not be an Activity, and starting an Activity
        // from such a context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Slides one container in from the right, and when it ends calls playAnimate, so queued items
     * enter one at a time.
     */
    class MoveAnimation {

        private View view;
        private RelativeLayout container;
        private TranslateAnimation animation;

        public MoveAnimation(View view) {
            this.view = view;
            // fromX 1 relative to self starts the view one full width to the right; it moves to 0
            // with no vertical change.
            animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(100);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            // Keeps the view at its final position after the animation instead of snapping back.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // start the next queued item once this one has slid in
                    playAnimate();
                }
            });

        }

        public void move() {
            // Containers were hidden in showLoadingAnimate, so the view must be made visible
            // before it slides.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    /**
     * Called when the queue is empty; showBottomBar still does nothing until done is also true.
     */
    private void loadingAnimateEnd() {
        animateEnd = true;
        showBottomBar();
    }

    final void onekeySpeedup() {
        // Read in onOptimizeFinish to make the cleaning animation last a minimum time.
        startTime = System.currentTimeMillis();
        // The process scan queries ActivityManager and loads icons and labels for every process,
        // so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                // Filled by getRunningProcess2 with total bytes and count, then read by the finish
                // callback for the toast.
                final Helper.ResultInfo info = new Helper.ResultInfo();
                final List runningProcesses = helper.getRunningProcess2(info);

                // The manager is created and started on the main thread with the list captured
                // from the worker.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.d(TAG, "onekeySpeedup run");

                        manager = new MobileOptimizeManager(
                                new MobileOptimizeObserver() {
                                    @Override
                                    public void onOptimizeStop() {
                                    }

                                    @Override
                                    public void onOptimizeStateChange(int state) {
                                    }

                                    @Override
                                    public void onOptimizeStart() {
                                        optimizeStart = true;
                                    }

                                    @Override
                                    public void onOptimizeFinish() {
                                        Log.d(TAG, "onOptimizeFinish");
                                        optimizeStart = false;
										
										// A quick finish is held back by 1000 ms: finishing at 800
										// ms closes at about 1800 ms, while finishing at 2500 ms
										// closes immediately.
										if ((System.currentTimeMillis()- startTime) < 2000) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mAccelerateAnimation.endAnimation();
                                                    // The toast reports info.memory, the total PSS bytes
                                                    // found by the scan, formatted by
                                                    // convertSizeToString, and then the popup closes.
                                                    Toast.makeText(getApplicationContext(), String.format("后台进程已清理，释放%s的内存", helper.convertSizeToString(info.memory)), Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            }, 1000);
                                        } else {
                                            mAccelerateAnimation.endAnimation();
                                            Toast.makeText(getApplicationContext(), String.format("后台进程已清理，释放%s的内存", helper.convertSizeToString(info.memory)), Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }

                                }, new MobileOptimizeDataProvider() {

                                    @Override
                                    public List getNeedClearProcessList() {
                                        return runningProcesses;
                                    }

                                    @Override
                                    public ArrayList getNeedClearResidueList() {
                                        // No residue list is supplied; only the running-process
                                        // list is given to the manager.
                                        return null;
                                    }
                                });
                        Log.d(TAG, "onekeySpeedup startOptimize");
                        List optimiTypeList = new ArrayList();
                        optimiTypeList.add(Integer.valueOf(0));
                        optimiTypeList.add(Integer.valueOf(2));
                        optimiTypeList.add(Integer.valueOf(1));
                        manager.startOptimize(optimiTypeList);
                    }
                });
            }
        }.start();
    }

    long startTime = 0;

    /**
     * Called once by showLoadingAnimate and again at the end of each MoveAnimation; with an empty
     * queue it ends the loading phase at once.
     */
    final void playAnimate() {
        if (!moveAnimations.isEmpty()) {
            MoveAnimation animation = (MoveAnimation) moveAnimations.remove(0);
            animation.move();
        } else {
            loadingAnimateEnd();
        }
    }

    final void showBottomBar() {
        // Reached from both loadingAnimateEnd and onDone; the call made while both flags are true
        // builds the pages.
        if (done && animateEnd) {
            // Hides the slide-in row and shows the paged layout in its place.
            loadingAnimate.setVisibility(View.INVISIBLE);
            scl.setVisibility(View.VISIBLE);
            pageController = new PageController(FloatWindowPopup.this);
            Log.d(TAG, "datas size " + datas.size());
            pageController.setData(datas);
            pageController.setPageControllerListener(new PageController.PageControllerListener() {

                @Override
                public View getView(View view, final Program program, int location) {
                    // Reuses a view passed back by PageController and inflates only when none is
                    // given.
                    if (view == null) {
                        view = inflater.inflate(R.layout.float_help_item, null);
                    }
                    if (null != program) {
                        TextView imgGrid = (TextView) view.findViewById(R.id.gridItemImgTv);
                        TextView txt = (TextView) view.findViewById(R.id.txt_app_name);
                        // Programs without an icon get the default drawable.
                        if (program.appIcon != null) {
                            imgGrid.setBackgroundDrawable(program.appIcon);
                        } else {
                            imgGrid.setBackgroundResource(R.drawable.appgame_default_program_img);
                        }
                        txt.setText(program.appName);

                        currentLocation = location;
                        // Remembers the tapped program so onResume can check, after the details
                        // page closes, whether it is still running.
                        imgGrid.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                currentProgram = program;
                                helper.showInstalledAppDetails(FloatWindowPopup.this,
                                        program.packageName);
                            }
                        });

                    }
                    return view;
                }
            });
            pageController.setScrollLayout(scl);
        }
    }

    /**
     * Fills the first four children of loadingAnimate, each expected to be a RelativeLayout, with
     * newly inflated items. Only slots that have a list entry get a queued animation. With a list
     * of 2, slots 0 and 1 slide in, and slots 2 and 3 stay invisible with blank items.
     */
    final void showLoadingAnimate(final List list) {
        // Drops animations queued by an earlier call so old slots do not play again.
        moveAnimations.clear();
        loadingAnimate.setVisibility(View.VISIBLE);

        final int MAX_SIZE = 4;
        for (int i = 0; i < MAX_SIZE; i++) {
            RelativeLayout container = (RelativeLayout) loadingAnimate.getChildAt(i);
            View view = inflater.inflate(R.layout.float_help_item, null);
            if (list.size() > i) {

                Program p = (Program) list.get(i);
                if (null != p) {
                    TextView imgGrid = (TextView) view.findViewById(R.id.gridItemImgTv);
                    TextView txt = (TextView) view.findViewById(R.id.txt_app_name);
                    if (p.appIcon != null) {
                        imgGrid.setBackgroundDrawable(p.appIcon);
                    } else {
                        imgGrid.setBackgroundResource(R.drawable.appgame_default_program_img);
                    }
                    txt.setText(p.appName);
                }
                // The container, not the inflated item, is animated, so the whole slot slides.
                MoveAnimation animation = new MoveAnimation(container);
                moveAnimations.add(animation);
            }

            container.addView(view);
            // Every slot starts hidden; MoveAnimation.move shows it when its turn comes.
            container.setVisibility(View.INVISIBLE);
        }

        // Starts the chain; each animation end pulls the next from the queue.
        playAnimate();
    }

    public void popupAnimate() {
    }

    public void finish() {

        super.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        helper = Helper.getInstance(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.float_help);

        mAccelerateAnimation = new CleanAniamtion(this);
        // CleanAniamtion calls cleanStart when cleaning begins, and that starts the process scan
        // and optimization.
        mAccelerateAnimation.setListener(new CleanAniamtion.CleanListener() {
            @Override
            public void cleanStart() {
                onekeySpeedup();
            }
        });

        loader = new Loader(this);
        // The listener is cleared in onDestroy so late loader callbacks do not reach a destroyed
        // Activity.
        loader.setLoaderListener(this);
        loader.loadData();
        done = false;
        animateEnd = false;
        scl = (ScrollLayout) findViewById(R.id.scl);
        scl.setVisibility(View.INVISIBLE);
        loadingAnimate = (LinearLayout) findViewById(R.id.loadingAnimate);
        loadingAnimate.setVisibility(View.INVISIBLE);
        bg = this.findViewById(R.id.bg);
        // Tapping the background closes the popup.
        bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered with FloatWindowController here and removed in onDestroy.
        FloatWindowController.getInstance().registerPopup(this);
    }

    protected void onDestroy() {
        super.onDestroy();

        // The manager is stopped only while an optimization is in progress.
        if (optimizeStart) {
            manager.stopOptimize();
        }
        loader.setLoaderListener(null);
        FloatWindowController.getInstance().removePopup();
    }

    @Override
    public void onDone(final List datas) {

        Log.d(TAG, "onDone");
        final int MAX_SIZE = 4;
        this.datas = datas;
        done = true;
        // Fewer than four items fit in the slide-in row, so the whole list animates; otherwise the
        // paged view is requested directly.
        if (datas.size() < MAX_SIZE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showLoadingAnimate(datas);
                }
            });
        } else {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    showBottomBar();
                }
            });
        }
    }

    @Override
    public void onFirstPage(final List page) {

        Log.d(TAG, "onFirstPage");
        // Views are touched only on the main thread, so the first page is posted to the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingAnimate(page);
            }
        });
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // The user returns here from the app details page; the program is removed from the page if
        // checkCurrentProgramRunning reports it no longer runs.
        if (null != currentProgram) {
            if (helper.checkCurrentProgramRunning(currentProgram)) {
                pageController.deleteDataFromCurrentPage(currentLocation, currentProgram);
            }
            // Cleared so the check runs once per tap.
            currentProgram = null;
        }

        if (isFirstTime) {
            StatEvents.reportClickFloatWindowOnDesktop(this);
            isFirstTime = false;
        }
    }
}
