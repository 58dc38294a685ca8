/*
 * Draws measurement-setting boxes over a schema panel and fills them with the values of a
 * MeasurementSettingResult. adjustSettingItems sizes the schema panel from the shared dimensions,
 * then positionItem places and scales each configured setting view by ratios of that schema size.
 * redrawSettings can be called from any thread; it posts redrawSettingsOnUI, which walks every
 * setting type, shows or hides its view and writes the type-specific text and image. Both paths
 * find views by id, so the current layout must contain the schema panel and every setting view
 * they look up.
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

public class MeasurementSettingsBoxesActivity extends FullScreenActivity {
  /**
   * Read once when the class loads and shared by every instance, so schema width, height and scale
   * are the same for all these activities.
   */
  private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate( savedInstanceState );
    // Logs whether the activity is new or rebuilt from saved state.
    LogDump.i( "=== onCreate " + ((null==savedInstanceState)?"NEW":"reopen"));
    // If checkCrash reports failure, the activity finishes and returns before anything else in
    // onCreate runs.
    boolean failed = checkCrash();
    if (failed) {
      // No use to init anything - we're toast.
      finish();
      return;
    }

  }
  
  /**
   * Safe entry point from non-UI threads: the final result is captured by the Runnable and drawn
   * later on the UI thread.
   */
  protected void redrawSettings( final MeasurementSettingResult result ) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        MeasurementSettingsBoxesActivity.this.redrawSettingsOnUI( result );
      }
    } );
  }
  
//  ATTENTION: called only within UI thread !!!
  protected void redrawSettingsOnUI( MeasurementSettingResult result ) {
    // Every setting type is visited on each redraw, so a type missing from the result is hidden
    // rather than left with stale content.
    for ( MeasurementSettingType settingType: MeasurementSettingType.values() ) {
      View v = findViewById( settingType.getViewId() );

      // THIS IS FOR RESET OF THE SETTINGS
      if ( result == null ) {
        // hide each view
        v.setVisibility( View.INVISIBLE );
        continue;
      }

      // this is for proper drawing, e.g. if we already see first results at start - do NOT let them "blink"
      // what we need is to set proper size. So we need to know if the item was visible or not BEFORE we start
      boolean wasVisible = (v.getVisibility() == View.VISIBLE);

      // For non-null result always try to set it...
      MeasurementSettingResultItem resultItem = result.get( settingType );

      // A setting with a value becomes visible before its content is filled in.
      if ( resultItem != null && !wasVisible) {
        v.setVisibility( View.VISIBLE );
      }
      
      // Both null-item branches hide the view and skip the type-specific drawing, so all code
      // below can use resultItem without a null check.
      if ( resultItem == null && wasVisible ) {
        v.setVisibility( View.INVISIBLE );
        continue;
      }

      if ( resultItem == null && !wasVisible ) {
        v.setVisibility( View.INVISIBLE );
        continue;
      }
      
      // PELV is shown only when the profile allows it; a PELV value in a profile without it falls
      // back to the OFF flag, though with the same PELV image.
      if ( settingType == MeasurementSettingType.SELV_PELV ) {
        String flagText;
        ImageView img = (ImageView) v.findViewById( R.id.setting_selv_btn_img );
        TextView txt = (TextView) v.findViewById( R.id.setting_selv_btn_txt );
        // meh, we should check for resultItem type compatibility, shouldn't we?
        if ( SelvPelvType.SELV_PELV_SELV.equals( resultItem.getSingleResult())) {
          img.setImageResource( R.drawable.setting_selv_btn );
          flagText = SelvPelvType.SELV_PELV_SELV.sFlagDB;
        } else if ( SelvPelvType.SELV_PELV_PELV.equals( resultItem.getSingleResult())
                   && Util.PELV_SettingActiveInProfile() ) {
          img.setImageResource( R.drawable.setting_pelv_btn );
          flagText = SelvPelvType.SELV_PELV_PELV.sFlagDB;
        } else {
          // default is OFF
          img.setImageResource( R.drawable.setting_pelv_btn );
          flagText = SelvPelvType.SELV_PELV_OFF.sFlagDB;
        }
        txt.setText( flagText );
        
      } else if ( settingType == MeasurementSettingType.RPE_MODE ) {
        String flagText;
        ImageView img = (ImageView) v.findViewById( R.id.setting_rpe_mode_btn_img );
        TextView txt = (TextView) v.findViewById( R.id.setting_rpe_mode_btn_txt );
        
        // Each RPE mode needs both a matching value and its profile flag; the first match wins,
        // and anything else, including a null value, shows the no-RPE box.
        if ( RpeModeType.RPE_ADAPTER.equals( resultItem.getSingleResult() )
            && Util.RPE_ADAPTER_SettingActiveInProfile() ) {
          img.setImageResource( R.drawable.setting_rpe_adapt_btn );
          flagText = getString( R.string.setting_rpe_adapt );
        } else if ( RpeModeType.RPE_VPROBE.equals( resultItem.getSingleResult() )
                    && Util.RPE_VPROBE_SettingActiveInProfile() ) {
          img.setImageResource( R.drawable.setting_rpe_probe_btn );
          flagText = getString( R.string.setting_rpe_probe );
        } else if ( RpeModeType.RPE_CONT.equals( resultItem.getSingleResult() )
                    && Util.RPE_CONT_SettingActiveInProfile() ) {
          img.setImageResource( R.drawable.setting_rpe_cont_btn );
          flagText = getString( R.string.setting_rpe_cont );
        } else if ( RpeModeType.RPE_IEC.equals( resultItem.getSingleResult() )
            && Util.RPE_ICE_SettingActiveInProfile() ) {
          img.setImageResource( R.drawable.setting_rpe_ice_btn );
          flagText = getString( R.string.setting_rpe_ice );
        } else {
          // default is: NO RPE :-(
          img.setImageResource( R.drawable.setting_no_rpe_btn );
          flagText = getString( R.string.setting_no_rpe );

        }
        txt.setText( flagText );

      } else if ( settingType == MeasurementSettingType.HEATING ) {
        TextView txt = (TextView) v.findViewById( R.id.setting_heizung_btn_txt );
        // A null value leaves whatever text the box showed before.
        Object resObj = resultItem.getSingleResult();
        if ( resObj != null ) {
          txt.setText( resObj.toString() );
        }

      } else if ( settingType == MeasurementSettingType.CABLE ) {
        // The secondary value is appended on a new line only when the last norm profile enables
        // it, e.g. single "A" and secondary "B" give "A\nB"; if both are null the string stays
        // empty and the old text is kept.
        Object resObj = resultItem.getSingleResult();
        String secondVal = (resObj != null) ? resObj.toString() : "";
        if (Util.measurementSettingActiveInLastNormProfile(settingType, true)) {
          resObj = resultItem.getSecondaryResult();
          if ( resObj != null ) {
            secondVal += "\n" + resObj.toString();
          }
        }
        if (secondVal.length() > 0) {
          TextView txt = (TextView) v.findViewById( R.id.setting_lange_btn_txt );
          txt.setText( secondVal );
        }

      } else if ( settingType == MeasurementSettingType.LEER_VOLT ) {
        TextView txt = (TextView) v.findViewById( R.id.setting_u0_btn_txt );
        Object resObj = resultItem.getSingleResult();
        // Only a positive Integer is written, e.g. 230 becomes "230 V"; zero or a negative value
        // hides the box again even though it was just made visible, and a non-Integer value leaves
        // the text unchanged.
        if (resObj != null && resObj instanceof Integer) {
          int resVal = ((Integer) resObj).intValue();
          if (resVal > 0) {
            if (!wasVisible) {
              v.setVisibility(View.VISIBLE);
            }
            txt.setText( resObj + " V" );
          } else {
            v.setVisibility(View.INVISIBLE);
          }
        } 
        
      } else if ( settingType == MeasurementSettingType.RCD_TYP_IDN ) {
        // The two text fields are independent: type comes from the single result and the second
        // field from the secondary result, each skipped when null.
        TextView txt = (TextView) v.findViewById( R.id.setting_rcd_typ_btn_txt );
        Object resObj = resultItem.getSingleResult();
        if ( resObj != null ) {
          txt.setText( resObj.toString() );
        }
        
        txt = (TextView) v.findViewById( R.id.setting_rcd_idn_btn_txt );
        resObj = resultItem.getSecondaryResult();
        if ( resObj != null ) {
          txt.setText( resObj.toString() );
        }
        
      } else if ( settingType == MeasurementSettingType.ANW_TEILE ) {
        TextView txt = (TextView) v.findViewById( R.id.setting_anwteile_btn_txt );
        Object resObj = resultItem.getSingleResult();
        // Any value other than the three known types, including null, shows "---".
        String typVal = "---";
        if ( AnwTeileType.ANW_TEILE_B.equals( resObj ) ) {
          typVal = AnwTeileType.ANW_TEILE_B.sFlagDB;
        } else if ( AnwTeileType.ANW_TEILE_BF.equals( resObj ) ) {
          typVal = AnwTeileType.ANW_TEILE_BF.sFlagDB;
        } else if ( AnwTeileType.ANW_TEILE_CF.equals( resObj ) ) {
          typVal = AnwTeileType.ANW_TEILE_CF.sFlagDB;
        }
        txt.setText( typVal );
      
      } else if ( settingType == MeasurementSettingType.RCD_USV_MODE ) {
        TextView txt = (TextView) v.findViewById( R.id.setting_usv_btn_txt );
        Object resObj = resultItem.getSingleResult();
        // Both RCD and USV selects one label, USV only selects another, and every other value
        // falls back to the plain USV label.
        String usvVal = ( RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV.equals( resObj ) ) ? 
                        getString(R.string.setting_usv_rcd_usv) :
                        ( (RCD_USV_ModeType.RCD_USV_ONLY_USV.equals( resObj )) ? 
                        getString(R.string.setting_usv_usv) :
                        getString(R.string.setting_usv) );
        txt.setText(usvVal);
      }

    }
  }
  
  /**
   * Sizes the schema panel first because positionItem computes margins and sizes from the same
   * schema dimensions.
   */
  protected void adjustSettingItems() {
    View v = findViewById(R.id.panel_item_schema);
    // The cast requires the schema panel's parent to be a RelativeLayout.
    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
    lParams.width = dim.getSchemaWidth();
    lParams.height = dim.getSchemaHeight();
    v.setLayoutParams( lParams );
    
    // Positions every setting in the measurement configuration; items without a view are skipped
    // inside positionItem.
    for ( MeasurementSettingItemConfig itemConfig : SafetyTestApplication.getMeasurementSettingsConfiguration()
        .getAllSettingsForMeasurement() ) {
      positionItem( itemConfig );
    }
  }

  /**
   * A view id of 0 marks a setting with no on-screen box.
   */
  private void positionItem(MeasurementSettingItemConfig itemConfig) {
    // we don't care about non-GUI items
    if ( itemConfig.getType().getViewId() == 0 ) 
      return;
    View v = findViewById( itemConfig.getType().getViewId() );
    // The drawable is loaded only to read its intrinsic size.
    Drawable img = getResources().getDrawable( itemConfig.getType().getDrawableId() );
    
    int w = img.getIntrinsicWidth();
    int h = img.getIntrinsicHeight();
    
    // The cast requires each setting view's parent to be a FrameLayout.
    FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
    // Margins are fractions of the schema size, e.g. schema width 800 and width ratio 0.25 give a
    // left margin of 200.
    lParams.leftMargin = (int)(dim.getSchemaWidth() * itemConfig.getWRatio());
    lParams.topMargin = (int)(dim.getSchemaHeight() * itemConfig.getHRatio());
    double scaleRatio = dim.getSchemaScale();
    // Size is the image's intrinsic size times the schema scale, e.g. 120 px at scale 0.5 gives 60
    // px.
    lParams.width = (int)((double)w * scaleRatio);
    lParams.height = (int)((double)h * scaleRatio);
    v.setLayoutParams( lParams );

    // Every TextView inside the box gets a pixel text size of 20 scaled by screen height over
    // BASE_SCREEN_HEIGHT, e.g. a screen twice the base height gives 40 px.
    for ( View item : Util.getAllChildren( v ) ) {
      if ( item instanceof TextView ) {
        ((TextView)item).setTextSize( TypedValue.COMPLEX_UNIT_PX, (20 * getResources().
            getDisplayMetrics().heightPixels / Constants.BASE_SCREEN_HEIGHT) );
      }
    }
  };
}
