/*
 * Holds the shared state and per-frame logic for a battle unit whose subclasses draw it and choose
 * its target. tick() is the frame driver: it checks for death, runs the explosion sequence,
 * refreshes the target geometry, turns the unit, then moves, reloads, fires, upgrades, heals and
 * repairs, and finally ages buffs. Firing is split into a cooldown (shootTimeCnt) and a burst of
 * sub-shots, and loaded Ammo objects sit in spriteMyAmmos until launched. Most timers subtract
 * StateBattle's currentPauseMachineTime from currentTime, so time spent paused is not counted,
 * while model sprites use the wall clock instead.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.SpriteXShell;
import com.ralnoria.android.util.Utils;

public abstract class MySprite {

	/**
	 * Parallel arrays, one entry per explosion (myType.explodeSum entries): the animation, its
	 * offset from the unit centre and its start delay in ms after death. A slot becomes null once
	 * its animation has played out.
	 */
	protected SpriteXShell[] aniExplodes;
	protected int[] explodesOffsetX;
	protected int[] explodesOffsetY;
	protected int[] explodesDelay;

	/**
	 * Base action indices in aniMain; the current dir is added to them, so for example an
	 * 8-direction unit facing DIR_8_DR (3) fires with action 13 + 3 = 16.
	 */
	public static final int ANI_MAIN_READY_U = 0;
	public static final int ANI_MAIN_DESTROYING = 3;
	public static final int ANI_MAIN_DESTROYED = 4;
	public static final int ANI_MAIN_MOVE_U = 5;
	
	public static final int ANI_MAIN_1_FIRE_U = 6;
	
	public static final int ANI_MAIN_4_FIRE_U = 9;
	
	public static final int ANI_MAIN_8_FIRE_U = 13;
	
	public static final int ANI_MAIN_12_FIRE_U = 17;
	
	public static final int ANI_MAIN_16_FIRE_U = 21;
	
	/**
	 * Values for the state field; tick() branches on DYING, DEAD, PARALYSIS, READY, UPDATING and
	 * REPAIRING.
	 */
	public static final int STATE_BUILDING = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LAUNCHING = 2;
	public static final int STATE_DYING = 4;
	public static final int STATE_DEAD = 5;
	public static final int STATE_PARALYSIS = 7;
	public static final int STATE_BROKEN = 8;
	public static final int STATE_UPDATING = 6;
	public static final int STATE_REPAIRING = 9;
	
	/**
	 * Direction indices for 4-, 8- and 16-direction units, counted clockwise from up (0), so the
	 * same numeric dir means different headings depending on myType.dirSum.
	 */
	public static final int DIR_U = 0;
	public static final int DIR_4_R = 1;
	public static final int DIR_4_D = 2;
	public static final int DIR_4_L = 3;
	
	public static final int DIR_8_R = 2;
	public static final int DIR_8_UR = 1;
	public static final int DIR_8_D = 4;
	public static final int DIR_8_DR = 3;
	public static final int DIR_8_L = 6;
	public static final int DIR_8_DL = 5;
	public static final int DIR_8_UL = 7;
	
	public static final int DIR_16_R = 4;
	public static final int DIR_16_UR = 2;
	public static final int DIR_16_UUR = 1;
	public static final int DIR_16_D = 8;
	public static final int DIR_16_DR = 6;
	public static final int DIR_16_L = 12;
	public static final int DIR_16_UL = 14;
	public static final int DIR_16_URR = 3;
	public static final int DIR_16_DRR = 5;
	public static final int DIR_16_DL = 10;
	public static final int DIR_16_DDR = 7;
	public static final int DIR_16_UUL = 15;
	public static final int DIR_16_ULL = 13;
	public static final int DIR_16_DDL = 9;
	public static final int DIR_16_DLL = 11;
	
	/**
	 * The 12-direction set follows the same clockwise scheme: right is 3, down is 6 and left is 9.
	 */
	private static final int DIR_12_R = 3;
	private static final int DIR_12_RU = 2;
	private static final int DIR_12_UR = 1;
	private static final int DIR_12_RD = 4;
	private static final int DIR_12_DR = 5;
	private static final int DIR_12_D = 6;
	private static final int DIR_12_L = 9;
	private static final int DIR_12_LU = 10;
	private static final int DIR_12_UL = 11;
	private static final int DIR_12_LD = 8;
	private static final int DIR_12_DL = 7;

	public SpriteXShell aniMain;
	public boolean isReloading;
	
	
	/**
	 * Loaded ammo, one slot per sub-shoot point; a slot is set to null when its ammo is launched,
	 * and reload() refills the null slots.
	 */
	public Ammo[] spriteMyAmmos;	
	public MySprite spriteMyLauncher;	
	public int idOnShelf;
	public int topX;
	public int topY;
	public int level;
	public int dir;
	public MySprite spriteTarget;
	public UnitMove unitMove;
	public UnitDamage unitDamage;
	public MySpriteType myType;
	protected int[] explodeAniID;
	protected long explodeStartTime;

	/**
	 * subShootCnt counts sub-shots fired in the current burst, and subShootLastTime is the
	 * pause-adjusted time of the last one.
	 */
	private int subShootCnt;
	private long subShootLastTime;
	public int subShootSpaceTime;
	
	public int angleToTarget, deltaYToTarget, deltaXToTarget;
	public int distanceToTaget;
	public int state;
	public int shootSpeed;
	public int life, lifeAll;
	public boolean ifModel, ifPaint;
	protected long timeUpdateStart;

	protected long timeRepairStart;
	/**
	 * Repair takes this many ms, counted from timeRepairStart.
	 */
	protected static final int REPAIR_TIME = 3000;
	protected long modelDirChangeTime;

	protected long MODEL_DIR_TIME = 1000;
	private static final int RECOVER_TIME = 1000;
	/**
	 * Remaining cooldown in ms before the next burst may start; paintBars draws it as the grey
	 * reload bar.
	 */
	public long shootTimeCnt;
	public long shootLastFrameTime;
	private boolean isShooting;
	/**
	 * Six buff slots; addBuff allows at most one buff of each type.
	 */
	public Buff[] buff;

	/**
	 * Set whenever dir changes and cleared ROTATING_TIME ms later; no new burst starts while it is
	 * set.
	 */
	private boolean isRotating;
	private long rotatingStartTime;
	private static final long ROTATING_TIME = 200;
	private long lastRecoverTime;
	
	public abstract void paintMain(Graphics g);
	public abstract void initStateReady();
	public abstract void updateMyTarget();
	public abstract void updateAniDir();
	public abstract void paintModel(Graphics g, int cx, int cy);

	/**
	 * Rescales max life by the battle's building-life bonus percentage and shifts current life by
	 * the same amount. For example, base 200 with a bonus of 25 gives 250, so a unit at 120/200
	 * becomes 170/250, unless it is broken, in which case only the maximum changes.
	 */
	public void updateLifeByTask() {
		System.out.print("my life is " + life + "/" + lifeAll + " -> "); 
		int lifeAllBefore = lifeAll;
		lifeAll = myType.lifeAll * (100 + StateBattle.instance().buffBuildingLife) / 100;
		if (state != STATE_BROKEN) {
			life += (lifeAll - lifeAllBefore);
		}
		System.out.println(life + "/" + lifeAll);
	}

	/**
	 * tickRepairing finishes the repair REPAIR_TIME ms after this, restoring full life and the
	 * ready state.
	 */
	public void initStateRepair() {
		state = STATE_REPAIRING;
		timeRepairStart = StateBattle.instance().currentTime;
	}
	
	/**
	 * Builds explodeSum explosions, all hidden until tickExplode reveals them. The first one is
	 * centred and starts at once, while the others get a random offset of up to 15 px each way and
	 * a random delay of up to 400 ms. AOE units use the area explosion sprite, so unitDamage must
	 * already be set.
	 */
	private void initExplode() {
		aniExplodes = new SpriteXShell[myType.explodeSum];
		explodeAniID = new int[myType.explodeSum];
		explodesOffsetX = new int[myType.explodeSum];
		explodesOffsetY = new int[myType.explodeSum];
		explodesDelay = new int[myType.explodeSum];

		for (int i = 0; i < aniExplodes.length; i++) {
			if (unitDamage instanceof UnitDamageAOE)
				aniExplodes[i] = new SpriteXShell(StateBattle.instance().spxExplodeArea.getSprite(),
						true, true);
			else
				aniExplodes[i] = new SpriteXShell(StateBattle.instance().spxExplode0.getSprite(),
					true, true);
			aniExplodes[i].getSprite().setVisible(false);
			explodeAniID[i] = Utils.createRdm(0, 0);
			if (i == 0) {
				explodesOffsetX[i] = 0;
				explodesOffsetY[i] = 0;
			} else {
				explodesOffsetX[i] = Utils.createRdm(-15, 15);
				explodesOffsetY[i] = Utils.createRdm(-15, 15);
			}
			if (i == 0)
				explodesDelay[i] = 0;
			else
				explodesDelay[i] = Utils.createRdm(0, 400);
		}
	}

	/**
	 * Clearing the cooldown means a unit leaves the upgrade with its reload bar empty.
	 */
	private void initStateUpdating() {
		state = STATE_UPDATING;
		timeUpdateStart = StateBattle.instance().currentTime;
		shootTimeCnt = 0;
	}

	/**
	 * Order matters here. unitMove must exist before the coordinates are stored, unitDamage before
	 * initExplode (which checks for AOE), and this.myType before initExplode and reload, which
	 * read it. Defenders are shifted 48 px right in both x and topX. shootSpeed is read while
	 * level is still 0.
	 */
	public MySprite(int idOnShelf, int x, int y, int topX, int topY,
			MySpriteType myType) {
		buff = new Buff[6];
		
		// Movement is chosen by unitMoveID: 1 impact, 2 range, 3 position, and anything else gives
		// a unit that cannot move.
		switch (myType.unitMoveID) {
		case 1:
			unitMove = new UnitMoveImpact(this);
			break;
		case 2:
			unitMove = new UnitMoveRange(this);
			break;
		case 3:
			unitMove = new UnitMovePos(this);
			break;
		default:
			unitMove = new UnitMoveUnmovable(this);
			break;
		}
		
		// Damage model is chosen by unitDamageID; ids 0 and unknown ids both give single-target
		// damage.
		switch (myType.unitDamageID) {
			case 0:
				unitDamage = new UnitDamageSingle(this);
				break;
			case 1:
				unitDamage = new UnitDamageAOE(this);
				break;
			case 2:
				unitDamage = new UnitDamageChain(this);
				break;
			default:
				unitDamage = new UnitDamageSingle(this);
				break;
		}
		
		unitMove.x = x;
		unitMove.y = y;
		this.topX = topX;
		this.topY = topY;
		
		if (this instanceof Defender) {
			unitMove.x += 48;
			this.topX += 48;
		}
		
		this.idOnShelf = idOnShelf;
		
		shootSpeed = myType.shootSpeed[level];
		subShootSpaceTime = myType.subShootSpaceTime;
		
		this.myType = myType;
		life = myType.lifeAll;
		lifeAll = myType.lifeAll;
		initShadow();
		initExplode();
		reload(true);
		
		ifPaint = true;
	}

	/**
	 * Starts the dying phase, and tickExplode then plays the explosions from explodeStartTime. Any
	 * still-loaded ammo is killed with the unit. An attacker also counts toward enemyDead and pays
	 * its recycle value into money, which is capped at 9999.
	 */
	public void die() {
		state = STATE_DYING;
		life = 0;
		// Pause-adjusted, to match the clock that tickExplode compares against.
		explodeStartTime = StateBattle.instance().currentTime - StateBattle.instance().currentPauseMachineTime;
		
		if (spriteMyAmmos != null) {
			for (int i = 0; i < spriteMyAmmos.length; i++) {
				if (spriteMyAmmos[i] != null && spriteMyAmmos[i].life > 0) {
					spriteMyAmmos[i].die();
				}
			}
		}
		
		if (this instanceof Attacker) {
			StateBattle.instance().enemyDead++;
			int plus = 100;
			StateBattle.instance().money += (myType.recycle * (plus) / 100);
			if (StateBattle.instance().money > 9999)
				StateBattle.instance().money = 9999;
		}		
	}

	/**
	 * Only subtracts life; the switch to dying happens on the next tick via judgeDie. Hits are
	 * ignored once life is gone or while broken.
	 */
	public void hited(int damage, boolean isExplode, MySprite hitter) {
		if (life <= 0 || state == STATE_BROKEN) return;
		life -= damage;
	}

	public void initShadow() {
	}

	/**
	 * Draws the health bar only while damaged but alive, and a reload bar beneath it while the
	 * cooldown runs. Attackers use red tones and everything else uses green.
	 */
	public void paintBars(Graphics g) {
		int x = StateBattle.instance().mapScreenX + unitMove.x - StateBattle.instance().map.cameraX;
		int y = StateBattle.instance().mapScreenY + unitMove.y - StateBattle.instance().map.cameraY;
		
		if (life < lifeAll && life > 0) {
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);				
			
			g.setColor(0);
			// A black frame 1 px larger on each side, drawn before the dark track and the filled
			// part.
			g.fillRect(x - myType.lifeBarWidth / 2 - 1, (y + myType.lifeBarOffsetY - 1), myType.lifeBarWidth + 2, 4);
			
			if (this instanceof Attacker)
				g.setColor(0x650000);
			else
				g.setColor(0x006500);
			g.fillRect(x - myType.lifeBarWidth / 2, (y + myType.lifeBarOffsetY), 	myType.lifeBarWidth, 2);

			if (this instanceof Attacker)
				g.setColor(0xFF0000);
			else
				g.setColor(0x00FF00);
			// The fill width is proportional to life, so 30 of 60 life on a 40 px bar fills 20 px;
			// the bright line then marks the end of the fill.
			g.fillRect(x - myType.lifeBarWidth / 2, (y + myType.lifeBarOffsetY), life * 	myType.lifeBarWidth / lifeAll, 2);
			
			if (this instanceof Attacker)
				g.setColor(0xFF6969);
			else
				g.setColor(0x69ff69);
			g.drawLine(x - myType.lifeBarWidth / 2 + life * 	myType.lifeBarWidth / lifeAll, (y + myType.lifeBarOffsetY), x - myType.lifeBarWidth / 2 + life * 	myType.lifeBarWidth / lifeAll, (y + myType.lifeBarOffsetY + 1));
		}		

		if (shootTimeCnt > 0) {
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);				

			g.setColor(0);
			g.fillRect(x - myType.lifeBarWidth / 2 - 1, (y + myType.lifeBarOffsetY + 2), myType.lifeBarWidth + 2, 3);

			g.setColor(0x424030);
			g.fillRect(x - myType.lifeBarWidth / 2, (y + myType.lifeBarOffsetY + 3), 	myType.lifeBarWidth, 1);

			g.setColor(0x97947e);
			// Fill is remaining cooldown over the full cooldown 60000 / shootSpeed. At 30 shots
			// per minute the full cooldown is 2000 ms, so 1000 ms left on a 40 px bar gives 20 px.
			g.fillRect(x - myType.lifeBarWidth / 2, (y + myType.lifeBarOffsetY + 3), (int)shootTimeCnt * 	myType.lifeBarWidth / (60000 / myType.shootSpeed[level]), 1);

			g.setColor(0xffffff);
			g.drawLine((int)(x - myType.lifeBarWidth / 2 + shootTimeCnt * 	myType.lifeBarWidth / (60000 / myType.shootSpeed[level])), (y + myType.lifeBarOffsetY + 3), (int)(x - myType.lifeBarWidth / 2 + shootTimeCnt * 	myType.lifeBarWidth / (60000 / myType.shootSpeed[level])), (y + myType.lifeBarOffsetY + 3));
		}
	}

	/**
	 * Null slots are explosions that have already finished; each remaining one is drawn at the
	 * unit's screen position plus its own offset.
	 */
	public void paintExplode(Graphics g) {
		for (int i = 0; i < aniExplodes.length; i++)
			if (aniExplodes[i] != null) {
				aniExplodes[i].paint(g, StateBattle.instance().mapScreenX + unitMove.x + explodesOffsetX[i] - StateBattle.instance().map.cameraX,
						StateBattle.instance().mapScreenY + unitMove.y + explodesOffsetY[i] - StateBattle.instance().map.cameraY);
			}
	}

	/**
	 * The camera rectangle grows by a 48 px margin on every side, so units just off-screen still
	 * count as visible.
	 */
	protected boolean isInScreen() {
		return AGMath.isPointInRect(unitMove.x, unitMove.y, StateBattle.instance().map.cameraX - 48,
				StateBattle.instance().map.cameraY - 48, StateBattle.instance().map.cameraW + 96,
				StateBattle.instance().map.cameraH + 96);
	}

	/**
	 * While dying, reveals each explosion once its delay has passed and releases it after its last
	 * frame. The state moves to DEAD only on a tick that finds every slot already null, so the
	 * tick that releases the final explosion still leaves the unit DYING.
	 */
	private void tickExplode() {
		if (state == STATE_DYING) {
			boolean ifAllNull = true;
			for (int i = 0; i < aniExplodes.length; i++) {
				if (aniExplodes[i] != null) { 
					if (aniExplodes[i].getSprite().isVisible()) {
						aniExplodes[i].update();						
					}
					
					if (life == 0 && explodeStartTime != 0) {	
						long timeCnt = StateBattle.instance().currentTime - StateBattle.instance().currentPauseMachineTime - explodeStartTime;
						if (timeCnt >= explodesDelay[i] && (aniExplodes[i].getSprite().isVisible() == false)) {
							aniExplodes[i].getSprite().setVisible(true);
							aniExplodes[i].setAction(explodeAniID[i]);
						}
					}
					
					if (aniExplodes[i].getSprite().isVisible() && aniExplodes[i].getFrame() >= aniExplodes[i].getSequenceLength() - 1) {
						aniExplodes[i].getSprite().releaseAllAction();
						aniExplodes[i] = null;
					}

					ifAllNull = false;					
				}
			}

			if (ifAllNull) {
				state = STATE_DEAD;
			}
		}
	}

	/**
	 * Fires die() once, on the first tick where life has reached zero or below.
	 */
	private void judgeDie() {
		if (state == STATE_DYING || state == STATE_DEAD || life > 0) return;
		die();
	}

	/**
	 * updateTargetInfo must run before updateDir, because the direction comes from the deltas and
	 * angle it computes. A paralysed unit skips movement and all combat timers, but its buffs
	 * still expire. Model sprites skip the battle logic entirely and only rotate for display.
	 */
	public void tick() {
		if (ifModel == false) {
			judgeDie();
			tickExplode();
			updateMyTarget();
			updateTargetInfo();						
			updateDir();					
			if (state == STATE_PARALYSIS) {

			} else {
				unitMove.tickMove();				
				unitMove.judgeMoveEnd();			
				
				tickReload();
				tickShoot();
				tickUpdating();
				tickRecover();
				tickRepairing();
			}
			tickBuff();
		} else {
			tickModel();
		}
		if (isRotating) {
			if (StateBattle.instance().currentTime - rotatingStartTime >= ROTATING_TIME)
				isRotating = false;
		}
		updateAniDir();
	}
	
	private void tickBuff() {
		for (int i = 0; i < buff.length; i++) {
			if (buff[i] != null) {
				buff[i].tick();
				if (buff[i].isDone) {
					buff[i] = null;
				}				
			}
		}
	}
	
	/**
	 * Only attacker type 7 heals, and only while itself below full life. Every RECOVER_TIME ms it
	 * gives 5% of its own max life to each living attacker within radiusMax[0], capped at their
	 * max; a unit with 400 max life heals 20. The timer restarts only when someone in range was
	 * healed.
	 */
	private void tickRecover(){
		boolean isRecoverable = false;
		int recoverType = 0;
		if (this instanceof Attacker) {
			if (myType.ID == 7) {
				if (life < lifeAll) {
					isRecoverable = true;
					recoverType = 1;
				}
			}
		}
		
		if (isRecoverable) {
			if (lastRecoverTime == 0)
				lastRecoverTime = StateBattle.instance().currentTime - StateBattle.instance().currentPauseMachineTime;
			if (StateBattle.instance().currentTime - StateBattle.instance().currentPauseMachineTime >= lastRecoverTime + RECOVER_TIME) {
				if (recoverType == 1) {
					for (int i = 0; i < StateBattle.instance().vectorAttackers.size(); i++) {
						Attacker tmp = StateBattle.instance().vectorAttackers.elementAt(i);
						if (tmp.life > 0) {
							int dist = (int) AGMath.getDistance(unitMove.x, unitMove.y, tmp.unitMove.x, tmp.unitMove.y);
							if (dist <= myType.radiusMax[0]) {
								int recoverNum = lifeAll * 5 / 100;
								tmp.life += recoverNum;
								if (tmp.life > tmp.lifeAll) tmp.life = tmp.lifeAll;
								lastRecoverTime = StateBattle.instance().currentTime - StateBattle.instance().currentPauseMachineTime;
							}							
						}
					}				
				}
			}
		}		
	}
	
	/**
	 * Completes an upgrade after myType.updateTime ms, refilling life and letting the battle
	 * recompute building effects.
	 */
	private void tickUpdating() {
		if (state == STATE_UPDATING
				&& StateBattle.instance().currentTime >= timeUpdateStart + myType.updateTime) {
			life = lifeAll;
			initStateReady();
			StateBattle.instance().updateBuildingsEffects();
		}
	}

	private void tickRepairing() {
		if (state == STATE_REPAIRING
				&& StateBattle.instance().currentTime >= timeRepairStart + REPAIR_TIME) {
			life = lifeAll;
			initStateReady();
			StateBattle.instance().updateBuildingsEffects();
		}
	}

	/**
	 * Turns a model one step clockwise each MODEL_DIR_TIME ms through dirs 0 to 7 using the wall
	 * clock, and makes its loaded ammo follow the new direction.
	 */
	private void tickModel() {
		if (state == STATE_READY) {
			if (modelDirChangeTime == 0)
				modelDirChangeTime = System.currentTimeMillis();
			if (System.currentTimeMillis() - modelDirChangeTime >= MODEL_DIR_TIME) {
				dir++;
				if (dir > 7)
					dir = 0;
				
				modelDirChangeTime = System.currentTimeMillis();

				if (spriteMyAmmos != null) {
					for (int i = 0; i < spriteMyAmmos.length; i++) {
						if (spriteMyAmmos[i] != null) {
							spriteMyAmmos[i].updateDir();							
							spriteMyAmmos[i].updateAniDir();							
						}
					}
				}

				System.out.println("ani Dir change to " + dir);
			}
		}

	}

	/**
	 * A ready, living unit with every ammo slot empty enters reloading, and defenders turn to face
	 * up. Here the reload completes in the same tick only when the type paints no reload
	 * animation.
	 */
	private void tickReload() {
		if (myType.isAmmo) {
			if (state == STATE_READY && life > 0) {
				boolean isAllNull = true;
				
				for (int i = 0; i < spriteMyAmmos.length; i++) {
					if (spriteMyAmmos[i] != null) {
						isAllNull = false;
						break;
					}
				}
				
				if (isAllNull) {
					isReloading = true;
					if (this instanceof Defender)
						dir = DIR_U;
				}
			}
			
			if (isReloading) {
				boolean isReloadDone = false;
				
				if (!myType.isPaintReloadAni)
					isReloadDone = true;
							
				if (isReloadDone) {
					reload(false);
					isReloading = false;
				}
			}
		}
	}
	
	/**
	 * Creates the ammo array on first use, sized to subShootPointsSum. It then fills each empty
	 * slot with new ammo placed at ammoOffset[slot][dir] from the unit and registers it with the
	 * battle. The ammo type is the first one whose idName ends with myType.ammoIdName. Ammo made
	 * at construction starts hidden.
	 */
	public void reload(boolean isInit) {
		if (!myType.isAmmo || ifModel) return;
		
		MySpriteType ammoType = null;
		
		if (spriteMyAmmos == null)
			spriteMyAmmos = new Ammo[myType.subShootPointsSum];
		
		for (int j = 0; j < MainCanvas.instance().ammoType.length; j++)
			if (MainCanvas.instance().ammoType[j].idName.endsWith(myType.ammoIdName)) {
				ammoType = MainCanvas.instance().ammoType[j];
				break;
			}
		
		for (int i = 0; i < spriteMyAmmos.length; i++) {
			if (spriteMyAmmos[i] == null) {				
				spriteMyAmmos[i] =new Ammo(i, unitMove.x + myType.ammoOffset[i][dir][0], unitMove.y + myType.ammoOffset[i][dir][1], 
						unitMove.x + myType.ammoOffset[i][dir][0], unitMove.y + myType.ammoOffset[i][dir][1], ammoType, this);
				spriteMyAmmos[i].dir = dir;
				StateBattle.instance().vectorAmmos.addElement(spriteMyAmmos[i]);	
				if (isInit)
					spriteMyAmmos[i].aniMain.getSprite().setVisible(false);					
			}
		}
	}

	/**
	 * Runs only for READY shootable units when the battle is not paused. It counts the cooldown
	 * down by pause-adjusted frame time, starts a burst when the target is alive, in range, and
	 * the cooldown is zero, and then fires sub-shots subShootSpaceTime ms apart.
	 */
	private void tickShoot() {
		if (state != STATE_READY || !myType.isShootable || StateBattle.instance().isPauseMachine) return;
		
		if (shootTimeCnt > 0) {
			if (shootLastFrameTime == 0)
				shootLastFrameTime = StateBattle.instance().currentTime - StateBattle.instance().currentPauseMachineTime;
			long timePassedFromLastFrame = StateBattle.instance().currentTime - StateBattle.instance().currentPauseMachineTime - shootLastFrameTime;
			shootLastFrameTime = StateBattle.instance().currentTime - StateBattle.instance().currentPauseMachineTime;			
			shootTimeCnt -= timePassedFromLastFrame;
			if (shootTimeCnt < 0)
				shootTimeCnt = 0;
		}
		
		if (spriteTarget != null && !isReloading && !isShooting && !isRotating) {
			if (spriteTarget.life > 0) {
				if (isTargetInRange() && shootTimeCnt == 0) {
					isShooting = true;
					subShootCnt = 0;
					// The cooldown is 60000 / shootSpeed ms, for example 2000 ms at 30 shots per
					// minute; a zero shootSpeed would throw here.
					shootTimeCnt = 60000/shootSpeed;
					
					switch (myType.dirSum) {
					case 4:
						aniMain.setAction(ANI_MAIN_4_FIRE_U + dir);
						break;

					case 8:
						aniMain.setAction(ANI_MAIN_8_FIRE_U + dir);
						break;

					case 12:
						aniMain.setAction(ANI_MAIN_12_FIRE_U + dir);
						break;

					case 16:
						aniMain.setAction(ANI_MAIN_16_FIRE_U + dir);
						break;
					}
					aniMain.setFrame(0);
					// Spreads the fire animation over the whole burst. For example, 100 ms spacing
					// × 4 points / 8 frames gives a delay of 50 per frame.
					aniMain.getSprite().setDelay(subShootSpaceTime * myType.subShootPointsSum / aniMain.getSequenceLength());
					shootLastFrameTime = StateBattle.instance().currentTime - StateBattle.instance().currentPauseMachineTime;
					System.out.println("Start Shoot " + shootTimeCnt);
				}
			}
		}		
		

		if (isShooting) {		
			if (subShootCnt < myType.subShootPointsSum && spriteTarget != null) {	
				if (StateBattle.instance().currentTime - StateBattle.instance().currentPauseMachineTime - subShootLastTime >= subShootSpaceTime) {
					if (myType.isAmmo) {					
						// Launches the next loaded ammo at or after subShootCnt and empties its
						// slot, so tickReload later sees all slots empty. subShootCnt jumps to
						// that slot's index before being incremented.
						for (int i = subShootCnt; i < spriteMyAmmos.length; i++) 
							if (spriteMyAmmos[i] != null) {
								spriteMyAmmos[i].unitMove.launch();
								spriteMyAmmos[i] = null;
								subShootCnt = i;
								break;
						}		
					} else {
						unitDamage.attackDamage();
					}
					System.out.println("Shoot" + subShootCnt);
					subShootCnt ++;
					subShootLastTime = StateBattle.instance().currentTime - StateBattle.instance().currentPauseMachineTime;
				}
			} else {
				isShooting = false;
				if (subShootCnt < myType.subShootPointsSum && spriteTarget == null)
					aniMain.setAction(ANI_MAIN_READY_U + dir);
			}
		}
	}
	
	/**
	 * Returns false when a buff of the same type is already present or all six slots are full;
	 * otherwise the buff takes the first empty slot.
	 */
	public boolean addBuff(Buff newBuff) {
		for (int i = 0; i < buff.length; i++)
			if (buff[i] != null && buff[i].type == newBuff.type) {
				return false;
			}
		boolean isAdded = false;
		for (int i = 0; i < buff.length; i++)
			if (!isAdded && buff[i] == null) {
				buff[i] = newBuff;
				return true;
			}
		return isAdded;
	}
	
	/**
	 * Raises the level and starts the timed upgrade, then reinitialises the battle state.
	 */
	public void updateLevel() {
		level ++;
		initStateUpdating();
		StateBattle.instance().initStateBattle(false);
	}

	/**
	 * Keeps the last angle when distance is zero, since the angle lookup divides by distance.
	 */
	public void updateTargetInfo() {
		if (spriteTarget != null) {
			deltaXToTarget = spriteTarget.unitMove.x - unitMove.x;
			deltaYToTarget = spriteTarget.unitMove.y - unitMove.y;
			distanceToTaget = (int)AGMath.getDistance(unitMove.x, unitMove.y, spriteTarget.unitMove.x, spriteTarget.unitMove.y);
			if (distanceToTaget > 0) {
				angleToTarget = AGMath.getAngleFromSinTable(deltaYToTarget, distanceToTaget);
			}
		}
	}
	
	/**
	 * Both bounds are inclusive and taken from the current level.
	 */
	public boolean isTargetInRange() {
		return distanceToTaget >= myType.radiusMin[level] && distanceToTaget <= myType.radiusMax[level];
	}

	/**
	 * With a target, the heading is picked from myType.dirSum; any count other than 1, 4, 8 or 12
	 * uses the 16-direction table. Any change starts the short rotation lock.
	 */
	public void updateDir() {
		int dirNext = dir;
		if (spriteTarget != null) {
			if (myType.dirSum == 1)
				dirNext = updateDir1();
			else if (myType.dirSum == 4)
				dirNext = updateDir4();
			else if (myType.dirSum == 8)
				dirNext = updateDir8();
			else if (myType.dirSum == 12)
				dirNext = updateDir12();
			else
				dirNext = updateDir16();
		} else if (spriteMyLauncher != null) {
			// without a target, follow the launcher's direction scaled to this sprite's direction count
			if (myType.dirSum == 16) {
				// A 16-direction sprite doubles an 8-direction launcher's dir and quadruples any
				// other. The other branches copy an 8-direction launcher's dir and double any
				// other, for example 4-direction right (1) becomes 8-direction right (2).
				if (spriteMyLauncher.myType.dirSum == 8)
					dirNext = spriteMyLauncher.dir * 2;
				else
					dirNext = spriteMyLauncher.dir * 4;
			} else if (spriteMyLauncher.myType.dirSum == 8) {
				dirNext = spriteMyLauncher.dir;
			} else {
				dirNext = spriteMyLauncher.dir * 2;
			}
		}
		if (dir != dirNext) {
			isRotating = true;
			rotatingStartTime = StateBattle.instance().currentTime;
		}
		dir = dirNext;
	}

	private int updateDir1() {
		return 0;
	}

	/**
	 * Each heading method picks the quadrant from the signs of deltaX and deltaY, with positive y
	 * meaning down. Within the quadrant, angleToTarget is compared against thresholds in 0 to 90;
	 * low values choose the horizontal heading and high values the vertical one.
	 */
	private int updateDir4() {
		int dirNext;
		if (deltaXToTarget >= 0 && deltaYToTarget > 0) {
			if (angleToTarget < 45)
				dirNext = DIR_4_R;
			else
				dirNext = DIR_4_D;
		} else if (deltaXToTarget >= 0 && deltaYToTarget <= 0) {
			if (angleToTarget < 45)
				dirNext = DIR_4_R;
			else
				dirNext = DIR_U;
		} else if (deltaXToTarget < 0 && deltaYToTarget <= 0) {
			if (angleToTarget < 45)
				dirNext = DIR_4_L;
			else
				dirNext = DIR_U;
		} else if (angleToTarget < 45) {
			dirNext = DIR_4_L;
		} else {
			dirNext = DIR_4_D;
		}
		return dirNext;
	}

	/**
	 * Thresholds 23 and 68 split each quadrant into three parts. For example, deltaX 30, deltaY 40
	 * with an angle of 53 lands in the first branch and gives DIR_8_DR (3).
	 */
	private int updateDir8() {
		int dirNext;
		if (deltaXToTarget >= 0 && deltaYToTarget > 0) {
			if (angleToTarget < 23)
				dirNext = DIR_8_R;
			else if (angleToTarget < 68)
				dirNext = DIR_8_DR;
			else
				dirNext = DIR_8_D;
		} else if (deltaXToTarget >= 0 && deltaYToTarget <= 0) {
			if (angleToTarget < 23)
				dirNext = DIR_8_R;
			else if (angleToTarget < 68)
				dirNext = DIR_8_UR;
			else
				dirNext = DIR_U;
		} else if (deltaXToTarget < 0 && deltaYToTarget <= 0) {
			if (angleToTarget < 23)
				dirNext = DIR_8_L;
			else if (angleToTarget < 68)
				dirNext = DIR_8_UL;
			else
				dirNext = DIR_U;
		} else if (angleToTarget < 23) {
			dirNext = DIR_8_L;
		} else if (angleToTarget < 68) {
			dirNext = DIR_8_DL;
		} else {
			dirNext = DIR_8_D;
		}
		return dirNext;
	}

	/**
	 * Thresholds 15, 45 and 75 split each quadrant into four parts. For example, angle 50 with
	 * deltaX ≥ 0 and deltaY ≤ 0 gives DIR_12_UR (1).
	 */
	private int updateDir12() {
		int dirNext;
		if (deltaXToTarget >= 0 && deltaYToTarget > 0) {
			if (angleToTarget < 15)
				dirNext = DIR_12_R;
			else if (angleToTarget < 45)
				dirNext = DIR_12_RD;
			else if (angleToTarget < 75)
				dirNext = DIR_12_DR;
			else
				dirNext = DIR_12_D;
		} else if (deltaXToTarget >= 0 && deltaYToTarget <= 0) {
			if (angleToTarget < 15)
				dirNext = DIR_12_R;
			else if (angleToTarget < 45)
				dirNext = DIR_12_RU;
			else if (angleToTarget < 75)
				dirNext = DIR_12_UR;
			else
				dirNext = DIR_U;
		} else if (deltaXToTarget < 0 && deltaYToTarget <= 0) {
			if (angleToTarget < 15)
				dirNext = DIR_12_L;
			else if (angleToTarget < 45)
				dirNext = DIR_12_LU;
			else if (angleToTarget < 75)
				dirNext = DIR_12_UL;
			else
				dirNext = DIR_U;
		} else if (angleToTarget < 15) {
			dirNext = DIR_12_L;
		} else if (angleToTarget < 45) {
			dirNext = DIR_12_LD;
		} else if (angleToTarget < 75) {
			dirNext = DIR_12_DL;
		} else {
			dirNext = DIR_12_D;
		}
		return dirNext;
	}

	/**
	 * Thresholds 11, 34, 56 and 79 split each quadrant into five parts; in the lower-left branch,
	 * angle 40 gives DIR_16_DL (10).
	 */
	private int updateDir16() {
		int dirNext;
		if (deltaXToTarget >= 0 && deltaYToTarget > 0) {
			if (angleToTarget < 11)
				dirNext = DIR_16_R;
			else if (angleToTarget < 34)
				dirNext = DIR_16_DRR;
			else if (angleToTarget < 56)
				dirNext = DIR_16_DR;
			else if (angleToTarget < 79)
				dirNext = DIR_16_DDR;
			else
				dirNext = DIR_16_D;
		} else if (deltaXToTarget >= 0 && deltaYToTarget <= 0) {
			if (angleToTarget < 11)
				dirNext = DIR_16_R;
			else if (angleToTarget < 34)
				dirNext = DIR_16_URR;
			else if (angleToTarget < 56)
				dirNext = DIR_16_UR;
			else if (angleToTarget < 79)
				dirNext = DIR_16_UUR;
			else
				dirNext = DIR_U;
		} else if (deltaXToTarget < 0 && deltaYToTarget <= 0) {
			if (angleToTarget < 11)
				dirNext = DIR_16_L;
			else if (angleToTarget < 34)
				dirNext = DIR_16_ULL;
			else if (angleToTarget < 56)
				dirNext = DIR_16_UL;
			else if (angleToTarget < 79)
				dirNext = DIR_16_UUL;
			else
				dirNext = DIR_U;
		} else if (angleToTarget < 11) {
			dirNext = DIR_16_L;
		} else if (angleToTarget < 34) {
			dirNext = DIR_16_DLL;
		} else if (angleToTarget < 56) {
			dirNext = DIR_16_DL;
		} else if (angleToTarget < 79) {
			dirNext = DIR_16_DDL;
		} else {
			dirNext = DIR_16_D;
		}
		return dirNext;
	}

}
