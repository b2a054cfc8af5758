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

public class Skyline extends BackgroundObject {

	/**
	 * Creates a new skyline.
	 * 
	 * @param position
	 * @param camera
	 * @param id
	 * @param z
	 */
	public Skyline(Vector2 position, Camera camera, int id, int z) {
		super(position);
		// set data
		this.id = id;
		this.z = z;
		// load texture
		main = TextureLoader.loadPacked("background", "skyline");
	}

	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		// Parallax: the skyline is drawn at its own position plus camera*(1-1/z). With z 2 it
		// trails half the camera's movement. Shifted by -64 px in x and -16 px in y.
		DrawUtils.draw(sb, main, this.position.x * 8 - 64
				+ camera.getPosition().x - camera.getPosition().x / z,
				this.position.y * 8 - 16 + camera.getPosition().y
						- camera.getPosition().y / z);
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		// create new target
		Element e = d.createElement("skyline");
		// serialize data onto it
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("id", XMLUtils.serializeInteger(id));
		e.setAttribute("z", XMLUtils.serializeInteger(z));
		// append
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);

	}

	/**
	 * Parses the given arguments to a new Skyline.
	 * 
	 * @param atts
	 *            the attributes
	 * @param camera
	 *            the camera to use
	 * @param s
	 *            the Simulator
	 * @return the new Skyline
	 */
	public static Skyline parse(Attributes atts, Camera camera, Simulator s) {
		// parse
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		int id = XMLUtils.parseInteger(atts, "id", true, 0);
		// z falls back to 1, the map editor's first layer, when missing. Any z other than 0
		// places it in the back list.
		int z = XMLUtils.parseInteger(atts, "z", true, 1);
		// The id is stored and serialized, but the whole "skyline" region is drawn no matter the
		// id.
		return new Skyline(position, camera, id, z);
	}

	private final TextureRegion main;
	private final int id;
	private final int z;

}
