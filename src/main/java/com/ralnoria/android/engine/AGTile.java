/*
 * Represents one map cell as four layered block ids (background, then three foregrounds) plus a
 * control byte read bit by bit. initBlock registers an AGBlock in the map's shared mapBlocks table
 * for each nonzero id, and paint then looks those blocks up and draws them in layer order 0 to 3.
 * So initBlock must run before paint for every used id.
 */
package com.ralnoria.android.engine;

import com.ralnoria.android.util.BitSetByte;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class AGTile{
	public static final int CONTROLER_COLLISION=0;
	
	public static final int CONTROLER_FLIP_H=6;
	public static final int CONTROLER_FLIP_V=7;
	
	/**
	 * Owning map; its mapBlocks array is indexed directly by block id.
	 */
	AGMapTop map;
	
	ImageManager img;
	
	short ID;
	/**
	 * Fixed length 4; a value of 0 means that layer is empty.
	 */
	short[] blockID;
	
	/**
	 * Bit 0 is collision, bit 6 is horizontal flip and bit 7 is vertical flip.
	 */
	BitSetByte controler;

    public AGTile(AGMapTop map,ImageManager img,short ID, short blockBG, short blockFG1, short blockFG2, short blockFG3, short controler) {
		this.map=map;
		this.img=img;
		
		this.ID=ID;
		
		// blockID[0]为背景砖
		// blockID[1]为前景1
		// blockID[2]为前景2
		// blockID[3]为前景3
		
		blockID=new short[4];
		blockID[0]=blockBG;
		blockID[1]=blockFG1;
		blockID[2]=blockFG2;
        blockID[3]=blockFG3;
		
		this.controler=new BitSetByte(controler);
		

	}

    public void initBlock() {
    	for(int i=0;i<4;i++){

            if(blockID[i]!=0){
                // Writes by id, so tiles that share a block id replace each other's entry in the
                // map table.
                map.mapBlocks[blockID[i]]=new AGBlock(map,img,blockID[i]);
                
            }
    	}
    }

    public boolean isMovable(){
        // A tile is walkable only while the collision bit is clear.
        return !controler.getBit(CONTROLER_COLLISION);
    }

    public void paint(Graphics g,int tileI, int tileJ, int x, int y, int visibleX, int visibleY, int visibleW, int visibleH){

    	for(int i=0;i<4;i++){
    		
    		boolean ifPaint=true;
    		if(blockID[i]==0){
    			ifPaint=false;
    		}

    		// Only an empty background layer gets the black fill; empty foreground layers are
    		// skipped.
    		if(i==0&&!ifPaint){	//如果背景为空，就涂成黑色
				g.setClip(visibleX, visibleY, visibleW, visibleH);
				
				g.setColor(0x000000);
				g.fillRect(x, y, 16.0F, 16.0F);
    		}
            if(ifPaint){
                // When the block's paint returns true, the collision bit is cleared, so isMovable
                // returns true from then on.
                if(map.mapBlocks[blockID[i]].paint(g, x, y, visibleX, visibleY, visibleW, visibleH, controler.getBit(CONTROLER_FLIP_H), controler.getBit(CONTROLER_FLIP_V))){
                    controler.setBit(CONTROLER_COLLISION, 0);
                }
            }
    	}
    }

    public int getID(){
    	return ID;
    }
}
