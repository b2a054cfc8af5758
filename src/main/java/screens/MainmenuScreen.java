package screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import music.MusicManager;

import utils.ActionResolver;
import utils.Screen;

public class MainmenuScreen extends UIScreen{
	
	public MainmenuScreen(ActionResolver ar){
		super(ar,90,0,0);
		recreate();
	}

	@Override
	protected void recreate() {
		Label title = new Label("Rico",bigLabelStyle);
		Label lite = new Label("A Tale Of Two Brothers",labelStyle);
		// Demo builds read Lite on Android and Demo elsewhere, the half version reads Bundle
		// Edition, and every other version keeps the default subtitle.
		if(ar.getVersion()==ActionResolver.Version.Demo){
			if(Gdx.app.getType()==Application.ApplicationType.Android){
				lite.setText("Lite");
			}else{
				lite.setText("Demo");
			}
		}else if(ar.getVersion()==ActionResolver.Version.Half){
			lite.setText("Bundle Edition");
		}
		
		Button playCampaign = new TextButton("Play",buttonStyle);
		playCampaign.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {			
				screen = new SlotSelectScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg",0.7f);
			}
		});
		
		Button options = new TextButton("Options",buttonStyle);
		options.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new OptionsScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg",0.7f);
			}
		});
		
		Button rate = new TextButton("Rate",buttonStyle);
		rate.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The store page is opened only on Android; elsewhere the click just plays the
				// sound, though the button is only added to the layout on Android anyway.
				if(Gdx.app.getType()==Application.ApplicationType.Android){
					ar.openUri("market://details?id="+ar.getPackageName());
				}
				MusicManager.playOmnipresentSound("select.ogg",0.7f);
			}
		});
		
		Button exit = new TextButton("Exit",buttonStyle);
		exit.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// In the Android demo this goes to the exit screen; every other case sets the next
				// screen to null.
				if(ar.getVersion()==ActionResolver.Version.Demo&&Gdx.app.getType()==Application.ApplicationType.Android){
					screen = new AndroidLiteExitScreenScreen(ar);
				}else{
					screen=null;
				}
				MusicManager.playOmnipresentSound("select.ogg",0.7f);
			}
		});
		
		Button credits = new TextButton("Credits",buttonStyle);
		credits.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {		
				screen = new CreditsScreen(ar);
				MusicManager.playOmnipresentSound("select.ogg",0.7f);
			}
		});
		
		
		Label copyright = new Label("(c) 2012 Examplesoft",smallLabelStyle);
		
		// Cleared so recreate can rebuild the layout without duplicating widgets.
		window.clearChildren();
		window.add(title).pad(getPercentageHeight(0.06f),0,0,0);
		window.row();		
		window.add(lite).pad(0,0,getPercentageHeight(0.06f),0);
		window.align(Align.top);
		
			Table container = new Table();
			
			final int vPad = getPercentageHeight(0.015f);
			final int hPad = getPercentageWidth(0.015f);
			
			// Each menu row holds a button in the first column and an empty cell in the second.
			// The left pad of 5 × 1.5% indents the buttons by 7.5% of the screen width. Play is
			// larger, at 45% wide and 15% high, while the other buttons are 30% by 10%.
			container.add(playCampaign).fillX().width(getPercentageWidth(0.45f)).pad(0,hPad*5,vPad,0).height(getPercentageHeight(0.15f));		
			container.add();
			
			container.row();
			
			// uniformX makes all cells marked with it the same width.
			container.add(options).fill(true,true).width(getPercentageWidth(0.3f)).pad(vPad,hPad*5,vPad,0).uniformX().height(getPercentageHeight(0.1f));	
			container.add();
			container.row();
			
			// The Rate row exists only on Android, so on other platforms Credits comes directly
			// after Options.
			if(Gdx.app.getType()==Application.ApplicationType.Android){
				container.add(rate).fill(true,true).width(getPercentageWidth(0.3f)).pad(vPad,hPad*5,vPad,0).uniformX().height(getPercentageHeight(0.1f));	
				container.add();
				
				container.row();
			}
			
			container.add(credits).fill(true,true).width(getPercentageWidth(0.3f)).pad(vPad,hPad*5,vPad,0).uniformX().height(getPercentageHeight(0.1f));	
			container.add();
			
			// Sets a default width of 55% for the cells in this row, which the Exit cell overrides
			// with its own 30%.
			container.row().width(getPercentageWidth(0.55f));
			
			container.add(exit).fill(true,true).width(getPercentageWidth(0.3f)).pad(vPad,hPad*5,vPad,0).height(getPercentageHeight(0.1f));	
			container.add();
			
			window.row();
			window.add(container).minWidth(getPercentageWidth(0.9f)).expand(true,true).pad(0);
			
			window.row();
			window.add(copyright).expand(false,false).bottom().center().pad(10);
	}

	@Override
	protected Screen onBackPressed() {
		// Returns the same screen the Exit button chooses.
		if(ar.getVersion()==ActionResolver.Version.Demo&&Gdx.app.getType()==Application.ApplicationType.Android){
			return new AndroidLiteExitScreenScreen(ar);
		}else{
			return null;
		}
	}
}
