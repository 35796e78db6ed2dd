/*
 * Runs the search screen. It hides the normal title bar, shows the search bar and drives a
 * ListLayoutEx that performs the searches. The starting keyword comes from saved state, or else
 * from the "searchKey" intent extra, and is searched once the download service reports ready.
 * Later searches come from the search button, the title view's Searcher callback or a new intent.
 * mSearchKeyword holds the word whose results are shown, so it can be saved across recreation and
 * passed to the no-download report, which runs before each button search and when the screen is
 * left.
 */
package com.cyvolio.appmarket.app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.listview.ListLayoutEx;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.service.DownloadServiceHelper.OnServicePreparedListener;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

/**
 * @功能描述：“搜索”界面的ACTIVITY
 */
public class SearchActivity extends BaseActivity {

    CommonTitleView mTitle;
    String mSearchKeyword;
    EditText mCondition;
    ListLayoutEx mMainList;
    private Button mSearch;
    private Button mBackSearch;
    private ViewGroup mTitleBar;
    ViewGroup mSearchBar;

    /**
     * Reports a search that gave results but no downloads, using the keyword still held in
     * mSearchKeyword. It then clears the download count in every case, so the next keyword is
     * counted from zero.
     */
    final void Stat_Search_Downloading_Time() {
        if (mMainList.hasSearchResult() && StatEvents.isDownloadCountZero()) {

            StatReporter.getInstance().reportSearchNoDownload(mSearchKeyword);

            StatEvents.reportSearchNoDownloading(getTopActivity(), mSearchKeyword);
        }
        StatEvents.resetDownloadCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_layout);
        mTitle = (CommonTitleView) findViewById(R.id.commontitle);

        mTitleBar = (ViewGroup) findViewById(R.id.title_bar);
        mSearchBar = (ViewGroup) findViewById(R.id.search_bar);

        mCondition = (EditText) findViewById(R.id.condition_input);
        mSearch = (Button) findViewById(R.id.btn_search);
        mBackSearch = (Button) findViewById(R.id.btn_back_search);

        String keyWord = null;
        // Saved state wins over the intent, so a recreated screen keeps the last searched word
        // rather than the one it was opened with.
        if (savedInstanceState != null) {
            keyWord = savedInstanceState.getString("searchKey");
        }

        if (keyWord == null) {
            keyWord = getIntent().getStringExtra("searchKey");
        }
        mSearchKeyword = keyWord;
        CommonUtil.log("SearchActivity", "onCreate keyword:" + mSearchKeyword);

        mCondition.setText(keyWord);

        mCondition.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input shows the search button and the popup and opens the keyboard.
                if (hasFocus) { //获得焦点
                    ((View) mSearchBar.findViewById(R.id.btn_search_container)).setVisibility(View.VISIBLE);
                    mTitle.showPopup();
                    ((ImageView) findViewById(R.id.img_search)).setBackgroundResource(R.drawable.navbar_search_init);
                    InputMethodManager im = (InputMethodManager) mCondition.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // Setting the text to itself and then selecting all leaves the whole keyword
                    // selected, so typing replaces it.
                    mCondition.setText(mCondition.getText().toString());
                    mCondition.selectAll();

                } else { //失去焦点
                    ((ImageView) findViewById(R.id.img_search)).setBackgroundResource(R.drawable.navbar_search_focucs);

                }
            }
        });

        mBackSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击返回时，根据弹出框是否显示判断退出页面还是关闭弹出框和键盘
                if ((mTitle.isPopupShown())) {
                    // Clearing focus first runs the focus listener's else branch, which restores
                    // the unfocused icon.
                    mCondition.clearFocus();
                    mTitle.dismissSoftKeyborad();
                    mTitle.dismissPopup();
                } else {
                    // Leaving the screen is the last chance to report the current keyword's
                    // no-download result.
                    Stat_Search_Downloading_Time();
                    finish();
                    overridePendingTransition(R.anim.activity_back_left_in,
                            R.anim.activity_back_right_out);
                }

            }
        });

        mSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String key = mCondition.getEditableText().toString();
                // The results shown are reported under their own word before the new word is
                // taken; this runs before the blank check, so it also runs for blank input.
                Stat_Search_Downloading_Time();
                mSearchKeyword = key;

                // mSearchKeyword has already taken the blank text, so that blank word is what is
                // later saved or reported.
                if (key.trim().equals("")) {
                    CustomToast.makeText(SearchActivity.this, CommonUtil.getString(R.string.input_search_key), Toast.LENGTH_LONG).show();
                } else {
                    // Only non-blank words go into history, stamped with the current time.
                    HistoryHelper.putHistory(SearchActivity.this, key);
                    mCondition.clearFocus();
                    mTitle.dismissSoftKeyborad();
                    mTitle.dismissPopup();
                    mMainList.search(key);
                }
            }
        });

        mTitleBar.setVisibility(View.GONE);
        mSearchBar.setVisibility(View.VISIBLE);
        // Making the bar focusable lets onResume move focus onto it instead of the input.
        mSearchBar.setFocusable(true);
        mSearchBar.setFocusableInTouchMode(true);
        ((ImageView) findViewById(R.id.img_search)).setBackgroundResource(R.drawable.navbar_search_focucs);

        mMainList = (ListLayoutEx) findViewById(R.id.list);
        // The value 510 is passed both to the list's init and to reportBrowseView in onResume.
        int tab = 510;
        mMainList.init(tab, null, null);

        // This captures the keyword at onCreate, so the service-ready search uses the starting
        // word. That word may be null when neither saved state nor the intent supplied one.
        final String searchKey = keyWord;
        DownloadServiceHelper.getInstance(this).addServiceStartFinishObserver(new OnServicePreparedListener() {

            @Override
            public void onServicePrepared(DownloadService s) {
                mMainList.search(searchKey);
            }
        });


        mTitle.setmSearcher(new Searcher() {
            @Override
            public void performSearch(String keyWord) {
                // Unlike the button path, this search adds nothing to history and sends no report
                // first.
                mCondition.setText(keyWord);
                mCondition.clearFocus();
                mTitle.dismissSoftKeyborad();
                mTitle.dismissPopup();
                mMainList.search(keyWord);
                mSearchKeyword = keyWord;
            }
        });

    }


    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back is routed through the back button's click, so the popup check and the report also
        // apply to the hardware key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackSearch.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
            mTitle.onSearchKeyClick();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String key = intent.getStringExtra("searchKey");
        // A null or empty extra is ignored, and the current results stay.
        if (key != null && key.length() > 0) {
            mCondition.setText(key);
            mMainList.search(key);
            mSearchKeyword = key;
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        CommonUtil.log("SearchActivity", "onRestoreInstanceState invoked.");
        // onCreate already read this bundle, so this only fills the keyword when neither saved
        // state nor the intent had one.
        if (mSearchKeyword == null) {
            String key = state.getString("searchKey");
            if (key != null) {
                mSearchKeyword = key;
                mCondition.setText(key);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitle.updateClearBtn();
        // Moving focus to the bar on return keeps the input unfocused, so its listener does not
        // open the popup and keyboard.
        mSearchBar.requestFocus();

        StatReporter.getInstance().reportBrowseView(510, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        CommonUtil.log("SearchActivity",
                "onSaveInstanceState invoked.keyWord:" + mSearchKeyword);
        // Stores the shown keyword under the same key that onCreate and onRestoreInstanceState
        // read back.
        outState.putString("searchKey", mSearchKeyword);
        super.onSaveInstanceState(outState);
    }

}
