/*
 * A defending building placed on a map tile: it shows smoke and a timer while being built,
 * upgraded or repaired, then turns ready, credits workers and recomputes its stats and population
 * from its type's per-level table. The battle state drives it through tick, which advances both
 * animations, fades the floating log number and turns a building defender ready once BUILDING_TIME
 * has passed since buildingStart. updateParasNow serves both population growth and the switch to
 * ready, and updateMyTarget picks an attacker inside the current level's distance band. The smoke
 * sprite data is loaded once into a static shell that every instance wraps in its own shell.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.SpriteXShell;
import com.ralnoria.android.util.Utils;

/**for defenders*/
public class Defender extends MySprite{
	
	//******************public static final definition
	public static final int GROWTH_RATE = 2;
	/**
	 * Measured in the same units as StateBattle currentTime differences; paintSmoke also splits it
	 * into 12 timer steps.
	 */
	public static final int BUILDING_TIME = 6000;
	
	//******************private definition*********************
	public int ID, i, j;							//The instance ID and the tile position
	/**
	 * Stats copied from myType.paras[level], with index 3 scaled by population; allocated on first
	 * update, or replaced by a zeroed array when broken.
	 */
	public int[] parasNow;
	public int populationNow;//current population
	public long buildingStart = 0;//measured by currentTime
	/**
	 * Number shown above the building, cleared by tick once logOffsetY passes 16.
	 */
	private int logNum;//the num for a while earned by hardworking 
	private int logOffsetY;
	//******************private SpriteX definition***********
	private SpriteXShell aniSmoke;
	/**
	 * Shared by all defenders and loaded by the first constructor; each instance builds its own
	 * shell from its sprite.
	 */
	public static SpriteXShell SPRITE_SMOKE ;
	/**
	 * Saved so initStateBuilding can restore the frame delay after it has been changed.
	 */
	private int ORIGINAL_DELAY;
	//***********************Images*************************
	private static ImageManager imgLogIcon, imgLogNum, imgLogPlus, imgLogMinus;

	//******************Constructor************************
	public Defender(int ID,int iniID, MySpriteType iniType, int tileI, int tileJ){
		// The tile centre is used as both coordinate pairs passed to the parent constructor.
		super(iniID,
				StateBattle.instance().map.getMapXYCenterFromTileIJ(tileI, tileJ).x,
				StateBattle.instance().map.getMapXYCenterFromTileIJ(tileI, tileJ).y,
				StateBattle.instance().map.getMapXYCenterFromTileIJ(tileI, tileJ).x,
				StateBattle.instance().map.getMapXYCenterFromTileIJ(tileI, tileJ).y,
				iniType						
				);
		
		this.ID = ID;
		this.i = tileI;
		this.j = tileJ;
		this.level = 0;//default

		if(SPRITE_SMOKE == null){
			SPRITE_SMOKE = new SpriteXShell("building_smoke.sprite", "building_smoke.png", true, true);
		}
		aniSmoke = new SpriteXShell(SPRITE_SMOKE.getSprite(), 	true, true);
		aniMain = new SpriteXShell(iniType.getSpriteMain().getSprite(), 	true, true);
		aniMain.enableUpdate(false);//invisible at first
		ORIGINAL_DELAY = aniMain.getSprite().getDelay();
		
		// Every new defender starts in the building state, so it becomes ready only after the
		// build timer in tick.
		this.initStateBuilding();
	}
	
	public void setLevel(int level){
		// Only levels 0 to 2 have rows in the type tables; any other value breaks the defender and
		// leaves level unchanged, so setLevel(3) gives a broken defender.
		if( level >= 0 && level <= 2){
			this.level = level ;
		}else{
			this.initStateBroken();
		}
	}
	
	public void initStateBroken(){
		this.populationNow = 0;
		// Broken defenders get all-zero stats and life 1.
		this.parasNow = new int[MySpriteType.PARAS_SUM];
		this.life = 1;
		this.state = STATE_BROKEN;
		aniMain.setAction(3);//3 is the action for broken state
	}
	
	public void initStateBuilding(){
		state = STATE_BUILDING;
		aniSmoke.setAction(0);
		
		aniMain.enableUpdate(false);
		aniMain.getSprite().setDelay(ORIGINAL_DELAY);//clear the modified delay
		aniMain.setAction(0);//0 means the action for building position
		aniMain.setFrame(0);//frame 0 is the frame for building position
		dir = DIR_U;//all the defenders must face to Up while in building state
		modelDirChangeTime = 0;//avoid unexpected change when dir is 0
		// tick and paintSmoke measure build progress from this moment.
		this.buildingStart = StateBattle.instance().currentTime;//stat from start of building
	}
	
	/**
	 * Returns this defender's population; populationCountedSoFar is the population already
	 * counted, and isJustBuiltOrUpdated true refreshes the stats with no growth step or log.
	 */
	public int updateParasNow(int populationCountedSoFar, boolean isJustBuiltOrUpdated){
		if(this.level < 0 || this.level > 2 || state == STATE_BROKEN){
			return this.populationNow;
		}
		if(parasNow == null){
			parasNow = new int[MySpriteType.PARAS_SUM];//when building
		}
		
		// Gives non-civil structures at least one person, so the index 3 formula below never
		// yields zero from an empty building.
		if(myType.IDCategory != 0 && this.populationNow < 1){//for defensive structures,provide one man if it has
			this.populationNow = 1;
		}
		for(int i = 0; i < parasNow.length; i ++){
			if(i == 3  && myType.paras[this.level][i] > 0){
				// Index 3 scales with how full the building is, using integer division: base 10,
				// population 3 and capacity 6 give 10*3/6 = 5.
				parasNow[i] = myType.paras[this.level][i] * this.populationNow / myType.paras[this.level][0];
			}else{
				parasNow[i] = myType.paras[this.level][i];	
			}
		}
		System.out.println("my seftyPop = " + parasNow[2]);
		
		//>>>>>>>>>>>>>>POPULATION GROWTH>>>>>>>>>>>>>>>>>>
		if(isJustBuiltOrUpdated == false){
			// The target begins at the level's capacity and is lowered by the food and safety
			// caps.
			int populationTarget = myType.paras[this.level][0];
			//only for civil defenders(which IDCategory == 0)//defensive structures(IDCategory != 0) don't need people to live
			if(myType.IDCategory == 0){
				// With 18 counted, capacity 6 and food 20, 24 exceeds 20, so the target drops to
				// 2.
				if((populationCountedSoFar + populationTarget) > StateBattle.instance().foodSupply){
					populationTarget = StateBattle.instance().foodSupply - populationCountedSoFar;
				}
				if((populationCountedSoFar + populationTarget) > StateBattle.instance().safetyPopulation){
					populationTarget = StateBattle.instance().safetyPopulation - populationCountedSoFar;					
				}
			}

			//Change population
			System.out.print("population growth " + this.populationNow + " to ");
			// Steps populationNow toward the target, with GROWTH_RATE as the step argument.
			this.populationNow = Utils.aMoveTob(this.populationNow, populationTarget, GROWTH_RATE);
			System.out.println(this.populationNow);
			
			// parasNow was filled before this growth step, so the log shows values from the
			// previous population.
			addLog();//add log
		}
	
		return this.populationNow;
	}
	
	/**
	 * Logs only outside transitional and dead states; civil types log index 3, category 3 with
	 * IDinCategory 0 logs index 14, and every other type keeps its previous logNum.
	 */
	private void addLog(){
		if(state != STATE_BUILDING &&
				state != STATE_UPDATING &&
				state != STATE_DYING &&
				state != STATE_DEAD
		){
			switch(this.myType.IDCategory){
				case 0://civil defenders
					this.logNum = this.parasNow[3];
					break;
				case 3:
					switch(this.myType.IDinCategory){
						case 0:
							this.logNum = this.parasNow[14];
							break;
						case 1:
						case 2:
						case 3:
						break;
					}
					break;
			}
		}
	}
	
	public void paintLog(Graphics g){
		int row;
		if(this.logNum != 0){
			// Centres the log: a 16-pixel icon plus 5 pixels per glyph, with 3 glyphs when the
			// value is beyond ±9 and 2 otherwise; for 12 the width is 31, so x moves left 15.
			int x = StateBattle.instance().mapScreenX +  topX - StateBattle.instance().map.cameraX - (16 + 5 * ((this.logNum > 9||this.logNum<-9)?3:2))/2;
			// Subtracting logOffsetY makes the number rise as tick increases it.
			int y =StateBattle.instance().mapScreenY + unitMove.y - StateBattle.instance().map.cameraY - 50 - logOffsetY;
			if(imgLogIcon == null){
				imgLogIcon= ImageManager.createImageFromAssets("icon_log.png");
			}
			if(imgLogNum == null){
				imgLogNum = ImageManager.createImageFromAssets("num_brightly.png");
			}
			if(imgLogPlus == null){
				imgLogPlus = ImageManager.createImageFromAssets("plus_brightly.png");
			}
			if(imgLogMinus == null){
				imgLogMinus = ImageManager.createImageFromAssets("minus_brightly.png");
			}
			
			switch(this.myType.IDCategory){
				case 3:
					switch(this.myType.IDinCategory){
						default:
							break;
					}
				break;
				case 0://civil defenders
				default:
				break;
			}
			imgLogIcon.paint(g, x + 0, y , 0, 0, x , y,16,16);
			// Row 0 of the number strip is used for zero and positive values, row 1 for negative
			// ones.
			row = (this.logNum >= 0)?0:1; 
			Utils.paintNumWithPlusMinus(g, imgLogNum.getImage(), this.logNum, 0, x + 17, y+4, -1, 2, row, false, null,
					0, imgLogPlus.getImage(), imgLogMinus.getImage(), null);
		}
	}
	
	@Override
	public void initStateReady(){
		aniSmoke.enableUpdate(false);
		
		// The main sprite, hidden while building, becomes visible here.
		aniMain.enableUpdate(true);
		aniMain.setAction(0);
		if(spriteMyAmmos != null){//make your ammos be seen on screen
			for(int i = 0; i < spriteMyAmmos.length; i ++){
				if(spriteMyAmmos[i] != null){//may some are occupied
					spriteMyAmmos[i].aniMain.getSprite().setVisible(true);
				}
			}
		}
		System.out.println("level = " + this.level);
		// Workers grow by price[level][2] but never exceed workerAll.
		if(this.level >= 0 && this.level <= 2){//safe condition
			//Add the works built.
			StateBattle.instance().workerNow += this.myType.price[this.level][2];
			if(StateBattle.instance().workerNow > StateBattle.instance().workerAll){
				StateBattle.instance().workerNow = StateBattle.instance().workerAll;
			}

			// Passing true refreshes parasNow without growth or a log.
			updateParasNow(StateBattle.instance().population, true);//When the building is finished,update population properties
		}
		state = STATE_READY;
	}
	
	public void paintSmoke(Graphics g){
		// A timer is drawn only in the three construction-like states.
		if(state == STATE_BUILDING || state == STATE_UPDATING || state == STATE_REPAIRING){
			long timeStart = 0;
			// The default of 1 is always replaced, since one of the three branches below always
			// runs.
			long timeAll = 1;
			if(this.state == STATE_BUILDING){
				timeStart = this.buildingStart;
				timeAll = BUILDING_TIME;
			}else if(this.state == STATE_UPDATING){
				timeStart = this.timeUpdateStart;
				timeAll = this.myType.updateTime;
			}else{//state 9
				timeStart = this.timeRepairStart;
				timeAll = REPAIR_TIME;
			}
			
			// Resets the clip to the whole canvas before drawing.
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			aniSmoke.paint(g,
					StateBattle.instance().mapScreenX + unitMove.x - StateBattle.instance().map.cameraX,
					StateBattle.instance().mapScreenY + unitMove.y - StateBattle.instance().map.cameraY);
			
			//>>>>>>>>>>>>>>>>>>>>>>>>>>>PRINT TIMER>>>>>>>>>>>>>>>>>>>>>>
			long hour = (StateBattle.instance().currentTime - timeStart)/(timeAll/12);//12 steps for the whole time
			int x = StateBattle.instance().mapScreenX + unitMove.x - StateBattle.instance().map.cameraX - 19;
			int y = StateBattle.instance().mapScreenY + unitMove.y - StateBattle.instance().map.cameraY - 58;
			StateBattle.instance().paintTimer(g, (int)hour, x, y, false );
		}
	}
	
	@Override
	public void paintMain(Graphics g){
		// The main sprite stays hidden while its update is disabled, as during building.
		if(aniMain.isEnableUpdate() && isInScreen()){//avoid unexpected painting under update sub stage
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			aniMain.paint(g,
					StateBattle.instance().mapScreenX + unitMove.x - StateBattle.instance().map.cameraX,
					StateBattle.instance().mapScreenY + unitMove.y - StateBattle.instance().map.cameraY);
		}
		// The chain is drawn even when the defender itself is off screen.
		if(unitDamage instanceof UnitDamageChain){
			((UnitDamageChain)unitDamage).paintChain(g);
		}
		if(isInScreen()){
			paintExplode(g);
		}
	}
	
	@Override
	public void tick(){
		// The parent tick runs before this class's own animation and state updates.
		super.tick();
		
		aniSmoke.update();
		aniMain.update();
		
		//logNum
		if(this.logNum != 0){
			// The log rises one pixel per tick and clears once logOffsetY reaches 17.
			this.logOffsetY ++;
			if(this.logOffsetY > 16){
				this.logNum = 0;
				this.logOffsetY = 0;
			}
		}
		
		//my own tick;
		switch(state){
		case STATE_BUILDING:
			// After the build time ends, the defender goes ready first and then the battle
			// recomputes building effects.
			if((StateBattle.instance().currentTime - this.buildingStart) >= BUILDING_TIME){
				initStateReady();
				StateBattle.instance().updateBuildingsEffects();
			}
			break;
		case STATE_UPDATING:
		case STATE_REPAIRING:
			// Smoke animates during upgrade and repair; in every state other than building it is
			// switched off.
			aniSmoke.enableUpdate(true);
			break;
		default:
			aniSmoke.enableUpdate(false);
			break;
		}
	}
	
	@Override
	public void updateAniDir() {
		if(state == STATE_READY){
			// For a ready defender the action index equals its level.
			aniMain.setAction(level + 0);//+0 means the index of sprite action
		}else if (state == STATE_BROKEN){
			aniMain.setAction(3);//3 means broken state
		}
	};
	@Override
	public void updateMyTarget() {
		// A new target is sought when there is none, when it is dead, or when it has left the
		// level's radius band.
		boolean needToUpdate = false;
		if(spriteTarget == null){
			needToUpdate = true;
		}else if(spriteTarget.life <= 0){
			needToUpdate = true;
		}else if(distanceToTaget > myType.radiusMax[this.level] ||
				distanceToTaget < myType.radiusMin[this.level]
		){
			needToUpdate = true;
		}
		
		if(needToUpdate){
			boolean targetFound = false; 
			// Takes the first living attacker in list order that is in range, not the nearest one.
			for(int i = 0; i < StateBattle.instance().vectorAttackers.size(); i ++){
				Attacker preTarget = StateBattle.instance().vectorAttackers.elementAt(i);
				int distanceToPreTarget = (int)AGMath.getDistance(unitMove.x, unitMove.y, preTarget.unitMove.x, preTarget.unitMove.y);
				
				if(preTarget.life > 0 && 
						distanceToPreTarget >= myType.radiusMin[this.level] &&
						distanceToPreTarget <= myType.radiusMax[this.level]
				){
					spriteTarget = preTarget;
					targetFound = true;
					break;
				}
			}
			// Clears a stale target when nothing qualifies.
			if(targetFound == false){
				spriteTarget = null;
			}
			
			if(unitDamage instanceof UnitDamageChain){
				((UnitDamageChain)unitDamage).updateTargets();
			}
		}
	}
	
	protected void launch(MySprite spriteTarget){
	}
	
	@Override
	public void paintModel(Graphics g, int x, int y){
		// Everything is drawn 48 pixels right of the given x.
		int off = 48;
		aniSmoke.paint(g, x  + off, y);
		if(aniMain.isEnableUpdate()){//avoid unexpected painting under update sub stage
			aniMain.paint(g, x + off + (topX - unitMove.x) , y- unitMove.y + topY);
		}
		
		if(spriteMyAmmos != null){
			for(int i = 0; i < spriteMyAmmos.length; i ++){
				if(spriteMyAmmos[i] != null){//may some are occupied
					// Each ammo sprite is placed using its own offset for the current direction.
					spriteMyAmmos[i].paintModel(g,
							x + off + (topX - unitMove.x) + myType.ammoOffset[i][dir][0],
							y + (topY - unitMove.y) + myType.ammoOffset[i][dir][1]
							);
				}
			}
		}
	}
	
}
