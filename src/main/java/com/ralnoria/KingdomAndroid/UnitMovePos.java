/*
 * Moves a projectile in a straight line to a fixed point captured at launch, so later movement of
 * the target doesn't bend its path. Each tick recomputes distance and angle from the current
 * position to targetX/targetY. It then converts pause-adjusted elapsed time and moveSpeed into
 * whole-pixel X and Y steps, snapping exactly onto the point once a step would reach it. Before
 * launch it follows the launcher's ammo slot. judgeMoveEnd acts only for Ammo, killing the
 * projectile and dealing damage when it sits exactly on the point.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.AGMath;

/**
 * 位置运动类，固定坐标的直线运动
 * 
 */
public class UnitMovePos extends UnitMove {
	/**
	 * Destination in the same coordinates as x and y; it stays 0 until setTargetPos is called.
	 */
	private int targetX;
	private int targetY;

	public UnitMovePos(MySprite _sprite) {
		super(_sprite);
	}

	public void setTargetPos(int targetX, int targetY) {
		this.targetX = targetX;
		this.targetY = targetY;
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

			int deltaXToTarget = targetX - x;
			int deltaYToTarget = targetY - y;

			int distanceToTarget = (int) AGMath.getDistance(x, y, targetX, targetY);
			int angleToTarget = 0;

			// 如果两点重合，则angleToTarget=0
			if (distanceToTarget > 0) {
				// The angle comes from the deltaY/distance ratio, and the direction signs are
				// applied separately from deltaXToTarget and deltaYToTarget.
				angleToTarget = AGMath.getAngleFromSinTable(deltaYToTarget,
						distanceToTarget);
			}

			// 保证速度一定时，X move和Y move匀速
			long timePassed = StateBattle.instance().currentTime
					- StateBattle.instance().currentPauseMachineTime
					- timeLastMoveX;
			long timePassedY = StateBattle.instance().currentTime
					- StateBattle.instance().currentPauseMachineTime
					- timeLastMoveY;
			if (timePassed > timePassedY) {
				timePassed = timePassedY;
			}

			long deltaMove = moveSpeed * timePassed / 1000;

			// Snapping puts x and y exactly on the target, which the equality test in judgeMoveEnd
			// relies on.
			if (distanceToTarget <= deltaMove) {
				int xToGo = targetX - x;
				int yToGo = targetY - y;

				x += xToGo;
				sprite.topX += xToGo;
				y += yToGo;
				sprite.topY += yToGo;

				timeLastMoveX = StateBattle.instance().currentTime
						- StateBattle.instance().currentPauseMachineTime
						- moveSpeed * timePassed % 1000 / moveSpeed;
				timeLastMoveY = StateBattle.instance().currentTime
						- StateBattle.instance().currentPauseMachineTime
						- moveSpeed * timePassed % 1000 / moveSpeed;
			} else {
				// 按每步实际移动1像素的时间来分配X Y Move
				if (deltaMove > 0 && distanceToTarget > 0) {
					int deltaMoveX = (int) (AGMath.cos14(angleToTarget)
							* deltaMove / 16384);

					if (deltaXToTarget < 0) {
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

				// Y uses its own elapsed time, so a slow axis keeps accumulating time until it
				// earns a full pixel.
				if (deltaMove > 0 && distanceToTarget > 0) {
					int deltaMoveY = (int) (AGMath.sin14(angleToTarget)
							* deltaMove / 16384);
					if (deltaYToTarget < 0) {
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
			// Prints on every tick while the projectile waits on its launcher.
			System.out.println("sprite.idOnShelf=" + sprite.idOnShelf + ","
					+ sprite.spriteMyLauncher.myType.idName + ".dir="
					+ sprite.spriteMyLauncher.dir);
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
		// The launcher must have a target at this point. The target's position is copied once here
		// and is not followed afterwards.
		setTargetPos(sprite.spriteTarget.unitMove.x,
				sprite.spriteTarget.unitMove.y);
		sprite.state = MySprite.STATE_LAUNCHING;
		sprite.aniMain.enableUpdate(true);
	}

	/**
	 * 判断是否运动到目标，如果到了目标位置，则把发射物销毁，处理并且造成伤害
	 */
	@Override
	public void judgeMoveEnd() {
		if (!(this.sprite instanceof Ammo)) {
			return;
		}

		if (sprite.life <= 0) {
			return;
		}

		// Damage is applied on arrival whatever the target's remaining life. The life check above
		// prevents a second hit.
		if (sprite.spriteTarget != null && (x == targetX && y == targetY)) {
			sprite.die();
			sprite.unitDamage.impactDamage();
		}
	}
}
