/*
 * Places Spawnpoint entities through the EntityManager, with four flags set from the number keys
 * and listed on the HUD. Keys 1 and 2 pick normal or first, 3 and 4 facing right or left, 5 and 6
 * hard difficulty on or off, and 7 and 8 jetpack off or on. handleClick reads the current flags
 * for each new Spawnpoint.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.hero.Spawnpoint;

import physics.Simulator;

import utils.Screen;

public class SpawnPointMode extends Mode {
    public SpawnPointMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        this.font.draw(sb, "First: " + (this.first ? "First" : "Normal"), -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 30);
        this.font.draw(sb, "FacingRight: " + String.valueOf(this.facingRight), -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 50);
        this.font.draw(sb, "onHardDifficulty: " + String.valueOf(this.onHardDifficulty), -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 70);
        this.font.draw(sb, "withJetpack: " + String.valueOf(this.withJetpack), -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 90);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // Keys are polled through an else-if chain, so if several digits are held only the
        // earliest listed one takes effect. A flag keeps its value until its opposite key is
        // pressed.
        if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            this.first = false;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            this.first = true;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            this.facingRight = true;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            this.facingRight = false;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            this.onHardDifficulty = true;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            this.onHardDifficulty = false;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            this.withJetpack = false;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            this.withJetpack = true;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        // The fifth constructor argument is always true and the two nulls are fixed, so only the
        // four flags vary between placed spawn points.
        em.add(new Spawnpoint(position, this.first, this.facingRight, this.onHardDifficulty, true, this.withJetpack, null, null, s));
        return null;
    }

    private boolean withJetpack = false;
    private boolean facingRight = true;
    private boolean first = false;
    private boolean onHardDifficulty = false;
}
