package com.ralnoria.android.util;

/**
 * A rectangle of ints: top-left corner (x, y), width w and height h.
 */
public class Square {

	/**
	 * w and h are extents, so the right edge is x + w.
	 */
	public int x, y, w, h;

	public Square(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
}
