package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Guard;

import physics.Simulator;

import utils.Screen;

/**
 * Guard mode for the map editor.
 */
public class GuardMode extends Mode {
    /**
     * Create new instance of this mode.
     *
     * @param name         The name of the mode. Used for display.
     * @param key          The key used to switch to this mode.
     * @param requiresShift If this mode requires holding shift to grab, instead of just ctrl and alt.
     * @param em           The entity manager for this level.
     * @param s            The simulator for this level.
     */
    public GuardMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        // Passes requiresShift through unchanged to the base class.
        super(name, key, requiresShift, em, s);
    }

    ////////////////////
    // Mode overrides //
    ////////////////////

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        // Draws only the mode name; this mode has no extra settings to show.
        super.draw(sb, camera);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = Mode.getMousePositionInWorldCoords(camera, true);
        // Placement needs no settings, so each click adds one guard at the half-grid cursor
        // position.
        em.add(new Guard(position, null, null, s));

        return null;
    }
}
