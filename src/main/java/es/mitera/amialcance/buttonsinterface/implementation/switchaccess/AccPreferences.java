/*
 * Holds the preference key for UI element size and a SharedPreferences accessor that returns null
 * for any context.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.content.Context;
import android.content.SharedPreferences;

public class AccPreferences {
    public static final String KEY_UI_ELEMENTS_SIZE = "ui_elements_size";
    public static SharedPreferences getSharedPreferences(Context context) {
        return null;
    }
}
