package com.ralnoria.android.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image over HTTP.
 */
public class NetImage {

	/**
	 * Blocks until the image is read, so call it off the drawing thread.
	 * 
	 * @return the image, or null when it cannot be fetched or decoded
	 */
	public static ImageManager getImage(String url) {
		HttpURLConnection conn = null;
		try {
			// The return value is computed before finally runs, so decode has read the stream
			// before disconnect.
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A body that is no image decodes to null.
			return ImageManager.decode(conn.getInputStream());
		} catch (IOException e) {
			// A failure is only printed, so the caller sees null.
			System.out.println(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
