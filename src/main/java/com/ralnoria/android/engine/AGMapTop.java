/*
 * Loads a tile map and draws it through a camera, either directly or through a ring buffer. The
 * map is a tile image, a table of tile records and one or more layers of 16 pixel cells. init
 * reads all of this and must run before initCamera, which sizes the camera and, when buffering is
 * on, fills an off-screen bitmap that is one tile larger on each side. Each logic() call steps the
 * camera toward the target given to moveCameraTo and adds the same movement to bufferStepX and
 * bufferStepY. paintMapWithBuffer turns each 16 pixels of that step into an updateBuffer call,
 * which repaints one row or column and moves the ring's seam, and then draws the bitmap in four
 * clipped pieces. Cells are drawn by the AGTile their value indexes, and AGBlock.paint forwards to
 * the abstract paintBlock that subclasses supply.
 */
package com.ralnoria.android.engine;

import android.graphics.Canvas;
import android.util.Log;

import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/*AGMap的父类...
把各种版本的AGMap的共同属性抽离处理...*/

public abstract class AGMapTop{

	public final static int SCROLL_NULL = 0,
			   SCROLL_UP = 1,
			   SCROLL_LEFT = 2,
			   SCROLL_DOWN = 3,
			   SCROLL_RIGHT = 4;
	
	public final static int[] MAP_OUT_BLOCK = {0,1};
	
	/**
	 * Length of the mapBlocks array that init creates when none exists yet.
	 */
	private final static int MAP_BLOCK_SUM = 1024;
	
	/**
	 * Picks how the image, tile table and map files are loaded: from assets with a name suffix
	 * from AGResources, or as a raw resource looked up by name.
	 */
	private boolean isFromAssets;
////////地图基本参数///////////////////
	/**
	 * 图块的名字,如aaa.til
	 */
	public String tileName;
	/**
	 * 载入内存的图块图片,如aaa.png
	 */
	public ImageManager image;
	/**
	 * 内存里的图块,对应aaa.til
	 */
	public AGTile[] tiles;
	
	/**当用map数组初始化时表示地图的宽*/
	public int mapTileWidth;
	/**
	 * 当用map数组初始化时表示地图的高
	 */
	public int mapTileHeight;
	/**
	 * 地图全貌宽度,以像素算
	 */
	public int mapPixelWidth;
	/**
	 * 地图全貌高度,以像素算
	 */
	public int mapPixelHeight;
	/**
	 * 地图共用多少层
	 */
	public int layerSum;
	/**当用map数组初始化时表示，地图单元格的实际数据*/
	public  short[][][] mapArray;
	
///////////参数以上为基本可编辑部分///////////////////////	
	/**
	 * 是否使用buffer来优化缓冲函数
	 */
	public boolean ifUseBuffer;
	/**
	 * 优化用的buffer类
	 */
	public Graphics bufferG;
	/**
	 * 优化用的buffer对应的bitmap类
	 */
	public Canvas bufferScreen;
	/**
	 * Backing bitmap of bufferScreen; paintMapWithBuffer copies it to the screen in pieces.
	 */
	private android.graphics.Bitmap bufferScreenBitmap;
	/**
	 * buffer的宽
	 */
	public int bufferW;
	/**
	 * buffer的高
	 */
	public int bufferH;
	/**
	 * Direction codes for updateBuffer; any value other than UP, DOWN or LEFT is handled as RIGHT.
	 */
	private static final byte BUFFER_UPDATE_UP = 1;
	private static final byte BUFFER_UPDATE_DOWN = 2;
	private static final byte BUFFER_UPDATE_LEFT = 3;
	private static final byte BUFFER_UPDATE_RIGHT = 4;
	/**
	 * 最后一次缓冲更新在buffer坐标里的x坐标
	 * buffer的坐标一般使用(bufferUpdateX,bufferUpdateY)
	 */
	public int bufferUpdateX;
	/**
	 * 最后一次缓冲更新在buffer坐标里的y坐标
	 * buffer的坐标一般使用(bufferUpdateX,bufferUpdateY)
	 */
	public  int bufferUpdateY;
	/**
	 * Pixels the camera has moved since the buffer last matched it. It starts as the camera's
	 * offset inside its tile and is cut by 16 each time paintMapWithBuffer shifts the buffer.
	 */
	public int bufferStepX;
	public  int bufferStepY;
	
///////镜头参数///////////////////////////	
	public int scroll_Direction;
	/**
	 * 镜头的x值
	 * 即镜头在下一次map_paint时map要被画的位置
	 */
	public int cameraX;
	/**
	 * 镜头的y值
	 */
	public int cameraY;
	/** 镜头宽度*/
	public int cameraW;
	/** 镜头高度*/
	public int cameraH;
	
	/**
	 * Set by moveCameraTo; cleared by clear, or once the camera is within 3 pixels of the target
	 * on both axes.
	 */
	public boolean camera_Moving;
	
	private int target_X;
	private int target_Y;

	/**
	 * Pixels added to or taken from each camera axis per logic() call while moving.
	 */
	private int scroll_Speed;
	
////	
	/**
	 * @param scrollSpeed:镜头滚动速度
	 * */
	public AGMapTop(String[] mapFileName, String tilFileName,String imgFileName ,int scrollSpeed,boolean ifUseBuffer,boolean isFromAssets) {
		init(mapFileName,tilFileName, imgFileName,scrollSpeed, ifUseBuffer,isFromAssets);
	}

	/**
	 * The tile table is read before the map layers, because the block pass at the end indexes
	 * tiles by each cell's value; every cell value must therefore be a valid index into tiles.
	 */
	public void init(String[] mapFileName, String tilFileName,String imgFileName ,int scrollSpeed,boolean ifUseBuffer,boolean isFromAssets)
	{
		/*1.图片集*/
		this.isFromAssets = isFromAssets;
		this.ifUseBuffer = ifUseBuffer;
		scroll_Speed = scrollSpeed;
		if(isFromAssets)
		{
			image = ImageManager.createImageFromAssets(imgFileName);
		}
		else
		{
			image = ImageManager.createImage(imgFileName);
		}
		/*2.图块集*/
		tileName = tilFileName;
		initTileInfo(tilFileName);
		
		/*3.地图数据*/		
		layerSum = mapFileName.length;
		mapArray = new short[layerSum][][];//默认是tileSize是16已固定,否则这里要改变
		for(int i = 0;i<layerSum;i++)
		{
			// Each layer read overwrites mapTileWidth, mapTileHeight and the pixel sizes, so the
			// values left are the last layer's, and all layers are expected to share them.
			mapArray[i] = initMapData(mapFileName[i], 16);
			System.out.println("inited map: " + mapFileName[i]);
		}
		
		// An existing mapBlocks array is kept, so a subclass may create it first; clear empties
		// its slots but keeps the array.
		if(mapBlocks == null)
		{
			mapBlocks = new AGBlock[MAP_BLOCK_SUM]; 
		}
		
		for(int l = 0;l < layerSum;l++)
		{
			for(int j = 0;j<mapTileHeight;j++)
			{
				for(int i = 0;i<mapTileWidth;i++)
				{
					// initBlock runs once per cell, so a tile used by several cells has it called
					// several times; cells whose tile ID is 0 are skipped.
					if(tiles[getMapArray(l, i, j)].getID() != 0) {
						tiles[getMapArray(l, i, j)].initBlock();
					}
				}
			}
		}
	}
	
	/**
	 * Width and height are rounded down to whole tiles, e.g. 330 becomes 320, and the buffer is
	 * built only after that.
	 */
	public void initCamera(int cameraX,int cameraY,int cameraW,int cameraH)
	{
		this.cameraX = cameraX;
		this.cameraY = cameraY;
		
		this.cameraW = (cameraW/16)*16;
		this.cameraH = (cameraH/16)*16;
		System.out.println("initCamera0:"+this.cameraX+","+this.cameraY);
		/*buffer初始化*/
		if(ifUseBuffer) initBuffer();
	}
	
	private void initBuffer()
	{
		// Because initCamera has already made cameraW and cameraH multiples of 16, both remainders
		// are 0 here, and each buffer side is the camera size plus two tiles. For example, cameraW
		// 320 gives bufferW 352, a 16 pixel margin on each side.
		int c = 2;
		int leftW = 0;
		int leftH = 0;

		leftW = (cameraW)%16;
		leftH = (cameraH)%16;
		if(leftW == 0) {
			bufferW = (cameraW/16+c)*16;
		}
		else {
			bufferW = (cameraW/16+c+2)*16;
		}

		if(leftH == 0) {
			bufferH = (cameraH/16+c)*16;
		}
		else {
			bufferH = (cameraH/16+c+2)*16;
		}
			
		bufferScreenBitmap = android.graphics.Bitmap.createBitmap(bufferW, bufferH, android.graphics.Bitmap.Config.ARGB_8888);
		bufferScreen = new android.graphics.Canvas();
		bufferScreen.setBitmap(bufferScreenBitmap);
		bufferG = new Graphics(bufferScreen, new android.graphics.Paint());
		Log.e("Buffer null?",""+(bufferScreenBitmap == null));
		bufferG.setColor(0);
		bufferG.setClip(0,0,bufferW,bufferH);
		bufferG.fillRect(0,0,bufferW,bufferH);
		bufferUpdateX = 0;
		bufferUpdateY = 0;
		// The camera's offset inside its tile, e.g. cameraX 40 gives 8; paintMapWithBuffer
		// subtracts it when placing the bitmap.
		bufferStepX = cameraX - (cameraX/16)*16;
		bufferStepY = cameraY - (cameraY/16)*16;
		
		// The map pixel drawn at buffer (0,0): the tile-aligned camera position less the margin,
		// e.g. cameraX 40 gives 32 - 16 = 16.
		int startX = ((cameraX/16)*16 - (bufferW-cameraW)/2) /16 *16;
		int startY = ((cameraY/16)*16 - (bufferH-cameraH)/2) /16 *16;
		System.out.println("initCamera:"+cameraX+","+cameraY);
		System.out.println("initBuffer:"+startX+","+startY+","+bufferW+","+bufferH);
		
		// Layers are painted in order, so layer 0 fills empty cells before the upper layers draw
		// over it.
		for(int l = 0;l<layerSum;l++)
		{
			paintMap(bufferG, l, startX, startY, bufferW,bufferH,0,0);
		}
	}

	private void initTileInfo(String tilFileName)
	{
		short[][] tmp = readTileInfo(tilFileName);
		
		tiles = new AGTile[tmp.length];
		// Each record's shorts 0 to 3 and 11 go to the AGTile, with the record's index as its
		// number.
		for(short i=0;i<tmp.length;i++)
			tiles[i] = new AGTile(this,image,i,tmp[i][0],tmp[i][1],tmp[i][2],tmp[i][3],tmp[i][11]);
	}
	
	/**
	 * Resets camera movement and releases every block image; since mapArray becomes null, init
	 * must run again before any painting or ifMovable call.
	 */
	public void clear()
	{
		target_X = 0;
		target_Y = 0;
		camera_Moving = false;
		if(mapBlocks != null)
		{
			for(int i = 0;i<mapBlocks.length;i++)
			{
				if(mapBlocks[i] != null && mapBlocks[i].img != null)
				{
					mapBlocks[i].img = ImageManager.clear(mapBlocks[i].img);
				}
				if(mapBlocks[i] != null)
				{
					mapBlocks[i] = null;
				}
			}
		}
		mapArray = null;
		bufferScreen = null;
		System.out.println("Map cleared");
	}
	
	/**
	 * java端的读取方法
	 */
	private short[][] readTileInfo(String tilFileName)
	{
		// If the raw lookup finds no resource, getIdentifier returns 0 and openRawResource throws,
		// which is not caught here.
		if(isFromAssets) tilFileName = AGResources.instance().addSuffixOfMapFileName(tilFileName);
		short[][] tmp = null;
		InputStream stream = null;
		if(isFromAssets)
		{
			try {
				stream = AGResources.instance().getInputStream(tilFileName);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			int id = AGResources.instance().res.getIdentifier(tilFileName, "raw", AGResources.instance().context.getPackageName());
			stream = AGResources.instance().res.openRawResource(id);
		}
		System.out.println("loading Tile : /" + tilFileName);
		DataInputStream dis = new DataInputStream(stream);
		int length = 0;
		try {
			// The file is a big-endian int record count followed by that many records of 12 shorts
			// each.
			length = dis.readInt();
			tmp = new short[length][12];
			for(int j = 0;j< length;j++)
			{
				for(int i = 0;i< 12; i++)
				{
					tmp[j][i] = dis.readShort();//short [-32768,32767];
				}
			}
		} catch (Exception e) {
			System.out.println("tileInfo load error...");
			e.printStackTrace();
		} finally {
			try {
				if(stream != null) stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tmp;
	}
	
	/**
	 * java端读取方法
	 * @param mapName:地图数据文件的名字,存放地址一定要在预设的地址
	 * @param tileSize:单元格的像素大小
	 * @return 地图数据
	 */
	private short[][] initMapData(String mapName,int tileSize) {
		if(isFromAssets) mapName = AGResources.instance().addSuffixOfMapFileName(mapName);
		short[][] tmp = null;
		InputStream stream = null;
		if(isFromAssets)
		{
			try {
				stream = AGResources.instance().getInputStream(mapName);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			int id = AGResources.instance().res.getIdentifier(mapName, "raw", AGResources.instance().context.getPackageName());
			stream = AGResources.instance().res.openRawResource(id);
		}

		DataInputStream dis = new DataInputStream(stream);
		try {
			// Height, then width, are each one signed byte, so a layer has at most 127 tiles on a
			// side. The cells then follow row by row as big-endian shorts, stored as
			// tmp[row][column].
			mapTileHeight = dis.readByte();
			mapTileWidth = dis.readByte();
			mapPixelHeight = mapTileHeight * tileSize;
			mapPixelWidth = mapTileWidth * tileSize;
			System.out.println("Init Map Data:mapTileWidth=" + mapTileWidth +",mapPixelWidth="+mapPixelWidth);
			System.out.println("Init Map Data:mapTileHeight=" + mapTileHeight +",mapPixelHeight="+mapPixelHeight);
			tmp = new short[mapTileHeight][mapTileWidth];
			for (byte j = 0; j < mapTileHeight; j++) {
				for (byte i = 0; i < mapTileWidth; i++){
					tmp[j][i] = dis.readShort();
				}
			}
		} catch (Exception e) {
			System.out.println("mapArray load error: "+mapName);
			e.printStackTrace();
		} finally {
			try {
				if(stream != null) stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tmp;
	}

	/**
	 * i is the column and j the row, while the array is indexed row first.
	 */
	public int getMapArray(int mapLayer,int i,int j)
	{
		return mapArray[mapLayer][j][i];
	}

	/* 地图绘图函数
	 * 最直白的绘图函数,迭代地图,将图画上去
	 */
	public void paintMap(Graphics g,int layer,int mapX,int mapY,int mapW,int mapH, int screenX, int screenY){
		// Paints the whole tiles of the map rectangle (mapX, mapY, mapW, mapH) so that its corner
		// lands at (screenX, screenY), clipped to mapW by mapH there. The end index is not rounded
		// up, so callers pass tile-aligned values; e.g. mapX 32 and mapW 48 give columns 2 to 4.
		int startI = mapX/16;
		int startJ = mapY/16;
		int endI = (mapX+mapW)/16;
		int endJ = (mapY+mapH)/16;

		if(startI<0) startI = 0;
		if(startJ<0) startJ = 0;
		if(endI>mapTileWidth) endI = mapTileWidth;
		if(endJ>mapTileHeight) endJ = mapTileHeight;
		

		for(int j = startJ;j<endJ;j++)
		{
			for(int i = startI;i<endI;i++)
			{
				int tile_X = (i*16-mapX) + screenX;
				int tile_Y = (j*16-mapY) + screenY;
				if(tiles[getMapArray(layer,i,j)].getID() != 0){
					tiles[getMapArray(layer,i,j)].paint(g, i, j, tile_X, tile_Y, screenX, screenY,mapW, mapH);
				}
				else
					if(layer == 0) {
						g.setClip(screenX,screenY,mapW,mapH);
						g.setColor(0);
						g.fillRect(tile_X, tile_Y, 16, 16);
					}
			}
		}
	}

	/**
	 * 输入用户的视野,即camera:镜头
	 * @param screenX
	 * @param screenY
	 */
	public void paintMap(Graphics g,int layer,int screenX,int screenY)
	{
		// Same as the rectangle version, but the rectangle is the camera; e.g. cameraX 40 and
		// cameraW 320 give columns 2 to 22.
		int startI = cameraX/16;
		int startJ = cameraY/16;
		// The end index rounds up, so a partly shown last column or row is painted too.
		int endI = (cameraX+cameraW+15)/16;
		int endJ = (cameraY+cameraH+15)/16;
		
		if(startI<0) startI = 0;
		if(startJ<0) startJ = 0;
		if(endI>mapTileWidth) endI = mapTileWidth;
		if(endJ>mapTileHeight) endJ = mapTileHeight;
		

		for (int j = startJ;j<endJ;j++) {
			for (int i = startI;i<endI;i++) {
				int tile_X = (i*16-cameraX) + screenX;
				int tile_Y = (j*16-cameraY) + screenY;
				if(tiles[getMapArray(layer,i,j)].getID() != 0){
					tiles[getMapArray(layer,i,j)].paint(g, i, j, tile_X, tile_Y, screenX, screenY,cameraW, cameraH);
				}
				else
					if(layer == 0) {
						g.setClip(screenX,screenY,cameraW,cameraH);
						g.setColor(0);
						g.fillRect(tile_X, tile_Y, 16, 16);
					}
			}
		}
	}
		
	/**
	 * 有buffer的优化函数...
	 */
	public void paintMapWithBuffer(Graphics g,int screenX,int screenY)
	{
		// Must follow logic() in a frame, because it spends the buffer steps that the camera move
		// added.
		byte updateDirection = 0;
		// Vertical is handled before horizontal; each update shifts the ring by exactly one 16
		// pixel row or column, and the step keeps any overshoot past 16.
		if(bufferStepY>=16) {
			updateDirection = BUFFER_UPDATE_DOWN;
			bufferStepY -= 16;
		}
		else if(bufferStepY<=-16) {
			updateDirection = BUFFER_UPDATE_UP;
			bufferStepY += 16;
		}
		
		if(updateDirection != 0) updateBuffer(updateDirection);
		
		
		updateDirection = 0;
		
		if(bufferStepX>=16) {
			updateDirection = BUFFER_UPDATE_RIGHT;
			bufferStepX -= 16;
		}
		else if(bufferStepX<=-16) {
			updateDirection = BUFFER_UPDATE_LEFT;
			bufferStepX += 16;
		}
		
		if(updateDirection != 0) updateBuffer(updateDirection);
	
		// Screen position of the buffer's logical left edge. For example, right after initBuffer
		// with cameraX 40 it is screenX - 16 - 8, which places map x 40 at screenX.
		int startX = screenX - (bufferW-cameraW)/2 - bufferStepX;
		int startY = screenY - (bufferH-cameraH)/2 - bufferStepY;
		
		// buffer为循环缓冲，按更新位置分成四块分别剪切绘制
		int clipX = screenX;
		int clipY = screenY;
		// bufferUpdateX and bufferUpdateY are the seam: the bitmap column and row that hold the
		// buffer's logical left and top edges. The first piece is the bitmap from the seam to its
		// right and bottom ends, drawn at the view's top left.
		int clipW = bufferW - bufferUpdateX - (bufferW-cameraW)/2 - bufferStepX;
		int clipH = bufferH - bufferUpdateY - (bufferH-cameraH)/2 - bufferStepY;
	
		// Clamping keeps each piece inside the camera rectangle on screen.
		if(clipX < screenX) clipX = screenX;
		if(clipY < screenY) clipY = screenY;
		if(clipW > cameraW) clipW = cameraW;
		if(clipH > cameraH) clipH = cameraH;
		
		g.setClip(clipX, clipY, clipW, clipH);
 
			g.drawBitmap(bufferScreenBitmap, startX-bufferUpdateX, startY-bufferUpdateY);
			
			// Second piece: the bitmap columns before the seam, which wrap round and are drawn
			// just right of the first piece.
			clipX = bufferW - bufferUpdateX + screenX - (bufferW-cameraW)/2 - bufferStepX;
			clipY = screenY;
			clipW = bufferUpdateX - (bufferW-cameraW)/2 + bufferStepX;
			clipH = bufferH - bufferUpdateY - (bufferH-cameraH)/2 - bufferStepY;
			
			if(clipX < screenX) clipX = screenX;
			if(clipY < screenY) clipY = screenY;
			if(clipW > cameraW) clipW = cameraW;
			if(clipH > cameraH) clipH = cameraH;
			
			g.setClip(clipX, clipY, clipW, clipH);
			
			g.drawBitmap(bufferScreenBitmap, bufferW-bufferUpdateX+startX, startY-bufferUpdateY);	
			
			// Third piece: the rows before the seam, drawn below the first piece.
			clipX = screenX;
			clipY = bufferH - bufferUpdateY + screenY - (bufferH-cameraH)/2 - bufferStepY;
			clipW = bufferW - bufferUpdateX - (bufferW-cameraW)/2 - bufferStepX;
			clipH = bufferUpdateY  - (bufferH-cameraH)/2 + bufferStepY;
			
			if(clipX < screenX) clipX = screenX;
			if(clipY < screenY) clipY = screenY;
			if(clipW > cameraW) clipW = cameraW;
			if(clipH > cameraH) clipH = cameraH;
		
			g.setClip(clipX, clipY, clipW, clipH);
			
			g.drawBitmap(bufferScreenBitmap, startX-bufferUpdateX, bufferH-bufferUpdateY+startY);	
			
			// Fourth piece: the corner the seam cuts off on both axes, drawn below and right.
			clipX = bufferW - bufferUpdateX + screenX - (bufferW-cameraW)/2 - bufferStepX;
			clipY = bufferH - bufferUpdateY + screenY - (bufferH-cameraH)/2 - bufferStepY;
			clipW = bufferUpdateX - (bufferW-cameraW)/2 + bufferStepX;
			clipH = bufferUpdateY - (bufferH-cameraH)/2 + bufferStepY;
			
			if(clipX < screenX) clipX = screenX;
			if(clipY < screenY) clipY = screenY;
			if(clipW > cameraW) clipW = cameraW;
			if(clipH > cameraH) clipH = cameraH;
			
			g.setClip(clipX, clipY, clipW, clipH);
			
			g.drawBitmap(bufferScreenBitmap, bufferW-bufferUpdateX+startX, bufferH-bufferUpdateY+startY);	
			
	}

	/**
	 * 更新缓存
	 * @param direction
	 */
	public void updateBuffer(byte direction)
	{
		// The new row or column crosses the other axis's seam, so it is painted in two pieces:
		// piece 1 fills bitmap 0 to the seam with the wrapped part of the map, and piece 2 fills
		// from the seam onward with the map from the buffer's logical edge.
		int bufferX1, bufferX2, bufferY1, bufferY2;
		int visibleW1, visibleW2, visibleH1, visibleH2;
		int screenX1, screenX2, screenY1, screenY2;
		
		// Moving up, the new top row sits just above the old seam, so the seam moves before
		// painting, wrapping from 0 to bufferH - 16.
		if(direction == BUFFER_UPDATE_UP)
		{
			bufferUpdateY -= 16;
			if(bufferUpdateY<0) bufferUpdateY = bufferH-16;
			// cameraX - bufferStepX - margin is the map x of the buffer's logical left edge; piece
			// 1 starts bufferW - bufferUpdateX pixels further right.
			bufferX1 = (cameraX - bufferStepX - (bufferW-cameraW)/2 + (bufferW-bufferUpdateX))/16*16;
			bufferX2 = (cameraX - bufferStepX - (bufferW-cameraW)/2 + (0))/16*16;
			bufferY1 = ((cameraY - bufferStepY + 16 - (bufferH-cameraH)/2 - 16)/16)*16;
			bufferY2 = ((cameraY - bufferStepY + 16 - (bufferH-cameraH)/2 - 16)/16)*16;
			visibleW1 = bufferUpdateX;
			visibleW2 = bufferW-bufferUpdateX;
			visibleH1 = 16;
			visibleH2 = 16;
			screenX1 = 0;
			screenX2 = bufferUpdateX;
			screenY1 = bufferUpdateY;
			screenY2 = bufferUpdateY;
		}
		else if(direction == BUFFER_UPDATE_DOWN)
		{
			// Moving down, the old top row is reused as the new bottom, so it is painted at the
			// current seam, which only then moves down.
			bufferX1 = (cameraX - bufferStepX - (bufferW-cameraW)/2 + (bufferW-bufferUpdateX))/16*16;
			bufferX2 = (cameraX - bufferStepX - (bufferW-cameraW)/2 + (0))/16*16;
			// Map y of the new bottom row, e.g. cameraY 48 and cameraH 320 with a 16 pixel margin
			// give 48 + 320 - 16 + 16 = 368.
			bufferY1 = ((cameraY/16*16 + cameraH - 16 + (bufferH-cameraH)/2)/16)*16;
			bufferY2 = ((cameraY/16*16 + cameraH - 16 + (bufferH-cameraH)/2)/16)*16;
			visibleW1 = bufferUpdateX;
			visibleW2 = bufferW-bufferUpdateX;
			visibleH1 = 16;
			visibleH2 = 16;
			screenX1 = 0;
			screenX2 = bufferUpdateX;
			screenY1 = bufferUpdateY;
			screenY2 = bufferUpdateY;
			bufferUpdateY += 16;
			if(bufferUpdateY>=bufferH) bufferUpdateY = 0;
		}
		//left
		else if(direction == BUFFER_UPDATE_LEFT)
		{
			//head
			bufferUpdateX -= 16;
			// Left mirrors up: the seam moves one column left first, and the new left column is
			// painted in a top and a bottom piece split at bufferUpdateY.
			if(bufferUpdateX<0) bufferUpdateX = bufferW-16;
			bufferX1 = ((cameraX - bufferStepX + 16 - (bufferW-cameraW)/2 - 16)/16)*16;
			bufferX2 = ((cameraX - bufferStepX + 16 - (bufferW-cameraW)/2 - 16)/16)*16;
			bufferY1 = ((cameraY - bufferStepY - (bufferH-cameraH)/2 + (bufferH-bufferUpdateY))/16)*16;
			bufferY2 = ((cameraY - bufferStepY - (bufferH-cameraH)/2 + (0))/16)*16;
			visibleW1 = 16;
			visibleW2 = 16;
			visibleH1 = bufferUpdateY;
			visibleH2 = bufferH-bufferUpdateY;
			//body
			screenX1 = bufferUpdateX;
			screenX2 = bufferUpdateX;
			screenY1 = 0;
			screenY2 = bufferUpdateY;
		}
		//right
		else
		{
			//head
			bufferX1 = ((cameraX+cameraW -16 + (bufferW-cameraW)/2)/16*16);
			// Right mirrors down: the map x is the buffer's new right column, painted at the old
			// seam before the seam advances.
			bufferX2 = ((cameraX+cameraW -16 + (bufferW-cameraW)/2)/16*16);
			bufferY1 = ((cameraY - bufferStepY - (bufferH-cameraH)/2 + (bufferH-bufferUpdateY))/16)*16;
			bufferY2 = ((cameraY - bufferStepY - (bufferH-cameraH)/2 + (0))/16)*16;
			visibleW1 = 16;
			visibleW2 = 16;
			visibleH1 = bufferUpdateY;
			visibleH2 = bufferH-bufferUpdateY;
			//body
			screenX1 = bufferUpdateX;
			screenX2 = bufferUpdateX;
			screenY1 = 0;
			screenY2 = bufferUpdateY;
			//尾巴
			bufferUpdateX += 16;
			if(bufferUpdateX >= bufferW) bufferUpdateX = 0;
		}
		
		// Layer 0 goes first for each piece, so its tiles and fills overwrite the stale pixels
		// before the upper layers draw.
		for(int l = 0;l<layerSum;l++)
		{
			paintMap(bufferG, l, bufferX1, bufferY1, visibleW1,visibleH1,screenX1,screenY1);
			paintMap(bufferG, l, bufferX2, bufferY2, visibleW2,visibleH2,screenX2,screenY2);
		}
	}
	
	/**
	 * Subclasses draw block ID at (x, y), limited to the visible rectangle and optionally flipped;
	 * AGBlock.paint calls this.
	 */
	public abstract boolean paintBlock(Graphics g,int ID, int x, int y, int visibleX, int visibleY, int visibleW, int visibleH, boolean ifFlipHorizental, boolean ifFlipVertical);
	
//////////////子类应有-步进地图重要信息///////////////////////////////////////////////
	public AGBlock[] mapBlocks;
	/////////////////////////////////////////////////////////////////
	
		public boolean ifMovable(int x,int y) //目前仅仅限于layer0
	{
		// Takes map pixel coordinates and reads layer 0 only. A point off the map, a cell value of
		// 0 or less, or a tile with its collision bit set all give false; e.g. (40, 20) checks
		// column 2, row 1.
		boolean movable = false;
	
		if (x>=0 && x < mapPixelWidth && y >= 0 && y < mapPixelHeight) {
			int i = x/16;
			int j = y/16;
			
			if(mapArray[0][j][i] > 0){
				if (tiles[getMapArray(0, i, j)].controler.getBit(AGTile.CONTROLER_COLLISION) == false) {

					movable = true;
				}
			}
	
		}
	
		return movable;
	}

	//用来给子类动态改变配置使用
	public void logic()
	{
		// Called once per frame; subclasses override it to change settings, and the camera step
		// keeps the buffer steps in line with the camera.
		const_Speed_Move_Camera();
	}
	
	/**
	 * This records a target; each logic() call then moves the camera toward it.
	 */
	public void moveCameraTo(int x,int y)
	{
		camera_Moving = true;
		target_X = x;
		target_Y = y;
	}
	
	/*移动镜头*/
	private void const_Speed_Move_Camera()
	{
		// Each axis moves by scroll_Speed toward the target, with the same amount added to the
		// buffer step. Movement stops once both axes are within 3 pixels, so with speed 4 moving
		// from 0 toward 10 the camera stops at 8.
		if(camera_Moving)
		{
			if(cameraX < target_X)
			{
				cameraX += scroll_Speed;
				bufferStepX += scroll_Speed;
			}
			if(cameraX > target_X)
			{
				cameraX -= scroll_Speed;
				bufferStepX -= scroll_Speed;
			}
			
			if(cameraY < target_Y)
			{
				cameraY += scroll_Speed;
				bufferStepY += scroll_Speed;
			}
			if(cameraY > target_Y)
			{
				cameraY -= scroll_Speed;
				bufferStepY -= scroll_Speed;
			}
			if(cameraY >target_Y-4 && cameraY < target_Y+4 && cameraX >target_X-4 && cameraX < target_X+4)
			{
				camera_Moving = false;
			}
		}
	}

}
