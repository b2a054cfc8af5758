/*
 * Editor mode that places one background object per click at the mouse's world position. The
 * object uses the style number chosen with keys 0 to 9. After each add the map's representation is
 * rebuilt through recreateRepresentation_, so the new object shows up in it. draw shows the
 * current style number under the base mode's text.
 */
package mapeditor.modes;

import background.BackgroundObjectManager;
import background.SimpleBackgroundObject;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import map.Map;

import physics.Simulator;

import utils.Screen;

public class BGMode extends Mode {
    public BGMode(final String name, final int key, final EntityManager em, final Simulator s, final BackgroundObjectManager bom, final Map map) {
        super(name, key, em, s);
        this.bom = bom;
        this.map = map;
    }
    @Override
    public void draw(final SpriteBatch sb, final Camera camera) {
        super.draw(sb, camera);
        font.draw(sb, "BGMode: " + bgMode, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(final Camera camera) {
        super.handleKeys(camera);
        // Keys are polled every frame while held. If several digits are down, the else-if chain
        // makes the lowest digit win.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_0)) bgMode = 0;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) bgMode = 1;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) bgMode = 2;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) bgMode = 3;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) bgMode = 4;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) bgMode = 5;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_6)) bgMode = 6;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_7)) bgMode = 7;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_8)) bgMode = 8;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_9)) bgMode = 9;
    }

    @Override
    public Screen handleClick(final Camera camera) {
        final Vector2 position = getMousePositionInWorldCoords(camera, true);
        bom.add(new SimpleBackgroundObject(position, bgMode));
        // The rebuild runs after every single add, so placing ten objects costs ten rebuilds.
        map.recreateRepresentation_(s);
        return null;
    }



    /**
     * handleKeys only ever sets this to 0 through 9, and it starts at 0.
     */
    private int bgMode = 0;
    private final Map map;
    private final BackgroundObjectManager bom;
}
