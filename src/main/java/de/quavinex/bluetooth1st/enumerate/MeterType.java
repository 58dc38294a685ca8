package de.quavinex.bluetooth1st.enumerate;

import android.content.Context;
import android.view.Gravity;

import de.quavinex.bluetooth1st.R;

/**
 * The tester models. Each constant holds the tag used in file and preference names, the texts of
 * the credits page and report header, the start screen picture and the serial number prefixes
 * that name the model in the ID string the tester returns ("<name>, SN <serial>, ...").
 */
public enum MeterType {
	//						tag		vendor			description						serial number prefixes
	METERTYPE_NONE	("-",	null,			R.string.unknown,				new String[]{}),
	METERTYPE_1ST	("1ST",	Vendor.SFT,		R.string.meter_dscr_1ST,		new String[]{"S1"}),
	METERTYPE_1LR	("1LR",	Vendor.SFT,		R.string.meter_dscr_1LR,		new String[]{"UL1"}),
	METERTYPE_1LT	("1LT",	Vendor.SFT,		R.string.meter_dscr_1LT,		new String[]{"UL0"}),
	METERTYPE_1PM	("1PM",	Vendor.SFT,		R.string.meter_dscr_1PM,		new String[]{"UP"}),
	METERTYPE_1RC	("1RC",	Vendor.SFT,		R.string.meter_dscr_1RC,		new String[]{"UR"}),
	METERTYPE_1RT	("1RT",	Vendor.SFT,		R.string.meter_dscr_1RT,		new String[]{"S2"}),
	METERTYPE_3CL	("3CL",	Vendor.SFT,		R.string.meter_dscr_3CL,		new String[]{"X3"}),
	METERTYPE_3HD	("3HD",	Vendor.SFT,		R.string.meter_dscr_3HD,		new String[]{"X0"}),
	METERTYPE_3RT	("3RT",	Vendor.SFT,		R.string.meter_dscr_3RT,		new String[]{"X1"}),
	METERTYPE_3RZ	("3RZ",	Vendor.SFT,		R.string.meter_dscr_3RZ,		new String[]{"X2"}),
	METERTYPE_CA4	("CA4",	Vendor.CA,		R.string.meter_dscr_CA4,		new String[]{"CA4"}),
	METERTYPE_CA8	("CA8",	Vendor.CA,		R.string.meter_dscr_CA8,		new String[]{"CA8"}),
	METERTYPE_EM2	("EM2",	Vendor.EMB,		R.string.meter_dscr_EM2,		new String[]{"E2"}),
	METERTYPE_EMB	("EMB",	Vendor.EMB,		R.string.meter_dscr_EMB,		new String[]{"E0"}),
	METERTYPE_GE7	("GE7",	Vendor.GMC,		R.string.meter_dscr_GE7,		new String[]{"G7"}),
	METERTYPE_HT3	("HT3",	Vendor.HT,		R.string.meter_dscr_HT3,		new String[]{"HT3"}),
	METERTYPE_HT7	("HT7",	Vendor.HT,		R.string.meter_dscr_HT7,		new String[]{"HTM"}),
	METERTYPE_M63	("M63",	Vendor.GMC,		R.string.meter_dscr_M63,		new String[]{"GM"}),
	METERTYPE_MHT	("MHT",	Vendor.ME,		R.string.meter_dscr_MHT,		new String[]{"MH"}),
	METERTYPE_MLP	("MLP",	Vendor.GMC,		R.string.meter_dscr_MLP,		new String[]{"GL"}),
	METERTYPE_OMS	("OMS",	Vendor.ME,		R.string.meter_dscr_OMS,		new String[]{"OM"}),
	METERTYPE_P16	("P16",	Vendor.ME,		R.string.meter_dscr_P16,		new String[]{"P1"}),
	METERTYPE_P32	("P32",	Vendor.ME,		R.string.meter_dscr_P32,		new String[]{"P3"}),
	/**
	 * The SE3 answers IDN with semicolon separated fields (SN in field 4, firmware in field 9),
	 * which alone names it; it has no serial number prefix.
	 */
	METERTYPE_SE3	("SE3",	Vendor.SFT,		R.string.meter_dscr_SE3,		new String[]{}),
	METERTYPE_TEU	("TEU",	Vendor.SFT,		R.string.meter_dscr_TEU,		new String[]{"UE"}),
	METERTYPE_TG2	("TG2",	Vendor.GMW,		R.string.meter_dscr_TG2,		new String[]{"T2"}),
	/**
	 * The only model whose picture needs the app title on the other side of the start screen.
	 */
	METERTYPE_TGO	("TGO",	Vendor.GMW,		R.string.meter_dscr_TGO,		new String[]{"T0"},	Gravity.RIGHT | Gravity.TOP),
	METERTYPE_TGR	("TGR",	Vendor.GMW,		R.string.meter_dscr_TGR,		new String[]{"TR"});

	/**
	 * The makers, each with its logo in assets (copied to filesDir by StartMenuActivity) and its
	 * manufacturer name.
	 */
	private enum Vendor {
		SFT	("logo_SFT.png",	R.string.meter_manuf_sft),
		EMB	("logo_EMB.png",	R.string.meter_manuf_emb),
		GMC	("logo_GMC.png",	R.string.meter_manuf_gmc),
		GMW	("logo_GMW.png",	R.string.meter_manuf_gmw),
		ME	("logo_ME.png",		R.string.meter_manuf_me),
		HT	("logo_HT.png",		R.string.meter_manuf_ht),
		CA	("logo_CA.png",		R.string.meter_manuf_ca);

		final String sLogoFilename;
		final int rDscrManuf;

		Vendor(String sLogoFilename, int rDscrManuf) {
			this.sLogoFilename = sLogoFilename;
			this.rDscrManuf = rDscrManuf;
		}
	}

	// tag in file and preference names (SpecSelDev<tag>, MeterOptionsSN_<tag>_<sn>)
	public final String sDeviceTypeTag;

	// model description, shown and stored as the tester of a test
	public final int rDscrDev;

	// manufacturer name, 0 if there is none
	public final int rDscrManuf;

	// start screen picture and position of the app title above it
	public final int rIdPic;
	public final int titleGravity;

	// credits page and report header
	public final int rCredits_html_01, rCredits_html_02, rCredits_html_03, rCredits_html_04,
			rCredits_html_05, rCredits_html_06, rCredits_html_07, rCredits_html_08;
	public final int rCredits_html_address, rCredits_html_email, rCredits_html_tel_num,
			rCredits_html_tel_txt, rCredits_html_www_lnk, rCredits_html_www_txt;

	private final Vendor vendor;
	private final String[] snPrefixes;

	MeterType(String sDeviceTypeTag, Vendor vendor, int rDscrDev, String[] snPrefixes) {
		this(sDeviceTypeTag, vendor, rDscrDev, snPrefixes, Gravity.LEFT | Gravity.TOP);
	}

	MeterType(String sDeviceTypeTag, Vendor vendor, int rDscrDev, String[] snPrefixes, int titleGravity) {
		this.sDeviceTypeTag = sDeviceTypeTag;
		this.vendor = vendor;
		this.rDscrDev = rDscrDev;
		this.snPrefixes = snPrefixes;
		this.titleGravity = titleGravity;
		this.rDscrManuf = (vendor == null) ? 0 : vendor.rDscrManuf;
		this.rIdPic = R.drawable.start_screen_tester;
		// The contact and credits texts are the same for every model; the page is built for
		// METERTYPE_NONE too, so every id is valid.
		this.rCredits_html_01 = R.string.credits_html_01;
		this.rCredits_html_02 = R.string.credits_html_02;
		this.rCredits_html_03 = R.string.credits_html_03;
		this.rCredits_html_04 = R.string.credits_html_blank;
		this.rCredits_html_05 = R.string.credits_html_blank;
		this.rCredits_html_06 = R.string.credits_html_blank;
		this.rCredits_html_07 = R.string.credits_html_blank;
		this.rCredits_html_08 = R.string.credits_html_blank;
		this.rCredits_html_address = R.string.credits_html_address;
		this.rCredits_html_email = R.string.credits_html_email;
		this.rCredits_html_tel_num = R.string.credits_html_tel_num;
		this.rCredits_html_tel_txt = R.string.credits_html_tel_txt;
		this.rCredits_html_www_lnk = R.string.credits_html_www_lnk;
		this.rCredits_html_www_txt = R.string.credits_html_www_txt;
	}

	/**
	 * The model assumed while none is selected: the credits page and a report of an unknown
	 * tester use its texts.
	 */
	public static MeterType getDefault() {
		return METERTYPE_1ST;
	}

	/**
	 * Logo file in filesDir, null for METERTYPE_NONE.
	 */
	public String getLOGOfilename() {
		return (vendor == null) ? null : vendor.sLogoFilename;
	}

	/**
	 * Asset name of the tester's manual, "" for METERTYPE_NONE.
	 */
	public String getManualDevFilename(Context context) {
		if (this == METERTYPE_NONE)
			return "";
		return "manual_" + sDeviceTypeTag + ".pdf";
	}

	/**
	 * Asset name of the app help in the language the context shows (German or English), ""
	 * for METERTYPE_NONE.
	 */
	public String getManualAppFilename(Context context) {
		if (this == METERTYPE_NONE)
			return "";
		String lang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
		return "help_app_" + ("de".equals(lang) ? "de" : "en") + ".pdf";
	}

	/**
	 * The type saved in the preferences by name(); METERTYPE_NONE for "", "-" or an unknown name.
	 */
	public static MeterType findMeterTypeByPrefs(String sName) {
		for (MeterType type : values()) {
			if (type.name().equals(sName))
				return type;
		}
		return METERTYPE_NONE;
	}

	/**
	 * The type whose description (in the context's language) equals the given text, as stored
	 * with a test; METERTYPE_NONE if none does.
	 */
	public static MeterType findMeterTypeByDscrDev(Context context, String sDscrDev) {
		if (sDscrDev == null || sDscrDev.trim().isEmpty())
			return METERTYPE_NONE;
		for (MeterType type : values()) {
			if (type != METERTYPE_NONE && context.getString(type.rDscrDev).equals(sDscrDev.trim()))
				return type;
		}
		return METERTYPE_NONE;
	}

	/**
	 * The type named by a tester's ID string. An SE3 answers with semicolon separated fields.
	 * Others answer "<name>, SN <serial>, ...": the longest serial number prefix that matches
	 * names the model (models built on the same hardware report the same name); without a
	 * matching prefix a word of the name equal to a model tag does ("Tester 3HD, SN 123").
	 * METERTYPE_NONE if nothing matches.
	 */
	public static MeterType findMeterTypeByIDString(String sIDN) {
		if (sIDN == null)
			return METERTYPE_NONE;
		if (sIDN.split(";").length > 4)
			return METERTYPE_SE3;

		MeterType found = METERTYPE_NONE;
		int pos = sIDN.indexOf(", SN ");
		if (pos >= 0) {
			String sn = sIDN.substring(pos + ", SN ".length()).trim();
			int foundLen = 0;
			for (MeterType type : values()) {
				for (String prefix : type.snPrefixes) {
					if (prefix.length() > foundLen && sn.startsWith(prefix)) {
						found = type;
						foundLen = prefix.length();
					}
				}
			}
		}
		if (found == METERTYPE_NONE) {
			int end = sIDN.indexOf(",");
			String name = (end >= 0) ? sIDN.substring(0, end) : sIDN;
			for (String word : name.trim().split("\\s+")) {
				for (MeterType type : values()) {
					if (type != METERTYPE_NONE && type.sDeviceTypeTag.equals(word))
						return type;
				}
			}
		}
		return found;
	}
}
