/*
 * Tests SpriteSheet on two sheets. A looping guard walk must keep running and wrap when the same
 * animation is set every frame. A non-looping lava bubble must hold its last frame until setFrame
 * restarts it. All three draw overloads must centre the 16 by 16 frame on the given position
 * without changing that vector.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Headless;

/**
 * SpriteSheet with the sheets of Guard (looping walk set every frame) and Lava (one-shot bubbles
 * restarted with setFrame).
 */
class SpriteSheetTest {

	@BeforeAll
	static void start() {
		Headless.start();
		TextureLoader.loadAtlases();
	}

	private static SpriteSheet guard() {
		// Animation 1 has six frames of 0.06 s and loops, which the first and last tests rely on.
		return new SpriteSheet("entities", "guard", 2, new int[] { 1, 6 }, new float[] { 1, 0.06f }, new boolean[] { true, true }, 16, 16);
	}

	@Test
	void settingTheCurrentAnimationEveryFrameKeepsItRunningAndLooping() {
		SpriteSheet s = guard();
		for (int i = 0; i < 4; i++) {
			s.setAnimation(1);
			s.update(0.04f);
		}
		// Four steps of 0.04 s give 0.16 s, and 0.16 / 0.06 is 2.67, so frame 2. The repeated
		// setAnimation(1) therefore did not restart the time.
		assertEquals(2, s.getFrame());
		for (int i = 0; i < 10; i++) {
			s.setAnimation(1);
			s.update(0.04f);
		}
		// 0.56 s at 0.06 s a frame is frame 9, wrapped to 3
		assertEquals(3, s.getFrame());
		s.setAnimation(0);
		// Switching to a different animation starts it again at frame 0.
		assertEquals(0, s.getFrame());
	}

	@Test
	void oneShotStopsOnItsLastFrameUntilSetFrameRestartsIt() {
		// The all-false boolean array makes every animation one-shot, and animation 2 has four
		// frames of 0.07 s.
		SpriteSheet blub = new SpriteSheet("entities", "lava", 5, new int[] { 1, 1, 4, 6, 3 }, new float[] { 1, 1, 0.07f, 0.07f, 0.07f }, new boolean[5], 8, 8);
		blub.setFrame(0);
		blub.setAnimation(2);
		blub.update(0.1f);
		blub.update(0.1f);
		// 0.2 s / 0.07 s is 2.86, so frame 2, before the end.
		assertEquals(2, blub.getFrame());
		assertFalse(blub.isAnimationFinished());
		blub.update(0.1f);
		blub.update(1f);
		assertTrue(blub.isAnimationFinished());
		assertEquals(3, blub.getFrame());

		blub.setFrame(0);
		assertFalse(blub.isAnimationFinished());
		blub.update(0.1f);
		// 0.1 s / 0.07 s gives frame 1, which shows the time restarted.
		assertEquals(1, blub.getFrame());
	}

	@Test
	void flippedAndRotatedDrawsAreCentredAndLeaveThePositionAlone() {
		SpriteBatch sb = mock(SpriteBatch.class);
		Vector2 pos = new Vector2(100, 50);
		SpriteSheet s = guard();
		s.draw(sb, pos, true, true);
		s.draw(sb, pos, 1.5f);
		s.draw(sb, pos, true);
		assertEquals(new Vector2(100, 50), pos);
		// 92 and 42 are the position minus half of 16, with the origin at 8, 8.
		verify(sb, times(3)).draw(any(TextureRegion.class), eq(92f), eq(42f), eq(8f), eq(8f), eq(16f), eq(16f), anyFloat(), anyFloat(), anyFloat());
	}
}
