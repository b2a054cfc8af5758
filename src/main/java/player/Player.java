/*
 * Tracks one level attempt for the player. It spawns a hero at the current spawnpoint when none
 * exists, maps touch, keyboard and controller input onto that hero, and follows its position,
 * death and level completion. Coins picked up by the hero go into a temporary set that saveCoins
 * merges into the persistent set; both start with the coins already collected. After the hero
 * dies, isDying is true at once and isDead only when a timer of 2f, advanced by update, has
 * finished, so update must run each frame for spawning, tracking and that timer to progress.
 */
package player;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;

import entities.Coin;
import entities.hero.Hero;
import entities.hero.HeroUpgrades;
import entities.hero.Spawnpoint;

import java.util.HashSet;
import java.util.Set;

import progress.ProgressManager;

import screens.GameScreen;

import utils.Timer;

public class Player {

	public Player(float buttonSize, SpawnpointManager spm, int world, int level, int slot, int numAvailableCoins, Set<Long> collectedCoins, HeroSpawner hs) {
		this.buttonSize = buttonSize;
		this.spm = spm;
		this.hs = hs;
		this.slot = slot;
		this.world = world;
		this.level = level;
		
		this.numAvailableCoins = numAvailableCoins;
		
		// Both sets start with the coins already collected, so getNumCollectedCoins counts those
		// too.
		this.persistentlyCollectedCoins.addAll(collectedCoins);
		this.tmpCollectedCoins.addAll(collectedCoins);
		
		// The camera target starts at the current spawnpoint, if there is one.
		Spawnpoint first = spm.getCurrent();
		if (first != null) {
			interestingPosition.set(first.getSpawnPosition());
		}
	}

	/**
	 * Callback that creates the hero; update passes the spawnpoint's position, facing, first flag
	 * and jetpack flag, plus the chosen upgrades.
	 */
	public interface HeroSpawner {
		public Hero spawn(Vector2 spawnPosition, boolean facingRight, boolean first, boolean withJetpack, HeroUpgrades upgrades);
	}

	public boolean beatLevel() {
		return beatLevel;
	}
	public Set<Long> getPersistentlyCollectedCoins() {
		return persistentlyCollectedCoins;
	}
	
	public int getHealth() {
		if (controlled != null) return controlled.getHealth();
		return 0;
	}
	
	public boolean hasJetpack() {
		if (controlled != null) return controlled.hasJetpack();
		return false;
	}
	
	public float getJetpackFuel() {
		if (controlled != null) return controlled.getJetpackFuel();
		return 0f;
	}

	public Vector2 getInterestingPosition() {
		return interestingPosition;
	}
	public Vector2 getHeroPosition() {
		// Falls back to the interesting position while no hero exists, such as before spawning or
		// after death.
		return controlled != null ? controlled.getPosition() : interestingPosition;
	}
	public int getNumAvailableCoins() {
		return numAvailableCoins;
	}
	public int getNumCollectedCoins() {
		return tmpCollectedCoins.size();
	}
	
	public HeroUpgrades getHeroUpgrades() {
		if (controlled == null) return null;
		return controlled.getUpgrades();
	}

	// Returns true when the upper right screen area is touched on Android.
	public boolean handleInput(GameScreen.MyControllerAdapter adapter) {
		if (controlled != null) {
			// On Android up to two touches are read, and the screen edges are split into columns
			// of buttonSize width: the left column, then right, the rightmost column jump, and the
			// column left of it shoot.
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				boolean left = false;
				boolean right = false;
				boolean jump = false;
				boolean shoot = false;
				
				int maxTouch = 2;
				for (int i = 0; i < maxTouch; i++) {
					if (Gdx.input.isTouched(i)) {
						int x = Gdx.input.getX(i);
						int y = Gdx.input.getY(i);
						// With buttonSize 100 on an 800-wide screen, x 50 is left, 150 right, 750
						// jump and 650 shoot; touches between 200 and 600 are ignored.
						if (x <= buttonSize) {
							left = true;
						} else if (x <= buttonSize*2) {
							right = true;
						} else if ((x >= Gdx.graphics.getWidth() - buttonSize)) {
							// A touch in the top half of the jump column returns true at once,
							// before the hero's controls are set this frame.
							if (y < Gdx.graphics.getHeight()/2) {
								return true;
							}
							jump = true;
						} else if (x >= Gdx.graphics.getWidth() - buttonSize*2) {
							shoot = true;
						}
					}
				}
				
				// Keys and controller buttons still count on Android, combined with the touches.
				if (Gdx.input.isKeyPressed(Keys.DPAD_CENTER)) {
					jump = true;
				}
				if (Gdx.input.isKeyPressed(Keys.BUTTON_X)) {
					shoot = true;
				}
				
				if (Gdx.input.isKeyPressed(Keys.LEFT)) {
					left = true;
				} else if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
					right = true;
				}
				
				if (Gdx.input.isKeyPressed(Keys.SPACE) || Gdx.input.isKeyPressed(Keys.UP) || Gdx.input.isKeyPressed(Keys.X)) {
					jump = true;
				}
				if (Gdx.input.isKeyPressed(Keys.Y) || Gdx.input.isKeyPressed(Keys.Z) || Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
					shoot = true;
				}
				if (Gdx.input.isKeyPressed(Keys.LEFT)) {
					left = true;
				} else if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
					right = true;
				}
				
				// All four controls are set on every call, so a released input turns off.
				controlled.right(right);
				controlled.left(left);
				controlled.jump(jump);
				controlled.attack(shoot);
			} else {
				// Elsewhere each action comes from the keyboard or the controller adapter and is
				// set to true or false on every call.
				if (Gdx.input.isKeyPressed(Keys.LEFT) || adapter.left) {
					controlled.left(true);
				} else {
					controlled.left(false);
				}
	
				if (Gdx.input.isKeyPressed(Keys.RIGHT) || adapter.right) {
					controlled.right(true);
				} else {
					controlled.right(false);
				}
	
				if (Gdx.input.isKeyPressed(Keys.SPACE) || Gdx.input.isKeyPressed(Keys.UP) || Gdx.input.isKeyPressed(Keys.X) || adapter.jump) {
					controlled.jump(true);
				} else {
					controlled.jump(false);
				}
	
				if (Gdx.input.isKeyPressed(Keys.Y) || Gdx.input.isKeyPressed(Keys.Z) || Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || adapter.shoot) {
					controlled.attack(true);
				} else {
					controlled.attack(false);
				}
			}
		}
		
		// Also the result whenever no hero is controlled.
		return false;
	}
	
	public boolean isDead() {
		// True only once the death timer has run out; isDying is true from the moment of death.
		if (isDead && deadTimer.isFinished()) return true;
		return false;
	}
	public boolean isDying() {
		return isDead;
	}
	
	public boolean canShoot() {
		if (controlled == null) return false;
		return controlled.canAttack();
	}
	
	public void saveCoins() {
		persistentlyCollectedCoins.addAll(tmpCollectedCoins);
	}

	public void update(float dTime) {
		// Spawns only while no hero exists and the player has not died, so there is no respawn
		// after death here.
		if (controlled == null && !isDead) {
			Spawnpoint sp = spm.getCurrent();
			if (sp != null) {
				HeroUpgrades hu = null;
				
				// Fixed upgrades for the levels of world 99
				if (world == 99 && level == 1) {
					hu = new HeroUpgrades(true, false, false, false, false, false, false, false);
				} else if (world == 99 && level == 2) {
					hu = new HeroUpgrades(true, false, false, false, false, true, false, false);
				} else if (world == 99 && level == 3) {
					hu = new HeroUpgrades(true, false, true, false, false, true, false, false);
				} else if (world == 99 && level == 4) {
					hu = new HeroUpgrades(true, true, true, false, false, true, false, false);
				} else {
					// Other levels use the upgrades stored for this save slot.
					hu = ProgressManager.getHeroUpgrades(slot);
				}
				
				controlled = hs.spawn(sp.getSpawnPosition(), sp.shouldSpawnFacingRight(), sp.isFirst(), sp.withJetpack(), hu);
				// Coin pickups by this hero are recorded in tmpCollectedCoins until saveCoins
				// merges them.
				controlled.setCoinCollected(new Coin.CoinCollected() {
					@Override
					public void collected(long id) {
						tmpCollectedCoins.add(id);
					}
				});
			}
		} else if (controlled != null) {
			// A dead hero is dropped and isDead set, which ends spawning and starts the death
			// timer.
			if (controlled.isDead()) {
				controlled = null;
				isDead = true;
			} else {
				// The interesting position leads the hero by 5 units in its facing direction; e.g.
				// a hero at x 10 facing left gives x 5.
				interestingPosition.set(controlled.getPosition());
				if (controlled.isFacingRight())
					interestingPosition.x+=5;
				else
					interestingPosition.x-=5;
				// Latches: once the hero beats the level, beatLevel stays true.
				if (controlled.beatLevel()) beatLevel = true;
			}
		}
		if (isDead) deadTimer.update(dTime);
	}
	
	public void unload() {
		controlled = null;
		hs = null;
		spm = null;
	}

	private boolean beatLevel = false;
	/**
	 * Coins passed in plus those collected in this attempt.
	 */
	private final Set<Long> tmpCollectedCoins = new HashSet<Long>();
	/**
	 * Grows only through saveCoins.
	 */
	private final Set<Long> persistentlyCollectedCoins = new HashSet<Long>();
	private final float buttonSize;
	private Hero controlled = null;
	private final Timer deadTimer = new Timer(2f);
	private HeroSpawner hs;
	/**
	 * Kept as one vector and returned directly by getInterestingPosition, so callers see later
	 * updates.
	 */
	private final Vector2 interestingPosition = new Vector2();
	private boolean isDead = false;
	private final int numAvailableCoins;
	private SpawnpointManager spm;
	private final int slot;
	private final int world, level;
}
