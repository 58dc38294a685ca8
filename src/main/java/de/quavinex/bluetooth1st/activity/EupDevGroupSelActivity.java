/*
 * Runs a two-level picker in which the user taps a device group and then a device type from a grid
 * of up to sixteen image buttons, and turns the chosen type into an appliance record that is saved
 * for the current customer and ID number. The static part parses eup.def into one tree per
 * language: a top array of group headers whose entries link to arrays of types. The static
 * currentGroupArr tracks which array is on screen, and clicks and the back key move it between
 * levels. initGropups must run before the lookups, and readEupDevGroups before any tree holds
 * entries.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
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
import de.quavinex.bluetooth1st.db.TestResultItemDataSource;
import de.quavinex.bluetooth1st.enumerate.AnwTeileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.Languages;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.enumerate.RcdType;
import de.quavinex.bluetooth1st.enumerate.RpeModeType;
import de.quavinex.bluetooth1st.enumerate.SelvPelvType;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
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

public class EupDevGroupSelActivity extends FullScreenActivity
{
  static private final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
  /**
   * One wrapper shared by every instance; onCreate binds it to the current activity with
   * alertWrapperInit before the procedure dialog can start through it.
   */
  static private final AlertWrapper mAlertWrapper = new AlertWrapper();
  /**
   * Static so the click handlers and setOnclickSelections_final read the number that onCreate
   * resolved; onCreate finishes the screen when it stays empty.
   */
  static private String sCustomerNumber = "";
  static private String sIDNumber = "";

	/**
	 * Cable choice of one type. A cableLength of 0 means the user picks the length later, and more
	 * than one entry in cableDiameters means the user picks the cross-section; cableDiametersDef
	 * is the entry written by default. The defaults here hold until the parser replaces them for a
	 * type whose Ver_Querschnitt column starts with a digit.
	 */
	static public class selCableClass
	{
		public String[] cableDiameters = { ApplianceSettingsListAdapter.diameterList[2] };
		public int cableDiametersDef   = 0;
		
		public double cableLength = ApplianceSettingsListAdapter.lengthList_m[0];

		selCableClass()
		{
		}
	}
	
	/**
	 * NGS_NONE until readEupDevGroups has run, then NGS_ON after a full parse, NGS_OFF when
	 * eup.def is absent, or NGS_ERR after any failed parse. Every state except NGS_NONE makes
	 * later read calls return at once until resetEupDevGroups sets it back.
	 */
	static public EupDevGroupStatus currEupDevGroupStatus = EupDevGroupStatus.NGS_NONE;
	
	/**
	 * Upper bound on the entries of one array, so it matches the sixteen buttons below; also the
	 * number of type rows that follow each group header in eup.def.
	 */
	static public final int NotechTypesNum      = 16;
	/**
	 * Number of groups per language block, so each block has NotechTypeGroupsNum * (1 +
	 * NotechTypesNum) = 16 * 17 = 272 counted rows.
	 */
	static public final int NotechTypeGroupsNum = 16;
	
	/**
	 * One screen of choices: either the top array of group headers or the array of types under one
	 * header.
	 */
	static public class selItemClassArr
	{
		public List<selItemClass> itemClassArr = new ArrayList<>();
		/**
		 * Position of the last tapped entry, painted light blue by fill_sel; -1 marks none.
		 * Clicks, onCreate and onBackPressed set it.
		 */
		public int lastItemInx = -1;
		
		public void addItemClassArr(selItemClass itemClass)
		{
			itemClassArr.add(itemClass);
		}
	}
	
	/**
	 * The array currently shown. Being static, it is shared by every instance and survives the
	 * activity, so onCreate resets it to the top array of the current language before restoring
	 * the last choice.
	 */
	static private selItemClassArr currentGroupArr;
	
	enum UseAdapterCEE   { cee_false, cee_true };
	enum UseSelvPelv     { selvpelv_NONE, selvpelv_SELV, selvpelv_PELV };
	enum AllowSelectHeating { heating_false, heating_true };
	enum Anw_T_Typ       { selanw_NONE, selanw_B, selanw_BF, selanw_CF }
	
	/**
	 * One grid entry. A group header has subGroupArr set and no procedures; a type has procedures,
	 * limits and flags parsed from its eup.def row, and a parent link to the top array.
	 */
	static public class selItemClass
	{
		String caption = "";
		Drawable drawableIcon = null;
		// In Verbindung mit eigener Kategorie
		selItemClassArr parentItemClassArr = null;
		/**
		 * Index in parentItemClassArr of this type's group header; fill_sel shows that header's
		 * caption as the title and onBackPressed highlights it again.
		 */
		int parentItemInx = 0;
		/**
		 * Category number as written in eup.def with its parts trimmed, e.g. "3.1" for a header or
		 * "3.1.5" for a type. Type ids are what findGroupFromTypeId and findGroupArray match and
		 * what is stored with the appliance.
		 */
		String sTypeId = "";
		
		/**
		 * Set only for group headers; a click on an entry with a non-null subGroupArr descends
		 * into it instead of saving.
		 */
		selItemClassArr subGroupArr = null;
		/**
		 * Procedures the type may be tested with. When there is more than one the user picks in
		 * openProcSelDialog, otherwise index 0 is used.
		 */
		ProcedureNameType[] devProcedureNameTypes = null;
		
		UseAdapterCEE  adapterCEE  = UseAdapterCEE.cee_false;
		
		boolean useSKII_Teile  = false;
		boolean useELV_Test    = false;
		UseSelvPelv useSelvPelv = UseSelvPelv.selvpelv_NONE;
		boolean usePE_PRCD_S   = false;
		boolean useUbersp_Abl  = false;
		boolean measureVerdraht= false;
		boolean isVerl         = false;
		
		Anw_T_Typ useAnw_T_Typ = Anw_T_Typ.selanw_NONE;
		
		/**
		 * Stays null unless the Ver_Querschnitt column gives at least one cross-section, in which
		 * case the cable length and cross-section settings are written to the appliance.
		 */
		selCableClass selCable = null;
		
		/**
		 * The parser sets both RCD fields for every type, with the OFF constants when the columns
		 * match nothing, so setOnclickSelections_final sees them non-null for types.
		 */
		RcdType devRcdType = null;
		RcdIDN  devRcdIDN  = null;
		
		AllowSelectHeating allowSelectHeating = AllowSelectHeating.heating_false;
		
		boolean measureRiso    = true;
		boolean measureRpe     = true;
		boolean measureMoreRpe = false;
		
		double limitId    = 0;
		double limitIt    = 0;
		double limitItSSK = 0;
		/**
		 * -1 means no protective low voltage limit; setOnclickSelections_final writes the
		 * open-circuit voltage only when this is 0 or more.
		 */
		double limitU0    = -1;
		double limitIEAWNAT = 0;
		
		double limitRiso_LN_PE    = 0;
		double limitRiso_LN_Sonde = 0;
		double limitRiso_Sonde_PE = 0;
		double limitRiso_SSK_PE   = 0;
		double limitRiso_LN_SSK   = 0;
		
		double limitRCD_AtAC = 0;
		double limitRCD_AtDC = 0;
		double limitRCD_AiAC = 0;
		double limitRCD_AiDC = 0;
		
		/**
		 * Set only when RPE_Calc is FIXED (true) or OFFSET (false); valLimitRpe then holds the
		 * Schutzleiterwiderstand value, which lies in (0, 3].
		 */
		boolean isFixedLimitRpe;
		double valLimitRpe;

		/**
		 * Questions taken from the columns after #VIS# in this type's row, in column order.
		 */
		ArrayList<String> visualInspectionQuestions = new ArrayList<>();
		
		public void setDevProcedureNameTypes(ProcedureNameType devProcedureNameTypes)
		{
			this.devProcedureNameTypes = new ProcedureNameType[] {devProcedureNameTypes};
		}

		public void setDevProcedureNameTypes(ProcedureNameType[] devProcedureNameTypes)
		{
			this.devProcedureNameTypes = devProcedureNameTypes;
		}

		public selItemClass(String sTID, String name)
		{
			this.sTypeId = sTID;
			this.caption = name;
		}

		public selCableClass getSelCable() { return selCable; }
		
		public boolean getMeasureRiso()    { return measureRiso; }
		public boolean getMeasureRpe()     { return measureRpe; }
		public boolean getIsFixedLimitRpe(){ return isFixedLimitRpe; }
		public double  getValLimitRpe()    { return valLimitRpe; }
		
		public double  getLimitId()        { return limitId; }
		public double  getLimitIt()        { return limitIt; }
		public double  getLimitItSSK()     { return limitItSSK; }
		public double  getLimitU0()        { return limitU0; }
		public double  getLimitIEAWNAT()   { return limitIEAWNAT; }
		
		public double  getLimitRiso_LN_PE() { return limitRiso_LN_PE; }
		public double  getLimitRiso_LN_Sonde() { return limitRiso_LN_Sonde; }
		public double  getLimitRiso_Sonde_PE() { return limitRiso_Sonde_PE; }
		public double  getLimitRiso_SSK_PE() { return limitRiso_SSK_PE; }
		public double  getLimitRiso_LN_SSK() { return limitRiso_LN_SSK; }
		
		public double  getLimitRCD_AtAC() { return limitRCD_AtAC; }
		public double  getLimitRCD_AtDC() { return limitRCD_AtDC; }
		public double  getLimitRCD_AiAC() { return limitRCD_AiAC; }
		public double  getLimitRCD_AiDC() { return limitRCD_AiDC; }
		
		public boolean getMeasureMoreRpe() { return measureMoreRpe; }
		
		public boolean getUseSKII_Teile()  { return useSKII_Teile; }
		public boolean getUseELV_Test()    { return useELV_Test; }
		public UseSelvPelv getUseSelvPelv() { return useSelvPelv; }
		public boolean getUsePE_PRCD_S()   { return usePE_PRCD_S; }
		public boolean getUseUbersp_Abl()  { return useUbersp_Abl; }
		public boolean getMeasureVerdraht()  { return measureVerdraht; }
		public Anw_T_Typ getUseAnw_T_Typ() { return useAnw_T_Typ; }
		
		public UseAdapterCEE getAdapterCEE() { return adapterCEE; }
		
		/**
		 * True only when the Heizung column held SEL.
		 */
		public boolean getAllowSelectHeating() { return allowSelectHeating == AllowSelectHeating.heating_true; }
		/**
		 * A cableLength of 0 is the marker for a length the user has to choose; without a cable
		 * definition nothing is selectable.
		 */
		public boolean getAllowSelectCableLength()   { return (selCable == null) ? false : selCable.cableLength == 0; }
		/**
		 * The user may only choose when the definition listed several cross-sections separated by
		 * "/".
		 */
		public boolean getAllowSelectCableDiameter() { return (selCable == null) ? false : selCable.cableDiameters.length > 1; }
		
		public ArrayList<String> getVisualInspectionQuestions() { return visualInspectionQuestions; }
	}

	/**
	 * Result of findGroupArray: the type array holding a type id and that type's position in it,
	 * so onCreate can open the grid where the user left off.
	 */
	private static class GroupArrayInx
	{
		public selItemClassArr groupArray;
	  public int groupArrayInx;
		
		public GroupArrayInx(selItemClassArr pGroupArray, int pGroupArrayInx)
		{
			this.groupArray = pGroupArray;
			this.groupArrayInx = pGroupArrayInx;
		}
	}

	/**
	 * One language's tree: the top array of named group headers, the type arrays indexed by group
	 * number minus one, and the visual question library from the #VIS# row.
	 */
	private static class EupGroup
	{
		public Languages lang;
		public selItemClassArr groupArrTop;
		/**
		 * Indexed by grpId - 1 even when earlier groups were left empty; groupArrTop holds only
		 * named headers, so positions in the two differ after an empty group.
		 */
		public selItemClassArr[] groupArrTypes;
		public List<String> visualQuestionsLib;
		
		public EupGroup(Languages pLang)
		{
			lang         = pLang;
			groupArrTop  = new selItemClassArr();
			groupArrTypes = new selItemClassArr[NotechTypesNum];
			visualQuestionsLib = new ArrayList<>();
		}
	}
	
	static private List<EupGroup> eupGroups = new ArrayList<>();
	
	/**
	 * Drops every parsed language and leaves just an empty German tree, which also becomes the
	 * fallback returned by getEupGroup, and points currentGroupArr at its top array.
	 */
	static public void initGropups()
	{
		eupGroups.clear();
		eupGroups.add(new EupGroup(Languages.GER));
		currentGroupArr = eupGroups.get(0).groupArrTop;
	}
	
	/**
	 * True once initGropups has run, even if the tree is still empty because eup.def was not read.
	 */
	static public boolean isInitialized()
	{
		return eupGroups.size() > 0;
	}
	
	/**
	 * Returns null unless the application reports an EuP user; otherwise defers to
	 * findGroupFromTypeId.
	 */
	static public selItemClass findGroupFor_EuP(String idSelEuP)
	{
		if(SafetyTestApplication.isUserEuP())
		{
   		return findGroupFromTypeId(idSelEuP);
		}
		return null;
	}

	static private EupGroup getEupGroup()
	{
		return getEupGroup(SafetyTestApplication.getCurrLanguage());
	}

	/**
	 * Falls back to the first tree, the German one from initGropups, when the language has no
	 * block of its own; with an empty eupGroups the get(0) throws, so initGropups has to run
	 * first.
	 */
	static private EupGroup getEupGroup(Languages lang)
	{
		for(EupGroup item : eupGroups)
  	{
    	if(item.lang.equals(lang))
    	{
    		return item;
    	}
  	}
		return eupGroups.get(0);
	}

	static private selItemClassArr getGroupArrTop()
	{
		return getEupGroup().groupArrTop;
	}
	
  /**
   * Searches only the second level, so a group header id such as "3.1" never matches; null or
   * empty ids and unknown ids give null. The search runs in the current language's tree.
   */
  static public selItemClass findGroupFromTypeId(String idSelEuP)
  {
  	if(idSelEuP != null && !idSelEuP.isEmpty())
  	{
  		selItemClassArr ga = getGroupArrTop();
  		for(selItemClass cGrp : ga.itemClassArr)
  		{
  			if(cGrp.subGroupArr != null)
  			{
  				for(selItemClass cSub : cGrp.subGroupArr.itemClassArr)
    			{
      			if(cSub.sTypeId.equals(idSelEuP))
      			{
      				return cSub;
      			}
    			}
  			}
  		}
  	}
  	return null;
  }
  
  /**
   * Matches the appliance's type text against header captions and its description against the type
   * captions beneath; these are the two captions setOnclickSelections_final writes, so a record
   * saved in another language's tree is not found.
   */
  static public selItemClass findGroupFromTypeDescr(ApplianceData currApplianceData)
  {
  	selItemClassArr ga = getGroupArrTop();
		for(selItemClass cGrp : ga.itemClassArr)
		{
  		if(cGrp.caption.equals(currApplianceData.getType()) &&
				cGrp.subGroupArr != null)
		  {
  			for(selItemClass cSub : cGrp.subGroupArr.itemClassArr)
    		{
  				if(cSub.caption.equals(currApplianceData.getDeviceDescription()))
      		{
  					return cSub;
      		}
    		}
  		}
  	}
  	return null;
  }
  
	/**
	 * True when the caller set the "EupDevGroupSel" extra; then the choice is returned as a result
	 * instead of opening ApplianceSettingsActivity.
	 */
	private boolean calledFromSettings = false;
  
	/**
	 * Grid slots in reading order; slot i shows entry i of currentGroupArr, so the count of
	 * sixteen must stay equal to NotechTypesNum.
	 */
	private int[] buttonInx = 
	  {
			R.id.button_sel11, R.id.button_sel12, R.id.button_sel13, R.id.button_sel14,
			R.id.button_sel21, R.id.button_sel22, R.id.button_sel23, R.id.button_sel24,
			R.id.button_sel31, R.id.button_sel32, R.id.button_sel33, R.id.button_sel34,
			R.id.button_sel41, R.id.button_sel42, R.id.button_sel43, R.id.button_sel44,
		};
  
	/**
	 * Caption views paired by index with buttonInx.
	 */
	private int[] captionInx = 
	  {
			R.id.text_sel11, R.id.text_sel12, R.id.text_sel13, R.id.text_sel14,
			R.id.text_sel21, R.id.text_sel22, R.id.text_sel23, R.id.text_sel24,
			R.id.text_sel31, R.id.text_sel32, R.id.text_sel33, R.id.text_sel34,
			R.id.text_sel41, R.id.text_sel42, R.id.text_sel43, R.id.text_sel44,
		};
  
	/**
	 * Builds the grid, restores the position of the last chosen type, and closes the screen unless
	 * both a known customer and an ID number are available.
	 */
	@Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LogDump.i("=== onCreate " + (savedInstanceState == null ? "NEW" : "reopen"));
    LogDump.i("LastCustomerNumber=<" + SafetyTestApplication.getLastCustomerNumber() + ">, LastIDNumber=<" + SafetyTestApplication.getLastIDNumber() + ">");
    
    // Stops here when checkCrash reports a problem, before any view or dialog is set up.
    if(checkCrash()) { finish(); return; }
    alertWrapperInit(this, mAlertWrapper);
    
    setContentView(R.layout.activity_group_sel);
    adjustItems();

    // Read once; setOnclickSelections_final uses it later to choose between returning a result and
    // opening the settings screen.
    calledFromSettings = getIntent().getBooleanExtra("EupDevGroupSel", false);
    
    currentGroupArr = getGroupArrTop();
    
    // If the last chosen type is still defined, the grid opens on its type array with that type
    // highlighted; otherwise it opens at the top level with the highlight the array last held.
    GroupArrayInx ga = findGroupArray(SafetyTestApplication.getLastGroupSelTypeId());
    if(ga != null)
    {
    	currentGroupArr = ga.groupArray;
    	currentGroupArr.lastItemInx = ga.groupArrayInx;
    }

    // Filling the grid comes before the customer check, so a missing customer still closes the
    // screen right after it is drawn.
    fill_sel();

    // getCustomer clears sCustomerNumber when no stored customer matches, which makes the next
    // check finish the activity with a toast.
    getCustomer();
    if(sCustomerNumber.isEmpty())
    {
    	Util.makeLogToast(this, getString(R.string.empty_CustomerNumber), Toast.LENGTH_SHORT).show();
    	finish();
    	return;
    }
    sIDNumber = SafetyTestApplication.getLastIDNumber();
    if(sIDNumber.isEmpty())
    {
    	Util.makeLogToast(this, getString(R.string.empty_IDNumber), Toast.LENGTH_SHORT).show();
    	finish();
    	return;
    }
    
    LogDump.i("initial CustomerNumber=<" + sCustomerNumber + "> IDNumber=<" + sIDNumber + ">");
    
    // Listeners are attached only after both numbers are known, because each click can lead to a
    // database write with them.
    setOnclickSelections();
  }

	/**
	 * Takes the last customer number from the application and keeps it only if the customer table
	 * can be opened and holds that customer; an empty number skips the lookup altogether.
	 */
	private void getCustomer()
  {
    sCustomerNumber = SafetyTestApplication.getLastCustomerNumber();
    if(sCustomerNumber.length() > 0)
    {
      CustomerDataSource datasource = new CustomerDataSource(this, DefaultRepository.getInstance(this));

      boolean openOK = datasource.open();

      CustomerData customerData = null;

      if(openOK)
      {
        customerData = datasource.getFoundCustomerData(SafetyTestApplication.getLastCustomerNumber(), null);
        datasource.close();
      }

      // Also reached when the data source fails to open, so an unreadable database is treated like
      // an unknown customer.
      if(customerData == null)
      {
      	sCustomerNumber = "";
      }
      else
      {
    	  customerData.getCustomerNumber();
  		  customerData.getNumOfAppliancesStr();
  		  customerData.getCustomerName();
      }
    }
  }

	/**
	 * Scales the title text, every grid button image and every caption to the screen, using the
	 * unknown-device image as the size reference.
	 */
	private void adjustItems()
	{
    SizeAdjuster.adjustTextSize(this, R.id.text_info_sel, 40);
    for(int id : buttonInx)
    {
    	SizeAdjuster.adjustImageSize(this, id, R.drawable.group_dev_unknown, false);
    }
    for(int id : captionInx)
    {
    	SizeAdjuster.adjustTextSize(this, id, 25);
    }
	}
	
  /**
   * Draws currentGroupArr into the grid: the title, one icon and caption per entry, the highlight
   * on lastItemInx, and hides the remaining slots. An empty array leaves the grid unchanged.
   */
  private void fill_sel()
  {
  	if(currentGroupArr.itemClassArr.isEmpty())
  	{
  		LogDump.e("fill_sel() itemClassArr isEmpty");
  		return;
  	}
  	String info;
  	// Only type entries carry a parent link, so a null link on the first entry means the top level
  	// is shown and the title is the generic prompt.
  	if(currentGroupArr.itemClassArr.get(0).parentItemClassArr == null)
  	{
  		info = getString(R.string.selDevGroup);
  	}
  	else
  	{
  		if(currentGroupArr.itemClassArr.get(0).parentItemClassArr.itemClassArr.isEmpty())
    	{
    		LogDump.e("fill_sel() parentItemClassArr.itemClassArr isEmpty");
    		return;
    	}
      // For a type array the title is the caption of the header found through the first entry's
      // parent link; all types of one array share that header.
      info = currentGroupArr.itemClassArr.get(0).parentItemClassArr.itemClassArr.get(currentGroupArr.itemClassArr.get(0).parentItemInx).caption;
  	}

  	TextView t = (TextView)findViewById(R.id.text_info_sel);
    t.setText(info);
    t.invalidate();
  	
  	int inx = 0;
  	for(selItemClass y : currentGroupArr.itemClassArr)
  	{
  		// The parser caps each array at NotechTypesNum entries, so this only logs; indexing
  		// buttonInx past its end would still throw.
  		if(inx >= NotechTypesNum)
  		{
  			LogDump.e("fill_sel err inx=" + inx);
  		}
    	ImageView im = (ImageView)findViewById(buttonInx[inx]);
    	try { im.setImageDrawable(y.drawableIcon); } 
    	catch(Exception e)
    	{
    		LogDump.ex("fill_sel err can't set icon", e);
    	}
  		im.setVisibility(View.VISIBLE);

    	TextView tx = (TextView)findViewById(captionInx[inx]);
  		tx.setText(y.caption);
      tx.setVisibility(View.VISIBLE);
      tx.invalidate();
      
      // Example: after tapping the third header and pressing back, lastItemInx is 2, so caption 2
      // gets the light blue background and the others white.
      if(inx == currentGroupArr.lastItemInx)
  		{
      	tx.setBackgroundColor(getResources().getColor(R.color.safetytest_light_light_blue));
  		}
  		else
  		{
      	tx.setBackgroundColor(Color.WHITE);
  		}
    	inx += 1;
  	}
  	
  	// Slots past the last entry are hidden so a shorter type array does not show captions left
  	// over from the previous level.
  	for(int inx2 = inx; inx2 < buttonInx.length; inx2++)
  	{
    	ImageView im = (ImageView)findViewById(buttonInx[inx2]);
  		im.setVisibility(View.INVISIBLE);
    	TextView tx = (TextView)findViewById(captionInx[inx2]);
      tx.setVisibility(View.INVISIBLE);
  	}
  }
  
  /**
   * Attaches one listener per slot; each handler reads currentGroupArr when tapped, so the same
   * listeners serve both levels without being reattached.
   */
  private void setOnclickSelections()
  {
  	for(int i = 0; i < buttonInx.length; i++)
  	{
  		final int itemIndex = i;
    	ImageButton dbg = (ImageButton)findViewById(buttonInx[itemIndex]);
  		dbg.setOnClickListener(new View.OnClickListener()
  		{
  			@Override
    		public void onClick(View v)
  			{
  				LogDump.i("[SEL " + itemIndex + "]");
  				selItemClass sel;
  				if(currentGroupArr.itemClassArr.get(itemIndex) == null)
    		  {
    		  	LogDump.e("setOnclickSelections, itemClassArr(" + itemIndex + ") = null");
    		  	return;
    		  }
  				sel = currentGroupArr.itemClassArr.get(itemIndex);
    		  // Stored before descending, so onBackPressed and a later fill_sel of this array show
    		  // which entry was chosen.
    		  currentGroupArr.lastItemInx = itemIndex;
    		  final selItemClass fSel = sel;

    		  // A header opens its type array; a type goes on to saving, through the procedure
    		  // dialog when its norm allows several procedures, e.g. both protection classes when
    		  // SK_Eingabe was SEL.
    		  if(fSel.subGroupArr != null)
    			{
      			currentGroupArr = fSel.subGroupArr;

      			runOnUiThread(new Runnable()
            {
              public void run()
              {
              	fill_sel();
              }
            });
    			}
    			else
    			{
    				// several procedures possible: let the user pick one
    				if(fSel.devProcedureNameTypes.length > 1)
    				{
    					openProcSelDialog(itemIndex);
    				}
    				else
    				{
    					setOnclickSelections_final(itemIndex, 0);
    				}
    			}
    		}
  		});
  	}
  }
  
  /**
   * Lists the profile names of the type's procedures as a single-choice dialog with the first
   * preselected; tapping an entry closes the dialog and saves with that procedure index.
   */
  private void openProcSelDialog(final int iSelGroup)
  {
  	AlertBuilderMod builder = new AlertBuilderMod(this);
  	
  	// A one-element array so the anonymous listener can write the chosen index.
  	final int iProcSel[] = new int[1];
  	iProcSel[0] = 0;
  	
		if(currentGroupArr.itemClassArr.get(iSelGroup) == null)
  	{
  		LogDump.e("openProcSelDialog, itemClassArr(" + iSelGroup + ") = null");
  		return;
  	}
		String[] profiles = new String[currentGroupArr.itemClassArr.get(iSelGroup).devProcedureNameTypes.length];
		for(int i = 0; i < profiles.length; i++)
		{
			profiles[i] = currentGroupArr.itemClassArr.get(iSelGroup).devProcedureNameTypes[i].getProfile().getName(this);
		}
  	builder.setSingleChoiceItems(profiles, iProcSel[0], 
    new DialogInterface.OnClickListener()
    {
      @Override public void onClick(DialogInterface dialog, int which)
      {
      	LogDump.i("[SEL]=" + ((AlertDialog)dialog).getListView().getAdapter().getItem(which));
      	iProcSel[0] = which;
      	dialog.dismiss();
      	setOnclickSelections_final(iSelGroup, iProcSel[0]);
      }
    });

    builder.setTitle(R.string.appliance_settings_profile);
  	mAlertWrapper.start(builder);
  }

  /**
   * Saves the chosen type as the appliance settings of the current customer and ID number, then
   * leaves the picker. An existing record is updated in place, so fields the type does not set
   * keep their stored values.
   */
  void setOnclickSelections_final(int iSelGroup, int iProcSel)
  {
  	LogDump.i("EUP setOnclickSelections_final iSelGroup=" + iSelGroup + " iProcSel=" + iProcSel);
  	
		// A failed open or an unknown ID both lead to a fresh record, which the save below
		// creates.
		ApplianceData applianceData = null;
		{
      ApplianceDataSource datasource = new ApplianceDataSource(this, DefaultRepository.getInstance(this));

      if(datasource.open())
      {
      	applianceData = datasource.getFoundApplianceData(sCustomerNumber, sIDNumber);
      	datasource.close();
      }

      if(applianceData == null)
      {
        applianceData = new ApplianceData();
      }
		}

		selItemClass fSel = currentGroupArr.itemClassArr.get(iSelGroup);
		// RCD values are copied only when both are set; the parser sets both for every type, using
		// the OFF constants when nothing matched.
		if(fSel.devRcdIDN != null && fSel.devRcdType != null)
		{
      applianceData.setRcdIDN(fSel.devRcdIDN.sFlagDB[0]);
      applianceData.setRcdType(fSel.devRcdType.getFlagDB());
		}
    applianceData.setCustomerNumber(sCustomerNumber);
    applianceData.setIDNumber(sIDNumber);
    applianceData.setDeviceDescription(fSel.caption);
		// Only types reach here, and every type's parent link points at the top array holding its
		// header, so this array is not empty.
		if(currentGroupArr.itemClassArr.get(0).parentItemClassArr.itemClassArr.isEmpty())
		{
  		LogDump.e("openProcSelDialog, itemClassArr(" + iSelGroup + ") = null");
  		return;
		}
		// The type text is the group header's caption and the description the type caption;
		// findGroupFromTypeDescr relies on exactly this pair.
		applianceData.setType(currentGroupArr.itemClassArr.get(0).parentItemClassArr.itemClassArr.get(currentGroupArr.itemClassArr.get(0).parentItemInx).caption);
    
    // Comes before the flags below, since the PE test mode and the applied-parts check both depend
    // on the chosen procedure.
    ProcedureNameType procType = fSel.devProcedureNameTypes[iProcSel];
    applianceData.setProcedureNameType(procType);
    applianceData.setInsulationTest(fSel.measureRiso ? "X" : "");
    // With RPE measurement on, an extension-cable profile gets continuous mode and every other
    // profile the plain on mode.
    if(fSel.measureRpe)
    {
    	if(procType.isProfileType(ApplianceProfileType.PROFILE_Verl))
    	{
        applianceData.setPETest(RpeModeType.RPE_CONT.sFlagDB);
    	}
    	else
    	{
        applianceData.setPETest(RpeModeType.RPE_ON.sFlagDB);
    	}
    }
    else
    {
      applianceData.setPETest(RpeModeType.RPE_OFF.sFlagDB);
    }
    applianceData.setPEParts(fSel.measureMoreRpe ? "X" : "");
    // Adds or removes the "3P" settings flag according to the CEE adapter column, so an updated
    // record never keeps a stale value.
    if(fSel.adapterCEE.equals(UseAdapterCEE.cee_true))
    {
      SafetyTestApplication.addSettings_DB_flag(applianceData, "3P");
    }
    else
    {
      SafetyTestApplication.removeSettings_DB_flag(applianceData, "3P");
    }
    // Selectable heating is preset to the second entry of the heating list; without it the stored
    // heating power is left as it was.
    if(fSel.allowSelectHeating == AllowSelectHeating.heating_true)
    {
      applianceData.setHeatingPower(ApplianceSettingsListAdapter.getHeatingListStrDB()[1]);
    }
    if(fSel.selCable != null)
    {
    	// Length 0 writes the first entry of lengthList so the user still has to choose; a fixed
    	// length is formatted with one decimal in the default locale, e.g. 10 becomes "10.0 m" or
    	// "10,0 m".
    	if(fSel.selCable.cableLength == 0)
    	{
        applianceData.setCableLength(ApplianceSettingsListAdapter.lengthList[0]);
    	}
    	else
    	{
        applianceData.setCableLength(String.format("%.1f m", fSel.selCable.cableLength));
    	}
      applianceData.setCableCrossection(fSel.selCable.cableDiameters[fSel.selCable.cableDiametersDef]);
    }
    // The cast truncates, e.g. a limit of 42.5 is written as 42.
    if(fSel.limitU0 >= 0)
    {
      applianceData.setOCVoltage((int)fSel.limitU0);
    }
    applianceData.setIsolatedParts(fSel.useSKII_Teile ? "X" : "");
    applianceData.setELVTest(fSel.useELV_Test ? "X" : "");
    applianceData.setELV((fSel.useSelvPelv == UseSelvPelv.selvpelv_SELV) ? (SelvPelvType.SELV_PELV_SELV.sFlagDB) :
                         ((fSel.useSelvPelv == UseSelvPelv.selvpelv_PELV) ? (SelvPelvType.SELV_PELV_PELV.sFlagDB) :
                                                                            (SelvPelvType.SELV_PELV_OFF.sFlagDB)));
    applianceData.setPRCDS(fSel.usePE_PRCD_S ? "X" : "");
    applianceData.setOvervoltage(fSel.useUbersp_Abl ? "X" : "");
    applianceData.setWiring(fSel.measureVerdraht ? "X" : "");
    // Type B is written only when the helper accepts it for this record, so with a profile that
    // rejects B the record gets the none flag instead.
    applianceData.setAppliedParts((fSel.useAnw_T_Typ == Anw_T_Typ.selanw_B && Util.ANW_TEILE_B_SettingActiveInProfile(applianceData)) ? (AnwTeileType.ANW_TEILE_B.sFlagDB) :
                                  ((fSel.useAnw_T_Typ == Anw_T_Typ.selanw_BF) ? (AnwTeileType.ANW_TEILE_BF.sFlagDB) :
                                                                                ((fSel.useAnw_T_Typ == Anw_T_Typ.selanw_CF) ? (AnwTeileType.ANW_TEILE_CF.sFlagDB) :
                                                                                                                              (AnwTeileType.ANW_TEILE_NONE.sFlagDB))));
    applianceData.setEupDevGroupSelTypeId(fSel.sTypeId);
    
    {
    	String sManufacturer = "";
    	// When the caller passed the manufacturer of the last appliance and that appliance had the
    	// same type id, that manufacturer is reused.
    	String sLastEupDevGroup = getIntent().getStringExtra("LastEupDevGroup");
    	if(sLastEupDevGroup != null && fSel.sTypeId.equals(sLastEupDevGroup))
    	{
      	String sm = getIntent().getStringExtra("LastManufacturer");
      	if(sm != null && !sm.isEmpty())
      	{
      		sManufacturer = sm;
      	}
    	}
    	// Otherwise the manufacturer of one stored appliance whose group-type column contains
    	// "#EUP:" + id + "#" is taken, ordered by timestamp and limited to one row; any exception
    	// just leaves the manufacturer empty.
    	if(sManufacturer.isEmpty())
    	{
    		// take the manufacturer of the most recent appliance with the same device group
    		try
    		{
          ApplianceDataSource datasourceAD2 = new ApplianceDataSource(this, DefaultRepository.getInstance(this));
          if(datasourceAD2.open())
          {
            List<String> paramnames = new ArrayList<String>();
            paramnames.add(ApplianceDataSource.ColumnNameByType(ApplianceData.getEupDevGroupSelTypeIdColumnType()));
            List<String> paramvals = new ArrayList<String>();
            paramvals .add("%#EUP:" + fSel.sTypeId + "#%");

          	List<ApplianceData> appliancesSettings = datasourceAD2.getFoundApplianceDataExt(paramnames, paramvals,
          			ApplianceDataSource.ColumnNameByType(ApplianceDataSource.columnType.Timestamp), false, 1);
          	if(appliancesSettings != null)
          	{
          		if(appliancesSettings.size() > 0)
          		{
          			String sm = appliancesSettings.get(0).getManufacturer();
                	if(!sm.isEmpty())
                	{
                		sManufacturer = sm;
                	}
          		}
          	}
        	  datasourceAD2.close();
          }
    		}
    		catch(Exception e)
    		{
    		}
    	}
    	// An empty result leaves the record's existing manufacturer untouched.
    	if(!sManufacturer.isEmpty())
    	{
    		applianceData.setManufacturer(sManufacturer);
    	}
    }
    
    boolean writeOK;
    {
      ApplianceDataSource datasource = new ApplianceDataSource(this, DefaultRepository.getInstance(this));
    
    	// The last group, procedure and three-phase state are stored in the application before the
    	// save, so the next screen and the next grid open with this choice whether or not the
    	// write succeeds.
    	SafetyTestApplication.setLastGroupSelTypeId(applianceData);
    	
    	SafetyTestApplication.setLastProcedureNameType(applianceData.getProcedureNameType());
    	
    	SafetyTestApplication.setLastTESTING_3PH(applianceData);

      // Fixing the measurement settings may return a different object, so the protocol form and
      // the save use the returned one.
      applianceData = MeasurementSettingsActivity.fixMeasurementSettingsInAppliance(applianceData, null, false);
      
      applianceData.setProtocolForm(ApplianceNormType.getProtocolForm(applianceData.getProcedureNameType().getNorm(), this));

      writeOK = false;
      if(datasource.open())
      {
        writeOK = datasource.saveApplianceData(applianceData,  true);
        datasource.close();
        // Only a successful write registers the ID number and makes the record the selected
        // appliance.
        if(writeOK)
        {
        	SafetyTestApplication.addBigDatabaseIDNumber(this, sCustomerNumber, sIDNumber);
        	
        	AppliancesActivity.setUseSelectedAppliance(applianceData);
        }
        else
        {
          Util.ErrorAlert(this, R.string.cannot_write_DB, R.string.title_activity_appliance_settings);
        }
      }
      else
      {
        Util.ErrorAlert(this, R.string.cannot_write_DB, R.string.title_activity_appliance_settings);
      }
    }
    
    LogDump.logApplianceSettings("EUP", applianceData);

    // Both exits finish this screen, also after a failed write; the caller's extras are passed on
    // in either case.
    if(calledFromSettings)
    {
    	Intent intentCallBack = new Intent();
    	intentCallBack.putExtras(getIntent());
    	setResult(Constants.EUP_GROUP_SEL, intentCallBack);
    	
  	  finish();
    }
    else
    {
	    Intent intentAppliancesActivity = new Intent(this, ApplianceSettingsActivity.class);
	    intentAppliancesActivity.putExtras(getIntent());
      // FLAG_ACTIVITY_PREVIOUS_IS_TOP makes the platform treat the settings screen as the top one
      // for the activity that is finishing here.
      intentAppliancesActivity.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
      startActivity(intentAppliancesActivity);
      finish();
    }
  }

  /**
   * Back from a type array returns to the top array with the header highlighted; back from the top
   * array, or from an empty array, closes the screen as usual.
   */
  @Override public void onBackPressed()
  {
  	if(currentGroupArr.itemClassArr.isEmpty())
  	{
  		LogDump.e("onBackPressed, itemClassArr isEmpty");
  		super.onBackPressed();
  		return;
  	}
  	if(currentGroupArr.itemClassArr.get(0).parentItemClassArr != null)
  	{
  		int inx = currentGroupArr.itemClassArr.get(0).parentItemInx;
  		
  		currentGroupArr = currentGroupArr.itemClassArr.get(0).parentItemClassArr;
  	  // The header's position is taken from the child before switching, since after the switch the
  	  // first entry is a header without a parent link.
  	  currentGroupArr.lastItemInx = inx;
  		fill_sel();
  	}
  	else
  	{
  		super.onBackPressed();
  	}
  }

	/**
	 * Marker in the column after the fixed ones of a type row that introduces its visual
	 * questions, and in the second column of a language block's question library row.
	 */
	public static final String startVisual = "#VIS#";
	/**
	 * Prefix of the first column of the row that opens a language block; the same row also carries
	 * the block's first group definition. No suffix means German, which may only open the file.
	 */
	public static final String startLanguage = "#START#";
	/**
	 * Parser state carried between rows: the grpId of a group that has ended with an empty name,
	 * or 0. Rows of that group that are empty are skipped and named ones are rejected.
	 */
	static int groupEnded = 0;
	static String groupName = "";
	
	/**
	 * Columns of an eup.def row in file order; the parser maps the n-th tab-separated field to the
	 * n-th constant, so reordering these changes how every file is read.
	 */
	enum EUPDEF_COL
	{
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
		eupdefcol_RCD_Auslosezeit_DC,
	}
	
	/**
	 * Checks one counted row and, if valid, adds it to the tree of the given language: a group
	 * header goes into the top array, a type into its group's type array. Returns false on any
	 * format error, which aborts the whole read.
	 */
	private static boolean addEupDevGroupDefinition(int line, Map<EUPDEF_COL, String> def, String[] tokens, Languages lang)
	{
		String s = def.get(EUPDEF_COL.eupdefcol_Kategorienummer);
  	String[] elems = s.split("\\.");
    
    // Accepts only "group.1" for headers and "group.1.type" for types.
    if(elems.length < 2 || elems.length > 3)
    {
			LogDump.e("addEupDevGroupDefinition err incorrect group-code <" + s + ">");
			return false;
    }
    for(int i = 0; i < elems.length; i++)
    {
    	elems[i] = elems[i].trim();
    }

  	int grpId = Util.getIntFromString(elems[0], true, 0);
  	int groupCode = Util.getIntFromString(elems[1], true, 0);
  	int subCode = (elems.length == 3) ? Util.getIntFromString(elems[2], true, 0) : 0;

		// Example: "3.1.5" gives grpId 3, groupCode 1 and subCode 5 and passes; "17.1", "3.2" or
		// "3.1.0" are rejected.
		if(grpId < 1 || grpId > NotechTypesNum || 
			 groupCode != 1 ||
			 (elems.length == 3 && (subCode < 1 || subCode > NotechTypesNum)))
		{
			LogDump.e("addEupDevGroupDefinition err incorrect group-code <" + s + ">");
			return false;
		}
		
		int groupIdx = grpId - 1;
		
		// each group takes one header line followed by NotechTypesNum type lines
		int lineExpected = groupIdx * (NotechTypesNum + 1) + subCode + 1;
		// Example: "3.1" must be counted row 2 * 17 + 0 + 1 = 35 and "3.1.5" row 2 * 17 + 5 + 1 =
		// 40, so every row has a fixed place and none may be missing or moved.
		if(lineExpected != line)
  	{
			LogDump.e("addEupDevGroupDefinition err incorrect order in group-code inx=" + line  + " <" + s + ">");
    	return false;
  	}
		
    String catName = def.get(EUPDEF_COL.eupdefcol_Name_Kategorie);
    // A header without a name marks the whole group as unused and adds nothing; a named header
    // clears the marker for the types that follow.
    if(subCode == 0)
    {
    	if(catName.isEmpty())
      {
      	groupEnded = grpId;
      	return true;
      }
      groupEnded = 0;
      groupName = catName;
    }
    if(catName.isEmpty())
    {
    	// An empty type row ends the group; only the first type of a named group must not be
    	// empty, so each used group holds at least one type.
    	if(subCode != 1 || groupEnded == grpId)
    	{
      	groupEnded = grpId;
      	return true;
    	}
			LogDump.e("addEupDevGroupDefinition err empty group <" + s + ">");
    	return false;
    }
    // Once a group has ended, a later named type in it is an error, so the types of a group are
    // always contiguous from its first slot.
    if(groupEnded == grpId)
  	{
			LogDump.e("addEupDevGroupDefinition err partially-empty group <" + s + ">");
    	return false;
  	}
    
  	// Built from the trimmed text, not from the parsed numbers, so "03.1" stays "03.1" and its
  	// icon must carry the same spelling.
  	String sTypeId = elems[0] + "." + elems[1];
  	if(subCode > 0)
  	{
    	sTypeId += "." + elems[2];
  	}
  	
  	// Every header and type needs an icon file named after its id, e.g. group_3.1.5.png, in the
  	// EuP directory.
  	String sIconPath = "group_" + sTypeId + ".png";
    selItemClass grp = new selItemClass(sTypeId, catName);
    
    File f = new File(Util.getEupDirectory(), sIconPath);
    if(!f.exists())
  	{
    	LogDump.e("addEupDevGroupDefinition err no icon png grp=<" + s + "> icon=<" + sIconPath + ">");
    	
    	// On API levels above 29 the file is opened anyway, only so that the exception from
    	// opening it is logged.
    	if(Build.VERSION.SDK_INT > 29)
    	{
      	try
      	{
      		new FileInputStream(f);
      	}
      	catch(Exception e)
      	{
      		LogDump.ex("addEupDevGroupDefinition err", e);
      	}
    	}
    	
  		return false;
  	}

  	try
  	{
    	grp.drawableIcon = Drawable.createFromPath(f.getAbsolutePath());
  		// A file that cannot be decoded is copied to the application directory with an err_ prefix
  		// for inspection, and the row is rejected.
  		if(grp.drawableIcon == null)
    	{
      	LogDump.e("addEupDevGroupDefinition err 1 can't create icon from png grp=<" + s + "> icon=<" + sIconPath + ">");

    		File fErr = new File(Util.getApplicationDirectory(null), "err_" + sIconPath);
    		if(!Util.copyFile(f.getAbsolutePath(), fErr.getAbsolutePath()))
        {
        	LogDump.e("addEupDevGroupDefinition err can't copy err png");
        }
    		else
    		{
    			LogDump.i("addEupDevGroupDefinition copied err png");
    		}

      	return false;
    	}
  	}
  	catch(Exception e)
  	{
    	LogDump.ex("addEupDevGroupDefinition err 2 can't create icon grp=<" + s + "> icon=<" + sIconPath + ">", e);
    	return false;
  	}
    
  	EupGroup eupGroup = getEupGroup(lang);
  	
  	// The header creates its group's empty type array; the strict row order guarantees this
  	// happens before the first type of the group.
  	if(subCode == 0)
  	{
    	eupGroup.groupArrTypes[groupIdx] = new selItemClassArr();
      grp.subGroupArr = eupGroup.groupArrTypes[groupIdx];
      eupGroup.groupArrTop.addItemClassArr(grp);
    	return true;
  	}
  	
    String sVorschrift = def.get(EUPDEF_COL.eupdefcol_Vorschrift);
    if(sVorschrift.isEmpty())
    {
			LogDump.e("addEupDevGroupDefinition err empty norm grp <" + s + ">");
    	return false;
    }
    String sSK_Eingabe = def.get(EUPDEF_COL.eupdefcol_SK_Eingabe);
    // SK_Eingabe: SEL gives 0 and offers both protection classes, 2 gives class II, and anything
    // else class I.
    int skInputInx = 1;
    if(sSK_Eingabe.equals("SEL"))
    {
    	skInputInx = 0;
    }
    else if(sSK_Eingabe.equals("2"))
    {
    	skInputInx = 2;
    }
    // The text is upper-cased, so only "X" marks a column as set.
    boolean procFest = def.get(EUPDEF_COL.eupdefcol_Fest).equals("X");
    boolean procVerl = def.get(EUPDEF_COL.eupdefcol_Verl).equals("X");
    grp.isVerl = procVerl;
    boolean procZange = def.get(EUPDEF_COL.eupdefcol_Zange).equals("X");

    // optional visual questions follow the fixed columns, introduced by startVisual
    int iVisCol = EUPDEF_COL.values().length;
  	int iVisColEnd = iVisCol;
    // The fields after the fixed columns are either empty or #VIS# followed by questions up to the
    // first empty field. These fields come unconverted from the raw split, so the questions keep
    // their case.
    for(; iVisCol < tokens.length; iVisCol++)
    {
    	String visquest = tokens[iVisCol].trim();
  		// The first extra field only decides whether questions follow; it is compared untrimmed.
  		if(iVisCol == EUPDEF_COL.values().length)
    	{
    		if(tokens[iVisCol].isEmpty())
    		{
    			break;
    		}
    		if(!tokens[iVisCol].equals(startVisual))
    		{
  				LogDump.e("addEupDevGroupDefinition err Visual questions definition grp <" + s + ">");
    			return false;
    		}
    		continue;
    	}
    	
      int maxLen = TestResultItemDataSource.TextLimitByType(TestResultItemDataSource.columnType.Parameter1);
  		if(!visquest.isEmpty())
  		{
  			if(visquest.length() > maxLen)
  			{
  				LogDump.e("addEupDevGroupDefinition err Visual, questions length=" + visquest.length() + " (max=" + maxLen + ") grp <" + s + ">, iCol=" + iVisCol);
  				return false;
  			}
  			grp.visualInspectionQuestions.add(visquest);
  			// Marks the end of the question run, so the check below can require every field after
  			// it to be empty. With #VIS# but no question the marker itself counts as a surplus
  			// field and the row is rejected.
  			iVisColEnd = iVisCol + 1;
  		}
  		else
  		{
  			break;
  		}
    }
    // The norm text is upper-case here, so the German word for visual inspection matches in its
    // upper-case form; a visual-inspection type must list at least one question.
    if(sVorschrift.contains("SICHTPR\u00dcFUNG") && grp.visualInspectionQuestions.isEmpty())
  	{
			LogDump.e("addEupDevGroupDefinition err Visual, no questions hdr grp <" + s + ">");
		  return false;
  	}

    for(int iCol = iVisColEnd; iCol < tokens.length; iCol++)
    {
    	if(!tokens[iCol].isEmpty())
    	{
  			LogDump.e("addEupDevGroupDefinition err redundant non-empty fields grp <" + s + ">");
        return false;
    	}
    }
    
    // The first matching norm family wins. Inside a family a fixed appliance beats an extension
    // cable, which beats a clamp, and otherwise the protection class from SK_Eingabe decides; the
    // 544 family has no extension-cable procedure.
    if(sVorschrift.contains("701") || sVorschrift.contains("50678"))
  	{
  		if(procFest)
  		{
  			grp.setDevProcedureNameTypes(ProcedureNameType.prcMem70xFest);
  		}
  		else if(procVerl)
  		{
  			grp.setDevProcedureNameTypes(ProcedureNameType.prcMem70xVerl);
  		}
  		else if(procZange)
  		{
  			grp.setDevProcedureNameTypes(ProcedureNameType.prcMem70xSKIzange);
  		}
  		else
  		{
    		// Only skInputInx 0 gives two procedures and thus the selection dialog.
    		if(skInputInx == 0)
    		{
      		grp.setDevProcedureNameTypes(new ProcedureNameType[] { ProcedureNameType.prcMem70xSKIakt, ProcedureNameType.prcMem70xSKIIakt });
    		}
    		else
    		{
      		grp.setDevProcedureNameTypes((skInputInx == 2) ? ProcedureNameType.prcMem70xSKIIakt : ProcedureNameType.prcMem70xSKIakt);
    		}
  		}
    }
    else if(sVorschrift.contains("544") || sVorschrift.contains("60974"))
    {
  		if(procFest)
  		{
  			grp.setDevProcedureNameTypes(ProcedureNameType.prcMem544Fest);
  		}
  		else if(procZange)
  		{
  			grp.setDevProcedureNameTypes(ProcedureNameType.prcMem544SKIzange);
  		}
  		else
  		{
    		if(skInputInx == 0)
    		{
      		grp.setDevProcedureNameTypes(new ProcedureNameType[] { ProcedureNameType.prcMem544SKI, ProcedureNameType.prcMem544SKII });
    		}
    		else
    		{
      		grp.setDevProcedureNameTypes((skInputInx == 2) ? ProcedureNameType.prcMem544SKII : ProcedureNameType.prcMem544SKI);
    		}
  		}
    }
    else if(sVorschrift.contains("62353"))
  	{
    	if(procFest)
    	{
    		grp.setDevProcedureNameTypes(ProcedureNameType.prcMem751Fest);
    	}
    	else if(procVerl)
    	{
    		grp.setDevProcedureNameTypes(ProcedureNameType.prcMem751Verl);
    	}
    	else if(procZange)
    	{
    		grp.setDevProcedureNameTypes(ProcedureNameType.prcMem751SKIzange);
    	}
    	else
    	{
  			if(skInputInx == 0)
  			{
    			grp.setDevProcedureNameTypes(new ProcedureNameType[] { ProcedureNameType.prcMem751SKIakt, ProcedureNameType.prcMem751SKIIakt });
  			}
  			else
  			{
    			grp.setDevProcedureNameTypes((skInputInx == 2) ? ProcedureNameType.prcMem751SKIIakt : ProcedureNameType.prcMem751SKIakt);
  			}
    	}
  	}
    else if(sVorschrift.contains("SICHTPR\u00dcFUNG"))
  	{
			grp.setDevProcedureNameTypes(ProcedureNameType.prcVisualInspection);
  	}
  	else
  	{
  		LogDump.e("addEupDevGroupDefinition err norm grp <" + s + "> Vorschrift <" + sVorschrift + ">");
    	return false;
  	}

		String sCEE_Adapter = def.get(EUPDEF_COL.eupdefcol_CEE_Adapter);
		grp.adapterCEE = sCEE_Adapter.equals("X") ? UseAdapterCEE.cee_true : UseAdapterCEE.cee_false;
    
		String sKein_RPE = def.get(EUPDEF_COL.eupdefcol_Kein_RPE);
		grp.measureRpe = !sKein_RPE.equals("X");

		String sMehr_PE = def.get(EUPDEF_COL.eupdefcol_Mehr_PE);
		grp.measureMoreRpe = sMehr_PE.equals("X");
		// More PE points are meaningless without an RPE measurement, so the flag is cleared and
		// only logged rather than rejecting the row.
		if(grp.measureMoreRpe && !grp.measureRpe)
		{
			LogDump.e("addEupDevGroupDefinition fixed Mehr_PE grp <" + s + ">");
			grp.measureMoreRpe = false;
		}
		
		String sKein_Riso = def.get(EUPDEF_COL.eupdefcol_Kein_Riso);
		grp.measureRiso = !sKein_Riso.equals("X");


    String sSKII_Teile = def.get(EUPDEF_COL.eupdefcol_SKII_Teile);
    grp.useSKII_Teile = sSKII_Teile.equals("X");
    String sELV_Test = def.get(EUPDEF_COL.eupdefcol_ELV_Test);
    grp.useELV_Test = sELV_Test.equals("X");
    String sPE_PRCD_S = def.get(EUPDEF_COL.eupdefcol_PE_PRCD_S);
    grp.usePE_PRCD_S = sPE_PRCD_S.equals("X");
    String sUbersp_Abl = def.get(EUPDEF_COL.eupdefcol_Ubersp_Abl);
    grp.useUbersp_Abl = sUbersp_Abl.equals("X");

    String sVerdraht = def.get(EUPDEF_COL.eupdefcol_Verdraht);
    grp.measureVerdraht = sVerdraht.equals("X");
    
    String sSELV_PELV = def.get(EUPDEF_COL.eupdefcol_SELV_PELV);
    grp.useSelvPelv = sSELV_PELV.equals("SELV") ? UseSelvPelv.selvpelv_SELV :
    	                (sSELV_PELV.equals("PELV") ? UseSelvPelv.selvpelv_PELV : UseSelvPelv.selvpelv_NONE);

    String sAllowSelectHeating = def.get(EUPDEF_COL.eupdefcol_Heizung);
    grp.allowSelectHeating = sAllowSelectHeating.equals("SEL") ? AllowSelectHeating.heating_true : AllowSelectHeating.heating_false;
    
    String sAnw_T_Typ = def.get(EUPDEF_COL.eupdefcol_Anw_T_Typ);
    grp.useAnw_T_Typ = sAnw_T_Typ.equals("B") ? Anw_T_Typ.selanw_B : 
    	                 (sAnw_T_Typ.equals("BF") ? Anw_T_Typ.selanw_BF :
                         (sAnw_T_Typ.equals("CF") ? Anw_T_Typ.selanw_CF : Anw_T_Typ.selanw_NONE));
    
    String sRCD_Type = def.get(EUPDEF_COL.eupdefcol_RCD_Type);
    grp.devRcdType = RcdType.RcdType_OFF;
    // RCD type comes from the first type, other than OFF and the caravan variant, whose database
    // flag equals the column text; no match keeps OFF.
    for(RcdType rcdType : RcdType.values())
    {
    	if(rcdType != RcdType.RcdType_OFF && rcdType != RcdType.RcdType_A_Caravan && rcdType.getFlagDB().equals(sRCD_Type))
    	{
    		grp.devRcdType = rcdType;
    		break;
    	}
    }
    
    // An unreadable or empty mA column gives -1, which matches no nominal current, so OFF is kept.
    int iRCD_mA = Util.getIntFromString(def.get(EUPDEF_COL.eupdefcol_RCD_mA), true, -1);
    grp.devRcdIDN = RcdIDN.RcdIDN_OFF;
    for(RcdIDN rcdidn : RcdIDN.values())
    {
    	if(rcdidn != RcdIDN.RcdIDN_OFF && rcdidn.iValue == iRCD_mA)
    	{
    		grp.devRcdIDN = rcdidn;
    		break;
    	}
    }
    
		String sVer_Querschnitt = def.get(EUPDEF_COL.eupdefcol_Ver_Querschnitt);
    // Only text starting with a digit defines a cable, e.g. "1.5/2.5;5M": cross-sections split by
    // "/", then an optional length ending in M after ";".
    if(!sVer_Querschnitt.isEmpty() && sVer_Querschnitt.charAt(0) >= '0' && sVer_Querschnitt.charAt(0) <= '9')
    {
  		selCableClass selCable = new selCableClass();
  		
      // format: diameter[/diameter...][;length M]
      String[] q = sVer_Querschnitt.split(";");
      if(q.length > 0)
      {
    		String[] dd = q[0].split("/");
    		List<String> diAvail = new ArrayList<>();
    		for(String dia : dd)
      	{
    			double d = Util.getDoubleFromString(dia, true, 0);
    			boolean found = false;
    			// Each cross-section must equal an entry of the adapter's list exactly; the text
    			// is kept as written with " qmm" appended, so "1.5" becomes "1.5 qmm".
    			for(Double diaAvail : ApplianceSettingsListAdapter.diameterList_qmm)
    			{
    				if(diaAvail.doubleValue() == d)
    				{
    					diAvail.add(dia + " qmm");
    					found = true;
    					break;
    				}
    			}
    			if(!found)
    			{
      			LogDump.e("addEupDevGroupDefinition err Querschnitt grp <" + s + ">");
      			return false;
    			}
      	}
    		
				selCable.cableDiameters = diAvail.toArray(new String[diAvail.size()]);
				selCable.cableDiametersDef = 0;
				// Length 0 is the default when the definition gives no usable length, and lets the
				// user choose it.
				selCable.cableLength = 0;
    		if(q.length > 1)
    		{
    			String sLength = q[1].trim();
    	    // Only text ending in M is read; a value of 0 or less keeps the length selectable.
    	    if(!sLength.isEmpty() && sVer_Querschnitt.charAt(0) >= '0' && sVer_Querschnitt.charAt(0) <= '9' && sLength.endsWith("M"))
    	    {
    	  		double dLength = Util.getDoubleFromString(sLength, true, 0);
    	  		if(dLength > 0)
    	  		{
        			selCable.cableLength = dLength;
    	  		}
    	    }
    		}
    		
    		grp.selCable = selCable;
      }
    }

		String sRpeVal = def.get(EUPDEF_COL.eupdefcol_Schutzleiterwiderstand);
		double dRpeVal = Util.getDoubleFromString(sRpeVal, true, -1);
		// -1 means the column was absent or unreadable; any given value must lie in (0, 3].
		if(dRpeVal != -1 && (dRpeVal <= 0 || dRpeVal > 3))
		{
			LogDump.e("addEupDevGroupDefinition err Rpe-val grp <" + s + ">");
      return false;
		}
		String sRpeCalc = def.get(EUPDEF_COL.eupdefcol_RPE_Calc).trim();
		// No RPE_Calc turns the RPE measurement off even if Kein_RPE did not.
		if(sRpeCalc.length() == 0)
		{
			if(grp.measureRpe)
			{
				LogDump.e("addEupDevGroupDefinition fixed RPE_Calc0 grp <" + s + ">");
				grp.measureRpe = false;
				grp.measureMoreRpe = false;
			}
		}
		else if(sRpeCalc.equals("FIXED"))
		{
      // FIXED needs a resistance value and forces the RPE measurement on.
      if(dRpeVal < 0)
      {
  			LogDump.e("addEupDevGroupDefinition err RPE_Calc2 grp <" + s + ">");
        return false;
      }
			if(!grp.measureRpe)
			{
				LogDump.e("addEupDevGroupDefinition fixed RPE_Calc2 grp <" + s + ">");
				grp.measureRpe = true;
			}
		  grp.isFixedLimitRpe = true;
      grp.valLimitRpe  = dRpeVal;
		}
		else if(sRpeCalc.equals("OFFSET"))
		{
      if(dRpeVal < 0)
      {
  			LogDump.e("addEupDevGroupDefinition err RPE_Calc1 grp <" + s + ">");
        return false;
      }
			if(!grp.measureRpe)
			{
				LogDump.e("addEupDevGroupDefinition fixed RPE_Calc1 grp <" + s + ">");
				grp.measureRpe = true;
			}
		  // OFFSET also needs a value and forces the measurement on, but marks the limit as not
		  // fixed.
		  grp.isFixedLimitRpe = false;
      grp.valLimitRpe  = dRpeVal;
		}
		else
		{
			LogDump.e("addEupDevGroupDefinition err RPE_Calc3 grp <" + s + ">");
      return false;
		}
    
    grp.limitRiso_LN_PE     = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_Isolationswiderstand_LN_PE), false, 0);
    grp.limitRiso_LN_Sonde  = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_Isolationswiderstand_LN_Sonde), false, 0);
    grp.limitRiso_Sonde_PE  = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_Isolationswiderstand_Sonde_PE), false, 0);
    grp.limitRiso_SSK_PE    = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_Isolationswiderstand_SSK_PE), false, 0);
    grp.limitRiso_LN_SSK    = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_Isolationswiderstand_LN_SSK), false, 0);
    
		grp.limitItSSK = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_Schweissstromkreis_Beruhrungsstrom), false, 0);
		grp.limitIt    = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_Beruhrungsstrom), false, 0);
		grp.limitId    = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_Diff), false, 0);
		// U0 alone defaults to -1, so a missing value stays distinguishable from a limit of 0; the
		// other limits default to 0.
		grp.limitU0    = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_Schutzkleinspannung), false, -1);
		grp.limitIEAWNAT = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_EAWNAT_Ableitstrom), false, 0);
		
		grp.limitRCD_AiAC = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_RCD_Ausloungstrom_AC), false, 0);
		grp.limitRCD_AiDC = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_RCD_Auslosungstrom_DC), false, 0);
		grp.limitRCD_AtAC = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_RCD_Auslosezeit_AC), false, 0);
		grp.limitRCD_AtDC = Util.getDoubleFromString(def.get(EUPDEF_COL.eupdefcol_RCD_Auslosezeit_DC), false, 0);

		// Types point back to the top array, with their header's position there as parentItemInx.
		// Back navigation and the stored type caption read these two fields.
		grp.parentItemClassArr = eupGroup.groupArrTop;
		// size() - 1 is the header just added before this type's group, since rows arrive in order
		// and only named headers are added.
		grp.parentItemInx = eupGroup.groupArrTop.itemClassArr.size() - 1;
		eupGroup.groupArrTypes[groupIdx].itemClassArr.add(grp);
		
		return true;
	}
	
	/**
	 * Allows eup.def to be read again, e.g. after the file changed, by clearing both the cached
	 * status and all parsed trees.
	 */
	static public void resetEupDevGroups()
	{
    currEupDevGroupStatus = EupDevGroupStatus.NGS_NONE;
    initGropups();
	}
	
	/**
	 * Outcome of the last readEupDevGroups call, stored in currEupDevGroupStatus.
	 */
	public enum EupDevGroupStatus
	{
		NGS_NONE,
		NGS_ON,
		NGS_OFF,
		NGS_ERR
	}; 

	/**
	 * Parses eup.def once and caches the outcome in currEupDevGroupStatus. Rows are counted per
	 * language block; each counted row goes to addEupDevGroupDefinition, and the first failure
	 * ends the read with false.
	 */
	static public boolean readEupDevGroups()
	{
		LogDump.i("readEupDevGroups()");
    // Later calls never read the file again until resetEupDevGroups; a failed parse keeps
    // returning false.
    if(currEupDevGroupStatus == EupDevGroupStatus.NGS_ON)
    {
    	return true;
    }
    if(currEupDevGroupStatus == EupDevGroupStatus.NGS_ERR || 
    	 currEupDevGroupStatus == EupDevGroupStatus.NGS_OFF)
    {
    	return false;
    }
    
    BufferedReader br = null;
  	try
  	{
  		File f = new File(Util.getEupDirectory(), "eup.def");
  		if(!f.exists())
    	{
    		currEupDevGroupStatus = EupDevGroupStatus.NGS_OFF;
    		return false;
    	}
    	// Set before parsing so that every early return or exception leaves the status at error;
    	// only the end of a full parse sets it to on.
    	currEupDevGroupStatus = EupDevGroupStatus.NGS_ERR;
    	
    	// The file is read as UTF-16LE text with tab-separated fields.
    	br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-16LE"));
			// Minimum field count of a definition row, one per column constant.
			final int line_num      = EUPDEF_COL.values().length;
			// Minimum field count of a library row: the first field plus the #VIS# marker in the
			// second.
			final int line_num_Vis  = 2;
    	
    	String line;
    	int lineCounter = 0;
    	boolean isVisualDef = false;
    	String prevLang = null;
    	Languages currLanguage = null;
    	while((line = br.readLine()) != null)
    	{
    		if(line.trim().isEmpty())
    		{
    			continue;
    		}
    		// A start row opens a language block and then falls through, because its remaining
    		// fields hold the block's first row, group 1's header.
    		if(line.startsWith(startLanguage))
    		{
    			String[] searchLanguage = line.split("\t");
    			String lang = searchLanguage[0].substring(startLanguage.length()).trim();
    			if(lang.isEmpty())
    			{
    				// The German block must come first; a later start row without a language is
    				// rejected.
    				if(prevLang != null || lineCounter != 0)
            {
      			LogDump.e("readEupDevGroups err first START");
      			return false;
            }
    				currLanguage = Languages.GER;
    				prevLang = currLanguage.toString();
    			}
    			else
    			{
      			if(lineCounter == 0)
      			{
      				LogDump.e("readEupDevGroups err empty lang " + ((prevLang == null) ? "GER" : prevLang));
      				return false;
      			}
    				// Before another language starts, the previous block must have all 272 counted
    				// rows.
    				if(lineCounter < NotechTypeGroupsNum * (1 + NotechTypesNum))
      			{
      				LogDump.e("readEupDevGroups err incorrect number of lines " + lineCounter + " of " + (NotechTypeGroupsNum * (1 + NotechTypesNum)));
      				return false;
      			}
    				
    				currLanguage = null;
      			// German is skipped because its tree already exists from initGropups; other
      			// languages are matched on sProf.
      			for(Languages item : Languages.values())
      			{
      				if(item.equals(Languages.GER))
      				{
      					continue;
      				}
      				if(item.sProf.equals(lang))
      				{
      					currLanguage = item;
      					break;
      				}
      			}
          	if(currLanguage == null)
          	{
          		LogDump.e("readEupDevGroups err wrong lang name " + lang);
          		return false;
          	}
          	
          	// Each language may have only one block.
          	for(EupGroup y : eupGroups)
          	{
          		if(y.lang.equals(currLanguage))
          		{
          			LogDump.e("readEupDevGroups err lang duplicated " + lang);
          			return false;
          		}
          	}
          	eupGroups.add(new EupGroup(currLanguage));
    				
    				prevLang = currLanguage.toString();
    			}
    			// the start line itself carries the first group definition
    			lineCounter = 1;
    			// The start row counts as row 1, matching the expected row of "1.1".
    			isVisualDef = false;
    		}
    		else
    		{
      		// The library row must be the last row of a block; anything but a new start row after
      		// it is an error.
      		if(isVisualDef)
      		{
      			LogDump.e("readEupDevGroups err no " + startLanguage + " after " + startVisual);
      			return false;
      		}
      		if(line.startsWith("#"))
      		{
      			LogDump.e("readEupDevGroups err illegal tag " + line);
      			return false;
      		}
      		// Rows before the first start row are ignored.
      		if(lineCounter <= 0)
      		{
      			continue;
      		}
    			String[] tokens = line.split("\t");
    			// A library row may only follow a complete block; its questions, from the third
    			// field on, go to the block's shared library and must be contiguous.
    			if(tokens.length >= line_num_Vis && tokens[1].equals(startVisual))
      	  {
      			if(lineCounter < NotechTypeGroupsNum * (1 + NotechTypesNum))
      			{
      				LogDump.e("readEupDevGroups err incorrect number of lines " + lineCounter + " of " + (NotechTypeGroupsNum * (1 + NotechTypesNum)));
      				return false;
      			}
      			
      			EupGroup eupGroup = getEupGroup(currLanguage);
      			
      	  	// Set once an empty field is seen, so a question after a gap is rejected.
      	  	boolean inEmpty = false;
            for(int iCol = 2; iCol < tokens.length; iCol++)
            {
            	String visquest = tokens[iCol].trim();
          		if(visquest.isEmpty())
          		{
        				inEmpty = true;
        				continue;
          		}
        			if(inEmpty)
        			{
        				LogDump.e("readEupDevGroups err empty lib-column in line " + lineCounter);
        				return false;
        			}
    					eupGroup.visualQuestionsLib.add(visquest);
            }
            if(eupGroup.visualQuestionsLib.size() == 0)
          	{
      				LogDump.e("readEupDevGroups err empty lib in line " + lineCounter);
      				return false;
          	}
            isVisualDef = true;
            continue;
      	  }
    			// Incremented before the row is checked, so row counts start at 2 after the start
    			// row.
    			++lineCounter;
    		}
    		
    		// The -1 limit keeps trailing empty fields, so a row whose last columns are blank
    		// still has its full length.
    		String stokens[] = line.split("\t", -1);
    		if(stokens.length < line_num)
    		{
    			LogDump.e("readEupDevGroups err incorrect line-size <" + line + ">");
      		return false;
    		}
    		
    		Map<EUPDEF_COL, String> def = new HashMap<EUPDEF_COL, String>();
  			int iCol = 0;
  			// Every column except the category name is upper-cased, and surrounding quotes are
  			// removed from all of them.
  			for(EUPDEF_COL spage : EUPDEF_COL.values())
    		{
    			if(spage == EUPDEF_COL.eupdefcol_Name_Kategorie)
    			{
    				def.put(spage, Util.TrimDoublequotes(stokens[iCol++]));
    			}
    			else
    			{
    				def.put(spage, Util.TrimDoublequotes(stokens[iCol++].toUpperCase()));
    			}
    		}
    		String sKat = def.get(EUPDEF_COL.eupdefcol_Kategorienummer);
    		// Rows without a category number are allowed only after the 272 counted rows, where
    		// they are skipped.
    		if(sKat.isEmpty())
    		{
    			if(lineCounter <= NotechTypeGroupsNum * (1 + NotechTypesNum))
      		{
    				LogDump.e("readEupDevGroups err too little lines " + lineCounter + " of " + (NotechTypeGroupsNum * (1 + NotechTypesNum)));
      			return false;
      		}
    		}
    		else if(lineCounter > NotechTypeGroupsNum * (1 + NotechTypesNum))
    		{
    			// A numbered row past the 272nd is rejected.
    			LogDump.e("readEupDevGroups err too many lines " + lineCounter + " of " + (NotechTypeGroupsNum * (1 + NotechTypesNum)));
    			return false;
    		}
    		else
    		{
      		// The row number is passed so the order check in addEupDevGroupDefinition can verify
      		// the position.
      		if(!addEupDevGroupDefinition(lineCounter, def, stokens, currLanguage))
    			{
      			LogDump.e("readEupDevGroups err incorrect definition <" + line + ">");
      			return false;
    			}
    		}
    	}
    	// Also rejects a file without any start row, since lineCounter then stays 0.
    	if(lineCounter < NotechTypeGroupsNum * (1 + NotechTypesNum))
  		{
  			LogDump.e("readEupDevGroups err incorrect number of lines " + lineCounter + " of " + (NotechTypeGroupsNum * (1 + NotechTypesNum)));
  			return false;
  		}
    	LogDump.i("readEupDevGroups OK");
    	currEupDevGroupStatus = EupDevGroupStatus.NGS_ON;
    	
	    return true;
  	}
  	catch(Exception e)
  	{
    	LogDump.ex("readEupDevGroups err ", e);
    	return false;
  	}
  	finally
  	{
    	try { if(br != null) { br.close(); } } catch(Exception e) {}
  	}
	}
	
	/**
	 * Returns null when EuP device groups are not in use or the id names no type; header ids never
	 * match because only the type arrays are searched.
	 */
	static public GroupArrayInx findGroupArray(String sTypeId)
	{
		if(SafetyTestApplication.useEupDevGroups())
		{
	  	selItemClassArr ga = getGroupArrTop();
	  	for(selItemClass cGrp : ga.itemClassArr)
	  	{
	  		if(cGrp.subGroupArr != null)
	  		{
	  			int inx = 0;
  				for(selItemClass cSub : cGrp.subGroupArr.itemClassArr)
    			{
      			if(cSub.sTypeId.equals(sTypeId))
      			{
      				return new GroupArrayInx(cGrp.subGroupArr, inx);
      			}
      			inx++;
    			}
	  		}
	  	}
		}
		return null;
	}

	/**
	 * The library of the current language, or the German one when that language has no block of
	 * its own.
	 */
	static public List<String> getVisualQuestionsLib()
	{
		return getEupGroup().visualQuestionsLib;
	}
}
