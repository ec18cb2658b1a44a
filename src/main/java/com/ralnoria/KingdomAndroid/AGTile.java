/*
 * Describes one map tile as four stacked block IDs, background first, plus a bit set for collision
 * and flips. initBlock registers those blocks in the map's shared block table, and paint draws
 * them in slot order, so initBlock must run first.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.BitSetByte;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class AGTile{
	public static final int CONTROLER_COLLISION = 0;
	public static final int CONTROLER_FLIP_H = 6;
	public static final int CONTROLER_FLIP_V = 7;
	
	AGMap map;
	
	ImageManager img;
	
	short ID;
	//当前地块元素
	short[] blockID;
	//位元控制器
	BitSetByte controler;
	
	public AGTile(AGMap map,ImageManager img,short ID,short blockBG,short blockFG1,short blockFG2,short blockFG3,short controler){
		this.map = map;
		this.img = img;
		this.ID = ID;
		this.blockID = new short[4];
		this.blockID[0] = blockBG;
		this.blockID[1] = blockFG1;
		this.blockID[2] = blockFG2;
		this.blockID[3] = blockFG3;
		this.controler = new BitSetByte(controler);
	}
	
	// 创建地块元素
	public void initBlock(){
		for(int i=0; i<4; i++){
			// ID 0 marks an empty slot; a later tile with the same block ID replaces the shared
			// entry.
			if(blockID[i] != 0){
				map.mapBlocks[blockID[i]] = new AGBlock(map,img,blockID[i]);
			}
		}
	}
	
	public boolean isMovable(){
		return !controler.getBit(CONTROLER_COLLISION);
	}
	
	public void paint(Graphics g,int tileI,int tileJ,int x,int y,int visibleX,int visibleY,int visibleW,int visibleH){
		boolean ifPaint;
		int i;
		for(i=0; i<4; i++){
			ifPaint = true;
			if(blockID[i] == 0){
				ifPaint = false;
			}
			// An empty background slot gets a tile-sized fill in color 0, clipped to the visible
			// area; empty foreground slots draw nothing.
			if(i==0 && !ifPaint){
				g.setClip(visibleX, visibleY, visibleW, visibleH);
				g.setColor(0x00000000);
				g.fillRect(x, y, map.tileWidth, map.tileHeight);
			}
			if(ifPaint){
				if(map.mapBlocks[blockID[i]].paint(g, x, y, visibleX, visibleY, visibleW, visibleH, controler.getBit(CONTROLER_FLIP_H), controler.getBit(CONTROLER_FLIP_V))){
					// A true result from the block's paint clears the collision bit, so isMovable
					// returns true from then on.
					controler.setBit(CONTROLER_COLLISION, 0);
				}
			}
		}
	}
	
	public int getID(){
		return ID;
	}
	
}
