package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * Animations cut from one atlas region: each row is an animation and each column a frame, counted
 * from the region's top-left corner. Frames are drawn centred on the given point in the batch's
 * colour.
 */
public class SpriteSheet {

	private final TextureRegion[][] frames;
	private final float[] secondsPerFrame;
	private final boolean[] loops;
	private final int frameW, frameH;

	private int animation = 0;
	private int frame = 0;
	private float time = 0;
	private boolean finished = false;

	/**
	 * Only looks the region up in the cached atlas, so building a sheet does no file I/O.
	 */
	public SpriteSheet(String atlas, String region, int animCount, int[] framesPerAnim, float[] secondsPerFrame,
			boolean[] loops, int frameW, int frameH) {
		TextureRegion sheet = TextureLoader.loadPacked(atlas, region);
		this.frames = new TextureRegion[animCount][];
		for (int a = 0; a < animCount; a++) {
			frames[a] = new TextureRegion[framesPerAnim[a]];
			for (int f = 0; f < framesPerAnim[a]; f++) {
				// Frame f of animation a is cut at column f and row a. With 16 x 16 frames, frame
				// 2 of animation 1 starts at (32, 16). The region must be as wide as the longest
				// row.
				frames[a][f] = new TextureRegion(sheet, f * frameW, a * frameH, frameW, frameH);
			}
		}
		// These arrays are kept as given and indexed by animation.
		this.secondsPerFrame = secondsPerFrame;
		this.loops = loops;
		this.frameW = frameW;
		this.frameH = frameH;
	}

	/**
	 * A looping animation wraps to frame 0; any other stops on its last frame and is finished once
	 * that frame has been shown for its time.
	 */
	public void update(float dTime) {
		// A finished one-shot stays on its last frame until setFrame or setAnimation.
		if (finished) return;
		time += dTime;
		// A loop rather than a single check, so a long dTime can pass several frames at once.
		while (time >= secondsPerFrame[animation]) {
			// The leftover time carries over, so frame timing does not drift.
			time -= secondsPerFrame[animation];
			if (frame + 1 < frames[animation].length) {
				frame++;
			} else if (loops[animation]) {
				frame = 0;
			} else {
				finished = true;
				time = 0;
				return;
			}
		}
	}

	/**
	 * The current index changes nothing, so this may be called every frame; another index restarts
	 * at frame 0.
	 */
	public void setAnimation(int index) {
		if (index == animation) return;
		animation = index;
		// setFrame also clears finished, so the new animation plays from its start.
		setFrame(0);
	}

	public void setFrame(int frame) {
		this.frame = frame;
		time = 0;
		finished = false;
	}

	public int getAnimation() {
		return animation;
	}

	public int getFrame() {
		return frame;
	}

	public boolean isAnimationFinished() {
		return finished;
	}

	public void draw(SpriteBatch sb, float x, float y) {
		draw(sb, x, y, false, false, 0);
	}

	public void draw(SpriteBatch sb, float x, float y, boolean flipX) {
		draw(sb, x, y, flipX, false, 0);
	}

	public void draw(SpriteBatch sb, Vector2 pos) {
		draw(sb, pos.x, pos.y, false, false, 0);
	}

	public void draw(SpriteBatch sb, Vector2 pos, boolean flipX) {
		draw(sb, pos.x, pos.y, flipX, false, 0);
	}

	public void draw(SpriteBatch sb, Vector2 pos, boolean flipX, boolean flipY) {
		draw(sb, pos.x, pos.y, flipX, flipY, 0);
	}

	/**
	 * Rotates about the frame centre.
	 */
	public void draw(SpriteBatch sb, Vector2 pos, float rotationRadians) {
		draw(sb, pos.x, pos.y, false, false, rotationRadians);
	}

	/**
	 * A negative scale mirrors the frame about its centre without touching the shared region.
	 */
	private void draw(SpriteBatch sb, float x, float y, boolean flipX, boolean flipY, float rotationRadians) {
		// The origin is half the frame, so x, y is the centre, and rotation and flips pivot there.
		sb.draw(frames[animation][frame], x - frameW / 2f, y - frameH / 2f, frameW / 2f, frameH / 2f, frameW, frameH,
				flipX ? -1 : 1, flipY ? -1 : 1, (float) Math.toDegrees(rotationRadians));
	}
}
