/*
 * Mine is a static hazard whose fixture watches for contact with a Hero. On contact it marks
 * itself dead, spawns an air or ground explosion effect, hurts the hero by 2 and plays an
 * explosion sound. The inAir flag picks both the sprite and the particle effect, and it is the
 * only state besides position written to and read from XML.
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
import physics.Simulator;

import utils.SpriteSheet;
import utils.XMLUtils;

public class Mine extends Entity {

	private class MineRepresentation extends Entity.Representation {
		
		private MineRepresentation() {
			super();
			
			int[] animFrames = new int[] { 1, 1 };
			float[] animTimes = new float[] { 1f, 1f };
			boolean[] animContinuous = new boolean[] { true, true }; 
			this.main = new SpriteSheet("entities", "mine", animFrames.length, animFrames, animTimes, animContinuous, 8, 8);
		}
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			
			float yOffset;
			
			// Airborne mines use animation 1 drawn 1 unit up; ground mines use animation 0 raised
			// by 3.
			if (Mine.this.inAir) {
				this.main.setAnimation(1);
				yOffset = 1;
			} else {
				this.main.setAnimation(0);
				yOffset = 3;
			}
			
			Vector2 pp = this.getPixelPositionTMP(Mine.this.position, 0, yOffset, true);
			this.main.draw(sb, pp);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			this.main.update(dTime);
		}
		
		private final SpriteSheet main;
	}
	
	public Mine(Vector2 position, boolean inAir, ParticleManager pm, Simulator s) {
		super(position, 0.6f, 0.4f, s);
		this.representation = new MineRepresentation();
		this.pm = pm;
		this.inAir = inAir;
		
		// The fixture is offset 0.15 upward from the body's origin.
		Fixture main = createPolygonFixture(this.body, this.size.x, this.size.y, new Vector2(0, 0.15f), 80.0f, 1, 2, 5, true);
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				// explode runs first and sets dead, so removeMe below starts returning true and
				// the handler can be dropped.
				super.onBegin(c, a, b);
				Mine.this.explode();
				this.e.hurt(2, true, false);
				MusicManager.playSound("explosion.ogg", 1.0f, Mine.this.position);
			}

			@Override
			public boolean removeMe() {
				return Mine.this.dead;
			}
		});
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return Entity.createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}
	
	public void explode() {
		// The dead guard makes repeat calls do nothing, so the effect spawns once; the ground
		// effect is raised by 0.1.
		if (!this.dead) {
			this.dead = true;
			if (this.inAir) {
				this.pm.add("airMine", this.position.x, this.position.y);
			} else {
				this.pm.add("groundMine", this.position.x, this.position.y + 0.1f);
			}
		}
	}

	@Override
	public boolean isDead() {
		return this.dead;
	}
	
	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("mine");
		e.setAttribute("position", XMLUtils.serializeVector(this.position));
		e.setAttribute("inAir", XMLUtils.serializeBoolean(this.inAir));
		appendTo.appendChild(e);
	}
	
	public static Mine parse(Attributes atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		// inAir defaults to false when the attribute is absent.
		boolean inAir = XMLUtils.parseBoolean(atts, "inAir", false, false); 
		return new Mine(position, inAir, pm, s);
	}

	private boolean dead = false;
	private final boolean inAir;
	private final ParticleManager pm;
	@Override
	public boolean canHibernate() {
		return true;
	}
}
