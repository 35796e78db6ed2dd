package com.cyvolio.appmarket.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import com.cyvolio.appmarket.app.ftpserver.FtpServerHelper;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The FTP server the program starts serves the SD card root to a plain FTP client (the JDK's ftp: URLs). */
@RunWith(RobolectricTestRunner.class)
public class FtpServerTest {

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void clientListsAndFetchesAFileOfTheSdCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The sandbox keeps FtpServerHelper's static server of an earlier test, serving that test's card:
        // stop and start it as the program's exit and start do.
        FtpServerHelper.getInstance().stopFtpServer();
        FtpServerHelper.getInstance().startFtpServer(RuntimeEnvironment.getApplication());
        File card = Environment.getExternalStorageDirectory();
        Files.write(new File(card, "hello.txt").toPath(), "你好 ftp".getBytes(StandardCharsets.UTF_8));

        String root = "ftp://127.0.0.1:" + Integer.getInteger("ftpserver.port", 2121) + "/";
        assertEquals("你好 ftp", read(root + "hello.txt"));
        assertTrue(read(root).contains("hello.txt"));

        FtpServerHelper.getInstance().stopFtpServer();
        try {
            read(root + "hello.txt");
            throw new AssertionError("still served after stopFtpServer");
        } catch (java.io.IOException expected) {
            // stopped with the program's exit
        }
    }
}
