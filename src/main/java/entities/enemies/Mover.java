/*
 * Mover is a block without gravity that never dies. It travels in a straight line at speed 2 in
 * one of four directions and turns after its solid fixture touches ground. Four thin edge sensors
 * keep hit counts for its left, right, top and bottom sides. After a ground contact, update reads
 * them to decide whether to reverse, take the open side, or turn by the rightFavored rule in
 * getNext. hurt only starts a 1.5 s stun that holds the block still, a full-size sensor hurts the
 * hero, and position, rightFavored and direction round-trip through XML.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import physics.BeginEndContactHandler;
import physics.FixtureGroundContactHandler;
import physics.HeroHurtContactHandler;
import physics.Simulator;

import utils.SpriteSheet;
import utils.Timer;
import utils.XMLUtils;

public class Mover extends Entity implements IVulnerable {
	
	public enum Direction {

		DOWN,
		LEFT,
		RIGHT,
		UP
	}
	
	private Direction direction;
	private class MoverRepresentation extends Entity.Representation {
		
		private MoverRepresentation() {
			super();
			
			int[] animFrames = new int[] { 1 };
			float[] animTimes = new float[] { 1f };
			boolean[] animContinuous = new boolean[] { true }; 
			this.main = new SpriteSheet("entities", "mover", animFrames.length, animFrames, animTimes, animContinuous, 8, 8);
		}
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);

			Vector2 pp = this.getPixelPositionTMP(Mover.this.position, 0, 0, false);
			this.main.draw(sb, pp);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			this.main.update(dTime);
		}
		
		private final SpriteSheet main;
	}
	
	private HeroHurtContactHandler heroHurt;
	private final BeginEndContactHandler hitCountBottom;
	private final BeginEndContactHandler hitCountLeft;
	private final BeginEndContactHandler hitCountRight;
	private final BeginEndContactHandler hitCountTop;
	/**
	 * Set by the body fixture's ground contact and cleared after one check in update.
	 */
	private boolean needsToChangeDirection = false;
	private final boolean rightFavored;
	private final Timer stunTimer = new Timer(1.5f);
	
	public Mover(Vector2 position, boolean rightFavored, Direction initialDirection, Simulator s) {
		super(position, 0.95f, 0.95f, s);
		this.representation = new MoverRepresentation();
		
		this.body.setGravityScale(0);
		// With size 0.95, halfSize is 0.475 and sensorHalfWidth is 0.2375. Each edge sensor is 0.1
		// thick and centred 0.475 from the middle on its side.
		final float halfSize = this.size.x/2.0f;
		final float sensorThickness = 0.1f;
		final float sensorHalfWidth = halfSize/2.0f;
		// The solid body fixture is very dense; the second, sensor fixture covers the full size
		// and is used for hurting the hero.
		Fixture fBody = createPolygonFixture(this.body, this.size, 1e8f, 0, 2, 4, false);
		Fixture sensor = createPolygonFixture(this.body, this.size, 0, 0, 2, 1, true);
		sensor.setUserData(this);
		Fixture left = createPolygonFixture(this.body, sensorThickness, sensorHalfWidth, new Vector2(-halfSize, 0), 1, 0, 2, 4, true);
		Fixture right = createPolygonFixture(this.body, sensorThickness, sensorHalfWidth, new Vector2(halfSize, 0), 1, 0, 2, 4, true);
		Fixture top = createPolygonFixture(this.body, sensorHalfWidth, sensorThickness, new Vector2(0, halfSize), 1, 0, 2, 4, true);
		Fixture bottom = createPolygonFixture(this.body, sensorHalfWidth, sensorThickness, new Vector2(0, -halfSize), 1, 0, 2, 4, true);
		this.rightFavored = rightFavored;
		this.direction = initialDirection;
		
		// onBegin skips super and only raises the flag. Returning false from removeMe keeps this
		// and the edge handlers registered for the mover's lifetime.
		FixtureGroundContactHandler bodyHandler = new FixtureGroundContactHandler(fBody) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				Mover.this.needsToChangeDirection = true;
			}

			@Override
			public boolean removeMe() {
				return false;
			}
		};
		s.getContactListener().addHandler(bodyHandler);
		
		// addHandler returns the handler, which is kept so update can ask isHitting.
		this.hitCountLeft = s.getContactListener().addHandler(new FixtureGroundContactHandler(left) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
		
		this.hitCountRight = s.getContactListener().addHandler(new FixtureGroundContactHandler(right) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
		
		this.hitCountTop = s.getContactListener().addHandler(new FixtureGroundContactHandler(top) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
		
		this.hitCountBottom = s.getContactListener().addHandler(new FixtureGroundContactHandler(bottom) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
		
		s.getContactListener().addHandler(this.heroHurt = new HeroHurtContactHandler(sensor));
		this.stunTimer.setToZero();
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		// we use a dynamic body!
		return Entity.createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("mover");
		e.setAttribute("position", XMLUtils.serializeVector(this.position));
		e.setAttribute("rightFavored", XMLUtils.serializeBoolean(this.rightFavored));
		e.setAttribute("direction", XMLUtils.serializeEnum(this.direction));
		appendTo.appendChild(e);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		if (this.stunTimer.isFinished()) {
			// A turn is decided only if the sensor on the side being travelled toward is hitting;
			// contacts elsewhere leave the direction alone.
			if (this.needsToChangeDirection) {
				if (this.direction == Direction.LEFT && this.hitCountLeft.isHitting()) {
					
					// Moving LEFT into a wall: top and bottom both blocked reverses to RIGHT, only
					// top blocked goes DOWN, only bottom goes UP, and neither defers to getNext.
					// The other three branches follow the same pattern rotated.
					if (this.hitCountTop.isHitting() && this.hitCountBottom.isHitting()) {
						this.direction = Direction.RIGHT;
					} else if (this.hitCountTop.isHitting()) {
						this.direction = Direction.DOWN;
					} else if (this.hitCountBottom.isHitting()) {
						this.direction = Direction.UP;
					} else {
						this.direction = this.getNext();
					}
					
				} else if (this.direction == Direction.UP && this.hitCountTop.isHitting()) {
					
					if (this.hitCountRight.isHitting() && this.hitCountLeft.isHitting()) {
						this.direction = Direction.DOWN;
					} else if (this.hitCountRight.isHitting()) {
						this.direction = Direction.LEFT;
					} else if (this.hitCountLeft.isHitting()) {
						this.direction = Direction.RIGHT;
					} else {
						this.direction = this.getNext();
					}
					
				} else if (this.direction == Direction.RIGHT && this.hitCountRight.isHitting()) {
					
					if (this.hitCountBottom.isHitting() && this.hitCountTop.isHitting()) {
						this.direction = Direction.LEFT;
					} else if (this.hitCountBottom.isHitting()) {
						this.direction = Direction.UP;
					} else if (this.hitCountTop.isHitting()) {
						this.direction = Direction.DOWN;
					} else {
						this.direction = this.getNext();
					}
					
				} else if (this.direction == Direction.DOWN && this.hitCountBottom.isHitting()) {
					
					if (this.hitCountLeft.isHitting() && this.hitCountRight.isHitting()) {
						this.direction = Direction.UP;
					} else if (this.hitCountLeft.isHitting()) {
						this.direction = Direction.RIGHT;
					} else if (this.hitCountRight.isHitting()) {
						this.direction = Direction.LEFT;
					} else {
						this.direction = this.getNext();
					}
					
				}
				
				// The flag is cleared even when no branch matched, so one contact triggers at most
				// one check.
				this.needsToChangeDirection = false;
			}
			
			float speed = 2.0f;
			float vx = 0, vy = 0;
			
			switch (this.direction) {
				case DOWN: vy = -speed; break;
				case LEFT: vx = -speed; break;
				case RIGHT: vx = speed; break;
				case UP: vy = speed; break;
			}
			
			this.body.setLinearVelocity(vx, vy);
		} else {
			this.body.setLinearVelocity(0, 0);
		}
		
		this.stunTimer.update(dTime);
		this.heroHurt.update(dTime);
	}

	/**
	 * The amount is ignored: any hit only restarts the 1.5 s stun, and isDead stays false.
	 */
	public void hurt(float amount) {
		this.stunTimer.reset();
	}
	
	/**
	 * rightFavored turns clockwise (UP to RIGHT to DOWN to LEFT to UP), otherwise
	 * counter-clockwise. For example, a right-favored mover blocked while going LEFT turns UP.
	 */
	private Direction getNext() {
		if (this.rightFavored) {
			switch (this.direction) {
				case UP: return Direction.RIGHT;
				case LEFT: return Direction.UP;
				case RIGHT: return Direction.DOWN;
				default: return Direction.LEFT;
			}
		} else {
			switch (this.direction) {
				case UP: return Direction.LEFT;
				case LEFT: return Direction.DOWN;
				case RIGHT: return Direction.UP;
				default: return Direction.RIGHT;
			}
		}
	}
	
	public static Mover parse(Attributes atts, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		// Absent attributes give rightFavored true and direction LEFT.
		boolean rightFavored = XMLUtils.parseBoolean(atts, "rightFavored", true, true);
		Direction direction = XMLUtils.parseEnum(Direction.class, atts, "direction", true, Direction.LEFT);
		return new Mover(position, rightFavored, direction, s);
	}
	
	@Override
	public boolean canHibernate() {
		return true;
	}

	@Override
	public void onHibernate() {
		this.hitCountBottom.resetHitCount();
		this.hitCountLeft.resetHitCount();
		this.hitCountRight.resetHitCount();
		this.hitCountTop.resetHitCount();
	}
}
