/*
 * Holds one map block: an image with a short ID, plus the map it draws through. The first
 * constructor ties a block to a map, and paint needs that map. The second constructor only loads
 * the image, from assets or by path.
 */
package com.ralnoria.android.engine;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

/*
 * Block图块
 * 一个image就表示一个图块实例...
 */
public class AGBlock {

	AGMapTop map;
	public short ID;
	public ImageManager img;
	
	public AGBlock(AGMapTop map,ImageManager img,int ID)
	{
		this.map = map;
		this.ID = (short)ID;
		this.img = img;
	}

	public AGBlock(String imgPath,boolean fromAssets)
	{
		if(fromAssets)
		{
			img = ImageManager.createImageFromAssets(imgPath);
		}
		else
		{
			img = ImageManager.createImage(imgPath);
		}
	}
//在AGMapTop中重定向，由子类重写paintBlock()实现，方便扩展
	public boolean paint(Graphics g,int x, int y, int visibleX, int visibleY, int visibleW, int visibleH, boolean ifFlipHorizental, boolean ifFlipVertical) {
		return map.paintBlock(g,ID,x, y, visibleX, visibleY, visibleW, visibleH, ifFlipHorizental, ifFlipVertical);
	}
	
	public ImageManager getImg() {
		return img;
	}
}
