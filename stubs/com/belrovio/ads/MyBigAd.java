// Stand-in for com.belrovio.ads.MyBigAd, the app's full-screen ad (not in the sources here).
// It shows nothing; show runs the given callback at once, and null means no callback.
package com.belrovio.ads;

import android.app.Activity;
import android.content.Context;

public class MyBigAd {

    public static void init(Context context) {
    }

    public static void show(Activity activity, Runnable onClosed) {
        if (onClosed != null) {
            onClosed.run();
        }
    }
}
