package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.jetpack.Jetpack;

import physics.Simulator;

import utils.Screen;

/**
 * Jetpack mode for the map editor.
 */
public class JetpackMode extends Mode {
    /**
     * Create new instance of this mode.
     *
     * @param name The name of the mode. Used for display.
     * @param key  The key used to switch to this mode.
     * @param em   The entity manager for this level.
     * @param s    The simulator for this level.
     */
    public JetpackMode(String name, int key, EntityManager em, Simulator s) {
        // Uses the two-argument base constructor, so requiresShift is false for this mode.
        super(name, key, em, s);
    }

    ////////////////////
    // Mode Overrides //
    ////////////////////

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        // Drawn on the line below the mode name, which sits 10 pixels from the top-left corner.
        font.draw(sb, "Infinite supply: " + infiniteSupply, (-Gdx.graphics.getWidth() / 2) + 10, (Gdx.graphics.getHeight() / 2) - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // 1 - false
        // 2 - true
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            // Key 1 turns the setting off and key 2 turns it on, unlike most other modes.
            infiniteSupply = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            infiniteSupply = true;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = Mode.getMousePositionInWorldCoords(camera, true);

        // Each click adds one jetpack using the current supply setting.
        em.add(new Jetpack(position, infiniteSupply, null, s));

        return null;
    }

    //////////////////////
    // Member Variables //
    //////////////////////
    private boolean infiniteSupply = false;
}
