/*
 * Hero's pistol projectile: a small, fast body that flies straight sideways. When it touches a
 * vulnerable fixture or ground, it hurts the target once, spawns a hit effect and sound, and marks
 * itself dead. Its two contact handlers ask to be removed once the bullet is dead, and the
 * lifetime inherited from Bullet ends it after 2 time units if it hits nothing.
 */
package entities.hero.weapons;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.enemies.IVulnerable;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import utils.DrawUtils;
import utils.TextureLoader;

public class HeroPistolBullet extends Bullet {

	private final ParticleManager pm;
	
	public HeroPistolBullet(Vector2 position, boolean right, ParticleManager pm, final Simulator s) {
		// Size 0.1 by 0.1, two units of lifetime, one point of damage.
		super(position, 0.1f, 0.1f, 2, 1, right, s);
		representation = new HeroPistolBulletRepresentation();
		final Fixture main = createPolygonFixture(body, new Vector2(0.2f, 0.3f), 1, 0, 1, 6, false);
		// Box2D continuous collision, so the thin body moving at 10 units per second does not skip
		// through walls between steps.
		body.setBullet(true);
		float xSpeed = 10 * (right ? 1 : -1);
		body.setLinearVelocity(xSpeed, 0);
		this.pm = pm;
		s.getContactListener().addHandler(new FixtureFixtureContactHandler<IVulnerable>(main, IVulnerable.class) {
			
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);
				// dealtDamage limits the damage to one target even when the bullet touches several
				// vulnerable fixtures before it is removed.
				if(!HeroPistolBullet.this.dealtDamage) {
					e.hurt(HeroPistolBullet.this.damage);
					HeroPistolBullet.this.dealtDamage = true;
				}
				HeroPistolBullet.this.hit();
			}
			
			@Override
			public boolean removeMe() {
				return HeroPistolBullet.this.dead;
			}
			
		});
		s.getContactListener().addHandler(new FixtureGroundContactHandler(main) {
			
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);
				HeroPistolBullet.this.hit();
			}
			
			@Override
			public boolean removeMe() {
				return HeroPistolBullet.this.dead;
			}
			
		});
	}
	
	private boolean dealtDamage = false;

	private void hit() {
		// An enemy and the ground touched in the same step both call this; the effect plays once.
		if(dead) {
			return;
		}
		dead = true;
		// The effect is pulled back along the flight path by one hundredth of the velocity, e.g.
		// 0.1 units behind at speed 10.
		pm.add("heroBulletHit", position.x - body.getLinearVelocity().x / 100f, position.y - body.getLinearVelocity().y / 100f);
		MusicManager.playOmnipresentSound("pistol_hit.ogg", 0.5f);
	}

	@Override
	public void serialize(Document d, Element appendTo) {}
	
	private class HeroPistolBulletRepresentation extends Entity.Representation {
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			Vector2 pp = getPixelPositionTMP(HeroPistolBullet.this.position, -1.5f, -0.5f, false);
			DrawUtils.draw(sb, main, pp.x, pp.y);
		}
		
		private final TextureRegion main = TextureLoader.loadPacked("entities", "heroPistolBullet");
	}

}
