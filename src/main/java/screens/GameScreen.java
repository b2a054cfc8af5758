package screens;

import background.BackgroundObjectManager;

import camera.Camera;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import curtains.ClosingCurtain;
import curtains.Curtain;
import curtains.FinalCurtain;
import curtains.OpeningCurtain;

import entities.EntityManager;
import entities.enemies.rico.Boss;
import entities.hero.Hero;
import entities.hero.HeroUpgrades;
import entities.hero.Spawnpoint;

import gampad.GamepadCode;

import hud.HUD;

import java.util.Set;

import levels.Difficulty;
import levels.FullLevelParser;
import levels.LevelList;

import map.Map;

import mapeditor.Mapeditor;

import music.MusicChoice;
import music.MusicManager;

import particles.ParticleManager;

import physics.Simulator;

import player.Player;
import player.SpawnpointManager;

import progress.LevelProgress;
import progress.ProgressManager;

import settings.Settings;

import utils.ActionResolver;
import utils.ActionResolver.Version;
import utils.DrawUtils;
import utils.FontLoader;
import utils.InputUtils;
import utils.Screen;

/**
 * Plays one level: builds its parts as Mapeditor does, runs them each frame, restarts at the
 * checkpoint after a death and moves on when the level is beaten, lost or left from the pause.
 */
public class GameScreen extends Screen {

	public GameScreen(final int slot, final int world, final int level, final Vector2 position, final ActionResolver ar) {
		super(ar);
		this.slot = slot;
		this.world = world;
		this.level = level;
		this.position = position;
		// Forced, so entering a level always replaces the menu track with the world's own, for
		// example world2.ogg in world 2.
		this.mc = new MusicChoice("world" + world + ".ogg", true);
		// Easy and Normal have unlimited lives (-1 for the HUD), Hard 5 and Insane 1.
		final Difficulty d = ProgressManager.getDifficulty(slot);
		lives = d == Difficulty.Hard ? 5 : (d == Difficulty.Insane ? 1 : -1);
		// Coins of this level already saved in the slot, so the parser builds the level with them
		// taken.
		collected = ProgressManager.getCollectedCoins(slot, world, level);
		// Checkpoint 0 is where the level starts.
		load(0);
		// Registered only with the gamepad setting on; cleanup removes it under the same check.
		if (Settings.getGamepad()) Controllers.addListener(adapter);
	}

	/**
	 * Builds the level with the hero at the given checkpoint; the coins in collected count as
	 * already taken.
	 */
	private void load(final int checkpoint) {
		// Every part is made anew on each load, so a restart after a death keeps only collected,
		// lives and the fields of this screen.
		simulator = new Simulator();
		em = new EntityManager();
		bom = new BackgroundObjectManager();
		pm = new ParticleManager(simulator, Settings.getParticlePhysics());
		spm = new SpawnpointManager();
		camera = new Camera();

		// hl and spr go to the parser before player is set below; they read player only when they
		// are called.
		final FullLevelParser lp = new FullLevelParser(em, bom, pm, spm, camera, collected, slot, hl, spr, simulator);
		lp.read(LevelList.getFilename(world, level));
		map = lp.getMap(simulator);

		// The region runs from the top-left corner (0, height) to the bottom-right (width, 0).
		camera.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
		camera.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Set before the Player and the curtain are made; the opening curtain shows this number.
		spm.setCurrent(checkpoint);

		// Touch buttons are 10 mm on any screen density, and the HUD uses the same size.
		final float buttonSize = ar.convertMMtoPixels(10);
		player = new Player(buttonSize, spm, world, level, slot, ProgressManager.getNumAvailableCoins(world, level), collected, hs);
		// A position from the map editor wins only until the first hero is spawned, because hs
		// then sets it to null. A reload after a death therefore centres on the player.
		camera.setCenter(position != null ? position : player.getInterestingPosition(), true);
		hud = new HUD(buttonSize, player, lives, em.getBoss());
		curtain = new OpeningCurtain(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), world, level, spm.getCurrentNumber());
	}

	private void unload() {
		player.unload();
		hud.unload();
		em.unload(simulator);
		bom.unload(simulator);
		map.unload(simulator);
		pm.unload();
		spm.unload();
		// Last, because the others destroy their bodies through it.
		simulator.unload();
	}

	@Override
	public Screen input() {
		// ESC on desktop and BACK on Android pause the level, and leave it while paused. Every key
		// is asked each frame, so a release is never seen late.
		final boolean back = InputUtils.isKeyReleased(Keys.ESCAPE) | InputUtils.isKeyReleased(Keys.BACK);
		final boolean resume = InputUtils.isKeyReleased(Keys.ENTER) | Gdx.input.justTouched();
		// Checked before the pause handling, so F2 opens the editor at the hero even while paused.
		if (InputUtils.isKeyReleased(Keys.F2) && Gdx.app.getType() == ApplicationType.Desktop) {
			return new Mapeditor(slot, level, world, player.getHeroPosition(), ar);
		}
		if (paused) {
			if (back) {
				// World 99 holds the bonus levels, so leaving one returns to their list; any other
				// level returns to the slot's hub.
				return world == 99 ? new BonusLevelSelectScreen(ar, slot) : new PlayerScreen(ar, slot);
			}
			// The gamepad pause binding toggles, so it both pauses and resumes.
			if (resume || adapter.pause) paused = false;
		} else {
			// A touch on the pause icon counts only on the frame it starts, so the tap that
			// resumed cannot pause again at once.
			if ((player.handleInput(adapter) && Gdx.input.justTouched()) || back || adapter.pause) paused = true;
		}
		// Cleared each frame, so one gamepad press pauses or resumes once and is not kept for a
		// later frame.
		adapter.pause = false;
		return this;
	}

	@Override
	public Screen update(float dTime) {
		if (paused) {
			// No simulation step while paused. getMusicChoice returns null meanwhile, so nothing
			// restarts the track.
			MusicManager.pauseMusic();
			return this;
		}
		// Caps the step so a long frame, such as the one after a reload, does not run the level far
		// ahead.
		dTime = Math.min(dTime, 0.1f);

		MusicManager.update(camera.getPosition(), camera.getSizeSI());
		simulator.update(dTime);
		em.update(dTime, camera, simulator);
		player.update(dTime);
		camera.setCenter(player.getInterestingPosition(), false);
		camera.update(dTime, true);
		bom.update(dTime);
		pm.update(dTime, camera);
		curtain.update(dTime);

		if (beaten) {
			// The level stays running behind the closing curtain and changes screen only once the
			// curtain has finished.
			if (curtain.isFinished()) return new CutsceneScreen(false, world, level, getFollowUp(), ar);
		} else if (player.beatLevel()) {
			beaten = true;
			// Coins are committed before they are read for the save below.
			player.saveCoins();
			// perfect: every coin of the level has been collected, in this run or an earlier one.
			final boolean perfect = player.getNumCollectedCoins() >= player.getNumAvailableCoins();
			ProgressManager.saveLevel(slot, new LevelProgress(world, level, ProgressManager.getDifficulty(slot), perfect, player.getPersistentlyCollectedCoins()), player.getHeroUpgrades());
			// The final curtain is shown only at the end of the whole game. The last levels of
			// Demo and Half close with the ordinary curtain.
			if (isLastLevel() && ar.getVersion() != Version.Demo && ar.getVersion() != Version.Half) {
				curtain = new FinalCurtain(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			} else {
				curtain = new ClosingCurtain(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			}
		} else if (player.isDead()) {
			// With -1 (unlimited) neither branch applies, so lives never change. On Hard the fifth
			// death, with lives at 1, ends the game.
			if (lives == 1) return new GameOverScreen(slot, level, world, ar);
			if (lives > 1) lives--;
			// The level starts again at the checkpoint reached, with the coins saved there.
			final int checkpoint = spm.getCurrentNumber();
			// The restarted level counts these coins as taken, but not those picked up after the
			// checkpoint.
			collected = player.getPersistentlyCollectedCoins();
			unload();
			load(checkpoint);
		}
		return this;
	}

	/**
	 * The last level of the version: w1l8 in the Demo, w2l8 in the Half version, else w4l8.
	 */
	private boolean isLastLevel() {
		final Version v = ar.getVersion();
		final int lastWorld = v == Version.Demo ? 1 : (v == Version.Half ? 2 : LevelList.getNumWorlds());
		return world == lastWorld && level == LevelList.getNumLevels(world);
	}

	/**
	 * What comes after the beaten level's post cutscene: the next level, the version's ending, or
	 * the bonus level list for world 99.
	 */
	private Screen getFollowUp() {
		final boolean android = Gdx.app.getType() == ApplicationType.Android;
		if (world == 99) return new BonusLevelSelectScreen(ar, slot);
		if (!isLastLevel()) {
			// For example, after w1l8, the last level of world 1, play goes on to w2l1.
			if (level < LevelList.getNumLevels(world)) return new PreGameScreen(slot, world, level + 1, ar);
			return new PreGameScreen(slot, world + 1, 1, ar);
		}
		// Full and Bonus both reach the story ending for their platform on the last line.
		if (ar.getVersion() == Version.Demo) return android ? new AndroidLiteEndingScreen(ar) : new DesktopDemoEndingScreen(ar);
		if (ar.getVersion() == Version.Half) return new DesktopBundleEndingScreen(ar);
		return android ? new AndroidStoryEndingScreen(ar) : new DesktopStoryEndingScreen(ar);
	}

	@Override
	public void draw(final SpriteBatch sb, final float dTime) {
		map.load(sb);

		// Only sets the colour for the next clear; nothing is cleared here.
		Gdx.gl.glClearColor(0.27058823529f, 0.29803921568f, 0.65098039215f, 1.0f);

		// The world is drawn in camera space from back to front, and this order gives the depth.
		sb.setProjectionMatrix(camera.getCombinedMatrix());

		bom.drawBack(sb, camera);
		map.drawBack(sb, camera);
		bom.drawFront(sb, camera);
		// Entities animate while drawing, so a paused level draws them with no time passing.
		em.draw(sb, paused ? 0 : dTime, camera);
		map.drawFront(sb, camera);
		em.drawFront(sb, camera);
		pm.draw(sb, camera);
		camera.draw(sb);

		// The HUD, the curtains and the pause text are drawn around the screen centre.
		sb.setProjectionMatrix(camera.getDefaultProjectionMatrix());
		hud.draw(sb);
		// The curtain comes after the HUD, so it covers it while opening or closing.
		curtain.draw(sb, camera);
		if (paused) DrawUtils.drawText(sb, font, "Paused - tap/ENTER to resume, ESC/BACK to leave", 0, 0, Align.center);
	}

	@Override
	public void onPause() {
		// A system pause leaves the level paused, so the player has to resume it.
		paused = true;
	}

	@Override
	public void onResume() {
		em.onResume();
		hud.reload();
	}

	@Override
	public void resize(final int w, final int h) {
		camera.resize(w, h);
	}

	@Override
	public MusicChoice getMusicChoice() {
		// No choice while paused, so the paused track is not started again.
		return paused ? null : mc;
	}

	@Override
	public void cleanup() {
		// Matches the check in the constructor.
		if (Settings.getGamepad()) Controllers.removeListener(adapter);
		unload();
	}

	/**
	 * Gamepad state from the bindings stored in Settings. Player reads left, right, jump and
	 * shoot; pause is set when the PAUSE binding is pressed and taken by GameScreen.
	 */
	public static class MyControllerAdapter extends ControllerAdapter {

		/**
		 * Player reads the movement flags through handleInput(adapter); input() reads pause and
		 * clears it.
		 */
		public boolean left, right, jump, shoot, pause;

		@Override
		public boolean buttonDown(final Controller controller, final int buttonCode) {
			return button(buttonCode, true);
		}

		@Override
		public boolean buttonUp(final Controller controller, final int buttonCode) {
			return button(buttonCode, false);
		}

		private boolean button(final int buttonCode, final boolean down) {
			if (gpLeft.equalsButton(buttonCode)) left = down;
			if (gpRight.equalsButton(buttonCode)) right = down;
			if (gpJump.equalsButton(buttonCode)) jump = down;
			if (gpShoot.equalsButton(buttonCode)) shoot = down;
			// pause is only ever set here, on the press; input() clears it every frame.
			if (gpPause.equalsButton(buttonCode) && down) pause = true;
			// Returns false so other controller listeners still get the event.
			return false;
		}

		@Override
		public boolean povMoved(final Controller controller, final int povCode, final PovDirection value) {
			left = pov(gpLeft, left, povCode, value);
			right = pov(gpRight, right, povCode, value);
			jump = pov(gpJump, jump, povCode, value);
			shoot = pov(gpShoot, shoot, povCode, value);
			// Starts from false, so a hat pause binding latches like the button does, and moving
			// the hat away does not clear it.
			if (pov(gpPause, false, povCode, value)) pause = true;
			return false;
		}

		/**
		 * A hat binding holds while its hat points its way; a move of another hat, or a button
		 * binding, keeps the old state.
		 */
		private boolean pov(final GamepadCode gc, final boolean old, final int povCode, final PovDirection value) {
			if (gc.type == GamepadCode.Type.POV && gc.code == povCode) return gc.equalsPOV(povCode, value);
			return old;
		}

		/**
		 * Bindings are read once, when the adapter is made, so changed settings apply from the
		 * next GameScreen.
		 */
		private final GamepadCode gpLeft = Settings.getGamepadLeft();
		private final GamepadCode gpRight = Settings.getGamepadRight();
		private final GamepadCode gpJump = Settings.getGamepadJump();
		private final GamepadCode gpShoot = Settings.getGamepadShoot();
		private final GamepadCode gpPause = Settings.getGamepadPause();
	}

	/**
	 * Bosses aim at the hero; the player is looked up when asked, so it may be created after the
	 * level is read.
	 */
	private final Boss.HeroLocator hl = new Boss.HeroLocator() {
		@Override
		public Vector2 locate() {
			return player.getHeroPosition();
		}
	};

	/**
	 * The first touch of a spawnpoint makes it the checkpoint: the coins collected so far are
	 * kept and the hero's health is restored.
	 */
	private final Spawnpoint.SpawnpointReached spr = new Spawnpoint.SpawnpointReached() {
		@Override
		public void reached(final Spawnpoint sp, final Hero h) {
			if (spm.setCurrent(sp)) {
				player.saveCoins();
				h.restoreHealth();
			}
		}
	};

	/**
	 * Easy gives double health and no fall damage. A start position from the map editor replaces
	 * the spawnpoint for the first spawn only.
	 */
	private final Player.HeroSpawner hs = new Player.HeroSpawner() {
		@Override
		public Hero spawn(final Vector2 spawnPosition, final boolean facingRight, final boolean first, final boolean withJetpack, final HeroUpgrades upgrades) {
			final boolean easy = ProgressManager.getDifficulty(slot) == Difficulty.Easy;
			final Hero hero = new Hero(position != null ? position : spawnPosition, facingRight, first, withJetpack, easy ? 2 : 1, !easy, upgrades, em, pm, simulator);
			// Cleared after use, so every later spawn takes the spawnpoint's position.
			position = null;
			em.add(hero);
			return hero;
		}
	};

	private final int slot, world, level;
	private Vector2 position;
	private int lives;
	/**
	 * Coin ids that count as taken; kept across reloads after a death.
	 */
	private Set<Long> collected;
	private boolean paused = false;
	private boolean beaten = false;
	private final MusicChoice mc;
	private final MyControllerAdapter adapter = new MyControllerAdapter();
	private final BitmapFont font = FontLoader.load("04b03.ttf", 24);

	private Simulator simulator;
	private EntityManager em;
	private BackgroundObjectManager bom;
	private ParticleManager pm;
	private SpawnpointManager spm;
	private Camera camera;
	private Map map;
	private Player player;
	private HUD hud;
	private Curtain curtain;
}
