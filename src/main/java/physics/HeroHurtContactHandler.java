/*
 * Hurts the hero on every update while the hero touches the given fixture, using the inherited hit
 * count to tell when every contact has ended.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

public class HeroHurtContactHandler extends FixtureEntityContactHandler<Hero> {

	public HeroHurtContactHandler(Fixture f) {
		super(f, Hero.class);
	}
	
	public void update(float dTime) {
		if (touchingHero != null) {
			touchingHero.hurt(true, false);
			// Dropping a dead hero stops further hurt calls until a new contact begins.
			if (touchingHero.isDead()) touchingHero = null;
		}
	}

	public void onBegin(Contact c, Fixture a, Fixture b) {
		super.onBegin(c, a, b);
		touchingHero = e;
	}

	public void onEnd(Contact c, Fixture a, Fixture b) {
		super.onEnd(c, a, b);
		// Keeps the hero while any other contact with the fixture is still open.
		if (!isHitting()) touchingHero = null;
	}
	
	private Hero touchingHero = null;

	@Override
	public boolean removeMe() {
		// Never removed by the listener's update.
		return false;
	}
}
