/*
 * Rate-limited projectile weapon: tryToAttack fires through the injected spawner once both the
 * shot cooldown and the charge timer have finished. Fire must be requested every frame, because
 * update advances the charge timer only if a request came since the last update, resets it
 * otherwise, and then clears the request.
 */
package entities.hero.weapons;

import utils.Timer;

public abstract class Gun extends Weapon {

	public static interface BulletSpawner {
		public void create(float x, float y, boolean right);
	}
	
	protected final BulletSpawner bc;
	
	public Gun(float shootTime, float chargeTime, BulletSpawner bc) {
		this.bc = bc;
		shootTimer = new Timer(shootTime);
		if(chargeTime > 0) {
			chargeTimer = new Timer(chargeTime);
		} else {
			chargeTimer = new Timer(0);
		}
	}

	@Override
	public void tryToAttack(float x, float y, boolean right) {
		wantsToShoot = true;
		if(shootTimer.isFinished() && chargeTimer.isFinished()) {
			attack(x, y, right);
		}
	}

	public boolean isAttacking() {
		return !shootTimer.isFinished();
	}
	
	@Override
	protected void attack(float x, float y, boolean right) {
		super.attack(x, y, right);
		// Spawn point is 0.6 units ahead in the facing direction and 0.4 up.
		bc.create(x + (right ? 0.6f : -0.6f), y + 0.4f, right);
		shootTimer.reset();
	}

	public boolean isCharging() {
		if(wantsToShoot && !chargeTimer.isFinished())
			return true;
		return false;
	}
	
	private boolean wantsToShoot = false;
	
	private final Timer shootTimer;
	private final Timer chargeTimer;
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		if(wantsToShoot)
			chargeTimer.update(dTime);
		else
			chargeTimer.reset();
		shootTimer.update(dTime);
		wantsToShoot = false;
	}
	
}
