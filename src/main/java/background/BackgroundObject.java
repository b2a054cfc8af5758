package background;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import physics.Simulator;

/**
 * Represents an object in the background.
 * 
 */
public abstract class BackgroundObject {

	/**
	 * Creates a new background object with position as it's location in space.
	 * Internally generates a copy of the given position so it may be changed
	 * externally without risk of breaking the background object.
	 * 
	 * @param position
	 *            the position
	 */
	public BackgroundObject(Vector2 position) {
		// The position is copied into the final vector, so later changes to the caller's vector do
		// not move this object.
		this.position.set(position);
	}

	/**
	 * Draws this object. Draw order is defined by {@link #getZ()}.
	 * 
	 * @param sb
	 *            the spritebatch
	 * @param camera
	 *            the camera
	 */
	public abstract void draw(SpriteBatch sb, Camera camera);

	/**
	 * Returns the position of this object. Changing the vector will automatically
	 * move the object.
	 * 
	 * @return the position the position
	 */
	public Vector2 getPosition() {
		// This is the live vector, not a copy, so writing to it moves the object without going
		// through move_.
		return position;
	}

	/**
	 * Gets the draw order. The higher this is, the more far away the object is
	 * drawn.
	 * 
	 * @return the z depth
	 */
	public abstract int getZ();

	/**
	 * Moves this object. Should be called to move the object around.
	 * 
	 * @param dx
	 *            the dx
	 * @param dy
	 *            the dy
	 */
	public void move_(float dx, float dy) {
		// Only moves the stored position. Subclasses that draw relative to the camera may ignore x
		// or y.
		position.x += dx;
		position.y += dy;
	}

	/**
	 * Serializes this object.
	 * 
	 * @param d
	 *            the document to which the element belongs
	 * @param appendTo
	 *            the element to add the object into
	 */
	public abstract void serialize(Document d, Element appendTo);

	/**
	 * Updates this object. May be implemented.
	 * 
	 * @param dTime
	 *            the time since last frame, in seconds
	 */
	public void update(float dTime) {
	}

	// POSITION
	protected final Vector2 position = new Vector2();

	/**
	 * Called to unload heavy aspects of this object.
	 * @param s
	 * 		the Simulator
	 */
	public void unload(Simulator s) {
	}

}
