/*
 * Movement strategy whose tick, launch and end check all do nothing, so the sprite never moves.
 */
package com.ralnoria.KingdomAndroid;

public class UnitMoveUnmovable extends UnitMove{
	public UnitMoveUnmovable(MySprite _sprite) {
		super(_sprite);
	}

	@Override
	public void tickMove() {
		
	}

	@Override
	public void launch() {
		
	}

	@Override
	public void judgeMoveEnd() {
		
	}

}
