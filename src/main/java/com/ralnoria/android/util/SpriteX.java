package com.ralnoria.android.util;

import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A frame animation cut from one image. The animations ("actions") come from a .sprite file,
 * which is big-endian binary read with DataInputStream:
 *
 * <pre>
 * int8  actionCount
 * actionCount x {
 *     int16 delay            // ms per frame
 *     int8  frameCount       // at least 1
 *     frameCount x { int16 x, y, w, h       // region of the png
 *                    int16 left, top }      // top-left of the frame relative to the paint point
 * }
 * </pre>
 *
 * A copy made with new SpriteX(source) shares the frame data and the image with its source but
 * has its own action, frame, delay, visibility and update state.
 */
public class SpriteX {

	/** Scale of the sprites built by the constructor that takes no scale. */
	public static float scaleRate = 1;

	/** Index of each value in a frame record. */
	private static final int X = 0, Y = 1, W = 2, H = 3, LEFT = 4, TOP = 5;

	/** Shared with copies: [action][frame][x, y, w, h, left, top], and each action's delay. */
	private short[][][] frames;
	private short[] delays;
	private ImageManager image;
	private float scale;

	private int action;
	private int frame;
	/** Set by setDelay for every action of this sprite. -1 means each action's delay from the file. */
	private int delay = -1;
	private boolean isLoop = true;
	private boolean isUpdate = true;
	private boolean isVisible = true;
	private long lastFrameTime;
	private ColorFilter colorFilter;

	private final Rect rectSrc = new Rect();
	private final RectF rectDst = new RectF();

	public SpriteX(String spriteFile, String imageFile, boolean isFromAssets) {
		// scaleRate is read only here, so changing it later leaves sprites already built as they
		// are.
		this(spriteFile, imageFile, isFromAssets, scaleRate);
	}

	public SpriteX(String spriteFile, String imageFile, boolean isFromAssets, float scale) {
		this(spriteFile, isFromAssets ? ImageManager.createImageFromAssets(imageFile) : ImageManager.createImage(imageFile),
				isFromAssets, scale);
	}

	public SpriteX(String spriteFile, ImageManager image, boolean isFromAssets, float scale) {
		this.image = image;
		this.scale = scale;
		loadSprite(spriteFile, isFromAssets);
		lastFrameTime = System.currentTimeMillis();
	}

	public SpriteX(SpriteX source) {
		// The arrays are shared, not copied, so a change through one sprite shows in all copies.
		this.frames = source.frames;
		this.delays = source.delays;
		this.image = source.image;
		this.scale = source.scale;
		// The copy starts from the field defaults: action 0, frame 0, the file's delays, looping,
		// visible, updating and no colour filter.
		lastFrameTime = System.currentTimeMillis();
	}

	/**
	 * Reads the actions from assets, or else from the raw resource named like the file without its
	 * extension. A read error leaves the actions read so far.
	 */
	private void loadSprite(String spriteFile, boolean isFromAssets) {
		try {
			InputStream is;
			if (isFromAssets) {
				is = AGResources.instance().getInputStream(AGResources.instance().addSuffixOfSpriteFileName(spriteFile));
			} else {
				int dot = spriteFile.indexOf('.');
				String rawName = dot == -1 ? spriteFile : spriteFile.substring(0, dot);
				// When there is no such resource, the id is 0 and openRawResource throws. The
				// catch below then leaves frames null.
				int resId = AGResources.instance().res.getIdentifier(rawName, "raw", AGResources.instance().context.getPackageName());
				is = AGResources.instance().res.openRawResource(resId);
			}
			DataInputStream dis = new DataInputStream(is);

			// readByte is signed, so a file can hold at most 127 actions.
			int actionSum = dis.readByte();
			frames = new short[actionSum][][];
			delays = new short[actionSum];
			for (int i = 0; i < actionSum; i++) {
				delays[i] = dis.readShort();
				// The frame count is signed too, which limits an action to 127 frames.
				frames[i] = new short[dis.readByte()][6];
				for (int j = 0; j < frames[i].length; j++) {
					for (int k = 0; k < 6; k++) {
						frames[i][j][k] = dis.readShort();
					}
				}
			}

			dis.close();
			is.close();
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Always returns null, so a caller can write x = SpriteX.clear(x).
	 */
	public static SpriteX clear(SpriteX sprite) {
		if (sprite != null) {
			sprite.releaseAllAction();
		}
		return null;
	}

	/**
	 * Drops this sprite's references to the frame data and the image. Copies share them, so
	 * nothing is recycled: a source stays whole when a copy is released, and the other way round.
	 * The sprite must not be used afterwards.
	 */
	public void releaseAllAction() {
		frames = null;
		delays = null;
		image = null;
		colorFilter = null;
	}

	public void paint(Graphics g) {
		paint(g, 0, 0);
	}

	/**
	 * Draws the current frame with its top-left at (x + left, y + top), both scaled, under the
	 * current clip. The colour filter is set on the paint only for this drawing.
	 */
	public void paint(Graphics g, float x, float y) {
		if (!isVisible) {
			return;
		}
		// setFrame does not check its argument, so frame must be below getSequenceLength when this
		// runs.
		short[] f = frames[action][frame];
		// Rect takes right and bottom edges, hence x + w and y + h.
		rectSrc.set(f[X], f[Y], f[X] + f[W], f[Y] + f[H]);
		// The offsets are scaled as well, so a frame's left of -16 at scale 0.5 lands 8 px left of
		// x.
		rectDst.left = x + f[LEFT] * scale;
		rectDst.top = y + f[TOP] * scale;
		rectDst.right = rectDst.left + f[W] * scale;
		rectDst.bottom = rectDst.top + f[H] * scale;

		ColorFilter oldFilter = g.paint.getColorFilter();
		if (colorFilter != null) {
			g.paint.setColorFilter(colorFilter);
		}
		g.canvas.drawBitmap(image.getBitmap(), rectSrc, rectDst, g.paint);
		// The earlier filter is put back even when this sprite set none, so its filter never
		// carries over to later drawing.
		g.paint.setColorFilter(oldFilter);
	}

	/**
	 * Moves on by one frame once the delay has passed since the last change, never by more, so a
	 * caller that tests for the last frame after each update always sees it. After the last frame
	 * a looping sprite starts again at frame 0, otherwise it stays there.
	 */
	public void update() {
		if (!isUpdate) {
			return;
		}
		long now = System.currentTimeMillis();
		// For example, with a delay of 100 ms and 250 ms passed, the sprite still moves by one
		// frame only.
		if (now - lastFrameTime < getDelay()) {
			return;
		}
		// This is set to now rather than lastFrameTime plus the delay, so a late frame pushes
		// every later one back.
		lastFrameTime = now;
		if (frame < frames[action].length - 1) {
			frame++;
		} else if (isLoop) {
			frame = 0;
		}
	}

	/**
	 * Turning updates back on restarts the delay of the current frame.
	 */
	public void enableUpdate(boolean enable) {
		if (enable && !isUpdate) {
			// Without this, a frame held for a long time would change at once when updates resume.
			lastFrameTime = System.currentTimeMillis();
		}
		isUpdate = enable;
	}

	public boolean isEnableUpdate() {
		return isUpdate;
	}

	/**
	 * True when actionId is the current action and its last frame has been reached.
	 */
	public boolean isAnimationEnd(int actionId) {
		// The >= test also counts a frame set past the end through setFrame.
		return action == actionId && frame >= frames[action].length - 1;
	}

	/**
	 * The current action keeps its frame, since owners set their action on every tick. Another
	 * action starts at frame 0. An action the file does not have is ignored, and the sprite keeps
	 * playing its current one.
	 */
	public void setAction(int action) {
		if (action == this.action || action >= frames.length) {
			return;
		}
		this.action = action;
		setFrame(0);
	}

	public int getAction() {
		return action;
	}

	public void setFrame(int frame) {
		this.frame = frame;
		// Restarting the clock gives the new frame its full delay.
		lastFrameTime = System.currentTimeMillis();
	}

	public int getFrame() {
		return frame;
	}

	public int getSequenceLength() {
		return frames[action].length;
	}

	/**
	 * Looping is on by default: walking, waiting and idle animations repeat, and the callers end
	 * one-shot animations themselves when they see the last frame.
	 */
	public void setLoop(boolean loop) {
		isLoop = loop;
	}

	/**
	 * The delay in ms set by setDelay, or else the current action's delay from the file.
	 */
	public int getDelay() {
		// -1 is the marker, so setDelay(-1) goes back to the delays from the file.
		return delay != -1 ? delay : delays[action];
	}

	/**
	 * Sets the delay of every action of this sprite only; the source and other copies keep theirs.
	 */
	public void setDelay(int delayMs) {
		delay = delayMs;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setColorFilter(ColorFilter colorFilter) {
		this.colorFilter = colorFilter;
	}

	public void releaseColorFilter() {
		colorFilter = null;
	}

	public int getFrameWidth() {
		// The scaled size is truncated, so a 33 px frame at scale 1.5 reports 49.
		return (int) (frames[action][frame][W] * scale);
	}

	public int getFrameHeight() {
		return (int) (frames[action][frame][H] * scale);
	}

	public int getFrameLeftPos() {
		return (int) (frames[action][frame][LEFT] * scale);
	}

	public int getFrameTopPos() {
		return (int) (frames[action][frame][TOP] * scale);
	}
}
