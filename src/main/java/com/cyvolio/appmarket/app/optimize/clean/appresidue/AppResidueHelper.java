/*
 * Process-wide singleton that turns stored uninstall-residue rows into AppResidueInfo objects and
 * decides which directories count as residue. createInstance must run before any use: getInstance
 * returns null until then, and AppResidueDataBase calls getInstance during its lookups to filter
 * rows through isResidueDirValid. Each lookup goes from database row to AppResidueInfo. Along the
 * way the stored path is made absolute under external storage, and a blank app name is replaced by
 * a fixed placeholder. checkAppResidueInfoForDir also drops results whose package is still
 * installed.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.content.Context;
import android.os.Environment;

import com.cyvolio.appmarket.util.helper.PackageHelper;

public class AppResidueHelper
{
    @SuppressWarnings("unused")
    private static final String TAG = "AppResidueHelper";

    /** 唯一的实例 */
    private static AppResidueHelper sInstance = null;
    
    /** 保存Context对象 */
    private Context mContext = null;
    
    /** 与数据库交互的对象 */
    private AppResidueDataBase mDataBase = null;
    
    /**
     * 构造函数
     * @param context Context对象
     */
    private AppResidueHelper(final Context context)
    {
        mContext = context;
        // The database object is created once per helper, here, from the file present at
        // createInstance time.
        mDataBase = new AppResidueDataBase(mContext);
    }
    
    /**
     * 创建实例
     */
    public static void createInstance(final Context context)
    {
        // Later calls are ignored while an instance exists, even if they pass a different Context.
        if (sInstance == null)
        {
            sInstance = new AppResidueHelper(context);
        }
    }
    
    /**
     * 删除实例
     */
    public static void destoryInstance()
    {
        // Only drops the reference; the next createInstance builds a new helper and a new database
        // object.
        sInstance = null;
    }
    
    /**
     * 将相对于/sdcard/的路径转换成绝对路径
     * @param relatedPath 相对路径
     * @return 绝对路径
     */
    private String getAbsPathInSdCard(final String relatedPath)
    {
        String absPath = null;
        
        if (relatedPath == null)
        {
            absPath = null;
        }
        else
        {
            String tempStr;
            // Ensures one leading slash and strips one trailing slash, then appends to the
            // external storage root; for example, "foo/bar/" becomes "/foo/bar", and "/" alone
            // becomes "", which maps to the root itself.
            if (relatedPath.startsWith("/"))
            {
                tempStr = relatedPath;
            }
            else
            {
                tempStr = "/" + relatedPath;
            }
            
            String sdState = Environment.getExternalStorageDirectory().getPath();
            if (tempStr.endsWith("/"))
            {
                tempStr = tempStr.substring(0, tempStr.lastIndexOf("/"));
            }
            
            absPath = sdState.concat(tempStr);
        }
        
        return absPath;
    }
    
    /**
     * 获取唯一的实例
     * @return 唯一的实例
     */
    public static AppResidueHelper getInstance()
    {
        // Null until createInstance has run.
        return sInstance;
    }
    
    /**
     * 检查残留目录是否属于一个已卸载的应用。如果是，返回该应用的信息；如果不是，返回null
     * @param residueDirPath 残留目录路径
     * @return 卸载应用后途下来的残留信息对象。如果residueDirPath不是残留目录，则为null
     */
    public AppResidueInfo checkAppResidueInfoForDir(final String residueDirPath)
    {
        // A directory is reported only when a row matches it and its package is not installed
        // right now; a reinstalled app yields null.
        AppResidueInfo appResidueInfo = getAppResidueInfoByResidueDir(residueDirPath);
        if (appResidueInfo == null)
        {
            return null;
        }
        
        String appPackageName = appResidueInfo.appPackageName;
        if (PackageHelper.isPackageInstalled(mContext, appPackageName))
        {
            return null;
        }
        else
        {
            return appResidueInfo;
        }
    }
    
    /**
     * 通过“已安装应用的包名”来获取残留文件的信息
     * @param packageName 包名
     * @return 卸载应用后留下的残留信息对象
     */
    public AppResidueInfo getAppResidueInfoByPackageName(final String packageName)
    {
        AppResidueInfo appResidue = null;

        // Uses the newest valid row for the package; null means there is no row, no usable
        // directory or no database.
        AppResidueDataBase$Record record = mDataBase.queryRecordByPackageName(packageName);
        if (record != null)
        {
            appResidue = new AppResidueInfo();
            appResidue.appPackageName = record.appPackageName;
            appResidue.appTitle = record.appName;
            // The stored directory is treated as relative to external storage and made absolute
            // here.
            appResidue.residueDir = getAbsPathInSdCard(record.residueDir);
            
            // A title that is only whitespace falls back to a fixed placeholder, so the list and
            // dialog get a visible name.
            appResidue.appTitle = appResidue.appTitle.trim();
            if (appResidue.appTitle.length() == 0)
            {
                appResidue.appTitle = "未知应用";
            }
        }
        
        return appResidue;
    }
    
    /**
     * 根据文件路径去查找该路径下是否存在与应用卸载后遗留的残余文件
     * @param residueDirPath 需要查找的路径
     * @return 卸载应用后遗留的残余文件信息对象
     */
    public AppResidueInfo getAppResidueInfoByResidueDir(final String residueDirPath)
    {
        AppResidueInfo appResidue = null;

        // The path goes to the database unchanged, where it is compared exactly with the stored
        // residueDir values.
        AppResidueDataBase$Record record = mDataBase.queryRecordByResidueDir(residueDirPath);
        if (record != null)
        {
            appResidue = new AppResidueInfo();
            appResidue.appPackageName = record.appPackageName;
            appResidue.appTitle = record.appName;
            appResidue.residueDir = getAbsPathInSdCard(record.residueDir);
            
            appResidue.appTitle = appResidue.appTitle.trim();
            if (appResidue.appTitle.length() == 0)
            {
                appResidue.appTitle = "未知应用";
            }
        }
        
        return appResidue;
    }
    
    /**
     * 残留目录有效剔出无意义的残留目录
     * @param residueDir 残留目录
     * @return 有效返回true，否则false
     */
    public boolean isResidueDirValid(final String residueDir)
    {
        // Rejects null, blank and relative paths, then exact case-insensitive matches of common
        // shared folders, which keeps those folders out of lookup results; only the whole string
        // is compared, so "/dcim/camera" is rejected but "/DCIM/Camera/x" passes.
        boolean isValid = false;
        
        if (residueDir == null)
        {
            isValid = false;
        }
        else if (residueDir.trim().length() == 0)
        {
            isValid = false;
        }
        else if (false == residueDir.startsWith("/"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/Android"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/Android/data"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/data"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/data/data"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/DCIM"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/DCIM/Camera"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/DCIM/.thumbnails"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/temp"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/libs"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/System"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/download"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/Documents"))
        {
            isValid = false;
        }
        else if (residueDir.equalsIgnoreCase("/Cache"))
        {
            isValid = false;
        }
        else
        {
            isValid = true;
        }
        
        return isValid;
    }
}
