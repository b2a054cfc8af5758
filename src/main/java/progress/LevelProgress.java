/*
 * Holds one level's saved result (world, level, difficulty, perfect flag and collected coin ids)
 * and converts it to and from a levelProgress XML element. serialize writes every field as a
 * string attribute through XMLUtils, and parse reads the same attribute names back, so the two
 * must change together.
 */
package progress;

import java.util.HashSet;
import java.util.Set;

import levels.Difficulty;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import utils.XMLUtils;

public class LevelProgress {

	public LevelProgress(int world, int level, Difficulty difficulty, boolean perfect,
			Set<Long> collectedCoins) {

		this.world = world;
		this.level = level;
		this.difficulty = difficulty;
		this.perfect = perfect;
		// Copies the ids into this object's own set, so later changes to the caller's set do not
		// reach it.
		this.collectedCoins.addAll(collectedCoins);		
	}

	public void serialize(Document d, Element appendTo) {

		Element e = d.createElement("levelProgress");

		e.setAttribute("perfect", XMLUtils.serializeBoolean(perfect));
		e.setAttribute("collectedCoins", XMLUtils.serializeSet(collectedCoins));
		e.setAttribute("world", XMLUtils.serializeInteger(world));
		e.setAttribute("level", XMLUtils.serializeInteger(level));
		e.setAttribute("difficulty", XMLUtils.serializeEnum(difficulty));

		appendTo.appendChild(e);
	}

	public static LevelProgress parse(Attributes atts) {

		int world = XMLUtils.parseInteger(atts, "world", true, 0);

		int level = XMLUtils.parseInteger(atts, "level", true, 0);

		Difficulty difficulty =
				XMLUtils.parseEnum(Difficulty.class, atts, "difficulty", true, Difficulty.Normal);

		boolean perfect = XMLUtils.parseBoolean(atts, "perfect", true, false);

		Set<Long> collectedCoins =
				XMLUtils.parseSet(atts, "collectedCoins", true,
						new XMLUtils.ElementParser<Long>() {

							public Long parse(String s) {
								// Each entry of the coin set is converted with Long.parseLong.
								return Long.parseLong(s);
							}
						});

		return new LevelProgress(world, level, difficulty, perfect, collectedCoins);
	}
	
	public final int world, level;
	public final Difficulty difficulty;
	/**
	 * Not final because saving the same level again ORs a new perfect result into the stored one.
	 */
	public boolean perfect;
	public final Set<Long> collectedCoins = new HashSet<Long>();
}
