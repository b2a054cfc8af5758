/*
 * Tests the static ProgressManager API through real files on the headless file system. Each test
 * writes with setDifficulty, saveLevel, setToProgress or updateFileStructure, then forces a fresh
 * read before asserting with isBeat, getCollectedCoins, getHeroUpgrades and getProgressPercentage.
 * The tests use slots 5, 6 and 7; only the migration test touches slots 1 to 4, which it clears
 * first. Because the manager's state is static, any test that reads back must first move the cache
 * to another slot.
 */
package progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;

import entities.hero.HeroUpgrades;

import java.util.Set;

import levels.Difficulty;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Headless;

import utils.ActionResolver.Version;

/**
 * Save slots: levels, coins and upgrades saved and read back, what counts per version, deleting a
 * slot and moving the old single-file saves into one slot per difficulty. Each test has its own
 * slot.
 */
class ProgressManagerTest {

	@BeforeAll
	static void start() {
		// Gdx.files, which the migration test uses to write the old save files, exists only after
		// this.
		Headless.start();
	}

	private static HeroUpgrades none() {
		// All eight upgrade flags are false, so a test sets just the one it checks.
		return new HeroUpgrades(false, false, false, false, false, false, false, false);
	}

	/** ProgressManager caches one slot; reading another makes the next reads come from the files. */
	private static void readOtherSlot() {
		// No test saves to slot 9, so this call only moves the cache off the slot under test, and
		// its result is ignored.
		ProgressManager.isBeat(9, 1, 1, Version.Full);
	}

	@Test
	void beatenLevelWithCoinsAndUpgradesIsReadBack() {
		// The slot's difficulty is set before any level is saved to it.
		ProgressManager.setDifficulty(Difficulty.Hard, 5);
		HeroUpgrades hu = none();
		hu.highJump = true;
		// World 2, level 3, not perfect, with one coin; this run has highJump.
		ProgressManager.saveLevel(5, new LevelProgress(2, 3, Difficulty.Hard, false, Set.of(1203L)), hu);
		hu = none();
		hu.pistol = true;
		// replaying without coins keeps the coin and adds the upgrade
		ProgressManager.saveLevel(5, new LevelProgress(2, 3, Difficulty.Hard, true, Set.of()), hu);
		// Without this, the reads below could come from the cache rather than from what saveLevel
		// merged into the files.
		readOtherSlot();

		assertEquals(Set.of(1203L), ProgressManager.getCollectedCoins(5, 2, 3));
		// The second save had only pistol, so highJump being read back shows upgrades are merged
		// rather than replaced.
		HeroUpgrades read = ProgressManager.getHeroUpgrades(5);
		assertTrue(read.highJump && read.pistol && !read.whip);
		assertTrue(ProgressManager.isBeat(5, 2, 3, Version.Full));
		// w2l4 was never saved, so it must not count as beaten.
		assertFalse(ProgressManager.isBeat(5, 2, 4, Version.Full));
		// beating is worth one half, the level's coins the other
		assertEquals(0.5f + 0.5f / ProgressManager.getNumAvailableCoins(2, 3), ProgressManager.getProgressPercentage(5, 2, 3, Version.Full), 1e-6);
	}

	@Test
	void setToProgressBeatsAllLevelsUpToTheGivenOneWithTheirUpgrades() {
		// Slot 6, up to world 3, level 2, on Insane.
		ProgressManager.setToProgress(6, 3, 2, Difficulty.Insane);
		readOtherSlot();

		assertEquals(Difficulty.Insane, ProgressManager.getDifficulty(6));
		// w2l8 is the last level of the world before the target, and w3l3 is the first level past
		// it.
		assertTrue(ProgressManager.isBeat(6, 2, 8, Version.Full));
		assertTrue(ProgressManager.isBeat(6, 3, 2, Version.Full));
		assertFalse(ProgressManager.isBeat(6, 3, 3, Version.Full));
		// setToProgress marks levels beaten but collects no coins.
		assertEquals(Set.of(), ProgressManager.getCollectedCoins(6, 3, 2));
		HeroUpgrades hu = ProgressManager.getHeroUpgrades(6);
		assertTrue(hu.highJump && hu.whip && hu.doubleJump && !hu.pistol);

		// Demo never counts world 2 on or w1l8, Half never world 3 on or w2l8
		assertTrue(ProgressManager.isBeat(6, 1, 7, Version.Demo));
		assertFalse(ProgressManager.isBeat(6, 1, 8, Version.Demo));
		assertFalse(ProgressManager.isBeat(6, 2, 1, Version.Demo));
		assertTrue(ProgressManager.isBeat(6, 2, 7, Version.Half));
		assertFalse(ProgressManager.isBeat(6, 2, 8, Version.Half));
		assertFalse(ProgressManager.isBeat(6, 3, 1, Version.Half));
		// the slot's percentage averages its worlds, each the average of its levels' values
		float full = 0, half = 0, demo = 0;
		// This covers 4 worlds of 8 levels. Half sums world 1 and w2l1 to w2l7, and Demo sums w1l1
		// to w1l7. Every total is still divided by 32, so levels outside a version count as zero
		// instead of shrinking the average; for example, the Demo total of 7 levels is divided by
		// 32, not by 7.
		for (int w = 1; w <= 4; w++) {
			for (int l = 1; l <= 8; l++) {
				float p = ProgressManager.getProgressPercentage(6, w, l, Version.Full);
				full += p;
				half += w < 3 && !(w == 2 && l == 8) ? p : 0;
				demo += w == 1 && l < 8 ? p : 0;
			}
		}
		// This guards against all three equalities passing trivially because every value is zero.
		assertTrue(full > 0 && demo > 0);
		assertEquals(full / 32, ProgressManager.getProgressPercentage(6, Version.Full), 1e-6);
		assertEquals(half / 32, ProgressManager.getProgressPercentage(6, Version.Half), 1e-6);
		assertEquals(demo / 32, ProgressManager.getProgressPercentage(6, Version.Demo), 1e-6);
	}

	@Test
	void deletedSlotIsEmptyAndANewGameThereStartsAfresh() {
		// No other test writes to slot 7, so it starts empty.
		assertTrue(ProgressManager.slotEmpty(7));
		ProgressManager.setDifficulty(Difficulty.Easy, 7);
		ProgressManager.saveLevel(7, new LevelProgress(1, 1, Difficulty.Easy, false, Set.of(1101L)), none());
		assertFalse(ProgressManager.slotEmpty(7));
		assertTrue(ProgressManager.isBeat(7, 1, 1, Version.Full));

		// Deleting must remove the files as well as the cached data.
		ProgressManager.deleteSlot(7);
		assertTrue(ProgressManager.slotEmpty(7));
		// as DifficultySelectScreen does for the now empty slot
		ProgressManager.setDifficulty(Difficulty.Easy, 7);
		// After the delete, w1l1 is no longer beaten, even though the difficulty was set again.
		assertFalse(ProgressManager.isBeat(7, 1, 1, Version.Full));
		ProgressManager.setDifficulty(Difficulty.Hard, 7);
		assertEquals(Difficulty.Hard, ProgressManager.getDifficulty(7));
	}

	@Test
	void updateFileStructureMovesEachDifficultyToItsOwnSlot() {
		// The slots are cleared so the migrated data lands in empty slots and the slotEmpty check
		// on slots 3 and 4 holds.
		for (int slot = 1; slot <= 4; slot++) {
			ProgressManager.deleteSlot(slot);
		}
		// This is the old layout: one level file in s1 for all difficulties and one upgrades file
		// per difficulty. The Normal row holds a long coin id and a second coin.
		Gdx.files.external(".rico/s1/levelProgress.xml").writeString("<lp>"
				+ "<levelProgress world=\"1\" level=\"1\" difficulty=\"Normal\" perfect=\"false\" collectedCoins=\"4400376946866424833,1101\"/>"
				+ "<levelProgress world=\"1\" level=\"2\" difficulty=\"Easy\" perfect=\"true\" collectedCoins=\"\"/></lp>", false);
		Gdx.files.external(".rico/s1/heroUpgradesNormal.xml").writeString("<hu><heroUpgrades whip=\"true\"/></hu>", false);
		Gdx.files.external(".rico/s1/heroUpgradesEasy.xml").writeString("<hu><heroUpgrades doubleJump=\"true\"/></hu>", false);

		// Normal moves to slot 1 and Easy to slot 2, each with its own upgrades. Slots 3 and 4
		// stay empty because no other difficulty appears in the file.
		ProgressManager.updateFileStructure();

		assertFalse(Gdx.files.external(".rico/s1/levelProgress.xml").exists());
		assertEquals(Difficulty.Normal, ProgressManager.getDifficulty(1));
		assertEquals(Set.of(4400376946866424833L, 1101L), ProgressManager.getCollectedCoins(1, 1, 1));
		// The Easy level must not be merged into the Normal slot.
		assertFalse(ProgressManager.isBeat(1, 1, 2, Version.Full));
		assertTrue(ProgressManager.getHeroUpgrades(1).whip && !ProgressManager.getHeroUpgrades(1).doubleJump);
		assertEquals(Difficulty.Easy, ProgressManager.getDifficulty(2));
		assertTrue(ProgressManager.isBeat(2, 1, 2, Version.Full));
		assertTrue(ProgressManager.getHeroUpgrades(2).doubleJump && !ProgressManager.getHeroUpgrades(2).whip);
		assertTrue(ProgressManager.slotEmpty(3) && ProgressManager.slotEmpty(4));
	}
}
