/*
 * When the download service is prepared, registers the activity's observers and sets
 * isServerReady, which ends the wait loop in OnResponse.
 */
package com.cyvolio.appmarket.app.tab.homepage.topic;

import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper.OnServicePreparedListener;

class TopicForInstalledServiceListener implements OnServicePreparedListener {
	final TopicForInstalledActivity activity;
	
	TopicForInstalledServiceListener(TopicForInstalledActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServicePrepared(DownloadService service) {
		// Observers are registered before the flag is set, so they are in place before OnResponse
		// stops waiting.
		activity.addObserver();
		activity.isServerReady = true;
	}
}
