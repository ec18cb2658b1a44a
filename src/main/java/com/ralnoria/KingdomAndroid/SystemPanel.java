/*
 * Implements an abstract slide-in system panel with several screens: an option list, warnings,
 * help and about pages, a sound setting and a level-info shop. The `state` field picks the screen,
 * and `paint`, the touch handlers and the confirm/cancel handlers all switch on it. The panel's
 * position eases toward a target each `tick`; `moveOut` slides it onto the canvas, and `moveBack`
 * sends it to its default spot, where it stops being shown. Subclasses supply the option list, its
 * touch handling, the warning confirm action and `exit`. Buying goods in the shop spends and adds
 * to the shared battle totals, and a billing call can add gold.
 */
package com.ralnoria.KingdomAndroid;

import android.util.Log;
import android.view.MotionEvent;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Point;
import com.ralnoria.android.util.Utils;

public abstract class SystemPanel {

	/**
	 * Screen codes held in `state`; `paint`, `onTouchEventDown` and `onTouchEventUp` each switch
	 * on them, and a code a switch does not list is ignored there.
	 */
	protected static final int STATE_NORMAL = 0;
	protected static final int STATE_WARNING = 1;
	protected static final int STATE_HELP = 2;
	protected static final int STATE_SETTING = 3;
	protected static final int STATE_ABOUT = 4;
	protected static final int STATE_LEVEL_INFO = 5;

	private ImageManager imgLevelInfo;
	private AGButton[] btBuyIcons;
	private AGButton btBuyGold;

	/**
	 * Column offsets of the four shop icons in a row, measured from `BUY_ICON_START_OFFSET_POS`;
	 * it is static but rebuilt by each constructor.
	 */
	protected static int[] BUY_ICON_OFFSET_X;

	protected static Point BUY_ICON_START_OFFSET_POS;

	private ImageManager imgUpDownTri;

	protected ImageManager imgTitleInfo;

	protected ImageManager imgBG;
	protected ImageManager imgWindow;

	/**
	 * Current panel position; it starts at the canvas right edge, so the panel begins out of view
	 * to the right.
	 */
	protected int x = CONST.CANVAS_WIDTH;
	protected int y = 50;
	// aim
	protected int xTarget = CONST.CANVAS_WIDTH;
	protected int yTarget = 50;
	// default
	protected int xDefault = CONST.CANVAS_WIDTH;
	protected int yDefault = 50;

	/**
	 * Number of options in the normal screen, set through `setOptionSum` so subclasses can change
	 * it.
	 */
	protected int optionSum;
	protected int iChoise;
	protected int state;
	/**
	 * True while the panel is shown or sliding; `paint` and most of `tick` do nothing while it is
	 * false.
	 */
	protected boolean isOutside;

	protected String txtWarning;
	private boolean isWarningConfirm;
	private boolean isWarningCancel;

	private String[][] txtHelp;
	private int iHelp;
	private int fontSize;

	private String[][] txtAbout;
	private int iAbout;

	private AGButton btSettingMusic;

	/**
	 * Eight shop entries read from keys `trade0` to `trade7`; index 0 of each entry is the gold
	 * price and index 1 the amount gained.
	 */
	private int[][] priceBuy;

	/**
	 * `Y_HELP` is the resting top of the help body and `yHelp` its current top; `hHelp` is the
	 * body's pixel height.
	 */
	private int Y_HELP;
	private int yHelp;
	private int hHelp;

	private int Y_ABOUT;
	private int yAbout;
	private int hAbout;

	private int helpDistPerFrame;

	private int aboutDistPerFrame;

	protected int iSelectBuy;

	/**
	 * Loads images before anything else, because the later steps read image and text data. The
	 * constructor also scales the shop layout, counts the help and about pages, reads the eight
	 * shop entries and derives the scroll distances.
	 */
	protected SystemPanel(int optionSum) {
		// 載入圖檔
		loadRes();

		// init
		isOutside = false;

		// 設定正式的選項數
		setOptionSum(optionSum);

		fontSize = (int) (24 * AGResources.instance().scaleHorizonRate);

		BUY_ICON_OFFSET_X = new int[] {
				0,
				(int) (82 * AGResources.instance().scaleHorizonRate),
				(int) (164 * AGResources.instance().scaleHorizonRate),
				(int) (246 * AGResources.instance().scaleHorizonRate) };
		// The shop grid starts 165 scaled pixels left of and 60 scaled pixels below the canvas
		// centre.
		BUY_ICON_START_OFFSET_POS = new Point(-(int) (165 * AGResources
				.instance().scaleHorizonRate),
				(int) (60 * AGResources.instance().scaleVerticalRate));

		// count the help pages: stop at the first key without a full entry
		int pHelp = 0;
		String[] tmp;
		do {
			pHelp++;
			tmp = MainCanvas.instance().txtSystem.getStrings("help" + pHelp);
		} while (tmp.length > 1);

		// The loop stops on the first key that has at most one string, so that key's index is one
		// past the last page. For example, if `help1` and `help2` are full and `help3` is not,
		// `pHelp` ends at 3 and two pages are loaded.
		txtHelp = new String[pHelp - 1][];
		for (int i = 0; i < txtHelp.length; i++)
			txtHelp[i] = MainCanvas.instance().txtSystem.getStrings("help"
					+ (i + 1));

		int pAbout = 0;
		String[] tmpA;
		do {
			pAbout++;
			tmpA = MainCanvas.instance().txtSystem.getStrings("about" + pAbout);
		} while (tmpA.length > 1);

		txtAbout = new String[pAbout - 1][];
		for (int i = 0; i < txtAbout.length; i++)
			txtAbout[i] = MainCanvas.instance().txtSystem.getStrings("about"
					+ (i + 1));

		priceBuy = new int[8][];
		for (int i = 0; i < priceBuy.length; i++)
			priceBuy[i] = MainCanvas.instance().txtSystem.getInts("trade" + i);

		Y_HELP = fontSize + 22 + 2;
		yHelp = Y_HELP;

		Y_ABOUT = fontSize + 22 + 2;
		yAbout = Y_ABOUT;

		// Rounds the visible body height down to whole text lines. With a font of 24 and a canvas
		// 480 high, `Y_HELP` is 48, so (480-48-16)/24 = 17 lines, and the distance is 408. The
		// check below keeps the distance at one line or more.
		helpDistPerFrame = ((CONST.CANVAS_HEIGHT - Y_HELP - 16) / fontSize)
				* fontSize;
		if (helpDistPerFrame < fontSize)
			helpDistPerFrame = fontSize;

		aboutDistPerFrame = ((CONST.CANVAS_HEIGHT - Y_ABOUT - 16) / fontSize)
				* fontSize;
		if (aboutDistPerFrame < fontSize)
			aboutDistPerFrame = fontSize;

	}

	/**
	 * Always reopens help at the first page and measures that page's body before switching state,
	 * since `paintHelp` reads `hHelp`.
	 */
	public void initStateHelp() {
		iHelp = 0;
		updateHHelp();
		state = STATE_HELP;
	}

	public void initStateAbout() {
		updateHAbout();
		state = STATE_ABOUT;
	}

	/**
	 * Creates only the resources that are still null, so it can be called every frame from `paint`
	 * and `tick` and will restore anything a subclass's `clearRes` releases.
	 */
	private void loadRes() {
		if (imgBG == null)
			imgBG = ImageManager.createImageFromAssets("system.png");
		if (imgWindow == null)
			imgWindow = ImageManager.createImageFromAssets("window.png");
		if (imgLevelInfo == null)
			imgLevelInfo = ImageManager.createImageFromAssets("level_info.png");
		if (btBuyIcons == null) {
			btBuyIcons = new AGButton[8];
			for (int i = 0; i < btBuyIcons.length; i++) {
				ImageManager imgBt = ImageManager
						.createImageFromAssets("buy_icons_" + i + ".png");
				ImageManager imgBtU = ImageManager.createImageFromAssets("buy_icons_h" + i
						+ ".png");
				// Each shop icon pairs a normal image with a highlighted one, files
				// `buy_icons_<i>` and `buy_icons_h<i>`.
				btBuyIcons[i] = new AGButton(imgBt,imgBtU);
			}
		}
		if (btBuyGold == null)
			btBuyGold = new AGButton(ImageManager.createImageFromAssets("bt_levelinfo_buygold.png"));
		if (imgTitleInfo == null)
			imgTitleInfo = ImageManager.createImageFromAssets("title_info.png");
		if (imgUpDownTri == null)
			imgUpDownTri = ImageManager
					.createImageFromAssets("up_down_tri_help.png");

		if (btSettingMusic == null) {
			btSettingMusic = new AGButton(
					ImageManager.createImageFromAssets("bt_setting_sound.png"));
			// The music button is started pressed or not to match the current music flag.
			btSettingMusic.setType(AGButton.TYPE_NOT_UP_1);

			if (MainCanvas.isMusicOn)
				btSettingMusic.setPressDown();
			else
				btSettingMusic.setPressNormal();

		}
	}

	protected void clearRes() {
	}

	protected void setOptionSum(int optionSum) {
		this.optionSum = optionSum;
	}

	abstract protected void exit();

	protected void initStateWarning(String txt, boolean isConfirm,
			boolean isCancel) {
		state = STATE_WARNING;
		txtWarning = txt;
		isWarningConfirm = isConfirm;
		isWarningCancel = isCancel;
	}

	abstract protected void paintOptions(Graphics g, int y);

	/**
	 * Draws nothing until `moveOut` has run. Options are drawn 2 pixels below the panel's current
	 * y, so they slide along with the background.
	 */
	public void paint(Graphics g) {
		if (isOutside) {
			loadRes();
			switch (state) {
			case STATE_NORMAL:
				g.setClip(0f, 0f, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				// 底圖
				imgBG.paint(g, x, y, 0);
				// 選項
				paintOptions(g, y + 2);
				// 取消按鈕
				MainCanvas.instance().paintBtCancel(g);
				break;
			case SystemPanel.STATE_WARNING:
				paintWarning(g);
				break;
			case SystemPanel.STATE_HELP:
				paintHelp(g);
				break;
			case SystemPanel.STATE_SETTING:
				paintSetting(g);
				break;
			case SystemPanel.STATE_ABOUT:
				paintAbout(g);
				break;
			case SystemPanel.STATE_LEVEL_INFO:
				paintLevelInfo(g);
				break;
			}
		}
	}

	private void paintLevelInfo(Graphics g) {
		g.setClip(0f, 0f, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

		// The window is centred on the canvas, as in paintWarning.
		imgLevelInfo.paint(g, CONST.CANVAS_WIDTH / 2, CONST.CANVAS_HEIGHT / 2,
				Graphics.HCENTER | Graphics.VCENTER);

		// Quests are listed from 143 scaled pixels left of and 178 scaled pixels above the centre,
		// one every 32 pixels.
		int x = CONST.CANVAS_WIDTH / 2
				- (int) (143 * AGResources.instance().scaleHorizonRate);
		int y = CONST.CANVAS_HEIGHT / 2
				- (int) (178 * AGResources.instance().scaleVerticalRate);
		
		// The gold button appears only when `iEpisode` is not 0; `onTouchEventDownLevelInfo` and
		// `onTouchEventUpLevelInfo` use the same test.
		if (StateBattle.instance().iEpisode != 0)
			btBuyGold.paint(
					g,
					CONST.CANVAS_WIDTH/2+imgLevelInfo.getWidth()/2-btBuyGold.width -50*AGResources.instance().scaleHorizonRate,
					CONST.CANVAS_HEIGHT/2-imgLevelInfo.getHeight()/2+30*AGResources.instance().scaleVerticalRate);
		
		for (int i = 0; i < StateBattle.instance().vectorQuests.size(); i++) {
			Quest tmp = (Quest) StateBattle.instance().vectorQuests.elementAt(i);
			tmp.paintInfo(g, x, (i * 32) + y, true);
		}
		x = CONST.CANVAS_WIDTH / 2 + BUY_ICON_START_OFFSET_POS.x;
		y = CONST.CANVAS_HEIGHT / 2 + BUY_ICON_START_OFFSET_POS.y;

		// Lays out two rows of four icons, with index j*4+i. The row pitch is the icon height plus
		// the price-tag background height, which leaves room for each tag.
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < 4; i++)
				btBuyIcons[j * 4 + i].paint(g, BUY_ICON_OFFSET_X[i] + x,
						(int) (btBuyIcons[0].height + StateBattle.instance().imgBackBuildingPrice
								.getHeight()) * j + y);
		}
		// `i / 4` gives the row and `i % 4` the column, so tag i sits on icon i. Each tag is drawn
		// one tag-background height above its icon.
		for (int i = 0; i < 8; i++)
			StateBattle.instance().paintPriceTag(
					g,
					BUY_ICON_OFFSET_X[i % 4] + x,
					i
							/ 4
							* (int) (btBuyIcons[0].height + StateBattle.instance().imgBackBuildingPrice
									.getHeight())
							+ y
							- StateBattle.instance().imgBackBuildingPrice
									.getHeight(),
					new int[] { priceBuy[i][0] });

		// 取消按鈕
		MainCanvas.instance().paintBtCancel(g);
	}

	public void paintWarning(Graphics g) {
		g.setClip(0f, 0f, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

		imgWindow.paint(g, CONST.CANVAS_WIDTH / 2, CONST.CANVAS_HEIGHT / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		// The message is wrapped in a 260 by 180 scaled box centred on the canvas, which is the
		// same centre used for the window image.
		int txtW = (int) (260 * AGResources.instance().scaleHorizonRate);
		int txtH = (int) (180 * AGResources.instance().scaleVerticalRate);
		int txtX = CONST.CANVAS_WIDTH / 2 - txtW / 2;
		int txtY = CONST.CANVAS_HEIGHT / 2 - txtH / 2;

		Utils.paintParagraphCharArrayType(g, txtWarning.toCharArray(), fontSize,
				0, txtW, txtX, txtY, 0, txtX, txtY, txtW, txtH, CONST.TXT_COLOR_BROWN, true,
				false, 0);

		if (isWarningConfirm)
			// 確認按鈕
			MainCanvas.instance().paintBtConfirm(g);
		if (isWarningCancel)
			// 取消按鈕
			MainCanvas.instance().paintBtCancel(g);
	}

	public void paintSetting(Graphics g) {
		g.setClip(0f, 0f, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

		// Fills the whole canvas, then clips to the top half of the title image's height at the
		// right edge. Drawing the image half its height higher shows only its lower half, while
		// `paintHelp` draws it at 0 to show its upper half.
		g.setColor(0x2b2a22);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		// 標題
		g.setClip(
				CONST.CANVAS_WIDTH - imgTitleInfo.getImage().getWidth(),
				0,
				imgTitleInfo.getImage().getWidth(),
				imgTitleInfo.getImage().getHeight()
						/ 2);
		imgTitleInfo.paint(g, CONST.CANVAS_WIDTH, 0 - imgTitleInfo.getImage()
				.getHeight()
				/ 2, Graphics.RIGHT | Graphics.TOP);

		// The sound button is centred horizontally, with its top a quarter of its height above the
		// centre line.
		btSettingMusic.paint(g, CONST.CANVAS_WIDTH / 2
				- btSettingMusic.getImg().getWidth()/2,
				CONST.CANVAS_HEIGHT / 2
						- btSettingMusic.getImg().getHeight()/4);

		MainCanvas.instance().paintBtConfirm(g);
	}

	public void paintHelp(Graphics g) {
		g.setClip(0f, 0f, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

		g.setColor(0x2b2a22);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		// 標題
		g.setClip(
				CONST.CANVAS_WIDTH - imgTitleInfo.getImage().getWidth(),
				0,
				imgTitleInfo.getImage().getWidth(),
				imgTitleInfo.getImage().getHeight()
						/ 2);
		imgTitleInfo.paint(g, CONST.CANVAS_WIDTH, 0, Graphics.RIGHT | Graphics.TOP);

		// The page title goes at y 22, centred by its measured width; the body starts one line
		// plus 2 pixels lower.
		int pY = 16 + 6;
		// 標題
		Utils.paintParagraphCharArrayType(g,

		txtHelp[iHelp][0].toCharArray(),

		fontSize, 0, CONST.CANVAS_WIDTH - 8,

		CONST.CANVAS_WIDTH / 2
				- g.getTextWidth(txtHelp[iHelp][0].toCharArray(), fontSize) / 2,
				pY,

				0, 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT,

				0xffffff, true, false, 0);

		pY += fontSize + 2;

		// The body is drawn at `yHelp` but clipped to the band from `pY` down to 16 pixels above
		// the bottom, so changing `yHelp` scrolls the text inside that band.
		Utils.paintParagraphCharArrayType(g,

		txtHelp[iHelp][1].toCharArray(),

		fontSize, 0, CONST.CANVAS_WIDTH - 32,

		16,
				yHelp,

				0, 0, pY, CONST.CANVAS_WIDTH,
				CONST.CANVAS_HEIGHT - pY - 16,

				0xffffff, true, false, 0);

		// The first marker shows while the body's bottom reaches past the clip band, meaning more
		// text lies below. The second shows once `yHelp` is above its resting top, meaning text
		// has scrolled out at the top. Both use the same anchor but different 11-by-7 areas of the
		// image.
		if (yHelp + hHelp > CONST.CANVAS_HEIGHT - 16)
			imgUpDownTri.paint(g, CONST.CANVAS_WIDTH / 2,
					CONST.CANVAS_HEIGHT - 1, Graphics.HCENTER | Graphics.BOTTOM,
					0, CONST.CANVAS_WIDTH / 2
							- 6,
					CONST.CANVAS_HEIGHT
							- 1
							- 7,
					11f, 7f);

		if (yHelp < Y_HELP)
			imgUpDownTri.paint(g, CONST.CANVAS_WIDTH / 2,
					CONST.CANVAS_HEIGHT - 1, Graphics.HCENTER | Graphics.BOTTOM,
					0, CONST.CANVAS_WIDTH / 2
							- 6,
					CONST.CANVAS_HEIGHT
							- 1
							- 15,
					11f, 7f);

		// 取消按鈕
		MainCanvas.instance().paintBtCancel(g);
	}

	/**
	 * Mirrors `paintHelp` using the about pages, `yAbout` and `hAbout`, on a darker background and
	 * with no title image.
	 */
	public void paintAbout(Graphics g) {
		g.setClip(0f, 0f, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

		g.setColor(0x161616);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

		int pY = 16 + 6;
		// 標題
		Utils.paintParagraphCharArrayType(g,

		txtAbout[iAbout][0].toCharArray(),

		fontSize, 0, CONST.CANVAS_WIDTH - 8,

		CONST.CANVAS_WIDTH / 2
				- g.getTextWidth(txtAbout[iAbout][0].toCharArray(), fontSize)
				/ 2,
				pY,

				0, 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT,

				0xffffff, true, false, 0);

		pY += fontSize + 2;

		Utils.paintParagraphCharArrayType(g,

		txtAbout[iAbout][1].toCharArray(),

		fontSize, 0, CONST.CANVAS_WIDTH - 32,

		16,
				yAbout,

				0, 0, pY, CONST.CANVAS_WIDTH,
				CONST.CANVAS_HEIGHT - pY - 16,

				0xffffff, true, false, 0);

		if (yAbout + hAbout > CONST.CANVAS_HEIGHT - 16)
			imgUpDownTri.paint(g, CONST.CANVAS_WIDTH / 2,
					CONST.CANVAS_HEIGHT - 1, Graphics.HCENTER | Graphics.BOTTOM,
					0, CONST.CANVAS_WIDTH / 2
							- 6,
					CONST.CANVAS_HEIGHT
							- 1
							- 7,
					11f, 7f);

		if (yAbout < Y_ABOUT)
			imgUpDownTri.paint(g, CONST.CANVAS_WIDTH / 2,
					CONST.CANVAS_HEIGHT - 1, Graphics.HCENTER | Graphics.BOTTOM,
					0, CONST.CANVAS_WIDTH / 2
							- 6,
					CONST.CANVAS_HEIGHT
							- 1
							- 15,
					11f, 7f);

		// 取消按鈕
		MainCanvas.instance().paintBtCancel(g);
	}

	public void tick() {
		if (isOutside) {
			loadRes();

			// x 放大而靠左
			int step = Math.abs(x - xTarget) / 2;
			if (step < 1)
				step = 1;
			if (x > xTarget)
				x -= step;
			else if (x < xTarget)
				x += step;

			step = Math.abs(y - yTarget) / 2;
			if (step < 1)
				step = 1;
			if (y > yTarget)
				y -= step;
			else if (y < yTarget)
				y += step;

			// 若全到位且返回功能則取消outside
			if (x == xTarget && y == yTarget && xTarget == xDefault)
				isOutside = false;

			if (state == STATE_HELP)
				tickHelp();

		}
		// Checked even when the panel is hidden. Each frame it greys out every shop icon whose
		// price is more than the current battle money.
		if (state == STATE_LEVEL_INFO) {
			for (int j = 0; j < 2; j++) {
				for (int i = 0; i < 4; i++) {
					if (StateBattle.instance().money < priceBuy[j * 4 + i][0]) {
						btBuyIcons[j * 4 + i].setUnavailabe();
						continue;
					}
					btBuyIcons[j * 4 + i].setAvailable();
				}
			}
		}
	}

	public void tickHelp() {

	}

	public void moveBack() {
		xTarget = xDefault;
		yTarget = yDefault;
	}

	public void setToDefault() {
		x = xDefault;
		y = yDefault;
		xTarget = xDefault;
		yTarget = yDefault;
		clearRes();
	}

	/**
	 * Loads resources first because the target uses the background width. Aligning the panel's
	 * right edge with the canvas right edge makes it slide in from the right.
	 */
	public void moveOut() {
		loadRes();

		state = STATE_NORMAL;
		// 回到最上層
		iChoise = 0;
		xTarget = CONST.CANVAS_WIDTH - imgBG.getImage().getWidth();
		// 移動
		isOutside = true;
	}

	/**
	 * Shifts only the targets, so `tick` eases the panel to the new spot.
	 */
	public void moveBy(int offsetX, int offsetY) {
		xTarget += offsetX;
		yTarget += offsetY;
	}

	abstract protected void onTouchEventUpNormal(MotionEvent event);

	/**
	 * Stores the body's line count times the font size, which gives its pixel height at the same
	 * wrap width that `paintHelp` uses.
	 */
	private void updateHHelp() {
		hHelp = Utils.getTextPaintHeight(MainCanvas.instance().g,
				txtHelp[iHelp][1].toCharArray(), fontSize, 0, CONST.CANVAS_WIDTH
						- 32)
				* fontSize;
	}

	private void updateHAbout() {
		hAbout = Utils.getTextPaintHeight(MainCanvas.instance().g,
				txtAbout[iAbout][1].toCharArray(), fontSize, 0,
				CONST.CANVAS_WIDTH - 32)
				* fontSize;
	}

	public void changeSound() {

		MainCanvas.instance().isMusicOn = !MainCanvas.instance().isMusicOn;
		if (MainCanvas.instance().isMusicOn) {
			MainCanvas.instance().currentState.startMusic();
		} else {
			MainCanvas.instance().currentState.stopMusic();
		}
	}

	/**
	 * Touch-up is handled in the normal, setting and level-info screens only; other screens react
	 * only through the confirm and cancel buttons.
	 */
	public void onTouchEventUp(MotionEvent event) {
		switch (state) {
		case STATE_NORMAL:
			onTouchEventUpNormal(event);
			break;
		case STATE_SETTING:
			onTouchEventUpOption(event);
			break;
		case STATE_LEVEL_INFO:
			onTouchEventUpLevelInfo(event);
			break;
		}
	}

	/**
	 * Resets the selection and sets icon availability at once, so the first frame is right before
	 * `tick` runs.
	 */
	protected void initStateLevelInfo() {
		state = STATE_LEVEL_INFO;
		iSelectBuy = 0;
		
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < 4; i++) {
				if (StateBattle.instance().money < priceBuy[j * 4 + i][0]) {
					btBuyIcons[j * 4 + i].setUnavailabe();
					continue;
				}
				btBuyIcons[j * 4 + i].setAvailable();
			}
		}
	}

	/**
	 * Forwards the press first, then syncs the global music flag with the button. If music is on
	 * and the button has returned to normal, music stops; if music is off and the button is
	 * pressed, music starts.
	 */
	protected void onTouchEventDownOption(MotionEvent event){
		btSettingMusic.onTouchEventDown(event);
		
		if (MainCanvas.isMusicOn && btSettingMusic.state == AGButton.STATE_NORMAL) {
			MainCanvas.isMusicOn = false;
			Log.e("refresh", MainCanvas.instance().currentState.getClass()
					.getSimpleName()
					+ " stop music");
			MainCanvas.instance().currentState.stopMusic();
		}
		else if (!MainCanvas.isMusicOn && btSettingMusic.isPressedDown()) {
			MainCanvas.isMusicOn = true;
			MainCanvas.instance().currentState.startMusic();
		}
	}
	
	protected void onTouchEventUpOption(MotionEvent event){
		btSettingMusic.onTouchEventUp(event);
	}
	
	protected void onTouchEventDownLevelInfo(MotionEvent event){
		if (btBuyIcons != null) {
			for (AGButton tmpButton : btBuyIcons)
				tmpButton.onTouchEventDown(event);
		}
		if (StateBattle.instance().iEpisode!=0)
			btBuyGold.onTouchEventDown(event);
	}

	/**
	 * Each of the three billing results returns the panel to the level-info screen. A success adds
	 * 1000 to both the story money and the battle money, then saves system data.
	 */
	protected void buyMoney(){
		GameInterface.BillingCallback billingCallback = new GameInterface.BillingCallback() {
			@Override
			public void onBillingSuccess(String eventCode) {
				Log.e("succese", "succese");
				MainCanvas.instance().storyMoney+=1000;
				StateBattle.instance().money+=1000;
				MainCanvas.instance().saveSystemData();
				state = STATE_LEVEL_INFO;
			}

			@Override
			public void onBillingFail(String eventCode) {
				state = STATE_LEVEL_INFO;
			}

			@Override
			public void onUserOperCancel(String eventCode) {
				state = STATE_LEVEL_INFO;
			}
		};
		GameInterface.doBilling(gameMIDlet.instance(), true, true, "001", billingCallback);
	}
	/**
	 * The gold button fires on release only if it was shown. Each shop icon then buys when it is
	 * released and the money covers its price.
	 */
	protected void onTouchEventUpLevelInfo(MotionEvent event){
		if (StateBattle.instance().iEpisode!=0){
			btBuyGold.onTouchEventUp(event);
			if (btBuyGold.isPressedUp()){
				buyMoney();
			}
		}
		if (btBuyIcons != null) {
			for (int i = 0; i < btBuyIcons.length; i++) {
				btBuyIcons[i].onTouchEventUp(event);
				

				// The price is checked again here, so a purchase never makes money negative.
				// Indices 0 to 2 add wood and 4 to 6 add stone; index 3 adds to both worker totals
				// and index 7 to both hero totals.
				if (StateBattle.instance().money >= priceBuy[i][0] && btBuyIcons[i].isPressedUp()) {
					StateBattle.instance().money -= priceBuy[i][0];

					switch (i) {
					case 0:
					case 1:
					case 2:// wood
						StateBattle.instance().wood += priceBuy[i][1];
						break;
					case 3:// worker
						StateBattle.instance().workerAll += priceBuy[i][1];
						StateBattle.instance().workerNow += priceBuy[i][1];
						break;
					case 4:
					case 5:
					case 6:// stone
						StateBattle.instance().stone += priceBuy[i][1];
						break;
					case 7:// hero
						StateBattle.instance().heroAll += priceBuy[i][1];
						StateBattle.instance().heroNow += priceBuy[i][1];
						break;
					}
				}
			}
		}
	}
	abstract protected void onTouchEventUpBtConfirm();

	/**
	 * A `from` of 0 sends the menu to its main state whatever the panel state is. Otherwise,
	 * confirming a warning runs the subclass action, confirming the setting screen returns to the
	 * option list, and other states ignore it.
	 */
	public void onBtConfirmPressedUp(byte from) {
		// from == 0 sends the menu to its main state, whatever the panel state.
		if (from == 0)
		{
			StateMenu.instance().state = StateMenu.STATE_MAIN;
		} else
			switch (state) {
			case SystemPanel.STATE_WARNING:
				onTouchEventUpBtConfirm();
				break;
			case SystemPanel.STATE_SETTING:
				state = STATE_NORMAL;
				break;
			}
	}

	/**
	 * Cancelling in the option list calls the subclass `exit`; in any other screen it returns to
	 * the option list. A `from` of 0 goes to the main menu instead.
	 */
	public void onBtCancelPressedUp(byte from) {
		if (from == 0)
			StateMenu.instance().state = StateMenu.STATE_MAIN;
		else
			switch (state) {
			case SystemPanel.STATE_NORMAL:
				exit();
				break;
			default:
				state = STATE_NORMAL;
				break;
			}
	}


	public void onTouchEventDown(MotionEvent event) {
		switch (state) {
		case STATE_NORMAL:
			onTouchEventDownNormal(event);
			break;
		case STATE_SETTING:
			onTouchEventDownOption(event);
			break;
		case STATE_LEVEL_INFO:
			onTouchEventDownLevelInfo(event);
			break;
		}
	}

	abstract protected void onTouchEventDownNormal(MotionEvent event);
}
