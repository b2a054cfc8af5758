/*
 * Shows four bonus levels in a two-by-two grid for one save slot, each with a button and a
 * progress label. A level's button is playable only when a given main-game level counts as beaten
 * for that slot under the Full version; otherwise it reads "Locked" and has no listener. Playable
 * buttons open PreGameScreen with world 99 and bonus levels 1 to 4. Progress labels are computed
 * with the running version and are shown whether or not the level is unlocked.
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

import progress.ProgressManager;

import utils.ActionResolver;
import utils.Screen;

/**
 * The bonus screen level select screen.
 * 
 */
public class BonusLevelSelectScreen extends UIScreen {

	/**
	 * The save slot whose progress unlocks levels here and which is passed to each launched level.
	 */
	private final int slot;

	public BonusLevelSelectScreen(final ActionResolver ar, final int slot) {
		super(ar);
		this.slot = slot;
		recreate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see screens.UIScreen#recreate()
	 */
	@Override
	protected void recreate() {
		Label title = new Label("Rico", bigLabelStyle);
		Label subtitle = new Label("The bonus levels", labelStyle);

		// Each bonus level unlocks by beating a given level of the main game
		Button play1 = null;
		// The unlock checks pass the pairs (1,4), (1,8), (2,8) and (3,8), always with Version.Full
		// regardless of the running version.
		if (ProgressManager.isBeat(slot, 1, 4,
				ActionResolver.Version.Full)) {
			play1 = new TextButton("Bonus level 1", buttonStyle);
			play1.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					screen = new PreGameScreen(slot, 99, 1, ar);
					MusicManager.playOmnipresentSound("select.ogg", 0.7f);
				}
			});
		} else {
			// A locked button has no listener, so clicking it does nothing.
			play1 = new TextButton("Locked", buttonStyle);
		}
		// The progress fraction is scaled to percent and floored, so a return of 0.456 gives
		// floor(45.6) = 45 and the label reads "45% complete".
		int p1 = (int) Math.floor(100 * ProgressManager.getProgressPercentage(
				slot, 99, 1, ar.getVersion()));
		Label progress1 = new Label(p1 + "% complete", labelStyle);

		Button play2 = null;
		if (ProgressManager.isBeat(slot, 1, 8,
				ActionResolver.Version.Full)) {
			play2 = new TextButton("Bonus level 2", buttonStyle);
			play2.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					screen = new PreGameScreen(slot, 99, 2, ar);
					MusicManager.playOmnipresentSound("select.ogg", 0.7f);
				}
			});
		} else {
			play2 = new TextButton("Locked", buttonStyle);
		}
		int p2 = (int) Math.floor(100 * ProgressManager.getProgressPercentage(
				slot, 99, 2, ar.getVersion()));
		Label progress2 = new Label(p2 + "% complete", labelStyle);

		Button play3 = null;
		if (ProgressManager.isBeat(slot, 2, 8,
				ActionResolver.Version.Full)) {
			play3 = new TextButton("Bonus level 3", buttonStyle);
			play3.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					screen = new PreGameScreen(slot, 99, 3, ar);
					MusicManager.playOmnipresentSound("select.ogg", 0.7f);
				}
			});
		} else {
			play3 = new TextButton("Locked", buttonStyle);
		}
		int p3 = (int) Math.floor(100 * ProgressManager.getProgressPercentage(
				slot, 99, 3, ar.getVersion()));
		Label progress3 = new Label(p3 + "% complete", labelStyle);

		Button play4 = null;
		if (ProgressManager.isBeat(slot, 3, 8,
				ActionResolver.Version.Full)) {
			play4 = new TextButton("Bonus level 4", buttonStyle);
			play4.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					screen = new PreGameScreen(slot, 99, 4, ar);
					MusicManager.playOmnipresentSound("select.ogg", 0.7f);
				}
			});
		} else {
			play4 = new TextButton("Locked", buttonStyle);
		}
		int p4 = (int) Math.floor(100 * ProgressManager.getProgressPercentage(
				slot, 99, 4, ar.getVersion()));
		Label progress4 = new Label(p4 + "% complete", labelStyle);

		// Clearing first lets recreate rebuild the title, subtitle and grid without duplicates.
		window.clearChildren();
		window.add(title).pad(getPercentageHeight(0.06f), 0, 0, 0);
		window.row();
		window.add(subtitle).pad(0, 0, getPercentageHeight(0.06f), 0);
		window.align(Align.top);

		Table container = new Table(); // Main container

		// Vertical spacing is 1.5% of the height, and horizontal spacing is 4% of the width.
		int vPad = getPercentageHeight(0.015f);
		int hPad = getPercentageWidth(0.04f);

		// Each cell stacks a fixed-size button over its progress label, with the label indented by
		// hPad.
		Table inner1 = new Table();
		inner1.add(play1).width(getPercentageWidth(0.35f)).pad(0, 0, vPad, 0)
				.height(getPercentageHeight(0.15f));
		inner1.row();
		inner1.add(progress1).pad(0, hPad, vPad, 0);

		Table inner2 = new Table();
		inner2.add(play2).width(getPercentageWidth(0.35f)).pad(0, 0, vPad, 0)
				.height(getPercentageHeight(0.15f));
		inner2.row();
		inner2.add(progress2).pad(0, hPad, vPad, 0);

		Table inner3 = new Table();
		inner3.add(play3).width(getPercentageWidth(0.35f)).pad(0, 0, vPad, 0)
				.height(getPercentageHeight(0.15f));
		inner3.row();
		inner3.add(progress3).pad(0, hPad, vPad, 0);

		Table inner4 = new Table();
		inner4.add(play4).width(getPercentageWidth(0.35f)).pad(0, 0, vPad, 0)
				.height(getPercentageHeight(0.15f));
		inner4.row();
		inner4.add(progress4).pad(0, hPad, vPad, 0);

		// The top two cells take padBottom with the width-based hPad value, which separates the
		// two grid rows.
		container.add(inner1).width(getPercentageWidth(0.45f))
				.padBottom(hPad);
		container.add(inner2).width(getPercentageWidth(0.45f))
				.padBottom(hPad);
		container.row();
		container.add(inner3).width(getPercentageWidth(0.45f));
		container.add(inner4).width(getPercentageWidth(0.45f));
		container.row();

		Label note = new Label(
				"Complete levels in the main game\nto unlock levels here...",
				smallLabelStyle);
		note.setAlignment(Align.center);
		// The note spans both columns so it sits centered under the grid.
		container.add(note).colspan(2);

		window.row();
		window.add(container).minWidth(getPercentageWidth(0.9f)).expand().fill().align(Align.center);
	}

	@Override
	protected Screen onBackPressed() {
		// The back key always returns to the main menu, not to slot selection.
		return new MainmenuScreen(ar);
	}
	
}
