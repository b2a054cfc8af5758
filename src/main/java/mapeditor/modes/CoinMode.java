/*
 * Editor mode that adds a coin at each clicked world position. It keeps no state between clicks,
 * and draw and handleKeys only call the base mode.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Coin;
import entities.EntityManager;

import physics.Simulator;

import utils.IDGenerator;
import utils.Screen;

public class CoinMode extends Mode {

    public CoinMode(final String name, final int key, final EntityManager em, final Simulator s) {
        super(name, key, em, s);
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
        // IDGenerator.create() is called once per coin, so every click asks for its own id.
        em.add(new Coin(position, IDGenerator.create(), false, null, s));
        return null;
    }
}
