/*
 * Shows and edits the per-app scan entries of one profile, chosen by index, as rows of a
 * RecyclerView list. Each row is bound from the profile list stored in preferences through
 * PreferencesModel. A row's app button opens a dialog of launcher apps and its scan button opens a
 * dialog of scan types, and the row is written back only once both are chosen. The installed-app
 * list is shared through Session under one key: ReadAppsTask fills it in the background and hands
 * its result to the adapter field, and notifyMyChanges reloads both the profiles and that list
 * before redrawing.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScanByApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScanByAppAdapter extends RecyclerView.Adapter<ScanByAppAdapter.ViewHolder> {


    private Context context;
    private LayoutInflater inflater = null;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Index into profiles of the profile being edited; every row lookup and getItemCount need it
     * to be in range.
     */
    private int positionSelected;
    private PreferencesModel mPModel;
    /**
     * Working copy of the profiles that the click handlers edit and persist. Bind rereads
     * preferences instead, so the two must be kept in step through notifyMyChanges.
     */
    private ArrayList<ProfileAMiAlcance> profiles;
    /**
     * Apps offered in the app dialog, each with a name and a package name; entries already used by
     * this profile are filtered out of it on each tap.
     */
    ArrayList<ScanByApp> appInstalled;


    public ScanByAppAdapter(Context c, int position) {
        context = c;
        positionSelected = position;
        inflater = LayoutInflater.from(c);
        mPModel = new PreferencesModel(context.getApplicationContext());
        // Profiles are read once here; after each write, notifyMyChanges reloads them.
        profiles = mPModel.getProfilesFromPreferences();
        // This is empty until ReadAppsTask has stored a list in Session; the click handler then
        // starts a read.
        appInstalled=(ArrayList<ScanByApp>) Session.getAttribute("LISTAPPINSTALLED", new ArrayList<ScanByApp>());
    }

    public ArrayList<ProfileAMiAlcance> getProfiles(){
        return profiles;
    }

    public void setProfiles(ArrayList<ProfileAMiAlcance> profiles) {
        this.profiles = profiles;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_app, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The row text comes straight from preferences, not from the profiles field, so a row
        // shows only what has been saved.
        holder.spinnerApp.setText(mPModel.getProfilesFromPreferences().get(positionSelected).getmScanerByApp().get(position).getAppName());

        // Holders are reused, so both flags are set from this row's own data on every bind.
        holder.appSelected = !holder.spinnerApp.getText().toString().equals(context.getString(R.string.btn_selectApp));
        holder.packageName = mPModel.getProfilesFromPreferences().get(positionSelected).getmScanerByApp().get(position).getAppPackageName();
        // The generic Android icon is set first, so it stays in place when the package lookup
        // below fails, for example for an app that has been uninstalled.
        holder.spinnerApp.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_android_black_24dp), null, null, null);

        try {
            //obtenemos el icono de la aplicacion lanzadora
            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"onBind scanbyapp");
            Drawable icon = context.getPackageManager().getApplicationIcon(holder.packageName);
            // Icons are drawn into 50x50 pixels so all rows match; any Drawable will do (adaptive
            // icons too). Only NameNotFoundException is caught.
            Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, 50, 50);
            icon.draw(new Canvas(bitmap));
            icon = new BitmapDrawable(context.getResources(), bitmap);
            //cargamos el icono en el boton de seleccionar App
            holder.spinnerApp.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A stored app name other than the placeholder marks the row done; the scan check further
        // down can still switch it to the clear icon.
        if (!holder.spinnerApp.getText().equals(context.getResources().getString(R.string.btn_selectApp))){
            holder.checkButton.setImageResource(R.drawable.ic_done_black_24dp);
        }

        holder.spinnerApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Quitamos aplicaciones que ya esten en la lista
                ArrayList<ScanByApp> scanByApps = profiles.get(positionSelected).getmScanerByApp();
                // Apps already configured in this profile are dropped from the choosable list, so
                // one app cannot be given two entries. removePkgName returns a filtered copy, so
                // Session's list keeps them for the other profiles.
                for(ScanByApp sca : scanByApps){
                    if(ScanByApp.containsPkgName(appInstalled,sca.getAppPackageName())){
                        appInstalled = ScanByApp.removePkgName(appInstalled,sca.getAppPackageName());
                    }
                }
                // With nothing to offer, the tap only starts a background read and no dialog
                // opens. The task hands the result to this adapter when it ends, so the next tap
                // offers it.
                if (appInstalled == null || appInstalled.isEmpty()) {
                    new ReadAppsTask().execute("");

                } else if (!appInstalled.isEmpty()){
                    new MaterialDialog.Builder(context)
                            .title(R.string.btn_selectApp)
                            .titleColor(context.getResources().getColor(R.color.accent))
                            .items(ScanByApp.getListStringAppName(appInstalled))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // The index which matches appInstalled because the dialog
                                    // items were built from that same list, in the same order.
                                    holder.spinnerApp.setText(text);
                                    holder.appName = String.valueOf(text);
                                    holder.packageName = String.valueOf(appInstalled.get(which).getAppPackageName());

                                    try {
                                        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"scanbyapp onclick");
                                        Drawable icon = context.getPackageManager().getApplicationIcon(holder.packageName);
                                        // The raw icon is shown at its intrinsic size here; once
                                        // the entry is saved, the rebind from notifyMyChanges
                                        // draws it at 50x50.
                                        holder.spinnerApp.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    holder.appSelected = true;

                                    // Without a scan, the choice lives only in the holder, and the
                                    // next bind rereads preferences and shows the placeholder
                                    // again.
                                    if (holder.scanSelected) {
                                        // hemos seleccionado la app y el Scan
                                        savePreferences(position, String.valueOf(text), holder.packageName, String.valueOf(holder.spinnerScan.getText()));
                                        holder.checkButton.setImageResource(R.drawable.ic_done_black_24dp);
                                    }
                                }

                            }).show();
                }
            }
        });

        // get Scan data from model
        holder.spinnerScan.setText(mPModel.getProfilesFromPreferences().get(positionSelected).getmScanerByApp().get(position).getScanName());
        // Placeholder scan text means the row is incomplete, so the clear icon is shown even when
        // an app has been chosen.
        if (holder.spinnerScan.getText().equals(context.getResources().getString(R.string.btn_selectScan))) {
            holder.checkButton.setImageResource(R.drawable.ic_clear_black_24dp);
        }
        holder.spinnerScan.setCompoundDrawablesWithIntrinsicBounds(
                getIdIconImage(holder.spinnerScan.getText().toString(), context), 0, 0, 0);

        holder.scanSelected = !holder.spinnerScan.getText().toString().equals(context.getString(R.string.btn_selectScan));

        holder.spinnerScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scan names come from the scanTypesNames array; getIdIconImage and the scan mode
                // in savePreferences also index that array, so its order matters.
                new MaterialDialog.Builder(context)
                        .title(R.string.btn_selectScan)
                        .titleColor(context.getResources().getColor(R.color.accent))
                        .items(R.array.scanTypesNames)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                holder.spinnerScan.setText(text);
                                holder.scanSelected = true;

                                holder.spinnerScan.setCompoundDrawablesWithIntrinsicBounds(
                                        getIdIconImage(holder.spinnerScan.getText().toString(), context), 0, 0, 0);

                                // The save uses the app text on the button and the holder's
                                // packageName, which either bind or the app dialog has set.
                                if (holder.appSelected) {
                                    // hemos seleccionado la app y el Scan
                                    savePreferences(position, String.valueOf(holder.spinnerApp.getText()), holder.packageName, String.valueOf(text));
                                    holder.checkButton.setImageResource(R.drawable.ic_done_black_24dp);
                                }
                            }
                        }).show();
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entry is removed by its list index from the working copy and the whole
                // profile list is persisted. The app read then restarts, so that the app dropped
                // from appInstalled on an earlier tap can be offered again.
                profiles.get(positionSelected).getmScanerByApp().remove(position);
                mPModel.setProfileList(profiles);
                new ReadAppsTask().execute("");

                holder.appSelected = false;
                holder.scanSelected = false;
                // notifyMyChanges runs at once, so it takes the list Session held before this read
                // ends; the fresh list reaches the field in onPostExecute.
                notifyMyChanges();

            }
        });
    }

    // saves the selected scanByApp item in the selected profileAMiAlcance preferences
    private void savePreferences(int position, String nameApp, String namePackage, String nameScan) {

        // The entry is replaced by removing it and then adding the new one at the same index, so
        // the row keeps its place; position must be a valid index in this profile's list.
        profiles.get(positionSelected).getmScanerByApp().remove(position);
        // The enable and disable codes are looked up from the scan name and parsed as integers; a
        // non-numeric code makes parseInt throw NumberFormatException.
        ScanByApp nwScanByApp = new ScanByApp(Integer.parseInt(ScanByApp.getEnableCodeFromScan(
                nameScan, context)), Integer.parseInt(ScanByApp.getDisableCodeFromScan(nameScan, context)), nameApp,
                namePackage, nameScan);

        // Only scan types at indices 2, 3 and 4 of scanTypesNames set a mode: index 2 gives "0", 3
        // gives "2" and 4 gives "1". For example, a scan named like entry 3 is stored with mode
        // "2". Other scans keep whatever mode the new ScanByApp already holds.
        if (context.getResources().getStringArray(R.array.scanTypesNames)[2].equalsIgnoreCase(nameScan)) {
            nwScanByApp.setScanMode("0");
        } else if (context.getResources().getStringArray(R.array.scanTypesNames)[3].equalsIgnoreCase(nameScan)) {
            nwScanByApp.setScanMode("2");
        } else if (context.getResources().getStringArray(R.array.scanTypesNames)[4].equalsIgnoreCase(nameScan)) {
            nwScanByApp.setScanMode("1");
        }
        profiles.get(positionSelected).getmScanerByApp().add(position, nwScanByApp);
        // Persisting and then reloading through notifyMyChanges makes bind, which reads
        // preferences, show the new entry.
        mPModel.setProfileList(profiles);
        notifyMyChanges();
    }

    // return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the entries in the working copy, while bind indexes the list read from
        // preferences, so both must hold the same entries.
        return profiles.get(positionSelected).getmScanerByApp().size();
    }

    /**
     * Reloads the profiles and the installed app list from storage and refreshes the list.
     */
    public void notifyMyChanges() {
        profiles = mPModel.getProfilesFromPreferences();
        // The cast relies on Session holding an ArrayList under this key, which is what
        // ReadAppsTask stores there.
        appInstalled=(ArrayList<ScanByApp>) Session.getAttribute("LISTAPPINSTALLED", new ArrayList<ScanByApp>());
        notifyDataSetChanged();
    }

    /**
     * Builds the choosable app list off the main thread, stores it in Session under the shared
     * key, and gives it to this adapter when done.
     */
    private class ReadAppsTask extends AsyncTask<String, Integer, List<ScanByApp>> {

        @Override
        protected List<ScanByApp> doInBackground(String... params) {
            // This local list shadows the adapter field; onPostExecute stores it there.
            List<ScanByApp> appInstalled = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            Intent i = new Intent(
                    Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // Each launcher activity is a separate result, so an app with several launcher
            // activities appears more than once here.
            List<ResolveInfo> lst = pm.queryIntentActivities(i, 0);
            for (ResolveInfo resolveInfo : lst) {
                try {

                    ScanByApp appsPackage = new ScanByApp();
                    // The label is taken from the application, not the activity, so repeated
                    // entries for one app carry the same name.
                    appsPackage.setAppName(String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(resolveInfo.activityInfo.packageName,
                            PackageManager.GET_META_DATA))));
                    appsPackage.setAppPackageName(resolveInfo.activityInfo.packageName);
                    appInstalled.add(appsPackage);


                } catch (PackageManager.NameNotFoundException e) {
                    // A package that disappears between the query and this lookup is skipped.
                    e.printStackTrace();
                }
            }

            // Duplicates are collapsed with ScanByApp's own equality (same package name). The set
            // loses order, so the list is sorted again afterwards.
            Set<ScanByApp> scanByAppSet = new HashSet<>();
            scanByAppSet.addAll(appInstalled);
            appInstalled.clear();
            appInstalled.addAll(scanByAppSet);
            // A fresh ScanByApp serves as the Comparator; the order it defines is the order the
            // dialog lists.
            Collections.sort(appInstalled, new ScanByApp());

            // This write happens on the background thread; the constructor and notifyMyChanges
            // read this key.
            Session.setAttribute("LISTAPPINSTALLED", appInstalled);


            return appInstalled;
        }

        @Override
        protected void onPostExecute(List<ScanByApp> apps) {
            // Runs on the main thread; the cast holds because doInBackground builds an ArrayList.
            appInstalled = (ArrayList<ScanByApp>) apps;
        }

    }

    /**
     * Holds one row's views and the choices made in it; the two flags let each dialog check
     * whether the other half is set before saving.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public Button spinnerApp, spinnerScan; // textViews which show Apps/Scan names
        public ImageButton deleteButton, checkButton;
        /**
         * appName is set only by the app dialog; packageName is also filled from the stored entry
         * on bind.
         */
        public String appName, packageName;
        public boolean appSelected = false, scanSelected = false;


        public ViewHolder(View itemView) {
            super(itemView);
            // get Items in row_layout and assign them to spinnerApp or sppinnerScan
            spinnerApp = (Button) itemView.findViewById(R.id.spinner_appSelect);
            spinnerScan = (Button) itemView.findViewById(R.id.spinner_scanType);
            // set the delete and check buttons in row_layout
            deleteButton = (ImageButton) itemView.findViewById(R.id.btn_deleteScanbyapp);
            checkButton = (ImageButton) itemView.findViewById(R.id.btn_checkScanbyApp);

        }
    }

    /**
     * Maps a scan name to a mipmap id by exact match against the placeholder and entries 0, 1 and
     * 5 of scanTypesNames, then by the substring EVA. With no match it returns 0, which
     * setCompoundDrawablesWithIntrinsicBounds takes as no icon.
     */
    public int getIdIconImage(String scanName, Context context) {
        int idResource = 0;

        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"iconooo:" + scanName);

        if (scanName.equals(context.getResources().getString(R.string.btn_selectScan))) {
            // The placeholder and entry 0 share the launcher icon.
            idResource = R.mipmap.ic_launcher;
        } else if (scanName.equals(context.getResources().getStringArray(R.array.scanTypesNames)[0])) {
            idResource = R.mipmap.ic_launcher;
        } else if (scanName.equals(context.getResources().getStringArray(R.array.scanTypesNames)[1])) {
            idResource = R.mipmap.mouse4all;
        } else if (scanName.equals(context.getResources().getStringArray(R.array.scanTypesNames)[5])) {
            idResource = R.mipmap.mefacilyta_click;
        } else if (scanName.contains("EVA")) {
            // Reached only after every exact match above has failed, so an exact match wins over a
            // name that also contains EVA.
            idResource = R.mipmap.eva;
        }
        return idResource;
    }
}
