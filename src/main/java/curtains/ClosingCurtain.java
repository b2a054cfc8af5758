/*
 * Closing transition in which strips cover the screen from the right edge leftward over 0.3 s, and
 * the closed screen then holds for 1 s. Update runs the two phases one after the other, and draw
 * paints nothing once the hold has run out.
 */
package curtains;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import utils.Debug;
import utils.SpriteSheet;

public class ClosingCurtain extends Curtain {
	private static final float CLOSING_TIME = 0.3f;
	private static final float WAIT_TIME = 1f;
	
	public ClosingCurtain(final int pixelWidth, final int pixelHeight) {
		super(pixelWidth, pixelHeight);
		for (int i = 0; i < this.width; i++)
			this.ss[i].setAnimation(0);
	}
	
	@Override
	public void draw(final SpriteBatch sb, final Camera camera) {
		if (this.waitTime > 0) {
			final float left = -Gdx.graphics.getWidth() / 2;
			final float top = -Gdx.graphics.getHeight() / 2;
			for (int i = 0; i < this.width; i++) {
				final SpriteSheet s = this.ss[i];
				for (int j = 0; j < this.height; j++)
					s.draw(sb, left + Gdx.graphics.getWidth() - i * Curtain.SPRITE_SIZE, top + j * Curtain.SPRITE_SIZE);
			}
		}
	}
	private float closingTime = (Debug.SKIP_TRANSITIONS ? 0 : ClosingCurtain.CLOSING_TIME);
	private float waitTime = (Debug.SKIP_TRANSITIONS ? 0 : ClosingCurtain.WAIT_TIME);
	
	@Override
	public boolean isFinished() {
		// This reports finished while 0.1 s of hold remains, before draw stops painting.
		return (Debug.SKIP_TRANSITIONS || this.waitTime <= .1f);
	}
	@Override
	public void update(final float dTime) {
		if (this.closingTime > 0) this.closingTime -= dTime;
		else if (this.waitTime > 0)
			this.waitTime -= dTime;
		// Animate only the strips the closing progress has reached
		final int threshold = Math.min(this.width, this.width - 1 - (int) Math.floor(this.closingTime / ClosingCurtain.CLOSING_TIME * this.width));
		for (int i = 0; i < threshold; i++)
			this.ss[i].update(dTime);
	}
	
	@Override
	public void skip() {}
}
