/*
 * Shows a closing message when the demo version ends, with a Continue button that returns to the
 * main menu. recreate empties the window, then adds a title and a container over the inherited bg
 * drawable, holding the wrapped text and a right-aligned button beneath it. The back press
 * likewise creates a new main menu.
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

public class DesktopDemoEndingScreen extends UIScreen {
	public DesktopDemoEndingScreen(ActionResolver ar) {
		super(ar);
		
		recreate();
	}
	
	@Override protected void recreate() {
		Label title = new Label("Hey there!", bigLabelStyle);
		Label text = new Label("Thanks for playing the demo version of Rico, I hope you had fun! "+
				 "Unfortunately, the demo version ends here...\n"+
				 "But if you liked the game so far, why not get the full version?\n" +
				 "There's new levels, enemies, hazards, boss battles and abilities to discover!" +
				 "\n\n" +
				 "In any case: thanks for playing! :)",
				smallLabelStyle);
		
		// The label wraps at the width given to its cell in the container below.
		text.setWrap(true);
		text.setAlignment(Align.center, Align.left);

		// Button padding is a share of the screen size, so the spacing keeps its proportions on
		// any screen.
		int hPad = getPercentageWidth(0.05f);
		int vPad = getPercentageHeight(0.05f);

		window.clearChildren();
		window.align(Align.top);
		window.add(title).pad(35, 0, 0, 0); window.row();

		Button _cont = new TextButton("Continue", buttonStyle);
		_cont.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The screen switch goes through the inherited screen field, since a click
				// listener returns nothing. The select sound plays on each click.
				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		Table container = new Table();
		container.add(text).width(getPercentageWidth(0.92f)).pad(10).colspan(2); container.row();
		container.add(_cont).width(getPercentageWidth(0.3f)).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f)).colspan(2).align(Align.right).uniformX();
		container.setBackground(bg);
		window.add(container).pad(5).width(getPercentageWidth(0.95f)).expand(); window.row();
	}
	
	@Override protected Screen onBackPressed() {
		return new MainmenuScreen(ar);
	}
}
