package utils;

import java.util.Random;

/**
 * Integer helpers for texture sizes and random picks.
 */
public class MathUtils {

	private static final Random random = new Random();

	/**
	 * The smallest power of two that is at least n.
	 */
	public static int nextPow2(int n) {
		// Gives 1 for n of 1 or less; 100 gives 128.
		int p = 1;
		while (p < n) p <<= 1;
		return p;
	}

	/**
	 * A uniform random integer from min to max, both included.
	 */
	public static int randomInteger(int min, int max) {
		// max below min throws, as nextInt needs a positive bound.
		return min + random.nextInt(max - min + 1);
	}
}
