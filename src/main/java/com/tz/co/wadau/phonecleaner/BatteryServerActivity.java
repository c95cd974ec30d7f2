/*
 * Lists installed apps that are not stopped, not system apps and not this app. The user picks
 * some, and pressing the button passes their names to CleanerUtils.killRunningApps while a rocket
 * animation plays. The adapter reports selection changes through onAppSelectedListener, which
 * keeps the select-all checkbox and the button's enabled state in step with the selection. A
 * battery receiver, registered in onCreate and released in onDestroy, writes the current level
 * into a text view. Five seconds after the press, the rocket gives way to a check animation, whose
 * start marks the run done and makes the status text a link back to MainActivity.
 */
package com.tz.co.wadau.phonecleaner;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.belrovio.R;
import com.belrovio.other.ImmersiveAppCompatActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.tz.co.wadau.phonecleaner.adapter.AppsAdapter;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;

import java.util.ArrayList;
import java.util.List;

public class BatteryServerActivity extends ImmersiveAppCompatActivity implements AppsAdapter.OnAppSelectedListener {


    public static final String TAG = BatteryServerActivity.class.getSimpleName();

    public AppsAdapter appsAdapter;
    ExtendedFloatingActionButton hibernate;
    ConstraintLayout hibernatingProgress;
    LottieAnimationView animationRocket;
    LottieAnimationView animationCheck;
    TextView progressStatusText;
    TextView batteryLevel;
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_server);

        adView = findViewById(R.id.banner);
        loadBannerAd(adView);

        hibernate = findViewById(R.id.optimize);
        toggleCheck = findViewById(R.id.toggle_check);
        hibernatingProgress = findViewById(R.id.boosting_progress);
        animationRocket = findViewById(R.id.animation_rocket);
        animationCheck = findViewById(R.id.animation_check);
        progressStatusText = findViewById(R.id.progress_status);
        batteryLevel = findViewById(R.id.battery_level);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering, not only at the next change.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Kept as a field because setupCheckbox compares the selection count against the size of
        // this list.
        runningApps = getRunningApps();
        RecyclerView recyclerApps = findViewById(R.id.recycler_apps);
        recyclerApps.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
        appsAdapter = new AppsAdapter(this, runningApps);
        recyclerApps.setAdapter(appsAdapter);
        toggleCheck.setOnCheckedChangeListener(checkedChangeListener);

        hibernate.setOnClickListener(view -> {
            setProgressAnimation();
            // The adapter's selected ApplicationInfo objects become a list of strings through
            // CleanerUtils before the kill call, and the progress overlay is shown first so it is
            // on screen while that runs.
            List<String> appList = CleanerUtils.getSelectedApps(appsAdapter.getSelectedApps());
            Log.d("here", appList.toString());
            CleanerUtils.killRunningApps(BatteryServerActivity.this,appList);
        });

    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate, so it is released when the screen goes.
        unregisterReceiver(mBatInfoReceiver);
        super.onDestroy();
    }

    private MaterialCheckBox toggleCheck;

    /**
     * Checking the box selects every listed app and unchecking clears them all, then the button's
     * enabled state is updated to match.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                appsAdapter.checkAll();
            } else {
                appsAdapter.unCheckAll();
            }
            setupButton();
        }
    };

    List<ApplicationInfo> runningApps;

    /**
     * FLAG_STOPPED is set by the system for apps in the stopped state (force-stopped or never
     * launched), and such apps are left out of the list.
     */
    private static boolean isStopped(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
    }

    private static boolean isSystem(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Compares package names so the cleaner never lists or kills itself.
     */
    private boolean isSweepApp(ApplicationInfo applicationInfo) {
        return TextUtils.equals(applicationInfo.packageName, getPackageName());
    }

    private List<ApplicationInfo> getRunningApps() {
        List<ApplicationInfo> applicationInfos = new ArrayList<>();
        for (ApplicationInfo applicationInfo : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // A force-stopped app, one with FLAG_SYSTEM, or the package equal to getPackageName()
            // is skipped. Every other installed app is listed, whether or not it has a live
            // process.
            if (!isStopped(applicationInfo) & !isSystem(applicationInfo) && !isSweepApp(applicationInfo)) {
                applicationInfos.add(applicationInfo);
            }
        }
        return applicationInfos;
    }



    @Override
    public void onAppSelectedListener(ApplicationInfo applicationInfo) {
        setupCheckbox();
        setupButton();
    }

    /**
     * Only the two ends move the box: with 5 listed apps, 0 selected unchecks it and 5 checks it,
     * while 3 leaves it as it was. When setChecked changes the state it fires
     * checkedChangeListener, which runs checkAll or unCheckAll and setupButton again.
     */
    public void setupCheckbox() {
        int selectedApps = appsAdapter.getSelectedApps().size();
        if (selectedApps == 0)
            toggleCheck.setChecked(false);
        else if (selectedApps == runningApps.size())
            toggleCheck.setChecked(true);
    }

    /**
     * The button is enabled only while at least one app is selected.
     */
    public void setupButton(){
        if(appsAdapter.getSelectedApps().size() == 0){
            hibernate.setEnabled(false);
        }
        else {
            hibernate.setEnabled(true);
        }
    }

    /**
     * Shows the level extra as the raw integer, with 0 if the extra is missing, and does not scale
     * it against the battery's maximum.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            batteryLevel.setText(String.valueOf(level));
        }

    };

    /**
     * Runs on each button press: it shows the progress overlay and the banner, and after 5000 ms
     * it cancels and hides the rocket and plays the check animation.
     */
    private void setProgressAnimation() {
        hibernatingProgress.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);

        new Handler().postDelayed(() -> {
            animationRocket.cancelAnimation();
            animationRocket.setVisibility(View.INVISIBLE);
            animationCheck.setVisibility(View.VISIBLE);
            animationCheck.playAnimation();
        }, 5000);


        // The done state hangs on the check animation's start, not its end, so the status text,
        // rate prompt and click-to-return appear as soon as the check begins playing.
        animationCheck.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                progressStatusText.setText(R.string.done);
                openRateUs();
                progressStatusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        startActivity(new Intent(BatteryServerActivity.this, MainActivity.class));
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
