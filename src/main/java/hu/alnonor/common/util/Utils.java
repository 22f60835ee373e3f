/*
 * Tells whether the device runs KitKat or a newer release.
 */
package hu.alnonor.common.util;

import android.os.Build;

public class Utils {

    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
