package screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import music.MusicChoice;

import utils.ActionResolver;
import utils.Debug;
import utils.FontLoader;
import utils.InputUtils;
import utils.Screen;
import utils.TextureLoader;

/**
 * Base of the menu screens: a stage holding one table, window, that fills it, plus the shared
 * styles and panels. Subclasses build their layout in recreate(), which runs again whenever the
 * window is resized, and ask for another screen by setting screen (null quits).
 */
public abstract class UIScreen extends Screen {

	public UIScreen(ActionResolver ar) {
		this(ar, 0, 0, 0);
	}

	/**
	 * The red, green and blue (0 to 255) of the colour the screen is cleared to, each clamped to
	 * that range. The one-argument constructor clears to black.
	 */
	public UIScreen(ActionResolver ar, int red, int green, int blue) {
		super(ar);
		clearColor = new Color(red / 255f, green / 255f, blue / 255f, 1);
		// A ScreenViewport maps one unit to one pixel, so the pixel sizes from getPercentageWidth
		// and getPercentageHeight apply directly.
		stage = new Stage(new ScreenViewport());
		window = new Table();
		// Fills the stage, so it follows every resize of the viewport.
		window.setFillParent(true);
		stage.addActor(window);
		// Plain images rather than hud atlas regions, because the first screen is built before
		// the atlases are loaded. Each is 16x16 with a 3 pixel border.
		bg = new NinePatchDrawable(new NinePatch(TextureLoader.load("gui/panel.png"), 3, 3, 3, 3));
		bgButton = new NinePatchDrawable(new NinePatch(TextureLoader.load("gui/button.png"), 3, 3, 3, 3));
		bgButtonClicked = new NinePatchDrawable(new NinePatch(TextureLoader.load("gui/buttonClicked.png"), 3, 3, 3, 3));
		// After the panels, because buttonStyle uses them.
		loadStyles();
	}

	/**
	 * The fonts are scaled to the screen, so the styles are made again on every resize.
	 */
	private void loadStyles() {
		// A checked button keeps the pressed panel, so a chosen button stays visible.
		buttonStyle = new TextButtonStyle(bgButton, bgButtonClicked, bgButtonClicked, FontLoader.load("04b03.ttf", scaleFontSize(16)));
		labelStyle = new LabelStyle(FontLoader.load("04b03.ttf", scaleFontSize(16)), Color.WHITE);
		bigLabelStyle = new LabelStyle(FontLoader.load("04b03.ttf", scaleFontSize(32)), Color.WHITE);
		smallLabelStyle = new LabelStyle(FontLoader.load("04b03.ttf", scaleFontSize(8)), Color.WHITE);
	}

	/**
	 * Builds the layout into window; it must clear window first, because it runs again on resize.
	 */
	protected abstract void recreate();

	/**
	 * The screen to switch to when the back key is released: this to stay, null to quit.
	 */
	protected abstract Screen onBackPressed();

	/**
	 * The stage takes its events from Gdx.input itself, so there is nothing to poll here.
	 */
	@Override
	public Screen input() {
		return this;
	}

	/**
	 * The stage is made the input processor here, not in the constructor, because a screen can be
	 * built before it is shown (a cutscene's follow-up). The back key is checked here too, so
	 * screens that replace input(), like CutsceneScreen, still get onBackPressed().
	 */
	@Override
	public Screen update(float dTime) {
		Gdx.input.setInputProcessor(stage);
		// ESC on desktop, BACK on Android.
		int backKey = Gdx.app.getType() == Application.ApplicationType.Android ? Keys.BACK : Keys.ESCAPE;
		if (InputUtils.isKeyReleased(backKey)) {
			// Returning this keeps the screen; null quits.
			screen = onBackPressed();
		}
		stage.act(dTime);
		return screen;
	}

	/**
	 * The stage draws with its own batch, so the caller's batch is ended around it and left open.
	 */
	@Override
	public void draw(SpriteBatch sb, float dTime) {
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		sb.end();
		stage.draw();
		sb.begin();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void resize(int w, int h) {
		// true centres the camera, so (0, 0) stays at the bottom-left corner.
		stage.getViewport().update(w, h, true);
		// The styles come before recreate, because the new layout takes the resized fonts.
		loadStyles();
		recreate();
	}

	@Override
	public MusicChoice getMusicChoice() {
		// Not forced, so a track that is already playing carries on through the menus.
		return music;
	}

	/**
	 * The next screen is already built when this runs, so the input is released only if it still
	 * goes to this stage.
	 */
	@Override
	public void cleanup() {
		// Compared by identity, so input handed to the next screen's stage is left alone.
		if (Gdx.input.getInputProcessor() == stage) Gdx.input.setInputProcessor(null);
		stage.dispose();
	}

	/**
	 * For example 0.5f gives half the screen width in pixels.
	 */
	protected int getPercentageWidth(float fraction) {
		// Truncated toward zero; for example 0.015 at 600 pixels gives 9.
		return (int) (Gdx.graphics.getWidth() * fraction);
	}

	protected int getPercentageHeight(float fraction) {
		return (int) (Gdx.graphics.getHeight() * fraction);
	}

	/**
	 * Sizes are given for the default window height, Debug.DESKTOP_RES_Y, and rounded to a multiple
	 * of 8 (at least 8), because 04b03 is an 8 pixel font and draws sharp only at those sizes. For
	 * example 16 stays 16 at 600 pixels and becomes 32 at 1080.
	 */
	protected int scaleFontSize(int size) {
		// For example 8 at 200 pixels rounds to 0 and is raised to 8.
		return Math.max(8, Math.round(size * Gdx.graphics.getHeight() / (float) Debug.DESKTOP_RES_Y / 8) * 8);
	}

	protected Stage stage;
	protected Table window;
	protected TextButtonStyle buttonStyle;
	protected LabelStyle labelStyle, bigLabelStyle, smallLabelStyle;
	protected NinePatchDrawable bg, bgButton, bgButtonClicked;
	/**
	 * Returned by update; listeners set it to switch screens. It starts as this.
	 */
	protected Screen screen = this;

	private final Color clearColor;
	private final MusicChoice music = new MusicChoice("menu.ogg", false);
}
