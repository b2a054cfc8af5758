/*
 * Handler that MyContactListener calls after a contact is solved, when isAppropriate matches;
 * removeMe true unregisters it on update.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

public interface PostSolveContactHandler {
	public boolean isAppropriate(Contact c, Fixture a, Fixture b);
	public void onPostSolve(Contact c, ContactImpulse impulse);
	
	public boolean removeMe();
}
