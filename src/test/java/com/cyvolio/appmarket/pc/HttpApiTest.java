/*
 * Uses the phone's HTTP API the way a PC client would, over real loopback sockets. Each test
 * installs a fake package with a unique name, starts the main screen, and then scans ports
 * 5151-5159 for the server whose app list includes that package. The first test covers the app
 * list, icon, info, error codes and a bad escape. The second drives a check-up through its item
 * list, start, state and stop.
 */
package com.cyvolio.appmarket.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import com.cyvolio.appmarket.app.httpserver.HttpServerService;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PC's HTTP API, served from the program's start by HttpServerService on the first free port of 5151-5159. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    /**
     * The nanoTime suffix makes the name differ on every class load, so base() can only match a
     * server that sees this install.
     */
    private static final String PKG = "com.test.pcapi" + System.nanoTime();

    private static void install() throws Exception {
        // The file holds just the ZIP signature bytes, enough for a non-empty file at the paths
        // given in sourceDir and publicSourceDir.
        File apk = File.createTempFile("pcapi", ".apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.versionName = "1.2";
        pi.versionCode = 12;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        pi.applicationInfo.nonLocalizedLabel = "PC测试";
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.publicSourceDir = apk.getPath();
        // Registers the package with the shadow package manager. nonLocalizedLabel supplies the
        // title that the app list is expected to return.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** The port of this program's server: the one whose /GetAppList holds this test's package. */
    private static String base() throws Exception {
        // Keeps retrying for up to 40 s, with one pass over all nine ports and a 1000 ms settle
        // per round, because the server may start late.
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            for (int port = 5151; port <= 5159; port++) {
                // Host.get gives a null body when a connection fails, so closed ports fall through
                // to the next one.
                String body = Host.text(Host.get("http://127.0.0.1:" + port + "/GetAppList"));
                if (body != null && body.contains(PKG)) {
                    return "http://127.0.0.1:" + port;
                }
            }
            Host.settle(1000);
        }
        throw new AssertionError("no /GetAppList answered with " + PKG);
    }

    @Test
    public void appListAndIconAnswerTheInstalledPackages() throws Exception {
        install();
        Host.startToMain();
        String base = base();
        // A status of 0 marks success, and appList holds one object per package, keyed by
        // packageName.
        JSONObject list = new JSONObject(Host.text(Host.get(base + "/GetAppList")));
        assertEquals(0, list.getInt("status"));
        JSONArray apps = list.getJSONArray("appList");
        JSONObject mine = null;
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("packageName").equals(PKG)) {
                mine = apps.getJSONObject(i);
            }
        }
        // The version, versionCode and title must match the PackageInfo set up in install().
        assertEquals("1.2", mine.getString("version"));
        assertEquals(12, mine.getInt("versionCode"));
        assertEquals("PC测试", mine.getString("title"));
        // After serving these requests, the service reports that a PC is connecting.
        assertTrue(HttpServerService.isPcConnecting());

        assertEquals(0, new JSONObject(Host.text(Host.get(base + "/Ping"))).getInt("status"));
        assertEquals("1.0", new JSONObject(Host.text(Host.get(base + "/GetSupport"))).getString("version"));
        // icon[0] holds the status as a boxed Integer, so comparing it with 200 goes through
        // equals.
        Object[] icon = Host.get(base + "/GetAppIcon?packageName=" + PKG);
        assertEquals(200, icon[0]);
        assertTrue(((byte[]) icon[1]).length > 0);
        assertEquals(PKG, new JSONObject(Host.text(Host.get(base + "/GetAppInfo?packageName=" + PKG)))
                .getJSONObject("appInfo").getString("packageName"));
        // unknown package, unknown path
        assertEquals(404, Host.get(base + "/GetAppIcon?packageName=no.such.app")[0]);
        // An unknown package in GetAppInfo gets a JSON reply with status 1, while GetAppIcon
        // answers with an HTTP 404.
        assertEquals(1, new JSONObject(Host.text(Host.get(base + "/GetAppInfo?packageName=no.such.app"))).getInt("status"));
        // A path that matches no call is answered with HTTP 400.
        assertEquals(400, Host.get(base + "/NoSuchCall")[0]);
        // a malformed percent escape is answered 400, and the server keeps answering
        assertEquals(400, Host.get(base + "/GetAppInfo?packageName=%zz")[0]);
        // This Ping, sent after the bad escape, shows that the server kept working.
        assertEquals(0, new JSONObject(Host.text(Host.get(base + "/Ping"))).getInt("status"));
    }

    @Test
    public void checkUpStartedOverHttpReportsItsState() throws Exception {
        install();
        Host.startToMain();
        String base = base();
        // The first listed item's name is used so the start request names an item the server
        // knows.
        JSONArray items = new JSONObject(Host.text(Host.get(base + "/GetMobileExaminationItem"))).getJSONArray("itemList");
        assertTrue(items.length() > 0);
        String name = items.getJSONObject(0).getString("name");
        assertNotNull(new JSONObject(Host.text(Host.get(base + "/GetMobileState"))).opt("isRunning"));

        // an unknown item rejects the whole start with errorCode 3
        JSONObject bad = new JSONObject(Host.text(Host.get(base + "/StartMobileExamination&" + name + "&nosuchitem")));
        // Arguments follow the path, joined by &, instead of forming a query string; state 1 marks
        // the rejected start.
        assertEquals(1, bad.getInt("state"));
        assertEquals(3, bad.getInt("errorCode"));

        JSONObject started = new JSONObject(Host.text(Host.get(base + "/StartMobileExamination&" + name)));
        // A state of 0 means the check-up started, and the whole reply becomes the failure
        // message.
        assertEquals(started.toString(), 0, started.getInt("state"));
        // Three seconds let the check-up make progress before its state is read.
        Host.settle(3000);
        JSONObject state = new JSONObject(Host.text(Host.get(base + "/GetMobileExaminationState&" + name)));
        assertTrue(state.toString(), state.has("checkTypeState") && state.has("point"));
        assertFalse(state.toString(), state.getInt("state") == 4);
        assertEquals(0, new JSONObject(Host.text(Host.get(base + "/StopMobileExamination"))).getInt("state"));
    }
}
