/*
 * Applies area damage: every attacker within the sprite's explode radius is hit.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.AGMath;

public class UnitDamageAOE extends UnitDamage{

	public UnitDamageAOE(MySprite sprite) {
		super(sprite);
	}
	
	@Override
	public void attackDamage() {
		
		int damage;
		// A sprite's power for its level is split evenly across its sub-shoot points.
		damage=sprite.myType.power[sprite.level]/sprite.myType.subShootPointsSum;
		rangeDamage(damage);
		
	}

	@Override
	public void impactDamage() {

		int damage = 0;
		
		if (sprite instanceof Ammo) {
			// Ammo uses its launcher's power and level. Attackers use their type's hitPower. Other
			// sprites deal 0.
			damage=sprite.spriteMyLauncher.myType.power[sprite.spriteMyLauncher.level]/sprite.spriteMyLauncher.myType.subShootPointsSum;
		}else if (sprite instanceof Attacker) {
			damage=sprite.myType.hitPower;
		}
		
		rangeDamage(damage);

	}
	
	private void rangeDamage(int damage){
		
		for (int i=0;i<StateBattle.instance().vectorAttackers.size();i++) {
			MySprite target=StateBattle.instance().vectorAttackers.elementAt(i);
			int distance=(int)AGMath.getDistance(sprite.unitMove.x, sprite.unitMove.y, target.unitMove.x, target.unitMove.y);
			// The distance is truncated to int and the radius is inclusive.
			if (distance<=sprite.myType.explodeRadius) {
				target.hited(damage, false,sprite);
			}
		}
		
		
	}

}
