/*
 * A static logger sends each message to Android Log and to a text file, collecting file lines in a
 * shared string buffer. setDumpOn or setDumpOnAuto must run first to pick the file; until then
 * only Android Log receives messages. The public level methods tag a message with the caller's
 * file and line and pass it to the private dump method. Under lockDump, dump appends a timestamped
 * line to dumpBuf and writes the buffer when it is large, old, near the size cap, unbuffered or
 * flushed, and it moves to a new file once the cap is reached. Helpers format objects and byte
 * buffers, and AES/CBC routines turn text into Base64 ciphertext and back.
 */
package de.quavinex.bluetooth1st.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * LogDump - функция лога
 * Накапливает строки лога в буфере dumpBuf и пишет их в файл.
 * Для SPEC_DEBUG_DUMP_NO_REPEAT: если сообщение изменилось относительно предыдущего,
 * то пишем его обычно, иначе метка "@" + сообщение + " ...." и далее только точки.
 *
 * Умеет писать лог в файлы apptdump_*.txt в папке лога (Util.getDirectoryDocuments("Log"))
 * Управление логом с помощью файлов DUMPOFF и DUMPNOBUF в той же папке
 */

public class LogDump {
	/**
	 * Pending file text. Only dump changes it, under lockDump, and it is emptied after each write
	 * attempt, whether the attempt succeeds or fails.
	 */
	private static String dumpBuf = "";
	/**
	 * Buffer length in characters above which dump writes without waiting.
	 */
	static private final int dumpBufLen_MAX = 5000;
	/**
	 * Milliseconds since tWrite after which the next dump call writes the buffer.
	 */
	static private final int dumpBufTime_MAX = 10000;
	/**
	 * When false, every dump call writes at once; setDumpOnAuto sets it from whether a DUMPNOBUF
	 * file exists.
	 */
	static private boolean dumpBuffering = true;
	/**
	 * setDumpOn keeps at most dumpFileNum_MAX - 1 = 49 older apptdump files before starting a new
	 * one, so 50 exist in all.
	 */
	static private final int dumpFileNum_MAX = 50;
	/**
	 * Once dumpFileSize reaches this many characters, dump adds a flush marker and the next write
	 * goes to a freshly named file.
	 */
	private static final int dumpFileSizeMAX = 2000000;

	static private Object lockDump = new Object();
	private static long tWrite = System.currentTimeMillis();
	private static File dumpFile = null;
	private static int dumpFileSize = 0;
	/**
	 * Last message given to SPEC_DEBUG_DUMP_NO_REPEAT. Every level method except d_no_rep clears
	 * it, so the next repeat prints in full again.
	 */
	private static String lastSPEC_DEBUG_DUMP = "";
	/**
	 * Count of dots written since the last full repeated line; SPEC_DEBUG_DUMP_NO_REPEAT breaks
	 * the line when it passes 50.
	 */
	private static int nDotsSPEC_DEBUG_DUMP = 0;
	public static String getLastDumpMsg() {
		return lastDumpMsg;
	}

	public static int getDumpOnlyMsgN() {
		return dumpOnlyMsgN;
	}

	/**
	 * Last full line passed to dump, cleared by a flush. Both fields change before dump checks
	 * whether logging is on.
	 */
	private static String lastDumpMsg = "";
	/**
	 * Number of consecutive dumpOnlyMsg calls; any full line resets it to zero.
	 */
	private static int dumpOnlyMsgN = 0;
	/**
	 * Date last written into the buffer, so a date appears only on the first line and when the day
	 * changes.
	 */
	private static String lastDate = "";
	/**
	 * Name of the file that just filled up. The first write to the next file starts with a
	 * CONTINUE line naming it, then clears this field.
	 */
	private static String startNextFileOldName = "";
	private static Context myContext = null;

	public static boolean getDumpOn() {
		return dumpFile != null;
	}

	public static void setDumpOn(Context myContext, boolean on, boolean clean) {
		LogDump.myContext = myContext;

		// Calling with the current state only stores the context; no file is created, cleaned or
		// closed.
		if (getDumpOn() == on) {
			return;
		}
		if (on) {
			if (clean) {
				// Clean mode writes one fixed file in the application directory and deletes its
				// old content, instead of using dated files and pruning.
				dumpFile = new File(Util.getApplicationDirectory(""), "TestMasterClean.log");
				try {
					if (dumpFile.exists()) {
						dumpFile.delete();
					}
				} catch (Exception e) {
					;
				}
				tWrite = System.currentTimeMillis();
				i("===== CLEAN ===== Test Master " + prepareFullAppInfo(myContext));
			} else {
				// Удаление старых логов
				File[] array = Util.getDirectoryDocuments("Log").listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File file, String s) {
						return s.startsWith("apptdump_") && s.endsWith(".txt");
					}
				});
				if (array != null) {
					if (array.length > dumpFileNum_MAX - 1) {
						// Это сортировка файлов по убыванию - от самых новых до самых старых
						Arrays.sort(array, new Comparator<File>() {        // Сортировка файлов по дате
							@Override
							public int compare(File o1, File o2) {
								if (o1.lastModified() > o2.lastModified()) {
									return -1;
								} else if (o1.lastModified() < o2.lastModified()) {
									return 1;
								} else {
									return 0;
								}
							}
						});

						int i;
						// After the newest-first sort, indices 49 and up hold the oldest files, so
						// deleting them leaves 49 plus the new one.
						for (i = dumpFileNum_MAX - 1; i < array.length; i++) {
							array[i].delete();
						}
					}
				}
				makeDumpFileName();
				tWrite = System.currentTimeMillis();
				// With buffering on, this line only waits in dumpBuf; dump creates the file on the
				// first real write.
				i("===== START ===== Test Master " + ((!dumpBuffering) ? "DUMPNOBUF " : "") + prepareFullAppInfo(myContext));
			}
		} else {
			// The stop line and the flush run while dumpFile is still set, so the buffered text
			// reaches the current file before logging turns off.
			i("===== STOP LOG =====");
			flushDump();
			synchronized (lockDump) {
				dumpFile = null;
			}
		}
	}

	// Создаём новое имя файла лога для dumpFile: "apptdump_" + дата + время с секундами + версия
	private static void makeDumpFileName() {

		// Only the first word of the version string is kept, so a version "2.1 debug" adds the
		// suffix " 2.1" to the file name.
		String apkVerName = "";
		try {
			if (myContext != null) {
				apkVerName = myContext.getString(R.string.version_string);
				int i = apkVerName.indexOf(' ');
				if (i >= 0) {
					apkVerName = apkVerName.substring(0, i);
				}
			}
			if (!apkVerName.isEmpty())
				apkVerName = " " + apkVerName;
		} catch (Exception e) {
			;
		}

		// Text inside single quotes is literal, so only the yyyy to ss fields take the current
		// time. safeLog later relies on the apptdump_ prefix and .txt suffix.
		SimpleDateFormat dfn = new SimpleDateFormat("'apptdump_'yyyy_MM_dd_HH_mm_ss'" + apkVerName + ".txt'");
		String fName = dfn.format(Util.getDateNow(true));
		// Создание файла
		dumpFile = new File(Util.getDirectoryDocuments("Log"), fName);
	}

	public static String prepareFullAppInfo(Context context) {
		int api = Build.VERSION.SDK_INT;
		String relise = Build.VERSION.RELEASE;
		String mname = Build.MANUFACTURER;
		String modname = Build.MODEL;

		String apkVer = "";
		String mRam = "--";
		String mRamFree = "--";

		// With no context, or if any lookup throws, the version stays empty and both memory values
		// stay "--".
		if (context != null) {
			try {
				apkVer = "ver " + context.getString(R.string.version_string) + " ";
				ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
				actManager.getMemoryInfo(memInfo);
				mRam = "" + memInfo.totalMem;
				mRamFree = "" + memInfo.availMem;
			} catch (Exception e) {
				;
			}
		}

		return Util.verDescription() + " " + apkVer + "3.729, DEVICE API=" + api + ", Release=<" + relise + ">, Manufacturer=<" + mname + ">, Model=<" + modname + "> RAM=" + mRam + " FREE=" + mRamFree;
	}

	// Эта команда делает проверку файлов DUMPNOBUF и DUMPOFF в папке лога
	public static void setDumpOnAuto(Context myContext) {
		// DUMPNOBUF is read before setDumpOn, so the START line reports the buffering mode that is
		// actually in force.
		dumpBuffering = !new File(Util.getDirectoryDocuments("Log"), "DUMPNOBUF").exists();
		setDumpOn(myContext, !new File(Util.getDirectoryDocuments("Log"), "DUMPOFF").exists(), false);
	}

	// Сохранить все накопленные строки из лога в файл
	public static void flushDump() {
		// A null message in flush mode forces out whatever is buffered and adds a FLUSH marker.
		// With an empty buffer nothing is written.
		dump(null, true, false);
	}

	private static String removeCRLF(String s) {
		// CR and LF become spaces, so each record stays on one file line.
		return s.replaceAll("[\r\n]", " ");
	}

	/**
	 * Возвращает тег вида "(Файл:строка)" для первого вызывающего метода вне LogDump
	 */
	private static String getTag() {
		// Frames are scanned from the top. Runtime frames come first, then LogDump frames set
		// skipFlag, and the first frame after them is the caller. Any exception, such as a missing
		// file name, gives "??".
		try {
			StackTraceElement[] st = Thread.currentThread().getStackTrace();
			String file;
			boolean skipFlag = false;
			for (int i = 0; i < st.length; i++) {
				if (st[i].getClassName().contains("util.LogDump")) {
					skipFlag = true;
				} else {
					if (skipFlag) {
						file = st[i].getFileName();
						if (file.endsWith(".java")) {
							file = file.substring(0, file.length() - 5);
						}
						return "(" + file + ":" + st[i].getLineNumber() + ")";
					}
				}
			}
		} catch (Exception e) {
			;
		}

		return "??";
	}

	private static String mmessagePlusTime(String s) {
		return "##" + (new SimpleDateFormat("HH:mm:ss.SSS")).format(new Date()) + " " + s;
	}

	/**
	 * Android Log gets the message with a clock prefix; the file gets the I: letter, the tag and
	 * the message, and dump adds the time.
	 */
	public static void i(String s) {
		lastSPEC_DEBUG_DUMP = "";
		s = removeCRLF(s);
		String t = getTag();
		Log.i(t, mmessagePlusTime(s));
		dump("I: " + t + " " + s);
	}

	public static void e(String s) {
		lastSPEC_DEBUG_DUMP = "";
		s = removeCRLF(s);
		String t = getTag();
		Log.e(t, mmessagePlusTime(s));
		dump("E: " + t + " " + s);
	}

	/**
	 * Same as d, but it keeps lastSPEC_DEBUG_DUMP, which SPEC_DEBUG_DUMP_NO_REPEAT needs for its
	 * own lines.
	 */
	public static void d_no_rep(String s) {
		s = removeCRLF(s);
		String t = getTag();
		Log.i(t, mmessagePlusTime(s));
		dump("D: " + t + " " + s);
	}

	public static void d(String s) {
		lastSPEC_DEBUG_DUMP = "";
		s = removeCRLF(s);
		String t = getTag();
		Log.i(t, mmessagePlusTime(s));
		dump("D: " + t + " " + s);
	}

	public static void w(String s) {
		lastSPEC_DEBUG_DUMP = "";
		s = removeCRLF(s);
		String t = getTag();
		Log.w(t, mmessagePlusTime(s));
		dump("W: " + t + " " + s);
	}

	// делает запись без повторов
	public static void SPEC_DEBUG_DUMP_NO_REPEAT(String s) {
		// Example: calling with "x" repeatedly writes "@ x", then "@ x ....", then one dot per
		// call. When the count passes 50, the next call writes a dot with a line break and the
		// count restarts at 1.
		if (lastSPEC_DEBUG_DUMP.equals(s)) {
			// Сообщение не поменялось, выдадим только точку
			String msg = "@ " + s + " ....";
			if (nDotsSPEC_DEBUG_DUMP == 0) {
				d_no_rep(msg);
				nDotsSPEC_DEBUG_DUMP++;
			} else if (nDotsSPEC_DEBUG_DUMP > 50) {
				// После 50 точек - перевод строки
				Log.i(getTag(), mmessagePlusTime(msg));
				dumpOnlyMsg(".\r\n");
				nDotsSPEC_DEBUG_DUMP = 1;
			} else {
				Log.i(getTag(), mmessagePlusTime(msg));
				dumpOnlyMsg(".");
				nDotsSPEC_DEBUG_DUMP++;
			}
		} else {
			// Сообщение поменялось, запоминаем новое значение
			lastSPEC_DEBUG_DUMP = s;
			d_no_rep("@ " + s);
			nDotsSPEC_DEBUG_DUMP = 0;
		}
	}


	/**
	 * Uses the caller's tag t instead of getTag. The stack trace keeps its line breaks, so the
	 * file record spans several lines.
	 */
	public static void t_(String t, String s, Throwable e) {
		lastSPEC_DEBUG_DUMP = "";
		s = removeCRLF(s);
		Log.e(t, mmessagePlusTime(s), e);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		dump("E: " + t + " " + s + " " +
				e.toString() +
				" STACK: " + sw.toString());
	}

	public static void ex(String s, Throwable e) {
		lastSPEC_DEBUG_DUMP = "";
		s = removeCRLF(s);
		String t = "" + getTag();
		Log.e(t, mmessagePlusTime(s), e);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		dump("E: " + t + " " + s + " ex: " +
				e.toString() +
				" STACK: " + sw.toString());
	}

	/**
	 * A throwaway Throwable records the current call stack, so the file shows how this point was
	 * reached.
	 */
	public static void t(String s) {
		lastSPEC_DEBUG_DUMP = "";
		s = removeCRLF(s);
		String t = getTag();
		Log.i(t, mmessagePlusTime(s));
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		new Throwable("").printStackTrace(pw);
		dump("I: " + t + " " + s +
				" STACK: " + sw.toString());
	}

	private static void dump(String s) {
		dump(s, false, false);
	}
	/**
	 * Appends raw text with no time and no line break, and counts towards dumpOnlyMsgN even while
	 * logging is off.
	 */
	public static void dumpOnlyMsg(String s) {
		dump(s, false, true);
		Log.i("...", mmessagePlusTime(s));
	}

	private static void dump(String s, boolean flushMode, boolean onlyMsg) {
		if (onlyMsg) {
			dumpOnlyMsgN++;
		} else {
			dumpOnlyMsgN = 0;
		}
		if (!getDumpOn()) {
			return;
		}

		synchronized (lockDump) {
			// Checked again inside the lock because setDumpOn may have cleared dumpFile after the
			// unsynchronized check.
			if (dumpFile == null) {
				return;
			}
			Date dateNow = Util.getDateNow(true);
			SimpleDateFormat dfDT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
			SimpleDateFormat dfD = new SimpleDateFormat("dd-MM-yyyy ");
			SimpleDateFormat dfT = new SimpleDateFormat("HH:mm:ss.SSS");

			String strDate = dfD.format(dateNow);
			String strTime = dfT.format(dateNow);

			if (s != null) {
				if (!onlyMsg) {
					lastDumpMsg = s;
				}
				// If the buffer already holds text, the check below puts the date on a line of its
				// own; on an empty buffer the date comes just before the time.
				if (!strDate.equals(lastDate)) {
					lastDate = strDate;
					dumpBuf += strDate;
				}
				if (onlyMsg) {
					dumpBuf += s;
				} else {
					// Проверим, что конец строки уже обработан
					if (!dumpBuf.isEmpty() && !dumpBuf.endsWith("\r\n")) {
						dumpBuf += "\r\n";
					}
					dumpBuf += strTime + " " + s + "\r\n";
				}
			} else {
				lastDumpMsg = "";
			}

			// With nothing to write, such as a flush on an empty buffer, the file is not touched
			// and tWrite is kept.
			if (dumpBuf.isEmpty()) {
				return;
			}

			boolean f1 = false;
			boolean f2 = false;
			boolean f3 = false;
			if (dumpBuf.length() > dumpBufLen_MAX) {
				f1 = true;
			}
			if (System.currentTimeMillis() - tWrite > dumpBufTime_MAX) {
				f2 = true;
			}
			if (dumpFileSize + dumpBuf.length() >= dumpFileSizeMAX) {
				f3 = true;
			}
			// The buffer is written when any trigger holds: unbuffered mode, a flush, over 5000
			// characters, more than 10000 ms since the last write, or reaching the size cap.
			// Otherwise the text waits in dumpBuf.
			if (!(!dumpBuffering || flushMode || f1 || f2 || f3)) {
				// если пока ещё рано делать запись, то выходим
				return;
			}

			// A missing file means a first write, a rotation or an outside deletion, and it resets
			// the size count. If creation fails, the buffer is dropped and not retried.
			if (!dumpFile.exists()) {
				dumpFileSize = 0;
				try {
					if (!dumpFile.createNewFile()) {
						dumpBuf = "";
						return;
					}
					Util.makeFileVisible(myContext, dumpFile);
				} catch (IOException ex) {
					ex.printStackTrace();
					dumpBuf = "";
					return;
				}
				// Нужно вставить пояснение, что файл продолжает.
				if (!startNextFileOldName.isEmpty()) {
					String continueMsg = "===== CONTINUE " + startNextFileOldName + " ===== Test Master" + prepareFullAppInfo(myContext) + "\r\n";
					dumpBuf = continueMsg + dumpBuf;
					startNextFileOldName = "";
				}
			}

			try {
				if (dumpFileSize + dumpBuf.length() >= dumpFileSizeMAX || flushMode) {
					// Добавляем в конец буфера пометку о сбросе лога

					if (!dumpBuf.endsWith("\r\n")) {
						dumpBuf += "\r\n";
					}
					if (flushMode) {
						dumpBuf += strTime + " log FLUSH\r\n";
					} else {
						dumpBuf += strTime + " log flush\r\n";
					}
				}

				BufferedWriter bw = new BufferedWriter(
						new FileWriter(dumpFile, true));
				try {
					bw.append(dumpBuf);
				} finally {
					bw.close();
				}

				// Counts string characters, not encoded bytes.
				dumpFileSize += dumpBuf.length();
			} catch (IOException e) {
				e.printStackTrace();
				dumpBuf = "";
				return;
			}
			dumpBuf = "";
			// Rotation only picks a new name. The next write creates that file and puts the
			// CONTINUE line first.
			if (dumpFileSize >= dumpFileSizeMAX) {
				dumpFileSize = 0;
				startNextFileOldName = dumpFile.getName();
				makeDumpFileName();
			}

			// tWrite moves only after a successful write, so a failed attempt does not delay the
			// time trigger.
			tWrite = System.currentTimeMillis();
		}
	}

	// Выдать строку по объекту, учитывая возможность, что это массив
	public static String makeStringOrNull(Object iObj) {
		String rez;
		if (iObj == null) {
			rez = "null";
		} else {
			if (iObj.getClass().isArray()) {
				int l = Array.getLength(iObj);
				if (l == 0) {
					rez = iObj.getClass().toString() + ", arr(0)";
				} else {
					Object iObj0 = Array.get(iObj, 0);
					if (iObj0 instanceof String) {
						rez = "String(" + l + "), arr[0] = <" + iObj0 + ">";
					} else {
						rez = iObj.getClass().toString() + ", arr(" + l + "), arr[0] = <" + iObj0 + ">";
					}
				}
			} else {
				rez = iObj.toString();
			}
		}
		return rez;
	}

	/**
	 * Выдать строку из данных: печатные символы как есть, CR и LF как @Cr и @Lf,
	 * остальные байты в виде 0xNN; после первого такого байта всё выводится в HEX
	 */
	public static String makeHexAsciLog(byte[] buf, int ofs, int bufLen) {

		// A range past the end is clipped. A bufLen of zero or less, including ofs past the array
		// end, returns an empty string.
		if (ofs + bufLen > buf.length) {
			bufLen = buf.length - ofs;
		}
		String results = "";
		if (bufLen <= 0) {
			return "";
		}
		String s = "";
		try {
			s = new String(buf, ofs, bufLen, "US-ASCII");
		} catch (Exception e) {
			;
		}
		boolean bracketIsOpen = false;
		boolean spaceWasDone = false;

		for (int i = 0; i < bufLen; i++) {
			byte bt = buf[ofs + i];
			// Bytes from 0x20 to 0x7A print as characters. After @Cr or @Lf the next character
			// gets a separating space, so 'O','K',0x0D,0x0A,'x' gives "OK @Cr @Lf x".
			if (((bt >= 0x20 && bt <= 0x7A) || bt == 0xEA || bt == 0xE6 || bt == 0xB0) && i < s.length() && !bracketIsOpen) {
				if (spaceWasDone) {
					results += " ";
					spaceWasDone = false;
				}
				results += s.charAt(i);
			} else if (bt == 0x0D) {
				results += " @Cr";
				spaceWasDone = true;
			} else if (bt == 0x0A) {
				results += " @Lf";
				spaceWasDone = true;
			} else {
				results += String.format(" 0x%02X", bt);

				// После HEX-символа всё дальше выводится в HEX,
				// единственное исключение - самый первый байт пакета = 0x13
				if (ofs != 0 || i != 0 || bt != (byte) (0x13)) {
					bracketIsOpen = true;
				}
			}
		}
		return results;
	}

	public static File getDumpFile() {
		return dumpFile;
	}

	/**
	 * Builds one info line with each column name cut to seven characters and its value formatted
	 * for the database, in the map's iteration order.
	 */
	public static void logApplianceSettings(String msg, ApplianceData appData) {
		String t = msg + " appliance:";
		for (Map.Entry entry : ApplianceDataSource.allColumns.entrySet()) {
			String s = ((ApplianceDataSource.ApplianceDataSourceColumn) entry.getValue()).columnName;
			if (s.length() > 7) {
				s = s.substring(0, 7);
			}
			t += " " + s + "=<" + ApplianceDataSource.ApplianceStringByType(appData, (ApplianceDataSource.columnType) entry.getKey(), Util.FormatDateTimeMode.DB) + ">";
		}
		LogDump.i(t);
	}

	/**
	 * With safe set, the key text comes from the current log file name between "apptdump_" and
	 * ".txt"; otherwise it comes from the fixed cipher constants. Both forms then append
	 * characters picked from fixed tables, and getKBytes keeps the first 16 bytes. Any failure
	 * logs an error and returns "???".
	 */
	public static String safeLog(String text, boolean safe) {
		try {
		 	String defKey;
		    if (safe) {
				File dumpFile = getDumpFile();
		    	if (dumpFile == null) return "???";
		        String name = dumpFile.getName();
		        if (!name.startsWith("apptdump_") || !name.endsWith(".txt")) return "???";
		        // 9 is the length of "apptdump_" and 4 the length of ".txt".
		        defKey = name.substring(9, name.length() - 4);
			} else {
		        defKey = characterEncoding + cipherTransformation;
		    }
		    int[] toUpperArray = {5, 7, 1, 0, 4, 8, 10, 3, 12, 6};
		    for (int i = 0; i < SALT_SIZE; i++) {
		        defKey += "AnwenderStandard".charAt(toUpperArray[i % 10] % 16);
		    }
		    int[] toLowerArray = {3, 11, 8, 4, 5, 7, 6, 2, 1, 8};
		    for (int i = 0; i < SALT_SIZE; i++) {
		        // Добавляется числовое значение (код символа - 30)
		        defKey += ("AnwenderStandard".charAt(toLowerArray[i % 10] % 16) - 30);
		    }
		 	byte[] AesKey = getKBytes(defKey);
		 	byte[] AesIV = AesKey;
		 	byte[] plainText = text.getBytes(characterEncoding);
		 	byte[] cypher = safeLog(plainText, AesKey, AesIV);
		 	String base64 = Base64.encodeToString(cypher, Base64.NO_WRAP);
		 	return base64;
		} catch (Exception ex) {
		 	e("Error cod1");
		}
		return "???";
	}

	/**
	 * After logging an error, returns null if the cipher cannot be set up or run, such as with a
	 * key that is not 16, 24 or 32 bytes.
	 */
	public static byte[] safeLog(byte[] plainText, byte[] AesKey, byte[] AesIV) {

		try {
			// Get Cipher Instance
			Cipher cipher = Cipher.getInstance(cipherTransformation);

			// Create SecretKeySpec
			SecretKeySpec keySpec = new SecretKeySpec(AesKey, aesEncryptionAlgorithm);

			// Create IvParameterSpec
			IvParameterSpec ivSpec = new IvParameterSpec(AesIV);

			// Initialize Cipher for ENCRYPT_MODE
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

			// Perform Encryption
			byte[] cypherText = cipher.doFinal(plainText);

			return cypherText;
		} catch (Exception ex) {
	 		e("Error cod2");
		}
		return null;
	}

	/**
	 * Copies at most 16 bytes of the UTF-8 key text; a shorter text leaves the remaining bytes
	 * zero.
	 */
	private static byte[] getKBytes(String defKey) {
	    try {
	        byte[] AesKey = new byte[SALT_SIZE];
	        byte[] keyBytes = defKey.getBytes(characterEncoding);
	        System.arraycopy(keyBytes, 0, AesKey, 0, Math.min(keyBytes.length, AesKey.length));
	        return AesKey;
	    } catch (UnsupportedEncodingException ex) {
	    	e("Error cod3");
	    }
	    return null;
	}

	/**
	 * Rebuilds the key the same way as safeLog with safe false, so it reverses only text produced
	 * that way. Any failure gives "???".
	 */
	public static String unsafeLog(String base64) {
		try {
	    	String defKey = characterEncoding + cipherTransformation;
	        int[] toUpperArray = {5, 7, 1, 0, 4, 8, 10, 3, 12, 6};
	        for (int i = 0; i < SALT_SIZE; i++) {
	            defKey += "AnwenderStandard".charAt(toUpperArray[i % 10] % 16);
	        }
	        int[] toLowerArray = {3, 11, 8, 4, 5, 7, 6, 2, 1, 8};
	        for (int i = 0; i < SALT_SIZE; i++) {
	            // Добавляется числовое значение (код символа - 30)
	            defKey += ("AnwenderStandard".charAt(toLowerArray[i % 10] % 16) - 30);
	        }

	 	byte[] AesKey = getKBytes(defKey);
	 	byte[] AesIV = AesKey;
	 	byte[] cypher = Base64.decode(base64, Base64.NO_WRAP);
	 	byte[] plainText = unsafeLog(cypher, AesKey, AesIV);
	 	String text = new String(plainText, characterEncoding);
	 	return text;
		} catch (Exception ex) {
	 		e("Error en1");
	    }
	    return "???";
	}

	/**
	 * A wrong key or bad padding makes doFinal throw, which logs an error and returns null.
	 */
	public static byte[] unsafeLog(byte[] cypherText, byte[] AesKey, byte[] AesIV) {

	try {
		// Get Cipher Instance
		Cipher cipher = Cipher.getInstance(cipherTransformation);

		// Create SecretKeySpec
		SecretKeySpec keySpec = new SecretKeySpec(AesKey, aesEncryptionAlgorithm);

		// Create IvParameterSpec
		IvParameterSpec ivSpec = new IvParameterSpec(AesIV);

		// Initialize Cipher for DECRYPT_MODE
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

		// Perform Decryption
		byte[] decryptedText = cipher.doFinal(cypherText);

		return decryptedText;
	} catch (Exception ex) {
 		e("Error en2");
	}
	return null;
	}

	// Характеристики алгоритма шифрования лога
	private static final String characterEncoding = "UTF-8";
	private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
	private static final String aesEncryptionAlgorithm = "AES";
	/**
	 * Used in both directions: it is the character count appended by each key loop and the AES key
	 * and IV length in bytes.
	 */
	private static final int SALT_SIZE = 16;

}
