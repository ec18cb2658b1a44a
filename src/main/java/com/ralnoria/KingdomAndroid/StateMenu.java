/*
 * Runs the title and main menu: an integer state picks what paint draws and how touches, confirm,
 * cancel and the back key are handled. init always starts in STATE_IN with a continue prompt, and
 * the first touch release moves to STATE_MAIN, where seven image buttons lead to a new game, the
 * level chooser, more games, options, help, about or quit. Help, about, options and the overwrite
 * warning are drawn and handled by SystemPanelBasement, and menu music plays through one
 * AGAudioManager that startMusic creates and stopMusic closes.
 */
package com.ralnoria.KingdomAndroid;

import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import cn.emagsoftware.gamebilling.api.GameInterface;
import cn.emagsoftware.gamebilling.view.OpeningAnimation;

import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.AGAudioManager;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

import java.util.Map;
import java.util.Vector;

public class StateMenu extends AGState{
	private static StateMenu instance;
		
	
	public static final int STATE_IN = 0;
	public static final int STATE_MAIN = 1;
	public static final int STATE_OPTION = 2;	
	public static final int STATE_HELP = 3;	
	public static final int STATE_NO_DATA = 4;
	public static final int STATE_HAVE_DATA = 5;
	public static final int STATE_SOUND = 6;
	public static final int STATE_ABOUT = 8;
	/**
	 * Current screen, one of the STATE_ constants; paint and the touch handlers switch on it.
	 */
	public int state;
	private ImageManager imgBG,imgContinue;
	
	//MAIN 排列	
	private static final int I_CHOISE_NEW = 0;
	private static final int I_CHOISE_LOAD = 1;
	private static final int I_CHOISE_MOREGAME = 2;
	private static final int I_CHOISE_OPTION = 3;
	private static final int I_CHOISE_HELP = 4;
	private static final int I_CHOISE_ABOUT = 5;
	private static final int I_CHOISE_QUIT = 6;

	private static final int MENU_SUM = 7;
	/**
	 * Created once and kept across clear, one button per menu entry, indexed by the I_CHOISE_
	 * constants.
	 */
	private AGButton[] buttonMenus;
	private int iSelectMenu;
	private int iBottomY;
	private int I_MENU_TOP_Y;
	
	private static final byte STATE_QUIT_CONFIRM = 0;
	private static final byte STATE_QUIT_ADV = 1;
	private static ImageManager[] quitIcon;
	private static byte stateQuit;

	int helpLines = 0;
	int aboutLines = 0;
	public int txtHight = 0;
	
	private StateMenu(){}	
		
	public static StateMenu instance(){
		if(instance==null){
			instance = new StateMenu();
		}
		return instance;
	}

	private void initRank1() {		
		if(buttonMenus==null){
			buttonMenus = new AGButton[MENU_SUM];
			for(int i = 0; i < MENU_SUM; i++){
				buttonMenus[i] = new AGButton(ImageManager.createImageFromAssets("menu_menu_tag_"+i+".png"));
			}
		}
		// Places the top of the stack so MENU_SUM rows of half the first image's height end at the
		// canvas bottom; with an 800 pixel canvas and 100 pixel images this is 800 - 50*7 = 450.
		iBottomY = CONST.CANVAS_HEIGHT - buttonMenus[0].getImg().getHeight()/2*buttonMenus.length;
	}
	
	public void init(Map<Object,Object> mapInitParas){
		if(isFirstIn==true) {
			
			// Data and resources load only on the first entry; later entries just reload the two
			// background images.
			MainCanvas.instance().initData();
			MainCanvas.instance().loadSystemData();
			MainCanvas.instance().loadRes();
		}
		
		imgBG = ImageManager.createImageFromAssets("bg_menu.jpg");		
		imgContinue = ImageManager.createImageFromAssets("menu_continue.png");
		iSelectMenu = I_CHOISE_NEW;
		I_MENU_TOP_Y = 196;
		initRank1();
		
		if(isFirstIn==true){
			state = STATE_IN;
			isFirstIn = false;
			// The opening animation's music choice holds on the first entry; after that the
			// player's setting does.
			MainCanvas.isMusicOn = OpeningAnimation.sIsMusicOn;
		}else{
			
			state = STATE_IN;
		}
		if(MainCanvas.isMusicOn ){
			startMusic();
		}
	}
	private void openAllFunctions(){
	}
	/**
	 * Set false after the first init so the loading step and the music-choice sync run once.
	 */
	public boolean isFirstIn = true;
	AGAudioManager auBGM;
	public void startMusic(){
		// No music starts while the game is paused; the player is created once and reused until
		// stopMusic closes it.
		if(!gameMIDlet.isPause){
			if (auBGM == null) {
				auBGM = new AGAudioManager(R.raw.menu, true);
			}
			if(MainCanvas.isMusicOn){
				auBGM.play();
			}
		}
		super.startMusic();
	}
	public void stopMusic(){
		if (auBGM != null) {
			Log.e("refresh", "menu stop music");
			auBGM.close();
			// Nulled after close so the next startMusic builds a fresh player.
			auBGM = null;
		}
		super.stopMusic();
	}
	public void paint(Graphics g) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.drawImage(imgBG, 0, 0);
		// STATE_NO_DATA and STATE_HAVE_DATA reuse the main-menu drawing, with the overwrite
		// warning drawn on top in STATE_HAVE_DATA.
		switch (state) {
		case STATE_IN:
			paintIn(g);	
			break;
		case STATE_MAIN:
			paintMain(g);
			break;
		case STATE_OPTION:
			paintOption(g);
			break;
		case STATE_HELP:
			paintHelp(g);
			break;
		case STATE_NO_DATA:
			paintMain(g);
			break;
		case STATE_HAVE_DATA:
			paintMain(g);
			SystemPanelBasement.instance().paintWarning(g);
			break;
		case STATE_SOUND:
			paintSound(g);
			break;
		case STATE_ABOUT:
			paintAbout(g);
			break;
		}
	}
	private void paintSound(Graphics g){
		MainCanvas.instance().paintBtConfirm(g);
		MainCanvas.instance().paintBtCancel(g);
	}
	private void paintHelp(Graphics g) {
		SystemPanelBasement.instance().paintHelp(g);
	}
	private void paintAbout(Graphics g) {
		SystemPanelBasement.instance().paintAbout(g);
	}
	private void paintOption(Graphics g) {
		SystemPanelBasement.instance().paintSetting(g);
	}
	private void paintIn(Graphics g){
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		imgContinue.paint(g, CONST.CANVAS_WIDTH/2, CONST.CANVAS_HEIGHT-1, Graphics.BOTTOM|Graphics.HCENTER);
	}
	private void paintRule(Graphics g){
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(0);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		MainCanvas.instance().paintRules(g);
		MainCanvas.instance().paintBtCancel(g);
	}
	private void paintMain(Graphics g){
		paintMainRank1(g);
	}
	
	
		
	
	private void paintMainRank1(Graphics g){
		g.setClip(0,0,CONST.CANVAS_WIDTH,CONST.CANVAS_HEIGHT);
		for(int i = 0; i < MENU_SUM; i++){
			// Each button is centered horizontally and stacked downward from iBottomY by its own
			// height.
			buttonMenus[i].paint(g, CONST.CANVAS_WIDTH/2-buttonMenus[i].getImg().getWidth()/2, iBottomY+i*buttonMenus[i].height);
		}
	}
	

	public void tick() {
		tickRank1();
	}
	
	private void tickRank1(){
		
	}
	
	private void startNewGame(){
		MainCanvas.instance().initNewGame();
		Vector para = new Vector();
		// StateRoll receives a Vector holding the single Integer 0.
		para.addElement(new Integer(0));
		MainCanvas.instance().nextState(StateRoll.instance(), para);
	}

	
	public void clear() {
		// buttonMenus is not released, so the next init reuses it and only recomputes iBottomY.
		imgBG = ImageManager.clear(imgBG);
		imgContinue = ImageManager.clear(imgContinue);
		stopMusic();
	}

	public void start() {
	}
	public boolean onTouchEventDown(MotionEvent event) {
		switch (state) {
		case STATE_IN:
			AGMath.isPointInRect((int)event.getX(), (int)event.getY(), 0, 0, CONST.CANVAS_HEIGHT, CONST.CANVAS_HEIGHT);
			break;
		case STATE_MAIN:
			for(int i = 0; i < MENU_SUM; i++){
				// Every button gets the press so it can track its own state for the isPressedUp
				// check on release.
				buttonMenus[i].onTouchEventDown(event);
			}
			break;
		case STATE_OPTION:
			SystemPanelBasement.instance().onTouchEventDownOption(event);
			break;
		case STATE_HAVE_DATA:
			MainCanvas.instance().btCancel.onTouchEventDown(event);
			MainCanvas.instance().btConfirm.onTouchEventDown(event);
			break;
		}
		
		return true;
		
	}
	public boolean onTouchEventUp(MotionEvent event) {
		switch (state) {
		case STATE_IN:
			// Any release on the continue screen opens the main menu.
			state = STATE_MAIN;
			break;
		case STATE_MAIN:
			// Only the main-menu buttons act here; confirm and cancel belong to the warning below.
			onTouchEventUpMain(event);
			break;
		case STATE_HAVE_DATA:
			MainCanvas.instance().btCancel.onTouchEventUp(event);
			MainCanvas.instance().btConfirm.onTouchEventUp(event);
			// Cancel returns to the menu; confirm stops the music and starts a new game, as when
			// no save exists.
			if(MainCanvas.instance().btCancel.isPressedUp()){
				state = STATE_MAIN;
			}
			if(MainCanvas.instance().btConfirm.isPressedUp()){
				stopMusic();
				startNewGame();
			}
			break;
		case STATE_OPTION:
			SystemPanelBasement.instance().onTouchEventUpOption(event);
			break;
		}
		return true;
		
	}
	public boolean onBtConfirmPressedUp() {
		switch (state) {
		case STATE_OPTION:
			// Confirm in options is passed to SystemPanelBattle with index 0, and the menu stays
			// in options.
			state = STATE_OPTION;
			SystemPanelBattle.instance().onBtConfirmPressedUp((byte)0);
			break;
		}
		return super.onBtConfirmPressedUp();
		
	}
	public boolean onBtCancelPressedUp() {
		switch (state) {
		case STATE_ABOUT:
		case STATE_HELP:
			// Cancel on help or about is passed to SystemPanelBattle with index 0 before the base
			// handler runs.
			SystemPanelBattle.instance().onBtCancelPressedUp((byte)0);
			break;
		}
		return super.onBtCancelPressedUp();
		
	}
	private void onTouchEventUpMain(MotionEvent event){
		for(int i = 0; i < MENU_SUM; i++){
			buttonMenus[i].onTouchEventUp(event);
			if(buttonMenus[i].isPressedUp()){
				switch (i) {
				case I_CHOISE_NEW:
					// A save counts as present when nextEpisode or nextLevel is above zero; then
					// the warning is shown instead and this break leaves the switch without
					// starting the game.
					if(MainCanvas.instance().nextEpisode>0 || MainCanvas.instance().nextLevel>0){
							SystemPanelBasement.instance().initStateWarning("新建游戏会删除已有存档，是否继续？", true, true);
							state = STATE_HAVE_DATA;
							break;
					}
					stopMusic();
					startNewGame();
					break;
				case I_CHOISE_LOAD:
					if(MainCanvas.instance().nextEpisode>0 || MainCanvas.instance().nextLevel>0){
						// Loading opens the level chooser with no parameters; without a save a
						// short toast appears and the menu stays.
						MainCanvas.instance().nextState(StateChooseLevel.instance(), null);
					}else{
						Toast.makeText(MainCanvas.instance().context,
		                "没有存档", Toast.LENGTH_SHORT).show();
					}
					break;
				case I_CHOISE_MOREGAME:
					GameInterface.viewMoreGames(MainCanvas.instance().context);
					break;
				case I_CHOISE_OPTION:
					state = STATE_OPTION;
					break;
				case I_CHOISE_HELP:
					state = STATE_HELP;
					SystemPanelBasement.instance().initStateHelp();
					break;
				case I_CHOISE_ABOUT:
					state = STATE_ABOUT;
					SystemPanelBasement.instance().initStateAbout();
					break;
				case I_CHOISE_QUIT:
					// Quit goes through the activity's handler as message 1, the same message the
					// back key sends from the main menu.
					gameMIDlet.instance().handler.sendEmptyMessage(1);
					break;
				}
			}
		}
	}
	public boolean onKeyDownBack() {
		// Back from the main menu asks to quit; from any other screen it returns to the main menu.
		if(state == STATE_MAIN){
			gameMIDlet.instance().handler.sendEmptyMessage(1);
		}
		else
			state = STATE_MAIN;
		return super.onKeyDownBack();
	}
	public boolean onKeyDownHome() {
		// Music is stopped when Home is pressed; startMusic also skips playback while the game is
		// paused.
		stopMusic();
		return super.onKeyDownHome();
	}
}
