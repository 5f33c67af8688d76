/*
 * Shared log tag strings, plus a DEBUG helper that writes through Log.d only while the debug flag
 * is true. The tags are public and not final, so any class can reassign them.
 */
package es.mitera.amialcance.buttonsinterface.architecture.utils;

import android.util.Log;

public class  TAGS {
public static String TAG_COM="comunicacion" ;
public static String TAG_MGR="ProcessManager" ;
public static String TAG_IG="ig" ;
public static String TAG_LOGIN="LOGINV2" ;
public static String TAG_CONN="conexion" ;
public static String TAG_PROC="A/SYNC" ;
public static String TAG_AC_RESULT="result" ;
public static String TAG_XMPP="XMPP" ;
public static String TAG_IJ="IJ" ;
public static String TAG_V0="V0" ;
public static String TAG_TIEMPO="TIEMPO" ;
public static String TAG_TIEMPO1="TIEMPO1" ;
public static String TAG_LAUNCH_AC="LAUNCH" ;
public static String TAG_RECEIVER="RECEIVER" ;
public static String TAG_LOGINV2="LOGINV2";
public static String TAG_MEME1="MEME1";
public static String AMIALCANCE_AC_SERVICE="AMIAL_ACCESSIBILITY";
private static boolean debug=false;
/**
 * While debug is false nothing is logged, but callers still build their message strings before the
 * call.
 */
public static void DEBUG(String TAG,String msg){
	if(debug){
		Log.d(TAG, msg);
	}
}
}
