/*
 * Plain stand-in for the crash-reporting SDK's entry point: it starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
