package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.Goal;

import physics.Simulator;

import utils.Screen;

/**
 * Goal mode for the map editor.
 */
public class GoalMode extends Mode {
    /**
     * Create new instance of this mode.
     *
     * @param name The name of the mode. Used for display.
     * @param key  The key used to switch to this mode.
     * @param em   The entity manager for this level.
     * @param s    The simulator for this level.
     */
    public GoalMode(String name, int key, EntityManager em, Simulator s) {
        // Uses the two-argument base constructor, so requiresShift is false for this mode.
        super(name, key, em, s);
    }

    ////////////////////
    // Mode overrides //
    ////////////////////

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        // Drawn 20 pixels below the mode name, which the base class draws at 10 pixels from the
        // top-left corner.
        font.draw(sb, "FacingRight: " + facingRight, (-Gdx.graphics.getWidth() / 2) + 10, (Gdx.graphics.getHeight() / 2) - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // 1 - facing right
        // 2 - facing left
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            // The setting persists across clicks, so every goal placed afterwards uses it until
            // changed.
            facingRight = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            facingRight = false;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = Mode.getMousePositionInWorldCoords(camera, true);

        // Each click adds a new goal at the snapped cursor position; nothing stops two goals
        // sharing one spot.
        em.add(new Goal(position, facingRight, false, s));

        return null;
    }

    //////////////////////
    // Member Variables //
    //////////////////////
    private boolean facingRight = true;
}
