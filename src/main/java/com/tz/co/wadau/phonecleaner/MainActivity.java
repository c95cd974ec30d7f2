package com.tz.co.wadau.phonecleaner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.belrovio.R;
import com.belrovio.other.ImmersiveAppCompatActivity;
import com.google.android.gms.ads.AdView;
import com.tz.co.wadau.phonecleaner.service.SweepService;
import com.tz.co.wadau.phonecleaner.ui.settings.SettingsFragment;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;

/**
 * Home screen: shows RAM and storage in use, opens every other screen, and starts the background
 * service.
 */
public class MainActivity extends ImmersiveAppCompatActivity {

    TextView ramUsage;
    TextView storageUsage;
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adView = findViewById(R.id.banner);
        loadBannerAd(adView);

        ramUsage = findViewById(R.id.ram_usage);
        storageUsage = findViewById(R.id.storage_usage);

        // Writes only the keys not yet set, so the service reads the same defaults the settings
        // screen shows. Must come before the service starts.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        showRamUsage();
        showStorageUsage();
        setupClickListeners();
        startSweepService();
    }

    /**
     * Both values are in decimal GB rounded to one place, for example "2.6" of "3.8".
     */
    private void showRamUsage() {
        double usedMemory = CleanerUtils.bytesToGB(CleanerUtils.getDeviceUsedMemory(this));
        double totalMemory = CleanerUtils.bytesToGB(CleanerUtils.getDeviceTotalMemory(this));
        ramUsage.setText(getString(R.string.ram_usage_format, usedMemory, totalMemory));
    }

    private void showStorageUsage() {
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        long totalStorage = CleanerUtils.getTotalStorageSpace(storagePath);
        long usedStorage = totalStorage - CleanerUtils.getFreeStorageSpace(storagePath);
        storageUsage.setText(getString(R.string.storage_usage_format,
                CleanerUtils.bytesToGB(usedStorage), CleanerUtils.bytesToGB(totalStorage)));
    }

    public void setupClickListeners() {
        findViewById(R.id.button_junk_files).setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, JunkFilesActivity.class)));

        findViewById(R.id.button_phone_boost).setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, PhoneBoostActivity.class)));

        findViewById(R.id.button_cpu_cooler).setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, CpuCoolerActivity.class)));

        findViewById(R.id.button_battery_saver).setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, BatteryServerActivity.class)));

        findViewById(R.id.button_deep_clean).setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, DeepCleanActivity.class)));

        findViewById(R.id.button_duplicate_files).setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, DuplicateFilesActivity.class)));

        // Settings has no screen of its own: the fragment goes into this layout's container, and
        // Back pops it off again.
        findViewById(R.id.button_settings).setOnClickListener(view ->
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings_container, new SettingsFragment())
                        .addToBackStack(null)
                        .commit());
    }

    /**
     * ACTION_START_SERVICE reaches the default branch of onStartCommand, which starts the
     * 30-second loop. Each start sends one more start message.
     */
    private void startSweepService() {
        Intent intent = new Intent(this, SweepService.class);
        intent.setAction(SweepService.ACTION_START_SERVICE);
        ContextCompat.startForegroundService(this, intent);
    }
}
