/*
 * Static plant enemy that shoots pairs of spores upward on a repeating timer. It dies on contact
 * with the hero or when its health runs out. update alternates two timers: when tts2 ends it fires
 * a narrow pair, and when tts1 then ends it fires a wider pair and resets both, so the cycle is
 * 0.6 s then 1.4 s. Spore creation is left to the FlowerSporeSpawner passed in, which gets a spawn
 * point half a unit above the flower and an angle in radians. isShooting switches the sprite to
 * its shooting animation and is cleared by shootTimer after 0.4 s.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.FixtureEntityContactHandler;
import physics.Simulator;

import utils.SpriteSheet;
import utils.Timer;
import utils.XMLUtils;

public class Flower extends Entity implements IVulnerable {
	private class FlowerRepresentation extends Entity.Representation {
		private FlowerRepresentation() {
		}

		private final SpriteSheet main = new SpriteSheet("entities", "flower", 2, new int[] { 1, 1 }, new float[] { 1f, 1f },
				new boolean[] { true, true }, 13, 6);

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			Vector2 pp = getPixelPositionTMP(position, 0f, 3f, true);
			main.draw(sb, pp);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
			if (isShooting) {
				main.setAnimation(1);
			} else {
				main.setAnimation(0);
			}
		}
	}

	/**
	 * Callback given a spawn point and a firing angle in radians, where HALF_PI points straight
	 * up.
	 */
	public interface FlowerSporeSpawner {
		public void spawn(float x, float y, float angle);
	}

	public Flower(Vector2 position, FlowerSporeSpawner fss, ParticleManager pm, Simulator s) {
		super(position, 1.5f, 0.8f, s);
		this.representation = new FlowerRepresentation();
		this.pm = pm;
		this.fss = fss;

		Fixture main = this.createPolygonFixture(body, size.x, size.y, new Vector2(0f, 0.4f), 80f, 1f, 2, 1, true);
		main.setUserData(this);
		// Any hero touching the flower's fixture kills it at once through explode.
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);
				explode();
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		// Starting tts2 here makes the first shot the narrow pair, fired 0.6 s after creation.
		tts2.reset();
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return this.createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// spores are shot in pairs at angles spread symmetrically around straight up (pi/2)
		if (!tts2.isFinished()) {
			tts2.update(dTime);
			if (tts2.isFinished()) {
				// HALF_PI ± 0.3 puts the two spores about 17 degrees to either side of vertical.
				fss.spawn(position.x, position.y + 0.5f, MathUtils.HALF_PI - 0.3f);
				fss.spawn(position.x, position.y + 0.5f, MathUtils.HALF_PI + 0.3f);
				MusicManager.playSound("flower.ogg", 0.5f, position);
				isShooting = true;
			}
		} else if (!tts1.isFinished()) {
			tts1.update(dTime);
		} else {
			// The wide pair at HALF_PI ± 0.5 is about 29 degrees off vertical. Resetting both
			// timers sends control back to the tts2 branch on the next frame.
			fss.spawn(position.x, position.y + 0.5f, MathUtils.HALF_PI - 0.5f);
			fss.spawn(position.x, position.y + 0.5f, MathUtils.HALF_PI + 0.5f);
			MusicManager.playSound("flower.ogg", 0.5f, position);
			tts1.reset();
			tts2.reset();
			isShooting = true;
		}
		// shootTimer advances only while shooting; its delegate clears isShooting and rewinds
		// itself for the next shot.
		if (isShooting) {
			shootTimer.update(dTime);
		}
		hurtTimer.update(dTime);
	}

	public void explode() {
		if (!dead) {
			dead = true;
		}
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("flower");

		e.setAttribute("position", XMLUtils.serializeVector(this.position));

		appendTo.appendChild(e);
	}

	public static Flower parse(Attributes atts, FlowerSporeSpawner fss, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);

		return new Flower(position, fss, pm, s);
	}

	@Override
	public boolean canHibernate() {
		return true;
	}

	/**
	 * Health starts at 1.5; non-positive amounts are ignored.
	 */
	public void hurt(float amount) {
		if (amount > 0f) {
			this.health -= amount;
			this.hurtTimer.reset();
			if (this.health <= 0f) this.dead = true;
			MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
		}
	}

	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);
		if (!silent) {
			// Skipped when silent, so a quiet removal leaves no particles or sound.
			pm.add("flowerDie", position.x, position.y);
			MusicManager.playSound("explosion.ogg", 0.7f, position);
		}
	}

	private boolean dead = false;
	private final ParticleManager pm;

	private final FlowerSporeSpawner fss;
	private boolean isShooting = false;

	private final Timer tts1 = new Timer(1.4f);
	private final Timer tts2 = new Timer(0.6f);
	private final Timer shootTimer = new Timer(0.4f, new Timer.Delegate() {
		@Override
		public void fire(Timer t) {
			isShooting = false;
			t.reset();
		}
	});
	private float health = 1.5f;
	private final Timer hurtTimer = new Timer(0.4f);
}
