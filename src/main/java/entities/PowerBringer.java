/*
 * A dynamic entity that stays hidden until it is triggered by its ID. Once triggered it sinks at a
 * fixed speed, carrying a particle effect, until its fixture touches ground, and then it hands an
 * upgrade to the supplied spawner exactly once. trigger sets active and starts the effect, and the
 * ground contact handler sets finished. update turns those two flags into a body velocity, a
 * one-time spawn and an effect position. The sprite and halo are drawn only between activation and
 * landing.
 */
package entities;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.trigger.ITriggerable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.XMLUtils;

/**
 * Used to bring the player power (upgrades)
 */
public class PowerBringer extends Entity implements ITriggerable {

	/**
	 * A spawner used to spawn upgrades
	 *
	 */
	public interface UpgradeSpawner {
		/**
		 * PowerBringer calls this with a point 0.6 units right of its own position, and at most
		 * once, because update drops its reference afterwards.
		 */
		public void spawn(Vector2 position);
	}
	
	/**
	 * Creates a new power bringer with the specified properties at the specified position
	 * @param position The position
	 * @param id The ID used for trigging it
	 * @param us The spawner used to spawn the upgrade
	 * @param pm The particle manager
	 * @param s The simulator
	 */
	public PowerBringer(Vector2 position, long id, UpgradeSpawner us, ParticleManager pm, Simulator s) {
		super(position, 1.25f, 1.25f, s);
		this.id = id;
		this.us = us;
		this.pm = pm;
		representation = new PowerBringerRepresentation();
		// One fixture serves both contact handlers below, so touching the hero and touching ground
		// are both detected on the same shape.
		Fixture main = createPolygonFixture(body, size, 1.25f, 1.25f, 
				3, 7, true);
		// removeMe returning false keeps the handler registered for the bringer's whole life.
		touchCH = s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
			@Override
			public boolean removeMe() {
				return false;
			}
			
		});
		s.getContactListener().addHandler(new FixtureGroundContactHandler(main) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);
				// Only the first ground contact has an effect, because nothing sets finished back
				// to false.
				if (!finished) {
					finished = true;
				}
			}
			
			@Override
			public boolean removeMe() {
				return false;
			}
		});
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0f, this);
	}

	/**
	 * active becomes true on the first trigger and finished on the first ground contact. Together
	 * they choose between waiting, falling and landed behaviour.
	 */
	boolean active = false;
	boolean finished = false;
	private final long id;
	private final BeginEndContactHandler touchCH;
	private ParticleEffect pe = null;
	private final ParticleManager pm;
	private UpgradeSpawner us;
	
	
	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("powerBringer");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("id", XMLUtils.serializeLong(id));
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// The velocity is overwritten every frame. The body moves down at exactly 2 units per
		// second while falling and is held still before activation and after landing.
		if (active && !finished) {
			body.setLinearVelocity(0, -2f);
		} else {
			body.setLinearVelocity(0, 0);
		}
		// Nulling the spawner makes this branch run once. For example, landing at (10, 4) spawns
		// the upgrade at (10.6, 4).
		if (finished && us != null) {
			us.spawn(new Vector2(position.x + 0.6f, position.y));
			us = null;
		}
		if (pe != null) {
			// Converts world units to pixels at 8 per unit plus 4, so a position of (10, 4) places
			// the effect at (84, 36).
			pe.setPosition(position.x * 8f + 4f, position.y * 8f + 4f);
		}
	}
	
	@Override
	public void trigger() {
		// Repeated triggers are ignored. The effect starts half a unit above the body, and the
		// remove checker lets the particle manager drop it once the bringer has landed.
		if (!active) {
			active = true;
			Vector2 pp = new Vector2(position);
			pp.y += 0.5f;
			ParticleManager.RemoveChecker rc = new ParticleManager.RemoveChecker () {
				public boolean shouldRemove() {
					return finished;
				}
			};
			pe = pm.add("powerBringer", pp.x, pp.y, rc, null);
		}
	}

	@Override
	public long getID() {
		return id;
	}
	
	/**
	 * serialize stores only position and id, so a parsed bringer always starts inactive, using the
	 * spawner passed in here.
	 */
	public static PowerBringer parse(Attributes atts, ParticleManager pm, UpgradeSpawner us, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		long id = XMLUtils.parseLong(atts, "id", true, 0);
		return new PowerBringer(position, id, us, pm, s);
	}

	private class PowerBringerRepresentation extends Representation {
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			if (active && !finished) {
				Vector2 pp = getPixelPositionTMP(position, 0f, 0f, false);
				// The 31x31 halo is drawn 4 and 5 pixels off the icon's corner, and the icon is
				// drawn on top of it.
				halo.draw(sb, pp.x + 4f, pp.y + 5f);
				DrawUtils.draw(sb, main, pp.x, pp.y);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			halo.update(dTime);
		}
		
		@Override
		public void recreate() {
			
		}
		
		/**
		 * A 10x10 pixel region taken from (0, 40) of the packed upgrades texture.
		 */
		private final TextureRegion main = new TextureRegion(
				TextureLoader.loadPacked("entities", "upgrades"), 0, 40, 10, 10);
		private final SpriteSheet halo = new SpriteSheet("entities", "powerBringerHalo", 1, 
				new int[]{2}, new float[]{0.15f}, new boolean[]{true}, 31, 31);

	}
	
}
