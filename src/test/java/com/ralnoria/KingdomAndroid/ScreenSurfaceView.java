package com.ralnoria.KingdomAndroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's screen: every SurfaceView gets a holder whose lockCanvas returns one and the same
 * Canvas over one Bitmap, so the game's own loop thread draws into that Bitmap.
 */
@Implements(SurfaceView.class)
public class ScreenSurfaceView extends ShadowSurfaceView {
	/**
	 * One holder per shadowed view, so the game's loop and GameHost see the same bitmap.
	 */
	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Sized by the game's own canvas constants, so pixel coordinates are game coordinates.
		 */
		public final Bitmap screen = Bitmap.createBitmap(CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT,
				Bitmap.Config.ARGB_8888);
		private final Canvas canvas = new Canvas(screen);

		@Override
		public Canvas lockCanvas() {
			// The same Canvas is returned every time, so each frame draws over the last one, and
			// the bitmap holds whatever was drawn last.
			return canvas;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return canvas;
		}
	}
}
