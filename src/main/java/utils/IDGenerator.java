package utils;

/**
 * Hands out ids for level objects. Each run starts from the current time scaled up by a million
 * and counts up by one, so new ids never meet ids saved in earlier runs.
 */
public class IDGenerator {

	/**
	 * Leaves room for a million ids per millisecond between runs before the ranges can overlap.
	 */
	private static long next = System.currentTimeMillis() * 1000000L;

	public static long create() {
		return next++;
	}
}
