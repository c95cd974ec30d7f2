package com.tz.co.wadau.phonecleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.belrovio.R;
import com.belrovio.other.ImmersiveAppCompatActivity;
import com.google.android.gms.ads.AdView;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;

/**
 * Frees RAM: kills the background processes of the running apps while the rocket plays, then
 * shows a check, the RAM now in use and the done state.
 */
public class PhoneBoostActivity extends ImmersiveAppCompatActivity {

    ConstraintLayout cleaningProgress;
    LottieAnimationView animationCheck;
    TextView progressStatus;
    TextView txtRamUsage;
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost);
        adView = findViewById(R.id.banner);
        loadBannerAd(adView);

        txtRamUsage = findViewById(R.id.txt_ram_usage);
        cleaningProgress = findViewById(R.id.cleaning_progress);
        animationCheck = cleaningProgress.findViewById(R.id.animation_check);
        progressStatus = cleaningProgress.findViewById(R.id.progress_status);

        showRamUsage();
        setProgressAnimation();
        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and only ends
        // processes the system considers safe to kill.
        CleanerUtils.killRunningApps(this, CleanerUtils.getRunningApps(this));
    }

    private void showRamUsage() {
        txtRamUsage.setText(Formatter.formatShortFileSize(this,
                CleanerUtils.getDeviceUsedMemory(this)));
    }

    /**
     * Plays the shared cleaning progress; when its check starts, the boost is done: the RAM is
     * read again, the rating prompt shows, and a tap on the status goes home.
     */
    private void setProgressAnimation() {
        CleanerUtils.setProgressAnimation(this, cleaningProgress, "boost");
        animationCheck.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                showRamUsage();
                openRateUs();
                progressStatus.setOnClickListener(view -> {
                    finish();
                    startActivity(new Intent(PhoneBoostActivity.this, MainActivity.class));
                });
            }
        });
    }
}
