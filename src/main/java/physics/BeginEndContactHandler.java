/*
 * Base for contact handlers that count overlapping contacts: each begin adds one and each end
 * subtracts one, so isHitting is true while any overlap remains.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

public abstract class BeginEndContactHandler {
	public abstract boolean isAppropriate(Contact c, Fixture a, Fixture b);
	
	public void onBegin(Contact c, Fixture a, Fixture b) {
		hitCount ++;
	}
	public void onEnd(Contact c, Fixture a, Fixture b) {
		hitCount --;
	}
	
	public abstract boolean removeMe();
	
	public boolean isHitting() {
		if (hitCount > 0) return true;
		return false;
	}
	/**
	 * Zeroes the count without any end events.
	 */
	public void resetHitCount() {
		hitCount = 0;
	}
	
	private int hitCount = 0;
	
}
