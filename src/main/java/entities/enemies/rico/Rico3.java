/*
 * Runs a shielded boss as a timer-driven state machine that is updated once per frame and drawn by
 * an inner representation which reads the same mode and timers. After trigger() it waits, appears,
 * absorbs the coins the player did not collect to regain health, raises a shield, and then
 * repeatedly triggers the triggerables returned by the injected query and launches homing missiles
 * while orbiting a center point. The shield can only be removed from outside through
 * shatterShield(), which leaves the boss vulnerable to hurt() for a few seconds before the shield
 * is rebuilt. When health reaches zero it plays a dying sequence and finally reports itself dead
 * and triggered.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.enemies.IVulnerable;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;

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

public class Rico3 extends Boss implements ITrigger, ITriggerable, IVulnerable {
	/**
	 * Returns the triggerables Rico's shield is connected to
	 */
	public static interface FPQuery {
		public ITriggerable[] getFP();
	}

	/**
	 * Called in order to spawn a new homing missile
	 */
	public static interface HomingBallSpawner {
		public HomingMissile spawn(Vector2 target);
	}

	private class RicoRepresentation extends Entity.Representation {
		float bounce = 0.0f;
		/**
		 * One slot per uncollected coin; it is sized when the representation is built, so the
		 * constructor must assign both coin counts before creating it.
		 */
		final float[] coinTimes = new float[numAvailableCoins - numCollectedCoins];
		int currentCoin = 0, lastCoin = 0;
		/**
		 * A new coin starts its flight every 0.01 s, so with 7 uncollected coins the last one is
		 * launched after about 0.06 s.
		 */
		final Timer currentCoinTime = new Timer(0.01f);
		private static final float COIN_TIME = 1.6f;

		final TextureRegion coin = new TextureRegion(TextureLoader.loadPacked("entities", "coin"), 0, 0, 8, 8);
		final SpriteSheet main = new SpriteSheet("entities", "rico", 5, new int[] { 1, 4, 1, 1, 4 }, new float[] { 1,
				0.25f, 1, 1, 0.4f }, new boolean[] { true, true, true, true, false }, 16, 32);
		final TextureRegion shield = TextureLoader.loadPacked("entities", "ricoShield");

		@Override
		public void draw(SpriteBatch sb) {
			if (mode != Mode.Hiding && mode != Mode.Waiting && mode != Mode.Dead) {
				// The vertical offset is 9 + 1.5·cos(2·bounce) pixels, so the sprite bobs between
				// 7.5 and 10.5 pixels above the position.
				Vector2 pp = getPixelPositionTMP(position, 0.0f, 1 + (float) Math.cos(bounce * 2) * 1.5f + 8.0f, false);
				if (mode == Mode.Dying && !dyingTimer.isFinished()) {
					// Draws only on even steps of 1/15 s, so the red sprite blinks: a time of 0.05
					// gives step 0 and is drawn, while 0.1 gives step 1 and is skipped.
					if ((int) (dyingTimer.time * 15) % 2 == 0) {
						sb.setColor(Color.RED);
						main.draw(sb, pp, facingRight);
						sb.setColor(Color.WHITE);
					}
				} else if (mode == Mode.Vulnerable && !hurtTimer.isFinished()) {
					if ((int) (hurtTimer.time * 15) % 2 == 0) {
						sb.setColor(Color.RED);
						main.draw(sb, pp, facingRight);
						sb.setColor(Color.WHITE);
					}
				} else {
					main.draw(sb, pp, facingRight);
				}

				// The shield is drawn on top of the sprite, offset so that it is centered on it.
				if (hasShield)
					DrawUtils.draw(sb, shield, pp.x - 12, pp.y - 22);
			}
			if (mode == Mode.Absorbing) {
				// Render the absorbed coins
				int numRounds = 5;
				float angleStep = 2 * (float) Math.PI / numAvailableCoins * numRounds;
				for (int i = lastCoin; i <= currentCoin; i++) {
					float round = ((float) i / numAvailableCoins) * (numRounds - 1);
					// Later coins get a smaller angle multiplier and a smaller radius. With 14
					// coins, i = 7 gives round = 2 and ddOffset = 1, so its radius starts at
					// 5·(1+0.6·3)·1.03 ≈ 14.4 units.
					float ddOffset = -(round - numAvailableCoins) / 12.0f;
					float x = position.x + (float) Math.cos(angleStep * ddOffset * i) * 5
							* (1 + (1 - (round / numRounds)) * 3) * (1.03f - coinTimes[i] / COIN_TIME);
					float y = position.y + (float) Math.sin(angleStep * ddOffset * i) * 5
							* (1 + (1 - (round / numRounds)) * 3) * (1.03f - coinTimes[i] / COIN_TIME);
					// World units are scaled by 8 and shifted by half the 8‑pixel coin so that the
					// coin is centered on the computed point.
					DrawUtils.draw(sb, coin, x * 8 - 4, y * 8 - 4);
				}
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			main.update(dTime);

			bounce += dTime;

			// The animation indices refer to the five rows passed to the sprite sheet.
			if (mode == Mode.Absorbing || mode == Mode.CreatingShield || mode == Mode.RotatingPFs
					|| mode == Mode.SpawnHomingBall) {
				main.setAnimation(3);
			} else if (mode == Mode.Appearing) {
				main.setAnimation(4);
			} else if (mode == Mode.Dying || (mode == Mode.Vulnerable && !hurtTimer.isFinished())) {
				main.setAnimation(2);
			} else
				main.setAnimation(0);

			if (mode == Mode.Absorbing) {
				// Coins that had already finished before this frame only move lastCoin forward.
				// This lets the draw loop skip them.
				for (int i = 0; i <= currentCoin; i++) {
					boolean possibleCandidate = false;
					if (coinTimes[i] >= COIN_TIME) {
						// Find the lower bound for all coins to render
						lastCoin = i;
					} else
						possibleCandidate = true;

					// Increase time for every animation
					coinTimes[i] += dTime;
					if (coinTimes[i] > COIN_TIME) {
						coinTimes[i] = COIN_TIME;

						// Only a coin that crosses COIN_TIME in this frame adds health, because
						// its time is clamped afterwards and it cannot be counted again.
						if (possibleCandidate) {
							// Health is counted in whole hearts for the sound: with 14 available coins
							// each absorbed coin adds 0.5, so the coin sound plays only when
							// ceil(health) steps up.
							int healthBefore = (int) Math.ceil(health);
							// Absorbing all coins adds 7 health in total, spread evenly over
							// numAvailableCoins.
							health += 1.0f / numAvailableCoins * 7;
							int healthAfter = (int) Math.ceil(health);
							if (healthBefore != healthAfter)
								MusicManager.playSound("coin.ogg", 0.2f, position);
						}
					}
				}

				// Have all coins been absorbed yet?
				currentCoinTime.update(dTime);
				if (currentCoinTime.isFinished()) {
					if (currentCoin + 1 < numAvailableCoins - numCollectedCoins) {
						currentCoin++;

						currentCoinTime.reset();
					} else {
						// The mode changes only when the last coin has also finished its flight,
						// not just when it has been launched.
						if (coinTimes[currentCoin] >= COIN_TIME)
							mode = Mode.CreatingShield;
					}
				}
			}
		}
	}

	private static enum Mode {
		Appearing, Absorbing, Hovering, Hiding, Waiting, Dying, Dead, Circling, SpawnHomingBall, CreatingShield, RotatingPFs, Vulnerable
	}

	/**
	 * Calls the query once and caches the result, so triggerables added later are never seen.
	 */
	private ITriggerable[] getTrigger() {
		if (_cache == null)
			_cache = fpq.getFP();
		return _cache;
	}

	private ITriggerable[] _cache = null;
	private final long id;
	private final ParticleManager pm;

	public Rico3(long id, Vector2 position, int numAvailableCoins, int numCollectedCoins, HomingBallSpawner hbs,
			FPQuery fpq, ParticleManager pm, Simulator s) {
		super(position, 2, 2, s);

		this.id = id;
		this.pm = pm;
		this.fpq = fpq;
		this.numAvailableCoins = numAvailableCoins;
		// When the weaken-boss-debug flag is set, no coins are left to absorb
		this.numCollectedCoins = Debug.WEAKEN_BOSS ? numAvailableCoins : Math.min(numCollectedCoins,
				numAvailableCoins);
		representation = new RicoRepresentation();
		this.hbs = hbs;

		this.facingRight = true;
		// The orbit center sits 6 units left of and below the spawn position.
		centerPosition.set(position.x - 6, position.y - 6);
		Fixture mainSensor = createPolygonFixture(body, new Vector2(1.0f, 1.2f), 80, 0.0f, 2, 3, true);
		mainSensor.setUserData(this);
		// The shield sensor starts with the default filter until createShield replaces it.
		shieldSensor = createCircleFixture(body, 1.2f, 80, 0.0f, 0, 0, true);
		shieldSensor.setUserData(this);
		// Registers a hero-hurt handler for the main sensor only, so touching the body hurts the
		// hero, while the shield sensor does not.
		s.getContactListener().addHandler(heroHurt = new HeroHurtContactHandler(mainSensor));
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}

	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);

		if (!silent)
			MusicManager.playSound("spawnpoint.ogg", 1, position);
	}

	@Override
	public int getZ() {
		return 5;
	}

	@Override
	public boolean isVisible() {
		return (mode != Mode.Hiding && mode != Mode.Waiting && mode != Mode.Dead);
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	public boolean isFacingRight() {
		return facingRight;
	}

	@Override
	public void hurt(float amount) {
		// Hits count only while vulnerable, and each hit restarts the 4 s hurtTimer, which blocks
		// further damage until it finishes.
		if (mode != Mode.Vulnerable || !hurtTimer.isFinished())
			return;
		health -= amount;
		hurtTimer.reset();
		MusicManager.playSound("rico_hurt.ogg", 1, position);
		pm.add("ricoHurt", position.x, position.y);
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		// Only the position and id are written; the mode, health and coin counts are rebuilt when
		// the boss is parsed and triggered again.
		Element element = d.createElement("rico3");

		element.setAttribute("position", XMLUtils.serializeVector(position));
		element.setAttribute("id", XMLUtils.serializeLong(id));

		appendTo.appendChild(element);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);

		// Any mode except Dead is overridden, so the boss can start dying from any state.
		if (health <= 0 && mode != Mode.Dead)
			mode = Mode.Dying;

		if (mode == Mode.Circling) {
			// Circle around the center position

			float dstToCenter = position.dst(centerPosition);
			float dir = (float) Math.atan2(position.y - centerPosition.y, position.x - centerPosition.x);
			// Beyond 7.5 units it flies straight back at speed 3. Inside that range, adding π/2 to
			// the outward angle gives a tangent, so it orbits counterclockwise at 1.5; for
			// example, directly right of the center the velocity is (0, 1.5).
			if (dstToCenter > 7.5f)
				// Return to home first
				body.setLinearVelocity(-3.0f * (float) Math.cos(dir), -3.0f * (float) Math.sin(dir));
			else {
				dir += MathUtils.HALF_PI;
				body.setLinearVelocity(1.5f * (float) Math.cos(dir), 1.5f * (float) Math.sin(dir));
			}

			if (homingBall == null || (homingBall != null && homingBall.isDead())) {
				mode = Mode.SpawnHomingBall;
				homingBall = null;
			}

			// This check comes after the missile check, so losing the shield wins over spawning
			// another missile.
			if (!hasShield)
				mode = Mode.Vulnerable;
		} else if (mode == Mode.Vulnerable) {
			// When the vulnerable time is over, the shield is created again
			vulnerableTimer.update(dTime);
			// After 4 s of vulnerability the shield is rebuilt and the timer is reset for the next
			// round.
			if (vulnerableTimer.isFinished()) {
				mode = Mode.CreatingShield;
				vulnerableTimer.reset();
			}

			body.setLinearVelocity(0, 0);
		} else if (mode == Mode.SpawnHomingBall) {
			spawnHomingMissileTimer.update(dTime);
			if (spawnHomingMissileTimer.isFinished()) {
				mode = Mode.Circling;
				// Spawn a homing missile at the center position
				homingBall = hbs.spawn(new Vector2(centerPosition));
				MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);

				spawnHomingMissileTimer.reset();
			}

			body.setLinearVelocity(0, 0);
		} else if (mode == Mode.Appearing) {
			if (appearTimer.isFinished()) {
				// With no uncollected coins the absorb phase is skipped completely.
				if (numAvailableCoins - numCollectedCoins > 0)
					mode = Mode.Absorbing;
				else
					mode = Mode.CreatingShield;
			} else
				appearTimer.update(dTime);
		} else if (mode == Mode.Waiting) {
			if (waitTimer.isFinished()) {
				mode = Mode.Appearing;
				MusicManager.playSound("rico_appear.ogg", 0.3f, position);
			} else
				waitTimer.update(dTime);
		} else if (mode == Mode.CreatingShield) {
			if (createShieldTimer.isFinished()) {
				createShield();

				mode = Mode.RotatingPFs;
				createShieldTimer.reset();
			} else
				createShieldTimer.update(dTime);

			body.setLinearVelocity(0, 0);
		} else if (mode == Mode.RotatingPFs) {
			// All connected triggerables are triggered when this phase ends, and again in
			// shatterShield.
			if (rotatingPFsTimer.isFinished()) {
				mode = Mode.SpawnHomingBall;
				rotatingPFsTimer.reset();

				// Trigger all connected triggerables
				for (int i = 0; i < getTrigger().length; i++)
					getTrigger()[i].trigger();
			} else
				rotatingPFsTimer.update(dTime);
		} else if (mode == Mode.Dying) {
			body.setLinearVelocity(0, 0);

			if (dyingTimer.isFinished()) {
				mode = Mode.Dead;
				pm.add("ricoDie", position.x, position.y);
				MusicManager.playSound("rico_hurt.ogg", 1, position);
			} else {
				float oldTime = dyingTimer.time;
				dyingTimer.update(dTime);

				// Fires whenever the rounded value of time·2 changes, which happens at 0.25 s,
				// 0.75 s, 1.25 s and so on, about twice a second.
				if (Math.round(oldTime * 2) != Math.round(dyingTimer.time * 2)) {
					pm.add("ricoHurt", position.x, position.y);
					MusicManager.playSound("rico_hurt.ogg", 1, position);
				}
			}
		} else if (mode == Mode.Dead) {
			// dead becomes true 3 s after the death effect, and that flag is what isDead and
			// isTriggered report.
			if (deadTimer.isFinished())
				dead = true;
			else
				deadTimer.update(dTime);
		}

		// The boss faces right whenever it is at or to the right of the orbit center.
		facingRight = position.x >= centerPosition.x;

		hurtTimer.update(dTime);

		// Once dead, the hero-hurt handler is no longer updated.
		if (mode != Mode.Dead)
			heroHurt.update(dTime);
	}

	public static Rico3 parse(Attributes atts, int numAvailableCoins, int numCoins, Boss.HeroLocator hl,
			HomingBallSpawner hbs, FPQuery fpq, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		// A missing id falls back to 0. The coin count is passed to the constructor as the
		// collected count.
		long id = XMLUtils.parseLong(atts, "id", true, 0);

		return new Rico3(id, position, numAvailableCoins, numCoins, hbs, fpq, pm, s);
	}

	@Override
	public void trigger() {
		// Spawn Rico
		mode = Mode.Waiting;
	}

	@Override
	public boolean isTriggered() {
		return dead;
	}

	@Override
	public long getID() {
		return id;
	}

	private void createShield() {
		// The guard makes repeated calls harmless.
		if (hasShield)
			return;

		hasShield = true;
		pm.add("ricoShieldShatter", position.x, position.y);
		MusicManager.playSound("enemy_hurt.ogg", 1, position);

		Filter filter = new Filter();
		filter.categoryBits = 2;
		filter.maskBits = 3;
		// Enables the shield sensor's collisions through new filter bits.
		shieldSensor.setFilterData(filter);
	}

	public void shatterShield() {
		if (!hasShield)
			return;

		hasShield = false;
		pm.add("ricoShieldShatter", position.x, position.y);
		MusicManager.playSound("destructibleBlock.ogg", 0.9f, position);

		Filter filter = new Filter();
		// With category and mask set to zero, the shield sensor collides with nothing until
		// createShield runs again.
		filter.categoryBits = 0;
		filter.maskBits = 0;
		shieldSensor.setFilterData(filter);

		// Trigger all connected triggerables
		for (int i = 0; i < getTrigger().length; i++)
			getTrigger()[i].trigger();
	}

	private boolean dead = false;
	private boolean facingRight = true;

	private Mode mode = Mode.Hiding;
	/**
	 * Each timer's duration is in seconds. The mode code resets each timer when it moves to the
	 * next phase.
	 */
	private final Timer spawnHomingMissileTimer = new Timer(3);
	private final Timer hurtTimer = new Timer(4);
	private final Timer appearTimer = new Timer(6.0f);
	private final Timer waitTimer = new Timer(2);
	private final Timer dyingTimer = new Timer(5);
	private final Timer deadTimer = new Timer(3);
	private final Timer createShieldTimer = new Timer(1);
	private final Timer vulnerableTimer = new Timer(4);
	private final Timer rotatingPFsTimer = new Timer(3);

	private final Vector2 centerPosition = new Vector2();
	private final int numAvailableCoins;
	private final int numCollectedCoins;

	private final Fixture shieldSensor;

	private final HomingBallSpawner hbs;
	/**
	 * Holds the current missile. Circling spawns a new one only when this is null or the missile
	 * is dead.
	 */
	private HomingMissile homingBall = null;

	private boolean hasShield = false;

	private final HeroHurtContactHandler heroHurt;

	private final FPQuery fpq;

}
