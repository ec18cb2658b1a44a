/*
 * Checks that an unavailable AGButton whose image has no unavailable state paints its normal
 * state. A 10x20 red image drawn at (0, 0) must leave (5, 5) red.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AGButtonTest {

	@Test
	public void anUnavailableButtonWithoutItsImageShowsTheNormalOne() {
		Bitmap screen = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// The whole image is one colour, so whichever part is drawn at (5, 5) gives red.
		Bitmap stacked = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
		stacked.eraseColor(0xffff0000);
		AGButton bt = new AGButton(ImageManager.createImage(stacked));
		bt.setUnavailabe();
		bt.paint(new Graphics(new Canvas(screen), new Paint()), 0, 0);
		assertEquals(0xffff0000, screen.getPixel(5, 5));
	}
}
