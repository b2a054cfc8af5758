package map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import physics.Simulator;

import support.Headless;

/**
 * The map's baked blocks as the game and the editor draw them: loaded, drawn with the camera over
 * a point, edited and loaded again.
 */
class MapTest {

	private static SpriteBatch sb;

	@BeforeAll
	static void start() {
		Headless.start();
		sb = new SpriteBatch();
	}

	private final Simulator s = new Simulator();

	/** A w by h map: grass ground in the lowest three rows, wallpaper 2 above it. */
	private Map map(final int w, final int h) {
		final Tile[][] tiles = new Tile[w][h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				// Rows with j < 3 take the ground tile. All other rows take the wallpaper tile.
				tiles[i][j] = j < 3 ? new Tile(1, 4, 3, 0) : new Tile(0, 1, 1, 2);
			}
		}
		return new Map(tiles, s);
	}

	/** Draws both layers with the camera centred on the tile (x, y); the number of flushes. */
	private static int draw(final Map map, final float x, final float y) {
		final Camera c = new Camera();
		c.resize(800, 480);
		c.setCenter(new Vector2(x, y), true);
		sb.begin();
		try {
			map.drawBack(sb, c);
			map.drawFront(sb, c);
		} finally {
			sb.end();
		}
		// Counts the flushes of this begin/end pair only, so 0 means neither layer drew anything.
		return sb.renderCalls;
	}

	@Test
	void aGrownMapDrawsOverItsNewAreaAndLoadsWithWallpaperThere() {
		final Map map = map(20, 20);
		assertTrue(map.load(sb));
		map.resize_(200, 200, s);
		// Still the blocks of the old size until the representation is rebuilt.
		assertEquals(0, draw(map, 150, 150));
		assertTrue(draw(map, 10, 10) > 0);

		// The wallpaper gives the new area something to draw once it is rebuilt and loaded.
		map.setWallpaper_(150, 150, 2, s);
		map.recreateRepresentation_(s);
		assertTrue(map.load(sb));
		assertTrue(draw(map, 150, 150) > 0);
	}

	@Test
	void aMovedMapDrawsNothingUntilItIsLoadedAgain() {
		final Map map = map(20, 20);
		assertTrue(map.load(sb));
		assertTrue(draw(map, 10, 10) > 0);
		map.moveRight_(s);
		// Moving drops the loaded blocks. Nothing draws even on the old area until load runs
		// again.
		assertEquals(0, draw(map, 10, 10));
		assertTrue(map.load(sb));
		assertTrue(draw(map, 10, 10) > 0);
	}
}
