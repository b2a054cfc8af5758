/*
 * Shows a congratulation title and a wrapped message in a background panel, with a "Continue"
 * button below it. Both that button and the back key lead to the main menu. The layout is rebuilt
 * from scratch each time recreate runs.
 */
package screens;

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
 * The android variant end screen when finishing the story mode.
 * 
 */
public class AndroidStoryEndingScreen extends UIScreen {

	public AndroidStoryEndingScreen(final ActionResolver ar) {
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
		Label title = new Label("Congratulations!", bigLabelStyle);
		String endingText = "You finished the game! :) I hope you had fun!\n\nIf you have found bugs or oddities during your play, like/don't like/hate/love the game, please rate and write a comment in the Android Play Store and tell me...\nBig thanks! :)\n\nHave you tried playing on another difficulty setting yet?";
		Label text = new Label(endingText, smallLabelStyle);
		text.setWrap(true);
		text.setAlignment(Align.center, Align.left);

		Button continueButton = new TextButton("Continue", buttonStyle);
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Setting the inherited screen field is how the click hands control to a new main
				// menu screen.
				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		// Clearing the window means a repeated recreate replaces the layout instead of stacking a
		// second copy.
		window.clearChildren();
		window.align(Align.top);
		window.add(title).pad(15, 0, 0, 0);
		window.row();
		Table container = new Table();
		// The text has no colspan because the panel holds only this one column; the button sits
		// outside the panel in the window.
		container.add(text).width(getPercentageWidth(0.92f)).pad(10);
		container.setBackground(bg);
		// Through expand(), the panel takes the free space, which pushes the following button
		// toward the bottom.
		window.add(container).pad(5).width(getPercentageWidth(0.95f)).expand();
		// The new row places "Continue" below the panel, where bottomRight alignment puts it at
		// the lower right corner.
		window.row();
		// The padding is five percent of each screen side.
		window.add(continueButton)
				.align(Align.bottomRight)
				.pad(getPercentageHeight(0.05f), getPercentageWidth(0.05f),
						getPercentageHeight(0.05f), getPercentageWidth(0.05f))
				.height(getPercentageHeight(0.1f));
	}

	@Override
	protected Screen onBackPressed() {
		// The back key takes the same route as "Continue" but plays no select sound.
		return new MainmenuScreen(ar);
	}

}
