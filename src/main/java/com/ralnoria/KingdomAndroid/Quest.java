/*
 * Represents one quest goal, built from an int array whose first value selects the goal type and
 * whose following values hold its targets. isFinished compares those targets against the live
 * counters in StateBattle, always using "at least". paintInfo builds the quest sentence by
 * interleaving text pieces from the system text file ("questType" + type + ".txt") with the target
 * numbers, optionally after a progress icon.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

public class Quest
{
	private final static int
		TYPE_BUILDING_OWN = 0, TYPE_FOOD_SUPPLY = 1, TYPE_WORKERS_OWN = 2, TYPE_POPULATION = 3,
		TYPE_TASK = 4, TYPE_HEROS_OWN = 5, TYPE_ENEMY_WAVE = 6,
		TYPE_GOLD_PER_DAY = 7, TYPE_GOLD_STORAGE = 8, TYPE_WOOD_STORAGE = 9, TYPE_STONE_STORAGE = 10;
	/**
	 * info[0] is the type; info[1] is the target amount, and building quests also use info[2] to
	 * info[4] for level, category and type.
	 */
	private int[] info;
	private String[] txtElements;
	private static ImageManager imgProgress;
	int type;

	public Quest(int[] _info)
	{
		type = _info[0];
		info = _info;
		txtElements = MainCanvas.instance().txtSystem.getStrings("questType" + type + ".txt");
	}

	public boolean isFinished()
	{
		switch (type)
		{
		case TYPE_BUILDING_OWN:
		{
			int buildingSum = info[1], buildingLevel = info[2];
			int buildingCatogery = info[3], buildingType = info[4];
			if (StateBattle.instance().getBuildingWithFilter(buildingCatogery, buildingType, buildingLevel, false)
					.size() >= buildingSum)
				return true;
		}
			break;
		case TYPE_FOOD_SUPPLY:
		{
			int foodTarget = info[1];
			if (StateBattle.instance().foodSupply >= foodTarget)
				return true;
		}
			break;
		case TYPE_WORKERS_OWN:
		{
			int worker = info[1];
			if (StateBattle.instance().workerAll >= worker)
				return true;
		}
			break;
		case TYPE_POPULATION:
		{
			int population = info[1];
			if (StateBattle.instance().population >= population)
				return true;
		}
			break;
		case TYPE_TASK:
		{
			int taskSum = info[1];
			if (StateBattle.instance().taskFinished >= taskSum)
				return true;
		}
			break;
		case TYPE_HEROS_OWN:
		{
			int heros = info[1];
			if (StateBattle.instance().heroAll >= heros)
				return true;
		}
			break;
		case TYPE_ENEMY_WAVE:
		{
			int wave = info[1];
			// Reaching the wave count is not enough; every attacker currently present must also be
			// gone.
			if (StateBattle.instance().waveComed >= wave && StateBattle.instance().vectorAttackers.size() <= 0)//敌人都死光
				return true;
		}
			break;
		case TYPE_GOLD_PER_DAY:
		{
			int moneyPerDay = info[1];
			if (StateBattle.instance().moneyPerDay >= moneyPerDay)
				return true;
		}
			break;
		case TYPE_GOLD_STORAGE:
		{
			int moneyStorage = info[1];
			if (StateBattle.instance().money >= moneyStorage)
				return true;
		}
			break;
		case TYPE_WOOD_STORAGE:
		{
			int woodStorage = info[1];
			if (StateBattle.instance().wood >= woodStorage)
				return true;
		}
			break;
		case TYPE_STONE_STORAGE:
		{
			int stoneStorage = info[1];
			if (StateBattle.instance().stone >= stoneStorage)
				return true;
		}
			break;
		}
		return false;
	}

	public void paintInfo(Graphics g, int x, int y, boolean ifPaintProgressIcon)
	{
		int txtSize = (int) (24 * AGResources.instance().scaleHorizonRate);
		if (ifPaintProgressIcon)
		{
			if (imgProgress == null)
				imgProgress = ImageManager.createImageFromAssets("quest_progress.png");
			// When the quest is unfinished the icon is drawn shifted left by half its width, so
			// the half of the image shown at x depends on the quest's state.
			imgProgress.paint(g, x - (isFinished() ? 0 : imgProgress.getWidth() / 2), g.getTxtHeight() / 2 + y + 4, 6, 0,
						     x, 0, imgProgress.getWidth() / 2, CONST.CANVAS_HEIGHT);
			// Text starts after the icon, 26 scaled pixels to the right.
			x += (int) (26 * AGResources.instance().scaleHorizonRate);
		}
		StringBuffer txtBuffer = new StringBuffer();
		switch (type)
		{
		case TYPE_BUILDING_OWN:
		{
			// Reads as text, count, text, level, text, then the building name from
			// defenderType[category][type].
			txtBuffer.append(txtElements[0]);
			txtBuffer.append(info[1]);
			txtBuffer.append(txtElements[1]);
			txtBuffer.append(info[2]);
			txtBuffer.append(txtElements[2]);
			txtBuffer.append(MainCanvas.instance().defenderType[info[3]][info[4]].name);
		}
			break;
		case TYPE_FOOD_SUPPLY:
		case TYPE_GOLD_PER_DAY:
		case TYPE_GOLD_STORAGE:
		case TYPE_POPULATION:
		case TYPE_STONE_STORAGE:
		case TYPE_WOOD_STORAGE:
		{
			txtBuffer.append(txtElements[0]);
			txtBuffer.append(info[1]);
		}
			break;
		case TYPE_ENEMY_WAVE:
		case TYPE_HEROS_OWN:
		case TYPE_TASK:
		case TYPE_WORKERS_OWN:
		{
			txtBuffer.append(txtElements[0]);
			txtBuffer.append(info[1]);
			txtBuffer.append(txtElements[1]);
		}
			break;
		}
		Utils.paintParagraph(g, txtBuffer.toString(), txtSize, x, y, CONST.TXT_COLOR_BROWN);
	}

}
