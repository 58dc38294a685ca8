/*
 * Imports customer and appliance records from an XML file with EasyTransfer element names, or
 * exports the database to such a file, depending on the "modeImport" extra. On import, PLAY starts
 * a worker thread that backs up the database, streams the file through getNextTagXML, and lets
 * doImportXML route each element by its path of open tags into customer and appliance records; any
 * error code restores the backup. On export, a worker thread runs doExportXML, which writes each
 * customer with its devices, their test headers and measurement steps through the writeFieldXML
 * family, then opens FilesActivity on the output folder. Counters, the stop flag, the progress
 * dialog and the reader buffer are instance fields shared by these methods and their worker
 * threads, and each run resets those it uses before starting.
 */
package de.quavinex.bluetooth1st.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DbReadCallback;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.db.TestResultHeaderData;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.db.TestResultItemData;
import de.quavinex.bluetooth1st.db.TestResultItemDataSource;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileTypeNormProc;
import de.quavinex.bluetooth1st.enumerate.MeterType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Screen with a title, a file name, a status line and PLAY and END buttons. Its import or export
 * mode is fixed once in onCreate from the starting intent.
 */
public class IzytroniqActivity extends FullScreenActivity
{
  /**
   * One AlertWrapper is shared by every instance of this screen and is bound to the current one in
   * onCreate through alertWrapperInit.
   */
  static private final AlertWrapper mAlertWrapper = new AlertWrapper();

  /**
   * Progress dialog of the running action. The import action creates it before doImportXML uses
   * it. doExportXML replaces it twice: first with a database-reading dialog, then with the export
   * dialog. Each action ends its own dialog.
   */
  private DbReadCallback dbReadCallback = null;

  /**
   * Timestamp format for Changed, Created and every date-valued element written by the export,
   * without a time zone.
   */
  private static final SimpleDateFormat xmlDateFormat  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
  /**
   * Timestamp format for the export file name, so files made in different seconds get different
   * names.
   */
  private static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LogDump.i("=== onCreate " + ((savedInstanceState == null) ? "NEW" : "reopen"));
    // When checkCrash reports true, the screen closes before any layout is set or any extra is
    // read.
    if (checkCrash())
    {
      finish();
      return;
    }

    alertWrapperInit(this,mAlertWrapper);

    // adjustItems runs after setContentView because it looks up the views by their ids.
    setContentView(R.layout.activity_izytroniq);
    adjustItems();

    TextView tvStatus = findViewById(R.id.text_status);
    tvStatus.setText("");

    // get intent params
    Intent intent = getIntent();

    // A missing extra means export mode.
    final boolean modeImport = intent.getBooleanExtra("modeImport",false);
    String sIzytroniqFileSelected = intent.getStringExtra("fileSelected");
    String sIzytroniqFileName = intent.getStringExtra("public static final String ");
    // The shown name falls back to the full selected path when no separate name extra is given.
    if ((sIzytroniqFileName == null) || sIzytroniqFileName.isEmpty()) sIzytroniqFileName = sIzytroniqFileSelected;
    // Final copy of the selected path, captured by the PLAY listener below.
    final String sIzytroniqFileSelected1 = sIzytroniqFileSelected;

    if (modeImport)
    {
      // In import mode, a missing path ends the screen at once with a "can't read" toast.
      if (sIzytroniqFileSelected == null)
      {
        Util.makeLogToast(this,getString(R.string.cant_read_file),Toast.LENGTH_SHORT).show();
        finish();
        return;
      }
      File file = new File(sIzytroniqFileSelected);
      if (!file.exists())
      {
        Util.makeLogToast(this,getString(R.string.cant_read_file) + " <" + sIzytroniqFileName + ">",Toast.LENGTH_SHORT).show();
        finish();
      }
      LogDump.i("modeImport of <" + sIzytroniqFileSelected + ">");
      file = new File(sIzytroniqFileSelected);

      // Only import mode fills the file name view. Export mode leaves it as the layout has it.
      TextView tvName = findViewById(R.id.text_filename);
      tvName.setText(sIzytroniqFileName);

      TextView tvTitle = findViewById(R.id.text_title);
      tvTitle.setText(getString(R.string.memorymenu_text_izytroniq_import));
    }
    else
    {
      TextView tvTitle = findViewById(R.id.text_title);
      tvTitle.setText(getString(R.string.memorymenu_text_izytroniq_export));
    }

    // button PLAY
    ImageButton button = findViewById(R.id.button_play);
    // PLAY only starts the chosen action. Both actions do their work on their own thread, so this
    // handler returns at once.
    button.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        LogDump.i("[PLAY] modeImport=" + modeImport);
        if (modeImport)
        {
          doActionImportXML(sIzytroniqFileSelected1);
        }
        else
        {
          doActionExportXML();
        }
      }
    });

    // button END
    button = findViewById(R.id.button_end);
    // END closes the screen only in import mode. In export mode a click is logged and nothing else
    // happens.
    button.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        LogDump.i("[END]");
        if (modeImport) finish();
      }
    });

  }

  //******** IMPORT Izytroniq XML ****************************

  int errXML = 0;
  /**
   * Number of records stored by an import (customers plus saved devices) or written by an export
   * (customers plus devices). It is shown in the status text as NREC or N.
   */
  int nXmlRecords = 0;
  /**
   * Set by any error or by a cancel reported from the progress dialog. Import and export loops
   * check it and stop. doImportXML and doExportXML each reset it at their start.
   */
  boolean fullStop = false;
  /**
   * Result code for a run stopped without a specific error code. The status then reads "aborted"
   * instead of showing ERR and FPOS.
   */
  final int ERR_FULL_STOP = 99999999;

  /**
   * Runs on the UI thread only long enough to set the status and show an indeterminate progress
   * dialog. The rest runs on a worker thread: backup, import, restore on failure, then a status
   * update posted back to the UI thread.
   */
  private void doActionImportXML(final String sFileSelected)
  {
    LogDump.i("doActionImportXML(" + sFileSelected + ")");

    TextView tvStatus = findViewById(R.id.text_status);
    tvStatus.setText(getString(R.string.importDbFromDownloads));

    dbReadCallback = new DbReadCallback(IzytroniqActivity.this,R.string.memorymenu_text_izytroniq_import,DbReadCallback.CountMode.COUNT_INDETERMINATE);
    dbReadCallback.setProgress(0,true);

    Thread thread = new Thread()
    {
      public void run()
      {
        String sMsg = "";

        // backup of the current DB
        DefaultRepository repository = DefaultRepository.getInstance(IzytroniqActivity.this);
        // Only a two-element result counts as a usable backup. Its first entry is what
        // importDatabase restores from when the import fails. Without a backup the import is not
        // started at all.
        String[] ziprc = repository.exportDatabase(true,false,true);
        if ((ziprc == null) || (ziprc.length != 2))
        {
          LogDump.e("doActionImportXML exportDatabase ERR");
          Util.showLogToastUI(IzytroniqActivity.this,getString(R.string.operationFailed),Toast.LENGTH_SHORT);
          dbReadCallback.endDialog();
          return;
        }

        // Runs synchronously on this worker thread, sets errXML, nXmlRecords and
        // listAppliancesExceeded, and ends the progress dialog itself.
        doImportXML(sFileSelected);

        if (errXML == 0)
        {
          // Success text carries the record count. It also carries the number of devices that were
          // seen while more than 10000 devices were already waiting for their customer's number.
          sMsg = getString(R.string.importDbOK) + "\n" + "NREC=" + nXmlRecords;
          if (listAppliancesExceeded > 0)
            sMsg += "\n" + getString(R.string.importTooManyAppliances) + " (" + listAppliancesExceeded + ")";
        }
        else
        {

          // go back to previous DB

          if (ziprc != null) repository.importDatabase(ziprc[0]);

          // Any nonzero errXML first restores the backup, so records written before the failure
          // are rolled back. A stop shows only the count. Other errors also show the code and
          // FPOS, the character offset of the failing tag in the file with CR, LF and TAB removed.
          if (errXML == ERR_FULL_STOP)
            sMsg = getString(R.string.errAborted) + "\n" + "NREC=" + nXmlRecords;
          else
            sMsg = getString(R.string.operationFailed) + "\n" + "ERR=" + errXML + "\n" + "NREC=" + nXmlRecords + "\n" + "FPOS=" + fileErrPosXML;
        }

        LogDump.i("doActionImportXML stat: " + sMsg);

        // Final copies, because the Runnable below can only capture effectively final locals.
        final String sMsg_as_final = sMsg;
        final TextView tv = tvStatus;

        // View changes must run on the UI thread. After a successful import, PLAY is hidden and
        // END shown, so END is the only button left on the screen.
        runOnUiThread(new Runnable()
        {
          public void run()
          {
            tv.setText(sMsg_as_final);
            if (errXML == 0)
            {
              ImageButton button = findViewById(R.id.button_play);
              button.setVisibility(View.GONE);
              button = findViewById(R.id.button_end);
              button.setVisibility(View.VISIBLE);
            }
          }
        });
      }
    };

    thread.start();

  }

  ///////////// read XML file

  private static final int bufferContentsLengthXML_MIN = 500*4;
  /**
   * Characters read from the file but not yet consumed by getNextTagXML, with CR, LF and TAB
   * already removed.
   */
  private String bufferContentsXML = "";
  /**
   * Kept equal to the length of bufferContentsXML by every method that changes the buffer. Zero
   * together with an exhausted file means end of input.
   */
  private int bufferContentsLengthXML = 0;
  /**
   * File size in bytes, capped at 1 GiB by doImportXML. readFileXML stops reading once filePosXML
   * reaches it.
   */
  private int fileLengthXML = 0;
  /**
   * Count of characters appended to the buffer so far, counted after CR, LF and TAB were removed.
   */
  private int filePosXML = 0;
  /**
   * Open reader during an import. doImportXML opens it and closes it, and readFileXML closes it
   * after a read failure.
   */
  private FileReader fileReaderXML = null;
  /**
   * Trimmed, decoded text that follows the last start tag. It is empty for end tags and
   * self-closing tags.
   */
  private String elemTextXML = "";
  /**
   * Name of the last tag with its slash and attributes removed.
   */
  private String elemNameXML = "";
  private int fileErrXML = 0;
  /**
   * Offset of the last tag's '<' in the character stream with CR, LF and TAB removed. doImportXML
   * reports it as FPOS.
   */
  private int fileErrPosXML = 0;

  /**
   * Result kinds of getNextTagXML. START and END come with elemNameXML set, NONE means clean end
   * of input, and ERR comes with fileErrXML set.
   */
  enum statusNextTag { NEXTTAG_START, NEXTTAG_END, NEXTTAG_NONE, NEXTTAG_ERR };

  /**
   * Tops up the buffer with at most 2000 characters, and only when it holds fewer than 2000.
   * Example: with 1500 characters left, up to 2000 more are read, so at most 3500 are held. At
   * 2000 or more nothing is read. A tag plus its text must therefore fit in that window to be
   * found.
   */
  private void readFileXML()
  {
    // reads additional file content into the buffer
    // -- checking for valid XML is done by app logic, not here

    if (fileReaderXML == null) return;
    // Nothing to do after a read failure (reader null) or once the counted characters reach the
    // file length.
    if (filePosXML >= fileLengthXML) return;

    try
    {
      if (bufferContentsLengthXML < bufferContentsLengthXML_MIN)
      {
        char[] arr = new char[bufferContentsLengthXML_MIN];
        // read may return fewer characters than asked. At end of file it returns -1, so nothing is
        // appended and the buffer just drains.
        int nr = fileReaderXML.read(arr,0,bufferContentsLengthXML_MIN);
        if (nr > 0)
        {
          String sAdd = new String(arr,0,nr);
          // remove all CRLF TAB
          sAdd = sAdd.replace("\r","");
          // Line breaks and tabs are removed everywhere, also inside element text. For example,
          // "a<TAB>b" arrives as "ab".
          sAdd = sAdd.replace("\n","");
          sAdd = sAdd.replace("\t","");

          bufferContentsXML += sAdd;
          bufferContentsLengthXML += sAdd.length();
          // Counts the stripped characters, so this position can stay below fileLengthXML. Reading
          // then ends through read returning -1 instead.
          filePosXML += sAdd.length();
        }
      }
    }
    catch (Exception e)
    {
      // On a read failure the reader is closed and the buffer emptied. The next getNextTagXML then
      // sees an empty buffer and returns NONE, or error 101 if tags are still open.
      LogDump.i("readFileXML err" + e);
      try
      {
        if (fileReaderXML != null)
        {
          fileReaderXML.close();
          fileReaderXML = null;
        }
      }
      catch (Exception e2)
      {
      }
      bufferContentsXML = "";
      bufferContentsLengthXML = 0;
    }

  }

  /////////////////

  // hierarchical level of XML file structure = opened Tags here
  final int listNamesLevelXML_MAX = 100;
  /**
   * Stack of open element names with the root at index 0. getNextTagXML pushes on start tags, pops
   * on end tags, and doImportXML builds its path string from it.
   */
  List<String> listNamesLevelXML = new ArrayList<>();

  /**
   * Set when the last tag was self-closing. The next getNextTagXML call then only pops the stack
   * and returns END, without touching the buffer.
   */
  private boolean wasStartEndTag = false;

  /**
   * Streaming tag reader over a buffer that is refilled once per call. A tag, and the text after a
   * start tag, are only seen if they lie within the buffered characters after that refill. Each
   * call consumes exactly one tag, plus its text when it is a start tag (and an XML declaration
   * before it, which is skipped). A self-closing tag "<x/>" yields START on this call and a
   * synthetic END on the next call. The open-tag stack is pushed on START and popped on END, so
   * callers see it already updated.
   */
  private statusNextTag getNextTagXML()
  {
    // returns
    //  NEXTTAG_START >>> elemNameXML = element found
    //  NEXTTAG_END
    //  NEXTTAG_NONE  >>> end of the file reached
    //  NEXTTAG_ERR   >>> entry fileErrXML and fileErrPosXML set

    if (wasStartEndTag)
    {
      wasStartEndTag = false;

      // Pops the name pushed for the self-closing tag on the previous call. Nothing is consumed
      // from the buffer here.
      int size = listNamesLevelXML.size();
      if (size > 0)
      {
        // remove the LAST (deepest) level
        listNamesLevelXML.remove(size - 1);
      }

      // set flag for END TAG
      return(statusNextTag.NEXTTAG_END);
    }

    // Outputs and the error code are cleared first, so an ERR result never carries a name or text
    // from an earlier tag.
    elemNameXML = "";
    elemTextXML = "";
    fileErrXML = 0;

    // refill buff
    readFileXML();

    // Offset of the buffer start in the stripped stream. Example: 3500 characters read with 1200
    // still buffered gives 2300. A '<' at buffer index 5 then makes the error position 2305.
    fileErrPosXML = filePosXML - bufferContentsLengthXML;

    // file fully read and buff fully consumed?
    if (bufferContentsLengthXML == 0)
    {
      // An empty buffer with tags still open means the file ended early or a read failed: error
      // 101.
      if (listNamesLevelXML.size() > 0)
      {
        LogDump.e("getNextTagXML err pos=" + fileErrPosXML + ", open tags left");
        // more listNamesLevelXML tags open because of more start tags than end tags
        fileErrXML = 101;
        return(statusNextTag.NEXTTAG_ERR);
      }
      else
      {
        return (statusNextTag.NEXTTAG_NONE);
      }
    }

    // find next TAG position
    int pos1 = bufferContentsXML.indexOf('<');
    // Buffered characters without any '<' give error 102.
    if (pos1 < 0)
    {
      LogDump.e("getNextTagXML err pos=" + fileErrPosXML + ", extra text after last tag");
      fileErrXML = 102;
      return(statusNextTag.NEXTTAG_ERR);
    }
    // fileErrPosXML now points at this tag's '<'.
    fileErrPosXML += pos1;

    int pos2 = bufferContentsXML.indexOf('>',pos1);
    // No '>' after the '<' within the buffer gives error 103. This also covers a tag cut off at
    // the end of the buffered window.
    if (pos2 <= pos1)
    {
      LogDump.e("getNextTagXML err pos=" + fileErrPosXML + ", no closing '>'");
      fileErrXML = 103;
      return(statusNextTag.NEXTTAG_ERR);
    }

    // "<>" gives error 104.
    if (pos2 == pos1 + 1)
    {
      LogDump.e("getNextTagXML err pos=" + fileErrPosXML + ", empty tag1");
      fileErrXML = 104;
      return(statusNextTag.NEXTTAG_ERR);
    }

    // get element Name -- in <> tags
    elemNameXML = bufferContentsXML.substring(pos1 + 1,pos2).trim(); // INCLUDEs "/" at end or begin
    // "< >" or "</>" gives error 105. The name still holds a leading or trailing slash at this
    // point.
    if (elemNameXML.isEmpty() || elemNameXML.equals("/"))
    {
      LogDump.e("getNextTagXML err pos=" + fileErrPosXML + ", empty tag2");
      fileErrXML = 105;
      return(statusNextTag.NEXTTAG_ERR);
    }

    // an XML declaration "<?xml ...?>" is no element: skip it
    if (elemNameXML.startsWith("?"))
    {
      // Everything up to and including "?>" is consumed, and the search repeats with a refill. A
      // declaration therefore costs no call of its own.
      bufferContentsXML = bufferContentsXML.substring(pos2 + 1);
      bufferContentsLengthXML -= pos2 + 1;
      return(getNextTagXML());
    }

    // determine next TAG type: STARTTAG NEXTTAG_START or ENDTAG NEXTTAG_END
    statusNextTag nextTag;
    // True for a self-closing tag like "<x/>", despite its name. bEndTAG marks "</x>".
    boolean bStartTAG = false; // start tag and end tag in one
    boolean bEndTAG = false;
    // "</x>" loses its leading slash. "<x a='1'/>" loses its trailing slash, and its attributes
    // are removed below.
    if (elemNameXML.startsWith("/"))
    {
      bEndTAG = true;
      elemNameXML = elemNameXML.substring(1);
    }
    else if (elemNameXML.endsWith("/"))
    {
      bStartTAG = true;
      elemNameXML = elemNameXML.substring(0,elemNameXML.length() - 1); // <*/> >>> Start Tag and End Tag in 1 step!!!
    }

    // remove possible ATTRIBUTEs
    int pos3 = elemNameXML.indexOf(' ');
    // The name ends at the first space or tab, whichever comes first. Example: "a:anyType
    // i:type=\"X\"" becomes "a:anyType".
    int pos3b = elemNameXML.indexOf('\t');
    if ((pos3 < 0) || ((pos3b >= 0) && (pos3b < pos3))) pos3 = pos3b;
    // A space right after a removed slash, as in "</ x>", leaves an empty name, which gives error
    // 106 below.
    if (pos3 == 0)
      elemNameXML = "";
    else if (pos3 > 0)
      elemNameXML = elemNameXML.substring(0,pos3).trim();

    if (elemNameXML.isEmpty())
    {
      LogDump.e("getNextTagXML err pos=" + fileErrPosXML + ", empty tag3");
      fileErrXML = 106;
      return(statusNextTag.NEXTTAG_ERR);
    }

    if (bEndTAG)
    {
      // ENDTAG

      // check if open STARTTAG exists
      int size = listNamesLevelXML.size() - 1;
      // An end tag with nothing open gives 107. One whose name differs from the innermost open tag
      // gives 108, and the stack stays unchanged.
      if (size < 0)
      {
        LogDump.e("getNextTagXML err pos=" + fileErrPosXML + ", extra end-tag");
        fileErrXML = 107;
        return(statusNextTag.NEXTTAG_ERR);
      }
      // check if open STARTTAG is same type
      else if (!elemNameXML.equals(listNamesLevelXML.get(size)))
      {
        LogDump.e("getNextTagXML err pos=" + fileErrPosXML + ", end-tag doesn't match");
        fileErrXML = 108;
        return(statusNextTag.NEXTTAG_ERR);
      }
      else
      {
        // remove STARTTAG from open ones
        listNamesLevelXML.remove(size);
        // The popped name stays in elemNameXML, so callers know which element closed.
        nextTag = statusNextTag.NEXTTAG_END;
      }

    }
    else
    {
      // STARTTAG
      if (bStartTAG)
      {
        // END TAG is returned by the next call
        wasStartEndTag = true;
        // No text is read for a self-closing tag. Its name is pushed below like any start tag, so
        // the synthetic END on the next call can pop it.
        elemTextXML = "";
      }
      else
      {
        // check hierarchy lvl
        if (listNamesLevelXML.size() >= listNamesLevelXML_MAX)
        {
          // At most 100 nested normal start tags. The 101st gives error 109. Self-closing tags
          // push without this check, but they are popped on the very next call.
          LogDump.e("getNextTagXML err pos=" + fileErrPosXML + ", too many levels");
          fileErrXML = 109;
          return(statusNextTag.NEXTTAG_ERR);
        }

        // read field data between TAGs
        pos3 = bufferContentsXML.indexOf('<',pos2);
        // The text runs from after '>' to the next '<' and is consumed with the tag by moving pos2
        // to just before that '<'. When the next '<' follows directly, or none is buffered, the
        // text is empty.
        if (pos3 > pos2 + 1)
        {
          elemTextXML = bufferContentsXML.substring(pos2 + 1,pos3).trim();
          // decode XML-coded special characters
          elemTextXML = Util.encodeXMLtoNonXML(elemTextXML);
          // Text after an end tag is never read. The next call's search for '<' steps over it.
          pos2 = pos3 - 1;
        }
        else
        {
          elemTextXML = "";
        }
      }

      // store new open STARTTAG
      listNamesLevelXML.add(elemNameXML);
      // The stack already holds this element when the caller sees START.
      nextTag = statusNextTag.NEXTTAG_START;
    }

    // remove analyzed tag content from buff
    if (bufferContentsLengthXML > pos2 + 1)
    {
      // Consumes up to and including pos2, which is the tag's '>' or the last character of a start
      // tag's text.
      bufferContentsXML = bufferContentsXML.substring(pos2 + 1);
      bufferContentsLengthXML -= pos2 + 1;
    }
    else
    {
      // The tag reached the end of the buffer, so the buffer is now empty. The next call refills
      // it or reports end of input.
      bufferContentsXML = "";
      bufferContentsLengthXML = 0;
    }

    return(nextTag);
  }

  /**
   * Resolves the customer whose number and name the imported record will carry, and returns that
   * record with the file's other fields copied onto it. A customer already in the database with
   * the same name is reused with its stored number. Otherwise a new record keeps the file's
   * number, unless that number is empty or already used, in which case a new number is generated.
   * On a database failure it sets fullStop and errXML and returns null; callers then set their own
   * code.
   */
  CustomerData prepareCustomerNumberName(CustomerData customerData)
  {
    String sCustomerNumber = customerData.getCustomerNumber();
    String sCustomerName = customerData.getCustomerName();
    // The placeholder is applied before the lookup, so every nameless customer in the file is
    // looked up under this one name.
    if (sCustomerName.isEmpty()) sCustomerName = "Unbekannt";

    CustomerDataSource dsCustomer;
    dsCustomer = new CustomerDataSource(this,DefaultRepository.getInstance(this));
    if (!dsCustomer.open())
    {
      fullStop = true;
      errXML = 202;
      LogDump.e("doImportXML err dsCustomer.open 1");
      return null;
    }

    // The full customer list is loaded once per import, because doImportXML resets it to null.
    // Every generated number is based on it.
    if (listCustomerDataXML == null)
    {
      listCustomerDataXML = dsCustomer.getAllCustomerData(null);
      if (listCustomerDataXML == null)
      {
        fullStop = true;
        errXML = 201;
        LogDump.e("doImportXML err getAllCustomerData");
        return null;
      }
    }

    // Looked up by name only, since the number is passed as null.
    CustomerData tmpCustomerData = dsCustomer.getFoundCustomerData(null,sCustomerName,true);
    if (tmpCustomerData == null)
    {
      // no existing customer found with same customerName
      tmpCustomerData = new CustomerData();
      tmpCustomerData.setCustomerName(sCustomerName);
      tmpCustomerData.setCustomerNumber(sCustomerNumber);
      // A new number is generated when the file's number is empty or already belongs to another
      // customer. Only such records are appended to listCustomerDataXML, so the next generated
      // number takes this one into account.
      if (sCustomerNumber.isEmpty() || (dsCustomer.getFoundCustomerData(sCustomerNumber,null,true) != null))
      {
        // empty customerNumber or number exists already
        sCustomerNumber = CustomersActivity.makeNewCustomerNumber(listCustomerDataXML);
        tmpCustomerData.setCustomerNumber(sCustomerNumber);
        // add to listCustomerDataXML
        listCustomerDataXML.add(tmpCustomerData);
      }
      // else use existing sCustomerNumber
    }
    // else name already known in DB >>> use existing customer

    dsCustomer.close();

    // copy other data from file
    tmpCustomerData.setTimestamp(customerData.getTimestamp_as_Date());
    // These copies overwrite a reused customer's stored values, including with empty strings from
    // the file. The caller saves the record at the customer's end tag.
    tmpCustomerData.setRemark(customerData.getRemark());
    tmpCustomerData.setCity(customerData.getCity());
    tmpCustomerData.setCountry(customerData.getCountry());
    tmpCustomerData.setEmail(customerData.getEmail());
    tmpCustomerData.setFax(customerData.getFax());
    tmpCustomerData.setTel(customerData.getTel());
    tmpCustomerData.setStreet(customerData.getStreet());
    tmpCustomerData.setZIP(customerData.getZIP());

    return tmpCustomerData;
  }

  void setApplianceProcedureNameType(ApplianceData applianceData)
  {
    // get procedureNameType out of REMARK field

    String s = applianceData.getRemark();
    ProcedureNameType procedureNameType = null;
    // Only remarks starting with "Testprozedur:prcMem" are parsed. Any other remark stays
    // unchanged and goes straight to the fallback.
    if (s.startsWith("Testprozedur:prcMem"))
    {
      // remove "Testprozedur:"
      s = s.substring(13);
      // Example: "Testprozedur:prcMem70xVerl; cable new" gives "prcMem70xVerl; cable new" after
      // the 13-character prefix is removed. The name is then "prcMem70xVerl" and the remark
      // becomes "cable new".
      int pos = s.indexOf(';');
      // Without ';' the whole rest is the name and the remark becomes empty. The same happens when
      // ';' is the last character.
      if (pos < 0) pos = s.length(); // no remark after the procedure name
      if (pos > 0)
      {
        String sProc = s.substring(0,pos).trim();
        if (pos < s.length() - 1)
          s = s.substring(pos + 1).trim();
        else
          s = "";

        for (ProcedureNameType name : ProcedureNameType.values())
        {
          if (name.sProcedureName.equals(sProc))
          {
            procedureNameType = name;
            break;
          }
        }
      }

      // The prefix is removed from the remark even when the name matches no ProcedureNameType.
      applianceData.setRemark(s);
    }

    // NO Procedure >>> define
    if (procedureNameType == null)
    {
      // depending on profile
      boolean isSKII = applianceData.getProcedureNameType().getProfile().pSK.equals(ApplianceProfileType.ApplianceProfileSK.SKII);

      if (!applianceData.getRcdType().isEmpty())
      {
        // has rcd >>> Procedure with RCD
        procedureNameType = ProcedureNameType.prcMem70xVerl;
      }
      else
      {
        if (isSKII)
          procedureNameType = ProcedureNameType.prcMem70xSKIIakt;
        else
          procedureNameType = ProcedureNameType.prcMem70xSKIakt;
      }

    }

    // set procedureNameType
    applianceData.setProcedureNameType(procedureNameType);

  }

  /**
   * Customer list for number generation during one import. Loaded lazily, reset by doImportXML,
   * and added to by prepareCustomerNumberName.
   */
  private List<CustomerData> listCustomerDataXML = null;
  /**
   * Counts devices started while 10000 or more devices were already queued for a customer whose
   * number was not resolved yet. The device is still queued; only the status message reports the
   * count.
   */
  private int listAppliancesExceeded = 0;

  /**
   * Stores one imported appliance and returns false on any failure, including an exception. An
   * existing appliance with the same customer number and ID keeps its own record, and only the
   * descriptive fields listed below are taken from the file. Its procedure type and timestamp stay
   * as stored.
   */
  private boolean saveApplianceCollected(ApplianceData applianceData)
  {
    // Runs first, so a remark copied onto an existing appliance has the procedure prefix already
    // removed.
    setApplianceProcedureNameType(applianceData);
    try
    {
      ApplianceDataSource dsAppliance = new ApplianceDataSource(this,DefaultRepository.getInstance(this));
      if (!dsAppliance.open())
      {
        LogDump.e("saveApplianceCollected err dsAppliance.open");
        return false;
      }

      ApplianceData appliance = dsAppliance.getFoundApplianceData(applianceData.getCustomerNumber(),applianceData.getIDNumber());
      if (appliance != null)
      {
        // set existing original data

        appliance.setDeviceDescription(applianceData.getDeviceDescription());
        appliance.setManufacturer(applianceData.getManufacturer());
        appliance.setLocation(applianceData.getLocation());
        appliance.setType(applianceData.getType());
        appliance.setFactoryNumber(applianceData.getFactoryNumber());
        appliance.setTestInterval(applianceData.getTestInterval());
        appliance.setCableCrossection(applianceData.getCableCrossection());
        appliance.setRcdType(applianceData.getRcdType());
        appliance.setRcdIDN(applianceData.getRcdIDN());
        appliance.setRemark(applianceData.getRemark());

        // From here on the stored record is what gets saved, carrying the file's values.
        applianceData = appliance;
      }

      // fix inappropiate settings >>> set default

      applianceData = MeasurementSettingsActivity.fixMeasurementSettingsInAppliance(applianceData,null,false);

      // save appliance with original modifications into DB

      boolean saveok = dsAppliance.saveApplianceData(applianceData);
      dsAppliance.close();
      if (!saveok)
      {
        LogDump.e("saveApplianceCollected err saveApplianceData");
        return false;
      }

    }
    catch (Exception e)
    {
      LogDump.ex("saveApplianceCollected err",e);
      return false;
    }

    // Success is logged with the ID, so the import log holds one line per stored appliance.
    LogDump.i("saveApplianceCollected OK ID=<" + applianceData.getIDNumber() + ">");
    return true;
  }

  /**
   * Streams the file tag by tag and routes each start or end tag by its path below the root. The
   * root itself must be EasyTransferDeviceDataServiceModel. A customer is stored at its closing
   * a:anyType. Its devices are stored at their closing a:anyType, straight away once the
   * customer's number is resolved, otherwise queued until the customer is stored. Any failure
   * leaves a nonzero errXML for the caller, which then restores the backup.
   */
  private void doImportXML(final String sFileSelected)
  {
    LogDump.i("doImportXML()");

    errXML = 0;
    nXmlRecords = 0;
    fullStop = false;

    listCustomerDataXML = null;

    dbReadCallback.setProgress(0,true);

    bufferContentsXML = "";
    bufferContentsLengthXML = 0;
    fileLengthXML = 0;
    filePosXML = 0;
    fileReaderXML = null;

    listAppliancesExceeded = 0;

    // A synthetic END left pending by an earlier run would otherwise pop the stack of this run.
    // The open-tag stack itself is not cleared here.
    wasStartEndTag = false;

    try
    {
      File file = new File(sFileSelected);
      // The length is capped at 1 GiB so the int cast cannot overflow. A larger file is read only
      // up to that many stripped characters.
      long filen1 = file.length();
      if (filen1 >= 1024 * 1024 * 1024) // 1GB = MAX
        fileLengthXML = 1024 * 1024 * 1024;
      else
        fileLengthXML = (int)filen1;

      fileReaderXML = new FileReader(file);

      List<ApplianceData> listApplianceDataXML = new ArrayList<>();
      CustomerData customerData = null;
      ApplianceData applianceData = null;
      // Set once the customer's Identification and Name were both seen and resolved. Devices
      // started after that get the final number at once.
      boolean isCustomerSaved = false;
      boolean isCustomerNumberSet = false;
      boolean isCustomerNameSet = false;

      while (true)
      {

        // Inner loops cannot leave this loop directly. They set fullStop or errXML and break, and
        // this check ends the loop on the next pass.
        if (fullStop || (errXML != 0)) break;

        statusNextTag statusNextTag = getNextTagXML();
        // The reader's code 101 to 109 becomes errXML, so the status shows which structural rule
        // failed.
        if (statusNextTag == statusNextTag.NEXTTAG_ERR)
        {
          fullStop = true;
          errXML = fileErrXML;
          LogDump.e("doImportXML err getNextTagXML " + fileErrXML);
          break;
        }
        else if (statusNextTag == statusNextTag.NEXTTAG_NONE)
        {
          // END of file and hierarchy structure
          break;
        }

        // UPDATE Progress Bar every record
        // --------------------------------
        if (dbReadCallback.setProgress(nXmlRecords,false))
        {
          // setProgress returning true is treated as a cancel from the dialog. It is polled on
          // every tag with false and after stored records with true.
          LogDump.i("doImportXML stopped 1");
          fullStop = true;
          break;
        }

        // Number of ancestors of the current element. On START the stack already holds the element
        // itself, so one is subtracted. On END it has already been popped.
        int levelXML = listNamesLevelXML.size();

        if (statusNextTag == statusNextTag.NEXTTAG_START) levelXML -= 1; // current level

        // Example: a start tag Name inside a customer gives stack [root, Customers, a:anyType,
        // Name], level 3 and path "<Customers><a:anyType>". Its end tag yields the same path,
        // because Name is already popped.
        String sHier = ""; // current hier
        // Starts at 1, so the root name is never part of the path.
        for (int i = 1; i < levelXML; i++)
        {
          // 0 = "EasyTransferDeviceDataServiceModel" >>> not recorded in sHier
          sHier += "<" + listNamesLevelXML.get(i) + ">";
        }

        if (statusNextTag == statusNextTag.NEXTTAG_START)
        {
          // START TAG

          if ((levelXML == 0) && !elemNameXML.equals("EasyTransferDeviceDataServiceModel"))
          {
            // Code 202 is also used by prepareCustomerNumberName for a failed customer table open.
            fullStop = true;
            errXML = 202;
            LogDump.e("doImportXML err wrong start tag <" + elemNameXML + ">");
            break;
          }
          else if (sHier.equals("<Customers>") && elemNameXML.equals("a:anyType"))
          {
            // NEXT NEW CUSTOMER
            customerData = new CustomerData();
            // Start of a customer. All per-customer state is reset. The queue is empty at this
            // point, because the previous customer's end tag stored and cleared it.
            customerData.setTimestamp(Util.getDateNow(true));
            listApplianceDataXML.clear();
            applianceData = null;
            isCustomerSaved = false;
            isCustomerNumberSet = false;
            isCustomerNameSet = false;
          }
          else if (sHier.equals("<Customers><a:anyType>"))
          {
            // Elements under a customer are ignored when no customer is open, for example after a
            // customer was stored.
            if (customerData != null)
            {
              // Values come from elemTextXML, which is empty for self-closing tags. So "<Name/>"
              // counts as a name that is set but empty.
              if (elemNameXML.equals("Identification"))
                { customerData.setCustomerNumber(elemTextXML); isCustomerNumberSet = true; }
              else if (elemNameXML.equals("Name"))
                { customerData.setCustomerName(elemTextXML); isCustomerNameSet = true; }
              else if (elemNameXML.equals("Changed"))
                { customerData.setTimestamp(Util.parseDateTime(elemTextXML,Util.getDateNow(true))); }
              else if (elemNameXML.equals("Remark"))
                { customerData.setRemark(elemTextXML); }
              else if (elemNameXML.equals("City"))
                { customerData.setCity(elemTextXML); }
              else if (elemNameXML.equals("Country"))
                { customerData.setCountry(elemTextXML); }
              else if (elemNameXML.equals("EmailAddress"))
                { customerData.setEmail(elemTextXML); }
              else if (elemNameXML.equals("FaxNumber"))
                { customerData.setFax(elemTextXML); }
              else if (elemNameXML.equals("PhoneNumber"))
                { customerData.setTel(elemTextXML); }
              else if (elemNameXML.equals("Street"))
                { customerData.setStreet(elemTextXML); }
              else if (elemNameXML.equals("Zip"))
                { customerData.setZIP(elemTextXML); }

              // Resolution happens as soon as both Identification and Name were seen, in either
              // order. Fields read earlier are copied by prepareCustomerNumberName; later ones are
              // set directly on the resolved record it returns.
              if (!isCustomerSaved && isCustomerNumberSet && isCustomerNameSet)
              {
                // prepares setting new or existing number and name, prepare or update customer data in list
                customerData = prepareCustomerNumberName(customerData);
                if (customerData == null)
                {
                  fullStop = true;
                  errXML = 203;
                  LogDump.e("doImportXML err prepareCustomerNumberName");
                  break;
                }
                // set isCustomerSaved
                isCustomerSaved = true;
              }
            }

          }

          else if (sHier.equals("<Customers><a:anyType><Devices>") && elemNameXML.equals("a:anyType"))
          {
            // NEXT NEW DEVICE
            if (customerData != null)
            {
              applianceData = new ApplianceData();
              applianceData.setTimestamp(Util.getDateNow(true));
              applianceData.setProcedureNameType(ProcedureNameType.prcMem70xSKIakt);
              // set customerNumber if customerData is prepared already
              if (isCustomerSaved)
                applianceData.setCustomerNumber(customerData.getCustomerNumber());
              else if (listApplianceDataXML.size() >= 10000)
              {
                listAppliancesExceeded += 1;
                LogDump.i("doImportXML too many appliances customerNumber=" + customerData.getCustomerNumber());
              }
            }
          }
          else if (sHier.equals("<Customers><a:anyType><Devices><a:anyType>"))
          {
            // Device fields are ignored while no device is open, for example after its end tag.
            if (applianceData != null)
            {
              if (elemNameXML.equals("Identification"))
                applianceData.setIDNumber(elemTextXML);
              else if (elemNameXML.equals("Changed"))
                applianceData.setTimestamp(Util.parseDateTime(elemTextXML,Util.getDateNow(true)));
              else if (elemNameXML.equals("Name"))
                applianceData.setDeviceDescription(elemTextXML);
              else if (elemNameXML.equals("Manufacturer"))
                applianceData.setManufacturer(elemTextXML);
              else if (elemNameXML.equals("Department"))
                applianceData.setLocation(elemTextXML);
              else if (elemNameXML.equals("DeviceType"))
                applianceData.setType(elemTextXML);
              else if (elemNameXML.equals("SerialNumber"))
                applianceData.setFactoryNumber(elemTextXML);
              else if (elemNameXML.equals("TestingInterval"))
                applianceData.setTestInterval(elemTextXML);
              else if (elemNameXML.equals("Remark"))
              {
                // Kept whole: setApplianceProcedureNameType takes the procedure from a
                // "Testprozedur:prcMem...; rest" remark on saving and keeps only "rest".
                applianceData.setRemark(elemTextXML);
              }
            }
          }
          else if (sHier.equals("<Customers><a:anyType><Devices><a:anyType><CrossSection><ValueRanged>"))
          {
            // The cross-section text is stored as written, without parsing.
            if (applianceData != null)
            {
              if (elemNameXML.equals("Name"))
                applianceData.setCableCrossection(elemTextXML);
            }
          }
          else if (sHier.equals("<Customers><a:anyType><Devices><a:anyType><RcdType>"))
          {
            if (applianceData != null)
            {
              // The RCD type text decides the fallback procedure in setApplianceProcedureNameType.
              if (elemNameXML.equals("SelectionRepresentation"))
                applianceData.setRcdType(elemTextXML);
            }
          }
          else if (sHier.equals("<Customers><a:anyType><Devices><a:anyType><ResidualCurrent><ValueRanged>"))
          {
            if (applianceData != null)
            {
              if (elemNameXML.equals("Name"))
                applianceData.setRcdIDN(elemTextXML);
            }
          }
          else if (sHier.equals("<Customers><a:anyType><Devices><a:anyType><ProtectionClass>"))
          {
            if (applianceData != null)
            {
              if (elemNameXML.equals("SelectionRepresentation"))
              {
                // Example: "SK II" contains "II" and selects SK II. "SK I" does not, so the
                // default stays.
                if (elemTextXML.contains("II"))
                    applianceData.setProcedureNameType(ProcedureNameType.prcMem70xSKIIakt);
              }
            }
          }

        }
        else
        {

          // END TAG

          if (sHier.equals("<Customers><a:anyType><Devices>") && elemNameXML.equals("a:anyType"))
          {
            // SAVE DEVICE into DB
            if ((applianceData != null) && (customerData != null))
            {
              // skip entries with empty IDNumber
              if (applianceData.getIDNumber().isEmpty())
              {
                // Devices without Identification are dropped and not counted. The progress check
                // below still runs.
                LogDump.i("doImportXML skipping empty IDNumber of Device");
              }
              else
              {
                boolean saveok = true;
                // Once the customer is resolved, devices are saved at once. Otherwise they wait in
                // listApplianceDataXML for the customer's end tag. Both cases raise the record
                // counter by one.
                if (isCustomerSaved)
                {
                  // store IMMEDIATELY
                  saveok = saveApplianceCollected(applianceData);
                  if (!saveok)
                  {
                    fullStop = true;
                    errXML = 204;
                    LogDump.e("doImportXML err saving appliance ID=<" + applianceData.getIDNumber() + ">");
                    break;
                  }
                }
                else
                {
                  // store LATER
                  listApplianceDataXML.add(applianceData);
                }
                nXmlRecords += 1;
              }

              // UPDATE Progress Bar every ... records
              if (dbReadCallback.setProgress(nXmlRecords,true))
              {
                LogDump.i("doImportXML stopped 1");
                fullStop = true;
                break;
              }

              // Clearing the device makes any later device fields before the next a:anyType be
              // ignored.
              applianceData = null;
            }
          }
          else if (sHier.equals("<Customers>") && elemNameXML.equals("a:anyType"))
          {
            // store current customer
            if (customerData != null)
            {
              // A customer whose Identification or Name never appeared is resolved only here, with
              // whatever values the record holds.
              if (isCustomerSaved)
              {
                // customer number and name are already prepared
              }
              else
              {
                // get actual customer number and name
                customerData = prepareCustomerNumberName(customerData);
                if (customerData == null)
                {
                  fullStop = true;
                  errXML = 205;
                  LogDump.e("doImportXML err prepareCustomerNumberName");
                  break;
                }
              }

              // save customer data in database
              CustomerDataSource dsCustomer;
              dsCustomer = new CustomerDataSource(this,DefaultRepository.getInstance(this));
              // The list is normally loaded already by prepareCustomerNumberName. It is loaded
              // here only if still missing.
              if (dsCustomer.open())
              {
                if (listCustomerDataXML == null)
                {
                  listCustomerDataXML = dsCustomer.getAllCustomerData(null);
                  if (listCustomerDataXML == null)
                  {
                    fullStop = true;
                    errXML = 206;
                    LogDump.e("doImportXML err getAllCustomerData");
                    break;
                  }
                }

                // A stored customer counts as one record, whether new or reused.
                boolean saveok = dsCustomer.saveCustomerData(customerData,customerData);
                dsCustomer.close();
                if (!saveok)
                {
                  fullStop = true;
                  errXML = 207;
                  LogDump.e("doImportXML err saveCustomerData");
                  break;
                }

                // increase record counter

                nXmlRecords += 1;

                // UPDATE Progress Bar every ... records
                if (dbReadCallback.setProgress(nXmlRecords,true))
                {
                  LogDump.i("doImportXML stopped 3");
                  fullStop = true;
                  break;
                }
              }
              else
              {
                // A failed customer table open gives 208, a failed list load 206 and a failed save
                // 207.
                fullStop = true;
                errXML = 208;
                LogDump.e("doImportXML err dsCustomer.open 2");
                break;
              }

              // save appliances collected in listApplianceDataXML, now that the customer is stored
              if (listApplianceDataXML.size() > 0)
              {
                // progress bar back to this number of appliances
                nXmlRecords -= listApplianceDataXML.size();

                // UPDATE Progress Bar every ... records
                if (dbReadCallback.setProgress(nXmlRecords,true))
                {
                  LogDump.i("doImportXML stopped 3");
                  fullStop = true;
                  break;
                }

                // store later collected appliances now
                for (ApplianceData appliance : listApplianceDataXML)
                {
                  // Queued devices get the final customer number only now. Before this loop the
                  // counter was lowered by the queue size, since those devices were counted when
                  // queued. Example: 10 after the customer, 3 queued, gives 7, and it is back at
                  // 10 after all three are saved.
                  appliance.setCustomerNumber(customerData.getCustomerNumber());
                  if (!saveApplianceCollected(appliance))
                  {
                    // This failure sets only fullStop, so with errXML still 0 the run ends with
                    // ERR_FULL_STOP and the status shows "aborted".
                    LogDump.e("doImportXML err can't save appliance at customer end");
                    fullStop = true;
                    break;
                  }

                  // increase record counter

                  nXmlRecords += 1;

                  // UPDATE Progress Bar every ... records
                  if (dbReadCallback.setProgress(nXmlRecords,true))
                  {
                    LogDump.i("doImportXML stopped 4");
                    fullStop = true;
                    break;
                  }

                }
                // The queue is also cleared when the loop above was left early. The outer loop
                // then ends on fullStop.
                listApplianceDataXML.clear();
              }

              // Elements between this customer and the next customer start are ignored.
              customerData = null;

            }

          }

        }

      }
      // Cancels and stops that set no code are reported as ERR_FULL_STOP, so the caller still
      // restores the backup.
      if (fullStop && (errXML == 0)) errXML = ERR_FULL_STOP;
    }
    catch (Exception e)
    {
      LogDump.ex("doImportXML make err",e);
      // Any exception from opening the file, from the reader or from the data sources ends the
      // import with code 209.
      errXML = 209;
    }

    // The reader is closed on every path, also after an exception.
    try
    {
      if (fileReaderXML != null)
      {
        fileReaderXML.close();
        fileReaderXML = null;
      }
    }
    catch (Exception e2)
    {
    }

    // The dialog ends here, so the caller only updates the status.
    dbReadCallback.endDialog();

    if (errXML != 0)
      LogDump.e("doImportXML ERR " + errXML + ", nXmlRecords=" + nXmlRecords + ", fileErrPosXML=" + fileErrPosXML);
    else
      LogDump.i("doImportXML OK nXmlRecords=" + nXmlRecords);
  }

  //******** EXPORT Izytroniq XML ****************************

  int nAllRecords = 0;

  /**
   * Shows the export status and runs doExportXML on a worker thread. The result text is posted to
   * the UI thread, and after at least one written record the file browser opens on the export
   * folder.
   */
  private void doActionExportXML()
  {
    LogDump.i("doActionExportXML()");

    TextView tvStatus = findViewById(R.id.text_status);
    tvStatus.setText(getString(R.string.exportDbToDownloads));

    Thread thread = new Thread()
    {
      public void run()
      {
        final int iRet = doExportXML();
        LogDump.i("doActionExportXML = " + iRet);

        runOnUiThread(new Runnable()
        {
          public void run()
          {
            // Zero counts as success and shows "N=0". Negative results are error codes from
            // doExportXML.
            if (iRet >= 0)
            {
              String sMsg = getString(R.string.exportDbOK) + " (N=" + iRet + ")";
              // Skipped entries are customers with an already written number and devices with an
              // ID already written for the same customer.
              if (skippedRecordsExportXML > 0)
                sMsg += "\r\n" + getString(R.string.exportSkippedDuplicates) + " (N=" + skippedRecordsExportXML + ")";
              tvStatus.setText(sMsg);
            }
            else
            {
              tvStatus.setText(getString(R.string.exportFailed) + " (ERR " + iRet + ")");
            }
          }
        });

        // The browser is limited to ".xml" files starting with "Izytroniq" in the export folder,
        // with the newest first.
        if (iRet > 0)
        {
          Intent intent = new Intent(IzytroniqActivity.this,FilesActivity.class);

          intent.putExtra("fileStartDir",Util.getDirectoryDocumentsPath("Izytroniq"));
          ArrayList<String> aListExt = new ArrayList<>(Arrays.asList(".xml"));
          intent.putStringArrayListExtra("fileExt",aListExt);
          ArrayList<String> aListBeg = new ArrayList<>(Arrays.asList("Izytroniq"));
          intent.putStringArrayListExtra("fileBeg",aListBeg);
          intent.putExtra("title","Izytroniq XML");
          intent.putExtra("fileFixedDir",true); // really ONLY files in this folder
          intent.putExtra("fileAction",true);
          intent.putExtra("reversedTimeOrder",true);
          startActivityForResult(intent,Constants.FILE_SELECT_CODE);
        }
      }
    };
    thread.start();
  }

  /////////////////////

  private void adjustItems()
  {
    // Sizes of the three texts and two buttons are adapted through SizeAdjuster.
    SizeAdjuster.adjustTextSize(this,R.id.text_title,50);
    SizeAdjuster.adjustTextSize(this,R.id.text_filename,40);
    SizeAdjuster.adjustTextSize(this,R.id.text_status,40);
    SizeAdjuster.adjustImageSize(this,R.id.button_play,R.drawable.button_play_selector);
    SizeAdjuster.adjustImageSize(this,R.id.button_end,R.drawable.button_end_selector);
  }

  /**
   * Static, so the customer list read by the last export stays referenced across instances of this
   * screen.
   */
  private static List<CustomerData> customers = null;
  /**
   * Reset at each export start. It is read by the UI thread after the export has finished.
   */
  private int skippedRecordsExportXML = 0;

  /**
   * Writes all customers with their devices, test headers and measurement steps into a new
   * timestamped file. It returns the number of customers plus devices written, 0 when nothing was
   * written, or a negative code: -1 and -2 when an old file cannot be deleted, -3 when it cannot
   * be opened, -4 on a write failure, and -5 and -6 when an empty result cannot be deleted.
   */
  private int doExportXML()
  {
    // returns number of exported records, < 0 on error

    LogDump.i("doExportXML()");

    skippedRecordsExportXML = 0;

    // Every Changed and Created element in the file gets this one export time, not the stored
    // timestamps.
    final String xmlTimestamp = xmlDateFormat.format(Util.getDateNow(true));
    final String fileTimestamp = fileDateFormat.format(Util.getDateNow(true));

    // make Customer list

    CustomerDataSource dsCustomer = new CustomerDataSource(this,DefaultRepository.getInstance(this));
    dsCustomer.open();
    // A separate reading dialog covers loading the customers. It ends right after, before the
    // export dialog is created.
    customers = dsCustomer.getAllCustomerData(dbReadCallback = new DbReadCallback(IzytroniqActivity.this,R.string.reading_database),true);
    final List<CustomerData> listCustomerDataSave = customers;
    LogDump.i("InitData - getAllCustomerData done N=" + (listCustomerDataSave == null ? "null" : listCustomerDataSave.size()));
    dsCustomer.close();
    dbReadCallback.endDialog();

    // Without customers the export ends before any file is created.
    if ((listCustomerDataSave == null) || (listCustomerDataSave.size() == 0))
    {
      return 0;
    }

    ApplianceDataSource dsAppliance = new ApplianceDataSource(this,DefaultRepository.getInstance(this));
    dsAppliance.open();
    // The total for the progress range is customers plus all appliances, clamped so the sum fits
    // an int. Example: 5,000,000,000 appliances and 3 customers give MAX_VALUE - 3 appliances, so
    // the sum is exactly MAX_VALUE.
    long applianceCountDB = dsAppliance.countAppliances(null);
    int applianceCount_i = 0;
    if (applianceCountDB > Integer.MAX_VALUE)
      applianceCount_i = Integer.MAX_VALUE;
    else
      applianceCount_i = (int)applianceCountDB;
    dsAppliance.close();
    if (applianceCount_i < 0)
    {
      applianceCount_i = 0;
    }
    else if (applianceCount_i > Integer.MAX_VALUE - listCustomerDataSave.size())
    {
      applianceCount_i = Integer.MAX_VALUE - listCustomerDataSave.size();
    }

    // fullStop is shared with the import and must be cleared before the export loops test it.
    fullStop = false;

    nAllRecords = listCustomerDataSave.size() + applianceCount_i;
    nXmlRecords = 0;

    // The name is "Izytroniq " plus the file timestamp plus ".xml" in the Izytroniq documents
    // folder. A file of the same name is replaced.
    File file = new File(Util.getDirectoryDocuments("Izytroniq"),"Izytroniq " + fileTimestamp + ".xml");
    LogDump.i("doExportXML file <" + file.getAbsolutePath() + ">");
    try
    {
      if (file.exists())
      {
        if (!file.delete())
        {
          LogDump.e("doExportXML del err");
          return -1;
        }
      }
    }
    catch (Exception e)
    {
      LogDump.ex("doExportXML del err",e);
      return -2;
    }

    FileWriter writer = null;
    try
    {
      // FileWriter writes in the platform default charset, which is UTF-8 on Android. No XML
      // declaration is written.
      writer = new FileWriter(file);
    }
    catch (Exception e)
    {
      LogDump.ex("doExportXML writer err",e);
      return -3;
    }

    dbReadCallback = new DbReadCallback(IzytroniqActivity.this,R.string.memorymenu_text_izytroniq_export,DbReadCallback.CountMode.COUNT_RANGE);
    dbReadCallback.setCount(nAllRecords);
    dbReadCallback.setProgress(0);

    try
    {
      String lastUserName = SafetyTestApplication.getLastUserName();
      // An empty last user name is written as "admin" in ChangedBy and CreatedBy.
      if (lastUserName.equals("")) lastUserName = "admin";
      lastUserName = Util.encodeNonXMLtoXML(lastUserName);

      // The import side checks only the root element's name, not these namespaces.
      writeFieldXML(writer,"<EasyTransferDeviceDataServiceModel xmlns=\"http://schemas.datacontract.org/2004/07/EtcPro.ServiceModel.Service.EasyTransferService.Model\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
      writeFieldXML(writer,"<Customers xmlns:a=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");

      // Duplicate customer numbers are found by a linear search. The first customer with a number
      // is written and any later one is counted as skipped.
      ArrayList<String> exportedNumbers = new ArrayList<>();

      for (CustomerData customerData : listCustomerDataSave)
      {
        if (fullStop) break;

        String sCustomerNumber = customerData.getCustomerNumber();
        if (exportedNumbers.contains(sCustomerNumber))
        {
          skippedRecordsExportXML++;
          LogDump.w("doExportXML skipped same CustomeNumber <" + sCustomerNumber + ">");
          continue;
        }
        exportedNumbers.add(sCustomerNumber);

        LogDump.i("doExportXML customer number=<" + sCustomerNumber + "> name=<" + customerData.getCustomerName() + ">");
        // Element order matters here: Devices sits between Country and EmailAddress, and each
        // customer gets a new random Id.
        writeFieldXML(writer,"<a:anyType i:type=\"EasyTransferCustomerServiceModel\">");
        writeFieldXML(writer,"Changed",xmlTimestamp);
        writeFieldXML(writer,"ChangedBy",lastUserName);
        writeFieldXML(writer,"Created",xmlTimestamp);
        writeFieldXML(writer,"CreatedBy",lastUserName);
        writeFieldXML(writer,"Id",UUID.randomUUID().toString());
        writeFieldXML(writer,"Identification",sCustomerNumber);
        writeFieldXML(writer,"Name",customerData.getCustomerName());
        writeFieldXML(writer,"Remark",customerData.getRemark());
        writeFieldXML(writer,"City",customerData.getCity());
        writeFieldXML(writer,"Country",customerData.getCountry());
        // False means a cancel or an earlier stop. The customer element is then left open and the
        // loop ends.
        if (!writeDevicesXML(writer,sCustomerNumber,xmlTimestamp,lastUserName))
        {
          LogDump.i("doExportXML FULL STOP");
          fullStop = true;
          break;
        }
        writeFieldXML(writer,"EmailAddress",customerData.getEmail());
        writeFieldXML(writer,"FaxNumber",customerData.getFax());
        writeFieldXML(writer,"PhoneNumber",customerData.getTel());
        writeFieldXML(writer,"<PostOfficeBox i:nil=\"true\"/>");
        writeFieldXML(writer,"Street",customerData.getStreet());
        writeFieldXML(writer,"<Url i:nil=\"true\"/>");
        writeFieldXML(writer,"<VatId i:nil=\"true\"/>");
        writeFieldXML(writer,"Zip",customerData.getZIP()); // AFTER VatId!!!
        writeFieldXML(writer,"</a:anyType>");
        // The counter never passes the precomputed total, so the progress stays within its range.
        if (nXmlRecords < nAllRecords)
        {
          nXmlRecords += 1;
        }
        if (dbReadCallback.setProgress(nXmlRecords,true))
        {
          LogDump.i("doExportXML FULL STOP");
          fullStop = true;
          break;
        }
      }

      // After a stop the closing tags are left out, and the count is set to 0 so the partial file
      // is deleted below.
      if (fullStop)
      {
        nXmlRecords = 0;
      }
      else
      {
        writeFieldXML(writer,"</Customers>");
        writeFieldXML(writer,"<Locations xmlns:a=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"/>");
        writeFieldXML(writer,"<SelectionLists i:nil=\"true\" xmlns:a=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"/>");
        writeFieldXML(writer,"<Sequences xmlns:a=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"/>");

        // -- end
        writeFieldXML(writer,"</EasyTransferDeviceDataServiceModel>");

      }

      // Reached only without an exception. The catch below closes the writer itself and returns
      // -4.
      writer.close();

    }
    catch (Exception e)
    {
      try
      {
        writer.close();
      }
      catch (Exception e2)
      {
      }
      dbReadCallback.endDialog();

      LogDump.ex("doExportXML make err",e);
      return -4;
    }

    dbReadCallback.endDialog();

    // Only a file with records is made visible. Failures doing so are ignored and do not change
    // the result.
    if (nXmlRecords > 0)
    {
      LogDump.i("doExportXML OK n=" + nXmlRecords);
      try
      {
        Util.makeFileVisible(this,file);
      }
      catch (Exception e)
      {
      }
    }
    else
    {
      // delete empty file
      LogDump.i("doExportXML OK no records, deleting XML");
      try
      {
        if (file.exists())
        {
          if (!file.delete())
          {
            LogDump.e("doExportXML del err");
            return -5;
          }
        }
      }
      catch (Exception e)
      {
        LogDump.ex("doExportXML del err",e);
        return -6;
      }
    }

    // The count holds customers and devices. Test headers and measurement steps are not counted.
    return nXmlRecords;
  }

  /**
   * Date overload. A null date writes nothing, otherwise the value is formatted with
   * xmlDateFormat.
   */
  void writeFieldXML(FileWriter writer,String fieldName,Date fieldValue) throws IOException
  {
    if (fieldValue != null)
      writeFieldXML(writer,fieldName,xmlDateFormat.format(fieldValue));
  }

  void writeFieldXMLnoCRLF(FileWriter writer,String fieldName,String field) throws IOException
  {
    writeFieldXML_(writer,fieldName,field,false);
  }

  void writeFieldXML(FileWriter writer,String fieldName,String field) throws IOException
  {
    writeFieldXML_(writer,fieldName,field,true);
  }

  /**
   * Writes "<name>value</name>" with the trimmed value encoded by Util.encodeNonXMLtoXML. An empty
   * value writes nothing at all, so the element is left out. With an empty name only the encoded
   * value is written, which is how descriptions are placed inside the JSON text.
   */
  void writeFieldXML_(FileWriter writer,String fieldName,String field,boolean crlf) throws IOException
  {
    field = field.trim();
    if (fieldName.isEmpty())
    {
      // only field only RAW content
      if (field.isEmpty()) return;
      field = Util.encodeNonXMLtoXML(field);
      writeFieldXML_(writer,field,crlf);
    }
    else
    {
      if (field.isEmpty()) return;
      field = Util.encodeNonXMLtoXML(field);
      writeFieldXML_(writer,"<" + fieldName + ">" + field + "</" + fieldName + ">",crlf);
    }
  }

  void writeFieldXML(FileWriter writer,String s) throws IOException
  {
    // Raw variant: the string is written as given, without encoding, and followed by CRLF.
    writeFieldXML_(writer,s,true);
  }

  void writeFieldXMLnoCRLF(FileWriter writer,String s) throws IOException
  {
    writeFieldXML_(writer,s,false);
  }

  /**
   * Every raw or wrapped write ends here. Only the crlf flag decides whether "\r\n" is appended.
   */
  void writeFieldXML_(FileWriter writer,String s,boolean crlf) throws IOException
  {
    if (crlf)
    {
      s += "\r\n";
      writer.write(s);
    }
    else
    {
      writer.write(s);
    }
  }

  /**
   * Passed as the last argument of getAllApplianceData when reading one customer's appliances.
   */
  private final static int MAX_DEVICES_PER_CUSTOMER = 1000;

  /**
   * Writes one customer's Devices element and returns false only on a stop. A customer without
   * appliances gets no Devices element and true. A stop set earlier is only noticed after the
   * appliances are read. Devices with an ID already written for this customer are counted as
   * skipped.
   */
  boolean writeDevicesXML(
      FileWriter writer,
      String sCustomerNumber,
      String xmlTimestamp,
      String lastUserName) throws IOException
  {
    ApplianceDataSource dsAppliance = new ApplianceDataSource(this,DefaultRepository.getInstance(this)); // call open/close only once!

    // store all Appliances of Customer from DB
    dsAppliance.open();
    List<ApplianceData> listApplianceDataDB = dsAppliance.getAllApplianceData(sCustomerNumber,null,true,MAX_DEVICES_PER_CUSTOMER);
    LogDump.i("writeDevicesXML getAllApplianceData done N=" + (listApplianceDataDB == null ? "null" : listApplianceDataDB.size()));
    dsAppliance.close();

    if ((listApplianceDataDB == null) || (listApplianceDataDB.size() <= 0))
      return true; // no appliance

    // Checked before "<Devices>" is written, so a stopped export adds no empty Devices element.
    if (fullStop) return false;

    ArrayList<String> exportedIDs = new ArrayList<>();

    writeFieldXML(writer,"<Devices>");

    for (ApplianceData applianceData : listApplianceDataDB)
    {
      // skip entries with an IDNumber already exported
      String sIDNumber = applianceData.getIDNumber();
      if (exportedIDs.contains(sIDNumber))
      {
        skippedRecordsExportXML++;
        LogDump.w("writeDevicesXML skipped same IDNumber <" + sIDNumber + ">");
        continue;
      }
      exportedIDs.add(sIDNumber);

      writeFieldXML(writer,"<a:anyType i:type=\"EasyTransferDeviceUnderTest\">");
      writeFieldXML(writer,"Changed",xmlTimestamp);
      writeFieldXML(writer,"ChangedBy",lastUserName);
      writeFieldXML(writer,"Created",xmlTimestamp);
      writeFieldXML(writer,"CreatedBy",lastUserName);
      writeFieldXML(writer,"Id",UUID.randomUUID().toString());
      writeFieldXML(writer,"Identification",sIDNumber);
      writeFieldXML(writer,"Name",applianceData.getDeviceDescription());
      // The procedure name is put in front of the remark, in the form
      // setApplianceProcedureNameType parses on import when the name starts with "prcMem".
      // Example: remark "note" becomes "Testprozedur:<name>; note".
      String sProc = "Testprozedur:" + applianceData.getProcedureNameType().sProcedureName;
      if (!applianceData.getRemark().isEmpty())
        sProc += "; " + applianceData.getRemark();
      writeFieldXML(writer,"Remark",sProc);
      writeFieldXML(writer,"Department",applianceData.getLocation());
      writeFieldXML(writer,"DeviceType",applianceData.getType());
      // Date overload: an appliance without a last test date gets no LastTestingDate element.
      writeFieldXML(writer,"LastTestingDate",applianceData.getLastTestAsDate());
      String iok = applianceData.getTestResult();
      // "OK" is written as 1 and "F" as 0. Any other result is empty, so the element is left out.
      writeFieldXML(writer,"LastTestingResult",iok.equals("OK") ? "1" : iok.equals("F") ? "0" : "");
      writeFieldXML(writer,"Manufacturer",applianceData.getManufacturer());

      // Measurements are written between Manufacturer and NextTestingDate. The element is always
      // present, even when empty.
      writeMeasurementsXML(writer,applianceData,xmlTimestamp,lastUserName);

      writeFieldXML(writer,"NextTestingDate",applianceData.getNextTestAsDate());
      writeFieldXML(writer,"SerialNumber",applianceData.getFactoryNumber());
      writeFieldXML(writer,"TestingInterval",applianceData.getTestInterval());

      // CrossSection
      String ccs = applianceData.getCableCrossection();
      // Example: "1,5" becomes "1.5" and parses to 1.5. Name then holds "1.5" and Value holds
      // "1.5" from the one-decimal format. Zero, negative or unparsable values write no
      // CrossSection.
      ccs = ccs.replace(",","."); // MUST BE "." number
      double kcs = Util.getDoubleFromString(ccs,false,0.0);
      if (kcs > 0)
      {
        writeFieldXML(writer,"<CrossSection i:type=\"EasyTransferSelectionRangedServiceModel\">");
        {
          String s = "<ValueRanged i:type=\"EasyTransferRangedValueServiceModel\">";
          {
            s += "<Name>" + ccs + "</Name>";
            s += "<Precision>" + "1" + "</Precision>";
            s += "<Prefix i:type=\"EasyTransferSIPrefixServiceModel\">";
            {
              s += "<FactorAsPowerOfTen>" + "-3" + "</FactorAsPowerOfTen>";
              s += "<Name>" + "Milli" + "</Name>";
              s += "<Representation>" + "Milli" + "</Representation>";
              s += "<Symbol>" + "m" + "</Symbol>";
            }
            s += "</Prefix>";
            s += "<RangerResult>" + "WithinRange" + "</RangerResult>";
            s += "<Unit i:type=\"EasyTransferSIUnitServiceModel\">";
            {
              s += "<Name>" + "m\u00b2" + "</Name>";
              s += "<Representation>" + "m\u00b2" + "</Representation>";
              s += "<Symbol>" + "m\u00b2" + "</Symbol>";
            }
            s += "</Unit>";
            // String.format uses the default locale, which may produce a decimal comma. It is
            // replaced here.
            s += "<Value>" + String.format("%.1f",kcs).replace(",",".") + "</Value>";
          }
          s += "</ValueRanged>";
          writeFieldXML(writer,s);
        }
        writeFieldXML(writer,"</CrossSection>");
      }

      // Schutzklasse -- only SK description from ProcedureNameType
      String ccl = "";
      // The SK name lookup may fail on missing profile data. It then stays empty and no
      // ProtectionClass is written.
      try
      {
        ccl = applianceData.getProcedureNameType().getProfile().pSK.skName;
      }
      catch (Exception e)
      {
      }
      if (ccl != null)
      {
        if (ccl.contains("SK"))
        {
          // Example: "SKII" becomes "SK II" and "SKI" becomes "SK I". The import tests these
          // values for "II".
          ccl = ccl.replace("SKI","SK I");
          writeFieldXML(writer,"<ProtectionClass i:type=\"EasyTransferSelectionStringServiceModel\">");
          writeFieldXML(writer,"SelectionRepresentation",ccl);
          writeFieldXML(writer,"</ProtectionClass>");
        }
      }

      // RcdType
      String crt = applianceData.getRcdType();
      // Only a non-empty RCD type is written. The import uses it to choose the RCD fallback
      // procedure.
      if (!crt.isEmpty())
      {
        writeFieldXML(writer,"<RcdType i:type=\"EasyTransferSelectionStringServiceModel\">");
        writeFieldXML(writer,"SelectionRepresentation",crt);
        writeFieldXML(writer,"</RcdType>");
      }

      // ResidualCurrent
      String crd = applianceData.getRcdIDN();
      // Example: "30" gives Name "30" and Value "30" with no decimals. A value that is zero or
      // cannot be parsed gives no ResidualCurrent.
      double kcr = Util.getDoubleFromString(crd,false,0.0);
      if (kcr > 0)
      {
        writeFieldXML(writer,"<ResidualCurrent i:type=\"EasyTransferSelectionRangedServiceModel\">");
        {
          String s = "<ValueRanged i:type=\"EasyTransferRangedValueServiceModel\">";
          {
            s += "<Name>" + crd.replace(",",".") + "</Name>"; // MUST BE "." number
            s += "<Precision>" + "0" + "</Precision>";
            s += "<Prefix i:type=\"EasyTransferSIPrefixServiceModel\">";
            {
              s += "<FactorAsPowerOfTen>" + "-3" + "</FactorAsPowerOfTen>";
              s += "<Name>" + "Milli" + "</Name>";
              s += "<Representation>" + "Milli" + "</Representation>";
              s += "<Symbol>" + "m" + "</Symbol>";
            }
            s += "</Prefix>";
            s += "<RangerResult>" + "WithinRange" + "</RangerResult>";
            s += "<Unit i:type=\"EasyTransferSIUnitServiceModel\">";
            {
              s += "<Name>" + "A" + "</Name>";
              s += "<Representation>" + "A" + "</Representation>";
              s += "<Symbol>" + "A" + "</Symbol>";
            }
            s += "</Unit>";
            s += "<Value>" + String.format("%.0f",kcr).replace(",",".") + "</Value>";
          }
          s += "</ValueRanged>";
          writeFieldXML(writer,s);
        }
        writeFieldXML(writer,"</ResidualCurrent>");
      }

      writeFieldXML(writer,"</a:anyType>");

      // Each written device counts one record, capped at the total like the customers.
      if (nXmlRecords < nAllRecords)
      {
        nXmlRecords += 1;
      }
      // A cancel ends this customer's loop without "</Devices>". doExportXML then stops writing
      // altogether.
      if (dbReadCallback.setProgress(nXmlRecords,true))
      {
        LogDump.i("writeDevicesXML FULL STOP");
        fullStop = true;
        return false;
      }

    }

    writeFieldXML(writer,"</Devices>");

    return true;
  }

  //////////////////////////////

  void writeMeasurementsXML(
      FileWriter writer,
      ApplianceData applianceData,
      String xmlTimestamp,
      String lastUserName) throws IOException
  {
    // Writes one complex measurement per test header of the appliance, with its steps placed
    // between IsContainer and Name. When the table cannot be opened or holds no headers, an empty
    // Measurements element is written and the case is logged.
    List<TestResultHeaderData> listTestResultHeaderData;

    writeFieldXML(writer,"<Measurements>");

    TestResultHeaderDataSource dsTestResultHeader
        = new TestResultHeaderDataSource(this,DefaultRepository.getInstance(this));
    listTestResultHeaderData = null;

    if (dsTestResultHeader.open())
    {
      // store TestResultHeaderDataList of Appliance
      listTestResultHeaderData = dsTestResultHeader.getAllTestResultHeaderData(applianceData.getCustomerNumber(),
        applianceData.getIDNumber(),null,true);
      dsTestResultHeader.close();
    }
    if (listTestResultHeaderData == null || (listTestResultHeaderData.size() == 0))
    {
      // no list -- <Measurements> section stays empty
      LogDump.e("writeMeasurementsXML no listTestResultHeaderData: <" + applianceData.getCustomerNumber() + "><" + applianceData.getIDNumber() + ">");
    }
    else
    {
      for (TestResultHeaderData testResultHeaderData : listTestResultHeaderData)
      {

        // one EasyTransferComplexMeasurementDefServiceModel per test, containing all its MeasurementSteps

        writeFieldXML(writer,"<a:anyType i:type=\"b:EasyTransferComplexMeasurementDefServiceModel\" xmlns:b=\"http://schemas.datacontract.org/2004/07/EtcPro.ServiceModel.Service.EasyTransferService.Model.Measurement\">");
        {
          writeFieldXML(writer,"Created",xmlTimestamp);
          writeFieldXML(writer,"CreatedBy",lastUserName);
          writeFieldXML(writer,"Id",UUID.randomUUID().toString());
          writeFieldXML(writer,"b:IsContainer","false");

          writeMeasurementStepsXML(writer,applianceData,testResultHeaderData);

          writeFieldXML(writer,"b:Name",testResultHeaderData.getProcedureName());

          // The header result maps to Passed or Failed. Anything else gives an empty string, so no
          // b:Result element is written.
          writeFieldXML(writer,"b:Result",resultToString(testResultHeaderData.getTestResult(),""));
          writeFieldXML(writer,"b:TestTime",testResultHeaderData.getTestDate_as_Date());
          writeFieldXML(writer,"b:Tester",testResultHeaderData.getTestingPerson());

        }
        writeFieldXML(writer,"</a:anyType>");

      }

    }

    writeFieldXML(writer,"</Measurements>");
  }

  /**
   * Writes the steps of one test. Only result items that map to a measurement type with a
   * precision mode other than MP_NONE become steps, and they are numbered from 1 in the order
   * written. Each step's MeasurementData is a JSON object written inline without line breaks
   * between the XML tags.
   */
  void writeMeasurementStepsXML(
      FileWriter writer,
      ApplianceData applianceData,
      TestResultHeaderData testResultHeaderData) throws IOException
  {
    List<TestResultItemData> testResultItemDataList;

    writeFieldXML(writer,"<b:MeasurementSteps>");

    TestResultItemDataSource dsTestResultItem
        = new TestResultItemDataSource(this,DefaultRepository.getInstance(this));
    testResultItemDataList = null;

    if (dsTestResultItem.open())
    {
      // store TestResultItemDataList Measurements of TestResultHeader
      testResultItemDataList = dsTestResultItem.getAllTestResultItemData(applianceData.getCustomerNumber(),
        applianceData.getIDNumber(),testResultHeaderData.getTestNumber(),null,true);
      dsTestResultItem.close();
    }
    if (testResultItemDataList == null || (testResultItemDataList.size() == 0))
    {
      LogDump.e("writeMeasurementStepsXML no testResultItemDataList: <" + applianceData.getCustomerNumber() + "><" + applianceData.getIDNumber() + "><" + testResultHeaderData.getTestNumber() + ">");
    }
    else
    {
      int step = 0;

      // -- tester name and manufacturer

      String sTesterProductName =  testResultHeaderData.getSecutestIDString();
      String sManufacturerName = "";
      // The tester description selects a MeterType. The manufacturer comes from its string
      // resource only when a type is found and has one; otherwise it stays empty and the element
      // is left out.
      MeterType meterType = MeterType.findMeterTypeByDscrDev(IzytroniqActivity.this,sTesterProductName);
      if (!meterType.equals(MeterType.METERTYPE_NONE))
      {
        if (meterType.rDscrManuf != 0)
        {
          sManufacturerName = getString(meterType.rDscrManuf);
        }
      }

      // -- norm of the procedure used for the test

      ProcedureNameType procedureNameType
          = ProcedureNameType.getProcedureNameType(testResultHeaderData.getProcedureName(),
          applianceData.getProcedureNameType().getNorm(),
          applianceData.getCurrentClamp().toUpperCase().equals("X") ? ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_ON : ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_OFF);
      // The norm comes from the procedure named in the test header, with the appliance's norm and
      // its current clamp flag, where "X" in either case means the clamp is on. Every item's
      // measurement type is looked up under this norm.
      ApplianceNormType applianceNormType = procedureNameType.getNorm();

      for (TestResultItemData testResultItemData : testResultItemDataList)
      {

        // -- Single Measurement compound out of existing fields

        MeasurementDatabaseData.MeasurementDatabaseDataType measurementDatabaseDataType
            = MeasurementDatabaseData.findMeasurementDatabaseDataType(testResultItemData,applianceNormType);

        // Items that map to no type, or to MP_NONE, write nothing and do not advance the step
        // number.
        if ((measurementDatabaseDataType != null) && !measurementDatabaseDataType.getModePrecision().equals(MeasurementDatabaseData.ModePrecision.MP_NONE))
        {
          // make one step
          step = step + 1;
          writeFieldXML(writer,"<a:anyType i:type=\"b:EasyTransferMeasurementStepUnratedMeasurementServiceModel\">");
          {
            writeFieldXML(writer,"<b:ManualEvaluation>false</b:ManualEvaluation>");

            String sMeasurementKey = "";

            // make measKey
            if (!measurementDatabaseDataType.getMessName().isEmpty()) sMeasurementKey += measurementDatabaseDataType.getMessName() + " ";
            // Example: messName "RPE" with param "10A" gives "RPE 10A". An empty messName leaves
            // only the trimmed parameter. The key serves as both Description and b:Name.
            sMeasurementKey += measurementDatabaseDataType.getParam1forDB(applianceNormType);
            sMeasurementKey = sMeasurementKey.trim();

            String sMeasurementType; // step type
            // Visual inspection (MP_SICHT) and pass/fail (MP_OKF) steps write Max, Min and Value
            // with nothing after the colon. Only the result and the description follow.
            if (measurementDatabaseDataType.getModePrecision().equals(MeasurementDatabaseData.ModePrecision.MP_SICHT))
            {
              sMeasurementType = "VisualInspectionActivity";

              writeFieldXMLnoCRLF(writer,"<b:MeasurementData>{");
              {
                writeFieldXMLnoCRLF(writer,"\"MainMeasurements\":[{");
                writeFieldXMLnoCRLF(writer,"\"IsRelevantMeasurement\":true,");
                writeFieldXMLnoCRLF(writer,"\"BesideMeasurements\":[]");
                // no values
                writeFieldXMLnoCRLF(writer,",\"Max\":");
                writeFieldXMLnoCRLF(writer,",\"Min\":");
                writeFieldXMLnoCRLF(writer,",\"Value\":");
                writeFieldXMLnoCRLF(writer,",\"Result\":");
                writeFieldXMLnoCRLF(writer,resultToInt(testResultItemData.getOK(),"0"));
                writeFieldXMLnoCRLF(writer,",\"Description\":\"");
                // With an empty name the key is XML-encoded but written without tags. An empty key
                // writes nothing, leaving an empty description string.
                writeFieldXMLnoCRLF(writer,"",sMeasurementKey);
                writeFieldXMLnoCRLF(writer,"\"}]");
                writeFieldXMLnoCRLF(writer,",\"ManualMeasurement\":" + "null" + ",");
                writeFieldXMLnoCRLF(writer,"\"VisualInspections\":" + "null" + ",");
                writeFieldXMLnoCRLF(writer,"\"Parameters\":null");
              }
              writeFieldXML(writer,"}</b:MeasurementData>");
            }
            else if (measurementDatabaseDataType.getModePrecision().equals(MeasurementDatabaseData.ModePrecision.MP_OKF))
            {
              sMeasurementType = "MeasureActivity";

              writeFieldXMLnoCRLF(writer,"<b:MeasurementData>{");
              {
                writeFieldXMLnoCRLF(writer,"\"MainMeasurements\":[{");
                writeFieldXMLnoCRLF(writer,"\"IsRelevantMeasurement\":true,");
                writeFieldXMLnoCRLF(writer,"\"BesideMeasurements\":[]");
                // no values
                writeFieldXMLnoCRLF(writer,",\"Max\":");
                writeFieldXMLnoCRLF(writer,",\"Min\":");
                writeFieldXMLnoCRLF(writer,",\"Value\":");
                writeFieldXMLnoCRLF(writer,",\"Result\":");
                writeFieldXMLnoCRLF(writer,resultToInt(testResultItemData.getOK(),"0"));
                writeFieldXMLnoCRLF(writer,",\"Description\":\"");
                writeFieldXMLnoCRLF(writer,"",sMeasurementKey);
                writeFieldXMLnoCRLF(writer,"\"}]");
                writeFieldXMLnoCRLF(writer,",\"ManualMeasurement\":" + "null" + ",");
                writeFieldXMLnoCRLF(writer,"\"VisualInspections\":" + "null" + ",");
                writeFieldXMLnoCRLF(writer,"\"Parameters\":null");
              }
              writeFieldXML(writer,"}</b:MeasurementData>");
            }
            else
            {
              sMeasurementType = "MeasureActivity";

              writeFieldXMLnoCRLF(writer,"<b:MeasurementData>{");
              {
                writeFieldXMLnoCRLF(writer,"\"MainMeasurements\":[{");
                writeFieldXMLnoCRLF(writer,"\"IsRelevantMeasurement\":true,");
                writeFieldXMLnoCRLF(writer,"\"BesideMeasurements\":[]");
                writeFieldXMLnoCRLF(writer,",\"Max\":");
                // Measured steps fill Max, Min and Value through writeMesValueXML, which writes
                // nothing for an empty or unparsable value.
                writeMesValueXML(writer,measurementDatabaseDataType,testResultItemData.getMax());
                writeFieldXMLnoCRLF(writer,",\"Min\":");
                writeMesValueXML(writer,measurementDatabaseDataType,testResultItemData.getMin());
                writeFieldXMLnoCRLF(writer,",\"Value\":");
                writeMesValueXML(writer,measurementDatabaseDataType,testResultItemData.getResult());
                writeFieldXMLnoCRLF(writer,",\"Result\":");
                writeFieldXMLnoCRLF(writer,resultToInt(testResultItemData.getOK(),"0"));
                writeFieldXMLnoCRLF(writer,",\"Description\":\"");
                writeFieldXMLnoCRLF(writer,"",sMeasurementKey);
                writeFieldXMLnoCRLF(writer,"\"}]");
                writeFieldXMLnoCRLF(writer,",\"ManualMeasurement\":" + "null" + ",");
                writeFieldXMLnoCRLF(writer,"\"VisualInspections\":" + "null" + ",");
                writeFieldXMLnoCRLF(writer,"\"Parameters\":null");
              }
              writeFieldXML(writer,"}</b:MeasurementData>");
            }

            String sMeasurementName = "";
            sMeasurementName = sMeasurementKey;

            writeFieldXML(writer,"b:Name",sMeasurementName);
            writeFieldXML(writer,"b:SequenceStepId",UUID.randomUUID().toString());
            writeFieldXML(writer,"b:StepNumber",step + "");
            writeFieldXML(writer,"b:StepType",sMeasurementType);
            // Every step repeats the tester info. The product name fills both DeviceName and Type,
            // and empty values are left out.
            writeFieldXML(writer,"<b:TestingDeviceInfo i:type=\"EasyTransferTestingDeviceInfoServiceModel\">");
            {
              writeFieldXML(writer,"<CalibrationDate>2000-01-01T00:00:00</CalibrationDate>");
              writeFieldXML(writer,"DeviceName",sTesterProductName);
              writeFieldXML(writer,"Type",sTesterProductName);
              writeFieldXML(writer,"Manufacturer",sManufacturerName);
              writeFieldXML(writer,"MeasurementDeviceType","Unknown");
              writeFieldXML(writer,"SerialNumber",testResultHeaderData.getTesterSerialNumber());
            }
            writeFieldXML(writer,"</b:TestingDeviceInfo>");
            writeFieldXML(writer,"b:Result",resultToString(testResultItemData.getOK(),""));
          }
          writeFieldXML(writer,"</a:anyType>");

        }

      }

    }

    writeFieldXML(writer,"</b:MeasurementSteps>");

  }

  /**
   * Writes one value as a JSON object with power of ten, precision, prefix, unit and value. An
   * empty or unparsable value writes nothing. The unit is first normalised: the ohm sign becomes
   * "Ohm", and "qmm" or "mm2" becomes "mm²".
   */
  private void writeMesValueXML(FileWriter writer,MeasurementDatabaseData.MeasurementDatabaseDataType measurementDatabaseDataType,String sValue) throws IOException
  {
    if (sValue.isEmpty()) return;
    Double valFloat = Util.getDoubleFromString(sValue,true,null);
    if (valFloat == null) return;
    String sUnit = measurementDatabaseDataType.getUnit();
    sUnit = sUnit.replace("\u03a9","Ohm");
    sUnit = sUnit.replace("qmm","mm\u00b2");
    sUnit = sUnit.replace("mm2","mm\u00b2");
    int precision = MeasurementDatabaseData.makeModePrecision(measurementDatabaseDataType.getModePrecision());
    String sPrefix = ""; // unit prefix
    int power = 0; // power of ten of the prefix
    // A one-character unit such as "V" is never split into prefix and unit.
    if (sUnit.length() > 1)
    {
      sPrefix = sUnit.substring(0,1);
      // The first character is taken as a prefix. Example: "kOhm" gives prefix "k", power 3 and
      // unit "Ohm". "mm²" and "km" keep the whole unit with an empty prefix. Unknown first
      // characters also give an empty prefix and power 0.
      if (sPrefix.equals("n"))
        power = -9;
      else if (sPrefix.equals("\u00b5") || sPrefix.equals("u"))
        power = -6;
      else if (sPrefix.equals("m"))
        if ((sUnit.length() >= 2) && sUnit.substring(0,2).equals("mm"))
          sPrefix = "";
        else
          power = -3; // "Milli"
      else if (sPrefix.equals("k"))
        if ((sUnit.length() >= 2) && sUnit.substring(0,2).equals("km"))
          sPrefix = "";
        else
          power = 3;
      else if (sPrefix.equals("M") || sPrefix.equals("G"))
        power = 6;
      else
        sPrefix = "";
      // The prefix character is removed only when a power was assigned.
      if (power != 0) sUnit = sUnit.substring(1);
    }

    writeFieldXMLnoCRLF(writer,"{");
    writeFieldXMLnoCRLF(writer,"\"Power\":");
    writeFieldXMLnoCRLF(writer,Integer.toString(power));
    writeFieldXMLnoCRLF(writer,",\"Precision\":");
    writeFieldXMLnoCRLF(writer,Integer.toString(precision));
    writeFieldXMLnoCRLF(writer,",\"Prefix\":\"");
    writeFieldXMLnoCRLF(writer,sPrefix);
    writeFieldXMLnoCRLF(writer,"\",\"Unit\":\"");
    writeFieldXMLnoCRLF(writer,sUnit);
    writeFieldXMLnoCRLF(writer,"\",\"Value\":");
    // The inner format builds the pattern from the precision, for example "%.1f" for 1, so 12.34
    // is written as 12.3. A decimal comma from the locale is replaced with a dot.
    writeFieldXMLnoCRLF(writer,String.format(String.format("%%.%df",precision),valFloat).replace(",","."));
    writeFieldXMLnoCRLF(writer,",\"RangerResult\":");
    writeFieldXMLnoCRLF(writer,"0");
    writeFieldXMLnoCRLF(writer,"}");

  }

  /**
   * Maps a stored result to the export wording. Anything containing "OK" maps to Passed, then
   * anything containing "F" to Failed; all else gets the given default.
   */
  private String resultToString(String result,String resultUnknown)
  {
    if (result.contains("OK"))
      return "Passed";
    if (result.contains("F"))
      return "Failed";
    return resultUnknown;
  }

  /**
   * Maps a stored result to the JSON result number. "OK" gives 1 and "Failed" gives 0. The callers
   * pass "0" as the default, so every other value is also written as 0.
   */
  private String resultToInt(String result,String resultUnknown)
  {
    if (result.contains("OK"))
      return "1";
    if (result.contains("Failed"))
      return "0";
    return resultUnknown;
  }

}
