package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import music.MusicChoice;

/**
 * Base of every screen. Game calls input, then update, then draw each frame; a different screen
 * returned from input or update replaces this one (null exits).
 */
public abstract class Screen {

	protected final ActionResolver ar;

	public Screen(ActionResolver ar) {
		this.ar = ar;
	}

	/**
	 * Return this to stay on this screen; another screen replaces it and null exits.
	 */
	public abstract Screen input();

	/**
	 * The returned screen follows the same rule as input.
	 */
	public abstract Screen update(float dTime);

	/**
	 * Called between begin and end of the sprite batch.
	 */
	public abstract void draw(SpriteBatch sb, float dTime);

	public abstract void onPause();

	public abstract void onResume();

	public abstract void resize(int w, int h);

	/**
	 * No choice by default, so the current music is left as it is.
	 */
	public MusicChoice getMusicChoice() {
		return null;
	}

	/**
	 * Called once when the screen is replaced.
	 */
	public void cleanup() {
	}
}
