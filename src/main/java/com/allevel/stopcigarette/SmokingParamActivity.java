/*
 * Opens the settings screen: it applies the stored language and theme, then inflates
 * activity_param, whose layout holds the settings fragment.
 */
package com.allevel.stopcigarette;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen: hosts SmokingParamFragment in the chosen language and theme.
 */
public class SmokingParamActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in MainActivity: language before super.onCreate, theme before the content views.
        Langage.updateContextLanguage(this);
        super.onCreate(savedInstanceState);
        MainApplication.setActivityTheme(this);

        setContentView(R.layout.activity_param);
    }
}
