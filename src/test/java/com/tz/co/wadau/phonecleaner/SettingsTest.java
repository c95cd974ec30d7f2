/*
 * Tests the settings screen opened from home. openSettings prepares RAM, storage permission and
 * the media provider, launches and taps the settings button, and tap flips one preference by key.
 * One test checks the night-mode switch through the front screen's configuration; the other posts
 * SweepService's notifications and checks how each switch changes notifications 2, 3 and 4 and
 * whether the service keeps running.
 */
package com.tz.co.wadau.phonecleaner;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;

import com.belrovio.R;
import com.tz.co.wadau.phonecleaner.service.SweepService;
import com.tz.co.wadau.phonecleaner.ui.settings.SettingsFragment;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Phone phone = new Phone();
    /**
     * Reads the notifications posted during this test by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void openSettings() throws Exception {
        // Screens of earlier tests are never destroyed, and a night-mode change would recreate them too.
        ReflectionHelpers.<Set<?>>getStaticField(AppCompatDelegate.class, "sActiveDelegates").clear();
        // 1 GB available of 4, so 3 GB count as used.
        Phone.memory(4_000_000_000L, 1_000_000_000L);
        Phone.grantStorage();
        Phone.files(null);
        phone.launch().findViewById(R.id.button_settings).performClick();
        phone.settle();
    }

    // Taps the switch (the list has no room to lay out rows on Robolectric's screen).
    private void tap(String key) {
        // The preference fragment sits in the front activity's settings_container.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) ((AppCompatActivity) phone.front())
                .getSupportFragmentManager().findFragmentById(R.id.settings_container);
        settings.findPreference(key).performClick();
        phone.settle();
    }

    @Test
    public void nightModeSwitchSetsTheme() {
        tap(SettingsFragment.KEY_PREFS_NIGHT_MODE);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode());
        // Off again: the mode is static and would recreate this test's screens in the next test.
        tap(SettingsFragment.KEY_PREFS_NIGHT_MODE);
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightMode());
    }

    private int nightMode() {
        // Keeps only the night bits of uiMode, which read YES or NO.
        return phone.front().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Test
    public void notificationSwitchesReachService() {
        // The service that launch started, as Phone recorded it.
        SweepService service = phone.service(SweepService.class);
        // Both alerts are posted first so the switches below have something to remove.
        service.showMemoryBoostNotification();
        service.showJunkNotification();
        tap(SettingsFragment.KEY_PREFS_NOTIFICATION_TOOLBAR);
        // With the toolbar switch flipped, notification 4 is expected with no custom layout, only
        // the monitoring text.
        Notification toolbar = notifications.getNotification(4);
        assertNull(toolbar.contentView);
        assertEquals(Phone.app().getString(R.string.monitoring_phone_performance),
                toolbar.extras.getString(Notification.EXTRA_TEXT));
        // The high memory switch is expected to remove 2 only, leaving 3 and the running service.
        tap(SettingsFragment.KEY_PREFS_HIGH_MEMORY);
        assertNull(notifications.getNotification(2));
        assertNotNull(notifications.getNotification(3));
        assertNotNull(phone.service(SweepService.class));
        // The junk switch is expected to remove 3 and stop the service, which Phone then destroys
        // and drops, and notification 4 goes with it.
        tap(SettingsFragment.KEY_PREFS_JUNK_FILES);
        assertNull(notifications.getNotification(3));
        assertNull(phone.service(SweepService.class));
        assertNull(notifications.getNotification(4));
    }
}
