/*
 * Places a water body with two clicks: the first click stores one corner, and the second gives the
 * opposite corner and adds a Water entity that spans the rectangle between them.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.fluids.Water;

import physics.Simulator;

import utils.Screen;

public class WaterMode extends Mode {

	public WaterMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
		super(name, key, requiresShift, em, s);
	}

	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		super.draw(sb, camera);
	}

	@Override
	public void handleKeys(Camera camera) {
		super.handleKeys(camera);
	}

	@Override
	public Screen handleClick(Camera camera) {
		if (startRect == null) {
			startRect = getMousePositionInWorldCoords(camera, true);
		} else {
			Vector2 endRect = getMousePositionInWorldCoords(camera, true);
			Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));

			// The 0.5 floor keeps a body from having zero size, so two clicks on the same point
			// still make a 0.5 by 0.5 body.
			size.x = Math.max(size.x, 0.5f);
			size.y = Math.max(size.y, 0.5f);

			// The centre is the midpoint of the two corners; for example, corners (2,4) and (6,10)
			// give centre (4,7) and size 4 by 6.
			Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
			position.x /= 2.0f;
			position.y /= 2.0f;

			em.add(new Water(null, position, size, null, s));

			// Clearing the corner makes the next click start a new rectangle.
			startRect = null;
		}
		return null;
	}

	// first corner of the rectangle, set by the first click
	private Vector2 startRect = null;
}
