/*
 * Runs the ad path of AGStateManager against a local HttpServer that stands in for the ad host.
 * The JVM's HTTP proxy properties point at that server, so requests for the code's own absolute
 * URLs arrive there and are recorded. runUntil starts a Loading state and polls its debugInfo
 * until the ad work reports a given step. The test then checks the URLs requested, the stored
 * image, the painted screen and the intent a tap starts.
 */
package com.ralnoria.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.AGVector2;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.RecordStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The ad server is this machine, reached as the HTTP proxy for the code's own URLs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AGStateManagerADTest {

	/** A caller's loading screen: shows the ad once loaded, a tap goes to the ad first. */
	static class Loading extends AGStateManager {
		/**
		 * Every hook except paintLoadDone is empty or returns a fixed value, so any pixels a paint
		 * produces come from paintAD.
		 */
		public void init(Map<Object, Object> mapParas) {}
		public void start() {}
		public void paintClose(Graphics g) {}
		public void paintLoading(Graphics g) {}
		/**
		 * Centres the ad on (50, 50), so a 40x20 image covers x 30..69 and y 40..59.
		 */
		public void paintLoadDone(Graphics g) {
			paintAD(g, new AGVector2(50, 50), Graphics.HCENTER | Graphics.VCENTER);
		}
		public void paintOpen(Graphics g) {}
		public boolean tickClose() { return true; }
		public void tickLoading() {}
		public boolean tickLoadDone() { return false; }
		public boolean tickOpen() { return true; }
		public void notifyMainCanvas() {}
	}

	private HttpServer server;
	/**
	 * A Vector, because the server's handler thread appends to it while the test thread reads and
	 * clears it.
	 */
	private final List<String> requests = new Vector<String>();

	@After
	public void tearDown() {
		if (server != null) server.stop(0);
		// Cleared so the proxy setting does not carry into other tests in the same JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void adIsFetchedKeptShownAndOpensItsLink() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Screen size and resources are set before any ad work, since the image URL contains
		// getScreenSize.
		AGResources.instance().setScreenSize(activity, activity.getResources().getDisplayMetrics(), false,
				AGResources.TransplantScheme.TRANSPLANT_SCHEME_FOLDER);
		AGResources.instance().setRes(activity.getResources(), activity);
		// A solid red PNG is served as the ad, so the painted centre can be checked for that exact
		// colour.
		Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		serve("# ad\ndate=20240101\nlink=http://ad.example/go\n".getBytes("UTF-16LE"), png.toByteArray());

		// On the first run nothing is stored yet, so the asserts below expect both files to be
		// fetched.
		Loading loading = runUntil("保存网络图片完成...");
		String img = "http://ad.example/ad_" + AGResources.instance().getScreenSize() + ".png";
		assertEquals(Arrays.asList("http://ad.example/ad.info", img), requests);
		// The fetched image was saved as record 1 of the adImg store, which the second run reads
		// back.
		assertTrue(RecordStore.openRecordStore("adImg", false).getRecord(1).length > 0);

		// With an ad image, loading waits on LOAD_DONE and shows it there.
		loading.tick();
		// Two ticks bring the state to LOAD_DONE, where paintLoadDone draws the ad.
		loading.tick();
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		loading.paint(new Graphics(new Canvas(screen), new Paint()));
		assertEquals(0xffff0000, screen.getPixel(50, 50));
		// (10, 10) lies outside the 40x20 ad, so it stays transparent and only the ad was drawn.
		assertEquals(0, screen.getPixel(10, 10));

		MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0);
		assertTrue(loading.onTouchEventUpAD(tap));
		// Robolectric records the started activity instead of launching it, so its intent can be
		// read here.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://ad.example/go", opened.getDataString());

		// Same date next time: the kept image is used, not fetched again.
		requests.clear();
		runUntil("本地获取图片成功...");
		// Only the info reached the server, so the image came from the stored record.
		assertEquals(Arrays.asList("http://ad.example/ad.info"), requests);
	}

	@Test
	public void aSwitchWithNoPreviousStateRunsAndStopsItsMusic() {
		// The test has no asserts: it passes if painting, ticking and stopping the music throw
		// nothing when there is no previous state and no parameters.
		Loading loading = new Loading();
		loading.start(null, new AGState() {
			public void init(Map<Object, Object> mapParas) {}
			public void start() {}
			public void tick() {}
			public void paint(Graphics g) {}
			public void clear() {}
		}, null);
		loading.paint(new Graphics(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), new Paint()));
		loading.tick();
		loading.stopMusic(); // as when the app goes to the background
	}

	private void serve(final byte[] info, final byte[] png) throws IOException {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String uri = ex.getRequestURI().toString();
				// Through a proxy, the request line holds the absolute URL, so the recorded
				// entries begin with the ad host.
				requests.add(uri);
				byte[] body = uri.endsWith(".info") ? info : png;
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		// HttpURLConnection reads these properties and routes plain http requests through this
		// server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Starts a loading with ads on and waits until its ad work reports the given step. */
	private Loading runUntil(String debugInfo) throws InterruptedException {
		Loading loading = new Loading();
		loading.setIsUseAGGAD(true, false);
		Loading next = new Loading();
		loading.start(next, next, null);
		// Polls every 50 ms for at most 100 rounds, about five seconds, and stops as soon as
		// debugInfo matches.
		for (int i = 0; i < 100 && !debugInfo.equals(loading.debugInfo); i++) {
			Thread.sleep(50);
		}
		assertEquals(debugInfo, loading.debugInfo);
		return loading;
	}
}
