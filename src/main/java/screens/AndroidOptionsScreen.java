/*
 * Builds three toggle image buttons for sound, music and particles, each starting in the checked
 * state read from Settings. "Save" writes all three states at once, reapplies the music and sound
 * mutes, and then moves to the main menu. "Back" and the back key move to the main menu without
 * writing anything, so toggles changed on this screen are dropped. The layout stacks an audio row
 * and a particles row, each on its own background, above a row holding the two buttons.
 */
package screens;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import music.MusicManager;

import settings.Settings;

import utils.ActionResolver;
import utils.Screen;
import utils.TextureLoader;

/**
 * The android variant of the options screen, where you can set settings for
 * music, sound and particles.
 * 
 */
public class AndroidOptionsScreen extends UIScreen {

	/**
	 * These are fields rather than locals because the save listener reads their checked states at
	 * click time, after recreate has returned.
	 */
	private Button sound, musicButton, particlesButton;

	public AndroidOptionsScreen(final ActionResolver ar) {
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
		Button save = new TextButton("Save", buttonStyle);
		save.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The argument order is music, then sound, then particles, which differs from the
				// order of the field declarations; checked means the feature is on.
				Settings.saveAndroid(musicButton.isChecked(),
						sound.isChecked(), particlesButton.isChecked());
				// The mutes are derived from Settings after saving, not from the buttons, so audio
				// matches exactly what saveAndroid stored; a checked music button means unmuted
				// music.
				MusicManager.muteMusic(!Settings.getMusic());
				MusicManager.muteSounds(!Settings.getSound());

				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		Button back = new TextButton("Back", buttonStyle);
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		Label audioLabel = new Label("Audio:", labelStyle);

		// Each icon sheet holds two 32x32 frames stacked vertically: the frame at y 0 is the
		// unchecked image and the frame at y 32 is the checked image. Zero insets make the whole
		// region the stretchable center.
		NinePatch soundUp = new NinePatch(new TextureRegion(
				TextureLoader.load("gui/sound.png"), 0, 0, 32, 32), 0, 0, 0, 0);
		NinePatch soundChecked = new NinePatch(new TextureRegion(
				TextureLoader.load("gui/sound.png"), 0, 32, 32, 32), 0, 0, 0, 0);
		// Arguments map to the background up, down and checked drawables and then the image up,
		// down and checked drawables. The up background uses bgButtonClicked while the down and
		// checked backgrounds use bgButton. When pressed, the content shifts 2 right and 2 down.
		ImageButton.ImageButtonStyle soundStyle = new ImageButton.ImageButtonStyle(
				bgButtonClicked, bgButton, bgButton,
				new NinePatchDrawable(soundUp), new NinePatchDrawable(soundUp), new NinePatchDrawable(soundChecked)); soundStyle.pressedOffsetX = 2.0f; soundStyle.pressedOffsetY = -2.0f;
		sound = new ImageButton(soundStyle);

		NinePatch musicUp = new NinePatch(new TextureRegion(
				TextureLoader.load("gui/music.png"), 0, 0, 32, 32), 0, 0, 0, 0);
		NinePatch musicChecked = new NinePatch(new TextureRegion(
				TextureLoader.load("gui/music.png"), 0, 32, 32, 32), 0, 0, 0, 0);
		ImageButton.ImageButtonStyle musicStyle = new ImageButton.ImageButtonStyle(
				bgButtonClicked, bgButton, bgButton,
				new NinePatchDrawable(musicUp), new NinePatchDrawable(musicUp), new NinePatchDrawable(musicChecked)); musicStyle.pressedOffsetX = 2.0f; musicStyle.pressedOffsetY = -2.0f;
		musicButton = new ImageButton(musicStyle);

		Label particlesLabel = new Label("Particles:", labelStyle);

		NinePatch particlesUp = new NinePatch(new TextureRegion(
				TextureLoader.load("gui/particlePhysics.png"), 0, 0, 32, 32),
				0, 0, 0, 0);
		NinePatch particlesChecked = new NinePatch(new TextureRegion(
				TextureLoader.load("gui/particlePhysics.png"), 0, 32, 32, 32),
				0, 0, 0, 0);
		ImageButton.ImageButtonStyle particlesStyle = new ImageButton.ImageButtonStyle(
				bgButtonClicked, bgButton, bgButton,
				new NinePatchDrawable(particlesUp), new NinePatchDrawable(particlesUp), new NinePatchDrawable(particlesChecked)); particlesStyle.pressedOffsetX = 2.0f; particlesStyle.pressedOffsetY = -2.0f;
		particlesButton = new ImageButton(particlesStyle);

		// Initial checked states come from the stored settings, so reopening the screen shows what
		// was last saved.
		boolean music = Settings.getMusic();
		boolean soundOn = Settings.getSound();
		boolean particlePhysics = Settings.getParticlePhysics();

		musicButton.setChecked(music);
		sound.setChecked(soundOn);
		particlesButton.setChecked(particlePhysics);

		// Clearing the window lets recreate rebuild the layout without duplicating rows.
		window.clearChildren();
		window.align(Align.center | Align.top);

		Table container = new Table(); // Main container

		int hPad = getPercentageWidth(0.05f);
		int vPad = getPercentageHeight(0.05f);

		Table innerAudio = new Table();
		innerAudio.add(audioLabel).pad(vPad, hPad, vPad, hPad);
		innerAudio.add(sound).pad(vPad, hPad, vPad, hPad);
		innerAudio.add(musicButton).pad(vPad, hPad, vPad, hPad);
		innerAudio.setBackground(bg);

		Table innerSFX = new Table();
		innerSFX.add(particlesLabel).pad(vPad, hPad, vPad, hPad);
		innerSFX.add(particlesButton).pad(vPad, hPad, vPad, hPad);
		innerSFX.setBackground(bg);

		// Each inner table spans both button columns, and expandY splits the spare height between
		// the two setting rows.
		container.add(innerAudio).colspan(2).expandY();
		container.row();
		container.add(innerSFX).colspan(2).expandY();
		container.row();

		// "Back" keeps its set width on the left, while "Save" takes the remaining width through
		// expandX and fillX and stays right-aligned.
		container.add(back).width(getPercentageWidth(0.3f))
				.pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f))
				.align(Align.left).uniformX();
		container.add(save).width(getPercentageWidth(0.3f))
				.pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f))
				.align(Align.right).fillX().expandX();
		window.row();
		// The container is at least 90% of the width wide and fills the rest of the window under
		// the top alignment.
		window.add(container).minWidth(getPercentageWidth(0.9f)).expand().fill().align(Align.center);
	}

	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar);
	}
}
