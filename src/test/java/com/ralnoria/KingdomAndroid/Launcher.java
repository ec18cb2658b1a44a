package com.ralnoria.KingdomAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the game in its host and replays the player's input from -Dinput, e.g.
 * "tap:240,700 wait:2000 back". After each step it writes the screen to target/screens and
 * prints the current state. Not a test: it asserts nothing and is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp", shadows = ScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void run() throws Exception {
		String input = System.getProperty("input", "").trim();
		// An unexpanded "${...}" placeholder counts as no input, so a bare run just waits 6 s.
		if (input.isEmpty() || input.startsWith("${")) {
			input = "wait:6000";
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		GameHost host = new GameHost().start();
		host.waitMs(500);
		int step = 0;
		show(host, dir, step++, "start");
		// Steps are split on whitespace. An unknown word does nothing, but still gets a step
		// number and a screenshot.
		for (String s : input.split("\\s+")) {
			if (s.startsWith("tap:")) {
				// "tap:x,y" needs both numbers; a malformed step throws and ends the run.
				String[] xy = s.substring(4).split(",");
				host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				host.waitMs(300);
			} else if (s.startsWith("wait:")) {
				host.waitMs(Long.parseLong(s.substring(5)));
			} else if (s.equals("back")) {
				host.back();
				host.waitMs(300);
			}
			show(host, dir, step++, s);
		}
		host.stop();
	}

	private void show(GameHost host, File dir, int step, String what) throws Exception {
		// Two digits keep the files in order up to step 99.
		File png = new File(dir, String.format("%02d.png", step));
		host.screenshot(png.getPath());
		System.out.println("[" + step + "] " + what + " -> " + host.state() + "  " + png);
	}
}
