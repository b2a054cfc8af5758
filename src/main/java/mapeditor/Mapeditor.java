/*
 * Runs the level editor screen: it loads a level into its own simulator, entity, background,
 * spawnpoint and particle managers, falling back to a blank map, and then hands mouse input to
 * whichever editing Mode is active. Each frame update pans the camera and animates background
 * objects, draw renders the level layers back to front followed by the active mode's overlay in
 * screen coordinates, and input routes presses and releases to the active mode, switches levels,
 * saves, deletes, shifts the whole level and picks modes by key. Saving passes the same map and
 * managers to LevelWriter, so edits made by modes end up in the file.
 */
package mapeditor;

import background.BackgroundObjectManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.hero.Spawnpoint;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import levels.FullLevelParser;
import levels.LevelList;

import map.Map;
import map.Tile;

import mapeditor.modes.AcidMode;
import mapeditor.modes.BGMode;
import mapeditor.modes.BatMode;
import mapeditor.modes.BlockMode;
import mapeditor.modes.CloudStripMode;
import mapeditor.modes.CoinMode;
import mapeditor.modes.ConnectionMode;
import mapeditor.modes.ConveyorBeltMode;
import mapeditor.modes.DestructibleBlockMode;
import mapeditor.modes.DroneMode;
import mapeditor.modes.FPMode;
import mapeditor.modes.FlowerMode;
import mapeditor.modes.GoalMode;
import mapeditor.modes.GuardMode;
import mapeditor.modes.HibernationGroupMode;
import mapeditor.modes.JellyMode;
import mapeditor.modes.JetpackMode;
import mapeditor.modes.JetpackRemoverMode;
import mapeditor.modes.LavaMode;
import mapeditor.modes.MineMode;
import mapeditor.modes.Mode;
import mapeditor.modes.MovableBlockMode;
import mapeditor.modes.MoverMode;
import mapeditor.modes.POIMode;
import mapeditor.modes.QuickSandMode;
import mapeditor.modes.SandWormMode;
import mapeditor.modes.SignMode;
import mapeditor.modes.SkylineMode;
import mapeditor.modes.SpawnMode;
import mapeditor.modes.SpawnPointMode;
import mapeditor.modes.SpikeMode;
import mapeditor.modes.TSMode;
import mapeditor.modes.ToggleBlockMode;
import mapeditor.modes.TriggerMode;
import mapeditor.modes.TurretMode;
import mapeditor.modes.VanishingPlatformMode;
import mapeditor.modes.WallpaperMode;
import mapeditor.modes.WaterMode;

import music.MusicChoice;

import particles.ParticleManager;

import physics.Simulator;

import player.SpawnpointManager;

import utils.ActionResolver;
import utils.Debug;
import utils.DrawUtils;
import utils.InputUtils;
import utils.Screen;

public class Mapeditor extends Screen {

    public Mapeditor(final int slot, final int level, final int world, final Vector2 position, final ActionResolver ar) {
        super(ar);
        this.level = level;
        this.world = world;
        this.slot = slot;
        // The managers are field initializers, so they already exist here, and the parser fills
        // them with the level's entities, background objects and spawnpoints.
        final FullLevelParser lp = new FullLevelParser(em, bom, pm, spm, camera, new HashSet<>(), 1, null, null, simulator);
        try {
            lp.read(LevelList.getFilename(world, level));
            map = lp.getMap(simulator);
        } catch (final RuntimeException e) {
            // no readable level file: start from an empty 100x100 map
            final Tile[][] tiles = new Tile[100][100];
            // Every blank tile is non-solid with tileset 1 and colorset 1, matching what MapParser
            // gives a '0' tile.
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    tiles[i][j] = new Tile(0, 1, 1, 0);
                }
            }
            map = new Map(tiles, simulator);
        }

        // Limits the camera to the map's extent, from (0, height) to (width, 0).
        camera.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
        camera.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Without a given position the view starts on the first spawnpoint the parser loaded, or
        // on the origin when the level has none.
        if (position == null) {
            final Spawnpoint sp = spm.getFirst();
            if (sp != null) {
                camera.setCenter(sp.getPosition(), true);
            } else {
                camera.setCenter(new Vector2(), true);
            }
        } else {
            camera.setCenter(position, true);
        }


        // Several modes share a key, such as W, L, C and S. The selection loop in input keeps the
        // last matching mode in this list whose shift rule is met, so the order here decides which
        // one wins. The first entry is the mode active on entry.
        modes.add(new SpawnMode("Spawn", Keys.W, false, slot, world, level, ar, em, map, bom, simulator));
        modes.add(new BlockMode("Block", Keys.B, em, simulator, map));
        modes.add(new FPMode("Floating Platform", Keys.L, em, simulator));
        modes.add(new BGMode("BG", Keys.G, em, simulator, bom, map));
        modes.add(new SpawnPointMode("SP", Keys.S, em, simulator));
        modes.add(new CoinMode("Coin", Keys.C, em, simulator));
        modes.add(new GoalMode("Goal", Keys.O, em, simulator));
        modes.add(new MineMode("Mine", Keys.M, em, simulator));
        modes.add(new AcidMode("Acid", Keys.A, em, simulator));
        modes.add(new LavaMode("Lava", Keys.L, true, em, simulator));
        modes.add(new WaterMode("Water", Keys.W, true, em, simulator));
        modes.add(new QuickSandMode("QuickSand", Keys.Q, false, em, simulator));
        modes.add(new MoverMode("Mover", Keys.V, em, simulator));
        modes.add(new TurretMode("Turret", Keys.U, em, simulator));
        modes.add(new TSMode("Tileset", Keys.T, em, simulator, map));
        modes.add(new WallpaperMode("Wallpaper", Keys.P, em, simulator, map));
        modes.add(new CloudStripMode("CloudStrip", Keys.C, true, em, simulator, bom, map));
        modes.add(new SkylineMode("Skyline", Keys.S, true, em, simulator, bom, map));
        modes.add(new SpikeMode("Spike", Keys.K, em, simulator));
        modes.add(new DroneMode("Drone", Keys.R, em, simulator));
        modes.add(new GuardMode("Guard", Keys.U, true, em, simulator));
        modes.add(new SandWormMode("SandWorm", Keys.A, true, em, simulator));
        modes.add(new BatMode("Bat", Keys.B, true, em, simulator));
        modes.add(new MovableBlockMode("MovableBlock", Keys.M, true, em, simulator));
        modes.add(new DestructibleBlockMode("DestructibleBlock", Keys.E, false, em, simulator));
        modes.add(new JetpackMode("Jetpack", Keys.J, em, simulator));
        modes.add(new JetpackRemoverMode("JetpackRemover", Keys.J, true, em, simulator));
        modes.add(new TriggerMode("Trigger", Keys.T, true, em, simulator));
        modes.add(new ConnectionMode("Connection", Keys.O, true, em, simulator));
        modes.add(new SignMode("Sign", Keys.I, em, simulator));
        modes.add(new ToggleBlockMode("ToggleBlock", Keys.G, true, em, simulator));
        modes.add(new VanishingPlatformMode("VanishingPlatform", Keys.V, true, em, simulator));
        modes.add(new POIMode("POI", Keys.P, true, em, simulator));
        modes.add(new HibernationGroupMode("HibernationGroup", Keys.H, em, simulator));
        modes.add(new JellyMode("Jelly", Keys.Y, false, em, simulator));
        modes.add(new ConveyorBeltMode("ConveyorBelt", Keys.Y, true, em, simulator));
        modes.add(new FlowerMode("Flower", Keys.F, true, em, simulator));
        activeMode = modes.get(0);
    }


    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public Screen update(final float dTime) {
        // Only the camera and background objects advance here; the simulator and entities are not
        // updated.
        camera.update(dTime, false);
        bom.update(dTime);
        return this;
    }

    @Override
    public void draw(final SpriteBatch sb, final float dTime) {

        map.load(sb);

        Gdx.gl.glClearColor(0.27058823529f, 0.29803921568f, 0.65098039215f, 1.0f);

        sb.setProjectionMatrix(camera.getCombinedMatrix());

        // Layers go back to front: background, map back, background front, entities, map front,
        // entity front parts, then spawnpoint markers and the camera's own overlay.
        bom.drawBack(sb, camera);
        map.drawBack(sb, camera);
        bom.drawFront(sb, camera);
        em.draw(sb, dTime, camera);
        map.drawFront(sb, camera);
        em.drawFront(sb, camera);


        spm.draw(sb, camera);
        camera.draw(sb);

        // The batch is already begun on entry. It is ended here so simulator.draw runs with the
        // batch closed, then begun again so the caller can end it as usual.
        sb.end();
        simulator.draw(camera);


        sb.begin();

        // A fresh camera's projection alone maps one unit to one pixel with the origin at the
        // screen centre, so mode overlays stay fixed while the level camera moves.
        final OrthographicCamera tmp = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        sb.setProjectionMatrix(tmp.projection);


        if (activeMode != null) {
            activeMode.draw(sb, camera);
        }
    }

    /**
     * True while the left button was down on the previous input call, so the frame it is released
     * can be told apart.
     */
    private boolean mPressed = false;

    @Override
    public Screen input() {

        Gdx.input.setCursorCatched(false);

        if (activeMode != null) {
            activeMode.handleKeys(camera);
        }


        // handlePress repeats every frame the button is held. handleClick fires once on the
        // release frame and may return another screen to switch to, in which case this editor is
        // left at once.
        if (Gdx.input.isButtonPressed(Buttons.LEFT)) {
            mPressed = true;
            if (activeMode != null) {
                activeMode.handlePress(camera);
            }
        } else if (!Gdx.input.isButtonPressed(Buttons.LEFT) && mPressed) {
            Screen s = null;
            if (activeMode != null) {
                s = activeMode.handleClick(camera);
            }
            if (s != null) {
                return s;
            }
            mPressed = false;
        }

        // Each world has levels 1 to 8: PERIOD after level 8 of world 2 opens level 1 of world 3,
        // and COMMA before level 1 of world 3 opens level 8 of world 2. The new editor gets a null
        // position, so it centres on that level's first spawnpoint.
        if (InputUtils.isKeyReleased(Keys.PERIOD)) {
            final int nextL = level == 8 ? 1 : level + 1;
            final int nextW = level == 8 ? world + 1 : world;
            return new Mapeditor(slot, nextL, nextW, null, ar);
        } else if (InputUtils.isKeyReleased(Keys.COMMA)) {
            final int nextL = level == 1 ? 8 : level - 1;
            final int nextW = level == 1 ? world - 1 : world;
            return new Mapeditor(slot, nextL, nextW, null, ar);
        } else if (Debug.TAKE_SCREENSHOT && Gdx.input.isKeyPressed(Keys.SPACE)) {
            DrawUtils.saveScreenshot("screen_w" + world + "_l" + level);
        } else if (Gdx.input.isKeyPressed(Keys.S) && Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
            final LevelWriter lw = new LevelWriter(LevelList.getFilename(world, level), map, em, camera, bom);
            lw.write(false, Gdx.files.getLocalStoragePath(), true);
        } else {
            // D removes whatever lies under the mouse: background objects with left shift,
            // otherwise entities.
            if (Gdx.input.isKeyPressed(Keys.D)) {
                if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
                    final Vector2 position = Mode.getMousePositionInWorldCoords(camera, false);
                    bom.destroyAt_(position);
                } else {
                    final Vector2 position = Mode.getMousePositionInWorldCoords(camera, false);
                    em.destroyAt_(position, simulator);
                }
            }

            // With left shift the arrows shift the whole level by one tile, moving map, entities
            // and background objects together so they stay aligned. Without shift they pan the
            // camera 1.1 units per frame held.
            if (Gdx.input.isKeyPressed(Keys.UP)) {
                if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
                    map.moveUp_(simulator);
                    em.move_(0, 1);
                    bom.move_(0, 1);
                } else {
                    camera.move(0, 1.1f);
                }
            }
            if (Gdx.input.isKeyPressed(Keys.DOWN)) {
                if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
                    map.moveDown_(simulator);
                    em.move_(0, -1);
                    bom.move_(0, -1);
                } else {
                    camera.move(0, -1.1f);
                }
            }
            if (Gdx.input.isKeyPressed(Keys.LEFT)) {
                if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
                    map.moveLeft_(simulator);
                    em.move_(-1, 0);
                    bom.move_(-1, 0);
                } else {
                    camera.move(-1.1f, 0);
                }
            }
            if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
                if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
                    map.moveRight_(simulator);
                    em.move_(1, 0);
                    bom.move_(1, 0);
                } else {
                    camera.move(1.1f, 0);
                }
            }

            // A mode whose key is down becomes active when it needs no shift or left shift is
            // held; if several match, the later one in the list wins.
            for (final Mode m : modes) {
                if (Gdx.input.isKeyPressed(m.getKey())) {
                    if (!m.requiresShift() || Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
                        activeMode = m;
                    }
                }
            }
        }
        return this;
    }

    @Override
    public void resize(final int width, final int height) {
        camera.resize(width, height);
    }

    @Override
    public void cleanup() {
        // Only the modes are disposed; the managers and simulator are left as they are.
        for (final Mode m : modes) {
            m.dispose();
        }
    }

    /**
     * Declared before pm because field initializers run in textual order and the ParticleManager
     * is built with this simulator.
     */
    private final Simulator simulator = new Simulator();

    private final EntityManager em = new EntityManager();
    private final BackgroundObjectManager bom = new BackgroundObjectManager();
    private final SpawnpointManager spm = new SpawnpointManager();
    private final ParticleManager pm = new ParticleManager(simulator, false);


    private final Camera camera = new Camera();

    /**
     * Set once in the constructor, either from the level file or by the blank fallback; modes and
     * the saver receive this instance.
     */
    private Map map;
    private final List<Mode> modes = new LinkedList<>();
    private Mode activeMode = null;
    private final int slot;
    private final int level;
    private final int world;


    private final MusicChoice mc = new MusicChoice(false);

    @Override
    public MusicChoice getMusicChoice() {
        return mc;
    }
}
