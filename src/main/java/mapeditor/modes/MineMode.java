package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Mine;

import physics.Simulator;

import utils.Screen;

/**
 * Mine mode for the map editor.
 */
public class MineMode extends Mode {
    /**
     * Create new instance of this mode.
     *
     * @param name The name of the mode. Used for display.
     * @param key  The key used to switch to this mode.
     * @param em   The entity manager for this level.
     * @param s    The simulator for this level.
     */
    public MineMode(String name, int key, EntityManager em, Simulator s) {
        // Uses the two-argument base constructor, so requiresShift is false for this mode.
        super(name, key, em, s);
    }

    ////////////////////
    // Mode overrides //
    ////////////////////

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        // Drawn on the line below the mode name.
        font.draw(sb, "in Air: " + inAir, (-Gdx.graphics.getWidth() / 2) + 10, (Gdx.graphics.getHeight() / 2) - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // 1 - not in air
        // 2 - in air
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            // Key 1 sets false and key 2 sets true; the setting stays until changed.
            inAir = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            inAir = true;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = Mode.getMousePositionInWorldCoords(camera, true);

        // Each click adds one mine using the current inAir setting.
        em.add(new Mine(position, inAir, null, s));

        return null;
    }

    //////////////////////
    // Member Variables //
    //////////////////////
    private boolean inAir = false;
}
