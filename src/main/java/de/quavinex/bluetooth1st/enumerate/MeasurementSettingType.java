/*
 * Describes each measurement setting offered in the settings list: its button view id, button
 * image, info popup image, list name and info text, and the norm and profile combinations the
 * setting is listed for. Each constant is built once with fixed tables, and only RPE_MODE changes
 * afterwards: prepareTextsAccordingProfile swaps its texts and icon to match the procedure last
 * chosen in SafetyTestApplication, so that call has to run before those getters are read for the
 * current procedure. isEditableNotech reads the last device group selection through
 * EupDevGroupSelActivity to decide whether the user may change a setting. ApplianceNormProfiles is
 * the row type of every table.
 */
package de.quavinex.bluetooth1st.enumerate;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;

import java.io.Serializable;

/**
 * Enum serialization writes only the constant name, so texts and an icon set on RPE_MODE at
 * runtime are not carried along; a deserialized value is the receiving process's own constant with
 * whatever state it holds there.
 */
public enum MeasurementSettingType  implements Serializable {

	// enum Type mit EN Norm profil Zuordnungen
	// Parame R.id was auf den Button zugeordnet ist
	// IMAGE der Button im "list"
	// IMAGE Bild im Info Popup Dialog
	// Name Beschreibung in der List und im PopUpDialog
	// Info Beschreibung im Info PopUpDialog
	// Norm Profile die unterstützt werden,
	// Norm Profile für 3Phasenmessungen die unterstützt werden,
	
	SK_II_TEILE (R.id.setting_skiiteile_btn, R.drawable.setting_skiiteile_btn, R.drawable.setting_skiiteile, R.string.setting_skiiteile, R.string.setting_skiiteile_info,
					new ApplianceNormProfiles[]{
			            new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIIakt, ApplianceProfileType.PROFILE_SKIzange, 
			            																ApplianceProfileType.PROFILE_Festanschluss, ApplianceProfileType.PROFILE_Verl }),
			            new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIIakt, ApplianceProfileType.PROFILE_SKIzange, 
            																ApplianceProfileType.PROFILE_Festanschluss, ApplianceProfileType.PROFILE_Verl }),
                        new ApplianceNormProfiles(ApplianceNormType.NORM_0544, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIIakt, ApplianceProfileType.PROFILE_SKIzange, 
			            																ApplianceProfileType.PROFILE_Festanschluss, ApplianceProfileType.PROFILE_Verl }),
			            new ApplianceNormProfiles(ApplianceNormType.NORM_0100_721, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Caravan })
		            }),
					
	SELV_PELV  (R.id.setting_selv_btn, R.drawable.setting_selv_btn, R.drawable.setting_selv, R.string.setting_selv_pelv, R.string.setting_selv_info, 
			        new ApplianceNormProfiles[]{
			            new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIIakt, ApplianceProfileType.PROFILE_SKIzange }),
			        }),
	
	ELVTEST (R.id.setting_elvtest_btn, R.drawable.setting_elvtest_btn, R.drawable.setting_elvtest, R.string.setting_elvtest, R.string.setting_elvtest_info,
					new ApplianceNormProfiles[]{
			            new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIIakt, ApplianceProfileType.PROFILE_SKIzange}),
			        }),
	
	PRCD_S (R.id.setting_prcds_btn, R.drawable.setting_prcds_btn, R.drawable.setting_prcds, R.string.setting_prcds, R.string.setting_prcds_info, 
			        new ApplianceNormProfiles[]{
                        new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt }),
                        new ApplianceNormProfiles(ApplianceNormType.NORM_0544, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt }),
                    }),
	
	/**
	 * Only constant built with the three-table constructor: the first table fills
	 * onlyNormProfiles, the second onlyNormProfiles2 and the third onlyNormProfiles2_3PHASE, while
	 * every other constant leaves the last two null.
	 */
	CABLE (R.id.setting_lange_btn, R.drawable.setting_lange_btn, R.drawable.setting_lange, R.string.setting_lange, R.string.setting_lange_info, 
    				new ApplianceNormProfiles[]{
                        new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIzange }),
                        new ApplianceNormProfiles(ApplianceNormType.NORM_0544, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIzange }),
                        new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIpas }),
                    },
					new ApplianceNormProfiles[]{
                        new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIzange }),
                        new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl }),
			        },
                    new ApplianceNormProfiles[]{
                        new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIzange }),
                        new ApplianceNormProfiles(ApplianceNormType.NORM_0544, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIzange }),
			        }),

	HEATING (R.id.setting_heizung_btn, R.drawable.setting_heizung_btn, R.drawable.setting_heizung, R.string.setting_heizung, R.string.setting_heizung_info, 
	                new ApplianceNormProfiles[]{
					    new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIzange, ApplianceProfileType.PROFILE_Festanschluss }),
					}),
	
    OVERVOLTAGE (R.id.setting_uberspannung_btn, R.drawable.setting_uberspannung_btn, R.drawable.setting_uberspannung, R.string.setting_uberspannung, R.string.setting_uberspannung250_info, 
                    new ApplianceNormProfiles[]{
                        new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIzange}),
                        new ApplianceNormProfiles(ApplianceNormType.NORM_0544, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIzange, ApplianceProfileType.PROFILE_Festanschluss }),
                        new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl }),
                    }),
    
    /**
     * The button image given here stays fixed, but the icon, list name and info text are only
     * starting values: prepareTextsAccordingProfile replaces them for PROFILE_Verl procedures and
     * writes these same three resources back otherwise.
     */
    RPE_MODE(R.id.setting_rpe_mode_btn, R.drawable.setting_no_rpe_btn, R.drawable.setting_no_rpe, R.string.setting_no_rpe, R.string.setting_no_rpe_info, 
                new ApplianceNormProfiles[]{
                    new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIzange, ApplianceProfileType.PROFILE_Festanschluss }),
                    new ApplianceNormProfiles(ApplianceNormType.NORM_0544, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIzange, ApplianceProfileType.PROFILE_Festanschluss }),
                    new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIzange, ApplianceProfileType.PROFILE_Festanschluss, ApplianceProfileType.PROFILE_SKIpas }),
                }
    ),
    
    KEIN_RISO(R.id.setting_no_riso_btn, R.drawable.setting_no_riso_btn, R.drawable.setting_no_riso, R.string.setting_no_riso, R.string.setting_no_riso_info, 
                new ApplianceNormProfiles[]{
                    new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIIakt, ApplianceProfileType.PROFILE_SKIzange }),
                    new ApplianceNormProfiles(ApplianceNormType.NORM_0544, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIIakt, ApplianceProfileType.PROFILE_SKIzange }),
                    new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIIakt, ApplianceProfileType.PROFILE_SKIzange, ApplianceProfileType.PROFILE_SKIpas, ApplianceProfileType.PROFILE_SKIIpas }),
                }
    ),
    
    RPE_MORE(R.id.setting_rpe_more_btn, R.drawable.setting_rpe_more_btn, R.drawable.setting_rpe_more, R.string.setting_rpe_more, R.string.setting_rpe_more_info, 
                new ApplianceNormProfiles[]{
                    new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl }),
                    new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl }),
                }
    ),
    
    /**
     * NORM_07012 appears in two rows of this table, once with PROFILE_Verl and once with
     * PROFILE_SKIakt.
     */
    RCD_TYP_IDN(R.id.setting_rcd_btn, R.drawable.setting_rcd_btn, R.drawable.setting_rcd, R.string.setting_rcd, R.string.setting_rcd_info, 
                new ApplianceNormProfiles[]{
                    new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl }),
                    new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt }),
                    new ApplianceNormProfiles(ApplianceNormType.NORM_0100_721, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Caravan }),
                }),
                
    VERDR (R.id.setting_verdr_btn, R.drawable.setting_verdr_btn, R.drawable.setting_verdr, R.string.setting_verdr, R.string.setting_verdr_info, 
                new ApplianceNormProfiles[]{
                    new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl }),
                    new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl }),
                }
    ),
    
    LEER_VOLT (R.id.setting_u0_btn, R.drawable.setting_u0_btn, R.drawable.setting_u0, R.string.setting_u0, R.string.setting_u0_info, 
                    new ApplianceNormProfiles[]{
                        new ApplianceNormProfiles(ApplianceNormType.NORM_0544, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIIakt, ApplianceProfileType.PROFILE_SKIzange, ApplianceProfileType.PROFILE_Festanschluss }),
                    }
                    ),
                    
    IDI_ZANGE(R.id.setting_zange_btn, R.drawable.setting_zange_btn, R.drawable.setting_zange, R.string.setting_zange, R.string.setting_zange_info, 
                new ApplianceNormProfiles[]{
                    new ApplianceNormProfiles(ApplianceNormType.NORM_07012, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Festanschluss }),
                    new ApplianceNormProfiles(ApplianceNormType.NORM_0544, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Festanschluss }),
                    new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Festanschluss }),
                }),
              
    ANW_TEILE (R.id.setting_anwteile_btn, R.drawable.setting_anwteile_btn, R.drawable.setting_anwteile, R.string.setting_anwteile, R.string.setting_anwteile_info, 
                    new ApplianceNormProfiles[]{
                        new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIIakt, ApplianceProfileType.PROFILE_SKIzange, ApplianceProfileType.PROFILE_Festanschluss, ApplianceProfileType.PROFILE_SKIpas, ApplianceProfileType.PROFILE_SKIIpas }),
                    }),
    
    /**
     * USB, U12V and RCD_USV_MODE each list only NORM_0100_721 with PROFILE_Caravan.
     */
    USB(R.id.setting_usb_btn, R.drawable.setting_usb_btn, R.drawable.setting_usb, R.string.setting_usb, R.string.setting_usb_info, 
                new ApplianceNormProfiles[]{
                    new ApplianceNormProfiles(ApplianceNormType.NORM_0100_721, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Caravan }),
                }),
    
    U12V(R.id.setting_u12v_btn, R.drawable.setting_u12v_btn, R.drawable.setting_u12v, R.string.setting_u12v, R.string.setting_u12v_info, 
                new ApplianceNormProfiles[]{
                    new ApplianceNormProfiles(ApplianceNormType.NORM_0100_721, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Caravan }),
                }),
                
    RCD_USV_MODE(R.id.setting_usv_btn, R.drawable.setting_usv_btn, R.drawable.setting_usv, R.string.setting_usv, R.string.setting_usv_info, 
                new ApplianceNormProfiles[]{
                    new ApplianceNormProfiles(ApplianceNormType.NORM_0100_721, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Caravan }),
                }),
    
    IDIFF5mA(R.id.setting_id5ma_btn, R.drawable.setting_id5ma_btn, R.drawable.setting_id5ma, R.string.setting_id5ma, R.string.setting_id5ma_info, 
                new ApplianceNormProfiles[]{
                    new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIakt, ApplianceProfileType.PROFILE_SKIzange, ApplianceProfileType.PROFILE_SKIIakt, ApplianceProfileType.PROFILE_Festanschluss }),
                }),
                    
    IEA5mA(R.id.setting_iea5ma_btn, R.drawable.setting_iea5ma_btn, R.drawable.setting_iea5ma, R.string.setting_iea5ma, R.string.setting_iea5ma_info,
            new ApplianceNormProfiles[]{
                new ApplianceNormProfiles(ApplianceNormType.NORM_62353, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_SKIpas }),
            });
	
	
	
	/**
	 * Button view and its image; set once by the constructors and not changed afterwards.
	 */
	int viewId,  drawableId;
	/**
	 * For RPE_MODE these change at runtime through setInfoStrings and setIconDrawableId; every
	 * other constant keeps its constructor values.
	 */
	int iconDrawableId, listNameStringResource, infoStringResource;
	/**
	 * Tables of norm and profile rows; onlyNormProfiles is non-null for every constant here, the
	 * other two are null unless a constructor received them.
	 */
	ApplianceNormProfiles onlyNormProfiles[], onlyNormProfiles2[], onlyNormProfiles2_3PHASE[];
	
	/**
	 * Single-table form used by all constants but CABLE; the second and 3-phase tables are set to
	 * null, so callers of their getters must handle null.
	 */
	MeasurementSettingType( int _viewId, int _drawableId, int _iconDrawableId,
			                int _listNameStringResource, int _infoStringResource,
			                ApplianceNormProfiles _onlyNormProfiles[] ) {
		viewId      = _viewId;
		drawableId  = _drawableId;
		iconDrawableId = _iconDrawableId;
		listNameStringResource = _listNameStringResource;
		infoStringResource     = _infoStringResource;
		onlyNormProfiles  = _onlyNormProfiles;
		onlyNormProfiles2 = null;
		onlyNormProfiles2_3PHASE = null;
		
	}
	
	/**
	 * Two-table form; the 3-phase table stays null.
	 */
	MeasurementSettingType( int _viewId, int _drawableId, int _iconDrawableId,
            				int _listNameStringResource, int _infoStringResource,
            				ApplianceNormProfiles[] _onlyNormProfiles,
            				ApplianceNormProfiles _onlyNormProfiles2[] ) {
		viewId      = _viewId;
		drawableId  = _drawableId;
		iconDrawableId = _iconDrawableId;
		listNameStringResource = _listNameStringResource;
		infoStringResource = _infoStringResource;
		onlyNormProfiles = _onlyNormProfiles;
		onlyNormProfiles2 = _onlyNormProfiles2;
		onlyNormProfiles2_3PHASE = null;
	}
	
	/**
	 * Three-table form used by CABLE; all arrays are stored as passed, not copied.
	 */
	MeasurementSettingType( int _viewId, int _drawableId, int _iconDrawableId,
            				int _listNameStringResource, int _infoStringResource,
            				ApplianceNormProfiles[] _onlyNormProfiles,
            				ApplianceNormProfiles _onlyNormProfiles2[],
            				ApplianceNormProfiles _onlyNormProfiles2_3PHASE[]) {
		viewId      = _viewId;
		drawableId  = _drawableId;
		iconDrawableId = _iconDrawableId;
		listNameStringResource = _listNameStringResource;
		infoStringResource = _infoStringResource;
		onlyNormProfiles   = _onlyNormProfiles;
		onlyNormProfiles2  = _onlyNormProfiles2;
		onlyNormProfiles2_3PHASE = _onlyNormProfiles2_3PHASE;
	}
	
	/**
	 * Zero means keep the current resource: each argument replaces its field only when non-zero,
	 * so setInfoStrings(0, x) changes the info text and leaves the list name as it was.
	 */
	private void setInfoStrings( int _listNameStringResource, int _infoStringResource ) {
	    if ( _listNameStringResource != 0 )
	        listNameStringResource = _listNameStringResource;
	    if ( _infoStringResource != 0 )
	        infoStringResource = _infoStringResource;
	}
	
	/**
	 * Unlike setInfoStrings, this stores the value unconditionally, zero included.
	 */
	private void setIconDrawableId( int _iconDrawableId ) {
	    iconDrawableId = _iconDrawableId;
	}

	
	/**
	 * Because the enum constant is shared by the whole process, the change is seen by every later
	 * reader and lasts until the next call; run it whenever the procedure changes and before
	 * building the settings list.
	 */
	public static void prepareTextsAccordingProfile() {
		// Example: for a last procedure of profile type PROFILE_Verl, RPE_MODE shows
		// setting_rpe_mode with setting_rpe_mode_adapt_info and icon setting_rpe_mode; for any
		// other profile it gets setting_no_rpe, setting_no_rpe_info and icon setting_no_rpe.
		if ( SafetyTestApplication.getLastProcedureNameType().isProfileType( ApplianceProfileType.PROFILE_Verl )) {
		    MeasurementSettingType.RPE_MODE.setInfoStrings( R.string.setting_rpe_mode, R.string.setting_rpe_mode_adapt_info );
		    MeasurementSettingType.RPE_MODE.setIconDrawableId( R.drawable.setting_rpe_mode );
		} else {
		    // The values written here equal those passed to the RPE_MODE constructor, and both
		    // branches write all three fields, so switching from a PROFILE_Verl procedure to
		    // another undoes the earlier change instead of keeping its texts.
		    MeasurementSettingType.RPE_MODE.setInfoStrings( R.string.setting_no_rpe, R.string.setting_no_rpe_info );
		    MeasurementSettingType.RPE_MODE.setIconDrawableId( R.drawable.setting_no_rpe );
		}
	}

	public int getViewId() {
        return viewId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    /**
     * For RPE_MODE the result depends on the last prepareTextsAccordingProfile call.
     */
    public int getIconDrawableId() {
        return iconDrawableId;
    }

    public int getListNameStringResource() {
        return listNameStringResource;
    }

    public int getInfoStringResource() {
        return infoStringResource;
    }

    /**
     * Returns the stored array itself, so changes made by a caller alter the table for every user
     * of this constant.
     */
    public ApplianceNormProfiles[] getOnlyNormProfiles() {
        return onlyNormProfiles;
    }

    /**
     * Null for every constant here, since none is built with the two-table constructor and CABLE
     * sets it from its second table only.
     */
    public ApplianceNormProfiles[] getOnlyNormProfiles2() {
        return onlyNormProfiles2;
    }
    
    /**
     * Non-null only for CABLE.
     */
    public ApplianceNormProfiles[] getOnlyNormProfiles2_3PHASE() {
        return onlyNormProfiles2_3PHASE;
    }

    /**
     * With a device group found for the last group selection, CABLE is editable if the group
     * allows choosing cable length or cable diameter, HEATING if it allows heating selection,
     * LEER_VOLT, RPE_MODE and RPE_MORE always, and any other setting not at all. Without a group
     * the setting kind plays no role: the result is true for non-EuP users and false for EuP
     * users.
     */
    public boolean isEditableNotech() {
          // Looks up the group by the id last stored in SafetyTestApplication; null means no group
          // matched.
          EupDevGroupSelActivity.selItemClass sit = EupDevGroupSelActivity.findGroupFor_EuP( SafetyTestApplication.getLastGroupSelTypeId() );
          if ( sit != null ) {
              // Enum constants are singletons, so equals here acts as an identity check, the same
              // as ==.
              if ( this.equals( MeasurementSettingType.CABLE ) ) {
                 return ( sit.getAllowSelectCableLength() || sit.getAllowSelectCableDiameter() );
              } else if ( this.equals( MeasurementSettingType.HEATING ) ) {
                  return sit.getAllowSelectHeating();
              } else if ( this.equals( MeasurementSettingType.LEER_VOLT ) ) {  // Leerlaufspannung immer änderbar
                  return true;
              } else if ( this.equals( MeasurementSettingType.RPE_MODE ) || this.equals( MeasurementSettingType.RPE_MORE ) ) {  // RPE Settings immer änderbar
                  return true;               
              }
          } else 
              return !SafetyTestApplication.isUserEuP(); // ohne EuP Gruppe nur für Nicht-EuP Benutzer erlauben
          // Reached only when a group was found and the setting is none of the five handled above,
          // e.g. SELV_PELV with a group gives false.
          return false;
    }


    /**
     * One table row: a norm together with the profile types listed for it; a table may hold
     * several rows for the same norm.
     */
    public static class ApplianceNormProfiles {
	    public ApplianceNormType tNorm;
	    public ApplianceProfileType tProfiles[];
	    
	    /**
	     * Stores both references as given; the fields are public and not final, so a row can be
	     * altered after construction.
	     */
	    public ApplianceNormProfiles( ApplianceNormType norm, ApplianceProfileType profiles[] ) {
	        tNorm = norm;
	        tProfiles = profiles;
	    }	    
	}
}
