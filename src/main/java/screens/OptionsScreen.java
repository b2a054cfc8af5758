/*
 * Adds no widgets of its own; on its first update it hands over to the Android or desktop options
 * screen, depending on the platform the app runs on.
 */
package screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import utils.ActionResolver;
import utils.Screen;

public class OptionsScreen extends UIScreen {

	public OptionsScreen(ActionResolver ar) {
		super(ar);
	}

	@Override
	protected void recreate() {

	}

	@Override
	public Screen update(float dTime) {
		if(Gdx.app.getType()==Application.ApplicationType.Android){
			return new AndroidOptionsScreen(ar);
		}else{
			return new DesktopOptionsScreen(ar);
		}
	}

	@Override
	protected Screen onBackPressed() {
		// Returning itself means the back action does nothing before the hand-over.
		return this;
	}

}
