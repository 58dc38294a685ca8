package de.quavinex.bluetooth1st.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.AppliancesListAdapter;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DbReadCallback;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.TestResultHeaderData;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.enumerate.ApplianceSettingType;
import de.quavinex.bluetooth1st.list_items.AppliancesListItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.pdf.GenerateReportActivity;
import de.quavinex.bluetooth1st.pm.PmTree;
import de.quavinex.bluetooth1st.pm.PmTreeMaker;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Relies on helpers inherited from FullScreenActivity: checkCrash, alertWrapperInit,
 * getAlertWrapperDialog, doAlertWrapperDialogDismiss, showSpinner and hideSpinner.
 */
public class AppliancesActivity extends FullScreenActivity {

	  /**
	   * View id given to the EditText of the search dialog and the new-ID dialogs; in askIdNumber
	   * it replaces the id that the inflated layout gave the field.
	   */
	  private static final int TEXT_ID = 0;

	  // resize some GUI items according to actual screen size
	  private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
	  
	  /**
	   * One wrapper shared by every dialog started here. Because it is static, onCreate binds it
	   * to the current activity through alertWrapperInit before any dialog can be started.
	   */
	  private static final AlertWrapper mAlertWrapper = new AlertWrapper ();	  
	  
	  /**
	   * The list and the ID field are static and are assigned again by findViewById in each
	   * onCreate. Worker threads and posted runnables reach the views through these fields.
	   */
	  private static ListView     lv1;
	  private static EditText        edIDNumber;
	  
	  /**
	   * True when the customer has more appliances than
	   * SafetyTestApplication.BigDatabaseIDNumbersLimit, and recomputed only when InitData reads
	   * the database. In this mode the all-customers checkbox is hidden, and an ID missing from
	   * the loaded list is fetched on its own with the big-database lookup and registered through
	   * addBigDatabaseIDNumber.
	   */
	  private static boolean useBigDatabaseIDNumbers = false;
	  
	  /**
	   * Full list for the current customer, with each ID at the same index in appliances_all_IDs.
	   * Every add, replace or remove in this class touches both lists, so an index from
	   * arraySearchIgnoreCase on the IDs also addresses appliances_all. InitData clears both lists
	   * when their sizes differ.
	   */
	  private static List<ApplianceData> appliances_all = new ArrayList<>();
      private static List<String>        appliances_all_IDs = new ArrayList<>();
      /**
       * Null means no search or filter result is shown. Otherwise it is a strict subset of
       * appliances_all, because doSearch and processFilterResult set it back to null when nothing
       * matches or everything matches.
       */
      private static List<ApplianceData> appliances_filtered = null;
	  
	  /**
	   * Text of the last ID search. Running doSearch again with the same text while bLastSearchON
	   * is set clears the search, so the search button works as a toggle.
	   */
	  private static String sLastSearchAppliance = "";
	  private static boolean bLastSearchON = false;

      /**
       * Set while InitData reloads, and the button handlers return early while it is true. The
       * worker clears it right after queuing its UI update, so the adapter may still be replaced
       * shortly after the flag drops.
       */
      private static boolean isLoadingDb = false;

      /**
       * Appliance of the row last selected through setSelectedItem, or null.
       * startApplianceSettingsActivity prefers its ID over the passed one, and with EUP device
       * groups it also prefers its values over the passed pattern.
       */
      private static ApplianceData lastSelApplianceData = null;

      /**
       * Appliance to base a new entry on. Other screens set it through the public setter, and this
       * class sets it after a restore or a big-database lookup. addAppliance ignores it when its
       * customer number differs from sCustomerNumber; otherwise it skips the last-tested lookup.
       */
      private static ApplianceData useSelectedAppliance = null;
      public static void setUseSelectedAppliance(ApplianceData useSelAppl) {
          useSelectedAppliance = useSelAppl;
      }
      
      /**
       * Filled by getCustomer from the application's last customer number. An empty number after
       * getCustomer means the customer was not found, and onCreate then closes the screen.
       */
      private static String sCustomerNumber = "";
      private static String sCustomerName   = "";

      /**
       * Index into the adapter currently set on lv1, not into appliances_all; -1 means nothing is
       * selected. Callers set it to -1 or -2 right before calling setSelectedItem on a new
       * adapter, because setSelectedItem does nothing when the requested position equals this
       * value.
       */
      private static int mCurrSelected  = -1;

      /**
       * Lets other screens see whether big-database mode is active for the current customer.
       */
      public static boolean getUseBigDatabaseIDNumbers() {
          return useBigDatabaseIDNumbers;
      }
      /**
       * Resets the static list, search and selection state and the shared filter. It is called
       * only on a fresh start, because these statics otherwise survive recreation of the activity.
       */
      private void initVars() {
          appliances_all = new ArrayList<>();
          appliances_all_IDs = new ArrayList<>();
          appliances_filtered = null;
          sLastSearchAppliance = "";
          bLastSearchON = false;
          lastSelApplianceData = null;
          mCurrSelected = -1;
          isLoadingDb = false;
          isSearchBusy = 0;

          FilterActivity.FilterClear();
      }

      /**
       * Builds the screen in a fixed order: crash check, reset on a fresh start, layout, size
       * adjustments, customer lookup, then the list load. getCustomer must run after
       * setContentView because it writes the title view, and lv1 and edIDNumber must be found
       * before InitData posts work that uses them.
       */
      @Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          LogDump.i("=== onCreate " + (savedInstanceState == null ? "NEW":"reopen") );
          LogDump.i("LastCustomerNumber=<"+SafetyTestApplication.getLastCustomerNumber()+">, LastIDNumber=<"+SafetyTestApplication.getLastIDNumber()+">");
          // When the inherited checkCrash reports true, the screen closes before any view or data
          // is touched.
          if(checkCrash()) {
              finish();
              return;
          }
          // A fresh start (no saved state) resets the statics; on recreation the list loaded
          // earlier is kept and reused.
          if(savedInstanceState == null) {
              initVars();
          }

          alertWrapperInit( this, mAlertWrapper );

          setContentView(R.layout.activity_appliances);
          
          adjustItems();

          // Read Customer from Preferences
          getCustomer();
          // Without a valid customer there is nothing to list, so the screen closes after a toast.
          if(sCustomerNumber.isEmpty()) {
              Util.makeLogToast(this, getString(R.string.empty_CustomerNumber), Toast.LENGTH_SHORT).show();
              finish();
              return;
          }
                    
          lv1 = findViewById(R.id.appliances_list);

          // Setup EditText IDNumber
          edIDNumber = findViewById(R.id.application_settings_top_panel_id);
          // The ID field accepts at most as many characters as the database column allows.
          int maxLengthIDNumber = ApplianceDataSource.getMaxLenByType(ApplianceDataSource.columnType.IDNumber);
          edIDNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter( maxLengthIDNumber ) });
          edIDNumber.setText("");
          // block built in keyboard popping up
          edIDNumber.setShowSoftInputOnFocus(false);

          List<ApplianceData> applModList = SafetyTestApplication.getApplianceModifiedList();
          // After recreation with one or more appliances reported as modified, only the first one
          // is merged into the kept list. Otherwise the database is read on a fresh start or when
          // the kept list is empty, and in any other case the existing list is reused.
          if (savedInstanceState != null && applModList != null && applModList.size() != 0) {
              InitData( applModList.get(0), null, false, true, "");
          }
          else {
              // uses AppliancesActivity::appliances_all if valid
              InitData( null, null, savedInstanceState == null || appliances_all.size()==0, false, "");
          }
          // Focuses the ID field and selects its text, so typed or scanned input replaces it.
          edIDNumberFocusSel();

          // List_OnClick
          lv1.setOnItemClickListener(new OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                  // A tap only selects the row; the buttons below then act on that selection.
                  setSelectedItem( position );
              }
          });
          
          // Button Plus:
          findViewById(R.id.button_plus).setOnClickListener( new OnClickListener() {
              @Override
              public void onClick(View v)
              {
                LogDump.i("[PLUS]");
                // Each button first checks isLoadingDb, so no action runs against a list that
                // InitData's worker is replacing.
                if(isLoadingDb) {
                    LogDump.i( "Button ignored while lading DB");
                    return;
                }

                Util.hideKeyboard(AppliancesActivity.this);
                // The plus button proposes a new ID by incrementing the last tested or entered ID;
                // see addAppliance.
                addAppliance(addAppliance_mode.ADD_APPLIANCE_INCREMENT_LAST_TESTED);
              }
          });
        
          // Button Edit
          findViewById(R.id.button_edit).setOnClickListener( new OnClickListener() {
              @Override
              public void onClick(View v)
              {  

                  LogDump.i("[EDIT]");
                  if(isLoadingDb) {
                     LogDump.i( "Button ignored while lading DB");
                     return;
                  }
                  Util.hideKeyboard(AppliancesActivity.this);
                  // The selection is read from the shown adapter and is null when no row is
                  // selected.
                  String selIDNumber = getSelectedIDNumber();
                  if (null == selIDNumber) {
                      Util.makeLogToast(AppliancesActivity.this,
                                        getString(R.string.no_data_selected),
                                        Toast.LENGTH_SHORT ).show();
                  }
                  else {
                      LogDump.i("Edit IDNumber=<"+selIDNumber+">");
                      // false opens the settings of an existing record, not a new one.
                      startApplianceSettingsActivity(selIDNumber, null, null, false /*not new*/);
                  }
              }
          });

          // Button MEMORY
          findViewById(R.id.button_memory).setOnClickListener( new OnClickListener() {
              @Override
              public void onClick(View v)
              {  
                LogDump.i("[MEMORY]");

                if(isLoadingDb) {
                    LogDump.i( "Button ignored while lading DB");
                    return;
                }

                Util.hideKeyboard(AppliancesActivity.this);
                // The test results screen receives this activity's own extras plus the selected
                // ID.
                String selIDNumber = getSelectedIDNumber();
                if (null == selIDNumber) {
                    Util.makeLogToast(AppliancesActivity.this,
                                      getString(R.string.no_data_selected),
                                      Toast.LENGTH_SHORT ).show();
                }
                else {
                    Intent intent = new Intent(AppliancesActivity.this, TestResultsActivity.class);
                    // Copies the extras this activity was started with, then adds the selected ID
                    // under sIDNumber.
                    intent.putExtras(getIntent());
                    intent.putExtra("sIDNumber", selIDNumber);
                    startActivity(intent);
                }
              }
          });
      
          // Button PROTOCOL TEST
          findViewById(R.id.button_protocol).setOnClickListener( new OnClickListener() {
              @Override
              public void onClick(View v)
              {  
            	LogDump.i("[PROTOCOL]");

                  if(isLoadingDb) {
                      LogDump.i( "Button ignored while lading DB");
                      return;
                  }

            	Util.hideKeyboard(AppliancesActivity.this);
            	// Reports the newest test of the selected appliance. The last test header supplies
            	// the test number, PmTreeMaker builds the tree for that single test, and the
            	// report screen picks the tree up from the application.
            	ApplianceData selAppliance = getSelectedApplianceData();
                if (null == selAppliance) {
                    Util.makeLogToast(AppliancesActivity.this,
                                      getString(R.string.no_data_selected),
                                      Toast.LENGTH_SHORT ).show();
                }
                else {

                  TestResultHeaderData lastTestResultHeaderData = null;
                  // If the data source does not open, the header stays null and the no-data toast
                  // is shown.
                  TestResultHeaderDataSource dataSource1 = new TestResultHeaderDataSource( AppliancesActivity.this,
                                                                                            DefaultRepository.getInstance(AppliancesActivity.this));
                  if( dataSource1.open() ) {
                        lastTestResultHeaderData = dataSource1.getLastTestResultHeaderData( selAppliance.getCustomerNumber(),
                                                                                            selAppliance.getIDNumber());
                        dataSource1.close();
                  }
                  if (null == lastTestResultHeaderData) {
                        Util.makeLogToast(AppliancesActivity.this,
                                          getString(R.string.no_data_found),
                                          Toast.LENGTH_SHORT ).show();
                  }
                  else {
                      PmTree selPmTree = PmTreeMaker.makePmTree(AppliancesActivity.this,
                                                                selAppliance.getCustomerNumber(),
                                                                selAppliance.getIDNumber(),
                                                                lastTestResultHeaderData.getTestNumber(),
                                                                null);

                      // Error Alert if no measurements:
                      if( selPmTree == null ) {
                            LogDump.e("makePDF err! cant make PmTree file");
                            // This handler already runs on the UI thread, where runOnUiThread
                            // executes the toast at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Util.makeLogToast(AppliancesActivity.this,
                                                      getString(R.string.cannot_make_PDF),
                                                      Toast.LENGTH_SHORT ).show();
                                }
                            });
                      }
                      else {
                        Intent intent = new Intent(AppliancesActivity.this, GenerateReportActivity.class);
                        // The tree is handed over through a static in the application, not as an
                        // intent extra.
                        SafetyTestApplication.setExtra_pmTree(selPmTree);
                        startActivityForResult(intent, Constants.GENERATING_REPORT);
                      }
                  } 
                }
              }
          });
      
          // Button FILTER
          findViewById(R.id.button_filter).setOnClickListener( new OnClickListener() {
              @Override
              public void onClick(View v)
              {  
                LogDump.i("[FILTER]");

                  if(isLoadingDb) {
                      LogDump.i( "Button ignored while lading DB");
                      return;
                  }

                  Util.hideKeyboard(AppliancesActivity.this);
                  Intent intent = new Intent(AppliancesActivity.this, FilterActivity.class);
                  String selIDNumber = getSelectedIDNumber();
                  int nCust = sCustomerNumber.length();
                  // The filter screen gets the customer and ID only when both are non-empty;
                  // otherwise it starts without a preset.
                  if(nCust>0 && selIDNumber!=null && selIDNumber.length()>0) {
                      intent.putExtra("selCustomer", sCustomerNumber );
                      intent.putExtra("sIDNumber", selIDNumber);
                  }
                  // The result comes back through onActivityResult with SET_FILTER and is applied
                  // by processFilterResult.
                  startActivityForResult(intent, Constants.SET_FILTER);
              }
          });
      
          // Button LIST (shortcut to Protocol Test)
          findViewById(R.id.button_list).setOnClickListener( new OnClickListener() {
              @Override
              public void onClick(View v)
              {
                LogDump.i("[LIST]");
                  if( isLoadingDb ) {
                        LogDump.i( "Button ignored while lading DB");
                        return;
                  }

                    Util.hideKeyboard(AppliancesActivity.this);

                    // There is nothing to report when no search result is active and the full list
                    // is empty.
                    if( (appliances_filtered == null) && (appliances_all.size() == 0) ) {
                        Util.makeLogToast( AppliancesActivity.this, getString(R.string.no_data_selected), Toast.LENGTH_SHORT ).show();
                    } else {
                        // The report covers exactly the rows on screen: the search or filter
                        // result when one is active, else all appliances.
                        List<ApplianceData> visibleAppliances;
                        if(appliances_filtered != null)
                            visibleAppliances = appliances_filtered;
                        else
                            visibleAppliances = appliances_all;
                        // One pair per visible appliance, each with an empty test number; three
                        // visible appliances give three pairs such as (ID, "").
                        final PmTreeMaker.IDNumber_TestNumber [] arrIDNumber_TestNumber =
                            new PmTreeMaker.IDNumber_TestNumber[ visibleAppliances.size() ];
                        int i = 0;
                        for(ApplianceData app : visibleAppliances) {
                            String sIDNumber     = app.getIDNumber();
                            String sTestNumber = "";
                            arrIDNumber_TestNumber[i++] = new PmTreeMaker.IDNumber_TestNumber(sIDNumber, sTestNumber);
                        }
                        // The callback is stored in the field so that onDestroy can send it
                        // setFullStop while the worker builds the tree.
                        dbReadCallback = new DbReadCallback(AppliancesActivity.this, R.string.reading_datarecords);
                        // Building the tree reads the database, so it runs off the UI thread; the
                        // toast and the activity start are posted back to the UI thread.
                        new Thread() {
                             @Override
                            public void run() {
                                final PmTree selPmTree = PmTreeMaker.makePmTree(AppliancesActivity.this,
                                                                                sCustomerNumber,
                                                                                arrIDNumber_TestNumber,
                                                                                dbReadCallback);
                                // The progress dialog closes one second later on the main looper,
                                // whether or not a tree was built.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dbReadCallback.endDialog();
                                    }
                                }, 1000);

                                // Error Alert if no measurements:
                                if( selPmTree == null ) {
                                    LogDump.e("makePDF err! cant make PmTree file");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Util.makeLogToast( AppliancesActivity.this, getString(R.string.cannot_make_PDF), Toast.LENGTH_SHORT ).show();
                                        }
                                    });
                                } else {

                                    // The PDF template for list reports is taken from the current
                                    // language and stored for the report screen.
                                    int lastPdfTemplate = SafetyTestApplication.getCurrLanguage().appliancesListResDscPdfTempl;
                                    SafetyTestApplication.setLastPdfTemplate(lastPdfTemplate);

                                    // Launch report activity
                                    runOnUiThread( new Runnable() {
                                        public void run() {
                                            Intent intent = new Intent(AppliancesActivity.this, GenerateReportActivity.class);
                                            // modeList asks the report screen for a list report
                                            // instead of a single-test report.
                                            intent.putExtra("modeList", true);
                                            SafetyTestApplication.setExtra_pmTree(selPmTree);
                                            // A filter description is stored only while a search
                                            // or filter result is shown; otherwise the stored
                                            // description is set to null.
                                            if(appliances_filtered != null) {
                                                SafetyTestApplication.setLastFilterDscr(FilterActivity.GetFilterDescription(AppliancesActivity.this));
                                            }
                                            else {
                                                SafetyTestApplication.setLastFilterDscr(null);
                                            }
                                            startActivityForResult( intent, Constants.GENERATING_REPORT);
                                        }
                                    });
                                }
                            }
                          }.start();
                    }
              }
          });

          // Button Play
          findViewById(R.id.button_play).setOnClickListener( new OnClickListener() {
              @Override
              public void onClick(View v)
              {
                LogDump.i("[PLAY]");

                  if(isLoadingDb) {
                      LogDump.i( "Button ignored while lading DB");
                      return;
                  }

                  Util.hideKeyboard(AppliancesActivity.this);

                  String selIDNumber = getSelectedIDNumber();
                  if(selIDNumber==null) {
                      Util.makeLogToast(AppliancesActivity.this,
                                        getString(R.string.no_data_selected),
                                        Toast.LENGTH_SHORT ).show();
                  }
                  else {
                      // need to remove exclamation marks for test and smile
                      if( SafetyTestApplication.isTestAndSmileMode() ) {
                         // verify if appliance IDNumber is marked to delete, ask if to restore
                         if( !sCustomerNumber.isEmpty() && selIDNumber != null && !selIDNumber.isEmpty() ) {
                             // The record is read again from the database, so the "!" mark is
                             // checked on the stored data and not on the list entry.
                             ApplianceData selAppl;
                             ApplianceDataSource ds = new ApplianceDataSource( AppliancesActivity.this,
                                                                               DefaultRepository.getInstance(AppliancesActivity.this));
                             if( ds.open() ) {
                                 selAppl = ds.getFoundApplianceData(sCustomerNumber, selIDNumber);
                                 ds.close();
                                 // If the data source does not open, nothing happens. A missing or
                                 // unmarked record starts the test directly, and a marked one
                                 // first asks whether to restore it.
                                 if(selAppl != null && selAppl.getDeviceDescription().startsWith("!")) {
                                            final String devDescription = selAppl.getDeviceDescription();
                                            final ApplianceData appl = selAppl;
                                            // restore this appliance?
                                            AlertBuilderMod alert = new AlertBuilderMod(AppliancesActivity.this);
                                            alert.setMessage(getString(R.string.askReuseDeleted));
                                            alert.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface arg0, int arg1) {
                                                     LogDump.i("[YES]");

                                                     // Strips every leading mark, so "!!Drill" becomes
                                                     // "Drill".
                                                     String sShortDevice = devDescription;
                                                     while (sShortDevice.startsWith("!")) {
                                                         sShortDevice = sShortDevice.substring(1);
                                                     }

                                                     // With unique IDs on, restoring is refused when some
                                                     // customer has a record with this ID that is not
                                                     // marked. The first such record among the returned
                                                     // matches names that customer in the toast.
                                                     if(SafetyTestApplication.getUniqueIdOn()) {
                                                         // search id number in all customer
                                                         String sCustomerAlready = "";
                                                         ApplianceDataSource dataSource = new ApplianceDataSource( AppliancesActivity.this,  DefaultRepository.getInstance(AppliancesActivity.this));
                                                         if( dataSource.open() ) {
                                                             List<ApplianceData> appliances = dataSource.searchAllCustomersAppliancesData(selIDNumber, 500);
                                                             if(appliances != null && appliances.size()>0) {
                                                                 // use first one not marked to delete
                                                                 for(ApplianceData app: appliances) {
                                                                     if( !app.getDeviceDescription().startsWith("!") ) {
                                                                         sCustomerAlready = app.getCustomerNumber();
                                                                         break;
                                                                     }
                                                                 }
                                                             }
                                                             dataSource.close();
                                                             if(!sCustomerAlready.isEmpty()) {
                                                                 final String sCust = sCustomerAlready;
                                                                 runOnUiThread( new Runnable() {
                                                                     @Override
                                                                     public void run() {
                                                                         String strCustomer = getString(R.string.used_IDNumber_cust).replace("#", sCust);
                                                                         Util.makeLogToast(  AppliancesActivity.this, strCustomer, Toast.LENGTH_SHORT ).show();
                                                                     }
                                                                 });
                                                                 // Leaves the click handler; the mark stays and no
                                                                 // test starts.
                                                                 return;
                                                             }
                                                         }
                                                     }

                                                     // The stripped description is saved with the same
                                                     // data source. Only a successful save makes the
                                                     // appliance the selected base and starts the test.
                                                     appl.setDeviceDescription( sShortDevice );
                                                     
                                                     boolean bStartOK = false;
                                                     if( ds.open() ) {
                                                         if( ds.saveApplianceData(appl) ) {
                                                            bStartOK = true;
                                                            setUseSelectedAppliance(appl);
                                                         }
                                                         ds.close();
                                                         if( bStartOK ) {
                                                            executePLAY( selIDNumber );
                                                         }
                                                     }
                                                     // A failed open or a failed save ends with the start
                                                     // error toast.
                                                     if( !bStartOK ) {
                                                        runOnUiThread( new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Util.makeLogToast(  AppliancesActivity.this, getString(R.string.errStartMes), Toast.LENGTH_SHORT ).show();
                                                            }
                                                        });
                                                     }
                                                 }
                                            });
                                            alert.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface arg0, int arg1) {
                                                      LogDump.i("[NO]");
                                                  }
                                            });
                                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                                public void onDismiss(DialogInterface dialog) {
                                                                 LogDump.i("DLG END");
                                                                }
                                            });                                            
                                            // Nothing starts until the user answers; NO only logs.
                                            mAlertWrapper.start(alert);
                                 }
                                 else {
                                     executePLAY( selIDNumber );
                                 }
                             }
                         }
                      } else {
                              executePLAY( selIDNumber );
                      }
                  }
              }
          });

          // Button Delete
          findViewById(R.id.button_del).setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                  LogDump.i("[DEL]");
                  if(isLoadingDb) {
                      LogDump.i( "Button ignored while lading DB");
                      return;
                  }
                  Util.hideKeyboard(AppliancesActivity.this);
                  // Delete acts on the selected row.
                  final ApplianceData aData = getSelectedApplianceData();
                  if (null == aData) {
                      Util.makeLogToast(AppliancesActivity.this,
                                        getString(R.string.no_data_selected),
                                        Toast.LENGTH_SHORT ).show();
                  } else {
                      // don't allow deleting appliances already marked to delete (test&smile-mode) (marked with "!")
                      if( SafetyTestApplication.isTestAndSmileMode() && aData.getDeviceDescription().startsWith("!") ) {
                            // Only a toast is shown here, no question is asked, and nothing is
                            // changed.
                            runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    Util.makeLogToast( AppliancesActivity.this, getString(R.string.cannot_delete_DB), Toast.LENGTH_SHORT ).show();
                                }
                            });
                      }
                      else {
                            AlertBuilderMod mod = new AlertBuilderMod(AppliancesActivity.this);

                            // The question depends on whether test results exist for the
                            // appliance; finding one header is enough.
                            boolean bHasTestData = false;
                            TestResultHeaderDataSource headersDS = new TestResultHeaderDataSource( AppliancesActivity.this,
                                                                                                    DefaultRepository.getInstance(AppliancesActivity.this));
                            if (headersDS.open()) {
                                TestResultHeaderData keyHeader = headersDS.getFoundTestResultHeaderData(SafetyTestApplication.getLastCustomerNumber(), aData.getIDNumber(), null);
                                if (keyHeader != null)
                                         bHasTestData = true;
                                headersDS.close();
                            }
                            // The message is the question, then a line with the ID label and the
                            // ID.
                            mod.setMessage(getString(bHasTestData ? R.string.qst_del_appliance : R.string.qst_del_appliance_only)+"\n"+getString(R.string.appliance_settings_IDNumber)+": "+aData.getIDNumber());
                      
                            mod.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    LogDump.i("[YES]");
                                    // Deletion runs on the UI thread, where InitData rebuilds the
                                    // list.
                                    runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {
                                            DeleteApplianceConfirmed(aData.getIDNumber());
                                        }
                                    });
                                }
                             });
                             mod.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface arg0, int arg1) {
                                     LogDump.i("[NO]");
                                 }
                              });
                              mAlertWrapper.start(mod);
                       }
                  }
              }
          });

          // Button BARCODE
        findViewById(R.id.button_barcode).setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v)
              {
                  LogDump.i("[BARCODE]");

                  if(isLoadingDb) {
                      LogDump.i( "Button ignored while lading DB");
                      return;
                  }

                Util.hideKeyboard(AppliancesActivity.this);
                Intent intent = new Intent(AppliancesActivity.this,
                                                BarcodeScannerActivity.class);

                // The scanned text comes back through onActivityResult and is handled by
                // processBarcodeResult.
                startActivityForResult(intent, Constants.BARCODE_SCAN_REQUEST_CODE);
              }
          });

          // Button Search
          ImageButton btnSearch = findViewById(R.id.button_search);
          // The plain icon means no search result is shown; doSearch and processFilterResult
          // switch to the "F" icon while a result is shown.
          btnSearch.setImageResource(R.drawable.button_search_selector);

          btnSearch.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v)
              {
            	LogDump.i("[SEARCH] in button_search");

                  if(isLoadingDb) {
                      LogDump.i( "Button ignored while lading DB");
                      return;
                  }

            	doSearch();
              }
          });
          
          // Tapping the ID field opens the search dialog, because the field's own soft keyboard is
          // turned off.
          edIDNumber.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View arg0) {
            	 askIdNumber();
              }
          });
    }
    
    /**
     * Linear scan that returns the first index whose string equals key ignoring case, or -1. Used
     * on appliances_all_IDs, the index also addresses appliances_all. An empty key matches only an
     * empty ID.
     */
    private static int arraySearchIgnoreCase(List<String> arr, String key) {
      int idx=0;
      for( String appID : arr ) {
        if( appID.equalsIgnoreCase(key) ) {
            return idx;
        }
        ++ idx;
      }
      return -1;
    }

    /**
     * Turns a scanned barcode into an ID according to the application options and returns "" when
     * it cannot be used. Other screens can call it too; toasts are posted through the given
     * activity.
     */
    public static String useBarcodeOptions(final Activity activity, final String sBarcodeOrg)
    {
        // An empty or all-whitespace scan returns "" without a toast.
        final String sBarcode = sBarcodeOrg.trim();
        if(sBarcode.isEmpty())
            return "";
        String sIDNumber;
        // With the option on, only the run of digits at the end is kept: "INV-0042" gives "0042",
        // while "0042A" gives "" and leads to the error toast.
        if(SafetyTestApplication.getLastDigBarcodeOn()) {
            // use trailing digits only
            int index = sBarcode.length();
            sIDNumber = "";
            // Walks back from the last character, prepending each digit, and stops at the first
            // non-digit or at the start.
            while(--index >= 0 && Util.isCharDigit(sBarcode.charAt(index))) {
                sIDNumber = sBarcode.charAt(index) + sIDNumber;
            }
        }
        else {
            sIDNumber = sBarcode;
        }

        String sFixErr = "";
        // A fixed ID length above zero rejects IDs of any other length. With length 6, the ID
        // "0042" is cleared and the toast gets " (L=6)".
        int nFix = SafetyTestApplication.getFixedIdLength();
        if (nFix > 0) {
            if (sIDNumber.length() != nFix) {
                sFixErr = " (L=" + nFix + ")";
                sIDNumber = "";
            }
        }

        // Every rejection ends here; the toast shows at most the first 30 characters of the
        // trimmed barcode.
        if(sIDNumber.isEmpty()) {
            final String sFixErrMes = sFixErr;
            activity.runOnUiThread ( new Runnable() {
                @Override
                public void run() {
                    Util.makeLogToast(activity, activity.getString(R.string.strIdIllegalOpt) + sFixErrMes + ": " +
                                      Util.substringSafe(sBarcode, 0, 30), Toast.LENGTH_SHORT ).show();
                }
            });
        }

        return sIDNumber;
    }

    /**
     * Stores the ID as the last ID before validating, since CheckValidApplianceData itself
     * receives no ID.
     */
    private void executePLAY(String sIDNumber) {
    	SafetyTestApplication.setLastIDNumber( this, sIDNumber );
        // verify if appliance data is valid
        ApplianceSettingsActivity.CheckValidApplianceDataRetClass retChk = ApplianceSettingsActivity.CheckValidApplianceData( this, true);

        // Invalid data opens the settings screen instead, passing on the type to select for
        // automatic selection.
        if(!retChk.retOK)
        {
                LogDump.i("calling [Edit] because of empty mandatory fields or must reselect dev for notech");
                startApplianceSettingsActivity(sIDNumber, null, retChk.typeToSelect, false /*not new*/);
        }
        else
        {
                // go to measurements settings activity if valid
                Intent intent = new Intent(this, MeasurementSettingsActivity.class);

                // pass intent extras from AppliancesActivity to MeasurementSettingsActivity
                intent.putExtras(getIntent());

                // start measurements settings activity
                startActivity(intent);
        }
    }

    /**
     * Progress callback of the current database read, shared by InitData, processFilterResult and
     * the list report; onDestroy stops whichever one is current.
     */
    private DbReadCallback dbReadCallback = null;
    

    /**
     * Guards isSearchBusy, which both the calling thread and the search's UI runnable change.
     */
    private final Lock lockSearchBusy = new ReentrantLock();
    /**
     * doSearch sets it to 2. It drops by one when doSearch returns and by one when the UI update
     * finishes, so a new search is refused until both have happened.
     */
    private int isSearchBusy = 0; // > 0 while a search is running

      /**
       * Filters appliances_all by the ID field text as a case-insensitive substring, rebuilds the
       * adapter with the result and selects the matching row. Filtering runs on a worker thread
       * and the adapter swap runs on the UI thread.
       */
      private void doSearch() {
          Util.hideKeyboard(AppliancesActivity.this);

          if(appliances_all == null)
              return;
          // Checks and sets the counter under the lock, so two quick taps cannot start two
          // searches.
          lockSearchBusy.lock();
          if(isSearchBusy>0)
          {
             lockSearchBusy.unlock();
             LogDump.w("doSearch skipped busy");
             return;
          }
          isSearchBusy = 2;
          lockSearchBusy.unlock();

          LogDump.w("doSearch beg");
          try {
              // The worker hides the spinner again after it has queued the UI update.
              showSpinner(false /*BEG*/);

              new Thread() {
                  @Override public void run() {
                      LogDump.w("doSearch TH beg");
                      // Clears focus and closes the soft keyboard on the main thread. The block is
                      // posted to the main looper, and runOnUiThread called from there runs it at
                      // once.
                      Handler handlerHide = new Handler(Looper.getMainLooper());
                      handlerHide.post(new Runnable() {
                          @Override public void run() {
                              runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      View view = AppliancesActivity.this.getCurrentFocus();
                                      if (view != null) {

                                          view.clearFocus();
                                          InputMethodManager imm = (InputMethodManager) AppliancesActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                      }

                                  }
                              });
                          }
                          });
                      // Apply just IDNumber filter
                      String sIDNumber = Util.getFixInputText( edIDNumber );
                      LogDump.i("doSearch IDNumber = <"+sIDNumber+">");
                      // Repeating the active search text empties it, which makes the branch below
                      // drop the filter. Searching "12" twice first shows the matches, then the
                      // full list again.
                      if( sIDNumber.length()>0 ) {
                          // same search again clears the search
                          if( sIDNumber.equals(sLastSearchAppliance) && bLastSearchON ) {
                              sIDNumber = "";
                          }
                      }
                      // Stored before filtering, so the next run can detect the repeat.
                      sLastSearchAppliance = sIDNumber;

                      // A one-element array, so the UI runnable can write the index of the found
                      // row.
                      final int [] idxFound = {-1};
                      if (sIDNumber.isEmpty()) {
                          appliances_filtered = null;
                      }
                      else {
                              // Substring match ignoring case: "ab1" matches "XAB12" and "ab100"
                              // but not "A-B1".
                              appliances_filtered = new ArrayList<>();
                              String sIDNumberLowerCase = sIDNumber.toLowerCase();
                              for (ApplianceData app : appliances_all) {
                                  String sAppIDLowerCase = app.getIDNumber().toLowerCase();
                                  if (sAppIDLowerCase.contains(sIDNumberLowerCase)) {
                                      appliances_filtered.add(app);
                                  }
                              }
                              // A result that is empty or as large as the full list is not kept as
                              // a filter. The full list is shown, and the toast says which case
                              // applied.
                              if (appliances_filtered.size() == 0 || appliances_filtered.size() == appliances_all.size()) {
                                  idxFound[0] = -1;
                                  final int resMes =  (appliances_filtered.size() == 0) ? R.string.no_data_found : R.string.filter_matches_all;
                                  appliances_filtered = null;
                                  if (sIDNumber.length() > 0) {
                                      // show warning: no data or all found
                                      runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              Util.makeLogToast(AppliancesActivity.this, getString(resMes), Toast.LENGTH_SHORT).show();
                                              // restore edIDNumber focus
                                              edIDNumberFocusSel();
                                          }
                                      });
                                  }
                              }
                              else {
                                  // add filter-like ID
                                  FilterActivity.setFilterLikeID(sLastSearchAppliance);
                              }
                      }

                      // setup appliances adapter
                      LogDump.w("doSearch UI");
                      // The adapter is rebuilt on the UI thread from whatever appliances_filtered
                      // holds at that moment.
                      runOnUiThread(new Runnable() {
                          @Override public void run() {
                              LogDump.w("doSearch UI beg");

                              AppliancesListAdapter adp = new AppliancesListAdapter( AppliancesActivity.this );
                              // Without a result, the row is found by a case-insensitive full
                              // match of the field text in all IDs. The text is read again here,
                              // so after a repeated search is cleared the typed appliance stays
                              // selected.
                              if(appliances_filtered == null) {
                                  for(ApplianceData app : appliances_all) {
                                      adp.addItem(app);
                                  }
                                  ImageButton btnSearch = findViewById(R.id.button_search);
                                  btnSearch.setImageResource(R.drawable.button_search_selector);
                                  setTitleCompany(appliances_all.size(), false);
                                  bLastSearchON = false;

                                  // select text item corresponding to IDNumber field
                                  String sIDNumber = Util.getFixInputText(edIDNumber);
                                  LogDump.i("doSearch IDNumber = <" + sIDNumber + ">");
                                  if (sIDNumber.length() > 0) {
                                      idxFound[0] = arraySearchIgnoreCase(appliances_all_IDs, sIDNumber);
                                  }
                              }
                              else {
                                  // With a result, the first row whose ID equals the field text
                                  // exactly, case included, is selected. No match leaves -1, which
                                  // clears the selection.
                                  int idx = 0;

                                  String sIDNumber = Util.getFixInputText(edIDNumber);
                                  LogDump.i("doSearch IDNumber = <"+sIDNumber+">");
                                  for(ApplianceData app : appliances_filtered) {
                                      adp.addItem(app);
                                      if(idxFound[0]<0 && app.getIDNumber().equals(sIDNumber))
                                        idxFound[0] = idx;
                                      ++idx;
                                  }
                                  // Text search "F" button
                                  ImageButton btnSearchF = findViewById(R.id.button_search);
                                  btnSearchF.setImageResource(R.drawable.button_search_f_selector);
                                  // The header shows the number of matches followed by "*".
                                  setTitleCompany(appliances_filtered.size(), true);
                                  bLastSearchON = true;
                              }

                              lv1.setAdapter(adp);
                              Util.setFastScroll( lv1 );

                              // force remove "blue select"
                              mCurrSelected = -1;

                              // mCurrSelected was set to -1 above because the new adapter may hold
                              // another appliance at the old index. Without that, an equal
                              // position would be skipped and the row would stay unmarked.
                              setSelectedItem(idxFound[0], true /*scroll*/);
                              LogDump.w("doSearch UI end");

                              // Second of the two decrements; only after it is a new search
                              // accepted.
                              lockSearchBusy.lock();
                              isSearchBusy --;
                              lockSearchBusy.unlock();
                          }
                      });

                      // Runs on the worker thread right after the UI update is queued.
                      hideSpinner();
                      LogDump.w("doSearch TH end");
                  }
              }.start();

              LogDump.w("doSearch end");
          }
          catch(Exception ee) {
              LogDump.ex("doSearch err",ee);
          }

          // First decrement, on the calling thread. It is also reached when starting the worker
          // throws.
          lockSearchBusy.lock();
          isSearchBusy --;
          lockSearchBusy.unlock();
      }

    /**
     * Adds the key pair and its display line. The line reads "customer : id", or just the ID when
     * the customer is empty, which is the form the Search button of askIdNumber splits at the
     * first ':'.
     */
    private void addFoundAppliances(List<String[]> foundAppliances, List<String> foundAppliancesInfo, String sCustomerNumber,  String sIDNumber ) {
              foundAppliances.add(new String[]{sCustomerNumber, sIDNumber});
              foundAppliancesInfo.add(sCustomerNumber + (sCustomerNumber.isEmpty() ? "":" : ") + sIDNumber);
    }

    /**
     * Fills both lists with ID suggestions for the text after the first ':' (or for the whole
     * text), within the current customer or across all customers. Both lists are cleared first and
     * stay empty for blank input, when the source does not open, or on any exception.
     */
    private void setFoundAppliances( String sText, List<String[]> foundAppliances, List<String> foundAppliancesInfo,
                                     boolean searchAllCustomers) {

          // "C7 : 12" uses " 12", leading space included.
          int posIDStart = sText.indexOf(':');
          String sIDPart = posIDStart >= 0 ? sText.substring(posIDStart + 1) : sText;

          foundAppliances.clear();
          foundAppliancesInfo.clear();

          if(!sIDPart.trim().isEmpty()) {
              try {
                  ApplianceDataSource dataSource = new ApplianceDataSource( AppliancesActivity.this, DefaultRepository.getInstance(AppliancesActivity.this));
                  if( dataSource.open() ) {
                      // Suggestions come as string pairs, customer first and ID second. The
                      // all-customers search passes an empty customer argument, and 20 is passed
                      // as the last argument.
                      List<String[]> autofillApplianceIdNum = dataSource.getAutofillApplianceData2( "IDNumber",
                           sIDPart, "CustomerNumber",  searchAllCustomers ? "" : sCustomerNumber, 20);

                      if (autofillApplianceIdNum != null && autofillApplianceIdNum.size() > 0) {
                          // Only the all-customers search shows the customer, so entries of a
                          // single customer read as plain IDs.
                          if (searchAllCustomers) {
                              for (String[] inf : autofillApplianceIdNum) {
                                  addFoundAppliances(foundAppliances, foundAppliancesInfo, inf[0], inf[1]);
                              }
                          }
                          else {
                              for (String[] inf : autofillApplianceIdNum) {
                                  addFoundAppliances(foundAppliances, foundAppliancesInfo, "", inf[1]);
                              }
                          }
                      }
                      dataSource.close();
                  }
              }
              catch (Exception ignored) {}
           }
    }
    
    /**
     * Opens the ID dialog: a text field prefilled from the ID field, a suggestion list refreshed
     * two seconds after typing stops, an optional all-customers checkbox, and Search, Add and
     * Cancel buttons. Search either jumps to an appliance of this customer or switches to a
     * customer typed before ':'. Add selects an existing ID or starts adding a new one.
     */
    private void askIdNumber() {
    	AlertBuilderMod mod = new AlertBuilderMod(AppliancesActivity.this);
        mod.setTitle(getString(R.string.appliances_header_idn));
        mod.setCancelable(true);
        
        // A one-element array, so the listeners can change the flag.
        final boolean[] searchAllCustomers = {false};
        
        // Counted only to decide whether the all-customers checkbox is useful. It stays 0 when the
        // source does not open, which hides the checkbox.
        long nrEntries = 0;
        CustomerDataSource dataSource = new CustomerDataSource(AppliancesActivity.this, DefaultRepository.getInstance(AppliancesActivity.this));
        if(dataSource.open())
        {
                nrEntries = dataSource.countCustomers();
                dataSource.close();
        }

        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.search_list_plus_chk_layout, null);

        final EditText input = view.findViewById(R.id.EditText01);
        input.setId(TEXT_ID);
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        // Limited to the length of the customer name column. The same text may hold a customer
        // number before ':' and an ID after it.
        int maxLengthCustomerName = CustomerDataSource.getMaxLenByType(CustomerDataSource.columnType.CustomerName);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLengthCustomerName);
        input.setFilters(filterArray);
        // Prefilled with the current ID field text; select-all on focus lets typing replace it.
        input.append(Util.getFixInputText(edIDNumber));

        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // select existing text on focus
        input.requestFocus();
        input.setSelectAllOnFocus(true);
        
        // Parallel lists: the key pairs and the display lines shown in lv. Tapping an item copies
        // its display line into the input.
        final List<String[]> foundAppliances = new ArrayList<>();
        final List<String> foundAppliancesInfo = new ArrayList<>();

        final ListView lv = view.findViewById(R.id.ListView01);

        // search after the user stopped typing for a while
        final CountDownTimer countDownTimer =
            new CountDownTimer(2000, 1000) {
                // Fires two seconds after the last (re)start, and the one-second ticks do nothing.
                // The suggestion search runs only while the input has focus.
                @Override
                public void onFinish() {
                    if(input.hasFocus()) {
                        setFoundAppliances(Util.getFixInputText(input, false), foundAppliances, foundAppliancesInfo, searchAllCustomers[0]);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lv.setAdapter(new ArrayAdapter<> (AppliancesActivity.this, R.layout.simple_array_adapter_layout, R.id.text1, foundAppliancesInfo));
                            }
                        });
                    }
                }
                @Override public void onTick(long millisUntilFinished) { }
            }; // countDownTimer

        // Starts the first suggestion search for the prefilled text.
        countDownTimer.cancel();
        countDownTimer.start();

        final CheckBox allCustomersCheckBox = view.findViewById(R.id.checkbox);
        // The checkbox is hidden when there is at most one customer, and in big-database mode,
        // where searching all customers is not offered.
        if ( (nrEntries <= 1) || useBigDatabaseIDNumbers ) {
              allCustomersCheckBox.setVisibility(View.GONE);
        } else {
              allCustomersCheckBox.setText(getString(R.string.strAllCustomers));
              allCustomersCheckBox.setChecked(false);
              allCustomersCheckBox.setOnCheckedChangeListener (
                  new CompoundButton.OnCheckedChangeListener() {
                     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                         searchAllCustomers[0] = isChecked;
                         // Toggling searches at once: the pending timer is cancelled and
                         // suggestions are recomputed with the new scope.
                         countDownTimer.cancel();
                         setFoundAppliances(Util.getFixInputText(input, false), foundAppliances, foundAppliancesInfo, searchAllCustomers[0]);
                         runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                lv.setAdapter(new ArrayAdapter<>(AppliancesActivity.this, R.layout.simple_array_adapter_layout, R.id.text1, foundAppliancesInfo));
                             }
                         });
                      }
             });

        }

        mod.addView(view);

        mod.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface arg0, int arg1) {
                    LogDump.i("[CANCEL]");
                    doAlertWrapperDialogDismiss();
              }
        });

        // Search splits the input at the first ':' into customer and ID and trims both; an empty
        // ID does nothing. "C7 : 12" gives customer "C7" and ID "12", while "12" gives only the
        // ID.
        mod.setNeutralButton(getString(R.string.strSearch), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface arg0, int arg1) {
                  LogDump.i("[SEARCH] in askIdNumber, allCustomers=" + searchAllCustomers[0]);

                  String sText = Util.getFixInputText(input);

                  String sCustomer = "";

                  int posIDStart = sText.indexOf(':');
                  String sIDNumber = "";
                  if(posIDStart >= 0) {
                      sIDNumber = sText.substring(posIDStart + 1);
                      sCustomer = sText.substring(0, posIDStart).trim();
                  }
                  else {
                      sIDNumber = sText;
                  }
                  sIDNumber = sIDNumber.trim();
                  if(sIDNumber.isEmpty())
                     return;

                  // Without a customer part the ID is looked up in the current customer. In
                  // big-database mode this happens even with a customer part, which is then
                  // ignored.
                  if(sCustomer.isEmpty() || useBigDatabaseIDNumbers) {
                      // search in this customer
                      if(useBigDatabaseIDNumbers) {
                          // In big-database mode, an ID that is already loaded is selected in the
                          // shown list; its index there is -1 when a filter hides it, which clears
                          // the selection. Any other ID is fetched from the database.
                          int idxFather = arraySearchIgnoreCase( appliances_all_IDs, sIDNumber);
                          if(idxFather >=0) {
                                setSelectedItem(shownIndexOf(sIDNumber), true /*scroll*/);
                          }
                          else {
                              // Do search in database
                              ApplianceDataSource dataSource = new ApplianceDataSource( AppliancesActivity.this,
                                                                                        DefaultRepository.getInstance(AppliancesActivity.this));
                              final ApplianceData selAppl = dataSource.getFoundApplianceData( sCustomerNumber,
                                                                                                 sIDNumber,
                                                                                                 true /*use big */);
                              dataSource.close();
                              if( selAppl != null ) {
                                 // A fetched appliance is registered for this customer, reported
                                 // as modified and merged into the list, which also selects it.
                                 SafetyTestApplication.addBigDatabaseIDNumber(AppliancesActivity.this, sCustomerNumber, sIDNumber);
                                 SafetyTestApplication.setApplianceModified(selAppl);
                                 setUseSelectedAppliance(selAppl);
                                 InitData( selAppl, null, false, true, "");
                              }
                              else {
                                 runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         Util.makeLogToast(AppliancesActivity.this,
                                                         getString(R.string.no_data_found),
                                                         Toast.LENGTH_SHORT ).show();
                                     }
                                 });
                              }
                          }
                      }
                      else {
                              // In normal mode the text goes into the ID field and a regular
                              // search runs. It is posted to the main looper, so it runs after the
                              // dialog's click handling.
                              new Handler(Looper.getMainLooper()).post(new Runnable() {
                                  @Override
                                  public void run() {
                                      String sNewID = Util.getFixInputText(input);
                                      edIDNumber.setText(sNewID);
                                      doSearch();
                                  }
                              });
                      }
                      return;
                  }

                  // A customer part switches the whole screen to that customer if it exists.
                  CustomerDataSource dataSource = new CustomerDataSource(AppliancesActivity.this, DefaultRepository.getInstance(AppliancesActivity.this));
                  dataSource.open();
                  CustomerData customer = dataSource.getFoundCustomerData(sCustomer);
                  dataSource.close();
                  if(customer == null) {
                        Util.makeLogToast(AppliancesActivity.this, getString(R.string.notfound_CustomerNumber), Toast.LENGTH_SHORT).show();
                        return;
                  }
            
                  // The customer becomes the last customer, and getCustomer reloads number, name
                  // and title. An empty number afterwards stops here.
                  SafetyTestApplication.setCustomerModified(true);
                  SafetyTestApplication.setLastCustomerNumber(AppliancesActivity.this, sCustomer);
                  getCustomer();
                  if(sCustomerNumber.isEmpty())
                      return;
                  lv1 = findViewById(R.id.appliances_list);
                  // Customer changed - reload and search IDNumber
                  edIDNumber.setText("");
                  // Both lists are emptied so InitData reads the database again. The ID is passed
                  // as sDoSearch and searched once the new list is shown.
                  appliances_all.clear();
                  appliances_all_IDs.clear();
                  InitData( null, null, true, false, sIDNumber);
              }
        });

        // Add keeps only the text after the first ':' as the ID, writes it into the ID field and
        // reads it back from there in its cleaned form.
        mod.setPositiveButton(getString(R.string.strAdd), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface arg0, int arg1) {
                       LogDump.i("[ADD] in askIdNumber");
                        String sText = Util.getFixInputText(input);

                        // limit line to IDNumber only
                        int posIDStart = sText.indexOf(':');
                        String sIDText = posIDStart >= 0 ? sText.substring(posIDStart + 1) : sText;
                        edIDNumber.setText(sIDText);

                        final String sIDNumber = Util.getFixInputText( edIDNumber );

                        LogDump.i("search IDNumber = <"+sIDNumber+">");
                        if(sIDNumber.length()>0) {
                            // An ID whose length differs from a fixed length aborts with a toast
                            // showing at most nFix + 10 characters.
                            final int nFix = SafetyTestApplication.getFixedIdLength();
                            if (nFix > 0) {
                                if (sIDNumber.length() != nFix) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util.makeLogToast(  AppliancesActivity.this, getString(R.string.strIdIllegalOpt) + " (L=" + nFix + "): " + Util.substringSafe(sIDNumber, 0, nFix + 10), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                }
                            }
                            // A loaded ID is searched as if the search button were pressed; an
                            // unknown one starts addAppliance with the entered ID.
                            int idxFather = arraySearchIgnoreCase( appliances_all_IDs, sIDNumber);
                            if(idxFather >=0) {
                                  // simulate pressed search button
                                  final ImageButton btnSearch = findViewById(R.id.button_search);
                                  new Handler(Looper.getMainLooper()).post(new Runnable() {
                                      @Override
                                      public void run() {
                                          btnSearch.callOnClick();
                                      }
                                  });
                            }
                            else {
                                addAppliance(addAppliance_mode.ADD_APPLIANCE_FROM_SEARCH);
                            }
                        }
                  }
        });
        
        // Every change restarts the two-second timer, so suggestions appear only after a pause in
        // typing.
        input.addTextChangedListener(new TextWatcher() {
              @Override
              public void afterTextChanged(Editable editable) { }
            
              public void beforeTextChanged (CharSequence s, int start, int count, int after) {
                  }

              public void onTextChanged (CharSequence s, int start, int before, int count) {
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.start();
                    }
              }
        });
        
        lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int arg2, long arg3) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Tapping a suggestion copies its display line, such as "C7 : 12",
                            // into the input, which the Search button then splits.
                            input.setText(foundAppliancesInfo.get(arg2));
                        }
                    });
                }
          });

        // With focus, the soft keyboard is forced visible for the dialog window; losing focus
        // stops a pending suggestion search.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                      if (hasFocus) {
                          AlertDialog alertDialog = getAlertWrapperDialog();
                          if (alertDialog != null && alertDialog.getWindow() != null)
                          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                      } else {
                        if (countDownTimer != null)
                             countDownTimer.cancel();
                      }
                }
         });

        // However the dialog is dismissed, the timer stops and focus returns to the ID field.
        mod.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                 LogDump.i("DLG END");
                                 if (countDownTimer != null)
                                     countDownTimer.cancel();
                                edIDNumberFocusSel();
                            }
        });

        mAlertWrapper.start(mod);

    }

    /**
     * ADD_APPLIANCE_FROM_SEARCH means the ID field holds an ID the user entered or scanned; the
     * other mode derives a free ID by incrementing.
     */
    private enum addAppliance_mode { ADD_APPLIANCE_INCREMENT_LAST_TESTED, ADD_APPLIANCE_FROM_SEARCH }

    /**
     * Chooses the ID for a new appliance and opens the settings screen, asking in a dialog when
     * needed. In big-database mode it relies on database lookups. Otherwise it increments the last
     * tested or entered ID to the next free one, checks other customers when unique IDs are on,
     * and may offer to move the appliance from the customer that has it.
     */
    private void addAppliance(final addAppliance_mode mode)
    {
        // "PLUS" button or barcode or search
        String enterIDNumber = Util.getFixInputText( edIDNumber );
        LogDump.i("[PLUS] ed IDNumber=<"+enterIDNumber+"> useBigDatabaseIDNumbers="+useBigDatabaseIDNumbers+" mode="+mode);

        if(useBigDatabaseIDNumbers) {
              // Only a non-empty ID coming from search or scan is used as it is.
              boolean notFromSearch  = !(mode==addAppliance_mode.ADD_APPLIANCE_FROM_SEARCH && enterIDNumber.length()>0);
              // A loaded ID also needs the dialog, because it cannot be added a second time.
              boolean bMustAsk = notFromSearch || (arraySearchIgnoreCase(appliances_all_IDs, enterIDNumber) >= 0);
              if( !bMustAsk ) {
                  // An ID that exists in the database but is not loaded is merged into the list
                  // and selected; an ID that is truly unknown opens the settings as a new
                  // appliance.
                  ApplianceDataSource dataSource = new ApplianceDataSource( AppliancesActivity.this,
                                                                            DefaultRepository.getInstance(AppliancesActivity.this));
                  final ApplianceData selAppl = dataSource.getFoundApplianceData( sCustomerNumber,
                                                                                  enterIDNumber,
                                                                                  true /*use big */);
                  dataSource.close();
                  if( selAppl != null ) {
                     SafetyTestApplication.addBigDatabaseIDNumber(AppliancesActivity.this, sCustomerNumber, enterIDNumber);
                     SafetyTestApplication.setApplianceModified(selAppl);
                     InitData( selAppl, null, false, true, "");
                  } else {
                      startApplianceSettingsActivity(enterIDNumber, null, null, true /*new*/);
                  }
                  return;
              }

              // The dialog asks for the ID, prefilled with the field text.
              AlertBuilderMod alert = new AlertBuilderMod(this);
              alert.setTitle(getString(R.string.enter_new_IDNumber));

              final EditText input = new EditText(this);
              input.setId(TEXT_ID);
              input.setInputType(InputType.TYPE_CLASS_TEXT);
              final int maxLengthIDNumber = ApplianceDataSource.getMaxLenByType(ApplianceDataSource.columnType.IDNumber);
              InputFilter[] filterArray = new InputFilter[1];
              filterArray[0] = new InputFilter.LengthFilter(maxLengthIDNumber);
              input.setFilters(filterArray);

              input.append(enterIDNumber);
              input.setSelectAllOnFocus(true);

              input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

              alert.addView(input);

              alert.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which)
                      {
                        LogDump.i("[CANCEL]");
                        doAlertWrapperDialogDismiss();
                      }
              });
              // The positive button gets no listener here. After start its view listener is
              // replaced, so invalid input keeps the dialog open instead of closing it.
              alert.setPositiveButton(getText(R.string.strOK), null);

              input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                      @Override
                      public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            AlertDialog alertDialog = mAlertWrapper.getDialog();
                            if (alertDialog != null && alertDialog.getWindow() != null)
                                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                      }
              });

              // The buttons are rewired only when the wrapper actually started the dialog.
              if( mAlertWrapper.start(alert) ) {
                  final AlertDialog dialog = mAlertWrapper.getDialog();
                  if (dialog != null) {
                      final Button btnOK = mAlertWrapper.getButton(AlertDialog.BUTTON_POSITIVE);
                      btnOK.setOnClickListener (
                              new View.OnClickListener () {
                                  @Override
                                  public void onClick (View view) {
                                  LogDump.i("[YES]");
                                  String sIDNumber = Util.getFixInputText( input );
                                  LogDump.i("sIDNumber input = <" + sIDNumber + ">");
                                  // -1 means the input passed; otherwise it holds the message to
                                  // show, for empty input or for an ID already loaded.
                                  int  strID = -1;
                                  if (sIDNumber.isEmpty()) {
                                      strID = R.string.empty_IDNumber;
                                  }
                                  else {
                                      // A loaded ID is copied into the field and the dialog stays
                                      // open.
                                      if (arraySearchIgnoreCase(appliances_all_IDs, sIDNumber) >= 0) {
                                          edIDNumber.setText(sIDNumber);
                                          strID = R.string.used_IDNumber;
                                      }
                                  }
                                  if(strID != -1) {
                                      Util.makeLogToast(  AppliancesActivity.this, getString(strID), Toast.LENGTH_SHORT).show();
                                  }
                                  else {
                                        // Valid input closes the dialog, and the ID is fetched
                                        // with the big-database lookup: a found record is merged
                                        // and selected, a missing one is created.
                                        dialog.dismiss();
                                        LogDump.i("PLUS OK sIDNumber=<" + sIDNumber + ">");
                                        ApplianceDataSource dataSource = new ApplianceDataSource( AppliancesActivity.this,
                                                                                                  DefaultRepository.getInstance(AppliancesActivity.this));
                                        final ApplianceData selAppl1 = dataSource.getFoundApplianceData( sCustomerNumber,
                                                                                                          sIDNumber,
                                                                                                          true /*use big */);
                                        dataSource.close();
                                        if( selAppl1 != null ) {
                                            SafetyTestApplication.addBigDatabaseIDNumber(AppliancesActivity.this, sCustomerNumber, sIDNumber);
                                            SafetyTestApplication.setApplianceModified(selAppl1);
                                            setUseSelectedAppliance(selAppl1);
                                            InitData( selAppl1, null, false, true, "");
                                        }
                                        else {
                                            startApplianceSettingsActivity(sIDNumber, null, null, true /*new*/);
                                        }
                                    }
                                   }
                              });
                      input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                              @Override
                              public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                                    // Only editor action id 6 clicks OK, through a post; returning
                                    // false leaves the default action handling in place.
                                    boolean bEnterKey = (actionId == 6);
                                    if(bEnterKey) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                                            btnOK.callOnClick();
                                            }});
                                    }
                                    return false;
                              }
                       });
                    }
                }
              return;
        } // bigDatabase

        // small data base
        int idxFather = arraySearchIgnoreCase( appliances_all_IDs, enterIDNumber);
        // Small-database path: the whole customer list is loaded, so every check uses
        // appliances_all_IDs.
        ApplianceData applToSave = AppliancesActivity.useSelectedAppliance;
        // use the selected appliance only if it belongs to the current customer
        if(applToSave != null && !applToSave.getCustomerNumber().equals(sCustomerNumber) ) {
            applToSave = null;
        }

        // sTestNumber holds the ID of the last tested appliance when that is the starting point,
        // and selAppl holds that appliance as the pattern for the new one.
        String sTestNumber = null;
        ApplianceData selAppl = null;
        // select IDNumber of last test if no appliance of the current customer is selected (applToSave==null)
        if(applToSave == null) {
            // Without a usable selected appliance, the newest test header of the customer names
            // the appliance to start from; it is taken from the loaded list when present there.
            TestResultHeaderData lastTestResultHeaderData = null;
            TestResultHeaderDataSource dataSource = new TestResultHeaderDataSource( AppliancesActivity.this,
                                                                                    DefaultRepository.getInstance(AppliancesActivity.this));
            if( dataSource.open() ) {
                lastTestResultHeaderData = dataSource.getLastTestResultHeaderData(sCustomerNumber, null);
                dataSource.close();
            }
            if(lastTestResultHeaderData != null) {
                    sTestNumber = lastTestResultHeaderData.getIDNumber();
                    int idxFather1 = arraySearchIgnoreCase(appliances_all_IDs, sTestNumber);
                    selAppl = (idxFather1 >= 0 ) ? appliances_all.get(idxFather1) : null;

                    if(selAppl == null)
                        LogDump.i("PLUS db IDNumberLastMes=<" + sTestNumber + ">");
                    else
                        LogDump.i("PLUS db IDNumberLastMes=<" + sTestNumber + "> sLocation=<"+selAppl.getLocation()+">");
            }
        }

        boolean bMustAsk;
        // An ID entered from search or scan is used as given, and no dialog is needed unless a
        // check below requires one.
        if(mode==addAppliance_mode.ADD_APPLIANCE_FROM_SEARCH && enterIDNumber.length()>0) {
            // entered IDNumber is used instead of the last tested one
            sTestNumber = null;
            bMustAsk = false;
        }
        else {
            bMustAsk = true;
        }

        // An ID is derived when a last tested ID exists, when the field is empty, or when the
        // entered ID is already taken.
        if(sTestNumber != null || enterIDNumber.isEmpty() || idxFather >= 0) {
            if(sTestNumber != null) {
                LogDump.i("PLUS db IDNumber <- IDNumberLastMes");
                enterIDNumber = sTestNumber;
            }
            if(enterIDNumber.isEmpty()) {
                  // An empty start is treated as "00000", so the first proposal is "00001".
                  enterIDNumber = "00000";
            }
            // find start of the trailing digits
            int idxChar = enterIDNumber.length()-1;
            // Scans back over the trailing digits to split the ID into prefix and number.
            while(idxChar >= 0 && enterIDNumber.charAt(idxChar) >= '0' && enterIDNumber.charAt(idxChar) <= '9') {
                  --idxChar;
            }
            int idxFirstDigit = idxChar + 1;
            String sPrefix = (idxFirstDigit == 0) ? "" : enterIDNumber.substring(0, idxFirstDigit);
            // Without trailing digits the number starts at "0", so "LAB" is proposed as "LAB1".
            String sDigits = (idxFirstDigit == enterIDNumber.length()) ? "0" : enterIDNumber.substring(idxFirstDigit);
            // auto-increment the trailing digits until the IDNumber is free
            while( true ) {
                       // Adds one to the digit string and keeps its width; a carry out of the
                       // front adds a "1". "AB099" becomes "AB100" and "X9" becomes "X10".
                       String carry_0 = "";
                       int carry = 1;
                       for(int idx = sDigits.length()-1; idx >= 0; --idx) {
                          int chNum = sDigits.charAt(idx) - '0' + carry;
                          if(chNum >= 10) {
                                  chNum -= 10;
                                  carry = 1;
                          }
                          else {
                                  carry   = 0;
                          }
                          carry_0 = (char)('0' + chNum) + carry_0;
                       }
                       if(carry > 0)
                               sDigits = "1" + carry_0;
                       else
                               sDigits = carry_0;
                       String sIDNumberNew = sPrefix + sDigits;

                       int maxLengthIDNumber = ApplianceDataSource.getMaxLenByType(ApplianceDataSource.columnType.IDNumber);
                       // When the proposal would exceed the column length, the search stops,
                       // enterIDNumber keeps the last ID tried, and the check below decides
                       // whether it is reported as used.
                       if(sIDNumberNew.length() > maxLengthIDNumber) {
                           LogDump.e("PLUS auto sIDNumberNew too long stopping inc: <"+sIDNumberNew+">");
                           break;
                       }
                       // The first free proposal wins, and a taken one becomes the base of the
                       // next round. Starting at "A1" with "A2" taken, the first round tries "A2",
                       // the second "A3", and "A3" is proposed.
                       if(arraySearchIgnoreCase(appliances_all_IDs, sIDNumberNew) < 0) {
                           enterIDNumber = sIDNumberNew;
                           break;
                       }
                       LogDump.i("PLUS auto sIDNumber=<"+sIDNumberNew+"> exists, incrementing again");
                       enterIDNumber = sIDNumberNew;
            }
            // A derived ID is always shown in the dialog for confirmation.
            bMustAsk = true;
        }

        LogDump.i("PLUS auto sIDNumber=<" + enterIDNumber + ">");
        // Customer number and display text of another customer that already uses the ID; both stay
        // empty when there is none.
        String[] sOtherCustomerDlg = { "", "" };
        int strIDMes;
        // A loaded ID is shown with the used message, and OK refuses it until it is changed.
        if(arraySearchIgnoreCase(appliances_all_IDs, enterIDNumber) >= 0) {
            bMustAsk = true;
            strIDMes = R.string.used_IDNumber;
        }
        else {
            // With unique IDs on, an ID used by another customer turns the dialog into a move
            // question that names that customer.
            if(SafetyTestApplication.getUniqueIdOn()) {
                // search id number in all customers
                List<ApplianceData> appliances = null;
                ApplianceDataSource dataSource = new ApplianceDataSource( AppliancesActivity.this,
                                                                          DefaultRepository.getInstance(AppliancesActivity.this));
                if( dataSource.open() ) {
                    appliances = dataSource.searchAllCustomersAppliancesData(enterIDNumber, 1);
                    dataSource.close();
                }
                if(appliances != null && appliances.size()>0) {
                    // Use first found
                    String[] customer_desc = getCustomerNumberAndName(appliances.get(0));
                    sOtherCustomerDlg[0] = customer_desc[0];
                    sOtherCustomerDlg[1] = customer_desc[1];
                    bMustAsk   = true;
                }
            }
            strIDMes = R.string.enter_new_IDNumber;
        }

        if(bMustAsk) {
              AlertBuilderMod alert = new AlertBuilderMod(this);
              // The message is the used text or the enter-new text, or else the move question with
              // the customer text in place of "#".
              String sAlertMes = sOtherCustomerDlg[0].isEmpty() ? getString(strIDMes) :
                                 getString(R.string.used_IDNumber_cust_move_qst).replace("#", sOtherCustomerDlg[1]);
              alert.setMessage(sAlertMes);

              final EditText input = new EditText(this);
              input.setId(TEXT_ID);
              input.setInputType(InputType.TYPE_CLASS_TEXT);
              final int maxLengthIDNumber = ApplianceDataSource.getMaxLenByType(ApplianceDataSource.columnType.IDNumber);
              InputFilter[] filterArray = new InputFilter[1];
              filterArray[0] = new InputFilter.LengthFilter(maxLengthIDNumber);
              input.setFilters(filterArray);

              input.append(enterIDNumber);
              input.setSelectAllOnFocus(true);

              input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

              alert.addView(input);

              final String ELSE_OK     = getString(R.string.strOK);
              final String ELSE_CANCEL = getString(R.string.strCANCEL);
              String MOVE_YES          = ELSE_OK;
              String MOVE_NO           = ELSE_CANCEL;
              // In the move question the ID cannot be edited and the buttons read YES and NO.
              if(!sOtherCustomerDlg[0].isEmpty()) {
                  input.setEnabled(false);
                  MOVE_YES             = getString(R.string.strYES);
                  MOVE_NO              = getString(R.string.strNO);
              }

              // Both buttons get their real listeners after start, so neither one closes the
              // dialog by itself.
              alert.setPositiveButton(MOVE_YES, null);
              alert.setNegativeButton(MOVE_NO, null);

              input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                      @Override
                      public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                          AlertDialog alertDialog = mAlertWrapper.getDialog();
                          if (alertDialog != null && alertDialog.getWindow() != null)
                              alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                      }
              });

             alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                 LogDump.i("DLG END");
                                edIDNumberFocusSel();
                            }
             });

             // Started and rewired as in the big-database dialog.
             if( mAlertWrapper.start(alert) ) {
                 final AlertDialog dialog = mAlertWrapper.getDialog();
                 if (dialog != null) {
                      final Button btnOK = mAlertWrapper.getButton(AlertDialog.BUTTON_POSITIVE);
                      // The array is shared with both listeners, so OK and Cancel can switch
                      // between input mode and the move question.
                      final String[] sOtherCustomer = sOtherCustomerDlg;
                      // The last tested appliance is passed on as the pattern for the new one.
                      final ApplianceData lastMeasuredAppl = selAppl;

                      btnOK.setOnClickListener(new View.OnClickListener() {
                              @Override public void onClick(View view) {
                                   LogDump.i("[OK] sOtherCustomer = <"+sOtherCustomer[0]+">");
                                   String sIDNumber = Util.getFixInputText( input );
                                   LogDump.i("sIDNumber input = <" + sIDNumber + ">");
                                   if (sIDNumber.isEmpty()) {
                                      Util.makeLogToast(  AppliancesActivity.this,
                                                      getString(R.string.empty_IDNumber),
                                                      Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                          int nFix = SafetyTestApplication.getFixedIdLength();
                                          if (nFix > 0) {
                                              if (sIDNumber.length() != nFix) {
                                                  Util.makeLogToast(AppliancesActivity.this, getString(R.string.strIdIllegalOpt) + " (L=" + nFix + "): " + Util.substringSafe(sIDNumber, 0, nFix + 10), Toast.LENGTH_SHORT).show();
                                                  return;
                                              }
                                          }

                                          // In input mode a loaded ID is refused. With unique IDs
                                          // on, an ID of another customer switches the open dialog
                                          // to the move question in place, without closing it.
                                          if (sOtherCustomer[0].isEmpty()) {
                                              int strID = -1;
                                              if (arraySearchIgnoreCase(appliances_all_IDs, sIDNumber) >= 0) {
                                                  edIDNumber.setText(sIDNumber);
                                                  strID = R.string.used_IDNumber;
                                              } else if (SafetyTestApplication.getUniqueIdOn()) {
                                                  // search id number in all customers
                                                  ApplianceDataSource dataSource = new ApplianceDataSource(AppliancesActivity.this, DefaultRepository.getInstance(AppliancesActivity.this));
                                                  if (dataSource.open()) {
                                                      List<ApplianceData> apps = dataSource.searchAllCustomersAppliancesData(sIDNumber, 1);
                                                      dataSource.close();
                                                      if (apps != null && apps.size() > 0) {
                                                          // Use first found
                                                          ApplianceData app = apps.get(0);
                                                          String[] customer_desc = getCustomerNumberAndName(app);
                                                          sOtherCustomer[0] = customer_desc[0];
                                                          sOtherCustomer[1] = customer_desc[1];
                                                          input.setEnabled(false);
                                                          String sAlertMes = getString(R.string.used_IDNumber_cust_move_qst).replace("#", sOtherCustomer[1]);
                                                          TextView tvMessage = mAlertWrapper.getDlgMessageTextView();
                                                          if (tvMessage != null) {
                                                              tvMessage.setText(sAlertMes);
                                                          }
                                                          Button btnYES = mAlertWrapper.getButton(AlertDialog.BUTTON_POSITIVE);
                                                          if (btnYES != null) {
                                                              btnYES.setText(getString(R.string.strYES));
                                                          }
                                                          Button btnNO = mAlertWrapper.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                          if (btnNO != null) {
                                                              btnNO.setText(getString(R.string.strNO));
                                                          }
                                                          return;
                                                      }
                                                  }
                                              }
                                              if (strID != -1) {
                                                  Util.makeLogToast(AppliancesActivity.this, getString(strID), Toast.LENGTH_SHORT).show();
                                              } else {
                                                  dialog.dismiss();
                                                  LogDump.i("PLUS OK sIDNumber=<" + sIDNumber + ">");
                                                  // A free ID closes the dialog and opens the settings
                                                  // for a new appliance.
                                                  startApplianceSettingsActivity(sIDNumber, lastMeasuredAppl, null, true /*new*/);
                                              }
                                          } else {
                                              // YES in the move question moves the appliance from
                                              // the other customer.
                                              dialog.dismiss();
                                              LogDump.i("PLUS OK moving IDNumber from other customer");
                                              moveApplianceFromCustomer(sOtherCustomer[0], sIDNumber);
                                          }
                                    }
                              }
                      });

                      // Kept so that going back from the move question can restore the original
                      // message.
                      final int idErrStrDlg = strIDMes;
                      mAlertWrapper.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                   LogDump.i("[CANCEL] sOtherCustomer = <"+sOtherCustomer[0]+">");
                                   // NO in the move question returns to input mode; Cancel in
                                   // input mode closes the dialog.
                                   if(sOtherCustomer[0].isEmpty()) {
                                       dialog.dismiss();
                                   }
                                   else {
                                       // back from move question to IDNumber input
                                       sOtherCustomer[0] = "";
                                       input.setEnabled(true);
                                       TextView tvMessage = mAlertWrapper.getDlgMessageTextView();
                                       if (tvMessage != null) {
                                           tvMessage.setText(getString(idErrStrDlg));
                                       }
                                       Button btnYES = mAlertWrapper.getButton(AlertDialog.BUTTON_POSITIVE);
                                       if (btnYES != null) {
                                           btnYES.setText(getString(R.string.strOK));
                                       }
                                       Button btnNO = mAlertWrapper.getButton(AlertDialog.BUTTON_NEGATIVE);
                                       if (btnNO != null) {
                                           btnNO.setText(getString(R.string.strCANCEL));
                                       }
                                   }
                              }
                      });

                      input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                              @Override
                              public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    boolean bEnterKey = (actionId == 6);
                                    if(bEnterKey) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                                            btnOK.callOnClick();
                                            }});
                                    }
                                    return false;
                              }
                       });
                    }
                }
              return;
       }

       // Direct path without a dialog; the fixed length still applies.
       int nFix = SafetyTestApplication.getFixedIdLength();
       if (nFix > 0) {
            if (enterIDNumber.length() != nFix) {
                Util.makeLogToast(this, getString(R.string.strIdIllegalOpt) + " (L=" + nFix + "): " + Util.substringSafe(enterIDNumber, 0, nFix + 10), Toast.LENGTH_SHORT).show();
                return;
            }
       }
       // selAppl is null when a selected appliance of this customer exists; otherwise it is the
       // last tested appliance, if that one is loaded.
       startApplianceSettingsActivity(enterIDNumber, selAppl, null, true /*new*/);
    }
    
  /**
   * Returns the customer number and the number plus the quoted name, for example C7 and C7 "Name".
   * The second element is only the number when the customer is not found.
   */
  private String[] getCustomerNumberAndName(ApplianceData app) {
      String[] descr = new String[2];
      descr[0] = descr[1] = app.getCustomerNumber();
      CustomerData customer = null;
      CustomerDataSource dataSource = new CustomerDataSource(AppliancesActivity.this, DefaultRepository.getInstance(AppliancesActivity.this));
      if( dataSource.open() ) {
          customer = dataSource.getFoundCustomerData(app.getCustomerNumber(), null);
          dataSource.close();
      }
      if(customer != null)
          descr[1] += " \"" + customer.getCustomerName() + "\"";
      return descr;
  }

  /**
   * Copies the appliance record from the other customer to the current one, then deletes it there
   * with DEL_APP_MODE_LEAVE_PICTURES_AND_EXCLAMATION; the delete runs only after a successful
   * copy.
   */
  private void moveApplianceFromCustomer(String sOtherCustomerNumber, String sIDNumberToMove)
  {
      LogDump.i("moveApplianceFromCustomer: sOtherCustomerNumber=<"+sOtherCustomerNumber+"> sIDNumberToMove=<"+sIDNumberToMove+">");
      boolean bOk = false;
      try {
          ApplianceDataSource dataSource = new ApplianceDataSource(AppliancesActivity.this, DefaultRepository.getInstance(AppliancesActivity.this));
          if (dataSource.open()) {
                bOk = dataSource.copyApplianceData(sOtherCustomerNumber, sCustomerNumber, sIDNumberToMove);
                if(bOk) {
                    bOk = dataSource.deleteApplianceData(sOtherCustomerNumber, sIDNumberToMove, ApplianceDataSource.DeleteApplianceMode.DEL_APP_MODE_LEAVE_PICTURES_AND_EXCLAMATION);
                }
                else {
                    Util.makeLogToast(this,getString(R.string.cannot_write_DB),Toast.LENGTH_SHORT).show();
                }
                dataSource.close();
            }
      }
      catch(Exception e) {
         LogDump.ex(getString(R.string.cannot_write_DB), e);
      }
      if(bOk) {
          LogDump.i("moveApplianceFromCustomer ok");
          // Opened as an existing record, since it now belongs to this customer.
          startApplianceSettingsActivity(sIDNumberToMove, null, null, false /*not new*/);
          return;
      }

      LogDump.e("moveApplianceFromCustomer err");
      Util.makeLogToast(this,getString(R.string.cannot_write_DB),Toast.LENGTH_SHORT).show();
  }

  /**
   * Index of the ID in the adapter currently shown, ignoring case, or -1.
   */
  private int shownIndexOf(String sIDNumber) {
      AppliancesListAdapter adp = (AppliancesListAdapter) lv1.getAdapter();
      if(adp == null)
          return -1;
      // Works on the shown adapter, so with a filter the index can differ from the one in
      // appliances_all_IDs.
      for(int i = 0; i < adp.getCount(); ++i) {
          if(adp.getItem(i).getApplianceData().getIDNumber().equalsIgnoreCase(sIDNumber))
              return i;
      }
      return -1;
  }

  /**
   * Null when nothing is selected.
   */
  private String getSelectedIDNumber() {
      ApplianceData selAppl = getSelectedApplianceData();
      if(selAppl == null)
          return null;
      return selAppl.getIDNumber();
  }

    /**
     * Reads the selection from the shown adapter. Any failure, such as an index beyond a replaced
     * adapter, yields null.
     */
    private ApplianceData getSelectedApplianceData() {
        if (mCurrSelected < 0)
              return null;
        try {
              return ((AppliancesListAdapter)lv1.getAdapter()).getItem(mCurrSelected).getApplianceData();
        }
        catch(Exception ignored)
        {}
        return null;
    }

    /**
     * Start ApplianceSettingsActivity with selected IDNumber.
     * @param isNewAppliance , true when initialise for a new appliance, false when editing an existing appliance
     */
    private void startApplianceSettingsActivity(String selIDNumber, ApplianceData patternAppl,
                                                final ApplianceSettingType appTypeToSetup, boolean isNewAppliance ) {
        // Stores the ID as the last ID before the next screen opens.
        SafetyTestApplication.setLastIDNumber( this, selIDNumber );

        Intent intent;
        // New appliances go to the EUP device group selection when that option is on.
        if(isNewAppliance && SafetyTestApplication.useEupDevGroups())
            intent = new Intent( this, EupDevGroupSelActivity.class);
        else
            intent = new Intent( this, ApplianceSettingsActivity.class);

        // pass intent extras from AppliancesActivity to ApplianceSettingsActivity
        intent.putExtras(getIntent());
        // The selected row's ID overrides the sIDNumber extra copied from this activity's intent.
        if( AppliancesActivity.lastSelApplianceData != null )
                intent.putExtra("sIDNumber", AppliancesActivity.lastSelApplianceData.getIDNumber());

        // With EUP groups, the selected appliance's values replace the passed pattern and are all
        // handed over as Last* extras.
        if( SafetyTestApplication.useEupDevGroups() ) {
            // restore user values from current appliance values
            if (AppliancesActivity.lastSelApplianceData != null)
                patternAppl = AppliancesActivity.lastSelApplianceData;

            if (patternAppl != null) {
                SafetyTestApplication.setLastGroupSelTypeId(patternAppl);

                intent.putExtra("LastUser1", patternAppl.getUser1());
                intent.putExtra("LastUser2", patternAppl.getUser2());
                intent.putExtra("LastUser3", patternAppl.getUser3());
                intent.putExtra("LastInterval", patternAppl.getTestInterval());
                intent.putExtra("LastManufacturer", patternAppl.getManufacturer());
                intent.putExtra("LastDeviceDescription", patternAppl.getDeviceDescription());
                intent.putExtra("LastType", patternAppl.getType());
                intent.putExtra("LastRemark", patternAppl.getRemark());
                intent.putExtra("sLocation", patternAppl.getLocation());
                intent.putExtra("LastSubStandard", patternAppl.getSubStandard());
                intent.putExtra("LastPower", patternAppl.getPower());
                intent.putExtra("LastEupDevGroup", patternAppl.getEupGroupSelTypeId());
            }
        }
        else {
            // get last Location
            if(patternAppl != null)
                intent.putExtra("sLocation", patternAppl.getLocation());
        }

        if (appTypeToSetup != null)
            intent.putExtra("autoSelectType", appTypeToSetup);

        // The full ID list is handed over through the application as an ArrayList.
        SafetyTestApplication.setExtra_listAllIDNumbers((ArrayList)appliances_all_IDs);

        // start appliance settings activity
        startActivity(intent);
    }

  /**
   * Loads the customer named by the application's last customer number and writes number,
   * appliance count and name into the title. An unknown customer clears sCustomerNumber and the
   * title.
   */
  private void getCustomer() {
        sCustomerNumber = SafetyTestApplication.getLastCustomerNumber();
        sCustomerName = "";
        if(sCustomerNumber.length()>0) {
             TextView titleCompany = findViewById(R.id.application_settings_top_panel_company);
             CustomerData customer = null;
             CustomerDataSource dataSource = new CustomerDataSource(AppliancesActivity.this, DefaultRepository.getInstance(AppliancesActivity.this));
             if(dataSource.open()) {
                    customer = dataSource.getFoundCustomerData( SafetyTestApplication.getLastCustomerNumber(), null );
                    dataSource.close();
             }
             if(customer == null) {
                    sCustomerNumber = "";
                    titleCompany.setText("");
             }
             else {
                    sCustomerName = customer.getCustomerName();
                    // The title shows the number and count on the first line and the name on the
                    // second.
                    titleCompany.setText(customer.getCustomerNumber()+" ("+customer.getNumOfAppliancesStr()+")\n"+sCustomerName);
             }
        }
        LogDump.i("initial CustomerNumber=<"+sCustomerNumber+">");
    }

    
  /**
   * Deletes the appliance or, in test-and-smile mode, only marks it, then updates the list. A
   * marked record is read again and merged so its new description shows; a deleted one is removed.
   * Any failure ends in the error alert.
   */
  private void DeleteApplianceConfirmed(String mLastIDNumber) {
          // Delete from db
          boolean bOk = false;
          ApplianceDataSource dataSource = new ApplianceDataSource(AppliancesActivity.this, DefaultRepository.getInstance(AppliancesActivity.this));
          if( dataSource.open() ) {
               if( SafetyTestApplication.isTestAndSmileMode() ) {
                    // mark for delete only
                    bOk = dataSource.deleteApplianceData( SafetyTestApplication.getLastCustomerNumber(),
                                                          mLastIDNumber,
                                                          ApplianceDataSource.DeleteApplianceMode.DEL_APP_MODE_MARK_TO_DEL);
               }
               else {
                    bOk =  dataSource.deleteApplianceData( SafetyTestApplication.getLastCustomerNumber(),
                                                           mLastIDNumber,
                                                           ApplianceDataSource.DeleteApplianceMode.DEL_APP_MODE_DEL_ALL);
               }
               dataSource.close();
               if( bOk ) {
                    if( SafetyTestApplication.isTestAndSmileMode() ) {
                         // reload the marked appliance
                         {
                             // The data source is opened again after close to read the marked
                             // record. If it is not found, InitData gets null and rebuilds from
                             // the kept list without reading the database.
                             ApplianceData selAppl = null;
                             if( dataSource.open() ) {
                                 selAppl = dataSource.getFoundApplianceData(sCustomerNumber, mLastIDNumber, false);
                                 dataSource.close();
                             }
                             if(selAppl != null )
                                 SafetyTestApplication.setApplianceModified(selAppl);
                             InitData(selAppl, null, false, true, "");
                         }
                         Util.ErrorAlert(AppliancesActivity.this, R.string.delete_DB_marked_OK, R.string.title_activity_appliances );
                    }
                    else {
                         InitData(null, mLastIDNumber, false, false, "");
                    }
                    return;
               }
          }
          Util.ErrorAlert(AppliancesActivity.this, R.string.cannot_delete_DB, R.string.title_activity_appliances );
    }

    
    /**
     * For customer C7 with 5 matches and a filter, the title reads "C7 (5 *) " with the name on
     * the next line.
     */
    private void setTitleCompany(int nrAppliances, boolean isFiltered) {
        TextView titleCompany = findViewById(R.id.application_settings_top_panel_company);
        String sCurrCompany   = sCustomerNumber + " (" + nrAppliances;
        if( isFiltered ) sCurrCompany += " *";
        sCurrCompany += ") \n" + sCustomerName;
        titleCompany.setText(sCurrCompany);
    }
  
    /**
       * Initialize Data from Database: Appliances list
       */
  private void InitData(ApplianceData aData, String sDelIDNumber, boolean allowReadDB, boolean filterON, String sDoSearch) {
        // Updates the list in one of three ways: full reload (no appliance and no delete ID, or
        // nothing loaded), merge of one appliance, or removal of one ID. allowReadDB decides
        // whether the reload reads the database or only rebuilds the adapter from the kept list.
        // filterON reapplies an active filter after a merge, and sDoSearch is searched after a
        // reload.
        LogDump.i("InitData " + "aData=" +
                                      (aData==null ? "null":"<"+aData.getIDNumber()+">") +
                                      " sDelIDNumber=" +
                                      (sDelIDNumber==null ? "null":"<"+sDelIDNumber+">") +
                                      " allowReadDB=" + allowReadDB);
        // Resets the application's modified-appliance report, which onResume checks.
        SafetyTestApplication.setApplianceModified(null);
        if(sDelIDNumber != null && sDelIDNumber.isEmpty())
            sDelIDNumber = null;
        // Lists out of step cannot be trusted for index lookups, so both are dropped, which also
        // forces the reload path.
        if(appliances_all.size() != appliances_all_IDs.size()) {
            LogDump.e("InitData appliances_all.size("+appliances_all.size()+") != appliances_all_IDs.size("+appliances_all_IDs.size()+")");
            appliances_all.clear();
            appliances_all_IDs.clear();
        }
        if(aData == null && (sDelIDNumber==null || appliances_all.size()==0)) {

            final int [] nFound = { -1 };
            // Set before the worker starts. The buttons stay inactive until the worker has queued
            // its UI update or has failed.
            isLoadingDb = true;
            // The count is read synchronously first, so the mode is already set for code that runs
            // before the worker finishes; the worker reads it again.
            if(allowReadDB) {
                useBigDatabaseIDNumbers = false;
                try {
                    ApplianceDataSource ds = new ApplianceDataSource( AppliancesActivity.this,
                                                                      DefaultRepository.getInstance(AppliancesActivity.this));
                    ds.open();
                    long nrAppl = ds.countAppliances(sCustomerNumber);
                    if(nrAppl > SafetyTestApplication.BigDatabaseIDNumbersLimit) {
                        useBigDatabaseIDNumbers = true;
                    }
                    else {
                        useBigDatabaseIDNumbers = false;
                    }
                    LogDump.i("InitData countAppliances = "+nrAppl);
                    ds.close();
                }
                catch(Exception ee) {
                    LogDump.ex("InitData countAppliances err", ee);
                    useBigDatabaseIDNumbers = false;
                }
            }

            new Thread() {
                @Override
                public void run() {
                    LogDump.i("InitData Run beg");
                    try {
                            AppliancesListAdapter adp = new AppliancesListAdapter( AppliancesActivity.this);

                            final String sLastIDNumber = SafetyTestApplication.getLastIDNumber();
                            ApplianceDataSource ds = new ApplianceDataSource( AppliancesActivity.this,
                                                                              DefaultRepository.getInstance(AppliancesActivity.this));
                            // Without allowReadDB the adapter is built from the kept
                            // appliances_all.
                            if( allowReadDB ) {
                                ds.open();

                                dbReadCallback = new DbReadCallback(AppliancesActivity.this, R.string.reading_database);
                                long nrAppl = ds.countAppliances(sCustomerNumber);
                                if(nrAppl > SafetyTestApplication.BigDatabaseIDNumbersLimit) {
                                    useBigDatabaseIDNumbers = true;
                                }
                                else {
                                    useBigDatabaseIDNumbers = false;
                                }

                                // Reads every appliance of the customer and reports progress
                                // through the callback.
                                appliances_all = ds.getAllApplianceData(sCustomerNumber, dbReadCallback, /*preferEupData*/ true );
                                LogDump.i("InitData - getAllApplianceData done N="+(appliances_all==null ? "null" : appliances_all.size()));
                                ds.close();
                                // A null list closes the screen.
                                if(appliances_all == null) {
                                    appliances_all = new ArrayList<>();
                                    appliances_all_IDs = new ArrayList<>();
                                    LogDump.i("InitData finish after getAllApplianceData=null");
                                    finish(); // close appliance activity
                                    return;
                                }

                                // When appliances are counted but none come back, a long toast
                                // asks the user to enter an ID.
                                if( (nrAppl>0) && (appliances_all.size() == 0)) {
                                    // message big database
                                    runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            Util.makeLogToast(AppliancesActivity.this, getString( R.string.big_db_enter_id ), Toast.LENGTH_LONG).show();
                                        }});
                                }

                                SafetyTestApplication.setApplianceModified(null);
                                appliances_all_IDs.clear();
                                for(ApplianceData app : appliances_all) {
                                    appliances_all_IDs.add(app.getIDNumber());
                                }

                                Looper looper = Looper.getMainLooper();
                                Handler handlerHide = new Handler(looper);
                                // The progress dialog closes one second later on the main looper.
                                handlerHide.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dbReadCallback.endDialog();
                                    }
                                }, 1000);
                            }

                            adp.addAppliances(appliances_all);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    setTitleCompany(appliances_all.size(), false );
                                }
                            });

                            // The application's last ID selects its row after loading; an unknown
                            // ID clears the selection.
                            if (sLastIDNumber.length() > 0) {
                                nFound[0] = arraySearchIgnoreCase(appliances_all_IDs, sLastIDNumber);
                            } else {
                                nFound[0] = -1;
                            }
                            // A reload turns the filter off, because the adapter now holds the
                            // full list.
                            boolean filterON = false;
                            FilterActivity.SetFilterOn(filterON);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lv1.setAdapter(adp);

                                    Util.setFastScroll(lv1);

                                    mCurrSelected = -1; // avoid disable selection if index=0
                                    setSelectedItem(nFound[0], true);

                                    // The field shows the found ID; otherwise both the field and
                                    // the stored last ID are cleared.
                                    if(nFound[0] >= 0)
                                        edIDNumber.setText(appliances_all_IDs.get(nFound[0]));
                                    else {
                                        SafetyTestApplication.setLastIDNumber( AppliancesActivity.this, "");
                                        edIDNumber.setText("");
                                    }
                                    edIDNumberFocusSel();
                                    ImageButton btnSearch = findViewById(R.id.button_search);
                                    btnSearch.setImageResource(R.drawable.button_search_selector);
                                    // A search handed over by askIdNumber after a customer switch
                                    // runs last.
                                    if(!sDoSearch.isEmpty()) {
                                        edIDNumber.setText(sDoSearch);
                                        doSearch();
                                    }
                                }
                            });
                            LogDump.i("InitData Run end, appliances_all="+(appliances_all==null ? "null" : appliances_all.size()));
                            // Cleared on the worker thread after posting, while the posted UI work
                            // may still be pending.
                            isLoadingDb = false;
                        }
                        catch(Exception e) {
                            LogDump.ex("InitData err ex", e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Util.makeLogToast(AppliancesActivity.this, getString( R.string.cannot_read_DB ),  Toast.LENGTH_SHORT ).show();
                                }});
                            isLoadingDb = false;
                            // Any exception closes the screen after a read-error toast.
                            finish(); // close appliance activity
                        }
                    }
            }.start();
        }
        else if(aData != null) {
                  LogDump.i("InitData aData beg");

                  final String IDNUMBER_NEW = aData.getIDNumber();
                  int idxFather = arraySearchIgnoreCase( appliances_all_IDs, IDNUMBER_NEW);
                  int nFound = -1;
                  // Merge: an ID already in the list is replaced in place and a new one is
                  // appended, so with 4 appliances a new one gets index 4. Appending marks the
                  // customer as modified.
                  if(idxFather >=0) {
                      // existing appliance saved in db
                      appliances_all.set(idxFather, aData);
                      appliances_all_IDs.set(idxFather, IDNUMBER_NEW);
                      nFound = idxFather;
                  }
                  else {
                      nFound = appliances_all.size();
                      appliances_all.add(aData);
                      appliances_all_IDs.add(IDNUMBER_NEW);
                      SafetyTestApplication.setCustomerModified(true);
                  }
                  // The adapter is rebuilt from the full list, so nFound is also the index of the
                  // shown row.
                  AppliancesListAdapter adp = new AppliancesListAdapter(AppliancesActivity.this);
                  adp.addAppliances(appliances_all);
                  lv1.setAdapter(adp);
                  Util.setFastScroll(lv1);

                  mCurrSelected = -1; // avoid disable selection if index=0
                  setSelectedItem(nFound, true);
                  edIDNumber.setText(IDNUMBER_NEW);

                  SafetyTestApplication.setLastIDNumber(AppliancesActivity.this, IDNUMBER_NEW);

                  // processFilterResult gets -1, the value of Activity.RESULT_OK, so an active
                  // filter is reapplied; otherwise the filter state is cleared.
                  if(filterON && FilterActivity.IsFilterON()) {
                     processFilterResult(-1);
                  }
                  else {
                      FilterActivity.SetFilterOn(false);
                  }

                  LogDump.i("InitData aData end, appliances_all="+(appliances_all==null ? "null" : appliances_all.size()));
        }
        else if(sDelIDNumber != null) {
                  LogDump.i("InitData sDelIDNumber beg");
                  // Removal: an unknown ID changes nothing but the header.
                  int idxFather = arraySearchIgnoreCase( appliances_all_IDs, sDelIDNumber);
                  if(idxFather >=0) {
                      appliances_all.remove(idxFather);
                      appliances_all_IDs.remove(idxFather);
                      AppliancesListAdapter adp = new AppliancesListAdapter(AppliancesActivity.this);
                      adp.addAppliances(appliances_all);
                      lv1.setAdapter(adp);
                      Util.setFastScroll(lv1);
                      // -2 differs from -1, so setSelectedItem(-1) still runs and clears
                      // lastSelApplianceData.
                      mCurrSelected = -2; // avoid disable selection if index=0
                      setSelectedItem(-1, false);
                      edIDNumber.setText("");
                      edIDNumber.requestFocus();
                      SafetyTestApplication.setLastIDNumber( AppliancesActivity.this, "");
                      FilterActivity.SetFilterOn(false);
                      SafetyTestApplication.setCustomerModified(true);
                  }
                  LogDump.i("InitData sDelIDNumber end, appliances_all="+(appliances_all==null ? "null" : appliances_all.size()));
        }
        // update count header
        setTitleCompany(appliances_all.size(), false );

        // The plain icon is set here; a filter reapplied above sets the "F" icon later from its
        // own UI update.
        ImageButton btnSearch = findViewById(R.id.button_search);
        btnSearch.setImageResource(R.drawable.button_search_selector);

        LogDump.i("InitData finish OK");
    }
    
  /**
   * Scales the list height, the title text and the button images to the screen, and blanks both
   * titles until data arrives.
   */
  private void adjustItems() {
        final View appliancesList = findViewById(R.id.appliances_list);
        RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) appliancesList.getLayoutParams();
        // The list height is 500 schema units scaled to the screen: a schema height twice
        // BASE_SCHEME_HEIGHT gives 1000.
        parent.height = dim.getSchemaHeight() * 500 / Constants.BASE_SCHEME_HEIGHT;
        appliancesList.setLayoutParams(parent);

        // title
        SizeAdjuster.adjustTextSize( this, R.id.application_settings_top_panel_company, 40 );
        SizeAdjuster.adjustTextSize( this, R.id.application_settings_top_panel_id, 40 );
        TextView titleCompany = findViewById(R.id.application_settings_top_panel_company);
        // title has 2 lines -> leave empty for now
        String cName = "\n";
        titleCompany.setText(cName);
        TextView titleId = findViewById(R.id.application_settings_top_panel_id);
        titleId.setText("");

        SizeAdjuster.adjustImageSize( this, R.id.button_play, R.drawable.button_play );
        SizeAdjuster.adjustImageSize(this, R.id.button_del, R.drawable.button_del);
        SizeAdjuster.adjustImageSize(this, R.id.button_edit, R.drawable.button_edit);
        SizeAdjuster.adjustImageSize(this, R.id.button_plus, R.drawable.button_plus);
        SizeAdjuster.adjustImageSize(this, R.id.button_search, R.drawable.button_search);
        SizeAdjuster.adjustImageSize(this, R.id.button_barcode, R.drawable.button_barcode);
        SizeAdjuster.adjustImageSize(this, R.id.button_protocol, R.drawable.button_protocol);
        SizeAdjuster.adjustImageSize(this, R.id.button_memory, R.drawable.button_memory); // TestResults
        SizeAdjuster.adjustImageSize(this, R.id.button_filter, R.drawable.button_filter);
        SizeAdjuster.adjustImageSize(this, R.id.button_list, R.drawable.button_list);

        // One text size for all column headers.
        final int sizeText = 35;

        SizeAdjuster.adjustTextSize ( this, R.id.list_item_idn_h,  sizeText);
        SizeAdjuster.adjustTextSize ( this, R.id.list_item_name_h, sizeText);
        SizeAdjuster.adjustTextSize ( this, R.id.list_item_manuf_h,sizeText);
        SizeAdjuster.adjustTextSize ( this, R.id.list_item_date_h,  sizeText);
        SizeAdjuster.adjustTextSize ( this, R.id.list_item_ok_h,  sizeText);

        if(!SafetyTestApplication.ifTestAndSmileUserRights_All())
        {
            // test and smile without All rights
            View view = findViewById(R.id.button_del);
            view.setVisibility(View.GONE);
        }
    }

  /**
   * Selects without scrolling; used for taps.
   */
  private void setSelectedItem(int pos) {
      setSelectedItem(pos, false /*scroll to*/);
  }

  /**
   * Moves the selection mark to pos in the shown adapter and mirrors the appliance into
   * lastSelApplianceData, the application's last ID and the ID field. A negative or out-of-range
   * pos only clears the selection, but it is still stored in mCurrSelected.
   */
  private void setSelectedItem(int pos,  boolean scrollTo) {
      // For the same pos the mark is left alone, while scrolling and focus still happen.
      if(pos != mCurrSelected) {
            try {
                AppliancesListAdapter adp = (AppliancesListAdapter)lv1.getAdapter();

                // Unselect previously selected
                if(mCurrSelected>= 0) {
                   adp.getItem(mCurrSelected).setSelected(false);
                }
                AppliancesListItem newSelApp = null;
                // Save item as "selected" in case of app ending
                if(pos >= 0 && adp != null && pos < adp.getCount()) {
                    newSelApp = adp.getItem(pos);
                    newSelApp.setSelected(true);
                    lastSelApplianceData = newSelApp.getApplianceData();
                    String sSelectedItemIDNumber = lastSelApplianceData.getIDNumber();
                    SafetyTestApplication.setLastIDNumber( this, sSelectedItemIDNumber );
                    edIDNumber.setText(sSelectedItemIDNumber);
                }
                else {
                    lastSelApplianceData = null;
                }

                // Stored only after the rows were updated without error.
                mCurrSelected = pos;

                // Redraws the rows so the changed marks show.
                adp.notifyDataSetChanged();
            }
            catch(Exception ee) {
                // Errors, such as a stale mCurrSelected beyond the new adapter, are logged and
                // leave mCurrSelected unchanged.
                LogDump.ex("setSelectedItem err pos="+pos,ee);
            }
      }
      if(scrollTo && pos>=0)
             ensureListItemVisible(lv1, pos);
      // Focus returns to the ID field at the end of each call.
      edIDNumberFocusSel();
    }

    /**
     * Focus plus select-all, so new input replaces the text.
     */
    private void edIDNumberFocusSel()
    {
    	edIDNumber.requestFocus();
    	edIDNumber.selectAll();
    }

    
    private void ensureListItemVisible(ListView lv, int index)
    {
        if(lv == null)
            return;
        // Ignores indexes outside the list; setSelection scrolls the row into view.
        if(index >= 0 && index < lv.getCount()) {
            lv.setSelection(index);
        }
    }

      /**
       * Routes results by request code and refocuses the ID field afterwards.
       */
      @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data)
      {
          super.onActivityResult(requestCode, resultCode, data);
          switch(requestCode) {
               case Constants.BARCODE_SCAN_REQUEST_CODE: // barcode
                    processBarcodeResult(requestCode, resultCode, data);
                    break;
               case Constants.GENERATING_REPORT: // pdf
                    if( resultCode ==  RESULT_OK ) {
                        LogDump.i("makePDF OK");
                    }
                    else if (resultCode ==  RESULT_CANCELED ) {
                        LogDump.e("makePDF err! cancelled");
                    }
                    break;
               case Constants.SET_FILTER: // filter
                    processFilterResult(resultCode);
                    break;
         }
         edIDNumberFocusSel();
    }

    /**
     * Applies FilterActivity's filter to appliances_all on a worker thread with a progress
     * callback, then shows the result or the full list. Only RESULT_OK and Constants.RESULT_RESET
     * proceed; any other result leaves the list unchanged.
     */
    private void processFilterResult(int result) {
        if(result==RESULT_OK) {
            LogDump.i("processFilterResult Filter set OK");
        }
        else if(result==Constants.RESULT_RESET) {
               LogDump.i("processFilterResult Filter reset");
        }
        else {
            LogDump.i("processFilterResult Filter canceled");
            return;
        }
        if(appliances_all == null || appliances_all.size() == 0) {
            return;
        }

        // Select see filter results
        final int [] nAllIdx = {-1};
        // The ID to reselect is read now and matched against the rows later.
        String sIDNumber = Util.getFixInputText( edIDNumber );
        LogDump.i("processFilterResult edIDNumber = <"+sIDNumber+">");

        new Thread() {
            @Override public void run() {
                dbReadCallback = new DbReadCallback(AppliancesActivity.this, R.string.reading_datarecords);
                // Progress counts from 1 up to the list size.
                dbReadCallback.setCount(appliances_all.size());

                LogDump.i("processFilterResult run beg");

                appliances_filtered = new ArrayList<ApplianceData>();

                int nMatchIndex = 0;
                for(ApplianceData app : appliances_all) {
                    ++ nMatchIndex;
                    // A true return from setProgress is handled as a stop request: the result is
                    // cleared and the filter is turned off.
                    if(dbReadCallback.setProgress(nMatchIndex)) {
                        LogDump.i("processFilterResult FULL STOP");
                        appliances_filtered.clear();
                        FilterActivity.SetFilterOn( false );
                        break;
                    }
                    if( FilterActivity.IsFilterMatch(AppliancesActivity.this, app) ) {
                        appliances_filtered.add(app);
                    }
                }

                dbReadCallback.endDialog();
                // As in doSearch, an empty or complete match is not kept. The toast appears only
                // while the filter is still on, so a stopped run stays silent.
                if (appliances_filtered.size() == 0 || appliances_filtered.size() == appliances_all.size()) {
                    final int resMes =  (appliances_filtered.size() == 0) ? R.string.no_data_found : R.string.filter_matches_all;
                    appliances_filtered = null;
                    if( FilterActivity.IsFilterON() ) {
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                Util.makeLogToast(AppliancesActivity.this, getString(resMes), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                LogDump.i("processFilterResult run end: appliances_filtered=" + (appliances_filtered == null ? "null" : appliances_filtered.size())+
                                                                ", appliances_all=" +  (appliances_all == null ? "null" : appliances_all.size()));

                runOnUiThread(new Runnable() {
                    @Override public void run() {

                    AppliancesListAdapter adp = new AppliancesListAdapter(AppliancesActivity.this);
                    if(appliances_filtered == null) {
                        if(appliances_all != null) {
                            for(ApplianceData app : appliances_all) {
                                adp.addItem(app);
                            }
                        }
                        // With the full list, the row is found by a case-insensitive match.
                        if(sIDNumber.length()>0) {
                            nAllIdx[0] = arraySearchIgnoreCase(appliances_all_IDs, sIDNumber);
                        }
                        ImageButton btnSearch = findViewById(R.id.button_search);
                        btnSearch.setImageResource(R.drawable.button_search_selector);
                        bLastSearchON = false;
                        setTitleCompany(appliances_all.size(), false );
                    }
                    else {
                        int idx = 0;
                        for (ApplianceData app : appliances_filtered) {
                            adp.addItem(app);
                            // With a result, the row is found by exact match against the trimmed
                            // ID; when several rows match, the last one wins.
                            if (sIDNumber.equals(app.getIDNumber().trim())) {
                                nAllIdx[0] = idx;
                            }
                            ++idx;
                        }
                        ImageButton btnSearchF = findViewById(R.id.button_search);
                        btnSearchF.setImageResource(R.drawable.button_search_f_selector);
                        bLastSearchON = true;
                        setTitleCompany(appliances_filtered.size(), true );
                    }


                    lv1.setAdapter(adp);
                    Util.setFastScroll(lv1);

                    mCurrSelected = -1; // avoid disable selection if index=0
                    setSelectedItem(nAllIdx[0], true);

                    // update id number to show
                    if(nAllIdx[0]<0)
                       edIDNumber.setText("");
                    edIDNumber.requestFocus();
                    edIDNumber.selectAll();
                }});

                } }.start();
    }    

    /**
     * Cleans the whitespace of the scanned text, applies the barcode options, then either searches
     * for a known ID or starts adding it.
     */
    protected void processBarcodeResult (int requestCode, int resultCode, Intent data) {

         if (resultCode == RESULT_OK && data!=null && data.getStringExtra("Barcode") != null ) {

                String sBarcode = Util.fixTextWhitespace(  data.getStringExtra("Barcode"), true );
                LogDump.i("Barcode scan successful: <"+sBarcode+">");
                String sBarcodeUsed = useBarcodeOptions(  this, sBarcode);
                if(sBarcodeUsed.isEmpty())
                    return;
                edIDNumber.setText(sBarcodeUsed);
                // A loaded ID triggers a search; an unknown one starts addAppliance with the
                // scanned ID as if it had been entered.
                if( arraySearchIgnoreCase(appliances_all_IDs, sBarcodeUsed) >= 0) {
                    // simulate pressed search button
                    ImageButton btnSearch = findViewById(R.id.button_search);
                    btnSearch.callOnClick();
                }
                else {
                    addAppliance( addAppliance_mode.ADD_APPLIANCE_FROM_SEARCH);
                }
         } else {
                LogDump.i("Barcode scan unsuccessful");
         }
    }

      @Override
      protected void onDestroy() {
          LogDump.i("-- onDestroy --");
          // Tells a running database read to stop, so its worker can end early.
          if(dbReadCallback != null) {
              dbReadCallback.setFullStop();
          }
          super.onDestroy();
      }

      @Override
      protected void onResume() {
          super.onResume();
          LinearLayout topPanel = findViewById(R.id.application_settings_top_panel_frame);

          // keep focus away from the list so key events (e.g. from a BT barcode scanner) are not captured there
          topPanel.requestFocus();
          LogDump.i("-- onResume --");

          // After another screen returns, one modified appliance is merged and several cause a
          // full reload; otherwise a reselect request restores the row of the last ID.
          List<ApplianceData> applModList = SafetyTestApplication.getApplianceModifiedList();
          if(applModList!=null) {
              boolean bInitSameMode = (applModList.size() == 1);
              if(bInitSameMode) {
                 InitData(applModList.get(0), null, false, true, "");
              }
              else {
                 InitData( null, null, true, false, "");
              }
          }
          else if(SafetyTestApplication.getApplianceReselectedID()) {
              // re-select last selected
              final String sSetIDNumber =  SafetyTestApplication.getLastIDNumber();
              edIDNumber.setText(sSetIDNumber);
              sLastSearchAppliance = sSetIDNumber;
              // Index in the shown list, -1 when a filter hides the ID.
              final int idxFather = shownIndexOf(sSetIDNumber);
              // force scroll to
              setSelectedItem(-1, false);
              // The clearing call just before makes this call run even when the row was already
              // selected, so lastSelApplianceData and the ID field are read again from the row.
              setSelectedItem(idxFather, true);
              ImageButton btnSearch = findViewById(R.id.button_search);
              btnSearch.setImageResource(R.drawable.button_search_selector);
          }
      }
}
