/*
 * Draws the measurement settings as buttons laid over a schema panel, and sizes and places those
 * buttons. adjustSettingItems sizes the panel from the shared dimensions, then positionItem places
 * each configured item by fractions of the schema size and scales its image and text.
 * redrawSettings can be called from any thread because it posts the work to the UI thread. There,
 * redrawSettingsOnUI walks every MeasurementSettingType, hides the views whose type has no result,
 * and fills in the icon and text for each type. Both the layout path and the drawing path read the
 * static dim object.
 */
package de.quavinex.bluetooth1st.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.configuration.MeasurementSettingItemConfig;
import de.quavinex.bluetooth1st.enumerate.AnwTeileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.RCD_USV_ModeType;
import de.quavinex.bluetooth1st.enumerate.RpeModeType;
import de.quavinex.bluetooth1st.enumerate.SelvPelvType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

public class SafetytestSettingsActivity extends FullScreenActivity {
	/**
	 * The dimensions are read once, when the class is initialised. All the sizing below scales
	 * from the schema width, height and scale held in this object.
	 */
	private final static UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogDump.i("=== onCreate " +  (savedInstanceState == null ? "NEW" : "reopen") );
		// When checkCrash returns true, the activity finishes straight after creation.
		if( checkCrash() ) finish();
	}
	
	/**
	 * Redraw settings
	 * 
	 * @param msr Measurement setting results
	 */
	protected void redrawSettings(final MeasurementSettingResult msr){
		// Views may only be changed on the UI thread, so the redraw is posted to it rather than
		// run on the calling thread.
		runOnUiThread(new Runnable() {
		     public void run() {
		    	 redrawSettingsOnUI(msr);
		     }
		});
	}
	
	/**
	 * Redraw settings on UI
	 * 
	 * @param msr Measurement setting results
	 */
	protected void redrawSettingsOnUI(final MeasurementSettingResult msr){

		// Each setting type has its own view id. findViewById must find that view in the current
		// layout, because view is used without a null check.
		for( MeasurementSettingType item : MeasurementSettingType.values() ) {
			View view = findViewById(item.getViewId());

			// A null result set hides every setting view and skips all per-type drawing.
			if( msr == null ) {
				view.setVisibility(View.INVISIBLE);
				continue;
			}
			
			// wasDrawn records the visibility before this pass, so a view is only switched to
			// VISIBLE when it is not already shown.
			boolean wasDrawn = (view.getVisibility() == View.VISIBLE);
			MeasurementSettingResultItem msri = msr.get(item);
        	if( msri != null && !wasDrawn )   		
        		view.setVisibility(View.VISIBLE);
        	
			// Both of these branches hide a view whose type has no result in msr, whatever its
			// earlier state. The per-type chain below runs only when msri is present.
			if( msri == null && wasDrawn )   		
				view.setVisibility(View.INVISIBLE);
			else if( msri == null && !wasDrawn )   		
				view.setVisibility(View.INVISIBLE);
			
			//
			// selv/pelv
			//
			else if( item == MeasurementSettingType.SELV_PELV ) {
				ImageView iv = (ImageView)view.findViewById(R.id.setting_selv_btn_img);
				TextView tv = (TextView)view.findViewById(R.id.setting_selv_btn_txt);
	
				String vStatus;
				// SELV is always shown as SELV. PELV is shown only when the profile enables the
				// PELV setting. Every other case uses the PELV icon with the OFF flag text, for
				// example a PELV result in a profile without PELV.
				if( SelvPelvType.SELV_PELV_SELV.equals(msri.getSingleResult()) ) {
					iv.setImageResource(R.drawable.setting_selv_btn);
					vStatus = SelvPelvType.SELV_PELV_SELV.sFlagDB;
				}
				else if( SelvPelvType.SELV_PELV_PELV.equals(msri.getSingleResult()) && Util.PELV_SettingActiveInProfile() ) {
					iv.setImageResource(R.drawable.setting_pelv_btn);
					vStatus = SelvPelvType.SELV_PELV_PELV.sFlagDB;
				}
				else {
					iv.setImageResource(R.drawable.setting_pelv_btn);
					vStatus = SelvPelvType.SELV_PELV_OFF.sFlagDB;
				}
				tv.setText(vStatus);
			}
			
			//
			// Rpe mode
			//
			else if( item == MeasurementSettingType.RPE_MODE ) {
				ImageView iv = (ImageView)view.findViewById(R.id.setting_rpe_mode_btn_img);
				TextView tv = (TextView)view.findViewById(R.id.setting_rpe_mode_btn_txt);

				String vStatus;
				// Each RPE mode needs both a matching result and its profile flag. Any other case,
				// including a null result, shows the no-RPE icon with the generic mode label.
				if( RpeModeType.RPE_ADAPTER.equals(msri.getSingleResult()) && Util.RPE_ADAPTER_SettingActiveInProfile()) {
					iv.setImageResource(R.drawable.setting_rpe_adapt_btn);
					vStatus = getString(R.string.setting_rpe_adapt);
				}
				else if( RpeModeType.RPE_VPROBE.equals(msri.getSingleResult()) && Util.RPE_VPROBE_SettingActiveInProfile() ) {
					iv.setImageResource(R.drawable.setting_rpe_probe_btn);
					vStatus = getString(R.string.setting_rpe_probe);
				}
				else if( RpeModeType.RPE_CONT.equals(msri.getSingleResult()) && Util.RPE_CONT_SettingActiveInProfile() ) {
					iv.setImageResource(R.drawable.setting_rpe_cont_btn);
					vStatus = getString(R.string.setting_rpe_cont);
				}
				else {
					iv.setImageResource(R.drawable.setting_no_rpe_btn);
					vStatus = getString(R.string.setting_rpe_mode);
				}
				tv.setText(vStatus);
			}
			
			//
			// Heater mode
			//	   
			else if( item == MeasurementSettingType.HEATING ) {
				TextView tv = (TextView)view.findViewById(R.id.setting_heizung_btn_txt);
				Object result = msri.getSingleResult();
				// A null result leaves the previous text in place.
				if( result != null )
					tv.setText(result.toString());
			}

			//
			// cable
			//	   
			else if( item == MeasurementSettingType.CABLE ) {
				Object result;
				String allText = "";
				
				result = msri.getSingleResult();
				if( result != null )
					allText = result.toString();
				
				// append the secondary value when the setting is active in the last norm profile
				if( Util.measurementSettingActiveInLastNormProfile(item, true) ) {
					result = msri.getSecondaryResult();
					if( result != null )
						allText += "\n" + result.toString();
				}
				
				// The label is written only when some text was built, so an empty result keeps the
				// old label. For example, a single result of 10 and a secondary result of 1.5 give
				// the two-line text "10\n1.5".
				if( allText.length() > 0 ) {
					TextView tv = (TextView)view.findViewById(R.id.setting_lange_btn_txt);
					tv.setText(allText);
				}
			}

			//
			//	U0
			//	   
			else if( item == MeasurementSettingType.LEER_VOLT ) {
				TextView tv = (TextView)view.findViewById(R.id.setting_u0_btn_txt);
				Object result = msri.getSingleResult();

				// avoid printing junk U0 values
				if( result == null || !(result instanceof Integer) ) continue;
				// Only positive voltages count: 230 shows as "230 V", while 0 or a negative value
				// hides the view.
				boolean isValidU0 = (Integer) result > 0;

				if( isValidU0 ) {
					if( !wasDrawn ) view.setVisibility(View.VISIBLE);
					tv.setText(result + " V");
				}
				else
					view.setVisibility(View.INVISIBLE);
			}

			//
			// RCD type and I nominal
			//	   
			else if( item == MeasurementSettingType.RCD_TYP_IDN ) {
				TextView tv1 = (TextView)view.findViewById(R.id.setting_rcd_typ_btn_txt);
				Object result = msri.getSingleResult();
				if( result != null )
					tv1.setText(result.toString());

				TextView tv2 = (TextView)view.findViewById(R.id.setting_rcd_idn_btn_txt);
				result = msri.getSecondaryResult();
				if( result != null )
					tv2.setText(result.toString());
			}
			
			//
			// applied parts button
			//
			else if( item == MeasurementSettingType.ANW_TEILE ) {
				TextView tv = (TextView)view.findViewById(R.id.setting_anwteile_btn_txt);
				Object result = msri.getSingleResult();

				// Only B, BF and CF show their flag text. Any other value, including null, shows
				// three dashes.
				if( AnwTeileType.ANW_TEILE_B.equals(result) ) {
					tv.setText(AnwTeileType.ANW_TEILE_B.sFlagDB);
				} else if( AnwTeileType.ANW_TEILE_BF.equals(result) ) {
					tv.setText(AnwTeileType.ANW_TEILE_BF.sFlagDB);
				} else if( AnwTeileType.ANW_TEILE_CF.equals(result) ) {
					tv.setText(AnwTeileType.ANW_TEILE_CF.sFlagDB);
				} else {
					tv.setText("---");
				}
			}

			//
			// USV setting part
			//
			else if( item == MeasurementSettingType.RCD_USV_MODE ) {
				TextView tv = (TextView)view.findViewById(R.id.setting_usv_btn_txt);
				// BOTH and ONLY_USV each pick their own label. Any other value, including null,
				// falls back to the plain USV label.
				tv.setText(RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV.equals(msri.getSingleResult()) ? getString(R.string.setting_usv_rcd_usv) :
						   RCD_USV_ModeType.RCD_USV_ONLY_USV.equals(msri.getSingleResult()) ? getString(R.string.setting_usv_usv) : getString(R.string.setting_usv));
			}

		}
	}

	//================================================================================================================

	/**
	 * Adjust settings items
	 */
	protected void adjustSettingItems() {
		// adjust size of the settings panel -> "schema"
		View v;
		RelativeLayout.LayoutParams lp;
		
		// The schema panel is sized from dim. The items are then placed using margins relative to
		// that same width and height.
		v = findViewById(R.id.panel_item_schema);
		lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
		lp.width = dim.getSchemaWidth();
		lp.height = dim.getSchemaHeight();
		v.setLayoutParams(lp);		
		
		// position settings items
		for( MeasurementSettingItemConfig m : SafetyTestApplication.getMeasurementSettingsConfiguration().getAllSettingsForMeasurement() ) {
			positionItem(m);
		}
	}

	/**
	 * Position one setting
	 * 
	 * @param msi Setting item to be positioned 
	 */
	private void positionItem(MeasurementSettingItemConfig msi) {
		// A view id of 0 means the type has no view here, so nothing is positioned for it.
		if( msi.getType().getViewId() != 0 ) {
			View v = findViewById(msi.getType().getViewId());
			// The drawable's intrinsic size is the base that the schema scale multiplies. For
			// example, 100x50 px at scale 0.8 gives 80x40 px, with the fractions truncated by the
			// int casts.
			final Drawable imgSrc = getResources().getDrawable(msi.getType().getDrawableId());
			int w = imgSrc.getIntrinsicWidth();
			int h= imgSrc.getIntrinsicHeight();
			
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
			// Margins are fractions of the schema size. A width ratio of 0.25 on an 800 px wide
			// schema puts the item 200 px from the left.
			lp.leftMargin = (int) (dim.getSchemaWidth() * msi.getWRatio());
			lp.topMargin  = (int) (dim.getSchemaHeight() * msi.getHRatio());
			lp.width = (int) (w * dim.getSchemaScale() );
			lp.height = (int) (h * dim.getSchemaScale());
			v.setLayoutParams(lp);
			
			// loop through all text boxes and adjust size
	        for (View controller : Util.getAllChildren(v)) {
	            if( controller instanceof TextView ) {
	            	// The text size in pixels is 20 scaled by the screen height over
	            	// Constants.BASE_SCREEN_HEIGHT, in integer math. Multiplying first keeps
	            	// precision, and a screen twice the base height gives 40 px.
	            	int sizePx = 20 * getResources().getDisplayMetrics().heightPixels / Constants.BASE_SCREEN_HEIGHT;
	            	((TextView)controller).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
	            }
	        }
	        
		}
	}
}
