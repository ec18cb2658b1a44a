/*
 * Moves a projectile straight at its target's live position each tick. Pause-adjusted battle time
 * and moveSpeed (pixels per second) are turned into whole-pixel steps that are split between X and
 * Y. Before launch the projectile rides on the launcher's ammo slot. launch() copies the
 * launcher's target and sets STATE_LAUNCHING, and tickMove does nothing while that state holds.
 * judgeMoveEnd kills the projectile once it is within 15 pixels of the target on both axes, and
 * deals damage only if the target still has life.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.AGMath;

/**
 * 冲击运动类，即直奔目标运动
 * 
 */
public class UnitMoveImpact extends UnitMove {

	public UnitMoveImpact(MySprite _sprite) {
		super(_sprite);
	}

	@Override
	public void tickMove() {
		if (sprite.state == MySprite.STATE_DYING || sprite.state == MySprite.STATE_DEAD
				|| sprite.state == MySprite.STATE_LAUNCHING) {
			return;
		}
		if (sprite.spriteTarget != null) {
			// A zero timer means no move has happened yet, so elapsed time starts from now rather
			// than from zero.
			if (timeLastMoveX == 0) {
				timeLastMoveX = StateBattle.instance().currentTime
						- StateBattle.instance().currentPauseMachineTime;
			}

			if (timeLastMoveY == 0) {
				timeLastMoveY = StateBattle.instance().currentTime
						- StateBattle.instance().currentPauseMachineTime;
			}

			// 保证速度一定时，X move和Y move匀速
			long timePassed = StateBattle.instance().currentTime
					- StateBattle.instance().currentPauseMachineTime
					- timeLastMoveX;
			long timePassedY = StateBattle.instance().currentTime
					- StateBattle.instance().currentPauseMachineTime
					- timeLastMoveY;
			// The snap test uses the smaller of the two elapsed times, so neither axis is credited
			// with more time than the other.
			if (timePassed > timePassedY) {
				timePassed = timePassedY;
			}
			long deltaMove = moveSpeed * timePassed / 1000;

			// If this tick's step would reach or pass the target, jump exactly onto it instead of
			// overshooting.
			if (sprite.distanceToTaget <= deltaMove) {
				int xToGo = sprite.spriteTarget.unitMove.x - x;
				int yToGo = sprite.spriteTarget.unitMove.y - y;

				x += xToGo;
				sprite.topX += xToGo;
				y += yToGo;
				sprite.topY += yToGo;

				// The timer keeps the leftover of a partial pixel: at moveSpeed 50 over 130 ms,
				// 6500/1000 gives 6 pixels, and 6500%1000/50 sets the timer 10 ms back.
				timeLastMoveX = StateBattle.instance().currentTime
						- StateBattle.instance().currentPauseMachineTime
						- moveSpeed * timePassed % 1000 / moveSpeed;
				timeLastMoveY = StateBattle.instance().currentTime
						- StateBattle.instance().currentPauseMachineTime
						- moveSpeed * timePassed % 1000 / moveSpeed;
			} else {

				// 按每步实际移动1像素的时间来分配X Y Move
				if (deltaMove > 0 && sprite.distanceToTaget > 0) {
					// cos14 is scaled by 16384, so the division restores pixels, and the sign
					// comes from deltaXToTarget. When the step rounds to 0, the timer is left
					// alone so time keeps accumulating.
					int deltaMoveX = (int) (AGMath
							.cos14(sprite.angleToTarget) * deltaMove / 16384);

					if (sprite.deltaXToTarget < 0) {
						deltaMoveX = -deltaMoveX;
					}

					x += deltaMoveX;
					sprite.topX += deltaMoveX;
					if (deltaMoveX != 0) {
						timeLastMoveX = StateBattle.instance().currentTime
								- StateBattle.instance().currentPauseMachineTime
								- moveSpeed * timePassed % 1000 / moveSpeed;
					}
				}

				timePassed = StateBattle.instance().currentTime
						- StateBattle.instance().currentPauseMachineTime
						- timeLastMoveY;
				deltaMove = moveSpeed * timePassed / 1000;

				if (deltaMove > 0 && sprite.distanceToTaget > 0) {
					int deltaMoveY = (int) (AGMath
							.sin14(sprite.angleToTarget) * deltaMove / 16384);
					if (sprite.deltaYToTarget < 0) {
						deltaMoveY = -deltaMoveY;
					}

					y += deltaMoveY;
					sprite.topY += deltaMoveY;
					if (deltaMoveY != 0) {
						timeLastMoveY = StateBattle.instance().currentTime
								- StateBattle.instance().currentPauseMachineTime
								- moveSpeed * timePassed % 1000 / moveSpeed;
					}
				}

			}
		} else if (sprite.spriteMyLauncher != null) {
			// Without a target, the projectile sits at the launcher's ammo offset for its shelf
			// slot and facing.
			int deltaX = sprite.spriteMyLauncher.topX
					+ sprite.spriteMyLauncher.myType.ammoOffset[sprite.idOnShelf][sprite.spriteMyLauncher.dir][0]
					- x;
			int deltaY = sprite.spriteMyLauncher.topY
					+ sprite.spriteMyLauncher.myType.ammoOffset[sprite.idOnShelf][sprite.spriteMyLauncher.dir][1]
					- y;
			x += deltaX;
			y += deltaY;
			sprite.topX += deltaX;
			sprite.topY += deltaY;
		}
	}

	/**
	 * 发射物发射时被调用
	 */
	@Override
	public void launch() {
		sprite.spriteTarget = sprite.spriteMyLauncher.spriteTarget;
		sprite.state = MySprite.STATE_LAUNCHING;
		sprite.aniMain.enableUpdate(true);

	}

	@Override
	public void judgeMoveEnd() {
		if (sprite.life <= 0) {
			return;
		}

		// The hit box is an inclusive ±15 pixels on each axis. The life check above stops a dead
		// projectile from hitting twice.
		if (sprite.spriteTarget != null
				&& (x >= sprite.spriteTarget.unitMove.x - 15
						&& x <= sprite.spriteTarget.unitMove.x + 15
						&& y >= sprite.spriteTarget.unitMove.y - 15 && y <= sprite.spriteTarget.unitMove.y + 15)) {
			sprite.die();

			if (sprite.spriteTarget.life > 0) {
				sprite.unitDamage.impactDamage();
			}
		}

	}
}
