/*
 * Flying enemy that sleeps at one end of a curved path. When the hero enters a sensor box placed
 * at the path's low point, it flies along a quadratic Bezier curve to the other end and sleeps
 * there. update drives a four-state machine: the sensor wakes a sleeping bat, reaching within 0.3
 * of the target endpoint snaps it there and puts it back to sleep, and while flying the body is
 * placed on the curve according to moveTime. The representation reads mode and hurtTimer to pick
 * the animation and to hide the sprite after a hit. Two bodies are owned, the moving dynamic body
 * and the static sensor body, and destroy tears down both.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.HeroHurtContactHandler;
import physics.Simulator;

import utils.Debug;
import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.Timer;
import utils.XMLUtils;

public class Bat extends Entity implements IVulnerable {
	/**
	 * Sleeping states wait for the sensor; flying states end only when the bat reaches the target
	 * endpoint.
	 */
	private enum Mode {
		FLYING_TO_START, FLYING_TO_END, SLEEPING_AT_START, SLEEPING_AT_END,
	}

	private class BatRepresentation extends Entity.Representation {
		private BatRepresentation() {
		}

		private final SpriteSheet main = new SpriteSheet("entities", "bat", 2, new int[] { 1, 4 }, new float[] { 1f, 0.075f },
				new boolean[] { true, true }, 10, 6);

		private final Texture dot = TextureLoader.load("dot.png");

		@Override
		public void drawFront(SpriteBatch sb) {
			super.draw(sb);
			Vector2 pp = getPixelPositionTMP(position, 0f, 1f, true);
			// The sprite is skipped while hurtTimer runs, so the bat blinks out for a moment after
			// each hit.
			if (hurtTimer.isFinished()) main.draw(sb, pp);

			if (Debug.SHOW_ENTITY_GUIDES) {
				DrawUtils.draw(sb, dot, start.x * 8f, start.y * 8f);
				DrawUtils.draw(sb, dot, low.x * 8f, low.y * 8f);
				DrawUtils.draw(sb, dot, end.x * 8f, end.y * 8f);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
			// Animation 1 plays while flying in either direction, animation 0 while asleep.
			if (mode == Mode.FLYING_TO_END || mode == Mode.FLYING_TO_START) {
				main.setAnimation(1);
			} else {
				main.setAnimation(0);
			}
		}
	}

	@Override
	public boolean needsFrontDrawing() {
		return true;
	}

	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		start.x += dx;
		start.y += dy;
		end.x += dx;
		end.y += dy;
		low.x += dx;
		low.y += dy;
	}

	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);
		// The sensor body is separate from the entity body, so it has to be destroyed here as
		// well.
		s.destroyBody(sb);
		if (!silent) {
			pm.add("droneDie", position.x, position.y);
			MusicManager.playSound("explosion.ogg", 0.6f, position);
		}
	}

	public Bat(Vector2 start, Vector2 end, Vector2 low, ParticleManager pm, Simulator s) {
		super(start, 0.6f, 0.9f, s);
		this.representation = new BatRepresentation();
		this.pm = pm;
		this.start = start;
		this.end = end;
		this.low = low;
		// Flight time assumes 5 units per second along the straight legs start-low-end; e.g. start
		// (0,10), low (3,6), end (6,10) gives (5 + 5) / 5 = 2 seconds.
		this.maxMoveTime = (start.dst(low) + low.dst(end)) / 5f;
		this.hurtTimer.setToZero();

		Fixture main = this.createPolygonFixture(body, size, 80f, 0f, 2, 1, true);
		main.setUserData(this);

		// A static body at low carries a 4 by 4 sensor fixture; batSense reports the hero while it
		// overlaps this box, and the handler is dropped once the bat is dead.
		sb = createBody(s, low, BodyDef.BodyType.StaticBody, 0f, null);
		Fixture sensor = createPolygonFixture(sb, new Vector2(4f, 4f), 80f, 0f, 2, 1, true);

		s.getContactListener().addHandler(
				this.heroHurt = new HeroHurtContactHandler(main));
		this.batSense = s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(sensor, Hero.class) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return this.createBody(s, position, BodyDef.BodyType.DynamicBody, 0f, this);
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("bat");
		e.setAttribute("start", XMLUtils.serializeVector(start));
		e.setAttribute("end", XMLUtils.serializeVector(end));
		e.setAttribute("low", XMLUtils.serializeVector(low));

		appendTo.appendChild(e);
	}

	/**
	 * Amounts of zero or less are ignored; health starts at 0.9, so e.g. two hits of 0.5 set dead,
	 * which isDead and the sensor handler's removeMe both read.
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
	public void update(float dTime) {
		super.update(dTime);

		// Waking sets a flying mode before the flight block below runs, so the bat moves in the
		// same frame; arrival is checked only from the next frame on.
		if (mode == Mode.SLEEPING_AT_START && batSense.isHitting()) {
			mode = Mode.FLYING_TO_END;
			moveTime = maxMoveTime;
			MusicManager.playSound("bat.ogg", 0.3f, position);
		} else if (mode == Mode.SLEEPING_AT_END && batSense.isHitting()) {
			mode = Mode.FLYING_TO_START;
			moveTime = maxMoveTime;
			MusicManager.playSound("bat.ogg", 0.3f, position);
		} else if (mode == Mode.FLYING_TO_START && position.epsilonEquals(start, 0.3f)) {
			body.setTransform(start, 0f);
			mode = Mode.SLEEPING_AT_START;
		} else if (mode == Mode.FLYING_TO_END && position.epsilonEquals(end, 0.3f)) {
			body.setTransform(end, 0f);
			mode = Mode.SLEEPING_AT_END;
		}

		if (mode == Mode.FLYING_TO_END || mode == Mode.FLYING_TO_START) {
			// quadratic Bezier from start to end; the vertical control point is mirrored so the path dips through low
			float ly = low.y - ((start.y + end.y) / 2f - low.y);
			float cx, cy;
			if (mode == Mode.FLYING_TO_END) {
				// p runs from 0 to 1 as moveTime drains, and the clamp pins the bat at end once
				// moveTime goes negative, so the arrival check above can fire.
				float p = Math.max(0f, Math.min(1f, 1f - moveTime / maxMoveTime));

				cx = ((1f - p) * (1f - p)) * start.x + 2 * p * (1f - p) * low.x + p * p * end.x;
				cy = ((1f - p) * (1f - p)) * start.y + 2 * p * (1f - p) * ly + p * p * end.y;
			} else {
				// Flying back reuses the same curve with p running from 1 down to 0.
				float p = Math.max(0f, Math.min(1f, moveTime / maxMoveTime));
				cx = ((1f - p) * (1f - p)) * start.x + 2 * p * (1f - p) * low.x + p * p * end.x;
				cy = ((1f - p) * (1f - p)) * start.y + 2 * p * (1f - p) * ly + p * p * end.y;
			}
			body.setTransform(cx, cy, 0f);
			moveTime -= dTime;
		}

		heroHurt.update(dTime);
		hurtTimer.update(dTime);
	}

	public static Bat parse(Attributes atts, ParticleManager pm, Simulator s) {
		Vector2 start = XMLUtils.parseVector(atts, "start", true);
		Vector2 end = XMLUtils.parseVector(atts, "end", true);
		Vector2 low = XMLUtils.parseVector(atts, "low", true);

		return new Bat(start, end, low, pm, s);
	}

	@Override
	public boolean canHibernate() {
		return true;
	}

	@Override
	public void onHibernate() {
		// Clears the sensor's hit count on hibernation so contacts recorded before it are not
		// carried over.
		batSense.resetHitCount();
	}

	private boolean dead = false;
	private Mode mode = Mode.SLEEPING_AT_START;
	private float moveTime;
	private final float maxMoveTime;
	private final Vector2 start, end, low;
	private final Body sb;
	private final BeginEndContactHandler batSense;
	private final HeroHurtContactHandler heroHurt;

	private float health = 0.9f;
	private final Timer hurtTimer = new Timer(0.1f);
	private final ParticleManager pm;
}
