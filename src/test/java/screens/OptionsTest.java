/*
 * Drives DesktopOptionsScreen by clicking its toggles and by sending gamepad events straight to
 * the registered controller listeners, then reads the results back through Settings. Each test
 * runs on emptied "rico.settings" preferences, unmuted music and sounds, and no listeners. That
 * reset runs before and after each test, so no test sees another's bindings or listeners.
 */
package screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import java.util.List;

import music.MusicManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import settings.Settings;

import support.Headless;

import utils.ActionResolver;
import utils.ActionResolver.Version;
import utils.Screen;

/**
 * DesktopOptionsScreen: its toggles and gamepad bindings are stored by Save only.
 */
class OptionsTest {

	private final ActionResolver ar = Clicks.ar(Version.Full);
	/**
	 * The mock is passed to the listeners as the controller that sent each event.
	 */
	private final Controller pad = mock(Controller.class);

	@BeforeAll
	static void start() {
		Headless.start();
	}

	@BeforeEach
	@AfterEach
	void reset() {
		// This is the same preferences file that SettingsTest clears.
		Preferences p = Gdx.app.getPreferences("rico.settings");
		p.clear();
		p.flush();
		MusicManager.muteMusic(false);
		MusicManager.muteSounds(false);
		// Configure registers a listener, so one left behind by a failed test would catch the next
		// test's events.
		Controllers.clearListeners();
	}

	private void press(int button) {
		// Iterating over a copy matters because a listener removes itself once the last binding is
		// taken, as the size of 0 checked after the fifth press shows.
		for (ControllerListener l : Controllers.getListeners().toArray(ControllerListener.class)) {
			l.buttonDown(pad, button);
			l.buttonUp(pad, button);
		}
	}

	private void pov(PovDirection d) {
		for (ControllerListener l : Controllers.getListeners().toArray(ControllerListener.class)) l.povMoved(pad, 0, d);
	}

	@Test
	void saveStoresTheTogglesAndAFinishedBinding() {
		DesktopOptionsScreen s = new DesktopOptionsScreen(ar);
		Clicks.click(s, "Configure");
		assertEquals(1, Controllers.getListeners().size);
		// Bindings are taken in the order left, right, jump, shoot, pause, which is why button 3
		// becomes left and the east hat becomes right.
		press(3);
		pov(PovDirection.east);
		// The hat's return to center binds nothing.
		pov(PovDirection.center);
		press(5);
		press(6);
		press(7);
		// Finishing the five bindings keeps the screen open and unregisters its listener.
		assertSame(s, s.update(0));
		assertEquals(0, Controllers.getListeners().size);

		// A second run cancelled with ESC changes nothing.
		Clicks.click(s, "Configure");
		// Four presses leave the run one binding short, so ESC cancels it, and the first run's
		// bindings are the ones saved below.
		for (int i = 0; i < 4; i++) press(9);
		assertSame(s, Clicks.back(s));
		assertEquals(0, Controllers.getListeners().size);

		List<ImageButton> toggles = Clicks.find(s, ImageButton.class); // sound, music, fullscreen, gamepad
		// This turns music off and the gamepad on.
		Clicks.click(s, toggles.get(1));
		Clicks.click(s, toggles.get(3));
		Screen next = Clicks.click(s, "Save");
		assertInstanceOf(LoadingScreen.class, next);
		// The LoadingScreen needs three updates before it hands over the main menu.
		for (int i = 0; i < 3; i++) next = next.update(0);
		assertInstanceOf(MainmenuScreen.class, next);
		assertFalse(Settings.getMusic());
		assertTrue(Settings.getSound());
		assertTrue(Settings.getGamepad());
		assertFalse(Settings.getFullscreen());
		assertEquals("Button;3;center", Settings.getGamepadLeft().serialize());
		assertEquals("POV;0;east", Settings.getGamepadRight().serialize());
		assertEquals("Button;5;center", Settings.getGamepadJump().serialize());
		assertEquals("Button;6;center", Settings.getGamepadShoot().serialize());
		assertEquals("Button;7;center", Settings.getGamepadPause().serialize());
	}

	@Test
	void saveStoresNothingWhenTheDisplayModeCannotChange() {
		DesktopOptionsScreen s = new DesktopOptionsScreen(ar);
		List<ImageButton> toggles = Clicks.find(s, ImageButton.class);
		// This turns music off and fullscreen on.
		Clicks.click(s, toggles.get(1));
		Clicks.click(s, toggles.get(2));
		// The headless graphics refuse every display mode.
		assertSame(s, Clicks.click(s, "Save"));
		assertTrue(Settings.getMusic());
		assertFalse(Settings.getFullscreen());
		// Back drops the unsaved music toggle as well.
		assertInstanceOf(MainmenuScreen.class, Clicks.click(s, "Back"));
		assertTrue(Settings.getMusic());
	}
}
