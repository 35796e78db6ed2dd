/*
 * Pairs a file path with a size; the constructor stores both values unchanged.
 */
package com.cyvolio.appmarket.app.optimize.clean;

public class ScanSystemGarbageThread$SystemGarbageFile {
    String mFilePath;
    long mSize;

    public ScanSystemGarbageThread$SystemGarbageFile(String path, long size) {
        mFilePath = path;
        mSize = size;
    }
}
