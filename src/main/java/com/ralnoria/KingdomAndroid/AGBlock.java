/*
 * Holds one map block's ID and image and hands painting to the owning map's paintBlock with that
 * ID; the name-only constructor just loads an asset image and leaves map null and ID 0.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class AGBlock{
	AGMap map;
	public short ID;
	
	public ImageManager img;

	
	public AGBlock(AGMap map,ImageManager img,int ID){
		this.map = map;
		this.ID =(short)ID;
		this.img = img;
	}
	
	public AGBlock(String name){
		img = ImageManager.createImageFromAssets(name);
	}
	
	public boolean paint(Graphics g, int x,int y,int visibleX, int visibleY,int visibleW,int visibleH,boolean ifFlipH,boolean ifFlipV){
		return map.paintBlock(g, ID, x, y, visibleX, visibleY, visibleW, visibleH, ifFlipH, ifFlipV);
	}
	
	public ImageManager getImg(){
		return img;
	}
	
}
