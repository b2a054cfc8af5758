/*
 * Places ToggleBlock entities, each with a fresh id from IDGenerator, a size made from sX and sY,
 * and an active flag, all chosen on the keyboard and shown on the HUD. Keys 1 and 2 set active on
 * or off, keys 3 to 5 set sX to 1 to 3, and keys 6 to 8 set sY to 1 to 3.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.blocks.ToggleBlock;

import physics.Simulator;

import utils.IDGenerator;
import utils.Screen;

public class ToggleBlockMode extends Mode {
    public ToggleBlockMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        this.font.draw(sb, "sX: " + String.valueOf(this.sX) + " sY: " + String.valueOf(this.sY), -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 30);
        this.font.draw(sb, "active: " + (this.active ? "true" : "false"), -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // The else-if chain applies only one key per call, testing 3 upward before 1 and 2.
        // Holding 3 and 6 together therefore changes sX but not sY.
        if(Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            this.sX = 1;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            this.sX = 2;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            this.sX = 3;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            this.sY = 1;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            this.sY = 2;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            this.sY = 3;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            this.active = true;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            this.active = false;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        // sX and sY become the float size vector, so their defaults of 1 give a 1 by 1 block.
        em.add(new ToggleBlock(IDGenerator.create(), position, new Vector2(this.sX, this.sY), this.active, s));
        return null;
    }

    private boolean active = true;
    private int sX = 1;
    private int sY = 1;
}
