/*
 * Static screen: creation only inflates activity_about, with no listeners or state, so everything
 * it shows comes from that layout.
 */
package com.DalneRen.GalaxyS20UltraRingtone.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.DalneRen.GalaxyS20UltraRingtone.R;

// The app's name and a line about it.
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
