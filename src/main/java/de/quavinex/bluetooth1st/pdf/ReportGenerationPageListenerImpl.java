/*
 * Resolves report-template placeholders to text or HTML for one record group of a PmTree, falling
 * back to company information for tokens the group lacks. Each transform call first handles the
 * group-selection placeholders, then picks the current group, derives its validity and meter type,
 * and only then dispatches on the placeholder name. The selection index and first-group flag
 * persist between calls, so the order in which a template requests placeholders decides which
 * group later values come from.
 */
package de.quavinex.bluetooth1st.pdf;

import android.content.Context;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.enumerate.MeterType;
import de.quavinex.bluetooth1st.pm.PmTree;
import de.quavinex.bluetooth1st.util.CompanyInfoUtils;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SavePhoto;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class ReportGenerationPageListenerImpl implements ReportGenerationListener {
	PmTree pmTree;
	/**
	 * Index of the group used for lookups; only the nextGroup placeholder advances it.
	 */
	int pmTreeGroupIndex;
	/**
	 * When true and the tree is non-empty, lookups use group 0 instead of pmTreeGroupIndex.
	 */
	boolean pmTreeGroupUse0;

	public int getTreeGroupIndex() {
		return pmTreeGroupIndex;
	}

	private Map<Integer, String> companyInfos;
	private Date currentDate;
	private Context context;

	public ReportGenerationPageListenerImpl(Context context,
			PmTree pmTree, int pmTreeGroupIndex, Map<Integer, String> companyInfos,
			Date currentDate)
	{
		this.pmTree = pmTree;
		this.pmTreeGroupIndex = pmTreeGroupIndex;
		this.companyInfos = companyInfos;
		this.currentDate = currentDate;
		this.context = context;
		pmTreeGroupUse0 = false;
	}

	@Override
	public String transform(String placeholder) {
		String out = null;
		Map<Integer, String> values;
		Integer token;
		// Both selector placeholders are handled before any group is read, so they work even on an
		// empty tree or an index past the end.
		if (placeholder.equals("useGroupIndex"))
		{
			pmTreeGroupUse0 = false;
			return "";
		}
		if (placeholder.equals("useFirstGroup"))
		{
			pmTreeGroupUse0 = true;
			return "";
		}
		// With the override set but an empty tree, selection falls through to the index branch.
		if (pmTreeGroupUse0 && (pmTree.getCount() > 0))
			values = pmTree.getGroup(0);
		else
		{
			// Once the index reaches the group count, every other placeholder, including
			// nextGroup, filterDscr and currentDate, yields an empty string.
			if (pmTreeGroupIndex >= pmTree.getCount())
				return "";
			values = pmTree.getGroup(pmTreeGroupIndex);
		}


		// A validity field of "X" in any letter case marks the group invalid, which blanks
		// companyFabrikat and companyLogo.
		String validity = getSafeMap(values, 1002);
		boolean invalid = (validity != null) && validity.equalsIgnoreCase("X");

		String dscrDev = getSafeMap(values, 330);
		MeterType meterType = MeterType.findMeterTypeByDscrDev(context, dscrDev);
		boolean knownMeterType;
		// An unrecognised device description still gets the default meter type, but knownMeterType
		// false blanks the fabrikat, logo and address placeholders.
		if (meterType.equals(MeterType.METERTYPE_NONE)) {
			meterType = MeterType.getDefault();
			knownMeterType = false;
		}
		else
			knownMeterType = true;

		// Advancing also clears the first-group override, so later placeholders read the newly
		// indexed group.
		if (placeholder.equals("nextGroup"))
		{
			pmTreeGroupIndex++;
			pmTreeGroupUse0 = false;
			return "";
		}
		else
		if (placeholder.equals("filterDscr"))
		{
			String filter = SafetyTestApplication.getLastFilterDscr();
			if (filter.isEmpty())
				return "";
			return context.getString(R.string.title_filter) + " " + filter;
		}
		else
		if (placeholder.equals("currentDate"))
			return Util.formatDateTime(currentDate, Util.FormatDateTimeMode.DATE);
		else
		if (placeholder.startsWith("resultColor_")) {
			// The 12-character prefix "resultColor_" is stripped and the rest parsed as the token,
			// e.g. "resultColor_159" reads field 159; "OK" gives green, "F" red, anything else,
			// including a missing field, black.
			token = Util.getIntFromString(placeholder.substring(12), false, 0);
			String s = getSafeMap(values, token);
			if (s != null)
			{
				if (s.equals("OK"))
					out = "green";
				else
				if (s.equals("F"))
					out = "red";
			}
			if (out == null)
				out = "black";
			return out;
		}
		else
		if (placeholder.equals("nextTestDate")) {
			// Only when field 159 is "OK" is the date in field 22 shifted by the month count in
			// field 312, e.g. a period of 12 lands one year later; an unparsable date, a period of
			// zero or less, or any exception gives "".
			String testresult = getSafeMap(values, 159);
			if (testresult != null)
			{
				if (testresult.equals("OK")) {
					String nextInspection   = getSafeMap(values, 22);
					String inspectionPeriod = getSafeMap(values, 312);
					Date nextInspectionDate = Util.parseDateTime(nextInspection);
					if ((nextInspectionDate != null)) {
						try {
							int i = Util.getIntFromString(inspectionPeriod, false, 0);
							if (i > 0) {
								Calendar nextTest = Calendar.getInstance();
								nextTest.setTime(nextInspectionDate);
								nextTest.add(Calendar.MONTH, i);
								return Util.formatDateTime(nextTest.getTime(), Util.FormatDateTimeMode.DATE);
							}
						} catch (Exception ignored) { }
					}
				}
			}
			return "";
		}
		else
		if (placeholder.equals("companyFabrikat")) {
			if (!invalid && knownMeterType)
				return context.getString(R.string.pdf_text_Fabrikat);
			else
				return "";
		}
		else
		if (placeholder.equals("testerDev")) {
			return getSafeMap(values, 330);
		}
		else
		if (placeholder.equals("companyLogo")) {
			if (!invalid && knownMeterType) {
				String s = meterType.getLOGOfilename();
				if (s == null)
					return "";
				File logofile = new File(context.getFilesDir(), s);
				if (logofile.exists())
					return "<img src=\"" + logofile.getAbsolutePath() + "\" alt=\"photo\" width=\"" +
							Util.picHtmlWidthFromFile(context, logofile.getAbsolutePath(), 70, 33) +
							"px\"/>";
				else
					return "";
			}
			else
				return "";
		}
		else
		if (placeholder.equals("companyAddress")) {
			if (!knownMeterType)
				return "";
			else
			if (SafetyTestApplication.isMeterTypeCA(meterType))
				return "";
			return context.getString(meterType.rCredits_html_address);
		}
		else
		if (placeholder.equals("companyTestingPerson")) {
			return CompanyInfoUtils.getCompanyInfo("pref_name", context);
		}
		else
		if (placeholder.equals("titleTestingPerson")) {
			// Picks the title by whether field 255 contains a slash; a missing field reads as ""
			// and so gets the second title.
			if (getSafeMap(values, 255).contains("/"))
				return context.getString(R.string.pdf_text_TestingPersonEup);
			else
				return context.getString(R.string.pdf_text_TestingPersonPbP);
		}
		else if (placeholder.equals("userLogo")) {
			// The logo is re-saved into the files directory on every request before being
			// embedded; a failed conversion is logged and yields "".
			File logofile = new File(Util.getLogoDirectory(), "logo.png");
			if (!logofile.exists())
				return "";

			File convertedLogoFile = new File(context.getFilesDir(), logofile.getName());
			if (!SavePhoto.resavePNG(logofile, convertedLogoFile, 480, 220)) {
				LogDump.e("button_help cannot convert logo.PNG <" + logofile + "> to <" + convertedLogoFile + ">");
				return "";
			}
			if (convertedLogoFile.exists())
				return "<img src=\"" + convertedLogoFile.getAbsolutePath() + "\" alt=\"photo\" width=\"" +
					Util.picHtmlWidthFromFile(context, convertedLogoFile.getAbsolutePath(), 120, 55) +
					"px\"/>";
			else
				return "";
		}
		else if (placeholder.equals("userSignature")) {
			String signatureFileName = getSafeMap(values, 1006);
			if (signatureFileName.isEmpty())
				return "";
			// Names starting with "signature_" are searched in the signatures directory, all
			// others in the logo directory.
			File signaturesDirectory = signatureFileName.startsWith("signature_") ?
					Util.getSignaturesDirectory(context) : Util.getLogoDirectory();
			File[] signatures = signaturesDirectory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					LogDump.i("signatures: <"+dir+" / "+name+">");
					// Matching ignores letter case, and the first match returned is used.
					return name.toUpperCase().equals(signatureFileName.toUpperCase());
				}
			});
			if ((signatures == null) || (signatures.length <= 0))
				return "";
			File photoFile = signatures[0];
			if (!photoFile.exists())
				return "";

			File convertedPhotoFile = new File(context.getFilesDir(), photoFile.getName());
			if (!SavePhoto.resavePNG(photoFile, convertedPhotoFile, 840, 120)) {
				LogDump.e("button_help cannot convert logo.PNG <" + photoFile + "> to <" + convertedPhotoFile + ">");
				return "";
			}
			if (convertedPhotoFile.exists())
				return "<img src=\"" + convertedPhotoFile.getAbsolutePath() + "\" alt=\"photo\" width=\"" +
						Util.picHtmlWidthFromFile(context, convertedPhotoFile.getAbsolutePath(), 210, 30) +
						"px\"/>";
			else
				return "";
		}
		else
		{
			// Any other placeholder is parsed as a numeric token, -1 when not a number, and its
			// value is HTML-encoded.
			token = Util.getIntFromString(placeholder, false, -1);
			String s = getSafeMap(values, token);
			if (s != null)
				return Util.encodeNonHTML(s);
			else
				return null;
		}
	}

	/**
	 * Group fields take precedence over company information; a token found in neither gives ""
	 * rather than null.
	 */
	private String getSafeMap(Map<Integer, String> values, Integer token) {
		String value = values.get(token);
		if (value == null) {
			if (companyInfos != null) {
				value = companyInfos.get(token);
				if (value != null)
					return value;
			}
			return "";
		}
		return value;
	}
}
