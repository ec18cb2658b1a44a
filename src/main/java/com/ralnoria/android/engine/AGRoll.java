/*
 * Shows text sentences one at a time: each fades in from the background color over eight ticks,
 * holds for a wait time, then fades out over eight ticks before the next sentence, and after the
 * last one fades out rollDone becomes true. Sentences and optional sprite indices come from a
 * TxtManager under keys "roll<ID>.<n>", read from n = 1 until a line whose first string is "-1".
 * The caller calls tick once per frame plus the paint methods, and the tick helpers share state,
 * txtColor and txtStep. In manual mode, set by setManual, only a button release ends the hold; the
 * button paint and touch methods need setManual first, since buttonManual is only assigned there.
 */
package com.ralnoria.android.engine;

import android.view.MotionEvent;

import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.BitSet;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.SpriteX;
import com.ralnoria.android.util.TxtManager;
import com.ralnoria.android.util.Utils;

import java.util.Vector;

/**
 * 游戏结束滚动
 *
 */
public class AGRoll {
	
	/**
	 * Hold time in milliseconds, compared against System.currentTimeMillis.
	 */
	private int waitTimeEachSentence;
	/**
	 * Set when a sentence reaches full color; the hold is measured from here.
	 */
	private long waitStartTime;
	
	/**
	 * Cycles LIGHT, then WAIT_ORDER, then DARKEN, then back to LIGHT for the next sentence.
	 */
	private int state;
	private static final int STATE_TXT_LIGHT = 0;										//状态：文本渐亮
	private static final int STATE_WAIT_ORDER = 1;										//状态：等待
	private static final int STATE_TXT_DARKEN = 2;										//状态：文本渐暗
	
	private Vector vectorTxt;															//句子文本列表
	/**
	 * Parallel to vectorTxt; -1 means the sentence has no sprite, otherwise it is an index into
	 * spxCenter.
	 */
	private Vector vectorSpxID;	
	
	private SpriteX[] spxCenter;
	private boolean isSpx;
	
	
	private int ID;
	private int currentSentence;														//当前句子的ID
	private int currentSpx;
	
	private int bgColor;																//底色
	private int txtColor;																//文本颜色
	private int txtTargetColor;															//文本目标颜色
	
	
	/**
	 * Per-channel change for each fade tick; integer division truncates, so black to white gives
	 * (255-0)/8 = 31 per tick.
	 */
	private int stepR;
	private int stepG;
	private int stepB;																	//颜色步进
	private int txtStep = 0;															//文本渐显步骤
	
	/**
	 * Read by the caller to know the last sentence has faded out.
	 */
	public boolean rollDone;
	private boolean enableKeyPress;
	
	//手动开关
	private boolean isManual;
	private AGButton buttonManual;										//手动触摸按钮
	
	/**
	 * The roll needs at least one sentence line, because the constructor reads element 0 of
	 * vectorSpxID.
	 */
	public AGRoll(int ID, int waitTimeEachSentence, TxtManager txtRoll, boolean enableKeyPress, boolean isSpx, boolean isFromAssets){
		
		this.waitTimeEachSentence = waitTimeEachSentence;
		
		this.state = STATE_TXT_LIGHT;
		
		this.isSpx = isSpx;
		
		//逐句渐出
		initRoll(ID, txtRoll, isFromAssets);
		
		this.currentSentence = 0;
		this.currentSpx = ((Integer)vectorSpxID.elementAt(currentSentence)).intValue();
		this.rollDone = false;
		this.enableKeyPress = enableKeyPress;
		
		//底色初始化为黑色 文本初始化为全白
		setBGAndTxtColor(0x000000, 0x00ffffff);
		
		isManual = false;
		
	}
	
	/**
	 * After this, the timed hold never ends a sentence by itself; only a release of this button
	 * does.
	 */
	public void setManual(AGButton button){
		isManual = true;
		buttonManual = button;
	}
	

	/**
	 * 设定底色和目标文字颜色
	 * @param bgColor
	 * @param txtTargetColor
	 */
	public void setBGAndTxtColor(int bgColor, int txtTargetColor) {
		this.bgColor = bgColor;
		// Text starts at the background color, so it is invisible until it fades in.
		this.txtColor = bgColor;
		this.txtTargetColor = txtTargetColor;
		
		int bgR = (bgColor >> 16) & 0x00ff;	int bgG = (bgColor >> 8) & 0x00ff;	int bgB = bgColor & 0x00ff;
		int txtR = (txtTargetColor >> 16) & 0x00ff;	int txtG = (txtTargetColor >> 8) & 0x00ff;	int txtB = txtTargetColor & 0x00ff;
		// With black and white, each step is 31, so seven fade ticks reach 217 and the eighth
		// snaps to 255.
		this.stepR = (txtR - bgR) / 8;	this.stepG = (txtG - bgG) / 8;	this.stepB = (txtB - bgB) / 8;
		System.out.println("txtTargetColor:" + txtR + "," + txtG + "," + txtB);
		System.out.println("stepColor:" + this.stepR + "," + this.stepG + "," + this.stepB);
	}
	
	/**
	 * Only prints the target color and steps; nothing is changed.
	 */
	public void exportColors(){
		int txtR = (txtTargetColor >> 16) & 0x00ff;	int txtG = (txtTargetColor >> 8) & 0x00ff;	int txtB = txtTargetColor & 0x00ff;
		System.out.println("txtTargetColor:" + txtR + "," + txtG + "," + txtB);
		System.out.println("stepColor:" + this.stepR + "," + this.stepG + "," + this.stepB);
	}
	
	/**
	 * 读取txt文件 来初始化精灵和文本
	 * @param ID
	 * @param txtRoll
	 * @param isFromAssets 
	 */
	private void initRoll(int ID, TxtManager txtRoll, boolean isFromAssets) {
		
		
		if (isSpx) {
			String[] strSpx = txtRoll.getStrings("roll" + ID + ".sprite");
			// Strings come in pairs of sprite name and image name; an odd trailing string is
			// dropped by length / 2, and with one string or fewer spxCenter stays null, so sprites
			// are skipped.
			if (strSpx.length > 1) {
				this.spxCenter = new SpriteX[strSpx.length / 2];

				for (int i = 0; i < spxCenter.length; i++) {
					spxCenter[i] = new SpriteX(strSpx[i * 2] + ".sprite", strSpx[i * 2 + 1] + ".png", isFromAssets);
				}
			}
		}
		
		
		
        String[] data;
        
        vectorTxt = new Vector();													
        vectorSpxID = new Vector();
        
        int p = 1;
        data = txtRoll.getStrings("roll" + ID + "." + p);
        
        while( !data[0].equals("-1")){
        	
        	// One string means text only, with sprite index -1; otherwise the first string must
        	// parse as an integer index and the second is the text.
        	if(data.length == 1){
        		vectorSpxID.addElement(new Integer(-1));
        		vectorTxt.addElement(data[0]);
        	}else{
        		vectorSpxID.addElement(Integer.valueOf(data[0]));
        		vectorTxt.addElement(data[1]);
        	}
        	
        	
        	p++;
            data = txtRoll.getStrings("roll" + ID + "." + p);
        }
	}

	/**
	 * After this, tick and paintTxt would fail on the null vectors, so the object should not be
	 * used again.
	 */
	public void clear() {
		if (isSpx && spxCenter != null) {
			for (int i = 0; i < spxCenter.length; i++) {
				spxCenter[i].releaseAllAction();
				spxCenter[i] = null;
			}
			spxCenter = null;
		}
		
		vectorTxt = null;
		vectorSpxID = null;
	}
	
	/**
	 * 描绘背景
	 * 底色，底色可设透明。
	 * */
	public void paintBack(Graphics g, int canvasWidth, int canvasHeight) {
		
		// Resets the clip to the whole canvas so the fill covers all of it.
		g.setClip(0, 0, canvasWidth, canvasHeight);												//x y w h
		
		g.setColor(bgColor);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
	}
	public void paintSpx(Graphics g, int canvasWidth, int canvasHeight, int x, int y) {
		if(isSpx && spxCenter != null && currentSpx != -1)spxCenter[currentSpx].paint(g, x, y);
	}
	
	public void paintButton(Graphics g, int leftX, int topY) {
		buttonManual.paint(g, leftX, topY);
	}
	
	/**
	 * A release switches straight to fade-out, whatever the current state.
	 */
	public void onTouchEventUp(MotionEvent event) {
	
		buttonManual.onTouchEventUp(event);
		if (buttonManual.isPressedUp()) {
			this.state = STATE_TXT_DARKEN;
		}
	}

	public void onTouchEventDown(MotionEvent event) {
		buttonManual.onTouchEventDown(event);
	}
	
	public void paintImage(Graphics g, int canvasWidth, int canvasHeight, int x, int y, int anchor){
		
	} 
	
	/**
	 * 描绘文本
	 */
	public void paintTxt(Graphics g, int canvasWidth, int canvasHeight, int txtSize, int moveX, int moveY) {
			// Draws the current sentence in the fading txtColor, passing the canvas width less
			// moveX on both sides as the width.
			Utils.paintParagraphCharArrayType(g,
											  ((String)(vectorTxt.elementAt(this.currentSentence))).toCharArray(),
											  txtSize,
					  0,
					  canvasWidth - moveX * 2, 
					  moveX,
					  moveY,
					  0,
					  0,
					  0,
					  canvasWidth,canvasHeight,
					  txtColor,
					  true,
					  false,
					  0);
		
	}
	
	
	
	
	/**
	 * 整体逻辑
	 */
	public void tick(){

		switch (state) {
		case STATE_TXT_LIGHT:
			tickTxtLight();
			break;
		case STATE_WAIT_ORDER:
			tickWaitOrder();					//某几帧删掉不影响
			break;
		case STATE_TXT_DARKEN:
			tickTxtDarken();
			break;

		default:
			break;
		}
		
		//自动更新精灵动画，停在序列末尾之前
		if (isSpx && spxCenter != null && currentSpx != -1) {
			// The sprite stops advancing once its frame reaches sequence length minus 2, so it
			// holds near the end instead of running on.
			if(spxCenter[currentSpx].getFrame() < spxCenter[currentSpx].getSequenceLength() - 2){
				spxCenter[currentSpx].update();
			}
		}
			
	}
	
	private void tickTxtLight() {
		int txtR = (txtColor >> 16) & 0x00ff;	int txtG = (txtColor >> 8) & 0x00ff;	int txtB = txtColor & 0x00ff;
		
		txtR += stepR;	txtG += stepG;	txtB += stepB;
		// No clamping is done; the snap on the eighth tick removes the loss from truncated steps.
		txtColor = (txtR << 16) + (txtG << 8) + txtB;
		
		
		txtStep++;
		if (txtStep >= 8){
			this.txtColor = this.txtTargetColor;
			waitStartTime = System.currentTimeMillis();
			this.state = STATE_WAIT_ORDER;
			this.txtStep = 0;
		}
	}
	
	private void tickWaitOrder() {
		
		// In manual mode the roll stays here after the time is up until the button is released.
		if ((System.currentTimeMillis()) >= waitStartTime + waitTimeEachSentence) {
			if (!isManual) {
				this.state = STATE_TXT_DARKEN;
			}
			
		}
	}
	
	private void tickTxtDarken() {
		int txtR = (txtColor >> 16) & 0x00ff;	int txtG = (txtColor >> 8) & 0x00ff;	int txtB = txtColor & 0x00ff;
		
		// Mirrors the fade-in with the same steps, so eight ticks take the color back toward the
		// background.
		txtR -= stepR;	txtG -= stepG;	txtB -= stepB;
		txtColor = (txtR << 16) + (txtG << 8) + txtB;
		
		
		txtStep++;
		if (txtStep >= 8){
			this.txtColor = this.bgColor;
			this.state = STATE_TXT_LIGHT;
			
			//切换句子
			if(this.currentSentence < vectorTxt.size() - 1){
				this.currentSentence++;
				this.currentSpx = ((Integer)vectorSpxID.elementAt(currentSentence)).intValue();
			}else{
				this.rollDone = true;
			}
			
			this.txtStep = 0;
		}
	}
	
	
	/**
	 * 按确认键或下键时立即结束当前句子的等待
	 */
	public void keyPressProc(BitSet keySequence,int keyFire,int keyDown) {
		if (enableKeyPress) {
			if(keySequence.getBit(keyFire) || keySequence.getBit(keyDown)){
				// Moves the start time back by the hold time, so the next tickWaitOrder sees the
				// wait as over; in manual mode it still does not advance.
				this.waitStartTime = System.currentTimeMillis() - waitTimeEachSentence;
	        }
		}
			
    }
	

}
