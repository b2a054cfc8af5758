/*
 * Base for screen transitions that tile the window with 48-pixel curtain sprites, one sprite sheet
 * per strip. Subclasses animate those strips by column or by row and report when they are
 * finished.
 */
package curtains;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import utils.SpriteSheet;

/**
 * A curtain transition.
 */
abstract public class Curtain {
	protected static final float FRAME_DURATION = 0.04f;
	/** The size of each sprite. */
	protected static final int SPRITE_SIZE = 48;
	
	public Curtain(final int pixelWidth, final int pixelHeight) {
		// One extra tile per axis covers the partial edge, so 800 px gives ceil(16.7)+1 = 18. The
		// strip array uses the larger count, so subclasses can index it by columns or by rows.
		this.width = (int) Math.ceil(pixelWidth / (float) Curtain.SPRITE_SIZE) + 1;
		this.height = (int) Math.ceil(pixelHeight / (float) Curtain.SPRITE_SIZE) + 1;
		final int n = Math.max(this.width, this.height);
		this.ss = new SpriteSheet[n];
		for (int i = 0; i < n; i++)
			this.ss[i] = new SpriteSheet("hud", "curtain", 2, new int[] {16, 16}, new float[] {Curtain.FRAME_DURATION, Curtain.FRAME_DURATION}, new boolean[2], Curtain.SPRITE_SIZE, Curtain.SPRITE_SIZE);
	}
	
	public abstract void draw(final SpriteBatch sb, final Camera camera);
	protected final int height;
	/** An array of curtain strips to draw. */
	protected final SpriteSheet[] ss;
	protected final int width;
	
	public abstract boolean isFinished();
	
	public abstract void update(final float dTime);
	
	/**
	 * Skips the curtain animation.
	 */
	public abstract void skip();
}
