/*
 * Axis-aligned rectangle given by its top-left corner and size, with a point-in test and a cached
 * RectF for drawing.
 */
package com.ralnoria.android.util;

import android.graphics.RectF;

/** 
 * name:AGRect 
 */
public class AGRect {

	public float x,y,w,h;
	private RectF rectF;
    
    public AGRect(float x,float y,float w,float h){
    	this.x = x;
    	this.y = y;
    	this.w = w;
    	this.h = h;
    	
    	// Built once from the constructor values; later writes to x, y, w or h do not change it.
    	rectF = new RectF(x,y,x+w,y+h);
    }
    
    public boolean isPointIn(AGVector2 point){
    	return AGMath.isPointInRect(
    			point.x,point.y, 
    			x,y,w,h);
    }
    
    public RectF toRectF(){
    	return rectF;
    }
    
    public String toString(){
    	return "AGRect["+x+","+y+","+w+","+h+"]";
    }
}
