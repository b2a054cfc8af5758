package utils;

/**
 * Counts down from its duration to zero. A negative update winds it back up, at most to the
 * duration. The delegate fires once when the time reaches zero, and again only after a reset.
 */
public class Timer {

	public interface Delegate {
		public void fire(Timer t);
	}

	public float time;
	private final float duration;
	private final Delegate delegate;
	private boolean fired = false;

	public Timer(float duration) {
		this(duration, null);
	}

	public Timer(float duration, Delegate delegate) {
		this.duration = duration;
		this.delegate = delegate;
		this.time = duration;
	}

	public void update(float dTime) {
		time -= dTime;
		// Only a rewind is capped; a forward step can take time below zero.
		if (dTime < 0 && time > duration) time = duration;
		// fired stops repeats while time stays at or under zero.
		if (time <= 0 && !fired) {
			fired = true;
			if (delegate != null) delegate.fire(this);
		}
	}

	public boolean isFinished() {
		return time <= 0;
	}

	public void reset() {
		time = duration;
		fired = false;
	}

	/**
	 * The delegate does not fire here but on the next update.
	 */
	public void setToZero() {
		time = 0;
	}

	/**
	 * 0 at the start, 1 when the time reaches zero.
	 */
	public float percentageFinished() {
		// Not clamped: once time is below zero this goes above 1.
		return 1 - time / duration;
	}
}
