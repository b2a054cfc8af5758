/*
 * Places VanishingPlatform entities sized sX by sY, with both sides picked on the number keys and
 * shown on the HUD. Each click adds one platform at the cursor through the EntityManager.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.blocks.VanishingPlatform;

import physics.Simulator;

import utils.Screen;

public class VanishingPlatformMode extends Mode{
    public VanishingPlatformMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        this.font.draw(sb, "sX: " + String.valueOf(this.sX) + " sY: " + String.valueOf(this.sY), -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // Keys 1 to 4 set sX to 1 to 4, and keys 5 to 8 set sY to 1 to 4. Only the first held key
        // in the chain applies per call, so width and height are set with separate presses.
        if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            this.sX = 1;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            this.sX = 2;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            this.sX = 3;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            this.sX = 4;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            this.sY = 1;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            this.sY = 2;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            this.sY = 3;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            this.sY = 4;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        // The size vector is built from the fields at click time, so a later key press affects
        // only platforms placed after it.
        em.add(new VanishingPlatform(position, new Vector2(this.sX, this.sY), null, s));
        return null;
    }

    private int sX = 1;
    private int sY = 1;
}
