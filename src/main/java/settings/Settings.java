/*
 * Reads each option straight from the preferences with its default and writes them back in one of
 * two sets, one for the desktop options and one for the Android options. Each save ends with flush
 * so the values reach storage.
 */
package settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import gampad.GamepadCode;

/**
 * Game options, kept in the libGDX preferences "rico.settings". With nothing stored, music and
 * sound are on, everything else is off and no gamepad button is bound.
 */
public class Settings {

	/**
	 * Looked up by name on every call, so all getters and both savers use the same preferences.
	 */
	private static Preferences prefs() {
		return Gdx.app.getPreferences("rico.settings");
	}

	public static boolean getMusic() {
		return prefs().getBoolean("music", true);
	}

	public static boolean getSound() {
		return prefs().getBoolean("sound", true);
	}

	public static boolean getFullscreen() {
		return prefs().getBoolean("fullscreen", false);
	}

	/**
	 * GameScreen registers and removes its gamepad listener only when this is true.
	 */
	public static boolean getGamepad() {
		return prefs().getBoolean("gamepad", false);
	}

	/**
	 * Passed to ParticleManager by GameScreen each time a level is built.
	 */
	public static boolean getParticlePhysics() {
		return prefs().getBoolean("particlePhysics", false);
	}

	public static GamepadCode getGamepadLeft() {
		return getGamepadCode("gamepadLeft");
	}

	public static GamepadCode getGamepadRight() {
		return getGamepadCode("gamepadRight");
	}

	public static GamepadCode getGamepadJump() {
		return getGamepadCode("gamepadJump");
	}

	public static GamepadCode getGamepadShoot() {
		return getGamepadCode("gamepadShoot");
	}

	public static GamepadCode getGamepadPause() {
		return getGamepadCode("gamepadPause");
	}

	/**
	 * An empty string parses to the binding that matches no button.
	 */
	private static GamepadCode getGamepadCode(String key) {
		return GamepadCode.parse(prefs().getString(key, ""));
	}

	/**
	 * The keys written here must match those the getters read; particlePhysics is not written and
	 * keeps its stored value.
	 */
	public static void saveDesktop(boolean music, boolean sound, boolean fullscreen, boolean gamepad, GamepadCode left, GamepadCode right, GamepadCode jump, GamepadCode shoot, GamepadCode pause) {
		Preferences p = prefs();
		p.putBoolean("music", music);
		p.putBoolean("sound", sound);
		p.putBoolean("fullscreen", fullscreen);
		p.putBoolean("gamepad", gamepad);
		p.putString("gamepadLeft", left.serialize());
		p.putString("gamepadRight", right.serialize());
		p.putString("gamepadJump", jump.serialize());
		p.putString("gamepadShoot", shoot.serialize());
		p.putString("gamepadPause", pause.serialize());
		p.flush();
	}

	/**
	 * fullscreen, gamepad and the five bindings are left as stored.
	 */
	public static void saveAndroid(boolean music, boolean sound, boolean particlePhysics) {
		Preferences p = prefs();
		p.putBoolean("music", music);
		p.putBoolean("sound", sound);
		p.putBoolean("particlePhysics", particlePhysics);
		p.flush();
	}
}
