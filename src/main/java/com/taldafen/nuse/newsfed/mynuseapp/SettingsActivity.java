package com.taldafen.nuse.newsfed.mynuseapp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the settings that NewsPrefrence reads; screens created afterwards use them.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
