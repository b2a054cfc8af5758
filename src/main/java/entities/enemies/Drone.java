/*
 * Ground-walking enemy that patrols a platform, pausing at ledges and turning around. When built
 * active, it also charges a hero seen by a wide flat sensor. Two small ground probes beside the
 * body tell update when the leading side has run off the ground; that forces the stopped mode,
 * which brakes the body with impulses until stopTimer ends and a new walking direction is chosen.
 * The active-only sensor handler stores the hero in sensingHero, which update reads to turn
 * walking into charging toward that hero. Horizontal speed is set directly each frame from the
 * mode, and the representation draws a bobbing sprite that flickers while hurt.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.FixtureGroundContactHandler;
import physics.HeroHurtContactHandler;
import physics.Simulator;

import utils.SpriteSheet;
import utils.Timer;
import utils.XMLUtils;

public class Drone extends Entity implements IVulnerable {
	// charging left/right, stopped, walking left/right
	private enum Mode {
		CL, CR, S, WL, WR
	}

	private class DroneRepresentation extends Entity.Representation {
		private float bounce = 0f;
		private final SpriteSheet main = new SpriteSheet("entities", "drone", 1, new int[] { 1 }, new float[] { 1f },
				new boolean[] { true }, 8, 8);
		private final SpriteSheet sensor = new SpriteSheet("entities", "droneSensor", 1, new int[] { 1 }, new float[] { 1f },
				new boolean[] { true }, 4, 4);

		private DroneRepresentation() {
		}

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			// The vertical offset is 1 + 1.5*cos(2*bounce), so the sprite bobs between -0.5 and
			// 2.5 with a period of pi seconds.
			Vector2 pp = getPixelPositionTMP(position, 0f, 1f + ((float) Math.cos(bounce * 2f)) * 1.5f, false);
			// While hurtTimer runs, (int)(time*15) % 2 hides every other 1/15 s slice, so the
			// drone flickers for the 0.4 s hurt time.
			if (hurtTimer.isFinished() || ((int) (hurtTimer.time * 15f) % 2) == 0) {
				this.main.draw(sb, pp);
				if (active) {
					pp.y += 4f;
					// The sensor sprite sits on the facing side and is mirrored according to
					// facingRight.
					pp.x += facingRight ? 4f : -5f;
					this.sensor.draw(sb, pp, facingRight);
				}
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
			bounce += dTime;
		}
	}

	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);
		if (!silent) {
			pm.add("droneDie", position.x, position.y);
			MusicManager.playSound("explosion.ogg", 0.6f, position);
		}
	}

	public Drone(Vector2 position, boolean active, ParticleManager pm, Simulator s) {
		super(position, 1f, 1.2f, s);
		this.representation = new DroneRepresentation();
		this.pm = pm;
		this.active = active;
		this.facingRight = true;
		this.hurtTimer.setToZero();

		// A solid fixture and a sensor of the same size; heroHurt watches the sensor one.
		Fixture main = this.createPolygonFixture(body, size, 80f, 0f, 2, 4, false);
		main.setUserData(this);

		Fixture mainSensor = this.createPolygonFixture(body, size, 80f, 0f, 2, 1, true);
		mainSensor.setUserData(this);

		// Ground probes sit 2 units to each side and 0.5 below the centre; a probe that stops
		// touching ground marks a ledge on that side.
		Fixture rightGroundSensor = this.createPolygonFixture(body, 0.1f, 0.3f, new Vector2(2f, -0.5f), 0f, 0f, 2, 4, true);
		this.rightIsOnGround = s.getContactListener().addHandler(new FixtureGroundContactHandler(rightGroundSensor) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		Fixture leftGroundSensor = this.createPolygonFixture(body, 0.1f, 0.3f, new Vector2(-2f, -0.5f), 0f, 0f, 2, 4, true);
		this.leftIsOnGround = s.getContactListener().addHandler(new FixtureGroundContactHandler(leftGroundSensor) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		s.getContactListener().addHandler(
				this.heroHurt = new HeroHurtContactHandler(mainSensor));
		if (active) {
			// At 15 wide and 0.1 tall, this sensor sees a hero far ahead or behind at roughly the
			// drone's height. onEnd clears sensingHero only when no contact remains, so
			// overlapping contacts keep it set.
			Fixture sensor = this.createPolygonFixture(body, 15f, 0.1f, new Vector2(0f, 0.2f), 0f, 0f, 2, 1, true);
			s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(sensor, Hero.class) {
				@Override
				public void onBegin(Contact c, Fixture a, Fixture b) {
					super.onBegin(c, a, b);
					sensingHero = e;
				}

				@Override
				public void onEnd(Contact c, Fixture a, Fixture b) {
					super.onEnd(c, a, b);
					if (!isHitting()) {
						sensingHero = null;
					}
				}

				@Override
				public boolean removeMe() {
					return dead;
				}
			});
		}

	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return this.createBody(s, position, BodyDef.BodyType.DynamicBody, this);
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	public boolean isFacingRight() {
		return facingRight;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("drone");

		e.setAttribute("position", XMLUtils.serializeVector(this.position));
		e.setAttribute("active", XMLUtils.serializeBoolean(active));

		appendTo.appendChild(e);
	}

	/**
	 * Health starts at 1.5, so e.g. three hits of 0.5 kill; non-positive amounts are ignored.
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
		Vector2 velocity = this.body.getLinearVelocity();
		final float walkSpeed = 2f;
		final float chargeSpeed = 4f;

		// Losing ground on the side being moved toward stops the drone and restarts the 2 s pause.
		if (!rightIsOnGround.isHitting() && (mode == Mode.WR || mode == Mode.CR)) {
			mode = Mode.S;
			stopTimer.reset();
		} else if (!leftIsOnGround.isHitting() && (mode == Mode.WL || mode == Mode.CL)) {
			mode = Mode.S;
			stopTimer.reset();
		} else if (mode == Mode.S) {
			if (stopTimer.isFinished()) {
				// After the pause the drone walks away from the side that lacks ground; with
				// ground on both sides it defaults to walking left.
				if (!leftIsOnGround.isHitting()) {
					mode = Mode.WR;
				} else if (!rightIsOnGround.isHitting()) {
					mode = Mode.WL;
				} else {
					mode = Mode.WL;
				}
			} else {
				stopTimer.update(dTime);
			}
		}

		// Charging starts only while walking toward the hero's side; a drone walking away keeps
		// walking, and a charge lasts until a ledge stops it.
		if (active && sensingHero != null) {
			if (mode == Mode.WR && sensingHero.getPosition().x > position.x) {
				mode = Mode.CR;
			} else if (mode == Mode.WL && sensingHero.getPosition().x < position.x) {
				mode = Mode.CL;
			}
		}

		// Horizontal speed is set outright each frame, while the vertical velocity from physics is
		// kept.
		if (mode == Mode.CL) {
			this.body.setLinearVelocity(-chargeSpeed, velocity.y);
			facingRight = false;
		} else if (mode == Mode.CR) {
			this.body.setLinearVelocity(chargeSpeed, velocity.y);
			facingRight = true;
		} else if (mode == Mode.WL) {
			this.body.setLinearVelocity(-walkSpeed, velocity.y);
			facingRight = false;
		} else if (mode == Mode.WR) {
			this.body.setLinearVelocity(walkSpeed, velocity.y);
			facingRight = true;
		} else {
			// When stopped, impulses oppose horizontal motion, strong above walk speed and gentle
			// below it; at dTime 1/60 these are 50 and about 6.7 per frame. Math.signum gives 0 at
			// rest, so a still body gets no impulse.
			if (Math.abs(velocity.x) > walkSpeed) {
				this.body.applyLinearImpulse(-Math.signum(velocity.x) * 3000f * dTime, 0f, position.x, position.y, true);
			} else {
				this.body.applyLinearImpulse(-Math.signum(velocity.x) * 400f * dTime, 0f, position.x, position.y, true);
			}
		}
		heroHurt.update(dTime);
		hurtTimer.update(dTime);
	}

	@Override
	public boolean canHibernate() {
		return true;
	}

	@Override
	public void onHibernate() {
		// Resets both ground probes' counts on hibernation so stale contacts do not carry over.
		this.leftIsOnGround.resetHitCount();
		this.rightIsOnGround.resetHitCount();
	}

	public static Drone parse(Attributes atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		boolean active = XMLUtils.parseBoolean(atts, "active", true, false);

		return new Drone(position, active, pm, s);
	}

	private boolean dead = false;
	private final boolean active;
	private boolean facingRight = true;

	private final BeginEndContactHandler leftIsOnGround;
	private Mode mode = Mode.S;
	private final BeginEndContactHandler rightIsOnGround;
	private Hero sensingHero = null;

	private final Timer stopTimer = new Timer(2f);
	private final HeroHurtContactHandler heroHurt;

	private float health = 1.5f;
	private final Timer hurtTimer = new Timer(0.4f);
	private final ParticleManager pm;
}
