package com.cyvolio.appmarket.app.optimize.clean.appresidue;

/**
 * 应用移除后，应用残留的文件信息
 */
public class AppResidueInfo
{
    /** 应用的包名 */
    public String appPackageName;
    /** 应用名称 */
    public String appTitle;
    /** 残留目录 */
    public String residueDir;
    /** 残留目录中文件的个数 */
    public int residueDirFileCnt;
    /** 残留目录中所有文件的总大小 */
    public long residueDirFileSize;
}
