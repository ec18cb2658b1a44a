package com.ralnoria.android.engine;

import static org.junit.Assert.assertTrue;

import com.ralnoria.android.util.TxtManager;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** A roll read from a table whose last entry is the end marker "-1". */
public class AGRollTest {

	@Test
	public void aRollEndsAtItsEndMarker() throws Exception {
		// UTF-16LE, as TxtManager reads its tables; the 9 in the keys matches the roll number
		// passed to AGRoll below.
		TxtManager txt = new TxtManager(new ByteArrayInputStream("# roll\nroll9.1=Once\nroll9.2=-1\n".getBytes("UTF-16LE")));
		AGRoll roll = new AGRoll(9, 0, txt, false, false, true);
		for (int i = 0; i < 17; i++) {
			roll.tick(); // 8 to fade in, no wait, 8 to fade out
		}
		assertTrue(roll.rollDone);
	}
}
