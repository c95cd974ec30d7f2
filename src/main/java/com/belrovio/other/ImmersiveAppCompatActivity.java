package com.belrovio.other;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base of every screen. Keeps the system bars hidden in sticky immersive mode, so a swipe from
 * the edge shows them only for a moment. Also loads the banner ad and shows the rating prompt.
 */
public class ImmersiveAppCompatActivity extends AppCompatActivity {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after dialogs and the transient bars, so the flags are set again each
        // time.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void loadBannerAd(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Shows the rating dialog once per install: the preference is written as it is shown, so
     * later calls do nothing. A rating below the threshold opens the feedback form, whose submit
     * goes to RatingFeedbackListener.
     */
    public void openRateUs() {
        if (!MyPreference.Companion.getAppPrefBool(MyPreference.KEY_RATING_DIALOG, false)) {
            MyPreference.Companion.writeSharedPreferencesBool(MyPreference.KEY_RATING_DIALOG, true);
            RatingDialog ratingDialog = new RatingDialog.Builder(this)
                    .threshold(3)
                    .onRatingBarFormSumbit(RatingFeedbackListener.INSTANCE)
                    .build();
            ratingDialog.show();
        }
    }
}
