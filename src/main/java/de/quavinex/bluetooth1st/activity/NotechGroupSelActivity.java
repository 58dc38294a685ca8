/*
 * Lets the user pick a device category from a two-level grid: up to 16 groups, each with up to 16
 * entries. It then creates and saves an appliance record for the chosen entry. The static
 * readNotechGroups parses a tab-separated UTF-16LE definition file, plus one PNG icon per used
 * row, into groupArrTop and groupArrTypes. Those static arrays are shared by every instance of the
 * activity and by the static lookup methods. onCreate restores the last selection, fill_sel draws
 * currentGroupArr into the grid, clicks either descend into a group or finish through
 * setOnclickSelections_final, and back climbs to the top level. The parse result is cached in
 * notechEupGroupStatus, so resetNotechGroups must run before the file can be read again.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.ApplianceSettingsListAdapter;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.enumerate.AnwTeileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.enumerate.RcdType;
import de.quavinex.bluetooth1st.enumerate.RpeModeType;
import de.quavinex.bluetooth1st.enumerate.SelvPelvType;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid navigation state is held in the static currentGroupArr rather than in the instance, so it
 * outlives the activity and is seen by the next one created.
 */
public class NotechGroupSelActivity extends FullScreenActivity {

	private final static UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
	private final static AlertWrapper mAlertWrapper = new AlertWrapper();

	/**
	 * Set in onCreate from the boolean extra "NotechGroupSel". When true, a finished selection
	 * returns a result to the caller instead of opening ApplianceSettingsActivity.
	 */
	private boolean calledFromSettings = false;

	/**
	 * View ids of the 4x4 grid, listed row by row. Slot i of a selItemClassArr is drawn with
	 * buttonInx[i] and captionInx[i], so these arrays and the 16-entry limit of the parser must
	 * stay the same length.
	 */
	private int[] buttonInx = new int[] { R.id.button_sel11, R.id.button_sel12, R.id.button_sel13, R.id.button_sel14,
			R.id.button_sel21, R.id.button_sel22, R.id.button_sel23, R.id.button_sel24,
			R.id.button_sel31, R.id.button_sel32, R.id.button_sel33, R.id.button_sel34,
			R.id.button_sel41, R.id.button_sel42, R.id.button_sel43, R.id.button_sel44 };
	private int[] captionInx = new int[] { R.id.text_sel11, R.id.text_sel12, R.id.text_sel13, R.id.text_sel14,
			R.id.text_sel21, R.id.text_sel22, R.id.text_sel23, R.id.text_sel24,
			R.id.text_sel31, R.id.text_sel32, R.id.text_sel33, R.id.text_sel34,
			R.id.text_sel41, R.id.text_sel42, R.id.text_sel43, R.id.text_sel44 };

	/**
	 * Cable choices for one entry. The parser replaces the single default diameter and the default
	 * length with the values read from the Ver_Querschnitt column.
	 */
	public static class selCableClass {
		public String[]	cableDiameters = new String[] { ApplianceSettingsListAdapter.diameterList[2] };
		public int		cableDiametersDef = 0;		// Index -> cableDiameters[cableDiametersDef]
		public double	cableLength = ApplianceSettingsListAdapter.lengthList_m[0];

		selCableClass() {
		}
	}

	/**
	 * One page of the grid: either the top-level groups or the entries of one group.
	 */
	public static class selItemClassArr {
		public List<selItemClass> itemClassArr = new ArrayList<>();
		/**
		 * Slot to highlight in fill_sel, or -1 for none. It is written on each click and by
		 * onBackPressed and onCreate, so returning to a page marks the item used last.
		 */
		public int lastItemInx = -1;

		public selItemClassArr() {
		}

		public void addItemClassArr( selItemClass sic ) {
			itemClassArr.add( sic );
		}
	}

	/**
	 * One grid item. A group header has subGroupArr set and no procedures. A group entry has
	 * procedures, flags and limits parsed from its definition row.
	 */
	public static class selItemClass {
		String							caption = "";
		android.graphics.drawable.Drawable	drawableIcon = null;
		/**
		 * Set only on entries and pointing back to the header in groupArrTop. Top-level items keep
		 * null here, which fill_sel and onBackPressed use to tell the top page from a group page.
		 */
		selItemClassArr	parentItemClassArr = null;
		int				parentItemInx = 0;

		/**
		 * Category code as written in the file, e.g. "3.1" for a header or "3.1.5" for an entry.
		 * It is stored in the appliance and used by the static lookups.
		 */
		String			sTypeId = "";

		/**
		 * Non-null only on headers, where it is the same object as groupArrTypes[group-1].
		 */
		selItemClassArr subGroupArr = null;
		/**
		 * More than one element means the user chooses in openProcSelDialog. A single element is
		 * used directly.
		 */
		ProcedureNameType[]	devProcedureNameTypes = null;

		UseAdapterCEE	adapterCEE = UseAdapterCEE.cee_false;
		boolean			useSKII_Teile = false;
		boolean			useELV_Test = false;
		UseSelvPelv		useSelvPelv = UseSelvPelv.selvpelv_NONE;
		boolean			usePE_PRCD_S = false;
		boolean			useUbersp_Abl = false;
		boolean			measureVerdraht = false;
		Anw_T_Typ		useAnw_T_Typ = Anw_T_Typ.selanw_NONE;
		/**
		 * Null when the Ver_Querschnitt column does not start with a digit. Cable data is then
		 * neither offered nor written.
		 */
		selCableClass	selCable = null;
		RcdType			devRcdType = null;
		RcdIDN			devRcdIDN = null;

		AllowSelectHeating	allowSelectHeating = AllowSelectHeating.heating_false;
		boolean			measureRiso = true;
		boolean			measureRpe = true;
		/**
		 * Chosen by RPE_Calc: FIXED gives true and OFFSET gives false. valLimitRpe holds the
		 * Schutzleiterwiderstand value in both cases.
		 */
		boolean			isFixedLimitRpe;
		double			valLimitRpe;
		boolean			measureMoreRpe = false;

		double			limitId = 0;
		double			limitIt = 0;
		double			limitItSSK = 0;
		/**
		 * -1 marks "no value". setOnclickSelections_final only writes the open-circuit voltage
		 * when this is zero or more.
		 */
		double			limitU0 = -1;
		double			limitIEAWNAT = 0;

		double			limitRiso_LN_PE = 0;
		double			limitRiso_LN_Sonde = 0;
		double			limitRiso_Sonde_PE = 0;
		double			limitRiso_SSK_PE = 0;
		double			limitRiso_LN_SSK = 0;

		double			limitRCD_AtAC = 0;
		double			limitRCD_AtDC = 0;
		double			limitRCD_AiAC = 0;
		double			limitRCD_AiDC = 0;

		public selItemClass( String sTypeId, String sCaption ) {
			this.sTypeId = sTypeId;
			caption = sCaption;
		}
		public void setDevProcedureNameTypes( ProcedureNameType[] aProcedureNameTypes ) {
			devProcedureNameTypes = aProcedureNameTypes;
		}
		/**
		 * Wraps a single procedure in a one-element array, so callers can treat every entry the
		 * same way through the array.
		 */
		public void setDevProcedureNameTypes( ProcedureNameType aProcedureNameTypes ) {
			devProcedureNameTypes = new ProcedureNameType[] { aProcedureNameTypes };
		}

		public selCableClass getSelCable() {
			return selCable;
		}
		public boolean getMeasureRiso() {
			return measureRiso;
		}
		public boolean getMeasureRpe() {
			return measureRpe;
		}
		public boolean getIsFixedLimitRpe() {
			return isFixedLimitRpe;
		}
		public double getValLimitRpe() {
			return valLimitRpe;
		}

		public double getLimitId() {
			return limitId;
		}
		public double getLimitIt() {
			return limitIt;
		}
		public double getLimitItSSK() {
			return limitItSSK;
		}
		public double getLimitU0() {
			return limitU0;
		}
		public double getLimitIEAWNAT() {
			return limitIEAWNAT;
		}

		public double getLimitRiso_LN_PE() {
			return limitRiso_LN_PE;
		}
		public double getLimitRiso_LN_Sonde() {
			return limitRiso_LN_Sonde;
		}
		public double getLimitRiso_Sonde_PE() {
			return limitRiso_Sonde_PE;
		}
		public double getLimitRiso_SSK_PE() {
			return limitRiso_SSK_PE;
		}
		public double getLimitRiso_LN_SSK() {
			return limitRiso_LN_SSK;
		}

		public double getLimitRCD_AtAC() {
			return limitRCD_AtAC;
		}
		public double getLimitRCD_AtDC() {
			return limitRCD_AtDC;
		}
		public double getLimitRCD_AiAC() {
			return limitRCD_AiAC;
		}
		public double getLimitRCD_AiDC() {
			return limitRCD_AiDC;
		}

		public boolean getMeasureMoreRpe() {
			return measureMoreRpe;
		}
		public boolean getUseSKII_Teile() {
			return useSKII_Teile;
		}
		public boolean getUseELV_Test() {
			return useELV_Test;
		}
		public UseSelvPelv getUseSelvPelv() {
			return useSelvPelv;
		}
		public boolean getUsePE_PRCD_S() {
			return usePE_PRCD_S;
		}
		public boolean getUseUbersp_Abl() {
			return useUbersp_Abl;
		}
		public boolean getMeasureVerdraht() {
			return measureVerdraht;
		}
		public Anw_T_Typ getUseAnw_T_Typ() {
			return useAnw_T_Typ;
		}

		public UseAdapterCEE getAdapterCEE() {
			return adapterCEE;
		}
		public boolean getAllowSelectHeating() {
			return (allowSelectHeating == AllowSelectHeating.heating_true);
		}

		/**
		 * The parser sets cableLength to 0 whenever it builds a cable, so any entry with a cable
		 * allows length selection. Entries without a cable return false.
		 */
		public boolean getAllowSelectCableLength() {
			if( selCable == null )
				return false;

			return (selCable.cableLength == 0);
		}
		/**
		 * True only when the slash-separated list in the file named at least two cross-sections,
		 * e.g. "1.5/2.5".
		 */
		public boolean getAllowSelectCableDiameter() {
			if( selCable == null )
				return false;

			return (selCable.cableDiameters.length > 1);
		}
	}

	/**
	 * Returns null when the EuP user mode is off, otherwise the same result as
	 * findGroupFromTypeId.
	 */
	public static selItemClass	findGroupFor_EuP( String sTypeId ) {
		if( !SafetyTestApplication.isNotechUserEuP() )
			return null;

		return findGroupFromTypeId( sTypeId );
	}

	/**
	 * Searches only the entries inside each group, never the headers themselves. A header code
	 * such as "3.1" therefore returns null, as does any code not loaded.
	 */
	public static selItemClass	findGroupFromTypeId( String sTypeId ) {
		for( selItemClass grpClass : groupArrTop.itemClassArr ) {
			if( grpClass.subGroupArr == null )
				continue;

			for( selItemClass subClass : grpClass.subGroupArr.itemClassArr ) {
				if( subClass.sTypeId.equals( sTypeId ))
					return subClass;
			}
		}

		return null;
	}
	/**
	 * Inverse of what setOnclickSelections_final writes: the header caption is stored as the
	 * appliance type and the entry caption as its description. Both must match exactly, so a later
	 * rename in the file breaks the match.
	 */
	public static selItemClass	findGroupFromTypeDescr( ApplianceData appData ) {
		for( selItemClass grpClass : groupArrTop.itemClassArr ) {
			if( ! grpClass.caption.equals( appData.getType() ))
				continue;

			if( grpClass.subGroupArr == null )
				continue;

			for( selItemClass subClass : grpClass.subGroupArr.itemClassArr ) {
				if( subClass.caption.equals( appData.getDeviceDescription() ))
					return subClass;
			}
		}

		return null;
	}
	/**
	 * Like findGroupFromTypeId, but returns the containing page and the entry's slot index, so
	 * onCreate can open that page with the slot highlighted.
	 */
	public static GroupArrayInx	findGroupArray( String sTypeId ) {
		if( !SafetyTestApplication.useNotechGroups() )
			return null;

		for( selItemClass grpClass : groupArrTop.itemClassArr ) {
			if( grpClass.subGroupArr == null )
				continue;

			// Counts slots within the current group, restarting at 0 for each group. It is the
			// index into that group's itemClassArr.
			int inx=0;
			for( selItemClass subClass : grpClass.subGroupArr.itemClassArr ) {
				if( subClass.sTypeId.equals( sTypeId ))
					return new GroupArrayInx( grpClass.subGroupArr, inx );

				inx++;
			}
		}

		return null;
	}

	/**
	 * Discards all loaded groups and sets the status back to NGS_NONE, so the next
	 * readNotechGroups parses the file again. currentGroupArr is moved to the new empty top page.
	 */
	public static void resetNotechGroups() {
		notechEupGroupStatus = NotechGroupStatus.NGS_NONE;
		groupEnded = 0;

		groupArrTop = new selItemClassArr();
		groupArrTypes = new selItemClassArr[16];
		currentGroupArr = groupArrTop;
	}

	/**
	 * Parses eup.def into the static arrays and returns whether grouping is usable. The outcome is
	 * cached: NGS_ON always returns true, and NGS_OFF or NGS_ERR return false without touching the
	 * file.
	 */
	public static boolean readNotechGroups() {
		LogDump.i( "readNotechGroups()" );

		if( notechEupGroupStatus == NotechGroupStatus.NGS_ON )
			return true;
		if( notechEupGroupStatus == NotechGroupStatus.NGS_ERR || notechEupGroupStatus == NotechGroupStatus.NGS_OFF )
			return false;

		BufferedReader br = null;
		try {
			File eupdefFile = new File( Util.getEupDirectory(), "eup.def" );
			// A missing file is not an error. It switches grouping off (NGS_OFF) until
			// resetNotechGroups.
			if( ! eupdefFile.exists() ) {
				notechEupGroupStatus = NotechGroupStatus.NGS_OFF;
				return false;
			}

			// Set before parsing starts, so every early return and any exception leaves NGS_ERR.
			// Only a complete, valid file reaches NGS_ON. Groups added before a failure stay in
			// the arrays.
			notechEupGroupStatus = NotechGroupStatus.NGS_ERR;

			// The file is decoded as UTF-16LE; the same bytes in another encoding would not split
			// into the expected fields.
			br = new BufferedReader( new InputStreamReader( new FileInputStream( eupdefFile ), "UTF-16LE" ) );
			String line;
			int lineInx = 0;
			while( (line = br.readLine()) != null ) {
				// the #START# line is the first definition line itself
				if( line.startsWith( "#START#" )) {
					// A second #START# row aborts. Row 1 is the #START# row itself, so by the
					// order check in addGroupDefinition it must carry code 1.1.
					if( lineInx>0 ) {
						LogDump.e( "readNotechGroups err multiple START" );
						return false;
					}

					lineInx = 1;
				} else {
					// Rows before #START# are ignored without being split or counted.
					if( lineInx <= 0 )
						continue;

					lineInx++;
				}

				// The -1 limit keeps trailing empty fields, so a row whose last columns are blank
				// still yields one field per EUPDEF_COL constant.
				String[] lineArr = line.split( "\t", -1 );
				if( lineArr.length != EUPDEF_COL.values().length ) {
					LogDump.e( "readNotechGroups err incorrect line-size <" + line + ">" );
					return false;
				}

				Map<EUPDEF_COL,String> mapEupDef = new HashMap<>();
				int inx = 0;
				// Fields are mapped by position in EUPDEF_COL declaration order. The category name
				// keeps its case because it is shown as a caption. All other fields are
				// uppercased, so "x", "sel" or "offset" in the file match "X", "SEL" and "OFFSET".
				for( EUPDEF_COL colId : EUPDEF_COL.values() ) {
					if( colId == EUPDEF_COL.eupdefcol_Name_Kategorie )
						mapEupDef.put( colId, lineArr[inx++].trim() );
					else
						mapEupDef.put( colId, lineArr[inx++].trim().toUpperCase() );
				}

				// A blank category number ends the data only after all 16*17 = 272 rows (16 groups
				// of one header plus 16 entries). Earlier, it is an error. Later, such rows are
				// skipped.
				if( mapEupDef.get( EUPDEF_COL.eupdefcol_Kategorienummer ).isEmpty() ) {
					if( lineInx <= 16*17 ) {
						LogDump.e( "readNotechGroups err too little lines " + lineInx + " of 272" );
						return false;
					}

					continue;
				}

				// A non-blank category number after row 272 is rejected.
				if( lineInx > 16*17 ) {
					LogDump.e( "readNotechGroups err too many lines " + lineInx + " of 272" );
					return false;
				}

				if( ! addGroupDefinition( lineInx, mapEupDef ) ) {
					LogDump.e( "readNotechGroups err incorrect definition <" + line + ">" );
					return false;
				}
			}

			// Covers files that end before 272 counted rows without a blank trailing row.
			if( lineInx < 16*17 ) {
				LogDump.e( "readNotechGroups err incorrect number of lines " + lineInx + " of 272" );
				return false;
			}

			LogDump.i( "readNotechGroups OK" );
			notechEupGroupStatus = NotechGroupStatus.NGS_ON;
			return true;
		} catch( Exception e ) {
			LogDump.ex( "readNotechGroups err ", e );
		} finally {
			if( br != null ) {
				try { br.close(); } catch( Exception e1 ) { }
			}
		}

		return false;
	}

	/**
	 * Column layout of eup.def, in file order. Adding, removing or reordering constants changes
	 * both the required field count and the mapping of every field.
	 */
	enum EUPDEF_COL {
		eupdefcol_START,
		eupdefcol_Kategorienummer,
		eupdefcol_Name_Kategorie,
		eupdefcol_Vorschrift,
		eupdefcol_Fest,
		eupdefcol_Zange,
		eupdefcol_Verl,
		eupdefcol_Ver_Querschnitt,
		eupdefcol_CEE_Adapter,
		eupdefcol_SK_Eingabe,
		eupdefcol_SKII_Teile,
		eupdefcol_Mehr_PE,
		eupdefcol_SELV_PELV,
		eupdefcol_ELV_Test,
		eupdefcol_PE_PRCD_S,
		eupdefcol_Heizung,
		eupdefcol_Ubersp_Abl,
		eupdefcol_Kein_RPE,
		eupdefcol_Kein_Riso,
		eupdefcol_Anw_T_Typ,
		eupdefcol_RCD_Type,
		eupdefcol_RCD_mA,
		eupdefcol_RPE_Calc,
		eupdefcol_Verdraht,
		eupdefcol_Schutzleiterwiderstand,
		eupdefcol_Isolationswiderstand_LN_PE,
		eupdefcol_Isolationswiderstand_LN_Sonde,
		eupdefcol_Isolationswiderstand_Sonde_PE,
		eupdefcol_Isolationswiderstand_SSK_PE,
		eupdefcol_Isolationswiderstand_LN_SSK,
		eupdefcol_Schweissstromkreis_Beruhrungsstrom,
		eupdefcol_Beruhrungsstrom,
		eupdefcol_Diff,
		eupdefcol_Schutzkleinspannung,
		eupdefcol_EAWNAT_Ableitstrom,
		eupdefcol_RCD_Ausloungstrom_AC,
		eupdefcol_RCD_Auslosungstrom_DC,
		eupdefcol_RCD_Auslosezeit_AC,
		eupdefcol_RCD_Auslosezeit_DC
	}

	/**
	 * Number of the last group that reached an empty name. Together with groupName, it carries
	 * state from one row to the next during a single read.
	 */
	static int groupEnded = 0;
	static String groupName = "";
	/**
	 * Validates one counted row (inx is its 1-based position after #START#). It either adds a
	 * header to groupArrTop or an entry to its group's page. It returns false on any rule
	 * violation, and readNotechGroups then aborts the whole read.
	 */
	private static boolean addGroupDefinition( int inx, Map<EUPDEF_COL,String> mapEupDef ) {
		String sKatNum = mapEupDef.get( EUPDEF_COL.eupdefcol_Kategorienummer );

		// Accepts "g.1" for a header and "g.1.e" for an entry. Fewer than two or more than three
		// dot-separated parts are rejected.
		String[] splitNum = sKatNum.split( "\\." );
		if( splitNum.length < 2 || splitNum.length > 3 ) {
			LogDump.e( "readNotechGroups err incorrect group-code <" + sKatNum + ">" );
			return false;
		}
		for( int i=0; i<splitNum.length; i++ )
			splitNum[i] = splitNum[i].trim();
		int iNum1 = Util.getIntValueFromString( splitNum[0], true, 0 );
		int iNum2 = Util.getIntValueFromString( splitNum[1], true, 0 );
		int iNum3 = 0;
		if( splitNum.length == 3 )
			iNum3 = Util.getIntValueFromString( splitNum[2], true, 0 );
		// Group g and entry e must lie in 1..16, and the middle part must be 1. A header has iNum3
		// = 0.
		if( iNum1 < 1 || iNum1 > 16 || iNum2 != 1 || ( splitNum.length == 3 && ( iNum3 < 1 || iNum3 > 16 )) ) {
			LogDump.e( "readNotechGroups err incorrect group-code <" + sKatNum + ">" );
			return false;
		}
		// Rows must appear in strict order, 17 per group. For example, "3.1" must be row
		// (3-1)*17+0+1 = 35, and "3.1.5" must be row 34+5+1 = 40.
		if( ((iNum1-1)*17 + iNum3+1) != inx ) {
			LogDump.e( "readNotechGroups err incorrect order in group-code inx=" + inx + " <" + sKatNum + ">" );
			return false;
		}

		String sKatName = mapEupDef.get( EUPDEF_COL.eupdefcol_Name_Kategorie );
		// A header with an empty name marks its whole group as unused. No page is created, and its
		// entries must also be empty.
		if( iNum3 == 0 ) {
			if( sKatName.isEmpty() ) {
				groupEnded = iNum1;
				return true;
			}
			groupName = sKatName;
		}
		// An empty entry name closes the group. If entry 1 of a named group is empty, the group
		// would have no entries, which is rejected.
		if( sKatName.isEmpty() ) {
			if( iNum3 == 1 && groupEnded != iNum1 ) {
				LogDump.e( "readNotechGroups err empty group <" + sKatNum + ">" );
				return false;
			}
			groupEnded = iNum1;
			return true;
		}
		// Once a group has ended, any later named entry in the same group is rejected. Entries
		// must therefore fill slots from 1 without gaps.
		if( groupEnded == iNum1 ) {
			LogDump.e( "readNotechGroups err partially-empty group <" + sKatNum + ">" );
			return false;
		}

		// Rebuilt from the trimmed text parts, so the key keeps the digits exactly as written,
		// e.g. "3.1.5".
		String sKey = splitNum[0] + "." + splitNum[1];
		if( iNum3 > 0 )
			sKey += "." + splitNum[2];

		// Every used header and entry needs an icon file "group_<key>.png" in the EuP directory. A
		// missing or undecodable file fails the whole read.
		String sIcon = "group_" + sKey + ".png";

		selItemClass siCurrentItemClass = new selItemClass( sKey, sKatName );

		File iconFile = new File( Util.getEupDirectory(), sIcon );
		if( ! iconFile.exists() ) {
			LogDump.e( "readNotechGroups err no icon png grp=<" + sKatNum + "> icon=<" + sIcon + ">" );
			return false;
		}
		try {
			siCurrentItemClass.drawableIcon = Drawable.createFromPath( iconFile.getAbsolutePath() );
			if( siCurrentItemClass.drawableIcon == null ) {
				LogDump.e( "readNotechGroups err 1 can't create icon from png grp=<" + sKatNum + "> icon=<" + sIcon + ">" );
				return false;
			}
		} catch( Exception e ) {
			LogDump.ex( "readNotechGroups err 2 can't create icon grp=<" + sKatNum + "> icon=<" + sIcon + ">", e );
			return false;
		}

		// Headers get a fresh page in groupArrTypes, and entries of the same group are appended to
		// it below. The header's position in groupArrTop becomes its grid slot.
		if( iNum3 ==0 ) {
			groupArrTypes[iNum1-1] = new selItemClassArr();
			siCurrentItemClass.subGroupArr = groupArrTypes[iNum1 - 1];

			groupArrTop.addItemClassArr( siCurrentItemClass );

			return true;
		}

		// Only entries need a regulation. The text is matched by substring against "701", "544"
		// and "62353", in that order.
		String sVorschrift = mapEupDef.get( EUPDEF_COL.eupdefcol_Vorschrift );
		if( sVorschrift.isEmpty() ) {
			LogDump.e( "readNotechGroups err empty norm grp <" + sKatNum + ">" );
			return false;
		}

		// SK_Eingabe "2" selects the class II procedure, "SEL" offers both classes in a dialog,
		// and anything else, including blank, selects class I.
		int		SK_Eingabe = 1;
		String	sSK_Eingabe = mapEupDef.get( EUPDEF_COL.eupdefcol_SK_Eingabe );
		if( sSK_Eingabe.equals( "2" ))
			SK_Eingabe = 2;
		else if( sSK_Eingabe.equals( "SEL" ))
			SK_Eingabe = 0;

		// Procedure priority is Fest, then Verl, then Zange, then the SK_Eingabe choice. A row
		// with both Fest and Verl marked gets the Fest procedure.
		boolean isFest = mapEupDef.get( EUPDEF_COL.eupdefcol_Fest ).equals( "X" );
		boolean isVerl = mapEupDef.get( EUPDEF_COL.eupdefcol_Verl ).equals( "X" );
		boolean isZange = mapEupDef.get( EUPDEF_COL.eupdefcol_Zange ).equals( "X" );
		if( sVorschrift.contains( "701" )) {
			if (isFest)
 				siCurrentItemClass.setDevProcedureNameTypes( ProcedureNameType.prcMem70xFest );
 			else if( isVerl )
				siCurrentItemClass.setDevProcedureNameTypes( ProcedureNameType.prcMem70xVerl );
 			else if( isZange )
				siCurrentItemClass.setDevProcedureNameTypes( ProcedureNameType.prcMem70xSKIzange );
 			else if( SK_Eingabe == 0 )
				siCurrentItemClass.setDevProcedureNameTypes( new ProcedureNameType[] { ProcedureNameType.prcMem70xSKIakt, ProcedureNameType.prcMem70xSKIIakt } );
 			else
				siCurrentItemClass.setDevProcedureNameTypes( (SK_Eingabe == 2) ? ProcedureNameType.prcMem70xSKIIakt : ProcedureNameType.prcMem70xSKIakt );
		} else if( sVorschrift.contains( "544" )) {
			// The 544 branch has no Verl variant, so a Verl mark is ignored for these rows.
			if( isFest )
				siCurrentItemClass.setDevProcedureNameTypes( ProcedureNameType.prcMem544Fest );
			else if( isZange )
				siCurrentItemClass.setDevProcedureNameTypes( ProcedureNameType.prcMem544SKIzange );
			else if( SK_Eingabe == 0 )
				siCurrentItemClass.setDevProcedureNameTypes( new ProcedureNameType[] { ProcedureNameType.prcMem544SKI, ProcedureNameType.prcMem544SKII } );
			else
				siCurrentItemClass.setDevProcedureNameTypes( (SK_Eingabe == 2) ? ProcedureNameType.prcMem544SKII : ProcedureNameType.prcMem544SKI );
		} else if( sVorschrift.contains( "62353" )) {
			if (isFest)
				siCurrentItemClass.setDevProcedureNameTypes( ProcedureNameType.prcMem751Fest );
			else if( isVerl )
				siCurrentItemClass.setDevProcedureNameTypes( ProcedureNameType.prcMem751Verl );
			else if( isZange )
				siCurrentItemClass.setDevProcedureNameTypes( ProcedureNameType.prcMem751SKIzange );
			else if( SK_Eingabe == 0 )
				siCurrentItemClass.setDevProcedureNameTypes( new ProcedureNameType[] { ProcedureNameType.prcMem751SKIakt, ProcedureNameType.prcMem751SKIIakt } );
			else
				siCurrentItemClass.setDevProcedureNameTypes( (SK_Eingabe == 2) ? ProcedureNameType.prcMem751SKIIakt : ProcedureNameType.prcMem751SKIakt );
		} else {
			LogDump.e( "readNotechGroups err norm grp <" + sKatNum + "> Vorschrift <" + sVorschrift + ">" );
			return false;
		}

		// Flag columns count as set only when the field is exactly "X" after uppercasing. Any
		// other text counts as not set.
		siCurrentItemClass.adapterCEE = (mapEupDef.get( EUPDEF_COL.eupdefcol_CEE_Adapter ).equals( "X" )) ? UseAdapterCEE.cee_true : UseAdapterCEE.cee_false;
		siCurrentItemClass.measureRpe = !mapEupDef.get( EUPDEF_COL.eupdefcol_Kein_RPE ).equals( "X" );
		siCurrentItemClass.measureMoreRpe = mapEupDef.get( EUPDEF_COL.eupdefcol_Mehr_PE ).equals( "X" );
		// Additional PE points only make sense with the PE measurement on, so Mehr_PE together
		// with Kein_RPE is rejected.
		if( siCurrentItemClass.measureMoreRpe && ! siCurrentItemClass.measureRpe ) {
			LogDump.e( "readNotechGroups err Mehr_PE grp <" + sKatNum + ">" );
			return false;
		}
		siCurrentItemClass.measureRiso = !mapEupDef.get( EUPDEF_COL.eupdefcol_Kein_Riso ).equals( "X" );

		siCurrentItemClass.useSKII_Teile = mapEupDef.get( EUPDEF_COL.eupdefcol_SKII_Teile ).equals( "X" );
		siCurrentItemClass.useELV_Test = mapEupDef.get( EUPDEF_COL.eupdefcol_ELV_Test ).equals( "X" );
		siCurrentItemClass.usePE_PRCD_S = mapEupDef.get( EUPDEF_COL.eupdefcol_PE_PRCD_S ).equals( "X" );
		siCurrentItemClass.useUbersp_Abl = mapEupDef.get( EUPDEF_COL.eupdefcol_Ubersp_Abl ).equals( "X" );
		siCurrentItemClass.measureVerdraht = mapEupDef.get( EUPDEF_COL.eupdefcol_Verdraht ).equals( "X" );
		// Anything other than "SELV" or "PELV", including blank, yields selvpelv_NONE.
		// Applied-part types fall back to selanw_NONE the same way.
		String sSELV = mapEupDef.get( EUPDEF_COL.eupdefcol_SELV_PELV );
		siCurrentItemClass.useSelvPelv = sSELV.equals( "SELV" ) ? UseSelvPelv.selvpelv_SELV :
			(sSELV.equals( "PELV" ) ? UseSelvPelv.selvpelv_PELV : UseSelvPelv.selvpelv_NONE);
		siCurrentItemClass.allowSelectHeating = mapEupDef.get( EUPDEF_COL.eupdefcol_Heizung ).equals( "SEL" ) ?
			AllowSelectHeating.heating_true : AllowSelectHeating.heating_false;
		String sAnwT = mapEupDef.get( EUPDEF_COL.eupdefcol_Anw_T_Typ );
		siCurrentItemClass.useAnw_T_Typ = sAnwT.equals( "B" ) ? Anw_T_Typ.selanw_B :
			(sAnwT.equals( "BF" ) ? Anw_T_Typ.selanw_BF : (sAnwT.equals( "CF" ) ? Anw_T_Typ.selanw_CF : Anw_T_Typ.selanw_NONE));

		// Matched against each type's database flag, skipping OFF and the caravan variant. No
		// match leaves RcdType_OFF, so the field is never null for a parsed entry.
		String sRCD_Type = mapEupDef.get( EUPDEF_COL.eupdefcol_RCD_Type );
		siCurrentItemClass.devRcdType = RcdType.RcdType_OFF;
		for( RcdType rcdOpt : RcdType.values() )
			if( rcdOpt != RcdType.RcdType_OFF && rcdOpt != RcdType.RcdType_A_Caravan && rcdOpt.getFlagDB().equals( sRCD_Type ) ) {
				siCurrentItemClass.devRcdType = rcdOpt;
				break;
			}

		// A blank or non-numeric mA field gives -1, which matches no rated current, so RcdIDN_OFF
		// stays.
		int iRCD = Util.getIntValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_RCD_mA ), true, -1);
		siCurrentItemClass.devRcdIDN = RcdIDN.RcdIDN_OFF;
		for( RcdIDN rcdOpt : RcdIDN.values() )
			if( rcdOpt != RcdIDN.RcdIDN_OFF && rcdOpt.iValue == iRCD ) {
				siCurrentItemClass.devRcdIDN = rcdOpt;
				break;
			}

		// A cable is defined only when the field starts with a digit. A leading letter or blank
		// leaves selCable null.
		String sVerQuer = mapEupDef.get( EUPDEF_COL.eupdefcol_Ver_Querschnitt );
		if( sVerQuer.length() > 0 && sVerQuer.charAt( 0 ) >= '0' && sVerQuer.charAt( 0 ) <= '9' ) {
			selCableClass selCable = new selCableClass();
	
			// Each slash-separated value must equal an entry of diameterList_qmm exactly as a
			// double. For example, "1.5/2.5" passes only if both values appear in that list.
			// Display names get " qmm" appended.
			String[] quer = sVerQuer.split( "/" );
			List<String> sQName = new ArrayList<>();
			for( String s : quer ) {
				double dValue = Util.getDoubleValueFromString( s, true, 0 );
	
				boolean bFound = false;
				for( double d : ApplianceSettingsListAdapter.diameterList_qmm ) {
					if( d == dValue ) {
						bFound = true;
						break;
					}
				}
				if( ! bFound ) {
					LogDump.e( "readNotechGroups err Querschnitt grp <" + sKatNum + ">" );
					return false;
				}

				sQName.add( s + " qmm" );	// hardcoded
			}
			selCable.cableDiameters = sQName.toArray( new String[sQName.size()] );
			selCable.cableDiametersDef = 0;
			// Length 0 makes getAllowSelectCableLength true and leads setOnclickSelections_final
			// to store the first entry of lengthList.
			selCable.cableLength = 0;
	
			siCurrentItemClass.selCable = selCable;
		}

		double limit;
		// The PE resistance limit must lie in 0..3. For example, "0.3" passes and "4" fails.
		limit = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_Schutzleiterwiderstand ), true, 0 );
		if( limit < 0 || limit > 3 ) {
			LogDump.e( "readNotechGroups err Rpe-val grp <" + sKatNum + ">" );
			return false;
		}
		sVerQuer = mapEupDef.get( EUPDEF_COL.eupdefcol_RPE_Calc );
		// When RPE is measured, RPE_Calc must be OFFSET or FIXED. When Kein_RPE is set, both
		// keywords are rejected and the limit must be 0.
		if( sVerQuer.equals( "OFFSET" )) {
			if( ! siCurrentItemClass.measureRpe ) {
				LogDump.e( "readNotechGroups err RPE_Calc1 grp <" + sKatNum + ">" );
				return false;
			}
			siCurrentItemClass.isFixedLimitRpe = false;
			siCurrentItemClass.valLimitRpe = limit;
		} else if( sVerQuer.equals( "FIXED" )) {
			if( ! siCurrentItemClass.measureRpe ) {
				LogDump.e( "readNotechGroups err RPE_Calc2 grp <" + sKatNum + ">" );
				return false;
			}
			siCurrentItemClass.isFixedLimitRpe = true;
			siCurrentItemClass.valLimitRpe = limit;
		} else if( siCurrentItemClass.getMeasureRpe() || limit > 0 ) {
			LogDump.e( "readNotechGroups err RPE_Calc3 grp <" + sKatNum + ">" );
			return false;
		}

		// The remaining limits are read with a default of 0, and limitU0 with -1. A blank field
		// therefore yields the "unset" value instead of failing.
		siCurrentItemClass.limitRiso_LN_PE = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_Isolationswiderstand_LN_PE ), false, 0 );
		siCurrentItemClass.limitRiso_LN_Sonde = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_Isolationswiderstand_LN_Sonde ), false, 0 );
		siCurrentItemClass.limitRiso_Sonde_PE = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_Isolationswiderstand_Sonde_PE ), false, 0 );
		siCurrentItemClass.limitRiso_SSK_PE = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_Isolationswiderstand_SSK_PE ), false, 0 );
		siCurrentItemClass.limitRiso_LN_SSK = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_Isolationswiderstand_LN_SSK ), false, 0 );

		siCurrentItemClass.limitItSSK = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_Schweissstromkreis_Beruhrungsstrom ), false, 0 );
		siCurrentItemClass.limitIt = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_Beruhrungsstrom ), false, 0 );
		siCurrentItemClass.limitId = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_Diff ), false, 0 );

		siCurrentItemClass.limitU0 = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_Schutzkleinspannung ), false, -1 );
		siCurrentItemClass.limitIEAWNAT = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_EAWNAT_Ableitstrom ), false, 0 );

		siCurrentItemClass.limitRCD_AiAC = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_RCD_Ausloungstrom_AC ), false, 0 );
		siCurrentItemClass.limitRCD_AiDC = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_RCD_Auslosungstrom_DC ), false, 0 );
		siCurrentItemClass.limitRCD_AtAC = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_RCD_Auslosezeit_AC ), false, 0 );
		siCurrentItemClass.limitRCD_AtDC = Util.getDoubleValueFromString( mapEupDef.get( EUPDEF_COL.eupdefcol_RCD_Auslosezeit_DC ), false, 0 );

		// Entries follow their header, and unused headers are never added, so the last item in
		// groupArrTop is always this entry's header.
		siCurrentItemClass.parentItemClassArr = groupArrTop;
		siCurrentItemClass.parentItemInx = groupArrTop.itemClassArr.size()-1;

		// groupArrTypes[iNum1-1] exists here because the order and empty-group checks guarantee a
		// named header of the same group was added first.
		groupArrTypes[iNum1-1].itemClassArr.add( siCurrentItemClass );

		return true;
	}

	/**
	 * Declared after their first use in methods, but static fields initialize in textual order
	 * before any method can run, so the arrays exist by then.
	 */
	private static selItemClassArr groupArrTop = new selItemClassArr();
	private static selItemClassArr[] groupArrTypes = new selItemClassArr[16];
	/**
	 * The page the grid currently shows. It starts at the top page and is moved by clicks, back
	 * presses and onCreate.
	 */
	private static selItemClassArr currentGroupArr = groupArrTop;

	public enum NotechGroupStatus {
		 NGS_NONE,
		 NGS_ON,
		 NGS_OFF,
		 NGS_ERR
	}
	/**
	 * NGS_NONE means not yet read, NGS_ON means loaded, NGS_OFF means no file, and NGS_ERR means
	 * the file was invalid.
	 */
	public static NotechGroupStatus notechEupGroupStatus = NotechGroupStatus.NGS_NONE;

	/**
	 * The customer and ID number for the record being built. They are static, so the last values
	 * stay readable after the activity is gone.
	 */
	private static String sCustomerNumber = "";
	private static String sIDNumber = "";

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		LogDump.i( "=== onCreate " + ((savedInstanceState == null) ? "NEW" : "reopen") );
		LogDump.i( "LastCustomerNumber=<" + SafetyTestApplication.getLastCustomerNumber() +
		           ">, LastIDNumber=<" + SafetyTestApplication.getLastIDNumber() + ">" );

		// Stops before any layout work when checkCrash reports true.
		if( checkCrash() ) {
			finish();
			return;
		}

		alertWrapperInit( this, mAlertWrapper );

		setContentView( R.layout.activity_group_sel );

		adjustItems();

		// Defaults to false when the extra is absent.
		calledFromSettings = getIntent().getBooleanExtra( "NotechGroupSel", false );

		// Always starts from the top page. If the stored last type id is found, the grid opens
		// that group's page instead, with the entry highlighted.
		currentGroupArr = groupArrTop;
		GroupArrayInx grpArrHdl = findGroupArray( SafetyTestApplication.getLastGroupSelTypeId() );
		if( grpArrHdl != null ) {
			currentGroupArr = grpArrHdl.groupArray;
			currentGroupArr.lastItemInx = grpArrHdl.groupArrayInx;
		}
		// fill_sel reads item 0 of the current page, so the groups must already be loaded and
		// non-empty when the activity starts.
		fill_sel();

		// getCustomer clears sCustomerNumber when the stored number has no database record, which
		// then ends the activity here.
		getCustomer();
		if( sCustomerNumber.isEmpty() ) {
			Util.makeLogToast( NotechGroupSelActivity.this, getString( R.string.empty_CustomerNumber ), Toast.LENGTH_SHORT ).show();
			finish();
			return;
		}
		sIDNumber = SafetyTestApplication.getLastIDNumber();
		if( sIDNumber.isEmpty() ) {
			Util.makeLogToast( NotechGroupSelActivity.this, getString( R.string.empty_IDNumber ), Toast.LENGTH_SHORT ).show();
			finish();
			return;
		}
		LogDump.i( "initial CustomerNumber=<" + sCustomerNumber + "> IDNumber=<" + sIDNumber + ">" );

		TextView tv = (TextView) findViewById( R.id.application_settings_top_panel_id );
		tv.setText( sIDNumber );

		ImageButton ibRun = findViewById( R.id.button_play );
		// Play skips group selection and opens MeasurementSettingsActivity with this activity's
		// extras unchanged.
		ibRun.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View arg0 ) {
				LogDump.i( "[PLAY]" );

				Intent notechGroupSel = new Intent( NotechGroupSelActivity.this, MeasurementSettingsActivity.class );
				notechGroupSel.putExtras( getIntent() );
				notechGroupSel.addFlags( Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP );
				startActivity( notechGroupSel );

				finish();
			}
		} );

		setOnclickSelections();
	}

	/**
	 * Loads the last customer and fills the company panel with "<number> (<appliance count>)" and
	 * the name on a second line. An empty stored number leaves the panel as adjustItems set it.
	 */
	private void getCustomer() {
		sCustomerNumber = SafetyTestApplication.getLastCustomerNumber();

		CustomerData customerData = null;

		if( sCustomerNumber.length() <= 0 )
			;
		else {
			CustomerDataSource customerDataSource = new CustomerDataSource( this, DefaultRepository.getInstance( this ) );
			if( customerDataSource.open() ) {
				customerData = customerDataSource.getFoundCustomerData( SafetyTestApplication.getLastCustomerNumber(), null );
				customerDataSource.close();
			}

			String sFullName = "";
			// Clearing the number here is what makes onCreate finish with the empty-customer
			// toast.
			if( customerData == null ) {
				sFullName = "";
				sCustomerNumber = "";
			} else {
				sFullName += customerData.getCustomerNumber() + " (" + customerData.getNumOfAppliancesStr() + ")\n";
				sFullName += customerData.getCustomerName();
			}
			TextView tv = (TextView) findViewById( R.id.application_settings_top_panel_company );
			tv.setText( sFullName );
		}
	}

	/**
	 * Scales fonts and icons, makes the info panel scrollable, and clears the company and ID
	 * panels before they are filled.
	 */
	private void adjustItems() {
		SizeAdjuster.adjustTextSize( this, R.id.application_settings_top_panel_info, 30 );
		TextView tvInfo = (TextView) findViewById( R.id.application_settings_top_panel_info );
		tvInfo.setMovementMethod( ScrollingMovementMethod.getInstance() );

		SizeAdjuster.adjustTextSize( this, R.id.application_settings_top_panel_company, 40 );
		SizeAdjuster.adjustTextSize( this, R.id.application_settings_top_panel_id, 40 );
		SizeAdjuster.adjustTextSize( this, R.id.text_info_sel, 40 );

		TextView tvCompany = (TextView) findViewById( R.id.application_settings_top_panel_company );
		tvCompany.setText( "\n" );

		TextView tvID = (TextView) findViewById( R.id.application_settings_top_panel_id );
		tvID.setText( "" );

		SizeAdjuster.adjustImageSize( this, R.id.button_play, R.drawable.button_play );

		// Every grid button first gets the unknown-device image size. fill_sel then puts the real
		// icons in place.
		for( int i : buttonInx )
			SizeAdjuster.adjustImageSize( this, i, R.drawable.group_dev_unknown, false );

		for( int i : captionInx )
			SizeAdjuster.adjustTextSize( this, i, 25 );
	}

	/**
	 * Redraws the grid from currentGroupArr: the title, one icon and caption per item, a highlight
	 * on lastItemInx, and the remaining slots hidden.
	 */
	private void fill_sel() {
		// Item 0 decides the title. A top-page item has no parent and gets the generic prompt. A
		// group page shows its header's caption, found through the parent array and index.
		String sTitle = (currentGroupArr.itemClassArr.get( 0 ).parentItemClassArr == null) ?
			getString( R.string.selDevGroup ) :
			currentGroupArr.itemClassArr.get( 0 ).parentItemClassArr.itemClassArr.get( currentGroupArr.itemClassArr.get( 0 ).parentItemInx ).caption;

		TextView tvTitle = (TextView) findViewById( R.id.text_info_sel );
		tvTitle.setText( sTitle );
		tvTitle.invalidate();

		int inx = 0;
		for( selItemClass sic : currentGroupArr.itemClassArr ) {
			if( inx >= 16 ) {
				LogDump.e( "fill_sel err inx="+inx );
			}

			ImageView iv = (ImageView) findViewById( buttonInx[inx] );
			try {
				iv.setImageDrawable( sic.drawableIcon );
			} catch( Exception e ) {
				LogDump.ex( "fill_sel err can't set icon", e );
			}
			iv.setVisibility( View.VISIBLE );

			TextView tv = (TextView) findViewById( captionInx[inx] );
			tv.setText( sic.caption );
			tv.setVisibility( View.VISIBLE );
			tv.invalidate();

			// Only the caption background marks the last-used slot. All other captions are reset
			// to white, because views are reused between pages.
			if( inx == currentGroupArr.lastItemInx )
				tv.setBackgroundColor( getResources().getColor( R.color.safetytest_light_light_blue ));
			else
				tv.setBackgroundColor( Color.WHITE );

			inx++;
		}
		// Hiding the unused slots also keeps them from being clicked, so click handlers only see
		// indices of existing items.
		for( ; inx<buttonInx.length; inx++ ) {
			ImageView iv = (ImageView) findViewById( buttonInx[inx] );
			iv.setVisibility( View.INVISIBLE );

			TextView tv = (TextView) findViewById( captionInx[inx] );
			tv.setVisibility( View.INVISIBLE );
		}
	}

	/**
	 * Registers one listener per grid slot, once per activity. Each listener reads currentGroupArr
	 * at click time, so the same handler serves whichever page is shown.
	 */
	private void setOnclickSelections() {
		for( int inx=0; inx<buttonInx.length; inx++ ) {
			// Copied into a final local so each anonymous listener captures its own slot number.
			final int _inx = inx;
			ImageButton ib = findViewById( buttonInx[inx] );
			ib.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View arg0 ) {
					LogDump.i( "[SEL "+_inx+"]" );
					// Recorded before navigating, so onBackPressed and the next fill_sel of this
					// page highlight the clicked slot.
					currentGroupArr.lastItemInx = _inx;

					// Headers carry a sub page and open it. Entries carry procedures and finish
					// the selection.
					if( currentGroupArr.itemClassArr.get( _inx ).subGroupArr != null ) {
						currentGroupArr = currentGroupArr.itemClassArr.get( _inx ).subGroupArr;

						runOnUiThread( new Runnable() {
							@Override
							public void run() {
								fill_sel();
							}
						} );

					} else {
						// Only SK_Eingabe "SEL" rows produce two procedures and need a choice.
						// Every other entry goes straight to index 0.
						if( currentGroupArr.itemClassArr.get( _inx ).devProcedureNameTypes.length > 1 )
							openProcSelDialog( _inx );
						else
							setOnclickSelections_final( _inx, 0 );
					}
				}
			} );				
		}
	}

	/**
	 * Offers the profile names of the entry's procedures. The chosen list position is used
	 * directly as the index into devProcedureNameTypes.
	 */
	private void openProcSelDialog( final int iSelGroup ) {
		AlertBuilderMod    adb = new AlertBuilderMod( this );

		int iAvailableDevices = currentGroupArr.itemClassArr.get( iSelGroup ).devProcedureNameTypes.length;
		CharSequence[] arrCS = new String[iAvailableDevices];
		for( int i = 0; i < iAvailableDevices; i++ )
			arrCS[i] = currentGroupArr.itemClassArr.get( iSelGroup ).devProcedureNameTypes[i].getProfile().getName( this );

		// The first item is pre-checked, but nothing happens until the user taps an item.
		// Dismissing the dialog in another way saves nothing.
		adb.setSingleChoiceItems( arrCS, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				LogDump.i( "[SEL]=" + ((AlertDialog) dialog).getListView().getAdapter().getItem( which ) );
				dialog.dismiss();

				setOnclickSelections_final( iSelGroup, which );
			}
		} );

		adb.setTitle( R.string.appliance_settings_profile );
		mAlertWrapper.start( adb );
	}

	/**
	 * Builds a new ApplianceData from the selected entry and saves it. It then returns to the
	 * caller or opens ApplianceSettingsActivity, finishing this activity in both cases.
	 */
	void setOnclickSelections_final( int groupPos, int procIndex ) {
		ApplianceData applianceData = new ApplianceData();

		selItemClass group = currentGroupArr.itemClassArr.get( groupPos );

		// Parsed entries always have both RCD fields set, so the RCD data is written on every
		// saved record, possibly as OFF.
		if( group.devRcdIDN != null && group.devRcdType != null ) {
			applianceData.setRcdIDN( group.devRcdIDN.sFlagDB[0] );
			applianceData.setRcdType( group.devRcdType.getFlagDB() );
		}

		applianceData.setCustomerNumber( sCustomerNumber );
		applianceData.setIDNumber( sIDNumber );
		applianceData.setDeviceDescription( group.caption );
		// The type is the header caption, reached through the entry's parent links.
		// findGroupFromTypeDescr relies on this pairing of type and description.
		applianceData.setType( currentGroupArr.itemClassArr.get( 0 ).parentItemClassArr.itemClassArr.get( currentGroupArr.itemClassArr.get( 0 ).parentItemInx ).caption );

		ProcedureNameType procedureNameType = group.devProcedureNameTypes[procIndex];
		applianceData.setProcedureNameType( procedureNameType );

		applianceData.setInsulationTest( group.measureRiso ? "X" : "" );
		// With PE measurement on, profiles of type Verl get the continuous mode and all others get
		// the single mode.
		if( group.measureRpe ) {
			if( procedureNameType.isProfileType( ApplianceProfileType.PROFILE_Verl ))
				applianceData.setPETest( RpeModeType.RPE_CONT.sFlagDB );
			else
				applianceData.setPETest( RpeModeType.RPE_ON.sFlagDB );
		} else
			applianceData.setPETest( RpeModeType.RPE_OFF.sFlagDB );

		applianceData.setPEParts( group.measureMoreRpe ? "X" : "" );

		// The CEE adapter is stored as sub-standard "3P" and is removed when not set, so an
		// existing "3P" never survives a group without the adapter.
		if( group.adapterCEE == UseAdapterCEE.cee_true )
			SafetyTestApplication.addSubStandard( applianceData, "3P" );
		else
			SafetyTestApplication.removeSubStandard( applianceData, "3P" );
		// Only heating-selectable groups get a preset, the second value of the heating list.
		// Otherwise the field is left as the new record had it.
		if( group.allowSelectHeating == AllowSelectHeating.heating_true )
			applianceData.setHeatingPower( ApplianceSettingsListAdapter.getHeatingListStrDB()[1] );

		if( group.selCable != null ) {
			// A length of 0 stores the first entry of lengthList. Any other value is formatted
			// with one decimal in the default locale, e.g. 2.5 becomes "2.5 m".
			applianceData.setCableLength( group.selCable.cableLength == 0 ?
				ApplianceSettingsListAdapter.lengthList[0] :
				String.format( "%.1f m", group.selCable.cableLength ) );
			applianceData.setCableCrossection( group.selCable.cableDiameters[group.selCable.cableDiametersDef] );
		}

		// The cast truncates, e.g. 24.9 is stored as 24. The -1 default of a blank column skips
		// the call.
		if( group.limitU0 >= 0 )
			applianceData.setOCVoltage( (int) group.limitU0 );

		applianceData.setIsolatedParts( group.useSKII_Teile ? "X" : "" );
		applianceData.setELVTest( group.useELV_Test ? "X" : "" );
		applianceData.setELV( (group.useSelvPelv == UseSelvPelv.selvpelv_SELV) ? SelvPelvType.SELV_PELV_SELV.sFlagDB :
			((group.useSelvPelv == UseSelvPelv.selvpelv_PELV) ? SelvPelvType.SELV_PELV_PELV.sFlagDB : SelvPelvType.SELV_PELV_OFF.sFlagDB ) );
		applianceData.setPRCDS( group.usePE_PRCD_S ? "X" : "" );
		applianceData.setOvervoltage( group.useUbersp_Abl ? "X" : "" );
		applianceData.setWiring( (! group.measureVerdraht) ? "" : "X" );

		// B is written only when Util also reports B as active for this profile. Otherwise it
		// falls through the BF and CF checks to NONE.
		applianceData.setAppliedParts( ((group.useAnw_T_Typ == Anw_T_Typ.selanw_B) && Util.ANW_TEILE_B_SettingActiveInProfile( applianceData )) ? AnwTeileType.ANW_TEILE_B.sFlagDB :
			((group.useAnw_T_Typ == Anw_T_Typ.selanw_BF) ? AnwTeileType.ANW_TEILE_BF.sFlagDB :
			 ((group.useAnw_T_Typ == Anw_T_Typ.selanw_CF) ? AnwTeileType.ANW_TEILE_CF.sFlagDB : AnwTeileType.ANW_TEILE_NONE.sFlagDB)));

		applianceData.setNotechGroupSelTypeId( group.sTypeId );

		// The manufacturer is taken from the caller's extras when they name the same group.
		// Otherwise it comes from the first stored appliance with this group id, by the query
		// ordered on the Timestamp column.
		String sManufacturer = "";
		String sLastNotechGroup = getIntent().getStringExtra( "LastNotechGroup" );
		if( sLastNotechGroup != null && group.sTypeId.equals( sLastNotechGroup )) {
			String sLastManufacturer = getIntent().getStringExtra( "LastManufacturer" );
			if( sLastManufacturer != null && ! sLastManufacturer.isEmpty() )
				sManufacturer = sLastManufacturer;
		}
		if( sManufacturer.isEmpty() ) {
			try {
				ApplianceDataSource applianceDataSource = new ApplianceDataSource( this, DefaultRepository.getInstance( this ) );
				if( applianceDataSource.open() ) {
					List<String> nameList = new ArrayList<>();
					nameList.add( ApplianceDataSource.ColumnNameByType( ApplianceData.getNotechGroupSelTypeIdColumnType() ) );
					List<String> valueList = new ArrayList<>();
					valueList.add( group.sTypeId );
					// Filters by the group-id column, orders by Timestamp with the false flag, and
					// limits the result to one row.
					List<ApplianceData> foundApplianceData = applianceDataSource.getFoundApplianceDataExt( nameList, valueList, ApplianceDataSource.ColumnNameByType( ApplianceDataSource.columnType.Timestamp ), false, 1 );
					if( foundApplianceData != null && foundApplianceData.size() > 0 ) {
						String sMT = foundApplianceData.get( 0 ).getManufacturer();
						if( ! sMT.isEmpty() )
							sManufacturer = sMT;
					}

					applianceDataSource.close();
				}
			} catch( Exception e ) { }
		}
		if( ! sManufacturer.isEmpty() )
			applianceData.setManufacturer( sManufacturer );

		// Stays false if the database cannot be opened, which leads to the same error alert as a
		// failed save.
		boolean bResult = false;
		ApplianceDataSource applianceDataSource = new ApplianceDataSource( this, DefaultRepository.getInstance( this ) );

		// Records the choice in the application before saving. onCreate later reads
		// getLastGroupSelTypeId to reopen this group with the entry highlighted.
		SafetyTestApplication.setLastGroupSelTypeId( applianceData );
		SafetyTestApplication.setLastProcedureNameType( applianceData.getProcedureNameType() );
		SafetyTestApplication.setLastADAPT3P_CEE( applianceData.getSubStandard() );

		// The record is passed through the measurement-settings normalizer and then gets the
		// protocol form for the procedure's norm. Only the returned object is saved.
		applianceData = MeasurementSettingsActivity.fixMeasurementSettingsInAppliance( applianceData, null, false );
		applianceData.setProtocolForm( ApplianceNormType.getProtocolForm( applianceData.getProcedureNameType().getNorm(), this ) );

		if( applianceDataSource.open() ) {
			bResult = applianceDataSource.saveApplianceData( applianceData,true );
			applianceDataSource.close();
		}

		// A successful save also registers the ID number with the customer in the application's ID
		// list.
		if( ! bResult ) {
			Util.ErrorAlert( NotechGroupSelActivity.this, R.string.cannot_write_DB, R.string.title_activity_appliance_settings );
		} else
			SafetyTestApplication.addBigDatabaseIDNumber( this, sCustomerNumber, sIDNumber );

		// Navigation happens whether the save succeeded or not.
		if( calledFromSettings ) {
			Intent intent = new Intent();

			intent.putExtras( getIntent() );
			// Returns the original extras to the caller with result code 990.
			setResult( 990, intent );
			finish();
		} else {
			Intent notechGroupSel = new Intent( NotechGroupSelActivity.this, ApplianceSettingsActivity.class );
			notechGroupSel.putExtras( getIntent() );
			notechGroupSel.addFlags( Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP );
			startActivity( notechGroupSel );

			finish();
		}
	}

	/**
	 * Inside a group, back returns to the top page and highlights the group just left. On the top
	 * page, the default back behaviour ends the activity.
	 */
	@Override
	public void onBackPressed() {
		// Item 0 of a group page links to its header, which gives both the parent page and the
		// slot to highlight.
		if( currentGroupArr.itemClassArr.get( 0 ).parentItemClassArr != null ) {
			int parentItemInx = currentGroupArr.itemClassArr.get( 0 ).parentItemInx;
			currentGroupArr = currentGroupArr.itemClassArr.get( 0 ).parentItemClassArr;
			currentGroupArr.lastItemInx = parentItemInx;
			fill_sel();
		} else
           super.onBackPressed();
	}

	/**
	 * Two-state enums for flags read from the file: the CEE adapter column and the Heizung column
	 * value "SEL".
	 */
	enum UseAdapterCEE {
		cee_false,
		cee_true
	}
	enum AllowSelectHeating {
		heating_false,
		heating_true
	}
	/**
	 * Result of the SELV_PELV column. setOnclickSelections_final maps it to the matching
	 * SelvPelvType flag.
	 */
	enum UseSelvPelv {
		selvpelv_NONE,
		selvpelv_SELV,
		selvpelv_PELV
	}

	/**
	 * Result of the Anw_T_Typ column values B, BF and CF, with NONE for anything else.
	 */
	enum Anw_T_Typ {
		selanw_NONE,
		selanw_B,
		selanw_BF,
		selanw_CF
	}

	/**
	 * Return value of findGroupArray: the page that holds an entry and the entry's slot on that
	 * page.
	 */
	static class GroupArrayInx {
		public selItemClassArr groupArray;
		public int groupArrayInx;

		public GroupArrayInx( selItemClassArr groupArray, int groupArrayInx ) {
			this.groupArray = groupArray;
			this.groupArrayInx = groupArrayInx;
		}
	}
}
