/*
 * A mutable record of display values for one list row, filled by list code and read by row views
 * such as ListViewItemForUpdate. isDataChanged marks a holder edited after it was drawn, and the
 * row clears the flag whenever it redraws. The fields are public and unchecked, so callers decide
 * which ones a given row type needs.
 */
package com.cyvolio.appmarket.app;

import com.cyvolio.appmarket.c.a.a_2;
import com.cyvolio.appmarket.downloadengine.TaskInfo;

/**
 * listview view data holder: 用于在listview填充数据的暂存结构
 */
public class ViewDataHolder {

    public a_2 appInfo = null;
    public TaskInfo taskInfo = null;
    /**
     * Set by the producer after editing the holder. The row's onDataCacheChanged redraws only when
     * this is true.
     */
    public boolean isDataChanged = false;
    public int position;
    public String appIcon;
    public String appName;
    public String appVersion; // 当前版本
    public String appNewVersion; // 最新版本
    public String appDlCount;
    public float appRating;
    public String appDescription;
    public String appSize;

    public String downloadSpeed;
    public String downloadedSize;
    public int downloadProgress;
    public int saveProgress;

    public String saveSize;
    public long lSaveSize;
    /**
     * The row shows the saving figures only when both this and saveSize are non-null.
     */
    public String needDownloadSize;

    public int itemTypeId;
    /**
     * Passed to the listener as the type code when the row's action button is clicked.
     */
    public int appOptType;
    public String appOptText;
    public int appOptDrawableId;
    public boolean isDownloadTypeSave = false;
    
    public int recommendType = 0;           // 推荐类型，0表示无推荐
    public String recommendWord = null;     // 推荐文案
}
