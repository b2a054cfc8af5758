/*
 * Shows "Loading..." while a callback supplied by the caller builds the next screen. update
 * returns this screen on its first two calls. On the third call it runs the callback and returns
 * whatever screen the callback produces, so two updates pass before the loading work starts.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import music.MusicChoice;

import utils.ActionResolver;
import utils.DrawUtils;
import utils.FontLoader;
import utils.Screen;

public class LoadingScreen extends UIScreen {
	
	/**
	 * recreate, called from the constructor, loads this font again at the current scale.
	 */
	private BitmapFont f = FontLoader.load("04b03.ttf",scaleFontSize(64));
	private final LoadCallback lc;
	private final boolean muteMusic;
	
	public LoadingScreen(LoadCallback lc, boolean muteMusic, ActionResolver ar){
		super(ar);
		this.lc=lc;
		this.muteMusic=muteMusic;
		this.mc=new MusicChoice(muteMusic);
		recreate();
	}
	
	@Override
	public void draw(SpriteBatch sb, float dTime) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	
		final OrthographicCamera tmp = new OrthographicCamera(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
		sb.setProjectionMatrix(tmp.projection);
		DrawUtils.drawText(sb, f, "Loading...", 0, 40, Align.center);
	}

	private int loadYet=0;
	@Override
	public Screen update(float dTime) {
		// loadYet steps from 0 to 1 and from 1 to 2 on the first two updates; once it reaches 2,
		// the callback runs.
		if(loadYet>=2){
			return lc.load();
		}else{
			loadYet++;
		}
		return this;
	}
	
	private final MusicChoice mc;
	@Override
	public MusicChoice getMusicChoice() {
		return mc;
	}

	@Override
	protected void recreate() {
		f = FontLoader.load("04b03.ttf",scaleFontSize(64));
	}

	@Override
	protected Screen onBackPressed() {
		// Returning this screen ignores the back action while loading.
		return this;
	}
	
	/**
	 * Supplies the screen to switch to once loading is done.
	 */
	public interface LoadCallback{
		public Screen load();
	}

}
