/*
 * Loads the explode0 sprite through AGResources on a 480x854 screen. It checks how SpriteX steps
 * frames, how a copy relates to its source, and how scale and visibility change the frame box and
 * the paint. alphaAt paints the sprite at (50, 50) on a fresh 100x100 bitmap and returns the alpha
 * of one pixel.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** explode0.sprite: one action, delay 80 ms, 4 frames of 32x32 with their top-left at (-16,-16). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteXTest {

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DisplayMetrics dm = new DisplayMetrics();
		dm.widthPixels = 480;
		dm.heightPixels = 854;
		AGResources.instance().setScreenSize(activity, dm, false, AGResources.TransplantScheme.TRANSPLANT_SCHEME_FOLDER);
		AGResources.instance().setRes(activity.getResources(), activity);
	}

	private static SpriteX explode(float scale) {
		return new SpriteX("explode0.sprite", "explode0.png", true, scale);
	}

	private static int alphaAt(SpriteX s, int x, int y) {
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		s.paint(new Graphics(new Canvas(bmp), new Paint()), 50, 50);
		// The unsigned shift keeps only the top byte, the alpha, as 0..255.
		return bmp.getPixel(x, y) >>> 24;
	}

	@Test
	public void framesAdvanceOnePerDelayThenLoopOrHold() throws Exception {
		SpriteX s = explode(1);
		assertEquals(4, s.getSequenceLength());
		// 300 ms spans several 80 ms delays, yet the next update moves on by only one frame.
		Thread.sleep(300);
		s.update();
		assertEquals("one frame per update, however late", 1, s.getFrame());
		s.update();
		assertEquals("not again before the delay", 1, s.getFrame());

		s.setDelay(0);
		// With no delay, each update steps once: to frame 2, then 3.
		s.update();
		s.update();
		s.setAction(0);
		// The sprite has no action 5.
		s.setAction(5);
		assertEquals("same or missing action keeps the frame", 3, s.getFrame());
		s.update();
		// From the last frame, 3, the next update wraps to 0.
		assertEquals("loops by default", 0, s.getFrame());

		s.setLoop(false);
		for (int i = 0; i < 5; i++) s.update();
		// With looping off, the frame stops at the last one, 3.
		assertEquals(3, s.getFrame());
		s.enableUpdate(false);
		s.setFrame(0);
		// Updates are off, so the frame set by hand stays.
		s.update();
		assertEquals(0, s.getFrame());
	}

	@Test
	public void copySharesDataButNotStateAndReleaseKeepsSource() {
		SpriteX src = explode(1);
		SpriteX copy = new SpriteX(src);
		copy.setDelay(0);
		copy.update();
		copy.update();
		copy.setVisible(false);
		// Two zero-delay updates took the copy from frame 0 to 2, while the source stays at 0 with
		// its 80 ms delay.
		assertEquals(2, copy.getFrame());
		assertEquals(0, src.getFrame());
		assertEquals(80, src.getDelay());

		copy.releaseAllAction();
		// After the copy releases its actions, the source still paints at its centre and can still
		// be copied with all 4 frames.
		assertNotEquals(0, alphaAt(src, 50, 50));
		assertEquals(4, new SpriteX(src).getSequenceLength());
	}

	@Test
	public void frameBoxAndPaintFollowScaleAndVisibility() {
		SpriteX s = explode(2);
		s.setDelay(0);
		s.update();
		s.update();
		s.update();
		// At scale 2, the 32x32 frame at (-16, -16) becomes 64x64 at (-32, -32).
		assertEquals(-32, s.getFrameLeftPos());
		assertEquals(-32, s.getFrameTopPos());
		assertEquals(64, s.getFrameWidth());
		assertEquals(64, s.getFrameHeight());
		// The last frame's circle (radius 15.5) becomes 31 px around the paint point.
		assertNotEquals(0, alphaAt(s, 50 + 28, 50));
		// 28 px from the paint point is inside the 31 px circle; 34 px is outside it.
		assertEquals(0, alphaAt(s, 50 + 34, 50));
		s.setVisible(false);
		assertEquals(0, alphaAt(s, 50, 50));
	}
}
