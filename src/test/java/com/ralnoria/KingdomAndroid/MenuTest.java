/*
 * Drives the game through GameHost from a fresh start to the menu's button list, then checks by
 * taps and Back what the menu leads to: the story roll and level select's opening talk, the
 * warning before a new game replaces a save, the music switch, the help and about pages, a won
 * level saved and read back by the next start, and the quit dialog. Each test starts its own host,
 * and tearDown stops the game's loop thread so the next test runs alone. ChooseLevelTest also
 * calls toMenu to open level select from the menu it returns.
 */
package com.ralnoria.KingdomAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Process;

import com.ralnoria.android.engine.AGTalk;
import com.ralnoria.android.util.AGAudioManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The menu, the story roll, saves and quitting, driven by taps and Back on 480x854. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp", shadows = ScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	// Centres of the menu's buttons (x 240), and of the shared confirm and cancel buttons.
	static final int X = 240, NEW = 490, LOAD = 546, OPTION = 658, HELP = 714, ABOUT = 770,
			QUIT = 826, CONFIRM_X = 60, CANCEL_X = 420, BT_Y = 663;

	/**
	 * Not final, because the save test replaces it with a second host for the next start, and
	 * tearDown must then stop that second one.
	 */
	private GameHost host = new GameHost();

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	/** Starts the game and taps past the menu's "tap to continue" to its button list. */
	static MainCanvas toMenu(GameHost host) {
		host.start();
		// The splash gets up to ten seconds to give way to the menu; the tap at (240,300) then
		// passes the menu's "tap to continue", and the assertion fails the caller unless it lands
		// on the button list.
		assertTrue(host.waitFor("StateMenu", 10000));
		host.tap(240, 300);
		assertEquals(StateMenu.STATE_MAIN, StateMenu.instance().state);
		return host.canvas();
	}

	@Test
	public void newGameRollsTheStoryThenLevelSelectTalks() {
		toMenu(host);
		host.tap(X, NEW);
		assertTrue(host.waitFor("StateRoll", 5000));
		host.tap(430, 834); // skip
		assertTrue(host.waitFor("StateChooseLevel", 5000));
		assertEquals(31, AGTalk.instance().talkID);
		host.back(); // Back doesn't cut a talk short
		assertEquals("StateChooseLevel", host.state());
		// Taps the talk area at most 30 times and stops as soon as the list is back; the assertion
		// after it fails if 30 taps were not enough.
		for (int i = 0; i < 30 && StateChooseLevel.instance().state != StateChooseLevel.STATE_NORMAL; i++) {
			host.tap(240, 750);
		}
		assertEquals(StateChooseLevel.STATE_NORMAL, StateChooseLevel.instance().state);
		host.back();
		assertTrue(host.waitFor("StateMenu", 5000));
	}

	@Test
	public void newGameOverASaveAsksFirst() {
		MainCanvas c = toMenu(host);
		c.nextLevel = 2;
		host.tap(X, NEW);
		assertEquals(StateMenu.STATE_HAVE_DATA, StateMenu.instance().state);
		host.tap(CANCEL_X, BT_Y);
		assertEquals(StateMenu.STATE_MAIN, StateMenu.instance().state);
		host.tap(CONFIRM_X, BT_Y); // on the button list, where the warning's confirm was
		assertEquals(StateMenu.STATE_MAIN, StateMenu.instance().state);
		// The save is untouched by cancelling and by the stray tap.
		assertEquals(2, c.nextLevel);
		host.tap(X, NEW);
		host.tap(CONFIRM_X, BT_Y);
		assertTrue(host.waitFor("StateRoll", 5000));
		// Confirming clears the save before the roll starts, so nextLevel drops from 2 to 0.
		assertEquals(0, c.nextLevel);
	}

	private static boolean menuTrackPlays() {
		AGAudioManager track = StateMenu.instance().auBGM;
		return track != null && track.isPlaying();
	}

	@Test
	public void continueWithoutASaveToastsAndThePagesOpenAndClose() {
		MainCanvas c = toMenu(host);
		assertTrue(menuTrackPlays());
		// A fresh start has nextLevel 0, so continue only toasts and the menu stays.
		host.tap(X, LOAD);
		assertEquals("没有存档", ShadowToast.getTextOfLatestToast());
		assertEquals("StateMenu", host.state());
		host.tap(X, OPTION);
		host.tap(240, 427); // the music switch
		assertFalse(MainCanvas.isMusicOn);
		assertFalse(menuTrackPlays());
		host.tap(CONFIRM_X, BT_Y);
		c.nextLevel = 1; // as if a level were won: level select and back keep the music off
		host.tap(X, LOAD);
		assertTrue(host.waitFor("StateChooseLevel", 5000));
		host.back();
		assertTrue(host.waitFor("StateMenu", 5000));
		assertFalse(MainCanvas.isMusicOn);
		assertFalse(menuTrackPlays());
		// As at the start, the tap at (240,300) comes before the button list is tapped again.
		host.tap(240, 300);
		host.tap(X, OPTION);
		host.tap(240, 427);
		assertTrue(MainCanvas.isMusicOn);
		assertTrue(menuTrackPlays());
		host.tap(CONFIRM_X, BT_Y);
		assertEquals(StateMenu.STATE_MAIN, StateMenu.instance().state);
		host.tap(X, HELP);
		assertEquals(StateMenu.STATE_HELP, StateMenu.instance().state);
		host.back();
		assertEquals(StateMenu.STATE_MAIN, StateMenu.instance().state);
		host.tap(X, ABOUT);
		assertEquals(StateMenu.STATE_ABOUT, StateMenu.instance().state);
		host.tap(CANCEL_X, BT_Y);
		assertEquals(StateMenu.STATE_MAIN, StateMenu.instance().state);
	}

	@Test
	public void aWonLevelIsSavedAndLoadedByTheNextStart() throws Exception {
		MainCanvas c = toMenu(host);
		// a fresh install has no save
		assertEquals(0, c.nextLevel + c.storyMoney + c.levelsCups[0][1]);
		// The battle singleton is given episode 0, level 1, an hour derived from this level's
		// medal thresholds and a money total before each storyContinue, which records the win.
		int[] medal = c.txtSystem.getInts("e0.l1.medal");
		StateBattle b = StateBattle.instance();
		b.iEpisode = 0;
		b.iLevel = 1;
		b.hour = 12 * medal[0]; // silver
		b.money = 640;
		c.storyContinue();
		b.hour = 12 * medal[1]; // a slower bronze keeps the silver
		b.money = 900;
		c.storyContinue();
		// Stopping this host and starting a new one drops the state singletons, so the values
		// checked below come from what was saved.
		host.stop();
		host = new GameHost();
		c = toMenu(host);
		// The cup stays 2 from the first win over the slower second one, while money is the second
		// win's 900 and nextLevel has moved to 2.
		assertEquals(2, c.levelsCups[0][1]);
		assertEquals(900, c.storyMoney);
		assertEquals(2, c.nextLevel);
		host.tap(X, LOAD);
		assertTrue(host.waitFor("StateChooseLevel", 5000));
		// With a save, continue opens level select straight on its list, without the talk a new
		// game gets.
		assertEquals(StateChooseLevel.STATE_NORMAL, StateChooseLevel.instance().state);
	}

	@Test
	public void quitAsksCancelGivesTheGameBackConfirmEndsIt() {
		toMenu(host);
		host.tap(X, QUIT);
		// Cancelling the dialog leaves the canvas as the content view and the activity running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertSame(host.canvas(), shadowOf(host.activity).getContentView());
		assertFalse(host.activity.isFinishing());
		host.back(); // Back on the button list asks too
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		// Confirming both finishes the activity and kills the process.
		assertTrue(host.activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
