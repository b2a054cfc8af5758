/*
 * Matches contacts between the given fixture and any fixture whose body user data implements
 * GroundUserData. That ground data is kept in gud for subclasses.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.userdata.GroundUserData;

public abstract class FixtureGroundContactHandler extends BeginEndContactHandler {
	
	public FixtureGroundContactHandler(Fixture f) {
		this.f = f;
	}
	
	public boolean isAppropriate(Contact c, Fixture a, Fixture b) {
		
		if (a == f && b.getBody().getUserData() != null && b.getBody().getUserData() instanceof GroundUserData) {
			gud = (GroundUserData) b.getBody().getUserData();
			return true;
		}
		if (b == f && a.getBody().getUserData() != null && a.getBody().getUserData() instanceof GroundUserData) {
			gud = (GroundUserData) a.getBody().getUserData();
			return true;
		}
		return false;
	}

	/**
	 * Holds the ground from the latest matching contact; a failed check does not clear it.
	 */
	protected GroundUserData gud;
	private final Fixture f;
}
