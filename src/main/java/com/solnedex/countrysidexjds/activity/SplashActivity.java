/*
 * Shows a splash layout for three seconds, then opens either the welcome screen or the main screen
 * and closes itself. The choice depends on a first-launch flag read and written through
 * MyApplication's preference helpers. The delay runs on the activity's own Handler, which
 * onDestroy clears, so a splash closed before the delay ends navigates nowhere and leaves the flag
 * unchanged.
 */
package com.solnedex.countrysidexjds.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solnedex.countrysidexjds.R;

public class SplashActivity extends Activity {
    private Context context;
    private MyApplication application;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                    SplashActivity.this.context.startActivity(intent);
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.context = this;
        this.application = (MyApplication) getApplication();
        // 3000L is in milliseconds, and the runnable runs on the main thread after the layout has
        // been set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // The welcome screen is shown only on the first launch
                if (SplashActivity.this.application.getBoolean(MyApplication.SETTING_WELCOME_NAME, true)) {
                    // Clearing the flag before starting the screen sends every later launch down
                    // the else branch. An absent key reads as true, so a fresh install counts as a
                    // first launch.
                    SplashActivity.this.application.putBoolean(MyApplication.SETTING_WELCOME_NAME, false);
                    intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                    SplashActivity.this.context.startActivity(intent);
                } else {
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.context.startActivity(intent);
                }
                // finish removes the splash from the back stack, so pressing Back on the next
                // screen does not return here.
                SplashActivity.this.finish();
            }
        }, 3000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
