/*
 * Forwards straight to MainActivity and closes itself, so it never shows content of its own.
 */
package com.tz.co.wadau.phonecleaner;

import android.content.Intent;
import android.os.Bundle;

import com.belrovio.other.ImmersiveAppCompatActivity;

public class LaunchScreenActivity extends ImmersiveAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(LaunchScreenActivity.this, MainActivity.class));
        // Finishing removes it from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }
}
