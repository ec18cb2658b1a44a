package com.ralnoria.android.util;

/**
 * A pair of ints: a tile index (i, j) or a map position in pixels.
 */
public class Point {

	/**
	 * Which of the two meanings applies is up to the caller; getMapXYCenterFromTileIJ, for one,
	 * returns pixels.
	 */
	public int x, y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
