/*
 * Drives the player character: a Box2D body with one main fixture and three sensor fixtures, whose
 * contact handlers (registered in the constructor) write shared fields such as the ground
 * contacts, the touched fluids, the reached goal, a pending upgrade and the crush impulse. The
 * input methods jump, left, right and attack only set flags. Each frame, update turns those flags
 * and the contact state into velocities, impulses, damage, jetpack fuel and jump energy. Death is
 * recorded in dead, which also makes every registered handler ask to be removed. The inner
 * HeroRepresentation reads the same state to pick animations, tints, weapon overlays and the fuel
 * and air bars.
 */
package entities.hero;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Coin;
import entities.Entity;
import entities.EntityManager;
import entities.Goal;
import entities.fluids.Acid;
import entities.fluids.Fluid;
import entities.fluids.Lava;
import entities.hero.weapons.Gun;
import entities.hero.weapons.HeroPistol;
import entities.hero.weapons.HeroPistolBullet;
import entities.hero.weapons.Weapon;
import entities.hero.weapons.Whip;
import entities.jetpack.Jetpack;
import entities.jetpack.JetpackRemover;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.PostSolveContactHandler;
import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.Debug;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.Timer;

public class Hero extends Entity {

	private final EntityManager em;
	private final Simulator s;
	/**
	 * Null when neither the pistol nor the whip upgrade is owned; createWeapon rebuilds it
	 * whenever one of those upgrades is picked up.
	 */
	private Weapon weapon;

	/**
	 * Seconds of breath while fully submerged; it is also the full mark of the air bar in
	 * drawFront.
	 */
	public static final int MAX_AIR = 5;

	/**
	 * Base health, scaled by healthMultiplier in the constructor and in restoreHealth; for
	 * example, a multiplier of 2 gives 6.
	 */
	private static final int MAX_HEALTH = 3;
	private static final float WALK_SPEED = 4f;
	private static final float JETPACK_WALK_SPEED = 3f;

	/**
	 * Each of these two timers deals one point of damage and then resets itself. They run forward
	 * during contact and backward at half speed otherwise, and their time also drives the green
	 * and red tints in draw.
	 */
	private final Timer acidHurtTimer;
	private final Timer lavaHurtTimer;
	/**
	 * Marks a lava contact as already started, so the lava timer is zeroed only on the first frame
	 * of a new contact.
	 */
	private boolean inLavaBefore = false;

	/**
	 * Breath remaining. It drains while the hero is at least 99% submerged and may fall below
	 * zero, down to -1, before each point of drowning damage.
	 */
	private float airLeft = MAX_AIR;

	// Tracker for fall damage
	private float apexY = Float.MIN_VALUE;
	private Coin.CoinCollected cc = null;
	private float crushImpulse = 0;
	private boolean dead = false;
	// If the hero is facing right or not
	private boolean facingRight = true;

	/**
	 * Most negative vertical speed since leaving the ground, checked against -6 on landing. It is
	 * reset to 0 on the ground and on every jump or jetpack thrust frame.
	 */
	private float fallSpeed = 0;

	/**
	 * Seconds of the entrance run left: 2 when the constructor's fromFirst flag is true, else 0.
	 * While it is positive, draw shifts the sprite and justSpawned stays set.
	 */
	private float fromFirst;

	private int health = MAX_HEALTH;
	private final int healthMultiplier;

	/**
	 * Window after each hit during which draw skips the drowning, acid and lava tints.
	 */
	private final Timer hurtTimer = new Timer(0.1f);

	/**
	 * Fluids currently touched by the main fixture. The three fields below hold the highest
	 * surface, the highest buoyancy and the lowest speed multiplier among them, and they fall back
	 * to their defaults when the list empties.
	 */
	private List<Fluid.FluidData> fluids = new ArrayList<>();
	private float fluidSurfaceY = Float.MIN_VALUE;
	private float fluidBuoyancy = 1f;
	private float fluidSpeedMultiplier = 1f;

	// The hero is invincible for a while after getting hurt
	private final Timer invincibilityTimer = new Timer(1f);
	/**
	 * Kept so that update and draw can ask isHitting for acid, lava and the ground sensor.
	 */
	private final BeginEndContactHandler acidCH;
	private final BeginEndContactHandler lavaCH;
	private final BeginEndContactHandler groundCH;
	// If the user is trying to jump (moving the controls)
	private boolean jump = false;
	/**
	 * Energy for the first and the second jump stage. Holding jump uses it up and landing refills
	 * both.
	 */
	private Timer jumpEnergyTimer;
	private Timer jumpEnergyTimer2;
	/**
	 * Blocks movement, attack and jump input until the hero touches ground after fromFirst has run
	 * out.
	 */
	private boolean justSpawned = true;
	/**
	 * True only after jump goes from off to on; it is cleared on every later call to jump.
	 */
	private boolean justStartedJump = false;
	private boolean left = false;
	// Upgrade hero has gotten this frame (Stops the hero from moving)
	private Upgrade justGotUpgrade = null;
	private final BeginEndContactHandler leftCH;
	/**
	 * Ground data under the ground sensor, kept without duplicates. update sums their getOffsetX
	 * into xOffset.
	 */
	private final List<GroundUserData> onGround = new LinkedList<GroundUserData>();
	private final ParticleManager pm;
	// The goal the hero has reached and the time passed since reaching it
	private Goal reachedGoal = null;
	/**
	 * Stays 0 until a goal is touched, then becomes 0.001 as a marker and grows by dTime while
	 * grounded. beatLevel reports true once it reaches 3, and it stops growing from 50 on.
	 */
	private float reachedGoalCount = 0;
	private boolean right = false;
	private final BeginEndContactHandler rightCH;

	// Jetpack stuff
	private boolean hasJetpack = false;
	/**
	 * Seconds of thrust left, kept between 0 and MAX_JETPACK_FUEL.
	 */
	private float jetpackFuel = MAX_JETPACK_FUEL;

	private static final float MAX_JETPACK_FUEL = 4;
	/**
	 * Handle of the playing jetpack sound, or -1 when none is playing, so the next thrust frame
	 * starts a new one.
	 */
	private long jetpackSound = -1;

	/**
	 * Created in the constructor even without a jetpack, and replaced on each jetpack pickup.
	 */
	private ParticleEffect jetpackPE = null;
	/**
	 * Six-second pause after ultimate power is taken, before the hero starts rising.
	 */
	private final Timer ultimatePowerTimer = new Timer(6f);
	private boolean secondJump = false;
	/**
	 * Set only when jump is released while airborne, so a double jump needs a fresh press.
	 */
	private boolean secondJumpPossible = false;
	/**
	 * Read by the fall-speed rule in update. A second fluid handler further down only spawns
	 * splashes.
	 */
	private final BeginEndContactHandler fluidCH;
	private final HeroUpgrades upgrades;
	/**
	 * Horizontal speed of whatever the hero stands on, summed from onGround. Walking and braking
	 * both work relative to it.
	 */
	private float xOffset = 0;
	private boolean shrugging = false;

	public Hero(Vector2 position, boolean facingRight, boolean fromFirst, boolean withJetpack, int healthMultiplier,
			final boolean fallDamage, HeroUpgrades upgrades, EntityManager em, final ParticleManager pm, Simulator s) {
		// Passes 0.7 and 1.3 to Entity. The sensors below sit at half those values: 0.35 to each
		// side and 0.65 down.
		super(position, 0.7f, 1.3f, s);

		this.representation = new HeroRepresentation();
		this.em = em;
		this.s = s;

		// Applied before the jump timers are built, so the forced value sets the first jump's
		// duration.
		if (Debug.FORCE_UPGRADES) {
			upgrades.highJump = Debug.FORCE_UPGRADE_HIGHJUMP;
		}

		this.upgrades = upgrades;

		this.healthMultiplier = healthMultiplier;
		this.health *= healthMultiplier;
		this.fromFirst = fromFirst ? 2 : 0;
		this.jumpEnergyTimer = new Timer(upgrades.getJumpTime());
		this.jumpEnergyTimer2 = new Timer(upgrades.getDoubleJumpTime());
		// Zeroed so the hero starts outside both the hurt window and the invincibility period.
		this.hurtTimer.setToZero();
		this.invincibilityTimer.setToZero();
		this.facingRight = facingRight;

		this.hasJetpack = withJetpack;

		// Parked at -100,-100 until update moves it. It is removed once the hero dies or reaches a
		// goal, and paused whenever jump is off or fuel is empty.
		this.jetpackPE = pm.add("jetpack", -100, -100, new ParticleManager.RemoveChecker() {

			@Override
			public boolean shouldRemove() {
				if (dead || reachedGoalCount > 0) {
					return true;
				}
				return false;
			}
		}, new ParticleManager.PauseChecker() {

			@Override
			public boolean isPaused() {
				if (!jump || jetpackFuel <= 0) {
					return true;
				}
				return false;
			}
		});

		// The main fixture meets coins, pickups, goals, fluids, acid and lava. The three thin
		// fixtures below only report contact.
		Fixture main = createPolygonFixture(body, size, 80, 0, 1, 6, false);
		Fixture groundSensor = createPolygonFixture(body, 0.66f, 0.4f, new Vector2(0, -0.65f), 0, 0, 1, 6, true);
		Fixture leftSensor = createPolygonFixture(body, 0.1f, 1.1f, new Vector2(-0.35f, 0), 0, 0, 1, 6, true);
		Fixture rightSensor = createPolygonFixture(body, 0.1f, 1.1f, new Vector2(0.35f, 0), 0, 0, 1, 6, true);

		// Track contacts of the ground sensor
		this.groundCH = s.getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				// If the hero hits the ground
				if (!isHitting()) {

					// Play the landing sound if the hero was moving downwards
					if (!justSpawned && body.getLinearVelocity().y < 0) {
						MusicManager.playOmnipresentSound("land.ogg", 1);
					}

					// If the hero has made a very far fall, it can deal him damage.
					float currentY = Hero.this.position.y;
					float diff = apexY - currentY;
					// TODO Decrease magic numbers
					if (diff > 8 && fallSpeed < -6 && fallDamage) {
						int hurtAmount = Math.round((diff - 8) / 3f);
						if (hurtAmount > 0) {
							hurt(hurtAmount, false, true);
						}
					}
				}
				// The contains check keeps the list free of duplicates when one ground begins
				// contact again.
				if (!onGround.contains(gud)) {
					onGround.add(gud);
				}
				super.onBegin(c, a, b);
			}

			@Override
			public boolean removeMe() {
				return dead;
			}

			@Override
			public void onEnd(Contact c, Fixture a, Fixture b) {
				super.onEnd(c, a, b);
				onGround.remove(gud);
			}
		});

		// Track contacts of the side sensors
		this.rightCH = s.getContactListener().addHandler(new FixtureGroundContactHandler(rightSensor) {

			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		this.leftCH = s.getContactListener().addHandler(new FixtureGroundContactHandler(leftSensor) {

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		s.getContactListener().addHandler(new FixtureEntityContactHandler<Coin>(main, Coin.class) {

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				// The guard keeps a coin from being counted twice if contact begins again before
				// it is removed.
				if (!e.isCollected()) {
					e.collect();

					MusicManager.playOmnipresentSound("coin.ogg", 1);

					if (cc != null) {
						cc.collected(e.getID());
					}
				}
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		s.getContactListener().addHandler(new FixtureEntityContactHandler<Jetpack>(main, Jetpack.class) {

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				// A pickup refills fuel and swaps in a fresh particle effect with the same remove
				// and pause rules, letting the old effect finish.
				e.collect();
				hasJetpack = true;
				jetpackFuel = MAX_JETPACK_FUEL;

				if (jetpackPE != null) {
					jetpackPE.allowCompletion();
				}
				jetpackPE = pm.add("jetpack", -100, -100, new ParticleManager.RemoveChecker() {

					@Override
					public boolean shouldRemove() {
						if (dead || reachedGoalCount > 0) {
							return true;
						}
						return false;
					}
				}, new ParticleManager.PauseChecker() {

					@Override
					public boolean isPaused() {
						if (!jump || jetpackFuel <= 0) {
							return true;
						}
						return false;
					}
				});
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		s.getContactListener().addHandler(new FixtureEntityContactHandler<JetpackRemover>(main, JetpackRemover.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				removeJetpack(false);
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		s.getContactListener().addHandler(new FixtureEntityContactHandler<Goal>(main, Goal.class) {

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				// Only the first goal touched counts. The value 0.001 is just a positive marker
				// read by hasReachedGoal and the input methods.
				if (reachedGoalCount <= 0) {
					reachedGoalCount = 0.001f;
					reachedGoal = e;

					// Remove the hero's jetpack
					removeJetpack(false);
				}
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		s.getContactListener().addHandler(new FixtureEntityContactHandler<Upgrade>(main, Upgrade.class) {

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				// Only recorded here. update applies the upgrade once holdUp returns true; until
				// then input is ignored and horizontal speed is zeroed.
				justGotUpgrade = e;
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		this.fluidCH = s.getContactListener()
				.addHandler(new FixtureFixtureContactHandler<Fluid.FluidData>(main, Fluid.FluidData.class) {

					@Override
					public void onBegin(Contact c, Fixture a, Fixture b) {
						super.onBegin(c, a, b);

						// The combined values keep the strongest effect of all touched fluids.
						fluids.add(e);
						fluidSurfaceY = Math.max(fluidSurfaceY, e.surfaceY);
						fluidBuoyancy = Math.max(fluidBuoyancy, e.buoyancy);
						fluidSpeedMultiplier = Math.min(fluidSpeedMultiplier, e.speedMultiplier);
					}

					@Override
					public boolean removeMe() {
						return dead;
					}

					@Override
					public void onEnd(Contact c, Fixture a, Fixture b) {
						super.onEnd(c, a, b);

						// Recomputed from the remaining list. For example, with multipliers 0.5
						// and 0.8, leaving the 0.5 fluid restores 0.8, and leaving both restores
						// 1.
						fluids.remove(e);
						fluidSurfaceY = Float.MIN_VALUE;
						fluidBuoyancy = 1;
						fluidSpeedMultiplier = 1f;

						int l = fluids.size();
						for (int i = 0; i < l; i++) {
							fluidSurfaceY = Math.max(fluidSurfaceY, fluids.get(i).surfaceY);
						}
						for (int i = 0; i < l; i++) {
							fluidBuoyancy = Math.max(fluidBuoyancy, fluids.get(i).buoyancy);
						}
						for (int i = 0; i < l; i++) {
							fluidSpeedMultiplier = Math.min(fluidSpeedMultiplier, fluids.get(i).speedMultiplier);
						}
					}
				});
		s.getContactListener()
				.addHandler(new FixtureFixtureContactHandler<Fluid.FluidData>(main, Fluid.FluidData.class) {

					@Override
					public void onBegin(Contact c, Fixture a, Fixture b) {
						// Tested before super.onBegin counts the contact, and in onEnd after
						// super.onEnd, so overlapping fixtures of one fluid give a single entering
						// splash and a single leaving splash.
						if (!isHitting()) {
							e.fluid.addEnteringSplash(Hero.this.position.x);
						}
						super.onBegin(c, a, b);

					}

					@Override
					public void onEnd(Contact c, Fixture a, Fixture b) {
						super.onEnd(c, a, b);
						if (!isHitting()) {
							e.fluid.addLeavingSplash(Hero.this.position.x);
						}
					}

					@Override
					public boolean removeMe() {
						return dead;
					}
				});
		this.acidCH = s.getContactListener().addHandler(new FixtureEntityContactHandler<Acid>(main, Acid.class) {

			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		this.lavaCH = s.getContactListener().addHandler(new FixtureEntityContactHandler<Lava>(main, Lava.class) {

			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		s.getContactListener().addHandler(new PostSolveContactHandler() {

			@Override
			public boolean isAppropriate(Contact c, Fixture a, Fixture b) {
				if (a.getBody() == body || b.getBody() == body) {
					return true;
				}
				return false;
			}

			@Override
			public void onPostSolve(Contact c, ContactImpulse impulse) {
				int num = impulse.getCount();
				for (int i = 0; i < num; i++) {
					// Summed over every contact point on the hero's body. update compares the
					// total with 10000 and then clears it.
					Hero.this.crushImpulse += impulse.getNormalImpulses()[i];
				}
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		this.pm = pm;

		createWeapon();

		// Both hurt timers deal one point that ignores invincibility, then restart, so damage
		// repeats as long as the timer keeps running forward.
		this.acidHurtTimer = new Timer(upgrades.getAcidHurtTime(), new Timer.Delegate() {

			@Override
			public void fire(Timer t) {
				hurt(false, true);
				t.reset();
			}
		});
		this.lavaHurtTimer = new Timer(0.5f, new Timer.Delegate() {

			@Override
			public void fire(Timer t) {
				hurt(false, true);
				t.reset();
			}
		});
	}

	/**
	 * The pistol wins when both pistol and whip are owned. With neither, the weapon becomes null,
	 * and attack then falls through to shrugging. Pistol bullets are handed to the entity manager
	 * through the spawner.
	 */
	private void createWeapon() {
		Weapon w = null;
		if (upgrades.pistol) {
			w = new HeroPistol(new Gun.BulletSpawner() {

				@Override
				public void create(float x, float y, boolean right) {
					em.add(new HeroPistolBullet(new Vector2(x, y), right, pm, s));
				}
			});

		} else if (upgrades.whip) {
			w = new Whip(s.getWorld(), this.pm);
		}

		this.weapon = w;
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, this);
	}

	// Removes the hero's jet pack
	private void removeJetpack(boolean temporary) {
		if (hasJetpack) {
			MusicManager.stopSound("jetpack.ogg");
			if (!temporary) {
				this.hasJetpack = false;
				this.jumpEnergyTimer.setToZero();
				this.jumpEnergyTimer2.setToZero();
				jetpackPE.allowCompletion();
			}
		}
	}

	/**
	 * The goal counter grows by about one per second on the ground, so this holds roughly 3 s
	 * after landing at the goal. Under ultimate power it grows by dTime/4, so it takes about 12 s.
	 */
	public boolean beatLevel() {
		if (reachedGoalCount >= 3f) {
			return true;
		}
		return false;
	}

	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);
		removeJetpack(false);
		if (!silent) {
			pm.add("die", position.x, position.y);
			MusicManager.playOmnipresentSound("die.ogg", 1);
		}
	}

	@Override
	public int getZ() {
		return 9;
	}

	public int getHealth() {
		return health;
	}

	public void restoreHealth() {
		health = MAX_HEALTH;
		health *= healthMultiplier;
	}

	public boolean hasReachedGoal() {
		if (reachedGoalCount > 0) {
			return true;
		}
		return false;
	}

	public void hurt(boolean turnInvincible, boolean ignoreInvincibilitiy) {
		hurt(1, turnInvincible, ignoreInvincibilitiy);
	}

	/**
	 * Ultimate power blocks all damage. ignoreInvincibilitiy lets acid, lava, drowning and falls
	 * hit during the blink period, and turnInvincible starts the one-second period. Health is not
	 * clamped and may go below zero; update turns health <= 0 into dead.
	 */
	public void hurt(int amount, boolean turnInvincible, boolean ignoreInvincibilitiy) {
		if ((invincibilityTimer.isFinished() || ignoreInvincibilitiy) && !upgrades.ultimatePower) {
			health -= amount;
			MusicManager.playOmnipresentSound("hero_hurt.ogg", 1);
			pm.add("hurt", position.x, position.y);
			hurtTimer.reset();
			if (turnInvincible) {
				invincibilityTimer.reset();
			}
		}
	}

	@Override
	public boolean isDead() {
		return this.dead;
	}

	public boolean isFacingRight() {
		return facingRight;
	}

	/**
	 * Blocked while a goal is reached, an upgrade is pending or ultimate power is on; the held
	 * state is cleared then, so update stops any jump. Input is also ignored while justSpawned is
	 * set.
	 */
	public void jump(boolean on) {
		if (reachedGoalCount > 0 || justGotUpgrade != null || upgrades.ultimatePower) {
			jump = false;
			return;
		}

		justStartedJump = false;
		if (!justSpawned && reachedGoalCount <= 0) {
			if (!jump && on) {
				justStartedJump = true;
			}
			jump = on;
		}
	}

	/**
	 * Attacking needs a weapon, no goal, no pending upgrade, a finished spawn and no jetpack.
	 * Releasing always reaches dontAttack when a weapon exists. Without a weapon, holding attack
	 * on the ground makes the hero shrug instead.
	 */
	public void attack(boolean on) {
		if (upgrades.ultimatePower) {
			return;
		}
		if (weapon != null && on && reachedGoalCount == 0 && justGotUpgrade == null && !justSpawned && !hasJetpack) {
			weapon.tryToAttack(position.x, position.y, facingRight);
		} else if (weapon != null && !on) {
			weapon.dontAttack(position.x, position.y, facingRight);
		} else if (weapon == null && reachedGoalCount == 0 && justGotUpgrade == null && !justSpawned
				&& groundCH.isHitting() && !hasJetpack) {
			this.shrugging = on;
		}
	}

	/**
	 * Uses the same gating as jump; right mirrors it.
	 */
	public void left(boolean on) {
		if (reachedGoalCount > 0 || justGotUpgrade != null || upgrades.ultimatePower) {
			left = false;
			return;
		}
		if (!justSpawned) {
			left = on;
		}
	}

	public void right(boolean on) {
		if (reachedGoalCount > 0 || justGotUpgrade != null || upgrades.ultimatePower) {
			right = false;
			return;
		}
		if (!justSpawned) {
			right = on;
		}
	}

	@Override
	public void serialize(Document d, Element appendTo) {
	}

	public void setCoinCollected(Coin.CoinCollected coinCollect) {
		this.cc = coinCollect;
	}

	public HeroUpgrades getUpgrades() {
		return upgrades;
	}

	public boolean hasJetpack() {
		return hasJetpack;
	}

	public float getJetpackFuel() {
		return jetpackFuel;
	}

	/**
	 * The order matters. Contact-derived state (ground offset, upgrade, fluids, hazards) is
	 * handled first, then horizontal motion, then jump or jetpack thrust using a freshly read
	 * velocity. The crush impulse gathered by the post-solve handler is consumed and cleared at
	 * the end.
	 */
	@Override
	public void update(float dTime) {
		super.update(dTime);

		// Under ultimate power everything below is skipped. After the 6 s timer the hero rises at
		// 1.6 until a goal is touched, then is held 0.9 below the goal while reachedGoalCount
		// grows.
		if (upgrades.ultimatePower) {
			if (ultimatePowerTimer.isFinished()) {
				facingRight = true;
				if (reachedGoal == null) {
					body.setLinearVelocity(0, 1.6f);
				} else {
					body.setLinearVelocity(0, 0);
					body.setTransform(body.getPosition().x, reachedGoal.getPosition().y - 0.9f, 0);
					reachedGoalCount += dTime / 4f;
				}

			} else {
				ultimatePowerTimer.update(dTime);
			}

			return;
		}

		float groundXOffset = 0f;
		int l = onGround.size();
		for (int i = 0; i < l; i++) {
			groundXOffset += onGround.get(i).getOffsetX();
		}
		this.xOffset = groundXOffset;

		// Counts the entrance run down to just below zero. With fromFirst 2, draw starts with a
		// shift of 56 that shrinks to 0.
		if (fromFirst >= 0) {
			fromFirst -= dTime;
		}

		// Update the invincibilityTimer of the hero
		invincibilityTimer.update(dTime);

		// holdUp gets a copy of the position each frame; the upgrade is applied only after it
		// returns true.
		if (justGotUpgrade != null && justGotUpgrade.holdUp(new Vector2(position))) {
			// The hero picked up this upgrade.

			switch (justGotUpgrade.getType()) {
			case HighJump:
				upgrades.highJump = true;
				// Rebuilt so that the new jump time applies.
				this.jumpEnergyTimer = new Timer(upgrades.getJumpTime());
				break;
			case Pistol:
				upgrades.pistol = true;
				createWeapon();
				break;
			case Whip:
				upgrades.whip = true;
				createWeapon();
				break;
			case DoubleJump:
				upgrades.doubleJump = true;
				this.jumpEnergyTimer2 = new Timer(upgrades.getDoubleJumpTime());
				break;
			case UltimatePower:
				upgrades.ultimatePower = true;
				pm.add("ultimatePower", position.x, position.y);
				MusicManager.playOmnipresentSound("explosion.ogg", 1);
				break;
			}

			// Remove the upgrade representation
			justGotUpgrade.collect();
			justGotUpgrade = null;
		}

		float inFluidRatio = 0f;
		// Update hero in fluid stuff
		if (!fluids.isEmpty()) {
			// The point 0.65 below the centre is the bottom of the 1.3 body. A surface 1 above it
			// gives amount 1/1.3 ≈ 0.77 and damping 1 + buoyancy × 0.77.
			if (position.y - 0.65f < fluidSurfaceY) {
				// How far the hero is into the fluid
				float amount = (fluidSurfaceY - (position.y - 0.65f)) / 1.3f;
				// Hero is inside the fluid somewhere. Set the hero to have
				// linear damping of at least 1 and up to 1 + fluidBuoyancy. This
				// value depends on how deep the hero is in to the water
				// We use this to check for drowning as well
				inFluidRatio = Math.min(1, Math.max(0, amount));

				float linearDamp = 1f + fluidBuoyancy * Math.max(0, Math.min(1, amount));
				body.setLinearDamping(linearDamp);
			}
			else {
				body.setLinearDamping(1f);
			}
		} else {
			body.setLinearDamping(1f);
		}

		// From a full 5, the first drowning hit comes after 6 s submerged, then one per second,
		// since each hit adds back 1. Out of the fluid, breath refills three times as fast, capped
		// at MAX_AIR.
		if (inFluidRatio >= 0.99f) {
			airLeft -= dTime;
			if (airLeft < -1) {
				hurt(false, true);
				airLeft += 1;
			}
		} else {
			airLeft += dTime * 3f;
			if (airLeft > MAX_AIR) {
				airLeft = MAX_AIR;
			}
		}

		if (acidCH.isHitting()) {
			acidHurtTimer.update(dTime);
		} else {
			// Running backward at half speed lets the timer recover slowly after the hero leaves
			// the acid.
			acidHurtTimer.update(-dTime / 2f);
		}

		// On the first frame of a new contact, the timer is zeroed after its update, which also
		// gives the full red tint in draw.
		if (lavaCH.isHitting()) {
			lavaHurtTimer.update(dTime);
			if (!inLavaBefore) {
				lavaHurtTimer.setToZero();
				inLavaBefore = true;
			}
		} else {
			lavaHurtTimer.update(-dTime / 2f);
			inLavaBefore = false;
		}

		// dead is set true only here and by the crush check, and nothing in this class clears it.
		if (health <= 0) {
			dead = true;
		}

		Vector2 velocity = body.getLinearVelocity();

		if (hasJetpack) {

			if (groundCH.isHitting()) {
				if (right) {
					body.setLinearVelocity(xOffset + JETPACK_WALK_SPEED, velocity.y);
					facingRight = true;
				} else if (left) {
					body.setLinearVelocity(xOffset + -JETPACK_WALK_SPEED, velocity.y);
					facingRight = false;
				} else {
					// Brakes toward the ground speed with an impulse of 800 per second against the
					// relative velocity. It snaps once within 0.1, so the fixed impulse cannot
					// overshoot back and forth.
					body.applyLinearImpulse((-Math.signum(velocity.x - xOffset)) * 800f * dTime, 0,
							position.x, position.y, true);

					if (Math.abs(velocity.x - xOffset) < 0.1f) {
						body.setLinearVelocity(xOffset, velocity.y);
					}
				}

			} else {
				// In the air the jetpack steers with 600 per second and brakes with only 100.
				if (right) {
					body.applyLinearImpulse(600f * dTime, 0, position.x, position.y, true);
					facingRight = true;
				} else if (left) {
					body.applyLinearImpulse(-600f * dTime, 0, position.x, position.y, true);
					facingRight = false;
				} else {
					body.applyLinearImpulse((-Math.signum(velocity.x - xOffset)) * 100f * dTime,
							0, position.x, position.y, true);
				}
			}
		} else {
			if (right) {
				// Walking speed is set directly and scaled by the lowest fluid multiplier; for
				// example, 0.5 gives 2 on top of xOffset.
				body.setLinearVelocity(xOffset + WALK_SPEED * fluidSpeedMultiplier, velocity.y);
				facingRight = true;
			} else if (left) {
				body.setLinearVelocity(xOffset + -WALK_SPEED * fluidSpeedMultiplier, velocity.y);
				facingRight = false;
			} else if (justGotUpgrade != null) {
				body.setLinearVelocity(0, velocity.y);
			} else {
				body.applyLinearImpulse((-Math.signum(velocity.x - xOffset)) * 800f * dTime, 0, position.x,
						position.y, true);

				if (Math.abs(velocity.x - xOffset) < 0.1f) {
					body.setLinearVelocity(xOffset, velocity.y);
				}
			}
		}

		if (!hasJetpack) {
			// The sound plays on the press edge if either jump stage has energy. The water-jump
			// sound needs the hero more than half submerged, off the ground, and a fluid that does
			// not slow movement.
			if (justStartedJump && !jumpEnergyTimer.isFinished()
					|| justStartedJump && !jumpEnergyTimer2.isFinished()) {

				// Are we so deep, that we jump 'out of water'
				if (inFluidRatio > 0.5f && !groundCH.isHitting() && fluidSpeedMultiplier >= 1f) {
					MusicManager.playOmnipresentSound("hero_waterJump.ogg", 1);
				} else {
					MusicManager.playOmnipresentSound("hero_jump.ogg", 0.8f);
				}
			}

			// Double-jump particles mark a press in the air once the second stage is open.
			if (justStartedJump && !jumpEnergyTimer2.isFinished() && !groundCH.isHitting() && secondJumpPossible) {
				pm.add("doubleJump", position.x, position.y - .4f);
			}
		}

		// Recharge the jetpack while it is not used, faster on the ground
		if (hasJetpack && !jump) {
			if (groundCH.isHitting()) {
				jetpackFuel += dTime * 3;
			} else {
				jetpackFuel += dTime / 2f;
			}
			// Refill is 3 per second on the ground and 0.5 in the air, so from empty it takes
			// about 1.3 s or 8 s to full.
			jetpackFuel = Math.min(jetpackFuel, MAX_JETPACK_FUEL);
		}

		// Inside a fluid, fallSpeed can only rise toward the current speed, so a fall slowed by a
		// fluid can lose the below -6 condition for fall damage.
		if (!groundCH.isHitting()) {
			apexY = Math.max(apexY, position.y);

			if (fluidCH.isHitting()) {
				fallSpeed = Math.max(fallSpeed, body.getLinearVelocity().y);
			} else {
				fallSpeed = Math.min(fallSpeed, body.getLinearVelocity().y);
			}
		} else {
			fallSpeed = 0;
			apexY = Float.MIN_VALUE;
		}

		// Read again because the movement code above may have changed it.
		velocity = body.getLinearVelocity();

		if (hasJetpack) {
			// Thrust burns one unit of fuel per second, so a full tank gives 4 s of thrust at an
			// impulse of 1900 per second.
			if (jump && jetpackFuel > 0) {
				body.applyLinearImpulse(0, 1900f * dTime, position.x, position.y, true);
				apexY = Float.MIN_VALUE;
				fallSpeed = 0;
				jetpackFuel -= dTime;
				jetpackFuel = Math.max(0, jetpackFuel);

				if (jetpackSound == -1) {
					jetpackSound = MusicManager.playOmnipresentSound("jetpack.ogg", 0.5f);
				}
			} else {
				jetpackSound = -1;
				removeJetpack(true);
			}

			// The emitter sits behind the hero, lags by a thirtieth of the velocity, and the
			// result is multiplied by 8.
			float xo = (velocity.x / 30f);
			float yo = (velocity.y / 30f);

			jetpackPE.setPosition((position.x + (facingRight ? -0.4f : 0.4f) + xo) * 8, (position.y - 0.2f + yo) * 8);
		} else if (jump) {

			// While energy lasts, the upward speed is set anew every frame, so a longer hold gives
			// a higher jump.
			if (!jumpEnergyTimer.isFinished()) {
				// Scale the jump speed by the fluid speed multiplier relative to
				// how deep the hero is in the fluid, but never above 1
				float m = fluidSpeedMultiplier;
				if (inFluidRatio > 0f) {
					// For example, multiplier 0.5 at ratio 0.25 gives 2, which is capped to 1;
					// fully submerged it stays 0.5.
					m = m / inFluidRatio;
				}
				m = Math.min(1f, m);

				float speed = upgrades.getJumpSpeed() * m;
				body.setLinearVelocity(velocity.x, speed);
				jumpEnergyTimer.update(dTime);

				secondJump = false;
				apexY = Float.MIN_VALUE;
				fallSpeed = 0;
			} else if (!jumpEnergyTimer2.isFinished() && secondJumpPossible) {
				secondJump = true;
				body.setLinearVelocity(velocity.x, upgrades.getDoubleJumpSpeed());
				jumpEnergyTimer2.update(dTime);
				apexY = Float.MIN_VALUE;
				fallSpeed = 0;
			}
		} else if (!jump) {

			// On release, landing refills both stages. In the air, the stage in use is emptied and
			// the second stage is opened.
			if (groundCH.isHitting()) {
				jumpEnergyTimer.reset();
				jumpEnergyTimer2.reset();
				secondJumpPossible = false;
				secondJump = false;
			} else {
				if (secondJump) {
					jumpEnergyTimer2.setToZero();
				} else {
					jumpEnergyTimer.setToZero();
				}
				secondJumpPossible = true;
			}

			// When more than half submerged, the first stage is refilled and the second emptied,
			// so the hero can keep swimming upward with single jumps.
			if (inFluidRatio > 0.5f) {
				jumpEnergyTimer.reset();
				jumpEnergyTimer2.setToZero();
			}

		}

		// Check if the hero is just spawned
		if (groundCH.isHitting() && justSpawned) {
			// Spawn ends only once the hero is grounded and the entrance run is over.
			if (fromFirst <= 0) {
				justSpawned = false;
			}
		}

		// If the hero is getting crushed and he is in a really
		// small place, then the collision will register a very
		// large value for the crush impulse
		if (crushImpulse > 10000f) {
			dead = true;
		}
		// Cleared every frame, so only one frame's impulses are compared against the limit.
		crushImpulse = 0;

		hurtTimer.update(dTime);

		// The goal counter advances only while the hero stands on ground.
		if (reachedGoalCount > 0 && groundCH.isHitting() && reachedGoalCount < 50) {
			reachedGoalCount += dTime;
		}

		if (weapon != null) {
			weapon.update(dTime);
		}
	}

	public boolean canAttack() {
		if (weapon != null && !hasJetpack) {
			return true;
		}
		return false;
	}

	@Override
	public boolean needsFrontDrawing() {
		return true;
	}

	/**
	 * Picks one animation per frame in a fixed priority: pending upgrade, ultimate power,
	 * entrance, goal walk-in, jetpack, grounded, then airborne by vertical speed.
	 */
	private class HeroRepresentation extends Representation {

		/**
		 * Each array has 20 entries, one per animation index 0 to 19 chosen in draw. Indices 1, 12
		 * and 14 have 12 frames, which the footstep check relies on.
		 */
		private final SpriteSheet main = new SpriteSheet("entities", "hero", 20, new int[] { 1, 12, 1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 12, 1, 12, 1, 1, 1, 1, 1 }, new float[] { 1, 0.06f, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0.075f, 1,
						0.06f, 1, 1, 1, 1, 1 }, new boolean[] { true, true, true, true, true, true, true, true, true,
								true, true, true, true, true, true, true, true, true, true, true },
				16, 16);
		private final SpriteSheet whip = new SpriteSheet("entities", "heroWhip", 2, new int[] { 1, 2 }, new float[] { 1, 0.15f },
				new boolean[] { true, false }, 32, 16);
		private final SpriteSheet pistol = new SpriteSheet("entities", "heroPistol", 2, new int[] { 1, 4 },
				new float[] { 1, 0.115f }, new boolean[] { true, true }, 32, 16);
		/**
		 * Previous frame of a running animation. It is forced to 11 otherwise, so starting to run
		 * at frame 0 counts as a step.
		 */
		private int lastFrame = 0;

		private NinePatch barBG;

		private NinePatch bar;

		private float bounce;

		private HeroRepresentation() {
			this.barBG = new NinePatch(TextureLoader.loadPacked("hud", "barBG"), 1, 1, 1, 1);
			this.bar = new NinePatch(TextureLoader.loadPacked("hud", "bar"), 1, 1, 1, 1);

			this.bounce = 0;
		}

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);

			final Vector2 velocity = Hero.this.body.getLinearVelocity();

			int weaponOffset = 0;

			// Weapon variants are 13 animations after the plain ones: idle 0 becomes 13, run 1
			// becomes 14, slow walk 2 becomes 15, and jump, between and fall 3 to 5 become 16 to
			// 18.
			if (Hero.this.weapon != null && Hero.this.weapon.attackedRecently()) {
				weaponOffset = 13;
			}

			float currentHeroXShift = 0;
			if (justGotUpgrade != null) {
				main.setAnimation(7);
			} else if (upgrades.ultimatePower) {
				main.setAnimation(19);
			}

			else if (justSpawned) {
				if (fromFirst > 0) {
					// Run
					main.setAnimation(1);
					// Runs in from the side behind the facing direction, covering 28 per remaining
					// second.
					currentHeroXShift = facingRight ? -fromFirst * 28 : fromFirst * 28;
				} else {
					main.setAnimation(0);
				}
			} else if (reachedGoalCount > 0 && groundCH.isHitting()) {
				// Run a bit and enter the door
				main.setAnimation(1);
				// Walks toward the door's facing side by 28 per unit of reachedGoalCount.
				currentHeroXShift = reachedGoal.isFacingRight() ? reachedGoalCount * 28 : -reachedGoalCount * 28;
			}

			// Check hero jetpack movement
			else if (hasJetpack) {

				if (groundCH.isHitting()) {
					// Running/Rolling
					if (Math.abs(velocity.x - Hero.this.xOffset) > 0.3f) {
						main.setAnimation(12);
					} else {
						main.setAnimation(9);
					}
				} else {
					// Jump/Opposite direction jump/Fall
					if ((velocity.x > 0 && left) || (velocity.x < 0 && right)) {
						main.setAnimation(11);
					} else {
						main.setAnimation(10);
					}
				}
			}

			// Check if the hero is running or walking
			else if (groundCH.isHitting()) {
				// Running or walking
				if (Math.abs(velocity.x - Hero.this.xOffset) > 0.5f) {
					if (left || right) {

						// Running
						if (weaponOffset > 0) {
							main.setAnimation(1 + weaponOffset);
						} else {
							main.setAnimation(1);
						}
					} else {
						// Slow walking down the streets
						main.setAnimation(2 + weaponOffset);
					}
				} else if (Hero.this.rightCH.isHitting() && right || leftCH.isHitting() && left) {
					// Walking into a wall
					main.setAnimation(6);
				}
				// TODO Greeting while idle
				else if (shrugging) {
					main.setAnimation(8);
				} else {
					// Idle
					main.setAnimation(0 + weaponOffset);
				}
			} else if (velocity.y > 2.5) {
				// Jumping
				main.setAnimation(3 + weaponOffset);
			} else if (velocity.y < -0.5) {
				// Falling
				main.setAnimation(5 + weaponOffset);
				// TODO Passing JumpAttack
			} else {
				// In between
				main.setAnimation(4 + weaponOffset);
				// TODO JumpAttack
			}

			// Steps sound at the change from frame 5 to 6 and, only without vertical speed, at the
			// wrap from 11 to 0, giving two steps per 12-frame cycle.
			if ((main.getAnimation() == 1 || main.getAnimation() == 12 || main.getAnimation() == 14)) {
				// Check for walking
				if ((main.getFrame() == 6 && lastFrame == 5)
						|| ((main.getFrame() == 0 && lastFrame == 11) && Math.abs(velocity.y) < 0.1f)) {
					MusicManager.playOmnipresentSound("hero_footstep.ogg", 0.5f);
				}

				lastFrame = main.getFrame();
			} else {
				lastFrame = 11;
			}

			// The sine bob moves only while bounce grows, under ultimate power, by up to 1.5
			// either way.
			Vector2 pp = getPixelPositionTMP(position, 0 + currentHeroXShift, 1.7f + (float) Math.sin(bounce * 2f) * 1.5f, false);

			// If the hero is invincible (spawn/hurt) then we use the invincibilityTimer to
			// determine whether to draw or not
			// If (time * 15) is even, then we draw the hero, if it's odd we don't.
			if (invincibilityTimer.isFinished() || ((int) (invincibilityTimer.time * 15)) % 2 == 0) {

				// During the hurt window no tint is applied. Otherwise drowning wins over acid,
				// and acid over lava; for example, airLeft -0.5 gives the color (0.5, 0.5, 1).
				if (hurtTimer.isFinished()) {
					if (airLeft < 0) {
						sb.setColor(1 + airLeft, 1 + airLeft, 1, 1);
					} else if (acidHurtTimer.time < 1) {
						sb.setColor(acidHurtTimer.time, 1f, acidHurtTimer.time, 1f);
					} else if (lavaHurtTimer.time < 0.5f) {
						sb.setColor(1f, lavaHurtTimer.time * 2f, lavaHurtTimer.time * 2f, 1);
					}
					main.draw(sb, pp, !facingRight);
					sb.setColor(Color.WHITE);
				} else {
					main.draw(sb, pp, !facingRight);
				}

				if (Hero.this.weapon != null) {
					if (Hero.this.weapon instanceof Whip && weapon.attackedRecently()) {
						Whip w = (Whip) Hero.this.weapon;
						float yO;

						if (w.isAttacking()) {
							whip.setAnimation(1);
						} else {
							whip.setAnimation(0);
						}

						// The whip sits 1 lower except on frames 2 to 5 and 8 to 11.
						yO = -1;
						final float f = main.getFrame();
						if (f >= 2 && f <= 5) {
							yO = 0;
						} else if (f >= 8 && f <= 11) {
							yO = 0;
						}

						whip.draw(sb, pp.x, pp.y + yO, !facingRight);

					} else if (Hero.this.weapon instanceof HeroPistol && weapon.attackedRecently()) {
						HeroPistol w = (HeroPistol) Hero.this.weapon;
						float yO;
						float xO;

						if (w.isAttacking()) {
							pistol.setAnimation(1);
						} else {
							pistol.setAnimation(0);
						}

						yO = -1;
						xO = 0;
						final float f = main.getFrame();

						// Special cases of hero's body
						if (main.getAnimation() == 1 || main.getAnimation() == 12 || main.getAnimation() == 14) {
							yO = -2;
						}
						if (f >= 2 && f <= 5) {
							yO += 1;
						} else if (f >= 8 && f <= 11) {
							yO += 1;
						}

						// Slow walking with a weapon (15) uses a fixed offset of -2 and shifts 1
						// against the facing direction.
						if (main.getAnimation() == 15) {
							yO = -2;
							if (facingRight) {
								xO = -1;
							} else {
								xO = 1;
							}

						}

						pistol.draw(sb, pp.x + xO, pp.y + yO, !facingRight);
					}
				}
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			main.update(dTime);
			whip.update(dTime);
			pistol.update(dTime);

			if (upgrades.ultimatePower) {
				bounce += dTime;
			}
		}

		@Override
		public void drawFront(SpriteBatch sb) {
			// The fuel bar is drawn 16 below the anchor and the air bar 8 above it, both 16 wide,
			// and each shows only while not full. The fill is skipped at 10% or less.
			Vector2 pp = getPixelPositionTMP(position, 0, 1.7f, false);
			if (hasJetpack) {
				if (jetpackFuel < MAX_JETPACK_FUEL) {
					barBG.draw(sb, pp.x - 8, pp.y - 16, 16, 4);
					float per = Math.max(0, jetpackFuel / MAX_JETPACK_FUEL);
					if (per > 0.1f) {
						bar.draw(sb, pp.x - 8, pp.y - 16, 16 * per, 4);
					}
				}
			}
			if (airLeft < MAX_AIR) {
				float per = Math.max(0, airLeft / MAX_AIR);
				// Color goes from (0, 0.3, 1) with full breath to (1, 0.3, 0) when empty.
				sb.setColor(1 - per, 0.3f, per, 1);
				barBG.draw(sb, pp.x - 8, pp.y + 8, 16, 4);
				if (per > 0.1f) {
					bar.draw(sb, pp.x - 8, pp.y + 8, 16 * per, 4);
				}
				sb.setColor(Color.WHITE);
			}
		}
	}
}
