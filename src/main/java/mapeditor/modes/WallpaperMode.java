package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import java.util.ArrayDeque;
import java.util.Deque;

import map.Map;

import physics.Simulator;

import utils.Screen;

/**
 * Editor mode that paints wallpaper tiles: number keys pick the tileset index, pressing the mouse
 * paints one tile and releasing F flood-fills from the cursor.
 */
public class WallpaperMode extends Mode {

	public WallpaperMode(String name, int key, EntityManager em, Simulator s, Map map) {
		super(name, key, em, s);
		this.map = map;
	}

	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		super.draw(sb, camera);
		font.draw(sb, "wallpaperTS: " + wallpaperTS, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
	}

	private boolean fPressed = false;

	@Override
	public void handleKeys(Camera camera) {
		super.handleKeys(camera);

		// WALLPAPER TS SELECTION
		if (Gdx.input.isKeyPressed(Keys.NUM_0)) {
			wallpaperTS = 0;
		} else if (Gdx.input.isKeyPressed(Keys.NUM_1)) {
			wallpaperTS = 1;
		} else if (Gdx.input.isKeyPressed(Keys.NUM_2)) {
			wallpaperTS = 2;
		} else if (Gdx.input.isKeyPressed(Keys.NUM_3)) {
			wallpaperTS = 3;
		} else if (Gdx.input.isKeyPressed(Keys.NUM_4)) {
			wallpaperTS = 4;
		} else if (Gdx.input.isKeyPressed(Keys.NUM_5)) {
			wallpaperTS = 5;
		} else if (Gdx.input.isKeyPressed(Keys.NUM_6)) {
			wallpaperTS = 6;
		} else if (Gdx.input.isKeyPressed(Keys.NUM_7)) {
			wallpaperTS = 7;
		} else if (Gdx.input.isKeyPressed(Keys.NUM_8)) {
			wallpaperTS = 8;
		} else if (Gdx.input.isKeyPressed(Keys.NUM_9)) {
			wallpaperTS = 9;
		}

		// FLOOD FILL
		if (Gdx.input.isKeyPressed(Keys.F)) {
			fPressed = true;
		}
		// Fires once on release rather than every frame while F is held, so one tap gives exactly
		// one fill.
		if (fPressed == true && Gdx.input.isKeyPressed(Keys.F) == false) {
			Vector2 p = getMousePositionInWorldCoords(camera, false);
			floodfill(p.x, p.y);
			fPressed = false;
		}
	}

	@Override
	public void handlePress(Camera camera) {
		Vector2 p = getMousePositionInWorldCoords(camera, false);
		set(p.x, p.y);
	}

	@Override
	public Screen handleClick(Camera camera) {
		return null;
	}

	private void set(float x, float y) {
		// World units become tile units; the cast truncates toward zero, so -0.5
		// maps to tile 0, not -1.
		int tx = (int) (x / Map.TILE_SIZE);
		int ty = (int) (y / Map.TILE_SIZE);
		map.setWallpaper_(tx, ty, wallpaperTS, s);

		// The map's representation is rebuilt after every single-tile change, so each press pays a
		// full rebuild.
		map.recreateRepresentation_(s);
	}

	/**
	 * Four-way fill through non-solid tiles whose wallpaper equals fromWhat, over a work list of
	 * cells, so a large open area cannot exhaust the stack.
	 */
	private void floodFill(int x, int y, int fromWhat, int toWhat) {
		Deque<int[]> cells = new ArrayDeque<int[]>();
		cells.push(new int[] { x, y });
		while (!cells.isEmpty()) {
			final int[] cell = cells.pop();
			x = cell[0];
			y = cell[1];
			// Bounds check happens when a cell is taken, so neighbour probes below may query one
			// tile outside the map.
			if (x < 0 || y < 0 || x >= map.getWidth() || y >= map.getHeight()) {
				continue;
			}

			if (map.getSolid_(x, y) == 0) {
				map.setWallpaper_(x, y, toWhat, s);
			}

			if (map.getSolid_(x + 1, y) == 0 && map.getWallpaperTS_(x + 1, y) == fromWhat) {
				cells.push(new int[] { x + 1, y });
			}
			if (map.getSolid_(x - 1, y) == 0 && map.getWallpaperTS_(x - 1, y) == fromWhat) {
				cells.push(new int[] { x - 1, y });
			}
			if (map.getSolid_(x, y + 1) == 0 && map.getWallpaperTS_(x, y + 1) == fromWhat) {
				cells.push(new int[] { x, y + 1 });
			}
			if (map.getSolid_(x, y - 1) == 0 && map.getWallpaperTS_(x, y - 1) == fromWhat) {
				cells.push(new int[] { x, y - 1 });
			}
		}
	}

	private void floodfill(float x, float y) {
		int tx = (int) (x / Map.TILE_SIZE);
		int ty = (int) (y / Map.TILE_SIZE);

		int fromWhat = map.getWallpaperTS_(tx, ty);
		// Skipping equal indices is required: painting a region with its own index would never
		// stop filling, since every tile still matches fromWhat.
		if (fromWhat != wallpaperTS) {
			floodFill(tx, ty, fromWhat, wallpaperTS);
		}

		// Rebuilt once after the whole fill rather than per tile.
		map.recreateRepresentation_(s);
	}

	private int wallpaperTS = 0;
	private final Map map;
}
