/*
 * Shows a congratulation message after the story is finished, with one Continue button that
 * returns to the main menu. Back does the same.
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

public class DesktopStoryEndingScreen extends UIScreen {

	public DesktopStoryEndingScreen(ActionResolver ar) {
		super(ar);

		recreate();
	}

	@Override
	protected void recreate() {
		Label title = new Label("Congratulations!", bigLabelStyle);

		String t = "You finished the game! :) I hope you had fun!\n\nHave you tried playing on a higher difficulty setting yet?";

		Label text = new Label(t, smallLabelStyle);
		text.setWrap(true);
		// Centres the wrapped text block while keeping each of its lines left-aligned.
		text.setAlignment(Align.center, Align.left);

		Button cont = new TextButton("Continue", buttonStyle);
		cont.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		window.clearChildren();
		window.align(Align.top);

		// Title on top, then a text panel that expands to fill the space, then Continue pinned
		// bottom-right with padding of 5% of screen size.
		window.add(title).pad(15, 0, 0, 0);
		window.row();
		Table container = new Table();
		container.add(text).width(getPercentageWidth(0.92f)).pad(10);
		container.setBackground(bg);
		window.add(container).pad(5).width(getPercentageWidth(0.95f)).expand();
		window.row();
		window.add(cont).align(Align.bottomRight).pad(getPercentageHeight(0.05f), getPercentageWidth(0.05f), getPercentageHeight(0.05f), getPercentageWidth(0.05f))
				.height(getPercentageHeight(0.1f));
	}

	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar);
	}
}
