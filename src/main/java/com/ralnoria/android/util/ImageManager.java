package com.ralnoria.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.io.InputStream;

/**
 * An image over a Bitmap. The create methods answer null when the file is missing or cannot be
 * decoded. Each paint remembers where the image was placed, for isPointInMyRegion.
 */
public class ImageManager {

	private Bitmap bitmap;

	/** Where the image was last painted, after anchor and scale. */
	private float paintedX, paintedY, paintedW, paintedH;

	private ImageManager(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Loads a picture from the assets through AGResources. A name without a dot is taken as a PNG,
	 * as AGTalk passes head names without ".png".
	 */
	public static ImageManager createImageFromAssets(String fileName) {
		try {
			// Any exception, such as a missing asset, ends in null.
			return decode(AGResources.instance().getInputStream(AGResources.instance().addSuffixOfPngFileName(fileName)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads a picture from the raw resources, the non-assets path of AGTalk, AGBlock and AGMapTop.
	 * The resource name is the file name without its extension, e.g. "bt_right.png" is raw
	 * "bt_right".
	 */
	public static ImageManager createImage(String fileName) {
		int dot = fileName.indexOf('.');
		// Only the part up to the first dot is used, so "a.b.png" looks up "a".
		String name = dot == -1 ? fileName : fileName.substring(0, dot);
		AGResources agr = AGResources.instance();
		int id = agr.res.getIdentifier(name, "raw", agr.context.getPackageName());
		// getIdentifier returns 0 when there is no such resource, so this answers null instead of
		// calling openRawResource(0).
		return id == 0 ? null : decode(agr.res.openRawResource(id));
	}

	/** Decodes and closes the stream; null when there is none or it holds no picture. */
	static ImageManager decode(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			// decodeStream returns null for data that is not a picture, and createImage turns that
			// null into a null answer.
			return createImage(bm);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ImageManager createImage(Bitmap bitmap) {
		return bitmap == null ? null : new ImageManager(bitmap);
	}

	/**
	 * Frees the bitmap. Always returns null, so callers can write img = ImageManager.clear(img).
	 */
	public static ImageManager clear(ImageManager img) {
		if (img != null) {
			// A recycled bitmap cannot be drawn or measured, so the ImageManager passed in must
			// not be used again.
			img.bitmap.recycle();
		}
		return null;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public ImageManager getImage() {
		return this;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * True when the point lies in the place where the image was last painted.
	 */
	public boolean isPointInMyRegion(float x, float y) {
		// The right and bottom edges are excluded. An image painted at x = 10 with w = 20 answers
		// true for x from 10 up to, but not including, 30.
		return x >= paintedX && x < paintedX + paintedW && y >= paintedY && y < paintedY + paintedH;
	}

	/**
	 * Draws the whole image under the current clip, placed by the anchor.
	 */
	public void paint(Graphics g, int x, int y, int anchor) {
		g.drawImage(this, x, y, anchor);
		// This uses the same anchor helpers as drawImage, so the hit region matches the pixels
		// drawn.
		setPainted(Graphics.anchorX(x, getWidth(), anchor), Graphics.anchorY(y, getHeight(), anchor), getWidth(), getHeight());
	}

	public void paint(Graphics g, AGVector2 pos, int anchor) {
		paint(g, pos.x, pos.y, 1, 1, anchor);
	}

	/**
	 * Draws the image scaled; the anchor places the scaled image.
	 */
	public void paint(Graphics g, float x, float y, float scaleX, float scaleY, int anchor) {
		// The size is truncated to int, so 33 px at scale 1.5 gives 49.
		int w = (int) (getWidth() * scaleX);
		int h = (int) (getHeight() * scaleY);
		float left = Graphics.anchorX(x, w, anchor);
		float top = Graphics.anchorY(y, h, anchor);
		// A null source rectangle stretches the whole bitmap into the target.
		g.canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), g.paint);
		setPainted(left, top, w, h);
	}

	/**
	 * Replaces the clip with (clipX, clipY, clipW, clipH), then draws the whole image turned by
	 * transform and placed by the anchor. Shifting (x, y) moves one cell of a strip under the clip.
	 */
	public void paint(Graphics g, float x, float y, int anchor, int transform, float clipX, float clipY, float clipW,
			float clipH) {
		// The clip stays set after this call returns, so later drawing is clipped too.
		g.setClip(clipX, clipY, clipW, clipH);
		g.drawRegion(this, 0, 0, getWidth(), getHeight(), transform, (int) x, (int) y, anchor);
		// Transforms 4 to 7 are the quarter turns, which swap width and height, as drawRegion's
		// degrees % 180 test does.
		int w = transform < 4 ? getWidth() : getHeight();
		int h = transform < 4 ? getHeight() : getWidth();
		setPainted(Graphics.anchorX((int) x, w, anchor), Graphics.anchorY((int) y, h, anchor), w, h);
	}

	public void paint(Graphics g, int x, int y, int anchor, int transform, int clipX, int clipY, int clipW, int clipH) {
		paint(g, (float) x, (float) y, anchor, transform, (float) clipX, (float) clipY, (float) clipW, (float) clipH);
	}

	private void setPainted(float x, float y, float w, float h) {
		paintedX = x;
		paintedY = y;
		paintedW = w;
		paintedH = h;
	}
}
