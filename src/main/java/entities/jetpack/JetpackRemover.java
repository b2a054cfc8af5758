/*
 * A fixed entity with a tall, thin static body of 0.2 by 8 units, drawn from an 8-by-64 pixel
 * sprite. Only its position is serialized, so parse rebuilds it from the position attribute alone.
 */
package entities.jetpack;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import physics.Simulator;

import utils.SpriteSheet;
import utils.XMLUtils;

public class JetpackRemover extends Entity {


	private class JetpackRemoverRepresentation extends Entity.Representation {

		private final SpriteSheet main = new SpriteSheet("entities", "jetpackRemover", 1, new int[] {1}, new float[] {1f}, new boolean[] {true}, 8, 64);

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			// The sprite is drawn shifted by -3 on the horizontal axis relative to the entity
			// position.
			Vector2 pp = getPixelPositionTMP(position, -3, 0, true);
			main.draw(sb, pp);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
		}

	}


	public JetpackRemover(Vector2 position, Simulator s) {
		// Width 0.2 and height 8 give the narrow vertical shape that the fixture below is built
		// from via this.size.
		super(position, 0.2f, 8, s);
		this.representation = new JetpackRemoverRepresentation();
		createPolygonFixture(body, this.size, 80.0f, 1.0f, 2, 1, true);
	}


	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}

	@Override
	public boolean isDead() {
		// This is hard-wired to false; unlike Jetpack, nothing in this class ever marks it
		// finished.
		return false;
	}


	/** Serialization **/

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("jetpackRemover");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		appendTo.appendChild(e);
	}

	public static JetpackRemover parse(Attributes atts, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		return new JetpackRemover(position, s);
	}

}
