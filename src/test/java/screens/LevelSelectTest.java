package screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import levels.Difficulty;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import progress.ProgressManager;

import support.Headless;

import utils.ActionResolver;
import utils.ActionResolver.Version;
import utils.Screen;

/**
 * LevelSelectScreen keeps to the slot's progress, and BonusLevelSelectScreen unlocks its levels
 * by the beaten main levels.
 */
class LevelSelectTest {

	@BeforeAll
	static void start() {
		Headless.start();
	}

	/**
	 * Slots are cleared before each test and after the class, so progress neither leaks in nor
	 * stays behind for other classes.
	 */
	@BeforeEach
	void clear() {
		Clicks.clearSlots();
	}

	@AfterAll
	static void end() {
		Clicks.clearSlots();
	}

	/**
	 * Asserts that s is a PreGameScreen of slot 1 and that world and level.
	 */
	private static void assertStarts(Screen s, int world, int level) throws Exception {
		assertInstanceOf(PreGameScreen.class, s);
		assertEquals(1, Clicks.field(s, "slot"));
		assertEquals(world, Clicks.field(s, "world"));
		assertEquals(level, Clicks.field(s, "level"));
	}

	@Test
	void levelSelectStaysWithinTheReachedLevel() throws Exception {
		// World 1 beaten and world 2 up to level 3: level 4 of world 2 is the one reached.
		ProgressManager.setToProgress(1, 2, 3, Difficulty.Normal);
		LevelSelectScreen s = new LevelSelectScreen(Clicks.ar(Version.Full), 1);
		// Arrow 0 steps the world and arrow 1 the level. Stepping past the reached world and level
		// still starts 2-4.
		Clicks.click(s, Clicks.button(s, ">", 0));
		Clicks.click(s, Clicks.button(s, ">", 1));
		assertStarts(Clicks.click(s, "Play"), 2, 4);

		s = new LevelSelectScreen(Clicks.ar(Version.Full), 1);
		Clicks.click(s, Clicks.button(s, "<", 0));
		Clicks.click(s, Clicks.button(s, "<", 0));
		// In a beaten world the level goes up to 8.
		for (int i = 0; i < 5; i++) Clicks.click(s, Clicks.button(s, ">", 1));
		assertStarts(Clicks.click(s, "Play"), 1, 8);
		// Into world 2 the level falls back to the reached one.
		Clicks.click(s, Clicks.button(s, ">", 0));
		assertStarts(Clicks.click(s, "Play"), 2, 4);
		assertInstanceOf(PlayerScreen.class, Clicks.click(s, "Back"));
	}

	@Test
	void demoAndHalfStopAtTheirLastWorld() throws Exception {
		// Progress reaches world 3, yet Demo stops at world 1 and Half stops at world 2.
		ProgressManager.setToProgress(1, 3, 2, Difficulty.Normal);
		LevelSelectScreen demo = new LevelSelectScreen(Clicks.ar(Version.Demo), 1);
		Clicks.click(demo, Clicks.button(demo, ">", 0));
		assertStarts(Clicks.click(demo, "Play"), 1, 8);
		LevelSelectScreen half = new LevelSelectScreen(Clicks.ar(Version.Half), 1);
		Clicks.click(half, Clicks.button(half, ">", 0));
		assertStarts(Clicks.click(half, "Play"), 2, 8);
	}

	@Test
	void bonusLevelsUnlockByTheBeatenLevels() throws Exception {
		ProgressManager.setToProgress(1, 1, 8, Difficulty.Normal);
		BonusLevelSelectScreen s = new BonusLevelSelectScreen(Clicks.ar(Version.Full), 1);
		// With world 1 beaten, bonus levels 1 and 2 are open and level 3 is not. A locked button
		// stays on this screen, and bonus levels are world 99.
		assertTrue(Clicks.hasButton(s, "Bonus level 1"));
		assertFalse(Clicks.hasButton(s, "Bonus level 3"));
		assertSame(s, Clicks.click(s, "Locked"));
		assertStarts(Clicks.click(s, "Bonus level 2"), 99, 2);
		// The unlocks count the full game's levels in every version.
		assertTrue(Clicks.hasButton(new BonusLevelSelectScreen(Clicks.ar(Version.Demo), 1), "Bonus level 2"));
		assertInstanceOf(MainmenuScreen.class, Clicks.back(new BonusLevelSelectScreen(Clicks.ar(Version.Full), 1)));
	}
}
