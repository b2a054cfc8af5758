/*
 * Lets the player pick one of four difficulties for a save slot before continuing to the player
 * screen. Radio-style buttons set the difficulty field and swap a description label. recreate
 * rebuilds the layout from that field, so a choice survives a rebuild. Only OK writes the choice
 * to progress for the slot.
 */
package screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import levels.Difficulty;

import music.MusicManager;

import progress.ProgressManager;

import utils.ActionResolver;
import utils.Screen;

public class DifficultySelectScreen extends UIScreen {

	private final String easyT = "Easy (Kirby)\n\nunlimited lives\nno fall damage\nmany save points\ndouble life";
	private final String normalT = "Normal (Newschool)\n\nunlimited lives\nfall damage\nmany save points";
	private final String hardT = "Hard (Oldschool)\n\n5 lives\nfall damage\nfew save points";
	private final String insaneT = "Insane (Contra)\n\n1 life\nfall damage\nno save points";
	
	public DifficultySelectScreen(ActionResolver ar, int slot) {
		// The clear colour for UIScreen, a dark red (green is clamped to 0).
		super(ar, 120, -50, 1);
		// The slot number is passed unchanged to ProgressManager and PlayerScreen.
		this.slot = slot;
		
		recreate();
	}

	@Override
	protected void recreate() {
		Label title = new Label("Select Difficulty", bigLabelStyle);
		
		Button cont = new TextButton("OK", buttonStyle);
		cont.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {				
				// The difficulty is written for this slot only when OK is clicked. Backing out
				// leaves progress untouched.
				ProgressManager.setDifficulty(difficulty, slot);
				
				screen = new PlayerScreen(ar, slot);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		
		final Label desc = new Label(normalT, labelStyle);
		desc.setWrap(true);
		
		ButtonGroup difficulties = new ButtonGroup();
		// A minimum and maximum of one checked button make the group behave like radio buttons, so
		// exactly one difficulty is always selected.
		difficulties.setMaxCheckCount(1);
		difficulties.setMinCheckCount(1);
		Button easy = new TextButton("Easy", buttonStyle);
		easy.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				difficulty = Difficulty.Easy;
				desc.setText(easyT);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		difficulties.add(easy);
		Button normal = new TextButton("Normal", buttonStyle);
		normal.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				difficulty = Difficulty.Normal;
				desc.setText(normalT);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		difficulties.add(normal);
		Button hard = new TextButton("Hard", buttonStyle);
		hard.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				difficulty = Difficulty.Hard;
				desc.setText(hardT);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		difficulties.add(hard);
		Button insane = new TextButton("Insane", buttonStyle);
		insane.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				difficulty = Difficulty.Insane;
				desc.setText(insaneT);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}
		});
		difficulties.add(insane);
		
		// Selects the button whose label equals the enum name. This only works while the labels
		// "Easy", "Normal", "Hard" and "Insane" match the Difficulty constants exactly.
		difficulties.setChecked(difficulty.toString());
		// The label starts with the Normal text, so this syncs it with the kept difficulty when a
		// rebuild happens after another choice.
		switch(difficulty) {
		case Easy:
			desc.setText(easyT);
			break;
		case Hard:
			desc.setText(hardT);
			break;
		case Insane:
			desc.setText(insaneT);
			break;
		case Normal:
			desc.setText(normalT);
			break;
		default:
			break;
		}
		
		window.clearChildren();
		window.add(title).pad(15, 0, 0, 0);
		window.align(Align.top);
		
		Table container = new Table();
		
		int vPad = getPercentageHeight(0.015f);
		
		Table innerC = new Table();
		// vPad is 1.5% of screen height. The first button has no top padding, so the column lines
		// up with the top of the description.
		innerC.add(easy).width(getPercentageWidth(0.3f)).pad(0, 0, vPad, 0).height(getPercentageHeight(0.1f));
		innerC.row();
		innerC.add(normal).width(getPercentageWidth(0.3f)).pad(vPad, 0, vPad, 0).height(getPercentageHeight(0.1f));
		innerC.row();
		innerC.add(hard).width(getPercentageWidth(0.3f)).pad(vPad, 0, vPad, 0).height(getPercentageHeight(0.1f));
		innerC.row();
		innerC.add(insane).width(getPercentageWidth(0.3f)).pad(vPad, 0, vPad, 0).height(getPercentageHeight(0.1f));
		innerC.row();
		
		container.add(innerC).width(getPercentageWidth(0.45f)).top();
		container.add(desc).width(getPercentageWidth(0.45f)).top().pad(vPad*3, 0, 0, 0);
		container.row();
		// An empty cell fills the left column so that OK lands in the right column under the
		// description.
		container.add().width(getPercentageWidth(0.3f)).pad(vPad*7, 0, 0, 0).height(getPercentageHeight(0.1f)).align(Align.left);
		container.add(cont).width(getPercentageWidth(0.3f)).pad(vPad*7, 0, 0, 0).height(getPercentageHeight(0.1f)).align(Align.right);
		
		window.row();
		window.add(container).minWidth(getPercentageWidth(0.9f)).expand().fill().align(Align.center);
	}

	private final int slot;
	private Difficulty difficulty = Difficulty.Normal;
	
	@Override
	protected Screen onBackPressed() {
		// Back returns to slot selection without storing the difficulty.
		return new SlotSelectScreen(ar);
	}
}
