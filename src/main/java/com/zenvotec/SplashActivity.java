/*
 * Shows the splash layout full screen, without title or action bar, and initializes Mobile Ads. It
 * then starts a background timer thread that, after the wait, opens SongListActivity and finishes
 * the splash.
 */
package com.zenvotec;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

/**
 * Full-screen splash screen shown for a short time before the song list.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Launch a thread that waits 2.5 seconds before launching SongListActivity.
     */
    private void startSplashTimer() {
        Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    //Wait 2.5 seconds before launching the new activity.
                    int waiting = 0;
                    while (waiting < 2500) {
                        // Twenty-five sleeps of 100 ms add up to the 2500 ms checked by the loop.
                        sleep(100);
                        waiting += 100;
                    }
                    //Launch SongListActivity.
                    Intent songListIntent = new Intent(SplashActivity.this,
                            SongListActivity.class);
                    songListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    songListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(songListIntent);
                } catch (InterruptedException ie) {

                } finally {
                    // finish runs in finally, so the splash closes after the wait even if the
                    // thread is interrupted and SongListActivity is never started.
                    finish();
                }
            }
        };
        timer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar ab = getSupportActionBar();
        ab.hide();
        setContentView(R.layout.activity_splash);

        MobileAds.initialize(getApplicationContext(),getString(R.string.app_ad_unit_id));

        startSplashTimer();
    }
}
