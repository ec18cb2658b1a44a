/*
 * Checks start-up: a full start shows the splash state first and reaches the menu within ten
 * seconds, and a Back key pressed while the activity is resumed but not yet visible neither
 * finishes it nor keeps the canvas from appearing once it is shown.
 */
package com.ralnoria.KingdomAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp", shadows = ScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	private final GameHost host = new GameHost();

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void openingAndSplashLeadToTheMenu() {
		host.start();
		assertEquals("StateSplash", host.state());
		assertTrue(host.waitFor("StateMenu", 10000));
	}

	@Test
	public void backDuringTheOpeningIsIgnored() {
		// resumed but not yet shown: the opening hasn't called back
		host.controller = Robolectric.buildActivity(gameMIDlet.class).create().start().resume();
		host.activity = host.controller.get();
		host.back();
		assertFalse(host.activity.isFinishing());
		// Making it visible afterwards lets start-up go on, and the canvas exists once the looper
		// is idled.
		host.controller.visible();
		host.idle();
		assertNotNull(host.canvas());
	}
}
