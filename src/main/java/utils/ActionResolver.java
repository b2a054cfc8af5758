package utils;

/**
 * Platform services the game asks of its host (desktop or Android).
 */
public interface ActionResolver {

	/**
	 * Full is the whole game, Demo the "Lite"/"Demo" build, Half the "Bundle Edition", Bonus the
	 * build that starts at the slot selection.
	 */
	public static enum Version {
		Full, Demo, Half, Bonus
	}

	/**
	 * An action run when the user answers a dialog.
	 */
	public interface DialogCallback {
	}

	public void openUri(String uri);

	/**
	 * GameScreen uses this to choose the last level and the ending: Demo stops after world 1, Half
	 * after world 2.
	 */
	public Version getVersion();

	public void showAlertBox(String alertBoxTitle, String alertBoxMessage, String alertBoxButtonText);

	public String getPackageName();

	public void track(String site);

	public void showToast(CharSequence toastMessage, int toastDuration);

	/**
	 * yes runs if the user agrees, no if the user declines.
	 */
	public void showYesNoQuestion(String question, DialogCallback yes, DialogCallback no);

	public void showFullVersionQuestion(String notAvailableFunction, boolean plural);

	public void startMethodTracing(String name);

	public void stopMethodTracing();

	public boolean isLandscape();

	public void lightsOut();

	/**
	 * GameScreen asks for 10 mm, so touch buttons keep their physical size across screen
	 * densities.
	 */
	public float convertMMtoPixels(float mm);
}
