/*
 * Holds compile-time constants read across the game, so changing one needs a rebuild.
 */
package utils;

/**
 * Debug switches and start values. With every flag false the game runs normally.
 */
public class Debug {

	public static final boolean START_GAME = false;
	public static final int START_SLOT = 1;
	public static final int START_WORLD = 1;
	public static final int START_LEVEL = 1;

	public static final int DESKTOP_RES_X = 1024;
	/**
	 * UIScreen.scaleFontSize takes font sizes as given for this height, so at 600 pixels high they
	 * stay as written.
	 */
	public static final int DESKTOP_RES_Y = 600;

	public static final boolean SLOW_DOWN_TIME = false;
	public static final boolean LOAD_EXTERNAL_FILE = false;
	public static final boolean SKIP_TRANSITIONS = false;
	public static final boolean TAKE_SCREENSHOT = false;
	public static final boolean FORCE_UPGRADES = false;
	public static final boolean FORCE_UPGRADE_HIGHJUMP = false;
	public static final boolean SPAWN_WITH_JETPACK = false;
	public static final boolean SHOW_ENTITY_GUIDES = false;
	public static final boolean WEAKEN_BOSS = false;
	public static final boolean NO_ZOOM = false;
	public static final boolean ALL_LEVELS_AVAILABLE = false;
}
