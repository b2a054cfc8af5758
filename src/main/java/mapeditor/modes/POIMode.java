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
 * POI mode for the map editor.
 */
public class POIMode extends Mode {
    /**
     * Create new instance of this mode.
     *
     * @param name         The name of the mode. Used for display.
     * @param key          The key used to switch to this mode.
     * @param requiresShift Ignored; this mode always requires holding shift.
     * @param em           The entity manager for this level.
     * @param s            The simulator for this level.
     */
    public POIMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        // The requiresShift argument is ignored and true is always passed to the base class.
        super(name, key, true, em, s);
    }


    ////////////////////
    // Mode Overrides //
    ////////////////////

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        // The weight line goes below the mode name and the type line below that.
        font.draw(sb, "Weight: " + String.valueOf(weight), (-Gdx.graphics.getWidth() / 2) + 10, (Gdx.graphics.getHeight() / 2) - 30);
        font.draw(sb, "Type: " + String.valueOf(type), (-Gdx.graphics.getWidth() / 2) + 10, (Gdx.graphics.getHeight() / 2) - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // 1 - 10
        // 2 - 20
        // 3 - 30
        // 4 - 40
        // 5 - 50
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            // Only the fixed steps 10 to 50 can be chosen from the keyboard.
            weight = 10;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            weight = 20;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            weight = 30;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            weight = 40;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            weight = 50;
        }

        // 0 - Attractor
        // 9 - PusherUp
        // 8 - PusherDown
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_0)) {
            type = Camera.POIType.Attractor;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_9)) {
            type = Camera.POIType.PusherUp;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            type = Camera.POIType.PusherDown;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = Mode.getMousePositionInWorldCoords(camera, true);

        // Points of interest are stored on the camera rather than in the entity manager.
        camera.addPOI(position, weight, type);
        return null;
    }

    //////////////////////
    // Member Variables //
    //////////////////////
    private float weight = 10.0f;
    /**
     * Starts with weight 10 and type Attractor.
     */
    private Camera.POIType type = Camera.POIType.Attractor;
}
