/*
 * Writes formatted messages to the Android log only when their level reaches a global threshold.
 * The tag is the simple name of the source object's class, or of the class itself when a Class is
 * passed. A format that does not fit its arguments is logged as an error instead of being thrown.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Utilerias para loguear.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    /**
     * The threshold starts at ERROR, so for example a WARN call is dropped until setLogLevel
     * lowers it.
     */
    public static int LOG_LEVEL = Log.ERROR;

    public static void log(Object src, int level, String format, Object ... params) {
        if (level >= LOG_LEVEL) {
            String tag;
            if (src == null) {
                tag = LogUtils.TAG;
            } else if (src instanceof Class<?>) {
                tag = ((Class<?>)src).getSimpleName();
            } else {
                tag = src.getClass().getSimpleName();
            }
            try {
                String message = String.format(format, params);
                Log.println(level, tag, message);
            } catch (IllegalFormatException e) {
            	Log.e(LogUtils.TAG, "Bad formatting string: \"" + format + "\"", e);
            }
        }
    }

    public static void log(int level, String format, Object ... params) {
        log(null, level, format, params);
    }

    public static void setLogLevel(int level) {
        LOG_LEVEL = level;
    }
}
