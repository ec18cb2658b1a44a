/*
 * Animates an attacking unit that moves at half its type's base speed and has life scaled by
 * level. At difficulty 2, updateMyTarget picks the nearest living, unbroken defender, and
 * updateAniDir lets a fire action play through before returning to the move action. When the unit
 * is off-screen, paintTri draws a direction arrow clamped inside the camera area.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.SpriteXShell;

public class Attacker extends MySprite{
	public int ID;
	public int level;
	private static final int TRI_UP = 0;
	private static final int TRI_LEFT = 1;
	private static final int TRI_DOWN = 2;
	private static final int TRI_RIGHT = 3;
	
	public Attacker(int ID, int idOnShelf, MySpriteType attackerType,int level,int x,int y){
		super(idOnShelf, x, y, x, y, attackerType);
		
		this.ID = ID;
		this.level = level;
		
		unitMove.moveSpeed = attackerType.baseMoveSpeed/2;
		//数据
		aniMain = new SpriteXShell(myType.getSpriteMain().getSprite(),true,true);
		aniMain.getSprite().setDelay(160);
		
		updateMyTarget();
		updateAniDir();
		updateParaByLevel();
		// Set last, after the update calls, so case 0 in tick waits for the current sequence's
		// final frame before switching to ready.
		state = 0;
	}

	@Override
	public void initStateReady() {
	}

	private void updateParaByLevel(){
		// Example: with lifeByLevel 10, level 2 and life 100, life grows by 10*2*100/100 = 20 to
		// 120; integer division rounds down.
		life += MySpriteType.lifeByLevel * level * life / 100;
	}
	
	@Override
	public void paintMain(Graphics g) {
		if(state != STATE_DYING && state != STATE_DEAD){
			if(isInScreen()){
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				aniMain.paint(g, StateBattle.instance().mapScreenX+unitMove.x-StateBattle.instance().map.cameraX, StateBattle.instance().mapScreenY+unitMove.y-StateBattle.instance().map.cameraY);
			}
		}
		if(isInScreen()){
			paintExplode(g);
		}
	}
	
	public void paintTri(Graphics g){
		if(!isInScreen()){
			int targetX = unitMove.x;
			int targetY = unitMove.y;
			int dir = 0;
			MapBattle map = StateBattle.instance().map;
			if(targetX < map.cameraX+5){
				targetX = map.cameraX+5;
				dir = TRI_LEFT;
			}else if(targetX > map.cameraX+map.cameraW-6){
				targetX = map.cameraX+map.cameraW-6;
				dir = TRI_RIGHT;
			}
			// The vertical check runs after the horizontal one, so at a corner the arrow points up
			// or down.
			if(targetY < map.cameraY+13){
				targetY = map.cameraY+13;
				dir = TRI_UP;
			}else if(targetY > map.cameraY+CONST.CANVAS_HEIGHT-94){
				targetY = map.cameraY+CONST.CANVAS_HEIGHT-94;
				dir = TRI_DOWN;
			}
			paintDirTri(g, StateBattle.instance().mapScreenX+targetX-map.cameraX, StateBattle.instance().mapScreenY+targetY-map.cameraY,dir);
		}
	}
	
	/**
	 * Loaded on first use and shared by all attackers.
	 */
	private static ImageManager imgTri;
	private void paintDirTri(Graphics g,int centerX,int centerY,int triType){
		if(imgTri == null){
			imgTri = ImageManager.createImageFromAssets("attacker_tri.png");
		}
		// The image is offset left by 11 pixels per triType, so each direction picks its own
		// 11-pixel-wide cell.
		imgTri.paint(g, centerX-5-triType*11, centerY-5, 0, 0, centerX-5, centerY-5, 11, 11);
	}

	@Override
	public void paintModel(Graphics g, int x, int y) {
		aniMain.paint(g, x, y);
	}
	
	@Override
	public void tick(){
		super.tick();
		aniMain.update();

		if(life > 0){
			switch(state){
			case 0:
				if(aniMain.getFrame() >= aniMain.getSequenceLength()-1){
					state = STATE_READY;
				}
				break;
			}
		}

	}
	
	@Override
	public void updateMyTarget() {
		boolean isNeedToUpdate = false;
		if(spriteTarget == null){
			isNeedToUpdate = true;
		}else{
			// A dead or broken target is dropped; range movement is reset before a new target is
			// sought.
			if(spriteTarget.life <= 0 || spriteTarget.state == STATE_BROKEN){
				if(unitMove instanceof UnitMoveRange){
					((UnitMoveRange)unitMove).resetMove();
				}
				isNeedToUpdate = true;
			}
		}
		if(isNeedToUpdate){
			// Only difficulty 2 chooses a new target; otherwise spriteTarget is left unchanged.
			switch (StateBattle.instance().difficulty) {
			case 2:
				MySprite minTower = null;
				int minDistance = Integer.MAX_VALUE;
				for(int i=0; i<StateBattle.instance().vectorDefenders.size(); i++){
					MySprite tower = StateBattle.instance().vectorDefenders.elementAt(i);
					int distance = (int)AGMath.getDistance(unitMove.x,unitMove.y, tower.unitMove.x, tower.unitMove.y);
					if(tower.life > 0){
						if(tower.state != STATE_BROKEN && distance < minDistance){
							// The defender kept is the nearest one that is alive and not in state
							// 8; on a tie, the first in vector order.
							minTower = tower;
							minDistance = distance;
						}
					}
				}
				spriteTarget = minTower;
				break;
			}
		}
	}


	
	@Override
	public void updateAniDir() {
		if(state == STATE_READY){
			int aniFireU = 0;
			switch (myType.dirSum) {
			case 4:
				aniFireU = ANI_MAIN_4_FIRE_U;
				break;
			case 8:
				aniFireU = ANI_MAIN_8_FIRE_U;
				break;
			case 12:
				aniFireU = ANI_MAIN_12_FIRE_U;
				break;
			case 16:
				aniFireU = ANI_MAIN_16_FIRE_U;
				break;
			}
			// A running fire action is allowed to reach its last frame before the move action is
			// set; a dirSum outside 4, 8, 12 and 16 leaves aniFireU at 0.
			if(aniMain.getAction() == dir + aniFireU){
				if(aniMain.getFrame() >= aniMain.getSequenceLength()-1){
					aniMain.setAction(dir+ANI_MAIN_MOVE_U);
				}
			}else{
				aniMain.setAction(dir+ANI_MAIN_MOVE_U);
			}
		}
	}

	protected void launch(MySprite spriteTarget){
		
	}
	
}
