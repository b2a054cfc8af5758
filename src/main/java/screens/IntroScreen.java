/*
 * Plays an intro in which a line of text falls from above the screen centre to its resting place
 * and a sound plays on landing. Random particle bursts with explosion sounds follow, and after six
 * seconds, or on any touch, the main menu takes over. update moves the text and advances the
 * landing timer, and draw renders the text at the shared y position along with the particle
 * manager's effects.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import music.MusicChoice;
import music.MusicManager;

import particles.ParticleManager;

import physics.Simulator;

import utils.ActionResolver;
import utils.FontLoader;
import utils.Screen;

public class IntroScreen extends Screen {
	
	public IntroScreen(ActionResolver ar) {
		super(ar);
		// Instance field initialisers run before this line, so font and t are already set when the
		// text width is measured.
		fw=new GlyphLayout(font, t).width;
	}

	@Override
	public void draw(SpriteBatch sb,float dTime) {
		// The projection puts the origin at the screen centre; with x at half the width, the
		// horizontal draw position below reduces to -fw/2, centring the text.
		OrthographicCamera tmp = new OrthographicCamera(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
		sb.setProjectionMatrix(tmp.projection);
		
		Gdx.gl.glClearColor(0.32941177f, 0.34117648f, 0.3529412f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		font.draw(sb, t ,x-fw/2-Gdx.graphics.getWidth()/2,y+30);		
		pm.draw(sb,null);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void resize(int w, int h) {

	}

	@Override
	public Screen input() {
		if(Gdx.input.isTouched()){
			return new MainmenuScreen(ar);
		}
		return this;
	}

	@Override
	public Screen update(float dTime) {
		// Capping the step at 0.1 s keeps one slow frame from moving the text more than 2.5% of
		// the screen height or pushing the timer far ahead.
		dTime=Math.min(dTime, 0.1f);
		
		pm.update(dTime);
		// True only while the text was still above its mark before this step, so the landing sound
		// plays on exactly one frame.
		boolean justHitMark=false;
		if(y>0){
			justHitMark=true;
		}
		
		// The text falls at a quarter of the screen height per second; on an 800-pixel-high screen
		// it starts at 450 and reaches 0 after 2.25 s.
		y-=dTime*Gdx.graphics.getHeight()/4f;
		if(y<=0){
			y=0;
			
			if(justHitMark){
				MusicManager.playOmnipresentSound("powerup.ogg",1.0f);
			}
			hitmarkTimer+=dTime;
		}
		
		// Between one and three seconds after landing, each update has about a one-in-ten chance
		// to spawn an effect at a random point, with the offsets scaled down by 8.
		if(hitmarkTimer>1 && hitmarkTimer<3){
			if(Math.random()<0.1f){
				pm.add("intro", ((float)Math.random()*Gdx.graphics.getWidth()-Gdx.graphics.getWidth()/2)/8,((float)Math.random()*Gdx.graphics.getHeight()-Gdx.graphics.getHeight()/2)/8);
				MusicManager.playOmnipresentSound("explosion.ogg",1.0f);
			}
		}
		
		// Six seconds after landing, the intro ends on its own.
		if(hitmarkTimer>6) return new MainmenuScreen(ar);
		
		return this;
	}

	private final MusicChoice mc = new MusicChoice(true);
	@Override
	public MusicChoice getMusicChoice() {
		return mc;
	}
	
	private final BitmapFont font = FontLoader.load("04b03.ttf",48);
	private final float fw;
	private float hitmarkTimer=0;
	private final ParticleManager pm= new ParticleManager(new Simulator(),false);
	
	private final String t ="Examplesoft";
	private final float x=Gdx.graphics.getWidth()/2;
	private float y=Gdx.graphics.getHeight()/2+50;
}
