package utils;

import com.badlogic.gdx.Gdx;

import java.util.HashSet;
import java.util.Set;

/**
 * Key checks on top of Gdx.input.
 */
public class InputUtils {

	private static final Set<Integer> down = new HashSet<Integer>();

	/**
	 * True once per press, on the first call that sees the key up after a call that saw it down.
	 */
	public static boolean isKeyReleased(int keycode) {
		if (Gdx.input.isKeyPressed(keycode)) {
			down.add(keycode);
			return false;
		}
		// remove reports whether the key was seen down, and clears it for the next press.
		return down.remove(keycode);
	}
}
