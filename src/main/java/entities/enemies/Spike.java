/*
 * Drives a falling spike that hangs without gravity until the hero enters a tall sensor box offset
 * by -2.5 on y, then drops under full gravity. Touching the hero explodes the spike and hurts the
 * hero. Touching ground explodes it only after the drop has started. All three contact handlers
 * remove themselves once the spike is dead, and explode plays its effects once.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.FixtureEntityContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import utils.SpriteSheet;
import utils.XMLUtils;

public class Spike extends Entity {
	
	private class SpikeRepresentation extends Entity.Representation
    {
    	private final SpriteSheet main = new SpriteSheet("entities", "spike", 1, new int[] {1}, new float[] {1.0f}, new boolean[] {true}, 8, 8);
    	private SpikeRepresentation()
    	{
    		super();
    	}
    	
    	@Override
    	public void draw(SpriteBatch sb)
    	{
    		super.draw(sb);
    		Vector2 pp = getPixelPositionTMP(position, 0.0f, 0.0f, false); 
    		main.draw(sb, pp);
    	}
    	
    	@Override
    	public void update(float dTime)
    	{
    		super.update(dTime);
    		main.update(dTime);
    	}
    }
    
	public Spike(Vector2 position, ParticleManager pm, Simulator s)
	{
		// The body is 0.6 by 0.8, and the main fixture below uses that size.
		super(position, 0.6f, 0.8f, s);
		representation = new SpikeRepresentation();
		this.pm = pm;
		
		// main fixture
		Fixture main = createPolygonFixture(body, size.x, size.y, new Vector2(0.1f, 0.1f), 80.0f, 1.0f, 2, 5, true);
		
		// sensor
		Fixture sensor = createPolygonFixture(body, 0.6f, 6.0f, new Vector2(0.1f, -2.5f), 80.0f, 1.0f, 2, 5, true);
		
		// Starts hanging in place; the sensor handler restores gravity.
		body.setGravityScale(0.0f);
		
		// Hitting the hero explodes the spike even before it has started falling.
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
			
			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB) {
				explode();
				e.hurt(true, false);
			}
			
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(sensor, Hero.class) {
			
			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB) {
				// Setting active is what lets a later ground contact explode the spike.
				body.setGravityScale(1.0f);
				active = true;
			}
			
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		
		s.getContactListener().addHandler(new FixtureGroundContactHandler(main) {
			
			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB) {
				// Any ground the spike touches before it drops is ignored.
				if (active) {
					explode();
				}
			}
			
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		
		
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, this);
	}
	
	public void explode() {
		// Each contact calls it again; the dead check plays the effect and sound only once.
		if (dead) {
			return;
		}
		dead = true;
		pm.add("spike", position.x, position.y);
		MusicManager.playSound("explosion.ogg", 1.0f, position);
	}
	
	@Override
	public boolean isDead() {
		return dead;
	}
	
	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("spike");
		
		e.setAttribute("position", XMLUtils.serializeVector(position));
		appendTo.appendChild(e);
	}
	
	public static Spike parse(Attributes atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		return new Spike(position, pm, s);
	}
	
	@Override
	public boolean canHibernate() {
		return true;
	}
	
	private boolean active = false;
	private boolean dead = false;
	private final ParticleManager pm;
}
