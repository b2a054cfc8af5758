package screens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import utils.ActionResolver;
import utils.Screen;

/**
 * Starts a level: through a LoadingScreen it plays the level's pre cutscene, which hands over to
 * the GameScreen.
 */
public class PreGameScreen extends Screen {

	public PreGameScreen(final int slot, final int world, final int level, final ActionResolver ar) {
		super(ar);
		this.slot = slot;
		this.world = world;
		this.level = level;
	}

	@Override
	public Screen input() {
		return this;
	}

	/**
	 * Nothing is built before the first update, because under Debug.START_GAME this screen is
	 * created before the atlases are loaded.
	 */
	@Override
	public Screen update(final float dTime) {
		// Returned on the first update, so this screen lasts a single frame and draws nothing.
		return new LoadingScreen(new LoadingScreen.LoadCallback() {
			@Override
			public Screen load() {
				// The GameScreen is built inside the load callback, so the level is read while the
				// loading screen shows. Null means no editor position, so the hero starts at the
				// spawnpoint.
				return new CutsceneScreen(true, world, level, new GameScreen(slot, world, level, null, ar), ar);
			}
		}, false, ar);
	}

	@Override
	public void draw(final SpriteBatch sb, final float dTime) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void resize(final int w, final int h) {
	}

	private final int slot, world, level;
}
