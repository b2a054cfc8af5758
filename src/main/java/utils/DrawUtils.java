package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * Drawing helpers. Images are placed by their bottom-left corner, in the batch's colour.
 */
public class DrawUtils {

	/**
	 * At the texture's own size.
	 */
	public static void draw(SpriteBatch sb, Texture t, float x, float y) {
		sb.draw(t, x, y);
	}

	/**
	 * At the region's own size.
	 */
	public static void draw(SpriteBatch sb, TextureRegion r, float x, float y) {
		sb.draw(r, x, y);
	}

	/**
	 * At the region's own size, mirrored in place horizontally and/or vertically.
	 */
	public static void draw(SpriteBatch sb, TextureRegion r, float x, float y, boolean flipX, boolean flipY) {
		final float w = r.getRegionWidth();
		final float h = r.getRegionHeight();
		// The origin is at the centre, so a scale of -1 mirrors the image within the same
		// rectangle instead of across its corner.
		sb.draw(r, x, y, w / 2f, h / 2f, w, h, flipX ? -1 : 1, flipY ? -1 : 1, 0);
	}

	public static void draw(SpriteBatch sb, TextureRegion r, float x, float y, float w, float h) {
		sb.draw(r, x, y, w, h);
	}

	/**
	 * Scaled to w x h.
	 */
	public static void drawStretched(SpriteBatch sb, TextureRegion r, float x, float y, float w, float h) {
		sb.draw(r, x, y, w, h);
	}

	/**
	 * Scaled to w x h.
	 */
	public static void drawStretched(SpriteBatch sb, Texture t, float x, float y, float w, float h) {
		sb.draw(t, x, y, w, h);
	}

	/**
	 * Text in the font's current colour; y is the top of the first line. With Align.center every
	 * line is centred on x, with Align.left x is the left edge.
	 */
	public static void drawText(SpriteBatch sb, BitmapFont f, CharSequence text, float x, float y, int align) {
		// A target width of 0 with no wrapping aligns each line around x itself.
		f.draw(sb, text, x, y, 0, align, false);
	}

	/**
	 * Writes the current frame to name + ".png" in the working directory.
	 */
	public static void saveScreenshot(String name) {
		final int w = Gdx.graphics.getBackBufferWidth();
		final int h = Gdx.graphics.getBackBufferHeight();
		// true flips the rows, since GL reads from the bottom row up and PNG rows run top down.
		final byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, w, h, true);
		// The frame buffer's alpha is not the picture's, so every pixel is made opaque.
		for (int i = 3; i < pixels.length; i += 4) {
			pixels[i] = (byte) 255;
		}
		final Pixmap p = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		// w * h * 4 bytes, the size of an RGBA8888 pixmap of w by h.
		BufferUtils.copy(pixels, 0, p.getPixels(), pixels.length);
		PixmapIO.writePNG(Gdx.files.local(name + ".png"), p);
		// Frees the pixmap's native memory once the file is written.
		p.dispose();
	}
}
