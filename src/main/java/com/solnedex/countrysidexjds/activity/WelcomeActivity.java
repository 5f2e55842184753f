/*
 * Shows the welcome layout; tapping its enter button starts MainActivity and finishes this screen,
 * so going back from MainActivity does not return here.
 */
package com.solnedex.countrysidexjds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnedex.countrysidexjds.R;

/**
 * The first-launch welcome screen; going on opens MainActivity.
 */
public class WelcomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                // Without finish the welcome screen would stay under MainActivity on the back
                // stack; StartTest's welcomeOpensMain checks that it is finishing.
                finish();
            }
        });
    }
}
