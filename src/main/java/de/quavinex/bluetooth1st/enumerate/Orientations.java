/*
 * Lists the supported landscape screen orientations, each with a short code and a string resource
 * for display; findProfileOrientation maps a code back to its constant.
 */
package de.quavinex.bluetooth1st.enumerate;

import android.content.Context;

import de.quavinex.bluetooth1st.R;

public enum Orientations {
    LANDSCAPE(         "LND", R.string.setup_orientation_landscape ),
    LANDSCAPE_REVERSE( "LNDR", R.string.setup_orientation_landscape_rev ),
    LANDSCAPE_SENSOR(  "LNDS", R.string.setup_orientation_landscape_sensor );

    private final int descriptionResource; // String Ressource der Text Beschreibung
    public final String  sProf ;

    Orientations( String sProf, int descriptionResource ) {
        this.sProf = sProf;
        this.descriptionResource = descriptionResource;
    }

    public String sDsc(Context context) {
        return context.getString( descriptionResource );
    }

    public static Orientations findProfileOrientation(String prof) {
        for (Orientations orientations : Orientations.values()) {
            if(orientations.sProf.equals( prof )) {
                return orientations;
            }
        }
        // Any unknown or null code falls back to LANDSCAPE, since equals(null) is false.
        return LANDSCAPE;
    }
}
