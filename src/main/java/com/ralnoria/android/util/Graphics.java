package com.ralnoria.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A J2ME-style drawing surface over an Android Canvas and Paint. Anchors are the J2ME bits, and 0
 * means top-left. A colour without an alpha byte (0xRRGGBB) is drawn opaque.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	public Canvas canvas;
	public Paint paint;

	/**
	 * The canvas state saved at construction holds no clip of ours; setClip goes back to it
	 * before clipping, so each setClip replaces the previous clip.
	 */
	private int clipSaveCount;

	public Graphics(Canvas canvas, Paint paint) {
		this.canvas = canvas;
		this.paint = paint;
		// This save is the level that setClip restores to, so it holds the canvas state from
		// before any clip of ours.
		clipSaveCount = canvas.save();
	}

	public void setColor(int color) {
		// J2ME colours carry no alpha, so an alpha byte of 0 means opaque.
		if ((color >>> 24) == 0) {
			// An explicit alpha of 0, fully transparent, is therefore drawn opaque too.
			color |= 0xff000000;
		}
		paint.setColor(color);
	}

	/**
	 * Replaces the current clip, including any clip narrowed by clipRect or on the canvas.
	 */
	public void setClip(float x, float y, float w, float h) {
		// Restoring to the count also drops every save made after it, including one a caller left
		// open.
		canvas.restoreToCount(clipSaveCount);
		// Saved again so the next setClip can undo the clip set below.
		clipSaveCount = canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void setClip(int x, int y, int w, int h) {
		setClip((float) x, (float) y, (float) w, (float) h);
	}

	/**
	 * Narrows the current clip to its intersection with the given rectangle.
	 */
	public void clipRect(int x, int y, int w, int h) {
		// Unlike setClip, this narrowing stays until the next setClip.
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void fillRect(float x, float y, float w, float h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void fillRect(int x, int y, int w, int h) {
		fillRect((float) x, (float) y, (float) w, (float) h);
	}

	/**
	 * Outlines the rectangle; as in J2ME the outline covers w + 1 by h + 1 pixels.
	 */
	public void drawRect(float x, float y, float w, float h) {
		paint.setStyle(Paint.Style.STROKE);
		// A stroke width of 0 is a hairline of one pixel, whatever the canvas scale.
		paint.setStrokeWidth(0);
		// The half-pixel shift puts the edges on pixel centres, so x = 2 and w = 3 outline columns
		// 2 to 5, four pixels.
		canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		// The same half-pixel shift puts both ends on pixel centres, as in drawRect.
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
	}

	/**
	 * Draws the whole bitmap with its top-left corner at (x, y).
	 */
	public void drawBitmap(Bitmap bitmap, int x, int y) {
		canvas.drawBitmap(bitmap, x, y, paint);
	}

	public void drawImage(ImageManager img, float x, float y) {
		// No anchor here: (x, y) is always the top-left corner.
		canvas.drawBitmap(img.getBitmap(), x, y, paint);
	}

	public void drawImage(ImageManager img, int x, int y) {
		drawImage(img, (float) x, (float) y);
	}

	public void drawImage(ImageManager img, int x, int y, int anchor) {
		drawImage(img, anchorX(x, img.getWidth(), anchor), anchorY(y, img.getHeight(), anchor));
	}

	/**
	 * Draws the w x h region at (xSrc, ySrc) of src, turned by a J2ME Sprite transform (0 none,
	 * 1 mirror+rot180 i.e. vertical flip, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270,
	 * 7 mirror+rot90; rotations clockwise). The anchor places the turned region.
	 */
	public void drawRegion(ImageManager src, int xSrc, int ySrc, int width, int height, int transform,
			int xDest, int yDest, int anchor) {
		// Only the four MIRROR transforms flip; the mirror is applied before the turn.
		boolean mirror = transform == Utils.TRANS_MIRROR_ROT180 || transform == Utils.TRANS_MIRROR
				|| transform == Utils.TRANS_MIRROR_ROT270 || transform == Utils.TRANS_MIRROR_ROT90;
		int degrees;
		switch (transform) {
		case Utils.TRANS_ROT90:
		case Utils.TRANS_MIRROR_ROT90:
			degrees = 90;
			break;
		case Utils.TRANS_MIRROR_ROT180:
		case Utils.TRANS_ROT180:
			degrees = 180;
			break;
		case Utils.TRANS_MIRROR_ROT270:
		case Utils.TRANS_ROT270:
			degrees = 270;
			break;
		default:
			degrees = 0;
			break;
		}
		// A quarter turn swaps the width and height of what is drawn.
		int w = degrees % 180 == 0 ? width : height;
		// For example, a 32x16 region at 90 degrees is placed and clipped as 16x32.
		int h = degrees % 180 == 0 ? height : width;
		float x = anchorX(xDest, w, anchor);
		float y = anchorY(yDest, h, anchor);

		// The region's centre is moved to the origin, mirrored and turned there, then moved to
		// the centre of its place on screen.
		Matrix m = new Matrix();
		// For example, a 32x16 region at (64, 0) has its centre (80, 8) moved to the origin.
		m.setTranslate(-xSrc - width / 2f, -ySrc - height / 2f);
		if (mirror) {
			m.postScale(-1, 1);
		}
		// A positive angle turns clockwise on Android's y-down canvas.
		m.postRotate(degrees);
		m.postTranslate(x + w / 2f, y + h / 2f);

		// The whole bitmap goes through the matrix, so the clip keeps the rest of the source off
		// screen. Save and restore leave the caller's clip as it was.
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		canvas.drawBitmap(src.getBitmap(), m, paint);
		canvas.restore();
	}

	/**
	 * Draws length chars from offset at the given font size. With anchor 0, (x, y) is the top-left
	 * of the line, so the baseline lies one font height (-top) below y.
	 */
	public void drawChars(char[] data, int offset, int length, float x, float y, int fontSize, int anchor) {
		paint.setTextSize(fontSize);
		paint.setStyle(Paint.Style.FILL);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int w = (int) paint.measureText(data, offset, length);
		float left = anchorX(x, w, anchor);
		// The anchor places the whole line from top to bottom, descent included.
		float top = anchorY(y, fm.bottom - fm.top, anchor);
		// drawText takes the baseline, which lies -fm.top below the top of the line.
		canvas.drawText(data, offset, length, left, top - fm.top, paint);
	}

	/**
	 * Width in pixels of the chars at the given font size, which also becomes the current size.
	 */
	public int getTextWidth(char[] data, int fontSize) {
		paint.setTextSize(fontSize);
		return (int) paint.measureText(data, 0, data.length);
	}

	/**
	 * Line height of the current font, counted as Utils counts it: the part above the baseline.
	 */
	public int getTxtHeight() {
		return -paint.getFontMetricsInt().top;
	}

	static float anchorX(float x, int w, int anchor) {
		// HCENTER wins when it is set together with RIGHT. LEFT or 0 leaves x as it is.
		if ((anchor & HCENTER) != 0) {
			// The int division rounds down, so w = 5 puts the left edge at x - 2.
			return x - w / 2;
		} else if ((anchor & RIGHT) != 0) {
			return x - w;
		}
		return x;
	}

	static float anchorY(float y, int h, int anchor) {
		// VCENTER wins over BOTTOM. TOP or 0 leaves y as it is.
		if ((anchor & VCENTER) != 0) {
			// The int division rounds down, so h = 5 puts the top at y - 2.
			return y - h / 2;
		} else if ((anchor & BOTTOM) != 0) {
			return y - h;
		}
		return y;
	}
}
