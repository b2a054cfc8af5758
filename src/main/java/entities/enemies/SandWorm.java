/*
 * Drives a burrowing worm enemy that sleeps until the hero comes within 5 units, then swims
 * through ground at a fixed speed, bursts out, arcs under light gravity and sinks back. Each
 * update, a ray cast from the head back to the spawn point counts solid-ground hits to decide
 * whether the head is underground. That result sets gravity, steering and state. A spawner builds
 * a chain of SandWormPart bodies, each roped to the body in front, and destroying a body marks the
 * next segment dying. The representation reads the worm's state, direction and hurt timer to draw
 * the head, flash red and scatter sand stones.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;

import entities.Entity;
import entities.enemies.rico.Boss;
import entities.trigger.ITrigger;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.FixtureGroundContactHandler;
import physics.HeroHurtContactHandler;
import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.Timer;
import utils.XMLUtils;

public class SandWorm extends Entity implements IVulnerable, ITrigger {
	
	/**
	 * Sleeping lasts until the hero is near. Charging steers toward the hero. Moving is set while
	 * above ground; once the head is back underground it steers away from the hero until it faces
	 * away, which switches it to Charging again.
	 */
	private enum State {
		Sleeping,
		Charging,
		Moving
	};
	
	private class SandWormRepresentation extends Entity.Representation {
		
		private final SpriteSheet main = new SpriteSheet("entities", "wormRing", 1, new int[] {1}, new float[] {1.0f}, new boolean[] {true}, 16, 16);
		private final SpriteSheet head = new SpriteSheet("entities", "wormHead", 1, new int[] {1}, new float[] {1.0f}, new boolean[] {true}, 16, 16);

		/**
		 * The stones are a fixed pool that is reused in place each frame.
		 */
		private static final int NUM_STONES = 20;
		
		private TextureRegion tStones[] = new TextureRegion[4];
		private final SandStone stones[] = new SandStone[NUM_STONES];
		
		/**
		 * One sand fragment: its world position, which stone texture to draw, and how long until
		 * it jumps to a new spot.
		 */
		private class SandStone {
			public final Vector2 position = new Vector2();
			public int index = 0;
			public float ttl = 0.1f;
		};
		
		public SandWormRepresentation() {
			// stones
			for (int i = 0; i < 4; i++) {
				// Cuts the packed sheet into four 8-pixel squares side by side, with square i
				// starting at x = i * 8.
				tStones[i] = new TextureRegion(TextureLoader.loadPacked("entities", "sandStones"), i * 8, 0, 8, 8);
			}
			for (int i = 0; i < NUM_STONES; i++) {
				stones[i] = new SandStone();
			}
		}
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			
			// Flashes red while the hurt timer runs: the timer's time times 10, truncated,
			// alternates between even and odd each tenth. For example, 0.05 gives 0 (red) and 0.15
			// gives 1 (normal).
			if (!hurtTimer.isFinished() && (int) (hurtTimer.time * 10.0f) % 2 == 0) {
				sb.setColor(1.0f, 0.0f, 0.0f, 1.0f);
			}
			
			Vector2 pp = getPixelPositionTMP(position, 0.0f, 0.0f, false); 
			
			main.draw(sb, pp, direction);
			head.draw(sb, pp, direction);
			// Resets the tint so later sprites in the batch are not drawn red.
			sb.setColor(Color.WHITE);
		}
		
		@Override
		public void drawFront(SpriteBatch sb) {
			super.drawFront(sb);
			
			// Stones are drawn in front of other entities except while asleep. Above ground they
			// keep their last positions, because update only moves them underground.
			if (state != State.Sleeping) {
				for (int i = 0; i < NUM_STONES; i++) {
					Vector2 pp = getPixelPositionTMP(stones[i].position, 0.0f, 0.0f, true);
					DrawUtils.draw(sb, tStones[stones[i].index], pp.x, pp.y, 8.0f, 8.0f);
				}
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			if (isUnderground) {
				for (int i = 0; i < NUM_STONES; i++) {
					SandStone st = stones[i];
					// A stone whose time ran out jumps to a random spot within 0.4 units of the
					// head on each axis and gets a new life of 0.02 to 0.2 seconds, so the sand
					// around the buried head keeps flickering.
					if (st.ttl <= 0) {
						st.position.set(position.x + MathUtils.random(-0.4f, 0.4f), position.y + MathUtils.random(-0.4f, 0.4f));
						st.ttl = MathUtils.random(0.02f, 0.2f);
						st.index = MathUtils.random(2);
					} else {
						st.ttl -= dTime;
					}
				}
			}
		}
	}
	
	/**
	 * One trailing segment: a damped dynamic circle that hurts the hero on contact, ignores damage
	 * and is tied by a rope joint to the body in front of it.
	 */
	public class SandWormPart extends Entity implements IVulnerable {

		private class SandWormPartRepresentation extends Entity.Representation
	    {
			private final SpriteSheet main = new SpriteSheet("entities", "wormRing", 1, new int[] {1}, new float[] {1.0f}, new boolean[] {true}, 16, 16);
	    	
			private SandWormPartRepresentation()
	    	{
	    		super();
	    	}
	    	
			@Override
	    	public void draw(SpriteBatch sb)
	    	{
				super.draw(sb);
				
				if (!hurtTimer.isFinished() && (int) (hurtTimer.time * 10.0f) % 2 == 0) {
					sb.setColor(1.0f, 0.0f, 0.0f, 1.0f);
				}
				
				Vector2 pp = getPixelPositionTMP(position, 0.0f, 0.0f, false); 
				main.draw(sb, pp);
				sb.setColor(Color.WHITE);
	    	}
	    }
		
		/**
		 * Builds this segment and, through the spawner, the tail behind it. numLeft is
		 * decremented, and another part is spawned only while it stays above zero. If the spawner
		 * passes the count through, the head's 5 gives parts receiving 5, 4, 3, 2 and 1, and the
		 * part given 1 spawns nothing.
		 */
		public SandWormPart(Vector2 position, Body toFollow, int numLeft, SandWormPartSpawner swps, Simulator s)
		{
			super(position, 1.0f, 1.0f, s);
			representation = new SandWormPartRepresentation();
			
			// High linear damping makes the segment trail and settle instead of swinging freely on
			// its rope.
			body.setLinearDamping(10.0f);
			Fixture fe = createCircleFixture(body, 0.8f, 0.0f, 0.0f, 2, 5, true);
			fe.setUserData(this);
			
			// The rope joint only caps the distance between the two body centres at 1.2 units; the
			// bodies can come closer but not farther apart.
			RopeJointDef jd = new RopeJointDef();
			jd.maxLength = 1.2f;
			jd.localAnchorA.set(0, 0);
			jd.localAnchorB.set(0, 0);
			jd.bodyB = toFollow;
			jd.bodyA = body;
			world.createJoint(jd);
			
			numLeft--;
			if (swps != null && numLeft > 0) {
				// The new part follows this segment's body, so the chain links head to tail.
				next = swps.spawn(SandWorm.this, position, numLeft, swps, body);
			} else {
				next = null;
			}
			
			heroHurt = new HeroHurtContactHandler(fe);
			s.getContactListener().addHandler(heroHurt);
		}
		
		@Override
		public int getZ() {
			// Sorts one below the head's -1.
			return -2;
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			heroHurt.update(dTime);
			// The die timer counts only after kill, so isDead turns true 0.3 seconds after the
			// segment is killed.
			if (isDying) {
				dieTimer.update(dTime);
			}
		}
		
		/**
		 * Only marks the segment; it stays in the world until isDead reports it after the die
		 * timer ends.
		 */
		protected void kill() {
			isDying = true;
		}
		
		@Override
		protected Body createBody(Vector2 position, Simulator s) {
			// Copies the position, so later changes to the caller's vector do not move this body.
			return createBody(s, new Vector2(position), BodyDef.BodyType.DynamicBody, 0, this);
		}
		
		@Override
		public boolean isDead() {
			if (isDying && dieTimer.isFinished())
				return true;
			return false;
		}

		@Override
		public void hurt(float amount) {
			// immune!
		}
		
		@Override
		public void serialize(Document d, Element appendTo) {
		}

		@Override
		public void destroy(Simulator s, boolean silent) {
			// Hands death to the next segment, which starts its own 0.3-second die timer. A silent
			// destroy skips the particles and the sound.
			super.destroy(s, silent);
			if (next != null) {
				next.kill();
			}
			if (!silent) {
				pm.add("sandWormDie", position.x, position.y);
				MusicManager.playSound("enemy_hurt.ogg", 1.0f, position);
			}
		}
		
		private boolean isDying = false;
		
		private final SandWormPart next;
		private final HeroHurtContactHandler heroHurt;
		private final Timer dieTimer = new Timer(0.3f);
	}
	
	public interface SandWormPartSpawner {
		/**
		 * Creates one segment. Receiving the spawner itself lets each part build the rest of the
		 * chain recursively.
		 */
		public SandWormPart spawn(SandWorm worm, Vector2 position, int numLeft, SandWormPartSpawner swps, Body toFollow);
	}
	
	public SandWorm(Vector2 position, long id, SandWormPartSpawner swps, Boss.HeroLocator hl, ParticleManager pm, Simulator s)
	{
		super(position, 5.0f, 5.0f, s);
		
		representation = new SandWormRepresentation();
		this.hl = hl;
		this.pm = pm;
		this.world = s.getWorld();
		this.id = id;
		// The spawn point stays fixed and is the far end of every ray cast, so the parity test
		// treats it as inside ground.
		startPosition.set(position);
		
		// main body
		{
			Fixture main = createCircleFixture(body, 0.8f, 20.0f, 0.0f, 2, 1, true);
			main.setUserData(this);
			s.getContactListener().addHandler(heroHurt = new HeroHurtContactHandler(main));
			
		
			// fixture sensor ground
			Fixture groundSensor = createCircleFixture(body, 0.05f, 0.0f, 0.0f, 2, 4, true);
			// Each new ground contact of the tiny sensor spawns a sand burst 0.2 units above the
			// head and plays the erupt sound. The handler removes itself once the worm is dead.
			s.getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
			
				@Override
				public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB) {
					super.onBegin(contact, fixtureA, fixtureB);
					
					float y = SandWorm.this.position.y + 0.2f;
					pm.add("sandWorm", SandWorm.this.position.x, y);
					MusicManager.playSound("sandWormErupt.ogg", 0.5f, SandWorm.this.position);
				}
			
				@Override
				public boolean removeMe() {
					return dead;
				}
			});
		}
		
		// spawn the trailing body parts
		if (swps != null) {
			next = swps.spawn(this, position, 5, swps, body);
		} else {
			next = null;
		}
	}	
	
	@Override
	public void hurt(float amount) {
		// Health starts at 10, so two hits of 5 or one hit of 10 kill. Restarting the hurt timer
		// drives the red flash.
		health -= amount;
		hurtTimer.reset();
		MusicManager.playSound("enemy_hurt.ogg", 1.0f, position);
		
		if (health <= 0) {
			dead = true;
		}
	}
	
	@Override
	public boolean needsFrontDrawing() {
		return true;
	}
	
	private int numHits = 0;
	/**
	 * Counts each solid-ground fixture the segment hits. Returning 1 keeps the cast running over
	 * the full length instead of clipping at the first hit.
	 */
	private final RayCastCallback rcb = new RayCastCallback() {
		
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
			Object udb = fixture.getBody().getUserData();
			if (udb != null && udb instanceof GroundUserData && ((GroundUserData) udb).isSolidGround()) {
				numHits++;
				return 1.0f;
			}
			return 1.0f;
		}
	};
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		if (state != State.Sleeping) { 
			hurtTimer.update(dTime);
			
			// Skipped when the head is at the spawn point, where the ray would have no length;
			// isUnderground then keeps its previous value.
			if (!position.epsilonEquals(startPosition, 0.01f)) {
				numHits = 0;
				world.rayCast(rcb, position, startPosition);
				// Parity test against the spawn point. An odd count, such as one ground surface
				// between head and spawn, means the head is in the open. An even count, such as 0
				// or 2, means it is inside ground.
				if (numHits % 2 == 1) {
					isUnderground = false;
				} else {
					isUnderground = true;
				}
			}
			
			// Underground the body floats and is driven by velocity. Above ground, a gravity scale
			// of 0.2 bends its path back down, and the state becomes Moving.
			if (isUnderground) {
				body.setGravityScale(0.0f);
			} else {
				body.setGravityScale(0.2f);
				state = State.Moving;
			}
			
			if (isUnderground) {
				// turn towards the hero while charging, away from it otherwise
				float centerDir = -(float) Math.PI / 2.0f;
		
				Vector2 target = hl.locate();
				if (state == State.Charging) {
					centerDir = (float) Math.atan2(target.y - position.y, target.x - position.x);
				} else {
					centerDir = (float) Math.atan2(position.y - target.y, position.x - target.x);
				}
				
				// Alignment within 0.1 rad is tested on the raw difference. diff is then moved
				// into the range 0 to 2π, and the worm turns the shorter way at 1.9 rad/s. For
				// example, with direction 3.0 and target -3.0, diff is -6.0 and becomes about
				// 0.28, so direction grows and then wraps past π.
				float diff = centerDir - direction;
				if (Math.abs(diff) < 0.1f) {
					state = State.Charging;
				}
				if (diff < 0.0f) {
					diff += 2.0f * Math.PI;
				}
				if (diff > Math.PI) {
					direction -= dTime * GROUND_TURN_SPEED;
				} else {
					direction += dTime * GROUND_TURN_SPEED;
				}
				
				// Keeps direction within -π to π, the range atan2 returns, so the difference above
				// stays comparable.
				if (direction > Math.PI) {
					direction -= 2.0f * Math.PI;
				}
				if (direction < -Math.PI) {
					direction += 2.0f * Math.PI;
				}
			} else {
				// In the air, speed is left to physics and the head only faces its direction of
				// flight.
				Vector2 velocity = body.getLinearVelocity();
				direction = (float) Math.atan2(velocity.y, velocity.x);
			}
			

			// Sets the velocity rather than adding to it, so underground the worm moves at exactly
			// 8 units per second along its heading.
			if (isUnderground) {
				body.setLinearVelocity(MOVE_SPEED * (float) Math.cos(direction),
						               MOVE_SPEED * (float) Math.sin(direction));
			}
			
			heroHurt.update(dTime);
		} else {
			// Wakes once the hero is within 5 units. While asleep, the worm neither steers nor
			// updates its hero-hurt handler or hurt timer.
			if (hl.locate().dst(position) < 5.0f) {
				state = State.Charging;
			}
		}
	}

	@Override
	public boolean isDead() {
		return dead;
	}
	
	@Override
	public int getZ() {
		return -1;
	}
	
	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0.0f, this);
	}
	
	@Override
	public void serialize(Document d, Element appendTo) {
		// Only position and id are written, so health and state start fresh when the worm is
		// parsed back.
		Element e = d.createElement("sandWorm");
		
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("id", XMLUtils.serializeLong(id));
		appendTo.appendChild(e);
	}
	
	public static SandWorm parse(Attributes atts, SandWormPartSpawner swps, Boss.HeroLocator hl, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		long id = XMLUtils.parseLong(atts, "id", true, 0);
		return new SandWorm(position, id, swps, hl, pm, s);
	}
	
	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);
		if (next != null) {
			next.kill();
		}
		if (!silent) {
			pm.add("sandWormDie", position.x, position.y);
		}
	}
	
	@Override
	public boolean isTriggered() {
		// Linked triggers fire once the worm is dead.
		return dead;
	}
	
	@Override
	public long getID() {
		return id;
	}
	
	private boolean isUnderground = true;
	private final HeroHurtContactHandler heroHurt;
	
	private final World world;
	private final Boss.HeroLocator hl;
	private float direction = 0.0f;
	private final ParticleManager pm;
	
	private final long id;

	private static final float HEALTH = 10.0f;
	private float health = HEALTH;
	private final Timer hurtTimer = new Timer(0.5f);
	private boolean dead = false;	
	
	private final Vector2 startPosition = new Vector2();
	
	private State state = State.Sleeping;
	
	private static final float MOVE_SPEED = 8.0f;
	private static final float GROUND_TURN_SPEED = 1.9f;
	
	private final SandWormPart next;
}
