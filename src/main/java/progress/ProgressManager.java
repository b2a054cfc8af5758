/*
 * Stores and queries per-slot game progress as XML files under the external prefix, in directories
 * s1, s2 and so on, each with level results (lp.xml), hero upgrades (heroUpgrades.xml) and slot
 * settings holding the difficulty (s.xml). Callers use the static methods, while private reader
 * and writer classes do the file work. One slot's progress and one slot's difficulty are cached in
 * static fields, so saveLevel edits the cached map in place before rewriting it, and deleteSlot or
 * setDifficulty clear caches. Percentages and current-level queries combine saved results with
 * coin counts parsed from level files and cached per level.
 */
package progress;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import entities.hero.HeroUpgrades;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import levels.AvailableCoinParser;
import levels.Difficulty;
import levels.LevelList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import utils.ActionResolver.Version;
import utils.FileUtils;
import utils.XMLReader;
import utils.XMLUtils;
import utils.XMLWriter;

public class ProgressManager {

	/**
	 * Difficulty of the slot in cachedDifficultyForSlot; null forces the next getDifficulty to
	 * reread the settings file.
	 */
	private static Difficulty cachedDifficulty = null;

	private static int cachedDifficultyForSlot = -1;

	/**
	 * Available coin count per level, keyed like w1l3 by getACCKey; filled on first request and
	 * never cleared, since the counts come from level files, not from a slot.
	 */
	private static final Map<String, Integer> ACC = new HashMap<String, Integer>();

	/**
	 * Parsed lp.xml of cachedProgressSlot; getProgress returns this same object and saveLevel
	 * mutates it.
	 */
	private static Progress cachedProgress = null;

	private static int cachedProgressSlot = 0;

	/**
	 * Moves progress from the old single file in slot 1 into one slot per difficulty.
	 */
	public static void updateFileStructure() {

		if (Gdx.files.external(FileUtils.getExternalPrefix() + "/s1/levelProgress.xml").exists()) {

			ProgressReader pr = new ProgressReader();

			pr.read("s1/levelProgress.xml");

			Progress oldProgress = pr.getProgress();

			if (!oldProgress.levels.isEmpty()) {

				Map<String, LevelProgress> oldLPEasy = new HashMap<String, LevelProgress>();
				Map<String, LevelProgress> oldLPNormal = new HashMap<String, LevelProgress>();
				Map<String, LevelProgress> oldLPHard = new HashMap<String, LevelProgress>();
				Map<String, LevelProgress> oldLPInsane = new HashMap<String, LevelProgress>();

				// Splits the old results by the difficulty stored in each entry; each group
				// becomes its own slot.
				for (Map.Entry<String, LevelProgress> entry : oldProgress.levels.entrySet()) {

					Difficulty d = entry.getValue().difficulty;
					switch (d) {
					case Easy:
						oldLPEasy.put(entry.getKey(), entry.getValue());
						break;
					case Hard:
						oldLPHard.put(entry.getKey(), entry.getValue());
						break;
					case Insane:
						oldLPInsane.put(entry.getKey(), entry.getValue());
						break;
					case Normal:
						oldLPNormal.put(entry.getKey(), entry.getValue());
						break;
					}
				}

				// Normal goes to slot 1, Easy to 2, Hard to 3, Insane to 4; updateSlot leaves an
				// empty group or a slot that already has settings untouched.
				updateSlot(oldLPNormal, Difficulty.Normal, 1);
				updateSlot(oldLPEasy, Difficulty.Easy, 2);
				updateSlot(oldLPHard, Difficulty.Hard, 3);
				updateSlot(oldLPInsane, Difficulty.Insane, 4);
			}

			// The old file is removed even when it held no results, so later calls find nothing to
			// migrate.
			FileHandle oldLP =
					Gdx.files.external(FileUtils.getExternalPrefix() + "/s1/levelProgress.xml");
			if (oldLP.exists()) {
				oldLP.delete();
			}
		}
	}

	private static void updateSlot(Map<String, LevelProgress> oldLP, Difficulty d, int toSlot) {

		if (!oldLP.isEmpty()) {
			Progress oldProgress = new Progress(oldLP);

			// Writes lp.xml first, then moves the matching old upgrades file, and writes s.xml
			// last; slotEmpty checks s.xml, so the target slot reports as used only once its
			// settings exist.
			if (slotEmpty(toSlot)) {

				ProgressWriter pw = new ProgressWriter(toSlot, oldProgress);
				pw.write(true, FileUtils.getExternalPrefix(), false);

				FileHandle oldUpgrades =
						Gdx.files.external(FileUtils.getExternalPrefix()
								+ "/s1/heroUpgrades" + d.toString() + ".xml");
				FileHandle newUpgrades =
						Gdx.files.external(FileUtils.getExternalPrefix() + "/s" + toSlot
								+ "/heroUpgrades.xml");
				if (oldUpgrades.exists()) {
					oldUpgrades.moveTo(newUpgrades);
				}

				SlotSettingsWriter ssw = new SlotSettingsWriter(getSSFilename(toSlot), d);
				ssw.write(true, FileUtils.getExternalPrefix(), false);
			}
		}
	}

	public static void setToProgress(int slot, int world, int level, Difficulty d) {

		ProgressManager.setDifficulty(d, slot);

		// Every world before the target gets levels 1 to 8 and the target world gets 1 to level;
		// for example world 3, level 2 saves 8 + 8 + 2 = 18 levels.
		for (int i = 1; i <= world; i++) {

			int l;

			if (i == world) {
				l = level;
			}
			else {
				l = 8;
			}

			for (int j = 1; j <= l; j++) {

				LevelProgress lp = new LevelProgress(i, j, d, false, new HashSet<Long>());

				// Upgrade flags follow the target world: world 3 gives high jump, whip and double
				// jump, while pistol needs world 4 or later.
				HeroUpgrades hu = new HeroUpgrades(false, false, false, false, false, false, false, false);

				if (l > 4 || world > 1) {
					hu.highJump = true;
				}
				if (world > 1) {
					hu.whip = true;
				}
				if (world > 2) {
					hu.doubleJump = true;
				}
				if (world > 3) {
					hu.pistol = true;
				}

				// Each call rereads the stored upgrades and rewrites both lp.xml and
				// heroUpgrades.xml.
				ProgressManager.saveLevel(slot, lp, hu);
			}
		}

	}

	public static void deleteSlot(int slot) {

		FileHandle dir =
				Gdx.files.external(FileUtils.getExternalPrefix() + "/s" + slot);

		FileHandle[] fhs = dir.list();

		for (int i = 0; i < fhs.length; i++) {
			fhs[i].delete();
		}

		dir.delete();
		// Both caches are cleared so a later read reloads from disk; cachedDifficultyForSlot may
		// keep its old number, but the null difficulty still forces a reread.
		cachedDifficulty = null;
		cachedProgress = null;
	}

	private static String getSSFilename(int slot) {

		return "s" + slot + "/s.xml";
	}

	/**
	 * Clears only the difficulty cache; results are keyed with their difficulty, so entries saved
	 * under the old difficulty stay in the map but no longer match lookups.
	 */
	public static void setDifficulty(Difficulty d, int slot) {

		SlotSettingsWriter ssw = new SlotSettingsWriter(getSSFilename(slot), d);
		ssw.write(true, FileUtils.getExternalPrefix(), false);
		cachedDifficulty = null;
	}

	public static Difficulty getDifficulty(int slot) {

		// Only one slot's difficulty is cached at a time. Reading another slot replaces the cache,
		// and setDifficulty or deleteSlot clears it.
		if (cachedDifficulty == null || cachedDifficultyForSlot != slot) {

			SlotSettingsReader ssr = new SlotSettingsReader();
			ssr.read(getSSFilename(slot));

			cachedDifficulty = ssr.getDifficulty();
			cachedDifficultyForSlot = slot;
		}

		return cachedDifficulty;
	}

	/**
	 * A slot counts as used only when its directory and its s.xml both exist; lp.xml is not
	 * checked.
	 */
	public static boolean slotEmpty(int slot) {

		FileHandle dir =
				Gdx.files.external(FileUtils.getExternalPrefix() + "/s" + slot);

		if (!dir.exists()) {
			return true;
		}

		FileHandle file =
				Gdx.files.external(FileUtils.getExternalPrefix() + getSSFilename(slot));

		if (!file.exists()) {
			return true;
		}

		return false;
	}

	private static final String getHUFilename(int slot) {

		return "s" + slot + "/heroUpgrades.xml";
	}

	public static HeroUpgrades getHeroUpgrades(int slot) {

		UpgradesReader ur = new UpgradesReader();

		ur.read(getHUFilename(slot));

		HeroUpgrades hu = ur.getUpgrades();

		// A missing or unreadable file leaves the reader's value null, giving upgrades with all
		// eight constructor flags false.
		if (hu == null) {
			hu = new HeroUpgrades(false, false, false, false, false, false, false, false);
		}

		return hu;
	}

	public static void saveLevel(int slot, LevelProgress lp, HeroUpgrades hu) {

		// getProgress returns the cached map itself, so the edits below also update what isBeat
		// and the coin queries see.
		Progress progress = getProgress(slot);

		HeroUpgrades currentUpgrades = getHeroUpgrades(slot);

		String key = createStringKey(lp);

		// A new level result is stored as given; an existing one keeps the union of coin ids and
		// stays perfect once either run was perfect.
		if (!progress.levels.containsKey(key)) {
			progress.levels.put(key, lp);
		}
		else {
			LevelProgress cur = progress.levels.get(key);

			cur.collectedCoins.addAll(lp.collectedCoins);

			cur.perfect = cur.perfect || lp.perfect;
		}

		ProgressWriter pw = new ProgressWriter(slot, progress);
		pw.write(true, FileUtils.getExternalPrefix(), false);

		// The passed upgrades are combined with the stored ones through merge before being
		// written.
		hu.merge(currentUpgrades);

		// Results for world 99 are saved to lp.xml but do not write upgrades.
		if (lp.world != 99) {

			UpgradesWriter uw = new UpgradesWriter(getHUFilename(slot), hu);
			uw.write(true, FileUtils.getExternalPrefix(), false);
		}

		progress = null;
	}

	/**
	 * Demo locks every world from 2 plus level 8 of world 1, and Half locks worlds from 3 plus
	 * level 8 of world 2, reporting them unbeaten whatever is saved.
	 */
	public static boolean isBeat(int slot, int world, int level, Version version) {

		if (version == Version.Demo &&
				(world >= 2 || (world == 1 && level == 8))) {
			return false;
		}
		if (version == Version.Half &&
				(world >= 3 || (world == 2 && level == 8))) {
			return false;
		}

		Progress p = getProgress(slot);

		Difficulty d = getDifficulty(slot);

		// The lookup uses the slot's current difficulty, so results saved under another difficulty
		// count as not beaten.
		return p.levels.containsKey(createStringKey(world, level, d));
	}

	/**
	 * Averages the per-world values, so each world weighs the same regardless of how many levels
	 * it has.
	 */
	public static float getProgressPercentage(int slot, Version version) {

		int l = LevelList.getNumWorlds();

		float p = 0f;

		for (int i = 1; i <= l; i++) {

			p += getProgressPercentage(slot, i, version);
		}

		return p / l;
	}

	public static float getProgressPercentage(int slot, int world, Version version) {

		int l = LevelList.getNumLevels(world);

		float p = 0f;

		for (int i = 1; i <= l; i++) {

			p += getProgressPercentage(slot, world, i, version);
		}

		return p / l;
	}

	public static float getProgressPercentage(int slot, int world, int level, Version version) {

		if (!isBeat(slot, world, level, version)) {
			return 0f;
		}

		// A beaten level scores 0.5 plus half its collected coin fraction: 3 of 6 coins gives 3/6
		// * 0.5 + 0.5 = 0.75; a level without coins scores 1 once beaten, which also avoids
		// dividing by zero.
		if (getNumAvailableCoins(world, level) == 0) {
			return 1f;
		}

		return (float) getNumCollectedCoins(slot, world, level) /
				getNumAvailableCoins(world, level) * 0.5f + 0.5f;
	}

	/**
	 * Returns the first world whose last level is not beaten, or the last world when all are
	 * finished; Demo always reports world 1.
	 */
	public static int getCurrentWorld(int slot, Version version) {

		if (version == Version.Demo) {
			return 1;
		}

		for (int i = 1; i <= LevelList.getNumWorlds(); i++) {
			if (!isBeat(slot, i, LevelList.getNumLevels(i), version)) {
				return i;
			}
		}

		return LevelList.getNumWorlds();
	}

	/**
	 * Demo forces world 1 whatever is asked; the first unbeaten level is returned, or the last
	 * level when all are beaten.
	 */
	public static int getCurrentLevel(int slot, int world, Version version) {

		if (version == Version.Demo) {
			world = 1;
		}

		for (int i = 1; i <= LevelList.getNumLevels(world); i++) {
			if (!isBeat(slot, world, i, version)) {
				return i;
			}
		}

		return LevelList.getNumLevels(world);
	}

	public static int getNumCollectedCoins(int slot, int world, int level) {

		Set<Long> c = getCollectedCoins(slot, world, level);

		return c.size();
	}

	public static int getNumCollectedCoins(int slot, int world) {

		int sum = 0;
		for (int i = 1; i <= LevelList.getNumLevels(world); i++) {
			sum += getNumCollectedCoins(slot, world, i);
		}

		return sum;
	}

	private static String getACCKey(int world, int level) {

		return "w" + world + "l" + level;
	}

	public static int getNumAvailableCoins(int world, int level) {

		String key = getACCKey(world, level);

		// The level file is parsed only on the first request for this world and level.
		if (!ACC.containsKey(key)) {

			AvailableCoinParser acp = new AvailableCoinParser();

			acp.read(LevelList.getFilename(world, level));

			ACC.put(key, acp.getNumAvailableCoins());
		}

		return ACC.get(key);

	}

	public static int getNumAvailableCoins(int world) {

		int sum = 0;
		for (int i = 1; i <= LevelList.getNumLevels(world); i++) {
			sum += getNumAvailableCoins(world, i);
		}

		return sum;
	}

	public static Set<Long> getCollectedCoins(int slot, int world, int level) {

		Progress progress = getProgress(slot);

		Difficulty d = getDifficulty(slot);

		String key = createStringKey(world, level, d);

		if (!progress.levels.containsKey(key)) {
			return new HashSet<Long>();
		}

		// Returns a copy, so callers cannot change the cached set; an unknown level yields a new
		// empty set.
		return new HashSet<Long>(progress.levels.get(key).collectedCoins);
	}

	private static Progress getProgress(int slot) {

		// Rereads lp.xml only when nothing is cached or another slot is asked for; switching slots
		// discards the previous slot's cached map.
		if (cachedProgress == null || slot != cachedProgressSlot) {

			ProgressReader pr = new ProgressReader();
			pr.read("s" + slot + "/lp.xml");

			cachedProgress = pr.getProgress();
			cachedProgressSlot = slot;
		}

		return cachedProgress;
	}

	private static String createStringKey(LevelProgress lp) {

		return createStringKey(lp.world, lp.level, lp.difficulty);
	}

	/**
	 * Keys look like "1 3 " followed by the difficulty's string form; the reader and all lookups
	 * build keys here, so they always match.
	 */
	private static String createStringKey(int world, int level, Difficulty difficulty) {

		return world + " " + level + " " + difficulty;
	}

	private static class ProgressReader extends XMLReader {

		public ProgressReader() {
		}

		public void read(String file) {

			try {
				// Read errors are printed and swallowed; getProgress then returns whatever was
				// parsed so far, possibly an empty map.
				super.read(file, SourceType.External, true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void startElement(String namespaceURI, String localName, String name, Attributes atts) throws SAXException {

			if (name.equals("levelProgress")) {
				LevelProgress lp = LevelProgress.parse(atts);
				// If the file holds the same world, level and difficulty twice, the later element
				// replaces the earlier one.
				levels.put(createStringKey(lp), lp);
			}
		}

		public Progress getProgress() {
			// The returned Progress wraps this reader's own map, not a copy.
			return new Progress(levels);
		}

		private final Map<String, LevelProgress> levels = new HashMap<String, LevelProgress>();
	}

	private static class ProgressWriter extends XMLWriter {

		private final Progress progress;

		public ProgressWriter(int slot, Progress progress) {
			super("s" + slot + "/lp.xml", "lp");

			this.progress = progress;
		}

		protected void createXML(Element root, Document doc) {

			// Writes every stored result as a levelProgress child of the lp root, so each save
			// rewrites the whole file.
			for (LevelProgress p : progress.levels.values()) {
				p.serialize(doc, root);
			}
		}

	}

	private static class SlotSettingsReader extends XMLReader {

		public void read(String file) {

			try {
				super.read(file, SourceType.External, true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void startElement(String namespaceURI, String localName, String name, Attributes atts) throws SAXException {

			if (name.equals("settings")) {
				d = XMLUtils.parseEnum(Difficulty.class, atts, "difficulty", false, Difficulty.Normal);
			}
		}

		public Difficulty getDifficulty() {
			return d;
		}

		/**
		 * Stays Normal if the file has no settings element or cannot be read.
		 */
		private Difficulty d = Difficulty.Normal;
	}

	private static class SlotSettingsWriter extends XMLWriter {

		private final Difficulty difficulty;

		public SlotSettingsWriter(String file, Difficulty d) {
			super(file, "settings");

			this.difficulty = d;
		}

		protected void createXML(Element root, Document doc) {

			// The difficulty is an attribute on the settings root itself, which SlotSettingsReader
			// reads back.
			root.setAttribute("difficulty", XMLUtils.serializeEnum(difficulty));
		}

	}

	private static class UpgradesReader extends XMLReader {

		public void read(String file) {

			try {
				super.read(file, SourceType.External, true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void startElement(String namespaceURI, String localName, String name, Attributes atts) throws SAXException {

			if (name.equals("heroUpgrades")) {

				hu = HeroUpgrades.parse(atts);
			}
		}

		public HeroUpgrades getUpgrades() {
			return hu;
		}

		/**
		 * Stays null when no heroUpgrades element was read; getHeroUpgrades turns that into
		 * default upgrades.
		 */
		private HeroUpgrades hu = null;
	}

	private static class UpgradesWriter extends XMLWriter {

		private final HeroUpgrades hu;

		public UpgradesWriter(String file, HeroUpgrades hu) {
			super(file, "hu");

			this.hu = hu;
		}

		protected void createXML(Element root, Document doc) {

			hu.serialize(doc, root);
		}

	}
}
