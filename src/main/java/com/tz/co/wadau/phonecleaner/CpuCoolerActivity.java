/*
 * Runs a cooling screen. On creation it reads a CPU temperature file through CleanerUtils and
 * animates the shown value down by three degrees. It then wires the two Lottie animations and asks
 * ActivityManager to kill background processes for each package that CleanerUtils.getRunningApps
 * returns. When the thermometer animation ends, it is hidden and the check animation plays. The
 * check's start marks the run done, calls openRateUs, shows a MyBigAd ad and makes the status text
 * a link back to MainActivity.
 */
package com.tz.co.wadau.phonecleaner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.belrovio.R;
import com.belrovio.ads.MyBigAd;
import com.belrovio.other.ImmersiveAppCompatActivity;
import com.google.android.gms.ads.AdView;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;

public class CpuCoolerActivity extends ImmersiveAppCompatActivity {

    public static final String TAG = CpuCoolerActivity.class.getSimpleName();
    TextView progressStatus;
    LottieAnimationView animationThermometer;
    LottieAnimationView animationCheck;
    TextView txtTemperature;
    String temperature;
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        adView = findViewById(R.id.banner);
        loadBannerAd(adView);

        progressStatus = findViewById(R.id.progress_status);
        animationThermometer = findViewById(R.id.animation_thermometer);
        animationCheck = findViewById(R.id.animation_check);
        txtTemperature = findViewById(R.id.txt_temperature);
        showCpuTemp();
        setCoolingAnimation();
        killRunningApps();
    }

    /**
     * killBackgroundProcesses takes one package name per call and needs the
     * KILL_BACKGROUND_PROCESSES permission, and the system only kills processes it considers safe
     * to remove.
     */
    private void killRunningApps() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (String runningApp : CleanerUtils.getRunningApps(this))
            activityManager.killBackgroundProcesses(runningApp);
    }

    private void setCoolingAnimation() {
        // A speed of 0.3 plays the thermometer at under a third of its normal rate, which
        // stretches the cooling phase before the check appears.
        animationThermometer.setSpeed(0.3f);
        animationThermometer.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // The thermometer's end is what swaps in and starts the check animation.
            @Override
            public void onAnimationEnd(Animator animator) {
                animationThermometer.setVisibility(View.INVISIBLE);
                animationCheck.setVisibility(View.VISIBLE);
                animationCheck.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animationCheck.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Like the battery screen, completion is tied to the check animation's start, so
                // the ad and rate prompt come as the check begins.
                progressStatus.setText(getString(R.string.done));
                openRateUs();
                MyBigAd.show(CpuCoolerActivity.this, null);
                progressStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        startActivity(new Intent(CpuCoolerActivity.this, MainActivity.class));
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

    /**
     * The file contents are parsed as an integer and divided by 1000 with integer division, so
     * "45300" gives 45, which counts down to 42 over 7 seconds. An empty read skips the animation.
     * A value that is not a plain integer throws NumberFormatException, which the catch logs,
     * leaving the temperature text unchanged.
     */
    private void showCpuTemp() {
        try {
            String cpuTemp = CleanerUtils.readSystemFile(CleanerUtils.getCpuTemperatureFile());
            if (!TextUtils.isEmpty(cpuTemp)) {
                int temp = Integer.parseInt(cpuTemp);
                temp = temp / 1000;
                ValueAnimator animator = ValueAnimator.ofInt(temp, temp - 3);
                animator.setDuration(7000);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        String cpuTempAnim = String.valueOf(animation.getAnimatedValue());
                        txtTemperature.setText(cpuTempAnim + "℃");
                    }
                });
                animator.start();
            }
            // This log line runs for both empty and non-empty reads, since it sits outside the
            // isEmpty check.
            Log.d(TAG, "CPU temp " + cpuTemp);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to read");
        }


    }
}
