/*
 * Editor mode that places a destructible block at each clicked world position, with a size and
 * material chosen beforehand. Keys 1 to 4 step sX and sY down or up, and keys 5 and 6 pick glass
 * or stone. draw shows the current size and type.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.blocks.DestructibleBlock;

import physics.Simulator;

import utils.InputUtils;
import utils.Screen;

public class DestructibleBlockMode extends Mode {
    public DestructibleBlockMode(final String name, final int key, final boolean requiresShift, final EntityManager em, final Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(final SpriteBatch sb, final Camera camera) {
        super.draw(sb, camera);
        font.draw(sb, "sX: " + sX + " sY: " + sY, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "Type: " + type, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
    }

    @Override
    public void handleKeys(final Camera camera) {
        super.handleKeys(camera);

        // The sizes are not clamped, so repeated presses of 1 or 3 reach zero or negative values,
        // which are passed to the block unchanged.
        if (InputUtils.isKeyReleased(Input.Keys.NUM_1))
            sX--;
        else if (InputUtils.isKeyReleased(Input.Keys.NUM_2))
            sX++;
        else if (InputUtils.isKeyReleased(Input.Keys.NUM_3))
            sY--;
        else if (InputUtils.isKeyReleased(Input.Keys.NUM_4))
            sY++;
        else if (InputUtils.isKeyReleased(Input.Keys.NUM_5))
            type = DestructibleBlock.Type.Glass;
        else if (InputUtils.isKeyReleased(Input.Keys.NUM_6))
            type = DestructibleBlock.Type.Stone;
    }

    @Override
    public Screen handleClick(final Camera camera) {
        final Vector2 position = getMousePositionInWorldCoords(camera, true);
        // A new Vector2 is built per block from the current sX and sY, so later key presses only
        // affect blocks placed after them.
        em.add(new DestructibleBlock(position, new Vector2(sX, sY), type, null, s));
        return null;
    }

    /**
     * The defaults make a 1 by 1 glass block.
     */
    private int sX = 1;
    private int sY = 1;
    private DestructibleBlock.Type type = DestructibleBlock.Type.Glass;
}
