/*
 * Hosts the game as an Android activity. onCreate goes fullscreen, initializes the GameInterface
 * billing SDK, records the display size and shows an opening animation, whose completion callback
 * creates the MainCanvas. Until then mainCanvas is null, so the lifecycle and key handlers check
 * it before forwarding. Pause and resume are passed to the current state: a paused battle goes
 * through initStateSystem, and music is stopped on pause and restarted on resume. Quitting goes
 * through GameInterface.exit's confirm dialog, and confirming ends the process.
 */
package com.ralnoria.KingdomAndroid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.emagsoftware.gamebilling.api.GameInterface;
import cn.emagsoftware.gamebilling.view.OpeningAnimation;

import com.ralnoria.android.util.AGResources;

public class gameMIDlet extends Activity implements
		GameInterface.AnimationCompleteCallback {
	MainCanvas mainCanvas;
	/**
	 * Static flag set true in onPause, and false in onCreate and onResume.
	 */
	public static boolean isPause;
	private static gameMIDlet instance;
	public boolean isQuiting;


	/**
	 * Any message starts the quit dialog. msg.obj is cast to String for the log, so it must be a
	 * String or null.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("handler", "[msg]" + (String) msg.obj);
			quit();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		// //去标题，全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView, which comes at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		isPause = false;
		isQuiting = false;

		GameInterface.initializeApp(this);
		setScreenSize();
		OpeningAnimation openView = new OpeningAnimation(this, true, this);
		setContentView(openView);
	}

	public void quit() {

		GameInterface.exit(this, new GameInterface.GameExitCallback() {
			// 确认退出游戏
			@Override
			public void onConfirmExit() {
				gameMIDlet.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			// 取消退出游戏
			@Override
			public void onCancelExit() {
				// Cancelling sets the game canvas as the content view again.
				setContentView(mainCanvas);
			}
		});
	}

	// //设置屏幕大小
	public void setScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Raw display pixels, recomputed on every resume.
		CONST.CANVAS_WIDTH = dm.widthPixels;
		CONST.CANVAS_HEIGHT = dm.heightPixels;
		Log.i(this.getClass().getSimpleName(), "手机屏幕分辨率为:"
				+ CONST.CANVAS_WIDTH + " * " + CONST.CANVAS_HEIGHT);
		AGResources.instance().setScreenSize(this, dm, false,
				AGResources.TransplantScheme.TRANSPLANT_SCHEME_FOLDER);
	}

	public static gameMIDlet instance() {
		return instance;
	}

	// //退到后台时，战斗状态调用initStateSystem()，并停止音乐
	protected void onPause() {
		// Pausing a battle calls initStateSystem; music stops whatever the current state is.
		if (mainCanvas != null && mainCanvas.currentState != null) {
			if (mainCanvas.currentState instanceof StateBattle) {
				((StateBattle) mainCanvas.currentState).initStateSystem();
			}
			// //进入后台时，设置暂停标志
			isPause = true;
			mainCanvas.currentState.stopMusic();
		}
		super.onPause();
	}

	protected void onResume() {
		isPause = false;
		setScreenSize();
		if (MainCanvas.isMusicOn == true && mainCanvas != null
				&& mainCanvas.currentState != null) {
			mainCanvas.currentState.startMusic();
		}
		super.onResume();
	}

	// //退出程序
	protected void onDestroy() {
		super.onDestroy();
	}

	// //横竖屏旋转时被调用
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mainCanvas != null) {
			setContentView(mainCanvas);
		}
	}

	// //Back键事件交给当前状态处理，放在MIDlet的onKeyDown()里
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// A repeated Back press fails this test and falls through to default handling in the last
		// branch.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Log.w("gameMIDlet", "key back!");
			// mainCanvas is null until the opening animation calls back; Back meanwhile is ignored.
			if (mainCanvas != null) {
				mainCanvas.currentState.onKeyDownBack();
			}
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			// Volume keys adjust the music stream with the system volume UI, and are consumed by
			// returning true.
			AudioManager am = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			AudioManager am = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
		} else {
			if (keyCode == KeyEvent.KEYCODE_HOME && mainCanvas != null) {
				mainCanvas.currentState.onKeyDownHome();
			}
			// Home is reported to the current state but still gets default handling.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onAnimationCompleted(boolean success) {
		// The outcome of the opening animation is ignored; the canvas is created either way.
		mainCanvas = new MainCanvas(this);
		setContentView(mainCanvas);
	}

}
