package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Timer as entities use it: counting down, winding back outside acid and lava, and a delegate
 * that fires once per run.
 */
class TimerTest {

	private int fired;

	@Test
	void countsDownFiresOnceAndWindsBackUpToItsDuration() {
		Timer t = new Timer(2f, x -> fired++);
		t.update(0.5f);
		assertEquals(0.25f, t.percentageFinished(), 1e-6);
		assertFalse(t.isFinished());
		t.update(1.5f);
		t.update(1f);
		assertTrue(t.isFinished());
		assertEquals(1, fired);

		// Winding back stops at the full duration, so this gives 0 % rather than going past it.
		t.update(-5f);
		assertEquals(0f, t.percentageFinished(), 1e-6);
		assertFalse(t.isFinished());
		t.update(2f);
		assertTrue(t.isFinished());
		// Finishing again after winding back does not fire; only reset re-arms the delegate.
		assertEquals(1, fired);

		t.reset();
		t.setToZero();
		assertEquals(1, fired);
		t.update(0f);
		// Fires even on a zero-second update.
		assertEquals(2, fired);
	}

	@Test
	void delegateThatResetsFiresEveryPeriod() {
		// as Hero's lava timer: zeroed on entering, hurts on the next update, then every period
		Timer t = new Timer(0.5f, x -> {
			fired++;
			x.reset();
		});
		t.setToZero();
		t.update(0.01f);
		assertEquals(1, fired);
		t.update(0.3f);
		t.update(-1f);
		t.update(0.4f);
		assertEquals(1, fired);
		// The wind-back stopped at 0.5, leaving 0.1 before this step.
		t.update(0.2f);
		assertEquals(2, fired);
	}
}
