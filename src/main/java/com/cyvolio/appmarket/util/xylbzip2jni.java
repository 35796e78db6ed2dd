/*
 * Native bridge that loads the xy_lbzip2 library when the class initializes; uncompress takes
 * source and destination file paths and returns an int.
 */
package com.cyvolio.appmarket.util;

public class xylbzip2jni {
    static {
       System.loadLibrary("xy_lbzip2");
    }
    
    public native int uncompress(String srcFile, String dstFile);
}
