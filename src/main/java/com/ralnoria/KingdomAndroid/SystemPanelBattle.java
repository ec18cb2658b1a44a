/*
 * Runs the five-button system menu shown during a battle, as one shared instance: level info,
 * restart, help, setting and quit. Each button sees every down and up event. The released button's
 * index becomes iChoise and picks the sub-panel or warning. Confirming a warning uses iChoise to
 * restart the battle with its current parameters or leave for level choice. Both paths call exit,
 * which moves the panel back and re-inits the battle state.
 */
package com.ralnoria.KingdomAndroid;

import android.view.MotionEvent;

import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class SystemPanelBattle extends SystemPanel{

	private static SystemPanelBattle instance;
	
	private static final int I_CHOISE_LEVEL_INFO=0;
	private static final int I_CHOISE_RELEVEL=1;
	private static final int I_CHOISE_HELP=2;
	private static final int I_CHOISE_SETTING=3;
	private static final int I_CHOISE_QUIT=4;

	private AGButton[] btSystem;
	private SystemPanelBattle() {
		super(5);
		loadRes();
	}
	
	private void loadRes() {
		if (btSystem==null) {
			btSystem=new AGButton[5];
			for (int i=0;i<btSystem.length;i++) {
				btSystem[i]= new AGButton(ImageManager.createImageFromAssets("bt_system_battle_"+i+".png"));
			}
		}
	}
	
	public static SystemPanel instance() {
		if (instance == null) {
			instance = new SystemPanelBattle();
		}
		return instance;
	}

	@Override
	protected void paintOptions(Graphics g, int y) {
		
		// Buttons are reloaded here in case they are not yet built when painting starts.
		loadRes();
		for (int i=0;i<optionSum;i++) {
			// Buttons share one column at a quarter of the background's width, starting 4% down.
			// Each is half a button height below the last: 80-pixel-tall images step by 40.
			btSystem[i].paint(g, x+(int)(imgBG.getWidth()*0.25), y+(int)(imgBG.getHeight()*0.04)+btSystem[i].getImg().getHeight()*i/2);
		}
		
	}

	@Override
	public void onTouchEventDownNormal(MotionEvent event) {
		// Every button gets the down event so each can track whether the later release lands on
		// itself.
		for (int i=0;i<btSystem.length;i++) {
			btSystem[i].onTouchEventDown(event);
		}
		
	}

	@Override
	public void onTouchEventUpNormal(MotionEvent event) {
		for (int i=0;i<btSystem.length;i++) {
			btSystem[i].onTouchEventUp(event);
			if (btSystem[i].isPressedUp()) {
				// The released button's index is kept because onTouchEventUpBtConfirm uses it to
				// tell which warning was confirmed.
				iChoise=i;
				switch (i) {
				
				case I_CHOISE_LEVEL_INFO:
					initStateLevelInfo();
					break;
					
				case I_CHOISE_HELP:
					initStateHelp();
					break;
					
				case I_CHOISE_RELEVEL:
					initStateWarning(MainCanvas.instance().txtSystem.getString("sys.reLevel"),true,true);
					break;
					
				case I_CHOISE_SETTING:
					state=STATE_SETTING;
					break;
					
				case I_CHOISE_QUIT:
					initStateWarning(MainCanvas.instance().txtSystem.getString("sys.quitBattle"),true,true);
					break;
				}
			}
		}
	}

	@Override
	public void onTouchEventUpBtConfirm() {

		switch (state) {
		
		// warning
		case STATE_WARNING:
			
			switch (iChoise) {
			
			case I_CHOISE_RELEVEL:
				exit();
				setToDefault();
				isOutside=false;
				// Restart re-enters StateBattle with the same para it already holds, so the same
				// level is replayed.
				MainCanvas.instance().nextState(StateBattle.instance(), StateBattle.instance().para);
				break;
				
			case I_CHOISE_QUIT:
				// The endless-mode medal is judged before exit re-inits the battle and play moves
				// to level choice.
				StateBattle.instance().judgeMedalWhenEndlessOut();
				exit();
				setToDefault();
				isOutside=false;
				MainCanvas.instance().nextState(StateChooseLevel.instance(), null);
				break;
			}
			break;
		}
		
	}

	@Override
	protected void exit() {
		SystemPanelBattle.instance().moveBack();
		// Closing the panel also calls initStateBattle(false) on the battle.
		StateBattle.instance().initStateBattle(false);
	}
	
	protected void clearRes() {
		super.clearRes();
		
	}

}
