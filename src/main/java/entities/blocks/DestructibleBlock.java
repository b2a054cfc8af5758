/*
 * A dynamic block with health, 1 for glass and 2 for stone. hurt lowers the health. At zero or
 * below it turns off the fixture's collisions, and isDead starts reporting true. destroy, unless
 * silent, emits one particle effect per unit cell and plays a sound chosen by type. update zeroes
 * horizontal velocity, so the block can fall but cannot be pushed sideways. The type also selects
 * between a stretched nine-patch look for glass and a tiled one for stone.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.enemies.IVulnerable;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.TextureLoader;
import utils.TiledNinePatch;
import utils.XMLUtils;

/**
 * A block which can be destroyed
 */
public class DestructibleBlock extends Entity implements IVulnerable {
	
	/**
	 * The type of the block
	 * 
	 * Used for deciding the look, health, particles & sound of the block
	 *
	 */
	public enum Type {
		Glass,Stone
	}
	
	/**
	 * Creates a new block with the specified properties at the specified position
	 * @param position The position
	 * @param size The size
	 * @param type The type
	 * @param pm The particle manager
	 * @param s The simulator
	 */
	public DestructibleBlock(Vector2 position, Vector2 size, Type type, ParticleManager pm, Simulator s) {
		super(position, size.x, size.y, s);
		this.type = type;
		representation = type == Type.Glass ? new GlassDestructibleBlockRepresentation() :
			new StoneDestructibleBlockRepresentation();
		// The fixture is 0.02 units smaller than the entity on each axis, centred on the body. It
		// carries the block itself as user data, while the body carries the ground user data.
		main = createPolygonFixture(body, size.x - 0.02f, size.y - 0.02f, new Vector2(), 
				9999f, 999f, 2, 7, false);
		main.setUserData(this);
		// Health is a float. Glass dies from any single hit of 1 or more. Stone survives one
		// hurt(1) and dies on the second, while a hurt(1.5) leaves it at 0.5.
		health = type == Type.Glass ? 1 : 2;
		this.pm = pm;
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, new GroundUserData() {
			@Override
			public float getOffsetX() {
				return 0f;
			}

			@Override
			public boolean isSolidGround() {
				return false;
			}
		});
	}
	
	private final Type type;
	private final Fixture main;
	private final ParticleManager pm;
	private float health;
	
	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);
		if (!silent) {
			String particles = type == Type.Glass ? "destructibleBlock" : "destructibleStoneBlock"; 
			// Without a particle manager the particles are skipped, but the sound below still
			// plays.
			if (pm != null) {
				// One effect per started unit cell, placed at the cell centre. A 2x3 block gives 6
				// effects. A width of 1.5 gives 2 columns, because i runs while it is below 1.5.
				for (int i = 0; i < size.x; i++) {
					for (int j = 0; j < size.y; j++) {
						pm.add(particles, 
								position.x - size.x / 2f + i + 0.5f, 
								position.y - size.y / 2f + j + 0.5f);
					}
				}
			}
			if (type == Type.Glass) {
				MusicManager.playSound("destructibleBlock.ogg", 0.3f, position);
			} else {
				MusicManager.playSound("destructibleStoneBlock.ogg", 0.2f, position);
			}
		}
	}
	
	@Override
	public boolean isDead() {
		if (health <= 0) return true;
		return false;
	}

	@Override
	public void hurt(float amount) {
		health -= amount;
		// A mask of 0 stops the fixture colliding with anything as soon as health runs out. This
		// happens at the same point where isDead starts returning true.
		if (health <= 0) {
			Filter f = new Filter();
			f.categoryBits = 2;
			f.maskBits = 0;
			main.setFilterData(f);
		}
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("destructibleBlock");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("size", XMLUtils.serializeVector(size));
		e.setAttribute("type", XMLUtils.serializeEnum(type));
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Keeps the vertical velocity so gravity still acts, and discards any horizontal velocity
		// picked up from contacts.
		body.setLinearVelocity(0, body.getLinearVelocity().y);
	}
	
	public static DestructibleBlock parse(Attributes atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		Vector2 size = XMLUtils.parseVector(atts, "size", true);
		Type type = XMLUtils.parseEnum(Type.class, atts, "type", false, Type.Glass);
		return new DestructibleBlock(position, size, type, pm, s);
	}

	private class GlassDestructibleBlockRepresentation extends Representation {
		
		private final NinePatch m = 
		new NinePatch(TextureLoader.loadPacked("entities", "destructibleBlock"), 2, 2, 2, 2);
	
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			// The nine-patch keeps its 2-pixel borders and is stretched to the block's pixel size,
			// centred on pp. A 2x1 block draws 16x8 pixels starting at pp minus (8, 4).
			float pixelWidth = size.x * 8f;
			float pixelHeight = size.y * 8f;
			Vector2 pp = getPixelPositionTMP(position, 0f, 0f, true);
			m.draw(sb, pp.x - pixelWidth / 2f, pp.y - pixelHeight / 2f, pixelWidth, pixelHeight);
		}
	}
	
	private class StoneDestructibleBlockRepresentation extends Representation {
		
		private final TiledNinePatch m;
		
		public StoneDestructibleBlockRepresentation() {
			// Built once, at the block's pixel size plus 2 pixels on each axis, so a 1x1 block
			// uses a 10x10 patch.
			m = new TiledNinePatch(
					TextureLoader.loadPacked("entities", "destructibleBlock2"), 9, 9, 
					(int)(size.x * 8f + 2f), (int)(size.y * 8f + 2f));
		}
	
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			Vector2 pp = getPixelPositionTMP(position, 0f, 0f, true);
			m.draw(sb, pp);
		}
	}

	@Override
	public boolean canHibernate() {
		return true;
	}
}
