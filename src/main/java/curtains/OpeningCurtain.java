/*
 * Level-start transition in which the screen stays covered and shows a World/Level caption for 2.5
 * s. Then strips open from the left over 0.6 s, and a final 1 s hold ends the curtain. The timers
 * run strictly one after another. Each frame's time goes only to the current phase, so leftover
 * time is not carried into the next.
 */
package curtains;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import utils.Debug;
import utils.DrawUtils;
import utils.FontLoader;
import utils.SpriteSheet;

/**
 * Represents animation for start on checkpoints/levels.
 */
public class OpeningCurtain extends Curtain {
	private static final float OPENING_TIME = 0.6f;
	private static final float TEXT_TIME = 2.5f;
	private static final float WAIT_TIME = 1f;
	
	public OpeningCurtain(final int pixelWidth, final int pixelHeight, final int world, final int level, final int checkpoint) {
		super(pixelWidth, pixelHeight);
		// The checkpoint line is added only when the checkpoint is nonzero.
		this.text = "World " + String.valueOf(world) + "\nLevel " + String.valueOf(level) + (checkpoint != 0 ? "\nCheckpoint " + String.valueOf(checkpoint) : "");
		for (int i = 0; i < this.width; i++)
			this.ss[i].setAnimation(1);
	}
	
	@Override
	public void draw(final SpriteBatch sb, final Camera camera) {
		if (this.waitTime > 0) {
			final float left = -Gdx.graphics.getWidth() / 2;
			final float top = -Gdx.graphics.getHeight() / 2;
			for (int i = 0; i < this.width; i++) {
				final SpriteSheet s = this.ss[i];
				for (int j = 0; j < this.height; j++)
					s.draw(sb, left + i * Curtain.SPRITE_SIZE, top + j * Curtain.SPRITE_SIZE);
			}
			// The caption is centered at (0, 32) and appears only during the text phase.
			if (this.textTime > 0) DrawUtils.drawText(sb, this.font, this.text, 0, 32, Align.center);
		}
	}
	private float openingTime = (Debug.SKIP_TRANSITIONS ? 0 : OpeningCurtain.OPENING_TIME);
	private float waitTime = (Debug.SKIP_TRANSITIONS ? 0 : OpeningCurtain.WAIT_TIME);
	private float textTime = (Debug.SKIP_TRANSITIONS ? 0 : OpeningCurtain.TEXT_TIME);
	private final String text;
	private final BitmapFont font = FontLoader.load("04b03.ttf", 32);
	
	@Override
	public boolean isFinished() {
		return (Debug.SKIP_TRANSITIONS || this.waitTime <= 0);
	}
	@Override
	public void update(final float dTime) {
		if (!isFinished()) {
			if (this.textTime > 0) this.textTime -= dTime;
			else if (this.openingTime > 0) this.openingTime -= dTime;
			else this.waitTime -= dTime;
			// Animate only the strips the opening progress has reached
			final int threshold = Math.min(this.width, this.width - 1 - (int) Math.floor(this.openingTime / OpeningCurtain.OPENING_TIME * this.width));
			for (int i = 0; i < threshold; i++)
				this.ss[i].update(dTime);
		}
	}
	
	/**
	 * Skips the curtain animation.
	 */
	@Override
	public void skip() {
		// Zeroing all three timers makes isFinished true at once, and draw then paints nothing.
		this.textTime = this.waitTime = this.openingTime = 0;
	}
}
