package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import physics.Simulator;

import utils.Screen;

/**
 * Hibernation Group mode for the map editor.
 */
public class HibernationGroupMode extends Mode {
    /**
     * Create new instance of this mode.
     *
     * @param name The name of the mode. Used for display.
     * @param key  The key used to switch to this mode.
     * @param em   The entity manager for this level.
     * @param s    The simulator for this level.
     */
    public HibernationGroupMode(String name, int key, EntityManager em, Simulator s) {
        // Uses the two-argument base constructor, so requiresShift is false for this mode.
        super(name, key, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // d - destroy the hibernation group under the mouse
        if (Gdx.input.isKeyPressed(Input.Keys.D)) {
            // Not snapped to the half grid, so the lookup uses the exact cursor position.
            Vector2 position = Mode.getMousePositionInWorldCoords(camera, false);
            // Checked every frame while D is held, so holding it can destroy several overlapping
            // groups in turn.
            em.destroyHGAt_(position);
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        // The first click stores one corner; the second click places the group and resets the
        // state.
        if (startRect == null) {
            startRect = Mode.getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 endRect = Mode.getMousePositionInWorldCoords(camera, true);
            Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            // Clamped to at least 0.5 per axis so two clicks on the same point still make a usable
            // area.
            size.x = Math.max(size.x, 0.5f);
            size.y = Math.max(size.y, 0.5f);
            // Midpoint of the two corners, e.g. (1,2) and (3,5) give centre (2,3.5) and size
            // (2,3).
            Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2;
            position.y /= 2;

            em.addHibernationGroup(position, size);

            startRect = null;
        }

        return null;
    }

    //////////////////////
    // Member Variables //
    //////////////////////
    private Vector2 startRect = null;
}
