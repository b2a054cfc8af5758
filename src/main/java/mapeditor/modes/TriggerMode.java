/*
 * Places Trigger rectangles with two clicks. The first click stores a corner in startRect. The
 * second takes the opposite corner, adds a Trigger centred between the two corners and clears
 * startRect for the next pair.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.trigger.Trigger;

import physics.Simulator;

import utils.IDGenerator;
import utils.Screen;

public class TriggerMode extends Mode {
    public TriggerMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        // @Incomplete- Draw the selected triggerrect
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);
    }

    @Override
    public Screen handleClick(Camera camera) {
        if(this.startRect == null) {
            this.startRect = getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 endRect = getMousePositionInWorldCoords(camera, true);
            // abs makes the order of the corners irrelevant, and each side is then raised to at
            // least 0.5. Corners (1, 1) and (4, 3) give size (3, 2) at position (2.5, 2), while
            // (2, 2) and (2, 5) give size (0.5, 3).
            Vector2 size = new Vector2(Math.abs(endRect.x - this.startRect.x), Math.abs(endRect.y - this.startRect.y));

            size.x = Math.max(size.x, 0.5f);
            size.y = Math.max(size.y, 0.5f);

            Vector2 position = new Vector2(this.startRect.x + endRect.x, this.startRect.y + endRect.y);
            position.x /= 2f;
            position.y /= 2f;

            em.add(new Trigger(IDGenerator.create(), position, size, s));

            this.startRect = null;
        }
        return null;
    }

    private Vector2 startRect = null;
}
