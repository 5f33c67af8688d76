/*
 * Static helper that reads the auto-scan setting; nothing is instantiated.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.content.Context;
import android.preference.PreferenceManager;

import es.mitera.amialcance.buttonsinterface.R;

public class SwitchAccessPreferenceActivity {

    /**
     * Reads the auto-scan switch from the default shared preferences.
     */
    public static boolean isAutoScanEnabled(Context context) {
        // The default is a string resource: parseBoolean yields true only for "true" in any letter
        // case, and false for anything else.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.pref_key_auto_scan_enabled),
                Boolean.parseBoolean(context.getString(R.string.pref_auto_scan_default_value)));
    }
}
