/*
 * Jelly is an enemy that floats without gravity around a closed loop of path points. At each point
 * it waits, then charges briefly, then dashes to the next point. update picks the current target,
 * slows down as the jelly nears it and moves through the WAITING, CHARGING and MOVING states using
 * three timers. The inner representation reads that state, the heading and the invincible flag to
 * pick one of twelve animations and the sprite flips. A circle sensor feeds a hero-hurt handler,
 * hurt lowers health unless the jelly is invincible, and serialize and parse round-trip position,
 * path and invincible through XML attributes.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import java.util.ArrayList;
import java.util.List;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.HeroHurtContactHandler;
import physics.Simulator;

import utils.Debug;
import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.Timer;
import utils.XMLUtils;

public class Jelly extends Entity implements IVulnerable {

	private class JellyRepresentation extends Entity.Representation {
		
		private JellyRepresentation() {
			super();
			
			// The twelve animations form two halves: 0-5 for normal jellies and 6-11 for
			// invincible ones. In each half, 0-2 are five-frame 0.1 s bursts and 3-5 are two-frame
			// 0.3 s animations flagged continuous, one per sprite orientation chosen in update.
			int[] animFrames = new int[] { 5, 5, 5, 2, 2, 2, 5, 5, 5, 2, 2, 2 };
			float[] animTimes = new float[] { 0.1f, 0.1f, 0.1f, 0.3f, 0.3f, 0.3f, 0.1f, 0.1f, 0.1f, 0.3f, 0.3f, 0.3f };
			boolean[] animContinuous = new boolean[animFrames.length];
			animContinuous[3] = true; animContinuous[4] = true;	animContinuous[5] = true; animContinuous[9] = true; animContinuous[10] = true; animContinuous[11] = true; 	
			this.main = new SpriteSheet("entities", "jelly", animFrames.length, animFrames, animTimes, animContinuous, 16, 16);
		}
		
		private boolean flipX = false;
		private boolean flipY = false;
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);

			// While the hurt timer runs, the sprite is drawn only when time times 15 truncates to
			// an even number. For example, 0.14 gives 2 (shown) and 0.2 gives 3 (hidden), which
			// makes the jelly flash.
			if (Jelly.this.hurtTimer.isFinished() || (int)(Jelly.this.hurtTimer.time * 15) % 2 == 0) { // flashing
				Vector2 pp = this.getPixelPositionTMP(Jelly.this.position, 0, 0, false);
				this.main.draw(sb, pp, this.flipX, this.flipY);
			}
			
			if (Debug.SHOW_ENTITY_GUIDES) {
				// Debug guides mark every path point with a dot, its coordinates scaled by 8.
				for (int i = 0, j = Jelly.this.path.size(); i < j; i++) {
					DrawUtils.draw(sb, dot, Jelly.this.path.get(i).x * 8.0f, Jelly.this.path.get(i).y * 8.0f);
				}
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			this.main.update(dTime);
			
			// map the direction angle to one of 8 sectors
			int iDir = Math.round((Jelly.this.direction + (float)Math.PI) / (2 * (float)Math.PI) * 8);
			if (iDir == 8) iDir = 0;
			
			// Each pair of adjacent sectors reuses one sprite, mirrored on X, Y or both.
			if (iDir == 0 || iDir == 1) {
				this.flipX = false;
				this.flipY = false;
			} else if (iDir == 2 || iDir == 3) {
				this.flipX = true;
				this.flipY = false;
			} else if (iDir == 4 || iDir == 5) {
				this.flipX = true;
				this.flipY = true;
			} else if (iDir == 6 || iDir == 7) {
				this.flipX = false;
				this.flipY = true;
			}
			
			// Odd sectors (diagonals) use the second animation of a group, sectors 2 and 6 the
			// third, and 0 and 4 the first. For example, iDir 5 on an invincible jelly gives 0 + 1
			// + 6 = 7 in the burst group.
			int invOffset = Jelly.this.invincible ? 6 : 0;
			int indexOffset = 0;
			if (iDir % 2 == 1) indexOffset = 1;
			else if (iDir == 2 || iDir == 6) indexOffset = 2;
			
			if (Jelly.this.state == State.MOVING) {
				// While moving, the burst animation plays first and, once finished, is swapped for
				// the matching continuous one. After that, the animation index is past the checked
				// bound and this block leaves it alone.
				if (!Jelly.this.invincible && this.main.getAnimation() < 3 ||
						Jelly.this.invincible && this.main.getAnimation() < 9) {
					if (this.main.isAnimationFinished()) {
						this.main.setAnimation(3 + indexOffset + invOffset);
					} else {
						this.main.setAnimation(0 + indexOffset + invOffset);
					}
				}
			
			} else if (Jelly.this.state == State.CHARGING) {
				this.main.setAnimation(0 + indexOffset + invOffset);
			} else {
				// Waiting holds the continuous group on its first frame.
				this.main.setAnimation(3 + indexOffset + invOffset);
				this.main.setFrame(0);
			}
		}
		
		private final Texture dot = TextureLoader.load("dot.png");
		private final SpriteSheet main;
	}
	
	private enum State {
		WAITING,
		CHARGING,
		MOVING
	}

	private final static float MAX_SPEED = 5;
	
	/**
	 * path must hold at least one point. The sensor carries this jelly as user data, and the
	 * initial heading points at path[0].
	 */
	public Jelly(Vector2 position, List<Vector2> path, boolean invincible, ParticleManager pm, Simulator s) {
		super(position, 0.95f, 0.95f, s);
		assert(path.size() > 0);
		this.pm = pm;
		this.invincible = invincible;
		this.representation = new JellyRepresentation();
		
		this.hurtTimer.setToZero();
		
		this.body.setGravityScale(0);
		Fixture sensor = createCircleFixture(this.body, 0.5f, 0, 0, 2, 1, true);
		sensor.setUserData(this);
		this.path.addAll(path);
		s.getContactListener().addHandler(this.heroHurt = new HeroHurtContactHandler(sensor));
		this.direction = (float)Math.atan2(path.get(0).y-position.y, path.get(0).x-position.x);
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		// we use a dynamic body!
		return Entity.createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}
	
	@Override
	public boolean isDead() {
		return this.dead;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("jelly");
		e.setAttribute("position", XMLUtils.serializeVector(this.position));
		
		e.setAttribute("path", XMLUtils.serializeList(this.path, new XMLUtils.ElementSerializer<Vector2>() {

			@Override
			public String serialize(Vector2 e) {
				return XMLUtils.serializeVector(e);
			}
		}));
		
		e.setAttribute("invincible", XMLUtils.serializeBoolean(this.invincible));
		
		appendTo.appendChild(e);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// curPathItem always stays a valid index because it is wrapped to 0 when it reaches
		// path.size().
		Vector2 target = this.path.get(this.curPathItem);
		
		if (!target.epsilonEquals(this.position, 0.1f)) {
			
			// The previous point wraps, so from index 0 the segment starts at the last point and
			// the path forms a closed loop.
			int lastPathItem = this.curPathItem - 1;
			if (lastPathItem < 0) lastPathItem = this.path.size()-1;
			Vector2 lastPosition = this.path.get(lastPathItem);
			
			float maxDst = target.dst(lastPosition);
			float dst = position.dst(target);
			
			float per;
			// maxDst is 0 for a one-point path or repeated points; per = 1 then gives full speed.
			if (maxDst > 0) per = dst/maxDst;
			else per = 1;
			
			// Speed falls with the square root of the remaining fraction, floored at 0.5. On a
			// 4-unit segment with 1 unit left, per = 0.25 and speed = 0.5 * 5 = 2.5; with 0.01
			// left, sqrt gives 0.25, which is raised to 0.5.
			float speed = Math.max(0.5f, (float)Math.sqrt(per) * Jelly.MAX_SPEED);
			
			this.direction = (float)Math.atan2(target.y-this.position.y, target.x-this.position.x);
			
			// The charge timer must finish before the jelly moves; until then it stays in place
			// and only re-aims.
			if (chargeTimer.isFinished()) {
				this.body.setLinearVelocity((float)Math.cos(this.direction) * speed, (float)Math.sin(this.direction) * speed);
				this.state = State.MOVING;
			} else {
				float lastChargeTime = this.chargeTimer.time;
				this.chargeTimer.update(dTime);
				this.state = State.CHARGING;
				
				// The sound plays once per charge, on the update where chargeTimer.time crosses
				// from above 0.1 to 0.1 or below.
				if (lastChargeTime > 0.1f && this.chargeTimer.time <= 0.1f) {
					MusicManager.playSound("jelly.ogg", 0.05f, this.position);
				}
			}
		} else {
			// Within 0.1 of the target the jelly waits out waitTimer, then advances to the next
			// point and resets both timers, which starts a new wait and charge cycle.
			if (this.waitTimer.isFinished()) {
				this.curPathItem ++;
				if (this.curPathItem >= this.path.size()) {
					this.curPathItem = 0;
				}
				this.waitTimer.reset();
				this.chargeTimer.reset();
			} else {
				this.waitTimer.update(dTime);
				this.state = State.WAITING;
			}
			this.body.setLinearVelocity(0, 0);
		}
		
		// Both timers advance every frame, whichever branch ran above.
		this.heroHurt.update(dTime);
		this.hurtTimer.update(dTime);
	}
	
	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		for (Vector2 p : this.path) {
			p.add(dx, dy);
		}
	}
	
	/**
	 * Health starts at 1.9, so two hits of 1 kill: 0.9 remains after the first and -0.1 after the
	 * second. Zero or negative amounts, and any hit on an invincible jelly, change nothing.
	 */
	public void hurt(float amount) {
		if (amount > 0 && !this.invincible) {
			this.health -= amount;
			this.hurtTimer.reset();
			if (this.health <= 0) {
				this.dead = true;
			}
			
			MusicManager.playSound("enemy_hurt.ogg", 0.6f, this.position);
		}
	}
	
	/**
	 * Inverse of serialize; invincible defaults to false when absent.
	 */
	public static Jelly parse(Attributes atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		
		ArrayList<Vector2> path = XMLUtils.parseList(atts, "path", true, new XMLUtils.ElementParser<Vector2>(){

			@Override
			public Vector2 parse(String s) {
				return XMLUtils.parseVector(s);
			}
			
		});
		
		boolean invincible = XMLUtils.parseBoolean(atts, "invincible", false, false);
		
		return new Jelly(position, path, invincible, pm, s);
	}
	
	@Override
	public boolean canHibernate() {
		return true;
	}
	
	/**
	 * The death effect and explosion sound are skipped for silent removal.
	 */
	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);
		if (!silent) {
			this.pm.add("jellyDie", this.position.x, this.position.y);
			MusicManager.playSound("explosion.ogg", 0.6f, this.position);
		}
	}
	
	private final List<Vector2> path = new ArrayList<Vector2>();
	/**
	 * Index of the path point currently targeted.
	 */
	private int curPathItem = 0;
	/**
	 * Heading in radians from atan2, read by the representation to pick a sprite.
	 */
	private float direction = 0;
	private final HeroHurtContactHandler heroHurt;
	private float health = 1.9f;
	private boolean dead = false;
	private final boolean invincible;
	private final ParticleManager pm;
	private State state = State.WAITING;
	private final Timer hurtTimer = new Timer(0.4f);
	private final Timer waitTimer = new Timer(0.3f);
	private final Timer chargeTimer = new Timer(0.4f);
}
