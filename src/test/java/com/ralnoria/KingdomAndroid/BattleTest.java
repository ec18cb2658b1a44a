package com.ralnoria.KingdomAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralnoria.android.engine.AGTalk;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.Point;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * Battles, reached as a player would (or as level select starts them) and driven by taps, Back
 * and the app going to the background, on 480x854.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp", shadows = ScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {
	/**
	 * These are the values of b.state used below. The win (7), the pause panel (10) and the task
	 * screens (14) are compared as plain numbers.
	 */
	static final int BATTLE = 1, BUILDING = 2, DETAIL = 3, TALK_INCOME = 4, TALK = 5;

	/**
	 * Each test gets its own host, and tearDown stops whichever host is current, even one made
	 * partway through a test.
	 */
	private GameHost host = new GameHost();
	private MainCanvas c;
	private StateBattle b;

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	static Object get(Object o, String name) {
		// Walking up the superclasses finds private fields declared in a parent. A field in the
		// class itself wins over one of the same name higher up.
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (ReflectiveOperationException e) {
			}
		}
		// An unknown name fails at once instead of yielding null.
		throw new IllegalArgumentException(name);
	}

	private void until(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		// This polls every 40 ms. The assert below checks once more, so a timeout fails the test.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			host.waitMs(40);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Menu, continue, level select down to episode 0's level, then its briefing. */
	private void briefing(int level) {
		c = MenuTest.toMenu(host);
		// Setting the next level and a cup for each earlier level makes level select offer the
		// wanted level.
		c.nextLevel = level + 1;
		for (int i = 0; i < level; i++) {
			c.levelsCups[0][i] = 1;
		}
		host.tap(MenuTest.X, MenuTest.LOAD);
		assertTrue(host.waitFor("StateChooseLevel", 5000));
		for (int i = 0; i < level; i++) {
			// Each DOWN tap moves the list on by one level.
			host.tap(ChooseLevelTest.DOWN[0], ChooseLevelTest.DOWN[1]);
		}
		host.tap(ChooseLevelTest.LEVEL[0], ChooseLevelTest.LEVEL[1]);
		// The briefing is up once StateManager's state is 2.
		until(() -> (Integer) get(StateManager.instance(), "state") == 2, 10000);
		b = StateBattle.instance();
	}

	/** Rows 200 to 499 of the screen, taken between two frames. */
	private int[] rows() {
		ScreenSurfaceView.Holder holder = (ScreenSurfaceView.Holder) c.getHolder();
		int[] px = new int[CONST.CANVAS_WIDTH * 300];
		// Copying under the holder's lock keeps a frame from being drawn into the screen during
		// the copy.
		synchronized (holder) {
			holder.screen.getPixels(px, 0, CONST.CANVAS_WIDTH, 0, 200, CONST.CANVAS_WIDTH, 300);
		}
		return px;
	}

	@Test
	public void aBriefingTallerThanItsViewRollsUp() {
		c = MenuTest.toMenu(host);
		// This becomes the briefing text of episode 0 level 1, with '$' between the lines, before
		// the state starts.
		StringBuilder txt = new StringBuilder("1");
		for (int i = 2; i <= 60; i++) {
			txt.append('$').append(i); // sixty lines
		}
		((Hashtable<Object, Object>) get(c.txtSystem, "map")).put("e0.l1.txt", txt.toString());
		// true, episode 0, level 1, matching the key "e0.l1.txt".
		Vector<Object> para = new Vector<Object>();
		para.add(true);
		para.add(0);
		para.add(1);
		c.nextState(StateBattle.instance(), para);
		until(() -> (Integer) get(StateManager.instance(), "state") == 2, 10000);
		int[] text = rows();
		// At 200 ms a pixel, one second rolls the text five pixels, so the rows must differ.
		host.waitMs(1000); // a pixel each 200 ms
		assertFalse(Arrays.equals(text, rows()));
	}

	/** Taps the briefing away and waits for the start animation to end. */
	private void start() {
		host.tap(240, 427);
		// The battle's state leaves 0 once the start animation has ended.
		until(() -> "StateBattle".equals(host.state()) && b.state != 0, 10000);
	}

	/** Opens the income panel's talk, taps it through, and waits for the battle again. */
	private void talk(int id) {
		until(() -> b.state == TALK_INCOME, 15000);
		assertEquals(id, get(b, "talkID"));
		// The panel is tapped only after it has slid to the middle; otherwise the tap could miss
		// it.
		until(() -> (Integer) get(b, "talkIncomeX") == CONST.CANVAS_WIDTH / 2, 5000);
		host.tap(240, 427);
		assertEquals(TALK, b.state);
		assertEquals(id, AGTalk.instance().talkID);
		// At most 40 taps, so a talk that never ends fails in the wait below instead of looping.
		for (int i = 0; i < 40 && b.state == TALK; i++) {
			host.tap(240, 750);
		}
		until(() -> b.state == BATTLE, 5000);
	}

	private void tap(AGButton bt) {
		host.tap(bt.leftX + bt.width / 2, bt.topY + bt.height / 2);
	}

	/** Taps the base on tile (i, j). */
	private void tapTile(int i, int j) {
		Point p = b.map.getMapXYCenterFromTileIJ(i, j);
		// Screen position is the map's screen origin plus the tile's map position, less the
		// camera.
		host.tap(b.mapScreenX + p.x - b.map.cameraX + 48, b.mapScreenY + p.y - b.map.cameraY);
	}

	/** Taps icons of the build or detail row once they have spread out. */
	private void icon(String row, int... ij) {
		// Tapping while the icons still spread out would hit the wrong places.
		until(() -> (Integer) get(b, "buildingIconDistanceX") == (Integer) get(b,
				"BUILDING_ICON_DISTANCE_X"), 3000);
		Object bt = get(b, row);
		for (int k : ij) {
			// Each index goes one array deeper, so (0, 0) is btBuildingIcons[0][0].
			bt = ((Object[]) bt)[k];
		}
		tap((AGButton) bt);
	}

	/** Builds a building of the category and index on the base of tile (i, j). */
	private Defender build(int i, int j, int category, int index) {
		tapTile(i, j); // the first tap on another base moves the cursor there
		// Still in BATTLE means the first tap only moved the cursor.
		if (b.state == BATTLE) {
			tapTile(i, j);
		}
		assertEquals(BUILDING, b.state);
		icon("btBuildingCategory", category);
		icon("btBuildingIcons", category, index);
		return b.getCursorTower(i, j);
	}

	private boolean logged(String key) {
		String text = c.txtSystem.getString(key);
		for (char[] line : (Vector<char[]>) get(b.log, "logs")) {
			// Only messages still in the band count, so one already dropped by tick is not found.
			if (text.equals(new String(line))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void briefingThenBuildUpgradeRepairSellAndARefusedBuild() {
		briefing(1);
		assertEquals(c.txtSystem.getString("e0.l1.txt"), get(StateManager.instance(), "storyTxt"));
		assertEquals(2, b.vectorQuests.size());
		start();
		talk(4);
		int wood = b.wood, stone = b.stone, workers = b.workerNow;
		// price[level] holds wood, stone and workers at 0, 1 and 2, as the asserts below read it.
		int[][] price = c.defenderType[0][0].price; // a wooden house
		Defender d = build(6, 26, 0, 0);
		assertEquals(BATTLE, b.state);
		assertEquals(wood - price[0][0], b.wood);
		assertEquals(workers - price[0][2], b.workerNow);
		d.buildingStart -= Defender.BUILDING_TIME; // instead of waiting 6 s
		until(() -> d.state == MySprite.STATE_READY, 3000);
		assertEquals(workers, b.workerNow); // the builder is back

		tapTile(6, 26);
		assertEquals(DETAIL, b.state);
		icon("btBuildingIcons", 0, 0); // upgrade
		assertEquals(1, d.level);
		assertEquals(MySprite.STATE_UPDATING, d.state);
		assertEquals(wood - price[0][0] - price[1][0], b.wood);
		assertEquals(stone - price[1][1], b.stone);
		until(() -> d.state == MySprite.STATE_READY, 8000);

		d.life = d.lifeAll / 2; // as if attackers had hit it
		tapTile(6, 26);
		int money = b.money, repair = (Integer) get(b, "targetDefenderRepairPrice");
		// For example, with paras[1][2] of 200 and half the life gone, the repair costs 200 / 5 /
		// 2 = 20.
		assertEquals(d.myType.paras[1][2] / 5 / 2, repair);
		icon("btRepair");
		assertEquals(money - repair, b.money);
		assertEquals(d.lifeAll, d.life);

		tapTile(6, 26);
		money = b.money;
		icon("btSell");
		// Selling pays back paras[1][2].
		assertEquals(money + d.myType.paras[1][2], b.money);
		assertEquals(0, b.vectorDefenders.size());

		b.wood = 5; // as if spent on other buildings
		build(6, 26, 0, 0);
		assertTrue(logged("log.noWood"));
		// A refused build keeps the build row open and adds no building.
		assertEquals(BUILDING, b.state);
		assertEquals(0, b.vectorDefenders.size());
	}

	@Test
	public void aTowerBeatsTheWavesThenTheWinIsSavedAndLoaded() throws Exception {
		briefing(0);
		start();
		talk(1); // the tutorial's talk; then time stands until the marked base is built on
		assertTrue(b.isPauseMachine);
		// Both clocks move together, so battle time (currentTime less currentPauseMachineTime)
		// does not jump.
		b.currentPauseMachineTime += 60000; // as if the player took a minute over it
		b.currentTime += 60000;
		Defender d = build(5, 22, 3, 0); // barracks
		d.buildingStart -= Defender.BUILDING_TIME; // instead of waiting 6 s
		talk(2);
		assertFalse(b.isPauseMachine);
		int hour = b.hour;
		for (int i = 1; i <= 2; i++) { // an hour is 500 ms of battle time, pause or no pause
			b.currentTime += 500;
			int next = hour + i;
			// next is copied per pass because the lambda needs an effectively final value.
			until(() -> b.hour >= next, 2000);
		}
		b.currentTime += 7000; // the first wave comes now instead of in 7 s
		int money0 = b.money;
		until(() -> d.spriteTarget != null, 20000);
		until(() -> b.enemyDead == 2, 30000); // its two thieves,
		assertEquals(d.lifeAll, d.life); // shot before they could run into the barracks
		assertTrue(b.money > money0);
		b.currentTime += 15000; // the second wave
		until(() -> b.state == 7, 30000); // won: the win waits for a tap
		// the clock still catches up with the skipped time an hour a frame, midnight's pay included
		until(() -> b.currentTime - b.currentPauseMachineTime - (Long) get(b, "thisHourStartTime") < 500, 5000);
		// The cup is taken from the hour the battle ended on, before the tap leaves the battle.
		int cup = c.getCupOfLevel(0, 0, b.hour), money = b.money;
		assertTrue(cup > 0);
		host.tap(240, 427);
		assertTrue(host.waitFor("StateChooseLevel", 5000));
		assertEquals(3, AGTalk.instance().talkID);
		// A fresh host can only see this win through what was saved.
		host.stop();
		host = new GameHost();
		c = MenuTest.toMenu(host);
		assertEquals(cup, c.levelsCups[0][0]);
		assertEquals(money, c.storyMoney);
		// Winning level 0 opens level 1.
		assertEquals(1, c.nextLevel);
	}

	private Object panel(String field) {
		return get(SystemPanelBattle.instance(), field);
	}

	/** Opens the pause panel by Back and waits for it to slide in. */
	private void pause() {
		host.back();
		assertEquals(10, b.state);
		// The pause panel is in place once its x has reached xTarget.
		until(() -> panel("x").equals(panel("xTarget")), 3000);
	}

	@Test
	public void aTutorialStepThePausePanelShopMidnightIncomeAndTheWinOffersTheFullGame() {
		briefing(2);
		start();
		talk(5);
		Defender lumber = build(5, 22, 2, 2);
		lumber.buildingStart -= Defender.BUILDING_TIME; // instead of waiting 6 s
		pause();
		tap(((AGButton[]) panel("btSystem"))[0]);
		assertEquals(5, panel("state")); // level info
		int money = b.money, wood = b.wood;
		int[][] trade = (int[][]) panel("priceBuy");
		tap(((AGButton[]) panel("btBuyIcons"))[0]); // wood
		tap(((AGButton[]) panel("btBuyIcons"))[3]); // a worker
		// trade[k][0] is the price in money and trade[k][1] the amount bought.
		assertEquals(money - trade[0][0] - trade[3][0], b.money);
		assertEquals(wood + trade[0][1], b.wood);
		assertEquals(2, b.workerAll);
		tap(c.btCancel);
		assertEquals(0, panel("state"));
		tap(c.btCancel);
		talk(6); // step 1 of the tutorial: two workers
		assertEquals(1, ((int[][]) get(b, "buildingsAvailable"))[2][3]); // the quarry opens
		build(3, 18, 2, 3).buildingStart -= Defender.BUILDING_TIME;
		// Index 1 is the quarry, as the lumber mill was built first.
		until(() -> b.vectorDefenders.get(1).state == MySprite.STATE_READY, 3000);
		pause();
		int day = b.hour / 12, w = b.wood, st = b.stone;
		// Indices 8 and 9 hold a day's wood and stone, as the waits below check.
		int dw = b.parasOfAllBuildings[8], ds = b.parasOfAllBuildings[9];
		assertTrue(dw > 0 && ds > 0);
		tap(c.btCancel);
		// The pause panel is closed, so the clock runs on to midnight.
		until(() -> b.stone == st + ds, 15000); // a day's stone from the quarry at midnight,
		assertEquals(w + dw, b.wood); // and wood from the lumber mill
		assertEquals(day + 1, b.hour / 12);

		b.workerAll = 3; // as if the shop had sold a third one: the level's quest; then its waves
		for (int i = 0; i < 3 && b.state == BATTLE; i++) {
			// The loop stops as soon as the state leaves BATTLE, e.g. on the win.
			b.currentTime += 14000; // the next wave comes now instead of in 14 s
			host.waitMs(1000);
		}
		until(() -> b.state == 7, 40000); // won: the win waits for a tap
		host.tap(240, 427);
		assertTrue(host.waitFor("StateChooseLevel", 5000));
		assertEquals(32, AGTalk.instance().talkID); // the tutorial's end, then the full game
		ChooseLevelTest.talkThrough(host); // unpaid: back to the list
		assertEquals("doBilling 000", ChooseLevelTest.lastBilling());
	}

	@Test
	public void aSideTaskOfEpisode0Level5() {
		briefing(5);
		start();
		talk(29);
		assertEquals(500, b.money); // talk 29 tops money up to 500
		pause();
		tap(((AGButton[]) panel("btSystem"))[0]);
		tap(((AGButton[]) panel("btBuyIcons"))[7]); // a hero for 500
		assertEquals(1, b.heroAll);
		tap(c.btCancel);
		tap(c.btCancel);
		talk(15); // step 1: a hero brings the king's task
		Task t = b.vectorTasks.get(0);
		tap(Task.btIcon);
		assertEquals(14, b.state);
		// The task takes the hero, so heroNow drops to 0.
		tap(c.btConfirm); // start it: it takes the hero
		assertTrue(t.isStarted);
		assertEquals(0, b.heroNow);
		talk(16);
		// Moving the start hour back ends the task on the next check.
		t.startHour -= Task.TIME; // instead of waiting Task.TIME hours
		until(() -> b.state == 14, 5000); // its report
		assertEquals(1, get(b, "stateTask"));
		assertTrue(t.isSuccess);
		assertEquals(t.reward[0], b.money);
		assertEquals(1, b.heroNow);
		assertEquals(1, b.taskFinished);
		pause(); // leaving the report by Back and cancel applies nothing more
		tap(c.btCancel);
		until(() -> b.state == 14, 5000); // the report again
		assertEquals(t.reward[0], b.money);
		assertEquals(1, b.heroAll);
		assertEquals(1, b.heroNow);
		assertEquals(1, b.taskFinished);
		tap(c.btConfirm);
		assertEquals(0, b.vectorTasks.size());
		assertEquals(BATTLE, b.state);
	}

	/** Episode 1 level 0, as level select starts it, up to the battle after its first talk. */
	private void episode1Battle() {
		c = MenuTest.toMenu(host);
		b = StateBattle.instance();
		Vector<Object> para = new Vector<Object>();
		para.add(true);
		para.add(1);
		para.add(0);
		c.nextState(b, para);
		until(() -> (Integer) get(StateManager.instance(), "state") == 2, 10000);
		start();
		talk(22);
	}

	private int roadPixel(Point p) {
		return host.pixel(b.mapScreenX + p.x - b.map.cameraX, b.mapScreenY + p.y - b.map.cameraY);
	}

	@Test
	public void aDragScrollsAnEpisode1MapUpToItsEdges() {
		episode1Battle();
		AGMap m = b.map;
		int x = m.cameraX + 32, y = m.cameraY + 16;
		m.moveCameraTo(x, y); // a caller pans the camera
		// The drag below is made only after the pan has settled.
		until(() -> m.cameraX == x && m.cameraY == y && !m.camera_Moving, 5000);
		Point road = m.getMapXYCenterFromTileIJ(14, 60); // a tile of the east-west road
		int ground = roadPixel(road);
		host.drag(400, 700, 100, 300); // the finger pulls the map up and left
		// The camera stops at the map size less the view, not beyond.
		until(() -> m.cameraX == m.mapPixelWidth - m.cameraW, 5000);
		until(() -> m.cameraY == m.mapPixelHeight - m.cameraH, 5000);
		host.waitMs(100);
		// The same map point shows the same colour after the scroll.
		assertEquals(ground, roadPixel(road)); // the ground moved with the camera
		host.drag(100, 300, 400, 700); // and back, to the top left corner
		until(() -> m.cameraX == 0 && m.cameraY == 0, 5000);
	}

	@Test
	public void anAttackerGoesForTheNearestTowerAndAChainHopsFromAttackerToAttacker() {
		episode1Battle();
		pause(); // nothing moves meanwhile
		Defender w = b.buildATower(c.defenderType[3][3], 10, 60, true, true, 0); // a wizard tower
		b.buildATower(c.defenderType[0][0], 14, 60, true, true, 0); // and a house further off
		Attacker[] a = new Attacker[3];
		for (int k = 0; k < a.length; k++) { // in a row, 60 px apart, from the tower on
			// The attackers stand in a row along x from the tower, 60 px apart.
			a[k] = new Attacker(k, 0, c.attackerType[0], 0, w.unitMove.x + 60 * k, w.unitMove.y);
			a[k].life = 1000;
			b.vectorAttackers.add(a[k]);
		}
		// The nearest tower is the wizard tower, so the first attacker goes for it.
		assertEquals(w, a[0].spriteTarget);
		w.spriteTarget = a[0];
		w.unitDamage.attackDamage();
		for (Attacker t : a) {
			assertTrue(t.life < 1000); // the chain reached each of them
		}
		int life1 = a[1].life, life2 = a[2].life;
		a[1].unitMove.x += 1000; // the other two run off: the next shot hits the first only
		a[2].unitMove.x += 1000;
		w.unitDamage.attackDamage();
		assertEquals(life1, a[1].life);
		assertEquals(life2, a[2].life);
	}

	@Test
	public void thePausePanelOfAnEpisode1Battle() {
		episode1Battle();
		// Going to the background opens the pause panel.
		host.controller.pause(); // the app goes to the background
		assertEquals(10, b.state);
		host.controller.resume();
		until(() -> panel("x").equals(panel("xTarget")), 3000);
		tap(((AGButton[]) panel("btSystem"))[0]);
		int money = b.money;
		tap((AGButton) panel("btBuyGold")); // 1000 gold, unpaid
		assertEquals("doBilling 001", ChooseLevelTest.lastBilling());
		assertEquals(5, panel("state"));
		// An unpaid purchase leaves the money as it was.
		assertEquals(money, b.money);
		tap(c.btCancel);
		tap(c.btCancel);
		assertEquals(BATTLE, b.state);
		tap(c.btSystem);
		until(() -> panel("x").equals(panel("xTarget")), 3000);
		tap(((AGButton[]) panel("btSystem"))[1]); // restart
		tap(c.btConfirm);
		until(() -> (Integer) get(StateManager.instance(), "state") == 2, 10000);
		start();
		talk(22); // from its start again
		pause();
		tap(((AGButton[]) panel("btSystem"))[4]); // quit
		tap(c.btConfirm);
		assertTrue(host.waitFor("StateChooseLevel", 5000));
	}

	@Test
	public void aLeafShowsTheFrameOfItsType() throws Exception {
		host.start();
		weather_Res.init(weather_Res.TYPE_LEAF, null, 1, true, false, 0, 0, 0, 0, 0, 0, 100, 100);
		Field f = weather_Res.class.getDeclaredField("particle_Para");
		f.setAccessible(true);
		int[] leaf = ((int[][]) f.get(null))[0];
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(screen), new Paint());
		int[] centre = { 0xffff9614, 0xffee8010, 0xffdd6a0c, 0xffcc5408, 0xffbb3e04 }; // leaf.png's
		for (int type = 1; type <= 5; type++) {
			// Each type is painted on the same bitmap in turn, so each check reads the frame just
			// painted.
			leaf[0] = type;
			leaf[1] = leaf[2] = 10;
			weather_Res.paint(g);
			assertEquals(centre[type - 1], screen.getPixel(13, 13));
		}
		weather_Res.clear();
	}
}
