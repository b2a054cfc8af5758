/*
 * Editor mode that adds a horizontal cloud strip at the clicked height. The strip takes the
 * click's world y, the current height and cloudiness settings, the map's width, and a poller that
 * reports the camera's zoom factor. Keys 1 to 4 step height and cloudiness through
 * InputUtils.isKeyReleased, and draw shows both values.
 */
package mapeditor.modes;

import background.BackgroundObjectManager;
import background.CloudStrip;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import map.Map;

import physics.Simulator;

import utils.InputUtils;
import utils.Screen;

public class CloudStripMode extends Mode {

    public CloudStripMode(final String name, final int key, final boolean requiresShift, final EntityManager em, final Simulator s, final BackgroundObjectManager bom, final Map map) {
        super(name, key, requiresShift, em, s);
        this.bom = bom;
        this.map = map;
    }

    @Override
    public void draw(final SpriteBatch sb, final Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "Height: " + height, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "Cloudiness: " + cloudiness, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
    }

    @Override
    public void handleKeys(final Camera camera) {
        super.handleKeys(camera);

        // Each step is 1 for height and 0.001 for cloudiness. Neither value is clamped, so both
        // can go to zero or below.
        if (InputUtils.isKeyReleased(Input.Keys.NUM_1))
            height -= 1.f;
        else if (InputUtils.isKeyReleased(Input.Keys.NUM_2))
            height += 1.f;
        else if (InputUtils.isKeyReleased(Input.Keys.NUM_3))
            cloudiness -= 0.001f;
        else if (InputUtils.isKeyReleased(Input.Keys.NUM_4))
            cloudiness += 0.001f;
    }

    @Override
    public Screen handleClick(final Camera camera) {
        final Vector2 position = getMousePositionInWorldCoords(camera, true);
        // The anonymous poller calls camera.getZoomfactor() each time it is asked, rather than
        // passing the zoom factor as it is at the time of the click.
        bom.add(new CloudStrip(position.y, height, map.getWidth(), cloudiness, new CloudStrip.IZoomfactorPoller() {
            @Override
            public int getZoomfactor() {
                return camera.getZoomfactor();
            }
        }, bom));
        return null;
    }

    /**
     * The defaults are height 10 and cloudiness 0.01, so ten steps with key 3 bring cloudiness to
     * about 0.
     */
    private float height = 10;
    private float cloudiness = 0.01f;
    private final Map map;
    private final BackgroundObjectManager bom;
}
