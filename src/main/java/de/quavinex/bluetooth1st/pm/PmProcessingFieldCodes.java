/*
 * Defines integer codes that name the fields of a measurement record: general order data, device
 * categories, visual checks, measured values with their limits and pass flags, PDF address fields,
 * and two high-bit markers. The class holds only public static final int constants, with no
 * methods or state. Each constant is a compile-time constant, so Java copies its value into every
 * class that uses it; changing a number has no effect on those classes until they are recompiled.
 * Every code here is distinct, so they can serve as map keys or switch labels without clashing.
 */
package de.quavinex.bluetooth1st.pm;

/** Feldindexe */


public class PmProcessingFieldCodes {


    /**
     * Codes 1000 to 1014 run without gaps. They sit above every other plain code in this class,
     * which stops at 909, so they never overlap the field numbers below.
     */
    public static final int MT5_SPEC_PICTURES_APPLIANCE = 1000;
    public static final int MT5_SPEC_PICTURES_RESULT = 1001;
    public static final int MT5_SPEC_MANUAL_MODE = 1002;
    public static final int MT5_APPL_PRUF_OK = 1003;
    public static final int MT5_APPL_PRUF_DATE = 1004;
    public static final int MT5_SPEC_USE_PROTOCOL= 1005;
    public static final int MT5_SPEC_SIGNATURE_FNAME = 1006;
    public static final int MT5_SPEC_DATETIME = 1007;
    // Feldtitel
    public static final int MT5_ID_GERAT_TITLE = 1008;
    public static final int MT5_ID_MANUF_TITLE = 1009;
    public static final int MT5_ID_TYPE_TITLE = 1010;
    public static final int MT5_ID_S3N_FactoryNumber_TITLE = 1011;
    public static final int MT5_ID_Abteilung_TITLE = 1012;
    public static final int MT5_ID_S3N_MNorm_TITLE = 1013;
    public static final int MT5_ID_S3N_Messungtype_TITLE = 1014;

    // ***** Feldindexe
    public final static int MT5_AUFTRAG = 51;
    public final static int MT5_KNUMMER = 50;
    public final static int MT5_Kundenfirma = 80;
    public final static int MT5_STRASSE = 29;
    public final static int MT5_POST = 30;
    public final static int MT5_ID_CUSTOMER  = 28;
    public final static int MT5_ID_Abteilung = 32;
    public final static int MT5_ID_ORT = 31;
    /**
     * 313 sits next to MT5_PPERIOD (312), which is declared further down.
     */
    public final static int MT5_ID_TIME = 313;

    // Mess-Ergebnisse und Userfield
    public final static int MT5_ID_Field1 = 34;
    public final static int MT5_ID_nameField1 = 33;
    public final static int MT5_ID_Field2 = 36;
    public final static int MT5_ID_nameField2  = 35;
    // Objekte MT5
    public final static int MT5_ID_DATE = 22;
    public final static int MT5_TEST_DATE_NEXT = 68;
    public final static int MT5_PPERIOD = 312;
    public final static int MT5_ID_SP_SCHU = 120;
    public final static int MT5_ID_M_Location = 97;
    public final static int MT5_ID_SP_ISOL = 121;
    public final static int MT5_ID_SP_GEHA = 122;
    public final static int MT5_ID_SP_ANSC = 123;
    public final static int MT5_ID_SP_AUFS = 124;
    /**
     * After 125 the next code is 127; no constant in this class uses 126.
     */
    public final static int MT5_ID_SP_SICHTPR = 125;
    public final static int MT5_ID_SP_SONS = 127;
    public final static int MT5_ID_SP_VISUAL_TXT = 372;
    public final static int MT5_ID_SP_VISUAL_OK = 373;


    // Kategrien
    public final static int MT5_ID_NR = 27;
    public final static int MT5_ID_GERAT = 24;
    public final static int MT5_ID_MANUF = 25;
    public final static int MT5_ID_TYPE = 26;
    public final static int MT5_ID_KLASS = 110;

    // ******  MT_PRUF 150 ...
    public final static int MT5_ID_M_PRUF_OK = 159;
    public final static int MT5_ID_M_RSL_VAL = 3;
    public final static int MT5_ID_M_RSL_LIM = 4;
    public final static int MT5_ID_M_RSL_OK = 151;
    public final static int MT5_ID_M_ISL_VAL = 5;
    public final static int MT5_ID_M_RISO_VAL = 7;
    public final static int MT5_ID_M_RISO_LIM = 8;
    public final static int MT5_ID_M_RISO_OK = 153;
    public final static int MT5_ID_M_UISO_VAL = 9;
    public final static int MT5_ID_M_IEA_VAL = 11;
    public final static int MT5_ID_M_IEA_LIM = 12;
    public final static int MT5_ID_M_IEA_OK = 154;
    public final static int MT5_ID_M_IS_VAL = 13;
    public final static int MT5_ID_M_IS_LIM = 14;
    public final static int MT5_ID_M_IS_OK = 155;
    public final static int MT5_ID_M_IDIFF_VAL = 19;
    public final static int MT5_ID_M_IDIFF_LIM = 20;
    public final static int MT5_ID_M_IDIFF_OK = 157;
    public final static int MT5_ID_M_FUNT_OK = 150;
    /**
     * 458 to 461 continue the numbering right after the JSON block's last code, 457, even though
     * they are declared here.
     */
    public final static int MT5_ID_M_SUBSTANDARD_TITLE = 458;
    public final static int MT5_ID_M_SUBSTANDARD_VAL = 459;
    public final static int MT5_ID_M_POWER_TITLE = 460;
    public final static int MT5_ID_M_POWER_VAL = 461;

    // MHT usb 401
    public final static int MT5_ID_MHT_USB_V = 401;
    public final static int MT5_ID_MHT_USB_L = 402;
    public final static int MT5_ID_MHT_USB_O = 403;
    public final static int MT5_ID_MHT_U12V_V = 404;
    public final static int MT5_ID_MHT_U12V_L = 405;
    public final static int MT5_ID_MHT_U12V_O = 406;

    public final static int MT5_ID_MHT_RPE_OUT_V = 407; // Leitung zum Mehrfachtester
    public final static int MT5_ID_MHT_RPE_OUT_L = 408;
    public final static int MT5_ID_MHT_RPE_OUT_O = 409;
    public final static int MT5_ID_MHT_RPE_IN_V = 410;  // Leitung vom Mehrfachtester
    public final static int MT5_ID_MHT_RPE_IN_L = 411;
    public final static int MT5_ID_MHT_RPE_IN_O = 412;
    public final static int MT5_ID_MHT_RPE_DOS_V = 413;  // Leitung Dose -MFT
    public final static int MT5_ID_MHT_RPE_DOS_L = 414;
    public final static int MT5_ID_MHT_RPE_DOS_O = 415;

    /**
     * 416 to 419 are four single codes that follow the last triple (415) without a gap.
     */
    public final static int MT5_ID_MHT_BELEU_OK = 416;
    public final static int MT5_ID_MHT_STVO_OK = 417;
    public final static int MT5_ID_MHT_KMSTAND = 418;
    public final static int MT5_ID_MHT_KENNZEICHEN = 419;


    /**
     * Title and value codes alternate from 420 to 425, with each title even and its value the next
     * odd number, e.g. USER2 is 422/423.
     */
    public final static int MT5_ID_M_USER1_TITLE = 420;
    public final static int MT5_ID_M_USER1_VAL = 421;
    public final static int MT5_ID_M_USER2_TITLE = 422;
    public final static int MT5_ID_M_USER2_VAL = 423;
    public final static int MT5_ID_M_USER3_TITLE = 424;
    public final static int MT5_ID_M_USER3_VAL = 425;
    // Schutzleiterverbindung
    // Leitung MFT – Loop

    public final static int MT5_ID_MHT_RPE_LOOP_V = 426;
    public final static int MT5_ID_MHT_RPE_LOOP_L = 427;
    public final static int MT5_ID_MHT_RPE_LOOP_O = 428;

    /**
     * Three consecutive triples fill 429 to 437: 429/430/431, 432/433/434 and 435/436/437.
     */
    public final static int MT5_ID_MHT_RPE_DOS_USV_V = 429;
    public final static int MT5_ID_MHT_RPE_DOS_USV_L = 430;
    public final static int MT5_ID_MHT_RPE_DOS_USV_O = 431;
    public final static int MT5_ID_S3N_RCD_USV_AC_I_V = 432;
    public final static int MT5_ID_S3N_RCD_USV_AC_I_L = 433;
    public final static int MT5_ID_S3N_RCD_USV_AC_I_O = 434;
    public final static int MT5_ID_S3N_RCD_USV_AC_t_V = 435;
    public final static int MT5_ID_S3N_RCD_USV_AC_t_L = 436;
    public final static int MT5_ID_S3N_RCD_USV_AC_t_O = 437;

    /**
     * 438 stands alone between the last triple (437) and the JSON block (439).
     */
    public final static int MT5_ID_M_RSL_10A = 438;
    // Objekte für JSON (alle mit Präfix MT5_ID_JSON)
    public final static int MT5_ID_JSON_RPE_CABLE_V = 439; // Kabel
    public final static int MT5_ID_JSON_RPE_CABLE_L = 440; // Kabel
    public final static int MT5_ID_JSON_RPE_CABLE_O = 441; // Kabel
    public final static int MT5_ID_JSON_RPE_MORE_V = 442;
    public final static int MT5_ID_JSON_RPE_MORE_L = 443;
    public final static int MT5_ID_JSON_RPE_MORE_O = 444;

    public final static int MT5_ID_JSON_RPE_EXT_V = 445;  // Verlängerung
    public final static int MT5_ID_JSON_RPE_EXT_L = 446;
    public final static int MT5_ID_JSON_RPE_EXT_O = 447;

    /**
     * This entry breaks the triple shape: one V code (448) is followed by two limit codes, LMIN
     * 449 and LMAX 450, with no O code.
     */
    public final static int MT5_ID_JSON_Verdr_V = 448;
    public final static int MT5_ID_JSON_Verdr_LMIN = 449;
    public final static int MT5_ID_JSON_Verdr_LMAX = 450;
    public final static int MT5_ID_JSON_PolarityChange = 451;
    public final static int MT5_ID_JSON_AppVersion = 452;
    public final static int MT5_ID_JSON_IdiffLim10mA = 453;
    public final static int MT5_ID_JSON_MitZange = 454;
    public final static int MT5_ID_JSON_Connection = 455;
    public final static int MT5_ID_JSON_Phase = 456;
    public final static int MT5_ID_JSON_PRCDS = 457;




    // ********** Messung

    public static final int MT5_ID_S3N_LeistungL1 =246;
    public static final int MT5_ID_S3N_LeistungL2 =247;
    public static final int MT5_ID_S3N_LeistungL3 =248;
    public static final int MT5_ID_S3N_Temperatur = 250;
    public static final int MT5_ID_S3N_Prufer =   255; // Prüfer
    public static final int MT5_ID_S3N_TesterSN = 257;  // Tester Seriennr
    public static final int MT5_ID_S3N_AnwTeile = 280;
    public static final int MT5_ID_S3N_Leitf_ON = 279;
    /**
     * IEPA_V is 259 and IEPA_L is 260, but IEPA_O is 273 (see below), so this triple does not
     * follow the V+1, V+2 pattern.
     */
    public static final int MT5_ID_S3N_IEPA_V = 259;

    /**
     * These codes are declared in descending order, 300 down to 296, and then jump to 293.
     */
    public static final int MT5_ID_S3N_RCD_FUNK = 300;
    public static final int MT5_ID_S3N_RCD_IN = 299;
    public static final int MT5_ID_S3N_RCD_type = 298;
    public static final int MT5_ID_S3N_Leerlaufspannung = 297;
    public static final int MT5_ID_S3N_Gefahrenklasse = 296;
    public static final int MT5_ID_S3N_U0max_V = 293;
    public static final int MT5_ID_S3N_RPE_ON = 275;
    public static final int MT5_ID_S3N_Riso_ON = 277;

    /**
     * The ISSSQ value code, 236, is declared further down; 236/237/238 together form the VAL, LIM,
     * OK trio.
     */
    public static final int MT5_ID_S3N_ISSSQ_LIM = 237;
    public static final int MT5_ID_S3N_ISSSQ_OK = 238;

    // Spannungsversorgung
    public static final int MT5_ID_S3N_SpannungL1 = 240;
    public static final int MT5_ID_S3N_SpannungL2 = 241;
    public static final int MT5_ID_S3N_SpannungL3 = 242;

    public static final int MT5_ID_S3N_StromL1 = 243;
    public static final int MT5_ID_S3N_StromL2 = 244;
    public static final int MT5_ID_S3N_StromL3 = 245;

    // 220  ....ff
    public static final int MT5_ID_S3N_Messungtype = 220;

    public static final int MT5_ID_S3N_Schlange = 221;
    public static final int MT5_ID_S3N_Querschnitt = 222;

    public static final int MT5_ID_S3N_Heizlst = 223;

    public static final int MT5_ID_S3N_MNorm = 258;

    public static final int MT5_ID_S3N_Passwort = 256;

    public static final int MT5_ID_S3N_MorePE_ON = 276;
    public static final int MT5_ID_S3N_Verdr_ON = 278;



    /**
     * RISOLNSSQ keeps LIM 315 and OK 316 here, while its VAL 314 is declared in the RISO block
     * below.
     */
    public static final int MT5_ID_S3N_RISOLNSSQ_LIM = 315;
    public static final int MT5_ID_S3N_RISOLNSSQ_OK = 316;

    public static final int MT5_ID_S3N_ISSSQ_VAL = 236;
    public static final int MT5_ID_S3N_RISOLNLT_LIM = 231;
    public static final int MT5_ID_S3N_RISOLNLT_OK = 232;

    public static final int MT5_ID_S3N_RISOSSQPE_LIM = 234;
    public static final int MT5_ID_S3N_RISOSSQPE_OK = 235;

    /**
     * The declaration order is L, O, V, but V (267) is the lowest code, followed by L 268 and O
     * 269.
     */
    public static final int MT5_ID_S3N_IPAAC_L = 268;
    public static final int MT5_ID_S3N_IPAAC_O = 269;
    public static final int MT5_ID_S3N_IPAAC_V = 267;

    public static final int MT5_ID_S3N_IPADC_L = 265;
    public static final int MT5_ID_S3N_IPADC_O = 266;
    public static final int MT5_ID_S3N_IPADC_V = 264;

    public static final int MT5_ID_S3N_IEPANAT_L = 262;
    public static final int MT5_ID_S3N_IEPANAT_O = 263;
    public static final int MT5_ID_S3N_IEPANAT_V = 261;

    /**
     * IEPA_O is 273, not 261; 261 already belongs to IEPANAT_V. Code that derives O as V+2 would
     * read the wrong field for IEPA.
     */
    public static final int MT5_ID_S3N_IEPA_L = 260;
    public static final int MT5_ID_S3N_IEPA_O = 273;

    public static final int MT5_ID_S3N_IES_V = 270;
    public static final int MT5_ID_S3N_IES_L = 271;
    public static final int MT5_ID_S3N_IES_O = 272;

    /**
     * 365 to 367 directly follow the USGNDAC triple, 362 to 364, which is declared in the RISO
     * block further down.
     */
    public static final int MT5_ID_S3N_USGNDDC_V = 365;
    public static final int MT5_ID_S3N_USGNDDC_L = 366;
    public static final int MT5_ID_S3N_USGNDDC_O = 367;

    public static final int MT5_ID_S3N_IESLNPE_V = 359;
    public static final int MT5_ID_S3N_IESLNPE_L = 360;
    public static final int MT5_ID_S3N_IESLNPE_O = 361;

    public static final int MT5_ID_S3N_IESLNS_V = 356;
    public static final int MT5_ID_S3N_IESLNS_L = 357;
    public static final int MT5_ID_S3N_IESLNS_O = 358;

    public static final int MT5_ID_S3N_U0max_L = 294;
    public static final int MT5_ID_S3N_U0max_O = 295;

    // MT_RCD
    public static final int MT5_ID_S3N_RCD_AC_I_V = 281;
    public static final int MT5_ID_S3N_RCD_AC_I_L = 282;
    public static final int MT5_ID_S3N_RCD_AC_I_O = 283;
    public static final int MT5_ID_S3N_RCD_AC_t_V = 284;
    public static final int MT5_ID_S3N_RCD_AC_t_L = 285;
    public static final int MT5_ID_S3N_RCD_AC_t_O = 286;

    public static final int MT5_ID_S3N_RCD_DC_I_V = 287;
    public static final int MT5_ID_S3N_RCD_DC_I_L = 288;
    public static final int MT5_ID_S3N_RCD_DC_I_O = 289;
    public static final int MT5_ID_S3N_RCD_DC_t_V = 290;
    public static final int MT5_ID_S3N_RCD_DC_t_L = 291;
    public static final int MT5_ID_S3N_RCD_DC_t_O = 292;



    //MT_RISO
    public static final int MT5_ID_S3N_RISOLN_LIM = 354;
    public static final int MT5_ID_S3N_RISOLN_OK = 355;
    public static final int MT5_ID_S3N_RISOLN_VAL = 353;

    public static final int MT5_ID_S3N_RISOLTPE_LIM = 348;
    public static final int  MT5_ID_S3N_RISOLTPE_OK = 349;
    public static final int MT5_ID_S3N_RISOLTPE_VAL = 347;

    public static final int MT5_ID_S3N_RISOSGND_LIM = 351;
    public static final int  MT5_ID_S3N_RISOSGND_OK = 352;
    public static final int MT5_ID_S3N_RISOSGND_VAL = 350;

    /**
     * 233 completes the trio with RISOSSQPE_LIM 234 and _OK 235, which are declared above.
     */
    public static final int MT5_ID_S3N_RISOSSQPE_VAL = 233;

    public static final int MT5_ID_S3N_RISOLNSSQ_VAL = 314;

    public static final int MT5_ID_S3N_RISOLNLT_VAL = 230;


    public static final int MT5_ID_S3N_USGNDAC_V = 362;
    public static final int MT5_ID_S3N_USGNDAC_L = 363;
    public static final int MT5_ID_S3N_USGNDAC_O = 364;

    public static final int MT5_ID_S3N_Zange = 253;

    public static final int MT5_ID_S3N_USG_V = 339;
    public static final int MT5_ID_S3N_USG_L = 340;
    public static final int MT5_ID_S3N_USG_O = 341;


    /**
     * 342 to 344 form a V, L, O triple.
     */
    public static final int MT5_ID_S3N_USTB_TRMS_V = 342;
    public static final int MT5_ID_S3N_USTB_TRMS_L = 343;

    public static final int MT5_ID_S3N_USTB_TRMS_O = 344;

    public static final int MT5_ID_S3N_ISOIMP_AC_V = 336;
    public static final int MT5_ID_S3N_ISOIMP_AC_L= 337;
    public static final int MT5_ID_S3N_ISOIMP_AC_O = 338;


    /**
     * 371 is the highest code in the 330 to 373 area apart from the visual codes 372/373.
     */
    public static final int MT5_ID_S3N_Abbruch  = 371;

    public static final int MT5_ID_S3N_ELV_Mess_ON  = 333;
    public static final int MT5_ID_S3N_Varistor_ON  = 334;

    public static final int MT5_ID_S3N_TesterDev = 330;

    public static final int MT5_ID_S3N_FactoryNumber = 370;
    public static final int MT5_ID_S3N_ELV_Teile = 332;
    public static final int MT5_ID_S3N_LeistungStb = 331;
    public static final int MT5_ID_S3N_TesterVer = 369;
    public static final int MT5_ID_S3N_FEST_ZANGE = 368;
    public static final int MT5_ID_S3N_Bemerkung = 254;

    public static final int MT5_ID_S3N_DurchISO = 274;


    /**
     * The PDF address fields use their own contiguous range, 900 to 909, well clear of the
     * measurement codes below 462 and the 1000 block.
     */
    public static final int PDF_FIELD_COMPANY = 900;
    public static final int PDF_FIELD_DEPARTMENT = 901;
    public static final int PDF_FIELD_NAME = 902;
    public static final int PDF_FIELD_STREET = 903;
    public static final int PDF_FIELD_POST_CODE = 904;
    public static final int PDF_FIELD_CITY = 905;
    public static final int PDF_FIELD_TELEHPONE = 906;
    public static final int PDF_FIELD_FAX = 907;
    public static final int PDF_FIELD_EMAIL = 908;
    public static final int PDF_FIELD_COUNTRY = 909;

    // ***** User defined fields index
    public static final int MT5_SPEC_ADD_HTMLFIELD_NORMAL = 1<<28;
    public static final int MT5_SPEC_ADD_HTMLFIELD_BOLD = 1<<29;

}
