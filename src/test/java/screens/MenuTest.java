/*
 * Builds each menu screen on the shared headless application, clicks its buttons through Clicks
 * and checks which screen comes back. Covers the main menu's buttons, the release-driven back key,
 * a layout rebuilt by resize, and the title label chosen by the version.
 */
package screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Headless;

import utils.ActionResolver;
import utils.ActionResolver.Version;
import utils.Screen;

/**
 * The main menu, credits and the back key on the desktop.
 */
class MenuTest {

	/**
	 * An ActionResolver for the full version, which these tests share; the tests for other
	 * versions build their own.
	 */
	private final ActionResolver ar = Clicks.ar(Version.Full);

	@BeforeAll
	static void start() {
		// Headless.start returns at once after its first call, so every test class runs on one
		// application.
		Headless.start();
	}

	@Test
	void mainmenuButtonsLeadToTheirScreens() {
		assertInstanceOf(SlotSelectScreen.class, Clicks.click(new MainmenuScreen(ar), "Play"));
		Screen options = Clicks.click(new MainmenuScreen(ar), "Options");
		assertInstanceOf(OptionsScreen.class, options);
		// Headless.android is false by default, so the application reports Desktop and the first
		// update picks the desktop options screen.
		assertInstanceOf(DesktopOptionsScreen.class, options.update(0));
		Screen credits = Clicks.click(new MainmenuScreen(ar), "Credits");
		assertInstanceOf(CreditsScreen.class, credits);
		assertInstanceOf(MainmenuScreen.class, Clicks.click((UIScreen) credits, "Back"));
		// Exit hands over no screen at all.
		assertNull(Clicks.click(new MainmenuScreen(ar), "Exit"));
		assertFalse(Clicks.hasButton(new MainmenuScreen(ar), "Rate"));
	}

	@Test
	void escapeGoesBackOnRelease() {
		// Clicks.back also checks that nothing happens while the key is held.
		assertInstanceOf(MainmenuScreen.class, Clicks.back(new CreditsScreen(ar)));
		// Back on the main menu ends in null, as Exit does.
		assertNull(Clicks.back(new MainmenuScreen(ar)));
	}

	@Test
	void resizeRebuildsTheLayoutOnce() {
		MainmenuScreen s = new MainmenuScreen(ar);
		s.resize(800, 480);
		// A second resize to the same size must not add a second set of buttons, and the rebuilt
		// Play button must still work.
		s.resize(800, 480);
		assertEquals(1, Clicks.find(s, TextButton.class).stream().filter(b -> b.getText().toString().equals("Play")).count());
		assertInstanceOf(SlotSelectScreen.class, Clicks.click(s, "Play"));
	}

	@Test
	void mainmenuNamesTheVersion() {
		assertTrue(hasLabel(new MainmenuScreen(ar), "A Tale Of Two Brothers"));
		assertTrue(hasLabel(new MainmenuScreen(Clicks.ar(Version.Half)), "Bundle Edition"));
		MainmenuScreen demo = new MainmenuScreen(Clicks.ar(Version.Demo));
		assertTrue(hasLabel(demo, "Demo"));
		// Only the Android demo shows an exit screen.
		assertNull(Clicks.click(demo, "Exit"));
	}

	static boolean hasLabel(UIScreen s, String text) {
		// The label's whole text must match, not just part of it.
		return Clicks.find(s, Label.class).stream().anyMatch(l -> l.getText().toString().equals(text));
	}
}
