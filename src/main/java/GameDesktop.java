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
		// With GL20 off, the backend runs on the GL 1.x pipeline.
		cfg.useGL20 = false;
		cfg.useCPUSynch = false;
		// start the game
		new LwjglApplication(new Game(new ActionResolverDesktop()), cfg);
	}
}
