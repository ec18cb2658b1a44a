/*
 * Applies chain damage: the main target plus up to four more attackers, each within CHAIN_RANGE of
 * the previous link. updateTargets rebuilds the chain on every attack, chainDamage hits each link
 * with the same damage, and paintChain draws lines along the links.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;

import java.util.Arrays;

public class UnitDamageChain extends UnitDamage{

	private static final int CHAIN_RANGE = 128;
	public MySprite[] chainTargets=new MySprite[5];
	
	public UnitDamageChain(MySprite sprite) {
		super(sprite);
	}
	
	@Override
	public void attackDamage() {
		
		updateTargets();
		int damage;
		damage=sprite.myType.power[sprite.level]/sprite.myType.subShootPointsSum;
		chainDamage(damage);
		
	}

	public void updateTargets() {
		// Slot 0 always holds the current target. The other slots are cleared so no link is left
		// over from an earlier attack.
		chainTargets[0]=sprite.spriteTarget;
		Arrays.fill(chainTargets, 1, chainTargets.length, null);
		
		int pVector=0;
		for (int i=1;i<chainTargets.length;i++) {
			// The chain stops at the first empty slot or when no attackers are left to scan.
			if (chainTargets[i-1]!=null&&pVector<StateBattle.instance().vectorAttackers.size()) {
				// Each hop scans only the attackers after the previous match, so no attacker is
				// linked twice. For example, if hop 1 links index 3, an in-range attacker at index
				// 1 is skipped for hop 2.
				for (int j=pVector;j<StateBattle.instance().vectorAttackers.size();j++) {
					Attacker tmpAttacker=StateBattle.instance().vectorAttackers.elementAt(j);
					if (tmpAttacker!=chainTargets[0]) {
						float distance=AGMath.getDistance(chainTargets[i-1].unitMove.x, chainTargets[i-1].unitMove.y,
								tmpAttacker.unitMove.x,tmpAttacker.unitMove.y);
						if (distance<=CHAIN_RANGE) {
							chainTargets[i]=tmpAttacker;
							pVector=j+1;
							// The first match in range takes this slot; the next hop scans on from it.
							break;
						}
					}
				}
			}else {
				break;
			}
		}
		
	}
	
	@Override
	public void impactDamage() {

		int damage = 0;
		
		if (sprite instanceof Ammo) {
			damage=sprite.spriteMyLauncher.myType.power[sprite.spriteMyLauncher.level]/sprite.spriteMyLauncher.myType.subShootPointsSum;
		}else if (sprite instanceof Attacker) {
			damage=sprite.myType.hitPower;
		}
		
		chainDamage(damage);

	}
	
	public void paintChain(Graphics g) {
		
		paintLineBetweenSprites(g,sprite,sprite.spriteTarget,0);
		for (int i=1;i<chainTargets.length;i++) {
			paintLineBetweenSprites(g,chainTargets[i-1],chainTargets[i],i*2);
		}
		
	}
	
	private void paintLineBetweenSprites(Graphics g,MySprite spx1,MySprite spx2,int ID) {
		
		if (spx1!=null&&spx2!=null) {
			int spx1X=StateBattle.instance().mapScreenX+spx1.topX-StateBattle.instance().map.cameraX;
			int spx1Y=StateBattle.instance().mapScreenY+spx1.topY-StateBattle.instance().map.cameraY;
			int spx2X=StateBattle.instance().mapScreenX+spx2.topX-StateBattle.instance().map.cameraX;
			int spx2Y=StateBattle.instance().mapScreenY+spx2.topY-StateBattle.instance().map.cameraY;
			
			System.out.println("chain painted");
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			// Link i uses ID 2i, so each hop is 0x222222 darker than the last, starting from white
			// for the sprite-to-target line.
			g.setColor(0xffffff-(0x111111*ID));
			// Four one-pixel-offset lines plus the centre line make a thick line between the two
			// sprites' top points in screen space.
			g.drawLine(spx1X-1, spx1Y, spx2X-1, spx2Y);
			g.drawLine(spx1X+1, spx1Y, spx2X+1, spx2Y);
			g.drawLine(spx1X, spx1Y-1, spx2X, spx2Y-1);
			g.drawLine(spx1X, spx1Y+1, spx2X, spx2Y+1);
			g.setColor(0xffffff-(0x111111*ID));
			g.drawLine(spx1X, spx1Y, spx2X, spx2Y);
			
			
		}
		
		
	}
	
	private void chainDamage(int damage){
		
		// Every filled slot, including the main target, takes the full damage with no falloff.
		for (int i=0;i<chainTargets.length;i++) {
			Attacker target=(Attacker)chainTargets[i];
			if (target != null) {
				target.hited(damage,true,sprite);
			}
		}
		
		
	}

}
