/*
 * Editor mode that places a drone at each clicked world position. Keys 1 and 2 set whether new
 * drones start active, and draw shows the setting.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Drone;

import physics.Simulator;

import utils.Screen;

public class DroneMode extends Mode {
    public DroneMode(final String name, final int key, final EntityManager em, final Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(final SpriteBatch sb, final Camera camera) {
        super.draw(sb, camera);
        font.draw(sb, "Active: " + active, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(final Camera camera) {
        super.handleKeys(camera);
        // Held keys are polled each frame, and key 1 is checked first when both are down.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1))
            active = false;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2))
            active = true;
    }

    @Override
    public Screen handleClick(final Camera camera) {
        final Vector2 position = getMousePositionInWorldCoords(camera, true);
        em.add(new Drone(position, active, null, s));
        return null;
    }



    /**
     * This has no initializer, so it is false until key 2 is pressed and new drones start
     * inactive.
     */
    private boolean active;
}
