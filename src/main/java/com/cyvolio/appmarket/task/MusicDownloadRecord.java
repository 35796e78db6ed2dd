/*
 * Music download record that serialises its MusicInfo under the musicInfo key of infoData and
 * restores it on decode; URL matching compares only the music URL.
 */
package com.cyvolio.appmarket.task;

import com.cyvolio.appmarket.app.tab.classify.ttpod.MusicInfo;

import org.json.JSONObject;

public class MusicDownloadRecord extends DownloadRecordItem {

    public MusicInfo musicInfo;

    public MusicDownloadRecord() {
        type = "music";
    }

    @Override
    public void encode() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONObject musicJson = MusicInfo.encodeJson(musicInfo);
            if (musicJson != null) {
                json.put("musicInfo", musicJson);
            }
            // If encodeJson returns null, the record is saved as an empty JSON object, which later
            // decodes to no musicInfo.
            infoData = json.toString();
        } catch (Exception e) {
            infoData = "";
        }
    }

    @Override
    public boolean matchesUrl(String url) {
        // The comparison ignores case, and a record without musicInfo never matches.
        return musicInfo == null ? false : musicInfo.url.equalsIgnoreCase(url);
    }

    @Override
    public void decode() {
        if (infoData != null && !infoData.equals("")) {
            JSONObject json = null;
            try {
                // Parse errors are swallowed, so a freshly created record keeps musicInfo null and
                // reloadAll leaves it out of the caches.
                json = new JSONObject(infoData);
                JSONObject musicJson = json.optJSONObject("musicInfo");
                if (musicJson != null) {
                    musicInfo = MusicInfo.decodeJson(musicJson);
                }
            } catch (Exception e) {
            }
        }
    }
}
