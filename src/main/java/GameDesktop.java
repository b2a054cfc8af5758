import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import rico.Game;

import utils.Debug;

public class GameDesktop {
	public static void main(String[] args) {
		// initialize application settings
		LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
		// The window size comes from the debug settings, and the window is never fullscreen.
		cfg.width = Debug.DESKTOP_RES_X;
		cfg.height = Debug.DESKTOP_RES_Y;
		cfg.title = "Rico - A Tale Of Two Brothers";
		cfg.fullscreen = false;
		// With GL30 off, the backend runs on the GL 2.0 pipeline.
		cfg.useGL30 = false;
		cfg.foregroundFPS = 0;
		cfg.pauseWhenBackground = true;
		// start the game
		new LwjglApplication(new Game(new ActionResolverDesktop()), cfg);
	}
}
