/*
 * A static pickup that bobs in place and shows one of two animations, chosen by whether its supply
 * is infinite. Collecting a finite jetpack sets collected, which makes isDead true and lets the
 * particle effect spawned in the constructor be removed. An infinite-supply jetpack ignores
 * collect, so it stays alive. Serialization writes the position and the infinite flag, and parse
 * rebuilds the same jetpack from those two attributes.
 */
package entities.jetpack;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.Simulator;

import utils.SpriteSheet;
import utils.XMLUtils;

public class Jetpack extends Entity {


	private class JetpackRepresentation extends Entity.Representation {

		private float bounce = 0;

		private final SpriteSheet main = new SpriteSheet("entities", "jetpack", 2, new int[] {1,1}, new float[] {1f,1f}, new boolean[] {true, true}, 8, 8);

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			// The vertical offset is 0.5 + 1.5*cos(3*bounce), so it swings between -1 and 2 and
			// repeats every 2π/3 ≈ 2.09 units of accumulated dTime.
			Vector2 pp = getPixelPositionTMP(position, 0, 0.5f + (float)Math.cos(bounce*3.0f)*1.5f, false);
			main.draw(sb, pp);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
			// Animation index 1 marks an infinite-supply jetpack and 0 a finite one.
			main.setAnimation(infiniteSupply ? 1 : 0);
			bounce += dTime;
		}

	}


	public Jetpack(Vector2 position, boolean infiniteSupply, ParticleManager pm, final Simulator s) {
		super(position, 0.5f, 0.7f, s);
		this.representation = new JetpackRepresentation();
		this.infiniteSupply = infiniteSupply;
		createPolygonFixture(body, this.size, 80.0f, 1.0f, 2, 1, true);
		// The effect is created only when a manager is given. Its checker polls collected, so this
		// checker never removes the effect of an infinite-supply jetpack.
		if(pm != null) {
			pm.add("jetpackCollect", position.x, position.y, new ParticleManager.RemoveChecker() {
				@Override
				public boolean shouldRemove() {
					return collected;
				}
			}, null);
		}
	}


	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}

	private boolean collected = false;
	private final boolean infiniteSupply;

	public void collect() {
		// Repeated calls leave the state unchanged, and so do calls on an infinite-supply jetpack.
		if(!collected && !infiniteSupply) {
			collected = true;
		}
	}

	@Override
	public boolean isDead() {
		return collected;
	}


	/** Serialization **/

	@Override
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("jetpack");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("infiniteSupply", XMLUtils.serializeBoolean(infiniteSupply));
		appendTo.appendChild(e);
	}

	public static Jetpack parse(Attributes atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		boolean infiniteSupply = XMLUtils.parseBoolean(atts, "infiniteSupply", false, false);
		return new Jetpack(position, infiniteSupply, pm, s);
	}

}
