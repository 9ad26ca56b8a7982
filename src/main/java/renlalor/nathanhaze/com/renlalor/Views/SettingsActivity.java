package renlalor.nathanhaze.com.renlalor.Views;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import renlalor.nathanhaze.com.renlalor.R;

/**
 * The beta switch and the JPEG quality that RenlalorApp.getBeta() and getSize() read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
