/*
 * Runs enemies and bosses in Box2D worlds made by Simulator and checks effects that can be
 * observed from outside. The guard's shot callback counts shots, point queries probe a boss hull,
 * and a spied Gdx.audio hands back a mock coin Sound so its play calls can be counted. The audio
 * swap follows a set order: MusicManager is unloaded before Gdx.audio is replaced, and again in
 * finally before the original is put back.
 */
package entities.enemies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import entities.EntityManager;
import entities.enemies.rico.Rico1;
import entities.enemies.rico.Rico4;
import entities.hero.Hero;
import entities.hero.HeroUpgrades;

import music.MusicManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import particles.ParticleManager;

import physics.Simulator;
import physics.userdata.GroundUserData;

import support.Headless;

import utils.TextureLoader;

/**
 * Enemies and bosses in a Box2D world of their own, updated and drawn frame by frame as the
 * EntityManager does.
 */
public class EnemiesTest {

	@BeforeAll
	static void start() {
		Headless.start();
		TextureLoader.loadAtlases();
	}

	@Test
	void guardDoesNotShootTheHeroThroughAWall() {
		final Simulator s = new Simulator();
		// A one-element array lets the lambda raise a count it could not reassign, since captured
		// locals must be effectively final.
		final int[] shots = { 0 };
		final Guard guard = new Guard(new Vector2(0, 1), (x, y, right) -> shots[0]++, null, s);
		// The hero is built in the same world s, six units right of the guard and at the same
		// height, and is not kept in a variable.
		new Hero(new Vector2(6, 1), false, true, false, 1, false, new HeroUpgrades(false, false, false, false, false, false, false, false), new EntityManager(), new ParticleManager(s, false), s);
		// a wall between them, within the guard's sight
		final BodyDef bd = new BodyDef();
		// The wall is centred at x 3 with half sizes 0.5 and 2, so it spans x 2.5 to 3.5 and y -1
		// to 3, across the line y = 1 between guard and hero.
		bd.position.set(3, 1);
		final Body wall = s.createBody(bd);
		final PolygonShape box = new PolygonShape();
		box.setAsBox(0.5f, 2);
		wall.createFixture(box, 0);
		box.dispose();
		// The user data marks the body as solid ground with zero offset.
		wall.setUserData(new GroundUserData() {
			public float getOffsetX() {
				return 0;
			}

			public boolean isSolidGround() {
				return true;
			}
		});

		// 30 updates of 1/30 s make one second of game time.
		for (int i = 0; i < 30; i++) guard.update(1 / 30f);
		assertEquals(0, shots[0]);
	}

	@Test
	void bossHullHasTheRequestedWidthAndHeight() {
		final Simulator s = new Simulator();
		new Rico1(1, new Vector2(0, 0), 0, 0, null, null, null, s);
		// Rico1 is 1 wide and 1.2 high
		assertTrue(inside(s.getWorld(), 0, 0.55f));
		assertFalse(inside(s.getWorld(), 0.55f, 0));
	}

	@Test
	void bossAbsorbingMissingCoinsPlaysTheCoinSoundOncePerHeartGained() {
		final Sound coin = mock(Sound.class);
		final Audio audio = Gdx.audio;
		final Audio recording = spy(audio);
		// Only coin.ogg is swapped for the mock; any other sound is created by the original
		// backend.
		when(recording.newSound(any(FileHandle.class))).thenAnswer(i -> ((FileHandle) i.getArgument(0)).name().equals("coin.ogg") ? coin : audio.newSound(i.getArgument(0)));
		MusicManager.unload();
		Gdx.audio = recording;
		try {
			final Simulator s = new Simulator();
			final Vector2 at = new Vector2(10, 10);
			// 14 coins in the world, none collected: each adds half a heart
			final Rico4 boss = new Rico4(1, at, 14, 0, null, null, null, new ParticleManager(s, false), s);
			// MusicManager is given the boss position scaled by 8, which is (80, 80).
			MusicManager.update(new Vector3(at.x * 8, at.y * 8, 0), new Vector2(40, 30));
			// A real batch holding 10 sprites is used, since each frame the boss is drawn between
			// begin and end.
			final SpriteBatch sb = new SpriteBatch(10);
			boss.trigger();
			// 360 updates of 1/30 s make 12 seconds.
			for (int i = 0; i < 30 * 12; i++) {
				boss.update(1 / 30f);
				sb.begin();
				boss.draw(sb, 1 / 30f);
				sb.end();
			}
			sb.dispose();
			assertEquals(10f, boss.getHealth(), 0.01f);
			// 14 half hearts are 7 hearts, so the coin sound plays 7 times.
			verify(coin, times(7)).play(anyFloat());
		} finally {
			MusicManager.unload();
			Gdx.audio = audio;
		}
	}

	/** Whether the point lies inside a fixture of the world. */
	private static boolean inside(final World w, final float x, final float y) {
		// QueryAABB finds fixtures whose bounding boxes touch a 0.02-wide box around the point,
		// and testPoint then checks the exact shape. Returning true keeps the query going, so
		// every candidate is tested.
		final boolean[] hit = { false };
		w.QueryAABB(f -> {
			hit[0] |= f.testPoint(x, y);
			return true;
		}, x - 0.01f, y - 0.01f, x + 0.01f, y + 0.01f);
		return hit[0];
	}
}
