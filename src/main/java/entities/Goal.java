package entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import physics.Simulator;

import utils.SpriteSheet;
import utils.XMLUtils;

/**
 * The goal the player needs to get to
 */
public class Goal extends Entity {
	
	/**
	 * Creates a new goal with the specified properties at the specified position
	 * @param position The position
	 * @param facingRight Whether the flag should be facing to the right
	 * @param invisible Whether the flag should be invisible
	 * @param s The simulator
	 */
	public Goal(Vector2 position, boolean facingRight, boolean invisible, Simulator s) {
		// The goal is 3 units wide and 0.6 units tall, a flat strip that the flag sprite is drawn
		// above.
		super(position, 3f, 0.6f, s);
		representation = new GoalRepresentation();
		this.facingRight = facingRight;
		this.invisible = invisible;
		createPolygonFixture(body, size, 80f, 1f, 2, 1, true);
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		// A static body, so the goal stays where the level places it.
		return createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}

	@Override
	public boolean isDead() {
		// Never reports dead, so the goal stays for the whole level.
		return false;
	}
	
	/**
	 * Returns whether the goal is facing right
	 * @return whether the goal is facing right
	 */
	public boolean isFacingRight() {
		return facingRight;
	}
	
	private final boolean facingRight;
	private final boolean invisible;

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("goal");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("facingRight", XMLUtils.serializeBoolean(facingRight));
		e.setAttribute("invisible", XMLUtils.serializeBoolean(invisible));
		appendTo.appendChild(e);
	}
	
	/**
	 * Parses an instance of the goal from the xml
	 * @param atts The xml attributes
	 * @param s The simulator
	 * @return The parsed goal
	 */
	public static Goal parse(Attributes atts, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		boolean facingRight = XMLUtils.parseBoolean(atts, "facingRight", true, true);
		boolean invisible = XMLUtils.parseBoolean(atts, "invisible", false, false);
		return new Goal(position, facingRight, invisible, s);
	}

	private class GoalRepresentation extends Representation {

		private float wiggle = 0f;
		private final SpriteSheet main = new SpriteSheet("entities", "goal", 1, 
				new int[]{1}, new float[]{1f}, new boolean[]{true}, 8, 8);
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			// Invisible goals only skip drawing; the fixture is still created and the wiggle timer
			// still advances.
			if (!invisible) {
				// Horizontal sway of up to 3 pixels, mirrored when facing left; cos(wiggle * 3)
				// repeats about every 2.1 units of accumulated dTime.
				Vector2 pp = getPixelPositionTMP(position, 
						(float)Math.cos(wiggle * 3f) * (isFacingRight() ? 3f : -3f), 16.5f, false);
				main.draw(sb, pp, !isFacingRight());
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
			wiggle += dTime;
		}
		
	}
	
}
