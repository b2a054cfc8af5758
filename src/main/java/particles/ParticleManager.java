/*
 * Spawns particle effects from template effects that are loaded from particles/ and cached by key.
 * Each spawned effect is a copy placed at a world position scaled by 8 into pixels; if physics is
 * on, its particles collide with ground bodies. Live effects are kept with optional remove and
 * pause checkers. Each frame, update advances them and drops finished ones, the camera variant
 * also culls those away from the view, and draw renders the unpaused ones. unload disposes the
 * templates and live effects.
 */
package particles;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.ParticleEmitterBox2D;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.TextureLoader;

public class ParticleManager {

	/**
	 * Either checker may be null, which means the effect is never asked to finish or never skipped
	 * when drawing.
	 */
	private class ParticleContainer {
		@SuppressWarnings("hiding")
		private final ParticleEffect pe;
		@SuppressWarnings("hiding")
		private final RemoveChecker rc;
		@SuppressWarnings("hiding")
		private final PauseChecker pc;

		public ParticleContainer(ParticleEffect pe, RemoveChecker rc, PauseChecker pc) {
			this.pe = pe;
			this.rc = rc;
			this.pc = pc;
		}
	}

	/**
	 * Returning true does not remove the effect at once: it calls allowCompletion, and the entry
	 * is dropped on a later update once the effect reports complete.
	 */
	public interface RemoveChecker {
		boolean shouldRemove();
	}

	/**
	 * Only draw consults this, so a paused effect keeps being updated.
	 */
	public interface PauseChecker {
		boolean isPaused();	
	}
	
	public ParticleManager(Simulator s, boolean particlePhysics) {
		this.s = s;
		this.particlePhysics = particlePhysics;
		preload();
	}

	/**
	 * Templates loaded here are keyed by the full file name including its extension, while add
	 * loads a missing key as key plus ".p". So "smoke" and "smoke.p" would be separate cache
	 * entries.
	 */
	private void preload() {
		FileHandle fh = Gdx.files.internal("particles/");
		FileHandle[] files = fh.list("p");
		for (int i = 0, l = files.length; i < l; i++) {
			String s = files[i].name();

			ParticleEffect master = new ParticleEffect();
			master.load(Gdx.files.internal("particles/" + s), TextureLoader.getEntityAtlas());
			masters.put(s, master);
		}
	}

	public void add(String particleFile, float x, float y) {
		add(particleFile, x, y, null, null);
	}

	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, PauseChecker pc) {
		if (!masters.containsKey(particleFile)) {
			ParticleEffect master = new ParticleEffect();
			master.load(Gdx.files.internal("particles/" + particleFile + ".p"), TextureLoader.getEntityAtlas());
			masters.put(particleFile, master);
		}

		ParticleEffect master = masters.get(particleFile);
		ParticleEffect effect = null;
		if (particlePhysics) {
			// With physics on, particles collide only with bodies that cwc accepts.
			effect = ParticleEmitterBox2D.createEffect(master, s.getWorld(), cwc);
		} else {
			effect = new ParticleEffect(master);
		}
		// World units become pixels at 8 per unit, the scale the camera position uses in
		// pointInAABB.
		effect.setPosition(x * 8, y * 8);
		effect.start();
		entities.add(new ParticleContainer(effect, rc, pc));
		return effect;
	}

	public void unload() {
		for (ParticleEffect pe : masters.values()) {
			pe.dispose();
		}
		masters.clear();
		for (ParticleContainer pc : entities) {
			pc.pe.dispose();
		}
		entities.clear();
	}

	/**
	 * With a null camera, every unpaused effect is drawn. Otherwise, only effects whose first
	 * emitter lies within 30 pixels of the view are drawn.
	 */
	public void draw(SpriteBatch sb, Camera c) {
		int l = entities.size();
		if (c == null) {
			for (int i = 0; i < l; i++) {
				ParticleContainer e = entities.get(i);
				if (e.pc != null && e.pc.isPaused() == true) {
					continue;
				}
				e.pe.draw(sb);
			}
		} else {
			for (int i = 0; i < l; i++) {
				ParticleContainer e = entities.get(i);

				// Culling uses only the first emitter's position, so every effect needs at least
				// one emitter.
				float x = e.pe.getEmitters().get(0).getX();
				float y = e.pe.getEmitters().get(0).getY();

				if (e.pc != null && e.pc.isPaused() == true) {
					continue;
				}
				if (pointInAABB(x, y, 30, c.getPosition(), c.getSizeSI())) {
					e.pe.draw(sb);
				}
			}
		}
	}

	public void update(float dTime) {
		int l = entities.size();
		for (int i = 0; i < l; i++) {
			ParticleContainer e = entities.get(i);
			if (e.pe.isComplete()) {
				// After a removal, the next entry shifts into slot i, so i and l are both
				// decremented to visit it and keep the end in range.
				entities.remove(i);
				i--;
				l--;
			} else {
				e.pe.update(dTime);

				if (e.rc != null && e.rc.shouldRemove()) {
					e.pe.allowCompletion();
				}
			}
		}
	}

	/**
	 * Effects near the view behave as in update(dTime). Off-screen continuous effects are frozen
	 * without updating, while off-screen non-continuous ones are dropped at once.
	 */
	public void update(float dTime, Camera c) {
		Vector3 cp = c.getPosition();
		Vector2 cs = c.getSizeSI();

		int l = entities.size();
		for (int i = 0; i < l; i++) {
			ParticleContainer e = entities.get(i);
			ParticleEmitter peFirst = e.pe.getEmitters().get(0);

			float x = peFirst.getX();
			float y = peFirst.getY();

			if (pointInAABB(x, y, 30, cp, cs)) {
				if (e.pe.isComplete()) {
					entities.remove(i);
					i--;
					l--;
				} else {
					e.pe.update(dTime);
					if (e.rc != null && e.rc.shouldRemove()) {
						e.pe.allowCompletion();
					}
				}
			} else {
				if (peFirst.isContinuous() == false) {
					entities.remove(i);
					i--;
					l--;
				}
			}
		}
	}

	/**
	 * Here bp is in pixels and bs in world units, which are scaled by 8. For example, a camera at
	 * x=400 that is 20 units wide spans 320 to 480, and a threshold of 30 accepts 290 to 510.
	 */
	private boolean pointInAABB(float x, float y, float threshold, Vector3 bp, Vector2 bs) {
		if (x - threshold > bp.x + bs.x * 8 / 2) {
			return false;
		}
		if (x + threshold < bp.x - bs.x * 8 / 2) {
			return false;
		}
		if (y - threshold > bp.y + bs.y * 8 / 2) {
			return false;
		}
		if (y + threshold < bp.y - bs.y * 8 / 2) {
			return false;
		}
		return true;
	}

	private final List<ParticleContainer> entities = new ArrayList<ParticleContainer>();
	private final Map<String, ParticleEffect> masters = new HashMap<String, ParticleEffect>();
	private final boolean particlePhysics;
	private final Simulator s;
	private final ParticleEmitterBox2D.CollideWithCallback cwc = new ParticleEmitterBox2D.CollideWithCallback() {
		@Override
		public boolean collide(Body b) {
			if (b.getUserData() instanceof GroundUserData) {
				return true;
			} else {
				return false;
			}
		}
	};
}
