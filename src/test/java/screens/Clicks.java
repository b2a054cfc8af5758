package screens;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import progress.ProgressManager;

import support.Headless;

import utils.ActionResolver;
import utils.ActionResolver.Version;
import utils.Screen;

/**
 * Test helper for the menus: finds widgets in a UIScreen's stage and touches them through the
 * stage, as a mouse click would, then runs one update and returns the screen it hands back.
 */
final class Clicks {

	private Clicks() {
	}

	/**
	 * A host of the given version; its package name is "rico.app".
	 */
	static ActionResolver ar(Version v) {
		ActionResolver ar = mock(ActionResolver.class);
		when(ar.getVersion()).thenReturn(v);
		when(ar.getPackageName()).thenReturn("rico.app");
		return ar;
	}

	/**
	 * Empties all four save slots, so each test starts without progress.
	 */
	static void clearSlots() {
		// Slots 1 to 4, the slots the tests here use.
		for (int slot = 1; slot <= 4; slot++) ProgressManager.deleteSlot(slot);
	}

	/**
	 * All actors of that type in the stage, in layout order (depth first).
	 */
	static <T extends Actor> List<T> find(UIScreen s, Class<T> type) {
		// Layout must be valid before positions and sizes are read. Otherwise clicks land at stale
		// coordinates.
		s.window.validate();
		List<T> out = new ArrayList<T>();
		collect(s.stage.getRoot(), type, out);
		return out;
	}

	private static <T extends Actor> void collect(Actor a, Class<T> type, List<T> out) {
		if (type.isInstance(a)) out.add(type.cast(a));
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, type, out);
	}

	/**
	 * The n-th TextButton (from 0) whose text starts with text.
	 */
	static TextButton button(UIScreen s, String text, int n) {
		int i = 0;
		for (TextButton b : find(s, TextButton.class)) {
			// Thanks to &&, i only counts buttons whose text matches.
			if (b.getText().toString().startsWith(text) && i++ == n) return b;
		}
		fail("no button \"" + text + "\" #" + n + " on " + s.getClass().getSimpleName());
		// Never reached, since fail throws.
		return null;
	}

	static boolean hasButton(UIScreen s, String text) {
		for (TextButton b : find(s, TextButton.class)) {
			if (b.getText().toString().startsWith(text)) return true;
		}
		return false;
	}

	static Screen click(UIScreen s, String text) {
		return click(s, button(s, text, 0));
	}

	/**
	 * Presses and releases the left button on the actor's middle through the stage.
	 */
	static Screen click(UIScreen s, Actor a) {
		// Called only for its validate(), so the actor's position is laid out.
		find(s, Actor.class);
		// Converts the actor's local middle to stage, then to screen coordinates, which are what
		// touchDown takes (y down).
		Vector2 p = s.stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
		// touchDown returns true only if some actor handled the touch. False means the target was
		// hidden, covered or missed.
		assertTrue(s.stage.touchDown((int) p.x, (int) p.y, 0, Buttons.LEFT), "nothing took the touch");
		s.stage.touchUp((int) p.x, (int) p.y, 0, Buttons.LEFT);
		return s.update(0);
	}

	/**
	 * Presses and releases the platform's back key over two frames, as Game runs them.
	 */
	static Screen back(Screen s) {
		// Android uses BACK. ESC does nothing there.
		int key = Gdx.app.getType() == Application.ApplicationType.Android ? Keys.BACK : Keys.ESCAPE;
		Headless.keys.add(key);
		try {
			// A screen must not switch while the key is held. Only the release may act.
			assertSame(s, s.input());
			assertSame(s, s.update(0), "switched while the key was held");
		} finally {
			Headless.keys.remove(key);
		}
		// After the release, input gets the first chance to switch, as in a game frame, and update
		// runs only if it did not.
		Screen next = s.input();
		return next != s ? next : s.update(0);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
