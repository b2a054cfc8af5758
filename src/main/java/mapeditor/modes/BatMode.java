/*
 * Editor mode that places a bat from three clicks in world coordinates. The first click is stored
 * as start, the second as low, and the third is the end; the bat is then built from all three
 * points. Both stored points are cleared afterwards, so the next click begins a new bat.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Bat;

import physics.Simulator;

import utils.Screen;

public class BatMode extends Mode {

    public BatMode(final String name, final int key, final boolean requiresShift, final EntityManager em, final Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(final SpriteBatch sb, final Camera camera) {
        super.draw(sb, camera);
    }

    @Override
    public void handleKeys(final Camera camera) {
        super.handleKeys(camera);
    }

    @Override
    public Screen handleClick(final Camera camera) {
        // The null checks on start and low tell which of the three clicks this is.
        if (start == null)
            start = getMousePositionInWorldCoords(camera, true);
        else if (low == null)
            low = getMousePositionInWorldCoords(camera, true);
        else {
            final Vector2 end = getMousePositionInWorldCoords(camera, true);
            em.add(new Bat(start, end, low, null, s));
            start = null;
            low = null;
        }
        return null;
    }

    private Vector2 start = null;
    private Vector2 low = null;
}
