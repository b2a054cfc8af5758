package utils;

/**
 * One shared string builder, so per-frame texts are built without new builders.
 */
public class SB {

	private static final SB instance = new SB();
	private final StringBuilder sb = new StringBuilder();

	/**
	 * The shared builder, emptied.
	 */
	public static SB i() {
		// Every call empties the same builder, so call get before the next i().
		instance.sb.setLength(0);
		return instance;
	}

	public SB add(int i) {
		sb.append(i);
		return this;
	}

	public SB add(String s) {
		sb.append(s);
		return this;
	}

	public String get() {
		return sb.toString();
	}
}
