/*
 * Shows a title, a wrapped message and two buttons, where every way out ends with no next screen.
 * "Yes" first opens the store page on Android, "No" leaves directly, and the back key returns null
 * as well. Game.render calls Gdx.app.exit() whenever a screen hands back null, so each choice
 * closes the app.
 */
package screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import music.MusicManager;

import utils.ActionResolver;
import utils.Screen;

/**
 * Exit screen for the android lite version; both choices end the game.
 * 
 */
public class AndroidLiteExitScreenScreen extends UIScreen {

	public AndroidLiteExitScreenScreen(final ActionResolver ar) {
		super(ar);
		recreate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see screens.UIScreen#recreate()
	 */
	@Override
	protected void recreate() {
		Label title = new Label("Hey there!", bigLabelStyle);
		Label text = new Label(
				"Thanks for playing the lite version of Rico, I hope you had fun! If you liked the game so far, why not get the full version?\n\nThere's new enemies, hazards, boss battles and abilities to discover! :-)\n\nWould you like to visit the Android Play Store to have a look at the full version?",
				smallLabelStyle);
		text.setWrap(true);
		text.setAlignment(Align.center, Align.left);

		Button yes = new TextButton("Yes, please!", buttonStyle);
		yes.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The store page opens only on Android; on other platforms this button behaves
				// like "No".
				if (Gdx.app.getType() == Application.ApplicationType.Android)
					ar.openUri("market://details?id=rico.app");
				// The field is cleared after the store request and before the sound, so the exit
				// path is the same on every platform.
				AndroidLiteExitScreenScreen.this.screen = null;
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		Button no = new TextButton("No, thanks!", buttonStyle);
		no.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AndroidLiteExitScreenScreen.this.screen = null;
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		int hPad = getPercentageWidth(0.05f);
		int vPad = getPercentageHeight(0.05f);

		// Clearing the window first lets recreate run again without duplicating rows.
		window.clearChildren();
		window.align(Align.top);
		window.add(title).pad(15, 0, 0, 0);
		window.row();
		Table container = new Table();
		// The colspan of 2 lets the message span the two button columns below it.
		container.add(text).width(getPercentageWidth(0.92f)).pad(10).colspan(2);
		container.row();

		// The left button keeps its width, while the right one absorbs extra space through expandX
		// and fillX.
		container.add(no).width(getPercentageWidth(0.3f))
				.pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f))
				.align(Align.left).uniformX();
		container.add(yes).width(getPercentageWidth(0.3f))
				.pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f))
				.align(Align.right).fillX().expandX();
		container.setBackground(bg);
		window.add(container).pad(5).width(getPercentageWidth(0.95f)).expand();
		window.row();

	}

	@Override
	protected Screen onBackPressed() {
		// A null result from the back key leaves the game instead of returning to a menu.
		return null;
	}

}
