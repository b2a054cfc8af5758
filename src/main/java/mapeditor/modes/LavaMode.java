package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.fluids.Lava;

import physics.Simulator;

import utils.Screen;

/**
 * Lava mode for the map editor.
 */
public class LavaMode extends Mode {
    /**
     * Create new instance of this mode.
     *
     * @param name          The name of the mode. Used for display.
     * @param key           The key used to switch to this mode.
     * @param requiresShift If this mode requires holding shift to grab, instead of just ctrl and alt.
     * @param em            The entity manager for this level.
     * @param s             The simulator for this level.
     */
    public LavaMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    ////////////////////
    // Mode Overrides //
    ////////////////////

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "With Surface: " + (withSurface ? "yes" : "no"), (-Gdx.graphics.getWidth() / 2) + 10, (Gdx.graphics.getHeight() / 2) - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // 1 - with surface
        // 2 - without surface
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            withSurface = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            withSurface = false;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        // Two-click rectangle: the first click stores a corner and the second places the lava.
        if (startRect == null) {
            startRect = Mode.getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 endRect = Mode.getMousePositionInWorldCoords(camera, true);
            Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            // Minimum size 0.5 per axis, so clicking the same point twice still gives a half-cell
            // square.
            size.x = Math.max(size.x, 0.5f);
            size.y = Math.max(size.y, 0.5f);
            // Centre of the two corners, e.g. (0,0) and (2,1) give position (1,0.5) and size
            // (2,1).
            Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2;
            position.y /= 2;

            em.add(new Lava(null, position, size, withSurface, null, s));

            // Reset so the next click starts a new rectangle.
            startRect = null;
        }

        return null;
    }

    //////////////////////
    // Member Variables //
    //////////////////////
    private boolean withSurface = true;
    /**
     * Null when no first corner is pending.
     */
    private Vector2 startRect = null;
}
