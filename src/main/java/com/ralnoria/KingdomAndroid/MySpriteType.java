/*
 * Describes one kind of building or attacker, loaded from a sprite config through TxtManager keys
 * of the form idName + ".field", and draws its name and stats in the build menu. The constructor
 * reads every field once; prices, life and update time are then derived from their stored base
 * values by the update methods. Lookups shared by all types (SPECIALS, parasType, PARAS_SUM,
 * lifeByLevel) are filled by the first instance built. The main sprite is loaded lazily and can be
 * released and rebuilt later.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.SpriteXShell;
import com.ralnoria.android.util.TxtManager;
import com.ralnoria.android.util.Utils;

public class MySpriteType
{
	public int ID, IDCategory, IDinCategory; //用于菜单构建界面显示
	public String name, idName;
	/**
	 * Indexed as [IDCategory][IDinCategory] by paintName.
	 */
	static private final String[][] NAME =
	{
	{ "木屋", "砖屋" },{ "农场", "风车", "面包房" },
	{ "旅馆", "交易所", "伐木场", "采石场" },{ "兵营", "训练场", "法师塔", "巫师塔", "魔法学院" } };
	static private final String[] NAME_LEVEL =
	{ "I", "II", "III", "IV", "V" };
	/**
	 * Per-parameter display format, read once from "defenders.parasType"; a value of
	 * PARAS_TYPE_WITH_SYMBOL_AND_PERCENT appends "%".
	 */
	static private int[] parasType;
	static private final int PARAS_TYPE_INT = 0, PARAS_TYPE_WITH_SYMBOL = 1, PARAS_TYPE_WITH_SYMBOL_AND_PERCENT = 2;
	static private final String[] PARA_NAME =
	{ "人口容量", "人口加成", "建筑价值", "最大税收", "税收加成", "材料价格", "食物生产", "食物加成", "木材生产", "石材生产", "安全度", "安全加成",
	"攻击力", "魔攻加成", "维护费" };
	static private final String[] PARA_CURRENT_NAME =
	{ "当前人口", "人口加成", "建筑价值", "当前税收", "税收加成", "材料价格", "食物生产", "食物加成", "木材生产", "石材生产", "安全度", "安全加成",
	"攻击力", "魔攻加成", "维护费" };
	static public String[] SPECIALS; //攻击者专用
	public int mySpecial;
	static public int PARAS_SUM;
	static private ImageManager imgLevelName;
	/**
	 * Stat rows per level, [level][parameter]; three levels are read from ".paras1" to ".paras3".
	 */
	public int[][] paras;
	public int[][] price;
	public int[][] priceOri;//备份
	public int w, h, lifeBarWidth, lifeBarOffsetY;
	public int hitPower, unitMoveID, unitDamageID, recycle, baseMoveSpeed;
	private SpriteXShell spriteMain;
	String fileMainSprite, fileMainPng;
	public int lifeAll, lifeAllBasic;
	public static int lifeByLevel;
	public int updateTimeOri, updateTime;
	public int[] power, radiusMin, radiusMax, shootSpeed;
	public int subShootPointsSum, subShootSpaceTime;
	public int dirSum;
	public int explodeSum, explodeRadius;
	public boolean isShootable, isAmmo;
	public String ammoIdName;
	public boolean isAmmoPaintWhenWaiting, isAmmoPaintHigherWhenLaunching;//炮弹是一直画还是只在发射后画
	public boolean isPaintReloadAni;//是否画装填动画
	public int ammoFlySpeed;
	public int[][][] ammoOffset;//[子弹数][方向][x/y]；炮弹相对炮台坐标的offset

	public MySpriteType(String _idName, int _ID, TxtManager txtSprite)
	{
		idName = _idName;
		ID = _ID;
		IDCategory = _ID;
		// Static caches are read only while still empty, so every later instance reuses the first
		// instance's values.
		if (SPECIALS == null)
			SPECIALS = txtSprite.getStrings("attackers.special");
		// mySpecial stays 0 when there is no special or it matches no entry; otherwise it is the
		// 1-based index into SPECIALS.
		String special = txtSprite.getString(idName + ".special");
		for (int i = 0; i < SPECIALS.length; i++)
		{
			if (special != null)
				if (special.equals(SPECIALS[i]))
				{
					mySpecial = i + 1;
					break;
				}
		}
		if (parasType == null)
			parasType = txtSprite.getInts("defenders.parasType");
		name = txtSprite.getString(idName + ".name");
		String[] spritesFile = txtSprite.getStrings(idName + ".file");
		System.out.println(idName + ".file = " + spritesFile[0]);
		fileMainSprite = spritesFile[0];
		fileMainPng = spritesFile[1];
		int[] life = txtSprite.getInts(idName + ".life");
		lifeAllBasic = life[0];
		//攻击者生命值翻倍
		if (idName.startsWith("attacker"))
			lifeAllBasic *= 2;
		// Must run after the attacker doubling so lifeAll picks up the doubled base.
		updateLifeAll();
		lifeBarWidth = life[1];
		lifeBarOffsetY = life[2];
		//生命条尺寸减半
		lifeBarWidth /= 2;
		// Integer halving, for example a width of 41 becomes 20.
		lifeBarOffsetY /= 2;
		if (lifeByLevel == 0)
			lifeByLevel = txtSprite.getInt("attacker.lifeByLevel");

		if (updateTimeOri == 0)
			updateTimeOri = txtSprite.getInt("defenders.updateTime");
		updateUpdateTime();
		paras = new int[3][];
		for (int i = 0; i < paras.length; i++)
			paras[i] = txtSprite.getInts(idName + ".paras" + (i + 1));
		if (PARAS_SUM == 0)
			PARAS_SUM = paras[0].length;
		int[] size = txtSprite.getInts(idName + ".size");
		// A size of -1 in the config selects the default; otherwise the first two values are width
		// and height.
		if (size[0] == -1)//默认为32*32
		{
			w = 32;
			h = 32;
		} else
		{
			w = size[0];
			h = size[1];
		}
		priceOri = new int[3][];
		for (int i = 0; i < priceOri.length; i++)
			priceOri[i] = txtSprite.getInts(idName + ".price" + (i + 1));
		// priceOri has to be loaded first, since updatePrice rebuilds price from it.
		updatePrice();
		baseMoveSpeed = txtSprite.getInt(idName + ".speed");
		hitPower = txtSprite.getInt(idName + ".hitPower");
		unitMoveID = txtSprite.getInt(idName + ".unitMove");
		unitDamageID = txtSprite.getInt(idName + ".unitDamage");
		recycle = txtSprite.getInt(idName + ".recycle");
		if (unitDamageID == -1)
			unitDamageID = 0;
		power = txtSprite.getInts(idName + ".power");
		radiusMin = txtSprite.getInts(idName + ".radiusMin");
		radiusMax = txtSprite.getInts(idName + ".radiusMax");
		// A one-value radius entry is treated as absent, and both ranges are replaced by three
		// zeros.
		if (radiusMin.length == 1)
		{
			radiusMin = new int[3];
			radiusMax = new int[3];
		}
		shootSpeed = txtSprite.getInts(idName + ".shoot");
		if (shootSpeed[0] == -1)
			isShootable = false;
		else
			isShootable = true;
		explodeSum = txtSprite.getInt(idName + ".explode");
		if (explodeSum < 1)
			explodeSum = 1;//至少为1
		explodeRadius = txtSprite.getInt(idName + ".explodeRadius");
		int[] subShoot = txtSprite.getInts(idName + ".subShoot");
		// A non-shooting type keeps subShootPointsSum at 0, which also makes ammoOffset empty.
		if (isShootable)
		{
			subShootPointsSum = subShoot[0];
			subShootSpaceTime = subShoot[1];
		}
		dirSum = txtSprite.getInt(idName + ".dirSum");
		if (dirSum == -1)
			dirSum = 8;
		String[] ammoPara = txtSprite.getStrings(idName + ".ammo");
		// A multi-value ammo entry is read as id, paint-while-waiting flag, paint-higher flag, fly
		// speed and reload-animation flag, in that order.
		if (ammoPara.length > 1)
		{
			isAmmo = true;
			ammoIdName = ammoPara[0];
			if (ammoPara[1].equals("true"))
				isAmmoPaintWhenWaiting = true;
			else
				isAmmoPaintWhenWaiting = false;
			if (ammoPara[2].equals("true"))
				isAmmoPaintHigherWhenLaunching = true;
			else
				isAmmoPaintHigherWhenLaunching = false;
			if (ammoPara[4].equals("true"))
				isPaintReloadAni = true;
			else
				isPaintReloadAni = false;
			ammoFlySpeed = Integer.parseInt(ammoPara[3]);
			// Eight direction slots are always allocated; with four directions only slots 0 to 3
			// are filled.
			ammoOffset = new int[subShootPointsSum][8][2];
			for (int i = 0; i < ammoOffset.length; i++)
			{
				int[] ammoPos = txtSprite.getInts(idName + ".ammoPos" + i);
				ammoOffset[i][0][0] = ammoPos[0];
				ammoOffset[i][0][1] = ammoPos[1];
				if (dirSum == 4)//四方向只读1个点，其余旋转得出
				{
					// Each direction is the previous one rotated by 90 degrees, so one configured
					// point yields all four.
					for (int j = 1; j < 4; j++)
					{
						int[] result = AGMath.rotatePoint(ammoOffset[i][j - 1][0],
								ammoOffset[i][j - 1][1], 90);
						ammoOffset[i][j][0] = result[0];
						ammoOffset[i][j][1] = result[1];
					}
				} else
				{
					// Two points are configured (directions 0 and 1); each later direction j
					// rotates direction j-2 by 90 degrees, so even slots derive from the first
					// point and odd slots from the second.
					ammoOffset[i][1][0] = ammoPos[2];
					ammoOffset[i][1][1] = ammoPos[3];
					for (int j = 2; j < 8; j++)
					{
						int[] result = AGMath.rotatePoint(ammoOffset[i][j - 2][0],
								ammoOffset[i][j - 2][1], 90);
						ammoOffset[i][j][0] = result[0];
						ammoOffset[i][j][1] = result[1];
					}
				}
			}
		} else
		{
			isAmmo = false;
		}
		// Remnant types skip loading the main sprite.
		if (!idName.startsWith("remnent"))//废墟不用读
			getSpriteMain();
	}

	public void updateUpdateTime()
	{
		updateTime = updateTimeOri;
	}

	public void updateLifeAll()
	{
		lifeAll = lifeAllBasic;
	}

	/**
	 * Rebuilds price from priceOri using the current buffBuildingPrice percentage, so it must be
	 * called again whenever that buff changes. With a buff of 10, 200 becomes 200*110/100 = 220
	 * and 15 becomes 16 (integer division); column 2 is copied unchanged.
	 */
	public void updatePrice()
	{
		price = new int [priceOri.length][priceOri[0].length];
		for (int i = 0; i < price.length; i++)
			for (int j = 0; j < price[i].length; j++)
			{
				if (j != 2)//第2项不受价格加成影响
					price[i][j] = priceOri[i][j] * (100 + StateBattle.instance().buffBuildingPrice) / 100;
				else
					price[i][j] = priceOri[i][j];
			}
	}

	/**
	 * Creates the sprite on first use and returns the same instance until removeAnis clears it.
	 */
	public SpriteXShell getSpriteMain()
	{
		if (spriteMain == null)
			spriteMain = new SpriteXShell(fileMainSprite, fileMainPng, true, true);
		return spriteMain;
	}

	/**
	 * Releases the sprite and drops the reference so the next getSpriteMain call reloads it.
	 */
	public void removeAnis()
	{
		if (spriteMain != null)
		{
			spriteMain.removeSprite();
			spriteMain = null;
		}
	}

	public void paintName(Graphics g, int level, int x, int y)//居中写名字
	{
		String name;
		name = NAME[IDCategory][IDinCategory];
		int txtSize = (int) (27 * AGResources.instance().scaleHorizonRate);
		if (level > 0)//level > 0才写level
			name += NAME_LEVEL[level];
		// Shifts left by half the text width so the text is centred on x.
		int posX = x - g.getTextWidth(name.toCharArray(), txtSize) / 2;
		Utils.paintParagraph(g, name, txtSize, posX, y, CONST.TXT_COLOR_BROWN);
	}

	/**
	 * Draws only the nonzero parameters of the given level in a two-column grid, then the centred
	 * name above the grid.
	 */
	public void paintDatas(Graphics g, int level, int x, int y, int w, Defender building)
	{
		int txtSize = (int) (21 * AGResources.instance().scaleHorizonRate);
		int pPara = 0;
		StringBuffer sb = new StringBuffer();
		// Only an active building (state not 0) shows population and tax as current/max, under the
		// current labels; otherwise the configured value is printed.
		boolean isActive = building != null && building.state != MySprite.STATE_BUILDING;
		for (int i = 0; i < paras[level].length; i++)
		{
			StringBuffer parasInfo = new StringBuffer();
			if (paras[level][i] != 0)
			{
				parasInfo.append(isActive ? PARA_CURRENT_NAME[i] : PARA_NAME[i]);
				if (isActive && (i == 0 || i == 3))
				{
					int value1, value2;
					if (i == 0)//人口或税收：当前值/上限
					{
						value1 = building.populationNow;
						value2 = paras[level][0];
					} else
					{
						value1 = building.parasNow[3];
						value2 = paras[level][3];
					}
					parasInfo.append("  " + value1 + "/" + value2);
				} else
				{
					parasInfo.append("  " + paras[level][i]);
					switch (parasType[i])
					{
					case PARAS_TYPE_WITH_SYMBOL_AND_PERCENT:
						parasInfo.append("%");
						break;
					}
				}
				// Entries fill left then right: pPara 0 and 1 share the first row, pPara 2 starts
				// the second row in the left column, and the right column sits 160 scaled pixels
				// over.
				Utils.paintParagraph(g, parasInfo.toString(), txtSize,
						(int) (x + pPara % 2 * 160 * AGResources.instance().scaleHorizonRate),
						pPara / 2 * g.getTxtHeight() + y,
						CONST.TXT_COLOR_BROWN);
				pPara++;
			}
		}
		// The name line is placed 30 scaled pixels above the grid and centred on its width.
		y -= (int) (30 * AGResources.instance().scaleHorizonRate);
		paintName(g, level, w / 2 + x, y);
	}
}
