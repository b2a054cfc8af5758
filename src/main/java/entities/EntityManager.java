/*
 * Owns the live entities of a level in a list sorted by z, plus a separate list of those that draw
 * a front layer and a queue of entities added mid-frame. Each update first merges the queue and
 * re-sorts, then removes dead entities and updates those not hibernating, then lets the
 * hibernation manager react to the camera. Drawing culls entities against the camera rectangle,
 * and destroyAt_, getTriggerAt_ and getTriggerableAt_ find or remove entities near a point.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import entities.enemies.rico.Boss;
import entities.enemies.rico.Rico5;
import entities.hibernation.HibernationGroup;
import entities.hibernation.HibernationManager;
import entities.hibernation.IHibernating;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import physics.Simulator;

import utils.Debug;

public class EntityManager {
    
    public class EntityComparator implements Comparator<Entity> {
    
        public int compare(Entity e1, Entity e2) {
            // Sorts by ascending z, so lower z is drawn first. Equal z returns 0, so the stable
            // sort keeps entities of equal z in the order they were added.
            final int r = e1.getZ()-e2.getZ();
            if (r == 0) return 0;
            else return r;
        }
        
    }
    
    /**
     * Re-sorts the whole list on every call, so adding many entities this way costs one sort each.
     */
    public void add(Entity e) {
        entities.add(e);
        Collections.sort(entities, comp);
        if (e.needsFrontDrawing()) {
            frontDrawnEntities.add(e);
        }
    }
    
    /**
     * Queued until the start of the next update, so it can be called while the entity list is
     * being iterated.
     */
    public void addDeferred(Entity e) {
        deferred.add(e);
    }
    
    public void destroyAt_(Vector2 SICoords, Simulator s) {
        for (final Iterator<Entity> it = entities.iterator(); it.hasNext(); ) {
            Entity e = it.next();
            // Removes every entity whose position is under one unit from the point, not just the
            // nearest, and destroys it silently.
            if (SICoords.dst(e.getPosition().x, e.getPosition().y) < 1.0f) {
                e.destroy(s, true);
                it.remove();
                if (e.needsFrontDrawing()) frontDrawnEntities.remove(e);
            }
        }
    }
    
    public ITrigger getTriggerAt_(Vector2 SICoords, Simulator s) {
        for (final Iterator<Entity> it = entities.iterator(); it.hasNext(); ) {
            Entity e = it.next();
            // Returns the first match in z order, not the closest one; the radius is one unit here
            // but three for triggerables.
            if (e instanceof ITrigger && SICoords.dst(e.getPosition().x, e.getPosition().y) < 1.0f) {
                return (ITrigger)e;
            }
        }
        return null;
    }
    
    public ITriggerable getTriggerableAt_(Vector2 SICoords, Simulator s) {
        for (final Iterator<Entity> it = entities.iterator(); it.hasNext(); ) {
            Entity e = it.next();
            if (e instanceof ITriggerable && SICoords.dst(e.getPosition().x, e.getPosition().y) < 3.0f) {
                return (ITriggerable)e;
            }
        }
        return null;
    }
    
    public void destroyHGAt_(Vector2 position) {
        hm.destroyAt_(position);
    }
    
    private boolean intersect(float x, float y, float sx, float sy, Vector3 cp, Vector2 cs) {
        // The camera position is in pixels, hence the division by 8, while its size is already in
        // units; e.g. cp.x 800 and cs.x 20 give a visible span from 90 to 110, and an entity at
        // 111 with width 2 spans 110 to 112 and still counts, since touching edges overlap.
        if (x-sx/2 > cp.x/8.0f+cs.x/2) return false;
        if (x+sx/2 < cp.x/8.0f-cs.x/2) return false;
        if (y-sy/2 > cp.y/8.0f+cs.y/2) return false;
        if (y+sy/2 < cp.y/8.0f-cs.y/2) return false;
        return true;
    }
    
    public void draw(SpriteBatch sb, float dTime, Camera c) {
        Vector2 cs = c.getSizeSI();
        Vector3 cp = c.getPosition();
        for (int i = 0, l = entities.size(); i < l; ++i) {
            final Entity e = entities.get(i);
            final Vector2 p = e.getPosition();
            final Vector2 s = e.getVisualSize();
            // Entities outside the camera skip both the update of their representation and
            // drawing, so off-screen animations pause.
            if (intersect(p.x, p.y, s.x, s.y, cp, cs)) e.draw(sb, dTime);
        }
        if (Debug.SHOW_ENTITY_GUIDES) hm.draw(sb);
    }
    
    public void drawFront(SpriteBatch sb, Camera c) {
        Vector2 cs = c.getSizeSI();
        Vector3 cp = c.getPosition();
        // The front layer draws in insertion order, not by z.
        for (int i = 0, l = frontDrawnEntities.size(); i < l; ++i) {
            final Entity e = frontDrawnEntities.get(i);
            final Vector2 p = e.getPosition();
            final Vector2 s = e.getVisualSize();
            if (intersect(p.x, p.y, s.x, s.y, cp, cs)) e.drawFront(sb);
        }
    }
    
    public void move_(float dx, float dy) {
        for (Entity e : entities) e.move_(dx, dy);
        hm.move_(dx, dy);
    }
    
    public void serialize(Document d, Element appendTo) {
        Element e = d.createElement("entities");
        for (final Entity entity : entities) entity.serialize(d, e);
        appendTo.appendChild(e);
        Element hg = d.createElement("hg");
        hm.serialize(d, hg);
        appendTo.appendChild(hg);
    }

    public void onResume() {
        for (final Entity e : entities) e.onResume();
    }
    
    /**
     * Same overlap test, with both rectangles in world units.
     */
    private boolean intersect(Vector2 p1, Vector2 s1, Vector2 cp, Vector2 cs) {
        if (p1.x+s1.x/2 < cp.x-cs.x/2) return false;
        if (p1.x-s1.x/2 > cp.x+cs.x/2) return false;
        if (p1.y+s1.y/2 < cp.y-cs.y/2) return false;
        if (p1.y-s1.y/2 > cp.y+cs.y/2) return false;
        return true;
    }
    
    public void addHibernationGroup(Vector2 position, Vector2 size) {
        List<IHibernating> list = new ArrayList<IHibernating>();
        for (int i = 0, l = entities.size(); i < l; ++i) {
            final Entity e = entities.get(i);
            if (e.canHibernate()) {
                Vector2 ep = e.getPosition();
                Vector2 es = e.getVisualSize();
                // Only entities that allow hibernation and overlap the rectangle join the group;
                // an empty result creates no group.
                if (intersect(ep, es, position, size)) list.add(e);
            }
        }    
        if (!list.isEmpty()) hm.add(new HibernationGroup(list, position, size));
    }
    
    public void update(float dTime, Camera c, Simulator s) {
        {
            for (int i = 0, l = deferred.size(); i < l; ++i) {
                final Entity toAdd = deferred.get(i);
                entities.add(toAdd);
                if (toAdd.needsFrontDrawing()) frontDrawnEntities.add(toAdd);
            }
            // One sort for the whole batch of queued entities.
            if (deferred.size() > 0) Collections.sort(entities, comp);
            deferred.clear();
        }
        for (int i = 0, l = entities.size(); i < l; ++i) {
            final Entity e = entities.get(i);
            if (e.isDead()) {
                e.destroy(s, false);
                // Removing at i shifts later entities down, so i and l step back to visit the
                // entity now at i.
                entities.remove(i);
                if (e.needsFrontDrawing()) frontDrawnEntities.remove(e);
                --i;
                --l;
            }
            else {
                // Hibernating entities are still checked for death but not updated.
                if (!e.isHibernating()) e.update(dTime);
            }
        }
        hm.update(c);
    }
    
    private final List<Entity> entities = new ArrayList<Entity>();
    private final List<Entity> frontDrawnEntities = new ArrayList<Entity>();
    private final List<Entity> deferred = new ArrayList<Entity>();
    private final EntityComparator comp = new EntityComparator();
    private HibernationManager hm = new HibernationManager();

    public void unload(Simulator s) {
        for (Iterator<Entity> it = entities.iterator(); it.hasNext(); ) {
            Entity e = it.next();
            e.destroy(s, true);
            it.remove();
        }
        // hm is null afterwards, so update, draw, move_, serialize and destroyHGAt_ must not run
        // after unload.
        this.hm.unload();
        this.hm = null;
    }

    public Boss getBoss() {
        for (int i = 0, l = entities.size(); i < l; ++i) {
            final Entity e = entities.get(i);
            // Returns the first Boss in z order that is not a Rico5, or null.
            if (e instanceof Boss && !(e instanceof Rico5)) return (Boss)e;
        }
        return null;
    }
    
}
