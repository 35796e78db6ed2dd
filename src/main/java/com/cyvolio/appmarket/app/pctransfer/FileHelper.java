/*
 * Classifies files by extension into a small enum and resolves the folders that received files go
 * to. getFileType first checks whether the path is an existing directory. It then tests the suffix
 * from the last dot against the tables in a fixed order (apk, document, music, video, picture),
 * and the first match wins. The path helpers prefer the external card over the internal one and
 * build the app's data folder with a trailing slash.
 */
package com.cyvolio.appmarket.app.pctransfer;

import android.content.Context;

import com.cyvolio.appmarket.util.CommonUtil;

import java.io.File;

public class FileHelper
{
	public static String[] PICTURE_EXT = { ".bmp", ".gif", ".jpeg",
	".jpg", ".png" };
	
	public static String[] VIDEO_EXT = { ".3gp", ".avi", ".m4u", ".m4v",
	".mkv", ".mpe", ".mp4", ".mpeg", ".mpg4", ".mpg", ".rm", ".rmvb",
	".wmv", ".asf", ".flv" };
	
	public static String[] MUSIC_EXT = { ".ogg", ".mp3", ".wma", ".wav" };
	
	public static String[] DOC_EXT = { ".txt", ".html", ".htm", ".xml",
	".epub", ".pdf", ".log", ".c", ".cpp", ".h", ".xml" };
	
	public static String[] APK_EXT = { ".apk" , ".apkx" };

	public enum FileType
	{
		APK, DOC, FOLDER, MUSIC, OTHER, PICTURE, VIDEO
	}
	
	public static FileType getFileType(String fileName)
	{
		int EXT_POS;
		String fileNameExt;
		File file = new File(fileName);
		if (file.isDirectory())
			return FileType.FOLDER;
		// The extension runs from the last dot, so "a.tar.gz" yields ".gz". A name like
		// "dir.v2/readme" yields ".v2/readme", which matches no table and gives OTHER.
		EXT_POS= fileName.lastIndexOf(".");
		if (EXT_POS == -1)
			return FileType.OTHER;
		
		fileNameExt = fileName.substring(EXT_POS);
		
		
		for (int i = 0; i < APK_EXT.length; i++){
			if (fileNameExt.equalsIgnoreCase(APK_EXT[i]))
				return FileType.APK;
		}
		
		for (int i = 0; i < DOC_EXT.length; i++){
			if (fileNameExt.equalsIgnoreCase(DOC_EXT[i]))
				return FileType.DOC;
		}
		
		for (int i = 0; i < MUSIC_EXT.length; i++){
			if (fileNameExt.equalsIgnoreCase(MUSIC_EXT[i]))
				return FileType.MUSIC;
		}
		
		for (int i = 0; i < VIDEO_EXT.length; i++){
			if (fileNameExt.equalsIgnoreCase(VIDEO_EXT[i]))
				return FileType.VIDEO;
		}
		
		for (int i = 0; i < PICTURE_EXT.length; i++){
			if (fileNameExt.equalsIgnoreCase(PICTURE_EXT[i]))
				return FileType.PICTURE;
		}
		
		return FileType.OTHER;
	}
	
    /**
     * Uses the same suffix test as getFileType's apk step but does not touch the file system, so a
     * folder named "x.apk" also counts as an apk here.
     */
    public static boolean isApkFile(String fileName)
    {
        int EXT_POS= fileName.lastIndexOf(".");
        if(EXT_POS== -1){
           return false;
        }
        
        String ext = fileName.substring(EXT_POS);
        
        for (int i = 0; i < APK_EXT.length; i++){
            if (ext.equalsIgnoreCase(APK_EXT[i]))
                return true;
         }
        
        return false;
    }
		
	public static String getFileTransferSDcardDir(){
	    String path = CommonUtil.getSdcardPath();        //获取sdcard位置
	    if(path == null ){
	        // If the internal card path is null too, this returns null.
	        path = CommonUtil.getInnerSdcardPath();//为空返回内置sdcard
	    }
	    return path;
	}
    public static String getFileTransferDirName(){
        String path = CommonUtil.getString(2131165193);
        return path;
    }
    
    public static String getAppDataPath(Context context){
        // The trailing slash lets callers append the transfer folder name directly, as the
        // transfer helpers do.
        String path = new StringBuilder(String.valueOf(context.getApplicationInfo().dataDir)).append("/").toString();
        return path;
    }
}
