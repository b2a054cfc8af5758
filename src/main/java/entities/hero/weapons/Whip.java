/*
 * Melee weapon that strikes after a short delay. An accepted tryToAttack starts a 0.6 cooldown and
 * a sound, and update later casts a horizontal ray 2 units ahead that hurts every vulnerable
 * fixture nearer than the first ground hit. Before tryToAttack is accepted again, the attack input
 * must be released, reported through dontAttack once the cooldown has ended.
 */
package entities.hero.weapons;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import entities.enemies.IVulnerable;

import java.util.HashMap;

import music.MusicManager;

import particles.ParticleManager;

import physics.userdata.GroundUserData;

public class Whip extends Weapon {

	public Whip(World world, ParticleManager pm) {
		this.world = world;
		this.pm = pm;
	}
	
	@Override
	public void tryToAttack(float x, float y, boolean right) {
		if(attackCooldown <= 0 && !wantsToAttack) {
			attack(x, y, right);
			attackCooldown = ATTACK_COOLDOWN;
		}
		// Position and facing are refreshed on every call, so the delayed ray uses where the hero
		// is when it fires, not where the swing began.
		this.x = x;
		this.y = y;
		this.right = right;
		wantsToAttack = true;
	}
	
	@Override
	public void dontAttack(float x, float y, boolean right) {
		if(attackCooldown <= 0)
			wantsToAttack = false;
		this.x = x;
		this.y = y;
	}
	
	// vulnerable fixtures let the ray pass on (1), ground clips it at the hit point and drops the
	// victims reported beyond it
	private final RayCastCallback rcb = new RayCastCallback() {
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
			Object udf = fixture.getUserData();
			Object udb = fixture.getBody().getUserData();
			if(udf != null && udf instanceof IVulnerable) {
				victims.put(fraction, (IVulnerable) udf);
				hitX = point.x;
				hitY = point.y;
				return 1;
			}
			if(udb != null && udb instanceof GroundUserData) {
				hitGround = true;
				victims.keySet().removeIf(f -> f > fraction);
				hitX = point.x;
				hitY = point.y;
				return fraction;
			}
			return 1;
		}
	};
	
	@Override
	protected void attack(float x, float y, boolean right) {
		super.attack(x, y, right);
		MusicManager.playOmnipresentSound("whip.ogg", 0.6f);
	}
	
	private final Vector2 start = new Vector2();
	private final Vector2 end = new Vector2();
	
	private float x;
	private float y;
	private boolean right;
	
	private float hitX;
	private float hitY;
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		if(attackCooldown > 0)
			attackCooldown -= dTime;
		
		if(attackCooldown <= 0) {
			hasDealtDamage = false;
		} else if(attackCooldown < ATTACK_COOLDOWN - 0.15f && !hasDealtDamage) {
			if(right) {
				// Ray runs from 0.2 behind to 2 ahead of the hero, 0.3 above its position.
				start.set(x - 0.2f, y + 0.3f);
				end.set(x + 2f, y + 0.3f);
			} else {
				start.set(x + 0.2f, y + 0.3f);
				end.set(x - 2f, y + 0.3f);
			}
			victims.clear();
			hitGround = false;
			world.rayCast(rcb, start, end);	
			if(!victims.isEmpty()) {
				for(IVulnerable v : victims.values()) {
					// Each victim takes one point of damage, once per swing.
					v.hurt(1);
				}
				pm.add("whipHit", hitX, hitY);
				victims.clear();
				hasDealtDamage = true;
				MusicManager.playOmnipresentSound("whip_hit.ogg", 0.6f);
			} else if(hitGround) {
				hasDealtDamage = true;
				// On ground-only hits the effect is nudged 0.1 back toward the hero.
				pm.add("whipHit", hitX + (right ? -0.1f : 0.1f), hitY);
				MusicManager.playOmnipresentSound("whip_hit.ogg", 0.6f);
			}
		}
	}
	
	private HashMap<Float, IVulnerable> victims = new HashMap<>();
	private boolean hitGround = false;
	private boolean hasDealtDamage = false;
	private boolean wantsToAttack = false;
	private final World world;
	private final ParticleManager pm;
	private static final float ATTACK_COOLDOWN = 0.6f;
	private float attackCooldown = 0;
	
	public boolean isAttacking() {
		if(attackCooldown > 0)
			return true;
		return false;
	}

}
