/*
 * A static strip that tells the physics layer, through its ground user data, that it is non-solid
 * ground with a horizontal offset of 2 units to the right or left. It is switched on and off by
 * swapping its fixture's collision filter: f1 collides with category 1, and f2 collides with
 * nothing. trigger flips active and applies the matching filter. The constructor applies f2 up
 * front when the belt starts inactive. The representation draws one 8-pixel tile per whole unit of
 * width, picks its animation by direction and advances it only while active.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.trigger.ITriggerable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.IDGenerator;
import utils.SpriteSheet;
import utils.XMLUtils;

/**
 * Pushes objects sitting on it to the specified direction
 * Needs to have one ID and can be turned on and off by a trigger
 */
public class ConveyorBelt extends Entity implements ITriggerable {

	/**
	 * Creates a new conveyor belt with the specified properties at the specified position
	 * @param id The ID
	 * @param position The position
	 * @param size The size
	 * @param active Whether it is active
	 * @param right Whether they are pushed to the right
	 * @param s The simulator
	 */
	public ConveyorBelt(long id, Vector2 position, float size, boolean active, boolean right, Simulator s) {
		super(position, size, 1f, s);
		this.representation = new CBRepresentation();
		this.id = id;
		this.active = active;
		this.right = right;
		// The fixture is 1.1 units tall, slightly taller than the entity's height of 1.
		main = createPolygonFixture(body, new Vector2(size, 1.1f), 80f, 0f, 
				2, 1, true);
		// f1 collides normally, f2 collides with nothing
		f1.categoryBits = 2;
		f1.maskBits = 1;
		f2.categoryBits = 2;
		f2.maskBits = 0;
		// An active belt keeps the filter set up by createPolygonFixture until its first trigger;
		// only an inactive belt gets f2 here.
		if (!active) main.setFilterData(f2);
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, 0f, new GroundUserData() {
			@Override
			public float getOffsetX() {
				// Only the sign of this offset encodes the direction; what it does to objects is
				// up to the code that reads GroundUserData.
				return (right ? 2f : -2f);
			}

			@Override
			public boolean isSolidGround() {
				return false;
			}
		});
	}
	
	private final long id;
	private boolean active;
	private final boolean right;
	private final Fixture main;
	private final Filter f1 = new Filter();
	private final Filter f2 = new Filter();
	
	
	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("conveyorBelt");
		e.setAttribute("id", XMLUtils.serializeLong(id));
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("active", XMLUtils.serializeBoolean(active));
		e.setAttribute("right", XMLUtils.serializeBoolean(right));
		e.setAttribute("size", XMLUtils.serializeFloat(size.x));
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}
	
	@Override
	public void trigger() {
		// Each call toggles, so two triggers restore the original state. The fixture filter is
		// changed in the same step, so it always matches active.
		active = !active;
		if (!active) {
			main.setFilterData(f2);
		} else {
			main.setFilterData(f1);
		}
	}

	@Override
	public long getID() {
		return id;
	}
	
	public static ConveyorBelt parse(Attributes atts, Simulator s) {
		long id = XMLUtils.parseLong(atts, "id", true, IDGenerator.create());
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		boolean active = XMLUtils.parseBoolean(atts, "active", false, true);
		boolean right = XMLUtils.parseBoolean(atts, "right", false, true);
		// Size is a single float that sets the length along x only; the height is always 1.
		float size = XMLUtils.parseFloat(atts, "size", true, 1f);
		return new ConveyorBelt(id, position, size, active, right, s);
	}

	private class CBRepresentation extends Representation {
		
		@Override
		public void drawFront(SpriteBatch sb) {
			super.drawFront(sb);
			// Whole tiles only. For a size of 2.5, n is 2 and pixelWidth is 20, so tiles are drawn
			// at pp.x - 6 and pp.x + 2, covering 16 of the 20 pixels.
			int n = (int)(ConveyorBelt.this.size.x);
			int pixelWidth = (int)(ConveyorBelt.this.size.x * 8f);
			Vector2 pp = getPixelPositionTMP(position, 0f, 1f, false);
			for (int i = 0; i < n; i++) {
				belt.draw(sb, pp.x - pixelWidth / 2 + i * 8 + 4f, pp.y);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			// An inactive belt freezes on its current frame. The animation is chosen every frame:
			// 0 for right and 1 for left.
			if (active) belt.update(dTime);
			if (right) {
				belt.setAnimation(0);
			} else {
				belt.setAnimation(1);
			}
		}
		
		private final SpriteSheet belt = new SpriteSheet("entities", "conveyorBeltBelt", 
				2, new int[]{4, 4}, new float[]{0.05f, 0.05f}, 
				new boolean[]{true, true}, 8, 8);

	}

	@Override
	public boolean needsFrontDrawing() {
		return true;
	}
	
}
