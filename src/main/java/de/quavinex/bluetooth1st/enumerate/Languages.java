/*
 * Lists the supported languages. Each one holds a profile id, a locale code, a display name and an
 * array of norm references. Each reference maps an appliance norm type to description and PDF
 * string resources, plus the raw ids of the report templates. findProfileLanguage turns a stored
 * profile id into a language. getCurrLanguageNormRes looks up the reference for a norm type in the
 * language the application currently reports.
 */
package de.quavinex.bluetooth1st.enumerate;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;

/**
 * Each constant passes its four norm references in the same order. So index 0 always holds
 * NORM_07012, which the fallback in getCurrLanguageNormRes relies on.
 */
public enum Languages {
	//                       prof id      Locale  description                normative references
	SYS			("SYS",		"",			"System",			new NormRes[]{ new NormRes(ApplianceNormType.NORM_07012, 	R.string.norm_dsc_07012, R.string.norm_pdf_07012),
																			   new NormRes(ApplianceNormType.NORM_0544, 	R.string.norm_dsc_0544,  R.string.norm_pdf_0544),
																			   new NormRes(ApplianceNormType.NORM_62353, 	R.string.norm_dsc_62353, R.string.norm_pdf_62353),
																			   new NormRes(ApplianceNormType.NORM_0100_721, R.string.norm_dsc_0100_721, R.string.norm_pdf_0100_721)
																			 }),

	GER			("GER",		"de",		"Deutsch",							
															new NormRes[]{ new NormRes(ApplianceNormType.NORM_07012, 	R.string.norm_dsc_07012, R.string.norm_pdf_07012),
																		   new NormRes(ApplianceNormType.NORM_0544, 	R.string.norm_dsc_0544,  R.string.norm_pdf_0544),
																		   new NormRes(ApplianceNormType.NORM_62353, 	R.string.norm_dsc_62353, R.string.norm_pdf_62353),
																		   new NormRes(ApplianceNormType.NORM_0100_721, R.string.norm_dsc_0100_721, R.string.norm_pdf_0100_721)
																		 }),

	/**
	 * The Austrian entry keeps the 07012 resources for NORM_07012 but points NORM_0544 at the
	 * 60974 description and PDF.
	 */
	GERA			("GERA",	"de",		"Deutsch Austria", 				new NormRes[]{ new NormRes(ApplianceNormType.NORM_07012, 	R.string.norm_dsc_07012, R.string.norm_pdf_07012),
																					           new NormRes(ApplianceNormType.NORM_0544,	    R.string.norm_dsc_60974, R.string.norm_pdf_60974),
																					           new NormRes(ApplianceNormType.NORM_62353, 	R.string.norm_dsc_62353, R.string.norm_pdf_62353),
																					           new NormRes(ApplianceNormType.NORM_0100_721, R.string.norm_dsc_0100_721, R.string.norm_pdf_0100_721)
																					         }),
	/**
	 * NORM_07012 resolves to the SNR462638 resources for this language.
	 */
	GERS			("GERS",	"de",		"Deutsch Switzerland",				new NormRes[]{ new NormRes(ApplianceNormType.NORM_07012, 	R.string.norm_dsc_SNR462638, R.string.norm_pdf_SNR462638),
																					             new NormRes(ApplianceNormType.NORM_0544,	    R.string.norm_dsc_60974, R.string.norm_pdf_60974),
																					             new NormRes(ApplianceNormType.NORM_62353, 	R.string.norm_dsc_62353, R.string.norm_pdf_62353),
																					             new NormRes(ApplianceNormType.NORM_0100_721, R.string.norm_dsc_0100_721, R.string.norm_pdf_0100_721)
																					          }),
	
	ENG			("ENG",		"en",		"English",							
															new NormRes[]{ new NormRes(ApplianceNormType.NORM_07012, 	R.string.norm_dsc_07012, R.string.norm_pdf_07012),
																		   new NormRes(ApplianceNormType.NORM_0544, 	R.string.norm_dsc_0544,  R.string.norm_pdf_0544),
																		   new NormRes(ApplianceNormType.NORM_62353, 	R.string.norm_dsc_62353, R.string.norm_pdf_62353),
																		   new NormRes(ApplianceNormType.NORM_0100_721, R.string.norm_dsc_0100_721, R.string.norm_pdf_0100_721)
																		 }),

	CZE			("CZE",		"cs",		"Čeština",							
															new NormRes[]{ new NormRes(ApplianceNormType.NORM_07012, 	R.string.norm_dsc_07012, R.string.norm_pdf_07012),
																		   new NormRes(ApplianceNormType.NORM_0544, 	R.string.norm_dsc_0544,  R.string.norm_pdf_0544),
																		   new NormRes(ApplianceNormType.NORM_62353, 	R.string.norm_dsc_62353, R.string.norm_pdf_62353),
																		   new NormRes(ApplianceNormType.NORM_0100_721, R.string.norm_dsc_0100_721, R.string.norm_pdf_0100_721)
																		 }),

	POL			("POL",		"pl",		"Polski",							
															new NormRes[]{ new NormRes(ApplianceNormType.NORM_07012, 	R.string.norm_dsc_07012, R.string.norm_pdf_07012),
																		   new NormRes(ApplianceNormType.NORM_0544, 	R.string.norm_dsc_0544,  R.string.norm_pdf_0544),
																		   new NormRes(ApplianceNormType.NORM_62353, 	R.string.norm_dsc_62353, R.string.norm_pdf_62353),
																		   new NormRes(ApplianceNormType.NORM_0100_721, R.string.norm_dsc_0100_721, R.string.norm_pdf_0100_721)
																		 }),
																		 
	FRE			("FRE",		"fr",		"Français",							
															new NormRes[]{ new NormRes(ApplianceNormType.NORM_07012, 	R.string.norm_dsc_07012, R.string.norm_pdf_07012),
																		   new NormRes(ApplianceNormType.NORM_0544, 	R.string.norm_dsc_0544,  R.string.norm_pdf_0544),
																		   new NormRes(ApplianceNormType.NORM_62353, 	R.string.norm_dsc_62353, R.string.norm_pdf_62353),
																		   new NormRes(ApplianceNormType.NORM_0100_721, R.string.norm_dsc_0100_721, R.string.norm_pdf_0100_721)
																         }),
	
	/**
	 * The Italian entry uses the same resources as the Swiss German entry for all four norm types:
	 * SNR462638 for NORM_07012 and 60974 for NORM_0544.
	 */
	ITA			("ITA",		"it",		"Italiano",
															new NormRes[]{ new NormRes(ApplianceNormType.NORM_07012, 	R.string.norm_dsc_SNR462638, R.string.norm_pdf_SNR462638),
																		   new NormRes(ApplianceNormType.NORM_0544,	    R.string.norm_dsc_60974, R.string.norm_pdf_60974),
																		   new NormRes(ApplianceNormType.NORM_62353, 	R.string.norm_dsc_62353, R.string.norm_pdf_62353),
																		   new NormRes(ApplianceNormType.NORM_0100_721, R.string.norm_dsc_0100_721, R.string.norm_pdf_0100_721)
																		 }),
	
	;

	/**
	 * NormRes fields are public and not final. Each instance belongs to one constant and is shared
	 * by every caller that gets it, so a change made through one reference is seen by all of them.
	 */
	public static class NormRes {
		public NormRes(ApplianceNormType normType, int rNameDsc, int rNamePdf) {
			this.normType = normType;
			this.rNameDsc = rNameDsc;
			this.rNamePdf = rNamePdf;
		}
		public ApplianceNormType normType;
		public int rNameDsc;
		public int rNamePdf;
		// report templates (raw ids); the 0701 one serves every norm
		public int rNameTempl = R.raw.template_0701, rNameTemplRCD = R.raw.template_0701, rNameTempl701rcd = R.raw.template_0701;
	}
	
	// language profile id
	public final String sProf;
	
	// Locale id
	public final String sLocale;

	// language description
	public final String sDsc;

	// norm references
	public final NormRes[] normResDscPdf;

	// language used until one is chosen, as findProfileLanguage falls back to it
	public static final Languages DefaultLanguage = GER;

	// long extension leads allowed for the two thinnest cross-sections
	public final boolean allowAlwaysLongExtLead = false;

	// report template (raw id) of the appliances list
	public final int appliancesListResDscPdfTempl = R.raw.template_list;

	// unused references to strings.xml, always null
	public final int[] rNameDsc;
	public final int[] rNamePdf;
	
    Languages(String sProf, String sLocale, String sDsc, NormRes[] normResDscPdf ) {
    	this.sProf = sProf;
      this.sLocale = sLocale;
      this.sDsc = sDsc;
      this.normResDscPdf = normResDscPdf;
      this.rNameDsc = null;
      this.rNamePdf = null;
   	}

    /**
     * Find language by profile id
     * 
     * @param sProf language profile id
     * @return matching language, GER if none matches
     */
    static public Languages findProfileLanguage(String sProf) {
    	// Linear search in declaration order. equals is called on each entry's id, so a null sProf
    	// matches nothing and yields GER.
    	for( Languages l : Languages.values() ) {
    		if( l.sProf.equals(sProf) ) return l;
    	}
    	// Returns GER directly rather than the DefaultLanguage field, so changing that field does
    	// not change this fallback.
    	return GER;
    }

    /**
     * Return normative reference for current language
     * 
     * @param arNormType norm type
     * @return matching normative reference, the first one if none matches
     */
    static public NormRes getCurrLanguageNormRes(ApplianceNormType arNormType) {
    	// The first entry whose norm type equals the argument wins. A null arNormType matches
    	// nothing, because equals is called on the entry's type.
    	NormRes[] arNormRes = SafetyTestApplication.getCurrLanguage().normResDscPdf;
    	for( NormRes nr : arNormRes ) {
    		if( nr.normType.equals(arNormType) ) {
    			return nr;
    		}
    	}
    	// The fallback is index 0, which is the NORM_07012 entry in every language above. So an
    	// unlisted type gets the 07012 resources, or the SNR462638 ones in the GERS and ITA
    	// entries.
    	return SafetyTestApplication.getCurrLanguage().normResDscPdf[0];
    }
}
