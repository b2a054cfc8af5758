/*
 * Fixed table of four worlds with eight levels each, plus the naming rule for level files.
 */
package levels;

public class LevelList {

	private static final int[] levels;

	static {
		int numWorlds = 4;
		levels = new int[numWorlds];
		levels[0] = 8; // World 1
		levels[1] = 8; // World 2
		levels[2] = 8; // World 3
		levels[3] = 8; // World 4
	}

	public static int getNumLevels(int forWorld) {
		return levels[forWorld - 1];
	}

	public static int getNumWorlds() {
		return levels.length;
	}

	public static String getFilename(int world, int level) {
		// Worlds are numbered from 1 in getNumLevels; getFilename(2, 3) gives "w2l3.xml".
		return new StringBuilder("w").append(String.valueOf(world)).append("l").append(String.valueOf(level)).append(".xml").toString();
	}

}
