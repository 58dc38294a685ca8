/*
 * Carries the settings for one sequence step: animation ids, a MeasurementType, resource ids for
 * the title, list title, info and message texts, flags, a PLAY_MODE and an optional int array. The
 * int-animation constructors wrap the id into a two-element array whose second entry is 0. The
 * constructors without single_rParams leave it null. The step-classification methods delegate to
 * MeasurementType. The only writes after construction are by resetSingleParamsYN and
 * setJumpSingleParamsYN into single_rParams. Arrays are stored without copying, so those writes
 * are visible to the constructor caller and to anyone holding the array from getSingleParams.
 */
package de.quavinex.bluetooth1st.measurement.sequence;

/**
 * Holds configuration for a measurement.
 * Holds a {@link MeasurementType} value and members defining how to interact with the user.
 */
public class MeasurementConfiguration {
    /**
     * Constructors taking a single int store it as [id, 0].
     */
    private int[] animationResourceId;
    private MeasurementType measurementType;
    private int titleResourceId;
    private int listTitleResourceId;
    private boolean powerOnAnimation;
    private int infoTextResourceId;
    private int messTextResourceId;
    private boolean check_OK_for_PLAY;
    private PLAY_MODE play_mode;
    /**
     * Null when built by the nine-parameter constructors. For PLAY_JUMP steps with a two-element
     * array, index 1 is rewritten by the YN methods.
     */
    private int[] single_rParams;

    public enum PLAY_MODE {waitForPLAY, autoPLAY, autoRUN, answerYN};


    /**
     * Creates a MeasurementConfiguration object
     *
     * @param animationResourceId animation id
     * @param measurementType     measurement type
     * @param titleResourceId     title resource id
     * @param listTitleResourceId list title resource id
     * @param powerOnAnimation    is a power on animation displayed
     * @param infoTextResourceId  info text resource id
     * @param messTextResourceId  mess text resource id
     * @param check_OK_for_PLAY   check OK for PLAY flag
     * @param play_mode           play mode of the step
     */
    public MeasurementConfiguration(int[] animationResourceId, MeasurementType measurementType, int titleResourceId, int listTitleResourceId, boolean powerOnAnimation, int infoTextResourceId, int messTextResourceId, boolean check_OK_for_PLAY, PLAY_MODE play_mode) {
        // The caller's array is kept as-is, so later edits to it change this configuration.
        this.animationResourceId = animationResourceId;
        this.measurementType = measurementType;
        this.titleResourceId = titleResourceId;
        this.listTitleResourceId = listTitleResourceId;
        this.powerOnAnimation = powerOnAnimation;
        this.infoTextResourceId = infoTextResourceId;
        this.messTextResourceId = messTextResourceId;
        this.check_OK_for_PLAY = check_OK_for_PLAY;
        this.play_mode = play_mode;
        this.single_rParams = null;
    }

    public MeasurementConfiguration(int animationResourceId, MeasurementType measurementType, int titleResourceId, int listTitleResourceId, boolean powerOnAnimation, int infoTextResourceId, int messTextResourceId, boolean check_OK_for_PLAY, PLAY_MODE play_mode) {
        // Wraps the single id into a two-element array with 0 as the second entry, so
        // getAnimationResourceId always has that shape for this overload.
        this.animationResourceId = new int[2];
        this.animationResourceId[0] = animationResourceId;
        this.animationResourceId[1] = 0;
        this.measurementType = measurementType;
        this.titleResourceId = titleResourceId;
        this.listTitleResourceId = listTitleResourceId;
        this.powerOnAnimation = powerOnAnimation;
        this.infoTextResourceId = infoTextResourceId;
        this.messTextResourceId = messTextResourceId;
        this.check_OK_for_PLAY = check_OK_for_PLAY;
        this.play_mode = play_mode;
        this.single_rParams = null;
    }

    public MeasurementConfiguration(int[] animationResourceId, MeasurementType measurementType, int titleResourceId, int listTitleResourceId, boolean powerOnAnimation, int infoTextResourceId, int messTextResourceId, boolean check_OK_for_PLAY, PLAY_MODE play_mode, int[] single_rParams) {
        this.animationResourceId = animationResourceId;
        this.measurementType = measurementType;
        this.titleResourceId = titleResourceId;
        this.listTitleResourceId = listTitleResourceId;
        this.powerOnAnimation = powerOnAnimation;
        this.infoTextResourceId = infoTextResourceId;
        this.messTextResourceId = messTextResourceId;
        this.check_OK_for_PLAY = check_OK_for_PLAY;
        this.play_mode = play_mode;
        // The caller's array is stored by reference; resetSingleParamsYN and setJumpSingleParamsYN
        // modify it in place.
        this.single_rParams = single_rParams;
    }

    public MeasurementConfiguration(int animationResourceId, MeasurementType measurementType, int titleResourceId, int listTitleResourceId, boolean powerOnAnimation, int infoTextResourceId, int messTextResourceId, boolean check_OK_for_PLAY, PLAY_MODE play_mode, int[] single_rParams) {
        this.animationResourceId = new int[2];
        this.animationResourceId[0] = animationResourceId;
        this.animationResourceId[1] = 0;
        this.measurementType = measurementType;
        this.titleResourceId = titleResourceId;
        this.listTitleResourceId = listTitleResourceId;
        this.powerOnAnimation = powerOnAnimation;
        this.infoTextResourceId = infoTextResourceId;
        this.messTextResourceId = messTextResourceId;
        this.check_OK_for_PLAY = check_OK_for_PLAY;
        this.play_mode = play_mode;
        this.single_rParams = single_rParams;
    }

    public MeasurementType getMeasurementType() {
        return measurementType;
    }

    public int getTitleResourceId() {
        return titleResourceId;
    }

    public int getListTitleResourceId() {
        return listTitleResourceId;
    }

    public boolean getPowerOnAnimation() {
        return powerOnAnimation;
    }

    public int[] getAnimationResourceId() {
        return animationResourceId;
    }

    public int getInfoTextResourceId() {
        return infoTextResourceId;
    }

    public int getMessTextResourceId() {
        return messTextResourceId;
    }

    public boolean getCheckOKforPLAY() {
        return check_OK_for_PLAY;
    }

    /**
     * Despite the name, returns the full PLAY_MODE, not a boolean.
     */
    public PLAY_MODE getAutoPLAY() {
        return play_mode;
    }

    public boolean isMeasurementStep() {
        return measurementType.isTypeMeasurement();
    }

    public boolean isCheckStep() {
        return measurementType.isTypeCheck();
    }

    public boolean isStepWithResult() {
        // True for measurement types and for MAN types, as reported by MeasurementType.
        return measurementType.isTypeMeasurement() || measurementType.isTypeMAN();
    }

    /**
     * True only when no message text id is set (0); configuring a message text turns value display
     * off.
     */
    public boolean displaysValues() {
        return messTextResourceId == 0;
    }

    /**
     * May return null; returns the internal array itself, so writes to it alter this
     * configuration.
     */
    public int[] getSingleParams() {
        return single_rParams;
    }

    /**
     * Clears index 1 only for PLAY_JUMP steps whose array has exactly two entries, e.g. {3, 3}
     * becomes {3, 0}; any other case does nothing.
     */
    public void resetSingleParamsYN() {
        if (measurementType.equals(MeasurementType.PLAY_JUMP)) {
            if ((single_rParams != null) && (single_rParams.length == 2)) {
                single_rParams[1] = 0;
            }
        }
    }

    /**
     * Copies index 0 into index 1 under the same conditions as resetSingleParamsYN, e.g. {3, 0}
     * becomes {3, 3}; any other case does nothing.
     */
    public void setJumpSingleParamsYN() {
        if (measurementType.equals(MeasurementType.PLAY_JUMP)) {
            if ((single_rParams != null) && (single_rParams.length == 2)) {
                single_rParams[1] = single_rParams[0];
            }
        }
    }

}
