/*
 * Builds an AGRadioGroup of three radios and paints it so each radio has a place on screen. It
 * then taps with a down and an up at one point and checks which radio is checked.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The qualifiers give a 480x854 screen, the same size as the canvas painted on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AGRadioTest {

	private static void tap(AGRadioGroup group, float x, float y) {
		group.onTouchEventDown(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		group.onTouchEventUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aTapChecksOneRadioAndUnchecksTheRest() {
		AGRadioGroup group = new AGRadioGroup();
		AGRadio[] r = new AGRadio[3];
		for (int i = 0; i < 3; i++) {
			// 40x40 image: two 40x20 states stacked, so each radio is 20 high.
			r[i] = new AGRadio(ImageManager.createImage(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)),
					new String[] {"r" + i}, new int[] {0xffffff}, new float[] {50}, new int[] {20});
			r[i].joinGroup(group);
		}
		assertEquals("the first starts checked", 0, group.getCheckedID());

		// Rows centred at y 100, 130, 160; buttons span x 10..50.
		group.paint(new Graphics(new Canvas(Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888)), new Paint()), 10, 100, 0, 10);
		// y 165 lies in the third row, 150..170 around its centre 160, and x 20 lies in 10..50.
		tap(group, 20, 165);
		assertEquals(2, group.getCheckedID());
		assertFalse(r[0].isChecked());
		assertFalse(r[1].isChecked());
		// x 200 is right of every radio, so no row is hit.
		tap(group, 200, 130);
		assertEquals("a tap beside the radios keeps the choice", 2, group.getCheckedID());
		// y 95 lies in the first row, 90..110.
		tap(group, 20, 95);
		assertEquals(0, group.getCheckedID());
		assertTrue(r[0].isChecked());
		assertFalse(r[2].isChecked());
	}
}
