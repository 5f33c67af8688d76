/*
 * Reads and writes the app's default SharedPreferences. Single typed values are stored under keys
 * the caller gives. The whole profile list is stored as one JSON string under a fixed key. Gson
 * serializes the profiles on save and rebuilds them into a fresh ArrayList on load. The selected
 * profile is found through an int index stored under a separate key. Every write opens an editor
 * and calls commit, which writes synchronously before returning.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferencesModel {

	private SharedPreferences sharedPrefs = null;
	private final Context context;

	private static final String PROFILE_PREFERENCES = "profilepreferences";
	private static final String PROFILE_LIST = "profilelist";
	public static final String PREFERENCES_PASS_MEFACILYTA = "preferences_pass_mefacilyta";
	public static final String PREFERENCES_USER_MEFACILYTA = "preferences_user_mefacilyta";
	public static final String PREFERENCES_IS_USE_DESKTOP = "preferences_isusedesktop";
	private static final String PROFILE_SELECTED_POS = "profileselectedpos";
	private final List<ProfileAMiAlcance> profiles = new ArrayList<>();

	public PreferencesModel(Context context) {
		this.context = context;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setStringParam(String parameter, String value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(parameter, value);
		editor.commit();
	}

	public void setIntParam(String parameter, int value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(parameter, value);
		editor.commit();
	}

	public void setBooleanParam(String parameter, boolean value) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(parameter, value);
		editor.commit();
	}

	public boolean getBooleanParam(String parameter, boolean defaultValue) {
		return sharedPrefs.getBoolean(parameter, defaultValue);
	}

	public String getStringParam(String parameter, String defectValue) {
		return sharedPrefs.getString(parameter, defectValue);
	}


	public void setProfileList(List<ProfileAMiAlcance> lpp) {

		SharedPreferences.Editor editor = sharedPrefs.edit();
		Gson gson = new Gson();
		// Each save replaces the whole stored list; there is no per-profile update.
		String jsonProfiles = gson.toJson(lpp);
		editor.putString(PROFILE_LIST, jsonProfiles);
		editor.commit();

	}

	public ArrayList<ProfileAMiAlcance> getProfilesFromPreferences(){

		List<ProfileAMiAlcance> profileList = new ArrayList<>();

		if (sharedPrefs.contains(PROFILE_LIST)) {

			try {
				String jsonProfiles = sharedPrefs.getString(PROFILE_LIST, "0");
				Gson gson = new Gson();
				if (jsonProfiles != null) {
					ProfileAMiAlcance[] profileItem = gson.fromJson(jsonProfiles,
							ProfileAMiAlcance[].class);

					// Arrays.asList gives a fixed-size view, so it is copied into an ArrayList,
					// which also makes the cast on return hold.
					profileList = Arrays.asList(profileItem);
					profileList = new ArrayList<>(profileList);
				}

			} catch (Exception e) {
				// When parsing fails, the error is printed and the method returns an empty list.
				e.printStackTrace();
			}
		}
		return (ArrayList<ProfileAMiAlcance>) profileList;
	}

	public ProfileAMiAlcance getcurrentProfile(){
		ArrayList<ProfileAMiAlcance> profileList = getProfilesFromPreferences();
		// -1 means no selection is stored, which gives null; any other value is used directly as
		// an index into the freshly loaded list.
		int currentPosition = sharedPrefs.getInt(PROFILE_SELECTED_POS, -1);
		return (currentPosition != -1)? profileList.get(currentPosition):null;
	}


	public SharedPreferences getSharedPrefs() {
		return sharedPrefs;
	}

	public void clearSharedPreference() {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.clear();
		editor.commit();
	}

	public void removeValue(String parameter) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove(parameter);
		editor.commit();
	}


	public int getPositionProfile(ArrayList<ProfileAMiAlcance> profilesList,
								  String nProfile) {
		// 9999 is returned when no name matches. The loop does not stop at the first match, so
		// with duplicate names the last one wins: for "Home", "work", "Work" and nProfile "WORK",
		// case is ignored and the result is 2.
		int position = 9999;

		for (int i = 0; i < profilesList.size(); i++) {
			if (profilesList.get(i).getProfileName().equalsIgnoreCase(nProfile)) {
				position = i;
			}
		}

		return position;

	}


}
