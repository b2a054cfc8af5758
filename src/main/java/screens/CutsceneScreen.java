/*
 * Plays one scripted cutscene over a scrolling tiled backdrop, then hands control to a screen
 * supplied by the caller. The file name comes from the pre/post flag, the world and the level.
 * update advances the cutscene with a clamped step and returns the follow-up once it reports
 * finished. A tap fast-forwards it, while the Skip button and the back press skip it.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import cutscene.Cutscene;

import utils.ActionResolver;
import utils.DrawUtils;
import utils.Screen;
import utils.TextureLoader;

public class CutsceneScreen extends UIScreen {
	public CutsceneScreen(boolean pre, int world, int level, Screen followUp, ActionResolver ar) {
		super(ar);
		this.followUp = followUp;
		// For example, pre=true, world 1, level 2 gives "w1l2_pre.xml".
		String name = "w"+String.valueOf(world)+"l"+String.valueOf(level)+"_"+(pre ? "pre" : "post")+".xml";
		cutscene = new Cutscene(name);
		// This call must come after the cutscene assignment, because recreate calls
		// cutscene.reload.
		recreate();
	}
	
	@Override public void draw(SpriteBatch sb, float dTime) {
		//draw background
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		sb.setProjectionMatrix(camera.projection);

		bgOffset += dTime * 15;
		int bw = bg.getWidth();
		int bh = bg.getHeight();
		// Tiles are drawn at three times texture size. The column count is width/bw/3+1, so an 800
		// px screen with 64 px tiles gives 5 columns of 192 px, covering 960 px. The inner loop
		// adds one more row to fill the gap left by the downward scroll.
		int w = Gdx.graphics.getWidth() / bw / 3 + 1;
		int h = Gdx.graphics.getHeight() / bh / 3 + 1;

		int hw = Gdx.graphics.getWidth() / 2;
		int hh = Gdx.graphics.getHeight() / 2;
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h + 1; j++) {
				DrawUtils.drawStretched(sb, bg, i * bw * 3 - hw, j * bh * 3 - hh - bgOffset, bw * 3, bh * 3);
			}
		}
		// Wrapping by one scaled tile height keeps the offset bounded while the pattern still
		// looks continuous.
		if (bgOffset > bh * 3) bgOffset -= bh * 3;

		cutscene.draw(sb);


		// The batch is ended so that the stage draws separately, then begun again so the caller
		// finds it open as before.
		sb.end();

		stage.draw();

		sb.begin();
	}
	
	private boolean justTouched = false;
	@Override public Screen input() {
		if (Gdx.input.isTouched()) {
			justTouched = true;
		} else if (!Gdx.input.isTouched() && justTouched) {
			cutscene.fastForward();
			justTouched = false;
		}
		
		return this;
	}

	@Override public Screen update(float dTime) {
		super.update(dTime);
		// A long frame, such as 0.5 s, advances the cutscene by only 1/30 s.
		dTime = Math.min(dTime, 1f/30f); //clamp the time step
		
		cutscene.update(dTime);
		
		if (cutscene.isFinished()) {
			return followUp;
		}
		return this;
	}
	
	@Override protected void recreate() {
		Button skip = new TextButton("Skip", buttonStyle);
		skip.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				cutscene.skip();
			}
		});
		
		window.clearChildren();
		window.align(Align.center | Align.top);
		Table container = new Table();
		
		window.add(skip).expand().align(Align.bottom).pad(10).height(getPercentageHeight(0.1f));
		
		cutscene.reload();
	}
	
	@Override protected Screen onBackPressed() {
		cutscene.skip();
		return this;
	}
	
	private final Texture bg = TextureLoader.load("cutscenes/images/bg.png");
	private final Screen followUp;
	private final Cutscene cutscene;
	
	//background
	private float bgOffset = 0;
	private final OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
}
