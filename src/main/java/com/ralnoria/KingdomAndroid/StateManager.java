/*
 * Drives the transition screen shown while the game moves from one state to the next: a close
 * phase where black vertical stripes grow over COVER_TIME ms, a loading phase, a load-done phase
 * that waits for a tap, and an open phase where the stripes shrink again. The timed tick methods
 * return true once their phase is over, and the paint methods read the shared coverSquareWidth,
 * loadingLight and story scroll fields that the ticks set. init must run before a transition,
 * because it resets the timers and, in story mode, sets up the quest list, the story text layout
 * and manual advance; clear undoes story mode.
 */
package com.ralnoria.KingdomAndroid;

import android.view.MotionEvent;

import com.ralnoria.android.engine.AGStateManager;
import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.AGVector2;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.util.Map;
import java.util.Vector;

public class StateManager extends AGStateManager {

	private static StateManager instance;
	/**
	 * Zero means the phase has not started; tickClose and tickOpen stamp the current time on their
	 * first call, and init resets both so the next transition is timed afresh.
	 */
	private long openStartTime,closeStartTime;
	/**
	 * Width in pixels of each stripe's filled part, from 0 to COVER_SQUARE_SIZE; tickClose grows
	 * it and tickOpen shrinks it.
	 */
	private byte coverSquareWidth;	

	private final static long COVER_TIME = 800;
	private final static byte COVER_SQUARE_SIZE = 8;
	private ImageManager imgLoading,imgButtonDone,imgMentor;
	private int loadingLight;
	
	private int iLevel,iEpisode;
	private boolean isStoryMode;
	
	private boolean isStoryTxtAutoRoll;
	private boolean isUping,isDowning;
	private String storyTxt ;
	/**
	 * Scroll position of the story text: paintBack draws the text iStoryTxtY - UI_LOADING_TXT_Y
	 * pixels below the top of its box, so it starts at offset 0 and decreases as the text rolls
	 * up.
	 */
	private int iStoryTxtY;
	private int iStoryTxtLines;
	private long lastRollTime;
	private long autoRollInterval = 200;
	private int fontSize = 16;
	private StateManager(){
		setIsUseAGGAD(false, true);
	}

	public static StateManager instance(){
		if(instance==null){
			instance = new StateManager();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public void init(Map<Object,Object> paras){		
		// Expects a three-element Vector under "vectorParas": a Boolean story flag, then Integer
		// episode and Integer level; with any other size isStoryMode keeps its previous value,
		// which clear resets to false.
		Vector para = (Vector)paras.get("vectorParas");
		if(para!=null){
			if(para.size()==3){
				isStoryMode = ((Boolean)para.elementAt(0)).booleanValue();
				if(isStoryMode == true){
					iEpisode=((Integer)para.elementAt(1)).intValue();
					iLevel=((Integer)para.elementAt(2)).intValue();	
					StateBattle.instance().initQuests(iEpisode, iLevel);
				}
			}
		}
		closeStartTime=0;
		openStartTime=0;
		coverSquareWidth=0;
		loadingLight=0;
		if(imgLoading==null){
			imgLoading = ImageManager.createImageFromAssets("button_loading.png");
			
		}
		if(imgButtonDone==null){
			imgButtonDone = ImageManager.createImageFromAssets("button_loading_done.png");
		}
		if(isStoryMode==true){
			// Places the story text box below the title line and one line per quest, as paintBack
			// lays them out; with a text height of 20 and two quests this gives 20 + 20*3 + 3 =
			// 83.
			CONST.UI_LOADING_TXT_Y=20+MainCanvas.instance().g.getTxtHeight()*(StateBattle.instance().vectorQuests.size()+1)+3;
			CONST.UI_LOADING_TXT_H=CONST.CANVAS_HEIGHT-131-CONST.UI_LOADING_TXT_Y;
			iStoryTxtY=CONST.UI_LOADING_TXT_Y;	
			// The story text key is built from episode and level, for example e1.l2.txt for
			// episode 1, level 2.
			storyTxt = MainCanvas.instance().txtSystem.getString("e"+iEpisode+".l"+iLevel+".txt");
			if(storyTxt!=null){
				iStoryTxtLines=Utils.getTextPaintHeight(MainCanvas.instance().g, storyTxt.toCharArray(), fontSize, 0, CONST.CANVAS_WIDTH-2*CONST.UI_LOADING_TXT_X);
			}
			isStoryTxtAutoRoll = true;
			// Paired with setAutoNext in clear; in story mode onTouchEventUp advances with
			// openNext when the load-done screen is tapped.
			setManualNext();
		}
		initIsLoadImg();
	}
	private void initIsLoadImg(){
		if(imgMentor==null){
			imgMentor = ImageManager.createImageFromAssets("head_mentor.png");
		}
	}
	public void notifyMainCanvas() {
		MainCanvas.instance().currentState = nextState;
	}

	public void paintClose(Graphics g) {
		paintCover(g);
	}

	public void paintLoading(Graphics g) {
		paintBack(g);
		if(isStoryMode==true && imgLoading!=null){
			int imgWidth = imgLoading.getImage().getWidth();	
			int iW = imgWidth / 2;
			// The image holds two frames side by side, each iW wide; the row is centered using iW
			// times the button count plus five gaps.
			int iPaintX = CONST.CANVAS_WIDTH/2-(CONST.UI_LOADING_BUTTON_SUM*iW+5*CONST.UI_LOADING_BUTTON_INTERVAL)/2;
			for(int i=0;i<CONST.UI_LOADING_BUTTON_SUM;i++){
				// Clipping to one frame-sized cell and shifting the image left by iW for the lit
				// cell shows its second frame, while the other cells show the first.
				g.setClip((iW+CONST.UI_LOADING_BUTTON_INTERVAL)*i+iPaintX, CONST.CANVAS_HEIGHT-50, iW, iW);
				int motoX = 0;
				if(loadingLight==i){
					motoX = -iW;	
				}
				try {
					imgLoading.paint(g, (iW+CONST.UI_LOADING_BUTTON_INTERVAL)*i+iPaintX+motoX, CONST.CANVAS_HEIGHT-50, 0);
				} catch (Exception e) {
					System.out.println("loading paint error");
				}
			}
		}
	}

	public void paintLoadDone(Graphics g) {
		paintBack(g);
		g.setClip(0,0,CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		if(imgButtonDone!=null){
			imgButtonDone.paint(g, CONST.CANVAS_WIDTH/2, CONST.CANVAS_HEIGHT-70, Graphics.TOP|Graphics.HCENTER);
		}
	}
	private void paintBack(Graphics g){
		g.setClip(0,0,CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(0xffffffff);
		g.fillRect(0,0,CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		if(isStoryMode==true){
			if(MainCanvas.instance().imgFullScreenBack!=null){
				MainCanvas.instance().imgFullScreenBack.paint(g, 0, 0, 0);														
			}
			if(imgMentor!=null){
				imgMentor.paint(g, CONST.CANVAS_WIDTH-7, CONST.CANVAS_HEIGHT-7, Graphics.BOTTOM|Graphics.RIGHT);
			}
			int pY = 20;
			int titleSize = 20;
			Utils.paintParagraph(g, MainCanvas.instance().txtSystem.getString("levelQuest"),titleSize, AGResources.instance().scaleHorizonRate*30, pY, CONST.TXT_COLOR_BROWN);
			pY+=g.getTxtHeight();
			Vector vectorQuest = StateBattle.instance().vectorQuests;				
			for(int i=0;i<vectorQuest.size();i++){
				Quest quest = (Quest)vectorQuest.elementAt(i);
				quest.paintInfo(g, CONST.CHAR_WIDTH+20, pY, false);
				pY+=g.getTxtHeight();
			}
			pY+=6;
			g.setClip(0,0,CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			g.setColor(0xff492c12);
			g.drawLine(15, pY, CONST.CANVAS_WIDTH-15, pY);
			pY+=6;
			if(storyTxt!=null){
				Utils.paintParagraphCharArrayType(g, storyTxt.toCharArray(),  fontSize, 0,
						CONST.CANVAS_WIDTH-2*CONST.UI_LOADING_TXT_X, CONST.UI_LOADING_TXT_X, pY+iStoryTxtY-CONST.UI_LOADING_TXT_Y,
						0, CONST.UI_LOADING_TXT_X, pY, CONST.CANVAS_WIDTH-2*CONST.UI_LOADING_TXT_X, CONST.UI_LOADING_TXT_H,
						CONST.TXT_COLOR_BROWN,true,false,0);
				
			}
		}
		else{
			g.setClip(0,0,CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			paintAD(g, new AGVector2(CONST.CANVAS_WIDTH/2,CONST.CANVAS_HEIGHT/2), Graphics.HCENTER|Graphics.VCENTER);
		}
	}
	public void paintOpen(Graphics g) {
		paintCover(g);
	}
	private void paintCover(Graphics g){		
		g.setClip(0,0,CONST.CANVAS_WIDTH,CONST.CANVAS_HEIGHT);
		g.setColor(0);
		// Odd stripes fill from their left edge and even stripes from their right edge. At width
		// 4, the stripe at x 0 fills 4..8 and the one at x 8 fills 8..12; at width 8 the screen is
		// fully black.
		for(int i = 0; i < CONST.CANVAS_WIDTH; i += COVER_SQUARE_SIZE){
			if((i/COVER_SQUARE_SIZE)%2 == 1)
				g.fillRect(i, 0, coverSquareWidth, CONST.CANVAS_HEIGHT);
			else
				g.fillRect(COVER_SQUARE_SIZE-coverSquareWidth+i, 0, coverSquareWidth, CONST.CANVAS_HEIGHT);
		}
	}

	public boolean tickClose() {
		if(closeStartTime==0){
			closeStartTime=System.currentTimeMillis();
		}
		
		boolean bResult;
		long passTime=System.currentTimeMillis()-closeStartTime;
		if(passTime>=COVER_TIME){			
			bResult=true;
		}
		else{			
			// Width grows linearly with elapsed time: at 400 ms of 800 it is 8*400/800 = 4.
			coverSquareWidth = (byte)(COVER_SQUARE_SIZE*passTime/COVER_TIME);
			bResult=false;
		}
		return bResult;
	}

	public void tickLoading() {
		// Cycles the lit loading cell through 0..5, one step per tick.
		loadingLight++;
		if(loadingLight>5){
			loadingLight=0;
		}
		tickStoryTxtRoll();
	}
	private void tickStoryTxtRoll(){
		// Only text taller than the viewport scrolls: iStoryTxtLines counts lines. With storyTxt null
		// the count stays at its previous value.
		int lineHeight = MainCanvas.instance().g.getTxtHeight();
		if(iStoryTxtLines*lineHeight>CONST.UI_LOADING_TXT_H){
			// Auto-roll moves one pixel per autoRollInterval ms and stops at the lower bound,
			// which is computed from iStoryTxtLines times the text line height.
			if(isStoryTxtAutoRoll==true && iStoryTxtY>CONST.UI_LOADING_TXT_Y-(iStoryTxtLines-1)*(lineHeight)
					&& System.currentTimeMillis()-lastRollTime>=autoRollInterval){
				iStoryTxtY-=1;
				lastRollTime=System.currentTimeMillis();
			}
			if(isUping==true && iStoryTxtY<=CONST.UI_LOADING_TXT_Y+4){
				iStoryTxtY+=4;
				if(iStoryTxtY>CONST.UI_LOADING_TXT_Y+4){
					iStoryTxtY=CONST.UI_LOADING_TXT_Y+4;
				}
			}
			if(isDowning==true &&iStoryTxtY>CONST.UI_LOADING_TXT_Y-(iStoryTxtLines-1)*(lineHeight)){
				iStoryTxtY-=4;
				if(iStoryTxtY<CONST.UI_LOADING_TXT_Y-(iStoryTxtLines-1)*(lineHeight)){
					iStoryTxtY=CONST.UI_LOADING_TXT_Y-(iStoryTxtLines-1)*(lineHeight);
				}
			}
		}
	}
	public boolean tickLoadDone() {
		tickStoryTxtRoll();
		return false;
	}

	public boolean tickOpen() {
		if(openStartTime==0){
			openStartTime=System.currentTimeMillis();
		}
		
		boolean bResult;
		long passTime=System.currentTimeMillis()-openStartTime;
		if(passTime>=COVER_TIME){
			bResult=true;
		}
		else{
			// Mirror of tickClose: at 200 ms the width is 8*600/800 = 6, falling toward 0 as the
			// open phase ends.
			coverSquareWidth = (byte)(COVER_SQUARE_SIZE*(COVER_TIME-passTime)/COVER_TIME);
			bResult=false;
		}
		return bResult;
	}

	public void start() {
	}
	public boolean onTouchEventUp(MotionEvent event){
		// loading finished, waiting for the player to continue
		if(state==STATE_LOAD_DONE){
			// In story mode any tap advances; otherwise the tap advances only when
			// onTouchEventUpAD returns false.
			if(isStoryMode==true||onTouchEventUpAD(event)==false){
				openNext();
				nextState.start();
			}
		}
		return super.onTouchEventUp(event);
	}
	public void clear() {
		super.clear();
		// Images are released and nulled here; init and initIsLoadImg reload each one only when it
		// is null.
		if(imgLoading!=null){
			imgLoading = ImageManager.clear(imgLoading);
		}
		if(imgMentor!=null){
			imgMentor = ImageManager.clear(imgMentor);
		}
		if(imgButtonDone!=null){
			imgButtonDone = ImageManager.clear(imgButtonDone);
		}
		isStoryMode = false;
		iEpisode=0;
		iLevel=0;
		setAutoNext();
	}
}
