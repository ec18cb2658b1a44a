/*
 * Checks AGMapTop's painting against the game's own map data: a subclass paints each block ID as a
 * flat 16x16 colour, and the test reads the tile table and the e0l0 map itself to work out which
 * colour each cell under the camera must show. The same view is then painted layer by layer,
 * through the map's buffer, and from the assets' copies, and the bitmaps must match. A second test
 * does the same for a camera between cell edges and for one moved to a target.
 */
package com.ralnoria.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.ralnoria.KingdomAndroid.R;
import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.Graphics;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AGMapTopTest {

	/**
	 * A caller's map over the game's raw files, or their copies in the assets. This caller paints
	 * each block as a 16x16 square in a colour of its own.
	 */
	static class ColourMap extends AGMapTop {
		ColourMap(boolean buffer, boolean fromAssets) {
			super(new String[] {"e0l0"}, "tile_info", "tiles_grass.png", 4, buffer, fromAssets);
		}

		public boolean paintBlock(Graphics g, int ID, int x, int y, int visibleX, int visibleY, int visibleW, int visibleH, boolean flipH, boolean flipV) {
			g.setClip(visibleX, visibleY, visibleW, visibleH);
			g.setColor(colour(ID));
			g.fillRect(x, y, 16, 16);
			return false;
		}
	}

	static int colour(int id) {
		// Alpha stays full and red at 0x80, with the ID shifted above the lowest four bits: ID 1
		// gives 0xff800010, ID 2 gives 0xff800020.
		return 0xff800000 | id << 4;
	}

	/** The map painted with the camera's top-left at screen (8,24). */
	static Bitmap paint(AGMapTop map) {
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(b), new Paint());
		// With a buffer one call paints the whole view; without it each of layerSum layers is
		// painted in turn, so later layers cover earlier ones.
		if (map.ifUseBuffer) map.paintMapWithBuffer(g, 8, 24);
		else for (int l = 0; l < map.layerSum; l++) map.paintMap(g, l, 8, 24);
		return b;
	}

	static Resources host() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// AGResources gets the activity's screen size and resources before any map is built.
		AGResources.instance().setScreenSize(activity, dm, false, AGResources.TransplantScheme.TRANSPLANT_SCHEME_FOLDER);
		Resources res = activity.getResources();
		AGResources.instance().setRes(res, activity);
		return res;
	}

	@Test
	public void mapPaintsEachCellWhereTheCameraShowsItWithOrWithoutBufferFromRawOrAssets() throws Exception {
		Resources res = host();

		DataInputStream in = new DataInputStream(res.openRawResource(R.raw.tile_info));
		// The tile table begins with its record count, then holds 12 shorts per record.
		short[][] rec = new short[in.readInt()][12];
		for (short[] r : rec) for (int k = 0; k < 12; k++) r[k] = in.readShort();
		in = new DataInputStream(res.openRawResource(R.raw.e0l0));
		in.readByte();
		int cols = in.readByte();

		// The camera shows cells i 1..4, j 10..12 (64x48 px) from screen (8,24).
		ColourMap map = new ColourMap(false, false);
		// Camera position 16,160 divided by the 16-pixel cell gives the first cell shown, i 1 and
		// j 10.
		map.initCamera(16, 160, 64, 60);
		Bitmap direct = paint(map);
		for (int j = 0; j < 13; j++) {
			for (int i = 0; i < cols; i++) {
				// Every cell's record is read, even for cells the check skips, so the stream stays
				// on the next cell.
				short[] r = rec[in.readShort()];
				if (j < 10 || i < 1 || i > 4) continue;
				int want = 0xff000000;
				// Opaque black unless the record is record 0, otherwise the colour of the last
				// nonzero of its first four entries, as a later layer covers an earlier one.
				for (int k = 0; k < 4; k++) if (r != rec[0] && r[k] != 0) want = colour(r[k]);
				// Samples each cell's centre: cell i 1, j 10 gives x 8+16-16+8 = 16 and y
				// 24+160-160+8 = 32.
				assertEquals("cell " + i + "," + j, want, direct.getPixel(8 + i * 16 - 16 + 8, 24 + j * 16 - 160 + 8));
			}
		}
		// Pixel 0 is the bitmap's untouched transparent black; x 72 is just past the 64-pixel view
		// starting at x 8.
		assertEquals("nothing right of the camera", 0, direct.getPixel(8 + 64, 30));
		assertEquals("nothing below it", 0, direct.getPixel(10, 24 + 48));

		ColourMap buffered = new ColourMap(true, false);
		buffered.initCamera(16, 160, 64, 60);
		assertTrue("the buffer shows the same", direct.sameAs(paint(buffered)));
		ColourMap assets = new ColourMap(true, true);
		assets.initCamera(16, 160, 64, 60);
		assertTrue("the assets' copy shows the same", direct.sameAs(paint(assets)));
	}

	@Test
	public void aCameraBetweenCellsOrMovedToATargetPaintsWhatItShows() {
		host();
		ColourMap direct = new ColourMap(false, false);
		direct.initCamera(20, 164, 64, 60); // a sliver of cells i 5 and j 13 shows
		ColourMap buffered = new ColourMap(true, false);
		buffered.initCamera(20, 164, 64, 60);
		assertTrue("the partly shown last column and row", paint(direct).sameAs(paint(buffered)));

		buffered.moveCameraTo(52, 132);
		// At most 20 ticks while the camera moves, with a frame painted after each so the buffer
		// follows every step; the asserts below fail if it has not arrived.
		for (int i = 0; i < 20 && buffered.camera_Moving; i++) {
			buffered.logic(); // a tick, then a frame
			paint(buffered);
		}
		assertEquals(52, buffered.cameraX);
		assertEquals(132, buffered.cameraY);
		// A direct map placed at the target gives the picture the moved buffer must match.
		direct.initCamera(52, 132, 64, 60);
		assertTrue("the buffer moved with it", paint(direct).sameAs(paint(buffered)));
	}
}
