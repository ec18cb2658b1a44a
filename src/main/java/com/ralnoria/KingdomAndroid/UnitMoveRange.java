/*
 * Moves an attacker toward its target until the distance falls to radiusMax[0], then holds there
 * while the target stays in range. Distance, angle and deltas are read from fields on the sprite.
 * The X and Y steps are paced separately from pause-adjusted battle time and moveSpeed. Without a
 * target it follows the launcher's ammo slot. judgeMoveEnd does nothing, so the movement never
 * ends on its own.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.AGMath;

/** 攻击范围运动类，指攻击塔的运动，总会走到radiusMax之内 */
public class UnitMoveRange extends UnitMove {

	public UnitMoveRange(MySprite _sprite) {
		super(_sprite);
	}

	@Override
	public void tickMove() {
		if (sprite.state == MySprite.STATE_DYING || sprite.state == MySprite.STATE_DEAD
				|| sprite.state == MySprite.STATE_LAUNCHING) {
			return;
		}
		if (sprite.spriteTarget != null) {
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
			// X's step uses the smaller of the two elapsed times, so X never gets ahead of Y's
			// pacing.
			if (timePassed > timePassedY) {
				timePassed = timePassedY;
			}

			long deltaMove = moveSpeed * timePassed / 1000;

			// 按每步实际移动1像素的时间来分配X Y Move
			if (deltaMove > 0
					&& sprite.distanceToTaget > sprite.myType.radiusMax[0]) {
				int deltaMoveX = (int) (AGMath.cos14(sprite.angleToTarget)
						* deltaMove / 16384);

				if (sprite.deltaXToTarget < 0) {
					deltaMoveX = -deltaMoveX;
				}

				x += deltaMoveX;
				sprite.topX += deltaMoveX;
				// Leaving the timer unchanged on a zero step lets time accumulate. The remainder
				// term keeps a partial pixel: speed 40 over 60 ms gives 2 pixels, and 400/40
				// carries 10 ms.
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

			if (deltaMove > 0
					&& sprite.distanceToTaget > sprite.myType.radiusMax[0]) {
				int deltaMoveY = (int) (AGMath.sin14(sprite.angleToTarget)
						* deltaMove / 16384);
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

		} else if (sprite.spriteMyLauncher != null) {
			// 无目标时跟随发射者的弹药挂点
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
	 * 发射物发射后被调用
	 */
	@Override
	public void launch() {
		sprite.spriteTarget = sprite.spriteMyLauncher.spriteTarget;
		sprite.state = MySprite.STATE_LAUNCHING;
		sprite.aniMain.enableUpdate(true);
	}

	/**
	 * Empty: range movement has no arrival event here.
	 */
	@Override
	public void judgeMoveEnd() {
	}

}
