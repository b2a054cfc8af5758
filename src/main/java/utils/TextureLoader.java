package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the texture atlases and the single textures loaded so far, so each file is read once.
 */
public class TextureLoader {

	/**
	 * Each name is also the key for loadPacked and needs a name.atlas file in the assets.
	 */
	private static final String[] ATLASES = { "entities", "hud", "background" };
	private static final Map<String, TextureAtlas> atlases = new HashMap<String, TextureAtlas>();
	private static final Map<String, Texture> textures = new HashMap<String, Texture>();

	/**
	 * Loads "name.atlas" for every atlas the game uses.
	 */
	public static void loadAtlases() {
		for (String name : ATLASES) {
			atlases.put(name, new TextureAtlas(Gdx.files.internal(name + ".atlas")));
		}
	}

	/**
	 * The named region of a loaded atlas; no file is read.
	 */
	public static TextureRegion loadPacked(String atlas, String region) {
		// loadAtlases must have run first. An unknown atlas name gets null from the map and throws
		// here.
		return atlases.get(atlas).findRegion(region);
	}

	public static TextureAtlas getEntityAtlas() {
		return atlases.get("entities");
	}

	/**
	 * A texture from a path under the assets folder, read on first use and shared afterwards.
	 */
	public static Texture load(String path) {
		Texture t = textures.get(path);
		if (t == null) {
			t = new Texture(Gdx.files.internal(path));
			textures.put(path, t);
		}
		return t;
	}

	/**
	 * Disposes the textures cached by load.
	 */
	public static void unload() {
		for (Texture t : textures.values()) {
			t.dispose();
		}
		textures.clear();
	}

	/**
	 * Regions from loadPacked, and sprite sheets cut from them, belong to these atlases.
	 */
	public static void unloadAtlases() {
		for (TextureAtlas a : atlases.values()) {
			a.dispose();
		}
		atlases.clear();
	}
}
