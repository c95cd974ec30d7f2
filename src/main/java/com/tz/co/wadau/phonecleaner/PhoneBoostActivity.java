package com.tz.co.wadau.phonecleaner;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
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
    LottieAnimationView animationRocket;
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
        animationRocket = cleaningProgress.findViewById(R.id.animation_rocket);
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
     * Shows the progress overlay. After 5000 ms the rocket is swapped for the check animation,
     * whose start marks the boost done.
     */
    private void setProgressAnimation() {
        cleaningProgress.setVisibility(View.VISIBLE);

        new Handler().postDelayed(() -> {
            animationRocket.cancelAnimation();
            animationRocket.setVisibility(View.INVISIBLE);
            animationCheck.setVisibility(View.VISIBLE);
            animationCheck.playAnimation();
        }, 5000);

        // Registered long before the 5 s delay ends, so it is in place before playAnimation runs.
        animationCheck.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                progressStatus.setText(R.string.done);
                // Read again so the freed memory shows.
                showRamUsage();
                openRateUs();
                progressStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        startActivity(new Intent(PhoneBoostActivity.this, MainActivity.class));
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
}
