/*
 * Coordinate pair stored as shorts; ints outside the short range wrap when narrowed.
 */
package com.ralnoria.KingdomAndroid;

public class XY {
	short x;
	short y;
	public XY(int x,int y){
		this.x=(short)x;
		this.y=(short)y;
	}
}
