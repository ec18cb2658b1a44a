/*
 * Runs the four-option system menu (save, help, setting, quit) shown on the level-choice screen,
 * as one shared instance. A release in the normal state acts on iChoise: save writes data and
 * opens a notice, setting and help switch panels, and quit opens a confirm warning. Confirming the
 * save notice returns to the menu list. Confirming the quit warning saves, closes the panel and
 * goes to StateMenu. exit moves the panel back and puts StateChooseLevel back into its normal
 * state.
 */
package com.ralnoria.KingdomAndroid;

import android.view.MotionEvent;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class SystemPanelBasement extends SystemPanel{

	private static SystemPanelBasement instance;

	private ImageManager imgOption;
	
	private static final int I_CHOISE_SAVE=0;
	private static final int I_CHOISE_HELP=1;
	private static final int I_CHOISE_SETTING=2;
	private static final int I_CHOISE_QUIT=3;
	
	private SystemPanelBasement() {
		super(4);
		loadRes();
	}
	
	private void loadRes() {
		if (imgOption==null) {
			// One image holds all option labels: each row is one option, and a second column 61
			// pixels to the right holds the highlighted frames.
			imgOption=ImageManager.createImageFromAssets("system_option_basement.png");
		}
	}

	public static SystemPanel instance() {
		if (instance == null) {
			instance = new SystemPanelBasement();
		}
		return instance;
	}

	@Override
	protected void paintOptions(Graphics g, int y) {
		int[] ox=CONST.UI_SYSTEM_CHOISE_OFFSET_X_4;
		// clearRes nulls imgOption, so it is reloaded here before drawing rather than only in the
		// constructor.
		loadRes();
		for (int i=0;i<optionSum;i++) {
			// Options sit 15 pixels apart, centred on y. With optionSum 4, i=2 gives a clip top of
			// y-30+30=y, 61x16 in size.
			g.setClip(x+ox[i]-30, y-optionSum*15/2+i*15, 61.0f, 16.0f);
			// Shifting the image up by i*16 brings row i into the clip. For i=2 the image is drawn
			// at y-32, so sheet rows 32..47 show. The selected option is also shifted 61 left to
			// show its highlighted frame.
			imgOption.paint(g,x+ox[i]-30-(iChoise==i?61:0),y-optionSum*15/2+i*15-i*16,0);
		}
	}

	@Override
	protected void exit() {
		SystemPanelBasement.instance().moveBack();
		StateChooseLevel.instance().state = StateChooseLevel.STATE_NORMAL;
	}
	
	
	protected void clearRes() {
		super.clearRes();
		imgOption=ImageManager.clear(imgOption);
	}

	@Override
	protected void onTouchEventDownNormal(MotionEvent event) {
	}

	@Override
	protected void onTouchEventUpBtConfirm() {
		switch (state) {
		
		// warning
		case STATE_WARNING:
			
			switch (iChoise) {
			
			case I_CHOISE_SAVE:
				// Confirming the notice that followed a save only returns to the option list.
				state=STATE_NORMAL;
				break;
				
			case I_CHOISE_QUIT:
				// On quit, data is saved before the panel closes, its state is reset and control
				// moves to the main menu.
				MainCanvas.instance().saveSystemData();
				exit();
				setToDefault();
				isOutside=false;
				MainCanvas.instance().nextState(StateMenu.instance(), null);
				break;
			}
			break;
		}
		
	}

	@Override
	protected void onTouchEventUpNormal(MotionEvent event) {
		
		switch (state) {
		
		case STATE_NORMAL:
			switch (iChoise) {
			
			case I_CHOISE_SAVE:
				MainCanvas.instance().saveSystemData();
				initStateWarning(MainCanvas.instance().txtSystem.getString("sys.save"), true,false);
				break;
				
			case I_CHOISE_SETTING:
				state=STATE_SETTING;
				break;
				
			case I_CHOISE_HELP:
				initStateHelp();
				break;
				
			case I_CHOISE_QUIT:
				initStateWarning(MainCanvas.instance().txtSystem.getString("sys.quitToMenu"),true,true);
				break;
				
			}
			break;
		}
		
	}

}
