/*
 * Uncharged gun that fires at most one bullet per 0.46 time units and plays a shot sound on each.
 */
package entities.hero.weapons;

import music.MusicManager;

public class HeroPistol extends Gun {

	public HeroPistol(BulletSpawner bc) {
		super(SHOOT_TIME, 0.0f, bc);
	}

	@Override
	protected void attack(float x, float y, boolean right) {
		super.attack(x, y, right);
		MusicManager.playOmnipresentSound("pistol_shoot.ogg", 0.5f);
	}

	private static final float SHOOT_TIME = 0.46f;

}
