/*
 * Box2D contact listener that forwards begin, end and post-solve events to registered handlers.
 * For each event, each handler gets isAppropriate first, which also captures the matched objects
 * into that handler, and only then its callback, so these two calls must stay in this order.
 * update drops handlers whose removeMe is true, and clear empties both lists.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import java.util.ArrayList;
import java.util.List;

public class MyContactListener implements ContactListener {

	public BeginEndContactHandler addHandler(BeginEndContactHandler ch) {
		handlers.add(ch);
		return ch;
	}
	public PostSolveContactHandler addHandler(PostSolveContactHandler ch) {
		PSHandlers.add(ch);
		return ch;
	}
	

	@Override
	public void beginContact(Contact contact) {
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();
		
		// The size is read once, so a handler added during this loop is not visited in this pass.
		int l = handlers.size();
		for (int i = 0; i < l; i++) {
			BeginEndContactHandler ch = handlers.get(i);
			
			// Every matching handler is notified, not just the first.
			if (ch.isAppropriate(contact, a, b)) {
				ch.onBegin(contact, a, b);
			}
		}
	}

	@Override
	public void endContact(Contact contact) {
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();

		// End events run the same match, so a handler sees onEnd only for contacts it would have
		// accepted at begin.
		int l = handlers.size();
		for (int i = 0; i < l; i++) {
			BeginEndContactHandler ch = handlers.get(i);
			
			if (ch.isAppropriate(contact, a, b)) {
				ch.onEnd(contact, a, b);
			}
		}
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();

		int l = PSHandlers.size();
		for (int i = 0; i < l; i++) {
			PostSolveContactHandler ch = PSHandlers.get(i);
			
			if (ch.isAppropriate(contact, a, b)) {
				ch.onPostSolve(contact, impulse);
			}
		}
	}
	
	public void update() {
		int l = handlers.size();
		// Removing at index i shifts later handlers down, so i and l step back to recheck that
		// index; e.g. with three handlers and index 0 removed, index 0 is checked again with l at
		// 2.
		for (int i = 0; i < l; i++) {
			BeginEndContactHandler ch = handlers.get(i);
			if (ch.removeMe()) {
				handlers.remove(i);
				i--;
				l--;
			}
		}
		
		// Post-solve handlers are pruned the same way.
		l = PSHandlers.size();
		for (int i = 0; i < l; i++) {
			PostSolveContactHandler ch = PSHandlers.get(i);
			if (ch.removeMe()) {
				PSHandlers.remove(i);
				i--;
				l--;
			}
		}
	}
	
	public void clear() {
		handlers.clear();
		PSHandlers.clear();
	}
	
	private final List<BeginEndContactHandler> handlers = new ArrayList<BeginEndContactHandler>();
	private final List<PostSolveContactHandler> PSHandlers = new ArrayList<PostSolveContactHandler>();

}
