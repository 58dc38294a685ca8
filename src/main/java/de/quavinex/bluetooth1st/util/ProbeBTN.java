package de.quavinex.bluetooth1st.util;

/**
 * State of the button on the tester's probe. The measurement loop polls the tester with the BTN
 * command (Message_BTN), whose reply gives the time the button has been held, in ms (0 when it is
 * not pressed); each reply is passed to setTime. A press is judged when the time falls back to 0:
 * shorter than LONG_PRESS_MS is SHORT, otherwise LONG. Holding it OVERTIME_MS or longer gives
 * OVERTIME at once, and that press then gives nothing more on release.
 * getStatus hands each result out once and returns NONE until the next one.
 */
public class ProbeBTN {

	public enum ProbeBtnStatus {
		NONE, SHORT, LONG, OVERTIME
	}

	public static final double LONG_PRESS_MS = 1000d;
	public static final double OVERTIME_MS = 10000d;

	private double pressTime = 0;		// longest time reported for the press going on
	private boolean overtime = false;	// the press going on has already given OVERTIME
	private ProbeBtnStatus status = ProbeBtnStatus.NONE;

	public ProbeBTN() {
	}

	/**
	 * Start of a measurement run: forget any press seen before.
	 */
	public synchronized void init() {
		reset();
	}

	/**
	 * Drops a result not yet handed out and a press going on, so that a press made during one step
	 * does not act on the next.
	 */
	public synchronized void reset() {
		pressTime = 0;
		overtime = false;
		status = ProbeBtnStatus.NONE;
	}

	public synchronized void setTime(double tValue) {
		if (tValue > 0) {
			pressTime = Math.max(pressTime, tValue);
			if (pressTime >= OVERTIME_MS && !overtime) {
				overtime = true;
				status = ProbeBtnStatus.OVERTIME;
			}
		} else if (pressTime > 0) {
			// released
			if (!overtime) {
				status = (pressTime >= LONG_PRESS_MS) ? ProbeBtnStatus.LONG : ProbeBtnStatus.SHORT;
			}
			pressTime = 0;
			overtime = false;
		}
	}

	public synchronized ProbeBtnStatus getStatus() {
		ProbeBtnStatus ret = status;
		status = ProbeBtnStatus.NONE;
		return ret;
	}
}
