/*
 * A battle map that draws each tile from one tileset image, where a 1-based tile ID selects a cell
 * in a ten-column grid: ID 23 maps to column 2 and row 2. The flip flags choose a transform, and
 * drawing is clipped to where the tile overlaps the visible area.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Square;

public class MapBattle extends AGMap{
	public MapBattle(String[] mapFileName, String tileFileName, String imgFileName, int scrollSpeed, boolean ifUseBuffer){
		super(1, MainCanvas.res, MainCanvas.instance().context, mapFileName, tileFileName, imgFileName, scrollSpeed, ifUseBuffer);
		
		MainCanvas.instance().txtSystem.getInts("sp.blockIDs");
	}
	
	/**
	 * Returns true only when no tileset image is loaded.
	 */
	@Override
	public boolean paintBlock(Graphics g, int ID, int x, int y, int visibleX, int visibleY, int visibleW, int visibleH, boolean ifFlipH, boolean ifFlipV){
		boolean ifBlockAbsent = false;
		if(image != null){
			int trans;
			// Flipping both axes is a 180-degree rotation; a vertical flip alone is a mirror
			// combined with a 180-degree rotation.
			if(ifFlipH == true && ifFlipV == true){
				trans = MainCanvas.TRANS_ROT180;
			}else if(ifFlipH == true){
				trans = MainCanvas.TRANS_MIRROR;
			}else if(ifFlipV == true){
				trans = MainCanvas.TRANS_MIRROR_ROT180;
			}else{
				trans = MainCanvas.TRANS_NONE;
			}
			Square squareVisible = new Square(visibleX, visibleY, visibleW, visibleH);
			Square squareTile = new Square(x,y,tileWidth,tileHeight);
			// Drawing is clipped to the overlap of the tile and the visible rectangle.
			Square squareTmp = AGMath.getSquaresAND(squareVisible, squareTile);
			
			MainCanvas.instance().paintImage(
					g,
					image,
					trans,
					/**
					x:编号列-1的宽度*图块宽度
					y:编号排-1的高度*图块高度
					*/
					tileWidth*((ID - 1)%10),
					tileHeight*((ID - 1)/10),
					tileWidth,
					tileHeight,
					x,
					y,
					squareTmp.x,
					squareTmp.y,
					squareTmp.w,
					squareTmp.h
			);
			
		}else{
			ifBlockAbsent = true;
		}
		return ifBlockAbsent;
	}
}
