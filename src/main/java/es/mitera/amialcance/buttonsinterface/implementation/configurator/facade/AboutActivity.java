/*
 * Shows the app's label and the manifest version name in the about layout, with the launcher icon
 * and the about title in the action bar.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractActivity;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Facade;

/**
 * Screen opened from the settings menu of MainActivityConfigurator: app name and version.
 */
@Facade(name = "about")
public class AboutActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle(R.string.about_title);

        TextView name = (TextView) findViewById(R.id.textViewAboutName);
        // The label comes from the application info, as the package manager resolves it.
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));

        // The version is the one in the manifest.
        String version;
        try {
            // Flag 0 requests only basic package info; versionName is read for this app's own
            // package.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version string is still shown, with an empty version.
            version = "";
        }
        TextView versionView = (TextView) findViewById(R.id.textViewAboutVersion);
        versionView.setText(getString(R.string.about_version, version));
    }

    /**
     * This screen ignores every message passed to onMessageFromIG.
     */
    @Override
    public void onMessageFromIG(Message msg) {
    }
}
