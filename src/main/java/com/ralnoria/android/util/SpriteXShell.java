/*
 * Wraps a SpriteX that is built lazily from one of three sources: an animation name with an image
 * name, a name with an ImageManager, or an existing SpriteX. Each drawing and animation method
 * reaches the sprite through getSprite, which rebuilds it if it is absent. So removeSprite can
 * free the sprite while the shell stays usable, and the next call reloads it.
 */
package com.ralnoria.android.util;

import android.graphics.ColorFilter;

public class SpriteXShell {
	
	public final static int TYPE_STRING_STRING=0;
	public final static int TYPE_SPRITE=1;
	public final static int TYPE_STRING_IMAGE=2;
	
	private boolean isFromAssets;

	private String spxName;
    private String imgName;
    private ImageManager imgFrom;
    private SpriteX spxFrom;

	private SpriteX sprite;
	/**
	 * Set once by the constructor; it tells loadSprite which SpriteX constructor to call.
	 */
	private int initType;
	
	public SpriteXShell(String spxName,String imgName,boolean isLoadRes,boolean isFromAssets){
		this.imgName=imgName;
		this.spxName=spxName;
		this.isFromAssets=isFromAssets;
		initType=TYPE_STRING_STRING;
		// With isLoadRes false, nothing is built until the first getSprite call.
		if(isLoadRes) loadSprite(isFromAssets,1);
	}
	
	public SpriteXShell(String spxName,ImageManager img,boolean isLoadRes,boolean isFromAssets){
		
		this.imgFrom=img;
		this.spxName=spxName;
		this.isFromAssets=isFromAssets;
		initType=TYPE_STRING_IMAGE;
		if(isLoadRes) loadSprite(isFromAssets,1);
	}
	
	public SpriteXShell(SpriteX spx,boolean isLoadRes,boolean isFromAssets){
			this.spxFrom=spx;
			this.isFromAssets=isFromAssets;
			initType=TYPE_SPRITE;
			if(isLoadRes) loadSprite(isFromAssets,1);
	}
	
	public SpriteXShell(String spxName,String imgName,boolean isLoadRes,boolean isFromAssets,float scaleRate){
		this.imgName=imgName;
		this.spxName=spxName;
		this.isFromAssets=isFromAssets;
		initType=TYPE_STRING_STRING;
		if(isLoadRes) loadSprite(isFromAssets,scaleRate);
	}
	
	public SpriteXShell(String spxName,ImageManager img,boolean isLoadRes,boolean isFromAssets,float scaleRate){
		
		this.imgFrom=img;
		this.spxName=spxName;
		this.isFromAssets=isFromAssets;
		initType=TYPE_STRING_IMAGE;
		if(isLoadRes) loadSprite(isFromAssets,scaleRate);
	}
	
	/**
	 * Does nothing while a sprite exists. For TYPE_SPRITE the isFromAssets and scale arguments are
	 * not passed on, since the sprite is built from spxFrom alone.
	 */
	private void loadSprite(boolean isFromAssets,float scale){
		 if(sprite==null){
         switch(initType){
         
         case TYPE_STRING_STRING:
       sprite=new SpriteX(spxName,imgName,isFromAssets,scale);
         break;
         
         case TYPE_STRING_IMAGE:
        	 sprite=new SpriteX(spxName,imgFrom,isFromAssets,scale);
         break;
         
         case TYPE_SPRITE:
        sprite=new SpriteX(spxFrom);
         break;
         }
		}
	}
	
	public boolean isAnimationEnd(int ActionId){
		return this.getSprite().isAnimationEnd(ActionId);
	}
	
	/**
	 * A rebuild here always uses scale 1, so a scaleRate given to a constructor is not reapplied
	 * after removeSprite.
	 */
	public SpriteX getSprite(){
		loadSprite(isFromAssets,1);
		return sprite;
	}
	
	/**
	 * After release the shell is still usable, because the next delegating call reloads the
	 * sprite.
	 */
	public void removeSprite(){
		if(sprite!=null){
			sprite.releaseAllAction();
			sprite=null;
		}
	}
	
	public void paint(Graphics g){
		this.getSprite().paint(g);
	}
	
	public void paint(Graphics g,float x,float y){
		this.getSprite().paint(g,x,y);
	}
	
	public void update(){
		this.getSprite().update();
	}
	
	public void enableUpdate(boolean enable){
		this.getSprite().enableUpdate(enable);
	}
	
	public void setFrame(int frm){
		this.getSprite().setFrame(frm);
	}
	
	public void setLoop(boolean loop){
		this.getSprite().setLoop(loop);
	}
	
	public boolean isEnableUpdate(){
		return this.getSprite().isEnableUpdate();
	}
	
	public int getFrame(){
		return this.getSprite().getFrame();
	}
	
	public int getAction(){
		return this.getSprite().getAction();
	}
	
	public int getSequenceLength(){
		return this.getSprite().getSequenceLength();
	}
	
	public void setAction(int act){
		this.getSprite().setAction(act);
	}
	
	/**
	 * Stores whatever SpriteX.clear returns and always returns null, for use as shell =
	 * SpriteXShell.clear(shell); a null argument throws NullPointerException.
	 */
	public static SpriteXShell clear(SpriteXShell spxShell){
		spxShell.sprite=SpriteX.clear(spxShell.sprite);
		return null;
	}
	
	public void setColorFilter(ColorFilter colorFilter){
		this.getSprite().setColorFilter(colorFilter);
	}
	
	public void releaseColorFilter(){
		this.getSprite().releaseColorFilter();
	}
}
