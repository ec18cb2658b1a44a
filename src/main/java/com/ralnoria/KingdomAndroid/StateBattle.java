/*
 * Runs one battle as a singleton game state. init reads the level's settings from MainCanvas's
 * txtSystem under keys like "e<episode>.l<level>.*" or "endless.*" and builds the map, the
 * scheduled waves, the resources and any pre-built defenders. Each tick moves a pause-aware battle
 * clock, the cursor and the camera, updates defenders, attackers and ammo, launches waves, steps
 * the tutorial and checks for a win; paint draws the map row by row, then the UI layers. The field
 * state picks which tick, paint and touch branches act, and isPause and isPauseMachine pick what
 * advances. tick does nothing until start() sets isStarted.
 */
package com.ralnoria.KingdomAndroid;

import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.engine.AGTalk;
import com.ralnoria.android.util.AGAudioManager;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.LogManager;
import com.ralnoria.android.util.Point;
import com.ralnoria.android.util.SpriteXShell;
import com.ralnoria.android.util.TxtManager;
import com.ralnoria.android.util.Utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class StateBattle extends AGState {

    /**
     * state takes one of the STATE_* values here. STATE_BUILDING_* and STATE_TASK_* reuse 0 and 1
     * but belong to the separate stateBuilding and stateTask fields; put into state they would
     * read as STATE_START or STATE_BATTLE.
     */
    private static final int STATE_START = 0;
    public static final int STATE_BATTLE = 1;
    private static final int STATE_BUILDING = 2;
    private static final int STATE_BUILDING_CATEGORY = 0;
    private static final int STATE_BUILDING_BUILDING = 1;
    public static final int STATE_DETAIL = 3;

    private static final int STATE_TALK_INCOME = 4;
    private static final int STATE_TALK = 5;

    private static final int STATE_WIN = 6;
    private static final int STATE_WIN_WAIT = 7;

    private static final int STATE_LOSE = 8;
    private static final int STATE_LOSE_WAIT = 9;

    private static final int STATE_SYSTEM = 10;
    private static final int STATE_PAUSE_COUNT = 11;
    private static final int STATE_TASK = 14;

    private static final int STATE_TASK_INFO = 0;
    private static final int STATE_TASK_REPORT = 1;

    /**
     * Milliseconds of pause-adjusted battle time per game hour. tickTime adds one to hour every
     * 500 ms, so a 12-hour day lasts 6 seconds, and each hour divisible by 12 runs midnightWork.
     */
    private static final long TIME_PER_HOUR = 500L;

    /**
     * Layout values set in init from the screen scale and the category button height, which are
     * only known once resources and buttons exist; being static, they are shared by every battle.
     */
    private static int BUILDING_ICONS_START_X;
    private static int BUILDING_ICONS_START_Y;
    private static int BUILDING_ICON_DISTANCE_X;
    private static int TUT_TALK_Y;

    /**
     * Resting positions of the cup image and cup text on the win screen. They are computed once,
     * when the class loads, from the scale rates of that moment; tickWin eases cupLeftX and
     * cupTxtRightX toward them.
     */
    private static final int CUP_TXT_RIGHT_X = (int) (250 * AGResources.instance().scaleHorizonRate);
    private static final int CUP_LEFT_X = (int) (254 * AGResources.instance().scaleHorizonRate);
    private static final int CUP_TXT_TOP_Y = (int) (324 * AGResources.instance().scaleVerticalRate);
    private static final int CUP_TOP_Y = (int) (300 * AGResources.instance().scaleVerticalRate);

    /**
     * Single shared instance, created lazily by instance() because the constructor is private.
     * Fields carry over from one battle to the next unless init or clear resets them.
     */
    private static StateBattle instance;

    /**
     * Current screen mode. paint, tick and the touch handlers each test it, so only the branch for
     * this mode reacts.
     */
    public int state;

    private int stateBuilding;
    private int iSelectCategory;
    private int iSelectBuilding;
    private int iSelectDetail;
    private int stateTask;

    /**
     * workerNow and heroNow count what is free now, while workerAll and heroAll are the totals
     * from the level resource line. Building and upgrading subtract from workerNow, and task
     * requests are checked against workerNow and heroNow.
     */
    public int workerNow;
    public int workerAll;
    public int heroNow;
    public int heroAll;

    //base vars
    public int iEpisode;
    /**
     * iEpisode and iLevel are assigned only in story mode. They form every "e<episode>.l<level>"
     * config key, and clear() resets both to 0.
     */
    public int iLevel;
    public int iMapID;
    /**
     * Battle clock value recorded when the start animation first hands over to STATE_BATTLE.
     */
    private long timeBattleStart;

    /**
     * Live entity lists. Each frame their tick loops call tick on the elements and remove those
     * whose state has become STATE_DEAD.
     */
    public Vector<Defender> vectorDefenders;
    public Vector<Attacker> vectorAttackers;
    public Vector<Ammo> vectorAmmos;

    private SpriteXShell spxCursorDown;
    private SpriteXShell spxCursorUp;
    private SpriteXShell spxWin;
    private SpriteXShell spxLose;
    private SpriteXShell spxPause;
    private SpriteXShell spxPauseMachine;
    private SpriteXShell spxStart;
    /**
     * Level objectives as Quest objects, filled by initQuests. In story mode the battle is won
     * once every one reports isFinished, so an empty list satisfies this at once.
     */
    public Vector vectorQuests;
    /**
     * Number of waves launched so far, incremented by Wave.start; the tutorial script in
     * isNextStep compares it with 1 and 2.
     */
    public int waveComed;
    /**
     * Configured wave count for the level, or -1 when the key is missing, in which case waves keep
     * being generated.
     */
    private int waveSum;
    private AGAudioManager auBGM;
    public boolean isStoryMode;
    /**
     * Raw init arguments: element 0 is a Boolean story flag, followed by episode and level
     * Integers in story mode, or by a map ID Integer otherwise.
     */
    public Vector<Object> para;
    private TxtManager txtTut;
    private int backStateForPay;

    //数据部分
    public int money;
    public int wood;
    public int stone;
    public int population;
    public int populationCapacity;
    public int populationGrowth;
    public int foodSupply;
    public int foodSupplyOri;
    public int safetyPopulation;
    public int hour;
    /**
     * currentTime grows only while isPause is false, and currentPauseMachineTime grows only while
     * isPauseMachine is set and isPause is not. So currentTime minus currentPauseMachineTime is a
     * battle clock that stands still during both kinds of pause, and it drives hours and waves.
     */
    public long currentTime;//时间部分是真时间
    public long lastFrameSystemTime;
    public long currentPauseMachineTime;//暂停机器时间，即暂停时间不记录的时间
    public long lastFramePauseMachineSystemTime;
    /**
     * Pause-adjusted time at which the current hour began; tickTime measures the hour from it.
     */
    private long thisHourStartTime;
    /**
     * Index of the current tutorial step. isNextStep tests the condition for this value, and
     * tickStep increments it and then loads "step<n>DefenderOpen" and "step<n>Talk" for the new
     * value.
     */
    private int step;
    public int taskFinished;

    /**
     * Buff values, reset to 0 in init before every defender type recomputes its price.
     */
    public int buffBuildingLife;
    public int buffBuildingPrice;
    public int buffFoodSupply;

    /**
     * waveIntervalTime is the gap in ms between wave starts; attackerIntervalTime is the gap
     * between attackers inside one wave.
     */
    private long waveIntervalTime;
    private long attackerIntervalTime;

    /**
     * Attackers per wave when a wave line gives 0 or no line exists; defaults to 6.
     */
    private int baseAttackerNum;
    /**
     * Delay in ms from timeBattleStart to the first wave; defaults to one minute.
     */
    private long prepareTime;
    /**
     * Waves still to run, in start order. A wave leaves the list once all its attackers are out,
     * and in endless mode a new one is appended each time.
     */
    private Vector vectorWaveWaiting;

    /**
     * Unlock table per category and building, filled by initBuildingOpen. 0 means locked, and a
     * value v allows levels 0 to v-1, since upgrading needs v-1 > level: v = 1 builds at level 0
     * with no upgrade, while v = 3 also allows levels 1 and 2.
     */
    private int[][] buildingsAvailable;
    /**
     * Buildings per category, {2, 3, 4, 5}; set together with btBuildingIcons and kept afterwards.
     */
    private int[] buildingSum;
    /**
     * True for a category when at least one of its buildings is unlocked. Locked categories are
     * drawn unavailable and refuse selection.
     */
    private boolean[] categoryAvailable;
    private int buildingsCategorySum;
    /**
     * Set by start(); tick returns at once while it is false.
     */
    private boolean isStarted;
    private boolean isBought;

    /**
     * Pending tasks. Touch and confirm handling act only on element 0.
     */
    public Vector<Task> vectorTasks;
    private boolean[] taskTypeUsed;

    public int enemyDead;

    private int fontSize;
    /**
     * Scan line that tickRadiusClip moves down 8 px per tick, wrapping to 0 at the map height.
     */
    private int radiusClipY;

    public ImageManager imgBGMap;
    private ImageManager imgUIDownCover;

    public ImageManager imgBackBuildingPrice;
    public ImageManager imgIconBuildingPrice;
    public ImageManager imgIconSellMoney;

    private ImageManager imgIconsBuilding;

    public ImageManager imgTimer;

    public ImageManager imgNumBattle;
    private ImageManager imgNumTimer;

    private ImageManager imgDay;//timer的文本
    private ImageManager imgCupTxt;//成就文本

    /**
     * Buttons are created only when null, so they survive from one battle to the next.
     */
    private AGButton[] btBuildingCategory;
    private AGButton[][] btBuildingIcons;
    private AGButton btSell;
    private AGButton btRepair;
    /**
     * Animated icon spacing. It is reset to 0 whenever a menu row opens and eased by tickUI toward
     * BUILDING_ICON_DISTANCE_X, so the icons fan out from the first slot.
     */
    private int buildingIconDistanceX;
    /**
     * Defender under the cursor or last touched. The detail panel, its price tag and its buttons
     * all act on it, and initStateBattle re-reads it from the cursor tile.
     */
    private Defender targetDefender;
    /**
     * Repair cost, fixed when the detail panel opens from the damage at that moment.
     */
    private int targetDefenderRepairPrice;

    private int effectRadarOffsetY;
    private int effectRadarHeight;

    /**
     * isPause stops battle time, defenders, attackers, ammo and weather while a menu, talk or end
     * screen is up. isPauseMachine, set while a tutorial waits for buildings, stops attackers,
     * ammo, weather and wave progress but lets defenders tick, so construction can finish.
     */
    boolean isPause = false;
    public boolean isPauseMachine = false;
    /**
     * Parallel arrays: newAttacker[i] is an attacker idName that generic waves may use once their
     * ID is at least newAttackerAtWaveOrNum[i].
     */
    private int[] newAttackerAtWaveOrNum;
    private String[] newAttacker;
    private ImageManager imgSecHead;

    public MapBattle map;
    private boolean isMapScrolling;
    private int mapScrollStartScreenX;
    private int mapScrollStartScreenY;
    private int mapScrollStepScreenX;
    private int mapScrollStepScreenY;
    /**
     * Sum of the camera steps tickScrollMap has taken since the last touch-down. onTouchEventDown
     * subtracts it from the drag reference, so the camera target stays put while the camera
     * catches up.
     */
    private XY scrollApplied = new XY(0, 0);

    /**
     * cursorI and cursorJ hold the cursor tile, cursorX and cursorY its drawn pixel position, and
     * cursorTargetX and cursorTargetY the pixel centre of the tile, which tickCursor steps the
     * drawn position toward.
     */
    private int cursorI;
    private int cursorJ;
    private int cursorX;
    private int cursorY;
    private int cursorTargetX;
    private int cursorTargetY;

    /**
     * Screen position of the map's top-left corner. Screen point = mapScreen + map point - camera,
     * the formula shared by paint, getTouchingTile and getTouchedDefender.
     */
    public int mapScreenX;
    public int mapScreenY;

    private SpInMapManager spInMapManager;
    public LogManager log;
    public int difficulty;
    public ImageManager imgUIUp;
    private ImageManager imgNumPrice;
    /**
     * X of the sliding talk-income sprite. It is parked at minus its frame width, off the left
     * edge, and eased to the screen centre while STATE_TALK_INCOME is active.
     */
    private int talkIncomeX;
    /**
     * Per-index sums of parasNow over finished, living defenders, filled by
     * updateBuildingsEffects. The code reads 0-1 as capacity and its percent bonus, 3-4 as money
     * and its bonus, 6-7 as food and its bonus, 8 and 9 as daily wood and stone, 10-11 as safety
     * and its bonus, and 14 as flat money.
     */
    public int[] parasOfAllBuildings;
    private SpriteXShell spxTalkIncome;
    private int talkID;
    /**
     * Slide positions of the talk head and frame. The frame counts as hidden once talkFrameY
     * reaches CONST.CANVAS_HEIGHT.
     */
    private int talkHeadX;
    private int talkFrameY;
    /**
     * Camera target set by dragging. tickScrollMap treats 0 on either axis as no target and does
     * nothing.
     */
    private int mapCameraTargetX;
    private int mapCameraTargetY;
    public int moneyPerDay;
    /**
     * Offset cycled from 0 to 111 by tickBarRemnantLife.
     */
    private int barRemnantLifeLightOffsetX;

    private int cupLeftX;
    private int cupTxtRightX;
    private int cursorDetailUpdateButtonX;
    private int cursorDetailUpdateButtonY;
    private SpriteXShell spxTutArrow;
    /**
     * tutArrowInfo holds x, y and the sprite action for the tutorial arrow, copied from
     * tutArrowTargetInfo on each talk tick; an x of 0 hides the arrow.
     */
    private int[] tutArrowInfo = new int[3];
    private int[] tutArrowTargetInfo = new int[3];
    private SpriteXShell spxTutBuildInfo;
    /**
     * Tutorial build list from "t<talkID>.build". Element 0 is the talk to open once everything is
     * built, and tile positions sit at indices i*3+2 and i*3+3 for i below length/3, so a length
     * of 8 gives tiles at indices 2-3 and 5-6. null or a leading -1 means no tutorial build is
     * pending.
     */
    private int[] tutBuildInfo;
    private long towerOpenedBeforeTut;
    public SpriteXShell spxExplodeArea;
    public SpriteXShell spxExplode0;
    private SpriteXShell spxWaveExplode;

    private StateBattle() {
    }

    public static StateBattle instance() {
        if (instance == null) {
            instance = new StateBattle();
        }
        return instance;
    }

    /**
     * Spawn x for an entry direction: 0 and 1 pick a random x in the middle third of the map, 3
     * starts 20 px left of the map, and any other value 20 px right of it. On a 960 px wide map,
     * directions 0 and 1 give about 320 to 640.
     */
    private int getEnemyOutX(int dir) {
        int x = 0;
        switch (dir) {
            case 0:
                x = Utils.createRdm(map.mapPixelWidth / 3, map.mapPixelWidth * 2 / 3);
                break;
            case 1:
                x = Utils.createRdm(map.mapPixelWidth / 3, map.mapPixelWidth * 2 / 3);
                break;
            case 3:
                x = -20;
                break;
            default:
                x = map.mapPixelWidth + 20;
                break;
        }
        return x;
    }

    /**
     * Spawn y matching getEnemyOutX: 0 is 20 px above the map, 1 is 20 px below it, and 3 or any
     * other value picks a random y in the middle third. Together, directions 0, 1, 2 and 3 come
     * from the top, bottom, right and left.
     */
    private int getEnemyOutY(int dir) {
        int y = 0;
        switch (dir) {
            case 0:
                y = -20;
                break;
            case 1:
                y = map.mapPixelHeight + 20;
                break;
            case 3:
                y = Utils.createRdm(map.mapPixelHeight / 3, map.mapPixelHeight * 2 / 3);
                break;
            default:
                y = Utils.createRdm(map.mapPixelHeight / 3, map.mapPixelHeight * 2 / 3);
                break;
        }
        return y;
    }

    /**
     * Prepares a fresh battle from paras.get("vectorParas"). Order matters: initSubMode needs the
     * parsed para and builds the waves from newAttacker, preLoadRes must load spxTalkIncome before
     * talkIncomeX reads its width, and preBuilding needs the entity lists and the unlock table
     * before it adds defenders.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void init(Map<Object, Object> paras) {

        Vector para = (Vector) paras.get("vectorParas");

        fontSize = (int) (24 * AGResources.instance().scaleHorizonRate);
        BUILDING_ICON_DISTANCE_X = (int) (84 * AGResources.instance().scaleHorizonRate);
        isStarted = false;
        isPauseMachine = false;
        // Talk frame and head start below and to the right of the screen, the positions tickTalk
        // hides them at.
        talkFrameY = CONST.CANVAS_HEIGHT;
        talkHeadX = CONST.CANVAS_WIDTH + (int) (128 * AGResources.instance().scaleHorizonRate);
        TUT_TALK_Y = CONST.CANVAS_HEIGHT - (int) (328 * AGResources.instance().scaleVerticalRate);
        enemyDead = 0;
        waveComed = 0;
        population = 0;
        populationCapacity = 0;
        populationGrowth = 0;
        foodSupply = 0;
        safetyPopulation = 0;
        hour = 0;
        step = 0;
        taskFinished = 0;

        //载入素材图片
        if (imgBGMap == null) {
            imgBGMap = ImageManager.createImageFromAssets("bg_map.jpg");
        }
        if (imgUIDownCover == null) {
            imgUIDownCover = ImageManager.createImageFromAssets("ui_down_cover.png");
        }

        // spxWaveExplode reuses spxExplode0's sprite and stays frozen until Wave.start enables it.
        spxExplode0 = new SpriteXShell("explode0.sprite", "explode0.png", true, true);
        spxExplodeArea = new SpriteXShell("ice_explode.sprite", "ice_explode.png", true, true);
        spxWaveExplode = new SpriteXShell(spxExplode0.getSprite(), true, true);
        spxWaveExplode.enableUpdate(false);

        spxPause = new SpriteXShell("pause.sprite", "pause.png", true, true);

        int i, j;
        if (btBuildingCategory == null) {
            btBuildingCategory = new AGButton[4];
            for (i = 0; i < btBuildingCategory.length; ++i) {
                ImageManager imgBt = ImageManager.createImageFromAssets("icon_build_category_" + i + ".png");
                ImageManager imgBtU = ImageManager.createImageFromAssets("icon_build_category_" + i + "_u.png");
                btBuildingCategory[i] = new AGButton(imgBt, imgBtU);
            }
        }
        buildingsCategorySum = 4;
        if (btBuildingIcons == null) {
            btBuildingIcons = new AGButton[4][];
            buildingSum = new int[]{2, 3, 4, 5};
            for (i = 0; i < btBuildingIcons.length; ++i) {
                btBuildingIcons[i] = new AGButton[buildingSum[i]];
                for (j = 0; j < btBuildingIcons[i].length; ++j) {
                    ImageManager imgBt = ImageManager.createImageFromAssets("icon_build_" + i + "_" + j + ".png");
                    ImageManager imgBtU = ImageManager.createImageFromAssets("icon_build_" + i + "_" + j + "_u.png");
                    btBuildingIcons[i][j] = new AGButton(imgBt, imgBtU);
                }
            }
        }
        if (btSell == null) {
            ImageManager imgSell = ImageManager.createImageFromAssets("icon_sell.png");
            ImageManager imgSellU = ImageManager.createImageFromAssets("icon_sell_u.png");
            btSell = new AGButton(imgSell, imgSellU);
        }
        if (btRepair == null) {
            ImageManager imgRepair = ImageManager.createImageFromAssets("icon_repair.png");
            ImageManager imgRepairU = ImageManager.createImageFromAssets("icon_repair_u.png");
            btRepair = new AGButton(imgRepair, imgRepairU);
        }

        BUILDING_ICONS_START_X = (int) (21 * AGResources.instance().scaleHorizonRate);
        // The icon row sits 188 scaled px plus one category button height above the bottom edge,
        // so the buttons must exist first.
        BUILDING_ICONS_START_Y = CONST.CANVAS_HEIGHT - (int) (188 * AGResources.instance().scaleVerticalRate) - (int) (btBuildingCategory[0].height);

        int logTxtSize = 16;
        // Log lines start above the lower UI: a 50 px margin, room for two 16 px lines and 2 px
        // spare.
        int logY = CONST.CANVAS_HEIGHT - CONST.UI_DOWN_HEIGHT - 50 - logTxtSize * 2 - 2;
        log = new LogManager(MainCanvas.instance().g, 5, 2, logY, 120, 10, logTxtSize, logTxtSize, CONST.TXT_COLOR_WHITE, 0xff000000, 2000, true, 0xff000000);

        this.para = para;
        // para layout: Boolean story flag, then episode and level, or only a map ID.
        isStoryMode = ((Boolean) para.elementAt(0)).booleanValue();
        if (isStoryMode) {
            iEpisode = ((Integer) para.elementAt(1)).intValue();
            iLevel = ((Integer) para.elementAt(2)).intValue();
            // A story level's map comes from its episode entry "e<episode>.map".
            iMapID = MainCanvas.instance().txtSystem.getInt("e" + iEpisode + ".map");
        } else {
            iMapID = ((Integer) para.elementAt(1)).intValue();
        }

        // -1 here selects endless wave generation in initSubModeClassic and
        // tickBattleProgressClassic.
        waveSum = MainCanvas.instance().txtSystem.getInt("e" + this.iEpisode + ".l" + this.iLevel + ".waveSum");

        System.out.println("waveSum is " + this.waveSum);

        initSubMode();

        initMap();

        initSpInMap();
        initDefenders();


        initAttackers();
        initAmmos();
        initTasks();
        // The unlock table comes from the level's "defenderOpen" list and must exist before
        // preBuilding and the build menu read it.
        initBuildingOpen(MainCanvas.instance().txtSystem.getInts("e" + this.iEpisode + ".l" + this.iLevel + ".defenderOpen"));
        initResources();

        txtTut = new TxtManager("tut.info");

        if (spxWin == null) {
            spxWin = new SpriteXShell("win.sprite", "win.png", true, true);
        }
        if (spxLose == null) {
            spxLose = new SpriteXShell("lose.sprite", "lose.png", true, true);
        }
        if (spxStart == null) {
            spxStart = new SpriteXShell("battle_start.sprite", "battle_start.png", true, true);
        }
        // The start animation is frozen on frame 0; tickStart enables it only once this state is
        // MainCanvas's current state.
        spxStart.enableUpdate(false);
        spxStart.setFrame(0);

        // Weather by map ID: 0 and 1 cover the map area plus half a width, 2 covers only the
        // screen, and other IDs get no init call here.
        switch (iMapID) {
            case 0:
                weather_Res.init(weather_Res.TYPE_LIGHT_AND_LEAF, map, 60, true, true, 0, 0, map.mapPixelWidth * 3 / 2, 0, 0, 0, map.mapPixelWidth, map.mapPixelHeight);
                break;
            case 1:
                weather_Res.init(weather_Res.TYPE_SNOW, map, 180, true, true, 0, 0, map.mapPixelWidth * 3 / 2, 0, 0, 0, map.mapPixelWidth, map.mapPixelHeight);
                break;
            case 2:
                weather_Res.init(weather_Res.TYPE_SAND, map, 180, false, false, 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT, 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
                break;
            default:
                break;
        }

        preLoadRes();

        // Parks the income sprite off the left edge; this needs spxTalkIncome from preLoadRes.
        talkIncomeX = -spxTalkIncome.getSprite().getFrameWidth();

        // Pre-built defenders are placed free of charge, before prices are recalculated below.
        preBuilding();

        buffBuildingLife = 0;
        buffBuildingPrice = 0;
        // Every defender type recomputes its price after buffBuildingPrice is reset.
        for (i = 0; i < MainCanvas.instance().defenderType.length; ++i) {
            for (j = 0; j < MainCanvas.instance().defenderType[i].length; ++j) {
                MainCanvas.instance().defenderType[i][j].updatePrice();
            }
        }
        buffFoodSupply = 0;

        startMusic();
    }

    /**
     * Creates an empty task list and reads the level's task chance, falling back to the global
     * "taskRate" key when the level key returns -1. createTasks compares a 1 to 100 roll with it
     * at each midnight.
     */
    private void initTasks() {
        vectorTasks = new Vector(3);

        taskRate = MainCanvas.instance().txtSystem.getInt("e" + this.iEpisode + ".l" + this.iLevel + ".taskRate");
        if (taskRate == -1) {
            taskRate = MainCanvas.instance().txtSystem.getInt("taskRate");
        }

    }

    /**
     * Level resource line, in the order money, wood, stone, workers, heroes. money then goes
     * through initMoney, which adds the saved story money or, in endless mode, replaces it with
     * "endless.money".
     */
    private void initResources() {
        int[] res = MainCanvas.instance().txtSystem.getInts("e" + this.iEpisode + ".l" + this.iLevel + ".resource");
        money = res[0];
        initMoney(money);
        wood = res[1];
        stone = res[2];
        workerAll = res[3];
        workerNow = workerAll;
        heroAll = res[4];
        heroNow = heroAll;
    }

    /**
     * Unpacks a flat list in category-major order, one entry per defender type: with categories of
     * 2 and 3 types, entry 2 is category 1, type 0. Entries of 1 or more are kept as unlock values
     * and mark their category available; 0 or less locks the type. Only story mode rebuilds the
     * tables, and tickStep calls this again to replace them mid-battle.
     */
    private void initBuildingOpen(int[] openDataFromTxt) {
        if (isStoryMode) {
            buildingsAvailable = new int[4][];
            categoryAvailable = new boolean[4];

            int pTag = 0;
            for (int i = 0; i < this.buildingsAvailable.length; i++) {
                categoryAvailable[i] = false;
                buildingsAvailable[i] = new int[MainCanvas.instance().defenderType[i].length];
                for (int j = 0; j < buildingsAvailable[i].length; j++) {
                    if (openDataFromTxt[pTag] >= 1) {
                        buildingsAvailable[i][j] = openDataFromTxt[pTag];
                        categoryAvailable[i] = true;
                    } else {
                        buildingsAvailable[i][j] = 0;
                    }
                    pTag++;
                }
            }

            System.out.println("farm: " + this.buildingsAvailable[1][0]);
        }
    }

    private int isTowerOpened(int iCategory, int iDefender) {
        return this.buildingsAvailable[iCategory][iDefender];
    }

    /**
     * Reads quest0, quest1 and so on for the level and stops at the first key whose first value is
     * -1, so the numbering must have no gaps.
     */
    public void initQuests(int iEpisode, int iLevel) {
        vectorQuests = new Vector();
        int pQuest = 0;
        int[] paraTmp;
        do {
            paraTmp = MainCanvas.instance().txtSystem.getInts("e" + iEpisode + ".l" + iLevel + ".quest" + pQuest);
            if (paraTmp[0] != -1) {
                vectorQuests.addElement(new Quest(paraTmp));
            }
            pQuest++;
        } while (paraTmp[0] != -1);
    }

    /**
     * Each pre-build record is five values: category, type, level plus one, tile i, tile j.
     * "1,0,1,4,7" puts level 0 of category 1 type 0 at tile (4,7), ready at once and free. A
     * stored 4 gives level 3, which buildATower turns broken. A single-value list means nothing is
     * pre-built.
     */
    private void preBuilding() {
        int[] preBuildingInfo = MainCanvas.instance().txtSystem.getInts("e" + iEpisode + ".l" + iLevel + ".preBuild");
        if (preBuildingInfo.length > 1) {
            for (int i = 0; i < preBuildingInfo.length; i += 5) {
                buildATower(MainCanvas.instance().defenderType[preBuildingInfo[i]][preBuildingInfo[i + 1]], preBuildingInfo[i + 3], preBuildingInfo[i + 4], true, true, preBuildingInfo[i + 2] - 1);
            }
        }
        // Recomputes population and totals so the pre-built defenders count from the start.
        instance().updateBuildingsEffects();
    }

    /**
     * Creates the looping battle track on first use and plays it only when music is on. When
     * gameMIDlet.isPause is set it skips both steps but still calls the parent.
     */
    @Override
    public void startMusic() {
        if (!gameMIDlet.isPause) {
            if (auBGM == null) {
                auBGM = new AGAudioManager(R.raw.battle, true);
            }
            if (MainCanvas.isMusicOn) {
                auBGM.play();
            }
        }
        super.startMusic();
    }

    /**
     * Releases the player and nulls it, so the next startMusic builds a new one.
     */
    @Override
    public void stopMusic() {
        if (auBGM != null) {
            auBGM.close();
            auBGM = null;
        }
        super.stopMusic();
    }

    /**
     * The first three images are reloaded each battle because clear() releases them; the others
     * load once and stay cached.
     */
    private void preLoadRes() {
        imgBackBuildingPrice = ImageManager.createImageFromAssets("back_building_price.png");
        imgIconBuildingPrice = ImageManager.createImageFromAssets("icon_building_price.png");
        imgIconSellMoney = ImageManager.createImageFromAssets("icon_building_sell_money.png");
        if (imgNumPrice == null) {
            imgNumPrice = ImageManager.createImageFromAssets("num_price.png");
        }
        if (imgUIUp == null) {
            imgUIUp = ImageManager.createImageFromAssets("ui_up.jpg");
        }
        if (imgNumBattle == null) {
            imgNumBattle = ImageManager.createImageFromAssets("num_battle.png");
        }
        if (spxTalkIncome == null) {
            spxTalkIncome = new SpriteXShell("talk_income.sprite", "talk_income.png", true, true);
        }
        if (spxCursorDown == null) {
            spxCursorDown = new SpriteXShell("cursor_in.sprite", "cursor_in.png", true, true);
        }
        if (imgTimer == null) {
            imgTimer = ImageManager.createImageFromAssets("timer.png");
        }
        if (imgNumTimer == null) {
            imgNumTimer = ImageManager.createImageFromAssets("num_timer.png");
        }
        if (imgDay == null) {
            imgDay = ImageManager.createImageFromAssets("day.png");
        }
        if (imgCupTxt == null) {
            imgCupTxt = ImageManager.createImageFromAssets("txt_cup.png");
        }
    }

    /**
     * Resets the clocks at the moment the state goes live. Taking lastFrameSystemTime now keeps
     * earlier wall-clock time out of the first tickTime.
     */
    @Override
    public void start() {

        this.isStarted = true;

        currentTime = 0;
        lastFrameSystemTime = System.currentTimeMillis();
        this.thisHourStartTime = 0;

        currentPauseMachineTime = 0;
        // 0 marks that no machine pause is being timed.
        lastFramePauseMachineSystemTime = 0;

        initStateStart();
    }

    /**
     * Paused while the start animation plays.
     */
    private void initStateStart() {
        isPause = true;
        state = STATE_START;
    }

    /**
     * Opens the task panel for vectorTasks element 0, either as its info sheet or as its report.
     */
    public void initStateTask(boolean isInfo) {
        isPause = true;
        state = STATE_TASK;
        if (isInfo) {
            stateTask = STATE_TASK_INFO;
        } else {
            stateTask = STATE_TASK_REPORT;
        }
    }

    /**
     * Story mode uses the level's key prefix, endless mode the "endless" prefix.
     */
    private void initSubMode() {
        if (isStoryMode) {
            this.initSubMode("e" + this.iEpisode + ".l" + this.iLevel);
        } else {
            this.initSubMode("endless");
        }
    }

    /**
     * Reads "<key>.newAttacker" as pairs of wave number and attacker name:
     * ["0","attackerThief","3","attackerKnight"] allows thieves from wave 0 and knights from wave
     * 3 in generic waves. A single entry means the key is missing, and the default roster grows
     * with progress: thieves before episode 1 level 12, soldiers as well before episode 2 level 7,
     * then knights too, all from wave 0.
     */
    private void initSubMode(String keyMode) {
        String[] stringNewAttacker = MainCanvas.instance().txtSystem.getStrings(keyMode + ".newAttacker");
        if (stringNewAttacker.length == 1) {
            if (this.iEpisode < 1 || (this.iEpisode == 1 && this.iLevel < 12)) {
                newAttackerAtWaveOrNum = new int[1];
                newAttacker = new String[1];
                newAttackerAtWaveOrNum[0] = 0;
                newAttacker[0] = "attackerThief";
            } else if (this.iEpisode < 2 || (this.iEpisode == 2 && this.iLevel < 7)) {
                newAttackerAtWaveOrNum = new int[2];
                newAttacker = new String[2];
                newAttackerAtWaveOrNum[0] = 0;
                newAttacker[0] = "attackerThief";
                newAttackerAtWaveOrNum[1] = 0;
                newAttacker[1] = "attackerSoldier";
            } else {
                newAttackerAtWaveOrNum = new int[3];
                newAttacker = new String[3];
                newAttackerAtWaveOrNum[0] = 0;
                newAttacker[0] = "attackerThief";
                newAttackerAtWaveOrNum[1] = 0;
                newAttacker[1] = "attackerSoldier";
                newAttackerAtWaveOrNum[2] = 0;
                newAttacker[2] = "attackerKnight";
            }
        } else {
            newAttackerAtWaveOrNum = new int[stringNewAttacker.length / 2];
            newAttacker = new String[stringNewAttacker.length / 2];
            for (int i = 0; i < newAttacker.length; i++) {
                newAttackerAtWaveOrNum[i] = Integer.parseInt(stringNewAttacker[i * 2]);
                newAttacker[i] = stringNewAttacker[i * 2 + 1];
            }
        }
        // prepareTime falls back to 60000 ms when the key is missing.
        prepareTime = MainCanvas.instance().txtSystem.getInt(keyMode + ".prepareTime");
        if (prepareTime == -1) {
            prepareTime = 1 * 60 * 1000;
        }
        this.initSubModeClassic(keyMode);
    }

    /**
     * Fills vectorWaveWaiting with Wave objects, waveSum of them or 6 in endless mode, using
     * capacity() as the count. The first wave starts prepareTime after timeBattleStart and each
     * next one waveIntervalTime later, so with the defaults they fall at 60000, 90000, 120000 ms
     * and so on.
     */
    private void initSubModeClassic(String keyMode) {
        baseAttackerNum = MainCanvas.instance().txtSystem.getInt(keyMode + ".baseAttackerNum");
        if (baseAttackerNum == -1) {
            baseAttackerNum = 6;
        }
        // A missing key gives a single value, which is replaced by 30 s between waves and 3 s
        // between attackers.
        int[] tmp = MainCanvas.instance().txtSystem.getInts(keyMode + ".waveIntervalTime");
        if (tmp.length == 1) {
            tmp = new int[]{30 * 1000, 3 * 1000};
        }
        waveIntervalTime = tmp[0];
        attackerIntervalTime = tmp[1];

        waveComed = 0;

        if (this.waveSum == -1) {
            vectorWaveWaiting = new Vector(6);
        } else {
            vectorWaveWaiting = new Vector(this.waveSum);
        }

        long waveTime = timeBattleStart;
        for (int i = 0; i < vectorWaveWaiting.capacity(); i++) {
            if (i == 0) {
                waveTime += prepareTime;
            } else {
                waveTime += waveIntervalTime;
            }
            vectorWaveWaiting.addElement(new Wave(waveTime, i));
        }

    }

    private void initSpInMap() {
        spInMapManager = new SpInMapManager();
    }

    /**
     * Story money is the saved MainCanvas.storyMoney plus the level base; endless mode ignores the
     * base and reads "endless.money".
     */
    private void initMoney(int baseMoney) {
        if (isStoryMode) {
            Log.e("stroyMoney:", " " + MainCanvas.instance().storyMoney);
            money = MainCanvas.instance().storyMoney + baseMoney;
            Log.e("Money:", " " + money);
        } else {
            money = MainCanvas.instance().txtSystem.getInt("endless.money");
        }
    }

    private void initAmmos() {
        vectorAmmos = new Vector();
    }

    private void initAttackers() {
        vectorAttackers = new Vector();
    }

    private void initDefenders() {
        vectorDefenders = new Vector();
	}

    /**
     * Resumes play, loads the cursor sprites on first use and re-reads targetDefender from the
     * cursor tile, so a sold or removed defender is no longer selected. isFirstTime marks the
     * handover from the start animation and records timeBattleStart.
     */
    public void initStateBattle(boolean isFirstTime) {
        isPause = false;
        state = STATE_BATTLE;

        if (spxCursorDown == null) {
            spxCursorDown = new SpriteXShell("cursor_in.sprite", "cursor_in.png", true, true);
        }
        if (spxCursorUp == null) {
            spxCursorUp = new SpriteXShell("cursor_out.sprite", "cursor_out.png", true, true);
        }

        targetDefender = getCursorTower(cursorI, cursorJ);

        if (isFirstTime) {
            this.timeBattleStart = currentTime;
        }
    }

    /**
     * Pauses and brings the battle system panel in.
     */
    public void initStateSystem() {
        isPause = true;

        state = STATE_SYSTEM;

        SystemPanelBattle.instance().moveOut();
    }

    /**
     * Pauses and parks the income sprite off-screen. tickTalkIncome slides it to the centre, and
     * only a touch once it is exactly centred opens talk talkID.
     */
    private void initStateTalkIncome(byte talkID) {
        isPause = true;
        this.talkID = talkID;
        talkIncomeX = -spxTalkIncome.getSprite().getFrameWidth();
        state = STATE_TALK_INCOME;
    }

    /**
     * Pauses and places the cup at the right edge and its text at x 0, from where tickWin eases
     * both to their final spots.
     */
    private void initStateWin() {
        isPause = true;
        spxWin.setAction(0);

        cupLeftX = CONST.CANVAS_WIDTH;
        cupTxtRightX = 0;

        state = STATE_WIN;
    }

    /**
     * Entered from tickWin after action 0 reaches its last frame; action 1 stays up until a touch
     * leaves the battle.
     */
    private void initStateWinWait() {
        spxWin.setAction(1);
        state = STATE_WIN_WAIT;
    }

    /**
     * As on the win path, action 0 plays first and tickLose moves on to action 1 at its last
     * frame.
     */
    private void initStateLose() {
        spxLose.setAction(0);
        state = STATE_LOSE;
    }

    private void initStateLoseWait() {
        spxLose.setAction(1);
        state = STATE_LOSE_WAIT;
    }

    /**
     * Pauses and starts AGTalk for talkID in a box 50 scaled px narrower than the screen and
     * 13.75% of its height. Talk 29 first raises money to 500 if it is lower.
     */
    private void initStateTalk(byte talkID) {
        isPause = true;
        state = STATE_TALK;

        if (talkID == 29 && money < 500) {
            money = 500;
        }

        int talk_H = (int) (CONST.CANVAS_HEIGHT * 0.1375);
        AGTalk.instance().init(talkID, fontSize, CONST.CANVAS_WIDTH - (int) (50 * AGResources.instance().scaleHorizonRate), talk_H, true, true, true);
    }

    /**
     * Pauses and opens the build menu at the category row, with the first entries selected.
     */
    private void initStateBuilding() {
        isPause = true;
        state = STATE_BUILDING;

        buildingIconDistanceX = 0;
        iSelectCategory = 0;
        iSelectBuilding = 0;
        stateBuilding = STATE_BUILDING_CATEGORY;
    }

    /**
     * The repair cost is a fifth of the level's paras[level][2], scaled by the missing share of
     * life, in integer steps: value 200, lifeAll 100 and life 40 give 200/5 = 40, then 40*60/100 =
     * 24.
     */
    private void initStateDetail() {
        isPause = true;
        state = STATE_DETAIL;
        iSelectDetail = 0;
        targetDefenderRepairPrice = targetDefender.myType.paras[targetDefender.level][2] / 5 * (targetDefender.lifeAll - targetDefender.life) / targetDefender.lifeAll;
    }

    /**
     * The tile set name comes from "map<id>.tile" and its two file names from "tile<name>.file";
     * the map itself loads from the "e<episode>l<level>" entry.
     */
    private void initMap() {
        String[] tileInfo = MainCanvas.instance().txtSystem.getStrings("tile" + MainCanvas.instance().txtSystem.getString("map" + this.iMapID + ".tile") + ".file");
        boolean isBuffer = true;
        map = new MapBattle(new String[]{"e" + iEpisode + "l" + iLevel}, tileInfo[0], tileInfo[1], 8, isBuffer);

        int[] cursorPos = MainCanvas.instance().txtSystem.getInts("e" + this.iEpisode + ".l" + this.iLevel + ".cursor");
        cursorI = cursorPos[0];
        cursorJ = cursorPos[1];

        Point cursorP = map.getMapXYCenterFromTileIJ(cursorI, cursorJ);
        cursorX = cursorP.x;
        cursorY = cursorP.y;
        cursorTargetX = cursorX;
        cursorTargetY = cursorY;

        // The camera starts on the cursor shifted 48 px right and snapped down to a multiple of
        // 16: cursorX 500 on an 800 px canvas gives (500+48-400)/16*16 = 144.
        int cameraW = CONST.CANVAS_WIDTH;
        int cameraH = CONST.CANVAS_HEIGHT;
        int cameraX = (cursorX + 48 - cameraW / 2) / 16 * 16;
        int cameraY = (cursorY - cameraH / 2) / 16 * 16;
        map.initCamera(cameraX, cameraY, cameraW, cameraH);
        // The map area is centred across the screen, 15 px from the top.
        mapScreenX = (CONST.CANVAS_WIDTH - map.cameraW) / 2;
        mapScreenY = 15;

        difficulty = 2;

        isMapScrolling = false;
    }

    /**
     * Draws back to front: black fill, map, base sprites, cursor underlay, launching ammo of types
     * flagged to paint high, then rows of scenery, defenders and attackers, the remaining ammo,
     * cursor overlay, life bars, weather and the UI.
     */
    @Override
    public void paint(Graphics g) {
        int i, j;
        //绘制黑色底图
        long paintStartTime = System.currentTimeMillis();

        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        g.setColor(0xff000000);
        g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

        //paint map
        map.paintMapWithBuffer(g, mapScreenX, mapScreenY);

        //paint SpInMap bases
        for (j = 0; j < map.mapTileHeight; j++) {
            // Bases go first for every row, so all units cover them.
            spInMapManager.paintBase(g, j);
        }

        paintUILow(g);

        //paint ammos as higher than others
        for (i = 0; i < vectorAmmos.size(); i++) {
            Ammo ammo = vectorAmmos.elementAt(i);
            if (ammo.state == MySprite.STATE_LAUNCHING
                    && ammo.spriteMyLauncher.myType.isAmmoPaintHigherWhenLaunching) {
                ammo.paintMain(g);
            }
        }

        //paint defenders,attackers and spInMaps
        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        // Rows are drawn from top to bottom, each with its scenery, the defenders standing in it
        // and the attackers whose getTileIJFromMapXY result falls in it, so units further down
        // overlap those above.
        int preTowerJ = -1;
        for (j = 0; j < map.mapTileHeight; j++) {
            spInMapManager.paintSp(g, j);

            int towerJ = j;

            if (towerJ != preTowerJ) {

                for (i = 0; i < vectorDefenders.size(); i++) {
                    Defender tower = vectorDefenders.elementAt(i);
                    if (tower.j == towerJ) {
                        tower.paintMain(g);
                        tower.paintSmoke(g);
                    }
                }
                for (i = 0; i < vectorAttackers.size(); i++) {
                    Attacker attacker = vectorAttackers.elementAt(i);
                    if (map.getTileIJFromMapXY(attacker.unitMove.x, attacker.unitMove.y).y == towerJ) {
                        attacker.paintMain(g);
                    }
                }

                preTowerJ = towerJ;
            }
        }

        //paint ammos, which are not higher, as lower than others
        for (i = 0; i < vectorAmmos.size(); i++) {
            Ammo ammo = vectorAmmos.elementAt(i);
            // Skips idle ammo without a target unless its launcher type paints waiting ammo, and
            // skips launching ammo already drawn in the first pass.
            boolean ifPaint = true;
            if (ammo.spriteTarget == null
                    && !ammo.spriteMyLauncher.myType.isAmmoPaintWhenWaiting) {
                ifPaint = false;
            }
            if (ammo.state == MySprite.STATE_LAUNCHING
                    && !ammo.spriteMyLauncher.myType.isAmmoPaintHigherWhenLaunching) {
                ifPaint = false;
            }
            if (ifPaint) {
                ammo.paintMain(g);
            }
        }

        // The outer cursor is drawn over the units with a full-screen clip; the inner one was
        // drawn under them, clipped to the map.
        if (spxCursorUp != null) {
            g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

            spxCursorUp.paint(g, mapScreenX + cursorX - map.cameraX, mapScreenY + cursorY - map.cameraY);
        }
        // Bars come after all bodies so no sprite hides them.
        for (i = 0; i < vectorDefenders.size(); i++) {
            Defender tower = vectorDefenders.elementAt(i);
            tower.paintBars(g);
        }
        for (i = 0; i < vectorAttackers.size(); i++) {
            Attacker attacker = vectorAttackers.elementAt(i);
            attacker.paintBars(g);
            attacker.paintTri(g);
        }

        weather_Res.paint(g);

        paintUIHigh(g);

        this.paintTickTime(g, CONST.CANVAS_WIDTH - 40, 20);

    }

    private void paintQuests(Graphics g) {
    }

    private void paintTickTime(Graphics g, int screenPosX, int screenPosY) {
    }

    private long paintRunTime(Graphics g, String title, long paintStartTime, int pY) {
        return System.currentTimeMillis();
    }

    private void paintUILow(Graphics g) {
        if (spxCursorDown != null) {
            g.setClip(mapScreenX, mapScreenY, map.cameraW, map.cameraH);

            spxCursorDown.paint(g, mapScreenX + cursorX - map.cameraX, mapScreenY + cursorY - map.cameraY);
        }
    }

    /**
     * Category row: one button per category, greyed when locked. Building row: the chosen
     * category's buttons, plus the price tag above the selected one and its stats when that
     * building is unlocked.
     */
    private void paintBuilding(Graphics g) {
        if (state != STATE_BUILDING) {
            return;
        }

        switch (stateBuilding) {
            case STATE_BUILDING_CATEGORY:
                for (int i = 0; i < buildingsCategorySum; i++) {
                    if (!categoryAvailable[i]) {
                        btBuildingCategory[i].setUnavailabe();
                    } else {
                        btBuildingCategory[i].setAvailable();
                    }
                    btBuildingCategory[i].paint(g,
                            BUILDING_ICONS_START_X + buildingIconDistanceX * i, BUILDING_ICONS_START_Y);
                }

                break;
            case STATE_BUILDING_BUILDING:

                for (int i = 0; i < buildingSum[iSelectCategory]; i++) {
                    if (buildingsAvailable[iSelectCategory][i] == 0) {
                        btBuildingIcons[iSelectCategory][i].setUnavailabe();
                    } else {
                        btBuildingIcons[iSelectCategory][i].setAvailable();
                    }
                    btBuildingIcons[iSelectCategory][i].paint(g,
                            BUILDING_ICONS_START_X + buildingIconDistanceX * i, BUILDING_ICONS_START_Y);
                }
                if (buildingsAvailable[iSelectCategory][iSelectBuilding] > 0) {
                    paintPriceTag(g, BUILDING_ICONS_START_X + buildingIconDistanceX * iSelectBuilding, BUILDING_ICONS_START_Y - (int) (50 * AGResources.instance().scaleVerticalRate), MainCanvas.instance().defenderType[iSelectCategory][iSelectBuilding].price[0]);

                    paintTowerInfoR1(g, MainCanvas.instance().defenderType[iSelectCategory][iSelectBuilding], 0, null);
                }

                break;
        }
        MainCanvas.instance().paintBtCancel(g);
    }

    /**
     * Clamps x so a 109 scaled px tag stays on screen, then draws one of two layouts. Three prices
     * are wood, stone and workers, checked against current stock; one price is money, or a sell
     * refund when negative. The icon sheet is four columns by two rows, with column 0 for money
     * and columns 1 to 3 for wood, stone and workers; the second row replaces the first when the
     * player lacks that resource.
     */
    public void paintPriceTag(Graphics g, int x, int y, int price[]) {
        if (x + (int) (AGResources.instance().scaleHorizonRate * 109) + 1 > CONST.CANVAS_WIDTH) {
            x = CONST.CANVAS_WIDTH - 1 - (int) (AGResources.instance().scaleHorizonRate * 109);
        }
        if (price.length == 3) {
            imgBackBuildingPrice.paint(g, x, y, 0, 0, x, y, (int) (imgBackBuildingPrice.getWidth() * 0.673f), imgBackBuildingPrice.getHeight());
            int[] offsetY = new int[3];
            if (wood < price[0]) {
                offsetY[0] = -imgIconBuildingPrice.getHeight() / 2;
            }
            if (stone < price[1]) {
                offsetY[1] = -imgIconBuildingPrice.getHeight() / 2;
            }
            if (workerNow < price[2]) {
                offsetY[2] = -imgIconBuildingPrice.getHeight() / 2;
            }
            // The three icons share 67.3% of the tag background, so each slot is a third of that
            // width.
            int priceIconDistance = (int) (imgBackBuildingPrice.getWidth() * 0.673f / 3);
            for (int i = 0; i < 3; i++) {
                imgIconBuildingPrice.paint(g, x + 4 + i * priceIconDistance - (i + 1) * imgIconBuildingPrice.getWidth() / 4, y + 4 + offsetY[i], 0, 0, x + 4 + i * priceIconDistance, y + 4, imgIconBuildingPrice.getWidth() / 4, imgIconBuildingPrice.getHeight() / 2);
            }
            for (int i = 0; i < 3; i++) {
                Utils.paintNum(g, imgNumBattle.getImage(), price[i], 0, (i + 1) * priceIconDistance + x - imgNumBattle.getWidth() / 5, y + (int) (11 * AGResources.instance().scaleVerticalRate), -1, 3, 0, false, null, 0);
            }
        } else if (price.length == 1) {
            imgBackBuildingPrice.paint(g, x - (int) (imgBackBuildingPrice.getWidth() * 0.673f), y, 0, 0, x, y, (int) (imgBackBuildingPrice.getWidth() * 0.327f), imgBackBuildingPrice.getHeight());
            if (price[0] < 0) {
                imgIconSellMoney.paint(g, (int) (4 * AGResources.instance().scaleHorizonRate) + x, (int) (4 * AGResources.instance().scaleVerticalRate) + y, 0, 0, (int) (4 * AGResources.instance().scaleHorizonRate) + x, (int) (4 * AGResources.instance().scaleVerticalRate) + y, imgIconSellMoney.getWidth(), imgIconSellMoney.getHeight());
            } else {
                imgIconBuildingPrice.paint(g, (int) (4 * AGResources.instance().scaleHorizonRate) + x, y + (int) (4 * AGResources.instance().scaleVerticalRate) - (money >= price[0] ? 0 : imgIconBuildingPrice.getHeight() / 2), 0, 0, x + 4, y + 4, imgIconBuildingPrice.getWidth() / 4, imgIconBuildingPrice.getHeight() / 2);
            }
            Utils.paintNum(g, imgNumBattle.getImage(), price[0], 0, (int) (5 * AGResources.instance().scaleHorizonRate) + imgIconBuildingPrice.getWidth() / 4 + x, y + (int) (11 * AGResources.instance().scaleVerticalRate), -1, 3, 0, false, null, 0);
        }
    }

    /**
     * UI order: tutorial markers, defender logs, top and bottom bars, then the panel of the
     * current state, end screens, system panel, pause countdown, task panel, and the log on top.
     */
    private void paintUIHigh(Graphics g) {
        paintTutPos(g);

        for (int i = 0; i < vectorDefenders.size(); ++i) {
            vectorDefenders.elementAt(i).paintLog(g);
        }

        paintUIUp(g);
        paintUIDown(g);

        // The system button is drawn only in STATE_BATTLE, the state whose touch handlers read it.
        if (state == STATE_BATTLE) {
            MainCanvas.instance().paintBtSystem(g, 54);
        }

        paintBuilding(g);
        paintDetail(g);
        paintTalk(g);
        paintTalkIncome(g);
        paintTaskIcon(g);

        paintStart(g);
        paintWin(g);
        paintWinWait(g);
        paintLose(g);
        paintLoseWait(g);

        SystemPanelBattle.instance().paint(g);
        paintPauseCount(g);

        if (state == STATE_TASK) {
            paintStateTask(g);
        }

        log.paint(g, false, 0, 0);
    }

    private void paintStateTask(Graphics g) {
        switch (stateTask) {
            case STATE_TASK_INFO:
                vectorTasks.elementAt(0).paintInfo(g);
                break;
            case STATE_TASK_REPORT:
                vectorTasks.elementAt(0).paintReport(g);
                break;
        }
    }

    /**
     * Every task icon is drawn at the same spot, (0, 210).
     */
    private void paintTaskIcon(Graphics g) {
        boolean isTaskPainted = false;
        for (int i = 0; i < vectorTasks.size(); ++i) {
            vectorTasks.elementAt(i).paintIcon(g, 0, 210);
            isTaskPainted = true;
        }
        if (isTaskPainted) {
            if (!vectorTasks.elementAt(0).isStarted) {
                g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
            }
        }
    }

    /**
     * Hidden while the arrow's x is 0. The sprite loads on first use and takes its action from
     * tutArrowInfo[2].
     */
    private void paintTutArrow(Graphics g) {
        if (this.tutArrowInfo[0] == 0) {
            return;
        }
        if (spxTutArrow == null) {
            spxTutArrow = new SpriteXShell("tut_arrow.sprite", "tut_arrow.png", true, true);
        }
        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        spxTutArrow.setAction(tutArrowInfo[2]);
        spxTutArrow.paint(g, tutArrowInfo[0], tutArrowInfo[1]);
    }

    /**
     * Marks each tutorial tile that has no defender yet, shifted 48 px right like the initial
     * camera.
     */
    private void paintTutPos(Graphics g) {
        if (tutBuildInfo == null) {
            return;
        }
        if (tutBuildInfo[0] == -1) {
            return;
        }

        if (spxTutBuildInfo == null) {
            spxTutBuildInfo = new SpriteXShell("build_pos.sprite", "build_pos.png", true, true);
        }

        for (int i = 0; i < tutBuildInfo.length / 3; i++) {
            int posI = tutBuildInfo[i * 3 + 2];
            int posJ = tutBuildInfo[i * 3 + 3];
            Defender tmp = getDefenderAtPos(posI, posJ);
            Point tmpXY = map.getMapXYCenterFromTileIJ(posI, posJ);
            if (tmp == null) {
                g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
                spxTutBuildInfo.paint(g, mapScreenX + tmpXY.x - map.cameraX + 48, mapScreenY + tmpXY.y - map.cameraY);
            }
        }

    }

    /**
     * Returns the first defender in list order at the tile, or null.
     */
    private Defender getDefenderAtPos(int tileI, int tileJ) {
        Defender tmp;
        for (int j = 0; j < vectorDefenders.size(); ++j) {
            tmp = vectorDefenders.elementAt(j);
            if (tmp.i == tileI && tmp.j == tileJ) {
                return tmp;
            }
        }
        return null;
    }

    private void paintPauseCount(Graphics g) {
        if (state == STATE_PAUSE_COUNT) {
            g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
            spxPause.paint(g, 8, 42);
        }
    }

    /**
     * The cup index comes from getCupOfLevel for the hour reached. The cup strip has 39 px cells,
     * so drawing it (cup-1)*39 px to the left and clipping one 39x44 cell at cupLeftX shows cell
     * number cup; cup 3 shifts it 78 px. The text strip has 13 px rows, chosen the same way
     * vertically.
     */
    private void paintWin(Graphics g) {
        if (state != STATE_WIN) {
            return;
        }
        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        spxWin.paint(g, CONST.CANVAS_WIDTH / 2, CONST.CANVAS_HEIGHT / 2);

        int cup = MainCanvas.instance().getCupOfLevel(iEpisode, iLevel, hour);

        MainCanvas.instance().imgCup.paint(g, this.cupLeftX - (cup - 1) * 39, CUP_TOP_Y, 0, 0, cupLeftX, CUP_TOP_Y, 39, 44);

        imgCupTxt.paint(g, this.cupTxtRightX, CUP_TXT_TOP_Y - (cup - 1) * 13, Graphics.TOP | Graphics.RIGHT, 0, this.cupTxtRightX, CUP_TXT_TOP_Y, 86, 13);

    }

    /**
     * Same cup display as paintWin, with the text clip anchored to its right end, plus a centred
     * prompt.
     */
    private void paintWinWait(Graphics g) {
        if (state != STATE_WIN_WAIT) {
            return;
        }

        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        spxWin.paint(g, CONST.CANVAS_WIDTH / 2, CONST.CANVAS_HEIGHT / 2);

        int cup = MainCanvas.instance().getCupOfLevel(iEpisode, iLevel, hour);

        MainCanvas.instance().imgCup.paint(g, this.cupLeftX - (cup - 1) * 39, CUP_TOP_Y, 0, 0, cupLeftX, CUP_TOP_Y, 39, 44);

        imgCupTxt.paint(g, this.cupTxtRightX, CUP_TXT_TOP_Y - (cup - 1) * 13, Graphics.TOP | Graphics.RIGHT, 0, this.cupTxtRightX - 86, CUP_TXT_TOP_Y, 86, 13);

        String txt = "\u70b9\u51fb\u8fd4\u56de\u9009\u5173\u754c\u9762";
        Utils.paintParagraphCharArrayType(g, txt.toCharArray(),
                fontSize, 0,//参数依次：文本高度，X偏移量
                CONST.CANVAS_WIDTH,
                CONST.CANVAS_WIDTH / 2 - g.getTextWidth(txt.toCharArray(), fontSize) / 2,
                CONST.CANVAS_HEIGHT / 2 + 40, 0,
                0,
                0, CONST.CANVAS_WIDTH,
                CONST.CANVAS_HEIGHT,
                0x00a3e1c3,
                true, true, 0);
    }

    private void paintLose(Graphics g) {
        if (state == STATE_LOSE) {
            g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

            spxLose.paint(g, CONST.CANVAS_WIDTH / 2, CONST.CANVAS_HEIGHT / 2);
        }
    }

    private void paintLoseWait(Graphics g) {
        if (state == STATE_LOSE_WAIT) {
            g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

            spxLose.paint(g, CONST.CANVAS_WIDTH / 2, CONST.CANVAS_HEIGHT / 2);

            String txt = "\u786e\u8ba4\u952e\u8fd4\u56de\u57fa\u5730";
            Utils.paintParagraphCharArrayType(g, txt.toCharArray(),
                    fontSize, 0,//参数依次：文本高度，X偏移量
                    CONST.CANVAS_WIDTH,
                    CONST.CANVAS_WIDTH / 2 - g.getTextWidth(txt.toCharArray(), fontSize) / 2,
                    CONST.CANVAS_HEIGHT / 2 + 24, 0,
                    0, 0, CONST.CANVAS_WIDTH,
                    CONST.CANVAS_HEIGHT, 0x00E4B3C2,
                    true, true, 0);
        }
    }

    /**
     * Drawn only once tickStart has enabled the animation.
     */
    private void paintStart(Graphics g) {
        if (state == STATE_START && spxStart.isEnableUpdate()) {
            g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
            spxStart.paint(g, CONST.CANVAS_WIDTH / 2, CONST.CANVAS_HEIGHT / 2);
        }
    }

    /**
     * Still drawn while sliding out after the state has changed, until x reaches -64 or less.
     */
    private void paintTalkIncome(Graphics g) {
        if (state != STATE_TALK_INCOME && talkIncomeX <= -64) {
            return;
        }
        if (spxTalkIncome == null) {
            spxTalkIncome = new SpriteXShell("talk_income.sprite", "talk_income.png", true, true);
        }
        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        spxTalkIncome.paint(g, talkIncomeX, CONST.CANVAS_HEIGHT / 2);
    }

    /**
     * Still drawn while sliding out, until the frame is below the screen.
     */
    private void paintTalk(Graphics g) {
        if (state != STATE_TALK && this.talkFrameY >= CONST.CANVAS_HEIGHT) {
            return;
        }
        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        AGTalk.instance().paintHead(g, talkHeadX, CONST.UI_OFFICER_Y);

        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        MainCanvas.instance().imgUIDown.paint(g, 0, this.talkFrameY, 0);

        AGTalk.instance().paintTalk(g, (int) (25 * AGResources.instance().scaleHorizonRate), (int) (62 * AGResources.instance().scaleVerticalRate) + this.talkFrameY, CONST.TXT_COLOR_BROWN, false, 0);
        paintTutArrow(g);
    }

    /**
     * The timer sheet holds 12 clock faces in 4 columns and 3 rows, and hour%12 picks the cell, %4
     * giving the column and /4 the row. For hour 29: 29%12 = 5, so column 1, row 1, and the day
     * number hour/12 is 2.
     */
    public void paintTimer(Graphics g, int hour, int x, int y, boolean isDrawTxt) {
        imgTimer.paint(g,
                x - hour % 12 % 4 * imgTimer.getWidth() / 4,
                y - hour % 12 / 4 * imgTimer.getHeight() / 3,
                0, 0, x, y,
                imgTimer.getWidth() / 4,
                imgTimer.getHeight() / 3);
        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        int offsetTxtX = (int) (25 * AGResources.instance().scaleHorizonRate);
        int offsetTxtY = (int) (25 * AGResources.instance().scaleVerticalRate);
        if (isDrawTxt) {
            imgDay.paint(g, x + offsetTxtX, y + offsetTxtY + 4, 0);
            Utils.paintNum(g, imgNumTimer.getImage(), hour / 12, Graphics.TOP | Graphics.RIGHT, x + offsetTxtX, y + offsetTxtY + 2 + 2, -1, 1, 0, false, null, 0);
        }
    }

    /**
     * Top bar: each resource's stock in large text, with daily changes in smaller text above it.
     * Money per day turns red when negative, wood and stone show only when positive, and free
     * workers and heroes are always shown.
     */
    private void paintUIUp(Graphics g) {
        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        int xStart = CONST.CANVAS_WIDTH / 2 - imgUIUp.getImage().getWidth() / 2;
        imgUIUp.paint(g, xStart, 0, 0);

        paintTimer(g, hour, 1, 1, true);

        int moneyX = (int) (118 * AGResources.instance().scaleHorizonRate);
        int woodX = (int) (198 * AGResources.instance().scaleHorizonRate);
        int stoneX = (int) (278 * AGResources.instance().scaleHorizonRate);
        int workerX = (int) (376 * AGResources.instance().scaleHorizonRate);
        int heroX = (int) (446 * AGResources.instance().scaleHorizonRate);
        int infoY = (int) (17 * AGResources.instance().scaleVerticalRate);
        int fontSize = (int) (24 * AGResources.instance().scaleHorizonRate);
        Utils.paintParagraph(g, "" + money, fontSize, xStart + moneyX, infoY, CONST.TXT_COLOR_BROWN);
        Utils.paintParagraph(g, "" + wood, fontSize, xStart + woodX, infoY, CONST.TXT_COLOR_BROWN);
        Utils.paintParagraph(g, "" + stone, fontSize, xStart + stoneX, infoY, CONST.TXT_COLOR_BROWN);
        Utils.paintParagraph(g, "" + workerAll, fontSize, xStart + workerX, infoY, CONST.TXT_COLOR_BROWN);
        Utils.paintParagraph(g, "" + heroAll, fontSize, xStart + heroX, infoY, CONST.TXT_COLOR_BROWN);

        fontSize = (int) (20 * AGResources.instance().scaleHorizonRate);

        int color;
        if (moneyPerDay < 0) {
            color = CONST.TXT_COLOR_RED;
        } else {
            color = CONST.TXT_COLOR_GREEN;
        }
        Utils.paintParagraph(g, "" + moneyPerDay, fontSize, xStart + moneyX, 0, color);

        if (this.parasOfAllBuildings[8] > 0) {
            Utils.paintParagraph(g, "" + this.parasOfAllBuildings[8], fontSize, xStart + woodX, 0, CONST.TXT_COLOR_GREEN);
        }
        if (this.parasOfAllBuildings[9] > 0) {
            Utils.paintParagraph(g, "" + this.parasOfAllBuildings[9], fontSize, xStart + stoneX, 0, CONST.TXT_COLOR_GREEN);
        }
        Utils.paintParagraph(g, "" + workerNow, fontSize, xStart + workerX, 0, CONST.TXT_COLOR_GREEN);
        Utils.paintParagraph(g, "" + heroNow, fontSize, xStart + heroX, 0, CONST.TXT_COLOR_GREEN);
    }

    /**
     * Draws four stat lines upward from the bottom, each one text height above the last: safety
     * and food turn red below capacity, and population turns red when it shrank at the last
     * update. Below them go the selected defender's stats, or the quest list when nothing is
     * selected and the build menu is closed.
     */
    private void paintUIDown(Graphics g) {
        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

        MainCanvas.instance().imgUIDown.paint(g, 0, CONST.CANVAS_HEIGHT, Graphics.BOTTOM | Graphics.LEFT, 0, 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

        g.drawImage(imgUIDownCover, (int) (121 * AGResources.instance().scaleHorizonRate), CONST.CANVAS_HEIGHT - (int) (9 * AGResources.instance().scaleVerticalRate), Graphics.BOTTOM | Graphics.LEFT);

        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

        int colorGreen = 0xff238c19;
        int colorRed = 0xff840311;
        int txtX = (int) (24 * AGResources.instance().scaleHorizonRate);
        int txtY = (int) (CONST.CANVAS_HEIGHT - 60 * AGResources.instance().scaleVerticalRate);

        String[] paras = new String[]{"安全",
            "   " + safetyPopulation};
        int[] fontSize = new int[]{(int) (20 * AGResources.instance().scaleHorizonRate),
            (int) (20 * AGResources.instance().scaleHorizonRate)};
        int[] color = new int[2];
        color[0] = CONST.TXT_COLOR_BROWN;
        color[1] = safetyPopulation >= populationCapacity ? colorGreen : colorRed;
        Utils.paintParagraphs(g, paras, fontSize, txtX, txtY, color);
        txtY -= g.getTxtHeight();

        String[] paras1 = new String[]{"食物",
            "   " + foodSupply};
        int[] color1 = new int[2];
        color1[0] = CONST.TXT_COLOR_BROWN;
        color1[1] = foodSupply >= populationCapacity ? colorGreen : colorRed;
        Utils.paintParagraphs(g, paras1, fontSize, txtX, txtY, color1);
        txtY -= g.getTxtHeight();

        String[] paras2 = new String[]{"容量",
            "   " + populationCapacity};
        Utils.paintParagraphs(g, paras2, fontSize, txtX, txtY, new int[]{CONST.TXT_COLOR_BROWN, CONST.TXT_COLOR_BROWN});
        txtY -= g.getTxtHeight();

        String[] paras3 = new String[]{"人口",
            "   " + population};
        int[] color2 = new int[2];
        color2[0] = CONST.TXT_COLOR_BROWN;
        color2[1] = populationGrowth >= 0 ? colorGreen : colorRed;
        Utils.paintParagraphs(g, paras3, fontSize, txtX, txtY, color2);
        int nextTxtY = txtY - g.getTxtHeight();

        // In the detail panel with upgrade selected and level below 2, shows the next level's
        // figures with no built defender attached.
        if (targetDefender != null) {
            int level = targetDefender.level;
            Defender currDefender = targetDefender;
            if (state == STATE_DETAIL) {
                if (level < 2) {
                    if (iSelectDetail == 0) {
                        level = level + 1;
                        currDefender = null;
                    }
                }
            }
            paintTowerInfoR1(g, targetDefender.myType, level, currDefender);
        } else if (state != STATE_BUILDING) {
            for (int i = 0; i < vectorQuests.size(); ++i) {
                Quest tmp = (Quest) vectorQuests.elementAt(i);
                tmp.paintInfo(g, (int) (142 * AGResources.instance().scaleHorizonRate), (int) (CONST.CANVAS_HEIGHT - 70 * AGResources.instance().scaleVerticalRate) - g.getTxtHeight() * i, true);
            }
        }
    }

    /**
     * Stat panel for a type at one level, with the built defender when there is one.
     */
    private void paintTowerInfoR1(Graphics g, MySpriteType towerType, int level, Defender builtBuilding) {
        towerType.paintDatas(g, level,
                CONST.UI_DETAIL_SELECTED_TOWER_DATA_X,
                CONST.UI_DETAIL_SELECTED_TOWER_DATA_Y,
                (int) (320 * AGResources.instance().scaleVerticalRate),
                builtBuilding
        );
    }

    /**
     * Three buttons, left to right: upgrade, enabled while the unlock value allows a higher level
     * and the defender is not broken; repair, while damaged; sell, unless under construction. The
     * price tag sits over slot iSelectDetail: the next-level price for 0, the repair cost for 1,
     * otherwise the negative sell value.
     */
    private void paintDetail(Graphics g) {
        if (state != STATE_DETAIL) {
            return;
        }
        int x = BUILDING_ICONS_START_X;
        if (targetDefender != null) {
            if (buildingsAvailable[targetDefender.myType.IDCategory][targetDefender.myType.IDinCategory] - 1 > targetDefender.level
                    && targetDefender.state != MySprite.STATE_BROKEN) {
                btBuildingIcons[targetDefender.myType.IDCategory][targetDefender.myType.IDinCategory].setAvailable();
            } else {
                btBuildingIcons[targetDefender.myType.IDCategory][targetDefender.myType.IDinCategory].setUnavailabe();
            }
            btBuildingIcons[targetDefender.myType.IDCategory][targetDefender.myType.IDinCategory].paint(g, x, BUILDING_ICONS_START_Y);
        }
        x += buildingIconDistanceX;

        if (targetDefender != null) {
            if (targetDefender.life < targetDefender.lifeAll) {
                btRepair.setAvailable();
            } else {
                btRepair.setUnavailabe();
            }
            btRepair.paint(g, x, BUILDING_ICONS_START_Y);
            x += buildingIconDistanceX;
        }
        if (targetDefender != null) {
            if (targetDefender.state != MySprite.STATE_BUILDING) {
                btSell.setAvailable();
            } else {
                btSell.setUnavailabe();
            }
            btSell.paint(g, x, BUILDING_ICONS_START_Y);
        }
        if (targetDefender != null) {
            int[] price;
            // At level 2 there is no next price, so slot 0 falls through to the sell refund.
            if (iSelectDetail == 0 && targetDefender.level < 2) {
                price = MainCanvas.instance().defenderType[targetDefender.myType.IDCategory][targetDefender.myType.IDinCategory].price[targetDefender.level + 1];
            } else if (iSelectDetail == 1) {
                price = new int[]{targetDefenderRepairPrice};
            } else {
                price = new int[]{-targetDefender.myType.paras[targetDefender.level][2]};
            }
            paintPriceTag(g, BUILDING_ICONS_START_X + iSelectDetail * BUILDING_ICON_DISTANCE_X, BUILDING_ICONS_START_Y - 26, price);
        }
        MainCanvas.instance().paintBtCancel(g);
    }

    /**
     * Recomputes population, then sums parasNow over every defender that is neither under
     * construction nor dead, and applies each percentage bonus to its base: capacity 40 with bonus
     * 25 gives 40*125/100 = 50. foodSupplyOri keeps the food value from this pass.
     */
    public void updateBuildingsEffects() {
        this.updatePopulation();

        parasOfAllBuildings = new int[MySpriteType.PARAS_SUM];
        for (int i = 0; i < this.vectorDefenders.size(); i++) {
            Defender defender = this.vectorDefenders.elementAt(i);
            if (defender.state != MySprite.STATE_BUILDING && defender.state != MySprite.STATE_DEAD) {
                for (int j = 0; j < MySpriteType.PARAS_SUM; j++) {
                    parasOfAllBuildings[j] += defender.parasNow[j];
                }
            }
        }
        System.out.print("parasAll = ");
        for (int i = 0; i < MySpriteType.PARAS_SUM; i++) {
            System.out.print(parasOfAllBuildings[i] + ",");
        }
        System.out.print("\n");
        populationCapacity = parasOfAllBuildings[0];
        populationCapacity = populationCapacity * (parasOfAllBuildings[1] + 100) / 100;

        foodSupply = parasOfAllBuildings[6];
        foodSupply = foodSupply * (parasOfAllBuildings[7] + 100) / 100;
        this.foodSupplyOri = this.foodSupply;
        System.out.println("our food = " + this.foodSupply);

        safetyPopulation = parasOfAllBuildings[10];
        safetyPopulation = safetyPopulation * (parasOfAllBuildings[11] + 100) / 100;

        moneyPerDay = parasOfAllBuildings[3];
        moneyPerDay = parasOfAllBuildings[3] * (parasOfAllBuildings[4] + 100) / 100;

        moneyPerDay += parasOfAllBuildings[14];
    }

    /**
     * Population is the sum of populationNow over finished, living defenders; growth is the change
     * since the previous call, which paintUIDown uses for its colour.
     */
    private void updatePopulation() {
        int prePopulation = this.population;
        this.population = 0;
        for (int i = 0; i < this.vectorDefenders.size(); i++) {
            Defender defender = this.vectorDefenders.elementAt(i);
            if (defender.state != MySprite.STATE_BUILDING && defender.state != MySprite.STATE_DEAD) {
                this.population += defender.populationNow;
            }
        }
        populationGrowth = population - prePopulation;
    }

    /**
     * Daily income; does nothing until updateBuildingsEffects has filled the totals.
     */
    public void addParasOfBuildingsInMidnight() {
        if (parasOfAllBuildings != null) {
            money = money + moneyPerDay;
            wood = wood + parasOfAllBuildings[8];
            stone = stone + parasOfAllBuildings[9];
        }
    }

    /* 逻辑方法 */
    @Override
    public void tick() {
        // Time advances first, so the rest of the frame sees the new hour. Wave progress is
        // skipped while isPauseMachine holds, and weather runs only when neither pause flag is
        // set.
        if (!isStarted) {
            return;
        }

        log.tick();

        tickTime();

        map.logic();

        tickCursor();

        tickScrollMap();

        tickStep();

        tickUI();

        tickDefender();

        tickAttacker();

        tickAmmo();

        tickTasks();

        tickRadiusClip();

        tickBarRemnantLife();

        if (!isPauseMachine) {
            tickBattleProgress();
        }

        tickTalkIncome();

        tickTalk();

        tickStart();

        tickWin();

        tickWinWait();

        tickLose();
        tickTut();

        tickLoseWait();

        if (!isPause && !isPauseMachine) {
            weather_Res.logic(map);
        }

        if (spxCursorDown != null) {
            spxCursorDown.update();
        }
        if (spxCursorUp != null) {
            spxCursorUp.update();
        }
        tickPauseCount();

        SystemPanelBattle.instance().tick();
    }

    private void tickScrollMap() {
        int step = 16;
        if (AGResources.instance().getScreenSize() <= AGResources.SCREEN_SIZE_320_480) {
            step = 8;
        }
        XY tmpOffset = new XY(0, 0);
        // Does nothing until a drag has set both targets to non-zero values.
        if (mapCameraTargetX == 0 || mapCameraTargetY == 0) {
            return;
        }

        // The camera moves one step at a time toward the target, never past the map edge. Steps
        // are 16 px across, or 8 on small screens, and 8 px down, as the cursor's: one edge of the
        // map's buffer, which paintMapWithBuffer consumes one a frame.
        int stepY = 8;
        if (map.cameraX <= mapCameraTargetX - step && map.cameraX <= map.mapPixelWidth - map.cameraW - step) {
            map.cameraX = map.cameraX + step;
            map.bufferStepX = map.bufferStepX + step;
            tmpOffset.x = (short) step;
        }
        if (map.cameraX >= mapCameraTargetX + step && map.cameraX >= step) {
            map.cameraX = map.cameraX - step;
            map.bufferStepX = map.bufferStepX - step;
            tmpOffset.x = (short) -step;
        }

        if (map.cameraY <= mapCameraTargetY - stepY && map.cameraY <= map.mapPixelHeight - map.cameraH - stepY) {
            map.cameraY = map.cameraY + stepY;
            map.bufferStepY = map.bufferStepY + stepY;
            tmpOffset.y = (short) stepY;
        }
        if (map.cameraY >= mapCameraTargetY + stepY && map.cameraY >= stepY) {
            map.cameraY = map.cameraY - stepY;
            map.bufferStepY = map.bufferStepY - stepY;
            tmpOffset.y = (short) -stepY;
        }
        // Records the steps taken, so the next touch-down can shift its reference by the same
        // amount.
        scrollApplied.x += tmpOffset.x;
        scrollApplied.y += tmpOffset.y;
    }

    /**
     * Ticks tasks only during STATE_BATTLE.
     */
    private void tickTasks() {
        if (state != STATE_BATTLE) {
            return;
        }
        Task tmpTask;
        for (int i = 0; i < vectorTasks.size(); ++i) {
            tmpTask = vectorTasks.elementAt(i);
            tmpTask.tick();
            // Tasks are removed when not started within 18 hours of opening; a finished one goes
            // with its report's confirm. Episode 0 level 5 keeps its scripted task in place.
            if ((this.iEpisode != 0 || this.iLevel != 5) && !tmpTask.isStarted && this.hour - tmpTask.openHour > 18) {
                vectorTasks.removeElementAt(i);
            }
        }
    }

    /**
     * When the current tutorial condition holds, advances step and applies that step's unlock
     * list, replacing the whole table, and its talk, which opens through the talk-income slide.
     */
    private void tickStep() {
        if (state != STATE_BATTLE) {
            return;
        }
        if (isNextStep()) {
            ++step;
            int[] tmp = MainCanvas.instance().txtSystem.getInts("e" + this.iEpisode + ".l" + this.iLevel + ".step" + step + "DefenderOpen");
            if (tmp.length > 1) {
                initBuildingOpen(tmp);
            }
            int talkID = MainCanvas.instance().txtSystem.getInt("e" + this.iEpisode + ".l" + this.iLevel + ".step" + step + "Talk");
            if (talkID >= 0) {
                initStateTalkIncome((byte) talkID);
            }
        }
    }

    /**
     * Scripted tutorial conditions for episode 0, levels 2 to 6, keyed by the current step; any
     * other level or step returns false. Level 4 step 3, for example, waits for two finished
     * defenders of category 0 type 0 at level 1 or higher, and level 5 step 0 also adds the
     * scripted Task(0) as it passes.
     */
    private boolean isNextStep() {
        switch (this.iEpisode) {
            case 0:
                switch (this.iLevel) {
                    case 2:
                        switch (step) {
                            case 0:
                                if (workerAll >= 2) {
                                    return true;
                                }
                                break;
                        }
                        break;
                    case 3:
                        switch (step) {
                            case 0:
                                if (wood >= 60) {
                                    return true;
                                }
                                break;
                        }
                        break;
                    case 4:
                        switch (step) {
                            case 0:
                                if (workerAll >= 3) {
                                    return true;
                                }
                                break;
                            case 1:
                                if (getBuildingWithFilter(3, 0, 0, false).size() >= 1) {
                                    return true;
                                }
                                break;
                            case 2:
                                if (getBuildingWithFilter(1, 0, 0, false).size() >= 1) {
                                    return true;
                                }
                                break;
                            case 3:
                                if (getBuildingWithFilter(0, 0, 2, false).size() >= 2) {
                                    return true;
                                }
                                break;
                            case 4:
                                if (getBuildingWithFilter(1, 0, 2, false).size() >= 1) {
                                    return true;
                                }
                                break;
                        }
                        break;
                    case 5:
                        switch (step) {
                            case 0:
                                if (heroAll >= 1) {
                                    vectorTasks.addElement(new Task(0));
                                    return true;
                                }
                                break;
                            case 1:
                                if (vectorTasks.elementAt(0).isStarted) {
                                    return true;
                                }
                                break;
                        }
                        break;
                    case 6:
                        switch (step) {
                            case 0:
                                if (this.waveComed == 1) {
                                    return true;
                                }
                                break;
                            case 1:
                                if (this.waveComed == 2) {
                                    return true;
                                }
                                break;
                            case 2:
                                if (getBuildingWithFilter(3, 1, 0, false).size() >= 1) {
                                    return true;
                                }
                        }
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Lists defenders matching category and type, where -1 matches any, and a 1-based minimum
     * level, where 0 matches any: a level of 2 accepts defender levels 1 and up. Defenders under
     * construction, upgrading or dead never match; broken ones match only when isCountDestroyed is
     * true.
     */
    public Vector getBuildingWithFilter(int category, int buildingID, int level, boolean isCountDestroyed) {
        Vector vectorTmp = new Vector();
        for (int i = 0; i < instance().vectorDefenders.size(); ++i) {
            Defender tmpBuilding = instance().vectorDefenders.elementAt(i);
            if ((category == -1 || tmpBuilding.myType.IDCategory == category)
                    && (buildingID == -1 || tmpBuilding.myType.IDinCategory == buildingID)
                    && (level == 0 || tmpBuilding.level >= level - 1)
                    && tmpBuilding.state != MySprite.STATE_BUILDING
                    && tmpBuilding.state != MySprite.STATE_UPDATING
                    && tmpBuilding.state != MySprite.STATE_DEAD
                    && (isCountDestroyed || tmpBuilding.state != MySprite.STATE_BROKEN)) {
                vectorTmp.addElement(tmpBuilding);
            }
        }
        return vectorTmp;
    }

    /**
     * While a tutorial build list is pending, animates its markers and arrow and checks each
     * listed tile. Once every tile holds a defender past construction, it releases isPauseMachine
     * and opens talk tutBuildInfo[0].
     */
    private void tickTut() {
        if (this.tutBuildInfo == null) {
            return;
        } else if (this.tutBuildInfo[0] == -1) {
            return;
        }

        if (spxTutBuildInfo != null) {
            spxTutBuildInfo.update();
        }
        if (spxTutArrow != null) {
            spxTutArrow.update();
        }
        boolean isAllBuilt = true;
        for (int i = 0; i < tutBuildInfo.length / 3; i++) {
            int posI = tutBuildInfo[i * 3 + 2];
            int posJ = tutBuildInfo[i * 3 + 3];
            Defender tmp = getDefenderAtPos(posI, posJ);
            if (tmp == null) {
                isAllBuilt = false;
                break;
            } else if (tmp.state == MySprite.STATE_BUILDING) {
                isAllBuilt = false;
                break;
            }
        }
        if (isAllBuilt) {
            isPauseMachine = false;
            this.initStateTalkIncome((byte) tutBuildInfo[0]);
            tutBuildInfo = null;
        }

    }

    /**
     * The pause sprite acts as a countdown after a talk; its last frame resumes the battle.
     */
    private void tickPauseCount() {
        if (state != STATE_PAUSE_COUNT) {
            return;
        }
        spxPause.update();
        if (spxPause.getFrame() >= spxPause.getSequenceLength() - 1) {
            this.initStateBattle(false);
        }
    }

    /**
     * Waits until this is MainCanvas's current state. The first call only enables the animation,
     * so it starts on the next tick, and its last frame starts the battle with isFirstTime set.
     */
    private void tickStart() {
        if (state != STATE_START || MainCanvas.instance().currentState != this) {
            return;
        }
        if (!spxStart.isEnableUpdate()) {
            spxStart.enableUpdate(true);
            return;
        }
        spxStart.update();

        if (spxStart.getFrame() >= spxStart.getSequenceLength() - 1) {
            this.initStateBattle(true);
        }
    }

    /**
     * Moves to the wait screen at the intro's last frame while the cup keeps easing in with a
     * factor of 3 per tick.
     */
    private void tickWin() {
        if (state != STATE_WIN) {
            return;
        }
        spxWin.update();

        if (spxWin.getFrame() >= spxWin.getSequenceLength() - 1) {
            this.initStateWinWait();
        }

        this.cupLeftX = Utils.aMoveTob(this.cupLeftX, CUP_LEFT_X, 3);
        this.cupTxtRightX = Utils.aMoveTob(this.cupTxtRightX, CUP_TXT_RIGHT_X, 3);
    }

    private void tickWinWait() {
        if (state != STATE_WIN_WAIT) {
            return;
        }

        spxWin.update();
        this.cupLeftX = Utils.aMoveTob(this.cupLeftX, CUP_LEFT_X, 3);
        this.cupTxtRightX = Utils.aMoveTob(this.cupTxtRightX, CUP_TXT_RIGHT_X, 3);
    }

    private void tickLose() {
        if (state != STATE_LOSE) {
            return;
        }
        spxLose.update();
        if (spxLose.getFrame() >= spxLose.getSequenceLength() - 1) {
            this.initStateLoseWait();
        }
    }

    private void tickLoseWait() {
        if (state != STATE_LOSE_WAIT) {
            return;
        }
        spxLose.update();
    }

    /**
     * Outside its state the sprite eases back off the left edge; inside it, the sprite animates
     * and eases to the centre, where a touch opens the talk.
     */
    private void tickTalkIncome() {
        if (state != STATE_TALK_INCOME) {
            this.talkIncomeX = Utils.aMoveTob(this.talkIncomeX, -spxTalkIncome.getSprite().getFrameWidth(), 3);
            return;
        }
        if (spxTalkIncome != null) {
            spxTalkIncome.update();
        }
        this.talkIncomeX = Utils.aMoveTob(this.talkIncomeX, CONST.CANVAS_WIDTH / 2, 3);
    }

    /**
     * Percent chance, compared in createTasks, of a new task each midnight.
     */
    private int taskRate;

    /**
     * For each sentence of the current talk, reads an arrow target from tut.info as x, y and
     * action, using a separate "arrow854" key on 480x854 screens; a missing key gives zeros and
     * hides the arrow. The talk frame rises to TUT_TALK_Y for talk 1 sentences 1 to 3 and talk 2
     * sentences 0 and 1, and otherwise sits at CONST.UI_TALK_Y.
     */
    private void tickTalkOfTut() {
        int sentenceID = AGTalk.instance().talkNum;
        int[] tmp = txtTut.getInts("t" + this.talkID + ".s" + sentenceID + ".arrow");
        if (AGResources.instance().getScreenSize() == AGResources.SCREEN_SIZE_480_854) {
            tmp = txtTut.getInts("t" + this.talkID + ".s" + sentenceID + ".arrow854");
        }
        if (tmp[0] != -1) {
            tutArrowTargetInfo = tmp;
        } else {
            tutArrowTargetInfo = new int[3];
        }
        this.tutArrowInfo[0] = tutArrowTargetInfo[0];
        this.tutArrowInfo[1] = tutArrowTargetInfo[1];
        this.tutArrowInfo[2] = tutArrowTargetInfo[2];
        if (spxTutArrow != null) {
            spxTutArrow.update();
        }

        boolean isTalkMove = false;
        if (this.talkID == 1 && (AGTalk.instance().talkNum == 1 || AGTalk.instance().talkNum == 2 || AGTalk.instance().talkNum == 3)) {
            isTalkMove = true;
        }
        if (this.talkID == 2 && (AGTalk.instance().talkNum == 0 || AGTalk.instance().talkNum == 1)) {
            isTalkMove = true;
        }
        if (isTalkMove) {
            this.talkFrameY = Utils.aMoveTob(this.talkFrameY, TUT_TALK_Y, 3);
        } else {
            this.talkFrameY = Utils.aMoveTob(this.talkFrameY, CONST.UI_TALK_Y, 3);
        }

    }

    /**
     * Outside STATE_TALK, slides the frame and head away and clears AGTalk once the frame is
     * off-screen. Inside it, runs the talk; when the talk is done, loads any tutorial build list
     * and goes through the pause countdown back to battle.
     */
    private void tickTalk() {
        if (state != STATE_TALK) {
            this.talkFrameY = Utils.aMoveTob(this.talkFrameY, CONST.CANVAS_HEIGHT, 3);
            this.talkHeadX = Utils.aMoveTob(this.talkHeadX, CONST.CANVAS_WIDTH + (int) (128 * AGResources.instance().scaleHorizonRate), 3);
            if (this.talkFrameY >= CONST.CANVAS_HEIGHT) {
                AGTalk.instance().clear(false);
            }

            return;
        }
        this.talkHeadX = Utils.aMoveTob(this.talkHeadX, CONST.CANVAS_WIDTH, 3);

        tickTalkOfTut();

        AGTalk.instance().tick();
        if (AGTalk.instance().isTalkDone()) {
            this.tutTalkEnd();
            this.initStatePauseCount();
        }
    }

    /**
     * A build list whose first value is not -1 stops waves and attackers through isPauseMachine
     * until tickTut sees every listed tile built.
     */
    private void tutTalkEnd() {
        tutBuildInfo = txtTut.getInts("t" + this.talkID + ".build");
        if (tutBuildInfo[0] != -1) {
            isPauseMachine = true;
        } else {
            tutBuildInfo = null;
        }
    }

    /**
     * Pauses and rewinds the countdown sprite.
     */
    private void initStatePauseCount() {
        isPause = true;
        state = STATE_PAUSE_COUNT;
        spxPause.setFrame(0);
    }

    /**
     * Runs the wave schedule, then in story mode switches to the win screen once every quest is
     * finished; endless mode has no win here.
     */
    private void tickBattleProgress() {
        tickBattleProgressClassic();
        if (isStoryMode) {
            if (state != STATE_BATTLE) {
                return;
            }
            boolean isWin = true;
            Quest quest;
            for (int i = 0; i < this.vectorQuests.size(); i++) {
                quest = (Quest) this.vectorQuests.elementAt(i);
                if (!quest.isFinished()) {
                    isWin = false;
                    break;
                }
            }
            if (isWin) {
                this.initStateWin();
            }
        }
    }

    /**
     * For each waiting wave, measured against battle time minus machine-pause time: builds its
     * scripted defenders at startTime + buildingOffsetTime, opens its talk at startTime +
     * talkOffsetTime when the talk ID is above 0, starts it at startTime, and drops it once all
     * its attackers are out.
     */
    private void tickBattleProgressClassic() {
        if (state != STATE_BATTLE) {
            return;
        }
        Wave tmp;
        for (int i = 0; i < this.vectorWaveWaiting.size(); i++) {
            tmp = ((Wave) vectorWaveWaiting.elementAt(i));
            tmp.tick();
            // Scripted buildings go up once, marked by isBuilded; they are free and not ready at
            // once, so they pass through construction.
            if (tmp.buildingInfo != null) {
                if (currentTime - currentPauseMachineTime >= tmp.startTime + tmp.buildingOffsetTime
                        && !tmp.isBuilded) {
                    for (int j = 0; j < tmp.buildingInfo.length; j++) {
                        int buildI = tmp.buildingInfo[j][2];
                        int buildJ = tmp.buildingInfo[j][3];
                        this.buildATower(MainCanvas.instance().defenderType[tmp.buildingInfo[j][0]][tmp.buildingInfo[j][1]], buildI, buildJ, true, false, 0);
                    }
                    tmp.isBuilded = true;
                }

            }
            if (currentTime - currentPauseMachineTime >= tmp.startTime + tmp.talkOffsetTime
                    && tmp.waveTalkID > 0 && !tmp.isTalked) {
                System.out.println("start wave talk");
                initStateTalkIncome((byte) tmp.waveTalkID);
                tmp.isTalked = true;
            }
            if (tmp.sendedSum == 0
                    && currentTime - currentPauseMachineTime >= tmp.startTime) {
                tmp.start();
            }
            // sendedSum runs one past the number of attackers sent, so a 6-attacker wave is done
            // at 7. In endless mode the next wave is then appended waveIntervalTime after the last
            // waiting one, with the next ID.
            if (tmp.sendedSum > tmp.attackerTypes.length) {
                vectorWaveWaiting.removeElement(tmp);
                if (this.waveSum == -1) {
                    Wave waveLast = (Wave) vectorWaveWaiting.lastElement();
                    long waveTime = waveLast.startTime + waveIntervalTime;
                    int waveID = waveLast.ID + 1;
                    vectorWaveWaiting.addElement(new Wave(waveTime, waveID));
                    System.out.println("create " + waveID + "th wave.");
                }
            }
        }
    }

    private void tickBarRemnantLife() {
        ++barRemnantLifeLightOffsetX;
        if (barRemnantLifeLightOffsetX > 111) {
            barRemnantLifeLightOffsetX = 0;
        }
    }

    private void tickRadiusClip() {
        radiusClipY = radiusClipY + 8;
        if (radiusClipY >= map.mapPixelHeight) {
            radiusClipY = 0;
        }
    }

    /**
     * Adds the frame's wall-clock time to currentTime unless paused. While isPauseMachine holds
     * without isPause, the same interval also goes to currentPauseMachineTime, so their
     * difference, the battle clock, stands still; a 40 ms frame adds about 40 to both. The first
     * frame of such a pause only records its start.
     */
    private void tickTime() {
        long timePassed = System.currentTimeMillis() - lastFrameSystemTime;
        lastFrameSystemTime = System.currentTimeMillis();
        if (!isPause) {
            currentTime = currentTime + timePassed;
        }
        if (!isPauseMachine || isPause) {
            lastFramePauseMachineSystemTime = 0;
        } else {
            if (lastFramePauseMachineSystemTime == 0) {
                lastFramePauseMachineSystemTime = System.currentTimeMillis();
            }
            long timePauseMachinePassed = System.currentTimeMillis() - lastFramePauseMachineSystemTime;
            lastFramePauseMachineSystemTime = System.currentTimeMillis();
            currentPauseMachineTime = currentPauseMachineTime + timePauseMachinePassed;
        }

        // Each 500 ms of battle clock adds one hour, and every 12th hour runs midnightWork.
        if (this.currentTime - this.currentPauseMachineTime - this.thisHourStartTime >= TIME_PER_HOUR) {
            // The next hour is measured from the same pause-adjusted battle time.
            this.thisHourStartTime = currentTime - currentPauseMachineTime;
            hour++;
            if (hour % 12 == 0) {
                this.midnightWork();
            }
        }
    }

    /**
     * Each defender's updateParasNow receives the running sum of the values returned before it;
     * then totals, income and a possible new task follow.
     */
    private void midnightWork() {
        int newPopulation = 0;
        for (int i = 0; i < this.vectorDefenders.size(); i++) {
            newPopulation += this.vectorDefenders.elementAt(i).updateParasNow(newPopulation, false);
        }
        this.updateBuildingsEffects();
        addParasOfBuildingsInMidnight();
        this.createTasks();
    }

    /**
     * From episode 0 level 6 on, and only while no task is pending, a 1 to 100 roll below taskRate
     * adds Task(-1).
     */
    private void createTasks() {
        if ((this.iEpisode > 0 || this.iLevel > 5) && Utils.createRdm(1, 100) < taskRate && this.vectorTasks.size() == 0) {
            vectorTasks.addElement(new Task(-1));
        }
    }

    /**
     * Ammo and attackers stop under either pause flag.
     */
    private void tickAmmo() {
        if (isPause || isPauseMachine) {
            return;
        }

        for (int i = 0; i < vectorAmmos.size(); i++) {
            Ammo ammo = vectorAmmos.elementAt(i);
            ammo.tick();
            if (ammo.state == MySprite.STATE_DEAD) {
                vectorAmmos.removeElementAt(i);
            }
        }
    }

    private void tickAttacker() {
        if (isPause || isPauseMachine) {
            return;
        }

        for (int i = 0; i < vectorAttackers.size(); i++) {
            Attacker attacker = vectorAttackers.elementAt(i);
            attacker.tick();
            if (attacker.state == MySprite.STATE_DEAD) {
                vectorAttackers.removeElementAt(i);
            }
        }
    }

    /**
     * Defenders stop only for isPause, so construction goes on while a tutorial waits for
     * buildings.
     */
    private void tickDefender() {
        if (isPause) {
            return;
        }
        for (int i = 0; i < vectorDefenders.size(); i++) {
            Defender defender = vectorDefenders.elementAt(i);
            defender.tick();
            this.recycleDefender(defender);
        }
    }

    /**
     * Removes the defender from the list once it is dead.
     */
    private void recycleDefender(Defender defender) {
        if (defender.state == MySprite.STATE_DEAD) {
            vectorDefenders.removeElement(defender);
        }
    }

    /**
     * Cycles the radar offset and eases the menu icon spacing open by a factor of 2 per tick.
     */
    private void tickUI() {
        effectRadarOffsetY = effectRadarOffsetY + 2;
        if (effectRadarOffsetY > CONST.UI_RADAR_H + effectRadarHeight) {
            effectRadarOffsetY = -effectRadarHeight;
        }

        this.buildingIconDistanceX = Utils.aMoveTob(this.buildingIconDistanceX, BUILDING_ICON_DISTANCE_X, 2);
    }

    /**
     * Steps the drawn cursor 16 px across and 8 px down per tick toward its tile's centre. It
     * pushes the camera by the same step when the cursor comes within 112 px of the right, 16 of
     * the left, 48 of the bottom or 88 of the top of the view, as long as the camera stays inside
     * the map.
     */
    private void tickCursor() {
        Point cursorTargetP = map.getMapXYCenterFromTileIJ(this.cursorI, this.cursorJ);
        cursorTargetX = cursorTargetP.x;
        cursorTargetY = cursorTargetP.y;

        int stepX = 16;
        int stepY = 8;

        if (cursorX < cursorTargetX) {
            cursorX = cursorX + stepX;

            if (map.cameraX < map.mapPixelWidth - map.cameraW && cursorX - map.cameraX > map.cameraW - 112) {
                map.cameraX = map.cameraX + stepX;
                map.bufferStepX = map.bufferStepX + stepX;
            }
        }
        if (cursorX > cursorTargetX) {
            cursorX = cursorX - stepX;
            if (map.cameraX > 0 && cursorX - map.cameraX < 16) {
                map.cameraX = map.cameraX - stepX;
                map.bufferStepX = map.bufferStepX - stepX;
            }
        }
        if (cursorY < cursorTargetY) {
            cursorY = cursorY + stepY;
            if (map.cameraY < map.mapPixelHeight - map.cameraH && cursorY - map.cameraY > map.cameraH - 48) {
                map.cameraY = map.cameraY + stepY;
                map.bufferStepY = map.bufferStepY + stepY;
            }
        }
        if (cursorY > cursorTargetY) {
            cursorY = cursorY - stepY;
            if (map.cameraY > 0 && cursorY - map.cameraY < 88) {
                map.cameraY = map.cameraY - stepY;
                map.bufferStepY = map.bufferStepY - stepY;
            }
        }
    }

    /**
     * Spreads a change in population over the defenders in list order: a gain fills each up to its
     * level's capacity paras[level][0], and a loss drains each to 0, until nothing is left. +10
     * with A at 3 of 5 and B at 0 of 10 gives A 5 and B 8. Any remainder past the last defender is
     * dropped, and totals are recomputed at the end.
     */
    public void changePopulation(int peopleToAdd) {
        Defender tmpDefender;
        int populationNow;
        int populationAll;
        for (int i = 0; i < instance().vectorDefenders.size(); ++i) {
            tmpDefender = instance().vectorDefenders.elementAt(i);
            populationNow = tmpDefender.populationNow;
            populationAll = tmpDefender.myType.paras[tmpDefender.level][0];
            if (peopleToAdd > 0 && populationNow < populationAll) {
                if (peopleToAdd > populationAll - populationNow) {
                    peopleToAdd -= (populationAll - populationNow);
                    tmpDefender.populationNow = populationAll;
                } else {
                    tmpDefender.populationNow += peopleToAdd;
                    peopleToAdd = 0;
                }
                tmpDefender.updateParasNow(instance().population, true);
            } else if (peopleToAdd < 0 && populationNow > 0) {
                if (peopleToAdd < -populationNow) {
                    peopleToAdd += populationNow;
                    tmpDefender.populationNow = 0;
                } else {
                    tmpDefender.populationNow += peopleToAdd;
                    peopleToAdd = 0;
                }
                tmpDefender.updateParasNow(instance().population, true);
            }
        }
        instance().updateBuildingsEffects();
    }

    public void judgeMedalWhenEndlessOut() {
        judgeEndlessMax();
    }

    public void judgeEndlessMax() {
        if (!isStoryMode) {
            Wave wave = (Wave) vectorWaveWaiting.firstElement();
        }
    }

    /* 逻辑组件 */
    private class Wave {

        /**
         * One wave: its start time, entry directions, attacker type list, level, an optional talk,
         * scripted buildings and a send counter.
         */
        int ID;
        long startTime;
        boolean isOutDir[];//enter direction
        int[] attackerTypes;
        /**
         * 0 before the wave starts; a value n means n-1 attackers have been sent.
         */
        int sendedSum;
        int level;
        int waveTalkID;
        int talkOffsetTime;
        boolean isTalked;
        int buildingOffsetTime;
        int[][] buildingInfo;
        boolean isBuilded;
        int highestSpecial;

        /**
         * Reads "wave<ID>" for the level or for endless mode. A specific line is four entry flags,
         * where only "false" closes a side, an attacker count (0 means baseAttackerNum), a level,
         * then attacker names. A level of 0 becomes episode*5+level in story mode (episode 1 level
         * 3 gives 8) or ID+ID/2 in endless mode (ID 5 gives 7). "-1" gives a generic wave: all
         * four sides, baseAttackerNum attackers, level ID and every newAttacker entry allowed by
         * then.
         */
        public Wave(long startTime, int ID) {
            this.startTime = startTime;
            this.ID = ID;
            this.sendedSum = 0;
            String[] waveInfo;
            Vector vectorPossibleAttackerName = new Vector();
            boolean isThisWaveSpecific = true;
            if (isStoryMode) {
                waveInfo = MainCanvas.instance().txtSystem.getStrings("e" + iEpisode + ".l" + iLevel + ".wave" + ID);
            } else {
                waveInfo = MainCanvas.instance().txtSystem.getStrings("endless.wave" + ID);
            }
            if (waveInfo[0].equals("-1")) {
                isThisWaveSpecific = false;
            }
            int thisWaveAttackerSum;
            int i;
            int pInfo;
            if (isThisWaveSpecific) {
                isOutDir = new boolean[4];
                pInfo = 0;
                for (i = 0; i < isOutDir.length; i++) {
                    if (waveInfo[pInfo].equals("false")) {
                        isOutDir[i] = false;
                    } else {
                        isOutDir[i] = true;
                    }
                    pInfo++;
                }
                thisWaveAttackerSum = Integer.parseInt(waveInfo[pInfo]);
                if (thisWaveAttackerSum == 0) {
                    thisWaveAttackerSum = baseAttackerNum;
                }
                pInfo++;
                level = Integer.parseInt(waveInfo[pInfo]);
                if (level == 0) {
                    if (isStoryMode) {
                        level = iEpisode * 5 + iLevel;
                    } else {
                        level = ID + ID / 2;
                    }
                }
                pInfo++;
                for (i = pInfo; i < waveInfo.length; i++) {
                    vectorPossibleAttackerName.addElement(waveInfo[i]);
                }
            } else {
                isOutDir = new boolean[4];
                isOutDir[0] = true;
                isOutDir[1] = true;
                isOutDir[2] = true;
                isOutDir[3] = true;
                thisWaveAttackerSum = baseAttackerNum;
                level = ID;
                for (i = 0; i < newAttacker.length; i++) {
                    if (newAttackerAtWaveOrNum[i] <= ID) {
                        vectorPossibleAttackerName.addElement(newAttacker[i]);
                    }
                }
            }

            {

                int j;
                // Each slot then draws a type uniformly from the resolved list, so a name listed
                // twice is twice as likely.
                int[] iPossibleAttackerID = new int[vectorPossibleAttackerName.size()];

                for (i = 0; i < MainCanvas.instance().attackerType.length; i++) {
                    for (j = 0; j < iPossibleAttackerID.length; j++) {
                        if (iPossibleAttackerID[j] == 0) {//have not find out ID now
                            if (((String) vectorPossibleAttackerName.elementAt(j)).equals(MainCanvas.instance().attackerType[i].idName)) {
                                iPossibleAttackerID[j] = MainCanvas.instance().attackerType[i].ID + 1;//利用0是未定义的原理，将每个ID自动加1，需要调用时自动减一
                            }
                        }
                    }
                }

                attackerTypes = new int[thisWaveAttackerSum];
                for (i = 0; i < attackerTypes.length; i++) {
                    int rdm = Utils.createRdm(0, iPossibleAttackerID.length - 1);
                    attackerTypes[i] = iPossibleAttackerID[rdm] - 1;
                }
            }

            // The talk line holds a talk ID and an offset in ms from startTime; a single value
            // means no talk.
            int[] talkInfo;
            if (isStoryMode) {
                talkInfo = MainCanvas.instance().txtSystem.getInts("e" + iEpisode + ".l" + iLevel + ".wave" + ID + "Talk");
            } else {
                talkInfo = MainCanvas.instance().txtSystem.getInts("endless.wave" + ID + "Talk");
            }
            if (talkInfo.length > 1) {
                waveTalkID = talkInfo[0];
                talkOffsetTime = talkInfo[1];
            }
            isTalked = false;

            // The build line is an offset in ms followed by groups of category, type, tile i and
            // tile j, so 9 values give (9-1)/4 = 2 buildings. A single value leaves buildingInfo
            // null.
            int[] info;
            if (isStoryMode) {
                info = MainCanvas.instance().txtSystem.getInts("e" + iEpisode + ".l" + iLevel + ".wave" + ID + "Build");
            } else {
                info = MainCanvas.instance().txtSystem.getInts("endless.wave" + ID + "Build");
            }
            if (info.length <= 1) {
                return;
            }
            buildingOffsetTime = info[0];
            buildingInfo = new int[(info.length - 1) / 4][4];
            pInfo = 1;
            for (i = 0; i < buildingInfo.length; i++) {
                for (int j = 0; j < buildingInfo[i].length; j++) {
                    buildingInfo[i][j] = info[pInfo];
                    pInfo++;
                }
            }
            isBuilded = false;

        }

        /**
         * Counts the wave, queues the first attacker and restarts the shared explosion animation.
         */
        public void start() {
            ++waveComed;
            sendedSum = 1;
            spxWaveExplode.enableUpdate(true);
            spxWaveExplode.setFrame(0);
        }

        public void drawIcon(Graphics g, int x, int y) {
        }

        /**
         * Advances the explosion until its last frame, then freezes it. Attacker n (the value of
         * sendedSum) leaves at startTime + (n-1)*attackerIntervalTime of battle clock, so with
         * 3000 ms they leave at 0, 3000 and 6000. Its side is re-rolled until an open one comes
         * up.
         */
        public void tick() {
            if (sendedSum > 0 && spxWaveExplode.getFrame() < spxWaveExplode.getSequenceLength() - 1) {
                spxWaveExplode.update();
            } else if (spxWaveExplode.getFrame() >= spxWaveExplode.getSequenceLength() - 1) {
                spxWaveExplode.enableUpdate(false);
            }
            if (sendedSum > 0 && sendedSum <= attackerTypes.length) {
                if (currentTime - currentPauseMachineTime >= startTime + (sendedSum - 1) * attackerIntervalTime) {
                    int birthDir;
                    do {
                        birthDir = Utils.createRdm(0, 3);
                    } while (!isOutDir[birthDir]);
                    int x = getEnemyOutX(birthDir);
                    int y = getEnemyOutY(birthDir);
                    vectorAttackers.addElement(new Attacker(0, 0, MainCanvas.instance().attackerType[attackerTypes[sendedSum - 1]], level, x, y));
                    sendedSum++;
                }
            }
        }
    }

    /**
     * Same lookup as getDefenderAtPos: the first defender at the tile, or null.
     */
    public Defender getCursorTower(int cursorI, int cursorJ) {//很多地方用于判断是否cursor上有tower和是谁
        Defender tmp;
        for (int i = 0; i < vectorDefenders.size(); i++) {
            tmp = vectorDefenders.elementAt(i);
            if (cursorI == tmp.i && cursorJ == tmp.j) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * Player builds pay wood, stone and workers from price[0]; scripted builds are free. The new
     * defender is constructed with the current list size, appended, set to level, readied at once
     * if asked, and turned broken when level is 3.
     */
    public Defender buildATower(MySpriteType towerType, int tileI, int tileJ, boolean isAuto, boolean isReadyImmediately, int level) {
        if (!isAuto) {
            wood -= towerType.price[0][0];
            stone -= towerType.price[0][1];
            workerNow -= towerType.price[0][2];

        }
        Defender tmp = new Defender(vectorDefenders.size(), 0, towerType, tileI, tileJ);
        vectorDefenders.addElement(tmp);
        tmp.setLevel(level);
        if (isReadyImmediately) {
            tmp.initStateReady();
        }
        if (level == 3) {
            tmp.initStateBroken();
        }

        return tmp;
    }

    /**
     * Converts a touch to map pixels and divides by 32: touch x 200 with mapScreenX 0 and cameraX
     * 96 gives 296/32 = tile 9.
     */
    public XY getTouchingTile(MotionEvent event) {
        int mapX = (int) event.getX() - instance().mapScreenX + instance().map.cameraX;
        int mapY = (int) event.getY() - instance().mapScreenY + instance().map.cameraY;
        return new XY(mapX / 32, mapY / 32);
    }

    /**
     * Releases the map, the tutorial state, the selection, several images and the music, resets
     * the story fields and saves system data.
     */
    @Override
    public void clear() {
        map.clear();

        tutBuildInfo = null;

        targetDefender = null;

        if (imgBGMap != null) {
            imgBGMap = ImageManager.clear(imgBGMap);
        }
        imgBackBuildingPrice = ImageManager.clear(imgBackBuildingPrice);
        imgIconBuildingPrice = ImageManager.clear(imgIconBuildingPrice);
        imgIconSellMoney = ImageManager.clear(imgIconSellMoney);
        imgUIDownCover = ImageManager.clear(imgUIDownCover);
        imgDay = ImageManager.clear(imgDay);
        imgCupTxt = ImageManager.clear(imgCupTxt);

        stopMusic();
        isStoryMode = false;
        iEpisode = 0;
        iLevel = 0;

        MainCanvas.instance().saveSystemData();
    }

    private Point getActualTargetIJ(int i, int j) {
        Point tmp = new Point(i, j);
        while (cursorI >= i + 5) {
            tmp = AGMap.isoMove(-5, 0, i, j);
        }
        while (cursorI <= i - 5) {
            tmp = AGMap.isoMove(5, 0, i, j);
        }
        while (cursorJ >= j + 5) {
            tmp = AGMap.isoMove(0, -5, i, j);
        }
        while (cursorJ <= j - 5) {
            tmp = AGMap.isoMove(0, 5, i, j);
        }
        return tmp;
    }

    /**
     * A tile is buildable only when a base sprite stands on it.
     */
    private boolean isBuildable(int tileI, int tileJ) {
        boolean tmp = true;
        boolean isOnBase = false;
        SpInMapManager.SpInMap tmpSp;
        for (int m = 0; m < spInMapManager.vectorBase.size(); m++) {
            tmpSp = spInMapManager.vectorBase.elementAt(m);
            if (tileI == tmpSp.i && tileJ == tmpSp.j) {
                isOnBase = true;
                break;
            }
        }
        if (!isOnBase) {
            tmp = false;
        }
        return tmp;
    }

    /**
     * In battle, feeds the system button, updates the drag, which sets a camera target from finger
     * movement beyond 1 px, and passes the touch to an unstarted first task. Other states forward
     * it to their buttons or panel.
     */
    @Override
    public boolean onTouchEventDown(MotionEvent event) {
        switch (state) {
            case STATE_BATTLE:
                MainCanvas.instance().btSystem.onTouchEventDown(event);
                // Shifting the reference by the camera's steps keeps cameraX - offset constant: if
                // the camera moved 16 px, the offset also grows by 16 and the target stays where
                // it was.
                mapScrollStepScreenX -= scrollApplied.x;
                mapScrollStepScreenY -= scrollApplied.y;
                scrollApplied = new XY(0, 0);

                if (!isMapScrolling) {
                    isMapScrolling = true;
                    mapScrollStartScreenX = (int) event.getX();
                    mapScrollStartScreenY = (int) event.getY();
                    mapScrollStepScreenX = (int) event.getX();
                    mapScrollStepScreenY = (int) event.getY();
                }
                // A reference of 0 on both axes is reseeded from this touch, so the first offset
                // is 0.
                if (mapScrollStepScreenX == 0 && mapScrollStepScreenY == 0) {
                    mapScrollStepScreenX = (int) event.getX();
                    mapScrollStepScreenY = (int) event.getY();
                }
                int offsetX = (int) (event.getX() - mapScrollStepScreenX);
                if (Math.abs(offsetX) > 1) {
                    mapCameraTargetX = map.cameraX - offsetX;
                }
                int offsetY = (int) (event.getY() - mapScrollStepScreenY);
                if (Math.abs(offsetY) > 1) {
                    mapCameraTargetY = map.cameraY - offsetY;
                }

                if (vectorTasks.size() > 0) {
                    if (!vectorTasks.elementAt(0).isStarted) {
                        vectorTasks.elementAt(0).onTouchEventDown(event);
                    }
                }
                break;
            case STATE_BUILDING:
                switch (stateBuilding) {
                    case STATE_BUILDING_CATEGORY:

                        for (int i = 0; i < btBuildingCategory.length; i++) {
                            btBuildingCategory[i].onTouchEventDown(event);
                        }

                        break;
                    case STATE_BUILDING_BUILDING:

                        for (int i = 0; i < buildingSum[iSelectCategory]; i++) {
                            btBuildingIcons[iSelectCategory][i].onTouchEventDown(event);
                        }

                        break;
                }
                break;
            case STATE_DETAIL:
                btBuildingIcons[targetDefender.myType.IDCategory][targetDefender.myType.IDinCategory].onTouchEventDown(event);
                btRepair.onTouchEventDown(event);
                btSell.onTouchEventDown(event);
                break;
            case STATE_SYSTEM:
                SystemPanelBattle.instance().onTouchEventDown(event);
                break;
            default:
                break;
        }
        return super.onTouchEventDown(event);
    }

    /**
     * Hit-tests the touch against each defender's current frame rectangle in screen coordinates
     * and returns the first match in list order.
     */
    private Defender getTouchedDefender(MotionEvent event) {
        Defender tmpDefender;
        for (Iterator<Defender> it = vectorDefenders.iterator(); it.hasNext();) {
            tmpDefender = it.next();
            float touchMapX = event.getX();
            float touchMapY = event.getY();
            float screenX = mapScreenX + tmpDefender.unitMove.x - map.cameraX;
            float screenY = mapScreenY + tmpDefender.unitMove.y - map.cameraY;

            if (AGMath.isPointInRect(touchMapX, touchMapY,
                    screenX + tmpDefender.aniMain.getSprite().getFrameLeftPos(),
                    screenY + tmpDefender.aniMain.getSprite().getFrameTopPos(),
                    tmpDefender.aniMain.getSprite().getFrameWidth(),
                    tmpDefender.aniMain.getSprite().getFrameHeight())) {
                return tmpDefender;
            }
        }
        return null;
    }

    /**
     * A tap on a base tile, released within 8 px of where the touch began, moves the cursor there;
     * if the cursor is already on it, the tap opens the detail panel for a finished defender or
     * the build menu for an empty buildable tile. A touch on any defender sprite also selects it
     * and may open its details. Then the drag ends and the system button and first task get the
     * release.
     */
    private void onTouchEventUpBattle(MotionEvent event) {
        spInMapManager.onTouchEventUp(event);
        System.out.println("0");
        if (spInMapManager.touchedBase != null) {
            Point targetPoint = spInMapManager.touchedBase.getIJ();
            // A touch starting at (100,100) and released at (106,95) is a tap; a release at
            // (110,100) is a drag.
            int mapScrollStartScreenTouchBorder = 8;
            if (event.getX() >= mapScrollStartScreenX - mapScrollStartScreenTouchBorder && event.getX() <= mapScrollStartScreenX + mapScrollStartScreenTouchBorder
                    && event.getY() >= mapScrollStartScreenY - mapScrollStartScreenTouchBorder && event.getY() <= mapScrollStartScreenY + mapScrollStartScreenTouchBorder) {
                XY touchingTile = getTouchingTile(event);
                this.targetDefender = getDefenderAtPos(touchingTile.x, touchingTile.y);

                if (cursorI == targetPoint.x && cursorJ == targetPoint.y) {
                    this.targetDefender = getCursorTower(this.cursorI, this.cursorJ);
                    if (targetDefender != null) {
                        boolean detailable = true;
                        if (targetDefender.state == MySprite.STATE_BUILDING) {
                            detailable = false;
                            this.log.addLog(MainCanvas.instance().txtSystem.getString("log.building"));
                        }
                        if (targetDefender.state == MySprite.STATE_UPDATING) {
                            detailable = false;
                            this.log.addLog(MainCanvas.instance().txtSystem.getString("log.updating"));
                        }
                        if (detailable) {
                            this.initStateDetail();
                        }
                    } else {
                        boolean buildable = false;
                        if (isBuildable(this.cursorI, this.cursorJ)) {
                            buildable = true;
                        } else {
                            this.log.addLog(MainCanvas.instance().txtSystem.getString("log.noBuild"));
                        }
                        // During a tutorial build, only the listed tiles are accepted.
                        if (this.tutBuildInfo != null && this.tutBuildInfo[0] != -1) {
                            buildable = false;
                            for (int i = 0; i < tutBuildInfo.length / 3; i++) {
                                if (this.cursorI == this.tutBuildInfo[i * 3 + 2] && this.cursorJ == this.tutBuildInfo[i * 3 + 3]) {
                                    buildable = true;
                                    break;
                                }
                            }
                            if (!buildable) {
                                this.log.addLog(txtTut.getString("log.wrongPlace"));
                            }
                        }
                        if (buildable) {
                            this.initStateBuilding();
                        }
                    }
                } else {
                    this.cursorI = targetPoint.x;
                    this.cursorJ = targetPoint.y;
                    Point cursorP = map.getMapXYCenterFromTileIJ(cursorI, cursorJ);
                    cursorX = cursorP.x;
                    cursorY = cursorP.y;
                }
            }
        } else {
            System.out.println("detailable");
        }
        // Checked after the base tap, so touching a sprite selects its defender even when the
        // touch is off its base tile.
        Defender tmpDefender = getTouchedDefender(event);
        if (tmpDefender != null) {
            targetDefender = tmpDefender;
            cursorI = targetDefender.i;
            cursorJ = targetDefender.j;
            Point cursorP = map.getMapXYCenterFromTileIJ(cursorI, cursorJ);
            cursorX = cursorP.x;
            cursorY = cursorP.y;

            boolean detailable = true;
            if (targetDefender.state == MySprite.STATE_BUILDING) {
                detailable = false;
                log.addLog(MainCanvas.instance().txtSystem.getString("log.building"));
            }
            if (targetDefender.state == MySprite.STATE_UPDATING) {
                detailable = false;
                log.addLog(MainCanvas.instance().txtSystem.getString("log.updating"));
            }
            if (detailable) {
                initStateDetail();
            }
        }
        // Ending the drag stores the release point as the next reference.
        isMapScrolling = false;
        mapScrollStepScreenX = (int) event.getX();
        mapScrollStepScreenY = (int) event.getY();

        MainCanvas.instance().btSystem.onTouchEventUp(event);
        if (MainCanvas.instance().btSystem.isPressedUp()) {
            this.initStateSystem();
        }

        if (vectorTasks.size() > 0) {
            if (!vectorTasks.elementAt(0).isStarted) {
                vectorTasks.elementAt(0).onTouchEventUp(event);
            }
        }
    }

    /**
     * Category row: a pressed unlocked category opens its buildings. Building row: a pressed
     * building is built at the cursor when it is unlocked and wood, stone and free workers cover
     * price[0], with each shortfall logging its own message.
     */
    private void onTouchEventUpBuilding(MotionEvent event) {
        switch (stateBuilding) {
            case STATE_BUILDING_CATEGORY:
                for (int i = 0; i < btBuildingCategory.length; i++) {
                    btBuildingCategory[i].onTouchEventUp(event);
                    if (btBuildingCategory[i].isPressedUp()) {
                        if (categoryAvailable[i]) {
                            iSelectCategory = i;
                            iSelectBuilding = 0;
                            buildingIconDistanceX = 0;
                            stateBuilding = STATE_BUILDING_BUILDING;
                        } else {
                            this.log.addLog(MainCanvas.instance().txtSystem.getString("log.locked"));
                        }
                    }
                }
                break;
            case STATE_BUILDING_BUILDING:
                for (int i = 0; i < buildingSum[iSelectCategory]; i++) {
                    btBuildingIcons[iSelectCategory][i].onTouchEventUp(event);
                    if (btBuildingIcons[iSelectCategory][i].isPressedUp()) {
                        iSelectBuilding = i;
                        boolean isBuildable = true;
                        if (buildingsAvailable[iSelectCategory][iSelectBuilding] == 0) {
                            isBuildable = false;
                            log.addLog(MainCanvas.instance().txtSystem.getString("log.locked"));
                        }
                        MySpriteType tmpType = MainCanvas.instance().defenderType[iSelectCategory][iSelectBuilding];
                        if (wood < tmpType.price[0][0]) {
                            isBuildable = false;
                            this.log.addLog(MainCanvas.instance().txtSystem.getString("log.noWood"));
                        }
                        if (stone < tmpType.price[0][1]) {
                            isBuildable = false;
                            this.log.addLog(MainCanvas.instance().txtSystem.getString("log.noStone"));
                        }
                        if (workerNow < tmpType.price[0][2]) {
                            isBuildable = false;
                            this.log.addLog(MainCanvas.instance().txtSystem.getString("log.noWorker"));
                        }

                        if (isBuildable) {
                            buildATower(tmpType, cursorI, cursorJ, false, false, 0);
                            this.initStateBattle(false);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Handles all three detail buttons on one release. Upgrade needs the unlock value minus 1 to
     * be above the level, an intact defender and the level+1 resources, which it pays before
     * updateLevel. Repair needs damage and enough money, restores full life and restarts a broken
     * defender. Sell refunds paras[level][2], kills and removes the defender at once, and re-reads
     * the cursor tile, which then holds nothing.
     */
    private void onTouchEventUpDetail(MotionEvent event) {
        btBuildingIcons[targetDefender.myType.IDCategory][targetDefender.myType.IDinCategory].onTouchEventUp(event);
        if (btBuildingIcons[targetDefender.myType.IDCategory][targetDefender.myType.IDinCategory].isPressedUp()) {
            MySpriteType tmpType = MainCanvas.instance().defenderType[targetDefender.myType.IDCategory][targetDefender.myType.IDinCategory];
            boolean isUpdatable = true;
            if (buildingsAvailable[targetDefender.myType.IDCategory][targetDefender.myType.IDinCategory] - 1 <= targetDefender.level) {
                isUpdatable = false;
                log.addLog(MainCanvas.instance().txtSystem.getString("log.locked"));
            } else if (targetDefender.state == MySprite.STATE_BROKEN) {
                isUpdatable = false;
                log.addLog(MainCanvas.instance().txtSystem.getString("log.broken"));
            } else {
                if (wood < tmpType.price[targetDefender.level + 1][0]) {
                    isUpdatable = false;
                    this.log.addLog(MainCanvas.instance().txtSystem.getString("log.noWood"));
                }
                if (stone < tmpType.price[targetDefender.level + 1][1]) {
                    isUpdatable = false;
                    this.log.addLog(MainCanvas.instance().txtSystem.getString("log.noStone"));
                }
                if (workerNow < tmpType.price[targetDefender.level + 1][2]) {
                    isUpdatable = false;
                    this.log.addLog(MainCanvas.instance().txtSystem.getString("log.noWorker"));
                }
            }

            if (isUpdatable) {
                {
                    wood -= tmpType.price[targetDefender.level + 1][0];
                    stone -= tmpType.price[targetDefender.level + 1][1];
                    workerNow -= tmpType.price[targetDefender.level + 1][2];
                    targetDefender.updateLevel();
                }
            }

        }
        btRepair.onTouchEventUp(event);
        if (btRepair.isPressedUp()) {
            boolean isRepairable = true;
            if (targetDefender.life >= targetDefender.lifeAll) {
                isRepairable = false;
                this.log.addLog(MainCanvas.instance().txtSystem.getString("log.noNeedRepair"));
            }
            if (money < targetDefenderRepairPrice) {
                isRepairable = false;
                this.log.addLog(MainCanvas.instance().txtSystem.getString("log.noMoney"));
            }

            if (isRepairable) {
                money -= targetDefenderRepairPrice;
                System.out.println("money used " + targetDefenderRepairPrice);
                targetDefender.life = targetDefender.lifeAll;
                if (targetDefender.state == MySprite.STATE_BROKEN) {
                    targetDefender.initStateRepair();
                }

                instance().initStateBattle(false);
            }
        }
        btSell.onTouchEventUp(event);
        if (btSell.isPressedUp()) {
            boolean isSellable = true;
            if (isSellable) {
                money += targetDefender.myType.paras[targetDefender.level][2];
                targetDefender.life = 0;
                targetDefender.state = MySprite.STATE_DEAD;
                recycleDefender(targetDefender);
                instance().initStateBattle(false);
                targetDefender = getCursorTower(cursorI, cursorJ);
            }
        }
    }

    /**
     * Routes the release by state; the talk-income slide reacts only once it is exactly centred.
     */
    @Override
    public boolean onTouchEventUp(MotionEvent event) {
        switch (state) {
            case STATE_BATTLE:
                onTouchEventUpBattle(event);
                break;
            case STATE_BUILDING:
                onTouchEventUpBuilding(event);
                break;
            case STATE_DETAIL:
                onTouchEventUpDetail(event);
                break;
            case STATE_SYSTEM:
                SystemPanelBattle.instance().onTouchEventUp(event);
                break;
            case STATE_TALK_INCOME: {
                if (talkIncomeX == CONST.CANVAS_WIDTH / 2) {
                    this.initStateTalk((byte) this.talkID);
                }
                break;
            }
            case STATE_TALK: {
                AGTalk.instance().onTouchEventUp(event);
                break;
            }
            // Leaving after a win: story mode continues the story and passes the win talk (1000
            // when missing), episode, level and 0 to the level chooser; endless mode passes null.
            case STATE_WIN_WAIT: {
                Vector para = null;
                if (this.isStoryMode) {
                    int winTalk;
                    MainCanvas.instance().storyContinue();

                    winTalk = MainCanvas.instance().txtSystem.getInt("e" + this.iEpisode + ".l" + this.iLevel + ".winTalk");
                    if (winTalk != -1) {
                        para = new Vector();
                        para.addElement(new Integer(winTalk));
                    } else {
                        para = new Vector();
                        para.addElement(new Integer(1000));
                    }

                    para.addElement(new Integer(this.iEpisode));
                    para.addElement(new Integer(this.iLevel));
                    para.addElement(new Integer(0));
                }
                MainCanvas.instance().nextState(StateChooseLevel.instance(), para);
                break;
            }
        }
        return super.onTouchEventUp(event);
    }

    /**
     * Task info: checks the request against money, wood, stone, free workers, free heroes and
     * population, in that order, logging every shortfall, and starts the task only when all are
     * covered. Report: removes the finished task.
     */
    @Override
    public boolean onBtConfirmPressedUp() {
        switch (state) {
            case STATE_SYSTEM:
                SystemPanelBattle.instance().onBtConfirmPressedUp((byte) 1);

                break;
            case STATE_TASK:
                switch (stateTask) {
                    case STATE_TASK_INFO: {
                        Task tmpTask = vectorTasks.elementAt(0);
                        boolean isResEnough = true;
                        int[] res = new int[]{money, wood, stone, workerNow, heroNow, population};
                        for (int i = 0; i < tmpTask.request.length; i++) {
                            if (res[i] < tmpTask.request[i]) {
                                isResEnough = false;
                                instance().log.addLog(Task.REQUEST_NAMES[i] + "不足");
                            }
                        }
                        if (isResEnough) {
                            tmpTask.start();
                            this.initStateBattle(false);
                        }
                        break;
                    }
                    case STATE_TASK_REPORT:
                        this.vectorTasks.removeElementAt(0);

                        this.initStateBattle(false);
                        break;

                }
                break;
        }
        return super.onBtConfirmPressedUp();
    }

    /**
     * Cancel steps back: from buildings to categories; from categories, details or a task panel to
     * battle; inside the system panel, to the panel's own handler.
     */
    @Override
    public boolean onBtCancelPressedUp() {
        switch (state) {
            case STATE_BUILDING:
                switch (stateBuilding) {
                    case STATE_BUILDING_CATEGORY:
                        this.initStateBattle(false);
                        break;
                    case STATE_BUILDING_BUILDING:
                        iSelectBuilding = iSelectCategory;
                        buildingIconDistanceX = 0;
                        stateBuilding = STATE_BUILDING_CATEGORY;
                        break;
                }
                break;
            case STATE_DETAIL:
                this.initStateBattle(false);
                break;
            case STATE_SYSTEM:
                SystemPanelBattle.instance().onBtCancelPressedUp((byte) 1);
                break;
            case STATE_TASK:
                this.initStateBattle(false);
                break;
        }
        return super.onBtCancelPressedUp();
    }

    /**
     * Home and back both open the system panel unless it is already open.
     */
    @Override
    public boolean onKeyDownHome() {

        if (this.state != STATE_SYSTEM) {
            this.initStateSystem();
        }

        return super.onKeyDownHome();
    }

    @Override
    public boolean onKeyDownBack() {
        if (this.state != STATE_SYSTEM) {
            this.initStateSystem();
        }

        return super.onKeyDownBack();
    }

}
