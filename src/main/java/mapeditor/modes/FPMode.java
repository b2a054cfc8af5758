/*
 * Editor mode that places floating platforms with two clicks. The first click stores a point. The
 * second click gives the platform's position and, together with the first point, the two numbers
 * passed after the orientation flag: the x values for horizontal, the y values for vertical, or
 * the first point's x and y when circular is set. Keys set circular, orientation, size (1 to 3 per
 * axis) and whether the platform starts active, and draw shows all of these.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.blocks.FloatingPlatform;

import physics.Simulator;

import utils.IDGenerator;
import utils.Screen;

public class FPMode extends Mode {
    public FPMode(final String name, final int key, final EntityManager em, final Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(final SpriteBatch sb, final Camera camera) {
        super.draw(sb, camera);
        font.draw(sb, "Floating platform horizontal: " + (horizontal ? "true" : "false"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "sX: " + sX + " sY: " + sY, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
        font.draw(sb, "active: " + (active ? "true" : "false"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 70);
        font.draw(sb, "circular: " + (circular ? "true" : "false"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 90);
    }

    @Override
    public void handleKeys(final Camera camera) {
        super.handleKeys(camera);
        // Shift with 1 or 2 is tested before plain 1 or 2, so holding left Shift changes circular
        // instead of horizontal. Only SHIFT_LEFT counts.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1) && Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT))
            circular = false;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2) && Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT))
            circular = true;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_1))
            horizontal = false;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2))
            horizontal = true;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3))
            sX = 1;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4))
            sX = 2;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5))
            sX = 3;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_6))
            sY = 1;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_7))
            sY = 2;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_8))
            sY = 3;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_9))
            active = true;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_0))
            active = false;
    }

    @Override
    public Screen handleClick(final Camera camera) {
        if (startRect == null)
            startRect = getMousePositionInWorldCoords(camera, true);
        else {
            final Vector2 endRect = getMousePositionInWorldCoords(camera, true);
            if (!circular) {
                if (horizontal) {
                    // Horizontal: both clicks' x values are passed, so clicks at x = 3 and then x
                    // = 9 give 3 and 9. The platform sits at the second click, and 1.5f is passed
                    // for every platform.
                    em.add(new FloatingPlatform(IDGenerator.create(), endRect, true, startRect.x, endRect.x, circular, new Vector2(sX, sY), active, 1.5f, null, s));
                } else {
                    // Vertical: both clicks' y values are passed instead, with false as the
                    // orientation flag.
                    em.add(new FloatingPlatform(IDGenerator.create(), endRect, false, startRect.y, endRect.y, circular, new Vector2(sX, sY), active, 1.5f, null, s));
                }
            } else {
                // Circular: the orientation flag is true regardless of horizontal, and both
                // numbers come from the first click, as its x and y.
                em.add(new FloatingPlatform(IDGenerator.create(), endRect, true, startRect.x, startRect.y, circular, new Vector2(sX, sY), active, 1.5f, null, s));
            }
            startRect = null;
        }
        return null;
    }

    private boolean circular = false;

    /**
     * This has no initializer, so platforms are vertical until key 2 is pressed.
     */
    private boolean horizontal;
    private boolean active = true;
    private int sX = 1;
    private int sY = 1;

    private Vector2 startRect = null;
}
