/*
 * Editor mode that adds a flower at each clicked world position, passing null for two constructor
 * arguments along with the simulator. It keeps no state between clicks, and draw and handleKeys
 * only call the base mode.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Flower;

import physics.Simulator;

import utils.Screen;

public class FlowerMode extends Mode {

    public FlowerMode(final String name, final int key, final boolean requiresShift, final EntityManager em, final Simulator s) {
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
        final Vector2 position = getMousePositionInWorldCoords(camera, true);
        // Each click makes a new Flower, so two clicks on the same spot add two flowers.
        em.add(new Flower(position, null, null, s));
        return null;
    }
}
