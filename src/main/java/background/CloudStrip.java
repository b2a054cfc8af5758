package background;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import utils.TextureLoader;
import utils.XMLUtils;

/**
 * CloudStrip is a background object that does not keep any of the underlying
 * associated clouds in memory.
 * 
 */
public class CloudStrip extends BackgroundObject {

	public CloudStrip(float y, float height, float width, float cloudiness,
			IZoomfactorPoller zfp, IBackgroundObjectManager bgm) {
		// position is irrelevant
		super(new Vector2());
		// set data
		this.y = y;
		this.height = height;
		this.width = width;
		this.cloudiness = cloudiness;
		this.bgm = bgm;
		this.zfp = zfp;
		// count amount
		amount = Math.round(width * height * cloudiness);
	}

	@Override
	public void update(float dTime) {
		// All clouds are spawned on the first update. amount then stays 0, so later updates do
		// nothing.
		while (amount > 0) {
			// create random z
			int z = MathUtils.random(4, 8);
			// At z 4 the band is [y, y+h/2]. At z 8 it is [y-2h/3, y-h/2]. Farther clouds sit
			// lower.
			float higherY = y + height / 2 - (z - 4) * height / 4;
			float lowerY = y - height / 2 * ((z - 4) / 3.0f);
			float spawnY = MathUtils.random(lowerY, higherY);
			// The bounds are in units, taken from the screen width in world pixels divided by the
			// int zoom factor and scaled by the cloud's parallax 1/z, so each cloud wraps just
			// outside the visible span at its own depth.
			float rightX = (Gdx.graphics.getWidth()
					/ zfp.getZoomfactor()
					+ (width * 8 - Gdx.graphics.getWidth() / 2
							/ zfp.getZoomfactor()) / (float) z) / 8.0f;
			float leftX = (Gdx.graphics.getWidth() / zfp.getZoomfactor()) / 2
					* ((1.0f / (float) z) - 1) / 8.0f;
			float spawnX = MathUtils.random(leftX, rightX);
			// create a Cloud
			bgm.add(new Cloud(new Vector2(spawnX, spawnY), rightX, leftX, z));
			// reduce amount
			amount--;
		}
	}

	// tester
	private final NinePatch debugArea = new NinePatch(
			TextureLoader.load("debugArea.9.png"));

	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		// the clouds draw themselves
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		// create element
		Element e = d.createElement("cloudStrip");
		// Width is not written because parse takes it from the chunk.
		e.setAttribute("height", XMLUtils.serializeFloat(height));
		e.setAttribute("y", XMLUtils.serializeFloat(y));
		e.setAttribute("cloudiness", XMLUtils.serializeFloat(cloudiness));
		// append
		appendTo.appendChild(e);
	}

	/**
	 * Parses the given attributes to create a new CloudStrip.
	 * 
	 * @param atts
	 *            the attributes
	 * @param width
	 *            the width of the chunk
	 * @param zfp
	 *            the zoomfactor poller
	 * @param bom
	 *            the background object manager
	 * @return the parsed cloud strip
	 */
	public static CloudStrip parse(Attributes atts, float width,
			IZoomfactorPoller zfp, IBackgroundObjectManager bom) {
		// Missing attributes fall back to 0. A cloudiness of 0 spawns no clouds.
		float height = XMLUtils.parseFloat(atts, "height", true, 0);
		float y = XMLUtils.parseFloat(atts, "y", true, 0);
		float cloudiness = XMLUtils.parseFloat(atts, "cloudiness", true, 0);
		return new CloudStrip(y, height, width, cloudiness, zfp, bom);
	}

	/**
	 * Returns the z of this cloudStrip, which is 0 (front).
	 */
	@Override
	public int getZ() {
		// At z 0 the strip sits in the front list, so its update runs and spawns the clouds.
		return 0;
	}

	// MEMBERS
	// given values
	private final float y;
	private final float height;
	private final float width;
	private final float cloudiness;
	// counted values
	private int amount;
	private final IBackgroundObjectManager bgm;
	private final IZoomfactorPoller zfp;

	// interface for zoomfactor dependency
	public interface IZoomfactorPoller {
		int getZoomfactor();
	}

}
