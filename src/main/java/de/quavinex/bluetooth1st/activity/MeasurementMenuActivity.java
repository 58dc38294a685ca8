/*
 * Main measurement menu screen: it shows the last customer's name and ID number and sends four
 * buttons to the customer list, the appliance list, measurement settings or a single measurement.
 * The APPLIANCES and PLAY handlers look up the last customer, and for PLAY also the last
 * appliance. Each lookup opens and closes its data source within the click, and the handler falls
 * back to a list screen when a record is missing. A single measurement runs as a chain: a
 * measurement-choice dialog, then a parameter dialog, then MeasurementsActivity. Without demo mode
 * or a connection, the chain first tries a background redetect or a tester device search, and
 * onActivityResult resumes it. The inSingleSelectMeasurement flag gates that resume.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.tester.DeviceDetection;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.CreditsText;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;

import java.util.ArrayList;
import java.util.List;

public class MeasurementMenuActivity extends FullScreenActivity
{
	/**
	 * Static, so shared by every instance of this activity; onCreate passes it together with the
	 * current activity to alertWrapperInit before any dialog here is started through it.
	 */
	private static final AlertWrapper mAlertWrapper = new AlertWrapper(); 

	//** these static values are used in single measurement: remember them until next application restart
	private static int lastSingleMess = -1;
	/**
	 * Holds the list position of the parameter last picked; it is reused only while lastSingleMess
	 * still equals the key of the measurement being opened, otherwise the parameter dialog
	 * preselects position 0.
	 */
	private static int lastSingleParam = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogDump.i("=== onCreate " + (savedInstanceState == null ? "NEW" : "reopen"));

		// When checkCrash reports true the activity finishes and returns at once, so no view,
		// alert wrapper or caption data is set up for it.
		if (checkCrash())
		{
			finish();
			return;
		}

		alertWrapperInit(this, mAlertWrapper);

		initView();

		SafetyTestApplication.PrepareMapIDNumberCaptionsData(this);
	}  


	/**
	* initialise la view : récupérer chaque composant se fait via son ID
	*/
	private void initView ()
	{
		// initView also runs from onResume after a meter type change; setContentView replaces the
		// whole layout, so sizing, texts and every button listener below must be installed again
		// on the new views.
		setContentView(R.layout.activity_measurement_menu);

		adjustItems();
		setInfoTexts();

		
		CreditsText.setCreditsAndVer(this); 
		 
		SafetyTestApplication.setStartPic(this);
		
		//*** "change meter_type refreshed"
		SafetyTestApplication.ChangedSelectedMeterTypeRefreshed(this);
		 
		// Buttons are wired last, after the meter type refresh, because the SINGLE button's
		// enabled state is read from the selected meter type.
		initButtons();
	}
	
	/**
	 * initialisation des boutons
	 */
	private void initButtons()
	{
		//*** initialisation bouton CUSTOMERS (page Customers affichée immédiatement après)
		//
		ImageButton buttonCustomers = (ImageButton) (findViewById(R.id.button_customers));
		buttonCustomers.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				LogDump.i("[CUSTOMERS]");
				Intent i = new Intent(MeasurementMenuActivity.this, CustomersActivity.class);
				startActivity(i);
			}
		});

		//*** initialisation bouton APPLIANCES (page Appliances affichée immédiatement après)
		//
		ImageButton buttonAppliances = (ImageButton) (findViewById(R.id.button_appliances));
		buttonAppliances.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				LogDump.i("[APPLIANCES]");
				//** open LAST selected CUSTOMER !
				CustomerData cd = null;
				// An empty last customer number skips the database entirely; a failed open() also
				// leaves cd null, and both cases open the customer list instead of the appliances.
				if (SafetyTestApplication.getLastCustomerNumber().length() > 0)
				{
					CustomerDataSource ds = new CustomerDataSource(MeasurementMenuActivity.this, DefaultRepository.getInstance(MeasurementMenuActivity.this));
					if (ds.open())
					{
						cd = ds.getFoundCustomerData(SafetyTestApplication.getLastCustomerNumber(), null);
						ds.close();
					}
				}
				if (cd == null)
				{
					Intent i = new Intent(MeasurementMenuActivity.this, CustomersActivity.class);
					startActivity(i);		
				}
				else
				{
					Intent i = new Intent(MeasurementMenuActivity.this, AppliancesActivity.class);
					startActivity(i);		
				}
			}
		});
		
		//** "PLAY"
		ImageButton buttonPlay = (ImageButton) (findViewById(R.id.button_play));
		buttonPlay.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				LogDump.i("[PLAY]");
				//*** At the start of a new Procedure: 
				//   load Customer, Appliance & check if not null
				//   queryCustomerByNumber (getLastCustomerNumber) -> if null, call CUSTOMER
				CustomerData cd = null;
				// PLAY checks prerequisites in order: customer, then appliance, then mandatory
				// appliance fields; the first missing one decides which screen opens, and only
				// when all pass does MeasurementSettingsActivity start.
				if (SafetyTestApplication.getLastCustomerNumber().length() > 0)
				{
					CustomerDataSource dsC = new CustomerDataSource(MeasurementMenuActivity.this, DefaultRepository.getInstance(MeasurementMenuActivity.this));
					if (dsC.open())
					{
						cd = dsC.getFoundCustomerData(SafetyTestApplication.getLastCustomerNumber(), null);
						dsC.close();
					}
				}
				if (cd == null)
				{
					Intent i = new Intent(MeasurementMenuActivity.this, CustomersActivity.class);
					startActivity(i);		
				}
				else
				{
					//   queryApplianceByNumbers (getLastCustomerNumber, getLastIDNumber()) -> if null, call APPLIANCES
					ApplianceData ad = null;
					if (SafetyTestApplication.getLastIDNumber().length() > 0)
					{
						ApplianceDataSource dsA = new ApplianceDataSource(MeasurementMenuActivity.this,  DefaultRepository.getInstance(MeasurementMenuActivity.this));
						if (dsA.open())
						{
							// The appliance is looked up by both the last customer number and the
							// last ID number, so an ID number that belongs to another customer
							// yields null and opens the appliance list.
							ad = dsA.getFoundApplianceData(SafetyTestApplication.getLastCustomerNumber(), SafetyTestApplication.getLastIDNumber());
							dsA.close();
						}
					}
					if (ad == null)
					{
						Intent i = new Intent(MeasurementMenuActivity.this, AppliancesActivity.class);
						startActivity(i);		
					}
					else
					{
						//  IF-SO check Appliace settings validity: all necessary mandatory fields are fileld (inkl selected Metertype for noTech) 
						//  > validate fields: if any is missing, switch to Appliances & Edit
						if (!ApplianceSettingsActivity.CheckValidApplianceData(MeasurementMenuActivity.this, true).retOK)
						{
							//-- call App & Edit
							LogDump.i("calling [Edit] because of empty mandatory fields or must reselect dev for notech");
							Intent i = new Intent(MeasurementMenuActivity.this, AppliancesActivity.class);
							startActivity(i);		
						}
						else
						{
							//  goto measurement settings
							Intent i = new Intent(MeasurementMenuActivity.this, MeasurementSettingsActivity.class);
							startActivity(i);		
						}
					}
				}
			}
		});
		
		//** "SINGLE"
		ImageButton buttonSingle = (ImageButton) findViewById(R.id.button_single);
		// Set once per initView; SingleSelectMeasurement disables it again if the meter type no
		// longer allows single measurement when tapped.
		buttonSingle.setEnabled(SafetyTestApplication.isSelectedMeterTypeAllowSingleMeasurement());
		buttonSingle.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				LogDump.i("[SINGLE]");
				// Cleared on every tap so the not-connected branch of SingleSelectMeasurement is
				// not skipped by a flag left over from an earlier attempt.
				inSingleSelectMeasurement = false; 
				SingleSelectMeasurement();
			}
		});
	}

	private boolean inSingleSelectMeasurement = false;
	/**
	 * Opens the tester device list only if CheckLocationService passes; manual mode is refused and
	 * demo mode offered, and the result comes back to onActivityResult under TESTER_DEVICE_SEARCH,
	 * where the flag set here decides whether the single flow resumes.
	 */
	private void startDeviceSearch(boolean forSingleMeasurement)
	{
		//-- ask for tester device & ALLOW DEMO
		if (StartMenuActivity.CheckLocationService(this, true))
		{
			inSingleSelectMeasurement = forSingleMeasurement;
			Intent i = new Intent(MeasurementMenuActivity.this, TesterDevicesActivity.class);
			i.putExtra("allowManualMode", false);
			i.putExtra("allowDemoMode", true);
			startActivityForResult(i, Constants.TESTER_DEVICE_SEARCH);
		}
	}

	
	/**
	 * Entry of the single measurement chain: with demo mode or a live connection it shows the
	 * measurement dialog; otherwise it reconnects or searches for a device and is called again
	 * once that succeeds.
	 */
	private void SingleSelectMeasurement()
	{
		//** DEMO MODE?
		if (SafetyTestApplication.getDemoMode() || ConnectionAdapter.IsConnected()) 
		{ 
			boolean allowSingle = SafetyTestApplication.isSelectedMeterTypeAllowSingleMeasurement();
			if(!allowSingle)
			{
				((ImageButton)findViewById(R.id.button_single)).setEnabled(false);
				return;
			}
			
			inSingleSelectMeasurement = true; 
			// The stored index is read before being reset to -1, so it can still preselect the
			// dialog while the stored value stays -1 until a new choice is made.
			int lastSelMess = SafetyTestApplication.getLastSingleMessIndex();
			SafetyTestApplication.setLastSingleMessIndex(-1);
			SafetyTestApplication.setLastSingleMessParam(-1);
			final MeasurementSequence sequence = MeasurementSequence.createSingleMeasurementSequence();
			
			List<String> nameList = new ArrayList<String>();
			// Each label is the title, plus ", " and the measurement text when its resource id is
			// above 0; a title "A" with text "B" becomes "A, B".
			for (int i = 0; i < sequence.getItemList().size(); i++)
			{
				MeasurementConfiguration cfg = sequence.getSingleItem(i);
				String txt = getString(cfg.getTitleResourceId());
				if (cfg.getMessTextResourceId() > 0)
				{
					//** append measurement text
					txt += (", " + getString(cfg.getMessTextResourceId()));
				}
				nameList.add(txt);
			}
			CharSequence devName[] = nameList.toArray(new String[nameList.size()]);

			// A remembered index outside the current list, or the reset value -1, falls back to
			// the first entry.
			if (lastSelMess < 0 || lastSelMess >= devName.length)
				lastSelMess = 0;
			AlertBuilderMod builder = new AlertBuilderMod(this); 
			builder.setSingleChoiceItems(devName, lastSelMess, new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int which) 
			    {
			    	AlertDialog ad = ((AlertDialog)dialog);
			    	LogDump.i("[SEL]=" + ad.getListView().getAdapter().getItem(which));
			    	
					// Stored before SingleSelectParam runs, because that method reads this index
					// to build its remembering key.
					SafetyTestApplication.setLastSingleMessIndex(which);
			    	dialog.dismiss();
			    	SingleSelectParam(sequence.getSingleItem(which));
			    }
			});
			builder.setTitle(R.string.singleParam_Title); 
			mAlertWrapper.start(builder);
		}
		else
		{
			// When the flag is set, a call that still finds no demo mode and no connection returns
			// here instead of starting another redetect or search.
			if (inSingleSelectMeasurement)
				return;
			
			//** NO DEMO MODE! CHECK CONNECTION?
			if (SafetyTestApplication.getTesterDevice() != null)
			{
				LogDump.i("SingleSelectMeasurement try to reconnect");
				showSpinner(true);
				// Detection runs off the UI thread; on success SingleSelectMeasurement is posted
				// back to the UI thread and now takes the dialog branch, otherwise the device
				// search is started.
				Thread itemDetectThread = new Thread()
				{
					@Override
					public void run()
					{
						DeviceDetection.DetectDevice(MeasurementMenuActivity.this);
						hideSpinner();
						if (ConnectionAdapter.IsConnected())
						{
							runOnUiThread(new Runnable() {
							    @Override
							    public void run() {
							    	SingleSelectMeasurement();
							    }
							});
						}
						else
						{
							startDeviceSearch(true);								
						}
					}
				};  
				itemDetectThread.start();  
			}
			else
			{
				//** ask for tester device address
				startDeviceSearch(true);
			}	
		}
	}

	
	/**
	 * Shows the parameter choice for one measurement and stores the chosen value before starting;
	 * a measurement without parameters starts at once with parameter 0.
	 */
	private void SingleSelectParam(final MeasurementConfiguration mcfg)
	{
		final int sParams[] = mcfg.getSingleParams();
		if (sParams != null)
		{
			int lastSel = 0;
			List<String> nameList = new ArrayList<String>();
			for (int i = 0; i < sParams.length; i++)
			{
				nameList.add(getString(sParams[i]));
			} 
			CharSequence devName[] = nameList.toArray(new String[nameList.size()]);
			//** RCD uses a fixed key for remembering the last selected param
			int curSingleMess = mcfg.getMeasurementType().isTypeRCD() ? 100 : SafetyTestApplication.getLastSingleMessIndex();
			if (curSingleMess == lastSingleMess)
			{
				lastSel = lastSingleParam;
			}
			else
			{
				lastSingleMess = curSingleMess;
			}

			AlertBuilderMod builder = new AlertBuilderMod(this); 
			builder.setSingleChoiceItems(devName, lastSel, new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int which) 
			    {
			    	AlertDialog ad = ((AlertDialog)dialog);
			    	LogDump.i("[SEL]=" + ad.getListView().getAdapter().getItem(which));
			    	dialog.dismiss();
			    	// Remembers the raw list position, before the RCD conversion below, because it
			    	// is reused as the dialog's preselected position.
			    	lastSingleParam = which;
				
			    	// An out-of-range position becomes 0; for RCD a valid position is replaced by
			    	// the RcdIDN index found from that entry's string resource id.
			    	if ((which < 0) || (which >= sParams.length))
			    	{
			    		which = 0;
			    	}
			    	//*** RCD: which is "sParams[which]" which is CONVERTED to RCD-EXT.ID-Nummer
			    	else if (mcfg.getMeasurementType().isTypeRCD())
			    	{
				    	which = RcdIDN.findSingleMeasurementParamInxByResource(sParams[which]);
			    	}
					// The stored parameter is thus a list position for ordinary measurements but
					// an RcdIDN index for RCD ones.
					SafetyTestApplication.setLastSingleMessParam(which);
			    	
			    	//** now we can SET the ONLY measurement param, and START measuring immediately
					StartSingleMeasurement();
			    }
			});
			String mTxt = getString(mcfg.getTitleResourceId());
			builder.setTitle(mcfg.getMessTextResourceId() > 0 ? (mTxt + ", " + getString(mcfg.getMessTextResourceId())) : mTxt); 
			mAlertWrapper.start(builder);
		}
		else
		{
			// Both memory values are reset so the next parameterised measurement does not reuse a
			// stale choice.
			lastSingleMess = -1;
			lastSingleParam = -1;
			SafetyTestApplication.setLastSingleMessParam(0);
			//** now we can SET the ONLY measurement param, and START measuring immediately
			StartSingleMeasurement();
		}
	}
	
	/**
	 * switch procedure type = SINGLE and start measuring
	 */
	private void StartSingleMeasurement()
	{
		// Besides marking the procedure as a single measurement, the last 3PH setting and group
		// selection are cleared before MeasurementsActivity opens.
		SafetyTestApplication.setLastProcedureNameType(ProcedureNameType.prcSingleMeasurement);
		//** on SINGLE start: always reset 3PH
		SafetyTestApplication.setLastTESTING_3PH(null);
		
		SafetyTestApplication.setLastGroupSelTypeId(null);
		Intent i = new Intent(MeasurementMenuActivity.this, MeasurementsActivity.class);
		startActivity(i);
	}
	
	
	
	
	/**
	* La vue doit toujours refleter les settings venant du model, donc on recharge les champs textes
	*/
	@Override
	protected void onResume() 
	{
		// Info texts are refreshed on every resume, since customer or ID number may have changed
		// on another screen; the full layout is rebuilt only when the meter type changed.
		super.onResume();

		//*** action
		setInfoTexts();

		//*** "change meter_type refreshed"
		if (SafetyTestApplication.ChangedSelectedMeterTypeMustRefresh(this))
			initView();
	}

	
	/**
	 * Scales the images to their drawables, the header title to 0.8, and the texts to the given
	 * reference sizes.
	 */
	private void adjustItems()
	{
		SizeAdjuster.adjustImageSize(this, R.id.panel_item_schema, R.drawable.start_screen_none);
		SizeAdjuster.adjustTextSize(this, R.id.measurements_top_panel_title, 40);
		//*** bottom table
		SizeAdjuster.adjustTextSize(this, R.id.setup_text_customer,  25);
		SizeAdjuster.adjustTextSize(this, R.id.setup_text_idn,  25);
		SizeAdjuster.adjustTextSize(this, R.id.setup_text_test,  25); 
		SizeAdjuster.adjustTextSize(this, R.id.setup_text_single,  25); 
		SizeAdjuster.adjustImageSize(this, R.id.button_customers, R.drawable.button_customers);
		SizeAdjuster.adjustImageSize(this, R.id.button_appliances, R.drawable.button_barcode);
		SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play);
		SizeAdjuster.adjustImageSize(this, R.id.button_single, R.drawable.button_single); 
		//*** header
		SizeAdjuster.adjustImageSize(this, R.id.title_app, R.drawable.title_app, 0.8);
		SizeAdjuster.adjustTextSize(this, R.id.title_info,  40);
	}

	
	//-- requires LAST CUSTOMER & APPLIANCE
	private void setInfoTexts() 
	{
		//** load customer data
		String cname = "";
		CustomerData cd = null;
		// An empty customer number, a failed open or an unknown customer all leave the name empty;
		// the ID number is shown as stored even when no appliance matches it.
		if (SafetyTestApplication.getLastCustomerNumber().length() > 0)
		{
			CustomerDataSource dsC = new CustomerDataSource(MeasurementMenuActivity.this, DefaultRepository.getInstance(MeasurementMenuActivity.this));
			if (dsC.open())
			{
				cd = dsC.getFoundCustomerData(SafetyTestApplication.getLastCustomerNumber(), null);
				dsC.close();
			}
			if (cd != null) cname = cd.getCustomerName();
		}
		((TextView) findViewById(R.id.setup_text_customer)).setText(cname);
		//**
		String idnum = SafetyTestApplication.getLastIDNumber();
		((TextView) findViewById(R.id.setup_text_idn)).setText(idnum);
	}
	

	@Override
	public void onBackPressed()
	{
		LogDump.i("[BACK]");
		//-- FullScreenActivity: check over webview credits ...
		final WebView w = (WebView) findViewById(R.id.menu_credits_info);
		// Back first steps back through the credits web view's history and only leaves the
		// activity when there is none.
		if (w != null && w.canGoBack()) 
		{
			w.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}  

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent requestData)
	{
		//** tester device selection
		if(requestCode == Constants.TESTER_DEVICE_SEARCH)
		{
			// Without returned data the previous demo and manual flags are kept, so an earlier
			// demo mode can still let the chain continue.
			if (requestData != null)
			{
				SafetyTestApplication.setDemoMode(requestData.getBooleanExtra("btTest", false));
				SafetyTestApplication.setManualMode(requestData.getBooleanExtra("btManual", false));
			}
			//** DEMO MODE!
			if (SafetyTestApplication.getDemoMode() || ConnectionAdapter.IsConnected()) 
			{
				//** REPEAT CALL, but with HAVING DEMO MODE
				if (inSingleSelectMeasurement)
					SingleSelectMeasurement();
			}
			else
			{
				AlertBuilderMod builder = new AlertBuilderMod(this); 
    			builder.setMessage(getString(R.string.select_device_or_demo));
    			mAlertWrapper.start(builder);
			}
		}
		else if(requestCode == Constants.SET_LOCATION_MODE)
		{
			// After returning from location settings the service is checked again and, if it
			// passes, the device search opens directly with the flag already set, so a successful
			// result resumes the single flow.
			if (StartMenuActivity.CheckLocationService(this, false))
			{
				//**
				inSingleSelectMeasurement = true;
	    		Intent i = new Intent(MeasurementMenuActivity.this, TesterDevicesActivity.class);
				i.putExtra("allowManualMode", false);
				i.putExtra("allowDemoMode", true);
	    		startActivityForResult(i, Constants.TESTER_DEVICE_SEARCH);
			}
		}
	} 
	
}
