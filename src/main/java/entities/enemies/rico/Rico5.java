/*
 * Runs a passive boss that only appears. trigger() enters Waiting; after 2 seconds update()
 * switches to Appearing, plays a sound and advances the appear timer. It never reports death, has
 * no attacks and stays in Appearing once there. The inner representation draws the bobbing sprite,
 * using the appear animation only in that mode.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.trigger.ITriggerable;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.Simulator;

import utils.SpriteSheet;
import utils.Timer;
import utils.XMLUtils;

public class Rico5 extends Boss implements ITriggerable {
	
	private final long id;
	public Rico5(long id, Vector2 position, ParticleManager pm, Simulator simulator)
	{
		super(position, 2, 2, simulator);
		this.id = id;
		this.pm = pm;
		representation = new RicoRepresentation();

		// Sensor with the same shape as Rico4's hurt sensor, though no contact handler is attached
		// to it here.
		createPolygonFixture(body, new Vector2(1f, 1.2f), 80, 0, 2, 3, true);
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}
	
	@Override
	public void destroy(Simulator s, boolean silent)
	{
		super.destroy(s, silent);
	}

	@Override
	public int getZ() {
		return 5;
	}

	@Override
	public boolean isVisible() {
		if (mode != Mode.Hiding && mode != Mode.Waiting)
			return true;
		else
			return false;
	}

	@Override
	public boolean isDead() {
		// Never dies, so anything waiting on isDead() keeps waiting.
		return false;
	}

	public boolean isFacingRight() {
		return facingRight;
	}

	@Override
	public void serialize(Document document, Element appendTo) {
		Element element = document.createElement("rico5");
		element.setAttribute("position", XMLUtils.serializeVector(position));
		element.setAttribute("id", XMLUtils.serializeLong(id));
		appendTo.appendChild(element);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		if (mode == Mode.Appearing)
		{
			// Nothing reacts when this timer finishes; the mode stays Appearing.
			if (!appearTimer.isFinished())
				appearTimer.update(dTime);
		}
		else if (mode == Mode.Waiting)
		{
			if (waitTimer.isFinished())
			{
				mode = Mode.Appearing;
				MusicManager.playSound("rico_appear.ogg", 0.3f, position);
			}
			else
				waitTimer.update(dTime);
		}
	}

	public static Rico5 parse(Attributes atts, ParticleManager pm, Simulator s)
	{
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		long id = XMLUtils.parseLong(atts, "id", true, 0);	
		return new Rico5(id, position, pm, s);
	}
	
	/**
	 * Calling this again restarts the wait.
	 */
	public void trigger()
	{
		mode = Mode.Waiting;
	}
	
	/**
	 * Never changes, so isFacingRight() always returns false.
	 */
	private boolean facingRight = false;
	private Mode mode = Mode.Hiding;
	private final Timer appearTimer = new Timer(6);
	private final Timer waitTimer = new Timer(2);
	private final ParticleManager pm;
	
	private class RicoRepresentation extends Entity.Representation
	{
		@Override
		public void draw(SpriteBatch sb) {
			if (mode != Mode.Hiding && mode != Mode.Waiting) {
				Vector2 pixelPos = getPixelPositionTMP(position, 0, 1 + (float) Math.cos(bounce * 2) * 1.5f + 8, false);
				// Passes the negated flag, which is always true here.
				main.draw(sb, pixelPos, !facingRight);
			}
		}

		private float bounce = 0;

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
			bounce += dTime;
			// Only the non-looping appear animation (index 4) or the idle animation (0) is used.
			if (mode == Mode.Appearing)
				main.setAnimation(4);
			else
				main.setAnimation(0);
		}
		
		private final SpriteSheet main;
		private RicoRepresentation()
		{
			int[] framesPerAnim  = new int[] { 1, 4, 1, 1, 4};
			float[] frameDurations  = new float[] { 1, 0.25f, 1, 1, 0.4f};
			boolean[] loops  = new boolean[] { true, true, true, true, false};
			main = new SpriteSheet("entities", "rico", 5, framesPerAnim, frameDurations, loops, 16, 32);
		}
	}

	public long getID() {
		return id;
	}
	
	private enum Mode
	{
		Appearing,
		Hiding,
		Waiting
	}

}
