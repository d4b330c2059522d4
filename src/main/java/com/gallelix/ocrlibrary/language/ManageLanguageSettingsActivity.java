package com.gallelix.ocrlibrary.language;

import android.support.v7.app.AppCompatActivity;

// SKELETON: to be written.
public class ManageLanguageSettingsActivity extends AppCompatActivity {
}
