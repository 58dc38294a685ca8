/*
 * Exercises the app's shared helpers under Robolectric. It covers the framing of tester commands
 * and the header check on replies, byte appending and reply text cleanup, date formatting and
 * parsing, validity-month arithmetic, text and number parsing for the database, the measurement
 * limits that depend on the last procedure and its settings, and zipping, unzipping and deleting
 * files. Before each test the same procedure and an empty command prefix info are set as static
 * state in SafetyTestApplication. The limits and the framed CDA bytes depend on that state, and
 * tests that need another procedure switch it themselves.
 */
package de.quavinex.bluetooth1st.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.adapter.ApplianceSettingsListAdapter;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_CDA;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_MON;
import de.quavinex.bluetooth1st.bluetooth.tester.DevActivation;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.enumerate.AnwTeileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.MeterType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Before
	public void oneSingleSystemTester() {
		// Called only for its effect; the returned array is thrown away.
		ApplianceProfileType.values(); // gives each procedure its norm and profile
		SafetyTestApplication.setLastProcedureNameType(ProcedureNameType.prcMem70xSKIakt);
		SafetyTestApplication.setConnectedDeviceCmdPrefixInfo(new byte[0]); // no IDN read: the default prefix
	}

	private static Date date(int y, int m, int d, int hh, int mm, int ss) {
		// Calendar months start at 0, so m - 1 lets callers write 3 for March, and the date is
		// built in the default time zone.
		return new GregorianCalendar(y, m - 1, d, hh, mm, ss).getTime();
	}

	// --- the tester protocol, through the app's own messages ---

	// The date command goes out framed: command prefix, "CDA", the date as shown, CR LF; a reply is
	// taken only when it echoes its command.
	@Test
	public void commandsAreFramedAndRepliesCheckedByTheirHeader() {
		byte[] cda = new Message_CDA(date(2025, 3, 7, 10, 0, 0)).getMessage();
		// The empty prefix info yields the prefix 12345678, then CDA, then the date as dd.MM.yyyy
		// and CR LF; the 10:00 time of day is not sent.
		assertEquals("12345678CDA07.03.2025\r\n", new String(cda, StandardCharsets.US_ASCII));

		Message_MON mon = new Message_MON();
		// A reply starting with MON is taken and one starting MOF is not; a reply shorter than the
		// header, or null, fails the header check and does not throw.
		assertTrue(mon.onReplyMessage(new byte[]{'M', 'O', 'N', 2, '\r', '\n'}, null));
		assertFalse(mon.onReplyMessage(new byte[]{'M', 'O', 'F', 2, '\r', '\n'}, null));
		assertFalse(Util.checkHeader(new byte[]{'M', 'O'}, Util.getStringasASCIIbytes("MON")));
		assertFalse(Util.checkHeader(null, Util.getStringasASCIIbytes("MON")));
	}

	@Test
	public void bytesAreAppendedAsTheTesterReadsThem() {
		// Read from the inside out: null plus 19 gives {19}, Ä in CP1250 adds 0xC4, and the int
		// 255 is narrowed to 0xFF.
		byte[] b = Util.appendByteArray(Util.appendByteArrayCP1250(Util.appendByteArray(null, 19), "Ä"), 255);
		assertArrayEquals(new byte[]{19, (byte) 0xC4, (byte) 0xFF}, b);
		// Only the low eight bits are kept: 0x12A & 0xFF = 0x2A.
		assertEquals(0x2A, Util.BYTE(0x12A));
	}

	// A text reply loses the XON/XOFF bytes; the IDN text keeps one character per byte, so the
	// option bytes after "OPT " are found at the same place, and loses its closing CR LF.
	@Test
	public void replyTextsAreFixed() {
		// 0x11 and 0x13 are dropped even between text characters, while the closing CR LF stays in
		// this plain form.
		assertEquals(".Yx\r\n", Util.fixReplyString(new byte[]{0x11, '.', 'Y', 0x13, 'x', '\r', '\n'}));

		byte[] idn = Util.appendByteArray(Util.appendByteArrayCP1250(null, "T, OPT "), new byte[]{(byte) 0xFF, 0, 13, 10});
		idn = Util.appendByteArrayCP1250(idn, ", CC 1\r\n");
		String txt = Util.fixReplyStringIDN(idn);
		// The bytes 0xFF, 0 and CR LF inside the option field survive, and only the final CR LF is
		// dropped, so the length is the byte count minus 2.
		assertEquals(idn.length - 2, txt.length());
		// The first option byte reads back as char 0xFF, not as a decoded character.
		assertEquals(0xFF, txt.charAt(txt.indexOf("OPT ") + 4));
	}

	// --- dates ---

	@Test
	public void datesAreWrittenInTheirFormsAndReadBack() {
		// 29 February in a leap year shows that the day survives every format.
		Date d = date(2024, 2, 29, 13, 5, 9);
		assertEquals("29.02.2024", Util.formatDateTime(d, Util.FormatDateTimeMode.DATE));
		assertEquals("29.02.2024 13:05:09", Util.formatDateTime(d, Util.FormatDateTimeMode.DATE_TIME));
		assertEquals("2024-02-29 13:05:09", Util.formatDateTime(d, Util.FormatDateTimeMode.DB));
		// A null date gives an empty string, not an exception.
		assertEquals("", Util.formatDateTime(null, Util.FormatDateTimeMode.DB));

		for (Util.FormatDateTimeMode mode : new Util.FormatDateTimeMode[]{Util.FormatDateTimeMode.DATE_TIME, Util.FormatDateTimeMode.DB}) {
			// Both forms with a time parse back to the same instant, seconds included.
			assertEquals(d, Util.parseDateTime(Util.formatDateTime(d, mode)));
		}
		// d is built in the default zone, so this equality expects that zone to be at +01:00 on
		// that date.
		assertEquals(d, Util.parseDateTime("2024-02-29T13:05:09.000+01:00"));

		// The one-element array is an output flag; its starting value true is overwritten.
		boolean[] time = {true};
		// The surrounding spaces are trimmed and a date-only string gives midnight with the flag
		// set to false.
		assertEquals(date(2020, 9, 23, 0, 0, 0), Util.parseDateTime(" 23.09.2020 ", time));
		assertFalse(time[0]);
		Util.parseDateTime("23.09.2020 08:15", time);
		assertTrue(time[0]);
	}

	@Test
	public void badDatesAreNoDates() {
		// 31 February is rejected, not rolled over into March.
		assertNull(Util.parseDateTime("31.02.2024"));
		// Text after a complete date and time makes the whole string invalid.
		assertNull(Util.parseDateTime("2024-02-29 13:05:09 x"));
		assertNull(Util.parseDateTime(null));
		Date def = new Date(0);
		// An empty string gives the given default instead of null.
		assertEquals(def, Util.parseDateTime("", def));
	}

	@Test
	public void fileNamesCarryTheirDate() {
		// The date comes from the underscored digits: year to second in the backup name, year to
		// day in the report name, which gives midnight.
		assertEquals(date(2024, 5, 1, 12, 30, 15), Util.getDateFromFileName("pcdrdata_autoBackup__2024_05_01_12_30_15_abc.sqlite3"));
		assertEquals(date(2024, 5, 1, 0, 0, 0), Util.getDateFromFileName("C1-A7-2024_05_01.pdf"));
		assertNull(Util.getDateFromFileName("logo.png"));
	}

	@Test
	public void newerFirmwareDatesCompareAtOrAfter() {
		// Parsed from a date-only string, so start is midnight of that day.
		Date start = Util.parseDateTime("23.09.2020");
		assertTrue(Util.compareDates(start, date(2020, 9, 23, 18, 0, 0)) >= 0);
		assertTrue(Util.compareDates(start, date(2020, 9, 22, 0, 0, 0)) < 0);
		// A later time on the same day compares non-negative, the day before negative, and a
		// missing date also negative.
		assertTrue(Util.compareDates(start, null) < 0);
	}

	// --- validity months (licence) ---

	// Month n of the tester's option byte ends n months after the start of 2020; validity runs
	// to the end of a month.
	@Test
	public void validityMonthsCountFromTheStartOf2020() {
		DevOptions options = new DevOptions();
		// Only the fourth option byte is set, to 12; twelve months from 1 January 2020 gives the
		// cutoff of 1 January 2021.
		options.setOptionBytes(new byte[]{0, 0, 0, 12, 0, 0, 0, 0}, MeterType.METERTYPE_1ST);
		assertEquals(date(2021, 1, 1, 0, 0, 0), DevActivation.CalculateCutoffDateFromValidityMonths(options));

		assertEquals(0, Util.calculateMonthsPassedFromBase(new GregorianCalendar(2020, Calendar.JANUARY, 31)));
		// Whole months since January 2020: any day in January 2020 is 0, and March 2025 is 5 * 12
		// + 2 = 62.
		assertEquals(62, Util.calculateMonthsPassedFromBase(new GregorianCalendar(2025, Calendar.MARCH, 15)));

		Calendar calibrated = new GregorianCalendar(2024, Calendar.JANUARY, 15, 9, 0);
		// January 2024 plus 12 months is January 2025, and validity runs to that month's end.
		Calendar end = Util.calculateValidityDate(calibrated, 12);
		// So the result is the first instant of February 2025, which falls in month 5 * 12 + 1 =
		// 61.
		assertEquals(new GregorianCalendar(2025, Calendar.FEBRUARY, 1).getTime(), end.getTime());
		assertEquals(61, Util.calculateMonthsPassedFromBase(end));
		assertEquals(date(2020, 1, 1, 0, 0, 0), Util.calendarBaseForValidityMonth().getTime());
	}

	@Test
	public void autoValidityNeedsACalibrationBeforeItsEnd() {
		// Without a calibration date the check fails.
		SafetyTestApplication.setSelectedDeviceCalibrationDate(null);
		assertFalse(Util.isSelectedDeviceCalibratedBeforeEndOfAutoValidityMonth());
		SafetyTestApplication.setSelectedDeviceCalibrationDate(date(2024, 6, 1, 0, 0, 0));
		assertTrue(Util.isSelectedDeviceCalibratedBeforeEndOfAutoValidityMonth());
		// A calibration date equal to the end itself fails, so the check is strictly before.
		SafetyTestApplication.setSelectedDeviceCalibrationDate(Util.calendarEndOfAutoValidityMonth().getTime());
		assertFalse(Util.isSelectedDeviceCalibratedBeforeEndOfAutoValidityMonth());
	}

	// --- text and numbers ---

	@Test
	public void textsAreFixedForTheDatabase() {
		// A null text becomes empty, and a longer one is cut to the given length.
		assertEquals("", Util.StringFixTextLength(null, 5));
		assertEquals("abcde", Util.StringFixTextLength("abcdefg", 5));
		// Single quotes are doubled for SQL; the UPPER form also trims and upper-cases.
		assertEquals("O''Neil", Util.fixSqlParamText("O'Neil"));
		assertEquals("O''NEIL", Util.fixSqlParamTextUPPER(" o'neil "));
		// The dash, the space and the non-ASCII letter are all dropped.
		assertEquals("S1000042", Util.fixTextAlphaNumOnly("S-100 0042ä"));
		// Tab, CR and LF go at the ends, and the non-breaking space inside becomes a plain space.
		assertEquals("4006 381", Util.fixTextWhitespace("\t4006\u00a0381\r\n", true));
		// The slashes at both ends and the space before the last one are removed.
		assertEquals("Meier", Util.trimChar("/Meier /", '/'));
		// Outer spaces and quotes go, and each doubled inner quote becomes a single quote.
		assertEquals("Kat \"A\"", Util.TrimDoublequotes(" \"Kat \"\"A\"\"\" "));
		// An end past the text is clipped to its length, and a null text gives empty.
		assertEquals("cd", Util.substringSafe("abcd", 2, 40));
		assertEquals("", Util.substringSafe(null, 2, 4));
		// Slash and semicolon both become underscores.
		assertEquals("C1_A_7.jpg", Util.encodeFileName("C1/A;7.jpg"));
	}

	@Test
	public void numbersAreReadOrGiveTheirDefault() {
		// Surrounding spaces are trimmed, and a trailing letter gives the default.
		assertEquals(12, Util.getIntFromString(" 12 ", false, 0));
		assertEquals(-1, Util.getIntFromString("12a", true, -1));
		// The boolean allows negatives: without it -3 yields 0, with it -3 is returned.
		assertEquals(0, Util.getIntFromString("-3", false, 0));
		assertEquals(-3, Util.getIntFromString("-3", true, 0));
		assertEquals(24, Util.intFromString("24", 12, 0, 60));
		// 75 lies outside 0 to 60, so the default 12 is returned.
		assertEquals(12, Util.intFromString("75", 12, 0, 60));

		// A comma is the decimal separator and the unit after the space is ignored, unlike in the
		// integer form.
		assertEquals(12.5, Util.getDoubleFromString("12,5 m", false, 0.0), 0);
		assertEquals(45.092, Util.getDoubleFromString(" 45,092 ", true, 0.0), 0);
		// Text with no number gives the default; the result is boxed, so the default may even be
		// null.
		assertEquals(-1, Util.getDoubleFromString("---", true, -1), 0);
		// Without the flag a negative value yields 0.
		assertEquals(0, Util.getDoubleFromString("-0.5", false, 0), 0);
		assertNull(Util.getDoubleFromString(">20", true, null));

		// ' 2,5 QMM' matches '2,5 qmm' at index 3 despite the case and spaces, with the last
		// argument true.
		assertEquals(3, Util.findInxInList(" 2,5 QMM", new CharSequence[]{"0,75 qmm", "1,0 qmm", "1,5 qmm", "2,5 qmm"}, 2, true));
		assertEquals(8, Util.findInxInList("DE", Constants.countryList, 8, false));
		// Only digit characters are counted: five in '00042-A'.
		assertEquals(5, Util.getNumberOfDigits("00042-A"));
		// An empty string is not counted as digits only.
		assertFalse(Util.isDigitsOnly(""));
	}

	// --- limits ---

	private static MeasurementSettingResult settings(MeasurementSettingType type, Object single, Object secondary) {
		// One setting of the given type with its main value and, when given, a second one such as
		// a cable's cross-section.
		MeasurementSettingResult settings = new MeasurementSettingResult();
		MeasurementSettingResultItem item = new MeasurementSettingResultItem(type);
		item.setSingleResult(single);
		if (secondary != null) {
			item.setSecondaryResult(secondary);
		}
		settings.put(item);
		return settings;
	}

	// VDE 0701-0702: 3.5 mA, with heating elements above 3.5 kW 1 mA per kW up to 10 mA.
	@Test
	public void differentialCurrentFollowsTheHeatingRule() {
		MeasurementSettingResult none = new MeasurementSettingResult();
		// With no settings the limit is the base 3.5 mA.
		assertEquals(3.5, Util.calculateLimit_Idiff(none).doubleValue(), 0);
		// The heating strings come from app resources, so they must be loaded before the list is
		// read.
		ApplianceSettingsListAdapter.setupListsStrings(RuntimeEnvironment.getApplication());
		String[] heating = ApplianceSettingsListAdapter.getHeatingListStrDB();
		// The third heating entry gives 5.0, and the last entry gives the 10.0 cap.
		assertEquals(5.0, Util.calculateLimit_Idiff(settings(MeasurementSettingType.HEATING, heating[2], null)).doubleValue(), 0);
		assertEquals(10.0, Util.calculateLimit_Idiff(settings(MeasurementSettingType.HEATING, heating[heating.length - 1], null)).doubleValue(), 0);
		assertEquals(0.5, Util.calculateLimit_It().doubleValue(), 0);
	}

	@Test
	public void medicalDevicesHaveTheirOwnLimits() {
		// Switching the last procedure changes the limit table used from here on.
		SafetyTestApplication.setLastProcedureNameType(ProcedureNameType.prcMem751SKIakt);
		assertEquals(0.5, Util.calculateLimit_Idiff(new MeasurementSettingResult()).doubleValue(), 0);
		// The IDIFF5mA setting raises the limit from 0.5 to 5.0.
		assertEquals(5.0, Util.calculateLimit_Idiff(settings(MeasurementSettingType.IDIFF5mA, true, null)).doubleValue(), 0);
		// An applied part of type CF gives 0.05 and one of type BF gives 5.0.
		assertEquals(0.05, Util.calculateLimit_Ieawnat(settings(MeasurementSettingType.ANW_TEILE, AnwTeileType.ANW_TEILE_CF, null)).doubleValue(), 0);
		assertEquals(5.0, Util.calculateLimit_Ieawnat(settings(MeasurementSettingType.ANW_TEILE, AnwTeileType.ANW_TEILE_BF, null)).doubleValue(), 0);
		SafetyTestApplication.setLastProcedureNameType(ProcedureNameType.prcMem751SKIIakt);
		// The second medical procedure gives 0.1 with no settings.
		assertEquals(0.1, Util.calculateLimit_Idiff(new MeasurementSettingResult()).doubleValue(), 0);
		assertTrue(Util.ANW_TEILE_B_SettingActiveInProfile(null));
		assertFalse(Util.PELV_SettingActiveInProfile());
	}

	// 0.3 Ohm for 5 m of 1.5 mm², 0.1 Ohm more per further 7.5 m; larger cross-sections by their
	// resistance.
	@Test
	public void protectiveConductorLimitFollowsTheLead() {
		// The results sit 0.001 above the rule's values: 0.3 for 5 m, and 0.4 for 12.5 m, which is
		// 5 m plus one further 7.5 m.
		assertEquals(0.301, Util.calculateLimit_Rpe(new MeasurementSettingResult(), MeasurementType.RPE, 3).doubleValue(), 0);
		assertEquals(0.401, Util.calculateLimit_Rpe(settings(MeasurementSettingType.CABLE, "12,5 m", "1,5 qmm"), MeasurementType.RPE, 3).doubleValue(), 0);
		// For RPE_MORE, 50 m of 2.5 mm² gives exactly 0.5.
		assertEquals(0.5, Util.calculateLimit_Rpe(settings(MeasurementSettingType.CABLE, "50 m", "2,5 qmm"), MeasurementType.RPE_MORE, 3).doubleValue(), 0);
	}

	@Test
	public void settingsFollowNormAndProfile() {
		SafetyTestApplication.setLastProcedureNameType(ProcedureNameType.prcMem70xVerl);
		// Under this procedure the cable setting is active both with and without the extra flag,
		// and heating is not.
		assertTrue(Util.measurementSettingActiveInLastNormProfile(MeasurementSettingType.CABLE));
		assertTrue(Util.measurementSettingActiveInLastNormProfile(MeasurementSettingType.CABLE, true));
		assertFalse(Util.measurementSettingActiveInLastNormProfile(MeasurementSettingType.HEATING));
		assertTrue(Util.RPE_ADAPTER_SettingActiveInProfile());
		SafetyTestApplication.setLastProcedureNameType(ProcedureNameType.prcMem70xSKIakt);
		// Back under the default procedure, neither RPE_CONT nor SELV_PELV with the flag is
		// active.
		assertFalse(Util.RPE_CONT_SettingActiveInProfile());
		assertFalse(Util.measurementSettingActiveInLastNormProfile(MeasurementSettingType.SELV_PELV, true));
	}

	// --- files ---

	@Test
	public void zipKeepsFoldersAndUnzipCanPickOneFile() throws Exception {
		// The nanoTime suffix gives each run its own folder under the system temp directory.
		File dir = new File(System.getProperty("java.io.tmpdir"), "utiltest" + System.nanoTime());
		File db = write(new File(dir, "pcdrdata.sqlite3"), "db");
		File pdf = write(new File(dir, "r.pdf"), "report");
		File zip = new File(dir, "sync.zip");
		// Each file pairs with a folder inside the zip: the database at the root and the PDF under
		// Reports.
		assertTrue(Util.zipFiles(zip, Arrays.asList(db, pdf), Arrays.asList("", "Reports"), null));

		// An empty name extracts every entry, returns two paths and rebuilds the Reports folder.
		List<String> all = Util.unzipFiles(zip, new File(dir, "all").getPath(), "", true, null);
		assertEquals(2, all.size());
		assertTrue(new File(dir, "all/Reports/r.pdf").exists());
		// Naming one entry extracts only that file, directly under the target without its Reports
		// folder.
		List<String> one = Util.unzipFiles(zip, new File(dir, "one").getPath(), "r.pdf", false, null);
		assertEquals(Arrays.asList(new File(dir, "one/r.pdf").getAbsolutePath()), one);
		// A callback answering false gives an empty list.
		assertTrue(Util.unzipFiles(zip, dir.getPath(), "", true, () -> false).isEmpty());

		// With an empty name the copy reports failure.
		assertFalse(Util.copyFile(new java.io.FileInputStream(db), "", new File(dir, "c").getPath(), 5, null));
		// With false the folder itself is kept but emptied, so it still exists with no files and
		// is deleted by hand.
		assertTrue(Util.deleteRecursive(dir, false));
		assertTrue(dir.exists());
		assertEquals(0, dir.listFiles().length);
		dir.delete();
	}

	private static File write(File f, String text) throws Exception {
		// Parents are created first so that nested paths such as all/Reports can be written.
		f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(f)) {
			os.write(text.getBytes(StandardCharsets.US_ASCII));
		}
		return f;
	}
}
