/*
 * Tests the Android branch of the menus by setting Headless.android before each test and resetting
 * it afterwards. Screens are driven through Clicks, and the ActionResolver mock is checked for the
 * store page it was asked to open. Cleanup also clears held keys and the saved settings, so
 * toggles made in one test do not reach the others.
 */
package screens;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import settings.Settings;

import support.Headless;

import utils.ActionResolver;
import utils.ActionResolver.Version;
import utils.Screen;

/**
 * The Android-only screens and buttons, with the headless application reporting Android.
 */
class AndroidTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets a fresh mock and verify counts
	 * do not carry over.
	 */
	private final ActionResolver ar = Clicks.ar(Version.Full);

	@BeforeAll
	static void start() {
		Headless.start();
	}

	@BeforeEach
	void android() {
		// This is set before the test body, so screens built there already see Android.
		Headless.android = true;
	}

	@AfterEach
	void desktop() {
		Headless.android = false;
		Headless.keys.clear();
		// Clearing and flushing the settings stops the particles toggle from carrying into later
		// tests.
		Preferences p = Gdx.app.getPreferences("rico.settings");
		p.clear();
		p.flush();
	}

	@Test
	void optionsSaveStoresTheAndroidToggles() {
		// On Android, the first update of OptionsScreen hands over to AndroidOptionsScreen.
		Screen options = new OptionsScreen(ar).update(0);
		assertInstanceOf(AndroidOptionsScreen.class, options);
		UIScreen s = (UIScreen) options;
		Clicks.click(s, Clicks.find(s, ImageButton.class).get(2)); // particles
		assertInstanceOf(MainmenuScreen.class, Clicks.click(s, "Save"));
		assertTrue(Settings.getParticlePhysics());
		// Music is not clicked, so it is true by default.
		assertTrue(Settings.getMusic());
	}

	@Test
	void rateOpensTheStorePage() {
		MainmenuScreen s = new MainmenuScreen(ar);
		assertSame(s, Clicks.click(s, "Rate"));
		verify(ar).openUri("market://details?id=rico.app");
	}

	@Test
	void liteExitOffersTheFullVersionThenQuits() {
		ActionResolver lite = Clicks.ar(Version.Demo);
		UIScreen exit = (UIScreen) Clicks.click(new MainmenuScreen(lite), "Exit");
		assertInstanceOf(AndroidLiteExitScreenScreen.class, exit);
		// Yes opens the store page and returns null.
		assertNull(Clicks.click(exit, "Yes, please!"));
		verify(lite).openUri("market://details?id=rico.app");
		// The back key on Android is BACK; ESC does nothing there.
		MainmenuScreen menu = new MainmenuScreen(lite);
		Headless.keys.add(Keys.ESCAPE);
		// ESC is held for one update and then released; the menu must stay put.
		menu.update(0);
		Headless.keys.clear();
		assertSame(menu, menu.update(0));
		// Clicks.back presses BACK here, because the application reports Android, and reaches the
		// lite exit screen, where No returns null.
		assertNull(Clicks.click((UIScreen) Clicks.back(menu), "No, thanks!"));
	}

	@Test
	void endingsLeadBackToTheMenu() {
		AndroidLiteEndingScreen lite = new AndroidLiteEndingScreen(ar);
		// Yes opens the store page but keeps the ending screen.
		assertSame(lite, Clicks.click(lite, "Yes, please!"));
		verify(ar).openUri("market://details?id=rico.app");
		assertInstanceOf(MainmenuScreen.class, Clicks.click(lite, "No, thanks!"));
		assertInstanceOf(MainmenuScreen.class, Clicks.click(new AndroidStoryEndingScreen(ar), "Continue"));
	}
}
