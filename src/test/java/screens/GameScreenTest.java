package screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import curtains.ClosingCurtain;
import curtains.FinalCurtain;

import entities.EntityManager;
import entities.enemies.rico.Boss;

import gampad.GamepadCode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import levels.Difficulty;

import music.MusicManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import physics.Simulator;

import player.Player;
import player.SpawnpointManager;

import progress.ProgressManager;

import settings.Settings;

import support.Headless;

import utils.ActionResolver;
import utils.ActionResolver.Version;
import utils.FileUtils;
import utils.Screen;
import utils.TextureLoader;

/**
 * Plays levels through the real GameScreen, frame by frame as rico.Game renders: the small test
 * levels w6l1 (start, coin, upgrade, goal in a row) and w6l2 (a plateau with a coin, a checkpoint
 * and a coin before a deadly drop) in src/test/resources, and the assets' boss levels.
 */
public class GameScreenTest {

	/**
	 * Shared by all tests; it needs the GL that Headless.start installs, so it is made after it.
	 */
	private static SpriteBatch sb;

	@BeforeAll
	static void start() {
		// Headless comes first: the atlases and the batch both go through Gdx.files and Gdx.gl,
		// which it sets up.
		Headless.start();
		TextureLoader.loadAtlases();
		sb = new SpriteBatch(500);
	}

	/**
	 * Headless input is static and outlives a test, so a key still held here would keep moving the
	 * hero in the next test.
	 */
	@AfterEach
	void release() {
		Headless.keys.clear();
		Headless.buttons.clear();
		Headless.android = false;
		Headless.x = Headless.y = 0;
	}

	@Test
	void levelPlayedToItsGoalSavesProgressCoinsAndUpgrades() {
		// Each test uses its own slot, because save files stay in the one temporary home for the
		// whole run.
		final int slot = 11;
		Headless.keys.add(Keys.RIGHT);
		final GameScreen gs = (GameScreen) run(new GameScreen(slot, 6, 1, null, ar(Version.Full)), 30, s -> player(s).beatLevel());

		assertTrue(ProgressManager.isBeat(slot, 6, 1, Version.Full));
		assertEquals(Set.of(6101L), ProgressManager.getCollectedCoins(slot, 6, 1));
		assertTrue(ProgressManager.getHeroUpgrades(slot).highJump);
		// perfect: the level's only coin was collected
		assertTrue(Gdx.files.external(FileUtils.getExternalPrefix() + "s" + slot + "/lp.xml").readString().contains("perfect=\"true\""));
		assertInstanceOf(ClosingCurtain.class, get(gs, "curtain"));
	}

	/**
	 * Columns: version, Android, world, level, the expected screen's simple name, then its world
	 * and level, where 0 marks an ending with no level to check. Example: Full 1-8 leads to
	 * GameScreen 2-1.
	 */
	@ParameterizedTest
	@CsvSource({ "Full, false, 1, 7, GameScreen, 1, 8", "Full, false, 1, 8, GameScreen, 2, 1", "Full, false, 4, 8, DesktopStoryEndingScreen, 0, 0",
			"Full, true, 4, 8, AndroidStoryEndingScreen, 0, 0", "Half, false, 2, 8, DesktopBundleEndingScreen, 0, 0",
			"Demo, false, 1, 8, DesktopDemoEndingScreen, 0, 0", "Demo, true, 1, 8, AndroidLiteEndingScreen, 0, 0",
			"Full, false, 99, 1, BonusLevelSelectScreen, 0, 0" })
	void beatenLevelLeadsThroughItsCutsceneToTheNextLevelOrTheVersionsEnding(final Version v, final boolean android, final int world, final int level, final String next, final int nextWorld, final int nextLevel) {
		Headless.android = android;
		// The hero starts on the goal, as the map editor's Spawn mode places him.
		final Vector2 goal = find(world, level, "goal").add(0, 0.5f);
		final GameScreen gs = (GameScreen) run(new GameScreen(20, world, level, goal, ar(v)), 10, s -> player(s).beatLevel());
		assertEquals(next.endsWith("StoryEndingScreen"), get(gs, "curtain") instanceof FinalCurtain);

		// post cutscene, then the next level's PreGameScreen, LoadingScreen and pre cutscene
		final Screen s = run(gs, 15, x -> x != gs && !(x instanceof CutsceneScreen || x instanceof PreGameScreen || x instanceof LoadingScreen));
		assertEquals(next, s.getClass().getSimpleName());
		if (nextWorld != 0) assertEquals(List.of(20, nextWorld, nextLevel), List.of(get(s, "slot"), get(s, "world"), get(s, "level")));
	}

	@ParameterizedTest
	@CsvSource({ "Normal, -1", "Hard, 4" })
	void deathRestartsAtTheCheckpointReachedWithTheCoinsSavedThere(final Difficulty d, final int livesLeft) {
		// Normal and Hard use separate slots, because the difficulty is stored per slot.
		final int slot = d == Difficulty.Hard ? 12 : 13;
		ProgressManager.setDifficulty(d, slot);
		Headless.keys.add(Keys.RIGHT);
		final GameScreen gs = new GameScreen(slot, 6, 2, null, ar(Version.Full));
		final Player first = player(gs);
		run(gs, 20, s -> first.isDying());
		// Keys are released once he dies, so the respawned hero stays at the checkpoint. A new
		// Player object marks the respawn.
		Headless.keys.clear();
		run(gs, 5, s -> player(s) != first);

		assertEquals(livesLeft, (int) get(gs, "lives"));
		assertEquals(1, ((SpawnpointManager) get(gs, "spm")).getCurrentNumber());
		assertTrue(((String) get(get(gs, "curtain"), "text")).endsWith("Checkpoint 1"));
		// the coin before the checkpoint is kept, the one after it is lost
		assertEquals(Set.of(6201L), player(gs).getPersistentlyCollectedCoins());
		// Health turns positive once the respawn has finished.
		run(gs, 1, s -> player(s).getHealth() > 0);
		assertEquals(8f, player(gs).getHeroPosition().x, 0.5f);
	}

	@Test
	void leavingALevelDisposesItsPhysicsWorld() throws Exception {
		final GameScreen gs = new GameScreen(21, 6, 1, null, ar(Version.Full));
		// the level's Box2D world, watched: only its dispose frees the native world and bodies
		final Simulator simulator = get(gs, "simulator");
		// The spy is put into Simulator's private field so that cleanup reaches it; verify only
		// sees calls made on the spy.
		final World world = spy(simulator.getWorld());
		final Field f = Simulator.class.getDeclaredField("world");
		f.setAccessible(true);
		f.set(simulator, world);
		// as rico.Game does when the level hands over to another screen
		gs.cleanup();
		verify(world).dispose();
	}

	@Test
	void easyHeroHasDoubleHealthAndNoFallDamage() {
		ProgressManager.setDifficulty(Difficulty.Easy, 14);
		Headless.keys.add(Keys.RIGHT);
		// Holding RIGHT walks the hero off the plateau, and y below 3 means he has dropped. One
		// more second lets him land before health is read.
		final GameScreen gs = (GameScreen) run(new GameScreen(14, 6, 2, null, ar(Version.Full)), 10, s -> player(s).getHeroPosition().y < 3);
		play(gs, 1);
		assertEquals(6, player(gs).getHealth());
	}

	@Test
	void deathOnTheLastLifeLeadsToGameOverWhoseRetryAndExitWork() {
		final int slot = 15;
		ProgressManager.setDifficulty(Difficulty.Insane, slot);
		Headless.keys.add(Keys.RIGHT);
		final ActionResolver ar = ar(Version.Full);
		final GameOverScreen go = (GameOverScreen) run(new GameScreen(slot, 6, 2, null, ar), 20, s -> s instanceof GameOverScreen);
		Headless.keys.clear();

		final Screen retry = click(go, "Retry");
		assertInstanceOf(PreGameScreen.class, retry);
		assertEquals(List.of(slot, 6, 2), List.of(get(retry, "slot"), get(retry, "world"), get(retry, "level")));
		final Screen exit = click(go, "Exit");
		assertInstanceOf(PlayerScreen.class, exit);
		assertEquals(slot, (int) get(exit, "slot"));
	}

	@Test
	void pauseStopsTheLevelAndResumeGoesOn() {
		Headless.keys.add(Keys.RIGHT);
		final GameScreen gs = (GameScreen) run(new GameScreen(16, 6, 1, null, ar(Version.Full)), 5, s -> player(s).getHeroPosition().x > 3);
		press(gs, Keys.ESCAPE);
		final float x = player(gs).getHeroPosition().x;
		play(gs, 1);
		assertEquals(x, player(gs).getHeroPosition().x);
		assertNull(gs.getMusicChoice());

		press(gs, Keys.ENTER);
		run(gs, 1, s -> player(s).getHeroPosition().x > x + 1);
		// Game.pause (the app losing focus) pauses too, so ESC now leaves to the slot's screen
		gs.onPause();
		final Screen left = press(gs, Keys.ESCAPE);
		assertInstanceOf(PlayerScreen.class, left);
		assertEquals(16, (int) get(left, "slot"));
	}

	@Test
	void androidPauseIconPausesAndBackLeaves() {
		Headless.android = true;
		final GameScreen gs = (GameScreen) run(new GameScreen(19, 6, 1, null, ar(Version.Full)), 1, s -> player(s).getHealth() > 0);
		// a tap in the upper half of the rightmost button strip
		Headless.x = 795;
		Headless.y = 10;
		// A touch held for one frame and lifted on the next, as a tap; paused is read after both
		// frames.
		Headless.buttons.add(0);
		frame(gs);
		Headless.buttons.clear();
		frame(gs);
		assertTrue((boolean) get(gs, "paused"));
		assertInstanceOf(PlayerScreen.class, press(gs, Keys.BACK));
	}

	@Test
	void gamepadBindingsMoveTheHeroAndPause() {
		final GamepadCode none = GamepadCode.parse("");
		// Arguments are music, sound, fullscreen and gamepad, then the left, right, jump, shoot
		// and pause bindings. Here left is the hat to the west, right is button 3 and pause is
		// button 7.
		Settings.saveDesktop(true, true, false, true, new GamepadCode(GamepadCode.Type.POV, 0, PovDirection.west), new GamepadCode(GamepadCode.Type.Button, 3, PovDirection.center), none, none,
				new GamepadCode(GamepadCode.Type.Button, 7, PovDirection.center));
		final GameScreen gs = new GameScreen(17, 6, 1, null, ar(Version.Full));
		// the adapter GameScreen registered, called below as a controller would
		final ControllerListener pad = Controllers.getListeners().peek();
		try {
			assertInstanceOf(GameScreen.MyControllerAdapter.class, pad);
			play(gs, 3);
			final float x = player(gs).getHeroPosition().x;
			// The adapter is called with a null Controller, so it must not use the controller
			// itself.
			pad.buttonDown(null, 3);
			play(gs, 0.5f);
			pad.buttonUp(null, 3);
			final float right = player(gs).getHeroPosition().x;
			assertTrue(right > x + 1, right + " from " + x);
			// a hat binding to the west also holds on the diagonals beside it
			pad.povMoved(null, 0, PovDirection.southWest);
			play(gs, 0.5f);
			assertTrue(player(gs).getHeroPosition().x < right - 1);
			pad.buttonDown(null, 7);
			frame(gs);
			assertTrue((boolean) get(gs, "paused"));
		} finally {
			// cleanup removes the adapter, and the defaults are stored back so later tests see no
			// bindings.
			gs.cleanup();
			Settings.saveDesktop(true, true, false, false, none, none, none, none, none);
		}
		assertFalse(Controllers.getListeners().contains(pad, true));
	}

	@ParameterizedTest
	@CsvSource({ "1", "2", "3", "4" })
	void bossOfAWorldsLastLevelAppearsWhenItsTriggerFires(final int world) {
		// The hero starts inside the level's trigger.
		final Vector2 trigger = find(world, 8, "trigger");
		final GameScreen gs = new GameScreen(18, world, 8, new Vector2(trigger.x, 4), ar(Version.Full));
		final Boss boss = ((EntityManager) get(gs, "em")).getBoss();
		assertFalse(boss.isVisible());
		run(gs, 5, s -> boss.isVisible());
	}

	/**
	 * Only the version and a rate of 10 pixels per mm are set, so 4.5 mm gives 45 px. Every other
	 * call returns Mockito's defaults.
	 */
	static ActionResolver ar(final Version v) {
		final ActionResolver ar = mock(ActionResolver.class);
		when(ar.getVersion()).thenReturn(v);
		when(ar.convertMMtoPixels(anyFloat())).thenAnswer(i -> 10f * (Float) i.getArgument(0));
		return ar;
	}

	/** One frame as rico.Game.render runs it; returns the screen for the next frame. */
	static Screen frame(final Screen s) {
		// A fixed step of 1/30 s; run and play both count 30 frames per second.
		final float dt = 1 / 30f;
		// Input may already hand over to another screen; update only runs when it does not.
		Screen next = s.input();
		if (next == s) next = s.update(dt);
		// A screen that hands over is cleaned up and not drawn. The new screen starts on the next
		// frame.
		if (next != s) {
			s.cleanup();
			return next;
		}
		MusicManager.takeMusicChoice(s.getMusicChoice());
		sb.begin();
		s.draw(sb, dt);
		sb.end();
		return s;
	}

	/** Runs frames until done holds, failing after the given seconds. */
	static Screen run(Screen s, final float seconds, final Predicate<Screen> done) {
		// done is tested before every frame, so a condition that is already true runs no frames.
		// 20 seconds allow 600 frames.
		for (int i = 0; i < seconds * 30 && !done.test(s); i++) s = frame(s);
		assertTrue(done.test(s), "not reached in " + seconds + " s, at " + s);
		return s;
	}

	/** Runs the screen for the given seconds. */
	static void play(final Screen s, final float seconds) {
		// Handovers are ignored here: the same screen is driven on every frame.
		for (int i = 0; i < seconds * 30; i++) frame(s);
	}

	/** A key pressed for one frame and released on the next; returns the screen after that. */
	static Screen press(final Screen s, final int key) {
		Headless.keys.add(key);
		frame(s);
		Headless.keys.remove(key);
		return frame(s);
	}

	/** Clicks the menu button with the given text and returns the screen its update hands over. */
	static Screen click(final UIScreen s, final String text) {
		// Lays out the window so that buttons have their size and place before their centre is
		// taken.
		s.window.validate();
		for (final Actor a : s.window.getChildren()) {
			if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)) {
				final Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
				// Down, then up, over the button's centre, which a scene2d ClickListener takes as
				// a click. A text that matches no button fires nothing, and update then returns s.
				for (final InputEvent.Type t : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchUp }) {
					final InputEvent e = new InputEvent();
					e.setType(t);
					e.setStage(s.stage);
					e.setStageX(p.x);
					e.setStageY(p.y);
					a.fire(e);
				}
			}
		}
		return s.update(0);
	}

	static Player player(final Screen s) {
		return get(s, "player");
	}

	/** The position of the first element of that name in the level file. */
	static Vector2 find(final int world, final int level, final String element) {
		// Takes the first element of that name and its position attribute "x,y" as two floats; for
		// example "12.5,3" gives (12.5, 3). The \b stops a longer element name from matching.
		final Matcher m = Pattern.compile("<" + element + "\\b[^>]*position=\"([^,\"]+),([^\"]+)\"").matcher(Gdx.files.internal("levels/w" + world + "l" + level + ".xml").readString());
		assertTrue(m.find(), element + " in w" + world + "l" + level);
		return new Vector2(Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)));
	}

	@SuppressWarnings("unchecked")
	static <T> T get(final Object o, final String name) {
		// Searches the class, then its superclasses, so inherited fields are found and the nearest
		// declaration wins. T is unchecked, so a wrong type fails at the caller.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				final Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
