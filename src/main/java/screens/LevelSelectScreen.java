/*
 * Lets the player pick a world and level for a save slot, then start it or go back. The selection
 * starts at the slot's current progress and is held in the world and level fields. The arrow
 * listeners change and clamp these fields and then show them through updateTexts, and Play passes
 * both to the pre-game screen. Unless the debug flag is set, moving right is limited to the world
 * and level the slot has reached.
 */
package screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import levels.LevelList;

import music.MusicManager;

import progress.ProgressManager;

import utils.ActionResolver;
import utils.Debug;
import utils.Screen;

public class LevelSelectScreen extends UIScreen {
	
	private final int slot;
	private int world,level;
	
	public LevelSelectScreen(ActionResolver ar, int slot) {
		super(ar);
		this.slot=slot;
		this.world=ProgressManager.getCurrentWorld(slot, ar.getVersion());
		// Read after world because the level is looked up for that world.
		this.level=ProgressManager.getCurrentLevel(slot,world,ar.getVersion());
		recreate();
	}

	/**
	 * Kept as fields because updateTexts rewrites them after every change.
	 */
	private Label worldL,levelL,levelDesc;
	@Override
	protected void recreate() {
		worldL = new Label("World #",bigLabelStyle);
		worldL.setAlignment(Align.center);		
		final Button wl = new TextButton("<",buttonStyle);
		wl.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Moving left never goes below world 1; the level is then clamped to the new
				// world's level count, with 0 as its floor, so a level beyond that count is cut
				// back.
				world--;
				world=Math.max(world, 1);
				level=Math.max(0, Math.min(LevelList.getNumLevels(world),level));				
				
				updateTexts();
				// The button toggles to checked on click; unchecking it keeps it looking like a
				// plain push button.
				wl.setChecked(false);
				MusicManager.playOmnipresentSound("select.ogg",0.7f);
			}
		});
		
		final Button wr = new TextButton(">",buttonStyle);
		wr.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// In the demo version the right arrow leaves the world unchanged and only plays
				// the sound.
				if(ar.getVersion()!=ActionResolver.Version.Demo){
					world++;
					world=Math.min(world, LevelList.getNumWorlds());
					// Example: with five worlds and progress reaching world 3, clicking right from
					// world 3 gives min(4,5)=4 and then min(4,3)=3, so the selection stays put.
					if(!Debug.ALL_LEVELS_AVAILABLE) world=Math.min(world, ProgressManager.getCurrentWorld(slot, ar.getVersion()));				
					level=Math.max(0, Math.min(LevelList.getNumLevels(world),level));
					// The level is also capped at the progress reached in the new world, so a
					// higher level carried over from the previous world is pulled back.
					if(!Debug.ALL_LEVELS_AVAILABLE) level=Math.min(level,ProgressManager.getCurrentLevel(slot, world, ar.getVersion()));
					updateTexts();
				}
				wr.setChecked(false);
				MusicManager.playOmnipresentSound("select.ogg",0.7f);
			}
		});
		
		levelL = new Label("Level #",bigLabelStyle);
		levelL.setAlignment(Align.center);
		final Button ll = new TextButton("<",buttonStyle);
		ll.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				level--;
				// The world buttons' level clamp allows 0, but this button stops at level 1.
				level=Math.max(level, 1);
				updateTexts();
				ll.setChecked(false);
				MusicManager.playOmnipresentSound("select.ogg",0.7f);
			}
		});
		final Button lr = new TextButton(">",buttonStyle);
		lr.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				level++;
				level=Math.min(level, LevelList.getNumLevels(world));
				// Without the debug flag, this stops at the furthest level the slot has reached in
				// this world.
				if(!Debug.ALL_LEVELS_AVAILABLE) level=Math.min(level,ProgressManager.getCurrentLevel(slot, world, ar.getVersion()));	
				updateTexts();
				lr.setChecked(false);
				MusicManager.playOmnipresentSound("select.ogg",0.7f);
			}
		});
		
		Button play = new TextButton("Play",buttonStyle);
		play.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new PreGameScreen(slot, world, level, ar);
				MusicManager.playOmnipresentSound("select.ogg",0.7f);
			}
		});
		
		Button back = new TextButton("Back",buttonStyle);
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new PlayerScreen(ar,slot);
				MusicManager.playOmnipresentSound("select.ogg",0.7f);
			}
		});
		
		// Placeholder text that updateTexts replaces at the end of recreate.
		levelDesc = new Label("asd",labelStyle);
		
		window.clearChildren();
		window.align(Align.center | Align.top);
		
		Table container = new Table();
		
		// Padding scales with the screen: 5% of the width on the sides and 5% of the height above
		// and below.
		final int hPad = getPercentageWidth(0.05f);
		final int vPad = getPercentageHeight(0.05f);
		
		Table worldT = new Table();
		worldT.add(wl).width(getPercentageWidth(0.1f)).height(getPercentageHeight(0.1f)).pad(vPad,hPad,vPad,hPad);
		worldT.add(worldL).fill(true,false).expand(true, false).width(getPercentageWidth(0.4f)).align(Align.center).pad(vPad,hPad,vPad,hPad);
		worldT.add(wr).width(getPercentageWidth(0.1f)).height(getPercentageHeight(0.1f)).pad(vPad,hPad,vPad,hPad);
		worldT.setBackground(bg);
		
		Table levelT = new Table();
		// The world and level rows share one layout: arrows 10% wide and 10% high on either side
		// of a centre cell 40% wide that fills horizontally.
		levelT.add(ll).width(getPercentageWidth(0.1f)).height(getPercentageHeight(0.1f)).pad(vPad,hPad,vPad,hPad);;		
		
		Table levelInnerT = new Table();
		levelInnerT.add(levelL);		
		levelInnerT.row();
		levelInnerT.add(levelDesc).pad(5,0,0, 0);
		levelT.add(levelInnerT).fill(true,false).expand(true,false).width(getPercentageWidth(0.4f)).align(Align.center).pad(vPad,hPad,vPad,hPad);
		levelT.add(lr).width(getPercentageWidth(0.1f)).height(getPercentageHeight(0.1f)).pad(vPad,hPad,vPad,hPad);
		levelT.setBackground(bg);
		
		// Both rows span the two columns that the Back and Play buttons occupy below.
		container.add(worldT).colspan(2).align(Align.center).pad(vPad,hPad,vPad,hPad).height(getPercentageHeight(0.2f));
		container.row();
		container.add(levelT).colspan(2).align(Align.center).pad(vPad,hPad,vPad,hPad).height(getPercentageHeight(0.3f));	
		
		container.row();	
		container.add(back).width(getPercentageWidth(0.3f)).pad(vPad,hPad,0,0).height(getPercentageHeight(0.1f)).align(Align.left);
		container.add(play).width(getPercentageWidth(0.3f)).pad(vPad,0,0,hPad).height(getPercentageHeight(0.1f)).align(Align.right);
		
		window.row();
		window.add(container).minWidth(getPercentageWidth(0.9f)).expand().fill().align(Align.center);
		
		// Needed because the labels were just created with placeholder text.
		updateTexts();
	}
	
	private void updateTexts(){
		worldL.setText("World "+String.valueOf(world));
		levelL.setText("Level "+String.valueOf(level));
		// The stored fraction is scaled and floored, so 0.456 shows as 45% and 0.999 shows as 99%,
		// never rounding up to 100%.
		int progress = (int) Math.floor(ProgressManager.getProgressPercentage(slot, world, level, ar.getVersion())*100);
		levelDesc.setText("Progress: "+String.valueOf(progress)+"%");
	}

	@Override
	protected Screen onBackPressed() {
		return new PlayerScreen(ar, slot);
	}
}
