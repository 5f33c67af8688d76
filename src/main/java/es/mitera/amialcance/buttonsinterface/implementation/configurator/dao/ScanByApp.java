/*
 * Describes how scanning applies to one app: the app's name and package, its enable and disable
 * codes, and a scan mode, type and name. equals and hashCode identify entries by package name. An
 * instance also serves as a Comparator that orders entries by app name, ignoring case. Static
 * helpers search, filter and list entries, and map a scan name to its enable or disable code
 * through string-array resources matched by position.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

import android.content.Context;

import es.mitera.amialcance.buttonsinterface.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;

public class ScanByApp implements Comparator<ScanByApp>{
	private int enableCode;
	private int disableCode;
	private String appName;
	private String appPackageName;
	private int scanType;
	private String scanMode;
	private String scanName;

	/**
	 * Leaves both codes and scanType at 0 and every string null.
	 */
	public ScanByApp() {

	}

	/**
	 * scanMode is set to an empty string rather than left null; no constructor sets scanType, so
	 * it stays 0 until setScanType is called.
	 */
	public ScanByApp(int enablecode, int disablecode, String appname, String packagename, String scanName) {
		this.enableCode = enablecode;
		this.disableCode = disablecode;
		this.appName = appname;
		this.appPackageName = packagename;
		this.scanMode = "";
		this.scanName = scanName;
	}

	public ScanByApp(int enablecode, int disablecode, String appname, String appPackagename, String scanMode, String scanName) {
		this.enableCode = enablecode;
		this.disableCode = disablecode;
		this.appName = appname;
		this.appPackageName = appPackagename;
		this.scanMode = scanMode;
		this.scanName = scanName;
	}

	public String getScanMode() {
		return this.scanMode;
	}

	public void setScanMode(String scanMode) {
		this.scanMode = scanMode;
	}

	public int getEnableCode() {
		return this.enableCode;
	}

	public void setEnableCode(int enableCode) {
		this.enableCode = enableCode;
	}

	public int getDisableCode() {
		return this.disableCode;
	}

	public void setDisableCode(int disableCode) {
		this.disableCode = disableCode;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppPackageName() {
		return this.appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public int getScanType() {
		return this.scanType;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public String getScanName() {
		return this.scanName;
	}

	public void setScanName(String scanName) {
		this.scanName = scanName;
	}

	public static String getEnableCodeFromScan(String namescan, Context context) {
		// scanTypesNames, scanTypesEnableCode and scanTypesDisableCode are read as parallel
		// arrays. The index of the first exact name match picks the code, and null is returned
		// when no name matches. For example, a name at index 2 returns the third enable code, as a
		// String.
		String[] scanNames = context.getResources().getStringArray(R.array.scanTypesNames);
		for(int i=0; i<scanNames.length; i++) {
			if (scanNames[i].equals(namescan)) {
				return context.getResources().getStringArray(R.array.scanTypesEnableCode)[i];
			}
		}
		return null;
	}

	public static String getDisableCodeFromScan(String namescan, Context context) {
		// Uses the same index lookup as getEnableCodeFromScan, but reads from the disable-code
		// array.
		String[] scanNames = context.getResources().getStringArray(R.array.scanTypesNames);
		for(int i=0; i<scanNames.length; i++) {
			if (scanNames[i].equals(namescan)) {
				return context.getResources().getStringArray(R.array.scanTypesDisableCode)[i];
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "ScanByApp{" +
			"enableCode=" + enableCode +
			", disableCode=" + disableCode +
			", appName='" + appName + '\'' +
			", appPackageName='" + appPackageName + '\'' +
			", scanType=" + scanType +
			", scanMode='" + scanMode + '\'' +
			", scanName='" + scanName + '\'' +
			'}';
	}

	@Override
	public int compare(ScanByApp p1, ScanByApp p2) {
		// Orders by app name ignoring case, so "browser" sorts before "Camera". The receiving
		// instance's own fields play no part, so any instance, even one from the no-argument
		// constructor, works as the comparator.
		return p1.getAppName().compareToIgnoreCase(p2.getAppName());
	}

	/**
	 * Two entries are the same app when they name the same package; the other fields are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ScanByApp && Objects.equals(appPackageName, ((ScanByApp) o).appPackageName);
	}

	@Override
	public int hashCode() {
		// Hashes the same field that equals compares, so entries with equal packages land in the
		// same hash bucket.
		return Objects.hashCode(appPackageName);
	}

	public static boolean containsPkgName(ArrayList<ScanByApp> scanByApps, String pkgName) {
		boolean found = false;
		for (ScanByApp sca: scanByApps){
			// Matches exactly and case-sensitively, and stops at the first hit.
			if(sca.getAppPackageName().equals(pkgName)) {
				found = true;
				break;
			}
		}
		return  found;
	}

	public static boolean containsAppName(ArrayList<ScanByApp> scanByApps, String appName) {
		boolean found = false;
		for (ScanByApp sca: scanByApps){
			// Matches app names exactly and case-sensitively, unlike compare, which ignores case.
			if(sca.getAppName().equals(appName)) {
				found = true;
				break;
			}
		}
		return  found;
	}

	/**
	 * Matches are collected first and removed afterwards. Removing inside the for-each would throw
	 * ConcurrentModificationException. The given list is left as it is; a filtered copy is
	 * returned.
	 */
	public static ArrayList<ScanByApp> removePkgName(ArrayList<ScanByApp> scanByApps, String pkgName) {
		scanByApps = new ArrayList<>(scanByApps);
		ArrayList<ScanByApp> appsToRemove = new ArrayList<>();
		for (ScanByApp sca: scanByApps){
			if(sca.getAppPackageName().equals(pkgName)) {
				appsToRemove.add(sca);
			}
		}
		for (ScanByApp appToRemove: appsToRemove ) {
			// equals compares package names, so each call removes one entry of pkgName; one call
			// per collected entry removes them all.
			scanByApps.remove(appToRemove);
		}
		return scanByApps;
	}

	/**
	 * Keeps list order and duplicates, giving one name per entry.
	 */
	public static ArrayList<String> getListStringAppName(ArrayList<ScanByApp> scanByApps) {
		ArrayList<String> appName = new ArrayList<>();
		for (ScanByApp sca: scanByApps){
			appName.add(sca.getAppName());
		}
		return appName;
	}
}
