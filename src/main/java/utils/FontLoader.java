package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders TrueType fonts at a pixel size with FreeType. Each file and size is rendered once and
 * the font shared; the cache is kept until unload, so loading again returns the same font.
 */
public class FontLoader {

	private static final Map<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

	public static BitmapFont load(String fontFile, int sizePx) {
		// File and size together form the key, so one file at two sizes gives two separate fonts.
		final String key = fontFile + ":" + sizePx;
		BitmapFont f = fonts.get(key);
		if (f == null) {
			final FreeTypeFontGenerator g = new FreeTypeFontGenerator(Gdx.files.internal(fontFile));
			final FreeTypeFontParameter p = new FreeTypeFontParameter();
			p.size = sizePx;
			f = g.generateFont(p);
			// The generator is only needed to render; the finished font outlives it.
			g.dispose();
			fonts.put(key, f);
		}
		return f;
	}

	/**
	 * Fonts handed out earlier are disposed too, so nobody may draw with them after this.
	 */
	public static void unload() {
		for (BitmapFont f : fonts.values()) {
			f.dispose();
		}
		fonts.clear();
	}
}
