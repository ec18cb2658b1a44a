/*
 * Tests three Utils helpers through a Graphics whose drawChars records each line's text instead of
 * drawing it. paintParagraph's line breaks can then be read back from the list.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {
	private final List<String> lines = new ArrayList<>();
	/** Keeps the text of each line drawn. */
	private final Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), new Paint()) {
		@Override
		public void drawChars(char[] data, int offset, int length, float x, float y, int fontSize, int anchor) {
			lines.add(new String(data, offset, length));
		}
	};

	private static ImageManager image(int w, int h) {
		return ImageManager.createImage(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void replacementHoldingThePartIsNotReplacedAgain() throws Exception {
		// On its own thread, so that a replacement found again fails the test instead of hanging it.
		FutureTask<String> task = new FutureTask<>(() -> Utils.changeTxt("aba", "a", "aa"));
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		// Each a is replaced once, and the a inside each inserted aa is left as it is.
		assertEquals("aabaa", task.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void aNegativeNumberWithOnlyAPlusImageHasNoSign() {
		assertEquals(2, Utils.paintNumWithPlusMinus(g, image(100, 10), -5, 0, 0, 0, 0, 1, 0, false, null, 0,
				image(8, 8), null, null));
	}

	@Test
	public void aLineEndingInANewlineKeepsItsLastChar() {
		Utils.paintParagraph(g, "AB\nC", 10, 0, 20, 0xffffff);
		// The newline ends AB, and the final C is still drawn as a line of its own.
		assertEquals(Arrays.asList("AB", "C"), lines);
	}
}
