/*
 * Applies damage to the sprite's single current target.
 */
package com.ralnoria.KingdomAndroid;

public class UnitDamageSingle extends UnitDamage{

	public UnitDamageSingle(MySprite sprite) {
		super(sprite);
	}

	@Override
	public void attackDamage() {
		
		// Attack damage skips a missing or dead target. Impact damage below hits the target
		// without that check.
		if (sprite.spriteTarget != null&&sprite.spriteTarget.life>0) {
			sprite.spriteTarget.hited(
					sprite.myType.power[sprite.level]/sprite.myType.subShootPointsSum, false, sprite);
		}
		
	}

	@Override
	public void impactDamage() {

		int damage = 0;
		
		if (sprite instanceof Ammo) {
			// Ammo takes its launcher's split power, and attackers use hitPower.
			damage=sprite.spriteMyLauncher.myType.power[sprite.spriteMyLauncher.level]/sprite.spriteMyLauncher.myType.subShootPointsSum;
		}else if (sprite instanceof Attacker) {
			damage=sprite.myType.hitPower;
		}
		
		sprite.spriteTarget.hited(damage, false,sprite);

	}

}
