/*
 * Splash screen that shows a progress view while SplashTimer runs on the main thread with 1500 ms
 * and 100 ms values, and SplashLoader runs on a separate thread; both receive this activity. The
 * back key is consumed, so the user cannot leave the splash early.
 */
package com.DalneRen.GalaxyS20UltraRingtone.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.ringtone.core.ui.SplashLoader;
import app.ringtone.core.ui.SplashTimer;

import com.DalneRen.GalaxyS20UltraRingtone.R;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

public class StartActivity extends AppCompatActivity {
    
    public CircleProgressbar progressView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        this.progressView = findViewById(R.id.progressView);
        SplashTimer timer = new SplashTimer(this, 1500L, 100L);
        timer.start();
        new Thread(new SplashLoader(this)).start();
        // Lets the layout extend beyond the window's normal bounds, for example behind the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
