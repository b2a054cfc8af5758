/*
 * Wraps the map of level results for one save slot.
 */
package progress;

import java.util.Map;

public class Progress {

	public Progress(Map<String, LevelProgress> levels) {

		this.levels = levels;
	}

	public final Map<String, LevelProgress> levels;
}
