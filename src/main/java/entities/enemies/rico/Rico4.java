/*
 * Runs a boss fight as a per-frame state machine. trigger() wakes it, and update() then moves
 * through one Mode at a time on Timers. The inner representation draws the boss and also runs the
 * coin-absorbing phase that adds health. After appearing, the boss may absorb uncollected coins,
 * raises a shield, moves to a start point and launches waves of three homing missiles until
 * shatterShield() removes the shield. It then throws bouncing balls at the hero in sets of three
 * and dodges between sets. hurt() only lands without a shield and sends it back to rebuilding the
 * shield; at zero health it dies, and isTriggered() reports the death.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

public class Rico4 extends Boss implements ITrigger, ITriggerable, IVulnerable {
	/**
	 * Callback the boss uses to throw a ball; direction is an angle in radians from the boss
	 * toward the hero, as computed with atan2 in update().
	 */
	public interface BounceBallSpawner
	{
		public void spawn(Vector2 position, float direction);
	}
	/**
	 * Creates a missile and returns it so the boss can poll isDead() on it before starting the
	 * next wave.
	 */
	public interface HomingMissileSpawner
	{
		public HomingMissile spawn(Vector2 position);
	}

	private final long id;
	/**
	 * Coin counts set the length of the absorb phase: only available minus collected coins are
	 * animated. Collected is capped at available so the coin array size cannot go negative, and
	 * WEAKEN_BOSS counts every coin as collected so absorbing is skipped.
	 */
	public Rico4(long id, Vector2 position, int numAvailableCoins, int numCoins, HomingMissileSpawner hbs, BounceBallSpawner bbs, HeroLocator hl, ParticleManager pm, Simulator simulator)
	{
		super(position, 2, 2, simulator);
		this.id = id;
		this.pm = pm;
		this.bbs = bbs;
		this.hl = hl;
		this.numAvailableCoins = numAvailableCoins;
		numCollectedCoins = Debug.WEAKEN_BOSS ? numAvailableCoins : Math.min(numCoins, numAvailableCoins);
		representation = new RicoRepresentation();

		this.hbs = hbs;
		
		facingRight = true;
		// Helper points are offsets from the spawn point: the center is 6 units left and below and
		// is the reference for facing and evasion, all three missiles start at the same point 20
		// units left, and the start point is 2 units up.
		centerPosition.set(position.x-6, position.y-6);
		msp1.set(position.x-20, position.y-2);
		msp3.set(position.x-20, position.y-2);
		msp2.set(position.x-20, position.y-2);
		startPosition.set(position.x,position.y+2);
		// The polygon sensor hurts the hero through the handler registered below; the circular
		// shield sensor carries this boss as user data so contact code can reach it, and
		// createShield() and shatterShield() switch its filter.
		Fixture mainSensor = createPolygonFixture(body, new Vector2(1f, 1.2f), 80, 0, 2, 3, true);
		shieldSensor = createCircleFixture(body, 1.2f, 80, 0, 0, 0, true);
		shieldSensor.setUserData(this);
		
		simulator.getContactListener().addHandler(heroHurt = new HeroHurtContactHandler(mainSensor));
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}
	
	@Override
	public void destroy(Simulator s, boolean silent)
	{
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
		if (mode != Mode.Hiding && mode != Mode.Waiting && mode != Mode.Dead)
			return true;
		else
			return false;
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	public boolean isFacingRight() {
		return facingRight;
	}

	/**
	 * Damage is ignored while shielded or during the cooldown; a hit restarts the 4 second
	 * hurtTimer, and Hurting leads to CreatingShield once it runs out.
	 */
	public void hurt(float amount) {
		if (!hasShield && hurtTimer.isFinished())
		{
			health -= amount;
			hurtTimer.reset();
			MusicManager.playSound("rico_hurt.ogg", 1, position);
			pm.add("ricoHurt", position.x, position.y);
			mode = Mode.Hurting;
		}
	}

	/**
	 * Only position and id are written; coin counts and callbacks are supplied again by the caller
	 * of parse().
	 */
	@Override
	public void serialize(Document document, Element appendTo) {
		Element element = document.createElement("rico4");
		element.setAttribute("position", XMLUtils.serializeVector(position));
		element.setAttribute("id", XMLUtils.serializeLong(id));
		appendTo.appendChild(element);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// Zero health overrides the current mode, so the Dying branch runs in this same frame;
		// Dead is excluded so the death sequence does not restart.
		if (health <= 0 && mode != Mode.Dead)
		{
			mode = Mode.Dying;
		}
		
		if (mode == Mode.WaitForMissiles)
		{
			// Proceeds once each slot is empty or holds a dead missile: with the shield still up
			// the wave repeats, otherwise ball throwing starts with the counter cleared.
			if ((hb1 == null || (hb1 != null && hb1.isDead())) && (hb2 == null || (hb2 != null && hb2.isDead())) && (hb3 == null || (hb3 != null && hb3.isDead())))
			{
				if (hasShield)
					mode = Mode.SpawnHomingMissiles;
				else
				{
					mode = Mode.SummoningBall;
					thrownBalls = 0;
				}
				// Restarting the timers and clearing the slots lets the spawn delegates, which
				// only fill empty slots, spawn a fresh wave timed from zero.
				spawnHomingMissileTimer1.reset();
				spawnHomingMissileTimer2.reset();
				spawnHomingMissileTimer3.reset();
				
				hb1 = hb2 = hb3 = null;
			}
		}
		else if (mode == Mode.SpawnHomingMissiles)
		{
			// The three timers run side by side and fire at 3, 4 and 5 seconds; the third delegate
			// switches to WaitForMissiles, ending the wave.
			spawnHomingMissileTimer1.update(dTime);
			spawnHomingMissileTimer2.update(dTime);
			spawnHomingMissileTimer3.update(dTime);			
			body.setLinearVelocity(0, 0);
		}
		else if (mode == Mode.ThrowingBall)
		{
			if (throwBallTimer.isFinished())
			{
				if (thrownBalls >= 3)
				{
					mode = Mode.EvadeBalls;
					thrownBalls = 0;
					// The angle lies between 60 and 120 degrees, so the evade target is 8 units
					// above the center on an arc; e.g. 90 degrees gives center + (0, 8).
					float moveDir = (float)(Math.random()*Math.PI/3 + Math.PI/3);
					tPosition.set(centerPosition.x+(float)Math.cos(moveDir)*8, centerPosition.y + (float)Math.sin(moveDir)*8);
				}
				else
					mode = Mode.SummoningBall;
				throwBallTimer.reset();
			}
			else
				throwBallTimer.update(dTime);
		}
		else if (mode == Mode.SummoningBall)
		{
			if (summonBallTimer.isFinished())
			{
				// The ball starts one unit above the boss, aimed at the hero's current position.
				Vector2 heroPos = hl.locate();
				float dir = (float)Math.atan2(heroPos.y - position.y, heroPos.x-position.x);				
				bbs.spawn(new Vector2(position.x, position.y+1), dir);
				thrownBalls++;
				mode = Mode.ThrowingBall;
				summonBallTimer.reset();
			}
			else
				summonBallTimer.update(dTime);
		}
		else if (mode == Mode.Hurting)
		{
			if (hurtTimer.isFinished())
				mode = Mode.CreatingShield;
			else
				hurtTimer.update(dTime);
		}
		else if (mode == Mode.EvadeBalls)
		{
			// Velocity equals the remaining offset, so the boss slows as it nears the target and
			// switches once each coordinate is within 0.3; MoveToStart works the same way.
			if (position.epsilonEquals(tPosition, 0.3f))
				mode = Mode.SummoningBall;
			else
				body.setLinearVelocity(tPosition.x - position.x, tPosition.y - position.y);
		}
		else
		{
			if (mode == Mode.Appearing)
			{
				if (appearTimer.isFinished())
				{
					// Coins are absorbed only if some were left uncollected; the representation's
					// update ends Absorbing by switching to CreatingShield.
					if (numAvailableCoins - numCollectedCoins > 0)
					{
						mode = Mode.Absorbing;
					}
					else {
						mode = Mode.CreatingShield;
					}
				}
				else
					appearTimer.update(dTime);
			}
			else if (mode == Mode.Waiting)
			{
				if (waitTimer.isFinished())
				{
					mode = Mode.Appearing;
					MusicManager.playSound("rico_appear.ogg", 0.3f, position);
				}
				else
					waitTimer.update(dTime);
			}
			else if (mode == Mode.CreatingShield)
			{
				if (createShieldTimer.isFinished())
				{
					createShield();
					mode = Mode.MoveToStart;
					createShieldTimer.reset();
				}
				else
					createShieldTimer.update(dTime);
				body.setLinearVelocity(0, 0);
			}
			else if (mode == Mode.MoveToStart)
			{
				if (position.epsilonEquals(startPosition, 0.3f))
					mode = Mode.SpawnHomingMissiles;
				else
					body.setLinearVelocity(startPosition.x - position.x, startPosition.y - position.y);
			}
			else if (mode == Mode.Dying)
			{
				body.setLinearVelocity(0, 0);
				if (dyingTimer.isFinished())
				{
					mode = Mode.Dead;
					pm.add("ricoDie", position.x, position.y);
					MusicManager.playSound("rico_hurt.ogg", 1, position);
				}
				else
				{
					// A burst plays whenever time times two, rounded, changes: at 0.25, 0.75 and
					// so on, about ten bursts over the 5 second timer.
					float oldTime = dyingTimer.time;
					dyingTimer.update(dTime);
					if (Math.round(oldTime * 2) != Math.round(dyingTimer.time * 2))
					{
						pm.add("ricoHurt", position.x, position.y);
						MusicManager.playSound("rico_hurt.ogg", 1, position);
					}
				}
			}
			else if (mode == Mode.Dead)
			{
				// dead turns true 3 seconds after the final explosion; only then do isDead() and
				// isTriggered() report it.
				if (deadTimer.isFinished())
					dead = true;
				else
					deadTimer.update(dTime);
			}
		}
		// Facing right means being at or right of the center point, which is 6 units left of
		// spawn.
		facingRight = position.x >= centerPosition.x;
		
		// The cooldown keeps running outside Hurting so a later hit can land; the Hurting branch
		// advances it itself, so it is skipped here to avoid counting twice.
		if (mode != Mode.Hurting)
			hurtTimer.update(dTime);
		if (mode != Mode.Dead)
			heroHurt.update(dTime);
	}

	public static Rico4 parse(Attributes atts, int numAvailableCoins, int numCoins, HeroLocator hl, HomingMissileSpawner hbs, BounceBallSpawner bbs, ParticleManager pm, Simulator s)
	{
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		long id = XMLUtils.parseLong(atts, "id", true, 0);	
		return new Rico4(id, position, numAvailableCoins, numCoins, hbs, bbs, hl, pm, s);
	}
	
	/**
	 * Enters Waiting from any mode; the 2 second wait then leads to Appearing.
	 */
	public void trigger()
	{
		mode = Mode.Waiting;
	}
	
	public boolean isTriggered()
	{
		return dead;
	}
	
	private boolean dead = false;
	private boolean facingRight = true;
	private Mode mode = Mode.Hiding;
	/**
	 * A delegate only fills an empty slot, so each slot gets at most one missile per wave.
	 */
	private final Timer spawnHomingMissileTimer1 = new Timer(3, new Timer.Delegate() {
		
		@Override
		public void fire(Timer timer) {
			if (hb1 == null)
			{
				hb1 = hbs.spawn(new Vector2(msp1));
				MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
			}
		}
	});
	private final Timer spawnHomingMissileTimer2 = new Timer(4, new Timer.Delegate() {
		
		@Override
		public void fire(Timer timer) {
			if (hb2 == null)
			{
				hb2 = hbs.spawn(new Vector2(msp2));
				MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
			}
		}
	});
	private final Timer spawnHomingMissileTimer3 = new Timer(5, new Timer.Delegate() {
		
		@Override
		public void fire(Timer timer) {
			if (hb3 == null)
			{
				hb3 = hbs.spawn(new Vector2(msp3));
				MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
				mode = Mode.WaitForMissiles;
			}
		}
	});
	private final Timer hurtTimer = new Timer(4);
	private final Timer appearTimer = new Timer(6);
	private final Timer waitTimer = new Timer(2);
	private final Timer dyingTimer = new Timer(5);
	private final Timer deadTimer = new Timer(3);
	private final Timer createShieldTimer = new Timer(1);
	private final Timer summonBallTimer = new Timer(1);
	private final Timer throwBallTimer = new Timer(0.4f);
	private final Vector2 centerPosition = new Vector2();
	private final Vector2 startPosition = new Vector2();
	private final Vector2 msp1 = new Vector2();
	private final Vector2 msp2 = new Vector2();
	private final Vector2 msp3 = new Vector2();
	/**
	 * Each absorbed coin is worth 7 / numAvailableCoins health.
	 */
	private final int numAvailableCoins;
	private final int numCollectedCoins;
	private final Fixture shieldSensor;
	private final BounceBallSpawner bbs;
	/**
	 * Counts balls in the current set of three; reset when evasion starts or ball throwing begins.
	 */
	private int thrownBalls = 0;
	private final HomingMissileSpawner hbs;
	private HomingMissile hb1 = null;
	private HomingMissile hb2 = null;
	private HomingMissile hb3 = null;
	private final Vector2 tPosition = new Vector2();
	private final HeroLocator hl;
	private final ParticleManager pm;
	
	private class RicoRepresentation extends Entity.Representation
	{
		@Override
		public void draw(SpriteBatch sb) {
			if (mode != Mode.Hiding && mode != Mode.Waiting && mode != Mode.Dead)
			{
				// The sprite bobs: the offset 9 + 1.5·cos(2·bounce) swings between 7.5 and 10.5
				// with a period of about 3.14 seconds.
				Vector2 pixelPos = getPixelPositionTMP(position, 0, 1 + (float)Math.cos(bounce*2) * 1.5f + 8, false);
				if (mode == Mode.Dying && !dyingTimer.isFinished())
				{
					// Time is cut into 1/15 second slots and the sprite is drawn red only in even
					// slots; the batch color is reset to white so later sprites are not tinted.
					if (((int)(dyingTimer.time * 15))%2 == 0)
					{
						sb.setColor(Color.RED);
						main.draw(sb, pixelPos, facingRight);
						sb.setColor(Color.WHITE);
					}
				}
				else if (mode == Mode.Hurting && !hurtTimer.isFinished())
				{
					if (((int)(hurtTimer.time * 15))%2 == 0)
					{
						sb.setColor(Color.RED);
						main.draw(sb, pixelPos, facingRight);
						sb.setColor(Color.WHITE);
					}
				}
				else
					main.draw(sb, pixelPos, facingRight);
				if (hasShield)
					DrawUtils.draw(sb, shield, pixelPos.x-12, pixelPos.y-22);
			}
			// Coins from lastCoin to currentCoin are drawn on a shrinking spiral; the radius
			// factor 1.03 - t/COIN_TIME falls from 1.03 to 0.03 as a coin lands. E.g. with 10
			// available coins, coin 5 has round 2 and base radius 5·((1-2/5)·3+1) = 14, starting
			// about 14.4 units out. World coordinates are scaled by 8 and shifted by 4 to center
			// the 8 pixel coin.
			if (mode == Mode.Absorbing)
			{
				int numRounds = 5;
				float angleStep = 2*(float)Math.PI / numAvailableCoins * numRounds;
				for (int i = lastCoin; i <= currentCoin; i++)
				{
					float round = (float)i/numAvailableCoins * (numRounds-1);
					float ddOffset = -(round - numAvailableCoins)/12;
					float x = position.x + (float)Math.cos(angleStep * ddOffset * i) * 5 * (((1 - (round/numRounds)) * 3) + 1) * (1.03f - coinTimes[i]/COIN_TIME);
					float y = position.y + (float)Math.sin(angleStep * ddOffset * i) * 5 * (((1 - (round/numRounds)) * 3) + 1) * (1.03f - coinTimes[i]/COIN_TIME);
					DrawUtils.draw(sb, coin, x * 8 - 4, y * 8 - 4);
				}
			}
			
		}

		private float bounce = 0;

		/**
		 * One flight time per uncollected coin; a coin is finished when its time reaches
		 * COIN_TIME.
		 */
		private final float[] coinTimes = new float[numAvailableCoins - numCollectedCoins];
		/**
		 * currentCoin is the newest coin released; lastCoin is the highest finished coin, where
		 * drawing starts.
		 */
		private int currentCoin = 0;
		private int lastCoin = 0;
		/**
		 * A new coin is released each time this short timer finishes, at most one per frame.
		 */
		private final Timer currentCoinTime = new Timer(0.01f);
		private static final float COIN_TIME = 1.6f;
		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
			bounce += dTime;
			// Animation indices: 1 summoning, 3 absorbing, shielding or launching missiles, 4
			// appearing, 2 dying or in the hurt flash, 0 otherwise.
			if (mode == Mode.SummoningBall)
				main.setAnimation(1);
			else if (mode == Mode.Absorbing || mode == Mode.CreatingShield || mode == Mode.SpawnHomingMissiles)
				main.setAnimation(3);
			else if (mode == Mode.Appearing)
				main.setAnimation(4);
			else
			{
				if (mode == Mode.Dying || (mode == Mode.Hurting && !hurtTimer.isFinished()))
					main.setAnimation(2);
				else
					main.setAnimation(0);
			}
			if (mode == Mode.Absorbing)
			{
				for (int i = 0; i <= currentCoin; i++)
				{
					// A coin adds health only in the frame it passes COIN_TIME; coins already full
					// are just recorded as lastCoin, and the clamp keeps them from counting again.
					boolean possibleCandidate = false;
					if (coinTimes[i] >= COIN_TIME)
					{
						lastCoin = i;
					}
					else
						possibleCandidate = true;
					coinTimes[i] += dTime;
					if (coinTimes[i] > COIN_TIME)
					{
						coinTimes[i] = COIN_TIME;
						if (possibleCandidate)
						{
							int healthBefore = (int)Math.ceil(health);
							// Absorbing every available coin would add 7 health; with 10 coins
							// each adds 0.7, and the sound plays only when the rounded-up health
							// changes.
							health += 1.0f / numAvailableCoins * 7;
							int healthAfter = (int)Math.ceil(health);
							if (healthBefore != healthAfter) //Only play the coin sound when the shown health changes
								MusicManager.playSound("coin.ogg", 0.2f, position);
						}
					}
				}
				currentCoinTime.update(dTime);
				if (currentCoinTime.isFinished())
				{
					// Releases the next coin while any remain; once the last one has landed too,
					// the boss moves on to its shield.
					if (currentCoin+1 < numAvailableCoins-numCollectedCoins)
					{
						currentCoin++;
						currentCoinTime.reset();
					}
					else if (coinTimes[currentCoin] >= COIN_TIME)
					{
						mode = Mode.CreatingShield;
					}
				}
			}
		}
		
		private final TextureRegion coin;
		private final SpriteSheet main;
		private final TextureRegion shield;
		private RicoRepresentation()
		{
			coin = new TextureRegion(TextureLoader.loadPacked("entities", "coin"), 0, 0, 8, 8);
			// The appear animation (index 4) has four 0.4 second frames and does not loop, so it
			// plays once over 1.6 seconds.
			int[] framesPerAnim  = new int[] { 1, 4, 1, 1, 4};
			float[] frameDurations  = new float[] { 1, 0.25f, 1, 1, 0.4f};
			boolean[] loops  = new boolean[] { true, true, true, true, false};
			main = new SpriteSheet("entities", "rico", 5, framesPerAnim, frameDurations, loops, 16, 32);
			shield = TextureLoader.loadPacked("entities", "ricoShield");
		}
	}

	public long getID() {
		return id;
	}
	
	/**
	 * Turns the shield sensor on with category bits 2 and mask bits 3; does nothing if a shield is
	 * already up.
	 */
	private void createShield() {
		if (!hasShield)
		{
			hasShield = true;
			pm.add("ricoShieldShatter", position.x, position.y);
			MusicManager.playSound("enemy_hurt.ogg", 1, position);
			Filter filter = new Filter();
			filter.categoryBits = 2;
			filter.maskBits = 3;
			shieldSensor.setFilterData(filter);
		}
	}
	
	/**
	 * Zero category and mask bits make the sensor collide with nothing; after this hurt() can
	 * apply damage and the missile waves give way to ball throwing.
	 */
	public void shatterShield()
	{
		if (hasShield)
		{
			hasShield = false;
			pm.add("ricoShieldShatter", position.x, position.y);
			MusicManager.playSound("destructibleBlock.ogg", 0.9f, position);
			Filter filter = new Filter();
			filter.categoryBits = 0;
			filter.maskBits = 0;
			shieldSensor.setFilterData(filter);
		}
	}
	
	public boolean hasShield()
	{
		return hasShield;
	}
	
	private boolean hasShield = false;
	private final HeroHurtContactHandler heroHurt;

	private enum Mode
	{
		Appearing,
		Absorbing,
		WaitForMissiles,
		Hiding,
		Waiting,
		Dying,
		Dead,
		SpawnHomingMissiles,
		CreatingShield,
		SummoningBall,
		ThrowingBall,
		EvadeBalls,
		Hurting,
		MoveToStart
	}

}
