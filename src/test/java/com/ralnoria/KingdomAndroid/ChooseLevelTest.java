package com.ralnoria.KingdomAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.emagsoftware.gamebilling.api.GameInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

/** Level select, opened through "continue", driven by taps on 480x854. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp", shadows = ScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseLevelTest {
	// Centres of its buttons: left, right, up, down, the selected level, back, buy; confirm.
	static final int[] LEFT = { 26, 98 }, RIGHT = { 454, 98 }, UP = { 240, 206 },
			DOWN = { 240, 560 }, LEVEL = { 240, 379 }, BACK = { 430, 829 }, BUY = { 60, 829 },
			CONFIRM = { 60, 663 };

	private final GameHost host = new GameHost();

	@After
	public void tearDown() throws Exception {
		host.stop();
		// The activation flags outlive the test, so each is reset here; otherwise the next test
		// would start with the purchase already owned.
		GameInterface.setActivateFlag("000", false);
		GameInterface.setActivateFlag("002", false);
	}

	/** Opens level select on a save with a cup on each given (episode, level) pair. */
	private MainCanvas open(int... cups) {
		MainCanvas c = MenuTest.toMenu(host);
		// With nextLevel 0, "continue" only toasts and stays on the menu (see MenuTest), so any
		// nonzero value stands for a save here.
		c.nextLevel = 1;
		// Cups come as flat (episode, level) pairs, so open(0, 0, 0, 1) marks levels 0 and 1 of
		// episode 0. An odd count reads past the end of the array.
		for (int i = 0; i < cups.length; i += 2) {
			c.levelsCups[cups[i]][cups[i + 1]] = 1;
		}
		host.tap(MenuTest.X, MenuTest.LOAD);
		assertTrue(host.waitFor("StateChooseLevel", 5000));
		return c;
	}

	private void tap(int[] xy) {
		host.tap(xy[0], xy[1]);
	}

	/**
	 * getDeclaredField looks only at the object's own class, so a field declared in a superclass
	 * throws NoSuchFieldException.
	 */
	private static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Turns a page and waits until it has slid into place. */
	private void turn(int[] arrow, int episode) throws Exception {
		tap(arrow);
		// The choice changes on the tap itself; only the slide takes frames.
		assertEquals(episode, get(StateChooseLevel.instance(), "iChoiseEpisode"));
		// The slide is done when frameX reaches -CANVAS_WIDTH * episode. The loop waits at most
		// 100 x 50 ms, and the assert below fails a slide that never lands.
		for (int i = 0; i < 100 && (Integer) get(StateChooseLevel.instance(), "frameX")
				!= -CONST.CANVAS_WIDTH * episode; i++) {
			host.waitMs(50);
		}
		assertEquals(-CONST.CANVAS_WIDTH * episode, get(StateChooseLevel.instance(), "frameX"));
	}

	private int level() throws Exception {
		return (Integer) get(StateChooseLevel.instance(), "iChoiseLevel");
	}

	@Test
	public void browseEpisodesAndLevelsThenBackToTheMenu() throws Exception {
		open(0, 0, 0, 1);
		// With cups on levels 0 and 1, two taps reach level 2, the first level without a cup. The
		// third tap goes no further.
		tap(DOWN);
		tap(DOWN);
		assertEquals(2, level());
		tap(DOWN); // level 2 has no cup
		assertEquals(2, level());
		tap(UP);
		assertEquals(1, level());
		turn(RIGHT, 1);
		assertEquals(0, level()); // episode 1 has no cup: its first level
		turn(LEFT, 0);
		// A second left at episode 0 stays on episode 0.
		turn(LEFT, 0);
		tap(BACK);
		assertTrue(host.waitFor("StateMenu", 5000));
	}

	@Test
	public void gatesWarnOrAskToBuyAndAPaidKingdomOpens() throws Exception {
		MainCanvas c = open();
		StateChooseLevel s = StateChooseLevel.instance();
		turn(RIGHT, 1);
		tap(LEVEL);
		assertEquals("请先完成教程关！", get(s, "warning"));
		tap(CONFIRM);
		assertEquals(StateChooseLevel.STATE_NORMAL, s.state);
		// This cup is what lets the next tap on this page pass the first gate.
		c.levelsCups[0][6] = 1;
		tap(LEVEL); // the east kingdom asks for the full game; unpaid, back to the list
		assertEquals("doBilling 000", lastBilling());
		tap(BUY);
		assertEquals("doBilling 000", lastBilling());
		turn(RIGHT, 2);
		tap(LEVEL);
		assertEquals("请先完成东部王国关卡！", get(s, "warning"));
		tap(CONFIRM);
		c.levelsCups[1][14] = 1;
		tap(LEVEL); // the west kingdom, unpaid
		assertEquals("doBilling 002", lastBilling());
		assertEquals(StateChooseLevel.STATE_NORMAL, s.state);
		assertEquals("StateChooseLevel", host.state());
		GameInterface.setActivateFlag("002", true);
		tap(LEVEL);
		assertEquals("StateManager", host.state()); // the briefing of episode 2 level 0
		assertEquals(2, get(StateManager.instance(), "iEpisode"));
	}

	@Test
	public void theBuyButtonGoesOnceBothPurchasesThatItOffersAreOwned() throws Exception {
		open();
		// The button is read before either flag is set, so it serves as the reference for the
		// drawn button.
		int button = host.pixel(BUY[0], BUY[1]);
		GameInterface.setActivateFlag("000", true);
		host.waitMs(200);
		assertEquals(button, host.pixel(BUY[0], BUY[1])); // "002" is still to buy
		GameInterface.setActivateFlag("002", true);
		host.waitMs(200);
		// The button changes only once both flags are set.
		assertNotEquals(button, host.pixel(BUY[0], BUY[1]));
	}

	@Test
	public void theTutorialsEndTalkWithTheFullGameOwnedToastsAndReturnsToTheList() throws Exception {
		MainCanvas c = MenuTest.toMenu(host);
		GameInterface.setActivateFlag("000", true);
		// as the win of episode 0 level 2 opens it
		c.nextState(StateChooseLevel.instance(), new Vector<Object>(List.of(32, 0, 2, 0)));
		assertTrue(host.waitFor("StateChooseLevel", 5000));
		talkThrough(host);
		assertEquals("验证成功，您的正版验证已购买", ShadowToast.getTextOfLatestToast());
		tap(UP); // the list takes taps again
		assertEquals(2, level());
	}

	/** Taps level select's talk through until the list is back. */
	static void talkThrough(GameHost host) {
		StateChooseLevel s = StateChooseLevel.instance();
		// At most 40 taps, so a talk that never ends fails the assert below instead of hanging the
		// test.
		for (int i = 0; i < 40 && s.state != StateChooseLevel.STATE_NORMAL; i++) {
			host.tap(240, 750);
		}
		assertEquals(StateChooseLevel.STATE_NORMAL, s.state);
	}

	static String lastBilling() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameInterface");
		// Takes the newest line for the tag and clears the log, so the next call can't see an old
		// billing. If nothing was logged since, get(-1) throws.
		String msg = logs.get(logs.size() - 1).msg;
		ShadowLog.clear();
		return msg;
	}
}
