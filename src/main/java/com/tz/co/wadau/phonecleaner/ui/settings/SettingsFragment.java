/*
 * Shows the settings screen from an XML preference resource and relays setting changes to the
 * bound SweepService. The fragment binds to the service in onAttach and unbinds in onDetach, and
 * it listens for preference changes only between onResume and onPause. Each changed key is routed
 * to a service toggle or a theme update. After every change, the service is stopped once all three
 * notification settings read false. Service calls are made only while mBound is true, which the
 * connection callbacks set and clear.
 */
package com.tz.co.wadau.phonecleaner.ui.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.util.Log;

import androidx.preference.PreferenceFragmentCompat;

import com.belrovio.R;
import com.tz.co.wadau.phonecleaner.service.SweepService;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * These keys are used both by the switch in onPreferenceChanged and by the reads in
     * checkServiceStatus.
     */
    public static final String KEY_PREFS_HIGH_MEMORY = "prefs_high_memory";
    public static final String KEY_PREFS_JUNK_FILES = "prefs_junk_files";
    public static final String KEY_PREFS_NOTIFICATION_TOOLBAR = "prefs_notification_toolbar";
    public static final String KEY_PREFS_NIGHT_MODE = "prefs_night_mode";
    public String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Set only by onServiceConnected, and usable only while mBound is true.
     */
    SweepService mService;
    private Context context;
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Binder returned by the service's onBind() after bindService()
            SweepService.SweepServiceBinder binder = (SweepService.SweepServiceBinder) service;
            mService = binder.getService();
            // mService is assigned before mBound is set, so a true mBound always comes with a
            // non-null mService.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e(TAG, "onServiceDisconnected");
            // mService is not cleared here, but mBound being false stops every later service call.
            mBound = false;
        }
    };

    /**
     * Kept in a field so that onPause can unregister the same instance that onResume registered.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener = (sharedPreferences, key) -> onPreferenceChanged(sharedPreferences, key);
    boolean mBound = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case KEY_PREFS_HIGH_MEMORY:
                toggleHighMemoryNotification();
                break;

            case KEY_PREFS_JUNK_FILES:
                toggleJunkFilesNotification();
                break;

            case KEY_PREFS_NOTIFICATION_TOOLBAR:
                updateNotification();
                break;

            case KEY_PREFS_NIGHT_MODE:
                CleanerUtils.setupTheme(context);
                break;
        }
        // Runs after every key, night mode included, so the stop check always sees the latest
        // values.
        checkServiceStatus();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // onDetach resets mBound, so each new attach starts a fresh binding.
        if (!mBound) {
            Intent intent = new Intent(context, SweepService.class);
            // The binding completes asynchronously, so a preference change made before
            // onServiceConnected skips its service call.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "Bound to SweepService");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onAttach always binds, and a binding is released even before it connects.
        context.unbindService(connection);
        mBound = false;
        Log.d(TAG, "Unbound to SweepService");
    }


    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means only a resumed fragment reacts to
        // changes.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    private void bindPreferenceSummaryToValue(Preference preference) {
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        String value = sharedPreferences.getString(preference.getKey(), "");
        preference.setSummary(value);
    }

    private void bindPreferenceSummaryToValue(Preference preference, String summary) {
        preference.setSummary(summary);
    }

    private void updateNotification() {
        if (mBound) {
            mService.toggleNotificationToolbar();
        }
    }

    private void toggleHighMemoryNotification() {
        if (mBound) {
            mService.toggleHighMemoryNotification();
        }
    }

    private void toggleJunkFilesNotification() {
        if (mBound) {
            mService.toggleJunkNotification();
        }
    }

    private void checkServiceStatus() {
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // A missing key counts as enabled. For example, with high memory false, junk false and the
        // toolbar key never stored, the toolbar reads true and the service keeps running.
        boolean isHighMemory = sharedPreferences.getBoolean(KEY_PREFS_HIGH_MEMORY, true);
        boolean isJunkFiles = sharedPreferences.getBoolean(KEY_PREFS_JUNK_FILES, true);
        boolean isNotificationToolbar = sharedPreferences.getBoolean(KEY_PREFS_NOTIFICATION_TOOLBAR, true);

        if (!isHighMemory && !isJunkFiles && !isNotificationToolbar) {
            // When the fragment is not bound, the stop request is skipped and the service is left
            // as it is.
            if (mBound) {
                mService.stopService();
            }
        }
    }
}
