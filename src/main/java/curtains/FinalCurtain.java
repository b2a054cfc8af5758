/*
 * End-of-game transition in which rows cover the screen from the top edge downward over 0.3 s,
 * then keep animating until it finishes. After that, update no longer advances the rows. Draw
 * always paints every row.
 */
package curtains;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import utils.Debug;
import utils.SpriteSheet;

/**
 * Represents animation for end of game.
 */
public class FinalCurtain extends Curtain {
	private static final float CLOSING_TIME = 0.3f;
	
	public FinalCurtain(final int pixelWidth, final int pixelHeight) {
		super(pixelWidth, pixelHeight);
		for (int i = 0; i < this.height; i++)
			this.ss[i].setAnimation(0);
	}
	
	@Override
	public void draw(final SpriteBatch sb, final Camera camera) {
		final float left = -Gdx.graphics.getWidth() / 2;
		final float top = -Gdx.graphics.getHeight() / 2;
		for (int i = 0; i < this.height; i++) {
			final SpriteSheet s = this.ss[i];
			for (int j = 0; j < this.width; j++)
				s.draw(sb, left + j * Curtain.SPRITE_SIZE, top + Gdx.graphics.getHeight() - i * Curtain.SPRITE_SIZE);
		}
	}
	private float closingTime = (Debug.SKIP_TRANSITIONS ? 0 : FinalCurtain.CLOSING_TIME);
	
	@Override
	public boolean isFinished() {
		// Closing time starts at 0.3 and keeps counting below zero, so this is about 0.9 s after
		// the start.
		return (this.closingTime < -0.59999996f);
	}
	@Override
	public void update(final float dTime) {
		if (!isFinished()) {
			this.closingTime -= dTime;
			// Animate only the rows the closing progress has reached
			final int threshold = Math.min(this.height, this.height - 1 - (int) Math.floor(this.closingTime / FinalCurtain.CLOSING_TIME * this.height));
			for (int i = 0; i < threshold; i++)
				this.ss[i].update(dTime);
		}
	}
	
	@Override
	public void skip() {}
}
