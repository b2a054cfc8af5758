/*
 * Clears the "rico.settings" preferences and checks the defaults, then calls each save method in
 * turn and reads every value back through the getters. The desktop save covers music, sound,
 * fullscreen, the gamepad switch and five bindings; the Android save covers music, sound and
 * particle physics.
 */
package settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.PovDirection;

import gampad.GamepadCode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Headless;

/**
 * The options screens' settings: defaults with nothing stored, then what the desktop and the
 * Android screens save is what the getters return.
 */
class SettingsTest {

	@BeforeAll
	static void start() {
		Headless.start();
	}

	@Test
	void defaultsThenSavedValuesIncludingGamepadBindings() {
		// Clearing the preferences puts every getter back on its default.
		Gdx.app.getPreferences("rico.settings").clear();
		assertTrue(Settings.getMusic() && Settings.getSound());
		assertFalse(Settings.getFullscreen() || Settings.getGamepad() || Settings.getParticlePhysics());
		for (GamepadCode c : new GamepadCode[] { Settings.getGamepadLeft(), Settings.getGamepadRight(), Settings.getGamepadJump(), Settings.getGamepadShoot(), Settings.getGamepadPause() }) {
			// No default binding may match any of buttons 0 to 31, or the north hat of POV 0.
			for (int button = 0; button < 32; button++) {
				assertFalse(c.equalsButton(button));
			}
			assertFalse(c.equalsPOV(0, PovDirection.north));
		}

		// The arguments are music, sound, fullscreen, gamepad, then the left, right, jump, shoot
		// and pause bindings.
		Settings.saveDesktop(false, true, true, true, new GamepadCode(GamepadCode.Type.POV, 0, PovDirection.west), new GamepadCode(GamepadCode.Type.POV, 0, PovDirection.east), new GamepadCode(GamepadCode.Type.Button, 1, PovDirection.center), new GamepadCode(GamepadCode.Type.Button, 2, PovDirection.center), new GamepadCode(GamepadCode.Type.Button, 7, PovDirection.center));
		assertTrue(!Settings.getMusic() && Settings.getSound() && Settings.getFullscreen() && Settings.getGamepad());
		assertTrue(Settings.getGamepadLeft().equalsPOV(0, PovDirection.west));
		assertTrue(Settings.getGamepadRight().equalsPOV(0, PovDirection.east));
		// The binding's type is compared too, so a POV binding with index 0 does not match button
		// 0.
		assertFalse(Settings.getGamepadRight().equalsButton(0));
		assertTrue(Settings.getGamepadJump().equalsButton(1));
		assertTrue(Settings.getGamepadShoot().equalsButton(2));
		// For a button binding, code holds the button number.
		assertEquals(7, Settings.getGamepadPause().code);

		// Android saves only its own options and keeps the rest
		Settings.saveAndroid(true, false, true);
		// The arguments are music, sound and particle physics.
		assertTrue(Settings.getMusic() && !Settings.getSound() && Settings.getParticlePhysics());
		assertTrue(Settings.getFullscreen() && Settings.getGamepadJump().equalsButton(1));
	}
}
