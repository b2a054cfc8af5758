/*
 * Editor mode that links a trigger to a triggerable with two clicks. The first click marks where
 * to look for the trigger, and the second marks where to look for the triggerable. Both lookups go
 * through the entity manager when the second click arrives.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.trigger.Connection;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;

import physics.Simulator;

import utils.Screen;

public class ConnectionMode extends Mode {

    public ConnectionMode(final String name, final int key, final boolean requiresShift, final EntityManager em, final Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(final SpriteBatch sb, final Camera camera) {
        super.draw(sb, camera);
    }

    @Override
    public void handleKeys(final Camera camera) {
        super.handleKeys(camera);
    }

    @Override
    public Screen handleClick(final Camera camera) {
        if (startRect == null)
            startRect = getMousePositionInWorldCoords(camera, true);
        else {
            final Vector2 endRect = getMousePositionInWorldCoords(camera, true);
            // The trigger is looked up only now, at the stored first point, so an entity moved or
            // removed between the clicks changes the result.
            final ITrigger trigger = em.getTriggerAt_(startRect, s);
            final ITriggerable triggerable = em.getTriggerableAt_(endRect, s);
            // If either lookup finds nothing, no connection is added, but startRect is still
            // cleared so the next click starts a new pair.
            if (trigger != null && triggerable != null)
                em.add(new Connection(trigger, triggerable, s));
            startRect = null;
        }
        return null;
    }

    private Vector2 startRect = null;
}
