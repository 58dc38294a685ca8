/*
 * Lets the user build a filter of up to three rows (column, comparison, value) for appliance
 * records and keeps that filter in static fields, so the static methods IsFilterMatch,
 * GetFilterDescription, IsFilterON and the setters work after the screen has closed. onCreate
 * loads the appliance named by the intent extras, fills the spinners from the static arrays
 * through initEntries and wires the buttons. Play copies the spinner choices back into the arrays
 * and finishes. Delete clears them. Today and Overdue write a preset into row 0 and redraw. Each
 * row's fetch button copies the loaded appliance's value for the chosen column. In every spinner,
 * position 0 is a blank entry, so a stored index is the enum position plus one and 0 means "row
 * unused".
 */
package de.quavinex.bluetooth1st.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.ApplianceDataSource.columnType;
import de.quavinex.bluetooth1st.db.ApplianceDataSource.modeGetProcedureName;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.enumerate.ApplianceSettingType;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class FilterActivity extends FullScreenActivity {

	//####################################################################
	private enum compareModeType {
		/**
		 * Chooses how IsFilterMatch compares a row: as trimmed text, as parsed doubles or as
		 * parsed dates.
		 */
		compareSTRING,
		compareNUMBER,
		compareDATE
	}
	//####################################################################
	private enum funType {
		/**
		 * The position of each constant plus one is the index stored in selFilter_function and
		 * shown in the function spinner. Reordering the constants changes the meaning of indexes
		 * that are already stored.
		 */
		funEQ(R.string.filter_function_eq),
		funGT(R.string.filter_function_gt),
		funLS(R.string.filter_function_ls),
		funLIKE(R.string.filter_function_like);

		/**
		 * String resource used both as the spinner label and inside GetFilterDescription.
		 */
		int rDescrFun;

		funType(int rDescrFun) {
			this.rDescrFun = rDescrFun;
		}

		/**
		 * Linear scan that returns the position in values(), or -1 when nothing equals ft, which
		 * happens only for null. For example, funLS gives 2 and callers add 1 to get spinner
		 * position 3.
		 */
		public static int getInx(funType ft) {
			int res = 0;
			for (funType item : funType.values()) {
				if (item.equals(ft)) return res;
				res += 1;
			}
			return -1;
		}
	}
	//####################################################################
	private enum applTypeCol {
		/**
		 * Each constant maps a database column to a label, a procedure-name mode and a compare
		 * mode. Its position plus one is its field-spinner index, so the order is part of the
		 * stored filter format.
		 */
		atIDNumber(columnType.IDNumber, R.string.appliance_settings_idnr, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atDeviceDescription(columnType.DeviceDescription, R.string.appliance_settings_description, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atManufacturer(columnType.Manufacturer, R.string.appliance_settings_manufacturer, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		/**
		 * LastTest and NextTest are the only date-compared columns, and TestInterval is the only
		 * number-compared one. Every other column is compared as text.
		 */
		atLastTest(columnType.LastTest, R.string.testResult_TestDate, modeGetProcedureName.spFullName, compareModeType.compareDATE),
		atNextTest(columnType.NextTest, R.string.testResult_NextTest, modeGetProcedureName.spFullName, compareModeType.compareDATE),
		atTestResult(columnType.TestResult, R.string.testResult_OK, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atLocation(columnType.Location, R.string.appliance_settings_location, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atType(columnType.Type, R.string.appliance_settings_type, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atFactoryNumber(columnType.FactoryNumber, R.string.appliance_settings_factory_no, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atTestInterval(columnType.TestInterval, R.string.appliance_settings_interval, modeGetProcedureName.spFullName, compareModeType.compareNUMBER),
		atRemark(columnType.Remark, R.string.appliance_settings_remark, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atUser1(columnType.User1, R.string.appliance_settings_user1, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atUser2(columnType.User2, R.string.appliance_settings_user2, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atUser3(columnType.User3, R.string.appliance_settings_user3, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		/**
		 * These three constants read the same ProcedureName column. They differ only in their
		 * label and in the mode handed to ApplianceStringByType.
		 */
		atNorm(columnType.ProcedureName, R.string.appliance_settings_norm, modeGetProcedureName.spNorm, compareModeType.compareSTRING),
		atProfile(columnType.ProcedureName, R.string.appliance_settings_profile, modeGetProcedureName.spProfile, compareModeType.compareSTRING),
		atSK(columnType.ProcedureName, R.string.appliance_settings_SK, modeGetProcedureName.spSK, compareModeType.compareSTRING),

		atCableLength(columnType.CableLength, R.string.appliance_settings_length, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atCableCrossection(columnType.CableCrossection, R.string.appliance_settings_diameter, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atHeatingPower(columnType.HeatingPower, R.string.appliance_settings_heating, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atRCDType(columnType.RCDType, R.string.appliance_settings_RcdType, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atRCDIDN(columnType.RCDIDN, R.string.appliance_settings_RcdIDN, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atOCVoltage(columnType.OCVoltage, R.string.setting_u0, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atAppliedParts(columnType.AppliedParts, R.string.setting_anwteile, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atIsolatedParts(columnType.IsolatedParts, R.string.setting_skiiteile, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atPEParts(columnType.PEParts, R.string.setting_rpe_more, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atPETest(columnType.PETest, R.string.setting_rpe_on, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atInsulationTest(columnType.InsulationTest, R.string.setting_riso_on, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atCurrentClamp(columnType.CurrentClamp, R.string.setting_zange, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atPRCDS(columnType.PRCDS, R.string.setting_prcds, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atELV(columnType.ELV, R.string.setting_elvtest, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atELVTest(columnType.ELVTest, R.string.setting_selv_pelv, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atOvervoltage(columnType.Overvoltage, R.string.setting_uberspannung, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atWiring(columnType.Wiring, R.string.setting_verdr, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atSubStandard(columnType.SubStandard, R.string.setting_substandard, modeGetProcedureName.spFullName, compareModeType.compareSTRING),
		atPower(columnType.Power, R.string.appliance_settings_power, modeGetProcedureName.spFullName, compareModeType.compareSTRING);
		//----------------------------------------------------------------
		columnType aplTypeCol;
		int rDescrCol;
		/**
		 * Besides being passed to ApplianceStringByType, this mode decides in initEntries whether
		 * a profile-dependent label is tried; only spFullName entries try it.
		 */
		modeGetProcedureName modeProcedureName;
		compareModeType compareMode;
		//----------------------------------------------------------------
		applTypeCol(columnType aplTypeCol, int rDescrCol, modeGetProcedureName modeProcedureName, compareModeType compareMode) {
			this.aplTypeCol = aplTypeCol;
			this.rDescrCol = rDescrCol;
			this.modeProcedureName = modeProcedureName;
			this.compareMode = compareMode;
		}
		//----------------------------------------------------------------
		public static int getInx(applTypeCol ft) {
			int res = 0;
			for (applTypeCol item : applTypeCol.values()) {
				if (item.equals(ft)) return res;
				res += 1;
			}
			return -1;
		}
	}
	//####################################################################
	private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
	/**
	 * Shared across instances and bound to each new screen by alertWrapperInit in onCreate.
	 */
	private static final AlertWrapper mAlertWrapper = new AlertWrapper();

	/**
	 * The three filter rows. A 0 in field or function marks the row unused; otherwise the value is
	 * a spinner position. The fields are static so the filter outlives the activity and is visible
	 * to the static query methods.
	 */
	private static int[] selFilter_field = {0, 0, 0};
	private static int[] selFilter_function = {0, 0, 0};
	/**
	 * Raw text as typed. It is only trimmed when matching.
	 */
	private static String[] selFilter_value = {"", "", ""};
	/**
	 * Master switch: while false, IsFilterMatch accepts every appliance and GetFilterDescription
	 * returns an empty string, whatever the rows hold.
	 */
	private static boolean selFilter_on = false;

	/**
	 * Stays null unless both extras are present and the lookup succeeds. fillFields does nothing
	 * while it is null.
	 */
	ApplianceData appliance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogDump.i("=== onCreate " + ((savedInstanceState == null) ? "NEW" : "reopen"));

		// When checkCrash reports true, the screen closes before any layout or listener is set up.
		if (checkCrash()) {
			finish();
			return;
		}

		alertWrapperInit(this, mAlertWrapper);
		setContentView(R.layout.activity_filter);

		// Runs after setContentView because it addresses views by resource id.
		adjustItems();

		//---------------------------------------------------------------------------------
		String applianceCompany = getIntent().getStringExtra("selCustomer");
		// Each extra is optional; when one is absent, its label keeps whatever the layout shows.
		if (applianceCompany != null) {
			((TextView) findViewById(R.id.application_settings_top_panel_company)).setText(applianceCompany);
		}

		String applianceSavedIDNumber = getIntent().getStringExtra("sIDNumber");
		if (applianceSavedIDNumber != null) {
			((TextView) findViewById(R.id.application_settings_top_panel_id)).setText(applianceSavedIDNumber);
		}

		// The appliance is looked up only when both company and ID are known. The data source is
		// opened just for this one query and closed again. If open fails, appliance stays null.
		if ((applianceCompany != null) && (applianceSavedIDNumber != null)) {
			ApplianceDataSource applianceDataSource = new ApplianceDataSource(this, DefaultRepository.getInstance(this));

			if (applianceDataSource.open()) {
				appliance = applianceDataSource.getFoundApplianceData(applianceCompany, applianceSavedIDNumber);
				applianceDataSource.close();
			}
		}
		//---------------------------------------------------------------------------------

		// Adding entries to the spinners
		initEntries();


		//================================================================================================
		ImageButton bPlay = findViewById(R.id.button_play);
		bPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogDump.i("[PLAY]");

				// Captured before the reset, so turning off a filter that was active still returns
				// RESULT_OK and lets the caller refresh its list.
				boolean old_on = FilterActivity.IsFilterON();

				// The filter is rebuilt from the spinners alone. A row counts only when both its
				// field and function are non-blank, while an empty value is accepted. For example,
				// a row with a column chosen but a blank function is stored as 0, 0, "" and does
				// not turn the filter on.
				FilterActivity.selFilter_on = false;

				for (int i = 0; i < 3; i++) {
					selFilter_field[i] = 0;
					selFilter_function[i] = 0;
					selFilter_value[i] = "";

					int iF = ((Spinner) findViewById(i == 0 ? R.id.filter_field1 : (i == 1 ? R.id.filter_field2 : R.id.filter_field3))).getSelectedItemPosition();
					// The upper bounds keep position minus one inside the enum when the index is
					// later used with values().
					if ((iF > 0) && (iF <= applTypeCol.values().length)) {
						int iFun = ((Spinner) findViewById(i == 0 ? R.id.filter_function1 : (i == 1 ? R.id.filter_function2 : R.id.filter_function3))).getSelectedItemPosition();
						if ((iFun > 0) && (iFun <= funType.values().length)) {
							String sValue = ((TextView) findViewById(i == 0 ? R.id.filter_value1 : (i == 1 ? R.id.filter_value2 : R.id.filter_value3))).getText().toString();

							selFilter_field[i] = iF;
							selFilter_function[i] = iFun;
							selFilter_value[i] = sValue;

							FilterActivity.selFilter_on = true;
						}
					}
				}

				//-------------------------------------------------
				int resCode = RESULT_CANCELED;
				// Off before and still off gives RESULT_CANCELED; any other combination gives
				// RESULT_OK.
				if (old_on || FilterActivity.selFilter_on) resCode = RESULT_OK;

				setResult(resCode, getIntent());
				finish();
			}
		});


		ImageButton bDel = findViewById(R.id.button_del);
		bDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogDump.i("[DEL]");

				// selFilter_on is left unchanged. With every row zeroed, IsFilterON, IsFilterMatch
				// and GetFilterDescription all behave as if no filter were set. The caller
				// receives RESULT_RESET only when a filter was active before.
				boolean old_on = FilterActivity.IsFilterON();

				for (int i = 0; i < 3; i++) {
					selFilter_field[i] = 0;
					selFilter_function[i] = 0;
					selFilter_value[i] = "";
				}

				//-------------------------------------------------
				int resCode = RESULT_CANCELED;
				if (old_on) resCode = Constants.RESULT_RESET;

				setResult(resCode, getIntent());
				finish();
			}
		});


		ImageButton bToday = findViewById(R.id.button_today);
		bToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDump.i("[TODAY]");

				// Preset "last test equals today": atLastTest is at position 3, so it is stored as
				// 4, and funEQ is stored as 1. Rows 1 and 2 are cleared. initEntries redraws the
				// spinners, and Play later reads them back.
				selFilter_field[0] = applTypeCol.getInx(applTypeCol.atLastTest) + 1;
				selFilter_function[0] = funType.getInx(funType.funEQ) + 1;
				selFilter_value[0] = Util.formatDateTime(Util.getDateNow(true), Util.FormatDateTimeMode.DATE);

				for (int i = 1; i < 3; i++) {
					selFilter_field[i] = 0;
					selFilter_function[i] = 0;
					selFilter_value[i] = "";
				}

				initEntries();
			}
		});

		ImageButton bOverdue = findViewById(R.id.button_overdue);
		bOverdue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDump.i("[OVERDUE]");

				// Preset "next test before today": atNextTest is stored as 5 and funLS as 3. The
				// value is today's date in the same DATE format that IsFilterMatch parses.
				selFilter_field[0] = applTypeCol.getInx(applTypeCol.atNextTest) + 1;
				selFilter_function[0] = funType.getInx(funType.funLS) + 1;
				selFilter_value[0] = Util.formatDateTime(Util.getDateNow(true), Util.FormatDateTimeMode.DATE);

				for (int i = 1; i < 3; i++) {
					selFilter_field[i] = 0;
					selFilter_function[i] = 0;
					selFilter_value[i] = "";
				}

				initEntries();
			}
		});

		ImageButton bGet1 = findViewById(R.id.button_get1);
		bGet1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDump.i("[GET1]");
				// Each fetch button works on its own row: 0, 1 or 2.
				fillFields(0);
			}
		});

		ImageButton bGet2 = findViewById(R.id.button_get2);
		bGet2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDump.i("[GET2]");
				fillFields(1);
			}
		});

		ImageButton bGet3 = findViewById(R.id.button_get3);
		bGet3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDump.i("[GET3]");
				fillFields(2);
			}
		});
	}

	/**
	 * Builds both label lists with a leading blank entry so spinner positions line up with the
	 * stored indexes. It then gives each row's spinners fresh adapters, restores their selections
	 * and restores the value text from the static arrays. It is called from onCreate and after
	 * each preset.
	 */
	private void initEntries() {

		List<String> list = new ArrayList<>();
		list.add("");
		for (funType item : funType.values()) {
			list.add(getString(item.rDescrFun));
		}
		final CharSequence[] spinnerArrayFun = list.toArray(new String[list.size()]);

		list = new ArrayList<>();
		list.add("");
		for (applTypeCol item : applTypeCol.values()) {
			String s = "";
			// Only spFullName columns try the label tied to the profile of the last procedure. The
			// other columns, and any column where the lookup gives null or an empty string, fall
			// back to rDescrCol.
			if (item.modeProcedureName.equals(ApplianceDataSource.modeGetProcedureName.spFullName)) {
				ApplianceSettingType type = ApplianceSettingType.getApplianceSettingTypeByColumnType(item.aplTypeCol);
				if (type != null) {
					s = type.getIconTextResourceString(this, SafetyTestApplication.getLastProcedureNameType().getProfile());
				}
			}

			if (s.isEmpty())
				s = getString(item.rDescrCol);

			list.add(s);
		}
		final CharSequence[] spinnerArrayTypes = list.toArray(new String[list.size()]);
		//-------------------------------
		for (int i = 0; i < 3; i++) {
			Spinner spinner = findViewById(i == 0 ? R.id.filter_field1 : (i == 1 ? R.id.filter_field2 : R.id.filter_field3));
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(FilterActivity.this, android.R.layout.simple_spinner_item, spinnerArrayTypes);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// Restoring from the static arrays makes a reopened screen show the filter that is in
			// force.
			spinner.setSelection(selFilter_field[i], true);
			SizeAdjuster.adjustTextSize(this, (TextView) spinner.getSelectedView(), 30);
			// Keeps the text of each newly chosen item at the same size (30) that was used for the
			// initial selection.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					SizeAdjuster.adjustTextSize(FilterActivity.this, (TextView) view, 30);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});


			spinner = findViewById(i == 0 ? R.id.filter_function1 : (i == 1 ? R.id.filter_function2 : R.id.filter_function3));
			adapter = new ArrayAdapter<>(FilterActivity.this, android.R.layout.simple_spinner_item, spinnerArrayFun);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(selFilter_function[i], true);
			SizeAdjuster.adjustTextSize(this, (TextView) spinner.getSelectedView(), 30);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					SizeAdjuster.adjustTextSize(FilterActivity.this, (TextView) view, 30);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});


			((TextView) findViewById(i == 0 ? R.id.filter_value1 : (i == 1 ? R.id.filter_value2 : R.id.filter_value3))).setText(selFilter_value[i]);
		}
	}

	//####################################################################
	public static String GetFilterDescription(Context cc) {
		// Joins the complete rows as label, function label and quoted value, separated by the
		// localized "and" string. For example, rows Location LIKE Hall and TestInterval GT 12 give
		// Location like "Hall" and Interval > "12", using the resource labels. The labels always
		// come from rDescrCol, never from the profile label that initEntries may show.
		if (!FilterActivity.selFilter_on) return "";

		String res = "";
		for (int i = 0; i < 3; i++) {
			if ((FilterActivity.selFilter_field[i] == 0) || (FilterActivity.selFilter_function[i] == 0)) continue;

			if (!res.isEmpty()) res += " " + cc.getString(R.string.filter_and) + " ";

			// Subtracting 1 turns the stored spinner position back into an enum position.
			res += cc.getString(applTypeCol.values()[FilterActivity.selFilter_field[i] - 1].rDescrCol);
			res += " ";
			res += cc.getString(funType.values()[FilterActivity.selFilter_function[i] - 1].rDescrFun);
			res += " " + "\"" + FilterActivity.selFilter_value[i] + "\"";
		}

		return res;
	}

	//####################################################################
	public static boolean IsFilterMatch(Context cc, ApplianceData appliance) {
		// Rows are combined with AND: the method returns false at the first row that fails, and
		// true when every complete row passes or none is complete.
		if (!FilterActivity.selFilter_on) return true;

		boolean res = true;
		for (int i = 0; i < 3; i++) {
			if ((FilterActivity.selFilter_field[i] == 0) || (FilterActivity.selFilter_function[i] == 0)) continue;

			applTypeCol field = applTypeCol.values()[FilterActivity.selFilter_field[i] - 1];
			funType fun = funType.values()[FilterActivity.selFilter_function[i] - 1];
			String sCompValue = FilterActivity.selFilter_value[i].trim();

			// Uses the same conversion as fillFields, so a value fetched from an appliance
			// compares equal to that appliance's own value.
			String applCompValue = ApplianceDataSource.ApplianceStringByType(cc, appliance, field.aplTypeCol, Util.FormatDateTimeMode.DATE, field.modeProcedureName).trim();

			// Both sides are parsed as doubles and compared numerically. LIKE acts as EQ here.
			if (field.compareMode == compareModeType.compareNUMBER) {
				double d_sCompValue = Util.getDoubleFromString(sCompValue, true, 0.0);
				double d_applCompValue = Util.getDoubleFromString(applCompValue, true, 0.0);
				if ((fun == funType.funEQ) && (d_applCompValue != d_sCompValue)) return false;
				if ((fun == funType.funGT) && (d_applCompValue <= d_sCompValue)) return false;
				if ((fun == funType.funLS) && (d_applCompValue >= d_sCompValue)) return false;
				if ((fun == funType.funLIKE) && (d_applCompValue != d_sCompValue)) return false;

			} else if (field.compareMode == compareModeType.compareDATE) {
				// Apart from the both-null EQ case, one unparsable date fails the row. GT and LS
				// are strict, and LIKE acts as EQ by comparing Date instants.
				Date d_sCompValue = Util.parseDateTime(sCompValue);
				Date d_applCompValue = Util.parseDateTime(applCompValue);

				// both dates missing counts as a match for this row
				if ((fun == funType.funEQ) && (d_applCompValue == null) && (d_sCompValue == null)) continue;
				if ((d_applCompValue == null) || (d_sCompValue == null)) return false;

				if ((fun == funType.funEQ) && (!d_applCompValue.equals(d_sCompValue))) return false;
				if ((fun == funType.funGT) && (!d_applCompValue.after(d_sCompValue))) return false;
				if ((fun == funType.funLS) && (!d_applCompValue.before(d_sCompValue))) return false;
				if ((fun == funType.funLIKE) && (!d_applCompValue.equals(d_sCompValue))) return false;

			} else {
				// EQ is exact and case-sensitive. GT and LS use lexicographic compareTo, so "9" GT
				// "10" holds because '9' sorts after '1'. LIKE is a case-insensitive substring
				// test, so an empty value matches every appliance.
				if ((fun == funType.funEQ) && (!applCompValue.equals(sCompValue))) res = false;
				if ((fun == funType.funGT) && (applCompValue.compareTo(sCompValue) <= 0)) res = false;
				if ((fun == funType.funLS) && (applCompValue.compareTo(sCompValue) >= 0)) res = false;
				if ((fun == funType.funLIKE) && (!applCompValue.toUpperCase().contains(sCompValue.toUpperCase())))
					res = false;
				if (!res) {
					return false;
				}
			}
		}
		return true;
	}

	//####################################################################
	public static void FilterClear() {
		// Resets every row and turns the master switch off.
		for (int i = 0; i < 3; i++) {
			FilterActivity.selFilter_field[i] = 0;
			FilterActivity.selFilter_function[i] = 0;
			FilterActivity.selFilter_value[i] = "";
		}
		FilterActivity.selFilter_on = false;
	}

	//####################################################################
	public static void SetFilterOn(boolean on) {
		// Passing false always turns the switch off but keeps the rows, so SetFilterOn(true) can
		// restore the filter later. The switch turns on only if at least one row is complete.
		FilterActivity.selFilter_on = false;
		if (!on) return;
		for (int i = 0; i < 3; i++) {
			if ((FilterActivity.selFilter_field[i] > 0) && (FilterActivity.selFilter_function[i] > 0)) {
				FilterActivity.selFilter_on = true;
				return;
			}
		}
	}

	//####################################################################
	public static boolean IsFilterON() {
		// True only when the switch is on and at least one row has both a field and a function.
		if (!FilterActivity.selFilter_on) return false;

		for (int i = 0; i < 3; i++) {
			if ((FilterActivity.selFilter_field[i] > 0) && (FilterActivity.selFilter_function[i] > 0)) return true;
		}
		return false;
	}

	//####################################################################
	public static void setFilterLikeID(String sCompValue) {
		// FilterClear leaves selFilter_on false, so the ID row built here affects IsFilterMatch
		// only after SetFilterOn(true) or Play turns the filter on.
		FilterActivity.FilterClear();

		for (int i = 0; i < applTypeCol.values().length; i++) {
			if (applTypeCol.values()[i] == applTypeCol.atIDNumber) {
				// atIDNumber is at position 0, so it is stored as 1; funLIKE below is at position
				// 3, so it is stored as 4.
				FilterActivity.selFilter_field[0] = i + 1;
				break;
			}
		}

		for (int i = 0; i < funType.values().length; i++) {
			if (funType.values()[i] == funType.funLIKE) {
				FilterActivity.selFilter_function[0] = i + 1;
				break;
			}
		}

		FilterActivity.selFilter_value[0] = sCompValue;

		if ((FilterActivity.selFilter_field[0] == 0) || (FilterActivity.selFilter_function[0] == 0)) {
			FilterActivity.FilterClear();
		}
	}

	//####################################################################
	// IDs EditText: filter_value1 .. filter_value3
	private void fillFields(int index) {
		// Only the value box is filled from the loaded appliance; the field spinner must already
		// have a column chosen, otherwise nothing changes.
		if (appliance == null) return;

		int iF = ((Spinner) findViewById(index == 0 ? R.id.filter_field1 : (index == 1 ? R.id.filter_field2 : R.id.filter_field3))).getSelectedItemPosition();
		if ((iF > 0) && (iF <= applTypeCol.values().length)) {
			applTypeCol field = applTypeCol.values()[iF - 1];

			String value = ApplianceDataSource.ApplianceStringByType(this, appliance, field.aplTypeCol, Util.FormatDateTimeMode.DATE, field.modeProcedureName).trim();

			Spinner spinner = findViewById(index == 0 ? R.id.filter_function1 : (index == 1 ? R.id.filter_function2 : R.id.filter_function3));
			int iFun = spinner.getSelectedItemPosition();
			// A blank or out-of-range function is set to position 1, which is funEQ, so the
			// fetched row becomes complete.
			if ((iFun <= 0) || (iFun > funType.values().length)) {
				spinner.setSelection(1, true);
			}

			((TextView) findViewById(index == 0 ? R.id.filter_value1 : (index == 1 ? R.id.filter_value2 : R.id.filter_value3))).setText(value);
		}
	}

	//####################################################################
	private void adjustItems() {
		// The title and top panel text use size 40, and the value fields use 30, matching the
		// spinner items. The three row fetch buttons are scaled by 0.8, unlike the main buttons.
		SizeAdjuster.adjustTextSize(this, R.id.filter_title, 40);

		SizeAdjuster.adjustTextSize(this, R.id.filter_value1, 30);
		SizeAdjuster.adjustTextSize(this, R.id.filter_value2, 30);
		SizeAdjuster.adjustTextSize(this, R.id.filter_value3, 30);

		SizeAdjuster.adjustTextSize(this, R.id.application_settings_top_panel_company, 40);
		SizeAdjuster.adjustTextSize(this, R.id.application_settings_top_panel_id_title, 40);
		SizeAdjuster.adjustTextSize(this, R.id.application_settings_top_panel_id, 40);

		SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play_selector);
		SizeAdjuster.adjustImageSize(this, R.id.button_del, R.drawable.button_del_selector);
		SizeAdjuster.adjustImageSize(this, R.id.button_today, R.drawable.button_today_selector);
		SizeAdjuster.adjustImageSize(this, R.id.button_overdue, R.drawable.button_overdue_selector);

		SizeAdjuster.adjustImageSize(this, R.id.button_get1, R.drawable.button_back_selector, 0.8);
		SizeAdjuster.adjustImageSize(this, R.id.button_get2, R.drawable.button_back_selector, 0.8);
		SizeAdjuster.adjustImageSize(this, R.id.button_get3, R.drawable.button_back_selector, 0.8);
	}

	//####################################################################
	@Override
	protected void onDestroy() {
		// Logs whether the screen is closing for good or only being destroyed, for example on a
		// configuration change; the static filter survives either way.
		LogDump.i("=== onDestroy, isFinishing=" + isFinishing());
		super.onDestroy();
	}
}
