/*
 * Base for short-lived projectiles: a dynamic physics body carrying a fixed damage value and
 * facing, which marks itself dead when its lifetime runs out or when a subclass sets dead on
 * impact.
 */
package entities.hero.weapons;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import physics.Simulator;

public abstract class Bullet extends Entity {

	public final float damage;
	
	public Bullet(Vector2 position, float sx, float sy, float ttl, float damage, boolean right, Simulator s) {
		super(position, sx, sy, s);
		this.ttl = ttl;
		this.damage = damage;
		this.right = right;
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}

	private float ttl;
	protected final boolean right;
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Counts down by frame time; reaching exactly zero also ends the bullet.
		ttl -= dTime;
		if(ttl <= 0)
			dead = true;
	}
	
	@Override
	public boolean isDead() {
		return dead;
	}
	
	protected boolean dead = false;

}
