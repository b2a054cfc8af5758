package utils;

/**
 * Where save data lives inside external storage.
 */
public class FileUtils {

	public static String getExternalPrefix() {
		// Relative to external storage; XMLReader puts it before every External path.
		return ".rico/";
	}
}
