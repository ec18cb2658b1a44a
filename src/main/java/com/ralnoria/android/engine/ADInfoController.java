package com.ralnoria.android.engine;

import android.util.Log;

import com.ralnoria.android.util.TxtManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the ad info (URL_AD_INFO, a key=value text with "date" and "link") on its own thread,
 * gives it to the manager as txtADInfo and calls callBackADInfoGoted, which decides whether the
 * ad image must be fetched again.
 */
public class ADInfoController extends Thread {

	private AGStateManager manager;

	public ADInfoController(AGStateManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(AGStateManager.URL_AD_INFO).openConnection();
			// The debug flag logs each line read under the "AGGAD" tag, like the rest of the ad.
			manager.txtADInfo = new TxtManager(conn.getInputStream(), true);
		} catch (IOException e) {
			// Without the info there is no call back, so no ad this time.
			Log.e("AGGAD", "ad info not got: " + e);
			return;
		} finally {
			// The connection is dropped right after TxtManager is built and before the call back,
			// so the whole text must be read out of the stream inside that constructor.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only when the info was read, since the IOException path returns first.
		manager.callBackADInfoGoted();
	}
}
