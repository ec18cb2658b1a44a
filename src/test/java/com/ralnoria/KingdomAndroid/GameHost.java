package com.ralnoria.KingdomAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ralnoria.android.engine.AGTalk;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Does the host's part for the game, and nothing more: starts gameMIDlet, gives MainCanvas its
 * screen and its tracks, and hands it the player's taps, waits and Back key.
 */
public class GameHost {
	public ActivityController<gameMIDlet> controller;
	public gameMIDlet activity;

	/** Starts the activity and the canvas's own loop thread, as in a new process. */
	public GameHost start() {
		// Singletons are dropped before the activity is built; otherwise it would reuse the states
		// of the previous test.
		newProcess();
		// A phone plays the game's tracks; here each gets media info of a minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(gameMIDlet.class).setup();
		activity = controller.get();
		// Runs the work that setup posted before the holder is used.
		idle();
		SurfaceHolder holder = canvas().getHolder();
		// Robolectric creates no real surface, so the callbacks are called here by hand.
		for (SurfaceHolder.Callback c : ((ScreenSurfaceView.Holder) holder).getCallbacks()) {
			c.surfaceCreated(holder);
		}
		return this;
	}

	/**
	 * The game keeps its states in singletons, which a new process starts without; one JVM runs
	 * every test, so they are dropped here.
	 */
	private static void newProcess() {
		Class<?>[] singletons = { StateSplash.class, StateMenu.class, StateRoll.class,
				StateChooseLevel.class, StateManager.class, StateBattle.class,
				SystemPanelBasement.class, SystemPanelBattle.class, AGTalk.class };
		try {
			for (Class<?> c : singletons) {
				// Every listed class needs a static field named "instance"; a missing one fails
				// every test with a RuntimeException.
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public MainCanvas canvas() {
		return activity.mainCanvas;
	}

	public String state() {
		return canvas().currentState.getClass().getSimpleName();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the game run for ms milliseconds, serving the main looper meanwhile. */
	public void waitMs(long ms) {
		// Timed on the wall clock, because the game's loop runs in real time.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			// The looper's clock is Robolectric's own; the game's loop runs on the real one.
			SystemClock.sleep(20);
			try {
				// Gives the loop thread real time to run. An interrupt ends the wait early.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		idle();
	}

	/** Waits until the current state is the named one, at most ms milliseconds. */
	public boolean waitFor(String stateName, long ms) {
		long end = System.currentTimeMillis() + ms;
		// The state is checked before any wait, so a state already current returns at once, even
		// with ms 0.
		while (!stateName.equals(state()) && System.currentTimeMillis() < end) {
			waitMs(50);
		}
		return stateName.equals(state());
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The 100 ms gaps let the game's loop run frames between the down and the up.
		waitMs(100);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(100);
	}

	/** Drags a finger from x1,y1 to x2,y2 in ten moves. */
	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			waitMs(50);
			// The points are evenly spaced: from 0 to 100, the moves land at 10, 20, ... 100, so
			// the last move lands on the end point.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(100);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		canvas().dispatchTouchEvent(e);
		// The event is recycled right after dispatch, so nothing may keep it.
		e.recycle();
		idle();
	}

	public void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The colour of the screen's pixel at x,y, taken between two frames. */
	public int pixel(int x, int y) {
		ScreenSurfaceView.Holder holder = (ScreenSurfaceView.Holder) canvas().getHolder();
		synchronized (holder) {
			return holder.screen.getPixel(x, y);
		}
	}

	/** Writes the screen as a PNG, taken between two frames. */
	public void screenshot(String file) throws Exception {
		ScreenSurfaceView.Holder holder = (ScreenSurfaceView.Holder) canvas().getHolder();
		try (FileOutputStream out = new FileOutputStream(file)) {
			synchronized (holder) {
				holder.screen.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** Ends the game's loop thread, so that the next test starts alone. */
	public void stop() throws Exception {
		Field running = MainCanvas.class.getDeclaredField("isRunning");
		running.setAccessible(true);
		// Clearing isRunning lets the loop end. The join waits at most 2 s and does not fail if
		// the thread is still alive.
		running.setBoolean(canvas(), false);
		Field th = MainCanvas.class.getDeclaredField("th");
		th.setAccessible(true);
		((Thread) th.get(canvas())).join(2000);
	}
}
