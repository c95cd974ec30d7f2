/*
 * Makes sure write access to external storage is granted each time the screen starts. It restarts
 * the screen once the user grants access, or closes it with a message when any permission is
 * refused. Subclasses inherit this gate through onStart and onRequestPermissionsResult, so their
 * onCreate has already run when the request is made.
 */
package com.tz.co.wadau.phonecleaner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrovio.R;
import com.belrovio.other.ImmersiveAppCompatActivity;

public class FilePermissionsActivity extends ImmersiveAppCompatActivity {
    /**
     * Ties the result callback back to this request; any other code goes straight to the
     * superclass call.
     */
    private static final int REQUEST_CODE_REQUIRED_PERMISSIONS = 6;
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        //ask for permissions
        if (!hasPermissions(FilePermissionsActivity.this, getRequiredPermissions())) {
            // Before M the compat helper makes the request; from M on, the activity's own
            // requestPermissions is called directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(FilePermissionsActivity.this,
                        getRequiredPermissions(), REQUEST_CODE_REQUIRED_PERMISSIONS);
            } else {
                requestPermissions(getRequiredPermissions(), REQUEST_CODE_REQUIRED_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_REQUIRED_PERMISSIONS : {
                //exit if any permission was denied
                for (int grantResult : grantResults) {
                    if(grantResult == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this,
                                R.string.error_missing_permissions,
                                Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                }

                // Reached when every result is granted, and also when grantResults is empty, as
                // happens when the request is interrupted. recreate runs onStart again, which asks
                // anew if access is still missing.
                recreate();
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    /**
     * Returns false at the first permission that is not granted; with no permissions given the
     * loop is skipped and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

}
