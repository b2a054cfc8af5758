/*
 * Runs a stationary turret that fires a bullet in one fixed direction every 3 seconds through a
 * spawner callback. Its slot shifts when in the cycle it fires. The constructor works out the
 * muzzle offset from the direction, and update counts the reload down and fires. The
 * representation picks the sprite for the direction and plays a charge animation during the last
 * 0.4 seconds before each shot. Any hurt destroys it with an explosion.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.Simulator;

import utils.SpriteSheet;
import utils.XMLUtils;

public class Turret extends Entity implements IVulnerable {
	
	public static enum Direction {
		Left,
		Right,
		Up,
		Down
	}
	
	public interface TurretBulletSpawner {
		/**
		 * Receives the muzzle's world coordinates and the turret's direction for each shot.
		 */
		public void spawn(float x, float y, Direction direction);
	}
    
	private class TurretRepresentation extends Entity.Representation {
		
		/**
		 * One animation per direction, selected in draw as Left 0, Right 1, Down 2 and Up 3.
		 */
		private final SpriteSheet main = new SpriteSheet("entities", "turret", 4, new int[] {1, 1, 1, 1}, new float[] {1.0f, 1.0f, 1.0f, 1.0f}, new boolean[] {true, true, true, true}, 8, 8);
		
		/**
		 * Shown only in the last 0.4 seconds before a shot.
		 */
		private final SpriteSheet charge = new SpriteSheet("entities", "charge", 1, new int[] {4}, new float[] {0.1f}, new boolean[] {false}, 8, 8);
        
		private TurretRepresentation() {
    		super();
    	}
    	
    	@Override
    	public void draw(SpriteBatch sb) {
    		super.draw(sb);
    		switch (direction) {
			case Down:
				main.setAnimation(2);
				break;
			case Left:
				main.setAnimation(0);
				break;
			case Right:
				main.setAnimation(1);
				break;
			case Up:
				main.setAnimation(3);
				break;
			default:
				break;
    		}
    		
    		Vector2 pp = getPixelPositionTMP(position, 0.0f, 0.0f, true); 
    		main.draw(sb, pp);
    		
    		if (reloadTime <= 0.4f) {
	    		// Places the charge sprite at the muzzle: the bullet offset is multiplied by 8 and
	    		// nudged by half a unit on each axis.
	    		pp = getPixelPositionTMP(position, bulletSpawnOffset.x * 8.0f + 0.5f, bulletSpawnOffset.y * 8.0f - 0.5f, true);
	    		charge.draw(sb, pp, false);
    		}
    	}
    	
    	@Override
    	public void update(float dTime) {
    		super.update(dTime);
    		main.update(dTime);
    		if (reloadTime <= 0.4f) {
    			charge.update(dTime);
    		} else {
    			// Outside the window, the charge is held on frame 0 so it starts from the
    			// beginning before the next shot.
    			charge.setFrame(0);
    		}
    	}
    }
	
	public Turret(Vector2 position, Direction direction, int slot, TurretBulletSpawner tbs, ParticleManager pm, Simulator s) {
		super(position, 1.0f, 1.0f, s);
		
		representation = new TurretRepresentation();
		this.pm = pm;
		this.tbs = tbs;
		this.direction = direction;
		
		Fixture main = createPolygonFixture(body, size, 80.0f, 1.0f, 2, 1, true);
		main.setUserData(this);
		
		this.slot = slot;
		
		// bullet create location
		float sx = 0.0f;
		float sy = 0.0f;
		// The muzzle sits 0.3 units out along the firing axis and 0.0625 across it. For example,
		// Up gives (-0.0625, 0.3) and Right gives (0.3, 0.0625).
		if (direction == Direction.Up) {
			sx -= 0.0625f;
			sy += 0.3f;
		} else if (direction == Direction.Down) {
			sx -= 0.0625f;
			sy -= 0.3f;
		} else if (direction == Direction.Left) {
			sy += 0.0625f;
			sx -= 0.3f;
		} else if (direction == Direction.Right) {
			sy += 0.0625f;
			sx += 0.3f;
		}
		
		bulletSpawnOffset.set(sx, sy);
		
		//순서가 다 다른 slot을 가지고 있으면 
		// 이 텀으로 상호간 쏴주기가 구현된다.
		reloadTime = RELOAD_TIME - slot * RELOAD_TIME / 6.0f;
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		reloadTime -= dTime;
		// Adding the period instead of resetting keeps the overshoot. For example, 0.02 left with
		// a 0.05 step gives -0.03, fires, and leaves 2.97 until the next shot. At most one shot
		// happens per update.
		if (reloadTime <= 0.0f) {
			tbs.spawn(position.x + bulletSpawnOffset.x, position.y + bulletSpawnOffset.y, direction);
			MusicManager.playSound("turret_shoot.ogg", 0.5f, position);
			reloadTime += RELOAD_TIME;
		}
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}
	
	public void explode() {
		// The dead check plays the particles and sound once, even if the turret is hurt
		// repeatedly.
		if (!dead) {
			dead = true;
			pm.add("turretDie", position.x, position.y);
			MusicManager.playSound("explosion.ogg", 1.0f, position);
		}
	}
	
	@Override
	public boolean isDead() {
		return dead;
	}
	
	@Override
	public void hurt(float amount) {
		// Any damage, whatever the amount, destroys the turret.
		explode();
	}
	
	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("turret");
		
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("direction", XMLUtils.serializeEnum(direction));
		e.setAttribute("slot", XMLUtils.serializeInteger(slot));
		appendTo.appendChild(e);
	}
	
	public static Turret parse(Attributes atts, TurretBulletSpawner tbs, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		// Direction falls back to Left and slot to 0; these are the same three attributes
		// serialize writes.
		Direction d = XMLUtils.parseEnum(Direction.class, atts, "direction", true, Direction.Left);
		int slot = XMLUtils.parseInteger(atts, "slot", false, 0);
		return new Turret(position, d, slot, tbs, pm, s);
	}
	
	@Override
	public boolean canHibernate() {
		return true;
	}
	
	private boolean dead = false;
	private final Direction direction;
	
	private static final float RELOAD_TIME = 3.0f;
	private float reloadTime = RELOAD_TIME;
	
	private final int slot;
	private final ParticleManager pm;
	private final TurretBulletSpawner tbs;
	
	private final Vector2 bulletSpawnOffset = new Vector2();
}
