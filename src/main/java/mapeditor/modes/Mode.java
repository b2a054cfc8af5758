package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import entities.EntityManager;

import physics.Simulator;

import utils.Screen;

/**
 * Base class for all modes used in the map editor.
 */
public abstract class Mode {
    //////////////////
    // Constructors //
    //////////////////

    /**
     * Create new instance of this mode.
     *
     * @param name The name of the mode. Used for display.
     * @param key  The key used to switch to this mode.
     * @param em   The entity manager for this level.
     * @param s    The simulator for this level.
     */
    public Mode(String name, int key, EntityManager em, Simulator s) {
        // Modes built with this constructor never require shift.
        this(name, key, false, em, s);
    }

    /**
     * Create new instance of this mode.
     *
     * @param name         The name of the mode. Used for display.
     * @param key          The key used to switch to this mode.
     * @param requiresShift If this modes ctrl shortcut requires holding shift to grab, instead of just ctrl and alt.
     * @param em           The entity manager for this level.
     * @param s            The simulator for this level.
     */
    public Mode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        this.name = name;
        this.key = key;
        this.em = em;
        this.s = s;
        this.requiresShift = requiresShift;
    }

    //////////
    // Draw //
    //////////

    /**
     * Draws necessary info for this mode.
     *
     * @param sb     The game's SpriteBatch
     * @param camera The game's camera
     */
    public void draw(SpriteBatch sb, Camera camera) {
        // Coordinates assume the SpriteBatch origin is the screen centre, so this is 10 pixels in
        // from the top-left corner.
        font.draw(sb, name, (-Gdx.graphics.getWidth() / 2) + 10, (Gdx.graphics.getHeight() / 2) - 10);
    }

    /**
     * Get the key for this mode.
     *
     * @return The key for this mode.
     */
    public int getKey() {
        return key;
    }

    ///////////
    // Input //
    ///////////

    /**
     * Check if this modes ctrl shortcut required holding shift.
     *
     * @return If shift needs to be held.
     */
    public boolean requiresShift() {
        return requiresShift;
    }

    /**
     * Handles all key presses related to this mode.
     *
     * @param camera The game's camera.
     */
    public void handleKeys(Camera camera) {}

    /**
     * Handles a left mouse button click made in this mode.
     *
     * @param camera The game's camera.
     * @return The next screen to go to, if any.
     */
    public Screen handleClick(Camera camera) {
        return null;
    }

    /**
     * Handles a left mouse key press, including when it isn't the original cause of switching to this mode.
     *
     * @param camera The game's camera
     */
    public void handlePress(Camera camera) {}

    /**
     * Frees this mode's font; called when the editor is left.
     */
    public void dispose() {
        font.dispose();
    }

    /////////////
    // Helpers //
    /////////////

    /**
     * Gets the position of the mouse in world coordinates.
     *
     * @param camera               The game's camera.
     * @param constraintToHalfGrid If the position should be constrained to half-grid.
     * @return The position of the mouse in world coordinates, optionally constrained to half-grid.
     */
    public static Vector2 getMousePositionInWorldCoords(Camera camera, boolean constraintToHalfGrid) {
        // These are screen pixels, with y measured down from the top.
        float mx = Gdx.input.getX();
        // Flips y so that up is positive, matching world coordinates.
        float my = (Gdx.graphics.getHeight() - Gdx.input.getY());

        Vector3 cp = camera.getPosition();
        // The offset from the screen centre is divided by the zoom and added to the camera
        // position.
        Vector2 position = new Vector2(cp.x + ((mx - (Gdx.graphics.getWidth() / 2)) / camera.getZoomfactor()), cp.y + ((my - (Gdx.graphics.getHeight() / 2)) / camera.getZoomfactor()));
        // Converts pixels to grid units at 8 pixels per cell, e.g. a pixel x of 20 becomes 2.5.
        position.x /= 8;
        position.y /= 8;
        if (constraintToHalfGrid) {
            // Rounds to the nearest 0.5, e.g. 1.3 becomes 1.5 and 1.2 becomes 1.0.
            position.x = Math.round(position.x * 2) / 2.0f;
            position.y = Math.round(position.y * 2) / 2.0f;
        }
        return position;
    }

    ///////////////////////
    // Member Variable's //
    ///////////////////////
    private final String name;
    private final int key;
    private final boolean requiresShift;

    /**
     * One font per mode instance; every subclass draws its extra lines with it.
     */
    protected final BitmapFont font = new BitmapFont();
    protected final EntityManager em;
    protected final Simulator s;
}
