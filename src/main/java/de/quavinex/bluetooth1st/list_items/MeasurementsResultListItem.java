/*
 * Row model for one displayed measurement result. It holds the title resource ids, the measured
 * value (as plain text or as a SingleResult with its text), a limit, a third parameter, an ok
 * flag, a min/max mode, and the database data type together with its measurement type. The setters
 * keep each pair in step: setting a SingleResult refreshes the text, and setting either type
 * derives the other one.
 */
package de.quavinex.bluetooth1st.list_items;

import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.MeasurementDatabaseDataType;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.ModeMinMax;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.measurement.sequence.SingleResult;

import java.util.List;

public class MeasurementsResultListItem {

    private Integer titleDrawableResourceId;
    private Integer titleStringResourceId;
    private String measuredValString;
    private SingleResult measuredSingleResult;
    private String limitString;
    private String sParam3;
    /**
     * isOk and modeMinMax are not set in the constructor, so they stay null until their setters
     * are called.
     */
    private Boolean isOk;
    private MeasurementDatabaseData.ModeMinMax modeMinMax;

    private MeasurementDatabaseData.MeasurementDatabaseDataType measurementDatabaseDataType;
    private MeasurementType mType;

    public MeasurementsResultListItem() {
        titleDrawableResourceId = null;
        titleStringResourceId = null;
        measuredValString = null;
        measuredSingleResult = null;
        // The limit and the third parameter start as empty strings rather than null.
        limitString = "";
        sParam3 = "";
        measurementDatabaseDataType = null;
        mType = null;
    }

    /**
     * Linear scan that returns the first item whose database data type equals the argument, or
     * null if none does. The argument must be non-null because equals is called on it, and items
     * with a null type never match.
     */
    public static MeasurementsResultListItem findMeasurementDatabaseDataType (List<MeasurementsResultListItem> resultValueList, MeasurementDatabaseDataType measurementDatabaseDataType) {

        for (MeasurementsResultListItem measuredValue : resultValueList) {
            if (measurementDatabaseDataType.equals(measuredValue.getMeasurementDatabaseDataType())) {
                return measuredValue;
            }
        }
        return null;
    }

    public Integer getTitleDrawableResourceId() {
        return titleDrawableResourceId;
    }

    public void setTitleDrawableResourceId(Integer titleDrawableResourceId) {
        this.titleDrawableResourceId = titleDrawableResourceId;
    }

    public Integer getTitleStringResourceId() {
        return titleStringResourceId;
    }

    public void setTitleStringResourceId(Integer titleStringResourceId) {
        this.titleStringResourceId = titleStringResourceId;
    }

    public String getMeasuredValString() {
        return measuredValString;
    }

    /**
     * Clears the SingleResult so that getMeasuredSingleResult cannot return an object that no
     * longer matches the text.
     */
    public void setMeasuredValString(String measuredValString) {
        this.measuredValString = measuredValString;
        this.measuredSingleResult = null;
    }

    /**
     * The text is derived from toString. A null argument throws here, after the result field has
     * already been assigned.
     */
    public void setMeasuredSingleResult(SingleResult measuredSingleResult) {
        this.measuredSingleResult = measuredSingleResult;
        this.measuredValString    = measuredSingleResult.toString();
    }

    public SingleResult getMeasuredSingleResult() {
        return measuredSingleResult;
    }

    public String getLimitString() {
        return limitString;
    }

    public void setLimitString(String limitString) {
        this.limitString = limitString;
    }

    public String getParam3() {
        return sParam3;
    }

    public void setParam3(String sParam3) {
        this.sParam3 = sParam3;
    }

    public Boolean getIsOk() {
        return isOk;
    }

    public void setIsOk(Boolean isOk) {
        this.isOk = isOk;
    }

    public MeasurementDatabaseDataType getMeasurementDatabaseDataType() {
        return measurementDatabaseDataType;
    }

    /**
     * Derives the measurement type from the database data type, so the two always match; a null
     * argument throws.
     */
    public void setMeasurementDatabaseDataType(MeasurementDatabaseDataType measurementDatabaseDataType) {
        this.measurementDatabaseDataType = measurementDatabaseDataType;
        this.mType = measurementDatabaseDataType.getMessType();
    }
    /**
     * The reverse direction: the database data type is taken from the measurement type.
     */
    public void setMeasurementDatabaseDataType(MeasurementType mType) {
        this.measurementDatabaseDataType = mType.getMeasurementDatabaseType();
        this.mType = mType;
    }
    public MeasurementType getMeasurementType() {
        return mType;
    }

    public ModeMinMax getModeMinMax() {
        return modeMinMax;
    }

    public void setModeMinMax(ModeMinMax modeMinMax) {
        this.modeMinMax = modeMinMax;
    }
}
