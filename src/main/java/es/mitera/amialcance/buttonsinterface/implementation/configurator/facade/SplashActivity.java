/*
 * Runs the splash screen: on creation it builds the update prompt, starts a background scan of
 * launchable apps, stores in the Session which of four fixed packages are installed, starts
 * Crashlytics and hides the system bars. On each resume it posts the package name to a version
 * endpoint. An empty or incomplete answer, a network error, or an enabled entry for this build
 * leads to launchMainConfigurator; otherwise the blocking update dialog appears.
 * launchMainConfigurator shows the terms dialog until the user has accepted once, then opens
 * MainActivityConfigurator after a delay posted on splashHandler, which onPause clears.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScanByApp;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before moving on to the configurator, used both after the version
     * check and after the terms are accepted.
     */
    private static int SPLASH_TIME_OUT = 3000;
    View decorView;
    /**
     * Immersive sticky flags, applied to the decor view at the end of onCreate, so the splash runs
     * full screen with the navigation bar hidden until the user swipes it back.
     */
    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private PreferencesModel pModel;
    private Context context;
    private String TAG = this.getClass().getSimpleName();

    private String packageName;
    private String versionCode;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    /**
     * Every delayed move to the configurator is posted here, which is what lets onPause cancel all
     * of them with a single removeCallbacksAndMessages call.
     */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.context = this;
        this.packageName=this.getPackageName();
        // This build's number as a string. isVersionEnabled compares it by text equality with each
        // server entry's versionCode field.
        this.versionCode=String.valueOf(33);

        // 1. Instantiate an AlertDialog.Builder with its constructor
        builder = new AlertDialog.Builder(context);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setCancelable(false);
        builder.setTitle(R.string.update_available).setMessage(R.string.update_available_message);
        // The update button opens this package's store listing and finishes the splash, so this
        // path never reaches the configurator.
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "Update Amialcance");
                final String appPackageName = getPackageName();
                SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + appPackageName)));
                SplashActivity.this.finish();
            }
        });
        // Declining also finishes the splash; with setCancelable(false) these two buttons are the
        // only ways to close the dialog.
        builder.setNegativeButton(R.string.negative_dialog_delete_automat, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((SplashActivity)context).finish();
            }
        });

        // 3. Get the AlertDialog from create()
        dialog = builder.create();
        // The launcher scan runs off the main thread and publishes its own result to the Session;
        // nothing here waits for it or reads its return value.
        new ReadAppsTask().execute("");


        // Each of the four fixed packages that getPackageInfo finds gets an entry with the same
        // two numeric codes and the first scan type name. The list, possibly empty, is stored
        // under TRUSTEDAPPInstalled.
        List<ScanByApp> sca = new ArrayList<>();
        if (appInstalled("es.mitera.mefacilytadesktop.controlador")) {
            sca.add(new ScanByApp(10061001, 10061002,
                                    "Mefacilyta Desktop", "es.mitera.mefacilytadesktop.controlador", context.getResources().getStringArray(R.array.scanTypesNames)[0]));
        }
        if (appInstalled("es.mitera.elabora.controlador")) {
            sca.add(new ScanByApp(10061001, 10061002,
                    "Mefacilyta", "es.mitera.elabora.controlador", context.getResources().getStringArray(R.array.scanTypesNames)[0]));
        }
        if (appInstalled("com.wildbit.boccia")) {
            sca.add(new ScanByApp(10061001, 10061002,
                    "Bocciapp", "com.wildbit.boccia", context.getResources().getStringArray(R.array.scanTypesNames)[0]));
        }
        if (appInstalled("com.wildbit.speedstar")) {
            sca.add(new ScanByApp(10061001, 10061002,
                    "SpeedStar", "com.wildbit.speedstar", context.getResources().getStringArray(R.array.scanTypesNames)[0]));
        }
        Session.setAttribute("TRUSTEDAPPInstalled", sca);

        Fabric.with(this, new Crashlytics());
        this.pModel = new PreferencesModel(getApplicationContext());
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // The version check runs again on every resume, not just on creation, and this is what
        // re-posts the delayed navigation that onPause dropped.
        requestAppUpdate();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // A pending move to the configurator is dropped; the check on resume posts it again.
        splashHandler.removeCallbacksAndMessages(null);
    }

    private void requestAppUpdate(){
        // A new Volley queue is made for each check. The request is a form POST whose only
        // parameter, packageName, comes from getParams.
        RequestQueue quee = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.url_version_code) ,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        TAGS.DEBUG(TAG, response);
                        // An empty JSON array or the server's literal incomplete-request text
                        // means no version rules apply, so startup goes on as if this build were
                        // allowed.
                        if(response.equals("[]") || response.equals("Peticion Incompleta") ){
                            launchMainConfigurator();
                        }else if(isVersionEnabled(response)){
                                launchMainConfigurator();
                        }else{
                            // Reached when no entry enables this build, including when the body is
                            // not valid JSON, since isVersionEnabled then returns false.
                            dialog.show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TAGS.DEBUG(TAG, "onErrorResponse "+error);
                        // Network and server errors never block startup; they go straight on to
                        // the configurator path.
                        launchMainConfigurator();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("packageName",packageName);
                return params;
            }
        }; quee.add(stringRequest);
    }

    /**
     * Returns true at the first array element whose versionCode equals this build's and whose
     * enabled field is the string "1". Example: [{"versionCode":"33","enabled":"0"}] gives false
     * and the update dialog shows, while
     * [{"versionCode":"32","enabled":"1"},{"versionCode":"33","enabled":"1"}] gives true on the
     * second element. Elements without versionCode are skipped, and malformed JSON is logged and
     * yields false.
     */
    private boolean isVersionEnabled(String response) {
        try {
            boolean verif= false;
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i=0; i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    if(jsonObject.has("versionCode")){
                        if(versionCode.equals(jsonObject.getString("versionCode"))){
                            if(jsonObject.has("enabled") && jsonObject.getString("enabled").equals("1")){
                                verif=true;
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return verif;
        } finally {

        }
    }

    /**
     * APPINSTALLED defaults to false and this class sets it only when the terms are accepted. So
     * the first run goes through the terms dialog, and later runs wait SPLASH_TIME_OUT and then
     * open the configurator.
     */
    public void launchMainConfigurator() {

        boolean installed = this.pModel.getBooleanParam("APPINSTALLED", false);

        if (installed) {
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent2MainConfigurator();
                }
            }, SPLASH_TIME_OUT);
        } else {
            showDialogTermsAndConditions();
        }

    }

    private void intent2MainConfigurator() {
        Intent intent = new Intent(this, MainActivityConfigurator.class);
        // SINGLE_TOP reuses the configurator if it is already on top of the task, and finish
        // removes the splash so Back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that exception is
     * turned into false instead of being propagated.
     */
    public boolean appInstalled(String packageName) {
        PackageManager packageManager = this.context.getPackageManager();
        boolean appInstalled;
        try {
            packageManager.getPackageInfo(packageName, 0);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    private void showDialogTermsAndConditions() {

        // Touching outside does not close this dialog. Accepting stores the flag and schedules the
        // delayed move, and declining finishes the activity.
        new MaterialDialog.Builder(SplashActivity.this)
                .title(R.string.tituloterminos)
                .content(R.string.terminosycondiciones)
                .positiveText(R.string.dialog_terms_button_credentials)
                .negativeText(R.string.dialog_terms_button_cancel)
                .positiveColorRes(android.R.color.black)
                .negativeColorRes(android.R.color.black)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The flag is persisted before the delay. If the user leaves during
                            // the wait, onPause drops the move and the next resume finds the flag
                            // set, so it posts the move again without showing the terms.
                            pModel.setBooleanParam("APPINSTALLED", true);

                            splashHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    intent2MainConfigurator();
                                }
                            }, SPLASH_TIME_OUT);

                            dialog.cancel();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.cancel();
                            SplashActivity.this.finish();
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.cancel();
                            SplashActivity.this.finish();
                        }
                    })
                .titleColorRes(R.color.colorPrimary)
                .contentColorRes(android.R.color.black)
                .backgroundColorRes(R.color.white)
                .dividerColorRes(R.color.colorPrimary)
                .positiveColor(Color.RED)
                .negativeColor(Color.RED)
                .theme(Theme.DARK)
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * Queries every activity that answers MAIN with the LAUNCHER category and turns each into a
     * ScanByApp holding its label and package name. It then merges duplicates, sorts with a
     * ScanByApp instance as the comparator, and stores the list in the Session under
     * LISTAPPINSTALLED.
     */
    private class ReadAppsTask extends AsyncTask<String, Integer, List<ScanByApp>> {
        @Override
        protected List<ScanByApp> doInBackground(String... params) {
            List<ScanByApp> appInstalled = new ArrayList<>();
            ScanByApp appsPackage;
            PackageManager pm = context.getPackageManager();
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> lst = pm.queryIntentActivities(i, 0);
            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "New Launcher Size "+ lst.size());
            for (ResolveInfo resolveInfo : lst) {
                try {
                    appsPackage = new ScanByApp();
                    // A package whose application info cannot be looked up is logged and skipped,
                    // so the list can be shorter than the launcher query result.
                    appsPackage.setAppName(String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_META_DATA))));
                    appsPackage.setAppPackageName(resolveInfo.activityInfo.packageName);
                    appInstalled.add(appsPackage);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // An app with several launcher activities appears several times. The HashSet merge
            // keeps one per package through ScanByApp's equals and hashCode, and it loses the
            // order, hence the sort that follows.
            Set<ScanByApp> scanByAppSet = new HashSet<>();
            scanByAppSet.addAll(appInstalled);
            appInstalled.clear();
            appInstalled.addAll(scanByAppSet);
            Collections.sort(appInstalled, new ScanByApp());
            Session.setAttribute("LISTAPPINSTALLED", appInstalled);
            return appInstalled;
        }
    }
}
