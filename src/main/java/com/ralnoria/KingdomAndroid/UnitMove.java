/*
 * Holds a sprite's map position, speed and per-axis move timers. Subclasses implement launching,
 * ticking and end-of-move checks.
 */
package com.ralnoria.KingdomAndroid;

public abstract class UnitMove {

	/**
	 * position on the map.
	 */
	public int x;
	public int y;
	public int moveSpeed;
	protected long timeLastMoveX;
	protected long timeLastMoveY;
	protected MySprite sprite;
	
	public UnitMove(MySprite sprite) {
		this.sprite=sprite;
	}
	
	public abstract void judgeMoveEnd();
	public abstract void launch();
	public abstract void tickMove();
	
	public void resetMove(){
		// Both axis timers restart from currentTime less currentPauseMachineTime.
		timeLastMoveX= StateBattle.instance().currentTime;
		timeLastMoveX-= StateBattle.instance().currentPauseMachineTime;
		timeLastMoveY= StateBattle.instance().currentTime;
		timeLastMoveY-= StateBattle.instance().currentPauseMachineTime;
	}
	
}
