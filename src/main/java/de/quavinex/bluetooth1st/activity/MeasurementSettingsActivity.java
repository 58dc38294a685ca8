package de.quavinex.bluetooth1st.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.AdapterOnClickListener;
import de.quavinex.bluetooth1st.adapter.ApplianceSettingsListAdapter;
import de.quavinex.bluetooth1st.adapter.MeasurementSettingsListAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.bluetooth.tester.DeviceDetection;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.TestResultHeaderData;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.enumerate.AnwTeileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.enumerate.RCD_USV_ModeType;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.enumerate.RcdType;
import de.quavinex.bluetooth1st.enumerate.RpeModeType;
import de.quavinex.bluetooth1st.enumerate.SelvPelvType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * The screen reacts to list clicks through AdapterOnClickListener. Every edit goes through
 * refreshSettings, so the rule pass and the redraw always follow a change.
 */
public class MeasurementSettingsActivity extends MeasurementSettingsBoxesActivity implements
		AdapterOnClickListener<MeasurementSettingType> {
	/**
	 * Created again by each doFinalInit call, so it always reflects the active types of the
	 * current norm and profile.
	 */
	private MeasurementSettingsListAdapter settingsAdapter;
	/**
	 * Shared editable state for every dialog and click handler. onCreate creates it fresh, and it
	 * is sent on as the "measurement_settings" extra when the user moves on.
	 */
	private static MeasurementSettingResult measurementSettingResult;
	/**
	 * A single wrapper used to show every dialog on this screen. The LEER_VOLT dialog reads its
	 * shown dialog and button back from it.
	 */
	private static final AlertWrapper mAlertWrapper = new AlertWrapper();
	/**
	 * Set by getCustomer and cleared to empty when the customer cannot be found. getIDNumber and
	 * checkRecentTest use it as a lookup key, so it must be filled before they run.
	 */
	private static String sCustomerNumber = "";
	/**
	 * Set by getIDNumber and cleared to empty when the appliance lookup fails. onCreate stops the
	 * screen if it is empty.
	 */
	private static String sIDNumber = "";
	/**
	 * The appliance as last loaded or saved. SaveMeasurementSettings compares against it to detect
	 * changes and replaces it after a successful write.
	 */
	private static ApplianceData applianceOrg = null;
	/**
	 * View id given to the numeric input of the open-circuit voltage dialog.
	 */
	private static final int TEXT_ID = 0;

	/**
	 * The steps must run in this order: date check, profile preparation, UI scaling, customer
	 * lookup, appliance lookup, test-mode detection, info text, building settings from the
	 * appliance, first init, and the tester device check. Any failed lookup shows a toast and
	 * finishes the activity before the settings list is built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogDump.i("=== onCreate " + (savedInstanceState == null ? "NEW" : "reopen") );
		LogDump.i("LastCustomerNumber=<" + SafetyTestApplication.getLastCustomerNumber() + ">, " +
				"LastIDNumber=<" + SafetyTestApplication.getLastIDNumber() + ">");
		alertWrapperInit(MeasurementSettingsActivity.this, mAlertWrapper);
		setContentView(R.layout.activity_measurement_settings);
		// If the date check fails, the method returns without building any state. The check's own
		// code decides what the user sees.
		if( !StartMenuActivity.checkCurrentDate(MeasurementSettingsActivity.this) )
			return;
		// Replaces any result left over from a previous instance, because the field is static.
		measurementSettingResult = new MeasurementSettingResult();
		Util.prepareLastProcedureNameType(MeasurementSettingsActivity.this);
		SafetyTestApplication.setMeasurementSettingsConfiguration();
		MeasurementSettingType.prepareTextsAccordingProfile();
		// Scales the views and blanks the header labels. getCustomer and getIDNumber below then
		// fill those labels with database values.
		adjustItems();
		getCustomer();
		if( sCustomerNumber.isEmpty() )
		{
			Util.makeLogToast(MeasurementSettingsActivity.this, getString(R.string.empty_CustomerNumber), Toast.LENGTH_SHORT).show();
			MeasurementSettingsActivity.this.finish();
			return;
		}
		// Must run after getCustomer, because the appliance lookup is keyed by sCustomerNumber. If
		// the customer was not found, this lookup uses an empty key.
		getIDNumber();
		if( sIDNumber.isEmpty() )
		{
			Util.makeLogToast(MeasurementSettingsActivity.this, getString(R.string.empty_IDNumber), Toast.LENGTH_SHORT).show();
			MeasurementSettingsActivity.this.finish();
			return;
		}
		ApplianceSettingsListAdapter applianceAdapter =
				new ApplianceSettingsListAdapter(MeasurementSettingsActivity.this, null);
		// populateListFromDB returns the appliance record this screen works on. A null result
		// means it could not be read, and the activity closes.
		applianceOrg = applianceAdapter.populateListFromDB();
		if( applianceOrg == null )
		{
			Util.makeLogToast(MeasurementSettingsActivity.this, getString(R.string.cannot_read_appliance_from_DB), Toast.LENGTH_SHORT).show();
			MeasurementSettingsActivity.this.finish();
			return;
		}
		// Only under the 0701-2 norm does the test mode depend on history. If the last stored test
		// for this appliance was a repair test, repair is preselected. Otherwise, including when
		// no header exists or the database does not open, scheduled mode is used. All other norms
		// set the mode to unknown.
		if( applianceOrg.getProcedureNameType().getNorm().equals(ApplianceNormType.NORM_07012) )
		{
			ImageButton button_testmode = (ImageButton) findViewById (R.id.button_testmode);
			TestResultHeaderDataSource trhds = new TestResultHeaderDataSource( MeasurementSettingsActivity.this,
					DefaultRepository.getInstance( MeasurementSettingsActivity.this ) );
			if (trhds.open())
			{
				TestResultHeaderData trhdata = trhds.getLastTestResultHeaderData(applianceOrg.getCustomerNumber(),
						applianceOrg.getIDNumber() );
				trhds.close();
				// trhdata can be null when the appliance has no prior test header. That case falls
				// through to scheduled mode.
				if( trhdata != null &&
						SafetyTestApplication.TestType701.findTestMode(trhdata.getProcedureName()).equals(
								SafetyTestApplication.TestType701.TestType701_repair) )
				{
					SafetyTestApplication.setLastTestType701(SafetyTestApplication.TestType701.TestType701_repair);
					button_testmode.setSelected(true);
				}
				else
				{
					SafetyTestApplication.setLastTestType701(SafetyTestApplication.TestType701.TestType701_schedule);
					button_testmode.setSelected(false);
				}
			}
			else
			{
				SafetyTestApplication.setLastTestType701(SafetyTestApplication.TestType701.TestType701_schedule);
				button_testmode.setSelected(false);
			}
		}
		else
		{
			SafetyTestApplication.setLastTestType701(SafetyTestApplication.TestType701.TestType701_unknown);
		}
		// A non-empty value means the procedure was switched to a different one. The two "#"
		// markers in the message are filled in order, first with the old name and then with the
		// new informative name.
		String procedureNameTypeChangedFrom = applianceOrg.getProcedureNameTypeChangedFrom();
		if( procedureNameTypeChangedFrom.length() > 0 ) {
			String sPNT = ProcedureNameType.MakeInformativeProcedureName(applianceOrg.getProcedureNameType().sProcedureName);
			Util.makeLogToast(MeasurementSettingsActivity.this, getString(R.string.procedureNameTypeChanged).
					replaceFirst("#", procedureNameTypeChangedFrom).
					replaceFirst("#", sPNT), Toast.LENGTH_LONG).show();
		}
		setInitialInfoText();
		// The third argument is false here, because applianceOrg was already checked for null
		// above. So only the rules based on stored data apply, not the branches for the safety
		// test centre.
		populateResultFromApplianceSettings(
				applianceOrg,
				measurementSettingResult,
				applianceOrg == null
		);
		// The list is built once now, before the device state is known. It is built again after
		// fixApplianceAndMeasurementSettings succeeds, so the rules can use the device's options.
		doFinalInit();
		boolean isManualMode              = SafetyTestApplication.getManualMode();
		boolean isDemoMode                = SafetyTestApplication.getDemoMode();
		boolean isTesterDeviceAvailable   = ConnectionAdapter.IsConnected();
		// Demo mode, manual mode or an active connection all count as having a usable tester. In
		// any of these cases the device options are checked at once. Otherwise the last known
		// device is reconnected, or a device search is started.
		if( isDemoMode || isManualMode || isTesterDeviceAvailable )
		{
			setButtons_DEMO_PE30V();
			if (fixApplianceAndMeasurementSettings(MeasurementSettingsActivity.this)) {
				doFinalInit();
			}
		}
		else
		{
			if ( SafetyTestApplication.getTesterDevice() != null )
			{
				LogDump.i("try to reopen last tester device: " + SafetyTestApplication.getTesterDevice());
				showSpinner(true);
				// DetectDevice runs off the UI thread. The device option check touches the list
				// adapter, so it is posted back to the UI thread.
				new Thread() {
					public void run() {
						DeviceDetection.DetectDevice(MeasurementSettingsActivity.this);
						hideSpinner();
						// If reconnecting fails, the device search activity is opened. Its result
						// comes back in onActivityResult under TESTER_DEVICE_SEARCH.
						if( !ConnectionAdapter.IsConnected() )
							startDeviceSearch();
						else
						{
							setButtons_DEMO_PE30V();
							runOnUiThread( new Runnable() {
								public void run() {
									if (fixApplianceAndMeasurementSettings(MeasurementSettingsActivity.this))
										doFinalInit();
								}});
						}
					}
				}.start();
			}
			else
			{
				startDeviceSearch();
			}
		}
	}

	/**
	 * Fills the norm header. The Visual norm hides the header, 0701-2 shows repair or scheduled
	 * depending on the current test mode, and every other norm shows its description. It is called
	 * again whenever the test-mode button is toggled.
	 */
	private void SetInfoNorm()
	{
		TextView norm = (TextView)findViewById(R.id.settings_list_top_norm);
		String strNorm = "";
		if( applianceOrg.getProcedureNameType().getNorm().equals(ApplianceNormType.NORM_Visual) )
			norm.setVisibility(View.GONE);
		else if( applianceOrg.getProcedureNameType().getNorm().equals(ApplianceNormType.NORM_07012) )
		{
			if( SafetyTestApplication.getLastTestType701() == SafetyTestApplication.TestType701.TestType701_repair )
				strNorm = getString(R.string.norm_07012repair);
			else
				strNorm = getString(R.string.norm_07012schedule);
			norm.setText(strNorm);
		}
		else
		{
			strNorm = applianceOrg.getProcedureNameType().getNorm().getNameDsc(this, true);
			norm.setText(strNorm);
		}
	}

	/**
	 * Can run several times: on create, after a device is found, and after a device search
	 * returns. Each run rebuilds the adapter, sets the click listeners again and reapplies the
	 * rules with no preferred type. It also runs checkRecentTest again.
	 */
	private void doFinalInit()
	{
		SetInfoNorm();
		TextView profile = (TextView) findViewById (R.id.settings_list_top_profile);
		String strProfile = applianceOrg.getProcedureNameType().getProfile().getName(this);
		// Adds a "+3P" marker to the profile label when three-phase testing is active.
		if( SafetyTestApplication.getLastTESTING_3PH())
			strProfile += "  +3P";
		profile.setText(strProfile);
		ListView settingsList = (ListView) findViewById (R.id.measurements_settings_list);
		settingsAdapter =
				new MeasurementSettingsListAdapter(
						MeasurementSettingsActivity.this,
						R.layout.settings_list_item,
						measurementSettingResult
				);
		// Types are added in enum declaration order, so the list order follows the enum. Types
		// that are not active for the current norm and profile are never shown.
		MeasurementSettingType[] measurementSettingList = MeasurementSettingType.values();
		for( MeasurementSettingType measurementSettingType : measurementSettingList )
			if( Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
				settingsAdapter.add(measurementSettingType);

		settingsAdapter.setOnClickListener(MeasurementSettingsActivity.this);
		settingsList.setAdapter(settingsAdapter);
		ImageButton play = (ImageButton) findViewById(R.id.button_play);
		play.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// A save result of 0 (unchanged) or 1 (saved) both continue to the next screen.
				// Only -1, a failed database write, keeps the user here.
				LogDump.i("[PLAY]");
				// Naechste Seite
				if( SaveMeasurementSettings(true) < 0 )
					return;
				gotoMeasurementsSichtActivity();
			}
		});
		final ImageButton testmode_button = (ImageButton) findViewById(R.id.button_testmode);
		// INVISIBLE rather than GONE keeps the layout space of the button when it is hidden.
		testmode_button.setVisibility( applianceOrg.getProcedureNameType().getNorm().equals(ApplianceNormType.NORM_07012) ?
				View.VISIBLE : View.INVISIBLE );
		testmode_button.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				LogDump.i("[TEST MODE]");
				if( applianceOrg.getProcedureNameType().getNorm().equals(ApplianceNormType.NORM_07012) ) {
					// The selected state of the button is the source of truth for the mode.
					// Selected means repair and unselected means scheduled, which matches how
					// onCreate set it from the last test.
					testmode_button.setSelected(!testmode_button.isSelected());
					SafetyTestApplication.setLastTestType701( testmode_button.isSelected() ?
							SafetyTestApplication.TestType701.TestType701_repair :
							SafetyTestApplication.TestType701.TestType701_schedule);
					SetInfoNorm();
					TestModeInfoDlg();
				}
			}
		});
		// Passing null means no setting is preferred, so each rule falls back to its default
		// choice when two settings conflict.
		refreshSettings(measurementSettingResult, null);
		checkRecentTest();
	}

	/**
	 * Explains the newly chosen 0701-2 test mode. The dialog cannot be cancelled, so the user must
	 * press OK, and OK only logs.
	 */
	private void TestModeInfoDlg()
	{
		AlertBuilderMod dlg = new AlertBuilderMod(MeasurementSettingsActivity.this);
		if( SafetyTestApplication.getLastTestType701() == SafetyTestApplication.TestType701.TestType701_repair )
			dlg.setMessage(getString(R.string.testModeMsgRepair));
		else
			dlg.setMessage(getString(R.string.testModeMsgSchedule));
		dlg.setCancelable(false);
		dlg.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				LogDump.i("[YES]");
			}
		});
		mAlertWrapper.start(dlg);
	}

	private void startDeviceSearch()
	{
		// The device search is opened only when the location check passes. When the check fails, a
		// SET_LOCATION_MODE result can reopen the search from onActivityResult.
		if( StartMenuActivity.CheckLocationService(MeasurementSettingsActivity.this, true) )
		{
			Intent intent = new Intent(MeasurementSettingsActivity.this, TesterDevicesActivity.class);
			intent.putExtra("allowManualMode", true);
			intent.putExtra("allowDemoMode", true);
			startActivityForResult(intent, Constants.TESTER_DEVICE_SEARCH);
		}
	}

	/**
	 * Visual-only profiles go to the visual inspection screen, and all others go to the
	 * measurement screen. Either way this activity finishes, so Back from the next screen does not
	 * return here.
	 */
	private void gotoMeasurementsSichtActivity()
	{
		Intent intent_previous = getIntent();
		Intent intent_next;
		if( SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Visual) )
			intent_next = new Intent(this, VisualInspectionActivity.class);
		else
			intent_next = new Intent(this, MeasurementsSichtActivity.class);
		// Passes on every extra this screen received and adds the current settings result, which
		// the next screen reads under "measurement_settings".
		intent_next.putExtras(intent_previous);
		intent_next.putExtra("measurement_settings", measurementSettingResult);
		intent_next.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		startActivity(intent_next);
		finish();
	}

	/**
	 * Warns when the appliance passed its last test fewer than 30 days ago. Choosing No closes the
	 * screen, and choosing Yes keeps it open. A failed result, a missing date or a database that
	 * does not open skip the warning.
	 */
	private void checkRecentTest()
	{
		ApplianceDataSource ads = new ApplianceDataSource(MeasurementSettingsActivity.this,
				DefaultRepository.getInstance(MeasurementSettingsActivity.this));
		if( ads.open() ) {
			ApplianceData ad = ads.getFoundApplianceData(sCustomerNumber, sIDNumber);
			ads.close();
			if( ad != null && ad.getTestResult().equals("OK") ) {
				Date dLastTest = ad.getLastTestAsDate();
				if( dLastTest != null )
				{
					// One day is 86,400,000 ms. Dividing epoch milliseconds by this gives a whole
					// day number, and the difference of two such numbers is the age in calendar
					// days. For example, day numbers 100 and 75 give 25, which is below 30 and
					// triggers the warning.
					final int iOneDay     = 24 * 60 * 60 * 1000;
					int       iToday      = (int) ( Util.getDateNow(true).getTime()/iOneDay );
					int       iLastTest   = (int) ( dLastTest.getTime()/iOneDay );
					if (iToday - iLastTest < 30) {
						AlertBuilderMod dlg = new AlertBuilderMod(MeasurementSettingsActivity.this);
						// The single "#" in the message is replaced with the date of the last
						// test.
						dlg.setMessage(getString(R.string.repeatedTestWarning).replace("#", ad.getLastTest(Util.FormatDateTimeMode.DATE)));
						dlg.setCancelable(false);
						dlg.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								LogDump.i("[YES]");
							}
						});
						dlg.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								LogDump.i("[NO]");
								MeasurementSettingsActivity.this.finish();
							}
						});
						mAlertWrapper.start(dlg);
					}
				}
			}
		}
	}

	/**
	 * Without a previous test date and result, only the Visual profile gets a hint. Otherwise the
	 * box is coloured by the last result: gray-blue for "OK" and red for anything else. The #DATE#
	 * and #NORM# placeholders are then filled in.
	 */
	private void setInitialInfoText()
	{
		TextView txtView_info_box = (TextView) findViewById (R.id.measurement_setting_top_panel_info);
		String hintLastTestOK = getString(R.string.measurement_settings_info_box_last_result_OK);
		String hintLastTestF  = getString(R.string.measurement_settings_info_box_last_result_F);
		String strInitialInfoText = "";
		if( applianceOrg == null || applianceOrg.getLastTest(Util.FormatDateTimeMode.DATE).equals("") || applianceOrg.getTestResult().trim().length()<=0 ) {
			if( SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Visual) )
				txtView_info_box.setText(R.string.measurement_settings_info_box_play);
		}
		else
		{
			if( applianceOrg.getTestResult().equals("OK") ) {
				txtView_info_box.setBackgroundColor(getResources().getColor(R.color.safetytest_gray_blue));
				txtView_info_box.setTextColor(Color.WHITE);
				strInitialInfoText = hintLastTestOK;
			} else {
				txtView_info_box.setBackgroundColor(Color.RED);
				txtView_info_box.setTextColor(Color.WHITE);
				strInitialInfoText = hintLastTestF;
			}
			// replaceAll replaces every occurrence of the placeholder in the template, not only
			// the first.
			strInitialInfoText = strInitialInfoText.replaceAll("#DATE#", applianceOrg.getLastTest(Util.FormatDateTimeMode.DATE));
			strInitialInfoText = strInitialInfoText.replaceAll("#NORM#", applianceOrg.getProcedureNameType().getNorm().getNameDsc( this, true ));
			txtView_info_box.setText(strInitialInfoText);
		}
	}

	/**
	 * Scales text to screen-relative sizes and blanks the header labels. The company and ID labels
	 * get a single newline. The info box is made scrollable so long help texts can be read, and
	 * onClick resets its scroll position.
	 */
	private void adjustItems() {
		GifImageView pic = (GifImageView) findViewById (R.id.panel_item_schema_image);
		TextView txtViewCompany;
		TextView txtViewID;
		String txtDummy;
		TextView profile;
		TextView profileX;
		TextView txtView_info_box;
		pic.setImageResource( Util.getSchemeImage( false, null ) );
		txtView_info_box = (TextView) findViewById (R.id.measurement_setting_top_panel_info);
		SizeAdjuster.adjustTextSize( MeasurementSettingsActivity.this, R.id.measurement_setting_top_panel_info, 30);

		SizeAdjuster.adjustTextSize( MeasurementSettingsActivity.this, R.id.application_settings_top_panel_company, 40);
		SizeAdjuster.adjustTextSize( MeasurementSettingsActivity.this, R.id.application_settings_top_panel_id, 40);
		SizeAdjuster.adjustTextSize( MeasurementSettingsActivity.this, R.id.settings_list_top_norm, 40);
		SizeAdjuster.adjustTextSize( MeasurementSettingsActivity.this, R.id.settings_list_top_profile, 40);
		SizeAdjuster.adjustTextSize( MeasurementSettingsActivity.this, R.id.settings_list_top_profileX, 40);
		SizeAdjuster.adjustImageSize( MeasurementSettingsActivity.this, R.id.button_demo, R.drawable.button_demo, 0.125, 0.125);
		SizeAdjuster.adjustImageSize( MeasurementSettingsActivity.this, R.id.button_pe30v, R.drawable.button_30v_err, 0.125, 0.125);
		txtViewCompany = (TextView) findViewById(R.id.application_settings_top_panel_company);
		txtViewCompany.setText("\n");
		txtViewID = (TextView) findViewById(R.id.application_settings_top_panel_id);
		txtViewID.setText("\n");
		txtDummy = "";
		((TextView) findViewById (R.id.settings_list_top_norm)).setText(txtDummy);
		profile = (TextView) findViewById (R.id.settings_list_top_profile);
		profile.setText(txtDummy);
		profileX = (TextView) findViewById (R.id.add_info);
		profileX.setText(txtDummy);
		txtView_info_box = (TextView) findViewById (R.id.measurement_setting_top_panel_info);
		txtView_info_box.setMovementMethod(new ScrollingMovementMethod ());
		adjustSettingItems();
		SizeAdjuster.adjustImageSize( MeasurementSettingsActivity.this, R.id.button_play, R.drawable.button_play);
		SizeAdjuster.adjustImageSize( MeasurementSettingsActivity.this, R.id.button_testmode, R.drawable.button_testmode_selector);
		SizeAdjuster.adjustTextSize( MeasurementSettingsActivity.this, R.id.add_info, 30);
	}

	/**
	 * Loads the customer for the last used customer number and shows the number and name. If the
	 * database does not open or has no such customer, sCustomerNumber is cleared, and onCreate
	 * then stops.
	 */
	private void getCustomer()
	{
		String sCompany_DB = "";
		sCustomerNumber = SafetyTestApplication.getLastCustomerNumber();
		if( sCustomerNumber.length()>0 )
		{
			CustomerDataSource cds;
			cds = new CustomerDataSource(MeasurementSettingsActivity.this,
					DefaultRepository.getInstance(MeasurementSettingsActivity.this));
			CustomerData cd = null;
			if( cds.open() ) {
				cd = cds.getFoundCustomerData( SafetyTestApplication.getLastCustomerNumber(), null );
				cds.close();
			}
			if( cd != null )
			{
				// The customer number and name are shown on two lines in the company label.
				sCompany_DB = cd.getCustomerNumber() + '\n' + cd.getCustomerName();
				TextView txtViewCompany = (TextView) findViewById(R.id.application_settings_top_panel_company);
				txtViewCompany.setText(sCompany_DB);
			}
			else
				sCustomerNumber = "";
		}
	}

	/**
	 * Loads the appliance for the customer and ID pair and shows its ID, description and location.
	 * A missing record or a database that does not open clears sIDNumber.
	 */
	private void getIDNumber()
	{
		String sIDDescr_DB = "";
		sIDNumber = SafetyTestApplication.getLastIDNumber();
		if( sIDNumber.length()>0 )
		{
			ApplianceDataSource ads;
			ads = new ApplianceDataSource(MeasurementSettingsActivity.this,
					DefaultRepository.getInstance(MeasurementSettingsActivity.this));
			ApplianceData ad = null;
			if( ads.open() ) {
				ad = ads.getFoundApplianceData(sCustomerNumber, sIDNumber);
				ads.close();
			}
			if( ad != null )
			{
				sIDDescr_DB = ad.getIDNumber() + '\n' + ad.getDeviceDescription();
				TextView txtViewID = (TextView) findViewById(R.id.application_settings_top_panel_id);
				txtViewID.setText(sIDDescr_DB);
				String location = ad.getLocation();
				TextView lc = (TextView) findViewById(R.id.add_info);
				// An empty location is shown as "---".
				lc.setText(getString(R.string.appliance_settings_location) + ": " + (location.isEmpty() ? "---" : location));
				String sLastLocation = SafetyTestApplication.getsLastMeasuredLocation();
				// The location is highlighted in alert colours when it differs from the location
				// of the last measurement. No last location (null) counts as no difference.
				if( sLastLocation != null && !location.equals(sLastLocation) ) {
					lc.setTextColor(getResources().getColor(R.color.safetytest_setting_on));
					lc.setBackgroundColor(getResources().getColor(R.color.safetytest_orange_alert));
				} else {
					lc.setTextColor(getResources().getColor(R.color.safetytest_blue));
					lc.setBackgroundColor(Color.WHITE);
				}
			}
			else
				sIDNumber = "";
		}
	}

	/**
	 * The static path used without this screen. It builds a fresh result from measuredAppliance
	 * when given, otherwise from appliance, applies the consistency rules, and writes the settings
	 * onto a new ApplianceData built from appliance. The profile and norm state of
	 * SafetyTestApplication still applies.
	 */
	public static ApplianceData fixMeasurementSettingsInAppliance(ApplianceData appliance, ApplianceData measuredAppliance, boolean bForSafetyTestCenter)
	{
		MeasurementSettingResult msr = new MeasurementSettingResult();
		if( measuredAppliance != null )
			populateResultFromApplianceSettings(measuredAppliance, msr, bForSafetyTestCenter);
		else
			populateResultFromApplianceSettings(appliance, msr, bForSafetyTestCenter);
		return addMeasurementSettingsToApplianceData(appliance, msr);
	}

	/**
	 * Turns the stored appliance columns into result items, one per active setting type. Most
	 * flags are "X" columns compared in upper case. When applianceData is null, only the settings
	 * with defaults of their own are added: RPE_MODE, CABLE, RCD_TYP_IDN, USB, U12V and
	 * RCD_USV_MODE, depending on mode. The final rule pass runs with no preferred type.
	 */
	private static void populateResultFromApplianceSettings (ApplianceData applianceData, MeasurementSettingResult measurementSettingResult, boolean bForSafetyTestCenter)
	{
		MeasurementSettingType[] measurementSettingList = MeasurementSettingType.values();
		for( MeasurementSettingType measurementSettingType : measurementSettingList )
		{
			MeasurementSettingResultItem measurementSettingResultItem = new MeasurementSettingResultItem (measurementSettingType);
			// Inactive types are skipped completely, so they never enter the result even when the
			// stored flag is set.
			if( Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
			{
				switch( measurementSettingType )
				{
				case SK_II_TEILE:
					// A stored "x" or "X" both count as set, because the value is upper-cased
					// first.
					if( applianceData != null && applianceData.getIsolatedParts().toUpperCase().equals("X") )
						measurementSettingResult.put(measurementSettingResultItem);
					break;
				case SELV_PELV:
					if( applianceData != null )
					{
						if( applianceData.getELV().equals(SelvPelvType.SELV_PELV_SELV.sFlagDB) )
						{
							measurementSettingResultItem.setSingleResult(SelvPelvType.SELV_PELV_SELV);
							measurementSettingResult.put(measurementSettingResultItem);
						}
						else if( applianceData.getELV().equals(SelvPelvType.SELV_PELV_PELV.sFlagDB) )
						{
							if( Util.PELV_SettingActiveInProfile() )
							{
								measurementSettingResultItem.setSingleResult(SelvPelvType.SELV_PELV_PELV);
								measurementSettingResult.put(measurementSettingResultItem);
							}
						}
					}
					break;
				case ANW_TEILE:
					if( applianceData != null )
					{
						if( applianceData.getAppliedParts().equals(AnwTeileType.ANW_TEILE_B.sFlagDB) )
						{
							if( Util.ANW_TEILE_B_SettingActiveInProfile(null) )
							{
								measurementSettingResultItem.setSingleResult(AnwTeileType.ANW_TEILE_B);
								measurementSettingResult.put(measurementSettingResultItem);
							}
						}
						else if( applianceData.getAppliedParts().equals(AnwTeileType.ANW_TEILE_BF.sFlagDB) )
						{
							measurementSettingResultItem.setSingleResult(AnwTeileType.ANW_TEILE_BF);
							measurementSettingResult.put(measurementSettingResultItem);
						}
						else if( applianceData.getAppliedParts().equals(AnwTeileType.ANW_TEILE_CF.sFlagDB) )
						{
							measurementSettingResultItem.setSingleResult(AnwTeileType.ANW_TEILE_CF);
							measurementSettingResult.put(measurementSettingResultItem);
						}
					}
					break;
				case ELVTEST:
					if( applianceData != null && applianceData.getELVTest().toUpperCase().equals("X") )
						measurementSettingResult.put(measurementSettingResultItem);
					break;
				case RPE_MODE:
					// When called for the safety test centre, an extension-lead profile applied to
					// an appliance that is not stored as an extension lead gets continuity mode.
					// Otherwise an item is stored only when the stored PE value differs from the
					// RPE_ON flag. An adapter value the profile does not allow becomes RPE_OFF.
					if( bForSafetyTestCenter && SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Verl)
								&& (applianceData == null || !applianceData.getProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_Verl)) ) {
						measurementSettingResultItem.setSingleResult(RpeModeType.RPE_CONT);
						measurementSettingResult.put(measurementSettingResultItem);
					}
					else if( applianceData != null && !applianceData.getPETest().toUpperCase().equals(RpeModeType.RPE_ON.sFlagDB.toUpperCase()) )
					{
						// The variants are tried in a fixed order: adapter, probe, continuity,
						// IEC. Each needs both a matching stored flag and the profile allowing
						// that variant.
						if( applianceData.getPETest().toUpperCase().equals(RpeModeType.RPE_ADAPTER.sFlagDB.toUpperCase()) &&
								Util.RPE_ADAPTER_SettingActiveInProfile() )
						{
							measurementSettingResultItem.setSingleResult(RpeModeType.RPE_ADAPTER);
							measurementSettingResult.put(measurementSettingResultItem);
						}
						else if( applianceData.getPETest().toUpperCase().equals(RpeModeType.RPE_VPROBE.sFlagDB.toUpperCase()) &&
								Util.RPE_VPROBE_SettingActiveInProfile() )
						{
							measurementSettingResultItem.setSingleResult(RpeModeType.RPE_VPROBE);
							measurementSettingResult.put(measurementSettingResultItem);
						}
						else if( applianceData.getPETest().toUpperCase().equals(RpeModeType.RPE_CONT.sFlagDB.toUpperCase()) &&
								Util.RPE_CONT_SettingActiveInProfile() )
						{
							measurementSettingResultItem.setSingleResult(RpeModeType.RPE_CONT);
							measurementSettingResult.put(measurementSettingResultItem);
						}
						else if( applianceData.getPETest().toUpperCase().equals(RpeModeType.RPE_IEC.sFlagDB.toUpperCase()) &&
								Util.RPE_ICE_SettingActiveInProfile() )
						{
							measurementSettingResultItem.setSingleResult(RpeModeType.RPE_IEC);
							measurementSettingResult.put(measurementSettingResultItem);
						}
						else
						{
							measurementSettingResultItem.setSingleResult(RpeModeType.RPE_OFF);
							measurementSettingResult.put(measurementSettingResultItem);
						}
					}
					break;
				case PRCD_S:
					if( applianceData != null && applianceData.getPRCDS().toUpperCase().equals("X") )
						measurementSettingResult.put(measurementSettingResultItem);
					break;
				case CABLE:
					EupDevGroupSelActivity.selItemClass groupItem = EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
					EupDevGroupSelActivity.selCableClass selCable = null;
					if( groupItem != null )
						selCable = groupItem.getSelCable();
					String cableLength;
					// The length comes from the selected EuP group when that group has a positive
					// cable length. The negated comparison also treats NaN as unset. Otherwise the
					// stored length is matched in lengthList, with index 0 as fallback.
					if( selCable == null || !(selCable.cableLength > 0.0) )
					{
						int iSel = 0;
						if( applianceData != null )
							// read from DB
							iSel = Util.findInxInList (applianceData.getCableLength(), ApplianceSettingsListAdapter.lengthList, 0, true);
						cableLength = ApplianceSettingsListAdapter.lengthList[iSel];
					}
					else
						// defined by group
						cableLength = String.format("%.1f m", selCable.cableLength);

					// Cross-section defaults to index 2 of diameterList when there is no appliance
					// data or no match. It is stored as the secondary value only when the
					// two-argument activity check with true holds.
					int iSel = 2;
					if( applianceData != null )
						// read from DB
						iSel = Util.findInxInList (applianceData.getCableCrossection(), ApplianceSettingsListAdapter.diameterList, 2, true);
					String cableCrossection = ApplianceSettingsListAdapter.diameterList[iSel];
					measurementSettingResultItem.setSingleResult(cableLength);
					if( Util.measurementSettingActiveInLastNormProfile(measurementSettingType, true) )
						measurementSettingResultItem.setSecondaryResult(cableCrossection);
					measurementSettingResult.put(measurementSettingResultItem);
					break;
				case HEATING:
					if( applianceData != null )
					{
						int iHeating;
						iHeating = Util.findInxInList (applianceData.getHeatingPower(), ApplianceSettingsListAdapter.getHeatingListStrDB(), 0, true);

						// Index 0 of the heating list is treated as no heating, so only a match
						// above 0 creates an item. An unmatched value falls back to 0 and is also
						// skipped.
						if( iHeating>0 )
						{
							measurementSettingResultItem.setSingleResult(ApplianceSettingsListAdapter.getHeatingListStrDB()[iHeating]);
							measurementSettingResult.put(measurementSettingResultItem);
						}
					}
					break;
				case OVERVOLTAGE:
					if( applianceData != null && applianceData.getOvervoltage().toUpperCase().equals("X") )
						measurementSettingResult.put(measurementSettingResultItem);
					break;
				case KEIN_RISO:
					// The meaning is inverted: KEIN_RISO is stored when the insulation-test column
					// is not "X". addMeasurementSettingsToApplianceData reverses this, so the
					// value survives a round trip.
					if( applianceData != null && !applianceData.getInsulationTest().toUpperCase().equals("X") )
						measurementSettingResult.put(measurementSettingResultItem);
					break;
				case RPE_MORE:	// zusätzliche PE-Pruefung
					if( applianceData != null && applianceData.getPEParts().toUpperCase().equals("X") )
						measurementSettingResult.put(measurementSettingResultItem);
					break;
				case VERDR:		// Ueberpruefung der Verdrahtung
					if( applianceData != null && applianceData.getWiring().toUpperCase().equals("X") )
						measurementSettingResult.put(measurementSettingResultItem);
					break;
				case IDI_ZANGE:
					if( applianceData != null && applianceData.getCurrentClamp().toUpperCase().equals("X") &&
							SafetyTestApplication.getDevOption(DevOptions.optionType.Clamp) )
						measurementSettingResult.put(measurementSettingResultItem);
					break;
				case LEER_VOLT:
					if( applianceData != null )
					{
						int iOC = applianceData.getOCVoltage_as_Int();
						// Negative values are ignored. Zero is kept as is, 1 to 9 become 10, and
						// anything above 113 becomes 113. For example, 5 becomes 10, 230 becomes
						// 113, and 50 stays 50.
						if( iOC >= 0 ) {
							if (iOC != 0 && iOC < 10)
								iOC = 10;
							else if (iOC > 113)
								iOC = 113;
							measurementSettingResultItem.setSingleResult(new Integer(iOC));
							measurementSettingResult.put(measurementSettingResultItem);
						}
					}
					break;
				case RCD_TYP_IDN:
					// Checked in order: a caravan at the safety test centre forces type A caravan
					// with 30 mA. The 1LT-with-RCD meter case at the centre leaves the type OFF,
					// so no item is stored. Otherwise the stored type is mapped for the profile,
					// and an OFF IDN or an IDN over 30 without the RCD500 option falls back to 30.
					RcdType rcdType = RcdType.RcdType_OFF;
					RcdIDN rcdIDN = RcdIDN.RcdIDN_30;
					if( bForSafetyTestCenter && SafetyTestApplication.isLastProcedureNameTypeCaravan() ) {
						rcdType = RcdType.RcdType_A_Caravan;
						rcdIDN = RcdIDN.RcdIDN_30;
					}
					else if( bForSafetyTestCenter && SafetyTestApplication.isSelectedMeterType1LT_with_RCD() ) {
						rcdIDN = RcdIDN.RcdIDN_30;
					}
					else if( applianceData != null )
					{
						rcdType = RcdType.findRcdType(SafetyTestApplication.getLastProfileType(), applianceData.getRcdType());
						if( !rcdType.equals(RcdType.RcdType_OFF) )
						{
							rcdIDN = RcdIDN.findRcdIDN(applianceData.getRcdIDN());
							if( SafetyTestApplication.isLastProcedureNameTypeCaravan() ) {
								rcdType = RcdType.RcdType_A_Caravan;
								rcdIDN = RcdIDN.RcdIDN_30;
							}
							else if( SafetyTestApplication.isSelectedMeterType1LT_with_RCD() )
								rcdIDN = RcdIDN.RcdIDN_30;
							else if( rcdIDN.equals(RcdIDN.RcdIDN_OFF) )
								rcdIDN = RcdIDN.RcdIDN_30;
							else if( rcdIDN.iValue>30 && !SafetyTestApplication.getDevOption(DevOptions.optionType.RCD500) )
								rcdIDN = RcdIDN.RcdIDN_30;
						}
					}
					// An OFF type means no RCD, so no item is added at all. An RCD item therefore
					// always carries both a type and an IDN.
					if( !rcdType.equals(RcdType.RcdType_OFF) )
					{
						measurementSettingResultItem.setSingleResult(rcdType);
						measurementSettingResultItem.setSecondaryResult(rcdIDN);
						measurementSettingResult.put(measurementSettingResultItem);
					}
					break;
				case USB:
					if( bForSafetyTestCenter && SafetyTestApplication.isLastProcedureNameTypeCaravan() ) {
						measurementSettingResult.put(measurementSettingResultItem);
					}
					else
					if( applianceData != null && SafetyTestApplication.isSettings_DB_flag_USB_ON(applianceData) ) {
						measurementSettingResult.put(measurementSettingResultItem);
					}
					break;
				case U12V:
					if( bForSafetyTestCenter && SafetyTestApplication.isLastProcedureNameTypeCaravan() ) {
						measurementSettingResult.put(measurementSettingResultItem);
					}
					else
					if( applianceData != null && SafetyTestApplication.isSettings_DB_flag_U12V_ON(applianceData) ) {
						measurementSettingResult.put(measurementSettingResultItem);
					}
					break;
				case RCD_USV_MODE:
					if( bForSafetyTestCenter && SafetyTestApplication.isLastProcedureNameTypeCaravan() ) {
						measurementSettingResultItem.setSingleResult(RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV);
						measurementSettingResult.put(measurementSettingResultItem);
					}
					else
					if( applianceData != null ) {
						if( SafetyTestApplication.isSettings_DB_flag(applianceData, RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV.sFlagDB)) {
							measurementSettingResultItem.setSingleResult(RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV);
							measurementSettingResult.put(measurementSettingResultItem);
						}
						else
						if( SafetyTestApplication.isSettings_DB_flag(applianceData, RCD_USV_ModeType.RCD_USV_ONLY_USV.sFlagDB)) {
							measurementSettingResultItem.setSingleResult(RCD_USV_ModeType.RCD_USV_ONLY_USV);
							measurementSettingResult.put(measurementSettingResultItem);
						}
					}
					break;
				default:
					break;
				}
			}
		}
		// The rule pass runs only once all types have been read, because several rules depend on
		// pairs of settings.
		fixMeasurementsSettings(measurementSettingResult, null);
	}

	/**
	 * Enforces the rules between settings in a fixed order. Each rule sees the removals and
	 * additions of the rules before it. When two settings conflict, the one passed as
	 * measurementSettingType (the setting just changed) wins and the other is removed or adjusted.
	 * With null, a default side wins.
	 */
	private static void fixMeasurementsSettings (MeasurementSettingResult measurementSettingResult, MeasurementSettingType measurementSettingType)
	{
		// check inconsistence of OVERVOLTAGE and KEIN_RISO
		MeasurementSettingResultItem overvoltage = measurementSettingResult.get(MeasurementSettingType.OVERVOLTAGE);
		MeasurementSettingResultItem keinRiso    = measurementSettingResult.get(MeasurementSettingType.KEIN_RISO);
		// Example: both set and OVERVOLTAGE was just toggled on, so KEIN_RISO is dropped. Any
		// other caller, including null, drops OVERVOLTAGE instead.
		if( overvoltage != null && keinRiso != null ) {
			if( measurementSettingType == MeasurementSettingType.OVERVOLTAGE ) {
				measurementSettingResult.remove(MeasurementSettingType.KEIN_RISO);
				keinRiso = null;
			}
			else
				measurementSettingResult.remove(MeasurementSettingType.OVERVOLTAGE);
		}
		// check inconsistence of SELV_PELV and SK_II
		MeasurementSettingResultItem selv_pelv  = measurementSettingResult.get(MeasurementSettingType.SELV_PELV);
		MeasurementSettingResultItem skii_teile = measurementSettingResult.get(MeasurementSettingType.SK_II_TEILE);
		// SELV_PELV needs SK_II_TEILE. Turning SELV_PELV on adds SK_II_TEILE. Any other change
		// removes SELV_PELV when SK_II_TEILE is missing.
		if( selv_pelv != null && skii_teile == null ) {
			if( measurementSettingType == MeasurementSettingType.SELV_PELV ) {
				skii_teile = new MeasurementSettingResultItem(MeasurementSettingType.SK_II_TEILE);
				measurementSettingResult.put(skii_teile);
			}
			else {
				measurementSettingResult.remove(MeasurementSettingType.SELV_PELV);
				selv_pelv = null;
			}
		}
		// check inconsistence of ELVTest and SELV_PELV (special for SK II Auftraege)
		MeasurementSettingResultItem elvtest = measurementSettingResult.get(MeasurementSettingType.ELVTEST);
		// ELVTEST needs SELV_PELV. Turning ELVTEST on adds SELV with SK_II_TEILE if needed.
		// Otherwise ELVTEST is dropped whenever SELV_PELV is missing.
		if( selv_pelv == null ) {
			if( elvtest != null ) {
				if( measurementSettingType == MeasurementSettingType.ELVTEST ) {
					selv_pelv = new MeasurementSettingResultItem(MeasurementSettingType.SELV_PELV);
					selv_pelv.setSingleResult(SelvPelvType.SELV_PELV_SELV);
					measurementSettingResult.put(selv_pelv);
					if (skii_teile == null) {
						skii_teile = new MeasurementSettingResultItem(MeasurementSettingType.SK_II_TEILE);
						measurementSettingResult.put(skii_teile);
					}
				}
				else
					measurementSettingResult.remove(MeasurementSettingType.ELVTEST);
			}
		}
		// PELV only if allowed in profile, else fall back to SELV
		if( selv_pelv != null && SelvPelvType.SELV_PELV_PELV.equals(selv_pelv.getSingleResult()) ) {
			if( !Util.PELV_SettingActiveInProfile() ) {
				selv_pelv.setSingleResult(SelvPelvType.SELV_PELV_SELV);
			}
		}
		// check inconsistence of SK_II_TEILE and KEIN_RISO (special for skii_teile test profile)
		if( SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_SKIIakt) ) {
			// Only in the SKIakt profile, KEIN_RISO needs SK_II_TEILE. Turning KEIN_RISO on adds
			// it, and otherwise KEIN_RISO is removed.
			if( skii_teile == null && keinRiso != null ) {
				if( measurementSettingType == MeasurementSettingType.KEIN_RISO ) {
					skii_teile = new MeasurementSettingResultItem(MeasurementSettingType.SK_II_TEILE);
					measurementSettingResult.put(skii_teile);
				}
				else
					measurementSettingResult.remove(MeasurementSettingType.KEIN_RISO);
			}
		}
		// Werte fuer Caravan in anderen Profilen loeschen
		if( !SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Caravan) ) {
			// The caravan-only settings are removed under every other profile, whatever was
			// stored.
			if( measurementSettingResult.get(MeasurementSettingType.U12V)!=null )
				measurementSettingResult.remove(MeasurementSettingType.U12V);
			if( measurementSettingResult.get(MeasurementSettingType.USB)!=null )
				measurementSettingResult.remove(MeasurementSettingType.USB);
			if( measurementSettingResult.get(MeasurementSettingType.RCD_USV_MODE)!=null )
				measurementSettingResult.remove(MeasurementSettingType.RCD_USV_MODE);
		}
		// Stromzange fuer dieses Geraet nicht verfuegbar, Setting loeschen
		if( !SafetyTestApplication.getDevOption(DevOptions.optionType.Clamp) ) {
			if( measurementSettingResult.get(MeasurementSettingType.IDI_ZANGE)!=null )
				measurementSettingResult.remove(MeasurementSettingType.IDI_ZANGE);
		}
		// RCD-Typ und IDN immer zusammen
		MeasurementSettingResultItem rcdtyp_idn = measurementSettingResult.get(MeasurementSettingType.RCD_TYP_IDN);
		// An RCD is kept only for extension leads, caravans and SKIakt. A type that maps to OFF
		// for the profile is removed. Caravans are forced to type A caravan with 30 mA, and the
		// 1LT meter case forces 30 mA. Any other IDN that is OFF, or over 30 without the RCD500
		// option, becomes 30.
		if( rcdtyp_idn != null ) {
			// Fi-Schalter nur fuer Verlaengerungen, Caravan und Profil SKIakt
			if( !SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Verl) &&
					!SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Caravan) &&
					!SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_SKIakt) )
				measurementSettingResult.remove(MeasurementSettingType.RCD_TYP_IDN);
			else if( RcdType.findRcdType (SafetyTestApplication.getLastProfileType(), rcdtyp_idn.getSingleResult()).equals( RcdType.RcdType_OFF ) )
				measurementSettingResult.remove(MeasurementSettingType.RCD_TYP_IDN);
			else if( SafetyTestApplication.isLastProcedureNameTypeCaravan() ) {
				rcdtyp_idn.setSingleResult(RcdType.RcdType_A_Caravan);
				rcdtyp_idn.setSecondaryResult(RcdIDN.RcdIDN_30);
			}
			else if( SafetyTestApplication.isSelectedMeterType1LT_with_RCD() )
				rcdtyp_idn.setSecondaryResult(RcdIDN.RcdIDN_30);
			else {
				// nur erlaubte IDNs zulassen
				RcdIDN idn = RcdIDN.findRcdIDN(rcdtyp_idn.getSecondaryResult());
				if( idn.equals(RcdIDN.RcdIDN_OFF)) {
					idn = RcdIDN.RcdIDN_30;
				}
				else if( idn.iValue>30 && !SafetyTestApplication.getDevOption(DevOptions.optionType.RCD500)) {
					idn = RcdIDN.RcdIDN_30;
				}
				rcdtyp_idn.setSecondaryResult(idn);
			}
		}
		// if RcdType==OFF, also clear USV mode
		if( measurementSettingResult.get(MeasurementSettingType.RCD_TYP_IDN) == null )
			if( measurementSettingResult.get(MeasurementSettingType.RCD_USV_MODE) != null )
				measurementSettingResult.remove(MeasurementSettingType.RCD_USV_MODE);
		// ueberpruefung der Verdrahtung nur fuer Verlaengerungen
		if( !SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Verl) )
			// nicht Verlaengerung, Setting loeschen
			if( measurementSettingResult.get(MeasurementSettingType.VERDR) != null )
				measurementSettingResult.remove(MeasurementSettingType.VERDR);
		// wiring check together with RCD only for 3-phase testing and RCD type A or B
		rcdtyp_idn = measurementSettingResult.get(MeasurementSettingType.RCD_TYP_IDN);
		// Wiring check plus RCD is only valid with three-phase capability (any of the three
		// checks) and an RCD of type A or B. Otherwise, if VERDR was just turned on, the RCD is
		// removed, and in any other case VERDR is removed.
		if( measurementSettingResult.get(MeasurementSettingType.VERDR) != null &&
				rcdtyp_idn != null &&
				( ( !SafetyTestApplication.getLastTESTING_3PH() &&
					!SafetyTestApplication.isSelectedMeterType3PHASE() &&
					!SafetyTestApplication.useRPOfor1ST() ) ||
				  ( !RcdType.RcdType_A.equals(rcdtyp_idn.getSingleResult())
					&& !RcdType.RcdType_B.equals(rcdtyp_idn.getSingleResult()) ) ) )
		{
			if( measurementSettingType == MeasurementSettingType.VERDR )
				measurementSettingResult.remove(MeasurementSettingType.RCD_TYP_IDN);
			else
				measurementSettingResult.remove(MeasurementSettingType.VERDR);
		}
		// check RPE_ON and RPE_OFF
		boolean bIsUSER_EUP    = SafetyTestApplication.isUserEuP();
		// For EuP users under the extension-lead profile, an RPE_OFF item is removed, so the saved
		// PE test falls back to the default written for a missing item.
		MeasurementSettingResultItem rpe_mode = measurementSettingResult.get(MeasurementSettingType.RPE_MODE);
		if( rpe_mode != null && RpeModeType.RPE_OFF.equals(rpe_mode.getSingleResult()) )
			if( bIsUSER_EUP && SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Verl) )
				// not allowed:
				measurementSettingResult.remove(MeasurementSettingType.RPE_MODE);
		// check RPE adapter modes and RCD_PRCDK
		if( rpe_mode != null &&
				(RpeModeType.RPE_ADAPTER.equals(rpe_mode.getSingleResult()) ||
						RpeModeType.RPE_VPROBE.equals(rpe_mode.getSingleResult()) ||
						RpeModeType.RPE_CONT.equals(rpe_mode.getSingleResult()) ||
						RpeModeType.RPE_IEC.equals(rpe_mode.getSingleResult())
				) )
		{
			// The four adapter-style PE modes are allowed only for extension leads without an RCD.
			// Clearing rpe_mode lets the PRCDK rule below see that no mode remains.
			if( !SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Verl) )
			{
				measurementSettingResult.remove(MeasurementSettingType.RPE_MODE);	// RPE adapter modes only for extension leads
				rpe_mode = null;
			}
			else if( rcdtyp_idn!=null ) // RCD exists
			{
				measurementSettingResult.remove(MeasurementSettingType.RPE_MODE);	// never RPE adapter modes with RCD
				rpe_mode = null;
			}
		}
		// A PRCD-K RCD needs RPE_MODE to be OFF. If RPE_MODE was just changed, the RCD becomes
		// PRCD-S and the chosen PE mode is kept. Otherwise RPE_MODE is created or forced to OFF.
		if( (rpe_mode==null
					|| RpeModeType.RPE_ADAPTER.equals(rpe_mode.getSingleResult())
					|| RpeModeType.RPE_VPROBE.equals(rpe_mode.getSingleResult())
					|| RpeModeType.RPE_IEC.equals(rpe_mode.getSingleResult())
					|| RpeModeType.RPE_CONT.equals(rpe_mode.getSingleResult())
				) &&
			rcdtyp_idn != null &&
			RcdType.RcdType_PRCDK.equals(rcdtyp_idn.getSingleResult()) )
		{
			if( measurementSettingType == MeasurementSettingType.RPE_MODE )
				rcdtyp_idn.setSingleResult(RcdType.RcdType_PRCDS);
			else
			if( rpe_mode == null )
			{
				rpe_mode = new MeasurementSettingResultItem(MeasurementSettingType.RPE_MODE);
				rpe_mode.setSingleResult(RpeModeType.RPE_OFF);
				measurementSettingResult.put(rpe_mode);
			}
			else
				rpe_mode.setSingleResult(RpeModeType.RPE_OFF);
		}
		// check RPE_MORE and RPE_OFF
		MeasurementSettingResultItem rpe_more = measurementSettingResult.get(MeasurementSettingType.RPE_MORE);
		// Extra PE contacts cannot be combined with switching the PE test off. The one just
		// toggled wins, and RPE_MORE is removed by default.
		if( rpe_more != null && measurementSettingResult.get(MeasurementSettingType.RPE_MODE) != null )
			if( RpeModeType.RPE_OFF.equals(measurementSettingResult.get(MeasurementSettingType.RPE_MODE).getSingleResult()) )
				if( measurementSettingType == MeasurementSettingType.RPE_MORE )
					measurementSettingResult.remove(MeasurementSettingType.RPE_MODE);	// PE-Kontakte enthalten und nicht pruefen geht nicht zusammen
				else
					measurementSettingResult.remove(MeasurementSettingType.RPE_MORE);
		// nicht alle Laengen fuer den Querschnitt zulassen
		MeasurementSettingResultItem cable = measurementSettingResult.get(MeasurementSettingType.CABLE);
		if( cable!=null) {
			int iSel;
			// Without a stored cross-section, index 2 is assumed. On a three-phase meter with
			// cross-section active, entry 2 is also written into the item.
			if( cable.getSecondaryResult()!=null )
				iSel = Util.findInxInList(cable.getSecondaryResult(),
						ApplianceSettingsListAdapter.diameterList, 2, true);
			else
			{
				if ( SafetyTestApplication.isSelectedMeterType3PHASE() &&
					 Util.measurementSettingActiveInLastNormProfile(MeasurementSettingType.CABLE, true) ) {
					// This stores entry 2 of diameterList.
					cable.setSecondaryResult(ApplianceSettingsListAdapter.diameterList[2]);
				}
				iSel = 2;
			}
			EupDevGroupSelActivity.selCableClass selCable = null;
			EupDevGroupSelActivity.selItemClass groupItem = EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
			if( groupItem!= null )
				selCable =  groupItem.getSelCable();
			if( selCable != null && selCable.cableLength > 0.0 ) {
				// only one allowed: leave as is
			}
			else {
				final int iLengthSel = Util.findInxInList(cable.getSingleResult(), ApplianceSettingsListAdapter.lengthList, 0, true);
				// Cross-sections at index 0 or 1 allow only the first length, unless the language
				// setting allows long leads. For example, cross-section index 1 with length index
				// 3 resets the length to lengthList[0]. A length fixed by the EuP group is never
				// changed here.
				if( iSel < 2 && iLengthSel>0 ) {
					if ( !SafetyTestApplication.allowAlwaysLongExtLeadForCurrentLanguage() )
						cable.setSingleResult(ApplianceSettingsListAdapter.lengthList[0]);
				}
			}
		}
		// allow high heating power only for clamp, fixed connection or 3-phase testing
		MeasurementSettingResultItem heating = measurementSettingResult.get(MeasurementSettingType.HEATING);
		if( heating!=null) {
			final int iHeatingSel = Util.findInxInList(heating.getSingleResult(), ApplianceSettingsListAdapter.getHeatingListStrDB(), 0, true);
			// Heating power above 3.5 in getHeatingListP needs clamp, fixed-connection or
			// three-phase testing. Otherwise the selection drops to the largest low-heating entry.
			if( ApplianceSettingsListAdapter.getHeatingListP()[iHeatingSel] > 3.5 ) {
				if( !isAlowedHightHeating() )
					heating.setSingleResult(ApplianceSettingsListAdapter.getHeatingListStrDB()[ApplianceSettingsListAdapter.getHeatingListInxMaxLowHeating()]);
			}
		}
		// Für Leerlaufspannung definierter Wert
		MeasurementSettingResultItem leerVolt = measurementSettingResult.get(MeasurementSettingType.LEER_VOLT);
		// Under the 544 norm, a missing open-circuit voltage is added with the maximum of 113.
		// Under every other norm the setting is removed.
		if( SafetyTestApplication.isLastNormType544() ) {
			// automatically add
			if (leerVolt == null) {
				leerVolt = new MeasurementSettingResultItem(MeasurementSettingType.LEER_VOLT);
				leerVolt.setSingleResult(113);
				measurementSettingResult.put(leerVolt);
			}
		}
		else
		if( leerVolt != null )
			// remove if needed
			measurementSettingResult.remove(MeasurementSettingType.LEER_VOLT);
		// RCD_USV_MODE without RCD is impossible
		if( rcdtyp_idn == null ) {
			if ( measurementSettingResult.get(MeasurementSettingType.RCD_USV_MODE) != null )
				measurementSettingResult.remove(MeasurementSettingType.RCD_USV_MODE);
		}
		// For RCD and IDN== 6 mA (allowed only for RcdType_B and SelectedMeterTypeUsing_RCD_6mA) -> reset to 10 mA
		if( rcdtyp_idn != null &&
			RcdIDN.RcdIDN_6.equals(rcdtyp_idn.getSecondaryResult()) ) {
			// A 6 mA IDN is kept only for type B on a meter that supports 6 mA RCD tests.
			// Otherwise it is raised to 10 mA.
			if( !RcdType.RcdType_B.equals(rcdtyp_idn.getSingleResult()) ||
				 !SafetyTestApplication.isSelectedMeterTypeUsing_RCD_6mA() ) {
				rcdtyp_idn.setSecondaryResult(RcdIDN.RcdIDN_10);
			}
		}
		// remove IDifference for special VDE profiles
		MeasurementSettingResultItem idiff5mA = measurementSettingResult.get(MeasurementSettingType.IDIFF5mA);
		if( idiff5mA != null ) {
			// IDIFF5mA is kept only under the 62353 norm, and under fixed connection only when the
			// clamp setting is present.
			if( !SafetyTestApplication.isLastNormType62353() ||
				  (SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Festanschluss) &&
					 measurementSettingResult.get(MeasurementSettingType.IDI_ZANGE) == null) ) {
				measurementSettingResult.remove(MeasurementSettingType.IDIFF5mA);
			}
		}
		// add or remove IEA
		MeasurementSettingResultItem anwTeile = measurementSettingResult.get(MeasurementSettingType.ANW_TEILE);
		// Under 62353 with the SKIpas profile, IEA5mA is added automatically when there are no
		// applied parts. It is removed under any other norm or profile, or when the applied parts
		// are type CF. B and BF leave an existing IEA5mA in place.
		if( SafetyTestApplication.isLastNormType62353() &&
				SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_SKIpas) ) {
			if( anwTeile == null && measurementSettingResult.get(MeasurementSettingType.IEA5mA) == null ) {
				measurementSettingResult.put( new MeasurementSettingResultItem((MeasurementSettingType.IEA5mA)));
			}
		}
		if( measurementSettingResult.get(MeasurementSettingType.IEA5mA) != null ) {
			if( !SafetyTestApplication.isLastNormType62353() ||
					!SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_SKIpas) ||
					( anwTeile != null &&
							AnwTeileType.ANW_TEILE_CF.equals(anwTeile.getSingleResult()) ) ) {
				if( measurementSettingResult.get(MeasurementSettingType.IEA5mA) != null ) {
					measurementSettingResult.remove(MeasurementSettingType.IEA5mA);
				}
			}
		}
	}

	/**
	 * High heating power is allowed for the clamp or fixed-connection profiles, or whenever
	 * three-phase testing or a three-phase meter is active.
	 */
	private static boolean isAlowedHightHeating()
	{
		return SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_SKIzange) ||
				SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Festanschluss) ||
				SafetyTestApplication.getLastTESTING_3PH() ||
				SafetyTestApplication.isSelectedMeterType3PHASE();
	}

	/**
	 * Each click first shows the type's help text in the violet info box, then changes the value.
	 * SELV_PELV, RPE_MODE, ANW_TEILE and RCD_USV_MODE cycle through their values. HEATING, CABLE,
	 * LEER_VOLT and RCD_TYP_IDN open dialogs. Every other type toggles between present and absent,
	 * and the rule pass may then undo the change.
	 */
	@Override
	public void onClick (final MeasurementSettingType measurementSettingType)
	{
		// called by MeasurementSettingsListAdapter
		TextView mTitel = (TextView) findViewById (R.id.measurement_setting_top_panel_info);
		String sNewTitel = getString(measurementSettingType.getInfoStringResource());
		// Under norm 0544 the overvoltage setting shows a different help text.
		if( measurementSettingType.equals(MeasurementSettingType.OVERVOLTAGE) ) {
			if( SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_0544) )
				sNewTitel = getString(R.string.setting_uberspannung50_info);
		}
		mTitel.setBackgroundColor(getResources().getColor(R.color.safetytest_violet));
		mTitel.setTextColor(Color.BLACK);
		mTitel.setText(sNewTitel);
		mTitel.scrollTo(0, 0);	// set scroll position to top
		// Cycle: absent, then SELV, then PELV (only if the profile allows it), then absent again.
		if( measurementSettingType == MeasurementSettingType.SELV_PELV )
		{
			MeasurementSettingResultItem measurementSettingResultItem = measurementSettingResult.get(measurementSettingType);
			if( measurementSettingResultItem == null )
			{
				measurementSettingResultItem = new MeasurementSettingResultItem(measurementSettingType);
				measurementSettingResultItem.setSingleResult(SelvPelvType.SELV_PELV_SELV);
				measurementSettingResult.put(measurementSettingResultItem);
			}
			else
			{
				if( SelvPelvType.SELV_PELV_SELV.equals(measurementSettingResultItem.getSingleResult()) ) {
					// erlaubt fuer PELV?
					if( Util.PELV_SettingActiveInProfile()) {					// switch to PELV
						measurementSettingResultItem.setSingleResult(SelvPelvType.SELV_PELV_PELV);
					}
					else {
						measurementSettingResult.remove(MeasurementSettingType.SELV_PELV);
					}
				}
				else {
					measurementSettingResult.remove(MeasurementSettingType.SELV_PELV);
				}
			}
			refreshSettings(measurementSettingResult, measurementSettingType);
		}
		else if( measurementSettingType == MeasurementSettingType.RPE_MODE )
		{
			MeasurementSettingResultItem measurementSettingResultItem = measurementSettingResult.get(measurementSettingType);
			// EuP users in the extension-lead profile start the cycle from an RPE_OFF item created
			// here. That item is then present when the check below runs.
			if( measurementSettingResultItem == null ) {
				// auto add
				if( SafetyTestApplication.isUserEuP() &&
							SafetyTestApplication.isLastProfileType(ApplianceProfileType.PROFILE_Verl)) {
					measurementSettingResultItem = new MeasurementSettingResultItem(measurementSettingType);
					measurementSettingResultItem.setSingleResult(RpeModeType.RPE_OFF);
					measurementSettingResult.put(measurementSettingResultItem);
				}
			}
			// Cycle: absent, OFF, ADAPTER, VPROBE, CONT, IEC, absent. Each step skips variants the
			// profile does not allow. For example, with only CONT allowed, OFF goes to CONT and
			// the next click removes the setting.
			if( measurementSettingResultItem == null ) {
				measurementSettingResultItem = new MeasurementSettingResultItem(measurementSettingType);
				measurementSettingResultItem.setSingleResult(RpeModeType.RPE_OFF);
				measurementSettingResult.put(measurementSettingResultItem);
			}
			else
				if( RpeModeType.RPE_OFF.equals(measurementSettingResultItem.getSingleResult()) ) {
					if( Util.RPE_ADAPTER_SettingActiveInProfile()) {
						measurementSettingResultItem.setSingleResult(RpeModeType.RPE_ADAPTER);
					}
					else
					if( Util.RPE_VPROBE_SettingActiveInProfile()) {
						measurementSettingResultItem.setSingleResult(RpeModeType.RPE_VPROBE);
					}
					else
					if( Util.RPE_CONT_SettingActiveInProfile()) {
						measurementSettingResultItem.setSingleResult(RpeModeType.RPE_CONT);
					}
					else
					if( Util.RPE_ICE_SettingActiveInProfile()) {	// switch to PeIEC
						measurementSettingResultItem.setSingleResult(RpeModeType.RPE_IEC);
					}
					else {
						measurementSettingResult.remove(MeasurementSettingType.RPE_MODE);
					}
				}
				else
					if( RpeModeType.RPE_ADAPTER.equals(measurementSettingResultItem.getSingleResult()) ) {
						if( Util.RPE_VPROBE_SettingActiveInProfile()) {
							measurementSettingResultItem.setSingleResult(RpeModeType.RPE_VPROBE);
						}
						else
						if( Util.RPE_CONT_SettingActiveInProfile()) {
							measurementSettingResultItem.setSingleResult(RpeModeType.RPE_CONT);
						}
						else
						if( Util.RPE_ICE_SettingActiveInProfile()) {	// switch to PeIEC
							measurementSettingResultItem.setSingleResult(RpeModeType.RPE_IEC);
						}
						else {
							measurementSettingResult.remove(MeasurementSettingType.RPE_MODE);
						}
					}
					else
					if( RpeModeType.RPE_VPROBE.equals(measurementSettingResultItem.getSingleResult()) ) {
						if( Util.RPE_CONT_SettingActiveInProfile()) {
							measurementSettingResultItem.setSingleResult(RpeModeType.RPE_CONT);
						}
						else
						if( Util.RPE_ICE_SettingActiveInProfile()) {	// switch to PeIEC
							measurementSettingResultItem.setSingleResult(RpeModeType.RPE_IEC);
						}
						else {
							measurementSettingResult.remove(MeasurementSettingType.RPE_MODE);
						}
					}
					else
						if( RpeModeType.RPE_CONT.equals(measurementSettingResultItem.getSingleResult()) ) {
							if( Util.RPE_ICE_SettingActiveInProfile()) {	// switch to PeIEC
								measurementSettingResultItem.setSingleResult(RpeModeType.RPE_IEC);
							}
							else {
								measurementSettingResult.remove(MeasurementSettingType.RPE_MODE);
							}
						}
						else {
							measurementSettingResult.remove(MeasurementSettingType.RPE_MODE);
						}
			refreshSettings(measurementSettingResult, measurementSettingType);
		}
		else if( measurementSettingType == MeasurementSettingType.HEATING )
		{
			// A selected EuP group can lock the heating choice. Without a group the dialog always
			// opens.
			EupDevGroupSelActivity.selItemClass groupItem = EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
			if( groupItem!= null )
			{
				if (groupItem.getAllowSelectHeating())
					openHeatingDialog();
			}
			else
				openHeatingDialog();
		}
		else if( measurementSettingType == MeasurementSettingType.CABLE )
		{
			EupDevGroupSelActivity.selItemClass groupItem = EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
			// With a group, the cross-section dialog opens only if the group allows choosing it.
			// Otherwise the length dialog opens if the group allows that, and if neither is
			// allowed nothing opens.
			if( groupItem!= null )
			{
				if( Util.measurementSettingActiveInLastNormProfile(measurementSettingType, true) &&
						groupItem.getAllowSelectCableDiameter() )
					openLengthDialogDiam();
				else if (groupItem.getAllowSelectCableLength())
					openLengthDialogLen();
			}
			else
			{
				if( Util.measurementSettingActiveInLastNormProfile(measurementSettingType, true) )
					openLengthDialogDiam();
				else
					openLengthDialogLen();
			}
		}
		else if( measurementSettingType == MeasurementSettingType.LEER_VOLT )
		{
			openLeerVoltDialog();
		}
		else if( measurementSettingType == MeasurementSettingType.RCD_TYP_IDN )
		{
			openRcdDialogType();
		}
		else if( measurementSettingType == MeasurementSettingType.ANW_TEILE )
		{
			// Cycle: absent, then B (or BF when the profile does not allow B), then BF, then CF,
			// then absent.
			MeasurementSettingResultItem measurementSettingResultItem = measurementSettingResult.get(measurementSettingType);
			if( measurementSettingResultItem == null )
			{
				measurementSettingResultItem = new MeasurementSettingResultItem(measurementSettingType);
				if (Util.ANW_TEILE_B_SettingActiveInProfile(null))
					measurementSettingResultItem.setSingleResult(AnwTeileType.ANW_TEILE_B);
				else
					measurementSettingResultItem.setSingleResult(AnwTeileType.ANW_TEILE_BF);
				measurementSettingResult.put(measurementSettingResultItem);
			}
			else
				if( AnwTeileType.ANW_TEILE_B.equals(measurementSettingResultItem.getSingleResult()) )
				{
					measurementSettingResultItem.setSingleResult(AnwTeileType.ANW_TEILE_BF);
				}
				else if( AnwTeileType.ANW_TEILE_BF.equals(measurementSettingResultItem.getSingleResult()) )
				{
					measurementSettingResultItem.setSingleResult(AnwTeileType.ANW_TEILE_CF);
				}
				else
				{
					measurementSettingResult.remove(MeasurementSettingType.ANW_TEILE);
				}
			refreshSettings(measurementSettingResult, measurementSettingType);
		}
		else if( measurementSettingType == MeasurementSettingType.RCD_USV_MODE )
		{
			// Cycle: absent, then both RCD and USV, then only USV, then absent. The rule pass
			// removes the setting again when there is no RCD or the profile is not caravan.
			MeasurementSettingResultItem measurementSettingResultItem = measurementSettingResult.get(measurementSettingType);
			if( measurementSettingResultItem == null )
			{
				measurementSettingResultItem = new MeasurementSettingResultItem(measurementSettingType);
				measurementSettingResultItem.setSingleResult(RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV);
				measurementSettingResult.put(measurementSettingResultItem);
			}
			else
				if( RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV.equals(measurementSettingResultItem.getSingleResult()) ) {
					measurementSettingResultItem.setSingleResult(RCD_USV_ModeType.RCD_USV_ONLY_USV);
				}
				else {
					measurementSettingResult.remove(MeasurementSettingType.RCD_USV_MODE);
				}
			refreshSettings(measurementSettingResult, measurementSettingType);
		}
		else
		{
			// A plain on/off setting: a present item means on, and the item carries no value.
			MeasurementSettingResultItem measurementSettingResultItem = measurementSettingResult.get(measurementSettingType);
			if( measurementSettingResultItem == null )
			{
				measurementSettingResult.put( new MeasurementSettingResultItem(measurementSettingType) );
			}
			else
				measurementSettingResult.remove(measurementSettingType);
			refreshSettings(measurementSettingResult, measurementSettingType);
		}
	}

	/**
	 * The only path by which edits reach the screen. The rules run first, then the adapter and the
	 * box views redraw from the same result.
	 */
	private void refreshSettings(MeasurementSettingResult measurementSettingResult, MeasurementSettingType measurementSettingType)
	{
		fixMeasurementsSettings (measurementSettingResult, measurementSettingType);
		settingsAdapter.notifyDataSetChanged();
		redrawSettings(measurementSettingResult);
	}

	/**
	 * Index 0 of the heating list stands for no heating, and choosing it removes the item. The
	 * list shown may be the shorter low-heating list, so the current selection is limited to its
	 * last entry. For example, a stored index 6 in a five-entry list shows entry 4.
	 */
	private void openHeatingDialog()
	{
		final MeasurementSettingType msType = MeasurementSettingType.HEATING;
		final int[] iCurrSel = {0};
		MeasurementSettingResultItem msri = measurementSettingResult.get(msType);
		if( msri != null )
			iCurrSel[0] = Util.findInxInList (msri.getSingleResult(), ApplianceSettingsListAdapter.getHeatingListStrDB(), 0, true);
		AlertBuilderMod dlg = new AlertBuilderMod(MeasurementSettingsActivity.this);
		String[] list = isAlowedHightHeating() ?
				ApplianceSettingsListAdapter.getHeatingListStrDscr() : ApplianceSettingsListAdapter.getHeatingListDisplayLowHeating();
		if( iCurrSel[0]>=list.length )
			iCurrSel[0] = list.length-1;
		dlg.setSingleChoiceItems( list, iCurrSel[0], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				LogDump.i("[SEL]=" + ((AlertDialog) dialog).getListView().getAdapter().getItem(which));
				// Indexes of the shown list are used directly against the full DB list, so both
				// lists share their leading entries.
				if( which==0 )
					measurementSettingResult.remove(msType);
				else
				{
					MeasurementSettingResultItem msri = new MeasurementSettingResultItem(msType);
					msri.setSingleResult(ApplianceSettingsListAdapter.getHeatingListStrDB()[which]);
					measurementSettingResult.put(msri);
				}
				refreshSettings(measurementSettingResult, msType);
				dialog.dismiss();
			}
		});
		dlg.setTitle(R.string.appliance_settings_heating);
		mAlertWrapper.start(dlg);
	}

	/**
	 * Opens the cross-section dialog. A fixed EuP group cable supplies its own diameter list, and
	 * the selection starts at 0. Otherwise diameterList is used, with index 2 preselected unless a
	 * stored value matches.
	 */
	private void openLengthDialogDiam()
	{
		final MeasurementSettingType msType = MeasurementSettingType.CABLE;
		final EupDevGroupSelActivity.selItemClass groupItem = EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
		EupDevGroupSelActivity.selCableClass selCable = null;
		final int[] iCurrSel = {2};
		CharSequence[] list;
		if( groupItem!= null )
			selCable = groupItem.getSelCable();
		if( selCable!=null )
		{
			list = selCable.cableDiameters;
			// selCable != null -> new selection always from scratch
			iCurrSel[0] = 0;
		}
		else
			list = ApplianceSettingsListAdapter.diameterList;
		// An existing item's cross-section is looked up in the shown list. No match selects index
		// 0.
		MeasurementSettingResultItem msri = measurementSettingResult.get(msType);
		if( msri != null )
			iCurrSel[0] = Util.findInxInList (msri.getSecondaryResult(), list, 0, true);
		AlertBuilderMod dlg = new AlertBuilderMod(MeasurementSettingsActivity.this);
		final CharSequence[] mList = list;
		dlg.setSingleChoiceItems( list, iCurrSel[0], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				LogDump.i("[SEL]=" + ((AlertDialog) dialog).getListView().getAdapter().getItem(which));
				MeasurementSettingResultItem msri = measurementSettingResult.get(msType);
				if( msri == null ) {
					msri = new MeasurementSettingResultItem(msType);
					measurementSettingResult.put(msri);
				}
				msri.setSecondaryResult( mList[which] );
				EupDevGroupSelActivity.selItemClass groupItem = EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
				// After a group cross-section is chosen, either the length dialog follows, or the
				// group's fixed length is written as "%.1f m".
				if( groupItem != null )
				{
					if (groupItem.getAllowSelectCableLength())
						openLengthDialogLen();
					else
					{
						EupDevGroupSelActivity.selCableClass selCable = groupItem.getSelCable();
						if( selCable != null )
							msri.setSingleResult( String.format("%.1f m", selCable.cableLength));
					}
				}
				else
				{
					if (which < 2 && !SafetyTestApplication.allowAlwaysLongExtLeadForCurrentLanguage())
						msri.setSingleResult(ApplianceSettingsListAdapter.lengthList[0]);
					else
						openLengthDialogLen();
				}
				refreshSettings(measurementSettingResult, msType);
				dialog.dismiss();
			}
		});
		dlg.setTitle(R.string.appliance_settings_diameter);
		mAlertWrapper.start(dlg);
	}

	private void openLengthDialogLen()
	{
		final MeasurementSettingType msType = MeasurementSettingType.CABLE;
		final CharSequence[] list;
		// A preselection of -1 leaves no entry checked when no cable item exists yet.
		final int[] iCurrSel = {-1};
		list = ApplianceSettingsListAdapter.lengthList;
		MeasurementSettingResultItem msri = measurementSettingResult.get(msType);
		if( msri != null )
			iCurrSel[0] = Util.findInxInList (msri.getSingleResult(), list, 0, true);
		AlertBuilderMod dlg = new AlertBuilderMod(MeasurementSettingsActivity.this);
		dlg.setSingleChoiceItems( list, iCurrSel[0], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				LogDump.i("[SEL]=" + ((AlertDialog) dialog).getListView().getAdapter().getItem(which));
				MeasurementSettingResultItem msri = measurementSettingResult.get(msType);
				if( msri == null ) {
					msri = new MeasurementSettingResultItem(msType);
					measurementSettingResult.put(msri);
				}
				msri.setSingleResult( list[which] );
				refreshSettings(measurementSettingResult, msType);
				dialog.dismiss();
			}
		});
		dlg.setTitle(R.string.appliance_settings_length);
		mAlertWrapper.start(dlg);
	}

	/**
	 * Builds the RCD type choices from the enum. OFF appears as "none", and types that map to OFF
	 * for the current profile are left out. Choosing a real type keeps or resets the IDN and then
	 * opens the IDN dialog.
	 */
	private void openRcdDialogType()
	{
		final MeasurementSettingType msType = MeasurementSettingType.RCD_TYP_IDN;
		
		MeasurementSettingResultItem msri = measurementSettingResult.get(msType);
		int[] iCurrSel = {0};
		int idx = 0;
		List<RcdType> rcdTypeList = new ArrayList<>();
		List<String> rcdTypeNameList = new ArrayList<>();

		RcdType[] rcdTypeValues = RcdType.values();
		for (RcdType rcdType : rcdTypeValues)
		{
			if ( rcdType.equals(RcdType.RcdType_OFF)) {
				rcdTypeNameList.add(getString(R.string.strRcdNone));
			}
			else {
				// Skipped types do not advance idx, so idx stays aligned with the shown names and
				// with rcdTypeList.
				if (RcdType.findRcdType(SafetyTestApplication.getLastProfileType(), rcdType).equals(RcdType.RcdType_OFF)) {
					continue;
				}
				rcdTypeNameList.add(rcdType.getFlagDB());
			}
			rcdTypeList.add(rcdType);
			if( msri != null && rcdType.equals(msri.getSingleResult()) )
				iCurrSel[0] = idx;
			idx++;
		}
		final String[] list = rcdTypeNameList.toArray(new String[rcdTypeNameList.size()]);
		AlertBuilderMod dlg = new AlertBuilderMod(MeasurementSettingsActivity.this);
		dlg.setSingleChoiceItems(list, iCurrSel[0], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				LogDump.i("[SEL]=" + ((AlertDialog) dialog).getListView().getAdapter().getItem(which));
				RcdType rcdType = rcdTypeList.get(which);
				if( rcdType.equals(RcdType.RcdType_OFF) )
					measurementSettingResult.remove(msType);
				else {
					MeasurementSettingResultItem msri = measurementSettingResult.get(msType);
					// A new RCD item gets the default IDN. An existing item keeps its IDN only if
					// the new type allows it, which fixRcdIDN checks.
					if (msri == null) {
						msri = new MeasurementSettingResultItem(msType);
						measurementSettingResult.put(msri);
						msri.setSingleResult(rcdType);
						msri.setSecondaryResult(RcdIDN.rcdIDN_default);
					}
					else {
						msri.setSingleResult(rcdType);
						fixRcdIDN(msri);
					}
					// Called after the item exists, because openRcdDialogIDN reads the item's type
					// without a null check.
					openRcdDialogIDN();
				}
				refreshSettings(measurementSettingResult, msType);
				dialog.dismiss();
			}
		});
		dlg.setTitle(R.string.appliance_settings_RcdType);
		mAlertWrapper.start(dlg);
	}

	/**
	 * Keeps the IDN if it is in the type's allowed list. Otherwise the default IDN is written.
	 */
	private void fixRcdIDN (MeasurementSettingResultItem msri)
	{
		RcdType rcdType = RcdType.findRcdType(msri.getSingleResult());
		RcdIDN rcdIDN = RcdIDN.findRcdIDN(msri.getSecondaryResult());
		RcdIDN[] list = rcdType.getListIDN();
		for( RcdIDN rcdIDN_new : list )
			if( rcdIDN_new.equals(rcdIDN) )
				return;
		msri.setSecondaryResult(RcdIDN.rcdIDN_default);
	}

	/**
	 * The caller must have stored an RCD item first. The allowed IDNs come from the item's type,
	 * and the labels are the first DB flag of each IDN.
	 */
	private void openRcdDialogIDN()
	{
		final MeasurementSettingType msType = MeasurementSettingType.RCD_TYP_IDN;
		
		MeasurementSettingResultItem msri = measurementSettingResult.get(msType);
		RcdType rcdType = RcdType.findRcdType(msri.getSingleResult());
		RcdIDN rcdIDN = RcdIDN.findRcdIDN(msri.getSecondaryResult());
		int[] iCurrSel = {0};
		int idx = 0;
		List<RcdIDN> IDNList = new ArrayList<>();
		List<String> IDNNameList = new ArrayList<>();

		RcdIDN[] rcdIDNList = rcdType.getListIDN();
		for (RcdIDN rI : rcdIDNList )
		{
			IDNNameList.add(rI.sFlagDB[0]);
			IDNList.add(rI);
			if( rI.equals(rcdIDN) )
				iCurrSel[0] = idx;
			idx++;
		}
		// With exactly one allowed IDN, it is stored directly and no dialog is shown.
		if( idx == 1 )
			// exactly one IDN allowed, don't ask user
		{
			measurementSettingResult.get(msType).setSecondaryResult( IDNList.get(0) );
			refreshSettings(measurementSettingResult, msType);
		}
		else
		{
			// more than one IDN allowed
			final String[] list = IDNNameList.toArray(new String[IDNNameList.size()]);
			AlertBuilderMod dlg = new AlertBuilderMod(MeasurementSettingsActivity.this);
			dlg.setSingleChoiceItems(list, iCurrSel[0], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					LogDump.i("[SEL]=" + ((AlertDialog) dialog).getListView().getAdapter().getItem(which));
					measurementSettingResult.get(msType).setSecondaryResult( IDNList.get(which) );
					refreshSettings(measurementSettingResult, msType);
					dialog.dismiss();
				}
			});
			dlg.setTitle(R.string.appliance_settings_RcdIDN);
			mAlertWrapper.start(dlg);
		}
	}

	/**
	 * Asks for the open-circuit voltage in a numeric field. The field starts with the stored
	 * value, clamped the same way as on load (0, or 10 to 113), or 0 when there is none. The
	 * positive button is rewired after the dialog is shown, so invalid input keeps the dialog
	 * open.
	 */
	private void openLeerVoltDialog()
	{
		final MeasurementSettingType msType = MeasurementSettingType.LEER_VOLT;
		MeasurementSettingResultItem msri = measurementSettingResult.get(msType);
		Integer measuredOCVolt = 0;
		// Only an Integer value is used. Any other stored type leaves the field at 0.
		if( msri != null && msri.getSingleResult() instanceof Integer ) {
			int iOC = ( (Integer)msri.getSingleResult() ).intValue();
			if( iOC != 0 && iOC < 10 )
				iOC = 10;
			else if( iOC > 113 )
				iOC = 113;
			measuredOCVolt = iOC;
		}
		AlertBuilderMod dlg = new AlertBuilderMod(MeasurementSettingsActivity.this);
		dlg.setTitle(getString(R.string.setting_u0_info));
		final EditText input = new EditText(MeasurementSettingsActivity.this);
		input.setId(TEXT_ID);
		input.setInputType( InputType.TYPE_CLASS_NUMBER );
		input.append( Integer.toString(measuredOCVolt ));
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);	// no fullscreen extract UI
		input.setSelectAllOnFocus(true);
		dlg.addView(input);
		// show soft keyboard when the input gets focus
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AlertDialog ad = mAlertWrapper.getDialog();
					if (ad != null && ad.getWindow()!=null) {
						ad.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
					}
				}
			}
		});
		dlg.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				LogDump.i("[CANCEL]");
				doAlertWrapperDialogDismiss();
			}
		});
		dlg.setPositiveButton(getString(R.string.strOK), null); // Click auf OK ueberschreiben!
		AlertWrapper alertWrapper = mAlertWrapper;
		// The positive button can only be rewired when the wrapper really showed the dialog.
		if( alertWrapper.start(dlg) )
		{
			final AlertDialog myDlg = alertWrapper.getDialog();
			if( myDlg != null )
			{
				// Replacing the listener on the shown dialog's button stops its automatic dismiss.
				// Only a valid value reaches myDlg.dismiss().
				final Button btnOK = alertWrapper.getButton(DialogInterface.BUTTON_POSITIVE);
				btnOK.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v)
					{
						LogDump.i("[YES]");
						String sInput = Util.getFixInputText(input);
						LogDump.i("leerlauspann input = <" + sInput + ">");
						// Blank input, including input made only of spaces, is ignored and the
						// dialog stays open without a message.
						if( sInput != null && sInput.replace(" ", "").length() > 0 )
						{
							Integer measuredOCVolt = Util.getIntFromString(sInput, true, -1);
							// Only 0 or 10 to 113 are accepted. For example, 9 or 200 show the
							// error toast and keep the dialog open. A -1 result from the parse is
							// rejected the same way.
							if( measuredOCVolt == 0 || (measuredOCVolt >= 10 && measuredOCVolt <= 113) ) {
								MeasurementSettingResultItem msri = measurementSettingResult.get(msType);
								if( msri == null ) {
									msri = new MeasurementSettingResultItem(msType);
									measurementSettingResult.put(msri);
								}
								msri.setSingleResult(measuredOCVolt);
								refreshSettings(measurementSettingResult, msType);
								myDlg.dismiss();
							}
							else
								Util.makeLogToast(MeasurementSettingsActivity.this,
										getString(R.string.setting_val_err), Toast.LENGTH_SHORT).show();
						}
					}
				});
				input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if( actionId==EditorInfo.IME_ACTION_DONE )
						{
							// Pressing Done on the keyboard clicks OK through a posted runnable,
							// so the same validation applies.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									btnOK.callOnClick();
								}
							});
						}
						// Returning false leaves the editor action to its default handling as
						// well.
						return false;
					}
				});
			}
		}
	}

	/**
	 * Turns the result into DB column values on a new ApplianceData built from the given one.
	 * Every type is written, active or not, so inactive settings are cleared. Flags are "X" or
	 * empty. Some settings write a default when their item is absent, which makes them match
	 * populateResultFromApplianceSettings on a round trip.
	 */
	private static ApplianceData addMeasurementSettingsToApplianceData(ApplianceData applianceData, MeasurementSettingResult measurementSettingResult)
	{
		ApplianceData settingsData = new ApplianceData(applianceData);
		MeasurementSettingType[] measurementSettingList = MeasurementSettingType.values();
		for( MeasurementSettingType measurementSettingType : measurementSettingList )
		{
			if( measurementSettingType == null )
				continue;
			MeasurementSettingResultItem measurementSettingResultItem = measurementSettingResult.get(measurementSettingType);
			switch( measurementSettingType )
			{
			case SK_II_TEILE:
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
					settingsData.setIsolatedParts("X");
				else
					settingsData.setIsolatedParts("");
				break;
			case SELV_PELV:
				SelvPelvType selvPelv = SelvPelvType.SELV_PELV_OFF;
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) ) {
					if( SelvPelvType.SELV_PELV_SELV.equals(measurementSettingResultItem.getSingleResult()) ) {
						selvPelv = SelvPelvType.SELV_PELV_SELV;
					}
					else if( SelvPelvType.SELV_PELV_PELV.equals(measurementSettingResultItem.getSingleResult()) ) {
						if( Util.PELV_SettingActiveInProfile() )
							selvPelv = SelvPelvType.SELV_PELV_PELV;
					}
				}
				settingsData.setELV(selvPelv.sFlagDB);
				break;
			case ANW_TEILE:
				AnwTeileType anwTeile = AnwTeileType.ANW_TEILE_NONE;
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) ) {
					if( AnwTeileType.ANW_TEILE_B.equals(measurementSettingResultItem.getSingleResult()) ) {
						if( Util.ANW_TEILE_B_SettingActiveInProfile(null) )
							anwTeile = AnwTeileType.ANW_TEILE_B;
					}
					else if( AnwTeileType.ANW_TEILE_BF.equals(measurementSettingResultItem.getSingleResult()) ) {
						anwTeile = AnwTeileType.ANW_TEILE_BF;
					}
					else if( AnwTeileType.ANW_TEILE_CF.equals(measurementSettingResultItem.getSingleResult()) ) {
						anwTeile = AnwTeileType.ANW_TEILE_CF;
					}
				}
				settingsData.setAppliedParts(anwTeile.sFlagDB);
				break;
			case ELVTEST:
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
					settingsData.setELVTest("X");
				else
					settingsData.setELVTest("");
				break;
			case RPE_MODE:
				if( Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
				{
					// A missing item is written as RPE_ON, and populate only creates an item for
					// values other than RPE_ON. A variant the profile does not allow is also
					// written as RPE_ON.
					RpeModeType rpe_mode = RpeModeType.RPE_ON;
					if( measurementSettingResultItem != null ) {
						if( RpeModeType.RPE_OFF.equals(measurementSettingResultItem.getSingleResult()) )
							rpe_mode = RpeModeType.RPE_OFF;
						else if( RpeModeType.RPE_ADAPTER.equals(measurementSettingResultItem.getSingleResult()) ) {
							if( Util.RPE_ADAPTER_SettingActiveInProfile() )
								rpe_mode = RpeModeType.RPE_ADAPTER;
						}
						else if( RpeModeType.RPE_VPROBE.equals(measurementSettingResultItem.getSingleResult()) ) {
							if( Util.RPE_VPROBE_SettingActiveInProfile() )
								rpe_mode = RpeModeType.RPE_VPROBE;
						}
						else if( RpeModeType.RPE_CONT.equals(measurementSettingResultItem.getSingleResult()) ) {
							if( Util.RPE_CONT_SettingActiveInProfile() )
								rpe_mode = RpeModeType.RPE_CONT;
						}
						else if( RpeModeType.RPE_IEC.equals(measurementSettingResultItem.getSingleResult()) ) {
							if( Util.RPE_ICE_SettingActiveInProfile() )
								rpe_mode = RpeModeType.RPE_IEC;
						}
					}
					settingsData.setPETest(rpe_mode.sFlagDB);
				}
				else
					settingsData.setPETest("");
				break;
			case PRCD_S:
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
					settingsData.setPRCDS("X");
				else
					settingsData.setPRCDS("");
				break;
			case CABLE:
				// The length and cross-section are written together. The cross-section is filled
				// only when the two-argument activity check with true holds, and otherwise it is
				// written empty.
				String cableLength = "";
				String cableCrossection = "";
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
				{
					cableLength = measurementSettingResultItem.getSingleResult().toString();
					if( Util.measurementSettingActiveInLastNormProfile(measurementSettingType, true) )
						cableCrossection = measurementSettingResultItem.getSecondaryResult().toString();
				}
				settingsData.setCableLength( cableLength );
				settingsData.setCableCrossection( cableCrossection );
				break;
			case HEATING:
				String heatingPower = "";
				// When heating is active but not set, entry 0 of the DB list is written, which
				// populate reads back as no item.
				if (Util.measurementSettingActiveInLastNormProfile(measurementSettingType)) {
					if( measurementSettingResultItem != null )
						heatingPower = measurementSettingResultItem.getSingleResult().toString();
					else
						heatingPower = ApplianceSettingsListAdapter.getHeatingListStrDB()[0];
				}
				settingsData.setHeatingPower(heatingPower);
				break;
			case OVERVOLTAGE:
				String overvoltage;
				if( Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
					overvoltage = measurementSettingResultItem != null ? "X" : "";
				else
					overvoltage = "";
				settingsData.setOvervoltage(overvoltage);
				break;
			case KEIN_RISO:
				// Inverted like populate: a present KEIN_RISO item writes an empty insulation-test
				// flag, and its absence writes "X".
				if( Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
				{
					if( measurementSettingResultItem !=null )
						settingsData.setInsulationTest("");
					else
						settingsData.setInsulationTest("X");
				}
				else
					settingsData.setInsulationTest("");
				break;
			case RPE_MORE:
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
					settingsData.setPEParts("X");
				else
					settingsData.setPEParts("");
				break;
			case VERDR:
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
					settingsData.setWiring("X");
				else
					settingsData.setWiring("");
				break;
			case IDI_ZANGE:
				// The clamp-test profile always writes "X", whatever the item. Fixed connection
				// writes "X" only with an active clamp item.
				String currentClamp = "";
				if( ApplianceProfileType.PROFILE_SKIzange.equals(SafetyTestApplication.getLastProfileType()) ||
						( ApplianceProfileType.PROFILE_Festanschluss.equals(SafetyTestApplication.getLastProfileType()) &&
								measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType)) )
					currentClamp = "X";
				settingsData.setCurrentClamp(currentClamp);
				break;
			case LEER_VOLT:
				if( Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
				{
					if( measurementSettingResultItem !=null )
						settingsData.setOCVoltage(measurementSettingResultItem.getSingleResult().toString());
					else
						settingsData.setOCVoltage("");
				}
				else
					settingsData.setOCVoltage("");
				break;
			case RCD_TYP_IDN:
				String rcdType = "";
				String rcdIDN = "";
				// Both RCD columns are emptied when there is no item. Otherwise the type's DB flag
				// and the first DB flag of the IDN are written.
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
				{
					rcdType = RcdType.findRcdType(measurementSettingResultItem.getSingleResult()).getFlagDB();
					rcdIDN = RcdIDN.findRcdIDN(measurementSettingResultItem.getSecondaryResult()).sFlagDB[0];
				}
				settingsData.setRcdType( rcdType );
				settingsData.setRcdIDN( rcdIDN );
				break;
			case USB:
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
					SafetyTestApplication.addSettings_DB_flag(settingsData, "USB");
				else
					SafetyTestApplication.removeSettings_DB_flag(settingsData, "USB");
				break;
			case U12V:
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) )
					SafetyTestApplication.addSettings_DB_flag(settingsData, "12V");
				else
					SafetyTestApplication.removeSettings_DB_flag(settingsData, "12V");
				break;
			// BOTH and ONLY_USV exclude each other: setting one always removes the other's flag
			// first, and no item removes both.
			case RCD_USV_MODE:
				if( measurementSettingResultItem != null && Util.measurementSettingActiveInLastNormProfile(measurementSettingType) ) {
					if( RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV.equals(measurementSettingResultItem.getSingleResult()) ) {
						SafetyTestApplication.removeSettings_DB_flag(settingsData, RCD_USV_ModeType.RCD_USV_ONLY_USV.sFlagDB);
						SafetyTestApplication.addSettings_DB_flag(settingsData, RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV.sFlagDB);
					}
					else if( RCD_USV_ModeType.RCD_USV_ONLY_USV.equals(measurementSettingResultItem.getSingleResult()) ) {
						SafetyTestApplication.removeSettings_DB_flag(settingsData, RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV.sFlagDB);
						SafetyTestApplication.addSettings_DB_flag(settingsData, RCD_USV_ModeType.RCD_USV_ONLY_USV.sFlagDB);
					}
					else {
						SafetyTestApplication.removeSettings_DB_flag(settingsData, RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV.sFlagDB);
						SafetyTestApplication.removeSettings_DB_flag(settingsData, RCD_USV_ModeType.RCD_USV_ONLY_USV.sFlagDB);
					}
				}
				else {
					SafetyTestApplication.removeSettings_DB_flag(settingsData, RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV.sFlagDB);
					SafetyTestApplication.removeSettings_DB_flag(settingsData, RCD_USV_ModeType.RCD_USV_ONLY_USV.sFlagDB);
				}
				break;
			default:
				break;
			}
		}
		return settingsData;
	}

	/**
	 * Returns 0 when the rebuilt record equals the loaded one, and nothing is written. It returns
	 * 1 when there are changes, and in that case writes them only if bDoSave is set. It returns -1
	 * after showing an error when the database does not open or the write fails.
	 */
	public int SaveMeasurementSettings(boolean bDoSave)
	{
		ApplianceDataSource ads = new ApplianceDataSource(MeasurementSettingsActivity.this,
				DefaultRepository.getInstance(MeasurementSettingsActivity.this));
		ApplianceData applianceData_toSave = addMeasurementSettingsToApplianceData (applianceOrg, measurementSettingResult);
		if ( ApplianceDataSource.compareUnmodified(MeasurementSettingsActivity.this, applianceOrg, applianceData_toSave) )
			return 0;
		// With bDoSave false, the call only checks for changes, which onBackPressed uses to decide
		// whether to ask.
		if( !bDoSave )
			return 1;
		if (ads.open())
		{
			boolean bSaved = ads.saveApplianceData (applianceData_toSave);
			ads.close();
			if (bSaved)
			{
				// The saved record becomes the new baseline, so a later comparison reports no
				// change until the user edits again.
				applianceOrg = applianceData_toSave;
				return 1;
			}
		}
		Util.ErrorAlert (MeasurementSettingsActivity.this, R.string.cannot_write_DB, R.string.title_activity_appliance_settings);
		return -1;
	}

	/**
	 * Asks before leaving only when there are unsaved changes. Yes leaves only if the save did not
	 * fail. No leaves without saving.
	 */
	@Override
	public void onBackPressed()
	{
		LogDump.i("[BACK]");
		if( SaveMeasurementSettings(false) > 0 )
		{
			AlertBuilderMod dlg = new AlertBuilderMod(MeasurementSettingsActivity.this);
			dlg.setMessage(getString(R.string.qst_save_changes));
			dlg.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					LogDump.i("[YES]");
					if( SaveMeasurementSettings(true) >= 0 )
						runOnUiThread(new Runnable() {
							public void run() {
								MeasurementSettingsActivity.super.onBackPressed();
							}
						});
				}
			});
			dlg.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					LogDump.i("[NO]");
					MeasurementSettingsActivity.super.onBackPressed();
				}
			});
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dlg) {
					LogDump.i("DLG END");
				}
			});
			mAlertWrapper.start(dlg);
		}
		else
			super.onBackPressed();
	}

	/**
	 * Handles the device search and the location-settings return. A cancelled search (null data)
	 * or a search with no mode chosen closes this screen. Demo mode, manual mode or a chosen
	 * device continue the setup that onCreate could not finish.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if( requestCode == Constants.TESTER_DEVICE_SEARCH ) {
			if (data != null) {
				boolean bDemo = data.getBooleanExtra("btTest", false);
				SafetyTestApplication.setDemoMode(bDemo);
				boolean bManual = data.getBooleanExtra("btManual", false);
				SafetyTestApplication.setManualMode(bManual);
				boolean btWasUsed = data.getBooleanExtra("testerDeviceSelected", false);
				if (bDemo || bManual || btWasUsed) {
					setButtons_DEMO_PE30V();
					if (fixApplianceAndMeasurementSettings(MeasurementSettingsActivity.this))
						doFinalInit();
					return;
				}
			}
			// Also reached when the search returns no extras at all, so a plain back from the
			// device search closes this screen too.
			finish();
		} else if (requestCode == Constants.SET_LOCATION_MODE) {
			// After the location settings return, the search is opened again only if location is
			// now on. Otherwise the screen closes.
			if (StartMenuActivity.CheckLocationService(MeasurementSettingsActivity.this, false)) {
				Intent intent = new Intent(MeasurementSettingsActivity.this, TesterDevicesActivity.class);
				intent.putExtra("allowManualMode", true);
				intent.putExtra("allowDemoMode", true);
				startActivityForResult(intent, Constants.TESTER_DEVICE_SEARCH);
			} else
				finish();
		}
	}

	/**
	 * Checks, in neither demo nor manual mode and with a usable meter, that the current norm and
	 * profile match the options of the connected tester (Caravan, VDE544, EN62353, Clamp). If they
	 * do not, a dialog that cannot be cancelled is posted, it closes the screen when dismissed,
	 * and false is returned. Otherwise the rules run again with the device options known and true
	 * is returned.
	 */
	private boolean fixApplianceAndMeasurementSettings(final FullScreenActivity activity)
	{
		boolean bDemo        = SafetyTestApplication.getDemoMode();
		boolean bManual      = SafetyTestApplication.getManualMode();
		boolean bUsable      = SafetyTestApplication.isSelectedMeterTypeOK();
		final ApplianceNormType applianceNorm       = SafetyTestApplication.getLastNormType();
		final ApplianceProfileType applianceProfile = SafetyTestApplication.getLastProfileType();
		if( !(bDemo||bManual) && bUsable &&
				( (ApplianceNormType.NORM_0100_721.equals(applianceNorm) ==
					!SafetyTestApplication.getDevOption(DevOptions.optionType.Caravan)) ||
					(ApplianceNormType.NORM_0544.equals(applianceNorm) &&
								!SafetyTestApplication.getDevOption(DevOptions.optionType.VDE544))
							||
					(ApplianceNormType.NORM_62353.equals(applianceNorm) &&
								!SafetyTestApplication.getDevOption(DevOptions.optionType.EN62353))
							||
					(ApplianceProfileType.PROFILE_Caravan.equals(applianceProfile) ==
									 !SafetyTestApplication.getDevOption(DevOptions.optionType.Caravan))
							||
					(ApplianceProfileType.PROFILE_SKIzange.equals(applianceProfile) &&
								 !SafetyTestApplication.getDevOption(DevOptions.optionType.Clamp))
				 )
		)
		{
			final String sMsg = getString(R.string.optErrNotForDev);
			LogDump.i("== errOptionMessageStop <" + sMsg + ">");
			// Posted to the UI thread because this method can also run from the UI-thread runnable
			// started after a background device detection.
			runOnUiThread(new Runnable() {
				public void run() {
					AlertBuilderMod dlg = new AlertBuilderMod(activity);
					dlg.setMessage(sMsg);
					dlg.setCancelable(false);
					dlg.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							LogDump.i("[OK]");
						}
					});
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dlg) {
							LogDump.i("DLG END");
							MeasurementSettingsActivity.this.finish();
						}
					});
					mAlertWrapper.start(dlg);
				}
			});
			return false;
		}
		// Runs the rules again now that the device options are known. For example, the clamp
		// setting is removed when the device has no Clamp option. The caller then rebuilds the
		// list with doFinalInit.
		refreshSettings(measurementSettingResult, null);
		return true;
	}

}
