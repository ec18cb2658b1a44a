/*
 * Runs the level-selection screen. Each episode is a page, and the pages sit side by side and
 * slide sideways; on the current page the selected level is drawn between its previous and next
 * neighbours, with cups and medal times. init loads the level counts and images once, may start a
 * scripted talk, and places the selection from the caller's vector. tick slides the pages and
 * advances the talk, while paint and the touch handlers branch on the shared state field. Touching
 * the selected level opens StateBattle, or instead shows a warning window or starts a
 * GameInterface billing flow whose callbacks set state back to STATE_NORMAL.
 */
package com.ralnoria.KingdomAndroid;

import android.view.MotionEvent;
import android.widget.Toast;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.engine.AGTalk;
import com.ralnoria.android.util.AGAudioManager;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.util.Map;
import java.util.Vector;

/**
 * Singleton screen state. Fields that are non-null after the first init, such as the buttons and
 * levelSum, are reused on later inits, so one object serves every visit to this screen.
 */
public class StateChooseLevel extends AGState {

	/**
	 * Created on the first instance() call and kept for the life of the process.
	 */
	private static StateChooseLevel instance;

	AGAudioManager auBGM;

	private ImageManager imgBG;

	private ImageManager imgLevelUnselected;// 未选中的关卡

	private ImageManager imgTitle;

	public static final int STATE_NORMAL = 0;

	private static final int STATE_TALK = 2;

	private static final int STATE_SYSTEM = 3;

	private static final int STATE_BUYGAME = 4;

	private static final int STATE_BUYLEVEL = 5;

	private static final int STATE_WARNING = 6;

	/**
	 * <<主页面>>
	 */
	private AGButton btLeft;// 向左移动按钮

	private AGButton btRight;// 向右移动按钮

	/**
	 * Horizontal offset of the page strip. tick eases it toward -iChoiseEpisode * CANVAS_WIDTH, so
	 * the chosen episode's page ends up at x = 0.
	 */
	private int frameX;// 移动轴

	/**
	 * Indexed by episode and sized from levelSum.length, so each page has its own button.
	 */
	private AGButton[] btUp;// 向上按钮,每个阶段一个

	private AGButton[] btDown;// 向下按钮,每个阶段一个

	private AGButton[] btLvSelected;// 选中的关卡,每个阶段一个

	private AGButton btBack;// 返回主菜单

	private AGButton btBuyLevel;

	private ImageManager imgWarningWindow;

	private static final int PAY_TYPE_PASS_EAST = 0;

	private static final int PAY_TYPE_PASS_WEST = 1;

	private static final String GOODS_NAME[] = { "passEast", "passWest" };

	private int payType;

	/** 当前选择的阶段 */
	private int iChoiseEpisode;

	/** 当前选择的关卡 */
	private int iChoiseLevel;

	/** 每个阶段关卡总数 */
	private int[] levelSum;

	/** 警告说明的文字信息 */
	private String warning;

	/** 状态 */
	public int state;

	/**
	 * Private so that instance() is the only way to obtain the screen.
	 */
	private StateChooseLevel() {
	}

	public static StateChooseLevel instance() {
		if (instance == null) {
			instance = new StateChooseLevel();
		}
		return instance;
	}

	/**
	 * Writes 3 into every entry of levelsCups. paintLevelInfo would then draw three cups on every
	 * level, and the down button and episode switches would allow every level.
	 */
	private void unlockAllMission() {
		for (int i = 0; i < MainCanvas.instance().levelsCups.length; i++) {
			for (int j = 0; j < MainCanvas.instance().levelsCups[i].length; j++) {
				MainCanvas.instance().levelsCups[i][j] = 3;
			}
		}
	}

	public void init(Map<Object, Object> mapInitParas) {
		// Optional vector: element 0 is a talk id, where 1000 means no talk; elements 1 and 2 are
		// an episode and a level index.
		Vector para = (Vector) mapInitParas.get("vectorParas");
		if (levelSum == null) {
			levelSum = MainCanvas.instance().txtSystem.getInts("levelSum");
		}
		// 初始化主页面
		state = STATE_NORMAL;

		if (imgBG == null) {
			imgBG = ImageManager.createImageFromAssets("bg_choose_level.jpg");
		}
		if (btLvSelected == null) {
			btLvSelected = new AGButton[levelSum.length];
			ImageManager imgBtLevelSelected = ImageManager
					.createImageFromAssets("level_selected.png");
			for (int i = 0; i < btLvSelected.length; i++) {
				btLvSelected[i] = new AGButton(imgBtLevelSelected);
			}
		}
		// Loaded on every init with no null check, unlike the background, because clear hands this
		// image and the title to ImageManager.clear.
		imgLevelUnselected = ImageManager
				.createImageFromAssets("level_unselected.png");

		imgTitle = ImageManager.createImageFromAssets("title_choose_level.png");
		if (btUp == null) {
			btUp = new AGButton[levelSum.length];
			ImageManager tmpImage = ImageManager
					.createImageFromAssets("bt_up.png");
			for (int i = 0; i < btUp.length; i++) {
				btUp[i] = new AGButton(tmpImage);
			}
		}
		if (btDown == null) {
			btDown = new AGButton[levelSum.length];
			ImageManager tmpImage = ImageManager
					.createImageFromAssets("bt_down.png");
			for (int i = 0; i < btDown.length; i++) {
				btDown[i] = new AGButton(tmpImage);
			}
		}
		if (btLeft == null) {
			btLeft = new AGButton(ImageManager
					.createImageFromAssets("bt_left.png"));
		}
		if (btRight == null) {
			btRight = new AGButton(ImageManager
					.createImageFromAssets("bt_right.png"));
		}
		if (btBack == null) {
			btBack = new AGButton(ImageManager
					.createImageFromAssets("bt_back.png"));
		}
		if (btBuyLevel == null) {
			btBuyLevel = new AGButton(ImageManager.createImageFromAssets("bt_chooselevel_buylevel.png"));
		}

		// 对话部分
		if (para != null && ((Integer) para.elementAt(0)).intValue() != 1000) {
			this.state = STATE_TALK;
			int talk_H = (int) (CONST.CANVAS_HEIGHT * 0.1375);
			int size = (int) (22 * AGResources.instance().scaleHorizonRate);
			int talk_W = CONST.CANVAS_WIDTH
					- (int) (50 * AGResources.instance().scaleHorizonRate);
			// The id is narrowed to a byte for AGTalk, so ids above 127 would wrap.
			AGTalk
					.instance()
					.init(
							((Integer) para.elementAt(0)).byteValue(),
							size,
							talk_W,
							talk_H,
							true,
							true, true);
		}

		// 根据传入参数定位关卡
		if (para != null && para.size() > 1) {
			iChoiseEpisode = ((Integer) para.elementAt(1)).intValue();
			// Moves the selection one past the level passed in. If element 2 is 4 and
			// levelSum[episode] is 5, this gives 5, and the clamp below brings it back to 4, the
			// last level.
			iChoiseLevel = ((Integer) para.elementAt(2)).intValue() + 1;
			if (iChoiseLevel > levelSum[iChoiseEpisode] - 1) {
				iChoiseLevel = levelSum[iChoiseEpisode] - 1;
			}
		}

		// Called on every init; startMusic reuses an existing auBGM rather than opening a second
		// player.
		startMusic();
	}

	/**
	 * If activation flag "000" is already set, it only shows a toast and goes back to normal.
	 * Otherwise it stays in STATE_BUYGAME, where paint draws no page and touches are ignored,
	 * until one of the three callbacks sets state back.
	 */
	private void initStateBuyGame() {
		state = STATE_BUYGAME;
		if (GameInterface.getActivateFlag("000")) {
			// talk 32 gets here on the game's loop thread, where no toast can be made
			gameMIDlet.instance().runOnUiThread(() -> Toast.makeText(MainCanvas.instance().context,
					"验证成功，您的正版验证已购买", Toast.LENGTH_SHORT).show());
			state = StateChooseLevel.STATE_NORMAL;
		} else{
			// Success, failure and cancel all do the same thing: they unblock the screen. Whether
			// the purchase went through is read later from the activation flags.
			GameInterface.BillingCallback billingCallback = new GameInterface.BillingCallback() {
			@Override
			public void onBillingSuccess(String eventType) {
				state = StateChooseLevel.STATE_NORMAL;
			}
			@Override
			public void onBillingFail(String eventType) {
				state = StateChooseLevel.STATE_NORMAL;
			}
			@Override
			public void onUserOperCancel(String eventType) {
				state = StateChooseLevel.STATE_NORMAL;
			}
			};
			GameInterface.doBilling(gameMIDlet.instance(), true, false, "000", billingCallback);
		}
	}

	/**
	 * The window image is loaded lazily on first use and kept afterwards; clear does not release
	 * it.
	 */
	private void initWarningState() {
		if(imgWarningWindow == null) {
			imgWarningWindow = ImageManager.createImageFromAssets("window.png");
		}
		state = STATE_WARNING;
	}
	
	/**
	 * Same flow as initStateBuyGame, but for billing code "002", and it blocks the screen in
	 * STATE_BUYLEVEL.
	 */
	private void initStateBuyLevel() {
		state = STATE_BUYLEVEL;
		if (GameInterface.getActivateFlag("002")) {
			Toast.makeText(MainCanvas.instance().context, "关卡解锁验证成功，您的西部王国关卡已打开", Toast.LENGTH_SHORT).show();
			state = STATE_NORMAL;
		} else {
			GameInterface.BillingCallback billingCallback = new GameInterface.BillingCallback() {
				public void onBillingSuccess(String eventType) {
					state = STATE_NORMAL;
				}
				public void onBillingFail(String eventType) {
					state = STATE_NORMAL;
				}
				public void onUserOperCancel(String eventType) {
					state = STATE_NORMAL;
				}
			};
			GameInterface.doBilling(gameMIDlet.instance(), true, false, "002",
					billingCallback);
		}
	}

	private void initStateSystem() {
		state = STATE_SYSTEM;
	}

	private void paintStateWarning(Graphics g) {
		g.setClip(0.0F, 0.0F, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		paintWarning(g);
	}

	/**
	 * Draws the window centred, then wraps warning inside a 112x64 box also centred on the canvas,
	 * and finally draws MainCanvas's shared confirm button. That button is the one the
	 * STATE_WARNING touch branch listens to.
	 */
	public void paintWarning(Graphics g) {
		g.setClip(0.0F, 0.0F, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		imgWarningWindow.paint(g, CONST.CANVAS_WIDTH / 2, CONST.CANVAS_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
		int txtW = 112;
		int txtH = 64;
		int txtX = CONST.CANVAS_WIDTH / 2 - txtW / 2;
		int txtY = CONST.CANVAS_HEIGHT / 2 - txtH / 2;
		Utils.paintParagraphCharArrayType(g, warning.toCharArray(), (int) (18 * AGResources.instance().scaleHorizonRate), 0, txtW, txtX, txtY, 0, txtX, txtY, txtW, txtH, CONST.TXT_COLOR_BROWN, true, false, 0);
		MainCanvas.instance().paintBtConfirm(g);
	}

	/**
	 * Always draws the background, the buy and back buttons first, then an overlay that depends on
	 * state. STATE_BUYGAME and STATE_BUYLEVEL have no case, so only that base layer shows while
	 * billing is pending.
	 */
	public void paint(Graphics g) {
		g.setColor(0xffffffff);
		g.fillRect(0f, 0f, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		imgBG.paint(g, 0f, 0f, 0, 0, 0f, 0f, CONST.CANVAS_WIDTH,
				CONST.CANVAS_HEIGHT);
		// The buy button is drawn while "000" or "002", the purchases that its touch offers, is
		// missing.
		if (!GameInterface.getActivateFlag("000") || !GameInterface.getActivateFlag("002")) {
			// Placed so that its bottom edge sits on the canvas bottom.
			btBuyLevel.paint(g, 0f, CONST.CANVAS_HEIGHT - btBuyLevel.height);
		}
		btBack.paint(g, CONST.CANVAS_WIDTH - btBack.getImg().getWidth(), CONST.CANVAS_HEIGHT - 50);
		switch (state) {
		case STATE_NORMAL:
		case STATE_SYSTEM:
			paintNormal(g);
			break;
		case STATE_TALK:
			paintNormal(g);
			paintTalk(g);
			break;
		case STATE_WARNING:
			paintStateWarning(g);
			break;
		}
	}

	/**
	 * Draws the speaker head, the bottom UI strip and then the talk text over it. The order
	 * matters because each later call paints over the earlier ones.
	 */
	private void paintTalk(Graphics g) {
		// 剧情对话背景
		int talk_X = (int) (CONST.CANVAS_WIDTH * 0.05);
		if (state == STATE_TALK) {
			int talk_H = (int) (CONST.CANVAS_HEIGHT * 0.135);
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			AGTalk.instance().paintHead(g, CONST.CANVAS_WIDTH,
					CONST.CANVAS_HEIGHT - talk_H - 16);
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			MainCanvas.instance().imgUIDown.paint(g, CONST.CANVAS_WIDTH / 2,
					CONST.CANVAS_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
			AGTalk.instance().paintTalk(
					g,
					talk_X,
					CONST.CANVAS_HEIGHT
							- (int) (8 * AGResources.instance().scaleVerticalRate)
							- talk_H, 0x302108, false, 0);
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		}
	}

	/**
	 * Arrows are placed a scaled 214 px either side of the centre. The loop draws three pages at
	 * frameX + i * CANVAS_WIDTH; with iChoiseEpisode 1 and frameX settled at -W, page 1 is at 0
	 * and page 0 is off-screen to the left.
	 */
	private void paintNormal(Graphics g) {
		// 左 箭头
		btLeft.paint(g, CONST.CANVAS_WIDTH
				/ 2
				- (int) (214 * AGResources.instance().scaleHorizonRate)
				- btLeft.getImg().getWidth() / 2,
				(int) (98 * AGResources.instance().scaleVerticalRate)
						- btLeft.getImg().getHeight() / 4);
		// 右 箭头
		btRight.paint(g, CONST.CANVAS_WIDTH
				/ 2
				+ (int) (214 * AGResources.instance().scaleHorizonRate)
				- btLeft.getImg().getWidth() / 2,
				(int) (98 * AGResources.instance().scaleVerticalRate)
						- btLeft.getImg().getHeight() / 4);
		int frameX;
		for (int i = 0; i < 3; i++) {
			frameX = this.frameX + CONST.CANVAS_WIDTH * i;
			// 标题文字
			int titleY = (int) (62 * AGResources.instance().scaleVerticalRate);
			// The title image holds one title per episode stacked in thirds. The clip shows a band
			// one third high, and the image is raised by iChoiseEpisode thirds, so for height 300
			// and episode 1 it moves up 100 px.
			g.setClip(0f, titleY, CONST.CANVAS_WIDTH, imgTitle.getHeight() / 3);
			imgTitle.paint(g, CONST.CANVAS_WIDTH / 2 + frameX, titleY
					- (iChoiseEpisode * imgTitle.getHeight() / 3),
					Graphics.TOP | Graphics.HCENTER);

			// 关卡图标(3个)
			int topY = (int) (240 * AGResources.instance().scaleVerticalRate);
			// 上一个
			int distanceY = (int) (4 * AGResources.instance().scaleVerticalRate);
			// Each row call returns the height it used, and topY moves down by that height plus a
			// scaled 4 px gap.
			int tmpHeight = 0;
			tmpHeight = paintLevelInfo(g, i, iChoiseLevel - 1, frameX
					+ CONST.CANVAS_WIDTH / 2, topY, false)
					+ distanceY;
			topY += tmpHeight;
			// Stores the selected card's top so the up and down buttons can be placed relative to
			// it.
			int selecY = topY;
			// 选中
			tmpHeight = paintLevelInfo(g, i, iChoiseLevel, frameX
					+ CONST.CANVAS_WIDTH / 2, topY, true)
					+ distanceY;
			topY += tmpHeight;
			// 下一个
			paintLevelInfo(g, i, iChoiseLevel + 1, frameX
					+ CONST.CANVAS_WIDTH / 2, topY, false);

			// 向上按钮
			btUp[i].paint(g, CONST.CANVAS_WIDTH / 2 + frameX
					- btLeft.getImg().getWidth() / 2, selecY
					- (int) (39 * AGResources.instance().scaleVerticalRate)
					- btUp[0].height
					- (int) (39 * AGResources.instance().scaleVerticalRate));
			// 向下按钮
			btDown[i].paint(g, CONST.CANVAS_WIDTH / 2 + frameX
					- btLeft.getImg().getWidth() / 2, selecY
					+ btLvSelected[0].height
					+ (int) (78 * AGResources.instance().scaleVerticalRate)
					+ (int) (8 * AGResources.instance().scaleVerticalRate));
		}
	}

	/**
	 * Draws one row and returns its height: the selected button height for the chosen row, or half
	 * the unselected image for a neighbour. For iLevel -1 nothing is drawn but the height is still
	 * returned, so the selected card stays at the same y when level 0 is chosen. For iLevel at or
	 * past levelSum the return is 0.
	 */
	private int paintLevelInfo(Graphics g, int iEpisode, int iLevel, int frameX,
			int selecY, boolean isChoise) {
		int[] arrayLevelInfo;
		int x;
		int y;
		int tmpHeight = 0;
		if (iLevel < levelSum[iEpisode]) {
			if (isChoise) {
				if (iLevel >= 0) {
					int oY = (int) (39 * AGResources.instance().scaleVerticalRate);
					g.setClip(0f, 0f, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
					btLvSelected[iEpisode].paint(g, frameX
							- btLvSelected[iEpisode].getImg().getWidth() / 2,
							selecY);
					String[] tmp = MainCanvas.instance().txtSystem
							.getStrings("levelName");
					// The name is built as prefix + (iLevel + 1) + suffix from "levelName", so
					// on-screen numbering starts at 1.
					String str = tmp[0] + (iLevel + 1) + tmp[1];
					int fontSize = (int) (30 * AGResources.instance().scaleHorizonRate);// 字体大小
					Utils.paintParagraphCharArrayType(g, str.toCharArray(),
							fontSize, 0, 512, frameX
									- g.getTextWidth(str.toCharArray(), fontSize) / 2, oY
									+ selecY, 0, 0,
							0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT,
							CONST.TXT_COLOR_BROWN, true, false, 0);

					g.setClip(0f, 0f, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
					g.setColor(0xff492c12);
					// Underline spanning 82 px either side of the centre, placed 6 px below the
					// name text.
					g.drawLine(frameX - 41 * 2,
							(oY + selecY + fontSize + 6), frameX
									+ 41 * 2,
							(oY + selecY + fontSize + 6));
					int cup = MainCanvas.instance().levelsCups[iEpisode][iLevel];
					// The clip window is fixed at 39x44 and the cup image is shifted left by (cup
					// - 1) * 39. For cup 3 the shift is 78, which exposes the third 39-px frame of
					// the strip; 0 cups draws nothing.
					if (cup > 0) {
						MainCanvas.instance().imgCup.paint(g,
								(int) (143 * AGResources.instance().scaleHorizonRate)
										+ frameX - (cup - 1) * 39,
								(int) (80 * AGResources.instance().scaleVerticalRate)
										+ selecY, 0, 0,
								(int) (143 * AGResources.instance().scaleHorizonRate)
										+ frameX, (int) (80 * AGResources.instance().scaleVerticalRate)
										+ selecY, 39f, 44f);
					}

					// Three target times for this level, read from a key such as "e1.l4.medal",
					// and paired in order with the three "levelMedal" titles.
					arrayLevelInfo = MainCanvas.instance().txtSystem
							.getInts("e" + iEpisode + ".l" + iLevel + ".medal");
					StringBuffer buffer = new StringBuffer();
					String[] title = MainCanvas.instance().txtSystem
							.getStrings("levelMedal");
					y = selecY + oY + fontSize + 6;
					fontSize = (int) (21 * AGResources.instance().scaleHorizonRate);
					// Each line reads "[title]value" followed by the "levelTime" suffix. The lines
					// stack at fontSize spacing, starting under the underline.
					for (int j = 0; j < 3; j++) {
						buffer.setLength(0);
						buffer.append('[');
						buffer.append(title[j]);
						buffer.append(']');
						buffer.append(arrayLevelInfo[j]);
						buffer.append(MainCanvas.instance().txtSystem
								.getString("levelTime"));
						x = frameX
								- (int) (82 * AGResources.instance().scaleHorizonRate);
						Utils.paintParagraph(g, buffer.toString(), fontSize, x,
								j * fontSize + y, CONST.TXT_COLOR_BROWN);
					}
				}
				// Uses the height of episode 0's button for every episode; all of them share one
				// image from init.
				tmpHeight = (int) btLvSelected[0].height;
			} else {
				if (iLevel >= 0) {
					boolean isGray = false;
					// A neighbour is greyed when the level before it has no cup, meaning it is not
					// reached yet. Level 0 is never greyed.
					if (iLevel > 0) {
						int cup = MainCanvas.instance().levelsCups[iEpisode][iLevel - 1];
						if (cup == 0) {
							isGray = true;
						}
					}
					// The unselected image has two halves. The clip shows only the upper half's
					// area, and greying raises the image by half its height so the lower half
					// shows through instead.
					imgLevelUnselected.paint(g, frameX, selecY - (isGray ? imgLevelUnselected.getHeight() / 2 : 0), Graphics.TOP | Graphics.HCENTER, 
							0, frameX - imgLevelUnselected.getWidth() / 2, selecY, imgLevelUnselected.getWidth(), imgLevelUnselected.getHeight() / 2);
					String[] tmp = MainCanvas.instance().txtSystem
							.getStrings("levelName");
					String str = tmp[0] + (iLevel + 1) + tmp[1];
					int fontSize = (int) (30 * AGResources.instance().scaleHorizonRate);// 字体大小
					y = (int) (20 * AGResources.instance().scaleVerticalRate)
							+ selecY;
					Utils.paintParagraphCharArrayType(g, str.toCharArray(), fontSize,
							0, 512, frameX - g.getTextWidth(str.toCharArray(), fontSize) / 2, 
							y, 0,
							0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT,
							CONST.TXT_COLOR_BROWN, true, false, 0);
					int cup = MainCanvas.instance().levelsCups[iEpisode][iLevel];
					if (cup > 0) {
						MainCanvas.instance().imgCup.paint(g,
								(int) (143 * AGResources.instance().scaleHorizonRate)
										+ frameX - (cup - 1) * 39, selecY, 0, 0,
								(int) (143 * AGResources.instance().scaleHorizonRate)
										+ frameX, selecY, 39f, 44f);
					}
				}
				tmpHeight = imgLevelUnselected.getHeight() / 2;
			}
		} else {
			tmpHeight = 0;
		}
		return tmpHeight;
	}

	public void tick() {
		// The target is -iChoiseEpisode * CANVAS_WIDTH, so changing episode only changes the
		// target and the pages slide over several ticks.
		frameX = Utils.aMoveTob(frameX, 0 - iChoiseEpisode * CONST.CANVAS_WIDTH, 3);
		tickTalk();
	}

	private void tickTalk() {
		if (state == STATE_TALK) {
			AGTalk.instance().tick();
			if (AGTalk.instance().isTalkDone()) {
				// When the talk ends, talk 32 leads into the game purchase flow; every other talk
				// simply returns to normal.
				if(AGTalk.instance().talkID == 32) {
					initStateBuyGame();
				} else {
					state = STATE_NORMAL;
				}
			}
		}
	}

	/**
	 * Only music and the three images are released; the buttons and levelSum survive for the next
	 * init.
	 */
	public void clear() {
		stopMusic();
		imgBG = ImageManager.clear(imgBG);
		imgLevelUnselected = ImageManager.clear(imgLevelUnselected);
		imgTitle = ImageManager.clear(imgTitle);
	}

	public void start() {
	}

	/**
	 * Nothing is created or played while gameMIDlet.isPause is set. When music is off, the player
	 * is still created but not started.
	 */
	public void startMusic() {
		if (!gameMIDlet.isPause) {
			// 开始播放背景音乐
			if (auBGM == null) {
				auBGM = new AGAudioManager(R.raw.choose_level, true);
			}
			if (MainCanvas.instance().isMusicOn) {
				auBGM.play();
			}
		}
		super.startMusic();
	}

	@Override
	public void stopMusic() {
		if (auBGM != null) {
			auBGM.close();
			auBGM = null;
		}
		super.stopMusic();
	}

	/**
	 * Only the current episode's up, down and selected buttons are pressed; the other pages'
	 * buttons get no events.
	 */
	public boolean onTouchEventDown(MotionEvent event) {
		switch (state) {
		case STATE_NORMAL:
			btLeft.onTouchEventDown(event);
			btRight.onTouchEventDown(event);
			btUp[iChoiseEpisode].onTouchEventDown(event);
			btDown[iChoiseEpisode].onTouchEventDown(event);
			btLvSelected[iChoiseEpisode].onTouchEventDown(event);
			btBack.onTouchEventDown(event);
			btBuyLevel.onTouchEventDown(event);
			break;
		case STATE_WARNING:
			MainCanvas.instance().btConfirm.onTouchEventDown(event);
			break;
		}
		return super.onTouchEventDown(event);
	}

	public boolean onTouchEventUp(MotionEvent event) {
		switch (state) {
		case STATE_NORMAL:
			// 注意键有效规则：如果有多个键，请用if而非elseif
			btBuyLevel.onTouchEventUp(event);
			// Without "000" the first purchase is offered; once "000" is set and "002" is not, the
			// level purchase is offered. When both are set the button is not drawn.
			if (btBuyLevel.isPressedUp()) {
				if (!GameInterface.getActivateFlag("000")) {
					initStateBuyGame();
				} else if(GameInterface.getActivateFlag("000") && !GameInterface.getActivateFlag("002")) {
					initStateBuyLevel();
				}
			}
			btLeft.onTouchEventUp(event);
			int maxLevelofThisEpisode;
			// After switching episode the level is clamped twice, first to the episode's size and
			// then to its count of levels with cups. For cups {3,1,0,0} the count is 2, so a
			// selection of 3 becomes 2, the first unfinished level.
			if (btLeft.isPressedUp() && iChoiseEpisode > 0) {
				--iChoiseEpisode;
				if (iChoiseLevel > levelSum[iChoiseEpisode] - 1) {
					iChoiseLevel = levelSum[iChoiseEpisode] - 1;
				}
				maxLevelofThisEpisode = 0;
				for (int i = 0; i < MainCanvas.instance().levelsCups[iChoiseEpisode].length; i++) {
					if (MainCanvas.instance().levelsCups[iChoiseEpisode][i] > 0) {
						maxLevelofThisEpisode++;
					}
				}
				if (iChoiseLevel > maxLevelofThisEpisode) {
					iChoiseLevel = maxLevelofThisEpisode;
				}
			}
			btRight.onTouchEventUp(event);
			if (btRight.isPressedUp()
					&& iChoiseEpisode < levelSum.length - 1) {
				++iChoiseEpisode;
				if (iChoiseLevel > levelSum[iChoiseEpisode] - 1) {
					iChoiseLevel = levelSum[iChoiseEpisode] - 1;
				}
				maxLevelofThisEpisode = 0;
				for (int i = 0; i < MainCanvas.instance().levelsCups[iChoiseEpisode].length; i++) {
					if (MainCanvas.instance().levelsCups[iChoiseEpisode][i] > 0) {
						maxLevelofThisEpisode++;
					}
				}
				if (iChoiseLevel > maxLevelofThisEpisode) {
					iChoiseLevel = maxLevelofThisEpisode;
				}
			}
			btUp[iChoiseEpisode].onTouchEventUp(event);
			if (btUp[iChoiseEpisode].isPressedUp() && iChoiseLevel > 0) {
				--iChoiseLevel;
			}
			btDown[iChoiseEpisode].onTouchEventUp(event);
			// Moves down only inside the episode and only when the current level has a cup, so the
			// selection can reach at most one level past the last finished one.
			if (btDown[iChoiseEpisode].isPressedUp()) {
				int tmpLevel = iChoiseLevel + 1;
				if (tmpLevel < levelSum[iChoiseEpisode])
					if (MainCanvas.instance().levelsCups[iChoiseEpisode][iChoiseLevel] > 0) {
						++iChoiseLevel;
					}
			}
			// 选中当前选中的关卡
			btLvSelected[iChoiseEpisode].onTouchEventUp(event);
			// The checks run in order. An unfinished tutorial (episode 0, level 6) blocks any
			// other episode. Episode 2 needs [1][14] finished and "002" bought. Without "000",
			// episode 1 and episode 0 level 3 lead to purchase. Every other case starts the
			// battle.
			if (btLvSelected[iChoiseEpisode].isPressedUp()) {
				if(iChoiseEpisode != 0 && MainCanvas.instance().levelsCups[0][6] == 0) {
					warning = "请先完成教程关！";
					initWarningState();
				} else if(MainCanvas.instance().levelsCups[1][14] != 0 && iChoiseEpisode == 2 && !GameInterface.getActivateFlag("002")) {
					initStateBuyLevel();
				} else if(MainCanvas.instance().levelsCups[1][14] == 0 && iChoiseEpisode == 2) {
					warning = "请先完成东部王国关卡！";
					initWarningState();
				} else if(!GameInterface.getActivateFlag("000") && iChoiseEpisode == 1) {
					initStateBuyGame();
				} else if(!GameInterface.getActivateFlag("000") && iChoiseEpisode == 0 && iChoiseLevel == 3) {
					initStateBuyGame();
				} else {
					// StateBattle receives {true, episode, level}. The episode and level are the
					// same indexes this screen's init reads back from elements 1 and 2.
					Vector para = new Vector();
					para.addElement(new Boolean(true));
					para.addElement(new Integer(iChoiseEpisode));
					para.addElement(new Integer(iChoiseLevel));
					MainCanvas.instance().nextState(
							StateBattle.instance(), para);
				}
			}
			btBack.onTouchEventUp(event);
			// 返回菜单页面
			if (btBack.isPressedUp()) {
				MainCanvas.instance().nextState(StateMenu.instance(), null);
			}
			btBack.onTouchEventUp(event);
			// 返回菜单页面
			if (btBack.isPressedUp()) {
				MainCanvas.instance().nextState(StateMenu.instance(), null);
			}
			break;
		case STATE_TALK:
			AGTalk.instance().onTouchEventUp(event);
			break;
			
		// Only the shared confirm button is active here; pressing it dismisses the warning.
		case STATE_WARNING:
			MainCanvas.instance().btConfirm.onTouchEventUp(event);
			if (MainCanvas.instance().btConfirm.isPressedUp()) {
				state = STATE_NORMAL;
			}
			break;
		}
		return super.onTouchEventUp(event);
	}

	public AGButton getBtLeft() {
		if (btLeft == null) {
			btLeft = new AGButton(ImageManager
					.createImageFromAssets("bt_left.png"));
		}
		return btLeft;
	}

	/**
	 * Lazily builds the arrow for callers that may run before init.
	 */
	public AGButton getBtRight() {
		if (btRight == null) {
			btRight = new AGButton(ImageManager.createImage("bt_right.png"));
		}
		return btRight;
	}

	public boolean onKeyDownHome() {
		return super.onKeyDownHome();
	}

	/**
	 * The Back key leaves for the menu except while a talk is running.
	 */
	public boolean onKeyDownBack() {
		if (state != STATE_TALK) {
			MainCanvas.instance().nextState(StateMenu.instance(), null);
		}
		return super.onKeyDownBack();
	}

}
