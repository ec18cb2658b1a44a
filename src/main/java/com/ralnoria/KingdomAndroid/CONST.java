/*
 * Shared constants for screen size, text colours, feature switches and UI layout coordinates used
 * across the game.
 */
package com.ralnoria.KingdomAndroid;

public class CONST {
	
	/**
	 * Non-final with no initializer, so these read 0 until assigned at runtime.
	 */
	public static int CHAR_HEIGHT;
	public static int CHAR_WIDTH;
	public static int CANVAS_HEIGHT;
	public static int CANVAS_WIDTH;
	public static final int TXT_COLOR_BLACK = 0xff000000;
	public static final int TXT_COLOR_WHITE = 0xffffffff;
	public static final int TXT_COLOR_BROWN = 0xff492c12;
	public static final int TXT_COLOR_GREEN = 0xff008600;
	public static final int TXT_COLOR_RED =   0xff860000;
	
	public static final int TOWER_TILE_SIZE = 32;
	
	public static final boolean IS_USE_AGG_AD = false;
	public static final boolean IS_USE_PAYPOINT = true;
	public static final boolean IS_USE_TELECOM_PAY = false;
	
	public static final int ISO_OFFSET_X =  48;
	
	/**
	 * Not final, unlike most flags here, so it can be changed while running.
	 */
	public static long FRAME_TIME = 33;
	public static int UI_WAVE_INFO_X = 163;
	public static int UI_WAVE_INFO_W = 154;
	public static int UI_WAVE_INFO_H = 13;
	//----最下方UI 起始y坐标-183
	public static int UI_DOWN_HEIGHT = 183;
	//系统选择按钮
	//之间空隙-可以通过差值算出
	public static int[] UI_SYSTEM_CHOISE_OFFSET_X_5 = {53 ,53, 53, 53, 53};
	/**
	 * One horizontal offset per button for the four-button row; the five-button row above uses the
	 * same spacing.
	 */
	public static int[] UI_SYSTEM_CHOISE_OFFSET_X_4 = {53 ,53, 53, 53};
	//----选塔信息
	public static int UI_DETAIL_SELECTED_TOWER_NAME_X = 308;
	/**
	 * The Y values here have no initializer and read 0 until assigned.
	 */
	public static int UI_DETAIL_SELECTED_TOWER_NAME_Y;
	public static int UI_DETAIL_SELECTED_TOWER_DATA_X = 144;
	public static int UI_DETAIL_SELECTED_TOWER_DATA_Y;
	public static int UI_DETAIL_SELECTED_TOWER_BUFF_X = 165;
	public static int UI_DETAIL_SELECTED_TOWER_BUFF_Y;
	//----雷达图形
	public static int UI_RADAR_X = 4;
	public static int UI_RADAR_Y = 252;
	public static int UI_RADAR_W = 64;
	public static int UI_RADAR_H = 64;
	//----游戏准备界面UI
	public static int UI_LOADING_MAP_Y = 22;
	public static int UI_LOADING_TXT_X = 20;
	public static int UI_LOADING_TXT_Y;
	public static int UI_LOADING_TXT_H;
	
	//-----英雄提示语句
	public static int UI_TALK_Y;
	
	//----军官说话
	public static int UI_OFFICER_Y;
	
	/*后台加载技巧*/
	public static final boolean isPreLoadRes = true;			
	
	/*难度起点*/
	public static final int[][] UI_LOADING_TARGET_POS = {{182,102},
																			  {218,20},
																			  {77,120}};
	/*标签*/
	public static final int UI_LOADING_BUTTON_SUM = 6;
	public static final int UI_LOADING_BUTTON_INTERVAL = 4;

	
	
}
