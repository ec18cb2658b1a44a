/*
 * Adds one message to a LogManager and paints it twice: at once, and again after waiting. Each
 * time it counts the non-transparent pixels on the screen.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogManagerTest {

	@Test
	public void messageShowsForItsTimeThenGoes() throws Exception {
		Bitmap screen = Bitmap.createBitmap(160, 60, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(screen), new Paint());
		LogManager log = new LogManager(g, 5, 2, 10, 120, 10, 16, 16, 0xffffffff, 0xff000000, 300, true, 0xff000000);
		log.addLog("不能建造");
		log.tick();
		log.paint(g, false, 0, 0);
		assertTrue(drawnPixels(screen) > 0);

		// The 400 ms wait must outlast the time the message is kept, so the second paint draws
		// nothing.
		Thread.sleep(400);
		// The screen is cleared first so any pixel counted comes from the second paint.
		screen.eraseColor(Color.TRANSPARENT);
		log.tick();
		log.paint(g, false, 0, 0);
		assertEquals(0, drawnPixels(screen));
	}

	/**
	 * Counts every pixel whose colour and alpha are not all zero.
	 */
	private static int drawnPixels(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				if (b.getPixel(x, y) != 0) {
					n++;
				}
			}
		}
		return n;
	}
}
