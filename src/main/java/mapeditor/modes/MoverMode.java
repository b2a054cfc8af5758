package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Mover;

import physics.Simulator;

import utils.Screen;

/**
 * Mover mode for the map editor.
 */
public class MoverMode extends Mode {
    /**
     * Create new instance of this mode.
     *
     * @param name The name of the mode. Used for display.
     * @param key  The key used to switch to this mode.
     * @param em   The entity manager for this level.
     * @param s    The simulator for this level.
     */
    public MoverMode(String name, int key, EntityManager em, Simulator s) {
        // Uses the two-argument base constructor, so requiresShift is false for this mode.
        super(name, key, em, s);
    }

    ////////////////////
    // Mode overrides //
    ////////////////////

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        // The instructions for this mode is special, so write it manually as well
        font.draw(sb, "Right favored: " + ((rightFavored) ? "Yes" : "No"), (-Gdx.graphics.getWidth() / 2) + 10, (Gdx.graphics.getHeight() / 2) - 30);
        // d is never null, since it starts as RIGHT and is only set to enum constants.
        font.draw(sb, "Direction: " + d.toString(), (-Gdx.graphics.getWidth() / 2) + 10, (Gdx.graphics.getHeight() / 2) - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // 1 - right favored
        // 2 - left favored
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            // All number keys are in one else-if chain, so only one setting changes per frame, and
            // keys 1 and 2 win over 3 to 6.
            rightFavored = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            rightFavored = false;
        }

        // 3 - direction up
        // 4 - direction right
        // 5 - direction down
        // 6 - direction left
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            d = Mover.Direction.UP;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            d = Mover.Direction.RIGHT;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            d = Mover.Direction.DOWN;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            d = Mover.Direction.LEFT;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = Mode.getMousePositionInWorldCoords(camera, true);

        // The mover takes its position, favoring and direction from the settings at the moment of
        // the click.
        em.add(new Mover(position, rightFavored, d, s));

        return null;
    }

    //////////////////////
    // Member Variables //
    //////////////////////
    private Mover.Direction d = Mover.Direction.RIGHT;
    /**
     * Starts as right favored, moving right.
     */
    private boolean rightFavored = true;
}
