/*
 * Plays one scripted roll, chosen by an ID passed to init, and then moves on to StateChooseLevel.
 * init builds the roll and the skip button and starts the background music. start lets tick
 * advance the roll. The state leaves when the roll reports it is done or when the skip button is
 * released, and clear stops the music and drops the roll. paint draws the background, then the
 * sprite, then the text, then the skip button.
 */
package com.ralnoria.KingdomAndroid;

import android.view.MotionEvent;

import com.ralnoria.android.engine.AGRoll;
import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.engine.AGTalk;
import com.ralnoria.android.util.AGAudioManager;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

import java.util.Map;
import java.util.Vector;

public class StateRoll extends AGState
{
	/**
	 * Created lazily by instance() on first use and shared by every caller after that.
	 */
	private static StateRoll instance = null;
    /**
     * Set to false in init and to true in start, so tick does not advance the roll between those
     * two calls.
     */
    private boolean isStarted;
    /**
     * Null whenever no music is loaded; stopMusic closes it and sets it back to null, so the next
     * startMusic builds a new player.
     */
    AGAudioManager auBGM;

	private AGRoll roll;

	/**
	 * Built only on the first init and kept for later inits, while the roll is rebuilt on each
	 * init.
	 */
	private AGButton skip;
	
	public static StateRoll instance()
	{
		if( null == instance )
		{
			instance = new StateRoll();
		}
		
		return instance;
	}

	
	////////////////////////////////////////////////////////////////
	//
	// methods occur in State cycle
	//
	////////////////////////////////////////////////////////////////
	@Override public void clear()
	{
		stopMusic();
		
		// roll
		roll.clear();
		roll = null;
	}

	@Override public void startMusic()
	{
		if( !gameMIDlet.isPause )
		{
			// Reuses the existing player if startMusic is called again before stopMusic.
			if( null == auBGM )
			{
				auBGM = new AGAudioManager( R.raw.choose_level, true );
			}
			
			if( MainCanvas.instance().isMusicOn )
			{
				auBGM.play();
			}
		}
		
		super.startMusic();

	}

	@Override public void stopMusic()
	{
		if( null != auBGM )
		{
			auBGM.close();
			auBGM = null;
		}
		
		super.stopMusic();
	}
	
    @Override public void init( Map<Object, Object> mapInitParas )
    {
		// The "vectorParas" entry must be a Vector whose first element is an Integer roll ID, or
		// the casts below throw.
		Vector<?> v = (Vector<?>) mapInitParas.get( "vectorParas" );
		
		isStarted = false;
		
		int ID = (Integer) v.elementAt( 0 );

		roll = new AGRoll(
				ID,
				4000,
				MainCanvas.instance().txtSystem,
				true,	// enableKeyPress
				true,	// isSpx
				true	// isFromAssets
				);
		
		roll.setBGAndTxtColor(0xDAC9B3, 0x492C12);
		roll.exportColors();

		if( null == skip )
		{
			skip = new AGButton( ImageManager.createImageFromAssets( "skip.png" ) );
		}
		
		startMusic();
    }

	private void nextState()
	{
		// StateChooseLevel receives a one-element vector holding 31.
		Vector<Integer> v = new Vector<Integer>( 1 );
		v.addElement( new Integer( 31 ) );

		MainCanvas.instance().nextState( StateChooseLevel.instance(), v );

		AGTalk.instance().clear( true );
	}

    /**
     * The clip is reset to the full canvas before each layer, so no layer inherits a clip set by
     * the layer painted before it.
     */
    @Override public void paint( Graphics g )
    {
    	// back ground
		g.setClip( 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT );
		roll.paintBack( g, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT );
		

		//paint spx
		g.setClip( 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT );
		int spxX = CONST.CANVAS_WIDTH / 2;
		int spxY = CONST.CANVAS_HEIGHT / 3;
		roll.paintSpx( g, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT, spxX, spxY );
		
		// paint txt
		g.setClip( 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT );
		
		// The text size scales with the horizontal rate, so a rate of 1.5 gives 30.
		final int TXT_SIZE = (int) ( 20 * AGResources.instance().scaleHorizonRate );
		final int MARGIN = 6;

		int txtY = CONST.CANVAS_HEIGHT * 3 / 4;
		 roll.paintTxt( 
				g, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT, 
				TXT_SIZE, MARGIN, txtY );
		 
		// skip
		g.setClip( 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT );
		// Anchors the button to the bottom-right corner by subtracting its image width and its
		// height from the canvas size.
		skip.paint( g, CONST.CANVAS_WIDTH - skip.getImg().getWidth(), CONST.CANVAS_HEIGHT - skip.height );
		
    }

    public void pointerProc( int x, int y )
    {

    	
    }


    @Override public void start()
    {
    	isStarted = true;
    }

    @Override public void tick()
    {
    	if( isStarted ) 
    	{
    		roll.tick();
    		if( roll.rollDone )
    		{
    			nextState();
    		}
    	}
    }

    @Override
    public boolean onTouchEventUp( MotionEvent event )
    {
    	// skip
		skip.onTouchEventUp( event );
		// Switches state on release, and the event still goes on to the superclass handler.
		if( skip.isPressedUp() )
		{
			nextState();
		}
		
    	return super.onTouchEventUp( event );
    }

    
}
