/*
 * Mutable 2D float point with a copy constructor and a comma-separated text form.
 */
package com.ralnoria.android.util;

/** 
 * name:AGVector2 
 */
public class AGVector2 {

	public float x,y;
    
    public AGVector2(float x,float y){
    	this.x = x;
    	this.y = y;
    }
    
    public AGVector2(AGVector2 copyFrom){
    	this.x = copyFrom.x;
    	this.y = copyFrom.y;
    }
    
    public String toString(){
    	return this.x+","+this.y;
    }
}
