// Stand-in for the China Mobile game-billing SDK opening animation view; not the real SDK.
package cn.emagsoftware.gamebilling.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import cn.emagsoftware.gamebilling.api.GameInterface;

/**
 * A plain black view that calls onAnimationCompleted(true) once, just after it is shown.
 */
public class OpeningAnimation extends View {
	public static boolean sIsMusicOn = true;

	private GameInterface.AnimationCompleteCallback callback;
	private boolean isCompleted;

	public OpeningAnimation(Context context, boolean flag,
			GameInterface.AnimationCompleteCallback callback) {
		super(context);
		this.callback = callback;
		setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posted, so the callback may replace the content view outside the attach pass.
		post(new Runnable() {
			public void run() {
				if (!isCompleted) {
					isCompleted = true;
					callback.onAnimationCompleted(true);
				}
			}
		});
	}
}
