package levels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import background.BackgroundObjectManager;

import camera.Camera;

import entities.EntityManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import mapeditor.LevelWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import particles.ParticleManager;

import physics.Simulator;

import player.SpawnpointManager;

import support.Headless;

import utils.TextureLoader;
import utils.XMLReader;

/**
 * A level read by FullLevelParser into the managers the map editor builds, written by LevelWriter
 * and read back keeps every entity, id and tile.
 */
class LevelRoundTripTest {

	@BeforeAll
	static void start() {
		Headless.start();
		TextureLoader.loadAtlases();
	}

	@TempDir
	Path dir;

	@Test
	void levelSurvivesWriteAndReadBack() throws Exception {
		// Two output roots, so the second load reads the first write's file and writes a third
		// copy beside it. The written form must then be a fixed point.
		String first = dir + "/a/", second = dir + "/b/";
		loadAndWrite("w7l1.xml", null, first);
		// Absolute makes the parser take the path as given instead of looking under levels/.
		loadAndWrite(first + "levels/w7l1.xml", XMLReader.SourceType.Absolute, second);

		Document source = parse(getClass().getResourceAsStream("/levels/w7l1.xml"));
		Document written = parse(new FileInputStream(first + "levels/w7l1.xml"));
		Document rewritten = parse(new FileInputStream(second + "levels/w7l1.xml"));
		// Test data is in the written form, so each object matches with all its attributes,
		// including the long ids of coins, trigger and connection.
		assertEquals(objects(source), objects(written));
		assertEquals(objects(written), objects(rewritten));
		// This id is above 2^53, so it only survives if it is kept as a long all the way through.
		// A pass through double would change its last digits.
		assertTrue(objects(written).contains("coin id=4400376946866424833 position=3.5,3.5"));
		for (String grid : new String[] { "tiles", "set", "wallpaper" }) {
			assertEquals(cells(source, grid), cells(written, grid), grid);
			assertEquals(cells(written, grid), cells(rewritten, grid), grid);
		}
	}

	/** Reads as Mapeditor does (from levels/ when type is null) and saves under prefix. */
	private static void loadAndWrite(String file, XMLReader.SourceType type, String prefix) throws Exception {
		Simulator s = new Simulator();
		EntityManager em = new EntityManager();
		BackgroundObjectManager bom = new BackgroundObjectManager();
		ParticleManager pm = new ParticleManager(s, false);
		Camera camera = new Camera();
		FullLevelParser lp = new FullLevelParser(em, bom, pm, new SpawnpointManager(), camera, new HashSet<Long>(), 1, null, null, s);
		if (type == null) lp.read(file);
		else lp.read(file, type, false);
		// the editor runs a frame (Mapeditor.update) before Ctrl+S, which places added objects
		bom.update(0);
		new LevelWriter("w7l1.xml", lp.getMap(s), em, camera, bom).write(false, prefix, true);
	}

	private static Document parse(InputStream in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/** Every element without child elements except the tile grids, as "name a=v b=v", sorted. */
	private static List<String> objects(Document d) {
		List<String> out = new ArrayList<String>();
		NodeList all = d.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			// Containers are skipped, and so are the grids, whose text is compared cell by cell in
			// cells().
			if (e.getElementsByTagName("*").getLength() > 0 || Arrays.asList("tiles", "set", "wallpaper").contains(e.getTagName())) continue;
			NamedNodeMap atts = e.getAttributes();
			List<String> a = new ArrayList<String>();
			for (int j = 0; j < atts.getLength(); j++) {
				Node n = atts.item(j);
				a.add(n.getNodeName() + "=" + n.getNodeValue());
			}
			// DOM gives no fixed attribute order, so attributes are sorted to make the strings
			// comparable.
			Collections.sort(a);
			out.add(e.getTagName() + " " + String.join(" ", a));
		}
		// Sorting ignores element order but keeps duplicates, so an object written twice still
		// fails.
		Collections.sort(out);
		return out;
	}

	private static List<String> cells(Document d, String grid) {
		// Trimming and splitting on any whitespace makes line breaks and indentation irrelevant.
		// Only the first element with that tag is compared.
		return Arrays.asList(d.getElementsByTagName(grid).item(0).getTextContent().trim().split("\\s+"));
	}
}
