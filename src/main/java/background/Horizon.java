package background;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import physics.Simulator;

import utils.DrawUtils;
import utils.TextureLoader;
import utils.Timer;
import utils.XMLUtils;

/**
 * The Horizon must be placed to make sure the horizon remains visible. The
 * Horizon is drawn at z 8. The Horizon only uses the Y of the position.
 * 
 */
public class Horizon extends BackgroundObject {

	public enum Type {
		Day, Night
	}

	/**
	 * Creates a new Horizon. A horizon is the pattern that indicates the edge
	 * between the sky and the ground. As this horizon is part of the
	 * {@link BackgroundObject} framework, this may only ever be moved vertically.
	 * Moving this Horizon on the X axis will do nothing as the Horizon is drawn
	 * with the camera coordinates.
	 * 
	 * @param position
	 *            the vector representing the position. Only the y is used.
	 */
	public Horizon(Vector2 position, Type type, Camera camera) {
		super(position);
		// set z
		z = 8;
		this.type = type;
		// load main texture
		main = type == Type.Day ? TextureLoader.loadPacked("background",
				"horizon") : TextureLoader.loadPacked("background",
				"horizonNight");
	}

	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		// Tile widths in pixels: Day tiles are 8 px, Night tiles are 256 px.
		int width = type == Type.Day ? 8 : 256;
		float x = width;
		// This is enough tiles to cover the screen width at the current zoom, plus one for the
		// partial tile at the edge.
		int num = ((Gdx.graphics.getWidth() / width)) / camera.getZoomfactor() + 1;
		if (type == Type.Night) {
			// Night draws one more tile because the random offsetX can shift the row left by up to
			// 25 px.
			for (int i = 0; i < num + 1; i++) {
				// The x is anchored to the left screen edge through the camera, which is why
				// moving the horizon in x has no effect.
				DrawUtils.draw(sb, main, i * x + camera.getPosition().x
						- Gdx.graphics.getWidth() / 2 / camera.getZoomfactor()
						- offsetX - 1, this.position.y * 8
						+ camera.getPosition().y - camera.getPosition().y / z
						- offsetY, flipH, flipV);
			}
		} else {
			for (int i = 0; i < num; i++) {
				DrawUtils.draw(sb, main, i * x + camera.getPosition().x
						- Gdx.graphics.getWidth() / 2 / camera.getZoomfactor(),
						this.position.y * 8 + camera.getPosition().y
								- camera.getPosition().y / z);
			}
		}
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		// make element
		Element e = d.createElement("horizon");
		// set data
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("type", XMLUtils.serializeEnum(type));
		// append
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Only the timer is advanced here, so the night jitter changes about every 0.1 s.
		randTimer.update(dTime);
	}

	/**
	 * Parses the given attributes to a new Horizon
	 * 
	 * @param atts
	 *            the data
	 * @param camera
	 *            the camera to use
	 * @param s
	 *            the simulator
	 * @return the new horizon
	 */
	public static Horizon parse(Attributes atts, Camera camera, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		// The type is optional and defaults to Day.
		Type type = XMLUtils.parseEnum(Type.class, atts, "type", false,
				Type.Day);
		return new Horizon(position, type, camera);
	}

	// members

	// main texture
	private final TextureRegion main;

	// type
	private final Type type;

	// z
	private final int z;

	// random timer
	private int offsetX = 0;
	private int offsetY = 0;
	private boolean flipH = false;
	private boolean flipV = false;
	private final Timer randTimer = new Timer(0.1f, new Timer.Delegate() {
		@Override
		public void fire(Timer t) {
			// The offsets are whole pixels in 0 to 25.
			offsetX = (int) Math.floor((256 * Math.random()) / 10);
			offsetY = (int) Math.floor((256 * Math.random()) / 10);
			flipH = Math.random() > 0.5;
			flipV = Math.random() > 0.5;
			// The timer is reset inside fire so that it fires again.
			t.reset();
		}
	});

}
