/*
 * Base weapon that times how long ago it last attacked; attackedRecently holds for under one time
 * unit after attack.
 */
package entities.hero.weapons;

public abstract class Weapon {

	public Weapon() {

	}

	public abstract void tryToAttack(float x, float y, boolean right);
	
	public void dontAttack(float x, float y, boolean right) {
		
	}
	
	protected void attack(float x, float y, boolean right) {
		lastShotTime = 0;
	}

	public void update(float dTime) {
		lastShotTime += dTime;
	}
	
	public boolean attackedRecently() {
		if(lastShotTime < 1) return true;
		return false;
	}
	
	/**
	 * Starts huge so attackedRecently is false before any attack.
	 */
	private float lastShotTime = Float.MAX_VALUE;
	
}
