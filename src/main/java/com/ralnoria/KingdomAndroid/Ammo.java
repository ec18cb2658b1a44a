/*
 * Animates a projectile fired by a launcher sprite: it takes its flight speed from the launcher's
 * type, plays a launch sequence, then switches to ready once that sequence's last frame is
 * reached. Drawing is positioned relative to the battle camera, and updateAniDir picks the
 * animation action from the facing direction and state.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.SpriteXShell;

public class Ammo extends MySprite{
	
	public Ammo(int idOnShelf,int x,int y,int topX,int topY,MySpriteType myType,MySprite spriteMyLauncher){
		super(idOnShelf,x,y,topX,topY,myType);

		unitMove.moveSpeed = spriteMyLauncher.myType.ammoFlySpeed;
		this.spriteMyLauncher = spriteMyLauncher;
		//数据
		aniMain = new SpriteXShell(myType.getSpriteMain().getSprite(),true,true);
		aniMain.enableUpdate(false);
	}
	
	
	public void initStateReady(){

	}
	
	public void paintMain(Graphics g){
		if(state != STATE_DYING && state != STATE_DEAD){
			if(isInScreen() && !spriteMyLauncher.ifModel){
				ifPaint = true;
				// Hidden when the launcher's type forbids showing ammo while waiting and no target
				// is set; paintModel applies the same two checks.
				if(spriteMyLauncher != null && !spriteMyLauncher.myType.isAmmoPaintWhenWaiting && spriteTarget == null){
					ifPaint = false;
				}
				if(!aniMain.getSprite().isVisible()){
					ifPaint = false;
				}
				if(ifPaint){
					aniMain.paint(g, StateBattle.instance().mapScreenX+unitMove.x-StateBattle.instance().map.cameraX, StateBattle.instance().mapScreenY+unitMove.y-StateBattle.instance().map.cameraY);
				}
			}
		}
		// The explosion is painted outside the state check, so it still shows while dying or dead.
		if(isInScreen()){
			paintExplode(g);
		}
	}
	
	public void paintModel(Graphics g,int x,int y){
		ifPaint = true;
		if(spriteMyLauncher != null && !spriteMyLauncher.myType.isAmmoPaintWhenWaiting && spriteTarget == null){
			ifPaint = false;
		}
		if(!aniMain.getSprite().isVisible()){
			ifPaint = false;
		}
		if(ifPaint){
			aniMain.paint(g, x, y);
		}
	}
	
	public void tick(){
		super.tick();
		aniMain.update();

		switch(state){
		case STATE_LAUNCHING:
			if(aniMain.getFrame() >= aniMain.getSequenceLength()-1){
				state = STATE_READY;
			}
			break;
		}

	}
	
	public void updateMyTarget() {
	}
	
	public void updateAniDir() {
		switch(state){
		case STATE_LAUNCHING:
			aniMain.setAction(dir+ANI_MAIN_READY_U);
			break;
		default:
			// Movement of type UnitMovePos leaves the current action unchanged.
			if(!(unitMove instanceof UnitMovePos)){
				if(spriteTarget != null){
					if(myType.dirSum == 1){
						aniMain.setAction(dir+ANI_MAIN_1_FIRE_U);
					}else if(myType.dirSum == 4){
						aniMain.setAction(dir+ANI_MAIN_4_FIRE_U);
					}else if(myType.dirSum == 12){
						aniMain.setAction(dir+ANI_MAIN_12_FIRE_U);
					}else if(myType.dirSum == 16){
						aniMain.setAction(dir+ANI_MAIN_16_FIRE_U);
					}else{
						// Any dirSum other than 1, 4, 12 or 16 falls back to the eight-direction
						// fire actions.
						aniMain.setAction(dir+ANI_MAIN_8_FIRE_U);
					}
				}else{
					aniMain.setAction(dir+ANI_MAIN_READY_U);
				}
			}
			break;
		}
	}
	

	
}
