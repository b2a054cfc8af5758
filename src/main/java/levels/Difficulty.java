package levels;

/**
 * The various levels of difficulty.
 */
public enum Difficulty {
	/**
	 * The easiest level of difficulty.
	 */
	Easy,
	/**
	 * The second most difficult level.
	 */
	Hard,
	/**
	 * The most difficult level.
	 */
	Insane, 
	/**
	 * The middle level.
	 */
	Normal,
	
}
