/*
 * Checks how AppJsonParser maps app JSON to AppInfo: the title is trimmed, a blank update reason
 * gets a fixed text, and zip and patch parts are kept only with a size and a URL. It also checks
 * that both parts survive toJson and parseAppInfo, and that a double patch takes the plain patch's
 * place. Tests feed literal JSON strings and compare fields.
 */
package com.cyvolio.appmarket.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.AppJsonParser;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppJsonParserTest {

    /** Zip and patch parts are kept only with a size and a URL, and survive the record's JSON round trip. */
    @Test
    public void readsZipAndPatchParts() throws Exception {
        // The title has spaces on both sides, and updateReason is a single space. The patch has
        // size 0, so it is dropped even though it has a URL.
        AppInfo info = AppJsonParser.parseAppInfo(new JSONObject("{\"title\":\" 聊天 \",\"packageName\":\"com.example.chat\","
                + "\"versionCode\":20,\"grade\":3.5,\"updateReason\":\" \",\"zipInfo\":{\"zipSize\":900,\"zipUrl\":\"http://a/z.bz2\"},"
                + "\"patchInfo\":{\"patchSize\":0,\"patchUrl\":\"http://a/p.patch\",\"clientVersionCode\":10}}"));
        assertEquals("聊天", info.title);
        assertEquals(900, info.zipInfo.size);
        assertEquals("http://a/z.bz2", info.zipInfo.url);
        assertNull(info.patchInfo);
        assertEquals("建议升级", info.updateReason);

        // A patch with size and URL is set by hand, so the round trip can be checked for both
        // parts.
        info.patchInfo = new com.cyvolio.appmarket.classify.model.PatchInfo();
        info.patchInfo.size = 300;
        info.patchInfo.url = "http://a/p.patch";
        info.patchInfo.clientVersionCode = 10;
        AppInfo again = AppJsonParser.parseAppInfo(AppJsonParser.toJson(info));
        assertEquals("http://a/z.bz2", again.zipInfo.url);
        assertEquals(300, again.patchInfo.size);
        assertEquals(10, again.patchInfo.clientVersionCode);
        // A plain patch read back leaves isDoublePatch false.
        assertFalse(again.isDoublePatch);
    }

    /** A double patch stands in for the plain patch. */
    @Test
    public void doublePatchReplacesPatch() throws Exception {
        // Both patch kinds are present. The double patch's size 500, URL and clientVersionCode 11
        // end up in patchInfo, and the plain patch's 300 is gone.
        AppInfo info = AppJsonParser.parseAppInfo(new JSONObject("{\"title\":\"t\",\"packageName\":\"p\","
                + "\"patchInfo\":{\"patchSize\":300,\"patchUrl\":\"http://a/p1\"},"
                + "\"doublePatchInfo\":{\"doublePatchSize\":500,\"doublePatchUrl\":\"http://a/p2\",\"clientVersionCode\":11}}"));
        assertTrue(info.isDoublePatch);
        assertEquals("http://a/p2", info.patchInfo.url);
        assertEquals(500, info.patchInfo.size);
        assertEquals(11, info.patchInfo.clientVersionCode);
    }
}
