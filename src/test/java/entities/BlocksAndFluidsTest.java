/*
 * Builds blocks and water in fresh Simulator worlds and checks them through what Box2D and a
 * mocked SpriteBatch report. It covers the collision mask of a conveyor belt as it is triggered,
 * where a circling platform stands after one second of 60 steps, and the widths and y values
 * passed to the water's draws, including after a one-tile shift.
 */
package entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.blocks.ConveyorBelt;
import entities.blocks.FloatingPlatform;
import entities.fluids.Water;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import physics.Simulator;

import support.Headless;

import utils.TextureLoader;

/**
 * Blocks and fluids in a Box2D world, stepped frame by frame as the game screen does.
 */
class BlocksAndFluidsTest {

	@BeforeAll
	static void start() {
		Headless.start();
		TextureLoader.loadAtlases();
	}

	/**
	 * In Box2D a mask of 1 lets the fixture collide only with category 1, and a mask of 0 collides
	 * with nothing.
	 */
	private static int beltMask(ConveyorBelt belt) {
		return belt.body.getFixtureList().first().getFilterData().maskBits;
	}

	@Test
	void conveyorBeltTouchesTheHeroOnlyWhileOn() {
		Simulator s = new Simulator();
		// A belt built on starts with mask 1, and each trigger flips the mask, 1 to 0 and back.
		ConveyorBelt on = new ConveyorBelt(1, new Vector2(0, 0), 4, true, true, s);
		assertEquals(1, beltMask(on));
		on.trigger();
		assertEquals(0, beltMask(on));
		on.trigger();
		assertEquals(1, beltMask(on));
		// A belt built off starts with mask 0, and its first trigger turns the mask on.
		ConveyorBelt off = new ConveyorBelt(2, new Vector2(10, 0), 4, false, true, s);
		assertEquals(0, beltMask(off));
		off.trigger();
		assertEquals(1, beltMask(off));
	}

	@Test
	void circularPlatformFollowsItsCircle() {
		Simulator s = new Simulator();
		// radius 5 around the origin, 3 units a second: 0.6 rad a second
		FloatingPlatform fp = new FloatingPlatform(1, new Vector2(5, 0), false, 0, 0, true, new Vector2(3, 1), true, 1.5f, null, s);
		// The world is stepped before the platform updates, and 60 steps of 1/60 s make one
		// second, so the expected angle is 0.6 rad.
		for (int i = 0; i < 60; i++) {
			s.update(1 / 60f);
			fp.update(1 / 60f);
		}
		// 5 cos 0.6 ≈ 4.13 and 5 sin 0.6 ≈ 2.82, with 0.15 of slack for the error of discrete
		// steps.
		assertEquals(5 * Math.cos(0.6), fp.getPosition().x, 0.15);
		assertEquals(5 * Math.sin(0.6), fp.getPosition().y, 0.15);
	}

	@Test
	void waterSurfaceIsAsWideAsTheWater() {
		Water water = new Water(null, new Vector2(10, 5), new Vector2(4, 2), null, new Simulator());
		SpriteBatch sb = mock(SpriteBatch.class);
		water.draw(sb, 0.016f);
		ArgumentCaptor<Float> w = ArgumentCaptor.forClass(Float.class);
		// The five-argument draw (region, x, y, width, height) is expected exactly twice, and the
		// widths are captured in call order.
		verify(sb, times(2)).draw(any(TextureRegion.class), anyFloat(), anyFloat(), w.capture(), anyFloat());
		// the fill, then the surface strip along its top
		assertEquals(32, w.getAllValues().get(0), 0.1f);
		assertEquals(32, w.getAllValues().get(1), 0.1f);
	}

	@Test
	void shiftedWaterTakesItsSurfaceAndBodyAlong() {
		// the editor's Shift+Up moves every entity one tile up
		Water water = new Water(null, new Vector2(10, 5), new Vector2(4, 2), null, new Simulator());
		// Checks that the shift also moves the Box2D body, not just what is drawn.
		water.move_(0, 1);
		SpriteBatch sb = mock(SpriteBatch.class);
		water.draw(sb, 0.016f);
		ArgumentCaptor<Float> y = ArgumentCaptor.forClass(Float.class);
		verify(sb, times(2)).draw(any(TextureRegion.class), anyFloat(), y.capture(), anyFloat(), anyFloat());
		// the fill spans y 40 to 56, and the strip starts a pixel below its top
		assertEquals(40, y.getAllValues().get(0), 0.1f);
		// The fill's top at 56, less one pixel, gives 55.
		assertEquals(55, y.getAllValues().get(1), 0.1f);
		assertEquals(1, water.body.getPosition().y, 0.001f);
	}
}
