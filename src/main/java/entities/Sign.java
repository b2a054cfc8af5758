/*
 * A static one-by-one entity that shows its text above itself while the hero overlaps it. The
 * constructor registers a hero contact handler. drawFront reads that handler's hitting state, and
 * needsFrontDrawing opts the sign into the pass where drawFront runs. The sign sprite itself is
 * drawn in the normal pass. The height used to place the text is computed once, from the font's
 * cap height and the text's line count.
 */
package entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Align;

import entities.hero.Hero;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.Simulator;

import utils.DrawUtils;
import utils.FontLoader;
import utils.SpriteSheet;
import utils.XMLUtils;

/**
 * Represents a sign with text
 */
public class Sign extends Entity {

	/**
	 * Creates a new sign at the specified position with the specified text
	 * @param position The position
	 * @param text The text
	 * @param s The simulator
	 */
	public Sign(Vector2 position, String text, Simulator s) {
		super(position, 1f, 1f, s);
		this.text = text;
		representation = new SignRepresentation();
		Fixture main = createPolygonFixture(body, size, 
				1f, 1f, 2, 1, true);
		// The handler is kept so drawFront can ask whether the hero is currently touching the
		// sign. removeMe returning false keeps it active permanently.
		touchCH = s.getContactListener().addHandler(
				new FixtureEntityContactHandler<Hero>(main, Hero.class) {

					@Override
					public boolean removeMe() {
						return false;
					}
				
		});
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}
	
	private final BeginEndContactHandler touchCH;
	
	/**
	 * Returning true enables the drawFront pass, which is the only place the text is drawn.
	 */
	@Override
	public boolean needsFrontDrawing() {
		return true;
	}
	
	private final String text;

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("sign");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("text", text);
		appendTo.appendChild(e);
	}
	
	public static Sign parse(Attributes atts, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		String text = XMLUtils.getValue(atts, "text", true);
		return new Sign(position, text, s);
	}

	private class SignRepresentation extends Representation {
		
		public SignRepresentation() {
			// Reserves one cap height per line plus one extra, so "a\nb" gives three cap heights.
			// String.split drops trailing empty strings, so a trailing newline adds no line.
			hSize = f.getCapHeight() * (text.split("\n").length + 1);
		}
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			Vector2 pp = getPixelPositionTMP(position, -0.5f, -0.5f, true);
			main.draw(sb, pp);
		}
		
		@Override
		public void drawFront(SpriteBatch sb) {
			if (touchCH.isHitting()) {
				Vector2 ppt = getPixelPositionTMP(position, -0.5f, -0.5f, true);
				f.setColor(Color.WHITE);
				// The text is centred on the sign's x. Its y is raised by hSize plus 16 pixels, so
				// text with more lines starts higher.
				DrawUtils.drawText(sb, f, text, ppt.x, ppt.y + hSize + 16, Align.center);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
		}
		
		@Override
		public void recreate() {
			f = FontLoader.load("04b03.ttf", 8);
		}
		
		/**
		 * The font is loaded when the representation is created and reloaded by recreate. hSize
		 * keeps the value computed in the constructor.
		 */
		private BitmapFont f = FontLoader.load("04b03.ttf", 8);
		private final float hSize;
		private final SpriteSheet main = new SpriteSheet("entities", "sign", 1, 
				new int[]{1}, new float[]{1f}, new boolean[]{true}, 8, 8);

	}
	
}
