/*
 * Pairs a sequence step with an optional untyped parameter, and its typed getters return a default
 * when the parameter does not fit.
 */
package de.quavinex.bluetooth1st.measurement.sequence;

public class MeasurementTypeExt {
	
	private MeasurementType mType;
	private Object mParam;
	
	public MeasurementTypeExt(MeasurementType mType, Object mParam) {
		this.mType = mType;
		this.mParam = mParam;
	}

	public MeasurementTypeExt(MeasurementType mType) {
		this.mType = mType;
		this.mParam = null;
	}
	
	public MeasurementType getMType() {
		return mType;
	}

	public Object getMParam() {
		return mParam;
	}

	/**
	 * A null parameter fails on unboxing and a parameter of another type fails on the cast; the
	 * catch turns both into 0.
	 */
	public int getMParam_int() {
		try {
			return (Integer) mParam;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A null parameter comes back as null, because casting null throws nothing; only a parameter
	 * of another type falls back to RCD_U_N.
	 */
	public RCD_U_MODE getMParam_RCD_U_MODE() {
		try {
			return (RCD_U_MODE) mParam;
		} catch (Exception e) {
			return RCD_U_MODE.RCD_U_N;
		}
	}

	/* mParam codes */
	public enum RCD_U_MODE { RCD_U_PE, RCD_U_N, RCD_U_HV };

}
