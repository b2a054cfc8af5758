/*
 * Shows the desktop options menu for audio, music, fullscreen and gamepad, plus a guided flow that
 * captures five gamepad bindings. recreate builds the normal options layout, and
 * startGamepadConfiguration swaps in a prompt. gpConfig selects the mode: -1 is the options menu,
 * and 0 to 4 is the binding currently awaited. While gpConfig is not -1, input only listens for
 * ESC and update skips the base update. A registered MyControllerAdapter then feeds gamepad events
 * through set and gotoNextGPConfig. Bindings reach Settings only when Save is clicked.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import gampad.GamepadCode;

import music.MusicManager;

import settings.Settings;

import utils.ActionResolver;
import utils.Debug;
import utils.InputUtils;
import utils.Screen;
import utils.TextureLoader;

public class DesktopOptionsScreen extends UIScreen {

	public DesktopOptionsScreen(ActionResolver ar) {
		super(ar);
		
		recreate();
		
		gpLeft = Settings.getGamepadLeft();
		gpRight = Settings.getGamepadRight();
		gpJump = Settings.getGamepadJump();
		gpShoot = Settings.getGamepadShoot();
		gpPause = Settings.getGamepadPause();
	}

	@Override
	protected void recreate() {
		Button save = new TextButton("Save", buttonStyle);
		save.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				// apply display mode if the fullscreen setting changed; abort on failure
				if(fs.isChecked() != Settings.getFullscreen()) {
					if(fs.isChecked()) {
						boolean success = Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
						if(!success) {
							return;
						}
					} else {
						boolean success = Gdx.graphics.setWindowedMode(Debug.DESKTOP_RES_X, Debug.DESKTOP_RES_Y);
						if(!success) {
							return;
						}
					}
				}
				
				// save settings and switch mute state
				Settings.saveDesktop(music.isChecked(), sound.isChecked(), fs.isChecked(), gamepadCB.isChecked(), gpLeft, gpRight, gpJump, gpShoot, gpPause);
				// Mute state is read back from Settings after saving, so it always matches what
				// was persisted.
				MusicManager.muteMusic(!Settings.getMusic());
				MusicManager.muteSounds(!Settings.getSound());
				
				// switch screen
				screen = new LoadingScreen(new LoadingScreen.LoadCallback() {
					@Override
					public Screen load() {
						return new MainmenuScreen(ar);
					}
				}, false, ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		Button back = new TextButton("Back", buttonStyle);
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Leaves without saving, so any toggles or bindings changed here are dropped.
				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		Label sl = new Label("Audio:", labelStyle);
		// Each icon texture holds two 32x32 tiles stacked vertically. The top tile is used for the
		// up and pressed images, and the tile at y=32 is used for the checked image. The zero
		// insets make the whole tile stretch.
		NinePatch snp = new NinePatch(new TextureRegion(TextureLoader.load("gui/sound.png"), 0,0,32,32), 0,0,0,0);
		NinePatch snpa = new NinePatch(new TextureRegion(TextureLoader.load("gui/sound.png"), 0,32,32,32), 0,0,0,0);
		// While pressed, the icon shifts 2 px right and 2 px down (scene2d y grows upward).
		ImageButtonStyle sibs = new ImageButtonStyle(bgButtonClicked, bgButton, bgButton, new NinePatchDrawable(snp), new NinePatchDrawable(snp), new NinePatchDrawable(snpa)); sibs.pressedOffsetX = 2; sibs.pressedOffsetY = -2;
		sound = new ImageButton(sibs);
		
		NinePatch mnp = new NinePatch(new TextureRegion(TextureLoader.load("gui/music.png"), 0,0,32,32), 0,0,0,0);
		NinePatch mnpa = new NinePatch(new TextureRegion(TextureLoader.load("gui/music.png"), 0,32,32,32), 0,0,0,0);
		ImageButtonStyle mibs = new ImageButtonStyle(bgButtonClicked, bgButton, bgButton, new NinePatchDrawable(mnp), new NinePatchDrawable(mnp), new NinePatchDrawable(mnpa)); mibs.pressedOffsetX = 2; mibs.pressedOffsetY = -2;
		music = new ImageButton(mibs);
		
		Label screenL = new Label("Screen:", labelStyle);
		NinePatch fsnp = new NinePatch(new TextureRegion(TextureLoader.load("gui/fullscreen.png"), 0,0,32,32), 0,0,0,0);
		NinePatch fsnpa = new NinePatch(new TextureRegion(TextureLoader.load("gui/fullscreen.png"), 0,32,32,32), 0,0,0,0);
		ImageButtonStyle fsibs = new ImageButtonStyle(bgButtonClicked, bgButton, bgButton, new NinePatchDrawable(fsnp), new NinePatchDrawable(fsnp), new NinePatchDrawable(fsnpa)); fsibs.pressedOffsetX = 2; fsibs.pressedOffsetY = -2;
		fs = new ImageButton(fsibs);
		
		Label gamepadL = new Label("Gamepad:", labelStyle);
		NinePatch gpnp = new NinePatch(new TextureRegion(TextureLoader.load("gui/gamepad.png"), 0,0,32,32), 0,0,0,0);
		NinePatch gpnpa = new NinePatch(new TextureRegion(TextureLoader.load("gui/gamepad.png"), 0,32,32,32), 0,0,0,0);
		ImageButtonStyle gpibs = new ImageButtonStyle(bgButtonClicked, bgButton, bgButton, new NinePatchDrawable(gpnp), new NinePatchDrawable(gpnp), new NinePatchDrawable(gpnpa)); gpibs.pressedOffsetX = 2; gpibs.pressedOffsetY = -2;
		gamepadCB = new ImageButton(gpibs);
		
		TextButton gamepadB = new TextButton("Configure", buttonStyle);
		gamepadB.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
				startGamepadConfiguration();
			}
		});
		
		// set state of buttons from settings
		boolean musicOn = Settings.getMusic();
		boolean soundOn = Settings.getSound();
		boolean fullscreenOn = Settings.getFullscreen();
		boolean gamepadOn = Settings.getGamepad();
		music.setChecked(musicOn);
		sound.setChecked(soundOn);
		fs.setChecked(fullscreenOn);
		gamepadCB.setChecked(gamepadOn);	
		
		// add everything to window
		window.clearChildren();
		window.align(Align.center | Align.top);
		Table container = new Table();
		
		// Padding is 5% of the screen width and height, so the layout scales with resolution.
		int hPad = getPercentageWidth(0.05f);
		int vPad = getPercentageHeight(0.05f);
		
		Table innerAudio = new Table();
		innerAudio.add(sl).pad(vPad, hPad, vPad, hPad).align(Align.left);
		innerAudio.add(sound).pad(vPad, hPad, vPad, hPad).expandX();
		innerAudio.add(music).pad(vPad, hPad, vPad, hPad).expandX();
		
		innerAudio.setBackground(bg);
		
		innerAudio.align(Align.left);
		
		Table innerScreen = new Table();
		innerScreen.add(screenL).pad(vPad, hPad, vPad, hPad).align(Align.left);
		innerScreen.add(fs).pad(vPad, hPad, vPad, hPad).expandX();
		
		innerScreen.setBackground(bg);
		
		innerScreen.align(Align.left);
		
		Table innerGamepad = new Table();
		innerGamepad.add(gamepadL).pad(vPad, hPad, vPad, hPad).align(Align.left);
		innerGamepad.add(gamepadCB).pad(vPad, 0, vPad, 10).expandX();
		innerGamepad.add(gamepadB).pad(vPad, 0, vPad, 0).expandX();
		
		innerGamepad.setBackground(bg);
		
		innerGamepad.align(Align.left);
		
		// The three sections span both columns of the container, and the last row puts Back on the
		// left and Save on the right.
		container.add(innerAudio).colspan(2).expandY().width(getPercentageWidth(0.6f));
		container.row();
		container.add(innerScreen).colspan(2).expandY().width(getPercentageWidth(0.6f));
		container.row();
		container.add(innerGamepad).colspan(2).expandY().width(getPercentageWidth(0.6f));
		container.row();
		container.add(back).width(getPercentageWidth(0.3f)).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f)).align(Align.left).uniformX();
		container.add(save).width(getPercentageWidth(0.3f)).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.1f)).align(Align.right).fillX().expandX();
		
		window.row();
		window.add(container).minWidth(getPercentageWidth(0.9f)).expand().fill().align(Align.center);
	}

	@Override
	public Screen input() {
		// Outside configuration mode, normal input handling (including back) applies. During
		// configuration, only ESC is handled and the screen never changes.
		if(gpConfig == -1)
			return super.input();
		
		// cancel gamepad configuration
		if(InputUtils.isKeyReleased(Keys.ESCAPE)) {
			// Cancelling discards partial bindings, because set writes the gp fields only after
			// the fifth capture. The controller listener is removed by the next update, not here.
			gpConfig = -1;
			recreate();
		}
		
		return this;
	}

	/**
	 * The prompt label from the most recent configuration start, whose text gotoNextGPConfig
	 * advances.
	 */
	private Label l = null;
	
	private MyControllerAdapter myListener;
	
	/**
	 * Enters step 0 (awaiting LEFT) and replaces the options layout with a prompt. It then
	 * registers a fresh controller listener, which update unregisters once gpConfig returns to -1.
	 */
	private void startGamepadConfiguration() {
		gpConfig = 0;
		
		window.clearChildren();
		l = new Label("Press button for LEFT on your gamepad...", labelStyle);
		final Label esc = new Label("Press ESC to cancel!", smallLabelStyle);
		final Table t = new Table();
		t.add(l);
		t.row();
		t.add(esc);
		window.add(t).expand();
		
		myListener = new MyControllerAdapter(l);
		Controllers.addListener(myListener);
	}
	
	@Override
	public Screen update(float dTime) {
		// Unregistering here covers both finishing and cancelling, since both paths set gpConfig
		// to -1.
		if(gpConfig == -1) {
			// configuration finished or cancelled: stop listening to the gamepad
			if(myListener != null) {
				Controllers.removeListener(myListener);
				myListener = null;
			}
			return super.update(dTime);
		}
		
		return this;
	}
	
	/**
	 * Turns raw gamepad events into GamepadCode bindings and holds the five captures until all are
	 * collected.
	 */
	public class MyControllerAdapter extends ControllerAdapter {
		
		private final Label l;
		
		public MyControllerAdapter(final Label l) {
			this.l = l;
		}
		
		@Override
		public boolean buttonDown(Controller controller, int buttonCode) {
			// Buttons are only remembered on press and committed on release in buttonUp, so one
			// press yields one binding. A later press overwrites an earlier unreleased one.
			justPressed = new GamepadCode(GamepadCode.Type.Button, buttonCode, PovDirection.center);
			return true;
		}
		
		@Override
		public boolean povMoved(Controller controller, int povCode, PovDirection povDirection) {
			// A POV hat commits as soon as it leaves center. Returning to center is ignored, so it
			// does not register as a second binding.
			if(povDirection != PovDirection.center)
				set(new GamepadCode(GamepadCode.Type.POV, povCode, povDirection));
			return true;
		}
		
		@Override
		public boolean buttonUp(Controller controller, int buttonCode) {
			// A release with no recorded press, such as a button already held when configuration
			// began, is ignored.
			if(justPressed != null) {
				set(justPressed);
				justPressed = null;
			}
			return true;
		}
		
		/**
		 * Stores the capture for the current step and advances. For example, a button captured at
		 * gpConfig 2 becomes the JUMP binding, and the prompt moves to SHOOT. Only at step 4 are
		 * all five temporaries copied into the screen's gp fields at once, so an abandoned
		 * configuration never changes them.
		 */
		private void set(final GamepadCode gc) {
			if(gpConfig == 0) {
				tmpgpLeft = gc;
				gotoNextGPConfig(l);
			} else if(gpConfig == 1) {
				tmpgpRight = gc;
				gotoNextGPConfig(l);
			} else if(gpConfig == 2) {
				tmpgpJump = gc;
				gotoNextGPConfig(l);
			} else if(gpConfig == 3) {
				tmpgpShoot = gc;
				gotoNextGPConfig(l);
			} else if(gpConfig == 4) {
				tmpgpPause = gc;
				gpLeft = tmpgpLeft;
				gpRight = tmpgpRight;
				gpJump = tmpgpJump;
				gpShoot = tmpgpShoot;
				gpPause = tmpgpPause;
				gotoNextGPConfig(l);
			}
		}
		
		private GamepadCode justPressed = null;
		private GamepadCode tmpgpLeft = null;
		private GamepadCode tmpgpRight = null;
		private GamepadCode tmpgpJump = null;
		private GamepadCode tmpgpShoot = null;
		private GamepadCode tmpgpPause = null;
		
	}
	
	/**
	 * Advances the step and shows the next prompt. After step 4 it returns to -1 and rebuilds the
	 * options layout, which leaves the new bindings waiting for Save.
	 */
	private void gotoNextGPConfig(final Label l) {
		if(gpConfig == 0) {
			gpConfig++;
			l.setText("Press button for RIGHT on your gamepad...");
		} else if(gpConfig == 1) {
			gpConfig++;
			l.setText("Press button for JUMP on your gamepad...");
		} else if(gpConfig == 2) {
			gpConfig++;
			l.setText("Press button for SHOOT on your gamepad...");
		} else if(gpConfig == 3) {
			gpConfig++;
			l.setText("Press button for PAUSE on your gamepad...");
		} else if(gpConfig == 4) {
			gpConfig = -1;
			recreate();
		}
	}
	
	@Override
	protected Screen onBackPressed() {
		// Back leaves without saving, like the Back button.
		return new MainmenuScreen(ar);
	}

	private GamepadCode gpLeft, gpRight, gpJump, gpShoot, gpPause; 
	/**
	 * -1 means the options menu is shown. Values 0 to 4 are the index of the binding being
	 * captured, in the order LEFT, RIGHT, JUMP, SHOOT, PAUSE.
	 */
	private int gpConfig = -1;
	private Button gamepadCB;
	private Button sound, music, fs;
	
}
