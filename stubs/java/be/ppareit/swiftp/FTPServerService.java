/*
 * Stand-in for the SwiFTP library's FTPServerService (be.ppareit.swiftp), which is not on Maven
 * Central. The app uses it as a plain object: new FTPServerService(context), start(), stop().
 * This wrapper hands on to Apache FtpServer (org.apache.ftpserver:ftpserver-core, Maven Central):
 * it serves the SD card root (external storage directory) on port 2121 (SwiFTP's default, or the
 * system property "ftpserver.port"), for an anonymous login with read/write access.
 */
package be.ppareit.swiftp;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.ArrayList;
import java.util.List;

public class FTPServerService {
    public static final int DEFAULT_PORT = 2121;
    private static final String TAG = "FTPServerService";
    private final Context mContext;
    private FtpServer mServer;

    public FTPServerService(Context context) {
        mContext = context;
    }

    private static int getPort() {
        return Integer.getInteger("ftpserver.port", DEFAULT_PORT);
    }

    public synchronized void start() {
        if (mServer != null) {
            return;
        }
        try {
            FtpServerFactory serverFactory = new FtpServerFactory();
            ListenerFactory listenerFactory = new ListenerFactory();
            listenerFactory.setPort(getPort());
            serverFactory.addListener("default", listenerFactory.createListener());

            BaseUser user = new BaseUser();
            user.setName("anonymous");
            user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
            List<Authority> authorities = new ArrayList<Authority>();
            authorities.add(new WritePermission());
            user.setAuthorities(authorities);
            serverFactory.getUserManager().save(user);

            mServer = serverFactory.createServer();
            mServer.start();
            Log.i(TAG, "ftp server started on port " + getPort());
        } catch (FtpException e) {
            Log.e(TAG, "ftp server start failed: " + e.getMessage());
            mServer = null;
        } catch (RuntimeException e) {
            Log.e(TAG, "ftp server start failed: " + e.getMessage());
            mServer = null;
        }
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop();
            mServer = null;
            Log.i(TAG, "ftp server stopped");
        }
    }
}
