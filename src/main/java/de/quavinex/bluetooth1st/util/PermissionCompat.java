/*
 * Thin static wrappers that pass a permission check and a permission request straight to the given
 * start menu activity.
 */
package de.quavinex.bluetooth1st.util;

import de.quavinex.bluetooth1st.activity.StartMenuActivity;

public final class PermissionCompat {

    public static int checkPermission(StartMenuActivity context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(StartMenuActivity context, String[] permissions, int requestCode) {
        context.requestPermissions(permissions, requestCode);
    }
}
