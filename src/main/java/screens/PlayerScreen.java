/*
 * Builds the hub menu of one save slot from ProgressManager data: a title, the floored progress,
 * the difficulty and three buttons. UIScreen runs recreate again on every resize. The buttons only
 * set screen, which UIScreen.update then returns.
 */
package screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import music.MusicManager;

import progress.ProgressManager;

import utils.ActionResolver;
import utils.Screen;

/**
 * The hub of one save slot: shows its progress and difficulty and leads to the level select and
 * the bonus level screens of that slot.
 */
public class PlayerScreen extends UIScreen {

	private final int slot;

	public PlayerScreen(ActionResolver ar, int slot) {
		super(ar);
		// slot is stored before recreate(), which reads it; the UIScreen constructor only loads
		// the styles and builds no layout.
		this.slot = slot;
		recreate();
	}

	@Override
	protected void recreate() {
		Label title = new Label("Slot " + slot, bigLabelStyle);

		// Floored to a whole percent, as on the level select screen.
		int progress = (int) Math.floor(ProgressManager.getProgressPercentage(slot, ar.getVersion()) * 100);
		// For example a fraction of 0.4567 shows 45%, and 0.999 still shows 99%.
		Label progressL = new Label("Progress: " + progress + "%", labelStyle);
		Label difficultyL = new Label("Difficulty: " + ProgressManager.getDifficulty(slot), labelStyle);

		Button levels = new TextButton("Levels", buttonStyle);
		levels.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new LevelSelectScreen(ar, slot);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		Button bonus = new TextButton("Bonus levels", buttonStyle);
		bonus.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new BonusLevelSelectScreen(ar, slot);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		Button back = new TextButton("Back", buttonStyle);
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new SlotSelectScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});

		// Cleared first because recreate also runs on every resize and would otherwise add a
		// second copy of the layout.
		window.clearChildren();
		window.add(title).pad(getPercentageHeight(0.06f), 0, 0, 0);
		window.row();
		window.add(progressL).pad(getPercentageHeight(0.03f), 0, 0, 0);
		window.row();
		window.add(difficultyL).pad(0, 0, getPercentageHeight(0.03f), 0);
		window.align(Align.top);

		Table container = new Table();

		// Vertical gap of 1.5% of the screen height, for example 9 pixels at 600; Back gets three
		// times that above it.
		int vPad = getPercentageHeight(0.015f);

		container.add(levels).width(getPercentageWidth(0.45f)).pad(vPad, 0, vPad, 0).height(getPercentageHeight(0.15f));
		container.row();
		container.add(bonus).width(getPercentageWidth(0.45f)).pad(vPad, 0, vPad, 0).height(getPercentageHeight(0.1f));
		container.row();
		container.add(back).width(getPercentageWidth(0.3f)).pad(vPad * 3, 0, 0, 0).height(getPercentageHeight(0.1f));

		window.row();
		// expand lets the button table take the space left under the labels, and top alignment
		// keeps it right below them.
		window.add(container).expand().align(Align.top);
	}

	@Override
	protected Screen onBackPressed() {
		// Same target as the Back button, so the back key and the button agree.
		return new SlotSelectScreen(ar);
	}
}
