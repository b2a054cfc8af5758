/*
 * Builds a two-column table with one row per save slot from ProgressManager: an open button
 * labelled with the slot's progress and, for a used slot, a Delete button. Clicks only set screen
 * for UIScreen.update to return, except Delete, which removes the slot's progress and rebuilds the
 * table in place.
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
 * Lists the save slots 1 to 4 with their progress. An empty slot starts with the difficulty
 * choice; a used one opens its player screen (its bonus level list in the Bonus version) and can
 * be deleted.
 */
public class SlotSelectScreen extends UIScreen {

	private static final int NUM_SLOTS = 4;

	public SlotSelectScreen(ActionResolver ar) {
		super(ar);
		recreate();
	}

	@Override
	protected void recreate() {
		Label title = new Label("Select Slot", bigLabelStyle);

		window.clearChildren();
		window.add(title).pad(getPercentageHeight(0.06f), 0, getPercentageHeight(0.03f), 0);
		window.align(Align.top);

		Table container = new Table();

		int vPad = getPercentageHeight(0.015f);
		int hPad = getPercentageWidth(0.015f);

		for (int i = 1; i <= NUM_SLOTS; i++) {
			// Copies for the click listeners, which run after the loop; empty is fixed when the
			// row is built, so the list must be rebuilt after a slot changes.
			final int slot = i;
			final boolean empty = ProgressManager.slotEmpty(slot);

			String text = "Slot " + slot + ": empty";
			if (!empty) {
				// Floored to a whole percent, as on the level select screen.
				int progress = (int) Math.floor(ProgressManager.getProgressPercentage(slot, ar.getVersion()) * 100);
				// At 0.999 this reads 99%, so only a fully finished slot shows 100%.
				text = "Slot " + slot + ": " + progress + "%";
			}

			Button open = new TextButton(text, buttonStyle);
			open.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// An empty slot goes to the difficulty choice even in the Bonus version,
					// because this test comes first.
					if (empty) {
						screen = new DifficultySelectScreen(ar, slot);
					} else if (ar.getVersion() == ActionResolver.Version.Bonus) {
						screen = new BonusLevelSelectScreen(ar, slot);
					} else {
						screen = new PlayerScreen(ar, slot);
					}
					MusicManager.playOmnipresentSound("select.ogg", 0.7f);
				}
			});
			// The open button takes half the width with hPad on its right, and Delete has hPad on
			// its left, so the gap between them is twice hPad.
			container.add(open).width(getPercentageWidth(0.5f)).pad(vPad, 0, vPad, hPad).height(getPercentageHeight(0.1f));

			if (empty) {
				// An empty cell keeps the two-column layout.
				container.add();
			} else {
				Button delete = new TextButton("Delete", buttonStyle);
				delete.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// screen is left unchanged, so the user stays on this list.
						ProgressManager.deleteSlot(slot);
						// Rebuilds the list so the slot shows as empty.
						recreate();
						MusicManager.playOmnipresentSound("select.ogg", 0.7f);
					}
				});
				container.add(delete).width(getPercentageWidth(0.2f)).pad(vPad, hPad, vPad, 0).height(getPercentageHeight(0.1f));
			}
			container.row();
		}

		Button back = new TextButton("Back", buttonStyle);
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		// Back sits alone on the last row, aligned left, with triple padding above; the empty cell
		// after it fills the second column.
		container.add(back).width(getPercentageWidth(0.3f)).pad(vPad * 3, 0, 0, 0).height(getPercentageHeight(0.1f)).align(Align.left);
		container.add();

		window.row();
		window.add(container).expand().align(Align.top);
	}

	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar);
	}
}
