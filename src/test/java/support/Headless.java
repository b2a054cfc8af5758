package support;

import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * One headless libGDX application for all tests: a mocked GL20 that reports shaders as compiled,
 * an 800x480 screen, keys and touches the test sets, and the user's home in a temporary folder, so
 * save files and settings never touch the real one. Android mode stands in for that host.
 */
public final class Headless {

	/**
	 * It is read on every getType call, so a test may switch platforms at any time.
	 */
	public static boolean android = false;
	public static final Set<Integer> keys = new HashSet<Integer>();
	/**
	 * Any entry counts as a touch, and only for pointer 0.
	 */
	public static final Set<Integer> buttons = new HashSet<Integer>();
	/**
	 * The same position is reported for every pointer, in window pixels with y measured from the
	 * top.
	 */
	public static int x, y;
	public static File home;
	private static HeadlessApplication app;

	private Headless() {
	}

	/**
	 * A controller backend without hardware that keeps its listeners, so the test can send them
	 * events as a real gamepad would.
	 */
	public static class Pads implements ControllerManager {
		private final Array<ControllerListener> listeners = new Array<ControllerListener>();

		public Array<Controller> getControllers() {
			// It reports no connected controllers, so events reach the game only through the
			// listeners.
			return new Array<Controller>();
		}

		public void addListener(ControllerListener l) {
			listeners.add(l);
		}

		public void removeListener(ControllerListener l) {
			// Listeners are matched by identity, not by equals.
			listeners.removeValue(l, true);
		}

		public Array<ControllerListener> getListeners() {
			return listeners;
		}

		public void clearListeners() {
			listeners.clear();
		}
	}

	public static synchronized void start() {
		// Later calls return here, keeping the first home folder and application.
		if (app != null) return;
		try {
			home = Files.createTempDirectory("rico-home").toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// This is set before the application exists, so save files and settings land under the
		// temporary folder.
		System.setProperty("user.home", home.getAbsolutePath());
		// Named here so that Controllers builds a Pads when first used.
		Controllers.preferredManager = Pads.class.getName();
		HeadlessApplicationConfiguration cfg = new HeadlessApplicationConfiguration();
		// A negative interval keeps the headless application from running its own render loop, so
		// tests call each frame themselves.
		cfg.renderInterval = -1;
		app = new HeadlessApplication(new ApplicationAdapter() {
		}, cfg) {
			@Override
			public ApplicationType getType() {
				return android ? ApplicationType.Android : ApplicationType.Desktop;
			}
		};
		GL20 gl = mock(GL20.class);
		// The mock returns 0 by default; handing out id 1 gives shaders and programs a valid
		// handle, so SpriteBatch can build its shader.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(inv -> {
			((IntBuffer) inv.getArgument(2)).put(0, 1);
			return null;
		}).when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
		doAnswer(inv -> {
			((IntBuffer) inv.getArgument(2)).put(0, (Integer) inv.getArgument(1) == GL20.GL_LINK_STATUS ? 1 : 0);
			return null;
		}).when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
		// A fixed 800x480 screen, which the tap coordinates in GameScreenTest assume.
		MockGraphics graphics = new MockGraphics() {
			@Override
			public int getWidth() {
				return 800;
			}

			@Override
			public int getHeight() {
				return 480;
			}

			@Override
			public int getBackBufferWidth() {
				return 800;
			}

			@Override
			public int getBackBufferHeight() {
				return 480;
			}
		};
		graphics.setGL20(gl);
		Gdx.graphics = graphics;
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.input = new MockInput() {
			@Override
			public boolean isKeyPressed(int key) {
				return keys.contains(key);
			}

			@Override
			public boolean isButtonPressed(int button) {
				return buttons.contains(button);
			}

			@Override
			public boolean isTouched() {
				return !buttons.isEmpty();
			}

			@Override
			public boolean isTouched(int pointer) {
				return pointer == 0 && isTouched();
			}

			@Override
			public boolean justTouched() {
				// justTouched stays true on every frame a button is held, not just the first.
				return isTouched();
			}

			@Override
			public int getX() {
				return x;
			}

			@Override
			public int getY() {
				return y;
			}

			@Override
			public int getX(int pointer) {
				return x;
			}

			@Override
			public int getY(int pointer) {
				return y;
			}
		};
	}
}
