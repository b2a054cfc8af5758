package cutscene;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Headless;

/**
 * A cutscene file as CutsceneScreen reads it: its stops and elements set where fast-forward jumps
 * and when it ends (two seconds after the last element leaves).
 */
class CutsceneTest {

	@BeforeAll
	static void start() {
		Headless.start();
	}

	@Test
	void stopsAndElementsAreRead() {
		// stops 2.5 and 6; a text until 3 and an image until 5.5, so it ends after 7.5
		Cutscene c = new Cutscene("w1l1_pre.xml");
		// Jumps to the stop at 2.5; 3.4 more reaches 5.9, past the image's end at 5.5.
		c.fastForward();
		c.update(3.4f);
		c.fastForward();
		// The second call finds no later stop, so time stays at 6.
		c.fastForward();
		// 6 + 1.5 is exactly 7.5, which is not yet past the end.
		c.update(1.5f);
		assertFalse(c.isFinished());
		c.update(0.01f);
		assertTrue(c.isFinished());
	}
}
