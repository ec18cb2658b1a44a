/*
 * Applies a timed effect from one sprite to another: on construction it reads the duration and an
 * optional repeat interval from the buff text data and applies the effect at once, then tick
 * re-applies it each interval and undoes it when the duration ends. Times count battle time minus
 * paused time, and dataOri keeps the values that removeEffect restores.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class Buff {
	public static final int TYPE_OVERLOAD = 0;
	public static final int TYPE_SPEED_DOWN = 1;
	public static final int TYPE_BURN = 2;
	public static final int TYPE_PARALYSIS = 3;
	
	MySprite spriteTarget;
	
	public static ImageManager imgIconBuffTime;
	
	public int type;
	int eff;
	
	int timeBuff;
	int timeEffInterval;
	long timeBuffStart;
	long timeEffStart;
	
	int[] dataOri;

	public boolean isBuffing;
	public boolean isDone;
	
	MySprite spriteCaster;
	
	public Buff(int type,int eff,MySprite spriteCaster,MySprite spriteTarget){
		this.type = type;
		this.spriteTarget = spriteTarget;
		this.spriteCaster = spriteCaster;
		
		// The first value is the duration; a second one, if present, is the repeat interval,
		// otherwise the interval stays 0.
		int[] timeInfo = MainCanvas.instance().txtBuff.getInts("buff"+type+".time");
		timeBuff = timeInfo[0];
		if(timeInfo.length > 1){
			timeEffInterval = timeInfo[1];
		}
		// An eff of 0 means use the configured default.
		if(eff == 0){
			this.eff = MainCanvas.instance().txtBuff.getInt("buff"+type+".eff");
		}else{
			this.eff = eff;
		}
		isDone = false;
		start();
	}
	
	public void start(){
		isBuffing = true;
		timeBuffStart = StateBattle.instance().currentTime-StateBattle.instance().currentPauseMachineTime;
		effect();
		timeEffStart = StateBattle.instance().currentTime-StateBattle.instance().currentPauseMachineTime;
	}
	
	public void tick(){

			if(timeEffInterval > 0){
				if(StateBattle.instance().currentTime-StateBattle.instance().currentPauseMachineTime >= timeEffStart+timeEffInterval){
					effect();
					timeEffStart = StateBattle.instance().currentTime-StateBattle.instance().currentPauseMachineTime;
				}
			}
			if(StateBattle.instance().currentTime-StateBattle.instance().currentPauseMachineTime >=  timeBuffStart+timeBuff){
				removeEffect();
				isBuffing = false;
				isDone = true;
			}
	}
	
	private void effect(){
		switch(type){
		case TYPE_OVERLOAD:
			dataOri = new int[2];
			dataOri[0] = spriteTarget.shootSpeed;
			dataOri[1] = spriteTarget.subShootSpaceTime;
			spriteTarget.shootSpeed = spriteTarget.shootSpeed * (eff+100) / 100;
			// Example: eff 50 raises shootSpeed 100 to 150 and cuts subShootSpaceTime 300 to 200.
			spriteTarget.subShootSpaceTime = spriteTarget.subShootSpaceTime * 100 / (eff+100);
			break;
		case TYPE_SPEED_DOWN:
			dataOri = new int[1];
			dataOri[0] = spriteTarget.unitMove.moveSpeed;
			spriteTarget.unitMove.moveSpeed = spriteTarget.unitMove.moveSpeed * eff / 100;
			// Example: eff 10 on speed 5 gives 0, which is raised to 1 so the target never stops.
			if(spriteTarget.unitMove.moveSpeed <= 0){
				spriteTarget.unitMove.moveSpeed = 1;
			}
			break;
		case TYPE_BURN:
			// Damage is eff percent of the caster's power at its level, split across its sub-shot
			// points.
			int damageAll = spriteCaster.myType.power[spriteCaster.level] / spriteCaster.myType.subShootPointsSum;
			spriteTarget.hited(eff * damageAll / 100, false, spriteCaster);
			break;
		case TYPE_PARALYSIS:
			dataOri = new int[1];
			dataOri[0] = spriteTarget.state;
			spriteTarget.state = MySprite.STATE_PARALYSIS;
			break;
		}
	}
	
	/**
	 * Burn has no case here, since its damage is not undone.
	 */
	private void removeEffect(){
		switch(type){
		case TYPE_OVERLOAD:
			spriteTarget.shootSpeed = dataOri[0];
			spriteTarget.subShootSpaceTime = dataOri[1];
			break;
		case TYPE_SPEED_DOWN:
			spriteTarget.unitMove.moveSpeed = dataOri[0];
			break;
		case TYPE_PARALYSIS:
			spriteTarget.state = dataOri[0];
			spriteTarget.unitMove.resetMove();
			break;
		}
	}
	
	public void paintPanelIcon(Graphics g,int x,int y){
	}
	
}
