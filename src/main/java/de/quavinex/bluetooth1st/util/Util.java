package de.quavinex.bluetooth1st.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.BuildConfig;
import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.adapter.ApplianceSettingsListAdapter;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.enumerate.AnwTeileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.Languages;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.Orientations;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.pm.encoders.Ibm850Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Shared static helpers: the app's folders, dates, text and number fixing, the tester protocol
 * frame, files and zips, the norm limits and the screen helpers.
 */
public class Util {

	// ============================================================================================
	// variant
	// ============================================================================================

	/**
	 * The variant tag, the last part of the application id ("...sft" gives "SFT"). It heads the
	 * log and is part of the stored installed-version string.
	 */
	public static String verDescription() {
		String id = BuildConfig.APPLICATION_ID;
		return id.substring(id.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
	}

	/**
	 * This variant offers manual mode (typed values instead of a tester).
	 */
	public static boolean verAllowManualMode() {
		return true;
	}

	/**
	 * This variant offers testers connected by FTDI USB.
	 */
	public static boolean verAllowConnectionUSB() {
		return true;
	}

	/**
	 * This variant supports the tester's probe with button (option "Taste").
	 */
	public static boolean verAllowButtonProbe() {
		return true;
	}

	// ============================================================================================
	// folders
	// ============================================================================================

	private static File subDir(File dir, String sub, boolean create) {
		File f = (sub == null || sub.isEmpty()) ? dir : new File(dir, sub);
		if (create && !f.exists() && !f.mkdirs()) {
			LogDump.e("Util cannot create dir <" + f.getAbsolutePath() + ">");
		}
		return f;
	}

	/**
	 * The folder that holds the application directory: the public Documents folder from API 30
	 * on, the root of the external storage before. With sub, that folder below it (created).
	 */
	public static File getApplicationDirectoryBase(String sub) {
		File base = SafetyTestApplication.getUseOldStructureAPI() ?
				Environment.getExternalStorageDirectory() :
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		return subDir(base, sub, sub != null && !sub.isEmpty());
	}

	/**
	 * The application directory ("TestMasterData" in the base folder; up to API 29 the old
	 * "ApplianceTester" folder), or the folder sub in it. Both are created when missing.
	 */
	public static File getApplicationDirectory(String sub) {
		if (SafetyTestApplication.getUseOldStructureAPI()) {
			return getAppDirectoryAPI29(sub, true);
		}
		return subDir(subDir(getApplicationDirectoryBase(null), Constants.ApplicationDataDir, true), sub, true);
	}

	public static String getApplicationDirectoryPath(String sub) {
		return getApplicationDirectory(sub).getAbsolutePath();
	}

	/**
	 * The application directory as shown to the user, e.g. "Documents/TestMasterData".
	 */
	public static String getApplicationDirectoryDscr() {
		return getFolderPlusName(getApplicationDirectory(null));
	}

	/**
	 * An empty "TestMasterDataTemp" beside the application directory, or null when it cannot be
	 * emptied or created.
	 */
	public static File getApplicationDirectoryTemp() {
		File dir = new File(getApplicationDirectoryBase(null), Constants.ApplicationDataDirTemp);
		if (dir.exists() && !deleteRecursive(dir, false)) {
			return null;
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	public static String getApplicationDirectoryTempDscr(File dirTemp) {
		return getFolderPlusName(dirTemp);
	}

	/**
	 * The application directory used up to API 29: "ApplianceTester" in the root of the external
	 * storage, or the folder sub in it.
	 */
	public static File getAppDirectoryAPI29(String sub, boolean create) {
		File dir = subDir(Environment.getExternalStorageDirectory(), Constants.ApplicationDataDirAPI29, create);
		return subDir(dir, sub, create);
	}

	/**
	 * The public Download folder, or the folder sub in it; up to API 29 the documents, auto
	 * backups and sync files were kept there.
	 */
	public static File getDirectoryDownloadAPI29(String sub, boolean create) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		return subDir(dir, sub, create);
	}

	/**
	 * The folder for documents the user exchanges (logs, sync and backup files, exports): the
	 * application directory from API 30 on (where checkVersionA11 moves the old Download/AutoBackup
	 * and Download/Sync), the Download folder before. With sub, that folder in it (created).
	 */
	public static File getDirectoryDocuments(String sub) {
		if (SafetyTestApplication.getUseOldStructureAPI()) {
			return getDirectoryDownloadAPI29(sub, true);
		}
		return getApplicationDirectory(sub);
	}

	public static String getDirectoryDocumentsPath(String sub) {
		return getDirectoryDocuments(sub).getAbsolutePath();
	}

	public static File getDatabaseDirectory() {
		return getApplicationDirectory(Constants.DIR_DB);
	}

	public static String getDatabaseDirectoryPath() {
		return getDatabaseDirectory().getAbsolutePath();
	}

	public static File getReportDirectory() {
		return getApplicationDirectory(Constants.DIR_REPORTS);
	}

	public static String getReportDirectoryPath() {
		return getReportDirectory().getAbsolutePath();
	}

	public static String getPicturesDirectoryPath() {
		return getApplicationDirectory(Constants.DIR_PICTURES).getAbsolutePath();
	}

	public static File getLogoDirectory() {
		return getApplicationDirectory(Constants.DIR_USERLOGO);
	}

	public static String getLogoDirectoryPath() {
		return getLogoDirectory().getAbsolutePath();
	}

	public static File getSignaturesDirectory(Context context) {
		return getApplicationDirectory(Constants.DIR_SIGNATURES);
	}

	public static File getEupDirectory() {
		return getApplicationDirectory(Constants.DIR_EUP);
	}

	public static String getEupDirectoryPath() {
		return getEupDirectory().getAbsolutePath();
	}

	/**
	 * The folder's path below the storage root, e.g. "Documents/TestMasterData", so a folder and
	 * a folder picked by the document tree picker compare equal.
	 */
	public static String getFolderPlusName(File folder) {
		if (folder == null) {
			return "";
		}
		String path = folder.getAbsolutePath();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (path.startsWith(root + File.separator)) {
			return path.substring(root.length() + 1);
		}
		File parent = folder.getParentFile();
		return (parent == null ? "" : parent.getName() + File.separator) + folder.getName();
	}

	/**
	 * The same for a document (tree) Uri: the part of its document id after the volume, e.g.
	 * "primary:Documents/TestMasterData" gives "Documents/TestMasterData".
	 */
	public static String getFolderPlusName(Context context, Uri uri) {
		String docId = getDocumentId(context, uri);
		if (docId == null) {
			return "";
		}
		int i = docId.indexOf(':');
		return i >= 0 ? docId.substring(i + 1) : docId;
	}

	private static String getDocumentId(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			if (DocumentsContract.isDocumentUri(context, uri)) {
				return DocumentsContract.getDocumentId(uri);
			}
			return DocumentsContract.getTreeDocumentId(uri);
		} catch (Exception e) {
			return uri.getLastPathSegment();
		}
	}

	/**
	 * The display name of a content Uri (file or folder), else the last part of its path, else
	 * "".
	 */
	public static String getFileNameFromUri(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		Uri queryUri = uri;
		try {
			if (!DocumentsContract.isDocumentUri(context, uri) && DocumentsContract.isTreeUri(uri)) {
				queryUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
			}
		} catch (Exception ignored) {
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(queryUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(0);
				if (name != null && !name.isEmpty()) {
					return name;
				}
			}
		} catch (Exception e) {
			LogDump.d("getFileNameFromUri no display name <" + uri + ">");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		String name = getDocumentId(context, uri);
		if (name == null) {
			name = uri.getPath();
		}
		if (name == null) {
			return "";
		}
		int i = Math.max(name.lastIndexOf('/'), name.lastIndexOf(':'));
		return name.substring(i + 1);
	}

	// ============================================================================================
	// dates
	// ============================================================================================

	/**
	 * DATE and DATE_TIME are the display forms ("dd.MM.yyyy", "dd.MM.yyyy HH:mm:ss"); DB is the
	 * stored form ("yyyy-MM-dd HH:mm:ss"), which sorts in time order as text.
	 */
	public enum FormatDateTimeMode {
		DATE("dd.MM.yyyy"),
		DATE_TIME("dd.MM.yyyy HH:mm:ss"),
		DB("yyyy-MM-dd HH:mm:ss");

		public final String sPattern;

		FormatDateTimeMode(String sPattern) {
			this.sPattern = sPattern;
		}
	}

	/**
	 * Formats read by parseDateTime, in this order; the flag tells whether the format has a time.
	 */
	private static final String[] PARSE_PATTERNS = {
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "dd.MM.yyyy"};
	private static final boolean[] PARSE_PATTERNS_TIME = {true, true, true, false, true, true, false};

	/**
	 * The current time. With full false it is cut to whole seconds, the finest unit any stored or
	 * shown date carries.
	 */
	public static Date getDateNow(boolean full) {
		long now = System.currentTimeMillis();
		return new Date(full ? now : now - (now % 1000));
	}

	/**
	 * An empty text for no date.
	 */
	public static String formatDateTime(Date date, FormatDateTimeMode mode) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(mode.sPattern, Locale.US).format(date);
	}

	/**
	 * Reads a date in the stored form, the display forms (with or without time) or the XML form
	 * ("yyyy-MM-ddTHH:mm:ss", a fraction or zone after it is ignored). Null when it is none of
	 * these.
	 */
	public static Date parseDateTime(String text) {
		return parseDateTime(text, new boolean[1]);
	}

	public static Date parseDateTime(String text, Date defDate) {
		Date d = parseDateTime(text);
		return d == null ? defDate : d;
	}

	/**
	 * Like parseDateTime(String); timePresence[0] tells whether the text held a time of day.
	 */
	public static Date parseDateTime(String text, boolean[] timePresence) {
		timePresence[0] = false;
		if (text == null) {
			return null;
		}
		text = text.trim();
		if (text.isEmpty()) {
			return null;
		}
		for (int i = 0; i < PARSE_PATTERNS.length; i++) {
			SimpleDateFormat sdf = new SimpleDateFormat(PARSE_PATTERNS[i], Locale.US);
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(text, pos);
			if (d == null) {
				continue;
			}
			boolean allRead = pos.getIndex() == text.length();
			boolean xmlTail = !allRead && PARSE_PATTERNS[i].contains("'T'") && ".+-Z".indexOf(text.charAt(pos.getIndex())) >= 0;
			if (allRead || xmlTail) {
				timePresence[0] = PARSE_PATTERNS_TIME[i];
				return d;
			}
		}
		return null;
	}

	public static Date dateFrom_DD_MO_YYYY(int day, int month, int year) {
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	/**
	 * Compares the calendar days of two dates: the number of days from date1 to date2, so it is 0
	 * or more when date2 is on or after date1. A missing date counts as earlier than any date.
	 */
	public static int compareDates(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return (date1 == null ? 0 : -1) + (date2 == null ? 0 : 1);
		}
		Calendar c1 = truncateToDay(date1);
		Calendar c2 = truncateToDay(date2);
		return (int) Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000.0);
	}

	private static Calendar truncateToDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * The time passed since start, as "m:ss" (or "h:mm:ss" from one hour on).
	 */
	public static String makeDateDiffStr(Date start) {
		long sec = Math.max(0, (System.currentTimeMillis() - start.getTime()) / 1000);
		if (sec >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
		}
		return String.format(Locale.US, "%d:%02d", sec / 60, sec % 60);
	}

	private static final Pattern FILE_NAME_DATE = Pattern.compile("(\\d{4})_(\\d{2})_(\\d{2})(_(\\d{2})_(\\d{2})_(\\d{2}))?");

	/**
	 * The date a file name carries as "yyyy_MM_dd", with the time when "_HH_mm_ss" follows
	 * (names of backups, reports and photos), or null.
	 */
	public static Date getDateFromFileName(String name) {
		if (name == null) {
			return null;
		}
		Matcher m = FILE_NAME_DATE.matcher(name);
		while (m.find()) {
			String s = m.group(1) + m.group(2) + m.group(3) + (m.group(4) != null ? m.group(5) + m.group(6) + m.group(7) : "000000");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			sdf.setLenient(false);
			try {
				return sdf.parse(s);
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	// --- validity months (licence) ---

	/**
	 * The tester's validity months (option byte 3) count from the start of January 2020: month n
	 * ends at this base plus n months. Each call gives a new Calendar.
	 */
	public static Calendar calendarBaseForValidityMonth() {
		return new GregorianCalendar(2020, Calendar.JANUARY, 1);
	}

	/**
	 * The end of the last validity month the option byte can hold (254; 0 and 255 mean none):
	 * the base plus 254 months. Only devices calibrated before it get an automatic validity
	 * month.
	 */
	public static Calendar calendarEndOfAutoValidityMonth() {
		Calendar c = calendarBaseForValidityMonth();
		c.add(Calendar.MONTH, 254);
		return c;
	}

	/**
	 * The end of the month reached by adding months to from (now when from is null): validity
	 * runs to the end of that month, so the result is the first instant of the next month, which
	 * is a whole number of months from the base.
	 */
	public static Calendar calculateValidityDate(Calendar from, int months) {
		Calendar c = Calendar.getInstance();
		if (from != null) {
			c.setTimeInMillis(from.getTimeInMillis());
		}
		c.add(Calendar.MONTH, months);
		Calendar end = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		end.add(Calendar.MONTH, 1);
		return end;
	}

	/**
	 * Whole months from the validity base to the month of date: 0 for January 2020.
	 */
	public static int calculateMonthsPassedFromBase(Calendar date) {
		Calendar base = calendarBaseForValidityMonth();
		return (date.get(Calendar.YEAR) - base.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH) - base.get(Calendar.MONTH);
	}

	public static int calculateMonthsPassedFromBase() {
		return calculateMonthsPassedFromBase(Calendar.getInstance());
	}

	/**
	 * True when the selected tester has a calibration date that lies before the end of the
	 * automatic validity months.
	 */
	public static boolean isSelectedDeviceCalibratedBeforeEndOfAutoValidityMonth() {
		Date cal = SafetyTestApplication.getSelectedDeviceCalibrationDate();
		return cal != null && cal.getTime() < calendarEndOfAutoValidityMonth().getTimeInMillis();
	}

	// ============================================================================================
	// text and numbers
	// ============================================================================================

	public static String StringFixNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * For log lines: a missing value shows as "null".
	 */
	public static String sLogNoNull(String s) {
		return s == null ? "null" : s;
	}

	/**
	 * Never null, cut to maxLen characters.
	 */
	public static String StringFixTextLength(String s, int maxLen) {
		s = StringFixNull(s);
		return (maxLen >= 0 && s.length() > maxLen) ? s.substring(0, maxLen) : s;
	}

	public static String StringFixTextLength(String s) {
		return StringFixNull(s);
	}

	/**
	 * The text of an input field, trimmed.
	 */
	public static String getFixInputText(TextView input) {
		return getFixInputText(input, true);
	}

	public static String getFixInputText(TextView input, boolean trim) {
		if (input == null || input.getText() == null) {
			return "";
		}
		String s = input.getText().toString();
		return trim ? s.trim() : s;
	}

	/**
	 * A text to stand inside '...' in SQL: quotes doubled.
	 */
	public static String fixSqlParamText(String s) {
		return StringFixNull(s).replace("'", "''");
	}

	/**
	 * The same for a comparison with TRIM(UPPER(column)): trimmed and upper case.
	 */
	public static String fixSqlParamTextUPPER(String s) {
		return fixSqlParamText(StringFixNull(s).trim().toUpperCase(Locale.ROOT));
	}

	/**
	 * Only the ASCII letters and digits of s.
	 */
	public static String fixTextAlphaNumOnly(String s) {
		return StringFixNull(s).replaceAll("[^A-Za-z0-9]", "");
	}

	/**
	 * Every whitespace or control character becomes a space (scanned codes may carry tabs,
	 * line ends or no-break spaces); with trim the ends are cut.
	 */
	public static String fixTextWhitespace(String s, boolean trim) {
		StringBuilder sb = new StringBuilder();
		for (char c : StringFixNull(s).toCharArray()) {
			sb.append((Character.isWhitespace(c) || Character.isISOControl(c) || Character.isSpaceChar(c)) ? ' ' : c);
		}
		return trim ? sb.toString().trim() : sb.toString();
	}

	/**
	 * Removes c from both ends, then the blanks around what is left.
	 */
	public static String trimChar(String s, char c) {
		s = StringFixNull(s);
		int b = 0;
		int e = s.length();
		while (b < e && s.charAt(b) == c) b++;
		while (e > b && s.charAt(e - 1) == c) e--;
		return s.substring(b, e).trim();
	}

	/**
	 * A CSV field: trimmed; when it is enclosed in double quotes they are removed and doubled
	 * quotes inside become one.
	 */
	public static String TrimDoublequotes(String s) {
		s = StringFixNull(s).trim();
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			s = s.substring(1, s.length() - 1).replace("\"\"", "\"");
		}
		return s;
	}

	/**
	 * substring that never throws: the bounds are cut to the text.
	 */
	public static String substringSafe(String s, int begin, int end) {
		s = StringFixNull(s);
		end = Math.min(Math.max(end, 0), s.length());
		begin = Math.min(Math.max(begin, 0), end);
		return s.substring(begin, end);
	}

	public static boolean isCharDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * A digit, or with allowSign '+' and '-', or with allowDecimal '.' and ','.
	 */
	public static boolean isCharDigit(char c, boolean allowSign, boolean allowDecimal) {
		return isCharDigit(c) || (allowSign && (c == '+' || c == '-')) || (allowDecimal && (c == '.' || c == ','));
	}

	/**
	 * True for a non-empty text of digits only.
	 */
	public static boolean isDigitsOnly(String s) {
		return s != null && !s.isEmpty() && getNumberOfDigits(s) == s.length();
	}

	/**
	 * The number of digits the text starts with.
	 */
	public static int getNumberOfDigits(String s) {
		int n = 0;
		while (s != null && n < s.length() && isCharDigit(s.charAt(n))) n++;
		return n;
	}

	/**
	 * The whole trimmed text as an integer; defValue when it is none, or negative while
	 * allowNegative is false.
	 */
	public static int getIntFromString(String s, boolean allowNegative, int defValue) {
		try {
			int i = Integer.parseInt(StringFixNull(s).trim());
			return (i < 0 && !allowNegative) ? defValue : i;
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static int getIntValueFromString(String s, boolean allowNegative, int defValue) {
		return getIntFromString(s, allowNegative, defValue);
	}

	/**
	 * The integer in s when it lies in min..max, else defValue.
	 */
	public static int intFromString(String s, int defValue, int min, int max) {
		int i = getIntFromString(s, true, defValue);
		return (i < min || i > max) ? defValue : i;
	}

	private static final Pattern LEADING_NUMBER = Pattern.compile("^[+-]?(\\d+([.,]\\d*)?|[.,]\\d+)");

	/**
	 * The number the trimmed text starts with; a decimal comma is read as a point and a unit
	 * after the number is ignored ("12,5 m" gives 12.5). defValue when there is none, or when it
	 * is negative while allowNegative is false.
	 */
	public static Double getDoubleFromString(String s, boolean allowNegative, Double defValue) {
		Matcher m = LEADING_NUMBER.matcher(StringFixNull(s).trim());
		if (!m.find()) {
			return defValue;
		}
		double d = Double.parseDouble(m.group().replace(',', '.'));
		return (d < 0 && !allowNegative) ? defValue : d;
	}

	public static double getDoubleFromString(String s, boolean allowNegative, double defValue) {
		return getDoubleFromString(s, allowNegative, Double.valueOf(defValue));
	}

	public static double getDoubleValueFromString(String s, boolean allowNegative, double defValue) {
		return getDoubleFromString(s, allowNegative, defValue);
	}

	/**
	 * For log lines: "null", or the value in angle brackets.
	 */
	public static String paramToString(Object o) {
		return o == null ? "null" : "<" + o + ">";
	}

	/**
	 * The index of value's text in list; with ignoreCase the comparison ignores case and outer
	 * blanks. defInx when not found.
	 */
	public static int findInxInList(Object value, CharSequence[] list, int defInx, boolean ignoreCase) {
		if (value == null || list == null) {
			return defInx;
		}
		String s = value.toString();
		for (int i = 0; i < list.length; i++) {
			if (list[i] == null) continue;
			String item = list[i].toString();
			if (ignoreCase ? item.trim().equalsIgnoreCase(s.trim()) : item.equals(s)) {
				return i;
			}
		}
		return defInx;
	}

	/**
	 * The SQL LIMIT clause text ("lower,count" or "count"), null for no limit.
	 */
	public static String getLimitString(Integer limitLower, Integer limitCount) {
		if (limitCount == null) {
			return null;
		}
		return (limitLower == null ? "" : limitLower + ",") + limitCount;
	}

	/**
	 * A text usable as a file name: the characters no file name may hold (and ';', the picture
	 * list delimiter) become '_'.
	 */
	public static String encodeFileName(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : StringFixNull(name).toCharArray()) {
			sb.append((c < 0x20 || "\\/:*?\"<>|;".indexOf(c) >= 0) ? '_' : c);
		}
		return sb.toString();
	}

	/**
	 * Plain text for an HTML page: the markup characters as entities, line ends as breaks.
	 */
	public static String encodeNonHTML(String s) {
		return StringFixNull(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\r\n", "<br/>").replace("\n", "<br/>");
	}

	public static String encodeNonXMLtoXML(String s) {
		return StringFixNull(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static final Pattern XML_NUMERIC_ENTITY = Pattern.compile("&#(x[0-9A-Fa-f]+|[0-9]+);");

	/**
	 * The reverse of encodeNonXMLtoXML, numeric entities included.
	 */
	public static String encodeXMLtoNonXML(String s) {
		s = StringFixNull(s);
		Matcher m = XML_NUMERIC_ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String n = m.group(1);
			int code = n.startsWith("x") ? Integer.parseInt(n.substring(1), 16) : Integer.parseInt(n);
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
		}
		m.appendTail(sb);
		return sb.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * Every character beyond ASCII as a numeric entity, so the page reads the same in any code
	 * page.
	 */
	public static String ConvertNationalCharsInHTML(String html) {
		StringBuilder sb = new StringBuilder();
		for (char c : StringFixNull(html).toCharArray()) {
			if (c > 127) {
				sb.append("&#").append((int) c).append(';');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A message text with HTML markup for a dialog; line ends stay line ends.
	 */
	public static Spanned messageFromHtml(String html) {
		return Html.fromHtml(StringFixNull(html).replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY);
	}

	// ============================================================================================
	// tester protocol
	// ============================================================================================

	private static Charset charsetCP1250() {
		try {
			return Charset.forName("windows-1250");
		} catch (Exception e) {
			return StandardCharsets.ISO_8859_1;
		}
	}

	public static byte[] getStringasASCIIbytes(String s) {
		return StringFixNull(s).getBytes(StandardCharsets.US_ASCII);
	}

	public static byte[] appendByteArray(byte[] data, byte[] add) {
		if (data == null) data = new byte[0];
		if (add == null) add = new byte[0];
		byte[] out = Arrays.copyOf(data, data.length + add.length);
		System.arraycopy(add, 0, out, data.length, add.length);
		return out;
	}

	/**
	 * Appends one byte (the low 8 bits of b).
	 */
	public static byte[] appendByteArray(byte[] data, int b) {
		return appendByteArray(data, new byte[]{(byte) b});
	}

	/**
	 * Appends the text as code page 1250 bytes, the code page of the tester's texts.
	 */
	public static byte[] appendByteArrayCP1250(byte[] data, String s) {
		return appendByteArray(data, StringFixNull(s).getBytes(charsetCP1250()));
	}

	/**
	 * A framed command: the connected tester's command prefix (not for SE3, which takes plain
	 * text commands), the command, its parameter bytes, CR LF.
	 */
	public static byte[] makeMessage(byte[] cmd, byte[] params) {
		byte[] msg = null;
		if (!SafetyTestApplication.isSelectedMeterTypeSE3()) {
			msg = getStringasASCIIbytes(SafetyTestApplication.getConnectedDeviceCmdPrefixInfo().getsPrefixStr());
		}
		msg = appendByteArray(msg, cmd);
		msg = appendByteArray(msg, params);
		return appendByteArray(msg, new byte[]{'\r', '\n'});
	}

	public static byte[] makeMessage(byte[] cmd) {
		return makeMessage(cmd, (byte[]) null);
	}

	public static byte[] makeMessage(byte[] cmd, String params) {
		return makeMessage(cmd, appendByteArrayCP1250(null, params));
	}

	/**
	 * True when the reply starts with the command it answers.
	 */
	public static boolean checkHeader(byte[] reply, byte[] cmd) {
		if (reply == null || cmd == null || reply.length < cmd.length) {
			return false;
		}
		for (int i = 0; i < cmd.length; i++) {
			if (reply[i] != cmd[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A text reply without the flow control (XON, XOFF) and NUL bytes the tester may put in.
	 */
	public static String fixReplyString(byte[] reply) {
		if (reply == null) {
			return "";
		}
		byte[] b = new byte[reply.length];
		int n = 0;
		for (byte x : reply) {
			if (x != 0x00 && x != 0x11 && x != 0x13) {
				b[n++] = x;
			}
		}
		return new String(b, 0, n, charsetCP1250());
	}

	/**
	 * The IDN reply as text, one character per byte (so a position in the text is the position
	 * of the byte: the raw option bytes after "OPT " are read by it), without the closing CR LF.
	 */
	public static String fixReplyStringIDN(byte[] reply) {
		if (reply == null) {
			return "";
		}
		int n = reply.length;
		while (n > 0 && (reply[n - 1] == '\r' || reply[n - 1] == '\n' || reply[n - 1] == 0)) {
			n--;
		}
		return new String(reply, 0, n, StandardCharsets.ISO_8859_1);
	}

	/**
	 * A command for the log; with prefixLen the prefix is set apart from the command.
	 */
	public static String makeMsgDebug(byte[] msg) {
		return msg == null ? "" : LogDump.makeHexAsciLog(msg, 0, msg.length);
	}

	public static String makeMsgDebug(byte[] msg, int prefixLen) {
		if (msg == null) {
			return "";
		}
		if (msg.length <= prefixLen) {
			return makeMsgDebug(msg);
		}
		return LogDump.makeHexAsciLog(msg, 0, prefixLen) + " " + LogDump.makeHexAsciLog(msg, prefixLen, msg.length - prefixLen);
	}

	/**
	 * The low byte of an option field value.
	 */
	public static int BYTE(long value) {
		return (int) (value & 0xFF);
	}

	/**
	 * Writes the text in code page 850 and closes the stream.
	 */
	public static void writeAsciiAsIbm850ToOutputStream(String text, OutputStream os) throws IOException {
		Ibm850Encoder encoder = new Ibm850Encoder();
		String s = StringFixNull(text);
		byte[] b = new byte[s.length()];
		for (int i = 0; i < s.length(); i++) {
			b[i] = encoder.fromChar(s.charAt(i));
		}
		try {
			os.write(b);
			os.flush();
		} finally {
			os.close();
		}
	}

	// ============================================================================================
	// files
	// ============================================================================================

	/**
	 * Asked before each zip entry and each copied block; false stops the work, which then fails.
	 */
	public interface myZipFilesCallback {
		boolean onCallback();
	}

	/**
	 * Copies in to the file name in dir (name alone is the path when dir is empty) and closes the
	 * stream. With expectedLen above 0 the copy must have that length.
	 */
	public static boolean copyFile(InputStream in, String dir, String name, long expectedLen, myZipFilesCallback callback) {
		if (in == null) {
			return false;
		}
		File dst = (dir == null || dir.isEmpty()) ? new File(name) : new File(dir, name);
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		long len = 0;
		try (InputStream is = in; OutputStream os = new FileOutputStream(dst)) {
			byte[] buf = new byte[16384];
			int n;
			while ((n = is.read(buf)) > 0) {
				if (callback != null && !callback.onCallback()) {
					LogDump.e("copyFile stopped <" + dst + ">");
					return false;
				}
				os.write(buf, 0, n);
				len += n;
			}
		} catch (Exception e) {
			LogDump.ex("copyFile err <" + dst + ">", e);
			return false;
		}
		if (expectedLen > 0 && len != expectedLen) {
			LogDump.e("copyFile err len=" + len + " expected=" + expectedLen);
			return false;
		}
		return true;
	}

	public static boolean copyFile(String srcPath, String dstPath) {
		try {
			return copyFile(new FileInputStream(srcPath), "", dstPath, 0, null);
		} catch (Exception e) {
			LogDump.ex("copyFile err <" + srcPath + ">", e);
			return false;
		}
	}

	/**
	 * Renames, or copies and deletes the source when the rename is not possible.
	 */
	public static boolean moveFile(String srcPath, String dstPath) {
		File src = new File(srcPath);
		File dst = new File(dstPath);
		if (dst.exists() && !dst.delete()) {
			return false;
		}
		if (src.renameTo(dst)) {
			return true;
		}
		return copyFile(srcPath, dstPath) && src.delete();
	}

	/**
	 * Copies the whole stream, closes both and gives the number of bytes (-1 on an error).
	 */
	public static long streamCopy(InputStream in, OutputStream out) {
		long len = 0;
		try (InputStream is = in; OutputStream os = out) {
			byte[] buf = new byte[16384];
			int n;
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
				len += n;
			}
			os.flush();
		} catch (Exception e) {
			LogDump.ex("streamCopy err", e);
			return -1;
		}
		return len;
	}

	/**
	 * Deletes what the folder holds, and the folder (or file) itself with deleteRoot. True when
	 * all of it is gone.
	 */
	public static boolean deleteRecursive(File f, boolean deleteRoot) {
		if (f == null || !f.exists()) {
			return true;
		}
		boolean ok = true;
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				ok &= deleteRecursive(c, true);
			}
		}
		if (deleteRoot) {
			ok &= f.delete();
		}
		return ok;
	}

	/**
	 * Zips the files, each into the folder of the same index in dirs ("" or no dirs: top level).
	 */
	public static boolean zipFiles(File zipFile, List<File> files, List<String> dirs, myZipFilesCallback callback) {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			byte[] buf = new byte[16384];
			for (int i = 0; i < files.size(); i++) {
				if (callback != null && !callback.onCallback()) {
					LogDump.e("zipFiles stopped");
					return false;
				}
				File f = files.get(i);
				String dir = (dirs == null || i >= dirs.size() || dirs.get(i) == null) ? "" : dirs.get(i);
				zos.putNextEntry(new ZipEntry(dir.isEmpty() ? f.getName() : dir + "/" + f.getName()));
				try (InputStream is = new FileInputStream(f)) {
					int n;
					while ((n = is.read(buf)) > 0) {
						zos.write(buf, 0, n);
					}
				}
				zos.closeEntry();
			}
			return true;
		} catch (Exception e) {
			LogDump.ex("zipFiles err <" + zipFile + ">", e);
			return false;
		}
	}

	/**
	 * Unzips into targetDir, with keepDirs in the entries' folders, else all into targetDir. With
	 * a name only the entry of that file name. The paths written; empty on an error or a stop.
	 */
	public static List<String> unzipFiles(File zipFile, String targetDir, String name, boolean keepDirs, myZipFilesCallback callback) {
		List<String> written = new ArrayList<>();
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			byte[] buf = new byte[16384];
			while ((entry = zis.getNextEntry()) != null) {
				if (callback != null && !callback.onCallback()) {
					LogDump.e("unzipFiles stopped");
					return new ArrayList<>();
				}
				if (entry.isDirectory()) {
					continue;
				}
				String entryName = entry.getName();
				String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
				if (name != null && !name.isEmpty() && !name.equals(fileName)) {
					continue;
				}
				File dst = new File(targetDir, keepDirs ? entryName : fileName);
				if (!dst.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
					LogDump.e("unzipFiles entry outside target <" + entryName + ">");
					continue;
				}
				File parent = dst.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				try (OutputStream os = new FileOutputStream(dst)) {
					int n;
					while ((n = zis.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				}
				written.add(dst.getAbsolutePath());
			}
		} catch (Exception e) {
			LogDump.ex("unzipFiles err <" + zipFile + ">", e);
			return new ArrayList<>();
		}
		return written;
	}

	/**
	 * Copies the asset into the app's files folder; the file, or null when it cannot be copied.
	 */
	public static File copyFileFromAssetsToFilesDir(Context context, String fileName) {
		File dst = new File(context.getFilesDir(), fileName);
		try {
			if (copyFile(context.getAssets().open(fileName), "", dst.getAbsolutePath(), 0, null)) {
				return dst;
			}
		} catch (Exception e) {
			LogDump.ex("copyFileFromAssetsToFilesDir err <" + fileName + ">", e);
		}
		dst.delete();
		return null;
	}

	/**
	 * Has the media scanner index the file, so it shows on a connected PC.
	 */
	public static void makeFileVisible(Context context, File file) {
		if (context == null || file == null) {
			return;
		}
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
	}

	// --- pictures ---

	/**
	 * The picture names of a Pictures field (names joined by ';').
	 */
	public static ArrayList<String> getListOfPicturesFromFldPictures(String fldPictures) {
		ArrayList<String> list = new ArrayList<>();
		for (String s : StringFixNull(fldPictures).split(Constants.PicturesDelimiterInDB)) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim());
			}
		}
		return list;
	}

	public static String makeStringWithPictureFNames(List<String> pictures) {
		StringBuilder sb = new StringBuilder();
		if (pictures != null) {
			for (String s : pictures) {
				if (s == null || s.trim().isEmpty()) continue;
				if (sb.length() > 0) sb.append(Constants.PicturesDelimiterInDB);
				sb.append(s.trim());
			}
		}
		return sb.toString();
	}

	/**
	 * Deletes the picture from the Pictures folder; true when it is gone.
	 */
	public static boolean deletePhotoFile(Context context, String fileName) {
		File f = new File(getPicturesDirectoryPath(), StringFixNull(fileName));
		return !f.exists() || f.delete();
	}

	/**
	 * Deletes the pictures of a Pictures field; false when one was missing or stayed.
	 */
	public static boolean deletePhotoFileList(Context context, String fldPictures) {
		boolean allFound = true;
		for (String name : getListOfPicturesFromFldPictures(fldPictures)) {
			File f = new File(getPicturesDirectoryPath(), name);
			if (!f.exists() || !f.delete()) {
				LogDump.e("deletePhotoFileList err <" + f.getAbsolutePath() + ">");
				allFound = false;
			}
		}
		return allFound;
	}

	/**
	 * The width (px) that shows the picture within maxWidth x maxHeight in its own proportions;
	 * maxWidth when the file is no picture.
	 */
	public static int picHtmlWidthFromFile(Context context, String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return maxWidth;
		}
		return (int) Math.min(maxWidth, Math.floor((double) maxHeight * o.outWidth / o.outHeight));
	}

	/**
	 * The appliance scheme behind the settings boxes and the steps; powered while a step runs
	 * the appliance.
	 */
	public static int getSchemeImage(boolean powerOn, MeasurementType type) {
		return powerOn ? R.drawable.sch_on_pwr : R.drawable.scheme_washmaschine;
	}

	// ============================================================================================
	// measurement rules
	// ============================================================================================

	private static ProcedureNameType lastProcedure() {
		return SafetyTestApplication.getLastProcedureNameType();
	}

	private static boolean lastProfileSKII() {
		return ApplianceProfileType.ApplianceProfileSK.SKII.equals(lastProcedure().getProfile().pSK);
	}

	private static EupDevGroupSelActivity.selItemClass lastEupGroup() {
		return EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
	}

	/**
	 * Loads the last selected appliance and takes its procedure (norm and profile), its
	 * three-phase flag and its EuP group as the last ones, as the appliance editor does on
	 * saving. Nothing changes when there is no such appliance.
	 */
	public static void prepareLastProcedureNameType(FullScreenActivity activity) {
		ApplianceData appliance = ApplianceDataSource.getFoundApplianceDataLastCustAndIDn(activity);
		if (appliance == null) {
			return;
		}
		SafetyTestApplication.setLastProcedureNameType(appliance.getProcedureNameType());
		SafetyTestApplication.setLastTESTING_3PH(appliance);
		SafetyTestApplication.setLastGroupSelTypeId(appliance);
	}

	/**
	 * True when the setting is offered for the norm and profile. With second, the second level of
	 * the setting (the cross-section of CABLE; for three-phase testers its three-phase table),
	 * which most settings do not have.
	 */
	public static boolean measurementSettingActiveInNormProfile(MeasurementSettingType type, ApplianceNormType norm, ApplianceProfileType profile, boolean second) {
		MeasurementSettingType.ApplianceNormProfiles[] list = type.getOnlyNormProfiles();
		if (second) {
			list = (SafetyTestApplication.isSelectedMeterType3PHASE() && type.getOnlyNormProfiles2_3PHASE() != null) ?
					type.getOnlyNormProfiles2_3PHASE() : type.getOnlyNormProfiles2();
		}
		if (list == null) {
			return false;
		}
		for (MeasurementSettingType.ApplianceNormProfiles np : list) {
			if (np.tNorm.equals(norm) && np.tProfiles != null && Arrays.asList(np.tProfiles).contains(profile)) {
				return true;
			}
		}
		return false;
	}

	public static boolean measurementSettingActiveInNormProfile(MeasurementSettingType type, ApplianceNormType norm, ApplianceProfileType profile) {
		return measurementSettingActiveInNormProfile(type, norm, profile, false);
	}

	public static boolean measurementSettingActiveInLastNormProfile(MeasurementSettingType type, boolean second) {
		return measurementSettingActiveInNormProfile(type, lastProcedure().getNorm(), lastProcedure().getProfile(), second);
	}

	public static boolean measurementSettingActiveInLastNormProfile(MeasurementSettingType type) {
		return measurementSettingActiveInLastNormProfile(type, false);
	}

	/**
	 * The PE test modes beyond on/off (adapter, probe, continuous, IEC lead) exist for extension
	 * leads only.
	 */
	public static boolean RPE_ADAPTER_SettingActiveInProfile() {
		return SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Verl);
	}

	public static boolean RPE_VPROBE_SettingActiveInProfile() {
		return SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Verl);
	}

	public static boolean RPE_CONT_SettingActiveInProfile() {
		return SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Verl);
	}

	public static boolean RPE_ICE_SettingActiveInProfile() {
		return SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Verl);
	}

	/**
	 * PELV has a protective earth: only for protection class I.
	 */
	public static boolean PELV_SettingActiveInProfile() {
		return !lastProfileSKII();
	}

	/**
	 * Applied parts of type B change the test only for protection class II (their earth
	 * connection needs the insulation test to PE); the profile is the appliance's, or the last
	 * one without an appliance.
	 */
	public static boolean ANW_TEILE_B_SettingActiveInProfile(ApplianceData applianceData) {
		ApplianceProfileType profile = applianceData != null ?
				applianceData.getProcedureNameType().getProfile() : lastProcedure().getProfile();
		return ApplianceProfileType.ApplianceProfileSK.SKII.equals(profile.pSK);
	}

	/**
	 * In three-phase testing on a single-phase tester the tester measures one phase to N; the
	 * appliance's voltage is the line voltage, sqrt(3) times that.
	 */
	public static double MultiplyVoltageForTESTING_3PH(double voltage) {
		return SafetyTestApplication.getLastTESTING_3PH() ? voltage * Math.sqrt(3.0) : voltage;
	}

	/**
	 * The insulation test voltage code to send: the 500 V code (Constants.IsoSpannung500V) is
	 * raised to 1500 V or 2500 V as the 1500V button is set; other codes go as they are. The code
	 * 0 resets the button to 500 V. The button shows the voltage in force.
	 */
	public static int PrepareIsoSpannung1500(final Activity activity, int spannung) {
		if (spannung == 0) {
			SafetyTestApplication.setRiso1500V(0);
		}
		final int riso = SafetyTestApplication.getRiso1500V();
		final int imageRes = riso == 1 ? R.drawable.button_1500v : riso == 2 ? R.drawable.button_2500v : R.drawable.button_500v;
		if (imageRes != SafetyTestApplication.getRiso1500V_ImageResource()) {
			SafetyTestApplication.setRiso1500V_ImageResource(imageRes);
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						View v = activity.findViewById(R.id.button_1500v);
						if (v instanceof ImageButton) {
							((ImageButton) v).setImageResource(imageRes);
						}
					}
				});
			}
		}
		if (spannung == Constants.IsoSpannung500V) {
			if (riso == 1) return Constants.IsoSpannung1500V;
			if (riso == 2) return Constants.IsoSpannung2500V;
		}
		return spannung;
	}

	/**
	 * Heating power (kW) of the HEATING setting, 0 without.
	 */
	private static double heatingPowerKW(MeasurementSettingResult settings) {
		MeasurementSettingResultItem item = settings == null ? null : settings.get(MeasurementSettingType.HEATING);
		if (item == null) {
			return 0;
		}
		int inx = findInxInList(item.getSingleResult(), ApplianceSettingsListAdapter.getHeatingListStrDB(), 0, true);
		return ApplianceSettingsListAdapter.getHeatingListP()[inx];
	}

	/**
	 * The protective conductor current limit of VDE 0701-0702 for protection class I: 3.5 mA; with
	 * heating elements above 3.5 kW 1 mA per kW, at most 10 mA.
	 */
	private static double limitProtectiveConductorCurrent(MeasurementSettingResult settings) {
		double kw = heatingPowerKW(settings);
		return kw > 3.5 ? Math.min(kw, 10.0) : 3.5;
	}

	private static BigDecimalMod mA(double value) {
		return new BigDecimalMod(value, 3);
	}

	/**
	 * Touch current (mA): the EuP group's limit, else 0.1 under EN 62353 (parts without
	 * protective earth), else 0.5.
	 */
	public static BigDecimalMod calculateLimit_It() {
		EupDevGroupSelActivity.selItemClass group = lastEupGroup();
		if (group != null && group.getLimitIt() > 0) {
			return mA(group.getLimitIt());
		}
		return mA(lastProcedure().isNormType(ApplianceNormType.NORM_62353) ? 0.1 : 0.5);
	}

	/**
	 * Touch current of the welding circuit (mA, EN 60974-4): the EuP group's limit, else 10.
	 */
	public static BigDecimalMod calculateLimit_ItSSK() {
		EupDevGroupSelActivity.selItemClass group = lastEupGroup();
		if (group != null && group.getLimitItSSK() > 0) {
			return mA(group.getLimitItSSK());
		}
		return mA(10.0);
	}

	/**
	 * Differential (protective conductor) current (mA): the EuP group's limit; else 5 with the
	 * 5 mA setting; EN 62353: 0.5 (protection class II 0.1); EN 60974-4: 5; else VDE 0701-0702
	 * with the heating rule.
	 */
	public static BigDecimalMod calculateLimit_Idiff(MeasurementSettingResult settings) {
		EupDevGroupSelActivity.selItemClass group = lastEupGroup();
		if (group != null && group.getLimitId() > 0) {
			return mA(group.getLimitId());
		}
		if (settings != null && settings.get(MeasurementSettingType.IDIFF5mA) != null) {
			return mA(5.0);
		}
		if (lastProcedure().isNormType(ApplianceNormType.NORM_62353)) {
			return mA(lastProfileSKII() ? 0.1 : 0.5);
		}
		if (lastProcedure().isNormType(ApplianceNormType.NORM_0544)) {
			return mA(5.0);
		}
		return mA(limitProtectiveConductorCurrent(settings));
	}

	/**
	 * Equivalent leakage current (mA): 5 with the 5 mA setting; EN 62353: 1 (protection class II
	 * 0.5); protection class II 0.5; EN 60974-4: 5; else VDE 0701-0702 with the heating rule.
	 */
	public static BigDecimalMod calculateLimit_Iea(MeasurementSettingResult settings) {
		if (settings != null && settings.get(MeasurementSettingType.IEA5mA) != null) {
			return mA(5.0);
		}
		if (lastProcedure().isNormType(ApplianceNormType.NORM_62353)) {
			return mA(lastProfileSKII() ? 0.5 : 1.0);
		}
		if (lastProfileSKII()) {
			return mA(0.5);
		}
		if (lastProcedure().isNormType(ApplianceNormType.NORM_0544)) {
			return mA(5.0);
		}
		return mA(limitProtectiveConductorCurrent(settings));
	}

	/**
	 * Equivalent patient leakage current of applied parts (mA, EN 62353): the EuP group's limit,
	 * else 0.05 for type CF and 5 for type BF.
	 */
	public static BigDecimalMod calculateLimit_Ieawnat(MeasurementSettingResult settings) {
		EupDevGroupSelActivity.selItemClass group = lastEupGroup();
		if (group != null && group.getLimitIEAWNAT() > 0) {
			return mA(group.getLimitIEAWNAT());
		}
		MeasurementSettingResultItem item = settings == null ? null : settings.get(MeasurementSettingType.ANW_TEILE);
		if (item != null && AnwTeileType.ANW_TEILE_CF.equals(item.getSingleResult())) {
			return mA(0.05);
		}
		return mA(5.0);
	}

	/**
	 * Resistivity (Ohm mm²/m) of the copper lead in the limit: with the 1.5 mm² offset it gives
	 * 0.3 Ohm for 5 m and 0.1 Ohm more for each further 7.5 m, the rule of VDE 0701-0702.
	 */
	private static final double RPE_RESISTIVITY = 0.02;

	/**
	 * Protective conductor resistance (Ohm) at scale: for a lead (the CABLE setting: length and
	 * cross-section; 5 m and 1.5 mm² without) the cross-section's offset plus the lead's
	 * resistance; a FIXED EuP group limit as it is, an OFFSET one in place of the table's offset.
	 * The PE points of a caravan installation: 1 Ohm.
	 */
	public static BigDecimalMod calculateLimit_Rpe(MeasurementSettingResult settings, MeasurementType type, int scale) {
		if (type != MeasurementType.RPE && type != MeasurementType.RPE_MORE) {
			return new BigDecimalMod(1.0, scale);
		}
		double length = ApplianceSettingsListAdapter.lengthList_m[0];
		int inx = ApplianceSettingsListAdapter.diameterList_default_inx;
		MeasurementSettingResultItem cable = settings == null ? null : settings.get(MeasurementSettingType.CABLE);
		if (cable != null) {
			if (cable.getSingleResult() != null) {
				length = getDoubleFromString(cable.getSingleResult().toString(), false, length);
			}
			if (cable.getSecondaryResult() != null) {
				double qmm = getDoubleFromString(cable.getSecondaryResult().toString(), false, 0.0);
				int i = Arrays.asList(ApplianceSettingsListAdapter.diameterList_qmm).indexOf(qmm);
				if (i >= 0) {
					inx = i;
				}
			}
		}
		double offset = ApplianceSettingsListAdapter.diameterList_RpeOffset[inx];
		EupDevGroupSelActivity.selItemClass group = lastEupGroup();
		if (group != null && group.getValLimitRpe() > 0) {
			if (group.getIsFixedLimitRpe()) {
				return new BigDecimalMod(group.getValLimitRpe(), scale);
			}
			offset = group.getValLimitRpe();
		}
		double limit = offset + RPE_RESISTIVITY * length / ApplianceSettingsListAdapter.diameterList_qmm[inx];
		return new BigDecimalMod(limit, scale);
	}

	// ============================================================================================
	// screen helpers
	// ============================================================================================

	/**
	 * The system language when the app started, used for the language setting "System".
	 */
	public static String sInitialSystemLanguage = Locale.getDefault().getLanguage();

	/**
	 * A toast whose text also goes to the log.
	 */
	public static Toast makeLogToast(Context context, CharSequence text, int duration) {
		LogDump.i("Toast <" + text + ">");
		return Toast.makeText(context, text, duration);
	}

	/**
	 * Shows a logged toast from any thread.
	 */
	public static void showLogToastUI(final Activity activity, final CharSequence text, final int duration) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				makeLogToast(activity, text, duration).show();
			}
		});
	}

	/**
	 * An error message with an OK button, from any thread.
	 */
	public static void ErrorAlert(final FullScreenActivity activity, final CharSequence message, final int titleRes) {
		LogDump.e("ErrorAlert <" + message + ">");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertBuilderMod builder = new AlertBuilderMod(activity);
				builder.setTitle(titleRes);
				builder.setMessage(message);
				builder.setCancelable(true);
				builder.setPositiveButton(activity.getString(R.string.strOK), (dialog, which) -> {
					LogDump.i("[OK]");
					activity.doAlertWrapperDialogDismiss();
				});
				activity.alertWrapperStart(builder);
			}
		});
	}

	public static void ErrorAlert(FullScreenActivity activity, int messageRes, int titleRes) {
		ErrorAlert(activity, activity.getString(messageRes), titleRes);
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		if (v == null) {
			v = activity.getWindow().getDecorView();
		}
		if (imm != null && v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void setFastScroll(ListView listView) {
		listView.setFastScrollEnabled(true);
	}

	/**
	 * The view and all views below it.
	 */
	public static List<View> getAllChildren(View v) {
		List<View> list = new ArrayList<>();
		list.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				list.addAll(getAllChildren(g.getChildAt(i)));
			}
		}
		return list;
	}

	/**
	 * Puts the chosen language (the system's for "System") into the app's and the activity's
	 * resources.
	 */
	@SuppressWarnings("deprecation")
	public static void SetLanguage(Activity activity) {
		Languages lang = SafetyTestApplication.getCurrLanguage();
		String sLocale = (lang == null || lang.sLocale.isEmpty()) ? sInitialSystemLanguage : lang.sLocale;
		Locale locale = new Locale(sLocale);
		Locale.setDefault(locale);
		for (Resources res : new Resources[]{activity.getApplicationContext().getResources(), activity.getResources()}) {
			Configuration conf = new Configuration(res.getConfiguration());
			conf.setLocale(locale);
			res.updateConfiguration(conf, res.getDisplayMetrics());
		}
	}

	public static void SetOrientation(Activity activity) {
		Orientations o = SafetyTestApplication.getCurrOrientation();
		int requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if (o == Orientations.LANDSCAPE_REVERSE) {
			requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else if (o == Orientations.LANDSCAPE_SENSOR) {
			requested = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}
		if (activity.getRequestedOrientation() != requested) {
			activity.setRequestedOrientation(requested);
		}
	}

	public static void SetOrientationAndLanguage(Activity activity) {
		SetOrientation(activity);
		SetLanguage(activity);
	}
}
