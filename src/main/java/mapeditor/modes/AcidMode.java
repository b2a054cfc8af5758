/*
 * Editor mode that places acid pools with two clicks. The first click stores one corner in world
 * coordinates, and the second gives the opposite corner; the acid is then created centred between
 * the two corners. Keys 1 and 2 choose whether the next pool gets a surface, and draw shows that
 * choice under the base mode's text.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.fluids.Acid;

import physics.Simulator;

import utils.Screen;

public class AcidMode extends Mode {

    public AcidMode(final String name, final int key, final EntityManager em, final Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(final SpriteBatch sb, final Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "With Surface: " + (withSurface ? "yes" : "no"),
                -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(final Camera camera) {
        super.handleKeys(camera);

        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1))
            withSurface = true;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2))
            withSurface = false;
    }

    @Override
    public Screen handleClick(final Camera camera) {
        // A null startRect means the next click is the first corner. It is reset to null after
        // each pool is added.
        if (startRect == null)
            startRect = getMousePositionInWorldCoords(camera, true);
        else {
            final Vector2 endRect = getMousePositionInWorldCoords(camera, true);
            // Size is the absolute distance between the corners, so they may be clicked in any
            // order.
            final Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            // Each side is at least 0.5, so clicking the same point twice gives a 0.5 by 0.5 pool.
            size.x = Math.max(size.x, 0.5f);
            size.y = Math.max(size.y, 0.5f);
            // The centre is the midpoint of the corners: corners (2,1) and (6,3) give (4,2).
            final Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2;
            position.y /= 2;

            em.add(new Acid(null, position, size, withSurface, null, s));
            startRect = null;
        }
        return null;
    }

    private boolean withSurface = true;
    private Vector2 startRect = null;
}
