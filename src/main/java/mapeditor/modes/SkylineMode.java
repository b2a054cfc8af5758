/*
 * Places Skyline background objects into the BackgroundObjectManager on click, with an image id
 * and a depth z chosen on the number keys and shown as HUD text. handleKeys stores id and z in
 * fields, draw prints them, and handleClick reads both. It then scales the cursor position by 1/z,
 * adds the Skyline and has the Map rebuild its representation.
 */
package mapeditor.modes;

import background.BackgroundObjectManager;
import background.Skyline;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import map.Map;

import physics.Simulator;

import utils.Screen;

public class SkylineMode extends Mode {
    public SkylineMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s, BackgroundObjectManager bom, Map map) {
        super(name, key, requiresShift, em, s);
        this.bom = bom;
        this.map = map;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        // Both lines are placed 10 pixels right of x = -width/2, and 30 and 50 pixels below y =
        // height/2.
        this.font.draw(sb, "ID: " + String.valueOf(this.id), -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 30);
        this.font.draw(sb, "Z: " + String.valueOf(this.z), -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // Keys are polled, so a held key rewrites the field on every call, and only the first
        // pressed digit in this chain counts. A digit alone sets id to that digit (0 to 9). With
        // left Shift it sets z to the digit plus one, so z stays in 1 to 10 and is never zero.
        if(Gdx.input.isKeyPressed(Input.Keys.NUM_0)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.z = 1;
            } else {
                this.id = 0;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.z = 2;
            } else {
                this.id = 1;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.z = 3;
            } else {
                this.id = 2;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.z = 4;
            } else {
                this.id = 3;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.z = 5;
            } else {
                this.id = 4;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.z = 6;
            } else {
                this.id = 5;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.z = 7;
            } else {
                this.id = 6;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.z = 8;
            } else {
                this.id = 7;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.z = 9;
            } else {
                this.id = 8;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_9)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.z = 10;
            } else {
                this.id = 9;
            }
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        // Dividing by z maps the cursor into the skyline's depth-scaled space. With the cursor at
        // (20, 10) and z = 4 the Skyline gets (5, 2.5), while z = 1 leaves the position as is.
        position.x /= (float)z;
        position.y /= (float)z;
        bom.add(new Skyline(position, camera, this.id, this.z));
        map.recreateRepresentation_(s);
        return null;
    }

    /**
     * z starts at 1, the same depth Shift+0 selects, so the division in handleClick has a valid
     * divisor before any key is pressed.
     */
    private int id = 0;
    private int z = 1;

    private final Map map;
    private final BackgroundObjectManager bom;
}
