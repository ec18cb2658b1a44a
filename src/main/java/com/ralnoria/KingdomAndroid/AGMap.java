/*
 * Loads a tile table and one or more layer grids from raw resources, then draws the visible part
 * of the map either straight to the screen or through an off-screen ring buffer that scrolls by
 * repainting edge-wide strips. Calls must come in order: init fills tiles and mapArray, initCamera
 * sizes the camera and, when buffering, builds and fills the buffer around it, then each frame
 * runs logic and a paint method. logic moves cameraX/cameraY toward the target set by moveCameraTo
 * and adds the same shift to bufferStepX/bufferStepY. paintMapWithBuffer spends that shift in
 * whole edges through updateBuffer before drawing the buffer in four pieces.
 */
package com.ralnoria.KingdomAndroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Point;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Subclasses must supply paintBlock; everything else, from loading to buffered scrolling, is
 * implemented here and switches on type for tile and pixel conversions.
 */
public abstract class AGMap {

	public static final int SCROLL_NULL		= 0;
	public static final int SCROLL_UP		= 1;
	public static final int SCROLL_LEFT		= 2;
	public static final int SCROLL_DOWN		= 3;
	public static final int SCROLL_RIGHT	= 4;

	/**
	 * The type picks the tile size in initTypeInfo and the coordinate math in every conversion and
	 * paint method; any other value leaves tileWidth and tileHeight as they were.
	 */
	public static final int TYPE_NORMAL		= 0;
	public static final int TYPE_ISOMATRIC	= 1;
	
	/**
	 * Codes passed to updateBuffer; any value other than UP, DOWN or LEFT takes the RIGHT branch
	 * there.
	 */
	private static final byte BUFFER_UPDATE_UP		= 1;
	private static final byte BUFFER_UPDATE_DOWN	= 2;
	private static final byte BUFFER_UPDATE_LEFT	= 3;
	private static final byte BUFFER_UPDATE_RIGHT	= 4;
	
	//=================================
	public Context context;
	public Resources res;
	
	/**摄影机目标*/
	private int target_X, target_Y;
	/**摄影机移动标志*/
	public boolean camera_Moving;
	/**图片管理（该地图中的AGTile要调用）*/
	public ImageManager image;
	
	/**地图的方块*/
	public AGBlock[] mapBlocks;
	/**地图数组（可能有多层）*/
	public short[][][] mapArray;
	/**地图分层数*/
	public int layerSum;
	/**地图的类型（普通或者斜角）*/
	public int type;
	
	/**地图的格子信息*/
	public AGTile[] tiles;
	
	/**格块名*/
	public String tileName;
	
	/**地图格块的宽（创建地图时传入参数）*/
	public int tileWidth ;
	/**地图格块的高（创建地图时传入参数）*/
	public int tileHeight ;
	
	/**地图的格子宽*/
	public int mapTileWidth ;
	/**地图的格子高*/
	public int mapTileHeight ;
	/**地图的像素宽*/
	public int mapPixelWidth ;
	/**地图的像素高*/
	public int mapPixelHeight ;
	
	//--------------------------
	/**镜头X*/
	public int cameraX ;
	/**镜头Y*/
	public int cameraY ;
	/**镜头宽*/
	public int cameraW ;
	/**镜头高*/
	public int cameraH ;
	/**地图滚动速度*/
	private int scroll_Speed ;
	
	public int scroll_Direction;
	
	//-----缓冲后镜头更新参数
	
	/**off_screen buffered Graphics*/
	public Canvas bufferScreen;
	
	public Graphics bufferG;
	
	/**画在缓冲区，更新过镜头(buffer)屏座标X*/
	public int bufferUpdateX ;
	/**画在缓冲区，更新过镜头(buffer)屏座标Y*/
	public int bufferUpdateY ;
	/**画在缓冲区，实时更新的镜头位移X（地图向左为正值）*/
	public int bufferStepX ;
	/**画在缓冲区，实时更新的镜头位移Y（地图向上为正值）*/
	public int bufferStepY ;
	/**
	 * Size of the ring buffer, set by initBuffer as the camera size plus a border of one or two
	 * edges on every side.
	 */
	public int bufferW ;
	public int bufferH ;
	/**
	 * initCamera rounds the camera size with these defaults, and initBuffer then resets them from
	 * the tile size: tileWidth x tileHeight for normal maps, half of each for isometric ones.
	 */
	public int bufferEdgeW = 16, bufferEdgeH = 16;
	
	/**
	 * Decides whether initCamera allocates and fills the buffer; paintMapWithBuffer and
	 * updateBuffer draw into bufferG and bufferScreenBitmap, which exist only after that.
	 */
	public boolean ifUseBuffer;
	
	/**
	 * Capacity of mapBlocks, allocated only when the array is still null, so repeated init calls
	 * and clear keep the same array.
	 */
	private static final int MAP_BLOCK_SUM = 1024;
	public static final int[] MAP_OUT_BLOCK = new int[]{0 ,1};

	/**
	 * res and context are stored before init because readTileInfo and initMapData resolve resource
	 * names through them.
	 */
	public AGMap(int type ,Resources resources,Context context , String[] mapFileName ,String tileFileName, String imgFileName, int scroll_Speed, boolean ifBuffer){
		this.res = resources;
		this.context = context;
		init(type ,mapFileName ,tileFileName, imgFileName ,scroll_Speed, ifBuffer);
	}
	
	/**
	 * The steps depend on each other: tile size must be set before initMapData computes pixel
	 * sizes, image must exist before AGTile objects receive it, and tiles must exist before the
	 * block loop. Each initMapData call overwrites mapTileWidth and mapTileHeight, so the loop
	 * below walks every layer with the size read from the last layer file.
	 */
	public void init(int type ,String[] mapFileName ,String tileFileName, String imgFileName , int scroll_Speed, boolean ifBuffer){
		
		initTypeInfo(type);
		
		this.ifUseBuffer = ifBuffer;
		/*地图更新速度*/
		this.scroll_Speed = scroll_Speed;
	
		//创建图片管理器
		image = ImageManager.createImageFromAssets(imgFileName);
		
		//创建格子信息
		this.tileName = tileFileName;
	
		//创建格子信息
		initTileInfo(tileFileName);
		
		//初始化地图信息
		layerSum = mapFileName.length;
		// Indexed as [layer][row j][column i]; getMapArray swaps the order so callers pass column
		// first.
		mapArray = new short[layerSum][][]; 
		
		for( int i = 0; i < layerSum; i++){
			mapArray[i] = initMapData( mapFileName[i],16);
			System.out.println("inited map: " + mapFileName[i]); 
		}
		
		if(mapBlocks == null){
			mapBlocks = new AGBlock[MAP_BLOCK_SUM];
		}
				
		// initBlock runs once per map cell whose tile has a nonzero ID, so a tile used in many
		// cells is called that many times.
		for( int layer = 0 ; layer < layerSum; layer++){
			for (int j = 0; j < mapTileHeight ; j++) {
				for (int i = 0; i < mapTileWidth ; i++) {
					if(tiles[getMapArray(layer, i, j)].getID() != 0){
						tiles[getMapArray(layer, i, j)].initBlock();
					}
				}
			}
		}
		
	}
	
	private void initTypeInfo(int type) {
		this.type = type;
		switch(this.type){
		case TYPE_NORMAL:
			tileWidth = 16; tileHeight = 16;
			break;
		case TYPE_ISOMATRIC:
			tileWidth = 32; tileHeight = 16;
			break;
		}
	}

	/**
	 * Must run after init, since initBuffer reads tile sizes and map data. The size is rounded
	 * down to a multiple of the current edge: width 250 with edge 16 gives cameraW 240.
	 */
	public void initCamera(int x,int y,int width, int height){
		this.cameraX = x;
		this.cameraY = y;
		//修正镜头大小，大小为bufferEdge的整数倍
		//TODO:考虑镜头不为bufferEdge整数倍时的情况
		this.cameraW = (width / bufferEdgeW)* bufferEdgeW;
		this.cameraH = (height / bufferEdgeH)* bufferEdgeH;		
		
		System.out.println("initCamera0:" + cameraX + "," + cameraY);
		
		if(ifUseBuffer) initBuffer();

	}
	
	/**
	 * Builds the bitmap, wraps it in bufferG, fills it with the tiled background and then paints
	 * every layer for the region around the camera. It also resets bufferUpdateX/Y to 0, so the
	 * ring starts unrotated.
	 */
	private void initBuffer(){
		
		switch(type){
		case TYPE_NORMAL:
			bufferEdgeW = tileWidth;
			bufferEdgeH = tileHeight;
			break;
		case TYPE_ISOMATRIC:
			bufferEdgeW = tileWidth / 2;
			bufferEdgeH = tileHeight / 2;
			break;
		}
		
		int wRest = cameraW % bufferEdgeW;
		int hRest = cameraH % bufferEdgeH;
		
		//现在用的是比镜头边界大（小）<bufferEdge>个像素的保存地图的buffer,则其大小为：镜头大小x+2个bufferEdge
		//镜头大小不为bufferEdge整数倍时， buffer比镜头大<2bufferEdge>个像素，且buffer左右和上下各多一个<bufferEdge>x<bufferEdge>块
		if(wRest == 0){
			// With an exact multiple the border is one edge per side, otherwise two: cameraW 240
			// with edge 16 gives bufferW 240 + 32 = 272.
			bufferW = cameraW / bufferEdgeW * bufferEdgeW + 2 * bufferEdgeW;
		}else{
			bufferW = cameraW / bufferEdgeW * bufferEdgeW + 4 * bufferEdgeW;
		}
		
		if(hRest == 0){
			bufferH = cameraH / bufferEdgeH * bufferEdgeH + 2 * bufferEdgeH;
		}else{
			bufferH = cameraH / bufferEdgeH * bufferEdgeH + 4 * bufferEdgeH;
		}
		
		bufferScreenBitmap = Bitmap.createBitmap(bufferW, bufferH, Bitmap.Config.ARGB_8888);
		bufferScreen = new Canvas ();
		bufferScreen.setBitmap(bufferScreenBitmap);
		bufferG = new Graphics(bufferScreen , new Paint());
		Log.e("Buffer null?",(bufferScreenBitmap == null)+"");
		
		bufferG.setColor(0);
		
		bufferG.setClip(0f ,0f ,bufferW , bufferH);
		bufferG.fillRect(0f ,0f ,bufferW , bufferH);//防错机制,仅测试用,建议取消

		/*准备更新buffer第一次被更新时要被替换到的区域*/
		bufferUpdateX = 0;
		bufferUpdateY = 0;
		/*镜头不在buffer及网格内（向左为正*/
		bufferStepX = cameraX - (cameraX / bufferEdgeW * bufferEdgeW);
		/*镜头不在buffer及网格内（向上为正*/
		bufferStepY = cameraY - (cameraY / bufferEdgeH * bufferEdgeH) ;
		
		//取地图左上角顶点
		int tmpBufferX = cameraX / bufferEdgeW * bufferEdgeW - (bufferW - cameraW) / 2;
		int tmpBufferY = cameraY / bufferEdgeH * bufferEdgeH - (bufferH - cameraH) / 2;
		//整数倍修正
		tmpBufferX = tmpBufferX / bufferEdgeW * bufferEdgeW;
		tmpBufferY = tmpBufferY / bufferEdgeH * bufferEdgeH;
		
		System.out.println("initCamera:" + cameraX + "," + cameraY);
		System.out.println("initBuffer:" + tmpBufferX + "," + tmpBufferY + "," + bufferW + "," + bufferH);
		

		//绘制背景
		
		bufferG.setClip(0f , 0f ,bufferW , bufferH);		
	  
		// The background image is repeated from (0,0) across the whole buffer; the last copies
		// overhang the edge and are cut by the clip set above.
		int imgW = StateBattle.instance().imgBGMap.getWidth();
		int imgH = StateBattle.instance().imgBGMap.getHeight();
		//每个网格填充一次
		for(int i = 0; i < bufferW; i += imgW){
			for(int j = 0; j < bufferH; j += imgH){
				bufferG.drawImage(StateBattle.instance().imgBGMap, i, j);
			}			
		}		
		
		// Layers are painted in index order, so later layers draw over earlier ones; screen offset
		// (0,0) puts map pixel (tmpBufferX, tmpBufferY) at the buffer origin.
		for(int i = 0; i < layerSum; i++){
			paintMap(bufferG, i, tmpBufferX, tmpBufferY , bufferW, bufferH, 0, 0 );
		}

	}

	/**
	 * Record index i becomes the tile index, so values stored in mapArray select tiles directly;
	 * columns 0 to 3 and 11 of each 12-short record are passed on. readTileInfo must succeed,
	 * since it returns null when the count cannot be read.
	 */
	private void initTileInfo(String tileFileName){
		short[][] tmp = readTileInfo(tileFileName);
		tiles = new AGTile[tmp.length];
		for (short i = 0; i < tmp.length; i++) {
			tiles[i] = new AGTile(this ,image, i, tmp[i][0], tmp[i][1], tmp[i][2], tmp[i][3], tmp[i][11]);
		}
	}
	

	/**清掉所有已开辟的空间；*/
	public void clear(){
		
		// mapBlocks keeps its length and only its slots are emptied, after each block image is
		// released through ImageManager.clear. With mapArray null, the paint and movement methods
		// need init again before use.
		target_X = 0;
		target_Y = 0;
		camera_Moving = false;
		
		if(mapBlocks != null){

			for (int i = 0; i < mapBlocks.length; i++) {
				if(mapBlocks[i] != null && mapBlocks[i].img != null) mapBlocks[i].img = ImageManager.clear(mapBlocks[i].img);
				if(mapBlocks[i] != null) mapBlocks[i] = null;
			}
			
		}
		
		mapArray = null;
		
		bufferScreen = null;
		
		System.out.println("Map cleared");
				
	}
	
	/**
	 * Expects an int record count followed by count records of 12 shorts, read big-endian by
	 * DataInputStream. On a read failure it returns what tmp holds: null if the count failed, or a
	 * partly filled array if a record failed. An unknown name makes openRawResource throw before
	 * the try block is entered.
	 */
	private short[][] readTileInfo(String tileFileName){
		
		System.out.println("loading Tile : /" + tileFileName);
		
		short[][] tmp = null;
		
		int resID = res.getIdentifier(tileFileName, "raw",context.getPackageName());
		InputStream is = res.openRawResource(resID);
		DataInputStream dis = new DataInputStream(is);
		try {
			int tmpLength = dis.readInt();
			tmp = new short[tmpLength][12];
			for (int i = 0; i < tmpLength; i++) {
				for (int j = 0; j < 12; j++) {
					tmp[i][j] = dis.readShort();
				}
			}
			return tmp;
		}catch(Exception e){
			System.out.println("tileInfo load error...");
			e.printStackTrace();
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		return tmp;
	}
	
	/**
	 * Expects one byte for the row count, one byte for the column count, then rows x columns
	 * shorts in row order. Both sizes are signed bytes, so counts above 127 read as negative.
	 * Normal example: 20 columns of 16 px give mapPixelWidth 320. Isometric rows are half a tile
	 * tall and odd rows shift right by half a tile: 10 columns and 20 rows of 32x16 give 10*32 -
	 * 16 = 304 by 20*8 - 8 = 152.
	 */
	private short[][] initMapData(String mapName, int tileSize){
		
		int resID = res.getIdentifier(mapName, "raw",context.getPackageName() );
		InputStream is = res.openRawResource(resID);
		DataInputStream dis = new DataInputStream(is);

		short[][] tmp = null;

		try {
			
			mapTileHeight = dis.readByte();//字节0 = 行数，地图高
			mapTileWidth = dis.readByte();//字节1 = 列数，地图宽
			switch(type){
			case TYPE_NORMAL:
				mapPixelWidth = mapTileWidth * tileWidth;
				mapPixelHeight = mapTileHeight * tileHeight;
				break;
			case TYPE_ISOMATRIC:
				mapPixelWidth = mapTileWidth * tileWidth - tileWidth / 2;			
				mapPixelHeight = mapTileHeight * (tileHeight / 2) - tileHeight / 2;			
				break;
			}			
			
			System.out.println("Init Map Data:" + "mapTileWidth=" + mapTileWidth + ",mapPixelWidth=" + mapPixelWidth);
			System.out.println("Init Map Data:" + "mapTileHeight=" + mapTileHeight + ",mapPixelHeight=" + mapPixelHeight);
			
			//地图
			tmp = new short[ mapTileHeight ][ mapTileWidth ];
			
			for (byte i = 0; i <  mapTileHeight ;i ++) {
				for (byte j = 0; j < mapTileWidth; j++) {
					tmp[i][j] = dis.readShort();				
				}
			}
			return tmp;
		} catch (Exception e) {
			System.out.println("mapArray load error: " + mapName);
			e.printStackTrace();
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return tmp;
	}//initMapData
	
	private Bitmap bufferScreenBitmap;
	
	/**
	 * No bounds check; indexes outside the grid throw ArrayIndexOutOfBoundsException.
	 */
	public int getMapArray(int mapLayer , int i ,int j){
		return mapArray[mapLayer][j][i];
	}

	/**
	 * Isometric points are split into half cells (16x8 for 32x16 tiles); the parity of the
	 * half-cell row and column picks which diagonal separates the candidate tiles. Example: (40,5)
	 * gives half cell (2,0) with offsets (8,5); 10 + 8 > 16, so the result is tile (1,1), whose
	 * diamond centered at (48,8) contains the point.
	 */
	public Point getTileIJFromMapXY(int mapX_inPixel, int mapY_inPixel) {
		Point point = new Point(0, 0);
		switch(type){
		case TYPE_NORMAL:
			point = new Point(mapX_inPixel / tileWidth, mapY_inPixel / tileHeight);
			break;
		case TYPE_ISOMATRIC:
			int halfTileX, halfTileY, offsetX, offsetY;
			halfTileX = mapX_inPixel / (tileWidth / 2);
			halfTileY = mapY_inPixel / (tileHeight / 2);
			offsetX = mapX_inPixel % (tileWidth / 2);
			offsetY = mapY_inPixel % (tileHeight / 2);
			int i, j;
			
			if(halfTileY % 2 == 0){
				if(halfTileX % 2 == 0){
					// The constant 16 fits the 16x8 half cell of a 32x16 tile: points with
					// offsetX + 2*offsetY above 16 lie past the diagonal and belong to the next
					// row. Other tile sizes would need a different constant.
					if(offsetY * 2 + offsetX > 16){
						i = halfTileX / 2;
						j = halfTileY + 1;
					}else{
						i = halfTileX / 2;
						j = halfTileY;
					}
				}else{
					if(offsetX > offsetY * 2){
						i = halfTileX / 2 + 1;
						j = halfTileY;
					}else{
						i = halfTileX / 2;
						j = halfTileY + 1;
					}
				}
			}else{
				// On odd half-cell rows the diagonals run the other way, so an odd half-cell
				// column uses the sum test and an even one compares offsetX with 2*offsetY.
				if(halfTileX % 2 == 1){
					if(offsetY * 2 + offsetX > 16){
						i = halfTileX / 2 + 1;
						j = halfTileY + 1;
					}else{
						i = halfTileX / 2;
						j = halfTileY;
					}
				}else{
					if(offsetX > offsetY * 2){
						i = halfTileX / 2;
						j = halfTileY;
					}else{
						i = halfTileX / 2;
						j = halfTileY + 1;
					}
				}
			}
			
			point = new Point(i, j);
			break;
		}
		
		return point;
	}
	
	/**
	 * Normal tiles give the true center, e.g. (1,1) gives (24,24). Isometric results are
	 * (i*tileWidth, j*tileHeight/2), plus half a tile in x on odd rows: (1,1) gives (48,8), the
	 * diamond center used by getTileIJFromMapXY; paintMap subtracts half a tile to get the drawing
	 * corner.
	 */
	public Point getMapXYCenterFromTileIJ(int i, int j) {
		Point point = new Point(0, 0);
		int x, y;
		switch(type){
		case TYPE_NORMAL:
			x = i * tileWidth + tileWidth / 2;
			y = j * tileHeight + tileHeight / 2;
			point = new Point(x, y);
			break;
		case TYPE_ISOMATRIC:
			x = i * tileWidth ;
			y = j * (tileHeight / 2);
			if(j % 2 == 1) x += tileWidth / 2;
			
			point = new Point(x, y);
			break;
		}

		return point;
	}

	public abstract boolean paintBlock(Graphics screen , int MAP_LAYER, int i, int j,
			int tile_X, int tile_Y, int blockX, int blockY, boolean isExample, boolean isCheckArea );

	/**
	 * Converts the two corners of the clip rectangle to tile indices, clamps them to the grid and
	 * paints tiles with the end index excluded. Normal example: mapX 80 and clipW 272 give columns
	 * 5 to 21, covering map x 80 to 352. Each tile is drawn at its corner minus the map origin
	 * plus the screen offset.
	 */
	public void paintMap(Graphics screen , int MAP_LAYER, int mapX_inPixel, int mapY_inPixel,
			int clipW, int clipH, int screenX, int screenY ) {
		
		int startTile_X, startTile_Y, endTile_X, endTile_Y;
		
		Point point = getTileIJFromMapXY(mapX_inPixel, mapY_inPixel);
		
		startTile_X = point.x;
		startTile_Y = point.y;
		
		point = getTileIJFromMapXY(mapX_inPixel + clipW, mapY_inPixel + clipH);
		endTile_X = point.x;
		endTile_Y = point.y;
		
		//斜角地图的可见范围各方向多取一格
		if(type == TYPE_ISOMATRIC){
			endTile_X ++;
			startTile_Y --;
			endTile_Y ++;
		}
		
		if(startTile_X < 0) startTile_X = 0;
		if(startTile_Y < 0) startTile_Y = 0;
		
		if (endTile_X > mapTileWidth) endTile_X = mapTileWidth;
		if (endTile_Y > mapTileHeight) endTile_Y = mapTileHeight;
		
		Point xy = new Point(0, 0);
		
		for (int j = startTile_Y; j < endTile_Y; j++) {
			for (int i = startTile_X; i < endTile_X; i++) {
				
				xy = getMapXYCenterFromTileIJ(i, j);
				int tile_X = xy.x - (tileWidth / 2) - mapX_inPixel + screenX;
				int tile_Y = xy.y - (tileHeight / 2) - mapY_inPixel + screenY;
				
				if( tiles[getMapArray(MAP_LAYER, i, j)].getID() != 0) {
					tiles[getMapArray(MAP_LAYER, i, j)].paint(screen ,i , j , tile_X, tile_Y ,screenX ,screenY ,clipW, clipH);
				}else if( MAP_LAYER == 0){
					//绘制背景地图块
					screen.setClip(screenX, screenY, clipW, clipH);
					screen.setColor(0);
					screen.fillRect(tile_X, tile_Y, tileWidth, tileHeight);
				}
			}
		}

	}
	
	/**
	 * 不缓冲，直接画地图，paint地图层次数对时间
	 * 　当镜头位置改变时，实际上镜头一直保持为16像素(tilesize)整数倍偏移时性能优越
	 * 
	 * 　在没有镜头大小的情况下paint出右下角某点为参考座标的镜头
	 * 
	 * 　参考座标(screenX , screenY)提供可能由于震动等镜头暂时的X,Y方向偏移
	 */
	public void paintMap(Graphics screen , int MAP_LAYER, int screenX, int screenY ) {
		
		int startTile_X =  cameraX / 16;
		int startTile_Y =  cameraY / 16;
		// The end index rounds up, so a partly shown last column or row is painted too.
		int endTile_X = (cameraX + cameraW + 15) / 16;
		int endTile_Y = (cameraY + cameraH + 15) / 16;
		
		if(startTile_X < 0) startTile_X = 0;
		if(startTile_Y < 0) startTile_Y = 0;
		
		if (endTile_X > mapTileWidth) endTile_X = mapTileWidth;
		if (endTile_Y > mapTileHeight) endTile_Y = mapTileHeight;
		
		for (int j = startTile_Y; j < endTile_Y; j++) {
			for (int i = startTile_X; i < endTile_X; i++) {
				
				int tile_X = i * 16 - cameraX + screenX;
				int tile_Y = j * 16 - cameraY + screenY;
				
				if( tiles[getMapArray(MAP_LAYER, i, j)].getID() != 0) {
					tiles[getMapArray(MAP_LAYER, i, j)].paint(screen ,i , j , tile_X, tile_Y ,screenX ,screenY ,cameraW, cameraH);
				}else if( MAP_LAYER == 0){
					//绘制背景地图块
					screen.setClip(screenX, screenY, cameraW, cameraH);
					screen.setColor(0);
					screen.fillRect(tile_X, tile_Y, 16f, 16f);
				}
			}
		}

	}


	
	/**
	 * 用buffered图做地图镜头</br></br>
	 * 注意，<br>
	 * buffered地图用来做镜头的地图比drawMap((Graphics g, int i, int j, int blockX, int blockY);)方法画的地图大坐标原点小1个edge(tileSize)</br></br></br> 
	 * 故mapX_inPixel, mapY_inPixel要传入缩小1个edge(tileSize)的值，同时clipW和clipH也要每方减小1个edge(tileSize)</br>
	 */
	public void paintMapWithBuffer(Graphics screen, int screenX, int screenY ) {
		byte update = 0;
		
		// The vertical wrap is handled before the horizontal one, and each step gives up one edge
		// once a full edge has been crossed, keeping the pixels past it. A step of more than one
		// edge takes one edge a frame.
		if(bufferStepY >= bufferEdgeH) {
			update = BUFFER_UPDATE_DOWN;
			bufferStepY -= bufferEdgeH;
		}else if(bufferStepY <= -bufferEdgeH) {
			update = BUFFER_UPDATE_UP;
			bufferStepY += bufferEdgeH;
		}
		if(update != 0) updateBuffer(update);
		
		update = 0;
		if(bufferStepX >= bufferEdgeW) {
			update = BUFFER_UPDATE_RIGHT;
			bufferStepX -= bufferEdgeW;
		}else if(bufferStepX <= -bufferEdgeW) {
			update = BUFFER_UPDATE_LEFT;
			bufferStepX += bufferEdgeW;
		}
		if(update != 0) updateBuffer(update);
		
		//环形缓冲区分四块绘制到屏幕上
		int drawX = screenX - (bufferW - cameraW) / 2 - bufferStepX;
		int drawY = screenY - (bufferH - cameraH) / 2 - bufferStepY;
			
		int clipX = screenX;
		int clipY = screenY;
		int clipW = bufferW - bufferUpdateX - (bufferW - cameraW) / 2 - bufferStepX;
		int clipH = bufferH - bufferUpdateY - (bufferH - cameraH) / 2 - bufferStepY;
		
		if(clipX < screenX) clipX = screenX;
		if(clipY < screenY) clipY = screenY;
		if(clipW > cameraW) clipW = cameraW;
		if(clipH > cameraH) clipH = cameraH;
		
		screen.setClip(clipX, clipY, clipW, clipH);
		screen.drawBitmap(bufferScreenBitmap, drawX - bufferUpdateX, drawY - bufferUpdateY);
		
		clipX = bufferW - bufferUpdateX + screenX - (bufferW - cameraW) / 2 - bufferStepX;
		clipY = screenY ;
		clipW = bufferUpdateX - (bufferW - cameraW) / 2 + bufferStepX;
		clipH = bufferH - bufferUpdateY - (bufferH - cameraH) / 2 - bufferStepY;

		if(clipX < screenX) clipX = screenX;
		if(clipY < screenY) clipY = screenY;
		if(clipW > cameraW) clipW = cameraW;
		if(clipH > cameraH) clipH = cameraH;
		
		screen.setClip(clipX, clipY, clipW, clipH);
		screen.drawBitmap(bufferScreenBitmap, bufferW - bufferUpdateX + drawX, drawY - bufferUpdateY);
		
		clipX = screenX ;
		clipY = bufferH - bufferUpdateY + screenY - (bufferH - cameraH) / 2 - bufferStepY;
		clipW = bufferW - bufferUpdateX - (bufferW - cameraW) / 2 - bufferStepX;
		clipH = bufferUpdateY - (bufferH - cameraH) / 2 + bufferStepY;

		if(clipX < screenX) clipX = screenX;
		if(clipY < screenY) clipY = screenY;
		if(clipW > cameraW) clipW = cameraW;
		if(clipH > cameraH) clipH = cameraH;
		
		screen.setClip(clipX, clipY, clipW, clipH);
		screen.drawBitmap(bufferScreenBitmap, drawX - bufferUpdateX, bufferH - bufferUpdateY + drawY);
		
		clipX = bufferW - bufferUpdateX + screenX - (bufferW - cameraW) / 2 - bufferStepX;
		clipY = bufferH - bufferUpdateY + screenY - (bufferH - cameraH) / 2 - bufferStepY;
		clipW = bufferUpdateX - (bufferW - cameraW) / 2 + bufferStepX;
		clipH = bufferUpdateY - (bufferH - cameraH) / 2 + bufferStepY;

		if(clipX < screenX) clipX = screenX;
		if(clipY < screenY) clipY = screenY;
		if(clipW > cameraW) clipW = cameraW;
		if(clipH > cameraH) clipH = cameraH;
		
		screen.setClip(clipX, clipY, clipW, clipH);
		screen.drawBitmap(bufferScreenBitmap, bufferW - bufferUpdateX + drawX, bufferH - bufferUpdateY + drawY);
		
	}
		
	/**
	 * 更新缓冲区Buffer数据 updateBuffer(byte direction)
	 */
	public void updateBuffer(byte direction) {
		int mapXFirst = 0;
		int mapXSecond = 0;
		int mapYFirst = 0;
		int mapYSecond = 0;
		
		int clipWFirst = 0;
		int clipHFirst = 0;
		int clipWSecond = 0;
		int clipHSecond = 0;
		int drawXFirst = 0;
		int drawYFirst = 0;
		int drawXSecond = 0;
		int drawYSecond = 0;
		
		if(direction == BUFFER_UPDATE_UP){
			bufferUpdateY -= bufferEdgeH;
			if(bufferUpdateY < 0){
				bufferUpdateY = bufferH - bufferEdgeH;
			}
			//由我镜头位置修正后的map座标x
			mapXFirst = (cameraX - bufferStepX - (bufferW - cameraW) / 2 + (bufferW - bufferUpdateX));
			mapXFirst = mapXFirst / bufferEdgeW * bufferEdgeW;
			mapXSecond = (cameraX - bufferStepX - (bufferW - cameraW) / 2);
			mapXSecond = mapXSecond / bufferEdgeW * bufferEdgeW;
			//由我镜头位置修正后的mapy
			mapYFirst = (cameraY - bufferStepY + bufferEdgeH - (bufferH - cameraH) / 2) - bufferEdgeH;
			mapYFirst = mapYFirst / bufferEdgeH * bufferEdgeH;
			
			mapYSecond = (cameraY - bufferStepY + bufferEdgeH - (bufferH - cameraH) / 2) - bufferEdgeH;
			mapYSecond = mapYSecond / bufferEdgeH * bufferEdgeH;
			
			clipWFirst = bufferUpdateX;
			clipWSecond = bufferW - bufferUpdateX;
			clipHFirst = bufferEdgeH;
			clipHSecond = bufferEdgeH;
			//
			drawXFirst = 0;
			drawXSecond = bufferUpdateX;
			//
			drawYFirst = bufferUpdateY;
			drawYSecond = bufferUpdateY;

		}else if(direction == BUFFER_UPDATE_DOWN){
			////由我镜头位置修正后的mapx从bufferStepX轴开始
			mapXFirst = (cameraX - bufferStepX - (bufferW - cameraW) / 2 + (bufferW - bufferUpdateX));
			mapXFirst = mapXFirst / bufferEdgeW * bufferEdgeW;
			mapXSecond = (cameraX - bufferStepX - (bufferW - cameraW) / 2);
			mapXSecond = mapXSecond / bufferEdgeW * bufferEdgeW;
			//由我镜头位置修正后的mapy从bufferStepY轴开始
			mapYFirst = (cameraY / bufferEdgeH * bufferEdgeH + cameraH - bufferEdgeH + (bufferH - cameraH) / 2);
			mapYFirst = mapYFirst / bufferEdgeH * bufferEdgeH;
			
			//
			mapYSecond = (cameraY / bufferEdgeH * bufferEdgeH + cameraH - bufferEdgeH + (bufferH - cameraH) / 2);
			mapYSecond = mapYSecond / bufferEdgeH * bufferEdgeH;
			//
			clipWFirst = bufferUpdateX;
			clipWSecond = bufferW - bufferUpdateX;
			clipHFirst = bufferEdgeH;
			clipHSecond = bufferEdgeH;
			//
			drawXFirst = 0;
			drawXSecond = bufferUpdateX;
			//
			drawYFirst = bufferUpdateY;
			drawYSecond = bufferUpdateY;

			bufferUpdateY += bufferEdgeH;
			if(bufferUpdateY >= bufferH){
				bufferUpdateY = 0;
			}
			
		}else if(direction == BUFFER_UPDATE_LEFT){
			
			bufferUpdateX -= bufferEdgeW;
			if(bufferUpdateX < 0){
				bufferUpdateX = bufferW - bufferEdgeW;
			}			
			//由我镜头位置修正后的mapx
			mapXFirst = (cameraX - bufferStepX + bufferEdgeW - (bufferW - cameraW) / 2) - bufferEdgeW;
			mapXFirst = mapXFirst / bufferEdgeW * bufferEdgeW;
			mapXSecond = (cameraX - bufferStepX + bufferEdgeW - (bufferW - cameraW) / 2) - bufferEdgeW;
			mapXSecond = mapXSecond / bufferEdgeW * bufferEdgeW;
			//由我镜头位置修正后的mapY
			mapYFirst = (cameraY - bufferStepY - (bufferH - cameraH) / 2 + (bufferH - bufferUpdateY));
			mapYFirst = mapYFirst / bufferEdgeH * bufferEdgeH;
			mapYSecond = (cameraY - bufferStepY - (bufferH - cameraH) / 2);
			
			mapYSecond = mapYSecond / bufferEdgeH * bufferEdgeH;
			
			clipWFirst = bufferEdgeW;
			clipWSecond = bufferEdgeW;
			clipHFirst = bufferUpdateY;
			clipHSecond = bufferH - bufferUpdateY;
			//
			drawXFirst = bufferUpdateX;
			drawXSecond = bufferUpdateX;
			//
			drawYFirst = 0;
			drawYSecond = bufferUpdateY;

		}else{
			// Same pattern as DOWN on the x axis: aligned camera x plus cameraW minus one edge
			// plus half the border is the first map column past the buffered area.
			mapXFirst = (cameraX + (cameraW) - bufferEdgeW + (bufferW - cameraW) / 2);
			mapXFirst = mapXFirst / bufferEdgeW * bufferEdgeW;
			mapXSecond = (cameraX + (cameraW) - bufferEdgeW + (bufferW - cameraW) / 2);
			mapXSecond = mapXSecond / bufferEdgeW * bufferEdgeW;
			
			//由我镜头位置修正后的mapy从bufferStepY轴开始
			mapYFirst = (cameraY - bufferStepY - (bufferH - cameraH) / 2 + (bufferH - bufferUpdateY));
			mapYFirst = mapYFirst / bufferEdgeH * bufferEdgeH;
			
			//
			mapYSecond = (cameraY - bufferStepY - (bufferH - cameraH) / 2);
			mapYSecond = mapYSecond / bufferEdgeH * bufferEdgeH;
			
			//
			clipWFirst = bufferEdgeW;
			clipWSecond = bufferEdgeW;
			clipHFirst = bufferUpdateY;
			clipHSecond = bufferH - bufferUpdateY;
			//
			drawXFirst = bufferUpdateX;
			drawXSecond = bufferUpdateX;
			//
			drawYFirst = 0;
			drawYSecond = bufferUpdateY;

			bufferUpdateX += bufferEdgeW;
			if(bufferUpdateX >= bufferW){
				bufferUpdateX = 0;
			}
			
		}
		
		// 更新后的部分
		for(int i = 0; i < layerSum; i++){
			paintMap(bufferG, i, mapXFirst, mapYFirst , clipWFirst, clipHFirst, drawXFirst , drawYFirst );
			paintMap(bufferG, i, mapXSecond, mapYSecond , clipWSecond, clipHSecond, drawXSecond , drawYSecond);
		}
		
	}

	/**
	 * Takes map pixels on a fixed 16 px grid, e.g. (35,20) checks cell (2,1). It is true only
	 * inside the map, for a positive layer-0 value whose tile has controler bit 0 clear.
	 */
	public  boolean ifMovable( int x , int y){
		boolean dest = false;
		if( x < 0 || x >= mapPixelWidth || y < 0 || y >= mapPixelHeight) return false; 
		
		int i = x / 16;
		int j = y / 16;
		if( mapArray[0][j][i] > 0){
			if (!tiles[getMapArray(0, i ,j)].controler.getBit(0) ){
				dest = true;
			}
		}
		
		return dest;
	}
	
	/**
	 * Same test as ifMovable but takes tile indices directly, with bounds checked against the grid
	 * size.
	 */
	public  boolean ifMovableIsometric( int i , int j){
		boolean dest = false;
		if( i < 0 || i >= mapTileWidth || j < 0 || j >= mapTileHeight) return false; 
		
		if( mapArray[0][j][i] > 0){
			if (!tiles[getMapArray(0, i ,j)].controler.getBit(0) ){
				dest = true;
			}
		}
		
		return dest;
	}
	
	/**
	 * Must run once per frame before paintMapWithBuffer, which consumes the bufferStep values this
	 * updates.
	 */
	public void  logic(){
		const_Speed_Move_Camera();
	}
	
	/**
	 * Moves ew steps along one diagonal and ns along the other on the staggered grid. The row
	 * changes by ew + ns; the column changes by (ew - ns) / 2 rounded up, the ++ turning Java's
	 * truncation into rounding up for positive values. It then drops by one when both the new row
	 * and the row change are odd. Example: from (3,4), ew 1 gives (3,5), ns 1 gives (2,5), and ew
	 * 1 with ns -1 gives (4,4).
	 */
	public static Point isoMove(int ew, int ns, int i0, int j0) {
		int ew_ns = ew - ns;
		if (ew_ns > 0) {
			ew_ns++;
		}
		int j = j0 + (ew + ns);
		int i = i0 + ew_ns / 2;
		if ((j & 1) > 0 && (ew + ns & 1) > 0) {
			i--;
		}
		return new Point(i, j);
	}
	
	/**
	 * 改变镜头位置*/
	public void moveCameraTo(int cameraX, int cameraY){
		camera_Moving = true;
		target_X = cameraX;
		target_Y = cameraY;
	}

	/**
	 * 匀速移动镜头*/
	private void const_Speed_Move_Camera(){ 
		
		if(camera_Moving){
		
			if (cameraX < target_X){ 
				cameraX += scroll_Speed;
				bufferStepX += scroll_Speed;
			}
			if (cameraX > target_X){ 
				cameraX -= scroll_Speed;
				bufferStepX -= scroll_Speed;
			}
			if (cameraY < target_Y){ 
				cameraY += scroll_Speed;
				bufferStepY += scroll_Speed;
			}
			if (cameraY > target_Y){ 
				cameraY -= scroll_Speed;
				bufferStepY -= scroll_Speed;
			}
			
			if(cameraY > target_Y - 4 && cameraY < target_Y + 4
				&& cameraX > target_X - 4 && cameraX < target_X + 4 ){
				
				camera_Moving = false;
			}

		}
		
	}
	
	
}
