package com.cyvolio.appmarket.app.pctransfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cyvolio.appmarket.XLMarketApplication;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file with an app that can view it, and adds a file to the media library.
 */
public class OpenFileUtil {
    /**
     * Throws ActivityNotFoundException when no app takes the file's type.
     */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = null;
        if (dot >= 0) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        }
        if (mime == null) {
            mime = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void fileScan(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        XLMarketApplication.getInstance().getApplicationContext().sendBroadcast(intent);
    }
}
