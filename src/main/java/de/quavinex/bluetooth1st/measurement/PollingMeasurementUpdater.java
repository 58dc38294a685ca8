package de.quavinex.bluetooth1st.measurement;

import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;

/** An interface to easily allow the update of measurement during polling */
public interface PollingMeasurementUpdater {
	/**
	 * the mode to lock
	 */
	public enum LOCK_MODE {
		/**
		 * Values passed to lockUpdate().
		 */
		Lock, 
		Unlock,
		/**
		 * ReleaseAll is the third mode, besides a single Lock or Unlock.
		 */
		ReleaseAll
	}

	/** Sets the view handler */
	void setViewHandler (MeasurementsActivity viewHandler);

	/** Returns if the main power is turned on */
	boolean getMainsOnSE3();

	/** Sets if the main power is turned on */
	void setMainsOnSE3(boolean on);

	/** Returns the handler of a measurement type */
	MeasurementResultHolder getMeasurementResultHolder (MeasurementType type);

	/** Marks the start of the measurement */
	void start();

	/** Marks the end of a measurement */
	void stop();

	/** Processes the result of one measurement */
	void processResult();

	/** Disables the thread */
	void stopThread();

	/** Enable the thread */
	void resume();

	/** Disables the thread */
	void pause();

	/** Play button pressed */
    public void onPlayPressed();

	/** Resets the measurement */
	public void doReset();

	/** Returns whether the measurement is already finished */
	public boolean getMeasurementMeasured();

	/** Returns the going to be measured items  ...*/
	public MeasurementConfiguration getCurrentItem();

	/** Locks or unlocks the update */
	public void lockUpdate(LOCK_MODE lockMode);

	/** Get the main activity (measurementsactivity) */
	public MeasurementsActivity getViewHandler();
}
