package mapeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import background.BackgroundObjectManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import levels.FullLevelParser;

import map.Map;
import map.Tile;

import mapeditor.modes.BlockMode;
import mapeditor.modes.Mode;
import mapeditor.modes.TSMode;
import mapeditor.modes.WallpaperMode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import particles.ParticleManager;

import physics.Simulator;

import player.Player;
import player.SpawnpointManager;

import screens.GameScreen;

import support.Headless;

import utils.ActionResolver;
import utils.Screen;
import utils.TextureLoader;

/**
 * The map editor driven as rico.Game drives a screen, on level w7l5 (no file in assets; every
 * file written is deleted). The editor camera is centred on (17, 10), so every click point is on
 * screen.
 */
class MapeditorTest {

	private static final Vector2 CENTER = new Vector2(17, 10);
	private static final ActionResolver AR = mock(ActionResolver.class);
	private static SpriteBatch sb;

	@TempDir
	Path tmp;

	@BeforeAll
	static void start() {
		Headless.start();
		TextureLoader.loadAtlases();
		sb = new SpriteBatch();
	}

	@AfterEach
	void clean() {
		Headless.keys.clear();
		Headless.buttons.clear();
		// Saving writes into levels/ in the working directory, not into tmp, so both files the
		// tests can create are removed.
		Gdx.files.local("levels/w7l5.xml").delete();
		Gdx.files.local("levels/w7l6.xml").delete();
	}

	/** One frame as rico.Game runs it: the screen it ends on. */
	private static Screen frame(final Screen s) {
		// The order is input, then update, then draw. A switch returned by either step ends the
		// frame before the old screen draws.
		Screen next = s.input();
		if (next != s) return next;
		next = s.update(1 / 60f);
		if (next != s) return next;
		sb.begin();
		s.draw(sb, 1 / 60f);
		sb.end();
		return s;
	}

	/** Holds the keys for one frame, then lets them go for one. */
	private static Screen keys(final Screen s, final Integer... keys) {
		Headless.keys.addAll(Arrays.asList(keys));
		final Screen next = frame(s);
		Headless.keys.clear();
		// The release frame runs only if the held frame kept the same screen. Otherwise the new
		// screen is returned unchanged.
		return next == s ? frame(s) : next;
	}

	private static void mouse(final float x, final float y) {
		// Maps level units to pixels, assuming an 800 by 480 screen with CENTER at its middle and
		// 24 pixels per unit. Screen y grows downward, hence the minus. For example (5.3, 5) gives
		// x = 400 − 11.7 × 24 ≈ 119 and y = 240 + 5 × 24 = 360.
		Headless.x = Math.round(400 + (x - CENTER.x) * 24);
		Headless.y = Math.round(240 - (y - CENTER.y) * 24);
	}

	/** Presses the left button at each point in turn and releases it at the last one. */
	private static Screen drag(final Screen s, final float... xy) {
		Headless.buttons.add(Buttons.LEFT);
		for (int i = 0; i < xy.length; i += 2) {
			mouse(xy[i], xy[i + 1]);
			frame(s);
		}
		Headless.buttons.clear();
		// The release happens on one more frame at the last point, after the button is cleared.
		return frame(s);
	}

	private static Mapeditor editor() {
		return new Mapeditor(1, 5, 7, CENTER, AR);
	}

	private static Screen save(final Screen s) {
		return keys(s, Keys.CONTROL_LEFT, Keys.S);
	}

	private static String saved(final String file) throws Exception {
		return new String(Files.readAllBytes(new File("levels/" + file).toPath()), "UTF-8");
	}

	/** The parts the game reads a level into. */
	private final Simulator s = new Simulator();
	private final EntityManager em = new EntityManager();
	private final BackgroundObjectManager bom = new BackgroundObjectManager();
	private final Camera camera = new Camera();

	private Map read(final String file) {
		final FullLevelParser lp = new FullLevelParser(em, bom, new ParticleManager(s, false), new SpawnpointManager(), camera, new HashSet<Long>(), 1, null, null, s);
		lp.read(file);
		bom.update(0);
		return lp.getMap(s);
	}

	/**
	 * Each row: the mode key (⇧ = with shift), the element it writes, the clicks; "space" places a
	 * jelly. The connection joins the trigger to the toggle block, the hibernation group holds the
	 * jelly, and the point of interest sits on the camera centre so it does not pull the camera.
	 */
	private static final String[] MODES = {
			// one click
			"S spawnpoint 2,2", "C coin 3,2", "O goal 4,2", "M mine 5,2", "U turret 6,2", "K spike 7,2", "R drone 8,2", "⇧U guard 9,2", "⇧A sandWorm 10,2", "⇧M movableBlock 11,2", "E destructibleBlock 12,2", "J jetpack 13,2", "⇧J jetpackRemover 14,2", "I sign 15,2", "V mover 16,2", "⇧V vanishingPlatform 17,2", "⇧F flower 18,2", "⇧G toggleBlock 30,15",
			// two or more clicks
			"⇧T trigger 27,15 28,16", "⇧O connection 27.5,15.5 30,15", "L floatingPlatform 2,6 5,6", "A acid 2,8 4,9", "⇧L lava 6,8 8,9", "⇧W water 10,8 12,9", "Q quicksand 14,8 16,9", "⇧Y conveyorBelt 18,8 21,8", "⇧B bat 2,12 3,11 4,12", "Y jelly 24,12 26,12 space", "H hibernationGroup 23,11 25,13",
			// background objects and the camera's points of interest
			"G sbgo 6,14", "⇧C cloudStrip 8,14", "⇧S skyline 10,14", "⇧P poi 17,10" };

	@Test
	void eachModeKeyPlacesItsEntityWhichSavingWritesAndTheGameReadsBack() throws Exception {
		Screen ed = editor();
		final List<String> expected = new ArrayList<String>();
		for (final String row : MODES) {
			final String[] t = row.split(" ");
			final boolean shift = t[0].startsWith("⇧");
			// Keys.valueOf turns the key's name ("S", "U", "NUM_2") into its code.
			final int key = Keys.valueOf(t[0].substring(shift ? 1 : 0));
			ed = shift ? keys(ed, Keys.SHIFT_LEFT, key) : keys(ed, key);
			for (int i = 2; i < t.length; i++) {
				if (t[i].equals("space")) {
					ed = keys(ed, Keys.SPACE);
				} else {
					final String[] xy = t[i].split(",");
					ed = drag(ed, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				}
			}
			// A row that left the editor fails with its own text as the message.
			assertInstanceOf(Mapeditor.class, ed, row);
			expected.add(t[1]);
		}
		save(ed);

		// Every mode wrote its own element, once.
		final String file = saved("w7l5.xml");
		// Matches only start tags that have attributes, so closing tags and bare containers are
		// not counted.
		final Matcher m = Pattern.compile("<(\\w+) ").matcher(file);
		final List<String> written = new ArrayList<String>();
		while (m.find()) written.add(m.group(1));
		assertEquals(new TreeSet<String>(expected), new TreeSet<String>(written));
		// Equal sets and equal sizes together mean each expected element appears exactly once.
		assertEquals(expected.size(), written.size());

		// What the game reads back writes the same file again, line for line.
		new LevelWriter("w7l5.xml", read("w7l5.xml"), em, camera, bom).write(false, tmp + "/", true);
		// The writer uses em, camera and bom as read() filled them. Lines are trimmed and sorted,
		// so indentation and order may differ.
		assertEquals(sortedLines(file), sortedLines(new String(Files.readAllBytes(tmp.resolve("levels/w7l5.xml")), "UTF-8")));
	}

	private static List<String> sortedLines(final String text) {
		return Arrays.stream(text.split("\n")).map(String::trim).sorted().collect(Collectors.toList());
	}

	@Test
	void dDeletesTheEntityAndShiftDTheBackgroundObjectAtTheCursor() throws Exception {
		Screen ed = drag(keys(editor(), Keys.C), 5, 5);
		ed = drag(keys(ed, Keys.M), 9, 5);
		ed = drag(keys(ed, Keys.G), 12, 5);
		ed = drag(ed, 14, 5);
		// The cursor is slightly off both targets: 0.3 right of the coin and 0.4 above the first
		// sbgo. Deletion still has to hit them.
		mouse(5.3f, 5);
		ed = keys(ed, Keys.D);
		mouse(12, 5.4f);
		save(keys(ed, Keys.SHIFT_LEFT, Keys.D));

		final String file = saved("w7l5.xml");
		assertFalse(file.contains("<coin "), file);
		assertTrue(file.contains("<mine "), file);
		// Only the sbgo at (12, 5) may go. The one at (14, 5) must stay.
		assertFalse(file.contains("position=\"12.0,5.0\""), file);
		assertTrue(file.contains("<sbgo id=\"0\" position=\"14.0,5.0\""), file);
	}

	@Test
	void tileTilesetAndWallpaperEditsSurviveTheRoundTrip() {
		// B: a drag paints both tiles with the value the first one was toggled to.
		Screen ed = drag(keys(editor(), Keys.B), 3.5f, 4.5f, 4.5f, 4.5f);
		// T: 3 picks tileset 3, shift+2 colorset 2; only solid tiles take them.
		ed = keys(keys(keys(ed, Keys.T), Keys.NUM_3), Keys.SHIFT_LEFT, Keys.NUM_2);
		ed = drag(drag(ed, 3.5f, 4.5f), 7.5f, 4.5f);
		// P: 2 picks wallpaper 2.
		ed = drag(keys(keys(ed, Keys.P), Keys.NUM_2), 6.5f, 4.5f);
		save(ed);

		final Map map = read("w7l5.xml");
		// w7l5 has no file, so the saved level has the size of the empty map the editor starts
		// with.
		assertEquals(100, map.getWidth());
		assertEquals(100, map.getHeight());
		assertEquals(1, map.getSolid_(3, 4));
		assertEquals(1, map.getSolid_(4, 4));
		assertEquals(0, map.getSolid_(5, 4));
		assertEquals(3, map.getTileset_(3, 4));
		assertEquals(2, map.getColorset_(3, 4));
		assertEquals(1, map.getTileset_(4, 4));
		assertEquals(1, map.getTileset_(7, 4));
		assertEquals(2, map.getWallpaperTS_(6, 4));
		assertEquals(0, map.getWallpaperTS_(5, 4));
	}

	@Test
	void periodAndCommaStepToLevelsWithNoFileAsEmptyMaps() throws Exception {
		Screen ed = drag(keys(editor(), Keys.C), 5, 5);
		final Screen next = keys(ed, Keys.PERIOD);
		assertInstanceOf(Mapeditor.class, next);
		save(next);
		final Map map = read("w7l6.xml");
		assertEquals(100, map.getWidth());
		assertEquals(100, map.getHeight());
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				assertEquals(0, map.getSolid_(x, y));
			}
		}
		assertFalse(saved("w7l6.xml").contains("<coin "));

		final Screen back = keys(next, Keys.COMMA);
		assertInstanceOf(Mapeditor.class, back);
		save(back);
		assertTrue(new File("levels/w7l5.xml").exists());
	}

	@Test
	void spawnModeSavesAndStartsTheGameWithTheHeroAtTheClick() throws Exception {
		Screen ed = drag(keys(editor(), Keys.S), 5, 5);
		// W in spawn mode saves first, then hands over a GameScreen with the hero at the click.
		final Screen game = drag(keys(ed, Keys.W), 12.5f, 8);
		assertInstanceOf(GameScreen.class, game);
		assertTrue(saved("w7l5.xml").contains("<spawnpoint "));

		// The first game frame must not leave the game screen.
		assertEquals(game, frame(game));
		final Field player = GameScreen.class.getDeclaredField("player");
		player.setAccessible(true);
		assertEquals(new Vector2(12.5f, 8), ((Player) player.get(game)).getHeroPosition());
		game.cleanup();
	}

	/** The mode sees the keys held for one frame, then let go; the camera is on CENTER. */
	private static void keys(final Mode m, final Integer... keys) {
		final Camera c = new Camera();
		c.resize(800, 480);
		c.setCenter(CENTER, true);
		Headless.keys.addAll(Arrays.asList(keys));
		m.handleKeys(c);
		Headless.keys.clear();
		// A second pass with no keys held, so the mode sees the release, as on the next frame.
		m.handleKeys(c);
	}

	@Test
	void fFillsALargeRegionInWallpaperBlockAndTilesetMode() {
		// 400 × 400 = 160,000 tiles, all alike, so each fill must reach every corner.
		final Tile[][] tiles = new Tile[400][400];
		for (int i = 0; i < 400; i++) {
			for (int j = 0; j < 400; j++) {
				tiles[i][j] = new Tile(0, 1, 1, 0);
			}
		}
		final Map map = new Map(tiles, s);
		// The cursor at tile (5, 5) is where each fill starts.
		mouse(5.5f, 5.5f);
		keys(new WallpaperMode("Wallpaper", Keys.P, em, s, map), Keys.NUM_2, Keys.F);
		// Block fill runs before tileset fill because only solid tiles take a tileset.
		keys(new BlockMode("Block", Keys.B, em, s, map), Keys.F);
		keys(new TSMode("Tileset", Keys.T, em, s, map), Keys.NUM_3, Keys.F);
		for (final int[] xy : new int[][] { { 0, 0 }, { 399, 0 }, { 0, 399 }, { 399, 399 }, { 5, 5 } }) {
			assertEquals(2, map.getWallpaperTS_(xy[0], xy[1]));
			assertEquals(1, map.getSolid_(xy[0], xy[1]));
			assertEquals(3, map.getTileset_(xy[0], xy[1]));
		}
	}

	@Test
	void tilesetModeFreesTheLastFramesColorsetSwatch() {
		final TSMode ts = new TSMode("Tileset", Keys.T, em, s, null);
		final GL20 gl = Gdx.gl;
		// Textures get a real handle, so that disposing one reaches the GL.
		when(gl.glGenTexture()).thenReturn(1);
		try {
			clearInvocations(gl);
			for (int i = 0; i < 5; i++) {
				sb.begin();
				ts.draw(sb, camera);
				sb.end();
			}
			verify(gl, times(5)).glGenTexture();
			// Each of the five frames makes one swatch and frees the previous frame's, so the last
			// one is still held: 4 deletions.
			verify(gl, times(4)).glDeleteTexture(1);
		} finally {
			// The mock is shared by all tests, so the default of 0 is restored.
			when(gl.glGenTexture()).thenReturn(0);
		}
	}
}
