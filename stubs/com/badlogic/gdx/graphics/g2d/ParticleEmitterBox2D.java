/*
 * Stand-in, written here, for the ParticleEmitterBox2D of the patched libGDX that the game was
 * built against; no registry serves that class. It keeps the patched class's package and its
 * CollideWithCallback, and builds effects through createEffect in place of the patched
 * ParticleEffect(ParticleEffect, World, CollideWithCallback) constructor.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

/**
 * An emitter whose particles ray-cast each step against the Box2D world and bounce off the bodies
 * that the callback accepts. Particles move in pixels and the world is in metres, 8 pixels each.
 */
public class ParticleEmitterBox2D extends ParticleEmitter {

	/**
	 * Says whether particles collide with a body.
	 */
	public interface CollideWithCallback {
		boolean collide(Body b);
	}

	/**
	 * A copy of master whose emitters collide with the bodies of world that cwc accepts.
	 */
	public static ParticleEffect createEffect(ParticleEffect master, World world, CollideWithCallback cwc) {
		final ParticleEffect effect = new ParticleEffect();
		for (ParticleEmitter e : master.getEmitters()) {
			effect.getEmitters().add(new ParticleEmitterBox2D(world, e, cwc));
		}
		return effect;
	}

	private static final float PIXELS_PER_METRE = 8f;
	/** Box2D rejects rays of (almost) no length, so shorter steps are not cast. */
	private static final float MIN_STEP_SQUARED = 1e-6f;

	private final World world;
	private final CollideWithCallback cwc;
	private final Vector2 start = new Vector2();
	private final Vector2 end = new Vector2();
	private final Vector2 normal = new Vector2();
	private boolean hit;

	/** Keeps the nearest accepted fixture: returning the fraction clips the ray there. */
	private final RayCastCallback rayCallback = new RayCastCallback() {
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 n, float fraction) {
			if (!cwc.collide(fixture.getBody())) return -1;
			hit = true;
			normal.set(n);
			return fraction;
		}
	};

	public ParticleEmitterBox2D(World world, ParticleEmitter emitter, CollideWithCallback cwc) {
		super(emitter);
		this.world = world;
		this.cwc = cwc;
	}

	@Override
	protected Particle newParticle(Sprite sprite) {
		return new ParticleBox2D(sprite);
	}

	private class ParticleBox2D extends Particle {

		public ParticleBox2D(Sprite sprite) {
			super(sprite);
		}

		/**
		 * A step that would cross an accepted body is mirrored about the surface normal, and so is
		 * the particle's heading.
		 */
		@Override
		public void translate(float x, float y) {
			// Steps this short still move the particle here, whereas libGDX's ParticleEmitterBox2D
			// returns without moving it.
			if (x * x + y * y < MIN_STEP_SQUARED) {
				super.translate(x, y);
				return;
			}
			start.set(getX() + getWidth() / 2f, getY() + getHeight() / 2f).scl(1 / PIXELS_PER_METRE);
			end.set(x, y).scl(1 / PIXELS_PER_METRE).add(start);
			hit = false;
			world.rayCast(rayCallback, start, end);
			if (hit) {
				final float d = 2 * (x * normal.x + y * normal.y);
				x -= d * normal.x;
				y -= d * normal.y;
				angle = 2 * normal.angleDeg() - angle + 180;
				angleCos = MathUtils.cosDeg(angle);
				angleSin = MathUtils.sinDeg(angle);
			}
			super.translate(x, y);
		}
	}
}
