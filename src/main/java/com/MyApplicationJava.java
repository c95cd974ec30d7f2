package com;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.belrovio.R;
import com.belrovio.ads.MyBigAd;
import com.google.android.gms.ads.MobileAds;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;

/**
 * Sets up the ads and the theme at start; instance() hands this context to code that has none.
 */
public class MyApplicationJava extends Application {
    public static MyApplicationJava instance = null;
    public static Context instance() {
        if (instance == null)
            instance = new MyApplicationJava();
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK and theme setup below, so anything they trigger that calls instance()
        // gets this object instead of a new one.
        instance = this;
        // A builder with nothing enabled detects nothing, so this replaces any earlier VM policy
        // with an empty one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        MyBigAd.init(getApplicationContext());
        CleanerUtils.setupTheme(this);
    }

}
