package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff;

	private Bitmap screen;
	private Graphics g;

	@Before
	public void setUp() {
		screen = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		g = new Graphics(new Canvas(screen), new Paint());
	}

	/** A strip of 2x2 cells in the given colours, left to right. */
	private static ImageManager strip(int... colours) {
		Bitmap bm = Bitmap.createBitmap(2 * colours.length, 2, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < colours.length; i++) {
			for (int x = 0; x < 2; x++) {
				bm.setPixel(2 * i + x, 0, colours[i]);
				bm.setPixel(2 * i + x, 1, colours[i]);
			}
		}
		return ImageManager.createImage(bm);
	}

	@Test
	public void anchorsPlaceImageAndRgbColoursAreOpaque() {
		ImageManager img = strip(RED, RED); // 4x2
		img.paint(g, 10, 10, 3); // centred: 8..11 x 9..10
		assertEquals(RED, screen.getPixel(8, 9));
		assertEquals(RED, screen.getPixel(11, 10));
		// These points lie just left of and just below the centred image.
		assertEquals(0, screen.getPixel(7, 9));
		assertEquals(0, screen.getPixel(8, 11));
		assertTrue(img.isPointInMyRegion(8, 9));
		assertTrue(!img.isPointInMyRegion(12, 9));

		g.drawImage(img, 10, 10, Graphics.BOTTOM | Graphics.RIGHT); // 6..9 x 8..9
		assertEquals(RED, screen.getPixel(6, 8));
		assertEquals(0, screen.getPixel(6, 10));

		g.setClip(0, 0, 20, 20);
		// No alpha bits are given, yet the fill comes out opaque green.
		g.setColor(0x00ff00);
		g.fillRect(0, 0, 2, 2);
		assertEquals(GREEN, screen.getPixel(1, 1));
		g.setColor(0);
		// Even colour 0 fills opaque black, not transparent.
		g.fillRect(0, 0, 2, 2);
		assertEquals(0xff000000, screen.getPixel(1, 1));
	}

	@Test
	public void setClipReplacesAndClipRectNarrows() {
		g.setColor(RED);
		g.setClip(0, 0, 5, 5);
		// This replaces the first clip; intersecting them would leave nothing to fill.
		g.setClip(10, 10, 5, 5);
		g.fillRect(0, 0, 20, 20);
		assertEquals(0, screen.getPixel(2, 2));
		assertEquals(RED, screen.getPixel(12, 12));

		// The float form also replaces the clip.
		g.setClip(0f, 0f, 5f, 5f); // a later setClip also undoes a clipRect
		g.clipRect(0, 0, 2, 2);
		g.setClip(0, 0, 20, 20);
		// clipRect narrows to 10..11 on each axis; (13, 13) keeps the red from the first fill.
		g.clipRect(10, 10, 2, 2);
		g.setColor(BLUE);
		g.fillRect(0, 0, 20, 20);
		assertEquals(BLUE, screen.getPixel(11, 11));
		assertEquals(RED, screen.getPixel(13, 13));
		assertEquals(0, screen.getPixel(5, 5));
	}

	@Test
	public void mirroredRegionAndClippedCell() {
		g.setClip(0, 0, 20, 20);
		// Cells 1 and 2 of the strip (green, blue) mirrored: blue comes first.
		g.drawRegion(strip(RED, GREEN, BLUE), 2, 0, 4, 2, 2, 0, 0, 0);
		assertEquals(BLUE, screen.getPixel(0, 0));
		assertEquals(GREEN, screen.getPixel(3, 1));
		assertEquals(0, screen.getPixel(4, 0));

		// Shifting the strip left by one cell shows the green cell in the clip at (10, 10).
		strip(RED, GREEN, BLUE).paint(g, 8, 10, 0, 0, 10, 10, 2, 2);
		assertEquals(GREEN, screen.getPixel(10, 10));
		assertEquals(0, screen.getPixel(9, 10));
		assertEquals(0, screen.getPixel(12, 10));
	}

	@Test
	public void textLineHangsBelowY() {
		g.setClip(0, 10, 20, 10);
		g.setColor(0xffffff);
		// y 10 is the top edge of the clip, so only text hanging below y can show.
		g.drawChars("H".toCharArray(), 0, 1, 2, 10, 10, 0);
		int inked = 0;
		for (int y = 10; y < 20; y++) {
			for (int x = 0; x < 20; x++) {
				inked += screen.getPixel(x, y) != 0 ? 1 : 0;
			}
		}
		// With y taken as the baseline, the glyph would lie above the clip and nothing would show.
		assertTrue(inked > 0);
	}
}
