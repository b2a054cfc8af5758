/*
 * Turns a click into a test run. It saves the level being edited through LevelWriter, under the
 * file name LevelList gives for its world and level, in the local storage path. It then returns a
 * GameScreen for the same slot, world and level, with the clicked point as its starting position.
 * draw and handleKeys add nothing to the base Mode.
 */
package mapeditor.modes;

import background.BackgroundObjectManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import levels.LevelList;

import map.Map;

import mapeditor.LevelWriter;

import physics.Simulator;

import screens.GameScreen;

import utils.ActionResolver;
import utils.Screen;

public class SpawnMode extends Mode {
    public SpawnMode(String name, int key, boolean requiresShift, int slot, int world, int level, ActionResolver ar, EntityManager em, Map map, BackgroundObjectManager bom, Simulator s) {
        super(name, key, requiresShift, em, s);
        this.world = world;
        this.level = level;
        this.slot = slot;
        this.ar = ar;
        this.map = map;
        this.bom = bom;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        LevelWriter lw = new LevelWriter(LevelList.getFilename(world, level), map, em, camera, bom);
        // The write runs before the GameScreen is built, so the level file on disk already holds
        // the current edits by the time the returned screen exists.
        lw.write(false, Gdx.files.getLocalStoragePath(), true);
        return new GameScreen(slot, world, level, position, ar);
    }

    private final int world;
    private final int level;
    private final int slot;
    private final ActionResolver ar;
    private final Map map;
    private final BackgroundObjectManager bom;
}
