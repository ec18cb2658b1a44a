/*
 * Base for damage strategies: a sprite delegates its attack and impact damage here.
 */
package com.ralnoria.KingdomAndroid;

public abstract class UnitDamage {

	protected MySprite sprite;
	
	public UnitDamage(MySprite sprite) {
		this.sprite=sprite;
	}
	
	public abstract void attackDamage();
	public abstract void impactDamage();
	
}
