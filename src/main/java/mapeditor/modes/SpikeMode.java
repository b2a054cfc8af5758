/*
 * Adds a Spike to the EntityManager at the cursor's world position on every click, passing null
 * for its second argument and the shared Simulator. It has no settings of its own, so draw and
 * handleKeys only defer to the base Mode.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Spike;

import physics.Simulator;

import utils.Screen;

public class SpikeMode extends Mode {
    public SpikeMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        em.add(new Spike(position, null, s));
        return null;
    }
}
