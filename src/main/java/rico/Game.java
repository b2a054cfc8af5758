/*
 * Runs the libGDX application: create picks the first screen and prepares audio, display mode,
 * save folders and texture atlases, and render then drives the current Screen once per frame. The
 * screen chain works like this: each frame the current screen's input() and then update() may each
 * return a different screen. When that happens, the old one is cleaned up and replaced, or the app
 * exits if the result is null. Only a screen that kept itself through both calls gets drawn that
 * frame. Pause, resume and resize are forwarded to whichever screen is current.
 */
package rico;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import music.MusicManager;

import progress.ProgressManager;

import screens.IntroScreen;
import screens.LoadingScreen;
import screens.PreGameScreen;
import screens.SlotSelectScreen;

import settings.Settings;

import utils.ActionResolver;
import utils.Debug;
import utils.FontLoader;
import utils.Screen;
import utils.TextureLoader;

public class Game implements ApplicationListener {

	/**
	 * Handed to every screen created here and called directly on create and resume.
	 */
	private final ActionResolver ar;
	private SpriteBatch sb;
	private Screen screen;

	public Game(final ActionResolver ar) {
		this.ar = ar;
	}

	@Override
	public void create() {
		// Initialize screen
		sb = new SpriteBatch(500);
		// Catching back and menu keys stops the platform's default handling, leaving them for the
		// screens to act on.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		Gdx.graphics.setVSync(true);
		// A debug start skips menus and jumps into a fixed slot, world and level; the bonus
		// version opens slot selection; otherwise a loading screen produces the intro screen
		// through its callback.
		if (Debug.START_GAME) {
			this.screen = new PreGameScreen(Debug.START_SLOT,
					Debug.START_WORLD, Debug.START_LEVEL, ar);
		} else if (ar.getVersion() == ActionResolver.Version.Bonus) {
			this.screen = new SlotSelectScreen(ar);
		} else {
			this.screen = new LoadingScreen(new LoadingScreen.LoadCallback() {
				@Override
				public Screen load() {
					return new IntroScreen(ar);
				}
			}, true, ar);
		}

		// Do loading
		MusicManager.preload();
		MusicManager.muteMusic(!Settings.getMusic());
		MusicManager.muteSounds(!Settings.getSound());

		if (Settings.getFullscreen())
			Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
		else
			Gdx.graphics.setWindowedMode(Debug.DESKTOP_RES_X,
					Debug.DESKTOP_RES_Y);

		// Prepare folder structure
		ProgressManager.updateFileStructure();

		// Cache texture atlases
		TextureLoader.loadAtlases();
		ar.lightsOut();
	}

	@Override
	public void dispose() {
		sb.dispose();
		TextureLoader.unload();
		MusicManager.unload();
		TextureLoader.unloadAtlases();
		FontLoader.unload();
	}

	@Override
	public void pause() {
		if (screen != null) {
			screen.onPause();
		}
	}

	@Override
	public void render() {
		if (screen != null) {
			float dTime = Gdx.graphics.getDeltaTime();
			// Quartering the frame time slows the game: a 0.016 s frame is passed on as 0.004 s.
			if (Debug.SLOW_DOWN_TIME) dTime /= 4.0f;
		
			// After a switch the method returns at once, so the new screen is neither updated nor
			// drawn until the next frame.
			Screen tmp = screen.input();
			if (tmp != screen) {
				screen.cleanup();
				screen = tmp;
				if (screen == null) Gdx.app.exit();
				return;
			}
			
			tmp = screen.update(dTime);
			if (tmp != screen) {
				screen.cleanup();
				screen = tmp;
				if (screen == null) Gdx.app.exit();
				return;
			}
			
			// The music choice is read from the current screen every frame, so it follows screen
			// switches.
			if (screen != null) MusicManager.takeMusicChoice(screen.getMusicChoice());

			// Clear the screen
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		
			sb.begin();
				screen.draw(sb, dTime);
			sb.end();
		}
	}

	@Override
	public void resize(int width, int height) {
		if (screen != null) screen.resize(width, height);
	}

	@Override
	public void resume() {
		if (screen != null) {
			screen.onResume();
		}
		ar.lightsOut();
		MusicManager.preload();
	}
	
}
