package background;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import utils.DrawUtils;
import utils.TextureLoader;

/**
 * A Cloud is a simple parallax object that drifts to the left and wraps around
 * to the right once it leaves its bounds.
 * 
 */
public class Cloud extends BackgroundObject {

	/**
	 * Creates a new cloud.
	 * 
	 * @param position
	 *            the x,y position of this cloud in SI units
	 * @param rightX
	 *            the right point on the level of this cloud, in SI units
	 * @param leftX
	 *            the left point on the level of this cloud, in SI units
	 * @param z
	 *            the z position
	 */
	public Cloud(Vector2 position, float rightX, float leftX, int z) {
		super(position);
		// determine z
		this.z = z;
		// determine base speed
		speedMultiplier = (float) Math.random() / 10.0f + 1.0f;
		this.rightX = rightX;
		this.leftX = leftX;
		// determine texture
		String tn = "cloud";
		int id = MathUtils.random(0, 1);
		// Level 4 picks "cloud" or "cloud02". Every other level picks "cloud03" or "cloud04".
		if (z == 4) {
			if (id == 1) {
				tn += "02";
			}
		} else {
			if (id == 0) {
				tn += "03";
			} else {
				tn += "04";
			}
		}
		// load textures
		main = TextureLoader.loadPacked("background", tn);
		// get width
		width = main.getRegionWidth();
	}

	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		// get position in pixels
		float x = position.x * 8 + (1 - 1 / (float) z)
				* camera.getPosition().x;
		float y = position.y * 8 - 16;
		// set transparency
		sb.setColor(1, 1, 1, 1.0f / (z - 3.0f));
		// draw
		DrawUtils.draw(sb, main, x, y);
		// show colors again
		sb.setColor(Color.WHITE);
	}

	/**
	 * Returns the z indicating which level this is.
	 */
	@Override
	public int getZ() {
		return z;
	}

	@Override
	public void serialize(Document d, Element appendTo) {
		// nothing to do here...
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// update x
		position.x -= dTime / Math.pow(z, 2) * 10 * speedMultiplier;
		// if out of bounds (with some error margin), reset
		if (position.x < leftX - width / 8) {
			position.x = rightX;
		}
	}

	// MEMBERS

	// z
	private final int z;

	// speed multiplier
	private final float speedMultiplier;

	// textures
	private final TextureRegion main;

	// width
	private final int width;

	// points when to reset this cloud
	private final float leftX;
	private final float rightX;

}
