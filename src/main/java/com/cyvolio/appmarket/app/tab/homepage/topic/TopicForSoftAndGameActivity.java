/*
 * Shows one topic page as three swipeable lists with a tab bar above them, for a page type of
 * "game", "read" or "software" taken from the launching Intent's "type" extra. onCreate reads the
 * type. initUI then sets the title, wires the three tab labels and the ScrollLayout to this
 * activity, gives each list an init ID chosen by type, and selects the left tab. Tab taps
 * (onClick) and swipes (OnScrollPageChanged) both go through switchTo, which slides the indicator
 * image, recolors the labels, reports a browse stat and snaps the layout, with curList holding the
 * selected index. Back and the title back button leave with a slide-out transition.
 */
package com.cyvolio.appmarket.app.tab.homepage.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.listview.ListLayoutEx;
import com.cyvolio.appmarket.app.tab.manager.AppManager.OnInstalledPackageChanged;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.app.ui.CommonTitleView.CommonTitleRecycle;
import com.cyvolio.appmarket.app.ui.ScrollLayout;
import com.cyvolio.appmarket.app.ui.ScrollLayout$OnScrollPageChangeListener;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

public class TopicForSoftAndGameActivity extends BaseActivity
        implements
            View.OnClickListener,
            OnInstalledPackageChanged,
            CommonTitleView.CommonTitleRecycle,
            ScrollLayout$OnScrollPageChangeListener {

    private static final String TAG = "TopicForSoftAndGameActivity";

    private ScrollLayout mScrollLayout;

    private ListLayoutEx mLeftListView;
    private ListLayoutEx mMiddleListView;
    private ListLayoutEx mRightListView;

    private TextView mLeftOperaText;
    private TextView mMiddleOperaText;
    private TextView mRightOperaText;
    private ImageView mLeftOperaImage;

    private CommonTitleView mCommonTitleView;
    /**
     * Page type from the Intent; getTitleName replaces null with "software", and every later
     * equals check on it depends on that having happened first.
     */
    private String pageTypeStr;
    private static final int LEFT_LIST = 0;
    private static final int MIDDLE_LIST = 1;
    private static final int RIGHT_LIST = 2;

    /**
     * Selected list index, -1 until initUI selects LEFT_LIST; switchTo uses the old value as the
     * start of the indicator animation.
     */
    private int curList = -1;

    /**
     * Resets all three tab labels to the unselected color so switchTo can then highlight just one.
     */
    private void clearTopLayoutState() {
        mLeftOperaText.setTextColor(0xff777777);
        mMiddleOperaText.setTextColor(0xff777777);
        mRightOperaText.setTextColor(0xff777777);
    }

    /**
     * Closes the activity with the custom slide-out animation pair in place of the default
     * transition.
     */
    private void doFinish() {
        finish();
        overridePendingTransition(R.anim.slide_stay_scale_in,
                R.anim.slide_out_to_right);
    }

    /**
     * A null type becomes "software" here, and any unrecognized non-null type keeps the software
     * title.
     */
    private String getTitleName() {
        String name = getString(R.string.topic_software_predownload);

        if (pageTypeStr == null) {
            pageTypeStr = "software";
        } else if (pageTypeStr.equals("game")) {
            name = getString(R.string.topic_game_predownload);
        } else if (pageTypeStr.equals("read")) {
            name = getString(R.string.topic_electronic_predownload);
        } else if (pageTypeStr.equals("software")) {
            name = getString(R.string.topic_software_predownload);
        }

        return name;
    }

    /**
     * Must run after pageTypeStr is read; getTitleName is called first so the equals checks below
     * never see null.
     */
    private void initUI() {
        mCommonTitleView = (CommonTitleView) findViewById(R.id.headline_title);
        mCommonTitleView.updateTitle(getTitleName(), this);

        mLeftOperaImage = (ImageView) findViewById(R.id.top_layout_opera_row);
        mLeftOperaText = (TextView) findViewById(R.id.top_layout_opera_left_text);

        mLeftOperaText
                .setText(getResources().getString(R.string.shaishaizhan_hot));

        mLeftOperaText.setOnClickListener(this);

        mMiddleOperaText = (TextView) findViewById(R.id.top_layout_opera_middle_text);
        mMiddleOperaText.setText(getResources().getString(
                R.string.guanmingzhan_hot));

        mMiddleOperaText.setOnClickListener(this);

        mRightOperaText = (TextView) findViewById(R.id.top_layout_opera_right_text);
        mRightOperaText.setText(getResources()
                .getString(R.string.heji_academic));
        mRightOperaText.setOnClickListener(this);

        mScrollLayout = (ScrollLayout) findViewById(R.id.scroll_layout);
        mScrollLayout.setOnScrollPageChangeListener(this);

        // Each list gets an init ID by type, left to right: game 110–112, read 140–142, any other
        // type 120–122; switchTo reports the same IDs for the selected list.
        mLeftListView = (ListLayoutEx) findViewById(R.id.left);
        if (pageTypeStr.equals("game")) {
            mLeftListView.init(110, null, null);
        } else if (pageTypeStr.equals("read")) {
            mLeftListView.init(140, null, null);
        } else {
            mLeftListView.init(120, null, null);
        }
        mMiddleListView = (ListLayoutEx) findViewById(R.id.middle);
        if (pageTypeStr.equals("game")) {
            mMiddleListView.init(111, null, null);
        } else if (pageTypeStr.equals("read")) {
            mMiddleListView.init(141, null, null);
        } else {
            mMiddleListView.init(121, null, null);
        }
        mRightListView = (ListLayoutEx) findViewById(R.id.right);
        if (pageTypeStr.equals("game")) {
            mRightListView.init(112, null, null);
        } else if (pageTypeStr.equals("read")) {
            mRightListView.init(142, null, null);
        } else {
            mRightListView.init(122, null, null);
        }

        // curList is still -1 here, so the guard in switchTo passes and the left tab is
        // highlighted, reported and snapped to.
        switchTo(LEFT_LIST);
        this.curList = LEFT_LIST;
    }

    /**
     * Does nothing when listIndex is already selected. Otherwise the indicator slides by whole tab
     * widths from the old index to the new one: with a 100px indicator, going from 0 to 2 animates
     * x from 0 to 200, and the first call from -1 to 0 animates from -100 to 0.
     */
    private void switchTo(int listIndex) {
        if (this.curList == listIndex) {
            return;
        }

        int width = mLeftOperaImage.getMeasuredWidth();
        TranslateAnimation anim = new TranslateAnimation(width * this.curList,
                width * listIndex, 0, 0);
        anim.setDuration(300);
        // setFillAfter keeps the indicator drawn at its end position after the 300 ms animation,
        // since a view animation does not move the view itself.
        anim.setFillAfter(true);
        mLeftOperaImage.startAnimation(anim);

        // curList is updated before snapToScreen, so a page-change callback for this same screen
        // stops at the guard in OnScrollPageChanged.
        this.curList = listIndex;

        clearTopLayoutState();

        // Each case picks the label to highlight and reports a browse view with the same ID its
        // list was initialized with; an index outside 0–2 is handled like the left list.
        TextView textView = null;
        switch (listIndex) {
            case LEFT_LIST :
                textView = mLeftOperaText;
                {
                    if (pageTypeStr.equals("game")) {
                        StatReporter.getInstance().reportBrowseView(110, null);
                    } else if (pageTypeStr.equals("read")) {
                        StatReporter.getInstance().reportBrowseView(140, null);
                    } else {
                        StatReporter.getInstance().reportBrowseView(120, null);
                    }
                }
                break;
            case MIDDLE_LIST :
                textView = mMiddleOperaText;
                {
                    if (pageTypeStr.equals("game")) {
                        StatReporter.getInstance().reportBrowseView(111, null);
                    } else if (pageTypeStr.equals("read")) {
                        StatReporter.getInstance().reportBrowseView(141, null);
                    } else {
                        StatReporter.getInstance().reportBrowseView(121, null);
                    }
                }
                break;
            case RIGHT_LIST :
                textView = mRightOperaText;
                if (pageTypeStr.equals("game")) {
                    StatReporter.getInstance().reportBrowseView(112, null);
                } else if (pageTypeStr.equals("read")) {
                    StatReporter.getInstance().reportBrowseView(142, null);
                } else {
                    StatReporter.getInstance().reportBrowseView(122, null);
                }
                break;
            default :
                textView = mLeftOperaText;
                {
                    if (pageTypeStr.equals("game")) {
                        StatReporter.getInstance().reportBrowseView(110, null);
                    } else if (pageTypeStr.equals("read")) {
                        StatReporter.getInstance().reportBrowseView(140, null);
                    } else {
                        StatReporter.getInstance().reportBrowseView(120, null);
                    }
                }
                break;
        }
        textView.setTextColor(0xff288ce4);
        mScrollLayout.snapToScreen(listIndex);
    }

    /**
     * Called when the user swipes the ScrollLayout; routes the new screen through switchTo so the
     * tab bar follows the page.
     */
    @Override
    public void OnScrollPageChanged(int screen) {
        if (this.curList != screen) {
            switchTo(screen);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Stat ID of the selected list, matching the IDs from initUI; -1 when the type is none of
     * "game", "software" or "read", or when curList is not 0–2.
     */
    public int getCurPageStatID() {
        int result = -1;

        if (pageTypeStr.equals("game")) {
            switch (curList) {
                case LEFT_LIST :
                    result = 110;
                    break;
                case RIGHT_LIST :
                    result = 112;
                    break;
                case MIDDLE_LIST :
                    result = 111;
                    break;
            }
        } else if (pageTypeStr.equals("software")) {
            switch (curList) {
                case LEFT_LIST :
                    result = 120;
                    break;
                case RIGHT_LIST :
                    result = 122;
                    break;
                case MIDDLE_LIST :
                    result = 121;
                    break;
            }
        } else if (pageTypeStr.equals("read")) {
            switch (curList) {
                case LEFT_LIST :
                    result = 140;
                    break;
                case RIGHT_LIST :
                    result = 142;
                    break;
                case MIDDLE_LIST :
                    result = 141;
                    break;
            }
        }

        return result;
    }

    @Override
    public void onBackButtonClick() {
        doFinish();
    }

    /**
     * Matches the clicked view by ID against the three tab labels; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mLeftOperaText.getId()) {
            switchTo(LEFT_LIST);
        } else if (id == mMiddleOperaText.getId()) {
            switchTo(MIDDLE_LIST);
        } else if (id == mRightOperaText.getId()) {
            switchTo(RIGHT_LIST);
        }
    }

    /**
     * setContentView must come before initUI, whose findViewById calls need the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_for_soft_and_game);

        Intent intent = getIntent();

        // Null when the extra is absent; getTitleName handles that case inside initUI.
        pageTypeStr = intent.getStringExtra("type");

        CommonUtil.log(TAG, " pageTypeStr = " + pageTypeStr);

        initUI();
    }

    /**
     * Releases the three lists before the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        mLeftListView.onDestroy();
        mMiddleListView.onDestroy();
        mRightListView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onEditBackButtonClick(int pos) {
    }

    @Override
    public void onInstalledPackageChanged(Intent intent) {
    }

    /**
     * Back on key-down closes via doFinish and still hands the event to super; Search opens the
     * title view's search and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            doFinish();
        } else if ((keyCode == KeyEvent.KEYCODE_SEARCH)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            mCommonTitleView.onSearchKeyClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public boolean showEditBackButton() {
        return false;
    }

}
