/*
 * Drives the screen where one appliance of the current customer is viewed and edited as a list of
 * settings, then saved or handed on to measurement. onCreate reads the customer and ID from
 * SafetyTestApplication and fills the list through initList, where the adapter loads the stored
 * record into applianceOrg. Buttons, dialogs, the barcode scanner and onBackPressed all route
 * through handleModifiedID, changeID and SaveAppliance. SaveAppliance converts the adapter's
 * result, validates it with CheckValidApplianceData and writes to the database only when it
 * differs from applianceOrg. State lives in static fields, so it outlives one instance and
 * onDestroy can snapshot edits into applianceToRestore for initList to replay after recreation.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.ApplianceSettingsListAdapter;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceSettingType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.list_items.ApplianceSettingItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

@SuppressWarnings("deprecation")
public class ApplianceSettingsActivity extends FullScreenActivity {
	/**
	 * Static, so one set of dimensions and one dialog wrapper is shared by every instance of this
	 * activity.
	 */
	private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
	private static final AlertWrapper mAlertWrapper = new AlertWrapper();
	private ApplianceSettingsListAdapter adapter;
	/**
	 * Record as last loaded from or written to the database; null means the ID has no stored
	 * record yet. SaveAppliance compares edits against it to decide between 0 and 1.
	 */
	private static ApplianceData applianceOrg = null;
	private static ApplianceData applianceLastSel = null;
	private static String sCustomerNumber = "";
	private static String sCustomerName = "";
	private static String sIDNumber = "";
	/**
	 * Snapshot of unsaved edits built in onDestroy; initList replays it once and clears it, and
	 * onCreate drops it on a fresh start.
	 */
	private static ApplianceData applianceToRestore = null;
	/**
	 * Picture file names of the current appliance, handed to PhotosActivity and folded into the
	 * saved record by adapterToAppliance.
	 */
	private static ArrayList<String> listOfPictures = new ArrayList<String>();
	/**
	 * View id given to the EditText in askIdNumber.
	 */
	private static final int TEXT_ID = 111;
	/**
	 * All IDs known for the current customer; changeID uses it to tell an existing appliance from
	 * a new one, and modifyIDNumber keeps it in step with renames.
	 */
	private static List<String> appliances_all_IDs = new ArrayList<String>();
	/**
	 * Setting the list should select. It comes from the intent or LOCATION at start, and from the
	 * failing setting when validation fails in SaveAppliance.
	 */
	public ApplianceSettingType itemTypeToSelect = null;
	
	public void scrollToView(final int rowIndex) {
		final int row = rowIndex;
		
	    final ListView settingsList = (ListView)findViewById(R.id.application_settings_list);
        // Posting defers the scroll until the queued layout work of the list has run, so the
        // target row exists when smoothScrollToPosition is called.
        settingsList.post(new Runnable() {
            @Override
            public void run() {
            	settingsList.smoothScrollToPosition(row);
            }
        });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogDump.i("=== onCreate " + ( savedInstanceState == null ? "NEW" : "reopen") );
		LogDump.i("LastCustomerNumber=<" + SafetyTestApplication.getLastCustomerNumber() + ">, LastIDNumber=<" + SafetyTestApplication.getLastIDNumber() + ">");
		
		// A null bundle means a fresh start, so a snapshot left by an earlier instance must not be
		// replayed into this appliance.
		if ( savedInstanceState == null )
			applianceToRestore = null;
		
		if ( checkCrash() ) {
			finish();
		    return;
		}
		
		alertWrapperInit(this, mAlertWrapper);
		setContentView(R.layout.activity_appliance_settings);
		
		// Layout sizes are set before getCustomer and initList write texts into the same views.
		adjustItems();

		getCustomer();
		
		// getCustomer clears sCustomerNumber when the customer cannot be read, so an unknown
		// customer also ends here.
		if ( sCustomerNumber.isEmpty() ) {
			Toast toast = Util.makeLogToast(this, getString(R.string.empty_CustomerNumber), Toast.LENGTH_SHORT);
			toast.show();
			
			finish();
			return;
		}
		
		sIDNumber = SafetyTestApplication.getLastIDNumber();
		
		if ( sIDNumber.isEmpty() ) {
			Toast toast = Util.makeLogToast(this, getString(R.string.empty_IDNumber), Toast.LENGTH_SHORT);
			toast.show();
			
			finish();
			return;
		}
		
		LogDump.i("initial CustomerNumber=<" + sCustomerNumber + "> IDNumber=<" + sIDNumber + ">");
		
		// Without this list changeID could not tell known IDs from new ones, so the screen refuses
		// to open.
		appliances_all_IDs = SafetyTestApplication.getExtra_listAllIDNumbers();
		
		if ( appliances_all_IDs == null ) {
			Toast toast = Util.makeLogToast(this, getString(R.string.empty_IDNumber), Toast.LENGTH_SHORT);
			toast.show();
				
			finish();
			return;
		}
		
		final TextView top_panel_id = (TextView)findViewById(R.id.application_settings_top_panel_id);
		top_panel_id.setText(sIDNumber);
		
		String location = getIntent().getStringExtra("sLocation");
		
		String LastUser1 = null;
		String LastUser2 = null;
		String LastUser3 = null;
		String LastInterval = null;
		String LastManufacturer = null;
		String LastDeviceDescription = null;
		String LastType = null;
		String LastRemark = null;
		String LastSubStandard = null;
		String LastPower = null;
		
		// The Last* values are only taken from the intent in EuP group mode; otherwise all stay
		// null and initList ignores them.
		if ( SafetyTestApplication.useEupDevGroups() ) {
			LastUser1 = getIntent().getStringExtra("LastUser1");
			LastUser2 = getIntent().getStringExtra("LastUser2");
			LastUser3 = getIntent().getStringExtra("LastUser3");
			LastInterval = getIntent().getStringExtra("LastInterval");
			LastManufacturer = getIntent().getStringExtra("LastManufacturer");
			LastDeviceDescription = getIntent().getStringExtra("LastDeviceDescription");
			LastType = getIntent().getStringExtra("LastType");
			LastRemark = getIntent().getStringExtra("LastRemark");
			LastSubStandard = getIntent().getStringExtra("LastSubStandard");
			LastPower = getIntent().getStringExtra("LastPower");
		}
		
		String FactoryNumber = getIntent().getStringExtra("sIDNumber");
		
		// The serial number argument is always null here; only the EUP_GROUP_SEL result path
		// passes a factory number.
		initList(FactoryNumber, location, LastUser1, LastUser2, LastUser3, LastInterval, LastManufacturer, LastDeviceDescription, LastType, 
				null, LastRemark, LastSubStandard, LastPower);

		// A non-empty location preselects the LOCATION setting, except in EuP group mode where the
		// intent's autoSelectType wins.
		if ( location != null && !location.isEmpty() && !SafetyTestApplication.useEupDevGroups()) {
			itemTypeToSelect = ApplianceSettingType.LOCATION;
		} else {
			itemTypeToSelect = (ApplianceSettingType)getIntent().getSerializableExtra("autoSelectType");
		}

		ImageButton button_play = (ImageButton)findViewById(R.id.button_play);
		button_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
        		LogDump.i("[PLAY]");
        		
        		// In test-and-smile mode a description starting with "!" marks the stored record,
        		// and starting a test first needs confirmation to reuse it.
        		if ( SafetyTestApplication.isTestAndSmileMode() && applianceOrg != null && applianceOrg.getDeviceDescription().startsWith("!") ) {
        			AlertBuilderMod alert = new AlertBuilderMod(ApplianceSettingsActivity.this);
        			alert.setMessage(getString(R.string.askReuseDeleted));
        			alert.setPositiveButton(getString(R.string.strYES),
        					new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialog, int which) {
        							LogDump.i("[YES]");
        							
        							// With unique IDs on, the ID may already be live at another
        							// customer. Up to 500 matches are scanned and the first whose
        							// description lacks the leading "!" supplies the customer
        							// number for the message, after which PLAY is aborted.
        							if ( SafetyTestApplication.getUniqueIdOn() ) {
        								final ApplianceDataSource appliancesDS = new ApplianceDataSource(ApplianceSettingsActivity.this, 
        										DefaultRepository.getInstance(ApplianceSettingsActivity.this)); 

                						if ( appliancesDS.open() ) {
            								List<ApplianceData> list = appliancesDS.searchAllCustomersAppliancesData(sIDNumber, 500);
            								String sCustomerNumberCollision = "";
            						    	if ( list != null && list.size() > 0 ) {
            						    		for ( ApplianceData appliance : list ) {
            						    			if ( !appliance.getDeviceDescription().startsWith("!") ) {
            						    				sCustomerNumberCollision = appliance.getCustomerNumber();
            						    				break;
            						    			}
            						    		}
            						    	}
            								appliancesDS.close();
            						    	
            						    	if ( !sCustomerNumberCollision.isEmpty() ) {
            						    		String msg = getString(R.string.used_IDNumber_cust);
            						    		// The "#" placeholder in the message text is
            						    		// replaced by the colliding customer number.
            						    		msg = msg.replace("#", sCustomerNumberCollision);
            						    		Util.showLogToastUI(ApplianceSettingsActivity.this, msg, Toast.LENGTH_SHORT);
            									return;
            								}
            							}
        							}
        							
        							String DeviceDescription = adapter.getItemTextByType(ApplianceSettingType.DESCRIPTION);
        							// Every leading "!" is stripped, so "!!Drill" becomes "Drill",
        							// before executePLAY saves the record through SaveAppliance.
        							while ( DeviceDescription.startsWith("!") )
        								DeviceDescription = DeviceDescription.substring(1);
        							
        							adapter.setItemTextByType(ApplianceSettingType.DESCRIPTION, DeviceDescription);
        							
        							executePLAY();
        						}
        					});
        			alert.setNegativeButton(getString(R.string.strNO),
        					new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialog, int which) {
        							LogDump.i("[NO]");
        							// Declining reuse closes the screen without saving.
        							finish();
        						}
        					});

        			alert.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							LogDump.i( "DLG END");
						}
        			});

        			mAlertWrapper.start(alert);
        		} else {
        			executePLAY();
        		}
            }
        });
		
		ImageButton button_plus = (ImageButton)findViewById(R.id.button_plus);
		button_plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
        		LogDump.i("[PLUS]");
        		
				// The click handler already runs on the main thread, so this post queues the focus
				// clearing; handleModifiedID below runs first, reading the ID from the top panel
				// before the keyboard is hidden.
				new Handler(Looper.getMainLooper())
					.post(new Runnable() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									View v = getCurrentFocus();
									if (v != null) {
										v.clearFocus();
										InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
									}
								}
							});
						}
					});
				
				handleModifiedID();
            }
        });
		
		ImageButton button_camera = (ImageButton)findViewById(R.id.button_camera);
		button_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
        		LogDump.i("[CAMERA]");
        		
            	// The list is handed over through SafetyTestApplication instead of the intent. On
            	// return, onActivityResult compares pictures to decide whether to save.
            	SafetyTestApplication.setPhotosActivityListOfPictures(listOfPictures);
        		Intent intent = new Intent(ApplianceSettingsActivity.this, PhotosActivity.class);
        		intent.putExtra("title", getString(R.string.photosForDevice) + " " + sIDNumber);
        		try {
        			startActivityForResult(intent, Constants.IMAGE_CAPTURE);
        		} catch(Exception e) {
        			LogDump.ex("PhotosActivity.class ex", e);
        		}
            }
        });
		
		ImageButton button_barcode = (ImageButton)findViewById(R.id.button_barcode);
		button_barcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
        		LogDump.i("[BARCODE]");
        		
        		Intent intent = new Intent(ApplianceSettingsActivity.this, BarcodeScannerActivity.class);
        		startActivityForResult(intent, Constants.BARCODE_SCAN_REQUEST_CODE);
            }
        });

		
		final TextView info = (TextView)findViewById(R.id.application_settings_top_panel_id);
		// Tapping the ID only edits the panel text through askIdNumber; the new ID takes effect
		// when PLUS or a barcode calls handleModifiedID.
		info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	askIdNumber();
            }
        });
	}
	
	private void executePLAY() {
		// A negative result means validation or the database write failed, and SaveAppliance has
		// already reported it, so the screen stays open.
		if ( SaveAppliance(true) < 0 )
			return;
		
		Intent measurementSettingsActivityI = new Intent(ApplianceSettingsActivity.this, MeasurementSettingsActivity.class);
		// All incoming extras are forwarded so MeasurementSettingsActivity sees the same customer
		// and appliance context.
		measurementSettingsActivityI.putExtras(getIntent());
		measurementSettingsActivityI.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		startActivity(measurementSettingsActivityI);

		finish();
	}
	
    private void askIdNumber() {
		final AlertBuilderMod alert = new AlertBuilderMod(this);
		alert.setTitle(getString(R.string.appliances_header_idn));
		alert.setCancelable(true);
		
		final EditText input = new EditText(this);
		input.setId(TEXT_ID);
		input.setInputType(InputType.TYPE_CLASS_TEXT);

		// The input length is capped with the customer name column's maximum length.
		final int max_len = CustomerDataSource.getMaxLenByType(CustomerDataSource.columnType.CustomerName);
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(max_len);
		input.setFilters(FilterArray);
		
		final TextView top_panel_id = (TextView)findViewById(R.id.application_settings_top_panel_id);
		// append places the current ID in the field, and select-all-on-focus lets typing replace
		// it at once.
		input.append(top_panel_id.getText().toString().trim());
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		input.setSelectAllOnFocus(true);
		
		alert.addView(input);
		alert.setNegativeButton(getString(R.string.strCANCEL),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LogDump.i("[CANCEL]");
						doAlertWrapperDialogDismiss();
					}
				});
		
		alert.setPositiveButton(getString(R.string.strOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LogDump.i("[OK]");

						// OK only rewrites the panel text; no database or list change happens
						// until handleModifiedID runs.
						String sCustomerNumberAdopted = Util.getFixInputText(input);
						TextView top_panel_id = (TextView)findViewById(R.id.application_settings_top_panel_id);
						top_panel_id.setText(sCustomerNumberAdopted);
					}
				});
		
		// Once the field gains focus the dialog window is told to keep the soft keyboard visible,
		// when the dialog and its window exist.
		input.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ( hasFocus ) {
					AlertDialog alertDlg = getAlertWrapperDialog();
					if ( alertDlg != null && alertDlg.getWindow() != null )
						alertDlg.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				
			}
		});
		
		mAlertWrapper.start(alert);
    }
	
	private void initList(String FactoryNumber, 
			String Location, 
			String LastUser1, 
			String LastUser2, 
			String LastUser3, 
			String LastInterval, 
			String LastManufacturer, 
			String LastDeviceDescription, 
			String LastType, 
			String LastSerialNumber,
			String LastRemark, 
			String LastSubStandard, 
			String LastPower ) { 
	
		final ListView applList = (ListView) findViewById(R.id.application_settings_list);
		
		// A new adapter on each call discards the previous list contents, which is how changeID
		// and onActivityResult reload a different appliance.
		adapter = new ApplianceSettingsListAdapter(this, this);
		applianceLastSel = new ApplianceData();
		// Returns the stored appliance for FactoryNumber, or null when none exists, in which case
		// the empty applianceLastSel is filled instead from the Last* values.
		applianceOrg = adapter.populateListFromDB(FactoryNumber, applianceLastSel, Location, 
				LastUser1, LastUser2, LastUser3, LastInterval, 
				LastManufacturer, LastDeviceDescription, LastType, 
				LastSerialNumber, 
				LastRemark, LastSubStandard, LastPower, null);
		
		if ( applianceOrg != null ) {
			listOfPictures = Util.getListOfPicturesFromFldPictures(applianceOrg.getPictures());
			applianceLastSel = null;
			
			String sPNTypeChangedFrom = applianceOrg.getProcedureNameTypeChangedFrom();
			// A non-empty changed-from name means the stored procedure was replaced. The first "#"
			// in the message receives the old name and the second the new one.
			if ( sPNTypeChangedFrom.length() > 0 ) {
				ProcedureNameType procedureNameType = applianceOrg.getProcedureNameType();
				final String sPNType = ProcedureNameType.MakeInformativeProcedureName(procedureNameType.sProcedureName);
				String errText = getString(R.string.procedureNameTypeChanged);
				errText = errText.replaceFirst("#", sPNTypeChangedFrom);
				errText = errText.replaceFirst("#", sPNType);

				final Toast toast = Util.makeLogToast(this, errText, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			listOfPictures = new ArrayList<String>();
		}
		
		// Edits captured in onDestroy replace what was just loaded from the database, so a
		// recreated screen shows the user's unsaved values.
		if ( applianceToRestore != null ) {
			adapter.clear();
			adapter.populateListFromApplianceToRestore(applianceToRestore);
			applianceToRestore = null;
		}
		
		// Called with null too when the ID is new.
		SafetyTestApplication.setLastGroupSelTypeId(applianceOrg);
		
		applList.setAdapter(adapter);
		
		if ( applianceOrg == null ) {
			// A new appliance starts with an empty factory number even if the list was prefilled
			// from earlier values.
			adapter.setItemTextByType(ApplianceSettingType.FACTORY_NO, "");
			adapter.notifyDataSetChanged();

			Toast toast = Util.makeLogToast(this, getString(R.string.new_appliance), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	private void handleModifiedID() {
		final TextView top_panel_id = (TextView)findViewById(R.id.application_settings_top_panel_id);

		// The panel text is the only source of the requested ID, whether typed through askIdNumber
		// or set from a barcode.
		final String sID = Util.getFixInputText(top_panel_id);
		
		LogDump.i("handleModifiedID sID=<" + sIDNumber + ">");
		
		Toast toast;

		// Empty input restores the current ID, and an unchanged ID does nothing.
		if ( sID.isEmpty() )
			top_panel_id.setText(sIDNumber);
		else if ( sID.equals(sIDNumber) ) {
		} else {
			final int id_length = SafetyTestApplication.getFixedIdLength();
			// When a fixed ID length is configured, a wrong length is refused. For example, length
			// 8 and input "ABC123" give a toast ending in "(L=8): ABC123", with the echoed ID cut
			// to 18 characters.
			if (id_length > 0 && sID.length() != id_length) {
				final String sMsg = getString(R.string.strIdIllegalOpt);
				final int maxLen = id_length + 10;
				toast = Util.makeLogToast(this, sMsg + " (L=" + id_length + "): " + Util.substringSafe(sID,0,maxLen), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// With unique IDs on, one hit for the new ID at any customer is enough to refuse
				// it.
				if ( SafetyTestApplication.getUniqueIdOn() ) {
					final ApplianceDataSource appliancesDS = new ApplianceDataSource(this, DefaultRepository.getInstance(this)); 
					List<ApplianceData> list = null;
					
					if ( appliancesDS.open() ) {
						list = appliancesDS.searchAllCustomersAppliancesData(sID, 1);
						appliancesDS.close();
					}
					
					if ( list != null && list.size() > 0 ) {
						toast = Util.makeLogToast(this, getString(R.string.used_IDNumber), Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
				}
				
				// A dry run: -1 stops on invalid data, 0 means nothing changed so the switch is
				// immediate, and 1 means unsaved edits need a decision first.
				int save_res = SaveAppliance(false);
				if ( save_res < 0 )
					return;

				if ( save_res > 0 ) {
					final AlertBuilderMod alert = new AlertBuilderMod(this);
			    	alert.setMessage(getString(R.string.qst_save_changesID) + " (ID: " + sIDNumber + ")");
			    	
			    	alert.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			LogDump.i("[YES]");
			    			
			    			if ( SaveAppliance(true) < 0 )
			    				return;
			    			
					    	runOnUiThread(new Runnable() {
							    public void run() {
							    	// changeID runs only after the save succeeded, so the edits
							    	// are stored under the old ID before the list moves on.
							    	changeID(sID);
							    }
							});
						}
			    	});
			    	
			    	alert.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			LogDump.i("[NO]");
							// Declining leaves the screen without saving, instead of switching the
							// ID.
							ApplianceSettingsActivity.super.onBackPressed();
						}
			    	});
			    	
			    	alert.setOnDismissListener(new OnDismissListener() {
			    		public void onDismiss(DialogInterface dialog) {
			    			LogDump.i( "DLG END");
			    		}
			    	});

					mAlertWrapper.start(alert);
					
				} else
					changeID(sID);
			}
		}
	}
	
	private void changeID(String sID) {
		LogDump.i("changeID sID=<" + sIDNumber + ">");
		
		// An ID already known for this customer is loaded from the database, replacing the list
		// contents.
		if ( appliances_all_IDs.contains(sID) ) {
			sIDNumber = sID;
			SafetyTestApplication.setApplianceReselectedID(this, sIDNumber);
			
			itemTypeToSelect = null;
			initList(sIDNumber, null, null, null, null, null, null, null, null, null, null, null, null);
		} else {
			// An unknown ID starts a new appliance. Only IDNUMBER and FACTORY_NO are reset, so the
			// other entered settings carry over, and with applianceOrg null the next SaveAppliance
			// cannot return 0.
			applianceOrg = null;
			applianceLastSel = null;
			listOfPictures = new ArrayList<String>();
			
			sIDNumber = sID;
			SafetyTestApplication.setApplianceReselectedID(this, sIDNumber);
			
			adapter.setItemTextByType(ApplianceSettingType.IDNUMBER, sIDNumber);
			adapter.setItemTextByType(ApplianceSettingType.FACTORY_NO, "");
			adapter.notifyDataSetChanged();
			
			Toast toast = Util.makeLogToast(this, getString(R.string.new_appliance), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		LogDump.i("[BACK]");
		
		// A record marked with "!" in test-and-smile mode is left without any save prompt.
		if ( SafetyTestApplication.isTestAndSmileMode() && applianceOrg != null && applianceOrg.getDeviceDescription().startsWith("!") )
			super.onBackPressed();
		else { 
			// Any non-zero result, including a failed validation, asks whether to save. After a
			// failed validation, YES fails again and keeps the screen open.
			if ( SaveAppliance(false) != 0 ) {
				AlertBuilderMod alert = new AlertBuilderMod(this);
		    	alert.setMessage(getString(R.string.qst_save_changesID) + " (ID: " + sIDNumber + ")");
		    	
		    	alert.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			LogDump.i("[YES]");
		    			
		    			if ( SaveAppliance(true) < 0 )
		    				return;
		    			
				    	runOnUiThread(new Runnable() {
						    public void run() {
						    	ApplianceSettingsActivity.super.onBackPressed();
						    }
						});
					}
		    	});
		    	
		    	alert.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			LogDump.i("[NO]");
						ApplianceSettingsActivity.super.onBackPressed();
					}
		    	});
		    	
		    	alert.setOnDismissListener(new OnDismissListener() {
		    		public void onDismiss(DialogInterface dialog) {
		    			LogDump.i( "DLG END");
		    		}
		    	});

				// When the wrapper reports the dialog as started, closing waits for the user's
				// answer; otherwise the screen closes at once.
				if ( mAlertWrapper.start(alert) )
					return;
			}
	
			super.onBackPressed();
		}
	}
	
	public void modifyIDNumber(String sCustomerNumber, String sRemoveID, String sNewID) {
		// The edited data must pass validation before the old record is removed.
		if ( SaveAppliance(false) < 0 )
			return;
		
		final ApplianceDataSource appliancesDS = new ApplianceDataSource(this, DefaultRepository.getInstance(this)); 
		
		if ( appliancesDS.open() ) {
			// The old ID's record is deleted together with its pictures and "!" entries, as the
			// mode name states.
			final boolean bDeleted = appliancesDS.deleteApplianceData(sCustomerNumber, sRemoveID, ApplianceDataSource.DeleteApplianceMode.DEL_APP_MODE_DEL_PICTURES_AND_EXCLAMATION);
			
			appliancesDS.close();
			
			if ( bDeleted ) {
				final HashMap<Serializable, ApplianceSettingItem> result = adapter.getResult();
				listOfPictures = new ArrayList<String>();
				
				// The state under the old ID is published with an empty picture list, since
				// listOfPictures was just cleared.
				SafetyTestApplication.setApplianceModified(appliancesDS.adapterToAppliance(applianceOrg, result, sCustomerNumber, sIDNumber, listOfPictures));
				
				// sIDNumber must change before SaveAppliance below, because SaveAppliance builds
				// the record with the current sIDNumber.
				sIDNumber = sNewID;
				
				if ( applianceOrg != null ) {
					// The copy saved under the new ID has no last or next test, result or pictures
					// and a test number of "0". applianceOrg is then dropped, so initList reloads
					// the new record from the database.
					applianceOrg.setLastTest(null);
					applianceOrg.setTestResult("");
					
					applianceOrg.setNextTest(null);
					applianceOrg.setTestNumber("0");
					
					applianceOrg.setPictures("");
					SaveAppliance(true);
					
					applianceOrg = null;
				}
				
				SafetyTestApplication.setApplianceReselectedID(this, sIDNumber);

				adapter.setItemTextByType(ApplianceSettingType.IDNUMBER, sIDNumber);
				adapter.notifyDataSetChanged();
				
				// The known-ID list swaps the old ID for the new one, so later changeID calls
				// treat the new ID as existing.
				int idx = appliances_all_IDs.indexOf(sRemoveID);
				if ( idx >= 0 )
					appliances_all_IDs.remove(idx);
				
				appliances_all_IDs.add(sIDNumber);
				
				final TextView top_panel_id = (TextView)findViewById(R.id.application_settings_top_panel_id);
				top_panel_id.setText(sIDNumber);
				
				itemTypeToSelect = null;
				initList(sIDNumber, null, null, null, null, null, null, null, null, null, null, null, null);
				return;
			}
		}
	
		Util.ErrorAlert(this, R.string.cannot_delete_DB, R.string.title_activity_appliances);
	}
	
	public void changeGroupNotechEup() {
		// The save skips the EuP group check and the error toast, and its result is ignored, so
		// group selection opens even when the data is invalid or unsaved.
		SaveAppliance(true, false, false);

		SafetyTestApplication.setSearchGroupSelTypeId(applianceOrg);
		
		final Intent eupDevGroupSelIntent = new Intent(this, EupDevGroupSelActivity.class);
		eupDevGroupSelIntent.putExtras(getIntent());
		// The manufacturer and current group are passed on only for a stored record. The known-ID
		// list is stored in SafetyTestApplication, where onCreate reads it.
		eupDevGroupSelIntent.putExtra("EupDevGroupSel",true);
		
		if ( applianceOrg != null ) {
			eupDevGroupSelIntent.putExtra("LastManufacturer", applianceOrg.getManufacturer());
			eupDevGroupSelIntent.putExtra("LastEupDevGroup", applianceOrg.getEupGroupSelTypeId());
		}
		
		SafetyTestApplication.setExtra_listAllIDNumbers((ArrayList<String>)appliances_all_IDs);
		startActivityForResult(eupDevGroupSelIntent, Constants.EUP_GROUP_SEL);
	}
	
	@Override
	protected void onDestroy() {
		LogDump.i("-- onDestroy --");
		// The previous snapshot is cleared first, so without an adapter result no stale edits
		// survive.
		applianceToRestore = null; 

		if ( adapter != null ) {
			HashMap<Serializable, ApplianceSettingItem> result = adapter.getResult();
			if ( result != null ) {
				final ApplianceDataSource pda = new ApplianceDataSource(this, DefaultRepository.getInstance(this));
				// Unsaved list contents are converted into an appliance kept in the static field;
				// onCreate keeps it only when the activity is recreated with a saved state.
				applianceToRestore = pda.adapterToAppliance(applianceOrg, result, sCustomerNumber, sIDNumber, listOfPictures);
			}
		}
		
		super.onDestroy();
	}
	
	private void adjustItems() {
		final ListView list = (ListView)findViewById(R.id.application_settings_list);
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) list.getLayoutParams();
		// The list height comes from the shared UI dimensions rather than the layout file.
		lp.height = dim.getSchemaHeight();
		list.setLayoutParams(lp);
		
        SizeAdjuster.adjustTextSize(this, R.id.application_settings_top_panel_info, 30);
        final TextView top_panel_info = (TextView)findViewById(R.id.application_settings_top_panel_info);
        // The info panel scrolls when its text is longer than the view.
        top_panel_info.setMovementMethod(ScrollingMovementMethod.getInstance());

        SizeAdjuster.adjustTextSize(this, R.id.application_settings_top_panel_company, 40);
        SizeAdjuster.adjustTextSize(this, R.id.application_settings_top_panel_id, 40);
        
        final TextView top_panel_company = (TextView)findViewById(R.id.application_settings_top_panel_company);
        top_panel_company.setText("\n");

        final TextView top_panel_id = (TextView)findViewById(R.id.application_settings_top_panel_id);
        top_panel_id.setText("");
        
        SizeAdjuster.adjustImageSize(this, R.id.button_plus, R.drawable.button_plus);
        SizeAdjuster.adjustImageSize(this, R.id.button_camera, R.drawable.button_camera);
        SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play);
        SizeAdjuster.adjustImageSize(this, R.id.button_barcode, R.drawable.button_barcode);
	}
	
    @Nullable
	public static CheckValidApplianceDataRetClass CheckValidApplianceData(final Context context, ApplianceData appliance, boolean bCheckEupGroup) {
		try {
			ProcedureNameType procedureTypeName = appliance.getProcedureNameType();
			final ApplianceProfileType profile = procedureTypeName.getProfile();
			final ApplianceNormType norm = procedureTypeName.getNorm();
			
			for ( ApplianceSettingType type : ApplianceSettingType.values() ) {
				// Which settings are mandatory depends on the profile of the appliance's
				// procedure; an empty formatted value fails.
				if ( type.isMandatory(profile) ) {
					String val = ApplianceDataSource.ApplianceStringByType(
							appliance, type.getApplianceDataSourceColumnType(), Util.FormatDateTimeMode.DATE_TIME);
					if ( val.isEmpty() ) {
						String errText = context.getString(R.string.appliance_settings_mandatory_err);
						errText += ":\n" + type.getIconTextResourceString(context, profile);
						
						return new CheckValidApplianceDataRetClass(type, errText);
					}
				}
				
				if ( type.isInbetriebnahme(profile) ) {
					String val = ApplianceDataSource.ApplianceStringByType(
							appliance, type.getApplianceDataSourceColumnType(), Util.FormatDateTimeMode.DATE_TIME);
					// Date settings for this profile must pass checkInbetriebnahme; an empty date
					// passes there because the mandatory check above is separate.
					if ( !checkInbetriebnahme(val) ) {
						String errText = context.getString(R.string.incorrect_date) + ":\n" + 
								type.getIconTextResourceString(context, profile) + " (" + 
								context.getString(R.string.appliance_settings_DD_MM_YYYY) + ")";
						
						return new CheckValidApplianceDataRetClass(type, errText);
					}
				}
			}
			
			final boolean bDemoMode = SafetyTestApplication.getDemoMode(); 
			final boolean bManualMode = SafetyTestApplication.getManualMode(); 
			final boolean bSelectedMeterTypeOK = SafetyTestApplication.isSelectedMeterTypeOK();
			
			// Option checks only apply with a real meter, outside demo and manual mode.
			if ( !bDemoMode && !bManualMode && bSelectedMeterTypeOK ) {
				// The 0100-721 norm must match the Caravan option both ways. With Caravan enabled,
				// any other norm fails, and with Caravan off the 0100-721 norm fails. VDE544 and
				// EN62353 only fail when their option is missing.
				if ( ( ApplianceNormType.NORM_0100_721.equals(norm) != SafetyTestApplication.getDevOption(DevOptions.optionType.Caravan) ) ||
					 
					 ( ApplianceNormType.NORM_0544.equals(norm) && 
						!SafetyTestApplication.getDevOption(DevOptions.optionType.VDE544)) ||
						
					 ( ApplianceNormType.NORM_62353.equals(norm) && 
						!SafetyTestApplication.getDevOption(DevOptions.optionType.EN62353)) ) {
					
					String sErr = context.getString(R.string.optErrNotForDev);
					
					return new CheckValidApplianceDataRetClass(ApplianceSettingType.NORM, sErr);
				}
				
	    		// Same two-way rule for the Caravan profile; the clamp profile additionally needs
	    		// the Clamp option.
	    		if ( ( ApplianceProfileType.PROFILE_Caravan.equals(profile) != SafetyTestApplication.getDevOption(DevOptions.optionType.Caravan) ) ||
					 
	    			 ( ApplianceProfileType.PROFILE_SKIzange.equals(profile) && 
					   !SafetyTestApplication.getDevOption(DevOptions.optionType.Clamp)) ) {
					
					String sErr = context.getString(R.string.optErrNotForDev);
					
					return new CheckValidApplianceDataRetClass(ApplianceSettingType.PROFILE, sErr);
				}
			}
				
			// The visual norm and the visual profile must be chosen together, or neither.
			if ( ApplianceNormType.NORM_Visual.equals(norm) != ApplianceProfileType.PROFILE_Visual.equals(profile) ) {
				String sErr = context.getString(R.string.appliance_EuP_group_err);
				return new CheckValidApplianceDataRetClass(ApplianceSettingType.DESCRIPTION, sErr);
			}
			
			if ( ApplianceProfileType.PROFILE_Visual.equals(profile) ) {
				EupDevGroupSelActivity.selItemClass findGroup = EupDevGroupSelActivity.findGroupFromTypeId(appliance.getEupGroupSelTypeId());
				
				// A visual profile also needs a group, found by type ID, that has inspection
				// questions.
				if ( findGroup == null || findGroup.getVisualInspectionQuestions().isEmpty() ) {
					String sErr = context.getString(R.string.appliance_EuP_group_err);
					return new CheckValidApplianceDataRetClass(ApplianceSettingType.DESCRIPTION, sErr);
				}
			}
			
			if ( bCheckEupGroup && SafetyTestApplication.useEupDevGroups() && SafetyTestApplication.isUserEuP() ) {
				EupDevGroupSelActivity.selItemClass findGroupFromTypeDescr = EupDevGroupSelActivity.findGroupFromTypeDescr(appliance);
				EupDevGroupSelActivity.selItemClass findGroupFromTypeId = EupDevGroupSelActivity.findGroupFromTypeId(appliance.getEupGroupSelTypeId());
				
				// For EuP users the group stored by type ID must be the same as the one derived
				// from the appliance's description; a missing group fails too.
				if ( findGroupFromTypeId == null || !findGroupFromTypeId.equals(findGroupFromTypeDescr) ) {
					String sErr = context.getString(R.string.appliance_EuP_group_err);
					return new CheckValidApplianceDataRetClass(ApplianceSettingType.DESCRIPTION, sErr);
				}
			}
			
			// The three-phase flag is refused for profiles that do not allow it.
			if ( !ApplianceProfileType.allowProfileTESTING_3PH(profile) && SafetyTestApplication.isSettings_DB_flag_TESTING_3PH(appliance) ) {
				String sErr = context.getString(R.string.appliance_settings_disable_TESTING_3PH);
				return new CheckValidApplianceDataRetClass(ApplianceSettingType.TESTING_3PH, sErr);
			}
			
			return new CheckValidApplianceDataRetClass(true);
		} catch ( Exception ex ) {
			return new CheckValidApplianceDataRetClass(false);
		}
	}
	
	public static CheckValidApplianceDataRetClass CheckValidApplianceData(final FullScreenActivity activity, boolean bCheckEupGroup) {
		// Validation needs both a last customer and a last ID; otherwise only an error toast is
		// shown and the result is a failure.
		if ( !SafetyTestApplication.getLastCustomerNumber().isEmpty() && 
				!SafetyTestApplication.getLastIDNumber().isEmpty() ) {
			
			// The adapter is built with a null second argument and only serves to load the
			// appliance for validation.
			ApplianceSettingsListAdapter adapter = new ApplianceSettingsListAdapter(activity, null);
			ApplianceData appliance = adapter.populateListFromDB();
			final CheckValidApplianceDataRetClass cRet = ApplianceSettingsActivity.CheckValidApplianceData(activity, appliance, bCheckEupGroup);
			
			if ( !cRet.retOK && cRet.sErr != null ) {
				// Toasts go through runOnUiThread, so the method can be called off the UI thread.
				// sErr is never null, so any failure shows a toast.
				activity.runOnUiThread(new Runnable() {
				    public void run() {
				    	Toast toast = Util.makeLogToast(activity, cRet.sErr, Toast.LENGTH_SHORT);
						toast.show();
				    }
				});
			}
			
			return cRet;
		} else {
			activity.runOnUiThread(new Runnable() {
			    public void run() {
			    	Toast toast = Util.makeLogToast(activity, activity.getString(R.string.cannot_read_appliance_from_DB), Toast.LENGTH_SHORT);
					toast.show();
			    }
			});

			return new CheckValidApplianceDataRetClass(false);
		}
	}
	
	public static boolean checkInbetriebnahme(String sDate) {
		sDate = sDate.trim();
		
		// An empty date counts as valid; only non-empty text must be a real date.
		if ( sDate.isEmpty() )
			return true;
		
		try {
			sDate = sDate.trim();
			
			// The limit -1 keeps trailing empty parts, so "05.03." yields three parts and then
			// fails the four-digit year check instead of being shortened.
			final String date[] = sDate.split("\\.", -1);
			if ( date.length != 3 )
				return false;
			
			// Day and month must each be two characters starting with a digit.
			for ( int i = 0; i < 2; ++i )
				if ( date[i].length() != 2 || date[i].charAt(0) < '0' || date[i].charAt(0) > '9' )
					return false;

			if ( date[2].length() != 4 )
				return false;
			
			for ( int i = 0; i < 4; ++i )
				if ( date[2].charAt(i) < '0' || date[2].charAt(i) > '9' )
					return false;
			
			final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			// Non-lenient parsing rejects dates that do not exist, for example "31.02.2020",
			// instead of rolling them over into March.
			sdf.setLenient(false);
			final Date d = sdf.parse(sDate);
			
			final Date dNow = Util.getDateNow(true);
			// A date after the current date fails, and so does a year before 1954. For example,
			// "05.03.2020" passes both checks.
			if ( d.getTime() > dNow.getTime() )
				return false;
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			
			if ( calendar.get(Calendar.YEAR) < 1954 )
				return false;

		} catch ( Exception ex ) {
			return false;
		}
		
		return true;
	}

	private int SaveAppliance(boolean bSave) {
		// The short form checks the EuP group and shows error toasts.
		return SaveAppliance(bSave, true, true);
	}
	
	/**
	 * Returns -1 when validation or the database write fails, 0 when the edits equal applianceOrg,
	 * and 1 when they differ, whether written or not. With bSave false nothing is written, which
	 * lets callers test for unsaved edits.
	 */
	private int SaveAppliance(boolean bSave, boolean bCheckEupGroup, boolean bEventToast) {
		final ApplianceDataSource appliancesDS = new ApplianceDataSource(this, DefaultRepository.getInstance(this)); 
    	
		HashMap<Serializable, ApplianceSettingItem> result = adapter.getResult();
		final ApplianceData appliance = appliancesDS.adapterToAppliance(applianceOrg, result, sCustomerNumber, sIDNumber, listOfPictures);

		LogDump.logApplianceSettings("save", appliance);
		
		final CheckValidApplianceDataRetClass cRet = CheckValidApplianceData(this, appliance, bCheckEupGroup);
		if ( !cRet.retOK ) {
			// Pointing itemTypeToSelect at the failing setting and refreshing the list lets the
			// user be led to the field that needs fixing.
			itemTypeToSelect = cRet.typeToSelect;
			adapter.notifyDataSetChanged();
			
			if ( bEventToast ) {
				runOnUiThread(new Runnable() {
				    public void run() {
				    	Toast toast = Util.makeLogToast(ApplianceSettingsActivity.this, cRet.sErr, Toast.LENGTH_SHORT);
						toast.show();
				    }
				});
			}
			
			return -1;
		}
		
		// These last-used values are stored even on a dry run, once the data has passed
		// validation.
		SafetyTestApplication.setLastProcedureNameType(appliance.getProcedureNameType());
		SafetyTestApplication.setLastTESTING_3PH(appliance);
		SafetyTestApplication.setLastGroupSelTypeId(appliance);
		
		// The flag marks a new appliance, so measurement settings can be taken from
		// applianceLastSel.
		final ApplianceData fixedAppliance = MeasurementSettingsActivity.fixMeasurementSettingsInAppliance(appliance, applianceLastSel, applianceOrg == null); 
		
		// A new appliance is never compared, so it always counts as modified.
		if ( applianceOrg != null && ApplianceDataSource.compareUnmodified(this, applianceOrg, fixedAppliance) ) {
			return 0;
		}
		
		if ( !bSave )
			return 1;
		
		boolean ret = false;

		if ( appliancesDS.open() ) {
			ret = appliancesDS.saveApplianceData(fixedAppliance);
			
			appliancesDS.close();
			
			if ( ret ) {
				// After a successful write the saved record becomes the new baseline, so an
				// immediate second call returns 0.
				applianceOrg = fixedAppliance;
				SafetyTestApplication.addBigDatabaseIDNumber(this, sCustomerNumber, sIDNumber);
				
				AppliancesActivity.setUseSelectedAppliance(applianceOrg);
				
				return 1;
			}
		}
			
		// An unopened database or a failed write both end in this error dialog.
		Util.ErrorAlert(this, R.string.cannot_write_DB, R.string.title_activity_appliance_settings);
		return -1;
	}

	private void getCustomer() {
		sCustomerNumber = SafetyTestApplication.getLastCustomerNumber();
		
		// An empty last customer number leaves sCustomerNumber empty, and onCreate then closes the
		// screen.
		if ( sCustomerNumber.length() <= 0 ) {
		} else {
			final CustomerDataSource customerDS = new CustomerDataSource(this, DefaultRepository.getInstance(this));
			CustomerData customer = null;

			if ( customerDS.open() ) {
				customer = customerDS.getFoundCustomerData(SafetyTestApplication.getLastCustomerNumber(), null);
				customerDS.close();
			}

			final TextView top_panel_company = (TextView)findViewById(R.id.application_settings_top_panel_company);
			// An unknown customer clears the panel and both customer fields, which also makes
			// onCreate close.
			if ( customer == null ) {
				final String errText = "";
				top_panel_company.setText(errText);
				
				sCustomerNumber = "";
				sCustomerName = "";
			} else {
				sCustomerName = customer.getCustomerName();
				// The company panel shows the customer number with its appliance count on one line
				// and the name on the next.
				final String companyText = customer.getCustomerNumber() + " (" + customer.getNumOfAppliancesStr() + ")" + "\n" + sCustomerName;
				top_panel_company.setText(companyText);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if ( requestCode == Constants.BARCODE_SCAN_REQUEST_CODE ) {
			processBarcodeResult(requestCode, resultCode, data);
		} else 
			if ( requestCode == Constants.IMAGE_CAPTURE ) {
				// The stored picture string is compared with one built from the current list, and
				// only a difference triggers a save.
				String lastPictures = applianceOrg != null ? applianceOrg.getPictures() : "";
				String modifiedPictures = Util.makeStringWithPictureFNames(listOfPictures);

				if ( !lastPictures.equals(modifiedPictures) ) {
					SaveAppliance(true);
				}
			} else
				if ( requestCode == Constants.EUP_GROUP_SEL && data != null ) {
					if ( applianceOrg == null )
						initList(getIntent().getStringExtra("sIDNumber"), null, null, null, null, null, null, null, null, null, null, null, null);
					else
						initList(getIntent().getStringExtra("sIDNumber"), applianceOrg.getLocation(), 
							applianceOrg.getUser1(), 
							applianceOrg.getUser2(), 
							applianceOrg.getUser3(), 
							applianceOrg.getTestInterval(), 
							applianceOrg.getManufacturer(), 
							applianceOrg.getDeviceDescription(), 
							applianceOrg.getType(), 
							applianceOrg.getFactoryNumber(), 
							applianceOrg.getRemark(),
							applianceOrg.getSubStandard(),
							applianceOrg.getPower()
							);
					
					SaveAppliance(true);
				}
	}
	
	protected void processBarcodeResult(int requestCode, int resultCode, Intent data) {
		if ( resultCode == RESULT_OK && data != null && data.getStringExtra("Barcode") != null ) {
			// Whitespace is normalised before useBarcodeOptions turns the scan into an ID; an
			// empty result means the scan is ignored.
			String Barcode = Util.fixTextWhitespace(data.getStringExtra("Barcode"), true);
			
			LogDump.i("Barcode scan successful: " + "<" + Barcode + ">");
			
			// This local sIDNumber hides the static field; the new ID reaches the field only
			// through handleModifiedID.
			final String sIDNumber = AppliancesActivity.useBarcodeOptions(this, Barcode);
			if ( sIDNumber.isEmpty() )
				return;
			
			final TextView top_panel_id = (TextView)findViewById(R.id.application_settings_top_panel_id);
			top_panel_id.setText(sIDNumber);
			
			// A scanned ID goes through the same checks and save prompt as one typed into the
			// panel.
			handleModifiedID();
		} else if ( resultCode == RESULT_CANCELED ) {
			LogDump.i( "Barcode scan unsuccessful");
		}
	}

	/**
	 * Result of CheckValidApplianceData: retOK, the setting to select on failure, and a message
	 * that is never null.
	 */
	public static class CheckValidApplianceDataRetClass { 
		public boolean retOK;
		public ApplianceSettingType typeToSelect;
		public String sErr;
		
		public CheckValidApplianceDataRetClass (boolean retOK) {
			this.retOK = retOK;
			typeToSelect = null;
			sErr = "";
		}
		
		/**
		 * This constructor always means failure; a null message is stored as an empty string.
		 */
		public CheckValidApplianceDataRetClass (ApplianceSettingType typeToSelect, String sErr) {
			this.retOK = false;
			this.typeToSelect = typeToSelect;
			
			if ( sErr == null )
				this.sErr = "";
			else
				this.sErr = sErr;
		}
	}
}
