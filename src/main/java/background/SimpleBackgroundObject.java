package background;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import physics.Simulator;

import utils.DrawUtils;
import utils.TextureLoader;
import utils.XMLUtils;

/**
 * One of the simplest implementations of a BackgroundObject. Draws one
 * fixed-width slice of the simple objects texture, selected by id.
 * 
 */
public class SimpleBackgroundObject extends BackgroundObject {

	// width of a background object in px
	private final int OBJECT_WIDTH = 32;

	// members
	private final int id;
	private final TextureRegion main;

	/**
	 * Creates a new SimpleBackgroundObject.
	 * 
	 * @param position
	 *            the position
	 * @param id
	 *            the id
	 */
	public SimpleBackgroundObject(Vector2 position, int id) {
		super(position);
		// set id
		this.id = id;
		// load texture
		TextureRegion t = TextureLoader.loadPacked("entities", "simpleObjects");
		// The id picks a 32 px column of the sheet: id 2 starts at x 64. The full sheet height is
		// used.
		main = new TextureRegion(t, id * OBJECT_WIDTH, 0, OBJECT_WIDTH,
				t.getRegionHeight());
	}

	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		// draw a simple sprite
		DrawUtils.draw(sb, main, this.position.x * 8 - 16, this.position.y * 8);
	}

	@Override
	public int getZ() {
		// At z 0 the object goes to the front list, so it can be moved and destroyed with
		// destroyAt_.
		return 0;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		// create element
		Element e = d.createElement("sbgo");
		// serialize data
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("id", XMLUtils.serializeInteger(id));
		// append element
		appendTo.appendChild(e);
	}

	/**
	 * Parses the given arguments into a new SimpleBackgroundObject.
	 * 
	 * @param atts
	 *            the XML attributes
	 * @param s
	 *            the simulator
	 * @return the parsed object
	 */
	public static SimpleBackgroundObject parse(Attributes atts, Simulator s) {
		// parse xml
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		// id falls back to 0, the first slice, when missing.
		int id = XMLUtils.parseInteger(atts, "id", true, 0);
		// create new object
		return new SimpleBackgroundObject(position, id);
	}

}
