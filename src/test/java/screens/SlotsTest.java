/*
 * Walks the save-slot screens by clicking their buttons and checks the slot and difficulty stored
 * in ProgressManager. Slots are cleared before each test and after the class, so every test starts
 * with empty slots and leaves none behind.
 */
package screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * The save slots: SlotSelectScreen, DifficultySelectScreen and PlayerScreen.
 */
class SlotsTest {

	private final ActionResolver ar = Clicks.ar(Version.Full);

	@BeforeAll
	static void start() {
		Headless.start();
	}

	@BeforeEach
	void clear() {
		Clicks.clearSlots();
	}

	@AfterAll
	static void end() {
		Clicks.clearSlots();
	}

	@Test
	void emptySlotStoresTheChosenDifficulty() throws Exception {
		UIScreen diff = (UIScreen) Clicks.click(new SlotSelectScreen(ar), "Slot 2: empty");
		assertInstanceOf(DifficultySelectScreen.class, diff);
		// Picking a difficulty keeps the screen open, and only OK stores it and opens the slot's
		// PlayerScreen.
		assertSame(diff, Clicks.click(diff, "Hard"));
		Screen player = Clicks.click(diff, "OK");
		assertInstanceOf(PlayerScreen.class, player);
		assertEquals(2, Clicks.field(player, "slot"));
		assertEquals(Difficulty.Hard, ProgressManager.getDifficulty(2));
		// Back from the difficulty choice leaves the slot empty.
		assertInstanceOf(SlotSelectScreen.class, Clicks.back(new DifficultySelectScreen(ar, 3)));
		assertTrue(ProgressManager.slotEmpty(3));
	}

	@Test
	void usedSlotOpensItsHubAndADeletedOneStartsAfresh() throws Exception {
		// Gives slot 1 progress up to world 1, level 4, on Hard, so the slot is in use.
		ProgressManager.setToProgress(1, 1, 4, Difficulty.Hard);
		SlotSelectScreen slots = new SlotSelectScreen(ar);
		Screen player = Clicks.click(slots, "Slot 1:");
		assertInstanceOf(PlayerScreen.class, player);
		assertEquals(1, Clicks.field(player, "slot"));

		slots = new SlotSelectScreen(ar);
		// Delete keeps the slot screen open and empties slot 1 on the spot.
		assertSame(slots, Clicks.click(slots, "Delete"));
		assertTrue(ProgressManager.slotEmpty(1));
		UIScreen diff = (UIScreen) Clicks.click(slots, "Slot 1: empty");
		Clicks.click(diff, "Easy");
		Clicks.click(diff, "OK");
		assertEquals(Difficulty.Easy, ProgressManager.getDifficulty(1));
		// The fresh Easy game starts at 0 percent, so none of the deleted progress survives.
		assertEquals(0f, ProgressManager.getProgressPercentage(1, Version.Full));
		assertInstanceOf(MainmenuScreen.class, Clicks.click(slots, "Back"));
	}

	@Test
	void bonusVersionOpensTheBonusLevelsOfAUsedSlot() {
		// Storing a difficulty alone is enough to make slot 1 count as used.
		ProgressManager.setDifficulty(Difficulty.Normal, 1);
		// In the Bonus version, a used slot skips PlayerScreen.
		assertInstanceOf(BonusLevelSelectScreen.class, Clicks.click(new SlotSelectScreen(Clicks.ar(Version.Bonus)), "Slot 1:"));
	}

	@Test
	void playerScreenLeadsToTheSlotsScreens() throws Exception {
		ProgressManager.setDifficulty(Difficulty.Normal, 3);
		// A new PlayerScreen is built for each button, since each click may change the screen's
		// state.
		Screen levels = Clicks.click(new PlayerScreen(ar, 3), "Levels");
		assertInstanceOf(LevelSelectScreen.class, levels);
		assertEquals(3, Clicks.field(levels, "slot"));
		Screen bonus = Clicks.click(new PlayerScreen(ar, 3), "Bonus levels");
		assertInstanceOf(BonusLevelSelectScreen.class, bonus);
		assertEquals(3, Clicks.field(bonus, "slot"));
		assertInstanceOf(SlotSelectScreen.class, Clicks.click(new PlayerScreen(ar, 3), "Back"));
	}
}
