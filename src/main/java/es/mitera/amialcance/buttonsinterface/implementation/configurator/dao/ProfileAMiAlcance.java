/*
 * Data object for one user profile: its name, access type, scanning settings, peripheral settings,
 * per-app scan entries and a map of named ActionBasic entries. PreferencesModel saves and loads it
 * as JSON with Gson, so its fields make up the stored profile. Each profile carries a string id,
 * either a random UUID for a new profile or one supplied by the caller.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ProfileAMiAlcance {
	private String _id;
	private String profileName;
	private int accesType;
	private ScannerComponent scannerComponent;
	private PeripheralSettings peripheralSettings;
	/**
	 * The entries are ScanByApp records, which count as equal when their package names match.
	 */
	private ArrayList<ScanByApp> mScanerByApp;
	private HashMap<String, ActionBasic> mActionsAutomat;


	public ArrayList<ScanByApp> getmScanerByApp() {
		return mScanerByApp;
	}

	public void setmScanerByApp(ArrayList<ScanByApp> mScanerByApp) {
		this.mScanerByApp = mScanerByApp;
	}



	/**
	 * Creates a profile with a fresh random id and an empty action map; the scan-by-app list comes
	 * in as a raw ArrayList and is stored without a copy.
	 */
	public ProfileAMiAlcance(String name, int accesType, ScannerComponent scannerComponent,
	                         PeripheralSettings peripheralSettings, ArrayList scanerByApp) {
		this.profileName = name;
		this.accesType = accesType;
		this.scannerComponent = scannerComponent;
		this.peripheralSettings = peripheralSettings;
		this._id = UUID.randomUUID().toString();
		this.mScanerByApp = scanerByApp;
		this.mActionsAutomat = new HashMap<>();
	}

	/**
	 * Keeps the caller's id and starts with empty scan-by-app and action collections.
	 */
	public ProfileAMiAlcance(String id, String name, int accesType, ScannerComponent scannerComponent,
	                         PeripheralSettings peripheralSettings) {
		this._id = id;
		this.profileName = name;
		this.accesType = accesType;
		this.scannerComponent = scannerComponent;
		this.peripheralSettings = peripheralSettings;
		this.mScanerByApp = new ArrayList<>();
		this.mActionsAutomat = new HashMap<>();
	}

	/**
	 * Builds a default profile: access type 0, automatic scanning with ScannerComponent's
	 * defaults, default PeripheralSettings and a new random id.
	 */
	public ProfileAMiAlcance(String name) {
		this.profileName = name;
		this.accesType = 0;
		this.scannerComponent = new ScannerComponent(ScannerComponent.AUTOMATIC_SCANNING);
		this.peripheralSettings = new PeripheralSettings();
		this._id = UUID.randomUUID().toString();
		this.mActionsAutomat = new HashMap<>();
		// The scan-by-app list is read from the session attribute under this key, with a new empty
		// list passed as the default; the result is cast without a type check.
		this.mScanerByApp = (ArrayList<ScanByApp>) Session.getAttribute("TRUSTEDAPPInstalled", new ArrayList<>());
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public int getAccesType() {
		return accesType;
	}

	public void setAccesType(int accesType) {
		this.accesType = accesType;
	}

	public ScannerComponent getScannerComponent() {
		return this.scannerComponent;
	}

	public void setScannerComponent(ScannerComponent scannerComponent) {
		this.scannerComponent = scannerComponent;
	}

	public PeripheralSettings getPeripheralSettings() {
		return peripheralSettings;
	}

	public void setPeripheralSettings(PeripheralSettings peripheralSettings) {
		this.peripheralSettings = peripheralSettings;
	}

	public HashMap<String, ActionBasic> getmActionsAutomat() {
		// Profiles deserialized without this field get an empty map
		if (this.mActionsAutomat == null) {
			this.mActionsAutomat = new HashMap<>();
		}
		return mActionsAutomat;
	}

	public void setmActionsAutomat(HashMap<String, ActionBasic> mActionsAutomat) {
		this.mActionsAutomat = mActionsAutomat;
	}

	@Override
	public String toString() {
		return "ProfileAMiAlcance{" +
			"_id='" + _id + '\'' +
			", profileName='" + profileName + '\'' +
			", accesType=" + accesType +
			", scannerComponent=" + scannerComponent +
			", peripheralSettings=" + peripheralSettings +
			", mScanerByApp=" + mScanerByApp +
			", mActionsAutomat=" + mActionsAutomat +
			'}';
	}
}
