/*
 * Places Turret entities through the EntityManager with a facing direction and a slot number
 * picked on the keyboard and shown on the HUD. Keys 3 to 6 choose Up, Right, Down or Left, and
 * keys 7 and 8 step the slot down or up.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Turret;

import physics.Simulator;

import utils.Screen;

public class TurretMode extends Mode {
    public TurretMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        this.font.draw(sb, "Direction: " + this.d.toString(), -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 30);
        this.font.draw(sb, "Slot: " + String.valueOf(this.slot), -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        if(Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            this.d = Turret.Direction.Up;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            this.d = Turret.Direction.Right;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            this.d = Turret.Direction.Down;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            this.d = Turret.Direction.Left;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            // Because keys are polled, a held 7 or 8 steps the slot on every call. The clamps keep
            // it in 0 to 5, so holding 8 from slot 4 stops at 5.
            this.slot--;
            this.slot = Math.max(0, this.slot);
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            this.slot++;
            this.slot = Math.min(5, this.slot);
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        // The two nulls are fixed, so only direction and slot differ between placed turrets.
        em.add(new Turret(position, this.d, this.slot, null, null, s));
        return null;
    }

    private int slot = 0;
    private Turret.Direction d = Turret.Direction.Right;
}
