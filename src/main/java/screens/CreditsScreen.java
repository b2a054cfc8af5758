/*
 * Builds a static credits page in the inherited window table: a title row, a centred column of
 * header and entry labels, and a Back button anchored bottom-left. The Back button and the
 * back-press hook both lead to a new main menu screen, and the button also plays the select sound.
 * The constructor runs recreate once after the base setup. recreate clears the window before
 * adding anything, so calling it again does not stack duplicate rows.
 */
package screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import music.MusicManager;

import utils.ActionResolver;
import utils.FontLoader;
import utils.Screen;

public class CreditsScreen extends UIScreen {
	public CreditsScreen(ActionResolver ar) {
		super(ar);
		recreate();
	} 
	
	@Override
	protected void recreate() {
		Label title = new Label("Credits", bigLabelStyle);
		
		// Headers get their own style at a scaled size of 16, so every rebuild calls the font
		// loader again rather than reusing one font.
		Label.LabelStyle labelStyleHeader = new Label.LabelStyle(FontLoader.load("04b03.ttf",scaleFontSize(16)), Color.WHITE);
		
		Label ideaHeader = new Label("Idea, Programming and Implementation", labelStyleHeader);
		Label idea = new Label("Jonas Brenner", labelStyle);
		
		Label graphicsHeader = new Label("Graphics", labelStyleHeader);
		Label graphics = new Label("Jonas Brenner", labelStyle);
		
		Label musicHeader = new Label("Music", labelStyleHeader);
		Label music1 = new Label("Lunaweave\nCopperfen", labelStyle);
		// centered horizontally and vertically
		music1.setAlignment(Align.center, Align.center);
		
		Button back = new TextButton("Back", buttonStyle);
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A listener has no return value, so the switch is requested by assigning the
				// inherited screen field.
				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		window.clearChildren();
		window.add(title).pad(15, 0, 0, 0);
		
		window.row().expandY(); //space for the text
		
		//align credits to the top
		window.align(Align.top);
		Table container = new Table(); 
		container.align(Align.center);
		container.add(ideaHeader).expandX().pad(15, 0, 10, 0); container.row();
		container.add(idea); container.row();
		container.add(graphicsHeader).pad(15, 0, 10, 0); container.row();
		container.add(graphics); container.row();
		container.add(musicHeader).pad(15, 0, 10, 0); container.row();
		container.add(music1); 
		// The container has a minimum width taken from getPercentageWidth(1) and expands in both
		// directions with fillY, which pushes the Back row down to the bottom of the window.
		window.row(); window.add(container).minWidth(getPercentageWidth(1)).expand(true, true).fillY();
		
		window.row();
		window.add(back).align(Align.bottomLeft).width(getPercentageWidth(0.2f)).pad(0, getPercentageWidth(0.02f), getPercentageHeight(0.05f), 0).height(getPercentageHeight(0.1f));
	}
	
	@Override protected Screen onBackPressed() {
		return new MainmenuScreen(ar);
	}
}
