/*
 * Enumerates every step a test sequence can contain and gives each a fixed profile: whether it
 * needs an RCD with mains on or off, which meter families may run it, what kind of step it is
 * (measurement, check, text, question, manual entry) and which database data type stores its
 * result. The constructor sets the profile, and it is only read through the isType… predicates,
 * isConnectedTypeEnabled and getMeasurementDatabaseType. isConnectedTypeEnabled asks
 * SafetyTestApplication for the selected meter type on each call, so its answer follows the
 * selection at call time.
 */
package de.quavinex.bluetooth1st.measurement.sequence;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.MeasurementDatabaseDataType;

/**
 * Constant arguments are, in order, RCD mode, device bit mask, step kind and database type. A null
 * database type (the CHECK steps, FUNK, FUNKZ, UMP, MSG, PLAY_JUMP) makes
 * getMeasurementDatabaseType return null for that step.
 */
public enum MeasurementType {
	
	CHECK_OFF_BEFORE_MAINS(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST_SE3, MeasurementMode.CHECK, null),
	CHECK_ON_BEFORE_RISO(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.CHECK, null),
	CHECK_SOCKETS_SE3(ModeRCD.NONE, DEVTYPE.DEVTYPE_SE3, MeasurementMode.CHECK, null),
	RPE(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RPE),
	RPE_MORE(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RPE_MORE),
	RISO_LN_PE(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RISO_LN_PE),
	RISO_LN_S(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RISO_LN_S),
	RISO_S_PE(ModeRCD.NONE, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RISO_S_PE),
	RISO_SSQ_PE(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RISO_SSQ_PE),
	RISO_LN_SSQ(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RISO_LN_SSQ),
	RISO_RCD(ModeRCD.RCD_MAINS_OFF, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RISO_RCD),
	/**
	 * The five RCD_FUNK_* steps and FUNK_OK all carry the FUNK_OK database type, so
	 * getMeasurementDatabaseType returns the same value for all six.
	 */
	RCD_FUNK_BTN(ModeRCD.RCD_MAINS_ON, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.FUNK_OK), 
	RCD_FUNK_PE(ModeRCD.RCD_MAINS_ON, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.FUNK_OK), 
	RCD_FUNK_N(ModeRCD.RCD_MAINS_ON, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.FUNK_OK), 
	RCD_FUNK_HV(ModeRCD.RCD_MAINS_ON, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.FUNK_OK), 
	RCD_FUNK_DU(ModeRCD.RCD_MAINS_ON, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.FUNK_OK), 
	RCD_AC_I(ModeRCD.RCD_MAINS_ON, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RCD_AC_I),
	RCD_USV_AC_I(ModeRCD.RCD_MAINS_ON, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RCD_USV_AC_I),
	RCD_DC_I(ModeRCD.RCD_MAINS_ON, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RCD_DC_I),
	RCD_AC_T(ModeRCD.RCD_MAINS_ON, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RCD_AC_T),
	RCD_USV_AC_T(ModeRCD.RCD_MAINS_ON, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RCD_USV_AC_T),
	RCD_DC_T(ModeRCD.RCD_MAINS_ON, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RCD_DC_T),
	IB(ModeRCD.NONE, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.IB),
	IDIFF(ModeRCD.NONE, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.IDIFF),
	MAINS_ON(ModeRCD.NONE, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.CHECK, null),
	USO(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.USO),
	VERDR(ModeRCD.NONE, DEVTYPE.DEVTYPE_NO_EMB, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.VERDR),
	U0Trms(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.U0Trms),
	U0Peak(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.U0Peak),
	IB_SSQ(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.IbSSQ),
	EAWNAT(ModeRCD.NONE, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.EAWNAT),
	FUNK(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, null),
	FUNKZ(ModeRCD.NONE, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, null),
	UMP(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.CHECK, null),
	MSG(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.TEXT, null),
	PLAY_JUMP(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.QST_PLAY_JUMP, null),
	FUNK_OK(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.QST_OKF, MeasurementDatabaseDataType.FUNK_OK),
	USB(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.USB),
	U12V(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.U12V),
	RPE_Chassis(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RPE_Chassis),
	RPE_Outside(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RPE_Outside),
	RPE_Inside(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RPE_Inside),
	RPE_Dose(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RPE_Dose),
	RPE_Dose_USV(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RPE_Dose_USV),
	RPE_Loop(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.RPE_Loop),
	IEA(ModeRCD.NONE, DEVTYPE.DEVTYPE_NO_SE3, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.IEA),
	BELEU_OK(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.QST_OKF, MeasurementDatabaseDataType.BELEU_OK),
	STVO_OK(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.QST_OKF, MeasurementDatabaseDataType.STVO_OK),
	KMSTAND(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MAN_VAL, MeasurementDatabaseDataType.KMSTAND),
	AUFTRAG(ModeRCD.NONE, DEVTYPE.DEVTYPE_1ST, MeasurementMode.MAN_TXT, MeasurementDatabaseDataType.AUFTRAG),

	/* calibration measurements */
	CAL_RSL_200(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.CAL_RSL_200),
	CAL_RSL_10A(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.CAL_RSL_10A),
	CAL_RSV_200(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.CAL_RSV_200),
	CAL_RSV_10A(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.CAL_RSV_10A),
	CAL_RSC_200(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.CAL_RSC_200),
	CAL_RSC_10A(ModeRCD.NONE, DEVTYPE.DEVTYPE_ALL, MeasurementMode.MEASUREMENT, MeasurementDatabaseDataType.CAL_RSC_10A);

	/**
	 * NONE marks steps without an RCD; of the others, RISO_RCD is the only step with mains off and
	 * every other RCD step runs with mains on.
	 */
	public enum ModeRCD { NONE, RCD_MAINS_ON, RCD_MAINS_OFF }
	/**
	 * Private, so code outside this enum learns a step's kind only through the isType… predicates.
	 */
	private enum MeasurementMode { TEXT, MEASUREMENT, QST_OKF, QST_PLAY_JUMP, MAN_VAL, MAN_TXT, CHECK }

    /* define devices which can be used with an individual measurement type (MeasurementType) */
	static class DEVTYPE {
		static final int DEVTYPE_1ST = 1;
		static final int DEVTYPE_EMB = 2;
		static final int DEVTYPE_1ST_EMB = DEVTYPE_1ST | DEVTYPE_EMB; // 3
		static final int DEVTYPE_SE3 = 4;
		static final int DEVTYPE_1ST_SE3 = DEVTYPE_1ST | DEVTYPE_SE3; // 5
		/**
		 * NO_EMB and 1ST_SE3 are both 5, and NO_SE3 and 1ST_EMB are both 3; only the names differ
		 * where the constants use them.
		 */
		static final int DEVTYPE_NO_EMB = DEVTYPE_1ST | DEVTYPE_SE3; // 5
		static final int DEVTYPE_NO_SE3 = DEVTYPE_EMB | DEVTYPE_1ST; // 3
		static final int DEVTYPE_ALL = DEVTYPE_EMB | DEVTYPE_1ST | DEVTYPE_SE3; 
	}

	private ModeRCD modeRCD;
	/**
	 * Holds one of the DEVTYPE masks, tested bitwise in isConnectedTypeEnabled.
	 */
	private int enabledDevType;
	private MeasurementMode measurementMode;
	private MeasurementDatabaseDataType measurementDatabaseType;

	MeasurementType(ModeRCD modeRCD, int enabledDevType, MeasurementMode measurementMode,
			MeasurementDatabaseDataType measurementDatabaseType) {
		this.modeRCD = modeRCD;
		this.enabledDevType = enabledDevType;
		this.measurementMode = measurementMode;
		this.measurementDatabaseType = measurementDatabaseType;
	}

	/**
	 * True for both RCD modes, while isTypeRCD_MAINS_ON is true only for mains-on steps; for
	 * RISO_RCD the first is true and the second false.
	 */
	public boolean isTypeRCD() {
		return modeRCD != ModeRCD.NONE;
	}

	public boolean isTypeRCD_MAINS_ON() {
		return modeRCD == ModeRCD.RCD_MAINS_ON;
	}

	public boolean isTypeQST_OKF() {
		return measurementMode == MeasurementMode.QST_OKF;
	}

	public boolean isTypeQST_PLAY_JUMP() {
		return measurementMode == MeasurementMode.QST_PLAY_JUMP;
	}

	/**
	 * True for QST_OKF steps (FUNK_OK, BELEU_OK, STVO_OK) and for PLAY_JUMP.
	 */
	public boolean isTypeQST() {
		return isTypeQST_OKF() || isTypeQST_PLAY_JUMP();
	}
	
	public boolean isTypeMeasurement() {
		return measurementMode == MeasurementMode.MEASUREMENT;
	}

	public boolean isTypeText() {
		return measurementMode == MeasurementMode.TEXT;
	}

	public boolean isTypeCheck() {
		return measurementMode == MeasurementMode.CHECK;
	}

	public boolean isTypeMAN_VAL() {
		return measurementMode == MeasurementMode.MAN_VAL;
	}

	public boolean isTypeMAN_TXT() {
		return measurementMode == MeasurementMode.MAN_TXT;
	}

	/**
	 * Combines manual value and manual text entry; among the constants only KMSTAND and AUFTRAG
	 * are such steps.
	 */
	public boolean isTypeMAN() {
		return isTypeMAN_VAL() || isTypeMAN_TXT();
	}

	/**
	 * Picks one family bit from the selected meter, checking EMB before SE3 and falling back to
	 * 1ST when neither is selected, then tests that bit against the step's mask. Example: VERDR
	 * has mask 5, so with an EMB meter 5 & 2 = 0 and it is disabled, and with an SE3 meter 5 & 4 =
	 * 4 and it is enabled.
	 */
	public boolean isConnectedTypeEnabled() {
		if (SafetyTestApplication.isSelectedMeterTypeEMB())
			return (enabledDevType & DEVTYPE.DEVTYPE_EMB) != 0;
		else if (SafetyTestApplication.isSelectedMeterTypeSE3())
			return (enabledDevType & DEVTYPE.DEVTYPE_SE3) != 0;
		else
			return (enabledDevType & DEVTYPE.DEVTYPE_1ST) != 0;
	}

	/**
	 * Returns null for steps whose constant gives no database type.
	 */
	public MeasurementDatabaseDataType getMeasurementDatabaseType() {
		return measurementDatabaseType;
	}
}
