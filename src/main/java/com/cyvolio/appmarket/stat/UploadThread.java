/*
 * Sends up to 100 of the lowest-id stored stat rows as one JSON body of the form
 * {"stat":[{"content":...}]}, posted to StatUploader.uploadUrl. On status 200 it deletes the id
 * range it sent; on any failure the rows stay for the next tick.
 */
package com.cyvolio.appmarket.stat;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

class UploadThread extends Thread {
    final StatUploader uploader;

    UploadThread(StatUploader statuploader) {
        super();
        uploader = statuploader;
    }

    public void run() {
        List statList = uploader.statDb.queryStats(0, 100);
        // A null or empty list ends the run without making any request.
        if (statList == null || statList.size() == 0) {
            return;
        }

        String stats = new String();
        try {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < statList.size(); i++) {
                JSONObject jsonTemp = new JSONObject();
                jsonTemp.put("content", ((StatRecord) statList.get(i)).content);
                jsonArray.put(jsonTemp);
            }
            json.put("stat", jsonArray);
            stats = json.toString();
        } catch (Exception e) {
            return;
        }

        HttpClient httpClient = new DefaultHttpClient();
        try {
            // Connect and socket read timeouts are 10 seconds each.
            httpClient.getParams().setParameter("http.connection.timeout",
                    10000);
            httpClient.getParams().setParameter("http.socket.timeout", 10000);

            HttpPost request = new HttpPost(StatUploader.uploadUrl);
            request.setEntity(new StringEntity(stats));

            HttpResponse response = httpClient.execute(request);

            if (200 == response.getStatusLine().getStatusCode()) {
                // Rows come back in ascending id order, so the first and last ids bound the batch.
                // Rows inserted during the upload get higher ids and survive the delete.
                int beginId = ((StatRecord) statList.get(0)).id;
                int endId = ((StatRecord) statList.get(statList.size() - 1)).id;

                int minId = Math.min(beginId, endId);
                int maxId = Math.max(beginId, endId);

                uploader.statDb.deleteStats(minId, maxId);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // Runs on every path through the try, including exceptions, so the connection manager
            // is always shut down.
            httpClient.getConnectionManager().shutdown();
        }

        // Only a run that reaches this point clears the field. UploadCallback also checks isAlive,
        // so a thread that returned early is still replaced on the next tick.
        uploader.uploadThread = null;
    }
}
