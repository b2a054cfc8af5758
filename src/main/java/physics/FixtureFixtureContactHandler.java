/*
 * Matches contacts in which one side is this handler's fixture f and the other fixture's own user
 * data, not its body's, is an instance of t. That user data is kept in e.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.userdata.GroundUserData;

public abstract class FixtureFixtureContactHandler <E> extends BeginEndContactHandler {

	public FixtureFixtureContactHandler(Fixture f, Class<E> t) {
		this.f = f;
		this.t = t;
	}
	
	public boolean isAppropriate(Contact c, Fixture a, Fixture b) {
		
		// Fixtures are compared by reference, and the user data is taken from the fixture opposite
		// f.
		if (a == f && b.getUserData() != null && t.isAssignableFrom(b.getUserData().getClass())) {
			e = t.cast(b.getUserData());
			return true;
		}
		if (b == f && a.getUserData() != null && t.isAssignableFrom(a.getUserData().getClass())) {
			e = t.cast(a.getUserData());
			return true;
		}
		return false;
	}
	
	protected E e = null;
	protected GroundUserData gud;
	
	private final Fixture f;
	private final Class<E> t;
}
