/*
 * Editor mode that places a conveyor belt with two clicks. The belt is centred between the two
 * points, and its width comes from their rounded horizontal distance. Keys 1 to 4 set the
 * direction and whether the belt starts active, and draw shows both settings.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.blocks.ConveyorBelt;

import physics.Simulator;

import utils.IDGenerator;
import utils.Screen;

public class ConveyorBeltMode extends Mode {
    public ConveyorBeltMode(final String name, final int key, final boolean requiresShift, final EntityManager em, final Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(final SpriteBatch sb, final Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "Right: " + (right ? "yes" : "no"),
                -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "Active: " + (active ? "yes" : "no"),
                -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
    }

    @Override
    public void handleKeys(final Camera camera) {
        super.handleKeys(camera);

        // Only one setting changes per frame. If keys 1 and 3 are both held, key 1 wins.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1))
            right = true;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2))
            right = false;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3))
            active = true;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4))
            active = false;
    }

    @Override
    public Screen handleClick(final Camera camera) {
        if (startRect == null)
            startRect = getMousePositionInWorldCoords(camera, true);
        else {
            final Vector2 endRect = getMousePositionInWorldCoords(camera, true);
            // Both x values are rounded to whole units before measuring, so the width and the
            // centre x follow the rounded points.
            startRect.x = Math.round(startRect.x);
            endRect.x = Math.round(endRect.x);

            final Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            // The width is raised to at least 0.5 and then rounded, and Math.round(0.5f) is 1, so
            // two clicks that round to the same x still give a width of 1. For example, x = 2.3
            // and x = 5.6 round to 2 and 6, giving width 4 and centre x = 4.
            size.x = Math.max(size.x, 0.5f);
            size.x = Math.round(size.x);
            // The centre y is the midpoint of the two unrounded click heights.
            final Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2;
            position.y /= 2;

            em.add(new ConveyorBelt(IDGenerator.create(), position, size.x, active, right, s));
            startRect = null;
        }
        return null;
    }

    private boolean right = true;
    private boolean active = true;
    private Vector2 startRect = null;
}
