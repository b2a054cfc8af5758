/*
 * Owns the Box2D world, with gravity of -17 on the y axis, and its contact listener. It advances
 * the world in fixed 0.01 steps and draws its debug view.
 */
package physics;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;

public class Simulator {

	public Simulator() {
		world = new World(new Vector2(0, -17), true);
		cl = new MyContactListener();
		world.setContactListener(cl);
	}
	
	/**
	 * After unload the world and listener are null, so this simulator cannot step or create bodies
	 * again.
	 */
	public void unload() {
		cl.clear();
		cl = null;
		
		world.setContactListener(null);
		world.dispose();
		world = null;
		debugger.dispose();
	}

	public Body createBody(BodyDef bd) {
		return world.createBody(bd);
	}
	public void destroyBody(Body b) {
		world.destroyBody(b);
	}
	
	public void draw(Camera camera) {
		debugger.render(world, camera.getPhysicsCombinedMatrix());
	}
	
	public MyContactListener getContactListener() {
		return cl;
	}
	
	public World getWorld() {
		return world;
	}
	
	private final Box2DDebugRenderer debugger = new Box2DDebugRenderer(true, true, true, true, false, true);
	private World world;
	private MyContactListener cl;

	private float accumulator = 0;
	/**
	 * Steps until the accumulator is no longer positive, so it can go slightly negative and carry
	 * that into the next frame; e.g. dTime 0.025 gives three steps and leaves -0.005.
	 */
	public void update(float dTime) {
		accumulator += dTime;
		while (accumulator > 0) {
			world.step(0.01f, 2, 2);
			
			accumulator -= 0.01f;
		}
		// Handler removal runs once after all steps, never inside a step.
		cl.update();

	}

}
