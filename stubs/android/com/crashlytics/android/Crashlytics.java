/*
 * Plain stand-in for the crash-reporting SDK's kit: it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
