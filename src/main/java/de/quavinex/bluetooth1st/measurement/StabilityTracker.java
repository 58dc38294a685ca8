package de.quavinex.bluetooth1st.measurement;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.util.BigDecimalMod;

/**
 * A class to track the stability of a measurement.
 * The measurement is considered stable when a given number of contiguous values
 * all differ (in absolute value) in less than a certain value from the previous
 * measurement. This parameters can be changed when initializing the class.
 */
public class StabilityTracker {
	/**
	 * previousValue being null marks "no measurement yet". reset() sets it back to null, and the
	 * next addMeasurement starts a new run.
	 */
	private BigDecimalMod previousValue;
	private int stable;
	private int MIN_STABLE_VALUES; // anzahl an vergleichsmessungen
	private final int MIN_STABLE_VALUES_DEF = 3;  // default Anzahl an vergleichsmessungen

	private BigDecimalMod tolerance;

	private long delaySec; //wartezeit in sekunden
	private long startTime; //startzeit in ms

	private long MAX_STABLE_SEC; // max wartezeit für stability check
	private final long MAX_STABLE_SEC_DEF = 10;  // default max wartezeit für stability check
	private long lastStableTime = 0;

	/**
	 * Initializes the tracker with the given tolerance value.
	 * @param tolerance Maximum tolerance (in absolute value) between a measurement and the next to consider
	 * both as stable.
	 */
	public StabilityTracker (BigDecimalMod tolerance, int delay) {
		stable = 1;
		this.tolerance = tolerance;
		this.delaySec = delay;
		this.startTime= 0;
		// In manual mode nrStable and delay are ignored. stable already starts at 1, which meets
		// MIN_STABLE_VALUES, so isStable returns true at once.
		if (SafetyTestApplication.getManualMode()) {
			this.MIN_STABLE_VALUES= 1;
			this.delaySec= 0;
		} else {
			this.MIN_STABLE_VALUES = MIN_STABLE_VALUES_DEF;
		}
		this.MAX_STABLE_SEC = MAX_STABLE_SEC_DEF;
		this.lastStableTime = 0;
	}

	/**
	 * Initializes the tracker with the given tolerance value and the # of contiguous values to consider
	 * stability.
	 * @param tolerance Maximum tolerance (in absolute value) between a measurement and the next to consider
	 * both as stable.
	 * @param nrStable Number of contiguous values that have to differ with a tolerance smaller than the given one
	 * to be considered stable. Valid values are from 2 to 10. Any other value will make the tracker to leave the
	 * value as 3.
	 */

	public StabilityTracker (BigDecimalMod tolerance, int delay, int nrStable) {
		stable = 1;
		this.tolerance = tolerance;
		this.delaySec = delay;
		this.startTime= 0;
		if (SafetyTestApplication.getManualMode()) {
			this.MIN_STABLE_VALUES= 1;
			this.delaySec= 0;
		} else {
			// Only 2 to 10 contiguous values are accepted. Anything else falls back to 3.
			if(nrStable>=2 && nrStable <=10)
				MIN_STABLE_VALUES=nrStable;
			else
				MIN_STABLE_VALUES = MIN_STABLE_VALUES_DEF;
		}
		this.MAX_STABLE_SEC = MAX_STABLE_SEC_DEF;
		this.lastStableTime = 0;
	}
	
	
	/**
	 * Initializes the tracker with the given tolerance value and the # of contiguous values to consider
	 * stability.
	 * @param tolerance Maximum tolerance (in absolute value) between a measurement and the next to consider
	 * both as stable.
	 * @param nrStable Number of contiguous values that have to differ with a tolerance smaller than the given one
	 * to be considered stable. Valid values are from 2 to 10. Any other value will make the tracker to leave the
	 * value as 3.
	 * @param maxStableSec # of sec. after which the stablity will be always returned as ok; Valid values are from 2 to 20. Any other value will make the tracker to leave the
	 * value as 10.
	 */
	public StabilityTracker (BigDecimalMod tolerance, int delay, int nrStable, int maxStableSec) {
		stable = 1;
		this.tolerance = tolerance;
		this.delaySec = delay;
		this.startTime= 0;
		if (SafetyTestApplication.getManualMode()) {
			this.MIN_STABLE_VALUES= 1;
			this.delaySec= 0;
		} else {
			if(nrStable>=2 && nrStable <=10)
				MIN_STABLE_VALUES=nrStable;
			else
				MIN_STABLE_VALUES = MIN_STABLE_VALUES_DEF;
		}

		// Only 2 to 20 seconds are accepted. Anything else falls back to 10.
		if(maxStableSec>=2 && maxStableSec <=20)
			MAX_STABLE_SEC = maxStableSec;
		else
			MAX_STABLE_SEC = MAX_STABLE_SEC_DEF;

		this.lastStableTime = 0;
	}



	/**
	 * Resets the internal state.
	 */
	public void reset() {
		previousValue = null;
	}

	/**
	 * Adds another measurement to the tracker.
	 */
	public void addMeasurement (BigDecimalMod measurement) {
		// The first value starts both clocks and counts as a run of 1. There is nothing to compare
		// it with yet.
		if (previousValue == null) {
			startTime= System.currentTimeMillis();
			stable = 1;
			previousValue = measurement;
			lastStableTime= System.currentTimeMillis();  // first measurement
			return;
		}
		if (checkStability(measurement, previousValue)) {
			// The counter is capped at MIN_STABLE_VALUES so it cannot overflow. Once the run is
			// long enough, each further in-tolerance value refreshes lastStableTime.
			if (stable<MIN_STABLE_VALUES)
				stable++;
			if (stable>=MIN_STABLE_VALUES)
				lastStableTime= System.currentTimeMillis();
		}
		else
			stable = 1;
		
		previousValue = measurement;
	}
	
	/**
	 * Checks whether the stability condition is satisfied.
	 * @return true if MIN_STABLE_VALUES previous measurements are all within the allowed tolerance.
	 */
	public boolean isStable() {
		if (stable<MIN_STABLE_VALUES) {
			if (previousValue != null) {
				long currentTime= System.currentTimeMillis();
				// Worked example with delaySec=2 and MAX_STABLE_SEC=10. Within the first 2 s the
				// fallback waits 12 s since the last stable time. After that it waits 10 s.
				long delay= delaySec +(MAX_STABLE_SEC ); // waiting time + max wait time
				if (currentTime-startTime >= 1000* delaySec)   // waiting time
					delay= MAX_STABLE_SEC; // after waiting time; wait only max value
				if (currentTime-lastStableTime >= 1000* delay ) {
					// Resetting the time means the forced true is returned only once per delay
					// period. The next call returns false again.
					lastStableTime= currentTime; 
					return true;  // max waiting time reached : return stable
				}
				else {
					return false;
				}
			}
			else
				return false;
		} else {
			long currentTime= System.currentTimeMillis();
			long delay= delaySec;   // waiting time only
			// Even a stable run is reported only after delaySec has passed since the first
			// measurement. For example, with delaySec=2, nothing is reported stable within the
			// first 2000 ms.
			if (currentTime-startTime >= 1000* delay ) {
				return true;  // min waiting time reached
			}
			else {
				return false;
			}
		}
	}
	
	private boolean checkStability (BigDecimalMod m1, BigDecimalMod m2) {
		// A difference equal to the tolerance still counts as stable. With tolerance 0.05, the
		// values 1.00 and 1.05 match.
		return m1.subtract(m2).abs().compareTo(tolerance)<=0;
	}
}
