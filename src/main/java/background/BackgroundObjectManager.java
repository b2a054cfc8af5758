package background;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import physics.Simulator;

/**
 * The BackgroundObjectManager is an IBackgroundObjectManager that handles the
 * objects properly.
 * 
 */
public class BackgroundObjectManager implements IBackgroundObjectManager {

	/**
	 * Adds the given background object to this manager.
	 * 
	 * @param bgo
	 */
	@Override
	public void add(BackgroundObject bgo) {
		// defer add
		deferred.add(bgo);
	}

	/**
	 * Deletes the object(s) that are at the given location. If the distance
	 * between an object and the given {@link Vector2} is less than 1, the object
	 * is deleted.
	 * 
	 * @param SICoords
	 *            the coordinates, in SI units, around which the objects should be
	 *            deleted
	 */
	public void destroyAt_(Vector2 SICoords) {
		// An explicit iterator is used so that matches can be removed while looping. Only front
		// objects (z 0) are searched.
		Iterator<BackgroundObject> it = objectsFront.iterator();
		while (it.hasNext()) {
			// get entity
			BackgroundObject e = it.next();
			// Every front object closer than 1 unit is removed, so one call can delete several
			// objects or none.
			if (SICoords.dst(e.getPosition().x, e.getPosition().y) < 1.0f) {
				// remove
				it.remove();
			}
		}
	}

	/**
	 * Draw back backgroundobject area's.
	 * @param sb
	 * 		the SpriteBatch
	 * @param camera
	 * 		the Camera
	 */
	public void drawBack(SpriteBatch sb, Camera camera) {
		// draw all
		for (int i = 0, l = objectsBack.size(); i < l; i++) {
			objectsBack.get(i).draw(sb, camera);
		}
	}

	/**
	 * Draws all the foreground BackgroundObjects.
	 * 
	 * @param sb
	 *            the spritebatch
	 * @param camera
	 *            the camera
	 */
	public void drawFront(SpriteBatch sb, Camera camera) {
		// draw all
		for (int i = 0, l = objectsFront.size(); i < l; i++) {
			objectsFront.get(i).draw(sb, camera);
		}
	}

	/**
	 * Moves all the foreground background objects.
	 * 
	 * @param dx
	 *            the relative x movement
	 * @param dy
	 *            the relative y movement
	 */
	public void move_(float dx, float dy) {
		// Only z 0 objects move. Back objects keep their place.
		for (BackgroundObject e : objectsFront) {
			e.move_(dx, dy);
		}
	}

	/**
	 * Serializes this object
	 * 
	 * @param d
	 *            the document
	 * @param appendTo
	 *            the element to add this object to
	 */
	public void serialize(Document d, Element appendTo) {
		// Front and back objects go into one element. On reload, z decides again which list each
		// object joins.
		Element e = d.createElement("backgroundObjects");
		for (BackgroundObject entity : objectsFront) {
			entity.serialize(d, e);
		}
		for (BackgroundObject entity : objectsBack) {
			entity.serialize(d, e);
		}
		appendTo.appendChild(e);
	}

	/**
	 * Updates all the backgroundobjects.
	 * 
	 * @param dTime
	 *            delta time
	 */
	public void update(float dTime) {
		// update deferred
		for (int i = 0, l = deferred.size(); i < l; i++) {
			// Adds made during the update loops below (a CloudStrip adds clouds this way) wait in
			// deferred until the next frame, so the lists never grow while they are being walked.
			BackgroundObject bgo = deferred.get(i);
			// z 0 goes to the front list. Any other z, negative included, goes to the back list.
			if (bgo.getZ() == 0) {
				objectsFront.add(bgo);
				// The list is re-sorted after every insert so it stays ordered by descending z.
				// Far objects are drawn first.
				Collections.sort(objectsFront, comp);
			} else {
				objectsBack.add(bgo);
				Collections.sort(objectsBack, comp);
			}
		}
		// Clearing after the loop means objects added during this pass are not lost.
		deferred.clear();
		// update stored
		for (int i = 0, l = objectsBack.size(); i < l; i++) {
			BackgroundObject e = objectsBack.get(i);
			e.update(dTime);
		}
		for (int i = 0, l = objectsFront.size(); i < l; i++) {
			BackgroundObject e = objectsFront.get(i);
			e.update(dTime);
		}
	}

	/**
	 * Frees up all the objects of this manager.
	 * @param s
	 */
	public void unload(Simulator s) {
		for(BackgroundObject bo: objectsBack) {
			bo.unload(s);
		}
		for(BackgroundObject bo: objectsFront) {
			bo.unload(s);
		}
	}

	// deferred autoinsertions
	private final List<BackgroundObject> deferred = new ArrayList<BackgroundObject>();

	// comparator to sort entities
	private class BGComparator implements Comparator<BackgroundObject> {
		@Override
		public int compare(BackgroundObject e1, BackgroundObject e2) {
			// Descending z: an object with z 8 sorts before one with z 4. The subtraction stays
			// exact for small z values.
			int r = e2.getZ() - e1.getZ();
			if (r == 0) {
				// Equal z gives 0, so the stable sort keeps objects of one z in the order they
				// were added.
				return 0;
			}
			return r;
		}
	}

	// comparators
	private final BGComparator comp = new BGComparator();

	// back objects
	private final List<BackgroundObject> objectsBack = new ArrayList<BackgroundObject>();

	// front objects
	private final List<BackgroundObject> objectsFront = new ArrayList<BackgroundObject>();
}
