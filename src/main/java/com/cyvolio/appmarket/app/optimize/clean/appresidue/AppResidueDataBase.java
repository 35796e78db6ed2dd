/*
 * Reads and deletes rows of the uninstall_residue table in an existing SQLite file whose path
 * comes from MobileOptimizeDBUtil. The constructor opens the file only if it already exists and
 * otherwise leaves mDB null. Every public method first calls isDbValid, so without a database the
 * queries return null and deletes do nothing. Both lookups walk the matching rows and return the
 * first one whose residue directory passes AppResidueHelper.isResidueDirValid, copied into a
 * Record by column position. Public methods are synchronized on the instance, so one object
 * serialises its own database access.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.appmarket.app.optimize.MobileOptimizeDBUtil;
import com.cyvolio.appmarket.util.CommonUtil;

public class AppResidueDataBase
{
    private static final String TAG = "AppResidueDataBase";
    
    private static final String TABLE_NAME = "uninstall_residue";
    private static final String FIELD_NAME_ID = "seqid";
    private static final String FIELD_NAME_APP_PACKAGE_NAME = "packagename";
    private static final String FIELD_NAME_APP_NAME = "name";
    private static final String FIELD_NAME_APP_VERSION_NAME = "versionName";
    private static final String FIELD_NAME_APP_VERSION_CODE = "versionCode";
    private static final String FIELD_NAME_APP_RESIDEDIR = "residueDir";
    
    private SQLiteDatabase mDB = null;
    private Context mContext = null;
    
    public AppResidueDataBase(final Context context)
    {
        mContext = context;
        
        try
        {
            // The existence check comes first, so openOrCreateDatabase only opens a file that is
            // already there and does not create an empty one lacking the table.
            final String dbPath = MobileOptimizeDBUtil.getInstance().getNewDbFilePath(0);
            if (CommonUtil.fileExists(dbPath))
            {
                CommonUtil.log(TAG, "dbPath = " + dbPath);
                mDB = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            }
            else
            {
                mDB = null;
            }
        }
        catch (Exception e)
        {
            // A failure while resolving the path or opening the file leaves the object without a
            // database, so later calls quietly return null or do nothing.
            mDB = null;
            e.printStackTrace();
        }
    }
    
    /**
     * True only when a handle exists and the file at its path is still on disk; if the file
     * disappears after opening, later lookups return null and deletes are skipped.
     */
    private boolean isDbValid()
    {
        boolean isValid = false;
        
        if (mDB == null)
        {
            isValid = false;
        }
        else
        {
            final String fPath = mDB.getPath();
            isValid = CommonUtil.fileExists(fPath);
        }
        
        return isValid;
    }
    
    /**
     * 删除所有记录中，包名为packageName的所有记录
     */
    public synchronized void deleteRecord(final String packageName)
    {
        if (isDbValid())
        {
            final String sql = String.format("delete from %s where %s = ?", 
                    TABLE_NAME, FIELD_NAME_APP_PACKAGE_NAME);
        
            // The bound argument deletes every row with that package name, whatever its seqid.
            mDB.execSQL(sql, new Object[] { packageName });
        }
    }
    
    /**
     * 查询数据库中包名为packageName的条目，如果有多条，选seqid更高的条目。
     * 返回包含移除残留目录所必须的信息的对象 
     */
    public synchronized AppResidueDataBase$Record queryRecordByPackageName(final String packageName)
    {
        AppResidueDataBase$Record record = null;
        
        if (isDbValid())
        {
            // Highest seqid comes first, so the loop takes the newest row that has a usable
            // directory; for example, rows seqid 7 with "/Android" and seqid 3 with "/foo" yield
            // the seqid 3 row.
            String sql = String.format("select * from %s where %s = ? order by %s desc ", 
                    TABLE_NAME, FIELD_NAME_APP_PACKAGE_NAME, FIELD_NAME_ID);
            
            Cursor cursor = null;
            try
            {
                // A query failure is treated like an empty result, so the caller gets null.
                cursor = mDB.rawQuery(sql, new String[] { packageName });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                cursor = null;
            }
            
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // With select *, columns are read by position, so the table must list id,
                    // package name, app name, version name, version code and residue dir in that
                    // order.
                    final String residueDir = cursor.getString(5);
                    // Rows whose directory is blank, relative or a shared folder such as /DCIM are
                    // skipped; AppResidueHelper.createInstance must have run, because
                    // getInstance() is called here.
                    if (AppResidueHelper.getInstance().isResidueDirValid(residueDir))
                    {
                        record = new AppResidueDataBase$Record(this);
                        record.id = cursor.getInt(0);
                        record.appPackageName = cursor.getString(1);
                        record.appName = cursor.getString(2);
                        record.versionName = cursor.getString(3);
                        record.versionCode = cursor.getInt(4);
                        record.residueDir = cursor.getString(5);
                        
                        // Stops at the first accepted row; any rows after it are not read.
                        break;
                    }
                }
                cursor.close();
            }
        }
        
        return record;
    }
    
    /**
     * 查询数据库中残留目录为residueDir的条目。
     * 返回包含移除残留目录所必须的信息的对象 
     */
    public synchronized AppResidueDataBase$Record queryRecordByResidueDir(final String residueDir)
    {
        AppResidueDataBase$Record record = null;
        
        if (isDbValid())
        {
            final String[] whereValue = new String[] { residueDir};
            // Matches residueDir exactly as stored and has no order by, so when several rows share
            // the directory the first valid row in the cursor's order wins.
            final Cursor cursor = mDB.query(TABLE_NAME, null, "residueDir=?", whereValue, null, null, null);
            
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // Uses the same filter and the same column positions as
                    // queryRecordByPackageName.
                    final String residueDir_ = cursor.getString(5);
                    if (AppResidueHelper.getInstance().isResidueDirValid(residueDir_))
                    {
                        record = new AppResidueDataBase$Record(this);
                        record.id = cursor.getInt(0);
                        record.appPackageName = cursor.getString(1);
                        record.appName = cursor.getString(2);
                        record.versionName = cursor.getString(3);
                        record.versionCode = cursor.getInt(4);
                        record.residueDir = cursor.getString(5);
                        
                        break;
                    }
                }
                cursor.close();
            }
        }

        return record;
    }
}
