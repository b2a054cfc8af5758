/*
 * Rico2 is a boss driven by a state machine that advances once per frame in update(). trigger()
 * moves it from Hiding to Waiting and then Appearing, then to Absorbing if some coins were not
 * collected, or straight to Move. From there it loops through these phases: glide to a fixed
 * center, spawn five blocks through DBAppearSpawner, spawn a GhostBat through GhostBatSpawner,
 * wait for the bat to die, then hover. Hits during those attack phases send it to Hurt and then
 * Circling. Zero health leads to Dying, Dead and finally the dead flag. RicoRepresentation reads
 * the same mode and timer fields to choose animations, flash red and animate absorbed coins, which
 * raise health.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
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

import physics.FixtureFixtureContactHandler;
import physics.HeroHurtContactHandler;
import physics.Simulator;

import utils.Debug;
import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.Timer;
import utils.XMLUtils;

public class Rico2 extends Boss implements ITrigger, ITriggerable, IVulnerable
{
	public Rico2(long id, Vector2 position, int numAvailableCoins, int numCollectedCoins, DBAppearSpawner es, GhostBatSpawner gbs, ParticleManager pm, Simulator s)
	{
		super(position, 1, 1.2f, s);

		this.id = id;
		this.pm = pm;
		this.numAvailableCoins = numAvailableCoins;
		// When WEAKEN_BOSS is set, every coin counts as collected, so the Absorbing phase is
		// skipped. Collected coins are clamped to the available count, as the coin array is sized
		// from their difference.
		this.numCollectedCoins = Debug.WEAKEN_BOSS ? numAvailableCoins : Math.min(numCollectedCoins, numAvailableCoins);
		this.representation = new RicoRepresentation();
		this.gbs = gbs;
		this.es = es;

		facingRight = true;

		// The arena center sits 7 units left of and 3 units above the placed position. Move, block
		// spawning, bat spawning and Circling are all laid out relative to it.
		centerPosition.set(position);
		centerPosition.y += 3;
		centerPosition.x -= 7;

		Fixture mainSensor = createPolygonFixture(body, size, 80, 0, 2, 3, true);
		mainSensor.setUserData(this);
		s.getContactListener().addHandler(heroHurt = new HeroHurtContactHandler(mainSensor));
		// Any IVulnerable that starts touching Rico's main sensor takes 99 damage.
		s.getContactListener().addHandler(new FixtureFixtureContactHandler<IVulnerable>(mainSensor, IVulnerable.class)
		{
			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB)
			{
				super.onBegin(contact, fixtureA, fixtureB);

				e.hurt(99f);
			}

			@Override
			public boolean removeMe()
			{
				return dead;
			}
		});
	}
	@Override
	protected Body createBody(Vector2 position, Simulator s)
	{
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}
	@Override
	public void destroy(Simulator s, boolean silent)
	{
		super.destroy(s, silent);
		if (!silent)
			MusicManager.playSound("spawnpoint.ogg", 1, position);

		// Any ghost bat still alive is hurt as well, and the reference is cleared so the boss
		// keeps no link to it.
		if (bat != null)
			bat.hurt(99f);

		bat = null;
	}
	@Override
	public int getZ()
	{
		return 5;
	}
	@Override
	public boolean isVisible()
	{
		// Uses the same three hidden modes that drawFront skips.
		return mode != Mode.Hiding && mode != Mode.Waiting && mode != Mode.Dead;
	}
	@Override
	public boolean isDead()
	{
		return dead;
	}
	public boolean isFacingRight()
	{
		return facingRight;
	}
	@Override
	public boolean needsFrontDrawing()
	{
		return true;
	}
	/**
	 * Damage only lands in the attack phases. Switching to Hurt makes further hits ignored until
	 * the cycle returns to an attack phase. Hurt, Circling, Move, Appearing and Absorbing all
	 * ignore hits.
	 */
	public void hurt(float amount)
	{
		if (mode == Mode.SpawnBlocks || mode == Mode.SpawnBlocksTick || mode == Mode.SpawnGhostBat || mode == Mode.Hovering)
		{
			health -= amount;

			mode = Mode.Hurt;

			MusicManager.playSound("rico_hurt.ogg", 1, position);
			pm.add("ricoHurt", position.x, position.y);
		}
	}
	@Override
	public void serialize(Document d, Element appendTo)
	{
		// Only position and id are written. Coin counts, spawners and managers are passed to parse
		// by its caller when the level is loaded again.
		Element e = d.createElement("rico2");

		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("id", XMLUtils.serializeLong(id));

		appendTo.appendChild(e);
	}
	@Override
	public void update(float dTime)
	{
		super.update(dTime);

		// This check runs before the mode dispatch, so running out of health interrupts any phase.
		// Dead is excluded so a finished death does not restart the Dying phase.
		if (health <= 0 && mode != Mode.Dead)
		{
			mode = Mode.Dying;
		}

		if (mode == Mode.Hovering)
		{
			if (hoverTimer.isFinished())
			{
				mode = Mode.Move;
				hoverTimer.reset();
			}
			else
				hoverTimer.update(dTime);
		}
		else if (mode == Mode.Move)
		{
			// The velocity equals the remaining offset, so Rico slows as it nears the center.
			// Snapping within 0.01 and zeroing the velocity keeps it from creeping forever.
			if (position.epsilonEquals(centerPosition, .01f))
			{
				mode = Mode.SpawnBlocksTick;
				numSpawnBlocks = 5;
				body.setTransform(centerPosition.x, centerPosition.y, 0);
				body.setLinearVelocity(0, 0);
			}
			else
			{
				body.setLinearVelocity(centerPosition.x - position.x, centerPosition.y - position.y);
			}
		}
		else if (mode == Mode.SpawnBlocksTick)
		{
			// Blocks land within 6 units either side of the center and 1.2 below it. In practice
			// Math.ceil of random*2 gives width 1 or 2.
			float sx = centerPosition.x + (float)Math.random() * 12 - 6;
			float sy = centerPosition.y - 1.2f;
			float size = (float)Math.ceil(Math.random() * 2);

			es.spawn(new Vector2(sx, sy), new Vector2(size, 1));

			// One block is spawned per Tick, and SpawnBlocks then waits one second. Move sets the
			// count to 5, so five blocks appear about a second apart. After the fifth the count is
			// 0, and one more second passes before SpawnGhostBat.
			numSpawnBlocks--;

			mode = Mode.SpawnBlocks;
		}
		else if (mode == Mode.SpawnBlocks)
		{
			if (spawnBlocksTimer.isFinished())
			{
				if (numSpawnBlocks <= 0)
					mode = Mode.SpawnGhostBat;
				else
					mode = Mode.SpawnBlocksTick;

				spawnBlocksTimer.reset();
			}
			else
				spawnBlocksTimer.update(dTime);
		}
		else if (mode == Mode.SpawnGhostBat)
		{
			if (bat == null)
			{
				Vector2 spawnLeft = new Vector2(centerPosition.x - 6, centerPosition.y - 1);
				Vector2 spawnRight = new Vector2(centerPosition.x + 6, centerPosition.y - 1);

				// The bat starts on a random side, 6 units out, and flies to the opposite side.
				if (Math.random() < .5)
					bat = gbs.spawn(spawnLeft, spawnRight);
				else
					bat = gbs.spawn(spawnRight, spawnLeft);
			}
			else
			{
				// If a hit interrupts this phase, bat stays set. A later SpawnGhostBat phase then
				// waits on that bat instead of spawning a new one.
				if (bat.isDead())
				{
					bat = null;
					mode = Mode.Hovering;
				}
			}
		}
		else if (mode == Mode.Hurt)
		{
			// Rico is frozen while hurt. Resetting the circling and block timers makes the next
			// Circling and block phases start from zero.
			body.setLinearVelocity(0, 0);
			if (hurtTimer.isFinished())
			{
				mode = Mode.Circling;
				circlingTimer.reset();
				hurtTimer.reset();
				spawnBlocksTimer.reset();
			}
			else
				hurtTimer.update(dTime);
		}
		else if (mode == Mode.Appearing)
		{
			if (appearTimer.isFinished())
			{
				// Absorbing is entered only when some coins were left uncollected, because each
				// uncollected coin is animated and adds health.
				if (numAvailableCoins - numCollectedCoins > 0)
					mode = Mode.Absorbing;
				else
					mode = Mode.Move;
			}
			else
				appearTimer.update(dTime);
		}
		else if (mode == Mode.Waiting)
		{
			if (waitTimer.isFinished())
			{
				mode = Mode.Appearing;

				MusicManager.playSound("rico_appear.ogg", .3f, position);
			}
			else
				waitTimer.update(dTime);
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
				float oldTime = dyingTimer.time;
				dyingTimer.update(dTime);

				// round(time*2) changes when time crosses 0.25, 0.75, 1.25 and so on. Over the
				// 5-second dyingTimer that gives ten hurt bursts, spaced 0.5 seconds apart.
				if (Math.round(oldTime * 2) != Math.round(dyingTimer.time * 2))
				{
					pm.add("ricoHurt", position.x, position.y);

					MusicManager.playSound("rico_hurt.ogg", 1, position);
				}
			}
		}
		else if (mode == Mode.Dead)
		{
			// Dead lasts three more seconds before the dead flag is set. That flag drives isDead,
			// isTriggered and the removal of the IVulnerable handler.
			if (deadTimer.isFinished())
				dead = true;
			else
				deadTimer.update(dTime);
		}
		else if (mode == Mode.Circling)
		{
			if (circlingTimer.isFinished())
			{
				mode = Mode.Move;
			}
			else
			{
				// two full ellipse loops below the center, starting at the top
				float dir = circlingTimer.percentageFinished() * (float)Math.PI * 2 * 2 + (float)Math.PI/2;
				float length = 5;

				// The ellipse has a horizontal radius of 7.5 and a vertical radius of 5, centered
				// 5 units below the center. At dir = π/2 it passes through centerPosition exactly.
				// Circling therefore both starts and ends there, and Move has no jump.
				body.setTransform((float)Math.cos(dir) * length * 1.5f + centerPosition.x, (float)Math.sin(dir) * length + (centerPosition.y - length), 0);

				circlingTimer.update(dTime);
			}
		}

		// Facing depends only on which side of the center Rico is on, not on its velocity.
		facingRight = position.x >= centerPosition.x;

		// The hero-hurt handler stops updating once Rico is Dead.
		if (mode != Mode.Dead)
			heroHurt.update(dTime);
	}
	public static Rico2 parse(Attributes atts, int numAvailableCoins, int numCoins, DBAppearSpawner es, GhostBatSpawner gbs, ParticleManager pm, Simulator s)
	{
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		long id = XMLUtils.parseLong(atts, "id", true, 0);

		return new Rico2(id, position, numAvailableCoins, numCoins, es, gbs, pm, s);
	}
	@Override
	public void trigger()
	{
		// Rico leaves Hiding only through this call.
		mode = Mode.Waiting;
	}
	@Override
	public boolean isTriggered()
	{
		// Rico reports itself as triggered only once it is fully dead, so linked triggerables fire
		// after the boss is gone.
		return dead;
	}
	@Override
	public long getID()
	{
		return id;
	}
	public interface DBAppearSpawner
	{
		public void spawn(Vector2 position, Vector2 size);
	}
	public interface GhostBatSpawner
	{
		public GhostBat spawn(Vector2 from, Vector2 to);
	}
	private enum Mode
	{
		Appearing, Absorbing, Hovering, Hurt, Hiding, Waiting, Dying, Dead, Move,
		SpawnBlocks, SpawnBlocksTick, SpawnGhostBat, Circling
	}
	private class RicoRepresentation extends Entity.Representation
	{
		private RicoRepresentation()
		{
			coinTimes = new float[numAvailableCoins - numCollectedCoins];
			currentCoin = 0;
			lastCoin = 0;
			currentCoinTime = new Timer(0.01f);

			coin = new TextureRegion(TextureLoader.loadPacked("entities", "coin"), 0, 0, 8, 8);

			int[] f = {1, 4, 1, 1, 4};
			float[] dur = {1, .25f, 1, 1, .4f};
			boolean[] loop = {true, true, true, true, false};
			main = new SpriteSheet("entities", "rico", 5, f, dur, loop, 16, 32);
		}
		@Override
		public void drawFront(SpriteBatch sb)
		{
			if (mode != Mode.Hiding && mode != Mode.Waiting && mode != Mode.Dead)
			{
				// Rico bobs vertically by 1.5 on a cosine of bounce, above a fixed offset of 9.
				Vector2 pp = getPixelPositionTMP(position, 0, 1 + (float)Math.cos(bounce * 2) * 1.5f + 8, false);

				if (mode == Mode.Dying && !dyingTimer.isFinished())
				{
					// (int)(time*15) is even for alternating fifteenths of a second. Rico is drawn
					// red only on those slices and hidden on the others, which makes it blink.
					if ((int)(dyingTimer.time * 15) % 2 == 0)
					{
						sb.setColor(Color.RED);
						main.draw(sb, pp, facingRight);
						sb.setColor(Color.WHITE);
					}
				}
				else if (mode == Mode.Hurt && !hurtTimer.isFinished())
				{
					if ((int)(hurtTimer.time * 15) % 2 == 0)
					{
						sb.setColor(Color.RED);
						main.draw(sb, pp, facingRight);
						sb.setColor(Color.WHITE);
					}
				}
				else
					main.draw(sb, pp, facingRight);
			}

			if (mode == Mode.Absorbing)
			{
				// coins spiral inwards towards Rico while being absorbed
				float numRounds = 5;
				float dd = (float)Math.PI * 2 / numAvailableCoins * numRounds;
				// Only coins from lastCoin up to currentCoin are drawn. Coins below lastCoin have
				// already arrived. The factor (1.03 - t/COIN_TIME) shrinks each coin's radius from
				// 1.03 to 0.03 of its start.
				for (int i = lastCoin; i <= currentCoin; i++)
				{
					float round = i / (float)numAvailableCoins * (numRounds - 1);
					float ddOffset = -(round - numAvailableCoins) / 12;
					float x = position.x + (float)Math.cos(dd * ddOffset * i) * 5 * ((1 - round / numRounds) * 3 + 1) * (1.03f - coinTimes[i]/COIN_TIME);
					float y = position.y + (float)Math.sin(dd * ddOffset * i) * 5 * ((1 - round / numRounds) * 3 + 1) * (1.03f - coinTimes[i]/COIN_TIME);

					// World units are scaled by 8, and the 4-pixel offset centers the 8×8 coin.
					DrawUtils.draw(sb, coin, x * 8 - 4, y * 8 - 4);
				}
			}
		}
		@Override
		public void update(float dTime)
		{
			super.update(dTime);

			main.update(dTime);

			if (mode == Mode.SpawnBlocks || mode == Mode.SpawnBlocksTick)
				main.setAnimation(3);
			else if (mode == Mode.Hurt || mode == Mode.Dying)
				main.setAnimation(2);
			else if (mode == Mode.Absorbing)
				main.setAnimation(3);
			else if (mode == Mode.Appearing)
				main.setAnimation(4);
			else
				main.setAnimation(0);

			bounce += dTime;

			if (mode == Mode.Absorbing)
			{
				// lastCoin advances to the highest coin that had already finished, so drawing
				// skips arrived coins. possibleCandidate makes sure health is added only on the
				// frame a coin first reaches COIN_TIME, never again.
				for (int i = 0; i <= currentCoin; i++)
				{
					boolean possibleCandidate = false;
					if (coinTimes[i] >= COIN_TIME)
						lastCoin = i;
					else
						possibleCandidate = true;

					coinTimes[i] += dTime;
					if (coinTimes[i] > COIN_TIME)
					{
						coinTimes[i] = COIN_TIME;

						if (possibleCandidate)
						{
							// Health is compared in whole hearts so the coin sound plays only when a
							// whole step is crossed, not for every absorbed coin. For example,
							// with 14 available coins each coin adds 0.5, so the sound plays on
							// every second coin.
							int healthStepsBefore = (int)Math.ceil(health);
							// Each coin adds 7 divided by the available coin count. If every coin
							// is absorbed, health rises by 7 times the uncollected share.
							health += 1f/numAvailableCoins * 7;
							int healthStepsAfter = (int)Math.ceil(health);

							if (healthStepsBefore != healthStepsAfter)
								MusicManager.playSound("coin.ogg", .2f, position);
						}
					}
				}

				currentCoinTime.update(dTime);

				if (currentCoinTime.isFinished())
				{
					// A new coin is started each time currentCoinTime finishes. Once the last coin
					// has been started and has arrived, Rico moves on to Move.
					if (currentCoin + 1 < numAvailableCoins - numCollectedCoins)
					{
						currentCoin++;
						currentCoinTime.reset();
					}
					else if (coinTimes[currentCoin] >= COIN_TIME)
						mode = Mode.Move;
				}
			}
		}

		/**
		 * Bounce is the time accumulated for the vertical bob.
		 */
		private float bounce = 0;

		private final float[] coinTimes;
		private int currentCoin;
		private int lastCoin;
		private final Timer currentCoinTime;
		/**
		 * COIN_TIME is how long one coin takes to travel into Rico.
		 */
		private static final float COIN_TIME = 1.6f;
		private final TextureRegion coin;
		private final SpriteSheet main;
	}

	private final long id;
	private final ParticleManager pm;
	private boolean dead = false;
	private boolean facingRight = true;
	/**
	 * Rico starts in Hiding, invisible and immune, until trigger() is called.
	 */
	private Mode mode = Mode.Hiding;
	private int numSpawnBlocks = 0;
	private final Timer hoverTimer = new Timer(1f);
	private final Timer spawnBlocksTimer = new Timer(1f);
	private final Timer hurtTimer = new Timer(2f);
	private final Timer appearTimer = new Timer(6f);
	private final Timer waitTimer = new Timer(2f);
	private final Timer dyingTimer = new Timer(5f);
	private final Timer deadTimer = new Timer(3f);
	private final Timer circlingTimer = new Timer(10f);
	private final Vector2 centerPosition = new Vector2();
	private final int numAvailableCoins;
	private final int numCollectedCoins;
	private final DBAppearSpawner es;
	/**
	 * Holds the current ghost bat, or null when none is alive.
	 */
	private GhostBat bat = null;
	private final GhostBatSpawner gbs;
	private final HeroHurtContactHandler heroHurt;
}
