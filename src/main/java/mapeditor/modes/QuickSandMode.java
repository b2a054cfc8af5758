package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.fluids.QuickSand;

import physics.Simulator;

import utils.Screen;

/**
 * Quicksand mode for the map editor.
 */
public class QuickSandMode extends Mode {
    /**
     * Create new instance of this mode.
     *
     * @param name         The name of the mode. Used for display.
     * @param key          The key used to switch to this mode.
     * @param requiresShift If this mode requires holding shift to grab, instead of just ctrl and alt.
     * @param em           The entity manager for this level.
     * @param s            The simulator for this level.
     */
    public QuickSandMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        // Passes requiresShift through unchanged to the base class.
        super(name, key, requiresShift, em, s);
    }

    ////////////////////
    // Mode Overrides //
    ////////////////////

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
        // Two-click rectangle, the same as the lava and hibernation group modes.
        if (startRect == null) {
            startRect = Mode.getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 endRect = Mode.getMousePositionInWorldCoords(camera, true);
            Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            // Clamped to at least 0.5 so identical clicks still make an area.
            size.x = Math.max(size.x, 0.5f);
            size.y = Math.max(size.y, 0.5f);
            // Centre of the corners, e.g. (1,1) and (4,3) give (2.5,2) with size (3,2).
            Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2;
            position.y /= 2;

            em.add(new QuickSand(null, position, size, null, s));

            // Cleared so the next click starts a new rectangle.
            startRect = null;
        }

        return null;
    }

    //////////////////////
    // Member Variables //
    //////////////////////
    private Vector2 startRect = null;
}
