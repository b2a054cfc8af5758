/*
 * Shows a "Game Over!" message with Exit and Retry buttons for the save slot, world and level it
 * was given. The constructor stores those values before calling recreate, because the Retry
 * listener built there reads them to start the same level again. Exit and the back action return
 * to a selection screen for the slot.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import utils.ActionResolver;
import utils.Screen;

public class GameOverScreen extends UIScreen  {

	private final int world,level,slot;
	
	/**
	 * Takes level before world, while PreGameScreen in the Retry listener takes world before
	 * level; keep both orders in mind when calling.
	 */
	public GameOverScreen(int slot, int level, int world, ActionResolver ar){
		super(ar);
		this.level=level;
		this.world=world;
		this.slot=slot;
		recreate();
	}
	

	@Override
	public void draw(SpriteBatch sb, float dTime) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// The batch arrives already begun; it is ended so the stage can draw with its own batch,
		// then begun again for the caller.
		sb.end(); stage.draw(); sb.begin();
	}

	@Override
	protected void recreate() {
		Label go = new Label("Game Over!",bigLabelStyle);
		// centered
		go.setAlignment(Align.center,Align.center);
		
		Button retry = new TextButton("Retry",buttonStyle);
		retry.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new PreGameScreen(slot, world, level, ar);
			}
		});
		
		Button exit = new TextButton("Exit",buttonStyle);
		exit.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Bonus builds return to the bonus level list; every other version returns to the
				// player screen for the slot.
				if(ar.getVersion()==ActionResolver.Version.Bonus){
					screen=new BonusLevelSelectScreen(ar, slot);
				}else{
					screen = new PlayerScreen(ar,slot);
				}
			}
		});
		
		// Cleared first so a repeated recreate does not add a second set of widgets.
		window.clearChildren();
		window.align(Align.center);
		window.add(go).pad(15,0,0,0).fill().expand().colspan(2);	
		
		window.row();
		// Padding is 5% of the screen height above and below and 5% of the width on each side; the
		// button is 10% of the screen height tall.
		window.add(exit).align(Align.bottomLeft).pad(getPercentageHeight(0.05f),getPercentageWidth(0.05f),getPercentageHeight(0.05f),getPercentageWidth(0.05f)).height(getPercentageHeight(0.1f));
		window.add(retry).align(Align.bottomRight).pad(getPercentageHeight(0.05f),getPercentageWidth(0.05f),getPercentageHeight(0.05f),getPercentageWidth(0.05f)).height(getPercentageHeight(0.1f));
	}

	@Override
	protected Screen onBackPressed() {
		// Always the player screen, even in the bonus version where Exit goes elsewhere.
		return new PlayerScreen(ar,slot);
	}

}
