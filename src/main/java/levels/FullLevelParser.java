/*
 * Builds a playable level from a SAX stream of a level file. The constructor fills the inherited
 * entityParser and boParser maps with one handler per element name, and the base startElement
 * dispatches to them as tags arrive, creating entities in the EntityManager and background objects
 * in the BackgroundObjectManager. Every entity passed through addEntity is also recorded by ID in
 * triggerMap and triggerableMap, which connection elements and the rico3 platform query read
 * later, so those lookups only find entities that appear earlier in the document. Tile text
 * accumulates in the inherited builder and is decoded when the tiles, set and wallpaper elements
 * close; tiles must come before the other two. getMap wraps whatever grid the last read left.
 */
package levels;

import background.BackgroundObjectManager;
import background.CloudStrip;
import background.Horizon;
import background.SimpleBackgroundObject;
import background.Skyline;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import entities.Coin;
import entities.Entity;
import entities.EntityManager;
import entities.Goal;
import entities.PowerBringer;
import entities.Sign;
import entities.blocks.ConveyorBelt;
import entities.blocks.DestructibleBlock;
import entities.blocks.FloatingPlatform;
import entities.blocks.MovableBlock;
import entities.blocks.ToggleBlock;
import entities.blocks.VanishingPlatform;
import entities.enemies.Bat;
import entities.enemies.Drone;
import entities.enemies.Flower;
import entities.enemies.FlowerSpore;
import entities.enemies.Guard;
import entities.enemies.GuardBullet;
import entities.enemies.Jelly;
import entities.enemies.Mine;
import entities.enemies.Mover;
import entities.enemies.SandWorm;
import entities.enemies.Spike;
import entities.enemies.Turret;
import entities.enemies.TurretBullet;
import entities.enemies.rico.Boss;
import entities.enemies.rico.BounceBall;
import entities.enemies.rico.DBAppear;
import entities.enemies.rico.GhostBat;
import entities.enemies.rico.HomingMissile;
import entities.enemies.rico.Rico1;
import entities.enemies.rico.Rico2;
import entities.enemies.rico.Rico3;
import entities.enemies.rico.Rico4;
import entities.enemies.rico.Rico5;
import entities.fluids.Acid;
import entities.fluids.Lava;
import entities.fluids.QuickSand;
import entities.fluids.Water;
import entities.hero.Spawnpoint;
import entities.hero.Upgrade;
import entities.jetpack.Jetpack;
import entities.jetpack.JetpackRemover;
import entities.trigger.Connection;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.Trigger;

import java.util.HashMap;
import java.util.Set;

import map.Map;
import map.Tile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import particles.ParticleManager;

import physics.Simulator;

import player.SpawnpointManager;

import progress.ProgressManager;

import utils.XMLUtils;

public class FullLevelParser extends LevelParser {

	/**
	 * Handlers capture em, pm, camera, slot, collectedCoins and the callbacks as final parameters,
	 * so they act on these same objects for every document this parser reads; the Simulator each
	 * handler and spawner uses is the parse parameter s, which is the one stored by the base
	 * class.
	 */
	public FullLevelParser(final EntityManager em, final BackgroundObjectManager bom, final ParticleManager pm, final SpawnpointManager spm, final Camera camera, final Set<Long> collectedCoins, final int slot, final Boss.HeroLocator hl, final Spawnpoint.SpawnpointReached spr, final Simulator s) {
		super(s);
		this.camera = camera;
		this.em = em;
		entityParser.put("mine", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Mine.parse(atts, pm, s));
			}
		});
		entityParser.put("turret", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				// Bullets made through this spawner go to em.addDeferred rather than addEntity, so
				// they are never entered in the trigger maps; the guard, flower and boss spawners
				// below follow the same pattern.
				addEntity(em, Turret.parse(atts, new Turret.TurretBulletSpawner() {

					@Override
					public void spawn(float x, float y, Turret.Direction direction) {
						em.addDeferred(new TurretBullet(new Vector2(x, y), direction, pm, s));
					}
				}, pm, s));
			}
		});
		entityParser.put("jetpack", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Jetpack.parse(atts, pm, s));
			}
		});
		entityParser.put("jetpackRemover", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, JetpackRemover.parse(atts, s));
			}
		});
		entityParser.put("jelly", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Jelly.parse(atts, pm, s));
			}
		});
		entityParser.put("sandWorm", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, SandWorm.parse(atts, new SandWorm.SandWormPartSpawner() {

					public SandWorm.SandWormPart spawn(SandWorm sw, Vector2 position, int numLeft, SandWorm.SandWormPartSpawner swps, Body toFollow) {
						// Each part is built as an inner instance of the given worm with the body
						// it follows, numLeft and the same spawner, added deferred, and returned
						// to the caller.
						SandWorm.SandWormPart swp = sw.new SandWormPart(position, toFollow, numLeft, swps, s);
						em.addDeferred(swp);
						return swp;
					}
				}, hl, pm, s));
			}
		});
		entityParser.put("spike", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Spike.parse(atts, pm, s));
			}
		});
		entityParser.put("mover", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Mover.parse(atts, s));
			}
		});
		entityParser.put("floatingPlatform", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, FloatingPlatform.parse(atts, pm, s));
			}
		});
		entityParser.put("acid", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				// Each fluid handler passes the instance returned for the previous element of the
				// same kind back into parse and keeps the result, so the four master fields carry
				// state across elements; startDocument does not reset them.
				masterAcid = Acid.parse(masterAcid, atts, pm, s);
				addEntity(em, masterAcid);
			}
		});
		entityParser.put("lava", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				masterLava = Lava.parse(masterLava, atts, pm, s);
				addEntity(em, masterLava);
			}
		});
		entityParser.put("water", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				masterWater = Water.parse(masterWater, atts, pm, s);
				addEntity(em, masterWater);
			}
		});
		entityParser.put("quicksand", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				masterQuicksand = QuickSand.parse(masterQuicksand, atts, pm, s);
				addEntity(em, masterQuicksand);
			}
		});
		entityParser.put("coin", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Coin.parse(atts, collectedCoins, pm, s));
			}
		});
		entityParser.put("goal", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Goal.parse(atts, s));
			}
		});
		entityParser.put("trigger", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Trigger.parse(atts, s));
			}
		});
		entityParser.put("drone", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Drone.parse(atts, pm, s));
			}
		});
		entityParser.put("guard", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Guard.parse(atts, new Guard.GuardBulletSpawner() {

					@Override
					public void spawn(float x, float y, boolean direction) {
						em.addDeferred(new GuardBullet(new Vector2(x, y), direction, pm, s));
					}
				}, pm, s));
			}
		});
		entityParser.put("bat", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Bat.parse(atts, pm, s));
			}
		});
		entityParser.put("flower", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Flower.parse(atts, new Flower.FlowerSporeSpawner() {

					@Override
					public void spawn(float x, float y, float direction) {
						em.addDeferred(new FlowerSpore(new Vector2(x, y), direction, pm, s));
					}
				}, pm, s));
			}
		});
		entityParser.put("upgrade", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Upgrade.parse(atts, pm, s));
			}
		});
		entityParser.put("movableBlock", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, MovableBlock.parse(atts, pm, s));
			}
		});
		entityParser.put("destructibleBlock", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, DestructibleBlock.parse(atts, pm, s));
			}
		});
		entityParser.put("toggleBlock", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, ToggleBlock.parse(atts, s));
			}
		});
		entityParser.put("conveyorBelt", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, ConveyorBelt.parse(atts, s));
			}
		});
		entityParser.put("vanishingPlatform", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, VanishingPlatform.parse(atts, pm, s));
			}
		});
		entityParser.put("rico1", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				// Each boss handler passes the coin total for its world number, 1 here, and the
				// count collected in the current save slot for that world, both read from
				// ProgressManager when the element is parsed.
				addEntity(em, Rico1.parse(atts, ProgressManager.getNumAvailableCoins(1), ProgressManager.getNumCollectedCoins(slot, 1), new Rico1.BounceBallSpawner() {

					@Override
					public void spawn(Vector2 position, float direction) {
						em.addDeferred(new BounceBall(position, direction, pm, s));
					}
				}, hl, pm, s));
			}
		});
		entityParser.put("rico2", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Rico2.parse(atts, ProgressManager.getNumAvailableCoins(2), ProgressManager.getNumCollectedCoins(slot, 2), new Rico2.DBAppearSpawner() {

					@Override
					public void spawn(Vector2 position, Vector2 size) {
						// This spawner nests a second one: each DBAppear it creates can in turn
						// add a Glass DestructibleBlock with the position and size it is given,
						// also through addDeferred.
						em.addDeferred(new DBAppear(position, size, new DBAppear.DestructibleBlockSpawner() {

							@Override
							public void spawn(Vector2 position, Vector2 size) {
								em.addDeferred(new DestructibleBlock(position, size, DestructibleBlock.Type.Glass, pm, s));
							}
						}, s));
					}
				}, new Rico2.GhostBatSpawner() {

					@Override
					public GhostBat spawn(Vector2 start, Vector2 end) {
						// The ghost bat is returned as well as added, so Rico2 gets a reference to
						// every bat it spawns.
						GhostBat gb = new GhostBat(start, end, hl, pm, s);
						em.addDeferred(gb);
						return gb;
					}
				}, pm, s));
			}
		});
		entityParser.put("rico3", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Rico3.parse(atts, ProgressManager.getNumAvailableCoins(3), ProgressManager.getNumCollectedCoins(slot, 3), hl, new Rico3.HomingBallSpawner() {

					@Override
					public HomingMissile spawn(Vector2 position) {
						HomingMissile hb = new HomingMissile(position, hl, pm, s);
						em.addDeferred(hb);
						return hb;
					}
				}, new Rico3.FPQuery() {

					@Override
					public ITriggerable[] getFP() {
						// The four IDs are looked up when the boss calls getFP, not when rico3 is
						// parsed; an ID not yet in triggerableMap yields null, and only the fourth
						// entry is cast to FloatingPlatform.
						return new ITriggerable[] { triggerableMap.get(4400376946866424832L), triggerableMap.get(4400376946866424833L), triggerableMap.get(4400376946866424834L), (FloatingPlatform) triggerableMap.get(4400376946866424835L) };
					}
				}, pm, s));
			}
		});
		entityParser.put("rico5", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				// rico5 receives no coin counts, hero locator or spawners, only the particle
				// manager and simulator.
				addEntity(em, Rico5.parse(atts, pm, s));
			}
		});
		entityParser.put("rico4", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, Rico4.parse(atts, ProgressManager.getNumAvailableCoins(4), ProgressManager.getNumCollectedCoins(slot, 4), hl, new Rico4.HomingMissileSpawner() {

					@Override
					public HomingMissile spawn(Vector2 position) {
						HomingMissile hb = new HomingMissile(position, hl, pm, s);
						em.addDeferred(hb);
						return hb;
					}
				}, new Rico4.BounceBallSpawner() {

					@Override
					public void spawn(Vector2 position, float direction) {
						em.addDeferred(new BounceBall(position, direction, pm, s));
					}
				}, pm, s));
			}
		});
		entityParser.put("spawnpoint", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				// Difficulty is read for the current slot at parse time.
				Spawnpoint sp = Spawnpoint.parse(atts, pm, ProgressManager.getDifficulty(slot), spr, s);
				// The spawnpoint goes to spm only when a SpawnpointManager was supplied and the
				// spawnpoint reports itself active.
				if (spm != null && sp.isActive()) {
					spm.add(sp);
				}
				// Every spawnpoint is added to em, but directly rather than through addEntity, so
				// it never enters the trigger maps.
				em.add(sp);
			}
		});
		entityParser.put("powerBringer", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				addEntity(em, PowerBringer.parse(atts, pm, new PowerBringer.UpgradeSpawner() {

					@Override
					public void spawn(Vector2 position) {
						// Unlike the other spawners this one uses addEntity, so the upgrade is
						// added with em.add at once and is recorded by ID if it implements
						// ITrigger or ITriggerable.
						addEntity(em, new Upgrade(position, Upgrade.Type.UltimatePower, pm, s));
					}
				}, s));
			}
		});
		entityParser.put("connection", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				// The mappers read triggerMap and triggerableMap as they stand when called, so an
				// ID whose entity comes later in the document, or never, gives null; the
				// connection itself is added directly and is kept out of both maps.
				em.add(Connection.parse(atts, new Connection.IDTriggerMapper() {

					@Override
					public ITrigger get(long id) {
						return triggerMap.get(id);
					}
				}, new Connection.IDTriggerableMapper() {

					@Override
					public ITriggerable get(long id) {
						return triggerableMap.get(id);
					}
				}, s));
			}
		});
		entityParser.put("sign", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				em.add(Sign.parse(atts, s));
			}
		});
		boParser.put("sbgo", new BOParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				bom.add(SimpleBackgroundObject.parse(atts, s));
			}
		});
		boParser.put("cloudStrip", new BOParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				// tiles.length is the grid width at the moment this element is parsed: after a
				// tiles element it is the column count, before one it is 1 from the startDocument
				// placeholder. The zoom factor is polled from the camera on each call rather than
				// copied now.
				bom.add(CloudStrip.parse(atts, tiles.length, new CloudStrip.IZoomfactorPoller() {

					@Override
					public int getZoomfactor() {
						return camera.getZoomfactor();
					}
				}, bom));
			}
		});
		boParser.put("skyline", new BOParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				bom.add(Skyline.parse(atts, camera, s));
			}
		});
		boParser.put("horizon", new BOParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				bom.add(Horizon.parse(atts, camera, s));
			}
		});
		boParser.put("sbo", new BOParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				// sbo builds a SimpleBackgroundObject straight from a position and an integer id
				// with 0 as the default, whereas sbgo delegates to SimpleBackgroundObject.parse.
				Vector2 position = XMLUtils.parseVector(atts, "position", true);
				int id = XMLUtils.parseInteger(atts, "id", true, 0);
				bom.add(new SimpleBackgroundObject(position, id));
			}
		});
	}

	/**
	 * Registers e by getID in triggerMap if it is an ITrigger and in triggerableMap if it is an
	 * ITriggerable, possibly both, then adds it to em; a later entity with the same ID replaces
	 * the earlier map entry.
	 */
	private void addEntity(EntityManager em, Entity e) {
		if (e instanceof ITrigger) {
			ITrigger t = (ITrigger) e;
			triggerMap.put(t.getID(), t);
		}
		if (e instanceof ITriggerable) {
			ITriggerable t = (ITriggerable) e;
			triggerableMap.put(t.getID(), t);
		}
		em.add(e);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String name, Attributes atts) throws SAXException {
		// The base call first runs any registered entity or background handler for this name; poi
		// and hibernationGroup have none here, so they are handled only below.
		super.startElement(namespaceURI, localName, name, atts);
		if (name.equals("poi")) {
			Vector2 position = XMLUtils.parseVector(atts, "position", true);
			float weight = XMLUtils.parseFloat(atts, "weight", true, 0f);
			// Attractor is the default passed for the type attribute.
			Camera.POIType type = XMLUtils.parseEnum(Camera.POIType.class, atts, "type", false, Camera.POIType.Attractor);
			camera.addPOI(position, weight, type);
		} else if (name.equals("hibernationGroup")) {
			Vector2 position = XMLUtils.parseVector(atts, "position", true);
			Vector2 size = XMLUtils.parseVector(atts, "size", true);
			// The hibernation group is the rectangle given by the position and size attributes.
			em.addHibernationGroup(position, size);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// The tiles block is a grid of text rows with the first row on top: text is split on
		// newlines, height is the row count, width the length of the first row, and row j lands at
		// y = height - 1 - j. For rows "10" and "01", tiles[0][1] and tiles[1][0] get 1 and the
		// other two cells get 0; any character other than '1' counts as 0.
		if (name.equalsIgnoreCase("tiles")) {
			// builder holds all character data since it was last cleared, so the trim removes the
			// whitespace around the grid.
			String s = builder.toString();
			s = s.trim();
			String[] tmp = s.split("\n");
			String[] rows = new String[tmp.length];
			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;
			// A fresh grid replaces the startDocument placeholder; every trimmed row must have at
			// least width characters or charAt throws.
			tiles = new Tile[width][height];
			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					char c = rows[j].charAt(i);
					tiles[i][height - 1 - j] = new Tile(c == '1' ? 1 : 0, 1, 1, 0);
				}
			}
			// Clearing here keeps this block's text out of the next block that is decoded.
			builder.setLength(0);
		} else if (name.equalsIgnoreCase("set")) {
			String s = builder.toString();
			s = s.trim();
			String[] tmp = s.split("\n");
			String[] rows = new String[tmp.length];
			// These overwrite the width and height fields left by the tiles block.
			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() / 2 : 0;
			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					String ts = rows[j].substring(i * 2, i * 2 + 1);
					String cs = rows[j].substring(i * 2 + 1, i * 2 + 2);
					// Cells are updated only where a Tile object exists.
					if (tiles[i][height - 1 - j] != null) {
						tiles[i][height - 1 - j].tileset = Integer.valueOf(ts);
						tiles[i][height - 1 - j].colorset = Integer.valueOf(cs);
					}
				}
			}
			builder.setLength(0);
		} else if (name.equalsIgnoreCase("wallpaper")) {
			String s = builder.toString();
			s = s.trim();
			String[] tmp = s.split("\n");
			String[] rows = new String[tmp.length];
			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;
			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					String ts = rows[j].substring(i, i + 1);
					if (tiles[i][height - 1 - j] != null) {
						tiles[i][height - 1 - j].wallpaperTS = Integer.valueOf(ts);
					}
				}
			}
			// The builder is cleared only after these three blocks, so any other text keeps
			// accumulating until the next one.
			builder.setLength(0);
		}
	}

	/**
	 * Before any tiles element this is the placeholder of one empty column, and before any read
	 * the array is still null.
	 */
	public Map getMap(Simulator s) {
		return new Map(tiles, s);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		height = 1;
		width = 1;
		tiles = new Tile[][] { new Tile[0] };
	}

	private final EntityManager em;
	private final Camera camera;
	/**
	 * Keyed by getID of each entity passed to addEntity; neither map is cleared in startDocument,
	 * so entries persist across documents read by the same parser.
	 */
	private final HashMap<Long, ITrigger> triggerMap = new HashMap<Long, ITrigger>();
	private final HashMap<Long, ITriggerable> triggerableMap = new HashMap<Long, ITriggerable>();
	private Tile[][] tiles;
	private int width;
	private int height;
	/**
	 * Last instance returned by each fluid's parse, fed into the next element of that kind.
	 */
	private Acid masterAcid = null;
	private Water masterWater = null;
	private QuickSand masterQuicksand = null;
	private Lava masterLava = null;

}
