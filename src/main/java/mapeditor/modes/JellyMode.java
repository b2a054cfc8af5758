package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Jelly;

import java.util.ArrayList;
import java.util.List;

import physics.Simulator;

import utils.Screen;

/**
 * Jelly mode for the map editor.
 */
public class JellyMode extends Mode {
    /**
     * Create new instance of this mode.
     *
     * @param name         The name of the mode. Used for display.
     * @param key          The key used to switch to this mode.
     * @param requiresShift If this mode requires holding shift to grab, instead of just ctrl and alt.
     * @param em           The entity manager for this level.
     * @param s            The simulator for this level.
     */
    public JellyMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    ////////////////////
    // Mode overrides //
    ////////////////////

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        // The instructions for this mode are a bit special, draw them manually
        font.draw(sb, "Circular: " + ((circular) ? "yes" : "no"), (-Gdx.graphics.getWidth() / 2) + 10, (Gdx.graphics.getHeight() / 2) - 30);
        font.draw(sb, "Invincible: " + ((invincible) ? "yes" : "no"), (-Gdx.graphics.getWidth() / 2) + 10, (Gdx.graphics.getHeight() / 2) - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // space - place
        if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
            // A path with fewer than two points is kept, and SPACE does nothing until more points
            // are clicked.
            if (path.size() >= 2) { // place fails if there aren't at least two entries in the path
                Vector2 position = path.get(0);
                // For a back-and-forth path the inner points are appended in reverse, e.g. A,B,C,D
                // becomes A,B,C,D,C,B, so the loop returns to A.
                if (!circular && (path.size() > 2)) {
                    for (int i = path.size() - 2; i >= 1; i--) {
                        // Copied so each appended entry is a separate Vector2 from the one already
                        // in the list.
                        path.add(new Vector2(path.get(i)));
                    }
                }

                // The jelly starts at the first path point, and the path list itself is passed in.
                em.add(new Jelly(position, path, invincible, null, s));
                // Cleared after placing so the next jelly starts a new path.
                path.clear();
            }
        }
        // 1 - circular
        // 2 - no circular
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            circular = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            circular = false;
        }
        // 3 - invincible
        // 4 - not invincible
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            invincible = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            invincible = false;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        // Each click appends one waypoint; nothing is placed until SPACE is pressed.
        path.add(Mode.getMousePositionInWorldCoords(camera, true));

        return null;
    }

    //////////////////////
    // Member Variables //
    //////////////////////
    private final List<Vector2> path = new ArrayList<>();
    private boolean circular = true;
    private boolean invincible = false;
}
