/*
 * Builds the battle map's decorative sprites and tower bases by scanning every layer-0 tile once
 * at construction, making an animated SpInMap for each tile whose first block ID appears in a
 * text-configured table. Bases (block IDs in ID_BASE) and other sprites go into separate lists.
 * The paint methods are called once per tile row, so sprites interleave with row-by-row map
 * drawing, and each visible paint records the screen position that touch hit-testing later reads.
 * StateBattle's map and MainCanvas's text system must exist before construction.
 */
package com.ralnoria.KingdomAndroid;

import android.graphics.Color;
import android.view.MotionEvent;

import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Point;
import com.ralnoria.android.util.SpriteXShell;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SpInMapManager {
	public class SpInMap
	{
		public Point getIJ()
		{
			return new Point(i,j);
		}
		/**
		 * Image and sprite files share the table's base name, with ".png" and ".sprite" appended;
		 * x and y are the tile's center in map pixels.
		 */
		public SpInMap(int IDinBlocks,int i,int j)
		{
			this.i=i;
			this.j=j;
			this.IDinBlocks=IDinBlocks;
			img=ImageManager.createImageFromAssets(SpInMapManager.spHashtable.get(new Integer(IDinBlocks))+".png");
			spx=new SpriteXShell(SpInMapManager.spHashtable.get(new Integer(IDinBlocks))+".sprite", img, true, true);
		
			Point tmp=StateBattle.instance().map.getMapXYCenterFromTileIJ(i, j);
			this.x=tmp.x;
			this.y=tmp.y;
		}
		int i;
		int j;
		int x;
		int y;
		/**
		 * Set only when paint draws the sprite, so touch tests use the last drawn position.
		 */
		int screenX;
		int screenY;
		SpriteXShell spx;
		ImageManager img;
		int IDinBlocks;
		public void paint(Graphics g,int currentJ)
		{
			int cameraX=StateBattle.instance().map.cameraX;
			int cameraY=StateBattle.instance().map.cameraY;
			int cameraW=StateBattle.instance().map.cameraW;
			int cameraH=StateBattle.instance().map.cameraH;
			// Culling rectangle widens the camera by 48 pixels left and right, 16 above and 32
			// below; with cameraX=100 and cameraW=480, x from 52 to 628 passes.
			if(currentJ==this.j&&
					AGMath.isPointInRect(x, y, cameraX-48, cameraY-16, cameraW+96, cameraH+48))
			{
				screenX=StateBattle.instance().mapScreenX+x-cameraX;
				screenY=StateBattle.instance().mapScreenY+y-cameraY;
				spx.paint(g, screenX, screenY);
			}
		}
		public void paintFrameRect(Graphics g)
		{
			g.setColor(Color.WHITE);
			g.drawRect(screenX+spx.getSprite().getFrameLeftPos(), 
					screenY+spx.getSprite().getFrameTopPos(), 
					spx.getSprite().getFrameWidth(), 
					spx.getSprite().getFrameHeight());
			
			if(isTouched)
			{
				// Clip is reset to the whole canvas so the red highlight is not cut off by an
				// earlier clip.
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				g.setColor(Color.RED);
				g.drawRect(screenX+spx.getSprite().getFrameLeftPos(), 
						screenY+spx.getSprite().getFrameTopPos(), 
						spx.getSprite().getFrameWidth(), 
						spx.getSprite().getFrameHeight());
			}
		}
		boolean isTouched;
		public void setUntouched()
		{
			isTouched=false;
		}
		public void onTouchEventUp(MotionEvent event)
		{
			// Cleared first, so a release outside this frame deselects it.
			isTouched=false;
			float touchMapX=event.getX();
			float touchMapY=event.getY();
			if(AGMath.isPointInRect(touchMapX, touchMapY, 
					screenX+spx.getSprite().getFrameLeftPos(), 
					screenY+spx.getSprite().getFrameTopPos(), 
					spx.getSprite().getFrameWidth(), 
					spx.getSprite().getFrameHeight()))
			{
				isTouched=true;
			}
		}
	}
	int ID_BASE[]={2,3};//block IDs that mark a base
	/**
	 * Static, so the ID-to-name table is built once and reused by later managers.
	 */
	static Hashtable<Integer,String> spHashtable;
	Vector<SpInMap> vectorSp;
	Vector<SpInMap> vectorBase;
	public SpInMapManager()
	{
		initSpHashtabel();
		//scan the map for sp
		vectorSp=new Vector<SpInMap>();
		vectorBase=new Vector<SpInMap>();
		for(int j=0;j<StateBattle.instance().map.mapTileHeight;j++)
		{
			for(int i=0;i<StateBattle.instance().map.mapTileWidth;i++)
			{
				AGTile tile=StateBattle.instance().map.tiles[
				                                             StateBattle.instance().map.getMapArray(0, i, j)];
				// Only the tile's first block ID decides whether it holds a sprite.
				if(spHashtable.containsKey(new Integer(tile.blockID[0])))
				{
					boolean isBase=false;
					for(int n=0;n<ID_BASE.length;n++)
					{
						if(tile.blockID[0]==ID_BASE[n])
						{
							isBase=true;
							break;
						}
					}
					if(isBase)
						addBase(tile.blockID[0], i, j);
					else
						addSp(tile.blockID[0], i, j);
				}
			}
		}
		
	}
	private void initSpHashtabel()
	{
		if(spHashtable==null)
		{
			// The two config lists are parallel by index; each block ID maps to the file name at
			// the same position.
			int[] spBlockIDs=MainCanvas.instance().txtSystem.getInts("sp.blockIDs");
			String[] spFileNames=MainCanvas.instance().txtSystem.getStrings("sp.fileNames");
			spHashtable=new Hashtable<Integer,String>(spBlockIDs.length);
			for(int i=0;i<spBlockIDs.length;i++)
			{
				spHashtable.put(new Integer(spBlockIDs[i]), spFileNames[i]);
			}
		}
	}
	private void addSp(int IDinBlocks,int i,int j)
	{
		vectorSp.addElement(new SpInMap(IDinBlocks, i, j));
	}
	private void addBase(int IDinBlocks,int i,int j)
	{
		vectorBase.addElement(new SpInMap(IDinBlocks, i, j));
	}
	public void paintSp(Graphics g,int currentJ)
	{
		g.setClip(0,0,CONST.CANVAS_WIDTH,CONST.CANVAS_HEIGHT);
		for(int i=0;i<vectorSp.size();i++)
		{
			vectorSp.elementAt(i).paint(g, currentJ);
		}
	}
	public void paintBase(Graphics g,int currentJ)
	{
		g.setClip(0,0,CONST.CANVAS_WIDTH,CONST.CANVAS_HEIGHT);
		for(int i=0;i<vectorBase.size();i++)
		{
			SpInMap tmpBase=vectorBase.elementAt(i);
			boolean isPaint=true;
			// A base is drawn only on its own row, and stays visible while no tower stands there
			// or the tower is still building.
			if(currentJ!=tmpBase.j)
				isPaint=false;
			if(isPaint)
			{
				Defender tmpDefender=StateBattle.instance().getCursorTower(
						tmpBase.i, 
						tmpBase.j);
				if(tmpDefender!=null)
				{
					if(tmpDefender.state!=MySprite.STATE_BUILDING)
						isPaint=false;
				}
			}
			if(isPaint)
				tmpBase.paint(g, currentJ);
		}
	}
	public boolean isSpHere(int mapID,int i,int j)
	{
		// Only non-base sprites are searched; the mapID argument plays no part in the match.
		for(int n=0;n<vectorSp.size();n++)
		{
			SpInMap tmpSp=vectorSp.elementAt(n);
			if(tmpSp.i==i&&tmpSp.j==j)
				return true;
		}
		return false;
	}
	public SpInMap touchedBase=null;
	public void onTouchEventUp(MotionEvent event)
	{
		touchedBase=null;
		for(Iterator<SpInMap> i=vectorBase.iterator();i.hasNext();)
		{
			SpInMap tmpBase=i.next();
			tmpBase.onTouchEventUp(event);
			if(tmpBase.isTouched)
			{
				// Each hit clears the other bases, so when several frames overlap the touch, the
				// last hit base in list order stays touched.
				clearAllTouchedExcept(tmpBase);
				// Null after the loop when the release hit no base.
				touchedBase=tmpBase;
			}
		}
	}
	private void clearAllTouchedExcept(SpInMap exceptBase)
	{
		for(Iterator<SpInMap> i=vectorBase.iterator();i.hasNext();)
		{
			SpInMap tmpBase=i.next();
			if(tmpBase!=exceptBase)
				tmpBase.isTouched=false;
		}
	}
}
