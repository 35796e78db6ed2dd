/*
 * Plain holder for the four lists of files and folders found by one system garbage scan.
 */
package com.cyvolio.appmarket.app.optimize.clean;

import java.util.List;

/**
 * scan result class;
 */
public class ScanSystemGarbageThread$ScanSystemGarbageResult {
    public List mTempFiles;
    public List mLogFiles;
    public List mEmptyFolders;
    public List mThumbnailFiles;
}
