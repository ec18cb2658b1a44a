/*
 * Shows each splash logo centred on a white screen for a fixed time and then switches to StateMenu
 * with no parameters. tick keeps the timer and advances the logo index, and paint draws whichever
 * logo the index points at. Touch events return false without reaching the base class.
 */
package com.ralnoria.KingdomAndroid;

import android.view.MotionEvent;

import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

import java.util.Map;
import java.util.Vector;

///////////////////////////////////////////////////
//
// the splash state of the game
//
///////////////////////////////////////////////////
public class StateSplash extends AGState
{
	public static final String PARA_RES = "res";

	private static StateSplash instance;
 
	/**
	 * Time in milliseconds that each logo stays on screen.
	 */
	private static final int SPLASH_PER_LOGO_TIME = 2000;
	private Vector<ImageManager> splashImages;
    /**
     * Index into splashImages of the logo being shown.
     */
    private int splashPLogo;
    /**
     * A value of 0 means timing has not begun, so the first tick sets it, not init.
     */
    private long splashCntTime;
	
	private StateSplash(){}
	
	public static StateSplash instance()
	{
		if(null == StateSplash.instance)
		{
			StateSplash.instance = new StateSplash();
		}
	
		return StateSplash.instance;
	}
	
	@Override
	public void clear()
	{
		
	}
	
	@Override
	public void init( Map<Object, Object> paras )
	{
		splashImages = new Vector<ImageManager>();		
        splashImages.add( ImageManager.createImageFromAssets("logo.png") );
        
        // Resetting both values lets a second init replay the splash from the first logo.
        splashPLogo = 0;
        splashCntTime = 0;
	}
	
	@Override
	public void paint( Graphics g )
	{
		g.setColor( 0xffffff );
		g.fillRect( 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT  );
		
		if( splashImages.size() > 0 )
		{
			// Guards paint against an index past the end of the list.
			if( splashPLogo < splashImages.size() )
			{
				ImageManager img = splashImages.elementAt( splashPLogo );
				g.drawImage( 
						img,
						CONST.CANVAS_WIDTH / 2 - img.getWidth() / 2, 
						CONST.CANVAS_HEIGHT / 2- img.getHeight() / 2 );
			}
		}
	}
	
	
	@Override
	public void start()
	{
		
	}
	
	@Override
	public void tick()
	{
		if( 0 == splashCntTime )
		{
			splashCntTime  = System.currentTimeMillis();
		}
		
		long timeNow = System.currentTimeMillis();
		
		if( timeNow - splashCntTime >= SPLASH_PER_LOGO_TIME )
		{
			splashPLogo++;
			
			splashCntTime = System.currentTimeMillis();
			
			// With one logo, after 2000 ms the index becomes 1 and equals the size, so it is
			// stepped back to 0. This keeps the last logo painted while the state switches to
			// StateMenu.
			if( splashImages.size() <= splashPLogo )
			{
				splashPLogo--;
				MainCanvas.instance().nextState( StateMenu.instance(), null );
			}
		}
	}
	
	/**
	 * Returns false without calling super, so touches during the splash go no further.
	 */
	@Override
	public boolean onTouchEventDown( MotionEvent event )
	{		
		return false;
	}
	
	@Override
	public boolean onTouchEventUp( MotionEvent event )
	{	
		return false;
	}
}
