package entities;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.blocks.MovableBlock;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import physics.Simulator;

import support.Headless;

import utils.TextureLoader;

/**
 * The entity manager with real entities in a Box2D world.
 */
class EntityManagerTest {

	@BeforeAll
	static void start() {
		Headless.start();
		TextureLoader.loadAtlases();
	}

	@Test
	void manyEntitiesOfFewLayersSpawnedInOneFrameJoinTheLevel() {
		Simulator s = new Simulator();
		EntityManager em = new EntityManager();
		// signs (z 0), movable blocks (z 1) and coins (z 8), spawned during one frame
		String zs = "01108081118088881108101110010810";
		for (int i = 0; i < zs.length(); i++) {
			Vector2 p = new Vector2(i * 3, 0);
			char z = zs.charAt(i);
			// addDeferred holds them until update, which must add them all by layer without
			// throwing.
			em.addDeferred(z == '0' ? new Sign(p, "", s) : z == '1' ? new MovableBlock(p, null, s) : new Coin(p, i, false, null, s));
		}
		assertDoesNotThrow(() -> em.update(0.016f, new Camera(), s));
	}
}
