import utils.ActionResolver;

public class ActionResolverDesktop implements ActionResolver {

	@Override
	public void openUri(String uri) {
		// not supported on desktop
	}

	@Override
	public Version getVersion() {
		// return FULL VERSION
		return Version.Full;
	}

	@Override
	public void showAlertBox(String alertBoxTitle, String alertBoxMessage,
			String alertBoxButtonText) {
		// not supported on desktop
	}

	@Override
	public String getPackageName() {
		// Desktop builds report this fixed package name.
		return "rico";
	}

	@Override
	public void track(String site) {
		// NO tracking on desktop
	}

	@Override
	public void showToast(CharSequence toastMessage, int toastDuration) {
		// not supported on desktop
	}

	@Override
	public void showYesNoQuestion(String question, DialogCallback yes,
			DialogCallback no) {
		// not supported on desktop
	}

	@Override
	public void showFullVersionQuestion(String notAvailableFunction,
			boolean plural) {
		// desktop is always the full version
	}

	@Override
	public void startMethodTracing(String name) {
		// no method tracing on desktop
	}

	@Override
	public void stopMethodTracing() {
		// no method tracing on desktop
	}

	@Override
	public boolean isLandscape() {
		// The desktop window is always reported as portrait.
		return false;
	}

	@Override
	public void lightsOut() {
		// not supported on desktop
	}

	/**
	 * There is no screen density on desktop, so a fixed 10 px per mm is used: 2.5 mm becomes 25
	 * px.
	 */
	@Override
	public float convertMMtoPixels(float mm) {
		// assumes 10px/mm
		return 10.0f * mm;
	}

}
