/*
 * Matches a contact whose two bodies carry entities of exactly the two given classes, in either
 * order, and stores them in e1 and e2 for the subclass callbacks that the listener calls right
 * after this check.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

public abstract class EntityContactHandler <E1 extends Entity, E2 extends Entity> extends BeginEndContactHandler {

	public EntityContactHandler(Class<E1> t1, Class<E2> t2) {
		this.t1 = t1;
		this.t2 = t2;
	}
	
	@SuppressWarnings("unchecked")
	public boolean isAppropriate(Contact c, Fixture a, Fixture b) {
		// Reads user data from the contact's own fixtures, not from the a and b arguments.
		Object o1 = c.getFixtureA().getBody().getUserData();
		Object o2 = c.getFixtureB().getBody().getUserData();
		if (o1 == null || o2 == null) return false;
		
		// Cleared first so a failed match never leaves the previous contact's entities behind.
		e1 = null;
		e2 = null;
		
		// Entities may be attached to the contact in either order
		if (o1.getClass() == t1 && o2.getClass() == t2) {
			e1 = (E1) t1.cast(o1);
			e2 = (E2) t2.cast(o2);
		} else if (o1.getClass() == t2 && o2.getClass() == t1) {
			e1 = (E1) t1.cast(o2);
			e2 = (E2) t2.cast(o1);
		}
		
		if (e1 != null && e2 != null) return true;
		return false;
	}
	
	protected E1 e1 = null;
	protected E2 e2 = null;
	private final Class<? extends Entity> t1;
	private final Class<? extends Entity> t2;
}
