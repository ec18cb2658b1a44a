/*
 * Runs the game's single drawing surface: a background thread repeatedly ticks and paints
 * whichever AGState is current, sleeping to hold each frame near CONST.FRAME_TIME. Touch events
 * are sent to the current state first, then to the shared confirm and cancel buttons, whose
 * releases become state callbacks. State switches go through StateManager, which becomes current
 * while it hands over from the old state to the new one. Progress (medals per level, story
 * position, money and endless unlocks) lives in fields here and is written to and read back from a
 * RecordStore in one fixed binary layout. A static instance gives the rest of the program access
 * to these shared resources, data and helpers.
 */
package com.ralnoria.KingdomAndroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.RecordStore;
import com.ralnoria.android.util.TxtManager;
import com.ralnoria.android.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 主画布
 */

public class MainCanvas extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	/**
	 * Same numbering as the MIDP Sprite transform constants; these values are passed as trans to
	 * paintImage and on to drawRegion.
	 */
	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_MIRROR_ROT270 = 4;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR_ROT90 = 7;

	/**
	 * Set in the constructor and returned by instance(); holds the last MainCanvas built.
	 */
	private static MainCanvas instance;

	public static Resources res;
	public Context context;
	public SurfaceHolder sfh;
	private Thread th;

	public static boolean isSfxOn;
	public static boolean isMusicOn;

	public Graphics g;
	
	public Canvas canvas;
	public Paint paint;
	public long timeTaken;
	public TxtManager txtSystem;
	public TxtManager txtBuff;
	// 是否已注册游戏
	public boolean ifRegistered;
	// 当前存档游戏
	int nextEpisode;
	int nextLevel;
	// 游戏内所有关卡的奖牌情况
	public int[][] levelsCups;
	// 游戏内当前所持金钱
	int storyMoney;
	// 当前游戏状态
	public AGState currentState;

	// 游戏运行开关
	private boolean isRunning;

	/**
	 * Vertical offset added to the rules text's y in paintRules.
	 */
	public int txtHight = 0;

	/**
	 * Cached result of Utils.getTextPaintHeight for the rules text; 0 means it has not been
	 * measured yet.
	 */
	int ruleLines = 0;

	/**
	 * Three map flags and four mode flags, written and read back in this order by the system
	 * record, so changing a length changes the saved layout.
	 */
	public boolean[] endlessMapUnlocked = new boolean[3];
	public boolean[] endlessModeUnlocked = new boolean[4];

	public AGButton btConfirm;
	public AGButton btCancel;
	public AGButton btSystem;

	final static String SYSTEM_DATA = "Kingdom";
	final static String GAME_DATA = "KingdomGame";

	int maxLevel;

	Vector vectorStoryBuildingInfo;
	
	public ImageManager imgUIDown;
	public ImageManager imgCup;
	public ImageManager imgFullScreenBack;

	/**
	 * 存储攻击者类型
	 */
	public MySpriteType[] attackerType;
	public MySpriteType[] ammoType;
	/**
	 * 存储防卫者
	 */
	public MySpriteType[][] defenderType;

	/**
	 * 初始化画布
	 */
	public MainCanvas(Context context) {
		// Order matters below: AGResources must receive res before the TxtManagers load files and
		// before transformCONSTForAllScreenSize scales by its rates, and levelsCups must be sized
		// before loadSystemData fills it.
		super(context);
		this.context = context;
		isRunning = true;
		instance = this;
		th = new Thread(this);
		sfh = this.getHolder();
		sfh.addCallback(this);
		sfh.setFixedSize(CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		canvas = sfh.lockCanvas(null);
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setColor(0xff000000);

		res = getResources();
		AGResources.instance().setRes(res, context);
		txtSystem = new TxtManager("system.info");
		txtBuff = new TxtManager("buff.info");
		// instance() already works here because instance was assigned above; each entry of
		// levelSum gives the number of levels in one episode, so levelsCups[episode][level] holds
		// that level's medal.
		int[] info = instance().txtSystem.getInts("levelSum");
		levelsCups = new int[info.length][];
		for (int i = 0; i < levelsCups.length; i++) {
			levelsCups[i] = new int[info[i]];
		}
		// Reads the saved record into the fields just sized; if no record exists the exception is
		// printed and the defaults (zeros and false) remain.
		loadSystemData();

		//得到一个字符的宽度
		float[] txtWidth=new float[1];
		// Measured with the Paint's default text size; CHAR_WIDTH is used elsewhere as the text
		// margin, and CHAR_HEIGHT is ascent-to-descent rounded up.
		paint.getTextWidths("测", txtWidth);
		CONST.CHAR_WIDTH=(int)txtWidth[0];
		Log.e("CHAR_WIDTH", CONST.CHAR_WIDTH+"");
		//得到一个字符的高度
		Paint.FontMetrics fm = paint.getFontMetrics();
		CONST.CHAR_HEIGHT=(int)(Math.ceil(fm.descent - fm.ascent));
		this.setKeepScreenOn(true);

		isSfxOn = true;
		isMusicOn = true;
		transformCONSTForAllScreenSize();
		currentState = StateSplash.instance();
		currentState.init(null);
	}

	/** 关卡正常过关后调用 */
	public void storyContinue() {
		// Converts the hours just used into a medal (3 best, 0 none) for the current episode and
		// level.
		int cup = getCupOfLevel(StateBattle.instance().iEpisode,
				StateBattle.instance().iLevel,
				StateBattle.instance().hour);
		int cupBefore = levelsCups[StateBattle.instance().iEpisode][StateBattle
				.instance().iLevel];
		// The medal is stored if it beats the old one and is nonzero, or if no medal was stored
		// before; e.g. old 2, new 3 stores 3; old 2, new 0 keeps 2; old 0, new 0 rewrites 0.
		if ((cup != 0 && cup > cupBefore) || cupBefore == 0) {
			System.out.println("new record:" + cup);
			levelsCups[StateBattle.instance().iEpisode][StateBattle.instance().iLevel] = cup;
		}
		storyMoney = StateBattle.instance().money;

		// Only the level advances; nextEpisode is left as it was. The whole progress record is
		// then saved.
		nextLevel = StateBattle.instance().iLevel + 1;
		saveSystemData();
	}

	private void initRes() {

	}

	/**
	 * 根据本关所用时间获得奖牌的等第
	 */
	public int getCupOfLevel(int iEpisode, int iLevel, int hour) {
		int cup;
		// Reads three thresholds from system.info under a key like "e0.l2.medal"; at least three
		// ints must be present.
		String preKey = "e" + iEpisode + ".l" + iLevel + ".medal";
		int[] medalInfo = instance().txtSystem.getInts(preKey);

		// hour / 12 is integer division, so hours are counted in whole blocks of 12. With
		// thresholds 3, 5, 8, hour 50 gives 4, which is not below 3 but below 5, so cup 2; hour 96
		// gives 8 and cup 0.
		if (hour / 12 < medalInfo[0]) {
			cup = 3;
		} else if (hour / 12 < medalInfo[1]) {
			cup = 2;
		} else if (hour / 12 < medalInfo[2]) {
			cup = 1;
		} else {
			cup = 0;
		}

		return cup;
	}

	/**
	 * 更为robust的drawregion函数
	 * 
	 * @param g
	 *            画笔
	 * @param image
	 *            所要画的图
	 */
	public void paintImage(Graphics g, ImageManager image,int trans,int module_X,int module_Y,int module_W,int module_H ,int sprite_X, int sprite_Y, int clip_X,int clip_Y,int clip_W,int clip_H) {
		// The clip limits what the region draw can touch, so the source rectangle can exceed the
		// visible area without spilling outside the clip box.
		g.setClip(clip_X, clip_Y, clip_W, clip_H);

		g.drawRegion(image.getImage(), module_X, module_Y, module_W, module_H, trans, sprite_X, sprite_Y, 0);
	}

	/**
	 * 绘制规则文本
	 * 
	 * @param g
	 */
	void paintRules(Graphics g) {

		int startX = CONST.CHAR_WIDTH;
		int startY = 20;

		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

		String txt = instance.txtSystem.getString("rules.txt");
		// Font size is 30 scaled by the horizontal screen rate, so the text grows with screen
		// width.
		int fontSize = (int) (30 * AGResources.instance().scaleHorizonRate);

		// Measurement is done only once; later calls reuse ruleLines.
		if (ruleLines == 0) {
			ruleLines = Utils.getTextPaintHeight(g, txt.toCharArray(),
					fontSize, 0, CONST.CANVAS_WIDTH
							- CONST.CHAR_WIDTH*2);
		}
		Utils.paintParagraphCharArrayType(g, txt.toCharArray(), fontSize,
				0, CONST.CANVAS_WIDTH - startX * 2, startX,
				txtHight + startY, 0, startX,
				startY, CONST.CANVAS_WIDTH - startX * 2, CONST.CANVAS_HEIGHT
						- 40, 0xffffff, false, false, 0);
	}

	/**
	 * 绘制取消确认按钮
	 * 
	 * @param g
	 */
	public void paintBtCancel(Graphics g) {
		btCancel.paint(g, CONST.CANVAS_WIDTH - btCancel.getImg().getWidth(),
				CONST.CANVAS_HEIGHT - (int) (166
						* AGResources.instance().scaleVerticalRate)
						- btCancel.getImg().getHeight() / 2);
	}

	public void paintBtConfirm(Graphics g) {
		// Uses the same y formula as paintBtCancel (including btCancel's image height), so both
		// buttons sit on one row; btCancel must be loaded before this is called.
		btConfirm.paint(g, 0, CONST.CANVAS_HEIGHT - (int) (166
				* AGResources.instance().scaleVerticalRate)
				- btCancel.getImg().getHeight() / 2);
	}

	public void paintBtSystem(Graphics g, int y) {
		btSystem.paint(g, CONST.CANVAS_WIDTH - btSystem.getImg().getWidth(), y);
	}

	public static MainCanvas instance() {
		return instance;
	}

	/**
	 * 按屏幕缩放比例换算出各个界面元素的位置;
	 * 需要在AGResources.instance().setRes()之后调用
	 */
	public void transformCONSTForAllScreenSize() {
		// 横向尺寸换算
		CONST.UI_DETAIL_SELECTED_TOWER_NAME_X *= AGResources.instance().scaleHorizonRate;
		// Each scaling here multiplies the static CONST value in place, so a second call would
		// scale these values again.
		CONST.UI_DETAIL_SELECTED_TOWER_DATA_X *= AGResources.instance().scaleHorizonRate;
		CONST.UI_DETAIL_SELECTED_TOWER_BUFF_X *= AGResources.instance().scaleHorizonRate;
		CONST.UI_WAVE_INFO_X *= AGResources.instance().scaleHorizonRate;
		CONST.UI_WAVE_INFO_W *= AGResources.instance().scaleHorizonRate;

		// 纵向尺寸换算
		CONST.UI_DETAIL_SELECTED_TOWER_DATA_Y = (int) (CONST.CANVAS_HEIGHT - 108 * AGResources
				.instance().scaleVerticalRate);
		CONST.UI_DETAIL_SELECTED_TOWER_BUFF_Y = (int) (764 * AGResources.instance().scaleVerticalRate);
		CONST.UI_OFFICER_Y = (int) (655 * AGResources.instance().scaleVerticalRate);
		CONST.UI_TALK_Y = (int) (617 * AGResources.instance().scaleVerticalRate);
		CONST.UI_DOWN_HEIGHT *= AGResources.instance().scaleVerticalRate;
		CONST.UI_WAVE_INFO_H *= AGResources.instance().scaleVerticalRate;

		for (int i = 0; i < CONST.UI_SYSTEM_CHOISE_OFFSET_X_5.length; i++) {
			CONST.UI_SYSTEM_CHOISE_OFFSET_X_5[i] *= AGResources.instance().scaleHorizonRate;
		}
		for (int i = 0; i < CONST.UI_SYSTEM_CHOISE_OFFSET_X_4.length; i++) {
			CONST.UI_SYSTEM_CHOISE_OFFSET_X_4[i] *= AGResources.instance().scaleHorizonRate;
		}

		CONST.UI_RADAR_X *= AGResources.instance().scaleHorizonRate;
		CONST.UI_RADAR_Y *= AGResources.instance().scaleVerticalRate;
		CONST.UI_RADAR_W *= AGResources.instance().scaleHorizonRate;
		CONST.UI_RADAR_H *= AGResources.instance().scaleVerticalRate;
		CONST.UI_LOADING_MAP_Y *= AGResources.instance().scaleVerticalRate;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		gameMIDlet.instance().setScreenSize();

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The thread is started only if it is not already alive, so a re-created surface does not
		// launch a second loop.
		gameMIDlet.instance().setScreenSize();
		initRes();
		isRunning = true;
		if (!th.isAlive()) {
			th.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/** 清空所有存档数据 */
	public void initNewGame() {
		// Resets every progress field to its start value and immediately overwrites the saved
		// record with them.
		nextEpisode = 0;
		nextLevel = 0;
		storyMoney = 0;
		for (int i = 0; i < endlessMapUnlocked.length; i++) {
			endlessMapUnlocked[i] = false;
		}
		for (int i = 0; i < endlessModeUnlocked.length; i++) {
			endlessModeUnlocked[i] = false;
		}
		for (int i = 0; i < levelsCups.length; i++) {
			for (int j = 0; j < levelsCups[i].length; j++) {
				levelsCups[i][j] = 0;
			}
		}
		saveSystemData();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Defenders are grouped: defendersCategory lists category names, and each name X is looked
		// up under "defendersX" to list that category's sprite entries.
		TxtManager txtSprite = new TxtManager("sprite.info");
		String[] categoryInfo = txtSprite.getStrings("defendersCategory");
		String[][] buildingInfos = new String[categoryInfo.length][];
		for (int i = 0; i < buildingInfos.length; i++) {
			buildingInfos[i] = txtSprite.getStrings("defenders"
					+ categoryInfo[i]);
		}
		defenderType = new MySpriteType[categoryInfo.length][];
		for (int i = 0; i < defenderType.length; i++) {
			defenderType[i] = new MySpriteType[buildingInfos[i].length];
			for (int j = 0; j < defenderType[i].length; j++) {
				// The int passed is the category index for defenders but the array index for
				// attackers and ammo; IDinCategory then records the defender's position within its
				// category.
				defenderType[i][j] = new MySpriteType(buildingInfos[i][j], i,
						txtSprite);
				defenderType[i][j].IDinCategory = j;

			}
		}

		String[] attackerInfo = txtSprite.getStrings("attackers");
		attackerType = new MySpriteType[attackerInfo.length];
		for (int i = 0; i < attackerType.length; i++) {
			attackerType[i] = new MySpriteType(attackerInfo[i], i, txtSprite);
		}

		String[] ammoInfo = txtSprite.getStrings("ammos");
		ammoType = new MySpriteType[ammoInfo.length];
		for (int i = 0; i < ammoType.length; i++) {
			ammoType[i] = new MySpriteType(ammoInfo[i], i, txtSprite);
		}

	}

	ImageManager imgBarLight;
	ImageManager imgBar;
	ImageManager imgBarWide;
	ImageManager imgBarRemnantLife; 

	public void loadRes() {
		// Each resource is created only when still null, so calling loadRes again reuses what is
		// already loaded.
		if (imgUIDown==null) {
			imgUIDown = ImageManager.createImageFromAssets("ui_down.png");
		}
		if (imgCup==null) {
			imgCup = ImageManager.createImageFromAssets("cups.png");
		}
		if (imgFullScreenBack==null) {
			imgFullScreenBack=ImageManager.createImageFromAssets("full_screen_back.jpg");
		}
		if (btConfirm == null) {
			btConfirm = new AGButton(
					ImageManager.createImageFromAssets("bt_confirm.png"));
		}
		if (btCancel == null) {
			btCancel = new AGButton(ImageManager
					.createImageFromAssets("bt_cancel.png"));
		}
		if (btSystem == null) {
			btSystem = new AGButton(ImageManager
					.createImageFromAssets("bt_system.png"));
		}

	}

	/**
	 * 绘制
	 */
	private void paint() {
		try {
			// Only the fixed CANVAS_WIDTH by CANVAS_HEIGHT area is locked; the holder was given
			// that fixed size in the constructor.
			canvas = sfh.lockCanvas(new Rect(0, 0, CONST.CANVAS_WIDTH,
					CONST.CANVAS_HEIGHT));

			// -1、做初始化
			if (canvas != null && (g == null || g.canvas != canvas)) {
				// The Graphics wrapper is built around the first canvas locked, and again whenever
				// a lock hands back another canvas.
				g = new Graphics(MainCanvas.instance().canvas, instance.paint);
			}

			// Locking on sfh keeps the state's paint from running alongside other code that also
			// synchronises on the holder.
			synchronized (sfh) {
				if (canvas != null) {
					// 1、执行当前状态的paint
					currentState.paint(g);

					// The debug text is drawn after the state so it lies on top of the frame.
					Utils.paintParagraphCharArrayType(g,
							StateManager.instance().debugInfo.toCharArray(),
							14, 0, 512, 2, 2,
							0, 0, 0,
							CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT, CONST.TXT_COLOR_WHITE,
							true, true, 0);

				}
			}
		} finally {
			// Posting in finally releases the locked canvas even if a state's paint throws; a null
			// lock is never posted.
			if (canvas != null) {
				sfh.unlockCanvasAndPost(canvas);

			}
		}

	}

	/**
	 * 更新一帧
	 */
	private void tick() {
		currentState.tick();

	}

	private long lastFpsTime;
	private static long FPS_SAMPLE_TIME = 5000;
	private int fps;
	private int fpsTmp;

	public void run() {
		while (isRunning) {
			// Each frame runs tick then paint; when the pair takes less than CONST.FRAME_TIME, the
			// rest of the frame is slept, and slower frames run on without sleeping.
			long timeStart = System.currentTimeMillis();
			tick();
			paint();
			this.timeTaken = System.currentTimeMillis() - timeStart;
			if (timeTaken < CONST.FRAME_TIME) {
				try {
					Thread.sleep(CONST.FRAME_TIME - timeTaken);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			fpsTmp++;
			// FPS is counted over 5000 ms windows: 150 frames in a window gives 150 / 5 = 30.
			// lastFpsTime starts at 0, so the first frame closes a window at once and sets fps to
			// 1 / 5 = 0.
			if ((System.currentTimeMillis() - lastFpsTime) >= FPS_SAMPLE_TIME) {
				fps = (int) (fpsTmp / (FPS_SAMPLE_TIME / 1000));
				fpsTmp = 0;
				lastFpsTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * 清理所有精灵的动画
	 */
	public void clearAllSpriteAni() {
		// initData must have run first, since these arrays are built there.
		for (int i = 0; i < defenderType.length; i++) {
			for (int j = 0; j < defenderType[i].length; j++) {
				defenderType[i][j].removeAnis();
			}
		}
		for (int i = 0; i < attackerType.length; i++) {
			attackerType[i].removeAnis();
		}
		for (int i = 0; i < ammoType.length; i++) {
			ammoType[i].removeAnis();
		}
	}

	/**
	 * 切换游戏到新状态
	 * 
	 * @param nextState
	 * @param vectorPara
	 */
	public void nextState(AGState nextState, Vector vectorPara) {
		// The parameter vector travels to the target state inside a one-entry map under
		// PARA_FLAG_VECTOR.
		Map<Object, Object> mapPara = new HashMap<Object, Object>(1);
		mapPara.put(PARA_FLAG_VECTOR, vectorPara);

		// 生成状态切换管理器
		AGState prevState = currentState;
		// StateManager becomes the current state during the switch. It is given the outgoing state
		// and the target state so it can hand over to the target. It becomes current only once
		// started: the loop thread ticks the current state meanwhile, and would otherwise finish
		// the previous switch again and hand back to the previous target.
		StateManager.instance().init(mapPara);

		// 切换
		StateManager.instance().start(prevState, nextState, mapPara);
		currentState = StateManager.instance();
	}

	public static final String PARA_FLAG_VECTOR = "vectorParas";

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// A move is handled exactly like a press, so dragging keeps reporting touches to the state
		// and buttons.
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			currentState.onTouchEventDown(event);
			if (btCancel != null) {
				btCancel.onTouchEventDown(event);
			}
			if (btConfirm != null) {
				btConfirm.onTouchEventDown(event);
			}
			break;

		case MotionEvent.ACTION_UP:

			// The state sees the release before the buttons do; each button then tests whether
			// this release completed a press on it and, if so, raises its callback on the current
			// state.
			currentState.onTouchEventUp(event);
			if (btCancel != null) {
				btCancel.onTouchEventUp(event);
				if (btCancel.isPressedUp()) {
					currentState.onBtCancelPressedUp();
				}
			}
			if (btConfirm != null) {
				btConfirm.onTouchEventUp(event);
				if (btConfirm.isPressedUp()) {
					currentState.onBtConfirmPressedUp();
				}
			}
			break;
		default:
			// Other actions go to the default SurfaceView handling; the handled cases above return
			// true to keep receiving the gesture.
			return super.onTouchEvent(event);
		}

		return true;
	}

	public static String getString(int id) {
		// Resolves an Android string resource id through the static res set in the constructor.
		return res.getText(id).toString();
	}

	/** system的最前面几项，固定不可更改 */
	public void saveSystemData() {
		ByteArrayOutputStream bOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			// 打开或创建存档
			RecordStore rs = RecordStore.openRecordStore(context, SYSTEM_DATA,
					true);

			// 存数据准备
			bOutputStream = new ByteArrayOutputStream();
			// Layout of record 1: one boolean, three ints (episode, level, money), three then four
			// unlock booleans, then every medal int row by row; loadSystemData must read in
			// exactly this order. Four episodes of five levels give 1 + 12 + 7 + 80 = 100 bytes.
			dataOutputStream = new DataOutputStream(bOutputStream);

			// 存数据
			// 1、第一位
			dataOutputStream.writeBoolean(ifRegistered);
			// 2、story数据（固定）
			dataOutputStream.writeInt(nextEpisode);
			dataOutputStream.writeInt(nextLevel);
			dataOutputStream.writeInt(storyMoney);
			// 3、endless数据（固定）
			for (int i = 0; i < endlessMapUnlocked.length; i++) {
				dataOutputStream.writeBoolean(endlessMapUnlocked[i]);
			}
			for (int i = 0; i < endlessModeUnlocked.length; i++) {
				dataOutputStream.writeBoolean(endlessModeUnlocked[i]);
			}

			for (int i = 0; i < levelsCups.length; i++) {
				for (int j = 0; j < levelsCups[i].length; j++) {
					dataOutputStream.writeInt(levelsCups[i][j]);
				}
			}
			byte[] data = bOutputStream.toByteArray();
			// Record 1 is written as a whole, so each save replaces the complete progress block.
			rs.setRecord(1, data, 0, data.length);

		} catch (IOException ex) {
			System.out.println(ex);
		} catch (Exception ex) {
			System.out.println(ex);
		} finally {
			try {
				if (dataOutputStream != null) {
					dataOutputStream.close();
					dataOutputStream = null;
				}
				if (bOutputStream != null) {
					bOutputStream.close();
					bOutputStream = null;
				}
			} catch (IOException ioex) {
			}
		}
	}

	public void loadSystemData() {
		byte[] data = null;
		ByteArrayInputStream bInputStream = null;
		DataInputStream in = null;
		try {
			// 直接读取
			RecordStore rs = RecordStore.openRecordStore(context, SYSTEM_DATA,
					false);
			// The store is opened without create, so on first run this throws and the catch below
			// leaves the defaults in place.
			data = rs.getRecord(1);
			bInputStream = new ByteArrayInputStream(data);
			in = new DataInputStream(bInputStream);

			// 具体读取固定格式（对应存储时的）
			// 1、第一位
			ifRegistered = in.readBoolean();
			// 2、story数据（固定）
			nextEpisode = in.readInt();
			nextLevel = in.readInt();
			storyMoney = in.readInt();
			// 3、endless数据
			for (int i = 0; i < endlessMapUnlocked.length; i++) {
				endlessMapUnlocked[i] = in.readBoolean();
			}
			for (int i = 0; i < endlessModeUnlocked.length; i++) {
				endlessModeUnlocked[i] = in.readBoolean();
			}

			// The saved medal count must match the shape from system.info; if the record is
			// shorter, reading stops at the end of data and the fields already read keep their new
			// values.
			for (int i = 0; i < levelsCups.length; i++) {
				for (int j = 0; j < levelsCups[i].length; j++) {
					levelsCups[i][j] = in.readInt();
				}
			}
		} catch (IOException ex) {
			System.out.println(ex);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}
				if (bInputStream != null) {
					bInputStream.close();
					bInputStream = null;
				}
			} catch (IOException ioex) {
			}
		}
	}

	/**
	 * 存储游戏数据
	 */
	public void saveData() {
		ByteArrayOutputStream bOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			// 打开或创建存档
			RecordStore rs = RecordStore.openRecordStore(context, GAME_DATA,
					true);

			// 存数据准备
			bOutputStream = new ByteArrayOutputStream();
			// The game record holds only maxLevel, kept in its own store apart from the system
			// record.
			dataOutputStream = new DataOutputStream(bOutputStream);

			// 存数据
			dataOutputStream.writeInt(maxLevel);

			byte[] data = bOutputStream.toByteArray();
			rs.setRecord(1, data, 0, data.length);

		} catch (IOException ex) {
			System.out.println(ex);
		} catch (Exception ex) {
			System.out.println(ex);
		} finally {
			try {
				if (dataOutputStream != null) {
					dataOutputStream.close();
					dataOutputStream = null;
				}
				if (bOutputStream != null) {
					bOutputStream.close();
					bOutputStream = null;
				}
			} catch (IOException ioex) {
			}
		}
	}

	public void loadData() {
		byte[] data = null;
		ByteArrayInputStream bInputStream = null;
		DataInputStream in = null;
		try {
			// 直接读取
			RecordStore rs = RecordStore.openRecordStore(context, GAME_DATA,
					false);
			// As with the system record, a missing store leaves maxLevel unchanged and only prints
			// the exception.
			data = rs.getRecord(1);
			bInputStream = new ByteArrayInputStream(data);
			in = new DataInputStream(bInputStream);

			// 具体读取固定格式（对应存储时的）
			maxLevel = in.readInt();

		} catch (IOException ex) {
			System.out.println(ex);
		} catch (Exception ex) {
			System.out.println(ex);
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}
				if (bInputStream != null) {
					bInputStream.close();
					bInputStream = null;
				}
			} catch (IOException ioex) {
			}
		}
	}

}
