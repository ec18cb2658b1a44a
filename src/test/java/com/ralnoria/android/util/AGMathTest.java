package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AGMathTest {

	@Test
	public void sinAndCosFollowTheWholeCircle() {
		// Every whole degree of all four quadrants, so an error in any part of the table shows up.
		for (int a = 0; a < 360; a++) {
			// The table holds sin * 2^14 rounded, so each value is within half a unit.
			assertEquals("sin " + a, Math.sin(Math.toRadians(a)) * 16384, AGMath.sin14(a), 0.5);
			assertEquals("cos " + a, Math.cos(Math.toRadians(a)) * 16384, AGMath.cos14(a), 0.5);
		}
	}
}
