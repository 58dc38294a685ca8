/*
 * Holds one fixed parameter row per measurement function: a function number, a display precision,
 * a unit factor, a stabilization time and three flags for current-based stabilization,
 * insulation-type and RCD-type functions. Each value comes from its constant's arguments. Callers
 * read it straight from the public final fields, and nothing here computes or changes it.
 */
package de.quavinex.bluetooth1st.enumerate;

public enum ParamsFunctionMEB {
    /**
     * inxMEB runs from 1 to 77 in declaration order with no gaps, so it equals ordinal() + 1. The
     * number is written out by hand, so a new or moved entry must be renumbered by hand too.
     */
    MEB_RSL_Auto(1, 3, 0, 10000, false, false, false),
    MEB_RSL_Auto_Fest(2, 3, 0, 10000, false, false, false),
    MEB_RSL_Auto_Netz(3, 3, 0, 10000, false, false, false),

    MEB_RSL_P200(4, 3, 0, 10000, false, false, false),
    MEB_RSL_P200_Fest(5, 3, 0, 10000, false, false, false),
    MEB_RSL_P200_Netz(6, 3, 0, 10000, false, false, false),

    MEB_RSL_N200(7, 3, 0, 10000, false, false, false),
    MEB_RSL_N200_Fest(8, 3, 0, 10000, false, false, false),
    MEB_RSL_N200_Netz(9, 3, 0, 10000, false, false, false),

    /**
     * isRISO is set on these groups and on the two RCD Trenn entries. Unit factor 6 appears only
     * in these RISO groups.
     */
    MEB_RISO_500_LNPE(10, 2, 6, 10000, false, true, false),
    MEB_RISO_500_LNS(11, 2, 6, 10000, false, true, false),
    MEB_RISO_500_SPE(12, 2, 6, 10000, false, true, false),
    MEB_RISO_500_LN(13, 2, 6, 10000, false, true, false),
    MEB_RISO_500_SGnd(14, 2, 6, 10000, false, true, false),

    MEB_RISO_250_LNPE(15, 2, 6, 10000, false, true, false),
    MEB_RISO_250_LNS(16, 2, 6, 10000, false, true, false),
    MEB_RISO_250_SPE(17, 2, 6, 10000, false, true, false),
    MEB_RISO_250_LN(18, 2, 6, 10000, false, true, false),
    MEB_RISO_250_SGnd(19, 2, 6, 10000, false, true, false),

    /**
     * The ISL, IB, IGA and IANW groups are the entries with mA_Stabilization set, and all of them
     * use unit factor -3.
     */
    MEB_ISL_DIFF_LN(20, 2, -3, 10000, true, false, false),
    MEB_ISL_DIFF_NL(21, 2, -3, 10000, true, false, false),
    MEB_ISL_EA_Bsch(22, 2, -3, 10000, true, false, false),
    MEB_ISL_EA(23, 2, -3, 10000, true, false, false),
    MEB_ISL_Z_Diff(24, 2, -3, 10000, true, false, false),
    MEB_ISL_Z_Dir(25, 2, -3, 10000, true, false, false),

    MEB_IB_LN(26, 3, -3, 10000, true, false, false),
    MEB_IB_NL(27, 3, -3, 10000, true, false, false),
    MEB_IB_EA_Besch(28, 3, -3, 10000, true, false, false),
    MEB_IB_EA(29, 3, -3, 10000, true, false, false),

    /**
     * Every RCD entry sets isRCD and uses a 1000 ms stabilization time; every other entry uses
     * 10000 ms. Precision 0 goes with the _t, SL, Taste, Trenn and LN entries, and precision 1
     * goes with the _I entries.
     */
    MEB_RCD_S_30_t(30, 0, -3, 1000, false, false, true),
    MEB_RCD_S_30_I(31, 1, -3, 1000, false, false, true),
    MEB_RCD_S_30_SL(32, 0, 0, 1000, false, false, true),
    MEB_RCD_S_30_Taste(33, 0, 0, 1000, false, false, true),
    MEB_RCD_S_30_Trenn(34, 0, 0, 1000, false, true, true),

    MEB_RCD_30_t(35, 0, -3, 1000, false, false, true),
    MEB_RCD_30_I(36, 1, -3, 1000, false, false, true),

    MEB_RCD_S_10_t(37, 0, -3, 1000, false, false, true),
    MEB_RCD_S_10_I(38, 1, -3, 1000, false, false, true),
    MEB_RCD_S_10_SL(39, 0, 0, 1000, false, false, true),
    MEB_RCD_S_10_Taste(40, 0, 0, 1000, false, false, true),
    MEB_RCD_S_10_Trenn(41, 0, 0, 1000, false, true, true),

    MEB_RCD_10_t(42, 0, -3, 1000, false, false, true),
    MEB_RCD_10_I(43, 1, -3, 1000, false, false, true),

    MEB_P(44, 0, 0, 10000, false, false, false),
    MEB_S(45, 0, 0, 10000, false, false, false),
    MEB_Q(46, 0, 0, 10000, false, false, false),
    MEB_U(47, 1, 0, 10000, false, false, false),
    MEB_U_SPE(48, 1, 0, 10000, false, false, false),
    MEB_I(49, 2, 0, 10000, false, false, false),
    MEB_IZ(50, 2, 0, 10000, false, false, false),

    MEB_Uext_AC(51, 1, 0, 10000, false, false, false),

    MEB_Uext_DC(52, 1, 0, 10000, false, false, false),
    MEB_Uext_ACDC(53, 1, 0, 10000, false, false, false),

    MEB_IGA_DIFF_LN(54, 2, -3, 10000, true, false, false),
    MEB_IGA_DIFF_NL(55, 2, -3, 10000, true, false, false),
    MEB_IGA_EA(56, 2, -3, 10000, true, false, false),

    MEB_IANW_LN(57, 2, -3, 10000, true, false, false),
    MEB_IANW_NL(58, 2, -3, 10000, true, false, false),
    MEB_IANW_EA(59, 2, -3, 10000, true, false, false),

    MEB_RCD_S_30_LN(60, 0, 0, 1000, false, false, true),
    MEB_RCD_S_10_LN(61, 0, 0, 1000, false, false, true),

    MEB_RCD_100_t(62, 0, -3, 1000, false, false, true),
    MEB_RCD_100_I(63, 1, -3, 1000, false, false, true),

    MEB_RCD_300_t(64, 0, -3, 1000, false, false, true),
    MEB_RCD_300_I(65, 1, -3, 1000, false, false, true),

    MEB_RCD_500_t(66, 0, -3, 1000, false, false, true),
    MEB_RCD_500_I(67, 1, -3, 1000, false, false, true),

    MEB_RCD_B_DC_10_t(68, 0, -3, 1000, false, false, true),
    MEB_RCD_B_DC_10_I(69, 1, -3, 1000, false, false, true),

    MEB_RCD_B_DC_30_t(70, 0, -3, 1000, false, false, true),
    MEB_RCD_B_DC_30_I(71, 1, -3, 1000, false, false, true),

    MEB_RCD_B_DC_100_t(72, 0, -3, 1000, false, false, true),
    MEB_RCD_B_DC_100_I(73, 1, -3, 1000, false, false, true),

    MEB_RCD_B_DC_300_t(74, 0, -3, 1000, false, false, true),
    MEB_RCD_B_DC_300_I(75, 1, -3, 1000, false, false, true),

    MEB_RCD_B_DC_500_t(76, 0, -3, 1000, false, false, true),
    MEB_RCD_B_DC_500_I(77, 1, -3, 1000, false, false, true)
    ;

    /**
     * These equal the stabilization times used in the table, but the rows pass literals, so
     * changing a constant here changes no entry.
     */
    public static final int MAX_REMINIT_MEB_TIME_ms = 10000;
    public static final int MAX_REMINIT_MEB_RCD_TIME_ms = 1000;
    public static final int MES_CMD_TIMEOUT = 3000;

    public final int inxMEB;
    /**
     * Precision ranges from 0 to 3 across the table.
     */
    public final int iPrecision;
    /**
     * Unit factor is kept as a small signed integer (0, 6 or -3 in this table), not as a
     * multiplier.
     */
    public final int iUnitFactor;
    /**
     * Stabilization time in milliseconds, with the same values as the two _ms constants.
     */
    public final int iStabilizationTime;
    public final boolean mA_Stabilization;
    public final boolean isRISO;

    public final boolean isRCD;

    /**
     * The booleans come in the order mA_Stabilization, isRISO, isRCD, so swapping them in a table
     * row silently changes what that row means.
     */
    ParamsFunctionMEB(int inxMEB, int iPrecision, int iUnitFactor, int iStabilizationTime, boolean mA_Stabilization, boolean isRISO, boolean isRCD) {
        this.inxMEB = inxMEB;
        this.iPrecision = iPrecision;
        this.iUnitFactor = iUnitFactor;
        this.iStabilizationTime = iStabilizationTime;
        this.mA_Stabilization = mA_Stabilization;
        this.isRISO = isRISO;
        this.isRCD = isRCD;
    }
}
