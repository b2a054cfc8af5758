/*
 * Matches contacts in which one side is this handler's own fixture f and the other side's body
 * user data is an instance of t, subclasses included. The matched user data is stored in e for the
 * callbacks that follow.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.userdata.GroundUserData;

public abstract class FixtureEntityContactHandler <E> extends BeginEndContactHandler {

	public FixtureEntityContactHandler(Fixture f, Class<E> t) {
		this.f = f;
		this.t = t;
	}
	
	public boolean isAppropriate(Contact c, Fixture a, Fixture b) {		
		// f is compared by reference; when f is side a, the entity comes from side b's body, and
		// the reverse in the next check.
		if (a == f && b.getBody().getUserData() != null && t.isAssignableFrom(b.getBody().getUserData().getClass())) {
			e = t.cast(b.getBody().getUserData());
			return true;
		}
		if (b == f && a.getBody().getUserData() != null && t.isAssignableFrom(a.getBody().getUserData().getClass())) {
			e = t.cast(a.getBody().getUserData());
			return true;
		}
		return false;
	}
	
	protected E e = null;
	protected GroundUserData gud;
	
	private final Fixture f;
	private final Class<E> t;
}
